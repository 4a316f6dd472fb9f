/*
 * Resets the SDK between Robolectric tests and writes the profile files it reads. restart stops a
 * running connection engine and nulls every static field listed in SINGLETONS through clear. It
 * then reloads ConfigManager, so later getInstance calls rebuild against the new test's
 * Application. writeProfile and seedProfile write profile XML into the app's private Profile and
 * Profile_update directories, and seedProfile also runs the SDK's downloaded-data processing.
 * sample and copySamples read config files from the test classpath. restart should come before
 * seeding, since seeding goes through ProfileDataManager's instance, which restart clears.
 */
package com.sollevel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sollevel.config.ConfigManager;
import com.sollevel.profile.ProfileDataManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The SDK as after a process restart (Robolectric gives each test a new Application, but the SDK's static singletons
 * survive with the context and state of an earlier test), and the profiles and sample config files the tests use.
 */
public final class SdkTestSupport {

    /** Every static field that holds an SDK singleton, or the facade's context and engine. */
    private static final String[] SINGLETONS = {
            "com.sollevel.conn.ConnectionManager.instance",
            "com.sollevel.conn.ConnectionManager2.instance",
            "com.sollevel.conn.util.ConnectionIdleHandler.instance",
            "com.sollevel.conn.wlan.WlanManager.instance",
            "com.sollevel.network.NetworkManager.instance",
            "com.sollevel.eventbus.EventBus.instance",
            "com.sollevel.preauth.PreAuthProcessor.instance",
            "com.sollevel.auth.gis.GisAuthenticator.instance",
            "com.sollevel.auth.fhis.FhisAuthenticator.instance",
            "com.sollevel.auth.devicescape.DSAuthenticator.instance",
            "com.sollevel.auth.flt1.FLT1Authenticator.instance",
            "com.sollevel.config.ClientConfig.instance",
            "com.sollevel.config.ClientIdentity.instance",
            "com.sollevel.config.CustomerConfig.instance",
            "com.sollevel.config.ActivationSettings.instance",
            "com.sollevel.profile.ProfileDataManager.instance",
            "com.sollevel.storage.WifiNetworkHelper.instance",
            "com.sollevel.storage.WifiNetworkHelper.updateInstance",
            "com.sollevel.storage.LogDatabase.instance",
            "com.sollevel.storage.RecentConnectionHelper.instance",
            "com.sollevel.storage.UsageByAppHelper.instance",
            "com.sollevel.permission.PermissionChecker.instance",
            "com.sollevel.jsonlog.JsonLogCollector.instance",
            "com.sollevel.jsonlog.JsonLogUploader.instance",
            "com.sollevel.jsonlog.LogUploadManager.instance",
            "com.sollevel.cellinfo.DemeterManager.instance",
            "com.sollevel.sqm.SqmManager.instance",
            "com.fendatro.smartconnect.activation.ActivationManager.instance",
            "com.fendatro.smartconnect.SmartConnectManager.appContext",
            "com.sollevel.utils.BatteryHelper.receiver",
            "com.fendatro.smartconnect.SmartConnectManager.connectionManager",
            "com.fendatro.smartconnect.SmartConnectManager.jsonLogManager",
            "com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager.instance",
    };

    /**
     * Only static helpers exist, so no instance is ever made.
     */
    private SdkTestSupport() {
    }

    /** As after a process restart: the engine of an earlier test stops, and every SDK singleton goes. */
    public static void restart() {
        try {
            // The engine is read and stopped before clear runs, because once its field is nulled
            // the old instance can no longer be reached to shut it down.
            Field engine = com.sollevel.conn.ConnectionManager.class.getDeclaredField("instance");
            engine.setAccessible(true);
            // This is null when no earlier test started an engine, and then there is nothing to
            // stop.
            if (engine.get(null) != null) {
                ((com.sollevel.conn.ConnectionManager) engine.get(null)).shutdown();
            }
        } catch (ReflectiveOperationException e) {
            // A missing field means a name here no longer matches the SDK class, so the test fails
            // at once instead of running with leftover state.
            throw new IllegalStateException(e);
        }
        clear(SINGLETONS);
        // Reloading after the singletons are gone makes configuration read the current test's
        // files.
        ConfigManager.reload();
    }

    /** Sets each static field, named "package.Class.field", back to null. */
    public static void clear(String... fields) {
        for (String name : fields) {
            // Splits on the last dot: "com.sollevel.config.ClientConfig.instance" gives the class
            // com.sollevel.config.ClientConfig and the field instance. A name with no dot gives
            // -1, and substring then throws, which is not caught here.
            int dot = name.lastIndexOf('.');
            try {
                Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                // setAccessible allows writing private fields, and the null target passed to set
                // is used because the fields are static.
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                // The failing name becomes the message, so a stale entry in SINGLETONS is easy to
                // find.
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** Makes a profile with this body (servers, am-i-on URLs) the active one. */
    public static void writeProfile(Context context, String body) throws IOException {
        // Wraps the body with profile and writes it as profile.xml in the private Profile
        // directory; the reload makes the next config read see it.
        write(new File(context.getDir("Profile", Context.MODE_PRIVATE), "profile.xml"), profile(body));
        ConfigManager.reload();
    }

    /**
     * Writes a downloaded profile with this body and directory 1001, its policy (none when null) and the directory,
     * and makes them the active profile as the SDK does after a download.
     */
    public static void seedProfile(Context context, String body, String policy, String directory) throws IOException {
        File update = context.getDir("Profile_update", Context.MODE_PRIVATE);
        // The appended directory element points at directory_1001.xml, the file written below, and
        // its id 1001 matches the companyId that profile sets.
        write(new File(update, "profile.xml"), profile(body + "<directory id=\"1001\" fileName=\"directory_1001.xml\""
                + " version=\"1\" delimiter=\".\" geoRegion=\"EU\" authFormat=\"{prefix}{user}@{domain}\" usid=\"false\"/>"));
        // When policy is null no policy.xml is written, and the second flag passed to
        // processDownloadedData is false to match.
        if (policy != null) {
            write(new File(update, "policy.xml"), policy);
        }
        write(new File(update, "directory_1001.xml"), directory);
        // Any result other than SUCCESS fails the calling test at this point.
        assertEquals(ProfileDataManager.ProcessResult.SUCCESS, ProfileDataManager.getInstance(context)
                .processDownloadedData(true, policy != null, true, false, null));
    }

    private static String profile(String body) {
        // Every profile gets the same root attributes, so callers supply only the inner elements.
        return "<profile id=\"DemoProfile\" version=\"7\" companyId=\"1001\" platform=\"Android\">" + body + "</profile>";
    }

    private static void write(File file, String xml) throws IOException {
        // try-with-resources closes the writer even if the write fails; FileWriter replaces
        // earlier content and uses the platform default charset.
        try (FileWriter out = new FileWriter(file)) {
            out.write(xml);
        }
    }

    /** The sample config file src/test/resources/config/NAME. */
    public static byte[] sample(String name) throws IOException {
        // The path is absolute from the classpath root; for a missing file the stream is null, and
        // readAllBytes then throws instead of returning empty bytes.
        try (InputStream in = SdkTestSupport.class.getResourceAsStream("/config/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Copies the named sample config files into dir. */
    public static void copySamples(File dir, String... names) throws IOException {
        for (String name : names) {
            // Each copy keeps its sample name inside dir and overwrites any file already there
            // with that name.
            Files.write(new File(dir, name).toPath(), sample(name));
        }
    }
}
