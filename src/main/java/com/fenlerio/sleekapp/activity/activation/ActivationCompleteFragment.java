/*
 * Final screen of the SOS alerts activation flow. Building its view marks the user's SOS
 * subscription as active and refreshes the side menu. Three buttons then lead to the alerts board,
 * the user's own SOS alerts, or the contact/FAQ screen. On every resume it resets the toolbar and
 * sets MainActivity's return-to-home flag.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.contact.ContactFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;

/**
 * Screen shown once SOS alerts activation is complete
 */
public class ActivationCompleteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Wires all three buttons to this fragment's onClick, then performs the activation side
     * effects. Because it runs from onCreateView, those effects repeat each time the view is
     * recreated, for example after coming back from a screen opened here. The context must be a
     * MainActivity, or the cast throws ClassCastException.
     */
    private void bindViews(View rootView) {

        CustomFontButton viewAlertButton = (CustomFontButton) rootView.findViewById(R.id.viewAlertsButton);
        CustomFontButton viewMySOSButton = (CustomFontButton) rootView.findViewById(R.id.viewMySOSButton);
        CustomFontButton helpButton = (CustomFontButton) rootView.findViewById(R.id.helpButton);

        viewAlertButton.setOnClickListener(this);
        viewMySOSButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // Make sos subscriptions status active once you reach this page...
        User.updateSOSSubscriptionStatus(context, getApp(), SubscriptionStatus.ACTIVE.getValue());

        // To show menu items in sideMenu
        ((MainActivity) context).updateSideBarMenu();
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id. Each case replaces this screen through
        // changeFragment, passing a newly created fragment and the toolbar title string it should
        // carry.
        switch (view.getId()) {
            case R.id.viewAlertsButton:
                changeFragment(new SosAlertBoardFragment(), getString(R.string.sos_alerts_board));
                break;

            case R.id.viewMySOSButton:
                changeFragment(new SosAlertsFragment(), getString(R.string.my_sos_sub_menu_title));
                break;

            case R.id.helpButton:
                changeFragment(new ContactFragment(), getString(R.string.faq_toolbar_title));
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so its root's layout_ attributes are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.activation_complete_fragment, null);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        // The toolbar title and MainActivity's isReturnToHome flag are applied again each time
        // this screen comes to the front, including on return from the screens opened by onClick.
        super.onResume();
        ((MainActivity) context).showBackAndCrossIconOnToolBar(getString(R.string.activate_sos_alerts));
        ((MainActivity) context).isReturnToHome = true;
    }
}
