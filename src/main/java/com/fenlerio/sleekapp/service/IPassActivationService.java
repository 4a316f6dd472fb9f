/*
 * Retries iPass activation on a Handler until a success ends it or the attempt limit is reached,
 * then connects to a hotspot and reports the outcome. onStartCommand obtains the connection
 * manager and posts retryTask, and each run calls activateIpass. On success, ActivationCallback
 * records completion and calls connectToIpassHotspot, which clears stored iPass user info and
 * stops the service. onDestroy cancels pending retries and, for a registered user, broadcasts
 * locally whether activation completed.
 */
package com.fenlerio.sleekapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fendatro.smartconnect.activation.Activator;
import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.SmartConnectException;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;

/**
 * This service retries iPass activation every minute, at most five times. <br/> Once activation
 * succeeds it connects to the first available iPass hotspot.
 */
public class IPassActivationService extends Service {

  private ConnectionManager connManager;
  /**
   * Number of activation calls made so far; retryTask stops the service once it reaches 5.
   */
  private int attemptCount;
  private Handler handler;
  /**
   * Runs at once and then every 60,000 ms. At minutes 0 to 4 it makes the five attempts, and at
   * minute 5 it finds attemptCount equal to 5 and stops the service. A success does not cancel the
   * chain itself; the chain ends when connectToIpassHotspot stops the service.
   */
  private Runnable retryTask = new Runnable() {
    @Override
    public void run() {
      if (attemptCount == 5) {
        stopSelf();
      } else {
        activateIpass();
        attemptCount += 1;
        handler.postDelayed(this, 60 * 1000);
      }
    }
  };

  public IPassActivationService() {
    attemptCount = 0;
  }

  private void activateIpass() {
    try {
      // A token error is caught and printed, so the attempt still counts and the next one runs a
      // minute later.
      Activator iPassActivator = new Activator(AppPreferences.getIPassToken(getBaseContext()));
      iPassActivator.activate(new ActivationCallback());
    } catch (SmartConnectException e) {
      e.printStackTrace();
    }
  }

  private void connectToIpassHotspot() {
    if (AppPreferences.isPushNotificationEnabled(getBaseContext())) {
      ((UNWifiApp) this.getApplication()).generatePush(getString(R.string.chubb),
        getString(R.string.looking_for_hotspot));
    }
    try {
      boolean foundHotspot = false;
      // Only the first iPass network is used, since the loop breaks after connecting. With auto
      // connect off nothing matches, so the no-hotspot push is sent instead.
      for (NetworkProfile networkProfile : connManager.getNetworks().getNetworkList()) {
        if (networkProfile.isIpassNetwork() && AppPreferences.getAutoConnectValue(getBaseContext())) {
          connManager.connect(networkProfile);
          if (AppPreferences.isPushNotificationEnabled(getBaseContext())) {
            ((UNWifiApp) this.getApplication()).generatePush(getString(R.string.chubb),
              String.format(getString(R.string.push_message), networkProfile.getSsid()));
          }
          foundHotspot = true;
          break;
        }
      }
      if (!foundHotspot && AppPreferences.isPushNotificationEnabled(getBaseContext())) {
        ((UNWifiApp) this.getApplication()).generatePush(getString(R.string.chubb),
          getString(R.string.no_hotspot_found));
      }
    } catch (SmartConnectException e) {
      e.printStackTrace();
    }
    // Runs even when scanning or connecting threw, so stored iPass user info is always cleared
    // before the service stops.
    AppPreferences.clearIPassUserInfo(getBaseContext());
    stopSelf();
  }

  @Override
  public IBinder onBind(Intent arg0) {
    throw null;
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacks(retryTask);
    if (((UNWifiApp) this.getApplication()).getRegisteredUser() != null) {
      // Listeners on the activation-state action get the success extra set to true only when
      // activation was recorded as completed; otherwise the intent carries no extra.
      if (!AppPreferences.isIPassActivationCompleted(getBaseContext())) {
        Intent intent = new Intent(getString(R.string.activation_state_manager));
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
      } else {
        Intent intent = new Intent(getString(R.string.activation_state_manager));
        intent.putExtra(getString(R.string.activation_success), true);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
      }
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null handler marks the first start, so later start commands to this instance do not post a
    // second retry chain.
    if (handler == null) {
      connManager =
        IPassConnectionManager.getInstance(getBaseContext()).getSMCConnManager();
      handler = new Handler();
      handler.post(retryTask);
    }
    return START_STICKY;
  }

  private class ActivationCallback implements Activator.ActivationListener {

    @Override
    public void onFail(int i, String s) {
    }

    @Override
    public void onPostProgress() {
    }

    @Override
    public void onSuccess() {
      try {
        if (!SmartConnectManager.isSuspended()) {
          SmartConnectManager.resume();
          IPassConnectionManager.reset();
          IPassActivationService.this.connManager =
            IPassConnectionManager.getInstance(getBaseContext()).getSMCConnManager();

        }
      } catch (SmartConnectException e) {
        e.printStackTrace();
      }
      User user = ((UNWifiApp) getApplication()).getRegisteredUser();
      // Without a registered user nothing is recorded and the service is not stopped here, so
      // retries continue until the attempt limit.
      if (user != null) {
        AppPreferences.iPassActivationCompleted(getBaseContext(), true);
        AppPreferences.setIPassAuthenticationFlag(getBaseContext(), user.getEmail(), true);
        connectToIpassHotspot();
      }
      ((UNWifiApp) getApplication()).showToast(getString(R.string.wifi_pass_activated_success));
    }
  }
}
