/*
 * Stand-in for the Android device: runs the app under Robolectric from the manifest's launcher, as a person would
 * (splash, terms accepted, then the main screen on Home), and prints each screen it reaches with its title and
 * visible texts. Start: see the README ("Start the app").
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.StubHttp;
import stubs.hotspots.HotspotLookupServer;
import stubs.store.StorePageServer;

public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Drive.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the backend, hotspot look-up and store page stand-ins on 127.0.0.1 and points the app at them (its
     * base-URL settings, and the run's trust store for their certificate). The store has no page of the app.
     */
    public static BackendServer startServers() {
        try {
            StubHttp.useStubTrustStore();
            BackendServer backend = new BackendServer();
            System.setProperty("sleek.backend.url", backend.start());
            System.setProperty("sleek.hotspots.url", new HotspotLookupServer().start());
            System.setProperty("sleek.store.url", new StorePageServer().start());
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity that the manifest names (MAIN/LAUNCHER). */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_ALL).activityInfo;
        return intent.setClassName(info.packageName, info.name);
    }

    /** Starts the activity that the intent names, shown and resumed, and prints it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's clock run, then follows the activity it started next, if any. */
    public static Activity follow(Activity from, Duration wait) {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /** The activity's title (the toolbar's where it has one) and its visible texts. */
    public static String describe(Activity activity) {
        CharSequence title = activity.getTitle();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        return "[" + activity.getClass().getSimpleName() + "] " + title + " | "
                + String.join(" | ", visibleTexts(activity.getWindow().getDecorView()));
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("SCREEN " + describe(activity));
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Drive {
        @Test
        public void start() {
            startServers();
            Activity splash = open(launcherIntent());
            Activity terms = follow(splash, Duration.ofSeconds(2));
            terms.findViewById(com.fenlerio.sleekapp.R.id.termsConditionView1).performClick();
            terms.findViewById(com.fenlerio.sleekapp.R.id.acceptButton).performClick();
            follow(terms, Duration.ZERO);
        }
    }
}
