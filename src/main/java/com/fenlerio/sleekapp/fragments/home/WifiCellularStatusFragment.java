/*
 * Larger form of the connection status page, used as the last page of the home pager. It shows
 * whether the device is on Wi-Fi, cellular or offline, plus the Wi-Fi network name, signal
 * strength and time connected. The base fragment's network callbacks drive all of it by writing to
 * views that onViewCreated binds, so those callbacks need the view to exist. A one-second timer
 * started in onResume and cancelled in onPause refreshes the connected time from the stored
 * connection timestamp.
 */
package com.fenlerio.sleekapp.fragments.home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.NetworkStatusBaseFragment;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.Date;

public class WifiCellularStatusFragment extends NetworkStatusBaseFragment {
    private CustomFontTextView connectionTypeTextView;
    private CustomFontTextView wifiNetworkNameTextView;
    private CustomFontTextView strengthTextView;
    private CustomFontTextView offlineTextView;
    private CustomFontTextView connectionTimeTextView;
    private LinearLayout timeConnectedLayout;
    private CountDownTimer connectionTimer;

    private void startConnectionTimer() {
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so this is an open-ended ticker.
        // onResume creates a new one each time and onPause cancels the one held in the field,
        // which keeps one running at a time.
        connectionTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

            public void onTick(long millisUntilFinished) {
                // The value is recomputed from the stored timestamp each second instead of being
                // counted, so time spent paused is still included when the text next updates.
                connectionTimeTextView.setText(DateUtils.getTimeDifference(AppPreferences
                        .getConnectionTime(context), new Date().getTime()));
            }

            public void onFinish() {
            }
        }.start();
    }

    private void stopConnectionTimer() {
        connectionTimer.cancel();
    }

    @Override
    public void cellularNetworkAvailable() {
        offlineTextView.setVisibility(View.GONE);
        wifiNetworkNameTextView.setVisibility(View.GONE);
        // Cellular hides the rows that only apply to Wi-Fi: network name, time connected and
        // strength.
        timeConnectedLayout.setVisibility(View.GONE);
        strengthTextView.setVisibility(View.GONE);
        connectionTypeTextView.setText(getString(R.string.cellular_connected));
        connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.big_signal));
    }

    @Override
    public void offline() {
        offlineTextView.setVisibility(View.VISIBLE);
        connectionTypeTextView.setText(getString(R.string.not_connected));
        connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_off));
        wifiNetworkNameTextView.setVisibility(View.GONE);
        timeConnectedLayout.setVisibility(View.GONE);
        strengthTextView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_cellular_connection, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopConnectionTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startConnectionTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectionTypeTextView = view.findViewById(R.id.connectionTypeTextView);
        wifiNetworkNameTextView = view.findViewById(R.id.wifiNetworkNameTextView);
        strengthTextView = view.findViewById(R.id.strengthTextView);
        connectionTimeTextView = view.findViewById(R.id.connectionTime);
        offlineTextView = view.findViewById(R.id.offlineTextView);
        // Tapping the offline message opens device settings so the user can turn a network on.
        offlineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceSettings();
            }
        });
        timeConnectedLayout = view.findViewById(R.id.timeConnectedLayout);
    }

    @Override
    public void wifiConnectedButNoInternet() {
    }

    @Override
    public void wifiNetworkAvailable(String networkName, String ssid, int strength, boolean isOnline) {
        offlineTextView.setVisibility(View.GONE);
        connectionTypeTextView.setText(getString(R.string.wifi_connected));
        // Unlike the offline and cellular paths, this one does not set the top Wi-Fi icon itself;
        // wifiSignalStrength picks it from the level. A level outside 0 to 3 therefore leaves
        // whatever top icon was shown before.
        wifiSignalStrength(strength);
        wifiNetworkNameTextView.setVisibility(View.VISIBLE);
        wifiNetworkNameTextView.setText(networkName);
        timeConnectedLayout.setVisibility(View.VISIBLE);
        strengthTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void wifiSignalStrength(int level) {
        // Each level from 0 to 3 sets a matching pair: the small strength icon on the right and
        // the larger Wi-Fi icon on top. For example, level 0 gives signal_2 with wifi_one, and
        // level 3 gives signal with wifi_four. Other values change neither icon.
        if (level == 0) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal_2));
            connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_one));
        } else if (level == 1) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal_3));
            connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_two));
        } else if (level == 2) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal_4));
            connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_three));
        } else if (level == 3) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal));
            connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_four));
        }
    }

}
