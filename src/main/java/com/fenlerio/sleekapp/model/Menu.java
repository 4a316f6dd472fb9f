/*
 * Builds the side-menu model: getMenuItemList assembles an ordered list of top-level groups from
 * string and drawable resources and the app's login state, and each group or SubMenu row holds the
 * fragment class to open. Screens are created lazily by reflection through the shared newScreen
 * helper, so building the list creates no fragments. A group holds either a screen class or a
 * non-empty SubMenu list, never both, and isHasSubMenu relies on this to tell them apart. The
 * login and logout entries hold neither and are marked by flags instead.
 */
package com.fenlerio.sleekapp.model;

import android.app.Fragment;
import android.content.Context;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.SettingsFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the side menu. A group either opens a screen itself or only expands its sub menus;
 * the login and logout groups open no screen and are handled by MainActivity.
 */
public class Menu {

    private String title;
    private String toolbarTitle;
    /**
     * Null for groups built with the sub-menu constructor and for the login and logout entries.
     */
    private Class<? extends Fragment> screen;
    /**
     * Starts empty so that single-screen groups report no sub menus. The sub-menu constructor
     * replaces it with the caller's list itself, not a copy.
     */
    private List<SubMenu> subMenus = new ArrayList<>();
    private boolean loginMenu;
    private boolean logoutMenu;

    /**
     * Used for single-screen groups and, with a null screen and toolbar title, for the login and
     * logout entries.
     */
    private Menu(String title, Class<? extends Fragment> screen, String toolbarTitle) {
        this.title = title;
        this.screen = screen;
        this.toolbarTitle = toolbarTitle;
    }

    /**
     * Leaves screen and toolbarTitle null, so getScreen returns null and the sub menus must supply
     * the titles.
     */
    private Menu(String title, List<SubMenu> subMenus) {
        this.title = title;
        this.subMenus = subMenus;
    }

    /**
     * Builds the menu for the current login state: Logout when the app holds a login response,
     * Login otherwise. The login-gated screens stay listed; MainActivity sends a logged-out user to
     * LoginActivity when one is picked. My SOS is marked as needing activation while the user's
     * SOS subscription is still NEW.
     */
    public static ArrayList<Menu> getMenuItemList(Context context) {
        UNWifiApp app = (UNWifiApp) context.getApplicationContext();
        // Only the presence of a login response decides the state; the registered user is
        // consulted solely for the SOS flag.
        boolean loggedIn = app.getLoginResponse() != null;
        User user = app.getRegisteredUser();
        // Each operand guards the next. For example, a logged-in state with a null registered user
        // gives false without calling hasNewSOSSubscription, and a logged-out user gives false
        // whatever the subscription.
        boolean sosNeedsActivation = loggedIn && user != null && User.hasNewSOSSubscription(user);

        ArrayList<Menu> menus = new ArrayList<>();
        // List order is display order: home, the Wi-Fi group, the SOS group, the shop group,
        // settings, help and support, then the login or logout entry last.
        menus.add(new Menu(context.getString(R.string.home_toolbar_title), HomeDashboardFragment.class,
                context.getString(R.string.home_toolbar_title)));

        List<SubMenu> wifiSubMenus = new ArrayList<>();
        wifiSubMenus.add(new SubMenu(context.getString(R.string.hotspot_map_sub_menu_title), R.drawable.location_pin,
                HotspotLocatorFragment.class, context.getString(R.string.locate_a_hotspot_toolbar_title), false));
        wifiSubMenus.add(new SubMenu(context.getString(R.string.buy_wifi_sub_menu_title), R.drawable.wifi_orange,
                WifiShopFragment.class, context.getString(R.string.buy_wifi_sub_menu_title), false));
        wifiSubMenus.add(new SubMenu(context.getString(R.string.mywifi_toolbar_title), R.drawable.my_wifi_light,
                MyWifiFragment.class, context.getString(R.string.mywifi_toolbar_title), false));
        menus.add(new Menu(context.getString(R.string.global_wifi_menu_title), wifiSubMenus));

        List<SubMenu> sosSubMenus = new ArrayList<>();
        // Only this row can carry the activation flag; every other row passes false.
        sosSubMenus.add(new SubMenu(context.getString(R.string.my_sos_sub_menu_title), R.drawable.alert_light,
                SosAlertsFragment.class, context.getString(R.string.my_sos_sub_menu_title), sosNeedsActivation));
        sosSubMenus.add(new SubMenu(context.getString(R.string.sos_alerts_board), R.drawable.alert_2,
                SosAlertBoardFragment.class, context.getString(R.string.sos_alerts_board), false));
        sosSubMenus.add(new SubMenu(context.getString(R.string.alert_message_inbox), R.drawable.mail_black_chubb,
                SosAlertInboxFragment.class, context.getString(R.string.alert_message_inbox), false));
        menus.add(new Menu(context.getString(R.string.sos_menu_title), sosSubMenus));

        List<SubMenu> shopSubMenus = new ArrayList<>();
        shopSubMenus.add(new SubMenu(context.getString(R.string.shop_menu_title), R.drawable.wifi_orange,
                ShopFragment.class, context.getString(R.string.shop_menu_title), false));
        shopSubMenus.add(new SubMenu(context.getString(R.string.shopping_cart_menu_title), R.drawable.alert_2,
                ShoppingCartFragment.class, context.getString(R.string.shopping_cart_menu_title), false));
        // The shop group and its first row use the same resource string as their title.
        menus.add(new Menu(context.getString(R.string.shop_menu_title), shopSubMenus));

        // Their toolbar titles are the fragment tags that MainActivity.onRequestPermissionsResult
        // looks up.
        menus.add(new Menu(context.getString(R.string.settings_toolbar_title), SettingsFragment.class,
                context.getString(R.string.settings_toolbar_title)));
        menus.add(new Menu(context.getString(R.string.help_and_support_menu_title), HelpAndSupportFragment.class,
                context.getString(R.string.help_and_support_toolbar_title)));

        if (loggedIn) {
            // A null screen and toolbar title mean getScreen returns null; the flag is what marks
            // the entry.
            Menu logout = new Menu(context.getString(R.string.logout_menu_title), null, null);
            logout.logoutMenu = true;
            menus.add(logout);
        } else {
            Menu login = new Menu(context.getString(R.string.login_menu_title), null, null);
            login.loginMenu = true;
            menus.add(login);
        }
        return menus;
    }

    /**
     * Makes a new instance on every call, so a screen picked twice is never added to the back stack
     * twice. Null for groups that open no screen.
     */
    public Fragment getScreen() {
        return newScreen(screen);
    }

    public List<SubMenu> getSubMenus() {
        return subMenus;
    }

    public String getTitle() {
        return title;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    /**
     * True only for groups made with the sub-menu constructor and a non-empty list.
     */
    public boolean isHasSubMenu() {
        return !subMenus.isEmpty();
    }

    public boolean isLoginMenu() {
        return loginMenu;
    }

    public boolean isLogoutMenu() {
        return logoutMenu;
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor on the fragment class. A
     * failure is rethrown unchecked, so a bad entry crashes when it is picked rather than when the
     * menu is built.
     */
    private static Fragment newScreen(Class<? extends Fragment> screen) {
        if (screen == null) {
            return null;
        }
        try {
            return screen.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A child row of a group: its icon is a drawable resource id. A row that requires activation
     * is drawn highlighted with the activation label.
     */
    public static class SubMenu {

        private String title;
        private int icon;
        private Class<? extends Fragment> screen;
        private String toolbarTitle;
        /**
         * Set only for the My SOS row, from the login and subscription check in getMenuItemList.
         */
        private boolean requiresActivation;

        /**
         * Private, so rows are created only by getMenuItemList.
         */
        private SubMenu(String title, int icon, Class<? extends Fragment> screen, String toolbarTitle, boolean requiresActivation) {
            this.title = title;
            this.icon = icon;
            this.screen = screen;
            this.toolbarTitle = toolbarTitle;
            this.requiresActivation = requiresActivation;
        }

        public int getIcon() {
            return icon;
        }

        /**
         * A new instance on every call, like Menu.getScreen().
         */
        public Fragment getScreen() {
            return newScreen(screen);
        }

        public String getTitle() {
            return title;
        }

        public String getToolbarTitle() {
            return toolbarTitle;
        }

        public boolean isRequiresActivation() {
            return requiresActivation;
        }
    }
}
