/*
 * Ends two Wi-Fi connections by broadcasting disconnect progress events on the EventBus. It then
 * checks that the recent connections table holds two rows and reads them back with raw SQL to
 * compare the stored columns. setUp resets the SDK through SdkTestSupport.restart before each
 * test, and the test starts DemeterManager before either broadcast. Both connections share one
 * BSSID but differ in SSID, mode, status and status code, so each row can be told apart.
 */
package com.sollevel.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollevel.SdkTestSupport;
import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.cellinfo.DemeterManager;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.NetworkType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every Wi-Fi connection's end is stored in the recent connections table and can be read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentConnectionsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkTestSupport.restart();
    }

    @Test
    public void connectionsAreStoredAndRead() {
        // Started before either broadcast, since the two events are the test's only input.
        DemeterManager.getInstance(context).start();
        endConnection("CafeNet", ConnectionMode.USER_CONN, 1, 0);
        endConnection("Airport", ConnectionMode.AUTO_CONN, 0, 17505);

        // The count comes through the helper, while the columns are read directly from the
        // recent_connections.db file, opened read-only.
        assertEquals(2, RecentConnectionHelper.getInstance(context).getRecordCount());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("recent_connections.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Rows are ordered by id, and the test expects CafeNet, broadcast first, to come first.
        Cursor c = db.rawQuery("select ssid, bssid, connectionstatus, connectionstatuscode, connect_mode, display, credstatus"
                + " from recent_connections order by id", null);
        c.moveToFirst();
        assertEquals("CafeNet", c.getString(0));
        assertEquals("00:11:22:33:44:55", c.getString(1));
        assertEquals(1, c.getInt(2));
        assertEquals(ConnectionMode.USER_CONN.ordinal(), c.getInt(4));
        // endConnection sets neither display nor credstatus, so 1 and -1 are the values the table
        // is expected to hold for them.
        assertEquals(1, c.getInt(5));
        assertEquals(-1, c.getInt(6));
        c.moveToNext();
        assertEquals("Airport", c.getString(0));
        assertEquals(0, c.getInt(2));
        // The status code given to endConnection is expected in connectionstatuscode unchanged.
        assertEquals(17505, c.getInt(3));
        c.close();
        db.close();
    }

    /**
     * Builds a Connection accumulator holding a start time and the status values as strings. It
     * then broadcasts a DISCONNECTED progress event for a WIFI network with the given mode, which
     * is all the test does to produce a row.
     */
    private static void endConnection(String ssid, ConnectionMode mode, int status, int statusCode) {
        WlanNetwork network = new WlanNetwork(ssid, WlanNetwork.SECURITY_OPEN);
        network.bssid = "00:11:22:33:44:55";
        Accumulator connection = new Accumulator("Connection");
        // Values go in as strings, including the current time in milliseconds as the connection
        // start.
        connection.addLeafAccumulator(new LeafAccumulator("ConnectionStartMillis", Long.toString(System.currentTimeMillis())));
        connection.updateValue("connectionStatus", Integer.toString(status));
        connection.updateValue("connectionStatusCode", Integer.toString(statusCode));
        EventBus.getInstance().broadcast(new OMConnectionProgressEvent(NetworkType.WIFI, ConnectionEventType.DISCONNECTED, mode,
                network, connection, 0, null));
    }
}
