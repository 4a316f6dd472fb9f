/*
 * Shows a three-page how-to guide in a ViewPager with dot tabs, pages being Step1Fragment,
 * Step2Fragment and HotspotHelpFragment in that order. While the fragment is resumed, a local
 * broadcast receiver listens for the next-button action and moves the pager to page two or three
 * according to which extra the intent carries. The receiver is registered in onResume and removed
 * in onPause, so page switches only happen while the guide is in the foreground.
 */
package com.fenlerio.sleekapp.fragments;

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
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.help.HotspotHelpFragment;
import com.fenlerio.sleekapp.fragments.help.Step1Fragment;
import com.fenlerio.sleekapp.fragments.help.Step2Fragment;

public class HowItWorksFragment extends BaseFragment {

    private ViewPager pager;

    /**
     * Reacts only to the extras named by string resources; an intent with neither extra leaves the
     * pager where it is.
     */
    public BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The step-two extra is tested first, so an intent carrying both extras moves to page
            // two.
            if (intent.hasExtra(getString(R.string.step_2_callback))) {
                showStepTwo();
            }else if (intent.hasExtra(getString(R.string.step_3_callback))){
                showStepThree();
            }
        }
    };

    private void showStepThree() {
        // Index 2 is the third page added in initViews, the hotspot help page.
        pager.setCurrentItem(2);
    }

    private void showStepTwo() {
        pager.setCurrentItem(1);
    }

    private void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.howItWorksPager);
        TabLayout tabLayout2 = (TabLayout) view.findViewById(R.id.tabDots);

        // The true flag lets the dots follow adapter changes, so attaching the adapter later in
        // this method still gives one dot per page.
        tabLayout2.setupWithViewPager(pager, true);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

        //Step One
        Bundle bundle = new Bundle();
        Step1Fragment step1Fragment = new Step1Fragment();
        // Both step fragments receive an empty Bundle as arguments.
        step1Fragment.setArguments(bundle);
        adapter.addFragment(step1Fragment, getString(R.string.step_1_text));

        //Step Two
        Step2Fragment step2Fragment = new Step2Fragment();
        Bundle bundle2 = new Bundle();
        step2Fragment.setArguments(bundle2);
        adapter.addFragment(step2Fragment, getString(R.string.step_2_text));

        //Step Three
        adapter.addFragment(new HotspotHelpFragment(), getString(R.string.step_3_text));

        pager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(R.layout.how_it_works_layout, null);

        initViews(view);

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is not left registered after the
        // fragment leaves the foreground.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stepReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) context).showBackAndCrossIconOnToolBar(getString(R.string.how_to_guide_toolbar_title));

        // The filter matches only the action named by the next_button_callback_manager string
        // resource.
        LocalBroadcastManager.getInstance(context).registerReceiver(stepReceiver, new IntentFilter(
                getString(R.string.next_button_callback_manager)));

    }


}
