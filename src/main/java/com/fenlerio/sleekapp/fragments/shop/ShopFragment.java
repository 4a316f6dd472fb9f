/*
 * Hosts two shop tabs, SOS alerts at index 0 and global WiFi at index 1, in a ViewPager tied to a
 * TabLayout that gets a bold custom typeface. The starting tab comes from the fragment arguments,
 * and onResume retitles the MainActivity toolbar each time the fragment returns.
 */
package com.fenlerio.sleekapp.fragments.shop;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.utils.TabLayoutFonts;

public class ShopFragment extends BaseFragment {

    private void setupViewPager(final View view) {
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.shopViewpager);
        // The child fragment manager is used because the tab fragments live inside this fragment.
        final FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager());

        final SosAlertsFragment sosAlertsFragment = new SosAlertsFragment();
        final WifiShopFragment wifiShopFragment = new WifiShopFragment();

        // The order of addFragment calls fixes the tab indices that setCurrentItem relies on
        // below.
        tabAdapter.addFragment(sosAlertsFragment, getString(R.string.sos_alerts_tab_title));
        tabAdapter.addFragment(wifiShopFragment, getString(R.string.global_wifi_menu_title));

        viewPager.setAdapter(tabAdapter);
        final TabLayout shopTabs = (TabLayout) view.findViewById(R.id.shopTabs);
        shopTabs.setupWithViewPager(viewPager);
        // Fonts are applied after setupWithViewPager, which builds the tabs from the adapter's
        // titles.
        TabLayoutFonts.changeTabsFont(shopTabs, getApp().getTypeface(context, getString(R.string
                .publico_bold_chubb)));

        final Bundle args = getArguments();

        // No arguments opens the WiFi tab; arguments with neither flag set leave the pager on its
        // default first tab, SOS alerts; show_global_wifi wins when both flags are true.
        if (args == null) {
            viewPager.setCurrentItem(1);
        } else {
            if (args.getBoolean("show_global_wifi")) {
                viewPager.setCurrentItem(1);
            } else if (args.getBoolean("show_sos_alerts")) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.shop_fragment_layout, null);
        setupViewPager(view);
        return view;
    }

    /**
     * The host context must be a MainActivity, or the cast below throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).changeToolBar(getString(R.string.shop_menu_title));
    }
}
