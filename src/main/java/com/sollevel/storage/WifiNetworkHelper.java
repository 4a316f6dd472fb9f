/*
 * Stores Wi-Fi directory network records in one of two SQLite files, wifi_a.db and wifi_b.db, and
 * answers lookups by SSID and security mode. A query instance reads the file chosen by the
 * activation settings, while an update instance writes the other file. loadWifiRecords and
 * prepareDirectoryDB fill the update file from configuration XML, and swapInstances flips the flag
 * so the file just written becomes the one queried. select merges rows from an exact-SSID table
 * and a regex wildcard table, filters them by a security-mode bitmask, removes duplicates and
 * sorts them by priority. A static upgrade state set in onUpgrade lets checkDbUpgrade refill a
 * file whose tables were recreated at a schema version change, and a static appContext, replaced
 * by every getter and by checkDbUpgrade, is read by the loaders and lookups.
 */
package com.sollevel.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.config.ActivationSettings;
import com.sollevel.config.ConfigManager;
import com.sollevel.config.DirectoryEntry;
import com.sollevel.config.DirectoryRecord;
import com.sollevel.config.DirectoryXmlParser;
import com.sollevel.config.NetworkRecord;
import com.sollevel.config.NetworkRecordList;
import com.sollevel.config.eap.InnerIdentity;
import com.sollevel.config.eap.OuterIdentity;
import com.sollevel.config.eap.SourceType;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Database helper for the Wi-Fi directory data.
 * 
 * The database consists of three tables:
 *    1) wifi_network: maps SSIDs to directory records
 *    2) wifi_network_wildcard: records matched by SSID wildcard patterns
 *    3) directory_data: the loaded directory files
 */
public class WifiNetworkHelper
{
    /**
     * Holds one wildcard-table row's id and its regex. The pattern is compiled once here, so
     * repeated SSID lookups reuse the compiled form instead of recompiling it.
     */
    private class WildcardPattern
    {
        int id;
        String regex;
        /**
         * Stays null when the regex fails to compile. matches then returns false for every SSID
         * rather than throwing.
         */
        Pattern pattern;

        public WildcardPattern(int id, String regex)
        {
            this.id = id;
            this.regex = regex;
            this.pattern = null;
            compilePattern();
        }

        /**
         * Compilation errors such as PatternSyntaxException are logged and swallowed, so a bad
         * pattern from a directory file disables only its own row.
         */
        private void compilePattern()
        {
            try
            {
                this.pattern = Pattern.compile(this.regex);
            }
            catch (Exception e)
            {
                Logger.e(TAG, e.getMessage());
            }
        }

        public int getID()
        {
            return this.id;
        }

        /**
         * Uses Matcher.matches, so the regex must cover the whole SSID: "Cafe.*" matches
         * "CafeGuest", but "Guest.*" does not match "MyGuest". A null SSID throws inside the try
         * and yields false.
         */
        public boolean matches(String thisString)
        {
            boolean result = false;
            try
            {
                if (pattern != null)
                {
                    Matcher matcher = pattern.matcher(thisString);
                    if ( matcher.matches())
                    {
                        result = true;
                        Logger.i(TAG, String.format("found wildcard match for regEx  %s : %s", this.regex, thisString));
                    }
                }
            }
            catch (Exception e)
            {
                Logger.e(TAG, e.getMessage());
            }
            return result;
        }
    }

    private static final String TAG = "OM.WifiNetworkHelper";

    /**
     * Creates and recreates the three tables of one database file. Its onUpgrade also sets the
     * outer static upgradeStatus, which is how checkDbUpgrade learns that the tables were emptied.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        /*
         *  (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Logger.i(TAG, "onCreate");
            // This is the physical column order only. Inserts name their columns explicitly and
            // queries go through networkColumns, so positions here do not decide bind or read
            // positions. use_gateway_returned_url and post_connect_url have no declared type,
            // which SQLite accepts.
            String netSql = "create table " + WifiNetworkHelper.WIFI_NETWORK + " " + "(id integer primary key autoincrement, "
                    + " priority integer, " + " ssid text, " + " prefix text, " + " suffix text, " + " auth_method text, "
                    + " security_mode text, " + " security_key text, " + " dir_id text, " + " protocol text, " + " outer_identity text, "
                    + " inner_identity text, " + " ca_certificate text, " + " validate_server_cert text, " + " use_gateway_returned_url, "
                    + " post_connect_url, " + " inpr text," + " supportedprefixlist text," + " supportedsuffixlist text,"
                    + " commonrateselector text," + " iseelenabled text," + " broadcast\ttext," + " servernamelist text," 
                    + " trustedcalist  text," + " outer_tunnel_credtype text"
                    + ", account text" ;

            netSql += ")";
            // Each CREATE runs in its own try, so a failure on one table, for example one that
            // already exists, still lets the others be created; the exception is discarded without
            // logging.
            try
            {
                db.execSQL(netSql);
            }
            catch (SQLiteException ignore)
            {
            }

            // Same columns as wifi_network plus a trailing wildcardpattern column, which holds the
            // alternation built by wildcardAlternation.
            netSql = "create table " + WifiNetworkHelper.WIFI_NETWORK_WILDCARD + "(id integer primary key autoincrement, "
                    + " priority integer, " + " ssid text, " + " prefix text, " + " suffix text, " + " auth_method text, "
                    + " security_mode text, " + " security_key text, " + " dir_id text, " + " protocol text, " + " outer_identity text, "
                    + " inner_identity text, " + " ca_certificate text, " + " validate_server_cert text, " + " use_gateway_returned_url, "
                    + " post_connect_url, " + " inpr text," + " supportedprefixlist text," + " supportedsuffixlist text,"
                    + " commonrateselector text," + " iseelenabled text," + " broadcast\ttext," + " servernamelist text," 
                    + " trustedcalist  text," + " outer_tunnel_credtype text"
                    + ", account text" ;

            netSql += " , wildcardpattern text )";
            try
            {
                db.execSQL(netSql);
            }
            catch (SQLiteException ignore)
            {
            }

            // One row per directory XML file listed in the configuration. insertDirectoryRecord
            // fills it and getDirectoryXmlList reads it back.
            String dirSql = "create table " + WifiNetworkHelper.DIRECTORY_DATA + "(id integer primary key autoincrement, " + " "
                    + WifiNetworkHelper.DIRECTORY_ID + " text, " + " " + WifiNetworkHelper.DIRECTORY_FILENAME + " text, " + " "
                    + WifiNetworkHelper.DIRECTORY_VERSION + " text, " + " " + WifiNetworkHelper.VERSION_DELIMITER + " text, " + " "
                    + WifiNetworkHelper.DIRECTORY_REGION + " text" + ") ";

            try
            {
                db.execSQL(dirSql);
            }
            catch (SQLiteException ignore)
            {
            }

        }

        /*
         *  (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Kill the old tables, if any
            Logger.i(TAG, String.format("onUpgrade from %d to %d", oldVersion, newVersion));

            // Each DROP is tried separately, so a table missing from an older schema does not stop
            // the others from being dropped. All stored records are discarded and must be
            // reloaded.
            try
            {
                db.execSQL("drop table " + WifiNetworkHelper.WIFI_NETWORK);
            }
            catch (SQLiteException e)
            {
                // catch and ignore;
            }

            try
            {
                db.execSQL("drop table " + WifiNetworkHelper.WIFI_NETWORK_WILDCARD);
            }
            catch (SQLiteException e)
            {
                // catch and ignore;
            }

            try
            {
                db.execSQL("drop table " + WifiNetworkHelper.DIRECTORY_DATA);
            }
            catch (SQLiteException e)
            {
                // catch and ignore;
            }

            // Recreates empty tables, then flags the static state so upgradeIfNeeded repopulates
            // them. onUpgrade runs only while SQLiteOpenHelper opens a file whose stored version
            // is below the version given to the constructor, which is 9 everywhere in this class.
            onCreate(db);
            upgradeStatus = UpgradeState.UPGRADE_REQD;
        }
    }

    // Database info
    private static final String WIFI_NETWORK = "wifi_network";

    private static final String WIFI_NETWORK_WILDCARD = "wifi_network_wildcard";

    // column names - db-dependent
    private static final String DIRECTORY_ID = "dir_id";
    /**
     * directory_data columns. insertDirectoryRecord and getDirectoryXmlList use them in the same
     * order as the DirectoryEntry constructor arguments: id, file name, version, delimiter,
     * region.
     */
    private static final String DIRECTORY_FILENAME = "filename";
    private static final String DIRECTORY_VERSION = "version";
    private static final String VERSION_DELIMITER = "version_delimiter";
    private static final String DIRECTORY_REGION = "geo_region";
    private static final String DIRECTORY_DATA = "directory_data";

    /**
     * Each statement is compiled on its first use and reused for every later insert on this
     * instance. close() releases them but leaves the fields set, so an instance must not insert
     * after close.
     */
    private SQLiteStatement insertNetworkStatement;
    private SQLiteStatement insertWildcardStatement;
    private SQLiteStatement insertDirectoryStatement;
    private DatabaseHelper dbHelper;

    /**
     * Static and shared by both instances. The last caller of a getter, checkDbUpgrade or
     * loadWifiRecords(Context, boolean) decides which Context serves the ConfigManager,
     * ActivationSettings and getDir lookups.
     */
    private static Context appContext;

    /**
     * Moves from NO_UPGRADE to UPGRADE_REQD in onUpgrade, then to UPGRADE_IN_PROGRESS and
     * UPGRADE_COMPLETE in upgradeIfNeeded; only UPGRADE_REQD triggers a reload.
     */
    private enum UpgradeState
    {
        NO_UPGRADE, UPGRADE_REQD, UPGRADE_IN_PROGRESS, UPGRADE_COMPLETE
    };

    private static UpgradeState upgradeStatus = UpgradeState.NO_UPGRADE;
    /**
     * Per-instance cache of compiled wildcard regexes. The first queryWildcardRecords call that
     * finds it empty fills it.
     */
    List<WildcardPattern> wildcardPatterns = null;
    /**
     * The query instance reads the active file and the update instance writes the other one.
     * swapInstances discards both, so the next getters reopen them with the roles reversed.
     */
    private static WifiNetworkHelper instance = null;
    private static WifiNetworkHelper updateInstance = null;

    /**
     * SQLiteStatement.bindString rejects null, so every nullable value passes through here and is
     * stored as an empty string. Readers therefore see "" rather than NULL for absent fields.
     */
    private String nullToEmpty(String s)
    {
        return (s == null ? "" : s);
    }

    /**
     * Builds a WHERE clause from wildcard row ids: [5] gives "id= 5" and [3, 7, 9] gives "id in (
     * 3, 7, 9)". Callers pass a non-empty list. The ids are integers formatted with Locale.US, so
     * no quoting and no locale-specific digits enter the SQL.
     */
    private String idClause(ArrayList<Integer> wildcardIds)
    {
        StringBuilder sb = new StringBuilder();
        if (wildcardIds.size() == 1)
        {
            sb.append(String.format(Locale.US, "id= %d", wildcardIds.get(0)));
        }
        else
        {
            for (int id : wildcardIds)
            {
                if (sb.length() == 0)
                {
                    sb.append(String.format(Locale.US, "id in ( %d", id));
                }
                else
                {
                    sb.append(String.format(Locale.US, ", %d", id));
                }

            }
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Joins the patterns into one regex: ["Cafe.*", "Shop[0-9]+"] becomes "(Cafe.*)|(Shop[0-9]+)",
     * which matches when any one pattern covers the whole SSID. The parentheses keep a "|" inside
     * a pattern within its own group. A null or empty list yields "".
     */
    private String wildcardAlternation(List<String> wildcards)
    {
        StringBuilder resultBuilder = new StringBuilder();
        if (wildcards != null)
        {
            for (String s : wildcards)
            {
                if (resultBuilder.length() != 0)
                {
                    resultBuilder.append("|");
                }
                resultBuilder.append("(");
                resultBuilder.append(s);
                resultBuilder.append(")");
            }
        }
        return resultBuilder.toString();
    }

    /**
     * @param cursor
     *            - database cursor containing matching records enumerates
     *            matching records, translates DIRECTORY entries into NetworkRecords and append them to records
     * @param records
     *            - output variable containing matching records
     */
    private void readMatchingRecords(Cursor cursor, NetworkRecordList records, String usedSSID, String security, HashSet<String> hashSet)
    {
        // Reads every row of a cursor queried with networkColumns, whose fixed indices the reads
        // below rely on. It appends a NetworkRecord for each row that passes the security filter
        // and the duplicate check. The shared hashSet carries keys across calls, so select's
        // second cursor cannot re-add a record taken from the first. An exception stops the
        // reading but keeps the records already appended.
        if (cursor != null)
        {
            try
            {
                // security is a numeric bitmask. If it does not parse, the mask stays 0 and the
                // AND test below rejects every row.
                int desiredSecurityMode = 0;
                try
                {
                    desiredSecurityMode = Integer.valueOf(security);
                }
                catch (NumberFormatException e)
                {
                    Logger.e(TAG, String.format("Invalid security value %s for %s", security, usedSSID));
                }
                while (cursor.moveToNext())
                {
                    int dbSecurityMode = cursor.getInt(4);
                    // Keeps a row when it shares at least one bit with the requested mask.
                    // Requested 3 and stored 2 gives 3 & 2 = 2, so the row is kept; requested 3
                    // and stored 4 gives 0, so it is skipped. An empty stored mode reads as 0 and
                    // is always skipped.
                    if ((desiredSecurityMode & dbSecurityMode) == 0)
                    {
                        continue;
                    }
                    NetworkRecord newnr = new NetworkRecord();
                    // The record takes the SSID that was looked up, not the stored ssid column, so
                    // wildcard rows report the concrete network name.
                    newnr.setSsid(usedSSID);
                    newnr.setPrefix(cursor.getString(1));
                    newnr.setSuffix(cursor.getString(2));
                    String authMethod = cursor.getString(3);
                    newnr.setAuthMethod(authMethod);
                    String secMode = cursor.getString(4);
                    newnr.setSecurityMode(secMode);
                    String secKey = cursor.getString(5);
                    newnr.setSecurityKey(secKey);
                    int rank = cursor.getInt(6);
                    newnr.setPriority(rank);
                    String dirId = cursor.getString(7);
                    newnr.setDirectoryId(dirId);
                    newnr.setSource(NetworkRecord.RecordSource.DIRECTORY);

                    String outerTunnelProtocol = cursor.getString(8);
                    String innerIdentity = cursor.getString(9);
                    String outerIdentity = cursor.getString(10);
                    String serverNameList = cursor.getString(21);
                    String trustedCertAuthorityList = cursor.getString(22);
                    String userTrustedCAFilePath = cursor.getString(11);

                    String validateServerCert = cursor.getString(12);

                    String sourceTypeStr = cursor.getString(23);
                    SourceType sourceType = null;
                    if( sourceTypeStr != null)
                    {
                        // Only the two SourceType names, compared case-insensitively, are
                        // recognised; any other value leaves sourceType null.
                        if (sourceTypeStr.compareToIgnoreCase(SourceType.DEFINED_SOURCE.toString()) == 0)
                            sourceType = SourceType.DEFINED_SOURCE;
                        else if (sourceTypeStr.compareToIgnoreCase(SourceType.USER_SPECIFIED.toString()) == 0)
                            sourceType = SourceType.USER_SPECIFIED;
                    }

                    boolean bValidateServerCert = false;
                    if(validateServerCert != null)
                    {
                        // Only "true", in any letter case, enables server certificate validation;
                        // "", null and any other text disable it.
                        bValidateServerCert = validateServerCert.compareToIgnoreCase("true") == 0 ? true : false;
                    }
                    else
                    {
                        bValidateServerCert = false;
                    }
                    String outerTunnelCredType = cursor.getString(24);
                    NetworkRecord.EapConfig eapConfig = new NetworkRecord.EapConfig(outerTunnelCredType, outerTunnelProtocol, authMethod, new InnerIdentity(
                            innerIdentity), new OuterIdentity(sourceType, outerIdentity), serverNameList, trustedCertAuthorityList,
                            userTrustedCAFilePath, bValidateServerCert);
                    newnr.setEapConfig(eapConfig);

                    newnr.setGatewayReturnedURLFlag(cursor.getString(13));
                    newnr.setLocalContentURL(cursor.getString(14));

                    newnr.setSupportedPrefixList(cursor.getString(16));
                    newnr.setSupportedSuffixList(cursor.getString(17));
                    newnr.setCommonRateSelector(cursor.getString(18));
                    newnr.setISEELEnabled(ConfigManager.getInstance(appContext), cursor.getString(19));
                    newnr.setPasswordMode(ActivationSettings.getInstance(appContext));
                    newnr.setBroadcast(cursor.getString(20));
                    String auth_format = ConfigManager.getInstance(appContext).getAuthFormat(newnr.getDirectoryId());

                    // A row whose directory id has no DirectoryRecord in the ConfigManager is
                    // dropped without logging.
                    DirectoryRecord record = ConfigManager.getInstance(appContext).getDirectoryRecord(newnr.getDirectoryId());
                    if (record != null)
                    {
                        // The key joins the auth info, the directory's auth format, its USID flag
                        // and the sorted prefix and suffix lists. Rows that agree on all of these
                        // count as one, and the first one read is kept.
                        String strUniqueKey = newnr.getAuthInfo() + auth_format + record.isUsidEnabled()
                                + newnr.getSortedPrefixListStrRepresentation() + newnr.getSortedSuffixListStrRepresentation();
                        if (!hashSet.contains(strUniqueKey))
                        {
                            Logger.i(TAG, usedSSID, " ", strUniqueKey, "and", String.format(" >> %s", newnr.toString()));
                            records.add(newnr);
                            hashSet.add(strUniqueKey);
                        }
                    }

                }
            }
            catch (Exception e)
            {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Compiles the insert once per instance and reuses it, binding each field as a string with
     * null mapped to "". SQLite errors are logged and the entry is skipped, so callers get no
     * failure signal.
     */
    private void insertDirectoryRecord(DirectoryEntry de)
    {
        try
        {
            if (insertDirectoryStatement == null)
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String sql = "insert into " + DIRECTORY_DATA + " (" + DIRECTORY_ID + ", " + DIRECTORY_FILENAME + ", " + DIRECTORY_VERSION
                        + " , " + VERSION_DELIMITER + ", " + DIRECTORY_REGION + ") " + " values (?,?,?,?, ?)";

                insertDirectoryStatement = db.compileStatement(sql);
            }

            insertDirectoryStatement.bindString(1, nullToEmpty(de.getId()));
            insertDirectoryStatement.bindString(2, nullToEmpty(de.getFileName()));
            insertDirectoryStatement.bindString(3, nullToEmpty(de.getVersion()));
            insertDirectoryStatement.bindString(4, nullToEmpty(de.getDelimiter()));
            insertDirectoryStatement.bindString(5, nullToEmpty(de.getGeoRegion()));
            insertDirectoryStatement.executeInsert();
        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    // Reloads the directory data and records when onUpgrade flagged that the tables were recreated
    private static void upgradeIfNeeded(DatabaseHelper dbHelper)
    {
        Logger.i(TAG, String.format("Upgrade status : %s", upgradeStatus));
        if (upgradeStatus == UpgradeState.UPGRADE_REQD)
        {
            // Closes the temporary helper first. The reload below goes through getInstance, which
            // opens its own helper on the same query file.
            dbHelper.close();
            Logger.i(TAG, "Starting DB Upgrade check");
            upgradeStatus = UpgradeState.UPGRADE_IN_PROGRESS;
            // Passing true selects getInstance and ConfigManager.getInstance in both calls. The
            // file rebuilt here is therefore the one currently queried, filled from the "Profile"
            // directory.
            prepareDirectoryDB(appContext, true);
            loadWifiRecords(appContext, true);
            Logger.i(TAG, "DB Upgrade complete");
            // The loaders' results are not checked, so the state reaches UPGRADE_COMPLETE even
            // when a load returned false.
            upgradeStatus = UpgradeState.UPGRADE_COMPLETE;

        }
    }

    /**
     * Closes quietly, so a failing close in a finally block cannot replace the load loop's
     * exception or return value.
     */
    private static void closeStream(InputStream inputStream)
    {
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }

        }
        catch (java.io.IOException ee)
        {
            Logger.e(TAG, "IOException: ", ee.getMessage());
        }

    }

    /**
     * Parameter order differs from column order. outerTunnelSelfCredType comes twelfth but binds
     * to outer_tunnel_credtype at position 24, and userTrustedCAFilePath binds to ca_certificate
     * at 12. Returns false only on SQLiteException.
     */
    private boolean insertNetworkRow(int priority, String ssid, String prefix, String suffix, String authMethod, String security_mode,
            String security_key, String directory_id, String protocol, String innerIdentity, String outerIdentity, String outerTunnelSelfCredType,
            String userTrustedCAFilePath, String validateServerCert, String use_gateway_returned_url, String post_connect_url, String inpr,
            String supportedprefixlist, String supportedsuffixlist, String commonrateselector, String iseelenabled, String broadcast,
            String serverNameList, String trustedCertAuthorityList, String account)
    {
        boolean result = true; // assume this will not fail
        try
        {

            if (insertNetworkStatement == null)
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // SQLite column names are case-insensitive, so Use_gateway_returned_url and
                // servernameList address the lower-case columns from onCreate. The values list has
                // 25 placeholders, one per named column, in the order of the bind calls below.
                String sql = "insert into " + WIFI_NETWORK + " (" + "priority, " + "ssid, " + "prefix, " + "suffix, " + "auth_method, "
                        + "security_mode, " + "security_key, " + "dir_id, " + "protocol, " + "inner_identity, " + "outer_identity, " + "ca_certificate, "
                        + "validate_server_cert, " + "Use_gateway_returned_url, " + "post_connect_url," + "inpr," + "supportedprefixlist, "
                        + "supportedsuffixlist, " + "commonrateselector," + "iseelenabled, " + "broadcast, " + "servernameList, " +"trustedcalist, "
                        + "outer_tunnel_credtype"
                        + ", account"
                        + ") " 
                        + "values (?,?,?,?, " + "?,?,?,?, " + "?,?,?,?, "
                        + "?,?,?,?, " + "?,?,?,?, " + "?,?,?,?,?" + ")";

                insertNetworkStatement = db.compileStatement(sql);
            }

            // Positions are 1-based and follow the column list above. priority is the only integer
            // binding.
            insertNetworkStatement.bindLong(1, priority);
            insertNetworkStatement.bindString(2, nullToEmpty(ssid));
            insertNetworkStatement.bindString(3, nullToEmpty(prefix));
            insertNetworkStatement.bindString(4, nullToEmpty(suffix));
            insertNetworkStatement.bindString(5, nullToEmpty(authMethod));
            insertNetworkStatement.bindString(6, nullToEmpty(security_mode));
            insertNetworkStatement.bindString(7, nullToEmpty(security_key));
            insertNetworkStatement.bindString(8, nullToEmpty(directory_id));
            insertNetworkStatement.bindString(9, nullToEmpty(protocol));
            insertNetworkStatement.bindString(10, nullToEmpty(innerIdentity));
            insertNetworkStatement.bindString(11, nullToEmpty(outerIdentity));
            insertNetworkStatement.bindString(12, nullToEmpty(userTrustedCAFilePath));
            insertNetworkStatement.bindString(13, nullToEmpty(validateServerCert));
            insertNetworkStatement.bindString(14, nullToEmpty(use_gateway_returned_url));
            insertNetworkStatement.bindString(15, nullToEmpty(post_connect_url));
            insertNetworkStatement.bindString(16, nullToEmpty(inpr));
            insertNetworkStatement.bindString(17, nullToEmpty(supportedprefixlist));
            insertNetworkStatement.bindString(18, nullToEmpty(supportedsuffixlist));
            insertNetworkStatement.bindString(19, nullToEmpty(commonrateselector));
            insertNetworkStatement.bindString(20, nullToEmpty(iseelenabled));
            insertNetworkStatement.bindString(21, nullToEmpty(broadcast));
            insertNetworkStatement.bindString(22, nullToEmpty(serverNameList));
            insertNetworkStatement.bindString(23, nullToEmpty(trustedCertAuthorityList));
            insertNetworkStatement.bindString(24, nullToEmpty(outerTunnelSelfCredType));
            insertNetworkStatement.bindString(25, nullToEmpty(account));
            
            insertNetworkStatement.executeInsert();
        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Picks the file from the activation flag. With isUsingWifiA true the query file is wifi_a.db
     * and the update file wifi_b.db; with false it is the reverse. useSecondDB selects the update
     * file, and version 9 is the same one checkDbUpgrade uses.
     */
    private WifiNetworkHelper(Context context, boolean useSecondDB )
    {
        String upDbName;
        String dlDbName;
        boolean isUsingWifiA = ActivationSettings.getInstance(context).isUsingWifiA();
        if ( isUsingWifiA)
        {
            dlDbName = "wifi_a.db";
            upDbName = "wifi_b.db";
        }
        else 
        {
            dlDbName = "wifi_b.db";
            upDbName = "wifi_a.db";
        }    
        Logger.i(TAG, new Object[]{String.format("query=%s update=%s", dlDbName, upDbName) } );
        dbHelper = new DatabaseHelper(context, ( useSecondDB ? upDbName :  dlDbName), null, 9);
        wildcardPatterns = new ArrayList<WildcardPattern>();
    }

    /**
     * Opens the query file with a throwaway helper, so SQLiteOpenHelper runs onCreate or onUpgrade
     * now. If onUpgrade ran, upgradeIfNeeded rebuilds the emptied tables from the current
     * configuration.
     */
    public static void checkDbUpgrade(Context context)
    {
        appContext = context;
        String upDbName;
        String dlDbName;
        DatabaseHelper tmpDbHelper;
        boolean isUsingWifiA = ActivationSettings.getInstance(appContext).isUsingWifiA();
        if ( isUsingWifiA)
        {
            dlDbName = "wifi_a.db";
            upDbName = "wifi_b.db";
        }
        else 
        {
            dlDbName = "wifi_b.db";
            upDbName = "wifi_a.db";
        }    
        Logger.i(TAG, new Object[]{String.format("query=%s update=%s", dlDbName, upDbName) } );
        try
        {

            // create a one-off DB helper
            tmpDbHelper = new DatabaseHelper(context, dlDbName, null, 9);
            SQLiteDatabase db = tmpDbHelper.getReadableDatabase();

            String countSQL = "count(*)";
            // The count result is discarded. A missing table surfaces as a SQLiteException, which
            // is logged below.
            Cursor cursor = db.query(WIFI_NETWORK, new String[] { countSQL }, null, null, null, null, null);
            cursor.close();

            // Upgrade the database if needed.
            upgradeIfNeeded(tmpDbHelper);
        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Lazily creates the query-file helper under the class lock. A context passed on later calls
     * only replaces appContext, not the database file this instance opened.
     */
    public static synchronized WifiNetworkHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new WifiNetworkHelper(context, false);
        }
        appContext = context;
        return instance;
    }

    /**
     * Creates the update-file helper in the same way. The loaders write into it before
     * swapInstances makes it the query file.
     */
    public static synchronized WifiNetworkHelper getUpdateInstance(Context context)
    {
        if ( updateInstance == null)
        {
            updateInstance = new WifiNetworkHelper(context, true );
        }
        appContext = context;
        return updateInstance;
    }

    // static call that has information stored in the config manager.
    public static boolean loadWifiRecords(Context context)
    {

        String filename = "";
        FileInputStream fis = null;
        boolean retVal = false;
        try
        {
            // Reads the pending configuration and writes into the update file. An invalid
            // configuration returns false before anything is deleted.
            ConfigManager cMgr = ConfigManager.getUpdateInstance(context);
            if (!cMgr.isValid())
            {
                Logger.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                return false;
            }
            // Delete the network records.
            WifiNetworkHelper helper = getUpdateInstance(context);
            // Both record tables are emptied before parsing, so a failure below leaves the update
            // file partly filled rather than holding the old data.
            helper.delete();

            DirectoryXmlParser drec = new DirectoryXmlParser(helper);

            // The first file that cannot be opened or parsed ends the whole load with false. Files
            // already parsed stay in the tables.
            for (DirectoryEntry dentry : cMgr.getDirectoryXmlList())
            {
                fis = null;

                try
                {
                    // Each directory file is read from the private "Profile_update" directory
                    // under its configured name. The parser is given that directory's "Custom"
                    // subdirectory as its certificate path.
                    filename = appContext.getDir("Profile_update", Context.MODE_PRIVATE) + "/" + dentry.getFileName();
                    fis = new FileInputStream(filename);

                    // set the directory id so the parser can tag records
                    // appropriately
                    drec.setDirectoryID(dentry.getId());
                    drec.setCertificatePath(appContext.getDir("Profile_update", Context.MODE_PRIVATE).toString()+"/Custom");

                    // ask the XML parser to read and take action
                    drec.readXML(fis);

                    Logger.i(TAG, String.format("directory %s loaded", filename));

                }
                catch (IOException ioe)
                {
                    Logger.e(TAG, String.format("XML file not found %s %s", filename, ioe.getMessage()));
                    return false;
                }
                catch (Exception e)
                {
                    Logger.e(TAG, String.format("error processing directory XML %s %s", filename, e.getMessage()));
                    return false;
                }
                finally
                {
                    // Runs for every file, including the early returns above, so no stream stays
                    // open.
                    closeStream(fis);
                }
            }

            // Reached only when every listed file was parsed. An empty directory list also returns
            // true, with empty tables.
            retVal = true;

        }
        catch (Exception e)
        {
            Logger.e(TAG, String.format("error processing directory XML %s %s", filename, e.getMessage()));
        }
        return retVal;
    }

    /**
     * With useSecondDB true, rebuilds the query instance in place from the "Profile" directory and
     * ConfigManager.getInstance, without deleting existing rows first. With false, it delegates to
     * the update loader above.
     */
    public static boolean loadWifiRecords(Context context, boolean useSecondDB)
    {
        boolean retVal = false;
        appContext = context;

        if (useSecondDB)
        {
            FileInputStream fis = null;
            String filename = "";

            try
            {

                ConfigManager cMgr = ConfigManager.getInstance(appContext);
                if (!cMgr.isValid())
                {
                    Logger.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                    return false;
                }
                WifiNetworkHelper helper = getInstance(appContext);

                DirectoryXmlParser drec = new DirectoryXmlParser(helper);

                for (DirectoryEntry dentry : cMgr.getDirectoryXmlList())
                {
                    fis = null;

                    try
                    {
                        filename = appContext.getDir("Profile", Context.MODE_PRIVATE) + "/" + dentry.getFileName();
                        fis = new FileInputStream(filename);

                        // set the directory id so the parser can tag records
                        // appropriately
                        drec.setDirectoryID(dentry.getId());

                        // ask the XML parser to read and take action
                        drec.readXML(fis);

                    }
                    catch (FileNotFoundException fne)
                    {
                        // Only FileNotFoundException is named here. Other IOExceptions reach the
                        // generic handler below, which also returns false.
                        Logger.e(TAG, String.format("XML file not found %s %s", filename, fne.getMessage()));
                        return false;
                    }
                    catch (Exception e)
                    {
                        Logger.e(TAG, String.format("error reading directory XML %s %s", filename, e.getMessage()));
                        return false;
                    }
                    finally
                    {
                        closeStream(fis);
                    }
                }

                retVal = true;

            }
            catch (Exception e)
            {
                Logger.e(TAG, String.format("error reading directory XML %s %s", filename, e.getMessage()));
            }

        }
        else
        {
            retVal = loadWifiRecords(appContext);
        }
        return retVal;
    }

    /**
     * Delete the previous directory data and insert the directory entries of the configuration
     */
    public static boolean prepareDirectoryDB(Context context, boolean useSecondDB)
    {
        boolean retVal = false;
        try
        {
            ConfigManager cMgr;
            WifiNetworkHelper helper;
            // Here true picks the query instance and ConfigManager.getInstance, and false picks
            // the update pair. This is the opposite sense of the constructor's useSecondDB flag.
            if (useSecondDB)
            {
                cMgr = ConfigManager.getInstance(context);
                helper = WifiNetworkHelper.getInstance(context);
            }
            else
            {
                cMgr = ConfigManager.getUpdateInstance(context);
                helper = WifiNetworkHelper.getUpdateInstance(context);
            }
            // The old rows are removed before the validity check, so an invalid configuration
            // leaves directory_data empty and returns false.
            helper.deleteDirectoryData();

            if (!cMgr.isValid())
            {
                Logger.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                return false;
            }
            for (DirectoryEntry dentry : cMgr.getDirectoryXmlList())
            {
                helper.insertDirectoryRecord(dentry);
            }
            retVal = true;
        }
        catch (Exception e)
        {
        }
        // Any exception is discarded and reported only as false.
        return retVal;
    }

    /**
     * Closes both helpers and their statements, drops the cached instances and flips the
     * activation flag. The next getInstance then opens the file the update instance was writing,
     * and the next getUpdateInstance opens the former query file.
     */
    public static synchronized void swapInstances(Context context)
    {
        boolean isUsingWifiA;
        if (instance != null)
        {
            instance.close();
        }
        if (updateInstance != null)
        {
            updateInstance.close();
        }

        instance = null;
        updateInstance = null;

        isUsingWifiA = ActivationSettings.getInstance(context).isUsingWifiA();
        ActivationSettings.getInstance(context).setUsingWifiA(!isUsingWifiA);
        Logger.i(TAG, "swapInstances: isUsingWifiA=" + ActivationSettings.getInstance(context).isUsingWifiA());
    }

    /**
     * Result item of getNonBroadcastNetworks: one SSID with its stored security mode string. It is
     * created only here, since its constructor is package-private.
     */
    public class NetworkSummary
    {
        private String ssid;
        private String security;

        NetworkSummary(String s, String sec)
        {
            ssid = s;
            security = sec;
        }

        public String getSSID()
        {
            return ssid;
        }

        public String getSecurity()
        {
            return security;
        }

    }

    // -----------------------------------------------------------------
    // -------------Public API ---------------------------------------
    // -----------------------------------------------------------------
    public void close()
    {
        // Closes the statements before the helper that owns their database.
        if (this.insertNetworkStatement != null)
        {
            this.insertNetworkStatement.close();
        }
        if (this.insertWildcardStatement != null)
        {
            this.insertWildcardStatement.close();
        }
        if (this.insertDirectoryStatement != null)
        {
            this.insertDirectoryStatement.close();
        }
        if (dbHelper != null)
        {
            dbHelper.close();
        }
    }

    /**
     * Each beginTransaction must be paired with endTransaction. Rows commit only if
     * setTransactionSuccessful ran in between; otherwise they roll back.
     */
    public void beginTransaction()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.endTransaction();
    }

    /**
     * delete all records
     */
    public void delete()
    {

        // Empties both record tables but keeps directory_data, then VACUUMs to shrink the file.
        // SQLite rejects VACUUM inside an open transaction, and that error is only logged.
        try
        {
            dbHelper.getWritableDatabase().execSQL("delete from " + WIFI_NETWORK);
            dbHelper.getWritableDatabase().execSQL("delete from " + WIFI_NETWORK_WILDCARD);
            dbHelper.getWritableDatabase().execSQL("vacuum");
        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    public void deleteDirectoryData()
    {
        // Clears only directory_data and leaves the record tables intact.
        try
        {
            dbHelper.getWritableDatabase().execSQL("delete from " + DIRECTORY_DATA);
            dbHelper.getWritableDatabase().execSQL("vacuum");
        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    public List<DirectoryEntry> getDirectoryXmlList()
    {

        // Returns an empty list, never null, when the table is empty or the query fails. The
        // distinct query removes identical rows.
        List<DirectoryEntry> directoryList = new ArrayList<DirectoryEntry>();
        try
        {
            String[] DirList_Columnfiledata = new String[] { DIRECTORY_ID, DIRECTORY_FILENAME, DIRECTORY_VERSION, VERSION_DELIMITER,
                    DIRECTORY_REGION };

            Cursor cursor = dbHelper.getReadableDatabase().query(true, DIRECTORY_DATA, DirList_Columnfiledata, null, // selection
                    null, null, null, null, null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    DirectoryEntry rec = new DirectoryEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4));
                    directoryList.add(rec);
                }
                cursor.close();
            }
            Logger.i(TAG, new Object[] { "Total directory record count : ", directoryList.size() });
        }
        catch (SQLException e)
        {
            Logger.e(TAG, e.getMessage());
        }
        return directoryList;
    }

    public int getRecordCount()
    {
        // Sums the row counts of both record tables. If the second query fails, the first count is
        // returned.
        int retVal = 0;

        try
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(WIFI_NETWORK, new String[] { "count(*)" }, null, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    retVal = cursor.getInt(0);
                }
                cursor.close();
            }
            db = dbHelper.getReadableDatabase();
            cursor = db.query(WIFI_NETWORK_WILDCARD, new String[] { "count(*)" }, null, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    retVal += cursor.getInt(0);
                }
                cursor.close();
            }

        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, e.getMessage());
        }
        return retVal;
    }

    /**
     * Lists wifi_network rows whose broadcast column is 'false'; wildcard rows are never included.
     * Returns null rather than an empty list when the configuration has no directories, so callers
     * must check for both.
     */
    public List<NetworkSummary> getNonBroadcastNetworks()
    {
        List<NetworkSummary> result = new ArrayList<NetworkSummary>();

        ConfigManager cMgr = ConfigManager.getInstance(appContext);
        if (cMgr.getDirectoryList().size() == 0)
        {
            Logger.i(TAG, "Direcory list is empty!!");
            return(null);
        }

        // sqlEscapeString quotes the literal as broadcast= 'false'. The comparison is
        // case-sensitive, so rows stored as "False" are excluded.
        String broadcastClause = String.format("broadcast= %s", DatabaseUtils.sqlEscapeString("false"));

        Cursor cursor = null;
        String[] fields = new String[] { "ssid", "security_mode" };

        try
        {

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Distinct over (ssid, security_mode) and ordered by priority, so an SSID appears once
            // per distinct security mode.
            cursor = db.query(true, WIFI_NETWORK, fields, broadcastClause, null, null, null, "priority", null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String ssid = cursor.getString(0);
                    String security = cursor.getString(1);
                    // Rows with an empty ssid, as stored by nullToEmpty, are skipped.
                    if( ssid != null && ssid.length() > 0)
                    {
                        result.add(new NetworkSummary(ssid, security));
                    }
                }
            }
        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, "SQLiteException:", e.getMessage());
        }

        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    // Loads the wildcard patterns once, then queries the wildcard records whose pattern matches the SSID
    private Cursor queryWildcardRecords(String usedSSID)
    {
        Cursor wildCardMatches = null;
        ArrayList<Integer> ids = new ArrayList<Integer>();

        try
        {
            // Once the cache holds patterns, matching runs in memory only. The table is read while
            // the cache is empty, so a table with no usable patterns is re-read on every lookup,
            // and rows inserted after the cache filled are not matched by this instance.
            if (wildcardPatterns.size() > 0)
            {
                for (WildcardPattern wp : wildcardPatterns)
                {
                    if (wp.matches(usedSSID))
                    {
                        ids.add(wp.getID());
                    }
                }
            }
            else
            {
                try
                {
                    String[] fields = new String[] { "id", "wildcardpattern" };
                    wildCardMatches = null;
                    // Reads every wildcard row's id and pattern, distinct and ordered by priority,
                    // to fill the cache.
                    wildCardMatches = dbHelper.getReadableDatabase().query(true, WIFI_NETWORK_WILDCARD, fields, null, null, null, null, "priority",
                            null);

                    if (wildCardMatches != null)
                    {
                        while (wildCardMatches.moveToNext())
                        {
                            int rrid = wildCardMatches.getInt(0);
                            String rrpattern = wildCardMatches.getString(1);
                            // Rows with an empty pattern are not cached and can never match.
                            if( !StringUtils.isNullOrEmpty(rrpattern) )
                            {
                                // Every valid pattern is cached, even one that does not match this
                                // SSID, so later lookups for other SSIDs can use it.
                                WildcardPattern wp = new WildcardPattern(rrid, rrpattern);
                                wildcardPatterns.add(wp);
                                if (wp.matches(usedSSID))
                                {
                                    ids.add(rrid);
                                }
                            }
                        }
                    }
                    // Closing and clearing the pattern cursor keeps it from being returned to
                    // select when no id matched.
                    wildCardMatches.close();
                    wildCardMatches = null;
                }
                catch (SQLException e)
                {
                    Logger.e(TAG, e.getMessage());
                }
            }

            // A second query fetches the full matching rows in networkColumns order, as
            // readMatchingRecords expects. With no match the method returns null, which select
            // treats as no wildcard results.
            if (ids.size() > 0)
            {
                String idClause = idClause(ids);
                wildCardMatches = dbHelper.getReadableDatabase().query(true, WIFI_NETWORK_WILDCARD, networkColumns, idClause, null, null, null,
                        "priority,id", null);

            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        }
        return wildCardMatches;
    }

    /**
     * This order fixes the cursor indices used by readMatchingRecords, so an entry cannot be moved
     * or removed without updating those indices. The last element holds two names separated by a
     * comma, which SQLite reads as two result columns.
     */
    private String[] networkColumns = new String[] { "ssid", "prefix", "suffix", "auth_method", "security_mode", "security_key", "priority",
            "dir_id", "protocol", "inner_identity", "outer_identity", "ca_certificate", "validate_server_cert", "use_gateway_returned_url",
            "post_connect_url", "inpr", "supportedprefixlist", "supportedsuffixlist", "commonrateselector", "iseelenabled", "broadcast",
            "servernameList", "trustedcalist", "outer_tunnel_credtype, account" };

    /**
     * Returns null when the configuration has no directories, and otherwise a possibly empty list.
     */
    public NetworkRecordList select(String usedSSID, String security)
    {

        NetworkRecordList records;
        String ssidClause;

        ConfigManager cMgr = ConfigManager.getInstance(appContext);
        if (cMgr.getDirectoryList().size() == 0)
        {
            Logger.i(TAG, "Direcory list is empty!!");
            return(null);
        }
        Cursor wildCardMatch = null;
        Cursor networkMatch = null;

        
        HashSet<String> hashSet = new HashSet<String>();  // this hash will not count duplicate records {ssid, prefix, suffix, dirid, etc.}
        records = new NetworkRecordList();
        try
        {
            // sqlEscapeString quotes the SSID and doubles inner quotes, so Joe's Cafe becomes
            // 'Joe''s Cafe' and cannot break the WHERE clause.
            ssidClause = String.format("ssid= %s", DatabaseUtils.sqlEscapeString(usedSSID));

            Logger.d(TAG, "Fetching Record for :" + usedSSID);
            // Wildcard rows are read before exact rows, so on a duplicate key the wildcard version
            // is kept.
            wildCardMatch = queryWildcardRecords(usedSSID);
            
            if (wildCardMatch != null)
            {
                readMatchingRecords(wildCardMatch, records, usedSSID, security, hashSet);
                wildCardMatch.close();
            }
            
            // Exact rows come from wifi_network by escaped SSID, distinct and ordered by priority.
            // They are read through the same hashSet.
            networkMatch = dbHelper.getReadableDatabase().query(true, WIFI_NETWORK, networkColumns, ssidClause, null, null, null, "priority", null);

            if (networkMatch != null)
            {
                readMatchingRecords(networkMatch, records, usedSSID, security, hashSet);
                networkMatch.close();
            }
            if (records.size() == 0)
            {
                Logger.i(TAG, String.format("selection: %s returned no records", ssidClause));

            }
            else
            {
                // Sorts by ascending priority, so priority 1 comes before 5. Collections.sort is
                // stable, so equal priorities keep the wildcard-first read order.
                Collections.sort(records, new Comparator<NetworkRecord>()
                        {
                    @Override
                    public int compare(NetworkRecord arg0, NetworkRecord arg1)
                    {
                        return (arg0.getPriority() - arg1.getPriority());
                    }
                        });
            }
        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, e.getMessage());
        }
        return records;
    }

    /**
     * Routes to the wildcard table when wildcard is true, storing the patterns with the other
     * fields. Otherwise it writes to wifi_network, where ssid must equal the looked-up SSID
     * exactly and wildcardPatterns is ignored.
     */
    public boolean insert(int priority, String ssid, String prefix, String suffix, String auth_method, String security_mode, String security_key,
            String directory_id, String protocol, String innerIdentity, String outerIdentity, String outerTunnelCredType, String userTrustedCAFilePath,
            String validateServerCert, String use_gateway_returned_url, String post_connect_url, String inpr, String supportedprefixlist,
            String supportedsuffixlist, String commonrateselector, String iseelenabled, boolean wildcard, List<String> wildcardPatterns,
            String broadcast, String serverNameList, String trustedCertAuthorityList, String account)
    {
        boolean result;
        if (wildcard)
        {
            result = insertWildCard(priority, ssid, prefix, suffix, auth_method, security_mode, security_key, directory_id, protocol, innerIdentity,
                    outerIdentity, outerTunnelCredType, userTrustedCAFilePath, validateServerCert, use_gateway_returned_url, post_connect_url, inpr,
                    supportedprefixlist, supportedsuffixlist, commonrateselector, iseelenabled, wildcardPatterns, broadcast, serverNameList, trustedCertAuthorityList, account);
        }
        else
        {
            result = insertNetworkRow(priority, ssid, prefix, suffix, auth_method, security_mode, security_key, directory_id, protocol,
                    innerIdentity, outerIdentity, outerTunnelCredType, userTrustedCAFilePath, validateServerCert, use_gateway_returned_url, post_connect_url, inpr,
                    supportedprefixlist, supportedsuffixlist, commonrateselector, iseelenabled, broadcast, serverNameList, trustedCertAuthorityList, account);
        }
        return result;
    }

    /**
     * Stores one wildcard row whose wildcardpattern column is the alternation of all given
     * patterns; queryWildcardRecords later matches SSIDs against it. Returns false only on
     * SQLiteException.
     */
    public boolean insertWildCard(int priority, String ssid, String prefix, String suffix, String auth_method, String security_mode,
            String security_key, String directory_id, String protocol, String innerIdentity, String outerIdentity, String outerTunnelCredType, String userTrustedCAFilePath,
            String validateServerCert, String use_gateway_returned_url, String post_connect_url, String inpr, String supportedprefixlist,
            String supportedsuffixlist, String commonrateselector, String iseelenabled, List<String> wildcardPatterns, String broadcast,
            String serverNameList, String trustedCertAuthorityList, String account)
    {
        boolean result = true; // assume this will not fail
        try
        {

            String wildcardPatternStr = wildcardAlternation(wildcardPatterns);

            if (insertWildcardStatement == null)
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // 26 placeholders: the 25 wifi_network columns plus wildcardpattern at position
                // 21, between iseelenabled and broadcast. Positions from broadcast onward are
                // therefore one higher than in insertNetworkRow.
                String sql = "insert into " + WIFI_NETWORK_WILDCARD + "(" + "priority, " + "ssid, " + "prefix, " + "suffix, " + "auth_method, "
                        + "security_mode, " + "security_key, " + "dir_id, " + "protocol, " + "inner_identity, " + "outer_identity,"
                        + "ca_certificate, " + "validate_server_cert, " + "Use_gateway_returned_url, " + "post_connect_url," + "inpr,"
                        + "supportedprefixlist, " + "supportedsuffixlist, " + "commonrateselector, " + "iseelenabled ," + "wildcardpattern, "
                        + "broadcast, " + "servernamelist, " +"trustedcalist, " + "outer_tunnel_credtype" + ", account"
                        + ") values (?,?,?,?, " + "?,?,?,?, " + "?,?,?,?," + "?,?,?,?, " + "?,?,?,?,?, " + "?,?,?,?,?"+")";

                insertWildcardStatement = db.compileStatement(sql);
            }

            insertWildcardStatement.bindLong(1, priority);
            insertWildcardStatement.bindString(2, nullToEmpty(ssid));
            insertWildcardStatement.bindString(3, nullToEmpty(prefix));
            insertWildcardStatement.bindString(4, nullToEmpty(suffix));
            insertWildcardStatement.bindString(5, nullToEmpty(auth_method));
            insertWildcardStatement.bindString(6, nullToEmpty(security_mode));
            insertWildcardStatement.bindString(7, nullToEmpty(security_key));
            insertWildcardStatement.bindString(8, nullToEmpty(directory_id));
            insertWildcardStatement.bindString(9, nullToEmpty(protocol));
            insertWildcardStatement.bindString(10, nullToEmpty(innerIdentity));
            insertWildcardStatement.bindString(11, nullToEmpty(outerIdentity));
            insertWildcardStatement.bindString(12, nullToEmpty(userTrustedCAFilePath));
            insertWildcardStatement.bindString(13, nullToEmpty(validateServerCert));
            insertWildcardStatement.bindString(14, nullToEmpty(use_gateway_returned_url));
            insertWildcardStatement.bindString(15, nullToEmpty(post_connect_url));
            insertWildcardStatement.bindString(16, nullToEmpty(inpr));
            insertWildcardStatement.bindString(17, nullToEmpty(supportedprefixlist));
            insertWildcardStatement.bindString(18, nullToEmpty(supportedsuffixlist));
            insertWildcardStatement.bindString(19, nullToEmpty(commonrateselector));
            insertWildcardStatement.bindString(20, nullToEmpty(iseelenabled));
            // The alternation is never null, since wildcardAlternation returns "" for a null list.
            insertWildcardStatement.bindString(21, wildcardPatternStr);
            insertWildcardStatement.bindString(22, broadcast);
            insertWildcardStatement.bindString(23, nullToEmpty(serverNameList));
            insertWildcardStatement.bindString(24, nullToEmpty(trustedCertAuthorityList));
            insertWildcardStatement.bindString(25, nullToEmpty(outerTunnelCredType));
            insertWildcardStatement.bindString(26, nullToEmpty(account));
            
            insertWildcardStatement.executeInsert();
        }
        catch (SQLiteException e)
        {
            Logger.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // --------------------------- End Public API---------------------
    // -----------------------------------------------------------------
}
