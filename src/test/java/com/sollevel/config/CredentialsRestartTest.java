/*
 * Stores activation credentials, a password, dynamic credential data, a client ID and an activated
 * state, restarts the SDK, and reads every value back from instances fetched after the restart. No
 * valid client ID exists before anything is stored, so the one found at the end must come from
 * what was persisted.
 */
package com.sollevel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollevel.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** What activation stores is still there after the SDK restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CredentialsRestartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restart();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void credentialsSurviveRestart() throws Exception {
        assertNull(ClientIdentity.getInstance(context).getValidClientId());

        ActivationSettings settings = ActivationSettings.getInstance(context);
        // The restored settings report auto-assigned credentials, matching the true passed here.
        settings.setCredentials("IPASS/", "alice", "example.com", true);
        settings.setPassword("s3cret");
        // After the restart the second value comes back as the activation email, and dynamic
        // password authentication is enabled.
        settings.setDynamicCredData("dynamic", "alice@example.com", "seed", "token");
        ClientConfig.setClientID(context, "D-42");
        ClientConfig.getInstance(context).setActivatedState(2);

        // All getters below run on instances fetched again after this restart.
        SdkTestSupport.restart();

        ActivationSettings restored = ActivationSettings.getInstance(context);
        assertEquals("IPASS/", restored.getPrefix());
        assertEquals("alice", restored.getUserName());
        assertEquals("example.com", restored.getDomain());
        assertEquals("s3cret", restored.getPassword());
        assertEquals("alice@example.com", restored.getActivationEmail());
        assertTrue(restored.isAutoAssignedCredentials());
        assertTrue(restored.canDoDynamicPasswordAuth());
        // The test never sets this timestamp, so only its presence is checked.
        assertTrue(restored.getClientIDTimestamp().length() > 0);
        assertEquals(2, ClientConfig.getInstance(context).getAppActivatedState());
        assertEquals("D-42", ClientIdentity.getInstance(context).getValidClientId());
    }
}
