package com.fenlerio.sleekapp.sos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
 * Shared set-up of the SOS and help tests: the backend stand-in with one account, that user logged in through the
 * login screen, the main screen, and waits for the backend's answers (Retrofit hands them to the main thread, see
 * stubs.device.DeviceRetrofitPlatform).
 */
public final class SosTestSupport {

    public static final String EMAIL = "ann@mail.example";
    public static final String PASSWORD = "Secret123";

    public final BackendServer server = new BackendServer();
    public MainActivity main;

    /** Starts the backend stand-in with Ann's account (Nigeria) and points the app at it. */
    public SosTestSupport start() throws IOException {
        StubHttp.useStubTrustStore();
        System.setProperty("sleek.backend.url", server.start());
        server.addAccount(EMAIL, PASSWORD, "Ann", "Lee", "NGA");
        return this;
    }

    public void stop() {
        server.stop();
        System.clearProperty("sleek.backend.url");
    }

    /** Logs Ann in through the login screen, then opens the main screen (terms accepted before). */
    public MainActivity logInAndOpenMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        await("login", login::isFinishing);
        return openMain();
    }

    /** Opens the main screen on Home, as the launcher does once the terms are accepted. */
    public MainActivity openMain() {
        AppPreferences.setTermsAccepted(RuntimeEnvironment.getApplication(), true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Opens a screen as the app's own navigation does, and lets its first answers in. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T show(T fragment, int title) {
        main.changeFragment(fragment, main.getString(title));
        settle();
        return (T) current();
    }

    public Fragment current() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The view of the shown screen (not the toolbar's namesake). */
    public View view(int id) {
        View view = current().getView().findViewById(id);
        return view != null ? view : main.findViewById(id);
    }

    public void click(int id) {
        View view = view(id);
        assertTrue("no view " + main.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        settle();
    }

    /** Taps the view with this id in the row (list item) that shows the text, as in a list of the shown screen. */
    public void clickRow(String text, int id) {
        View shown = findText(current().getView(), text);
        assertTrue("no row " + text, shown != null);
        View row = shown;
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        settle();
    }

    /** The shown view with this text in the tree, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text field in the tree, or null. */
    public static EditText findTextField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findTextField(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps a button (android.R.id.button1 is OK) of the dialog shown last. */
    public void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        settle();
    }

    /** Picks the row with this text in the list pop-up shown last (the app's PopupMenuHelper lists). */
    public void pick(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no pop-up shown", popup != null && popup.isShowing());
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread until no backend call has come in and nothing is due for a while. */
    public void settle() {
        int quiet = 0;
        int calls = server.calls().size();
        while (quiet < 6) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(40);
            int now = server.calls().size();
            quiet = now == calls && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            calls = now;
        }
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static UNWifiApp app() {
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
