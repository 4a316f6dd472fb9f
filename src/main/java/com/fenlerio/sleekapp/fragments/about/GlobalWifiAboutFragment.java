/*
 * Shows introductory information about the global Wi-Fi service and turns taps on it into
 * navigation. onCreateView inflates the layout and registers this fragment as the click listener
 * on seven views. onClick then either opens the app in the browser or replaces the screen with the
 * hotspot locator or the how-it-works guide, each with its own toolbar title.
 */
package com.fenlerio.sleekapp.fragments.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

/**
 * This fragment is used to explain introductory detail about application.
 */

public class GlobalWifiAboutFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set click listeners
     *
     * @param view
     *         root view
     */
    private void setClickListeners(View view) {
        ((CustomFontTextView) view.findViewById(R.id.textViewLearnMore)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewCountries)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewMillion)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewSingle)).setOnClickListener(this);
        ((CustomFontTextView) view.findViewById(R.id.textViewUnlimited)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.linearViewHotspots)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.linearHowTo)).setOnClickListener(this);

    }


    /**
     * Only three of the seven registered views lead anywhere: the learn-more text, the hotspots
     * row and the how-to row. Taps on the other four texts reach the default branch and do
     * nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.textViewLearnMore:
                openSleekInBrowser();
                break;
            case R.id.linearViewHotspots:
                changeFragment(new HotspotLocatorFragment(), getString(R.string.hotspot_map_sub_menu_title));
                break;
            case R.id.linearHowTo:
                changeFragment(new HowItWorksFragment(), getString(R.string.how_to_guide_toolbar_title));
                break;

            default:
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against the container. The listeners are attached here, before the view is returned, so
        // every tap reaches onClick.
        View view = inflater.inflate(R.layout.fragment_global_wifi_about, null);

        setClickListeners(view);

        return view;
    }
}
