/*
 * Shows the device activation as one of three panels: in progress, succeeded or failed. On
 * creation it registers a local broadcast receiver that switches to success or failure when a
 * result is broadcast. Once the view exists, it picks the starting panel from whether the
 * activation service is running or activation is already stored as completed. Retry restarts
 * activation and shows progress, while the hotspot button may navigate and then asks the parent
 * dashboard to drop this page.
 */
package com.fenlerio.sleekapp.fragments.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.utils.AppPreferences;

public class DeviceActivationFragment extends BaseFragment {

    @BindView(R.id.setupInProgressLayout)
    LinearLayout setupInProgressLayout;
    @BindView(R.id.setupInSuccessLayout)
    LinearLayout setupInSuccessLayout;
    @BindView(R.id.setupInFailedLayout)
    LinearLayout setupInFailedLayout;

    private void showProgressState() {
        setupInProgressLayout.setVisibility(View.VISIBLE);
        setupInSuccessLayout.setVisibility(View.GONE);
        setupInFailedLayout.setVisibility(View.GONE);
    }

    private void showSuccessState() {
        setupInSuccessLayout.setVisibility(View.VISIBLE);
        setupInProgressLayout.setVisibility(View.GONE);
        setupInFailedLayout.setVisibility(View.GONE);
    }

    private void showFailedState() {
        setupInFailedLayout.setVisibility(View.VISIBLE);
        setupInSuccessLayout.setVisibility(View.GONE);
        setupInProgressLayout.setVisibility(View.GONE);
    }

    /**
     * The result extra is keyed by a string resource. An intent without that extra reads as false
     * and shows the failed panel.
     */
    private BroadcastReceiver activationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean success = intent.getBooleanExtra(getString(R.string.activation_success), false);
                if (success)
                    showSuccessState();
                else
                    showFailedState();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered in onCreate and removed in onDestroy, so it lives as long as
        // the fragment instance, not as long as its view.
        LocalBroadcastManager.getInstance(context).registerReceiver(activationReceiver,
                new IntentFilter(getString(R.string.activation_state_manager)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_activation_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(activationReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // A running service takes precedence over the stored completion flag, so a retry in
        // progress shows progress even if an earlier activation had completed.
        if (UNWifiApp.getInstance().isServiceRunning(IPassActivationService.class))
            showProgressState();
        else if (AppPreferences.isIPassActivationCompleted(context))
            showSuccessState();
        else
            showFailedState();
    }

    @OnClick(R.id.retryButton)
    public void retry() {
        startWiFiPassActivation();
        showProgressState();
    }

    @OnClick(R.id.viewHotspotButton2)
    public void viewHotspot() {
        // Navigation only happens when internet is available, but the page is removed from the
        // parent in both cases. The cast requires the parent fragment to be a
        // HomeDashboardFragment.
        if (checkIfInternetAvailable()) {
            changeFragment(new WifiHomeFragment(), getString(R.string.global_wifi_menu_title));
        }
        ((HomeDashboardFragment) getParentFragment()).removeDeviceActivationFragment();
    }
}
