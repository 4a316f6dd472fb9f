/*
 * Loads the sample profile.xml and policy.xml into the active Profile directory and checks what
 * ConfigManager and ServiceConfig read back from them. The checks cover two am-i-on entries plus a
 * default URL, per-SSID timeouts, auto-redirect flags, result codes that require am-i-on, URL maps
 * and secure-login rules. Lookups for an SSID or setting the policy lacks return null or false, so
 * the SkyFlight and OtherNet assertions pin down that fallback.
 */
package com.sollevel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollevel.SdkTestSupport;
import com.sollevel.config.timeout.TimeoutConfig;
import com.sollevel.config.timeout.TimeoutType;
import com.sollevel.util.AmIOnEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The active profile's am-i-on entries and the per-SSID timeouts of its policy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmIOnPolicyTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restart();
        context = RuntimeEnvironment.getApplication();
        // The samples go straight into the active Profile directory, so no download processing
        // runs before ConfigManager reads them.
        File active = context.getDir("Profile", Context.MODE_PRIVATE);
        SdkTestSupport.copySamples(active, "profile.xml", "policy.xml");
    }

    @Test
    public void amIOnEntriesAndTimeoutsPerSsid() {
        ConfigManager config = ConfigManager.getInstance(context);
        ArrayList<AmIOnEntry> entries = config.getAmIOnList();
        assertEquals(2, entries.size());
        assertEquals("http://amion.example/check1.html", entries.get(0).getUrl());
        assertEquals("SUCCESS-2", entries.get(1).getResponse());
        assertEquals("http://amion.example/default.html", config.getAmIOnUrl());

        ServiceConfig service = ServiceConfig.getInstance();
        // For CafeNet the AM_I_ON timeout is 25 with two retries, and the iterator yields their
        // timeouts as 30 and then 40, matching the retry count.
        TimeoutConfig amIOn = service.getTimeout("CafeNet", TimeoutType.AM_I_ON);
        assertEquals(25, amIOn.getDefaultTimeout());
        assertEquals(2, amIOn.getRetryAttempts());
        Iterator<Integer> retries = amIOn.getRetryAttemptsIterator();
        assertEquals(30, (int) retries.next());
        assertEquals(40, (int) retries.next());
        assertFalse(retries.hasNext());
        assertEquals(45, service.getTimeout("CafeNet", TimeoutType.AUTH_POST_CRED).getDefaultTimeout());
        assertEquals(10, service.getTimeout("SkyFlight", TimeoutType.AM_I_ON).getDefaultTimeout());
        // A null return, not a default object, marks a timeout type the SSID's policy does not
        // define; OtherNet has no entry at all.
        assertNull(service.getTimeout("SkyFlight", TimeoutType.AUTH_POST_CRED));
        assertNull(service.getTimeout("OtherNet", TimeoutType.AM_I_ON));

        assertTrue(service.isAutoRedirectEnabled("CafeNet", RedirectConfig.Target.AM_I_ON));
        assertFalse(service.isAutoRedirectEnabled("SkyFlight", RedirectConfig.Target.AM_I_ON));
        // The answer depends on the numeric code passed in: 17505 requires am-i-on for CafeNet,
        // 17001 does not.
        assertTrue(service.isAmIonRequired("CafeNet", 17505));
        assertFalse(service.isAmIonRequired("CafeNet", 17001));
        assertEquals("http://flight.example/activate", service.getUrlMap("SkyFlight").getUrl("activateDevice").getUrl());
        assertNull(service.getUrlMap("CafeNet"));
        assertTrue(config.allowedInSecureLogin("CafeNet"));
        assertFalse(config.allowedInSecureLogin("SkyFlight"));
    }
}
