/*
 * Drives a full login against a local backend and a local activation server that refuses every
 * request, then steps the main looper through the activation service's retries and checks what the
 * service leaves behind. setUp starts both servers, points the SDK's activation address at the
 * local one through a system property and collects uncaught exceptions from every thread. tearDown
 * undoes each of these, so later tests see the earlier property and handler again. The test starts
 * the service itself from the intent the login queued, advances virtual time one retry at a time,
 * and after each step waits on real time for the server thread before draining the main looper.
 */
package com.fenlerio.sleekapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.sollevel.config.ClientConfig;
import com.sollevel.storage.LogDatabase;

import stubs.activation.ActivationServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A fresh install (no profile downloaded: the SDK reads the default profile in the app's assets, its activation
 * address set to the stand-in): logging in with an active pass starts IPassActivationService. The activation server
 * (a licence server, whose stand-in always refuses the SDK key) refuses every activation: the service tries 5 times,
 * 60 s apart, then stops and broadcasts that activation did not complete; no thread dies on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationRefusedTest {

    /**
     * Started in setUp; it keeps each request body as a JSON object in arrival order, and
     * awaitRequests and the final assertions read that list.
     */
    private ActivationServer server;
    private AppTestSupport backend;
    private UNWifiApp app;
    /**
     * Concurrent list because the handler adds to it from whichever thread dies, while the test
     * thread reads it at the end.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler deviceHandler;
    /**
     * Read when the test instance is built, before setUp overwrites the property, so tearDown can
     * put back the run's own value or clear it when there was none.
     */
    private final String runActivationUrl = System.getProperty("sleek.sdk.activation.url");

    @Before
    public void setUp() throws Exception {
        server = new ActivationServer().start();
        // the setting points the default profile's activation service at the stand-in
        System.setProperty("sleek.sdk.activation.url", server.url());
        deviceHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is the JVM-wide default, so a throw on any thread without its own handler
        // is recorded here instead of being lost, and the last assertion fails if anything was
        // recorded.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        app = (UNWifiApp) RuntimeEnvironment.getApplication();
        // Gives the data directory non-zero block counts, so code that checks free storage during
        // startup finds space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        AppTestSupport.startApp();
        backend = new AppTestSupport().startBackend();
        // Needs the backend started on the previous line, since its server exists only after
        // startBackend.
        backend.server.addPass(AppTestSupport.EMAIL, "WIFI-7", true);
    }

    @After
    public void tearDown() {
        server.stop();
        backend.stop();
        if (runActivationUrl == null) {
            System.clearProperty("sleek.sdk.activation.url");
        } else {
            System.setProperty("sleek.sdk.activation.url", runActivationUrl);
        }
        Thread.setDefaultUncaughtExceptionHandler(deviceHandler);
    }

    @Test
    public void loginWithAnActivePassActivatesAndARefusalIsRetriedFiveTimesThenReported() throws Exception {
        final List<Intent> broadcasts = new ArrayList<>();
        // Registered before login so the one broadcast the service sends cannot be missed; the
        // action string comes from the same resource the app uses.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getString(R.string.activation_state_manager)));

        LoginActivity login = AppTestSupport.logIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD, false);
        AppTestSupport.await("login", login::isFinishing);
        Intent start;
        // Login may start other services first; getNextStartedService pops them in start order
        // until the activation service's intent comes up, and if none matches, start becomes null
        // and the loop throws.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!IPassActivationService.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric does not run started services on its own, so the service is built from the
        // captured intent; startCommand passes flags 0 and start id 1.
        ServiceController<IPassActivationService> controller =
                Robolectric.buildService(IPassActivationService.class, start).create().startCommand(0, 1);
        // Attempt 1 runs once the queued work is idled; each later attempt is posted 60 s after
        // the last failure, so idleFor(60 s) moves virtual time just far enough to fire it, and
        // after pass 5 the server holds 5 requests.
        for (int attempt = 1; attempt <= 5; attempt++) {
            if (attempt == 1) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            }
            awaitRequests(attempt);
        }
        // After five refusals the service has not stopped yet: the stop comes one more 60 s step
        // later.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Runs onDestroy and then drains whatever it posted, so the checks below see the final
        // state.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, server.requests().size());
        // Only the first request is inspected: its token must be 32 lowercase hex characters and
        // equal the token saved in preferences.
        assertEquals("none", server.requests().get(0).getAsJsonObject("sdkInfo").get("key").getAsString());
        String token = server.requests().get(0).getAsJsonObject("credentialsInfo").get("token").getAsString();
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertEquals(AppPreferences.getIPassToken(app), token);
        assertEquals(1, broadcasts.size());
        assertFalse(broadcasts.get(0).getBooleanExtra(app.getString(R.string.activation_success), false));
        assertFalse(AppPreferences.isIPassActivationCompleted(app));
        // Only rules out state 2; any other value passes.
        assertTrue(ClientConfig.getInstance(app).getAppActivatedState() != 2);
        // the SDK's listener heard each failure: the collector writes each activation log on its own thread
        AppTestSupport.await("five activation logs",
                () -> LogDatabase.getInstance(app).getAllActivationData().size() >= 5);
        // The wait stops as soon as five logs exist; this exact check then catches a sixth.
        assertEquals(5, LogDatabase.getInstance(app).getAllActivationData().size());
        assertTrue("uncaught " + uncaught, uncaught.isEmpty());
    }

    /** Waits for the request to reach the server and its answer to reach the main thread. */
    private void awaitRequests(int count) throws InterruptedException {
        // Polls every 25 ms for up to 200 rounds, about 5 s of real time, because requests reach
        // the server on its own thread, not the main looper.
        for (int i = 0; i < 200 && server.requests().size() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, server.requests().size());
        // The fixed sleep gives the answer time to be posted back to the main looper, so idle()
        // handles this attempt's failure now and not in the next step.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
