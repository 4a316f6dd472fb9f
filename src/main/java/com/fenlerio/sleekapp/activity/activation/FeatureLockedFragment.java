/*
 * A base for screens whose content stays behind a locked panel until the user has an active SOS
 * subscription. A subclass calls handleFeatureLockedView once its views are bound. That call wires
 * the panel buttons and stores the root and unlocked views, then runs refreshScreen when online
 * and shows the retry screen otherwise. refreshScreen picks one of four panels from the registered
 * user. Only in the active-subscription case does it show the real content and call the subclass's
 * showData.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.view.View;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.RefreshableFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment;
import com.fenlerio.sleekapp.model.User;

abstract public class FeatureLockedFragment extends RefreshableFragment {

    /**
     * Both view fields are set by handleFeatureLockedView and read by refreshScreen, so
     * refreshScreen must not run before that call.
     */
    private View rootView;

    private View unlockedLayout;

    /**
     * Sets up the feature locked screen and shows the layout matching the user's SOS subscription
     *
     * @param rootView       fragment's root view
     * @param unlockedLayout view which has to be shown if the feature is unlocked
     */
    protected void handleFeatureLockedView(View rootView, View unlockedLayout) {
        this.rootView = rootView;
        this.unlockedLayout = unlockedLayout;

        rootView.findViewById(R.id.claimAndActivateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to sos screen
                SosAlertsFragment sosAlertsFragment = new SosAlertsFragment();
                Bundle bundle = new Bundle();
                // The flag tells the SOS alerts screen to open on its vouchers.
                bundle.putBoolean("show_sos_vouchers", true);
                sosAlertsFragment.setArguments(bundle);
                changeFragment(sosAlertsFragment, getString(R.string.buy_wifi_sub_menu_title));
            }
        });

        rootView.findViewById(R.id.activateNowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivation();
            }
        });

        rootView.findViewById(R.id.shopNowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        if (internetNotAvailable()) {
            showRetryActivity(getString(R.string.internet_connection_msg));
        } else {
            refreshScreen();
        }
    }

    @Override
    public void refreshScreen() {
        User user = getRegisteredUser();
        // check for sos ,  if new subscription , show activate button
        if (User.hasNewSOSSubscription(user)) {
            unlockedLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.featureLockedLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.activateNowLayout).setVisibility(View.VISIBLE);
        } else {
            // Only this branch reveals unlockedLayout and loads data, so showData runs again on
            // every refresh while the subscription is active.
            if (User.hasActiveSOSSubscription(user)) {
                unlockedLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.featureLockedLayout).setVisibility(View.GONE);
                showData();
            } else {
                // With no usable subscription, a held voucher shows the claim panel; with neither,
                // the shop panel is shown.
                if (user.hasSOSVoucher()) {
                    unlockedLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.featureLockedLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.claimAndActivateLayout).setVisibility(View.VISIBLE);
                } else {
                    unlockedLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.featureLockedLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.shopNowLayout).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * refreshScreen calls this only when the feature is unlocked; subclasses start loading their
     * content here.
     */
    abstract public void showData();
}
