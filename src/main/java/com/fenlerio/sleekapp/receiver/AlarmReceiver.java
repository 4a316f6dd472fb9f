/*
 * Turns an alarm broadcast into a pass-start push notification through the application object, but
 * only when the user has push notifications enabled; otherwise the broadcast is ignored.
 */
package com.fenlerio.sleekapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.utils.AppPreferences;

public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (AppPreferences.isPushNotificationEnabled(context)) {
      ((UNWifiApp) context.getApplicationContext()).generatePush(context.getString(R.string.chubb),
        context.getString(R.string.pass_start_msg));
    }
  }
}
