/*
 * Builds a two-tab pager screen. onCreateView inflates the layout and hands it to setupTabs.
 * setupTabs fills a FragmentTabAdapter with two FAQ fragments titled from string resources, binds
 * it to the ViewPager and TabLayout, then restyles the tab font. onResume sets the toolbar title
 * with the back and side-bar icons.
 */
package com.fenlerio.sleekapp.fragments.contact;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.support.ContactSupportFragment;
import com.fenlerio.sleekapp.utils.TabLayoutFonts;

public class ContactFragment extends BaseFragment {


    public ContactFragment() {
    }

    private void setupTabs(View v) {
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.contactTabs);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.contactViewpager);

        ContactSupportFragment contactSupportFragment = new ContactSupportFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_wifi_email", true);
        contactSupportFragment.setArguments(args);
        // The child fragment manager is used because the tab pages live inside this fragment's own
        // view rather than directly in the activity.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        adapter.addFragment(new FaqFragment(), getString(R.string.sos_alerts_tab_title));//FAQ
        adapter.addFragment(new com.fenlerio.sleekapp.fragments.FaqFragment(), getString(R.string.global_wifi_menu_title));
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, using the titles given to
        // addFragment, so the font change below must come after it or it would find no tabs to
        // restyle.
        tabLayout.setupWithViewPager(viewPager);

        TabLayoutFonts.changeTabsFont(tabLayout, getApp().getTypeface(context, getString(R.string.publico_bold_chubb)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_fragment_layout, null);
        setupTabs(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackAndSideBarIcon(getString(R.string.faq_toolbar_title));
    }

}
