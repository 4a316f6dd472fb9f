package com.sollevel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sollevel.util.DeviceUtils;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;
import com.sollevel.util.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the device's state at log collection time to DiagnosticsSnapshot.txt in the app's "LOG"
 * folder, which the log collector puts into the log zip: device and OS, app version, the active
 * network, the Wi-Fi state, free internal memory and the battery.
 */
public final class DiagnosticsSnapshot
{
    public static final String FILE_NAME = "DiagnosticsSnapshot.txt";

    private static final String TAG = "OM.DiagnosticsSnapshot";

    private DiagnosticsSnapshot()
    {
    }

    /**
     * @param append false starts the file afresh, true adds this snapshot after the earlier ones
     */
    @SuppressWarnings("deprecation")
    public static void createSnapshot(Context context, boolean append)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Snapshot time: ").append(TimeUtils.getCurrentTime()).append('\n');
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(DeviceUtils.getAndroidSdkVersion())
                .append(")\n");
        sb.append("Product: ").append(StorageUtils.getProductName(context)).append(' ')
                .append(StorageUtils.getProductVersion(context)).append('\n');

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = (cm != null) ? cm.getActiveNetworkInfo() : null;
            sb.append("Active network: ")
                    .append(active != null ? active.getTypeName() + " " + active.getDetailedState() : "none").append('\n');

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                sb.append("Wi-Fi enabled: ").append(wm.isWifiEnabled()).append('\n');
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    sb.append("Wi-Fi: ssid=").append(info.getSSID()).append(" bssid=").append(info.getBSSID())
                            .append(" rssi=").append(info.getRssi()).append(" linkSpeed=").append(info.getLinkSpeed())
                            .append(" frequency=").append(info.getFrequency()).append('\n');
                }
            }
        } catch (SecurityException e) {
            sb.append("Network state not readable: ").append(e.getMessage()).append('\n');
        }

        sb.append("Free internal memory (KB): ").append(StorageUtils.getFreeInternalMemoryInKB()).append('\n');
        BatteryStatus battery = BatteryHelper.getCurrentBatteryStatus();
        sb.append("Battery: ").append(battery != null ? battery.toString() : "unknown").append("\n\n");

        File file = new File(context.getDir("LOG", Context.MODE_PRIVATE), FILE_NAME);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(sb.toString());
        } catch (IOException e) {
            Logger.e(TAG, "cannot write snapshot: ", e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
