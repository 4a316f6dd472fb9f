/*
 * Base for a two-tab screen. It inflates the layout, binds the tab strip and pager once the view
 * exists, and lets a subclass supply the two page fragments through updateViewPager. A subclass
 * must call updateViewPager only after onViewCreated, because the pager and tab fields are null
 * before that.
 */
package com.fenlerio.sleekapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.utils.TabLayoutFonts;

public abstract class ContactTabsFragment extends RefreshableFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * This method initializes ui components
     *
     * @param view parent view
     */
    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.contactTabs);
        viewPager = (ViewPager) view.findViewById(R.id.contactViewpager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_fragment_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackAndSideBarIcon(getString(R.string.contact_support));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here rather than in onCreateView, which only inflates.
        initViews(view);
    }

    /**
     * This method updates view pager
     *
     * @param sosAlertsFragment sos alert fragment
     * @param globalWifiFragment global wifi fragment
     */
    protected void updateViewPager(Fragment sosAlertsFragment, Fragment globalWifiFragment) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        // Tab order follows addFragment order: SOS alerts first, global Wi-Fi second.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        adapter.addFragment(sosAlertsFragment, getString(R.string.sos_alerts_tab_title));
        adapter.addFragment(globalWifiFragment, getString(R.string.global_wifi_menu_title));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Fonts are applied after setupWithViewPager, because that call creates the tabs from the
        // adapter titles.
        TabLayoutFonts.changeTabsFont(tabLayout, getApp().getTypeface(context, getString(R.string.publico_bold_chubb)));
    }
}
