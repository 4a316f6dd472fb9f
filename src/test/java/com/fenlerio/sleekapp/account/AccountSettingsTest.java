/*
 * Robolectric tests that drive a logged-in user's settings screens through the real activities and
 * fragments. They check each result on the fake account server or store held by the rule, in the
 * app's saved state, and in toasts and dialogs. Every test starts on Main after the login in
 * setUp. It opens Home's Settings tile, then walks menu entries with the rule's click, type and
 * pick helpers, which settle pending work between steps. Some tests change the default locale or
 * run AsyncTasks on the test's own thread.
 */
package com.fenlerio.sleekapp.account;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.PASSWORD;
import static com.fenlerio.sleekapp.AppTestSupport.app;
import static com.fenlerio.sleekapp.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.UpdateActivity;
import com.fenlerio.sleekapp.activity.adapter.MenuExpandableAdapter;
import com.fenlerio.sleekapp.fragments.ChangePasswordFragment;
import com.fenlerio.sleekapp.fragments.SettingsFragment;
import com.fenlerio.sleekapp.fragments.UpdateAccountFragment;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.fragments.settings.GlobalWifiSettingsFragment;
import com.fenlerio.sleekapp.model.Menu;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings' jobs for a logged-in user: account details, the silent re-login, change password, log out, distance units,
 * About and the update check (with Main's update dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * A fresh rule for each test. It gives the helpers and the fakes the assertions read back:
     * server for account calls and store for the published version.
     */
    @Rule
    public final AppTestSupport t = new AppTestSupport();
    private MainActivity main;

    @Before
    public void setUp() {
        // Kept for getString and for the drawer menu in logOutForgetsTheLogin.
        main = t.logInAndOpenMain();
    }

    /** Home's Settings tile, then these entries in turn. */
    private void openSettings(int... entries) {
        // Home's own tile: a page of its pager (location not enabled) has a settingsButton too.
        ViewGroup home = (ViewGroup) t.current().getView();
        // Only Home's direct children are checked, so a pager page's settingsButton, which sits
        // deeper in the tree, is never clicked.
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getId() == R.id.settingsButton) {
                home.getChildAt(i).performClick();
            }
        }
        // Lets the fragment change run first. On failure, the assert message names the fragment
        // that is showing.
        t.settle();
        assertTrue(String.valueOf(t.current()), t.current() instanceof SettingsFragment);
        // Clicked in the given order, e.g. a menu group and then one of its options.
        for (int entry : entries) {
            t.click(entry);
        }
    }

    @Test
    public void accountDetailsAreLoadedAndSaved() {
        openSettings(R.id.accountDetailMenu, R.id.accountDetailOption);
        assertTrue(t.current() instanceof UpdateAccountFragment);
        assertEquals("Ann", t.text(R.id.firstNameTextView));
        assertEquals(EMAIL, t.text(R.id.emailTextView));
        assertEquals("Nigeria", t.text(R.id.countryTextView));

        // The title comes from a picker, and the server stores it as a number: "Mrs" is saved as
        // 3.
        t.click(R.id.titleTextView);
        t.pick("Mrs");
        // DatePicker months count from zero, so (1990, 4, 17) is 17 May 1990, which the server
        // holds as 1990-05-17T00:00:00.
        pickBirthDate(1990, 4, 17);
        t.type(R.id.phoneNumberEditText, "+2348031234567");
        t.type(R.id.address1EditText, "12 Marina Road");
        t.click(R.id.updateButton);

        JsonObject saved = t.server.accountHolder(EMAIL);
        assertEquals(3, saved.get("Title").getAsInt());
        assertEquals("1990-05-17T00:00:00", saved.get("DateOfBirth").getAsString());
        assertEquals("+2348031234567", saved.get("MobilePhone").getAsString());
        assertEquals("12 Marina Road", saved.get("AddressLine1").getAsString());
        // The locally registered user is updated too, not only the server copy.
        assertEquals("12 Marina Road", app().getRegisteredUser().getAddress1());
        assertEquals(main.getString(R.string.update_successful_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(t.current()), t.current() instanceof SettingsFragment);
    }

    @Test
    public void dateOfBirthPickedOnAGermanDeviceIsKept() {
        // The old default is put back in finally, so the German locale cannot leak into later
        // tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            openSettings(R.id.accountDetailMenu, R.id.accountDetailOption);
            pickBirthDate(1990, 4, 17);
            // The date shows day/month/year with two-digit day and month even under the German
            // locale: 17 May 1990 reads "17/05/1990".
            assertEquals("17/05/1990", t.text(R.id.dobTextView));
        } finally {
            Locale.setDefault(before);
        }
    }

    private void pickBirthDate(int year, int month, int day) {
        t.click(R.id.dobLayout);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(year, month, day);
        // The latest dialog is the date dialog. Its picker is set directly and then confirmed with
        // OK.
        t.tapDialog(R.id.okButton);
    }

    @Test
    public void birthYearMoreThanEightyYearsBackKeepsItsCentury() {
        openSettings(R.id.accountDetailMenu, R.id.accountDetailOption);
        // Month 2 is March, so this is 2 March 1940. The test checks that the year stays 1940 on
        // the first save and after the form is fetched and sent back.
        pickBirthDate(1940, 2, 2);
        t.type(R.id.phoneNumberEditText, "+2348031234567");
        t.click(R.id.updateButton);
        assertEquals("1940-03-02T00:00:00", t.server.accountHolder(EMAIL).get("DateOfBirth").getAsString());

        // Fetched again and sent back unchanged.
        t.click(R.id.accountDetailMenu);
        t.click(R.id.accountDetailOption);
        assertTrue(t.current() instanceof UpdateAccountFragment);
        // No field is edited, so the date the server sends back must be submitted as it came.
        t.click(R.id.updateButton);
        assertEquals("1940-03-02T00:00:00", t.server.accountHolder(EMAIL).get("DateOfBirth").getAsString());
    }

    @Test
    public void updateThatCannotBeBuiltHidesTheLoader() {
        // The fetch fails, so the form shows no country to send.
        t.server.stop();
        // With the server stopped, the fetch fails and the form has no country.
        openSettings(R.id.accountDetailMenu, R.id.accountDetailOption);
        pickBirthDate(1990, 4, 17);
        t.type(R.id.phoneNumberEditText, "+2348031234567");
        // Clears the toast from the failed fetch, so the toast checked below comes from the update
        // tap.
        ShadowToast.reset();
        t.click(R.id.updateButton);
        // The loader dialog must be closed even though no request was sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAnsweredAfterTheScreenIsRebuiltIsShown() {
        openSettings(R.id.accountDetailMenu, R.id.accountDetailOption);
        pickBirthDate(1990, 4, 17);
        t.type(R.id.phoneNumberEditText, "+2348031234567");
        // performClick, not t.click, so nothing settles before the rebuild and the call is still
        // pending when the activity is recreated.
        t.view(R.id.updateButton).performClick();
        // The screen turns while the call is under way.
        main.recreate();
        // Lets the pending answer arrive after the rebuild. The success toast must still appear.
        AppTestSupport.idle();
        t.settle();
        assertEquals(main.getString(R.string.update_successful_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenIsRenewedSilentlyAndTheCallRetried() {
        // The next authorised call gets an expired-token answer.
        t.server.expireTokens();
        openSettings(R.id.accountDetailMenu, R.id.accountDetailOption);

        assertEquals("Ann", t.text(R.id.firstNameTextView));
        List<String> calls = t.server.calls();
        // Only the last three calls are compared, which leaves out those made during login. They
        // are the failed fetch, the re-login and the retried fetch.
        assertEquals(List.of("AccountHolderService.svc/GetAccountHolder",
                        "AuthenticationService.svc/LoginWithIdentifierExtended", "AccountHolderService.svc/GetAccountHolder"),
                calls.subList(calls.size() - 3, calls.size()));
    }

    @Test
    public void changedPasswordLogsIn() {
        openSettings(R.id.accountDetailMenu, R.id.changePasswordOption);
        assertTrue(t.current() instanceof ChangePasswordFragment);
        t.type(R.id.oldPasswordEditText, PASSWORD);
        t.type(R.id.newPasswordEditText, "Newpass456@");
        t.type(R.id.retypePasswordEditText, "Newpass456@");
        t.click(R.id.submitButton);
        assertEquals(main.getString(R.string.password_update_success_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(t.current()), t.current() instanceof SettingsFragment);

        // A fresh login with the new password must succeed, and the login activity finishes when
        // it does.
        LoginActivity login = AppTestSupport.logIn(EMAIL, "Newpass456@", false);
        await("login with the new password", login::isFinishing);
    }

    @Test
    public void logOutForgetsTheLogin() {
        MenuExpandableAdapter menu = (MenuExpandableAdapter)
                ((ExpandableListView) main.findViewById(R.id.menuList)).getExpandableListAdapter();
        // The log-out entry is the drawer menu's last group.
        Menu last = (Menu) menu.getGroup(menu.getGroupCount() - 1);
        assertTrue(last.isLogoutMenu());
        menu.onMenuItemClicked(last, menu.getGroupCount() - 1);
        // button1 is the positive button of the confirmation dialog.
        t.tapDialog(android.R.id.button1);

        String message = main.getString(R.string.logout_successful_msg);
        // The log-out completes later, so the test waits for its toast.
        await("the log-out", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().getLoginResponse());
        assertFalse(AppPreferences.checkIfUserLoggedIn(app()));
        assertTrue(t.current() instanceof HomeDashboardFragment);
        // The adapter is read again because the menu is rebuilt after log-out. Its last group is
        // now the login entry.
        menu = (MenuExpandableAdapter) ((ExpandableListView) main.findViewById(R.id.menuList)).getExpandableListAdapter();
        assertTrue(((Menu) menu.getGroup(menu.getGroupCount() - 1)).isLoginMenu());
    }

    /** Taps the screen where the text shows: the touch goes to the first clickable view from the text up. */
    private void tapText(int text) {
        View view = AppTestSupport.findText(t.current().getView(), main.getString(text));
        // Climbs the parents until a clickable view is found, stopping at the fragment's root view
        // so the walk never leaves the fragment.
        while (!view.isClickable() && view != t.current().getView()) {
            view = (View) view.getParent();
        }
        view.performClick();
        t.settle();
    }

    private boolean checked(int id) {
        // The unit options are switches, so the cast reads their checked state.
        return ((CompoundButton) t.view(id)).isChecked();
    }

    @Test
    public void distanceUnitsAreChosenByTappingAndKept() {
        openSettings(R.id.wifiSettingsMenu, R.id.distanceUnitsOption);
        // Tapping the label sets the unit. A new fragment is then shown to check that the choice
        // was saved and not just shown.
        tapText(R.string.ui_km_switch);
        t.show(new GlobalWifiSettingsFragment(), R.string.global_wi_fi_settings);
        assertTrue(checked(R.id.kmSwitch) && !checked(R.id.automaticSwitch) && !checked(R.id.milesSwitch));
        tapText(R.string.ui_miles_switch);
        assertTrue(checked(R.id.milesSwitch) && !checked(R.id.kmSwitch));
        assertEquals(main.getString(R.string.mi_value), AppPreferences.getDistanceMeasurementUnit(app()));

        // Automatic resolves the unit from the default locale. Both English locales, US and GB,
        // must give miles and German must give km. The locale is named in the assert message.
        for (Locale locale : new Locale[]{new Locale("en", "US"), new Locale("en", "GB"), new Locale("de", "DE")}) {
            Locale.setDefault(locale);
            tapText(R.string.ui_automatic_switch);
            assertEquals(locale.toString(), main.getString(locale.getLanguage().equals("en") ? R.string.mi_value
                    : R.string.km_value), AppPreferences.getDistanceMeasurementUnit(app()));
        }
        t.show(new GlobalWifiSettingsFragment(), R.string.global_wi_fi_settings);
        assertTrue(checked(R.id.automaticSwitch) && !checked(R.id.milesSwitch));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        openSettings(R.id.aboutAppMenu);
        // The About screen shows the installed app's version, 1.7.2.
        assertEquals("1.7.2", t.text(R.id.appVersionTV));
    }

    /** Settings' update check (App info open): its screen shows the text of this state once the answer is in. */
    private void assertUpdateCheckShows(int state) {
        t.click(R.id.checkUpdateOption);
        // The check opens UpdateActivity. Its decor view holds the whole screen, so the text
        // search covers every view.
        View screen = AppTestSupport.open(t.main, UpdateActivity.class).getWindow().getDecorView();
        // The answer comes later, so the test waits for the state's text. The checking text must
        // then be gone.
        await("the update check", () -> AppTestSupport.findText(screen, main.getString(state)) != null);
        assertNull(AppTestSupport.findText(screen, main.getString(R.string.ui_check_update_text)));
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        // android.R.id.message is the message view of a platform or AppCompat dialog.
        return AppTestSupport.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    @Test
    public void newerStoreVersionIsOffered() {
        // The update checks run on the test's thread, so Main's are done once it is open.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The store reports 1.8 against the installed 1.7.2. Settings must offer the update, and
        // Main's dialog must use the minor message.
        t.store.setVersion(app().getPackageName(), "1.8");
        openSettings(R.id.appInfoMenu);
        assertUpdateCheckShows(R.string.ui_update_available_text);
        t.openMain();
        assertEquals(main.getString(R.string.minor_app_update_msg), dialogMessage());

        // A store version of 2.0 must switch Main's dialog to the major message.
        t.store.setVersion(app().getPackageName(), "2.0");
        t.openMain();
        assertEquals(main.getString(R.string.major_app_update_msg), dialogMessage());
    }

    @Test
    public void sameOrUnreadableStoreVersionIsUpToDate() {
        // On the test's thread, a fault of the checks would throw here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A store version equal to the installed one is up to date.
        t.store.setVersion(app().getPackageName(), "1.7.2");
        t.openMain();
        openSettings(R.id.appInfoMenu);
        assertUpdateCheckShows(R.string.ui_app_updated_text);

        // With the store stopped, its version can't be read, and the app must still report up to
        // date.
        t.store.stop();
        t.openMain();
        openSettings(R.id.appInfoMenu);
        assertUpdateCheckShows(R.string.ui_app_updated_text);
        // Main must not have shown an update AlertDialog in either case.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("Main's update dialog", dialog instanceof AlertDialog);
        }
    }
}
