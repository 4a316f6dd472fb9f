package com.fenlerio.sleekapp.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.shop.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.StubHttp;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        StubHttp.useStubTrustStore();
        BackendServer server = new BackendServer();
        System.setProperty("sleek.backend.url", server.start());
        server.addAccount("a@b.example", "Passw0rd!", "Ada", "Obi", "NGA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("a@b.example");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Passw0rd!");
        login.findViewById(R.id.loginButton).performClick();
        for (int i = 0; i < 200 && !login.isFinishing(); i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("PROBE login finished " + login.isFinishing() + " " + server.calls());
        main.changeFragment(new ShopFragment(), "Shop");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 40; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("PROBE calls " + server.calls());
        Spinner s = (Spinner) main.findViewById(R.id.durationSpinner);
        System.out.println("PROBE spinner " + (s == null ? null : s.getAdapter()));
    }
}
