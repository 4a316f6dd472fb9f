/*
 * Holds an app's name, package and uid as fixed fields and its sent and received byte counts as
 * settable ones. A reading can therefore be copied, and the copy's counts overwritten without
 * touching the original.
 */
package com.sollevel.usage;

/**
 * Byte counters of one app (by its uid, kept in pid) at one moment: the totals the app has sent
 * and received. UsageByAppHelper stores the difference between two such readings.
 */
public class AppUsage
{
    private final String appName;
    private final String packageName;
    /**
     * Holds the app's uid despite its name; getKey and toString print it as the uid.
     */
    private final long pid;
    private long bytesTx;
    private long bytesRx;

    /**
     * A copy, so later changes to the counters of either object leave the other as it is.
     */
    public AppUsage(AppUsage other)
    {
        appName = other.appName;
        packageName = other.packageName;
        pid = other.pid;
        bytesTx = other.bytesTx;
        bytesRx = other.bytesRx;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public long getPid()
    {
        return pid;
    }

    public long getBytesTx()
    {
        return bytesTx;
    }

    public void setBytesTx(long bytesTx)
    {
        this.bytesTx = bytesTx;
    }

    public long getBytesRx()
    {
        return bytesRx;
    }

    public void setBytesRx(long bytesRx)
    {
        this.bytesRx = bytesRx;
    }

    /**
     * Identifies the app across readings: package and uid, e.g. "com.example.mail-10123".
     */
    public String getKey()
    {
        // A null package name prints as "null" here; %d prints the long uid in decimal, using the
        // default locale of String.format.
        return String.format("%s-%d", packageName, pid);
    }

    @Override
    public String toString()
    {
        // Uses the default format locale, as getKey does, so digits follow the device's locale
        // settings.
        return String.format("%s (%s) uid=%d tx=%d rx=%d", appName, getKey(), pid, bytesTx, bytesRx);
    }
}
