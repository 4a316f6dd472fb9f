package com.sollevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis.FhisAuthenticator;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.eventbus.EventBus;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AmIOnResponses;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.portal.FhisPortalServer;

/**
 * An FHIS hotspot login through the authenticator, called as conn LoggingInState calls it for an FHIS
 * record whose login data carries FHIS data (the engine itself has no source of FHIS data yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FhisLoginTest {

    @Test
    public void landingPageMatchedByFhisDataLogsInWithItsAction() throws Exception {
        GisPortalLoginTest.restartSdk();
        FhisPortalServer portal = new FhisPortalServer();
        String amIOnUrl = portal.start();
        final BlockingQueue<FHISAuthNotification> results = new LinkedBlockingQueue<>();
        EventBus.getInstance().subscribe(FHISAuthNotification.class, new EventSubscriber<FHISAuthNotification>() {
            @Override
            public void onEvent(FHISAuthNotification notification) {
                results.add(notification);
            }
        });

        FhisLoginData loginData = new FhisLoginData();
        loginData.setSsid("FreeNet");
        loginData.setBssid("02:00:00:00:02:0a");
        loginData.setFhisData(new FhisData(portal.fhisData()));
        ArrayList<AmIOnEntry> amIOnList = new ArrayList<>();
        amIOnList.add(new AmIOnEntry(amIOnUrl, AmIOnResponses.getAmIOnResponse(), AmIOnConstants.DEFAULT_MATCH_TYPE));
        FhisAuthenticator.getInstance(RuntimeEnvironment.getApplication()).login(new FhisLoginRequest(loginData, amIOnList));

        FHISAuthNotification result = results.poll(30, TimeUnit.SECONDS);
        portal.stop();
        assertNotNull(result);
        assertEquals(22000, result.getResponseCode());
        assertEquals(1, portal.accepts());
        assertTrue(portal.isOnline());
    }
}
