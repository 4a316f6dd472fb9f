/*
 * Derives Wi-Fi byte counts from device totals minus device mobile bytes and adds up how far that
 * rose between samples. It uses the same baseline-and-delta scheme as CellTrafficCounter and
 * reuses its positive and delta helpers. Unlike that class, it keeps no packet counts or
 * timestamps. The getters return the counts as of the latest updateIncremental and take no sample
 * themselves.
 */
package com.sollevel.traffic;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Counts the bytes received and sent over Wi-Fi since the last reset. The device counts only
 * totals and mobile traffic, so Wi-Fi traffic is the total minus the mobile traffic.
 * updateIncremental adds what was moved since the previous update.
 */
public class WifiTrafficCounter
{
    private long bytesRx;
    private long bytesTx;
    private long lastRx;
    private long lastTx;

    public WifiTrafficCounter(Context context)
    {
        reset();
    }

    private static long currentRx()
    {
        // Each reading is clamped to 0 first, so an unsupported -1 counts as 0, and the difference
        // is clamped again. For example, total 9000 and mobile 2500 give 6500, while mobile above
        // total gives 0.
        return CellTrafficCounter.positive(CellTrafficCounter.positive(TrafficStats.getTotalRxBytes())
                - CellTrafficCounter.positive(TrafficStats.getMobileRxBytes()));
    }

    private static long currentTx()
    {
        return CellTrafficCounter.positive(CellTrafficCounter.positive(TrafficStats.getTotalTxBytes())
                - CellTrafficCounter.positive(TrafficStats.getMobileTxBytes()));
    }

    public synchronized long getBytesRx()
    {
        return bytesRx;
    }

    public synchronized long getBytesTx()
    {
        return bytesTx;
    }

    /**
     * Zeroes the counts and starts counting from the device's current totals.
     */
    public synchronized void reset()
    {
        bytesRx = 0;
        bytesTx = 0;
        lastRx = currentRx();
        lastTx = currentTx();
    }

    /**
     * Adds the traffic since the previous update or reset. The device totals start again at 0 on
     * a reboot; a total below the previous one then adds nothing and counting goes on from it.
     */
    public synchronized void updateIncremental()
    {
        long rx = currentRx();
        long tx = currentTx();
        bytesRx += CellTrafficCounter.delta(rx, lastRx);
        bytesTx += CellTrafficCounter.delta(tx, lastTx);
        lastRx = rx;
        lastTx = tx;
    }
}
