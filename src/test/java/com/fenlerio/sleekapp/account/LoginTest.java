/*
 * Drives the login and forgot-password screens against the rule's test server. restart imitates a
 * new process: in-memory login state is dropped while stored preferences stay, so only what the
 * app persisted decides where the launcher leads. Asynchronous results are awaited by polling the
 * latest toast, the latest dialog or whether the activity is finishing.
 */
package com.fenlerio.sleekapp.account;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.PASSWORD;
import static com.fenlerio.sleekapp.AppTestSupport.app;
import static com.fenlerio.sleekapp.AppTestSupport.await;
import static com.fenlerio.sleekapp.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.ForgotPassword;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.AppStart;

/** The login screen: log in, a wrong password, "keep me logged in" across a restart, and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    /** A new process: the app's memory is gone, the launcher runs the splash, then the main screen. */
    private static Activity restart() {
        // Only in-memory copies are cleared; stored preferences survive, as they would across a
        // real restart.
        app().setLoginResponse(null);
        app().setRegisteredUser(null);
        // Accepting the terms beforehand keeps the splash from routing the restart to the terms
        // screen.
        AppPreferences.setTermsAccepted(app(), true);
        // Two seconds let the splash move on, and the activity it opens is returned.
        return AppStart.follow(AppStart.open(AppStart.launcherIntent()), Duration.ofSeconds(2));
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        LoginActivity login = logIn(EMAIL, "Wrong123@", false);
        String message = login.getString(R.string.incorrect_email_or_password);
        await("the message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The login screen stays open for another try.
        assertFalse(login.isFinishing());
        assertNull(app().getLoginResponse());
    }

    @Test
    public void keepMeLoggedInDecidesWhetherARestartLogsOut() {
        LoginActivity login = logIn(EMAIL, PASSWORD, false);
        await("login", login::isFinishing);
        assertNotNull(app().getLoginResponse());
        restart();
        // Without keep-me-logged-in, no login survives the restart.
        assertNull(app().getLoginResponse());

        login = logIn(EMAIL, PASSWORD, true);
        await("login", login::isFinishing);
        // RESULT_OK tells the caller that the login succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = app().getLoginResponse().getTokenId();
        assertNotNull(token);
        // With keep-me-logged-in, the launcher goes straight to Main, and the same token and user
        // are read back from storage.
        assertTrue(restart() instanceof MainActivity);
        assertEquals(token, app().getLoginResponse().getTokenId());
        assertEquals(EMAIL, app().getRegisteredUser().getEmail());
    }

    @Test
    public void forgotPasswordSendsANewOneThatLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, next).setup().get();
        ((EditText) forgot.findViewById(R.id.emailEditText)).setText(EMAIL);
        forgot.findViewById(R.id.resetButton).performClick();

        String confirmation = forgot.getString(R.string.reset_pass_success_msg);
        // The dialog may not exist yet, or may be a different one, so each poll checks for null
        // before reading its message.
        await("the confirmation", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
            return text != null && confirmation.equals(text.getText().toString());
        });
        // The server stub returns the password it mailed, which must then work for an ordinary
        // login.
        String mailed = t.server.resetPasswordOf(EMAIL);
        assertNotNull(mailed);

        LoginActivity again = logIn(EMAIL, mailed, false);
        await("login with the mailed password", again::isFinishing);
    }
}
