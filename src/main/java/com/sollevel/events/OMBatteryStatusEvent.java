/*
 * Wraps a BatteryStatus and exposes only its charging flag to subscribers.
 */
package com.sollevel.events;

import com.sollevel.utils.BatteryStatus;

/**
 * The battery level or charging state changed.
 */
public class OMBatteryStatusEvent extends OMEvent
{
    private final BatteryStatus status;

    public OMBatteryStatusEvent(BatteryStatus status)
    {
        this.status = status;
    }

    /**
     * Asked of the wrapped status on each call rather than copied when the event was built.
     */
    public boolean isCharging()
    {
        return status.isCharging();
    }
}
