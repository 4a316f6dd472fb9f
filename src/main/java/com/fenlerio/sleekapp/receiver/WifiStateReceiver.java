/*
 * Keeps WifiService in step with the WiFi radio. The service is started when WiFi becomes enabled
 * and a subscription exists, and it is stopped when WiFi becomes disabled. Both branches first ask
 * the application whether the service is running, so repeated broadcasts do not start or stop it
 * twice.
 */
package com.fenlerio.sleekapp.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;

/**
 * This receiver will be registered to receive WiFi State change. This will be required to control
 * WifiService.
 */
public class WifiStateReceiver extends BroadcastReceiver {

  @SuppressLint("UnsafeProtectedBroadcastReceiver")
  @Override
  public void onReceive(Context context, Intent intent) {
    Intent wifiServiceIntent = null;
    // A missing extra reads as WIFI_STATE_UNKNOWN, which, like the enabling and disabling states,
    // matches neither branch and is ignored.
    int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
    if (extra == WifiManager.WIFI_STATE_ENABLED) {
      if (AppPreferences.isSubscriptionAvailable(context)
        && !((UNWifiApp) context.getApplicationContext())
        .isServiceRunning(WifiService.class)) {
        wifiServiceIntent = new Intent(context, WifiService.class);
        context.startService(wifiServiceIntent);
      }
    } else if (extra == WifiManager.WIFI_STATE_DISABLED) {
      if (((UNWifiApp) context.getApplicationContext()).isServiceRunning(WifiService.class)) {
        wifiServiceIntent = new Intent(context, WifiService.class);
        context.stopService(wifiServiceIntent);
      }
    }
  }
}
