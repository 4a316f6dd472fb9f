/*
 * An immutable value holding one finished Wi-Fi connection for the recent connections table. Every
 * field is set once by the constructor, and the getters hand them back under the names the table
 * code uses. Return status, latitude and longitude are not stored and always read as 0. The time
 * stamp is worked out from sysTime on each call.
 */
package com.sollevel.connection;

import com.sollevel.util.StringUtils;

/**
 * One row of the recent connections table (RecentConnectionHelper): a connection to a Wi-Fi
 * network and how it ended. Not to be confused with cellinfo.records.ConnectionRecord, a
 * telemetry record.
 */
public class ConnectionRecord
{
    /**
     * All fields are final and set only by the constructor. No value is checked, so a null SSID or
     * BSSID passes straight through to the getters.
     */
    private final String ssid;
    private final String bssid;
    private final String dirId;
    /**
     * getTimeStamp derives its UTC text from this value, so the two never disagree.
     */
    private final long sysTime;
    /**
     * connectionStatus is the yes/no outcome, while connectionStatusCode carries the finer final
     * code. They are stored independently and never checked against each other.
     */
    private final int connectionStatus;
    private final int connectionStatusCode;
    private final int connectMode;
    private final int requireAuth;
    private final int credStatus;

    /**
     * @param dirId                the directory id of the network, "" when it is not a directory
     *                             network
     * @param sysTime              when the connection ended, in epoch milliseconds
     * @param connectionStatus     1 connected, 0 not
     * @param connectionStatusCode the connection's final status code
     * @param connectMode          the ConnectionMode ordinal (OS, user, auto, forced)
     * @param requireAuth          1 when the network needs a login, else 0
     * @param credStatus           status of the credentials used, -1 when unknown
     */
    public ConnectionRecord(String ssid, String bssid, String dirId, long sysTime, int connectionStatus,
                            int connectionStatusCode, int connectMode, int requireAuth, int credStatus)
    {
        this.ssid = ssid;
        this.bssid = bssid;
        this.dirId = dirId;
        this.sysTime = sysTime;
        this.connectionStatus = connectionStatus;
        this.connectionStatusCode = connectionStatusCode;
        this.connectMode = connectMode;
        this.requireAuth = requireAuth;
        this.credStatus = credStatus;
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getDirId()
    {
        return dirId;
    }

    public long getSysTime()
    {
        return sysTime;
    }

    /**
     * sysTime as an SQL datetime in UTC, "yyyy-MM-dd HH:mm:ss".
     */
    public String getTimeStamp()
    {
        // Recomputed on every call; nothing is cached.
        return StringUtils.getTimeSqlInUTC(sysTime);
    }

    public int getConnectionStatus()
    {
        return connectionStatus;
    }

    public int getConnectionStatusCode()
    {
        return connectionStatusCode;
    }

    /**
     * The SDK keeps no return status for a connection: always 0, as in rows migrated from the
     * first table version.
     */
    public int getRtnStatus()
    {
        return 0;
    }

    /**
     * The SDK records no position with a connection: 0.
     */
    public double getLatitude()
    {
        return 0;
    }

    public double getLongitude()
    {
        return 0;
    }

    public int getConnect_mode()
    {
        return connectMode;
    }

    public int getRequreAuth()
    {
        return requireAuth;
    }

    public int getCredStatus()
    {
        return credStatus;
    }
}
