/*
 * Names the two ways a WiFi pass can be bought, each tied to a fixed integer code.
 */
package com.fenlerio.sleekapp.model;

/**
 * <p>This enum holds required constants for a wifi pass type available for purchase.</p>
 * <p>Specifically this enum help distinguish between two different type of wifi passes.</p>
 * <p>Instant apply and voucher wifi pass types are holds the corresponding values.</p>
 */
public enum WiFiProductOptions {

  APPLY_INSTANTLY(0), VOUCHER(1);

  /**
   * Code returned by getValue: 0 for APPLY_INSTANTLY and 1 for VOUCHER.
   */
  private final int value;

  WiFiProductOptions(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
