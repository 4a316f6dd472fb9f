/*
 * Loads the SOS alerts and vouchers response through SosAlertsPresenter. Once a successful
 * response arrives, it builds a three-tab pager whose pages read that response from the static
 * sosAlertsData. onCreateView either shows the retry screen when offline or calls refreshScreen,
 * which injects the presenter, registers this fragment as its view and starts the request, with
 * the result coming back to provideData. While the fragment is resumed, a local broadcast receiver
 * listens for a voucher claim and reloads the data, so the rebuilt pager opens on the vouchers
 * tab.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.adapter.RemovableFragmentAdapter;
import com.fenlerio.sleekapp.fragments.RefreshableFragment;
import com.fenlerio.sleekapp.model.SosAlertsAndVouchersResponse;
import com.fenlerio.sleekapp.utils.TabLayoutFonts;
import com.fenlerio.sleekapp.view.DataView;

public class SosAlertsFragment extends RefreshableFragment implements DataView<SosAlertsAndVouchersResponse> {

    // Last loaded response, read by the tab fragments
    public static SosAlertsAndVouchersResponse sosAlertsData;
    private View rootView;
    private ViewPager viewPager;
    /**
     * Set by the claim receiver and never cleared in this class, so every later pager rebuild in
     * this fragment opens on the vouchers tab.
     */
    private boolean voucherClaimed;

    SosAlertsPresenter presenter;

    /**
     * Only intents carrying the claim-success extra trigger a reload. The request is enqueued, so
     * its response reaches provideData after the flag below has been set.
     */
    private BroadcastReceiver voucherClaimReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("sos_alerts_voucher_claim_success")) {
                presenter.getSOSAlertsAndVouchers();
                voucherClaimed = true;
            }
        }
    };

    private void setupViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupTabAdapter();

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        TabLayoutFonts.changeTabsFont(tabLayout, getTypeface(context, getString(R.string.publico_medium_chubb)));
    }

    private void setupTabAdapter() {
        SubscriptionStatusFragment subscriptionStatusFragment = new SubscriptionStatusFragment();
        HistoricalSosFragment historicalSosFragment = new HistoricalSosFragment();
        SosVouchersFragment sosVouchersFragment = new SosVouchersFragment();

        RemovableFragmentAdapter adapter = new RemovableFragmentAdapter(getChildFragmentManager());
        adapter.addFragment(subscriptionStatusFragment, getString(R.string.current_pass_tab));
        adapter.addFragment(historicalSosFragment, getString(R.string.historical_tab));
        adapter.addFragment(sosVouchersFragment, getString(R.string.vouchers_tab));

        // Tab indexes follow the addFragment order: 0 is the current pass, 1 is historical and 2
        // is vouchers.
        viewPager.setAdapter(adapter);
        if(voucherClaimed) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }

        // Checked after the claim flag, so a true show_sos_vouchers argument always lands on index
        // 2 whatever that flag chose.
        Bundle args = getArguments();
        if(args != null && args.getBoolean("show_sos_vouchers")) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_wifi, null);

        if (internetNotAvailable()) {
            showRetryActivity(getString(R.string.internet_connection_msg));
        } else {
            refreshScreen();
        }

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so claims broadcast while the fragment is
        // paused are not received.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(voucherClaimReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).changeToolBar(getString(R.string.my_sos_sub_menu_title));

        LocalBroadcastManager.getInstance(context).registerReceiver(voucherClaimReceiver,
                new IntentFilter("voucher_claim_state_manager"));
    }

    @Override
    public void provideData(SosAlertsAndVouchersResponse data) {
        // The result is ignored once the fragment is detached, since the pager setup needs the
        // fragment's resources and child fragment manager. A response code of 0 is the only
        // success case. The data is stored before setupViewPager so that the tab fragments created
        // there can read it.
        if(isAdded()) {
            if (data != null) {
                if (data.getResponseCode() == 0) {
                    sosAlertsData = data;
                    setupViewPager();
                } else {
                    showToast(data.getResponseMessage());
                }
            } else {
                showRetryActivity(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void refreshScreen() {
        // Injection runs on every refresh, before setView, so the view is registered on the
        // presenter that was just injected.
        getComponent().inject(this);
        presenter.setView(this);

        presenter.getSOSAlertsAndVouchers();
    }
}
