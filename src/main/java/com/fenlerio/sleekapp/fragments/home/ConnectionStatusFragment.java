/*
 * Shows the current connection state on a home status page as either an online or an offline
 * layout, switched by the network callbacks inherited from the base fragment (cellular, Wi-Fi,
 * offline and signal strength). updateCommonUI must bind the views before any callback runs, since
 * every callback writes to those fields. While the fragment is resumed, a one-second timer
 * refreshes the connected-time text from the stored connection time. onResume starts that timer
 * and onPause cancels it.
 */
package com.fenlerio.sleekapp.fragments.home;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.NetworkStatusBaseFragment;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.Date;

public class ConnectionStatusFragment extends NetworkStatusBaseFragment {

    private CustomFontTextView connectionTypeTextView;
    private CustomFontTextView strengthTextView;
    private CustomFontTextView connectionTimeTextView;
    private LinearLayout timeConnectedLayout;
    private LinearLayout onlineLayout;
    private LinearLayout offlineLayout;
    private CountDownTimer connectionTimer;

    private void startConnectionTimer() {
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so this countdown works as an
        // open-ended one-second ticker, and onFinish does nothing. Each start replaces the field,
        // so onPause must cancel the timer held here before the next onResume creates another.
        connectionTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

            public void onTick(long millisUntilFinished) {
                // The elapsed time is the difference between the saved connection timestamp and
                // the current time, recomputed on every tick. The value shown is therefore correct
                // after a pause without any counting of its own.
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

        offlineLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.VISIBLE);
        // Elapsed time and strength only apply to Wi-Fi, so both rows are hidden for cellular.
        timeConnectedLayout.setVisibility(View.GONE);
        strengthTextView.setVisibility(View.GONE);

        connectionTypeTextView.setText(getString(R.string.cellular_connected));
        connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.cellular_signal));
    }

    @Override
    public void offline() {
        offlineLayout.setVisibility(View.VISIBLE);
        onlineLayout.setVisibility(View.GONE);
        connectionTypeTextView.setText(getString(R.string.not_connected));
        connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_off));
        timeConnectedLayout.setVisibility(View.GONE);
        strengthTextView.setVisibility(View.GONE);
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

    protected void updateCommonUI(View view) {
        connectionTypeTextView = view.findViewById(R.id.connectionTypeTextView);
        strengthTextView = view.findViewById(R.id.strengthTextView);
        connectionTimeTextView = view.findViewById(R.id.connectionTime);

        view.findViewById(R.id.offlineTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceSettings();
            }
        });
        timeConnectedLayout = view.findViewById(R.id.timeConnectedLayout);
        offlineLayout = view.findViewById(R.id.offlineLayout);
        onlineLayout = view.findViewById(R.id.onlineLayout);
    }

    @Override
    public void wifiConnectedButNoInternet() {
    }

    @Override
    public void wifiNetworkAvailable(String networkName, String ssid, int strength, boolean isOnline) {
        offlineLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.VISIBLE);
        connectionTypeTextView.setText(getString(R.string.wifi_connected));
        connectionTypeTextView.setDrawableTop(ContextCompat.getDrawable(context, R.drawable.wifi_connected));
        // Here the strength only picks the right-hand signal icon; the top icon is already set to
        // the Wi-Fi drawable just above.
        wifiSignalStrength(strength);
        timeConnectedLayout.setVisibility(View.VISIBLE);
        strengthTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void wifiSignalStrength(int level) {
        // Levels 1 to 3 each map to one icon, so level 2, for example, shows signal_4. A level of
        // 0 or any other value changes nothing, and the icon from the previous call stays.
        if (level == 1) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal_3));
        } else if (level == 2) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal_4));
        } else if (level == 3) {
            strengthTextView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.signal));
        }
    }

}
