/*
 * Plays a first launch from the launcher intent. The splash leads to the terms screen, accepting
 * only works once the terms are ticked, and the app then opens Main on Home and asks for the
 * location permission. The second test clicks every side-menu entry and sub-entry in turn. For
 * each one it checks that Main's container shows that entry's fragment, or that a LoginActivity
 * was started.
 */
package com.fenlerio.sleekapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.MenuExpandableAdapter;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.model.Menu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.AppStart;

/** The start, as a new user meets it: splash, terms, then Home; and each side-menu entry from there. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MainActivity startAsNewUser() {
        AppTestSupport.startApp();
        AppStart.startServers();
        Activity splash = AppStart.open(AppStart.launcherIntent());
        // The splash needs two seconds before it moves on; the terms screen moves on at once,
        // hence Duration.ZERO below.
        Activity terms = AppStart.follow(splash, Duration.ofSeconds(2));
        assertTrue(terms instanceof AcceptTermsActivity);
        terms.findViewById(R.id.acceptButton).performClick();
        // getNextStartedActivity also removes the intent from the queue, so each check sees only
        // what the step before it started.
        assertNull("terms not ticked yet", shadowOf(terms).getNextStartedActivity());
        terms.findViewById(R.id.termsConditionView1).performClick();
        terms.findViewById(R.id.acceptButton).performClick();
        MainActivity main = (MainActivity) AppStart.follow(terms, Duration.ZERO);
        // Taking the permission request here empties the queue, so assertOpened later sees only
        // activities started from the menu.
        assertEquals("the location permission is asked for", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        return main;
    }

    @Test
    public void launcherReachesHomeOnceTheTermsAreAccepted() {
        MainActivity main = startAsNewUser();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HomeDashboardFragment);
    }

    @Test
    public void everySideMenuEntryOpensItsScreenOrLogin() {
        MainActivity main = startAsNewUser();
        MenuExpandableAdapter menu = (MenuExpandableAdapter)
                ((ExpandableListView) main.findViewById(R.id.menuList)).getExpandableListAdapter();
        for (int group = 0; group < menu.getGroupCount(); group++) {
            Menu item = (Menu) menu.getGroup(group);
            // Only plain entries are clicked themselves; groups with sub-entries are covered
            // through their children below.
            if (!item.isHasSubMenu()) {
                openDrawer(main);
                menu.onMenuItemClicked(item, group);
                // The Login entry has no screen of its own, and null makes assertOpened require
                // LoginActivity.
                assertOpened(main, item.getTitle(), item.isLoginMenu() ? null : item.getScreen());
            }
            for (int child = 0; child < menu.getChildrenCount(group); child++) {
                Menu.SubMenu sub = menu.getChild(group, child);
                openDrawer(main);
                menu.onSubMenuItemClicked(sub);
                assertOpened(main, sub.getTitle(), sub.getScreen());
            }
        }
    }

    /** A swipe opens the drawer (Robolectric draws no frames, so drawer slides are settled at once). */
    private static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /** The entry's screen is shown, or the login screen was asked for (always, for a null screen). */
    private static void assertOpened(MainActivity main, String entry, Fragment screen) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // An entry may leave the drawer open; closing it without animation lets the container be
        // checked.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        }
        // One second of main-looper time runs delayed fragment changes and activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        // Any started activity must be LoginActivity; otherwise the container's fragment class
        // must equal that of the entry's screen. The entry's title is the failure message either
        // way.
        if (started != null || screen == null) {
            assertEquals(entry, LoginActivity.class.getName(), started.getComponent().getClassName());
        } else {
            assertEquals(entry, screen.getClass(),
                    main.getFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }
}
