/*
 * Keeps running totals of mobile bytes and packets by sampling the device's cumulative counters
 * and adding only how far they rose since the previous sample. Each count has a last-seen device
 * value. reset zeroes the counts and takes fresh baselines, and each update adds delta(current,
 * last) and then stores current as the new baseline. Every method is synchronized on the instance,
 * so updateIncremental, which calls the byte updates, works on one consistent snapshot. Only
 * updateIncremental advances the packet counts and the end time.
 */
package com.sollevel.traffic;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Counts mobile data bytes and packets received and sent since the last reset, with the time of
 * the reset (start) and of the latest update (end). updateBytesRx and updateBytesTx bring the byte
 * counts up to date and return them; updateIncremental brings everything up to date.
 */
public class CellTrafficCounter
{
    /**
     * Totals since the reset; the lastX fields below are raw device readings, not totals.
     */
    private long bytesRx;
    private long bytesTx;
    private long rxCounter;
    private long txCounter;
    /**
     * Device counter values at the previous sample; the next delta is measured from these.
     */
    private long lastBytesRx;
    private long lastBytesTx;
    private long lastPacketsRx;
    private long lastPacketsTx;
    private long startTimeStamp;
    private long endTimeStamp;

    public CellTrafficCounter(Context context)
    {
        reset();
    }

    /**
     * TrafficStats gives UNSUPPORTED (-1) on devices without the counters; that counts as 0. Also
     * used by WifiTrafficCounter.
     */
    static long positive(long value)
    {
        return value < 0 ? 0 : value;
    }

    /**
     * What the device counter moved since last; a counter that went back (after a reboot) adds
     * nothing.
     */
    static long delta(long current, long last)
    {
        // For example, current 5000 and last 3000 add 2000. After a reboot, current 400 and last
        // 3000 add 0, and the caller then stores 400, so later samples count from there.
        return current >= last ? current - last : 0;
    }

    public synchronized long updateBytesRx()
    {
        // On a device without counters this always reads 0, so the count stays 0.
        long current = positive(TrafficStats.getMobileRxBytes());
        bytesRx += delta(current, lastBytesRx);
        lastBytesRx = current;
        return bytesRx;
    }

    public synchronized long updateBytesTx()
    {
        long current = positive(TrafficStats.getMobileTxBytes());
        bytesTx += delta(current, lastBytesTx);
        lastBytesTx = current;
        return bytesTx;
    }

    /**
     * Packets received since the reset, as of the latest updateIncremental.
     */
    public synchronized long getRxCounter()
    {
        return rxCounter;
    }

    public synchronized long getTxCounter()
    {
        return txCounter;
    }

    public synchronized long getStartTimeStamp()
    {
        return startTimeStamp;
    }

    /**
     * Time of the latest updateIncremental, or of the reset when there was none.
     */
    public synchronized long getEndTimeStamp()
    {
        return endTimeStamp;
    }

    /**
     * Zeroes the counts, starts counting from the device's current totals and takes now as the
     * start.
     */
    public synchronized void reset()
    {
        bytesRx = 0;
        bytesTx = 0;
        rxCounter = 0;
        txCounter = 0;
        // The baselines take the device's present totals, so traffic from before the reset is
        // never counted.
        lastBytesRx = positive(TrafficStats.getMobileRxBytes());
        lastBytesTx = positive(TrafficStats.getMobileTxBytes());
        lastPacketsRx = positive(TrafficStats.getMobileRxPackets());
        lastPacketsTx = positive(TrafficStats.getMobileTxPackets());
        startTimeStamp = System.currentTimeMillis();
        endTimeStamp = startTimeStamp;
    }

    public synchronized void updateIncremental()
    {
        // These methods are synchronized too; calling them here re-enters the lock this method
        // already holds, which Java allows.
        updateBytesRx();
        updateBytesTx();

        long packetsRx = positive(TrafficStats.getMobileRxPackets());
        long packetsTx = positive(TrafficStats.getMobileTxPackets());
        rxCounter += delta(packetsRx, lastPacketsRx);
        txCounter += delta(packetsTx, lastPacketsTx);
        lastPacketsRx = packetsRx;
        lastPacketsTx = packetsTx;

        endTimeStamp = System.currentTimeMillis();
    }
}
