package com.fenlerio.sleekapp.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.StubHttp;

/**
 * The account tests' set-up: the backend stand-in (HTTPS, trusted through the run's trust store) with the app pointed
 * at it, the login screen driven as a user would, and waits for the backend's answers, which Retrofit hands to the
 * main thread (stubs.device.DeviceRetrofitPlatform).
 */
final class AccountTestSupport {

    static final String EMAIL = "ann@mail.example";
    static final String PASSWORD = "Secret123@";

    final BackendServer server = new BackendServer();

    /** Starts the stand-in with Ann's account (Nigeria) and points the app's backend setting at it. */
    AccountTestSupport start() throws IOException {
        StubHttp.useStubTrustStore();
        System.setProperty("sleek.backend.url", server.start());
        server.addAccount(EMAIL, PASSWORD, "Ann", "Lee", "NGA");
        return this;
    }

    void stop() {
        server.stop();
        System.clearProperty("sleek.backend.url");
    }

    /** Fills in and sends the login screen; "keep me logged in" ticked when keep is true. */
    static LoginActivity logIn(String email, String password, boolean keep) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        if (keep) {
            login.findViewById(R.id.keepLoginTextView).performClick();
        }
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Logs Ann in and opens the main screen (terms accepted before). */
    MainActivity logInAndOpenMain() {
        LoginActivity login = logIn(EMAIL, PASSWORD, false);
        await("login", login::isFinishing);
        AppPreferences.setTermsAccepted(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Taps a view of the activity's window, then lets the answers in. */
    void click(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        settle();
    }

    /** Taps a button of the dialog shown last. */
    void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        settle();
    }

    /** Picks the row with this text in the list pop-up shown last (the app's PopupMenuHelper). */
    static void pick(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no pop-up shown", popup != null && popup.isShowing());
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main thread until no backend call has come in for a while and nothing is due. */
    void settle() {
        int quiet = 0;
        int calls = server.calls().size();
        while (quiet < 6) {
            idle();
            sleep(40);
            int now = server.calls().size();
            quiet = now == calls && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            calls = now;
        }
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            sleep(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static UNWifiApp app() {
        return (UNWifiApp) RuntimeEnvironment.getApplication();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
