package com.fenlerio.sleekapp.activity.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * State-saving pager adapter whose page list can change. getItemPosition returns POSITION_NONE, so
 * every page is rebuilt after each notifyDataSetChanged().
 */
public class RemovableFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public RemovableFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(int position, Fragment fragment, String fragmentTitle) {
        fragments.add(position, fragment);
        titles.add(position, fragmentTitle);
    }

    /**
     * Adds a page with an empty title so the title list keeps one entry per page.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        titles.add("");
    }

    public void addFragment(Fragment fragment, String fragmentTitle) {
        fragments.add(fragment);
        titles.add(fragmentTitle);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * This method may be called by the ViewPager to obtain a title string
     * to describe the specified page. This method may return null
     * indicating no title for this page. The default implementation returns
     * null.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Always reports the page as no longer present, so the ViewPager
     * recreates its pages whenever the fragment list changes.
     *
     * @param object The object to identify
     * @return POSITION_NONE
     */
    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    /**
     * Returns the live list. Changes made through it only show after notifyDataSetChanged().
     */
    public List<Fragment> getmFragmentList() {
        return fragments;
    }

    /**
     * Removes only the first fragment that is equal to this one. It still notifies if nothing
     * matched, which rebuilds every page.
     */
    public void removeFragment(Fragment fragment) {
        int index = fragments.indexOf(fragment);
        if (index >= 0) {
            fragments.remove(index);
            titles.remove(index);
        }
        notifyDataSetChanged();
    }
}
