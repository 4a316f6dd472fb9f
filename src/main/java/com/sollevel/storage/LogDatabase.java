/*
 * Every public method locks the singleton and uses private helpers that open the database through
 * the helper class and catch and log every exception. Callers therefore get -1, an empty list or
 * nothing instead of an error. Inserts share one set of common columns, and queries turn each
 * cursor row into a TicketClient.LogRecord tagged with its table name. updateUploadAttempt later
 * uses that tag to pick the table. auth_type is taken from the authentication JSON at insert time,
 * so the auth and non-auth queries filter without parsing JSON.
 */
package com.sollevel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollevel.jsonlog.TicketClient.LogRecord;
import com.sollevel.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over jsonlog.db, which holds one row per JSON log bundle (a zip under JsonLogs/send):
 * the activation table for activation logs and the connection table for connection logs. Rows
 * carry the upload state (status, ticket id, attempts). A connection row whose authentication
 * JSON has type "auth" is an auth error; every other connection row is a non-auth failure.
 */
public class LogDatabase
{
    private static final String TAG = "OM.LogDatabase";

    private static final String DATABASE_NAME = "jsonlog.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables and every unsent record with
     * them.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ACTIVATION = "activation";
    private static final String TABLE_CONNECTION = "connection";

    private static final String COL_ID = "_id";
    private static final String COL_TRANSACTION_ID = "transaction_id";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_FILE_NAME = "file_name";
    private static final String COL_UPLOAD_STATUS = "upload_status";
    private static final String COL_TICKET_ID = "ticket_id";
    private static final String COL_UPLOAD_ATTEMPTS = "upload_attempts";
    private static final String COL_LAST_UPLOAD_ATTEMPT = "last_upload_attempt";
    private static final String COL_SSID = "ssid";
    private static final String COL_BSSID = "bssid";
    private static final String COL_USER_NAME = "user_name";
    private static final String COL_QUICK_CONNECT = "quick_connect";
    private static final String COL_AUTHENTICATION = "authentication";
    private static final String COL_AUTH_TYPE = "auth_type";

    /**
     * Compared exactly with the stored auth_type under SQLite's default case-sensitive text
     * comparison, so a type of "Auth" would not count as an auth error.
     */
    private static final String AUTH_TYPE = "auth";

    private static LogDatabase instance;

    private LogDbHelper dbHelper;

    private LogDatabase(Context context)
    {
        dbHelper = new LogDbHelper(context);
    }

    public static synchronized LogDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            // Prefers the application context so the singleton does not keep an activity alive,
            // and falls back to the given context when there is none.
            instance = new LogDatabase(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * @return the new row id, or -1 on failure
     */
    public synchronized long insertActivationData(String transactionId, String timestamp, String fileName, String uploadStatus)
    {
        return insert(TABLE_ACTIVATION, newRow(transactionId, timestamp, fileName, uploadStatus));
    }

    /**
     * @param quickConnect 1 for a user-initiated connection, else 0
     * @param authentication the JSON of TicketClient.AuthenticationDetails
     * @return the new row id, or -1 on failure
     */
    public synchronized long insertConnectionData(String transactionId, String ssid, String bssid, String userName,
                                                  String timestamp, String fileName, String uploadStatus, int quickConnect,
                                                  String authentication)
    {
        ContentValues values = newRow(transactionId, timestamp, fileName, uploadStatus);
        values.put(COL_SSID, ssid);
        values.put(COL_BSSID, bssid);
        values.put(COL_USER_NAME, userName);
        values.put(COL_QUICK_CONNECT, quickConnect);
        values.put(COL_AUTHENTICATION, authentication);
        // auth_type is set once here and never recomputed. JSON {"type":"auth"} stores auth, while
        // a missing type or null or unparsable JSON stores an empty string.
        values.put(COL_AUTH_TYPE, getAuthType(authentication));
        return insert(TABLE_CONNECTION, values);
    }

    public synchronized List<LogRecord> getAllActivationData()
    {
        return query(TABLE_ACTIVATION, null, null, COL_ID + " ASC", null);
    }

    public synchronized List<LogRecord> getAllConnectionData()
    {
        return query(TABLE_CONNECTION, null, null, COL_ID + " ASC", null);
    }

    /**
     * @return at most max auth error records, newest first
     */
    public synchronized List<LogRecord> getLatestAuthErrors(int max)
    {
        // Descending row id gives newest first, because AUTOINCREMENT ids only grow. max becomes
        // the SQL LIMIT, so 0 returns no rows.
        return query(TABLE_CONNECTION, COL_AUTH_TYPE + " = ?", new String[]{AUTH_TYPE}, COL_ID + " DESC",
                String.valueOf(max));
    }

    /**
     * @param max the most records to return, 0 for all
     * @return the connection records that are not auth errors, oldest first
     */
    public synchronized List<LogRecord> getNonAuthFailures(int max)
    {
        // The IS NULL branch is needed because comparing NULL with != yields NULL, which WHERE
        // treats as false. With it, rows with a NULL, empty or any other type all count. A max of
        // 0 or less passes no LIMIT, so getNonAuthFailures(0) returns every non-auth row.
        return query(TABLE_CONNECTION, COL_AUTH_TYPE + " IS NULL OR " + COL_AUTH_TYPE + " != ?", new String[]{AUTH_TYPE},
                COL_ID + " ASC", max > 0 ? String.valueOf(max) : null);
    }

    public synchronized void updateActivationTicketIdAndStatus(String ticketId, String uploadStatus, long recordId)
    {
        updateTicketIdAndStatus(TABLE_ACTIVATION, ticketId, uploadStatus, recordId);
    }

    public synchronized void updateConnectionTicketIdAndStatus(String ticketId, String uploadStatus, long recordId)
    {
        updateTicketIdAndStatus(TABLE_CONNECTION, ticketId, uploadStatus, recordId);
    }

    /**
     * Counts one more upload attempt of the record and stamps it with the current time.
     */
    public synchronized void updateUploadAttempt(LogRecord logRecord)
    {
        // Any logType other than activation, compared without case, goes to the connection table.
        // Records from query carry the exact table name, so they map back to their own table.
        String table = TABLE_ACTIVATION.equalsIgnoreCase(logRecord.logType) ? TABLE_ACTIVATION : TABLE_CONNECTION;
        // The record passed in is changed in place as well, so the caller's copy matches the new
        // counts without a new query.
        logRecord.uploadAttempts++;
        logRecord.lastUploadAttemptTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(COL_UPLOAD_ATTEMPTS, logRecord.uploadAttempts);
        values.put(COL_LAST_UPLOAD_ATTEMPT, logRecord.lastUploadAttemptTime);
        // Matches by recordId, the row's _id, not by transaction id.
        update(table, values, logRecord.recordId);
    }

    public synchronized void deleteActivationData(String fileName)
    {
        // Removes every activation row with that file name if several share it.
        delete(TABLE_ACTIVATION, COL_FILE_NAME + " = ?", new String[]{fileName});
    }

    public synchronized void deleteConnectionData(String fileName)
    {
        delete(TABLE_CONNECTION, COL_FILE_NAME + " = ?", new String[]{fileName});
    }

    /**
     * Deletes the row of the given transaction and zip name, whichever table holds it.
     */
    public synchronized void deleteEntry(String transactionId, String zipName, Context context)
    {
        // Both tables get the same condition, so the caller need not know the log type; the table
        // without the row deletes nothing.
        String where = COL_TRANSACTION_ID + " = ? AND " + COL_FILE_NAME + " = ?";
        String[] args = new String[]{transactionId, zipName};
        delete(TABLE_ACTIVATION, where, args);
        delete(TABLE_CONNECTION, where, args);
    }

    /**
     * The columns both tables share, for a bundle not yet uploaded.
     */
    private static ContentValues newRow(String transactionId, String timestamp, String fileName, String uploadStatus)
    {
        ContentValues values = new ContentValues();
        values.put(COL_TRANSACTION_ID, transactionId);
        values.put(COL_TIMESTAMP, timestamp);
        values.put(COL_FILE_NAME, fileName);
        values.put(COL_UPLOAD_STATUS, uploadStatus);
        // The ticket id starts as an empty string rather than NULL, and the attempts and last
        // attempt time start at 0, so a fresh row reads as never tried.
        values.put(COL_TICKET_ID, "");
        values.put(COL_UPLOAD_ATTEMPTS, 0);
        values.put(COL_LAST_UPLOAD_ATTEMPT, 0L);
        return values;
    }

    private String getAuthType(String authentication)
    {
        // A parse problem, including null or non-JSON text, gives an empty string rather than an
        // exception, so the authentication text can never make an insert fail.
        try
        {
            return new JSONObject(authentication).optString("type", "");
        } catch (Exception e)
        {
            return "";
        }
    }

    private void updateTicketIdAndStatus(String table, String ticketId, String uploadStatus, long recordId)
    {
        ContentValues values = new ContentValues();
        values.put(COL_TICKET_ID, ticketId);
        values.put(COL_UPLOAD_STATUS, uploadStatus);
        update(table, values, recordId);
    }

    private long insert(String table, ContentValues values)
    {
        try
        {
            // SQLiteDatabase.insert returns -1 itself on a failed insert; exceptions, such as a
            // database that cannot be opened, are turned into -1 as well.
            return dbHelper.getWritableDatabase().insert(table, null, values);
        } catch (Exception e)
        {
            Logger.e(TAG, "insert into ", table, " failed: ", e.getMessage());
            return -1;
        }
    }

    private void update(String table, ContentValues values, long recordId)
    {
        try
        {
            // Changes at most one row, since _id is the primary key; an id that does not exist
            // changes nothing and is not reported.
            dbHelper.getWritableDatabase().update(table, values, COL_ID + " = ?", new String[]{String.valueOf(recordId)});
        } catch (Exception e)
        {
            Logger.e(TAG, "update of ", table, " failed: ", e.getMessage());
        }
    }

    private void delete(String table, String where, String[] args)
    {
        try
        {
            dbHelper.getWritableDatabase().delete(table, where, args);
        } catch (Exception e)
        {
            Logger.e(TAG, "delete from ", table, " failed: ", e.getMessage());
        }
    }

    /**
     * Never returns null. It returns the rows read before an error, or an empty list, and closes
     * the cursor on every path.
     */
    private List<LogRecord> query(String table, String where, String[] args, String orderBy, String limit)
    {
        List<LogRecord> records = new ArrayList<LogRecord>();
        Cursor cursor = null;
        try
        {
            // A null projection selects all columns so toLogRecord can read them by name. The
            // limit is passed as text, and null means no limit.
            cursor = dbHelper.getReadableDatabase().query(table, null, where, args, null, null, orderBy, limit);
            while (cursor.moveToNext())
            {
                records.add(toLogRecord(table, cursor));
            }
        } catch (Exception e)
        {
            Logger.e(TAG, "query of ", table, " failed: ", e.getMessage());
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return records;
    }

    private LogRecord toLogRecord(String table, Cursor cursor)
    {
        LogRecord record = new LogRecord();
        // The table name is kept as the log type, which updateUploadAttempt uses to find the table
        // again.
        record.logType = table;
        record.recordId = cursor.getLong(cursor.getColumnIndex(COL_ID));
        record.id = cursor.getString(cursor.getColumnIndex(COL_TRANSACTION_ID));
        record.timestamp = cursor.getString(cursor.getColumnIndex(COL_TIMESTAMP));
        record.fileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME));
        // zipName gets the same value as fileName, because rows hold only one name column.
        record.zipName = record.fileName;
        record.uploadStatus = cursor.getString(cursor.getColumnIndex(COL_UPLOAD_STATUS));
        record.ticketId = cursor.getString(cursor.getColumnIndex(COL_TICKET_ID));
        record.uploadAttempts = cursor.getInt(cursor.getColumnIndex(COL_UPLOAD_ATTEMPTS));
        record.lastUploadAttemptTime = cursor.getLong(cursor.getColumnIndex(COL_LAST_UPLOAD_ATTEMPT));
        // Only connection rows have these columns, so activation records leave these fields unset;
        // auth_type is never copied into the record.
        if (TABLE_CONNECTION.equals(table))
        {
            record.ssid = cursor.getString(cursor.getColumnIndex(COL_SSID));
            record.bssid = cursor.getString(cursor.getColumnIndex(COL_BSSID));
            record.userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
            record.quickConnect = cursor.getInt(cursor.getColumnIndex(COL_QUICK_CONNECT));
            record.authentication = cursor.getString(cursor.getColumnIndex(COL_AUTHENTICATION));
        }
        return record;
    }

    /**
     * SQLiteOpenHelper creates the tables on the first getWritableDatabase or getReadableDatabase
     * call, not in the constructor.
     */
    private static class LogDbHelper extends SQLiteOpenHelper
    {
        LogDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // AUTOINCREMENT keeps ids rising even after deletes, which the newest-first order of
            // getLatestAuthErrors depends on.
            db.execSQL("CREATE TABLE " + TABLE_ACTIVATION + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TRANSACTION_ID + " TEXT, "
                    + COL_TIMESTAMP + " TEXT, "
                    + COL_FILE_NAME + " TEXT, "
                    + COL_UPLOAD_STATUS + " TEXT, "
                    + COL_TICKET_ID + " TEXT, "
                    + COL_UPLOAD_ATTEMPTS + " INTEGER DEFAULT 0, "
                    + COL_LAST_UPLOAD_ATTEMPT + " INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_CONNECTION + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TRANSACTION_ID + " TEXT, "
                    + COL_SSID + " TEXT, "
                    + COL_BSSID + " TEXT, "
                    + COL_USER_NAME + " TEXT, "
                    + COL_TIMESTAMP + " TEXT, "
                    + COL_FILE_NAME + " TEXT, "
                    + COL_UPLOAD_STATUS + " TEXT, "
                    + COL_TICKET_ID + " TEXT, "
                    + COL_UPLOAD_ATTEMPTS + " INTEGER DEFAULT 0, "
                    + COL_LAST_UPLOAD_ATTEMPT + " INTEGER DEFAULT 0, "
                    + COL_QUICK_CONNECT + " INTEGER DEFAULT 0, "
                    + COL_AUTHENTICATION + " TEXT, "
                    + COL_AUTH_TYPE + " TEXT)");
        }

        /**
         * Upgrades keep no data: both tables are dropped and rebuilt with the current schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECTION);
            onCreate(db);
        }
    }
}
