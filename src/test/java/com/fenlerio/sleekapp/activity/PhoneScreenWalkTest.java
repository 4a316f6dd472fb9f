/*
 * Walks the app as a phone user would, with native graphics, so views are measured, laid out and
 * drawn as on a device. touch scrolls a control into view, hit-tests its centre against the
 * window's view tree, sends a down and an up event there, and draws frames so animations advance.
 * assertFits walks the visible tree and collects controls of zero size and views that spill out of
 * non-scrolling parents. After the login, Home's buttons and every side-menu entry and tab are
 * visited in order, ending at the log-out dialog.
 */
package com.fenlerio.sleekapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.MenuExpandableAdapter;
import com.fenlerio.sleekapp.model.Menu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.AppStart;

/**
 * The app on a phone of 360 x 740 dp, laid out as the device draws it: from the launcher, each screen that a touch
 * reaches (terms, Home, the side menu, login, Home's buttons and each side-menu entry) shows its controls at a size,
 * inside the window, and each step is taken by a touch at the middle of its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenWalkTest {

    /**
     * The rule supplies settle, openMain and the test server used by the login.
     */
    @Rule
    public AppTestSupport app = new AppTestSupport();

    @Test
    public void everyScreenFromTheLauncherFitsThePhoneAndAnswersTouches() {
        Activity splash = AppStart.open(AppStart.launcherIntent());
        Activity terms = AppStart.follow(splash, Duration.ofSeconds(2));
        assertFits(terms);
        touch(terms.findViewById(R.id.termsConditionView1));
        touch(terms.findViewById(R.id.acceptButton));
        MainActivity main = (MainActivity) AppStart.follow(terms, Duration.ZERO);
        assertFits(main);
        touch(main.findViewById(R.id.menuButton));
        assertFits(main);
        // The Login entry is found by its title among the drawer's current rows.
        touch(menuRow(main, main.getString(R.string.login_menu_title)));
        LoginActivity login = AppTestSupport.open(main, LoginActivity.class);
        assertFits(login);
        ((EditText) login.findViewById(R.id.emailEditText)).setText(AppTestSupport.EMAIL);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(AppTestSupport.PASSWORD);
        touch(login.findViewById(R.id.loginButton));
        AppTestSupport.await("login", login::isFinishing);

        for (int button : new int[]{R.id.globalWiFiButton, R.id.alertsInboxButton, R.id.sosAlertsButton,
                R.id.howToButton, R.id.tripDetailsButton, R.id.settingsButton}) {
            // Main is reopened for each button, so every button is touched from Home.
            main = app.openMain();
            touch(main.findViewById(button));
            assertFits(main);
        }
        ExpandableListView list = main.findViewById(R.id.menuList);
        MenuExpandableAdapter menu = (MenuExpandableAdapter) list.getExpandableListAdapter();
        for (int group = 0; group < menu.getGroupCount(); group++) {
            Menu item = (Menu) menu.getGroup(group);
            // Math.max gives a group with no children one pass; a group with three sub-entries
            // gets three passes, each opening the menu again.
            for (int child = 0; child < Math.max(1, menu.getChildrenCount(group)); child++) {
                openMenu(main);
                if (!item.isHasSubMenu()) {
                    touch(menuRow(main, item.getTitle()));
                } else {
                    // Touching an expanded group would collapse it, so the group is touched only
                    // while it is still closed.
                    if (!list.isGroupExpanded(group)) {
                        touch(menuRow(main, item.getTitle()));
                    }
                    list.setSelectedChild(group, child, true); // a swipe up the list to the entry
                    // The frames let the scroll reach the row before the row is looked up.
                    drawFrames(list);
                    touch(menuRow(main, menu.getChild(group, child).getTitle()));
                }
                assertFits(main);
                touchTabs(main);
            }
        }
        // The loop ends on the last entry, so its dialog is the one shown last.
        Dialog logOut = ShadowDialog.getLatestDialog(); // the last entry, Log out, asks first
        assertFits(logOut.getWindow().getDecorView(), "log out");
        // button2, the negative button, closes the dialog and leaves the user logged in.
        touch(logOut.findViewById(android.R.id.button2));
    }

    /** Each tab of the screen's tab strip, in turn. */
    private void touchTabs(MainActivity main) {
        // Only a shown TabLayout counts; when there is none, tabs is null and the loop does
        // nothing.
        TabLayout tabs = AppTestSupport.find(main.findViewById(R.id.container), TabLayout.class, TabLayout::isShown);
        for (int tab = 0; tabs != null && tab < tabs.getTabCount(); tab++) {
            // The TabLayout's first child holds the tab views, one per tab index.
            touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(tab));
            assertFits(main);
        }
    }

    /** Opens the side menu from the toolbar, going home first where the screen's toolbar has no menu button. */
    private void openMenu(MainActivity main) {
        // The buttons are tried in this order, and only the first one shown is touched.
        for (int button : new int[]{R.id.menuButton, R.id.menuButton2, R.id.homeButton, R.id.crossButton,
                R.id.backButton2, R.id.backButton}) {
            if (main.findViewById(button).isShown()) {
                touch(main.findViewById(button));
                break;
            }
        }
        // If that touch only went back or home, the drawer is still closed, and the search repeats
        // on the new toolbar.
        if (!((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            openMenu(main);
        }
    }

    /** The side menu's row that shows the title; the last one, as a sub-menu entry follows its namesake group. */
    private static View menuRow(MainActivity main, String title) {
        ViewGroup list = main.findViewById(R.id.menuList);
        View row = null;
        // Only the rows the list currently holds are searched. An entry scrolled out of sight
        // gives null, and touch then fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = AppTestSupport.findText(list.getChildAt(i), title);
            // A later match replaces an earlier one, so a group and a sub-entry with the same
            // title yield the sub-entry's row.
            row = shown != null ? shown : row;
        }
        return row;
    }

    /** A tap at the middle of the view, as the screen reports it, after scrolling it into sight. */
    private void touch(View view) {
        assertTrue("no control to touch", view != null && view.isShown());
        // true makes the scroll immediate instead of animated.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        app.settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is taken in window coordinates: a 200x80 view at (40, 600) is touched at
        // (140, 640).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        View hit = hit(root, (int) x, (int) y);
        // The hit may be the view itself, a clickable parent around it such as a list row, or a
        // clickable child inside it. Any other view means something covers the control.
        assertTrue(name(view) + " is under " + (hit == null ? "nothing" : name(hit)),
                hit == view || isAncestor(hit, view) || isAncestor(view, hit));
        long now = SystemClock.uptimeMillis();
        // Both events use the same point, and an up 50 ms after the down reads as a tap, not a
        // long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Frames are drawn both before and after settling, so animations started by the tap and
        // work posted by it both get to run.
        drawFrames(root);
        app.settle();
        drawFrames(root);
    }

    /** A second of the device's frames: the slides and scrolls that run while the window is drawn move on. */
    private static void drawFrames(View root) {
        // The root must already have a non-zero size, since createBitmap refuses a zero width or
        // height.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty frames of 16 ms each give 960 ms of clock time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(screen));
        }
    }

    /** The top-most clickable view at this place of the window, as a touch finds it. */
    private static View hit(View view, int x, int y) {
        Rect bounds = new Rect();
        // getGlobalVisibleRect returns false when the view is clipped away entirely, so such a
        // view can't take the touch.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        // Children are tried from last to first, because later children draw on top. For a plain
        // view, i starts at -1 and the loop is skipped.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = hit(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) {
                return found;
            }
        }
        // A non-clickable view doesn't stop the search: returning null lets a sibling drawn
        // beneath it be tried.
        return view.isClickable() ? view : null;
    }

    private static boolean isAncestor(View ancestor, View view) {
        // The walk ends at the first parent that isn't a View, the holder at the window's root.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Each control and text of the window is shown at a size and inside its (not scrolling) parent. */
    private static void assertFits(Activity activity) {
        assertFits(activity.getWindow().getDecorView(),
                activity.getClass().getSimpleName() + " " + activity.getTitle());
    }

    private static void assertFits(View window, String screen) {
        List<String> faults = new ArrayList<>();
        check(window, faults);
        // All faults are collected first, so a failure lists every one of them under the screen's
        // name.
        assertEquals(screen, new ArrayList<String>(), faults);
    }

    private static void check(View view, List<String> faults) {
        // A view that isn't VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A control is anything with a click listener, any EditText, or a TextView with text. An
        // empty 0x0 label is not reported, but a 0x0 view with a listener is.
        boolean control = view.hasOnClickListeners() || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (control && (view.getWidth() == 0 || view.getHeight() == 0)) {
            faults.add(name(view) + " is " + view.getWidth() + "x" + view.getHeight());
        }
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // Children of scrolling parents may lie outside them, and zero-sized views are skipped
        // here. Bounds are relative to the parent, so getRight() > parent.getWidth() means the
        // view spills past the right edge.
        if (parent != null && !scrolls(parent) && view.getWidth() > 0 && view.getHeight() > 0
                && (view.getLeft() < 0 || view.getTop() < 0 || view.getRight() > parent.getWidth()
                || view.getBottom() > parent.getHeight())) {
            faults.add(name(view) + " lies outside " + name(parent));
        }
        if (view instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) view;
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                // A closed drawer sits off to the side, so it is checked only while open.
                if (!isDrawer(child) || drawer.isDrawerOpen(child)) {
                    check(child, faults);
                }
            }
        } else if (view instanceof ViewGroup && view.getWidth() > 0 && view.getHeight() > 0) {
            // A group of zero size can show none of its children, so they are checked only when it
            // has a size.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    private static boolean isDrawer(View child) {
        // In DrawerLayout a child with a gravity is a drawer panel, while 0 marks the content.
        return ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0;
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof AbsListView
                || view instanceof android.support.v4.view.ViewPager
                || view instanceof android.support.v7.widget.RecyclerView
                || view instanceof android.support.v4.widget.NestedScrollView;
    }

    private static String name(View view) {
        // View.NO_ID is -1, so only views with a real id get a resource name. A result reads like
        // TextView#appVersionTV followed by the quoted text.
        String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }
}
