/*
 * Keeps a history of connection records in a local SQLite table and cuts that history back by age
 * and by row count. Callers get the shared instance from getInstance and pass records to
 * recordRecentConnection, which goes through insertRecord and a reused compiled insert statement.
 * insertRecord also puts each record into an in-memory map keyed by network name and BSSID;
 * trimCache empties that map once it reaches 200 records or is more than two hours old. purge
 * empties the same map, deletes rows older than the retention window and then keeps only the
 * newest maxRecords rows. RecentConnectionDbHelper creates the table and rebuilds it from older
 * schema versions.
 */
package com.sollevel.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.connection.ConnectionRecord;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentConnectionHelper
{
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static RecentConnectionHelper instance;

    /**
     * The order must match the table's columns after id: insertRecord binds parameter n to
     * columnNames[n-1], and migrateFromV1 and purge pick columns by index.
     */
    private static final String[] columnNames =
            {
                     "ssid",
                     "timestamp",
                     "dirId",
                     "systime",
                     "bssid",
                     "connectionstatus",
                     "connectionstatuscode",
                     "rtnstatus",
                     "latitude",
                     "longitude",
                     "connect_mode",
                     "require_auth",
                     "display",
                     "active",
                     "credstatus"
         };
    /**
     * 90 days × 86,400,000 ms = 7,776,000,000 ms, the cutoff purge uses.
     */
    private final int retentionDays = 90; // Number of days to keep records.
    /**
     * The literal is an int product, but it is assigned to a long, so days * dayMillis is computed
     * in long arithmetic and does not overflow.
     */
    private final long dayMillis =  24 * 60 * 60 * 1000; // One day in milliseconds

    /**
     * Start of the current cache window; trimCache resets it whenever it clears pendingRecords.
     */
    private long lastResetTime = System.currentTimeMillis();

    private RecentConnectionDbHelper dbHelper;

    private Context context;

    /**
     * Compiled on the first insert and reused afterwards; each insert rebinds all 15 parameters,
     * so no value from an earlier record carries over.
     */
    private SQLiteStatement insertStatement;

    /**
     * Records grouped under cacheKey(ssid, bssid); guarded by synchronizing on the map itself.
     */
    private HashMap<String, List<ConnectionRecord>> pendingRecords = new HashMap<String, List<ConnectionRecord>>();


    private RecentConnectionHelper(Context c)
    {
        context = c;
        // Schema version 3: opening a file written at version 1 or 2 runs onUpgrade with that old
        // version.
        dbHelper = new RecentConnectionDbHelper(c, "recent_connections.db", null, 3);
    }

    /**
     * Used only to show the purge cutoff in a log message, as a UTC time string.
     */
    private String daysAgoSql(int days)
    {
    	long ts = System.currentTimeMillis() - days * dayMillis;

        return StringUtils.getTimeSqlInUTC(ts);
    }

    private String cacheKey(String ssid, String bssid)
    {
        // For example ssid "Home" and bssid "aa:bb" give "Home-aa:bb"; a null part is formatted as
        // the text "null".
        return String.format("%s-%s", ssid, bssid);
    }

    private void cacheRecord(ConnectionRecord record)
    {
        List<ConnectionRecord> vals = new ArrayList<ConnectionRecord>();
        vals.add(record);

        // Wraps the single record in a new list so cacheRecords can either store the list or
        // append it to an existing one.
        cacheRecords(record.getSsid(), record.getBssid(), vals);
    }

    private void cacheRecords(String ssid, String bssid, List<ConnectionRecord> vals)
    {
        synchronized (pendingRecords)
        {
            // Trimming first may clear the whole map, in which case the lookup below finds nothing
            // and the new list starts a fresh entry.
            trimCache();

            String key = cacheKey(ssid, bssid);

            // concat with existing vals
            List<ConnectionRecord> cvals = pendingRecords.get(key);

            // The incoming list replaces the entry when the key is new or when the incoming list
            // is null or empty; otherwise its records are appended to the list already stored.
            if (cvals == null || vals == null || vals.size() <= 0)
            {
                pendingRecords.put(key, vals);
            }
            else
            {
                cvals.addAll(vals);
            }
        }

    }

    /**
     * Returns true only when executeInsert returns a row id other than -1. Any exception is logged
     * and turned into false, so callers never see an exception.
     */
    private boolean insertRecord (ConnectionRecord rec, int  rptStatus)
    {
        boolean ret = true;
        // The record is cached before the database write, so it stays in the cache even when the
        // insert fails.
        cacheRecord(rec);

        try
        {
            if (this.insertStatement == null)
            {
                String sSQL = String.format(
                        "insert into %s (%s,%s,%s ,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) " +
                        "values(?,?,?,?, ?,?,?,?, ?,?,?,? ,?,?,?)",
                        "recent_connections",
                        RecentConnectionHelper.columnNames[ 0 ],
                        RecentConnectionHelper.columnNames[ 1 ],
                        RecentConnectionHelper.columnNames[ 2 ],
                        RecentConnectionHelper.columnNames[ 3 ],
                        RecentConnectionHelper.columnNames[ 4 ],

                        RecentConnectionHelper.columnNames[ 5 ],
                        RecentConnectionHelper.columnNames[ 6 ],
                        RecentConnectionHelper.columnNames[ 7 ],
                        RecentConnectionHelper.columnNames[ 8 ],
                        RecentConnectionHelper.columnNames[ 9 ],

                        RecentConnectionHelper.columnNames[ 10 ],
                        RecentConnectionHelper.columnNames[ 11 ],
                        RecentConnectionHelper.columnNames[ 12 ],
                        RecentConnectionHelper.columnNames[ 13 ],
                        RecentConnectionHelper.columnNames[ 14 ]
                        );

                this.insertStatement = this.dbHelper.getWritableDatabase().compileStatement(sSQL);
            }

            // null strings are bound as empty text, so string columns of new rows are never NULL.
            insertStatement.bindString(1, StringUtils.null2Empty(rec.getSsid()));
            insertStatement.bindString(2, StringUtils.null2Empty(rec.getTimeStamp()));
            insertStatement.bindString(3, StringUtils.null2Empty(rec.getDirId()));
            insertStatement.bindLong(4, rec.getSysTime());
            insertStatement.bindString(5, StringUtils.null2Empty(rec.getBssid()));

            insertStatement.bindLong(6, rec.getConnectionStatus());
            insertStatement.bindLong(7, rec.getConnectionStatusCode());
            insertStatement.bindDouble(8, rec.getRtnStatus());

            insertStatement.bindDouble(9, rec.getLatitude());
            insertStatement.bindDouble(10, rec.getLongitude());

            insertStatement.bindLong(11, rec.getConnect_mode());
            insertStatement.bindLong(12, rec.getRequreAuth());
            // rptStatus is written to both the display column and the active column.
            insertStatement.bindLong(13, rptStatus);
            insertStatement.bindLong(14, rptStatus); // active
            insertStatement.bindLong(15, rec.getCredStatus());

            long id = insertStatement.executeInsert();

            Logger.i("OM.RecentConnectionHelper",
            	new Object[] { "inserted client connection history record :", id, ",ssid:", StringUtils.null2Empty(rec.getSsid()),
            		",BSSID:", StringUtils.null2Empty(rec.getBssid())});

            // SQLiteStatement.executeInsert returns -1 when no row was inserted.
            ret = (id == -1 ? false : true);
        }
        catch(SQLiteException e)
        {
            Logger.e("OM.RecentConnectionHelper", e.getMessage());
            ret = false;
        }
        catch(Exception ex) 
        {
            Logger.e("OM.RecentConnectionHelper", ex.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Opens the database file, creates the table and rebuilds it on upgrade; onCreate holds the
     * one schema definition that both migrations rely on.
     */
    private static class RecentConnectionDbHelper extends SQLiteOpenHelper
    {

        public RecentConnectionDbHelper(Context context, String name,
                                        SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        /**
         * The old table is renamed, a new one is created, the rows are copied across and the
         * renamed copy is dropped.
         */
        private void migrateFromV1(SQLiteDatabase db)
        {
            Logger.i("OM.RecentConnectionHelper", new Object[] { "Migarting from version 1" });

            try
            {
                db.execSQL("alter table recent_connections rename to recent_connections_bk");
            }
            catch (SQLiteException sqliteException)
            {
                Logger.e("OM.RecentConnectionHelper", sqliteException.getMessage());
            }

            // If the rename failed and the table still exists, the create statement fails and is
            // only logged.
            onCreate(db);

            try
            {
               // Copies ssid, timestamp, dirId and systime, and fills in connectionstatus 1,
               // rtnstatus 0, display 1, active 1 and credstatus -1; bssid, statuscode, location,
               // connect_mode and require_auth are left NULL.
               db.execSQL(
                    String.format("insert into %s ( %s,%s,%s,%s,%s,%s ,%s,%s,%s) " +
                            "select %s,%s,%s,%s,1,0,1,1, %s from %s",

                            "recent_connections",

                            RecentConnectionHelper.columnNames[0],
                            RecentConnectionHelper.columnNames[1],
                            RecentConnectionHelper.columnNames[2],
                            RecentConnectionHelper.columnNames[3],

                            RecentConnectionHelper.columnNames[5],
                            RecentConnectionHelper.columnNames[7],

                            RecentConnectionHelper.columnNames[12],
                            RecentConnectionHelper.columnNames[13],
                            RecentConnectionHelper.columnNames[14],

                            RecentConnectionHelper.columnNames[0],
                            RecentConnectionHelper.columnNames[1],
                            RecentConnectionHelper.columnNames[2],
                            RecentConnectionHelper.columnNames[3],

                            -1, // credStatus unknown

                            "recent_connections_bk")
               );

                // The backup table is dropped only if the copy succeeded; a failed copy leaves
                // recent_connections_bk in place.
                db.execSQL("drop table recent_connections_bk");
            }
            catch (SQLiteException sqliteException)
            {
                Logger.e("OM.RecentConnectionHelper", sqliteException.getMessage());
            }
        }

        private void migrateFromV2(SQLiteDatabase db)
        {
            Logger.i("OM.RecentConnectionHelper", new Object[] { "Migarting from version 2" });

            try
            {
                db.execSQL("alter table recent_connections rename to recent_connections_bk");
            }
            catch (SQLiteException sqliteException)
            {
                Logger.e("OM.RecentConnectionHelper", sqliteException.getMessage());
            }

            onCreate(db);

            try
            {
                // "select *" is positional, so the version 2 table must have the same columns in
                // the same order, id included, with only credstatus missing at the end; credstatus
                // is set to -1.
                db.execSQL(
                        String.format("insert into %s " +
                                "select *, %s from %s",
                                "recent_connections",
                                -1, // credStatus unknown
                                "recent_connections_bk")
                );

                db.execSQL("drop table recent_connections_bk");
            }
            catch (SQLiteException sqliteException)
            {
                Logger.e("OM.RecentConnectionHelper", sqliteException.getMessage());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Logger.i("OM.RecentConnectionHelper", new Object[] { "Creating Table ", "recent_connections" });

            try
            {
            	String sSQL =
                    "create table  recent_connections (id integer primary key autoincrement, " +
                                                    " ssid text, " +
                                                    " timestamp text, " +
                                                    " dirId text , " +
                                                    "systime long , " +
                                                    "bssid text , " +
                                                    "connectionstatus integer , " +
                                                    "connectionstatuscode integer , " +
                                                    "rtnstatus integer , " +

                                                    "latitude real , " +
                                                    "longitude real , " +

                                                    "connect_mode integer , " +
                                                    " require_auth integer , " +

                                                    "display integer , " +
                                                    "active integer , " +
                                                    "credstatus integer )";

                db.execSQL(sSQL);
            }
            catch (SQLiteException sqliteException)
            {
                Logger.e("OM.RecentConnectionHelper", sqliteException.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Upgrades go straight to the current schema from oldVersion; newVersion is not
            // checked.
            switch (oldVersion)
            {
                case 1:
                    // migrate from version 1 schema
                    migrateFromV1(db);
                    break;

                case 2:
                    // migrate from version 2 schema
                    migrateFromV2(db);
                    break;

                // Any other old version drops the table and creates it again, so its rows are
                // lost.
                default:
                    try
                    {
                        db.execSQL("drop table recent_connections");

                        onCreate(db);
                    }
                    catch (SQLiteException sqliteException)
                    {
                        Logger.e("OM.RecentConnectionHelper", sqliteException.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Epoch milliseconds for the given number of days ago, compared directly against the systime
     * column.
     */
    private long millisDaysAgo(int days)
    {
    	long ts = System.currentTimeMillis() - days * dayMillis;

        return ts;
    }

    /**
     * Called only from cacheRecords, which already holds the pendingRecords lock.
     */
    private void trimCache()
    {
        int nRecords = 0;

        // count number of records
        for(List<ConnectionRecord> crs : pendingRecords.values())
        {
            nRecords += crs.size();
        }
        // Either condition empties the whole map, not just the oldest entries.
        if (nRecords >= 200|| isCacheStale())
        {
            lastResetTime = System.currentTimeMillis();
            pendingRecords.clear();
        }
    }

    private boolean isCacheStale()
    {
        long ts = System.currentTimeMillis();

        // 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours.
        return (ts - lastResetTime) > (2 * 60 * 60 * 1000);
    }


    /**
     * Synchronized so that only one instance is created; the Context from the first call is the
     * one kept.
     */
    public static synchronized RecentConnectionHelper getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new RecentConnectionHelper(c);
        }

        return instance;
    }

    /**
     * Returns 0 when the table is empty, the query returns no cursor or SQLite throws.
     */
    public int getRecordCount()
    {
        int n = 0;

        try
        {
            Cursor c = dbHelper.getReadableDatabase().query(
                "recent_connections",
                new String[] {"count(*)" },
                null,
                null,
                null,
                null,
                null);

            if (c != null)
            {
                if (c.moveToFirst() == true)
                {
                    n  = c.getInt(0);
                }
                c.close();
            }
        }
        catch(SQLiteException e)
        {
            Logger.e("OM.RecentConnectionHelper", e.getMessage());
        }

        return n;
    }


    /**
     * Empties the cache, deletes rows older than retentionDays by systime, and then, if more than
     * maxRecords rows are left, deletes by row count.
     */
    public void purge(int maxRecords)
    {
    	synchronized (pendingRecords)
        {
            pendingRecords.clear();
        }

    	long msDaysAgo = millisDaysAgo(retentionDays);

        Logger.i("OM.RecentConnectionHelper", new Object[] {  String.format("Purging records older than timestamp %s", daysAgoSql(retentionDays)) });

        try
        {
            // systime is stored as epoch milliseconds, so comparing it with the millisecond cutoff
            // selects exactly the rows older than 90 days.
            dbHelper.getWritableDatabase().execSQL(
                "delete from recent_connections where systime < " + Long.toString(msDaysAgo));

            dbHelper.getWritableDatabase().execSQL("vacuum");
        }
        catch(Exception e)
        {
            Logger.e("OM.RecentConnectionHelper", e.getMessage());
        }

        int nBefore = getRecordCount();

        // Example: maxRecords 3 with systimes 10, 20, 30, 40, 50. The query returns 50, 40, 30;
        // the last row gives 30; rows below 30 are deleted, leaving 30, 40 and 50.
        if (nBefore > maxRecords)
        {
            // retain  newest 'maxRecords' records and purge older records
            String[] fields = {
                      RecentConnectionHelper.columnNames[3] // systime
            };

            // Newest first and limited to maxRecords rows, so the last row has the oldest systime
            // that is still kept.
            Cursor cursor = (dbHelper.getReadableDatabase()).query(false, "recent_connections", fields, null, null, null, null, "systime desc", Integer.toString(maxRecords));

            if (cursor != null && cursor.moveToLast() == true)
            {
                long ts = cursor.getLong(0);
                try
                {
                    // Strict less-than keeps every row that ties with the cutoff, so the count can
                    // end up above maxRecords.
                    dbHelper.getWritableDatabase().execSQL("delete from recent_connections where systime < " + Long.toString(ts));
                    dbHelper.getWritableDatabase().execSQL("vacuum");
                }
                catch(Exception e)
                {
                    Logger.e("OM.RecentConnectionHelper", e.getMessage());
                }
                finally
                {
                    cursor.close();
                }

                int nAfter = getRecordCount();

                Logger.i("OM.RecentConnectionHelper", new Object[] {  String.format("purge: records before/after %d/%d", nBefore, nAfter) });
            }
            else
            {
                Logger.e("OM.RecentConnectionHelper", "Unable to purge records");
            }

        }
        else
        {
            Logger.i("OM.RecentConnectionHelper", new Object[] {  String.format("%d entries, skipping purge", nBefore) });
        }
    }

    /**
     * @param connectionRecord - The connection record to be added
     */
    public synchronized void recordRecentConnection(ConnectionRecord connectionRecord, int rptStatus)
    {
				// The method is synchronized on the instance, so calls use the shared
				// insertStatement one at a time; the boolean from insertRecord is discarded.
				insertRecord(connectionRecord, rptStatus);
    }

}
