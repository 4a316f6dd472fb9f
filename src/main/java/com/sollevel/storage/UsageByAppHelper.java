/*
 * Turns polled per-app byte counters into per-period usage rows in a local SQLite table.
 * updateCounters stores the latest totals for each app key, and handleTimeBoundary closes a
 * period: it writes the difference between those totals and the snapshot taken at the start of the
 * period, then takes a new snapshot. recordDelta and insertUsage skip deltas that are negative or
 * zero. consolidate replaces the detail rows dated before a given date with one summed row per
 * date, app and package, inside a transaction. purge and delete remove rows whose date is earlier
 * than a cutoff.
 */
package com.sollevel.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.usage.AppUsage;
import com.sollevel.usage.UsageDates;
import com.sollevel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsageByAppHelper
{
    private static UsageByAppHelper instance;
    /**
     * UsageByAppDbHelper at schema version 2; its onUpgrade discards all rows.
     */
    private SQLiteOpenHelper dbHelper;

    private Context context;

    /**
     * Compiled lazily and shared by recordUsage and consolidate; every call rebinds all seven
     * parameters.
     */
    private SQLiteStatement insertStatement;

    /**
     * Snapshot of each uid at the start of the current duration
     */
    private HashMap<String, AppUsage> startSnapshot;

    /**
     * Most recent poll of current uid values
     */
    private HashMap<String, AppUsage> currentCounters = new HashMap<String, AppUsage>();


    private UsageByAppHelper(Context c)
    {
        context = c;
        // Any version change drops the table and recreates it empty.
        dbHelper = new UsageByAppDbHelper(c, "usage_by_app.db", null, 2);
    }

    /**
     * Example: start tx 1000 / rx 400 and current tx 1500 / rx 400 give tx 500 and rx 0, which is
     * inserted with the current time as ts.
     */
    private boolean recordDelta(String date, AppUsage rec, AppUsage startValues)
    {
        boolean ret = true;

        long bytesTx = rec.getBytesTx() - startValues.getBytesTx();

        long bytesRx = rec.getBytesRx() - startValues.getBytesRx();

        // A negative delta means a counter went backwards since the snapshot; that app is skipped
        // for this period and false is returned.
        if (bytesTx >= 0 && bytesRx >= 0)
        {
            ret &= insertUsage(date, rec.getAppName(), rec.getPackageName(), rec.getPid(), bytesTx, bytesRx, UsageDates.getCurrentTimeString());
        }
        else
        {
            Logger.w("OM.UsageByAppHelper", String.format("ignoring negative values lastTx=%d lastRx%d startTx=%d startRx=%d",
                    rec.getBytesTx(),
                    rec.getBytesRx(),
                    startValues.getBytesTx(),
                    startValues.getBytesRx())
            );

            ret = false;
        }


        return ret;

    }

    /**
     * Returns false only when the insert returns -1 or SQLite throws.
     */
    private boolean insertUsage(String date, String appName, String packageName, long pid,
                                long bytesTx, long bytesRx, String timeStamp)
    {
        boolean ret = true;

        try
        {
            if (insertStatement == null)
            {
                insertStatement =
                        this.dbHelper.getWritableDatabase().compileStatement(
                                "insert into usage_by_app (date, app, package, pid, bytes_tx, bytes_rx, ts) values (?,?,?,?,?,?,?)");
            }

            insertStatement.bindString(1, date);
            insertStatement.bindString(2, appName);
            insertStatement.bindString(3, packageName);
            insertStatement.bindLong(4, pid);
            insertStatement.bindLong(5, bytesTx);
            insertStatement.bindLong(6, bytesRx);
            insertStatement.bindString(7, timeStamp);

            // A row where both deltas are zero is not written, and the method still returns true.
            if (bytesTx != 0 || bytesRx != 0)
            {
                long id = insertStatement.executeInsert();

                ret = (id == -1 ? false : true);

                Logger.v("OM.UsageByAppHelper", String.format("RECORDED: %s:%d %s tx=%d rx=%d", appName, pid, date, bytesTx, bytesRx));

                if (!ret)
                {
                    Logger.e("OM.UsageByAppHelper", "DB INSERT FAILED");
                }
            }
        }
        catch (SQLiteException e)
        {
            Logger.e("OM.UsageByAppHelper", e.getMessage());
            ret = false;
        }

        return ret;
    }


    private static class UsageByAppDbHelper extends SQLiteOpenHelper
    {

        public UsageByAppDbHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            String sSQL =
                    "create table usage_by_app (id integer primary key autoincrement, " +
                                                " date text, " +
                                                " app text, " +
                                                " package text, " +
                                                " pid integer, " +
                                                " bytes_tx integer, " +
                                                " bytes_rx integer, " +
                                                " ts text)";
            db.execSQL(sSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Every row is discarded on upgrade.
            db.execSQL("drop table usage_by_app");

            onCreate(db);
        }
    }

    public static synchronized UsageByAppHelper getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new UsageByAppHelper(c);
        }

        return instance;
    }

    /**
     * Must be paired with endTransaction on the same writable database; consolidate shows the
     * usual order with setTransactionSuccessful in between.
     */
    public void beginTransaction()
    {
        this.dbHelper.getWritableDatabase().beginTransaction();
    }

    /**
     * Returns the number of summed rows written, or 0 if the transaction was rolled back.
     */
    public int consolidate(String thruDate)
    {
        Logger.i("OM.UsageByAppHelper", new Object[]{String.format("consolidate: %s %d", thruDate, getRecordCount())});
        int nRecs = 0;

        String [] cols = new String [] {
                "date",
                "app",
                "package",
                "pid",
                "sum(bytes_tx)",
                "sum(bytes_rx)"
        };

        boolean inTransaction = false;
        Cursor c = null;

        try
        {
            beginTransaction();
            inTransaction = true;

            // Excluding ts "CONSOLIDATED" keeps earlier sums out of the query and out of the
            // delete below, so the sums written in this call survive.
            String where = "date<? and ts<>?";
            String[] whereArgs = new String[] { String.valueOf(thruDate), "CONSOLIDATED" };

            // Grouped by date, app and package. Example: two rows for date d, app A with tx 100/rx
            // 50 and tx 20/rx 5 become one row with tx 120, rx 55 and ts "CONSOLIDATED".
            c = this.dbHelper.getReadableDatabase().query(true, "usage_by_app",
                    cols,
                    where,  // where
                    whereArgs,  // selectionArgs
                    "date, app, package", null, null, null);
            if (c != null)
            {
                while(c.moveToNext())
                {
                    if (!insertUsage(c.getString(0),
                            c.getString(1),
                            c.getString(2),
                            c.getLong(3),
                            c.getLong(4),
                            c.getLong(5),
                            "CONSOLIDATED"
                    ))
                    {
                        // The exception skips setTransactionSuccessful, so the finally block ends
                        // the transaction with inTransaction still true and every change is rolled
                        // back.
                        throw new SQLiteException("consolidate: insert failed");
                    }

                    nRecs++;
                }

                c.close();
            }

            // Uses the same where clause as the query, so exactly the detail rows that were summed
            // are removed.
            int nDeleted = this.dbHelper.getWritableDatabase().delete(
                    "usage_by_app",
                    where,
                    whereArgs
            );

            setTransactionSuccessful();
            // Cleared before endTransaction so the finally block does not end the transaction a
            // second time.
            inTransaction = false;
            endTransaction();

            Logger.i("OM.UsageByAppHelper", new Object[]{String.format("consolidate: %d records consolidated to %d records", nDeleted, nRecs)});
        }
        catch (SQLiteException e)
        {
            Logger.e("OM.UsageByAppHelper", e.getMessage());
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            if (inTransaction)
            {
                endTransaction();
            }
        }

        return nRecs;
    }


    public void delete(String date)
    {
        try
        {
            // The date column is text, so the comparison follows text order.
            this.dbHelper.getWritableDatabase().execSQL(
                    "delete from usage_by_app where date < ?", new Object[] { String.valueOf(date) });
            // VACUUM rebuilds the database file so that space from the deleted rows is given back.
            this.dbHelper.getWritableDatabase().execSQL("vacuum");
        }
        catch (Exception e)
        {
            Logger.e("OM.UsageByAppHelper", e.getMessage());
        }

    }

    public void endTransaction()
    {
        this.dbHelper.getWritableDatabase().endTransaction();
    }

    public int getRecordCount()
    {
        int n = 0;

        try
        {
            Cursor c = this.dbHelper.getReadableDatabase().query(
                    "usage_by_app",
                    new String[]{"count(*)"},
                    null, // selection
                    null, // selectionArgs
                    null, // groupBy
                    null, // having
                    null); // orderBy

            if (c != null)
            {
                if (c.moveToFirst() == true)
                {
                    n = c.getInt(0);
                }
                c.close();
            }
        }
        catch (SQLiteException e)
        {
            Logger.e("OM.UsageByAppHelper", e.getMessage());
        }

        return n;
    }

    /**
     * Closes the current period under the given date and starts a new one from counters. A null
     * date or the absence of an earlier snapshot skips writing.
     */
    public void handleTimeBoundary(String date, ArrayList<AppUsage> counters)
    {
        synchronized (this)
        {
            if (startSnapshot != null && date != null)
            {
                recordUsage(date);
            }

            Logger.v("OM.UsageByAppHelper", "=== handleTimeBoundary ===");

            // replace start snapshot values with current values
            startSnapshot = new HashMap<String, AppUsage>();

            for (AppUsage rec : counters)
            {
                // The AppUsage objects from counters are stored as given, while updateCounters
                // stores copies in its own map.
                startSnapshot.put(rec.getKey(), rec);

                Logger.v("OM.UsageByAppHelper", "new start: " + rec);
            }

            // remove obsolete uids

            if (currentCounters.values() != null)
            {
                // Apps that are missing from the new snapshot are removed from currentCounters, so
                // a later recordUsage does not see them.
                Iterator<AppUsage> it = currentCounters.values().iterator();

                while (it.hasNext())
                {

                    AppUsage rec = it.next();

                    if (startSnapshot.containsKey(rec.getKey()) == false)
                    {
                        Logger.v("OM.UsageByAppHelper", "purging: " + rec.toString());
                        it.remove();
                    }

                }
            }

        }
    }

    public void purge(int days)
    {
        // Rows whose date sorts before the string UsageDates returns for days are removed.
        String date = UsageDates.getDateString(days );

        int nBefore = getRecordCount();

        delete(date);

        int nAfter = getRecordCount();

        Logger.i("OM.UsageByAppHelper", new Object[]{String.format("purge: records before/after %d/%d", nBefore, nAfter)});
    }


    /**
     * startSnapshot must have been set by handleTimeBoundary whenever currentCounters holds
     * entries; apps with no start value are skipped.
     */
    public boolean recordUsage(String date)
    {
        Logger.v("OM.UsageByAppHelper", "== recordUsage ==");
        boolean ret = true;

        synchronized (this)
        {
            if (currentCounters.values() != null)
            {
                // iterate over hash and add to list
                for (AppUsage endRec : currentCounters.values())
                {
                    // find matching start values
                    AppUsage startRec = startSnapshot.get(endRec.getKey());

                    if (startRec != null)
                    {
                        recordDelta(date, endRec, startRec);
                    }
                }
            }
        }

        return ret;
    }

    public void setTransactionSuccessful()
    {
        this.dbHelper.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Merges one poll into currentCounters. Before the first boundary there is no snapshot, so
     * only current values are kept.
     */
    public boolean updateCounters(ArrayList<AppUsage> counters)
    {
        boolean ret = true;

        synchronized (this)
        {
            for (AppUsage newAppUsage : counters)
            {
                AppUsage merge = currentCounters.get(newAppUsage.getKey());

                if (startSnapshot != null)
                {
                    AppUsage endRec = startSnapshot.get(newAppUsage.getKey());

                    if (endRec == null)
                    {
                        // An app first seen partway through a period starts from its first polled
                        // value, so the usage it had before that poll is not counted.
                        startSnapshot.put(newAppUsage.getKey(), new AppUsage(newAppUsage));
                        Logger.v("OM.UsageByAppHelper", "recordUsage (new start): " + newAppUsage.toString());
                    }
                }

                if (merge == null)
                {
                    currentCounters.put(newAppUsage.getKey(), new AppUsage(newAppUsage));
                    Logger.v("OM.UsageByAppHelper", "recordUsage (new): " + newAppUsage.toString());
                }
                else
                {
                    // Only the byte totals of the existing entry are overwritten; its other fields
                    // keep the values from the poll in which it was first seen.
                    merge.setBytesTx(newAppUsage.getBytesTx());
                    merge.setBytesRx(newAppUsage.getBytesRx());

                    Logger.v("OM.UsageByAppHelper", "recordUsage (existing): " + merge.toString());
                }

            }
        }

        return ret;
    }
}
