package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ClaimWifiPassFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.model.HistoricalPass;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi passes after purchase: My Wi-Fi's tabs, voucher claims, activation and the Wi-Fi home card. */
@RunWith(RobolectricTestRunner.class)
public class PassesTest {

    private static final String EMAIL = WifiTestSupport.EMAIL;

    private final WifiTestSupport app = new WifiTestSupport();

    @Before
    public void setUp() throws Exception {
        app.start().logInAndOpenMain();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void myWifiShowsTheCurrentPassTheHistoryAndTheVouchers() {
        app.server.expirePass(app.server.addPass(EMAIL, "WIFI-1", true));
        app.server.addPass(EMAIL, "WIFI-30", true);
        app.server.addVoucherOf(EMAIL, "WIFI-7");
        MyWifiFragment myWifi = app.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);

        View current = tab(myWifi, 0).getView();
        assertEquals("Wi-Fi Pass 30 Days", text(current, R.id.wifiPassTextView));
        assertEquals("30", text(current, R.id.daysRemainingTextView));
        assertEquals(app.main.getString(R.string.active_text), text(current, R.id.activeButton));

        ExpandableListView history = tab(myWifi, 1).getView().findViewById(R.id.historicalPassesList);
        assertEquals(1, history.getExpandableListAdapter().getGroupCount());
        assertEquals("Wi-Fi Pass 1 Day",
                ((HistoricalPass) history.getExpandableListAdapter().getGroup(0)).getHistoricalPassName());

        ((ViewPager) app.view(R.id.viewpager)).setCurrentItem(2);
        app.settle();
        RecyclerView vouchers = tab(myWifi, 2).getView().findViewById(R.id.sosVouchersList);
        assertEquals(1, vouchers.getAdapter().getItemCount());
    }

    @Test
    public void voucherCodeClaimsAPassAndAWrongCodeIsRefused() {
        app.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);
        ((ViewPager) app.view(R.id.viewpager)).setCurrentItem(2);
        app.settle();

        app.type(R.id.voucherCodeET, "NOSUCHCODE");
        app.click(R.id.claimButton);
        app.tapDialog(android.R.id.button1);
        assertEquals(app.main.getString(R.string.invalid_voucher), ShadowToast.getTextOfLatestToast());

        app.type(R.id.voucherCodeET, "WIFI7GIFT");
        app.click(R.id.claimButton);
        app.tapDialog(android.R.id.button1);
        assertTrue(app.current() instanceof ClaimWifiPassFragment);
        assertTrue(app.view(R.id.claimWifiContentLayout).isShown());
        assertEquals("Wi-Fi Pass 7 Days", text(app.current().getView(), R.id.passDaysTV));
    }

    @Test
    public void activateNowStartsANewPass() {
        app.server.addPass(EMAIL, "WIFI-7", false);
        app.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);
        assertEquals(app.main.getString(R.string.activate_now_text), text(app.current().getView(), R.id.activeButton));

        app.click(R.id.activeButton);
        assertTrue(app.server.calls().contains("AccountHolderService.svc/UpdateWiFiSubscription"));
        app.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);
        assertEquals(app.main.getString(R.string.active_text), text(app.current().getView(), R.id.activeButton));
    }

    @Test
    public void wifiHomeShowsTheDaysLeftOfThePass() {
        app.server.addPass(EMAIL, "WIFI-7", true);
        app.show(new WifiHomeFragment(), R.string.global_wifi_menu_title);
        assertEquals("7", text(app.current().getView(), R.id.dayCountText));
        assertEquals("Wi-Fi Pass 7 Days", text(app.current().getView(), R.id.wifiPassPlanName));
    }

    @Test
    public void claimedPassThatStartsLaterIsPolledUntilActive() {
        app.server.setVoucherPassesStartNow(false);
        app.server.addVoucherOf(EMAIL, "WIFI-30");
        app.show(new WifiHomeFragment(), R.string.global_wifi_menu_title);
        app.click(R.id.claimButton);
        app.tapDialog(android.R.id.button1);
        assertTrue(app.current() instanceof ClaimWifiPassFragment);
        assertTrue(app.view(R.id.claimWifiDelayLayout).isShown());

        app.server.startPass(app.server.passRefNrs(EMAIL).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        app.settle();
        assertTrue(app.view(R.id.claimWifiContentLayout).isShown());
        assertEquals("Wi-Fi Pass 30 Days", text(app.current().getView(), R.id.passDaysTV));
    }

    private static Fragment tab(MyWifiFragment myWifi, int index) {
        ViewPager pager = myWifi.getView().findViewById(R.id.viewpager);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
