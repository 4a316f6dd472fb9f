package com.sollevel.utils;

/**
 * The battery's charge level in percent and whether it is charging (on any power source or full).
 */
public class BatteryStatus
{
    private final float batteryPercent;
    private final boolean charging;

    public BatteryStatus(float batteryPercent, boolean charging)
    {
        this.batteryPercent = batteryPercent;
        this.charging = charging;
    }

    public float getBatteryPercent()
    {
        return batteryPercent;
    }

    public boolean isCharging()
    {
        return charging;
    }

    @Override
    public String toString()
    {
        return String.format(java.util.Locale.US, "%.0f%%%s", batteryPercent, charging ? " charging" : "");
    }
}
