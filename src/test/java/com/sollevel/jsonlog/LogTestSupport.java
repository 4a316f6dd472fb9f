package com.sollevel.jsonlog;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/** A fresh start of the SDK singletons (as after a process restart) and an active profile naming the stand-in servers. */
public final class LogTestSupport {

    private static final String[][] SINGLETONS = {
            {"com.sollevel.jsonlog.JsonLogCollector", "instance"},
            {"com.sollevel.jsonlog.JsonLogUploader", "instance"},
            {"com.sollevel.jsonlog.LogUploadManager", "instance"},
            {"com.sollevel.storage.LogDatabase", "instance"},
            {"com.sollevel.config.ClientConfig", "instance"},
            {"com.sollevel.config.ActivationSettings", "instance"},
            {"com.sollevel.profile.ProfileDataManager", "instance"},
            {"com.sollevel.conn.ConnectionManager", "instance"},
            {"com.sollevel.conn.wlan.WlanManager", "instance"},
            {"com.sollevel.network.NetworkManager", "instance"},
            {"com.sollevel.eventbus.EventBus", "instance"},
            {"com.fendatro.smartconnect.activation.ActivationManager", "instance"},
            {"com.fendatro.smartconnect.SmartConnectManager", "appContext"},
            {"com.fendatro.smartconnect.SmartConnectManager", "connectionManager"},
            {"com.fendatro.smartconnect.SmartConnectManager", "jsonLogManager"},
            {"com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager", "instance"},
    };

    private LogTestSupport() {
    }

    public static void restart() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        com.sollevel.config.ConfigManager.reload();
    }

    /** Writes an active profile (Profile/profile.xml) whose activation and log service URLs are the given ones. */
    public static void writeProfile(Context context, String activationUrl, String logServiceUrl) throws Exception {
        File dir = context.getDir("Profile", Context.MODE_PRIVATE);
        try (FileWriter out = new FileWriter(new File(dir, "profile.xml"))) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<profile id=\"TestProfile\" version=\"1\" companyId=\"1001\" platform=\"Android\">\n"
                    + "  <sdkActivationServer url=\"" + activationUrl + "\"/>\n"
                    + "  <logService url=\"" + logServiceUrl + "\"/>\n"
                    + "</profile>\n");
        }
        com.sollevel.config.ConfigManager.reload();
    }
}
