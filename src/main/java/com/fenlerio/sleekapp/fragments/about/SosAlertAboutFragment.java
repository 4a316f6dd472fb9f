/*
 * Shows introductory information about SOS alerts and turns taps on it into navigation.
 * onCreateView inflates the layout and registers this fragment as the click listener on seven
 * views. onClick then either opens the app in the browser or replaces the screen with the SOS
 * alerts board or the alert message inbox, each with its own toolbar title.
 */
package com.fenlerio.sleekapp.fragments.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

/**
 * This class is used to show the fragment which contains some introductory detail about SOS alerts.
 */

public class SosAlertAboutFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set click listeners
     *
     * @param view
     *         root view
     */
    private void setClickListeners(View view) {
        ((CustomFontTextView) view.findViewById(R.id.textViewLearnMore)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewGet)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewMsg)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewContact)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewNominee)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.linearSosAlert)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.linearHowTo)).setOnClickListener(this);

    }


    /**
     * Only the learn-more text and the two rows lead anywhere, and the row with id linearHowTo
     * opens the alert message inbox. Taps on the other four texts fall to the default branch and
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewLearnMore:
                openSleekInBrowser();
                break;
            case R.id.linearHowTo:
                changeFragment(new SosAlertInboxFragment(), getString(R.string.alert_message_inbox));
                break;
            case R.id.linearSosAlert:
                changeFragment(new SosAlertBoardFragment(), getString(R.string.sos_alerts_board));
                break;

            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against the container. The listeners are attached before the view is returned.
        View view = inflater.inflate(R.layout.fragment_sos_alert_about, null);

        setClickListeners(view);


        return view;
    }
}
