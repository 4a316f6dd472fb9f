package com.fenlerio.sleekapp.account;

import static com.fenlerio.sleekapp.account.AccountTestSupport.EMAIL;
import static com.fenlerio.sleekapp.account.AccountTestSupport.PASSWORD;
import static com.fenlerio.sleekapp.account.AccountTestSupport.app;
import static com.fenlerio.sleekapp.account.AccountTestSupport.await;
import static com.fenlerio.sleekapp.account.AccountTestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.adapter.MenuExpandableAdapter;
import com.fenlerio.sleekapp.fragments.ChangePasswordFragment;
import com.fenlerio.sleekapp.fragments.SettingsFragment;
import com.fenlerio.sleekapp.fragments.UpdateAccountFragment;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.model.Menu;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.util.List;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Settings' account jobs for a logged-in user: account details, the silent re-login, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private final AccountTestSupport t = new AccountTestSupport();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        t.start();
        main = t.logInAndOpenMain();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private Fragment current() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A view of the shown screen (not a namesake in the toolbar). */
    private View view(int id) {
        View view = current().getView().findViewById(id);
        return view != null ? view : main.findViewById(id);
    }

    private void click(int id) {
        View view = view(id);
        assertTrue("no view " + main.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        t.settle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Home's Settings tile, then the account entries. */
    private void openAccountEntry(int option) {
        // Home's own tile: a page of its pager (location not enabled) has a settingsButton too.
        ViewGroup home = (ViewGroup) current().getView();
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getId() == R.id.settingsButton) {
                home.getChildAt(i).performClick();
            }
        }
        t.settle();
        assertTrue(String.valueOf(current()), current() instanceof SettingsFragment);
        click(R.id.accountDetailMenu);
        click(option);
    }

    @Test
    public void accountDetailsAreLoadedAndSaved() {
        openAccountEntry(R.id.accountDetailOption);
        assertTrue(current() instanceof UpdateAccountFragment);
        assertEquals("Ann", text(R.id.firstNameTextView));
        assertEquals(EMAIL, text(R.id.emailTextView));
        assertEquals("Nigeria", text(R.id.countryTextView));

        click(R.id.titleTextView);
        pick("Mrs");
        click(R.id.dobLayout);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(1990, 4, 17);
        t.tapDialog(R.id.okButton);
        type(R.id.phoneNumberEditText, "+2348031234567");
        type(R.id.address1EditText, "12 Marina Road");
        click(R.id.updateButton);

        JsonObject saved = t.server.accountHolder(EMAIL);
        assertEquals(3, saved.get("Title").getAsInt());
        assertEquals("1990-05-17T00:00:00", saved.get("DateOfBirth").getAsString());
        assertEquals("+2348031234567", saved.get("MobilePhone").getAsString());
        assertEquals("12 Marina Road", saved.get("AddressLine1").getAsString());
        assertEquals("12 Marina Road", app().getRegisteredUser().getAddress1());
        assertEquals(main.getString(R.string.update_successful_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(current()), current() instanceof SettingsFragment);
    }

    @Test
    public void expiredTokenIsRenewedSilentlyAndTheCallRetried() {
        t.server.expireTokens();
        openAccountEntry(R.id.accountDetailOption);

        assertEquals("Ann", text(R.id.firstNameTextView));
        List<String> calls = t.server.calls();
        assertEquals(List.of("AccountHolderService.svc/GetAccountHolder",
                        "AuthenticationService.svc/LoginWithIdentifierExtended", "AccountHolderService.svc/GetAccountHolder"),
                calls.subList(calls.size() - 3, calls.size()));
    }

    @Test
    public void changedPasswordLogsIn() {
        openAccountEntry(R.id.changePasswordOption);
        assertTrue(current() instanceof ChangePasswordFragment);
        type(R.id.oldPasswordEditText, PASSWORD);
        type(R.id.newPasswordEditText, "Newpass456@");
        type(R.id.retypePasswordEditText, "Newpass456@");
        click(R.id.submitButton);
        assertEquals(main.getString(R.string.password_update_success_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(current()), current() instanceof SettingsFragment);

        LoginActivity login = AccountTestSupport.logIn(EMAIL, "Newpass456@", false);
        await("login with the new password", login::isFinishing);
    }

    @Test
    public void logOutForgetsTheLogin() {
        MenuExpandableAdapter menu = (MenuExpandableAdapter)
                ((ExpandableListView) main.findViewById(R.id.menuList)).getExpandableListAdapter();
        Menu last = (Menu) menu.getGroup(menu.getGroupCount() - 1);
        assertTrue(last.isLogoutMenu());
        menu.onMenuItemClicked(last, menu.getGroupCount() - 1);
        t.tapDialog(android.R.id.button1);

        String message = main.getString(R.string.logout_successful_msg);
        await("the log-out", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().getLoginResponse());
        assertFalse(AppPreferences.checkIfUserLoggedIn(app()));
        assertTrue(current() instanceof HomeDashboardFragment);
        menu = (MenuExpandableAdapter) ((ExpandableListView) main.findViewById(R.id.menuList)).getExpandableListAdapter();
        assertTrue(((Menu) menu.getGroup(menu.getGroupCount() - 1)).isLoginMenu());
    }
}
