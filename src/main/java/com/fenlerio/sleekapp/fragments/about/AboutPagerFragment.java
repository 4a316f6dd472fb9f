/*
 * Shows the about screen as a pager holding an SOS alert page and a global Wi-Fi page, using the
 * pager that ContactTabsFragment sets up.
 */
package com.fenlerio.sleekapp.fragments.about;

import android.os.Bundle;
import android.view.View;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.ContactTabsFragment;

/**
 * This class is used to show the pager fragment for about screen.
 */

public class AboutPagerFragment   extends ContactTabsFragment {
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the about title and icons are set again after the user
        // returns from a page opened from this screen.
        showBackAndSideBarIcon(getString(R.string.about_text));
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViewPager(new SosAlertAboutFragment(), new GlobalWifiAboutFragment());
    }
}
