/*
 * Keeps static state shared by all callers. register installs one receiver on the application
 * context; its broadcasts and the sticky intent both pass through fromIntent and update. update
 * swaps currentStatus under the class lock and then decides whether to post an event, so
 * getCurrentBatteryStatus sees the latest parsed status.
 */
package com.sollevel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMBatteryStatusEvent;

/**
 * Follows the system's battery broadcasts once register has been called: keeps the current status
 * for getCurrentBatteryStatus and broadcasts an OMBatteryStatusEvent on the EventBus whenever the
 * level or the charging state changes.
 */
public final class BatteryHelper
{
    private static BatteryStatus currentStatus;
    private static BroadcastReceiver receiver;

    private BatteryHelper()
    {
    }

    /**
     * Starts following the battery. ACTION_BATTERY_CHANGED is sticky, so the current status is
     * known at once. Calling it again has no effect.
     */
    public static synchronized void register(Context context)
    {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent)
            {
                update(fromIntent(intent));
            }
        };
        // Registering on the application context ties the receiver to the app rather than to a
        // short-lived component; the return value is the last sticky broadcast, or null if none
        // has been sent.
        Intent sticky = context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            update(fromIntent(sticky));
        }
    }

    /**
     * @return the last known battery status, or null before register
     */
    public static synchronized BatteryStatus getCurrentBatteryStatus()
    {
        return currentStatus;
    }

    private static void update(BatteryStatus status)
    {
        BatteryStatus previous;
        synchronized (BatteryHelper.class) {
            previous = currentStatus;
            currentStatus = status;
        }
        // The first status always gives an event; later ones only when charging flips or the
        // percent differs exactly as a float, so a broadcast that changes only temperature or
        // voltage gives none.
        if (previous == null || previous.isCharging() != status.isCharging()
                || previous.getBatteryPercent() != status.getBatteryPercent()) {
            EventBus.getInstance().broadcast(new OMBatteryStatusEvent(status));
        }
    }

    static BatteryStatus fromIntent(Intent intent)
    {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Percent from level and scale: level 37 of scale 50 gives 74.0; a missing level (-1) or a
        // scale of 0 gives 0.
        float percent = (level >= 0 && scale > 0) ? level * 100f / scale : 0f;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery counts as charging, so unplugging at full is a change that fires an
        // event.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return new BatteryStatus(percent, charging);
    }
}
