/*
 * Walks a TabLayout's child views to set a given typeface on each tab's title text and turn off
 * all-caps.
 */
package com.fenlerio.sleekapp.utils;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabLayoutFonts {

    /*** apply the font to the tab titles and turn off all caps */
    public static void changeTabsFont(TabLayout tabLayout, Typeface typeface) {

        // Assumes the TabLayout's first child is a ViewGroup with one ViewGroup per tab; any other
        // layout fails the casts with a ClassCastException.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Only direct TextView children of each tab view change, and tabs added after this
                // call keep their old font.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }
}
