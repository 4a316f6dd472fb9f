/*
 * Checks the two-step log upload. The SDK first collects a connection log bundle for one
 * transaction and SSID. LogUploadManager then asks a stub log service for a ticket and uploads the
 * zip under that ticket. Setup points the profile at the ticket URL, fakes a connected Wi-Fi
 * network and registers free internal storage. Afterwards the test checks the ticket request's
 * fields, the single reported status, the zip's entries, and that the database and send folder are
 * empty.
 */
package com.sollevel.jsonlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.fendatro.smartconnect.upload.UploadListener;
import com.fendatro.smartconnect.upload.UploadStatus;
import com.google.gson.JsonObject;
import com.sollevel.SdkTestSupport;
import com.sollevel.storage.LogDatabase;
import com.sollevel.util.Logger;

import stubs.logservice.LogServiceServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** A saved connection log bundle is sent: a ticket from the log service, then the zip to the ticket's upload URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTest {

    private LogServiceServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restart();
        context = RuntimeEnvironment.getApplication();
        server = new LogServiceServer().start();
        // The logService element points the SDK at the stub's ticket endpoint.
        SdkTestSupport.writeProfile(context, "<logService url=\"" + server.ticketUrl() + "\"/>");
        // A connected Wi-Fi network is set as the active one on the shadow ConnectivityManager, so
        // the SDK finds a connected network when it uploads.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // free internal memory, which the collector needs before it writes a bundle
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bundleIsUploadedWithATicket() throws Exception {
        // Logging is initialised and written to before collection, so the log file expected in the
        // bundle exists.
        Logger.init(context);
        Logger.i("LogUploadTest", "login failed at CafeNet");
        // Collects synchronously for transaction tx-1 at CafeNet, which is why the database holds
        // exactly one saved bundle right after.
        JsonLogCollector.getInstance(context).collectConnectionLogsInSync("tx-1", "CafeNet", "00:11:22:33:44:55", null, false);
        assertEquals(1, LogDatabase.getInstance(context).getAllConnectionData().size());

        final List<Integer> statuses = new ArrayList<>();
        // The status checks follow directly after this call, so the whole ticket-then-upload
        // exchange finishes before it returns.
        LogUploadManager.getInstance(context).uploadWithCallback(new UploadListener() {
            @Override
            public void onUploadStatus(int status, UploadStatus data) {
                statuses.add(status);
            }
        });

        assertEquals(1, server.ticketRequests().size());
        JsonObject ticketRequest = server.ticketRequests().get(0);
        // The ticket request carries the log type plus the SSID and transaction ID that were
        // passed to the collector.
        assertEquals("connection", ticketRequest.get("logType").getAsString());
        assertEquals("CafeNet", ticketRequest.get("ssid").getAsString());
        assertEquals("tx-1", ticketRequest.get("id").getAsString());

        assertEquals(1, statuses.size());
        // Only one status callback is reported, and its value is 3.
        assertEquals(3, (int) statuses.get(0));
        // The stub keeps uploads keyed by ticket, and T1 is the ticket whose zip is inspected.
        byte[] zip = server.uploads().get("T1");
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        // The assertion message lists every entry name, so a failure shows what the zip actually
        // held.
        assertTrue(names.toString(), names.contains(Logger.logFileName));

        // uploaded bundles are removed from the database and the send folder
        assertTrue(LogDatabase.getInstance(context).getAllConnectionData().isEmpty());
        assertFalse(JsonLogUtils.getSendLogFiles(context).iterator().hasNext());
    }
}
