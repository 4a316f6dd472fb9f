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

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.sollevel.SdkTestSupport;
import com.sollevel.config.ClientConfig;

import stubs.activation.ActivationServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
 * The activation server (a licence server, whose stand-in always refuses the SDK key) refuses every activation:
 * IPassActivationService tries 5 times, 60 s apart, then stops and broadcasts that activation did not complete.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationRefusedTest {

    private ActivationServer server;
    private UNWifiApp app;

    @Before
    public void setUp() throws Exception {
        server = new ActivationServer().start();
        app = (UNWifiApp) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // as after a process restart with this profile: the app starts the SDK as UNWifiApp.onCreate does
        SdkTestSupport.restart();
        SdkTestSupport.writeProfile(app, "<sdkActivationServer url=\"" + server.url() + "\"/>"
                + "<logService url=\"http://127.0.0.1:1/unused\"/>");
        IPassConnectionManager.getInstance(app).getSMCConnManager();
        User user = new User();
        user.setEmail("traveller@mail.example");
        AppPreferences.storeRegisteredUserInfo(app, user);
        AppPreferences.setIPassToken(app, "aca-token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedActivationIsRetriedFiveTimesThenReported() throws Exception {
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getString(R.string.activation_state_manager)));

        ServiceController<IPassActivationService> controller =
                Robolectric.buildService(IPassActivationService.class).create().startCommand(0, 1);
        for (int attempt = 1; attempt <= 5; attempt++) {
            if (attempt == 1) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            }
            awaitRequests(attempt);
        }
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, server.requests().size());
        assertEquals("none", server.requests().get(0).getAsJsonObject("sdkInfo").get("key").getAsString());
        assertEquals("aca-token-1", server.requests().get(0).getAsJsonObject("credentialsInfo").get("token").getAsString());
        assertEquals(1, broadcasts.size());
        assertFalse(broadcasts.get(0).getBooleanExtra(app.getString(R.string.activation_success), false));
        assertFalse(AppPreferences.isIPassActivationCompleted(app));
        assertTrue(ClientConfig.getInstance(app).getAppActivatedState() != 2);
    }

    /** Waits for the request to reach the server and its answer to reach the main thread. */
    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.requests().size() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, server.requests().size());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
