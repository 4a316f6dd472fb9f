/*
 * A plain holder for one entry on the SOS alert board. It keeps category, country, start date,
 * location, level details, report and type as text, plus ints for the level type and an icon. It
 * has no JSON annotations and no serialization of its own, so every value comes in through its
 * setters, and unset fields stay null or 0.
 */
package com.fenlerio.sleekapp.model;

public class SosAlertBoard {
    private String category;
    private String country;
    /**
     * Dates and times are kept as strings, and nothing in this class parses or checks their
     * format.
     */
    private String startDate;
    private String location;
    private String levelName;
    private String levelDetail;
    private String levelTime;
    private int levelType;
    private String report;
    private String type;
    private int iconImage;

    public String getCategory() {
        return category;
    }

    public String getCountry() {
        return country;
    }

    public int getIconImage() {
        return iconImage;
    }

    public String getLevelDetail() {
        return levelDetail;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelTime() {
        return levelTime;
    }

    public int getLevelType() {
        return levelType;
    }

    public String getLocation() {
        return location;
    }

    public String getReport() {
        return report;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIconImage(int iconImage) {
        this.iconImage = iconImage;
    }

    public void setLevelDetail(String levelDetail) {
        this.levelDetail = levelDetail;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLevelTime(String levelTime) {
        this.levelTime = levelTime;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(String type) {
        this.type = type;
    }
}
