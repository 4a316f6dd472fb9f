package com.sollevel.config;

import com.sollevel.profile.ProfileDataManager;
import com.sollevel.storage.WifiNetworkHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Sample config files and a fresh start of the SDK singletons, as after a process restart. */
final class ConfigTestSupport {

    private ConfigTestSupport() {
    }

    /** Copies src/test/resources/config/NAME into dir. */
    static void copySample(String name, File dir) throws Exception {
        try (InputStream in = ConfigTestSupport.class.getResourceAsStream("/config/" + name)) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static byte[] sample(String name) throws Exception {
        try (InputStream in = ConfigTestSupport.class.getResourceAsStream("/config/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Drops every singleton that holds a context or loaded state. */
    static void restart() throws Exception {
        clear(ActivationSettings.class, "instance");
        clear(ClientConfig.class, "instance");
        clear(ClientIdentity.class, "instance");
        clear(CustomerConfig.class, "instance");
        clear(ProfileDataManager.class, "instance");
        clear(WifiNetworkHelper.class, "instance");
        clear(WifiNetworkHelper.class, "updateInstance");
        ConfigManager.reload();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
