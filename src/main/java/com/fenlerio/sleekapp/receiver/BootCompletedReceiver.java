/*
 * Restores background work when the receiver fires. It starts WifiService if a subscription is
 * stored, and it starts location updates if a user is logged in. The two checks are independent,
 * so either, both or neither may run.
 */
package com.fenlerio.sleekapp.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;

public class BootCompletedReceiver extends BroadcastReceiver {

  /**
   * The cast succeeds only when the application object is a UNWifiApp.
   */
  private UNWifiApp getUnwifiApp(Context context) {
    return (UNWifiApp) context.getApplicationContext();
  }

  @Override
  @SuppressLint("UnsafeProtectedBroadcastReceiver")
  public void onReceive(Context context, Intent intent) {
    if (AppPreferences.isSubscriptionAvailable(context)) {
      Intent wifiServiceIntent = new Intent(context, WifiService.class);
      context.startService(wifiServiceIntent);
    }
    if(AppPreferences.checkIfUserLoggedIn(context)) {
      getUnwifiApp(context).startLocationUpdates(context);
    }
    
  }

}
