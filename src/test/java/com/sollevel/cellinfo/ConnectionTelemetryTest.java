/*
 * Drives the telemetry path end to end: a stub SQM server is started and its URL written into the
 * profile, then a CONNECTING and a DISCONNECTED progress event carrying one growing accumulator
 * are broadcast on the event bus. The test expects two records in the Demeter queue directory at
 * that point. An ONLINE connectivity event then starts the upload. Each uploaded payload is
 * decoded, the one holding an "a" object is taken as the session, and its fields are traced back
 * to the accumulator. Finally the queue is polled until it is empty.
 */
package com.sollevel.cellinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollevel.SdkTestSupport;
import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.enums.ConnectivityStatus;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.NetworkType;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.sqm.SqmServer;

/**
 * A Wi-Fi connection's end, as the engine broadcasts it, is written as a Demeter record and sent
 * to the SQM server once the device is online.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionTelemetryTest {

    private SqmServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Started first because the profile written below needs the server's URL; tearDown stops
        // it after every test.
        server = new SqmServer().start();
        context = RuntimeEnvironment.getApplication();
        // Each test begins from a restarted SDK and then gets a profile whose sqmConnectionQuality
        // element points at the stub server.
        SdkTestSupport.restart();
        SdkTestSupport.writeProfile(context, "<sqmConnectionQuality url=\"" + server.url() + "\"/>");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectionEndIsRecordedAndUploaded() throws Exception {
        // Started before any event is broadcast, so the manager is running when CONNECTING
        // arrives.
        DemeterManager.getInstance(context).start();

        WlanNetwork network = new WlanNetwork("CafeNet", WlanNetwork.SECURITY_OPEN);
        network.bssid = "00:11:22:33:44:55";
        // Every timestamp is an offset from t, one minute in the past: DHCP at t+2000, the am-i-on
        // trace from t+2100 to t+2300, and the disconnect at t+50000, which the uploaded session
        // must report as "et".
        long t = System.currentTimeMillis() - 60000;
        Accumulator connection = new Accumulator("Connection");
        connection.addLeafAccumulator(new LeafAccumulator("ConnectionStartMillis", Long.toString(t)));
        connection.addLeafAccumulator(new LeafAccumulator("baseSessionId", "42"));
        // The same accumulator object is reused for both events, and the leaves added after this
        // broadcast describe the rest of the connection.
        broadcast(ConnectionEventType.CONNECTING, network, connection);

        connection.addLeafAccumulator(new LeafAccumulator("dhcpAcquiredMillis", Long.toString(t + 2000)));
        Accumulator dhcp = new Accumulator("DHCPInfo");
        dhcp.addLeafAccumulator(new LeafAccumulator("DNS1", "10.0.0.53"));
        dhcp.addLeafAccumulator(new LeafAccumulator("Gateway", "10.0.0.1"));
        connection.addAccumulator(dhcp);
        connection.addLeafAccumulator(new LeafAccumulator("AmIOnStartMillis", Long.toString(t + 2100)));
        Accumulator trace = new Accumulator("AmIOnTrace");
        trace.addLeafAccumulator(new LeafAccumulator("traceStartMillis", Long.toString(t + 2100)));
        trace.addLeafAccumulator(new LeafAccumulator("URL", "http://amion.example/check.html"));
        trace.addLeafAccumulator(new LeafAccumulator("ResponseData", "SUCCESS"));
        trace.addLeafAccumulator(new LeafAccumulator("StatusCode", "200"));
        trace.addLeafAccumulator(new LeafAccumulator("traceEndMillis", Long.toString(t + 2300)));
        connection.addAccumulator(trace);
        connection.addLeafAccumulator(new LeafAccumulator("AmIOnEndMillis", Long.toString(t + 2300)));
        connection.updateValue("connectionStatus", "1");
        connection.updateValue("connectionStatusCode", "0");
        connection.addLeafAccumulator(new LeafAccumulator("DisconnectEndTimeMillis", Long.toString(t + 50000)));
        // The queue is checked right after this call with no wait, so the records are written
        // before the broadcast returns.
        broadcast(ConnectionEventType.DISCONNECTED, network, connection);

        // Records wait under Queued/Records in the app's private Demeter directory; nothing is
        // sent yet because no ONLINE event has been broadcast.
        File queue = new File(context.getDir("Demeter", Context.MODE_PRIVATE), "Queued/Records");
        assertEquals(2, queue.list().length); // the session and its Wi-Fi traffic

        // Going online starts the upload, and awaitUploads waits up to 20 seconds for both
        // requests because sending does not finish within this call.
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectivityStatus.ONLINE, "wifi"));
        List<String> uploads = server.awaitUploads(2, 20, TimeUnit.SECONDS);
        assertEquals(2, uploads.size());

        // Stays null if no record has an "a" object, and the assertions below then fail with a
        // NullPointerException.
        JSONObject session = null;
        for (String upload : uploads) {
            assertTrue(upload.contains("<extAttr1>DemoProfile.V7</extAttr1>"));
            // extAttr3 carries the baseSessionId leaf, 42, on both uploads.
            assertTrue(upload.contains("<extAttr3>42</extAttr3>"));
            JSONObject record = new JSONObject(SqmServer.decodePayload(upload));
            if (record.has("a")) {
                session = record.getJSONObject("a");
            }
        }
        // Expected values trace back to the broadcasts: the network's SSID, baseSessionId 42, the
        // DHCPInfo Gateway leaf and the trace's StatusCode 200.
        assertEquals("CafeNet", session.getJSONObject("nw").getString("s"));
        assertEquals("42", session.getJSONObject("as").getString("bsid"));
        assertEquals("user", session.getJSONObject("as").getString("cs"));
        assertEquals("10.0.0.1", session.getJSONObject("asc").getJSONObject("ip").getString("gw"));
        assertEquals(200, session.getJSONObject("ai").getJSONArray("at").getJSONObject(0).getInt("hs"));
        assertEquals(t + 50000, session.getLong("et"));

        // a record the server took is deleted from the queue
        for (int i = 0; i < 50 && queue.list().length > 0; i++) {
            // Deletion happens some time after the server accepts a record, so the queue is polled
            // for up to 50 × 100 ms, five seconds, before the final check.
            Thread.sleep(100);
        }
        assertEquals(0, queue.list().length);
    }

    /**
     * Every event sent here is a Wi-Fi, USER_CONN progress event, and the last two constructor
     * arguments are always 0 and null.
     */
    private static void broadcast(ConnectionEventType type, WlanNetwork network, Accumulator accumulator) {
        EventBus.getInstance().broadcast(new OMConnectionProgressEvent(NetworkType.WIFI, type, ConnectionMode.USER_CONN,
                network, accumulator, 0, null));
    }
}
