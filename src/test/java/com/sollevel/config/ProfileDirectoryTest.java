/*
 * Places a profile, a policy and a directory file in Profile_update, runs download processing to
 * promote them, and then queries networks from the directory by SSID and security mode. The
 * processed profile becomes the active one, the directory file is present in the Profile
 * directory, and WifiNetworkHelper.select returns the matching records with the lowest priority
 * value first.
 */
package com.sollevel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sollevel.SdkTestSupport;
import com.sollevel.profile.ProfileDataManager;
import com.sollevel.storage.WifiNetworkHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A downloaded profile with a directory becomes active, and its networks are found by SSID. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDirectoryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restart();
        context = RuntimeEnvironment.getApplication();
        File update = context.getDir("Profile_update", Context.MODE_PRIVATE);
        SdkTestSupport.copySamples(update, "profile.xml", "policy.xml", "directory_1001.xml");
    }

    @Test
    public void directoryNetworksAreFoundBySsid() {
        // Every lookup below depends on this call having promoted the update to the active
        // profile.
        assertEquals(ProfileDataManager.ProcessResult.SUCCESS,
                ProfileDataManager.getInstance(context).processDownloadedData(true, true, true, false, null));

        ConfigManager config = ConfigManager.getInstance(context);
        assertEquals("DemoProfile", config.getProfileID());
        assertTrue(new File(context.getDir("Profile", Context.MODE_PRIVATE), "directory_1001.xml").exists());

        WifiNetworkHelper helper = WifiNetworkHelper.getInstance(context);
        // The second argument is the security mode as a string: CafeNet has two records in mode
        // "1" and none in mode "8", while CorpSecure is found in mode "8".
        NetworkRecordList cafe = helper.select("CafeNet", "1");
        assertEquals(2, cafe.size());
        // lowest priority value first
        assertEquals("DS", cafe.get(0).getAuthMethod());
        // The GIS record carries directory ID 1001, and its prefix list is rendered as the
        // comma-joined "A/,B/".
        NetworkRecord gis = cafe.get(1);
        assertEquals("GIS", gis.getAuthMethod());
        assertEquals("IPASS/", gis.getPrefix());
        assertEquals("1001", gis.getDirectoryId());
        assertEquals("A/,B/", gis.getSortedPrefixListStrRepresentation());

        NetworkRecordList airport = helper.select("Airport-Terminal2", "1");
        assertEquals(1, airport.size());
        assertEquals("Airport-Terminal2", airport.get(0).getSsid());

        NetworkRecordList corp = helper.select("CorpSecure", "8");
        assertEquals(1, corp.size());

        // wrong security mode and unknown SSID find nothing
        assertEquals(0, helper.select("CafeNet", "8").size());
        assertEquals(0, helper.select("Nowhere", "1").size());
    }
}
