/*
 * Builds the home screen: a swipeable pager of status pages with dot indicators, above buttons
 * that each open another screen through changeFragment. The pager's pages are chosen when the view
 * is created, from the activation service state, a pending incident alert, the login state and the
 * GPS state. For the fragment's whole life, a receiver for location-provider changes adds or
 * removes the location warning page as GPS is switched off or on. Child pages such as
 * DeviceActivationFragment can remove themselves through removeDeviceActivationFragment.
 */
package com.fenlerio.sleekapp.fragments.home;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.activity.adapter.RemovableFragmentAdapter;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.fenlerio.sleekapp.fragments.SettingsFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.fragments.sosAlertHome.EmergencyPopupFragment;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.service.IPassActivationService;

public class HomeDashboardFragment extends BaseFragment implements View.OnClickListener {

    private RemovableFragmentAdapter pagerAdapter;
    /**
     * The broadcast only says that providers changed, so GPS state is read again here. Both
     * helpers do nothing while the fragment is not added.
     */
    private BroadcastReceiver gpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gpsEnabled()) {
                removeLocationNotEnabledTab();
            } else {
                addLocationNotEnabledTab();
            }
        }
    };

    private void addLocationNotEnabledTab() {
        if (isAdded()) {
            int position = 0;
            // The scan both prevents a second warning page and decides where it goes: index 0
            // normally, or index 1 so that an activation page stays first. With pages [activation,
            // status] the warning goes between them; with [login, status] it becomes the first
            // page.
            for (Fragment fragment : pagerAdapter.getmFragmentList()) {
                if (fragment instanceof LocationNotEnabledFragment)
                    return;
                if (fragment instanceof DeviceActivationFragment)
                    position = 1;
            }
            pagerAdapter.addFragment(position, new LocationNotEnabledFragment(), "");
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void removeLocationNotEnabledTab() {
        if (isAdded()) {
            // The add path refuses duplicates, so at most one warning page exists and stopping at
            // the first match removes it.
            for (Fragment fragment : pagerAdapter.getmFragmentList()) {
                if (fragment instanceof LocationNotEnabledFragment) {
                    pagerAdapter.removeFragment(fragment);
                    return;
                }
            }
        }
    }

    private void addSosAlertTab() {
        User user = getRegisteredUser();
        // The alert page is added only for a registered user who has an incident alert. A null
        // user or a null alert adds nothing.
        if (user != null && user.getIncidentAlert() != null) {
            pagerAdapter.addFragment(new EmergencyPopupFragment(), "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.globalWiFiButton:
                changeFragment(new WifiHomeFragment(), getString(R.string.global_wifi_menu_title));
                break;

            case R.id.sosAlertsButton:
                changeFragment(new SosHomeFragment(), getString(R.string.sos_alerts_tab_title));
                break;

            case R.id.alertsInboxButton:
                changeFragment(new SosAlertInboxFragment(), getString(R.string.alert_message_inbox));
                break;

            case R.id.howToButton:
                changeFragment(new HowItWorksFragment(), getString(R.string.how_to_guide_toolbar_title));
                break;

            case R.id.tripDetailsButton:
                changeFragment(new TripsListFragment(), getString(R.string.manage_trips));
                break;
            case R.id.settingsButton:
                changeFragment(new SettingsFragment(), getString(R.string.settings_toolbar_title));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the context because provider changes are system broadcasts; onDestroy
        // unregisters the same instance.
        context.registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_dashboard_fragment_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(gpsStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).userOnHome();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.homeDashboardPager);
        TabLayout pagerIndicator = view.findViewById(R.id.tabDots);
        pagerAdapter = new RemovableFragmentAdapter(getChildFragmentManager());
        // Page order is fixed here. The activation page comes first, only while the activation
        // service runs. Then come the alert page, the login welcome page for a signed-out user,
        // and always the status page last.
        if (UNWifiApp.getInstance().isServiceRunning(IPassActivationService.class))
            pagerAdapter.addFragment(new DeviceActivationFragment());
        addSosAlertTab();
        if (!userLoggedIn())
            pagerAdapter.addFragment(new LoginWelcomeFragment(), "");

        pagerAdapter.addFragment(new WifiCellularStatusFragment(), "");
        viewPager.setAdapter(pagerAdapter);
        // Passing true lets the dot indicator follow the adapter when pages are added or removed
        // later.
        pagerIndicator.setupWithViewPager(viewPager, true);

        view.findViewById(R.id.globalWiFiButton).setOnClickListener(this);
        view.findViewById(R.id.alertsInboxButton).setOnClickListener(this);
        view.findViewById(R.id.sosAlertsButton).setOnClickListener(this);
        view.findViewById(R.id.howToButton).setOnClickListener(this);
        view.findViewById(R.id.tripDetailsButton).setOnClickListener(this);
        view.findViewById(R.id.settingsButton).setOnClickListener(this);

        // Runs after the adapter is set, so the warning page goes into the live adapter and the
        // insert is reported through notifyDataSetChanged.
        if (!gpsEnabled()) {
            addLocationNotEnabledTab();
        }
    }

    public void removeDeviceActivationFragment() {
        if (isAdded()) {
            // Only the first activation page found is removed. The isAdded check ignores calls
            // that arrive while this fragment is detached.
            for (Fragment fragment : pagerAdapter.getmFragmentList()) {
                if (fragment instanceof DeviceActivationFragment) {
                    pagerAdapter.removeFragment(fragment);
                    return;
                }
            }
        }
    }
}
