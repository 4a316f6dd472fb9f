/*
 * Holds the details of one WiFi pass as plain text: its name, cost, day counts, and purchase,
 * start and end dates. Every field is a String that is set and read through matching accessors,
 * with no parsing, validation or defaults, so each getter returns null until its setter has been
 * called.
 */
package com.fenlerio.sleekapp.model;

public class WiFiPass {

  /**
   * Kept as text, so callers format or parse the amount themselves.
   */
  private String cost;
  private String daysAvailable;
  private String daysRemaining;
  private String endDate;
  private String passName;
  private String purchaseDate;
  private String startDate;

  public String getCost() {
    return cost;
  }

  public String getDaysAvailable() {
    return daysAvailable;
  }

  public String getDaysRemaining() {
    return daysRemaining;
  }

  public String getEndDate() {
    return endDate;
  }

  public String getPassName() {
    return passName;
  }

  public String getPurchaseDate() {
    return purchaseDate;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setCost(String cost) {
    this.cost = cost;
  }

  public void setDaysAvailable(String daysAvailable) {
    this.daysAvailable = daysAvailable;
  }

  public void setDaysRemaining(String daysRemaining) {
    this.daysRemaining = daysRemaining;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setPassName(String passName) {
    this.passName = passName;
  }

  public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

}
