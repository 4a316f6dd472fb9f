/*
 * Covers Wi-Fi passes after purchase through the rule t and its test server. Each test seeds
 * passes or vouchers for EMAIL, shows a Wi-Fi screen and checks its views or the calls the server
 * received. setUp logs in first with the rule's true option, so the seeding happens after login
 * and takes effect when a screen is shown and loads. tab reaches a My Wi-Fi page through the
 * pager's adapter, because the pages are fragments that share view ids.
 */
package com.fenlerio.sleekapp.wifi;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ClaimWifiPassFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.model.HistoricalPass;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi passes after purchase: My Wi-Fi's tabs, voucher claims, activation and the Wi-Fi home card. */
@RunWith(RobolectricTestRunner.class)
public class PassesTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        t.logInAndOpenMain(true);
    }

    @Test
    public void myWifiShowsTheCurrentPassTheHistoryAndTheVouchers() {
        // expirePass takes the reference that addPass returns. The one-day pass ends, and the
        // 30-day pass stays current.
        t.server.expirePass(t.server.addPass(EMAIL, "WIFI-1", true));
        t.server.addPass(EMAIL, "WIFI-30", true);
        t.server.addVoucherOf(EMAIL, "WIFI-7");
        MyWifiFragment myWifi = t.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);

        // Tab 0 is the current pass, tab 1 the history and tab 2 the vouchers.
        View current = tab(myWifi, 0).getView();
        assertEquals("Wi-Fi Pass 30 Days", text(current.findViewById(R.id.wifiPassTextView)));
        // A fresh 30-day pass shows 30 days remaining.
        assertEquals("30", text(current.findViewById(R.id.daysRemainingTextView)));
        assertEquals(t.main.getString(R.string.active_text), text(current.findViewById(R.id.activeButton)));

        ExpandableListView history = tab(myWifi, 1).getView().findViewById(R.id.historicalPassesList);
        // Only the ended pass counts as history.
        assertEquals(1, history.getExpandableListAdapter().getGroupCount());
        assertEquals("Wi-Fi Pass 1 Day",
                ((HistoricalPass) history.getExpandableListAdapter().getGroup(0)).getHistoricalPassName());

        ((ViewPager) t.view(R.id.viewpager)).setCurrentItem(2);
        // The vouchers page is made current and settled before its list is read.
        t.settle();
        RecyclerView vouchers = tab(myWifi, 2).getView().findViewById(R.id.sosVouchersList);
        assertEquals(1, vouchers.getAdapter().getItemCount());
    }

    @Test
    public void anEndedPassListedAfterTheActiveOneLeavesTheActivePassShown() {
        t.server.addPass(EMAIL, "WIFI-30", true);
        // This is the reverse of the order in the test above: the ended pass is added last, and
        // the current tab must still show the live pass.
        t.server.expirePass(t.server.addPass(EMAIL, "WIFI-1", true));
        MyWifiFragment myWifi = t.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);

        View current = tab(myWifi, 0).getView();
        assertEquals(View.VISIBLE, current.findViewById(R.id.currentPassLayout).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.contentNotAvailableLayout).getVisibility());
        assertEquals("Wi-Fi Pass 30 Days", text(current.findViewById(R.id.wifiPassTextView)));
    }

    @Test
    public void voucherCodeClaimsAPassAndAWrongCodeIsRefused() {
        t.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);
        // no pass: the Current pass tab offers no pass controls
        assertFalse(t.view(R.id.activeButton).isShown());
        ((ViewPager) t.view(R.id.viewpager)).setCurrentItem(2);
        t.settle();

        // An unknown code is refused, with a toast shown after confirming.
        t.type(R.id.voucherCodeET, "NOSUCHCODE");
        t.click(R.id.claimButton);
        t.tapDialog(android.R.id.button1);
        assertEquals(t.main.getString(R.string.invalid_voucher), ShadowToast.getTextOfLatestToast());

        // A second code, claimed the same way, leads to ClaimWifiPassFragment showing a seven-day
        // pass.
        t.type(R.id.voucherCodeET, "WIFI7GIFT");
        t.click(R.id.claimButton);
        t.tapDialog(android.R.id.button1);
        assertTrue(t.current() instanceof ClaimWifiPassFragment);
        assertTrue(t.view(R.id.claimWifiContentLayout).isShown());
        assertEquals("Wi-Fi Pass 7 Days", t.text(R.id.passDaysTV));
    }

    @Test
    public void activateNowStartsANewPass() {
        // A pass added with false is bought but not started, so the button reads Activate now.
        t.server.addPass(EMAIL, "WIFI-7", false);
        t.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);
        assertEquals(t.main.getString(R.string.activate_now_text), t.text(R.id.activeButton));

        t.click(R.id.activeButton);
        // Tapping the button calls UpdateWiFiSubscription. The fragment is then shown again so
        // that it reloads and reads Active.
        assertTrue(t.server.calls().contains("AccountHolderService.svc/UpdateWiFiSubscription"));
        t.show(new MyWifiFragment(), R.string.mywifi_toolbar_title);
        assertEquals(t.main.getString(R.string.active_text), t.text(R.id.activeButton));
    }

    @Test
    public void wifiHomeShowsTheDaysLeftOfThePass() {
        t.server.addPass(EMAIL, "WIFI-7", true);
        t.show(new WifiHomeFragment(), R.string.global_wifi_menu_title);
        // the device's activation is under way: its panel, without Retry; View hotspot closes it
        assertFalse(t.view(R.id.retryButton).isShown());
        t.click(R.id.viewHotspotButton2);
        assertTrue(t.view(R.id.dayCountText).isShown());
        // dayCountText shows the days left as a bare number.
        assertEquals("7", t.text(R.id.dayCountText));
        assertEquals("Wi-Fi Pass 7 Days", t.text(R.id.wifiPassPlanName));
        // a live pass and no voucher: neither Claim nor Activate now
        assertFalse(t.view(R.id.claimButton).isShown());
        assertFalse(t.view(R.id.activateNowButton).isShown());
    }

    @Test
    public void claimedPassThatStartsLaterIsPolledUntilActive() {
        // From here on, claimed passes start only when the test starts them, so the claim screen
        // waits in its delay layout.
        t.server.setVoucherPassesStartNow(false);
        t.server.addVoucherOf(EMAIL, "WIFI-30");
        t.show(new WifiHomeFragment(), R.string.global_wifi_menu_title);
        assertFalse(t.view(R.id.activateNowButton).isShown());
        t.click(R.id.claimButton);
        t.tapDialog(android.R.id.button1);
        assertTrue(t.current() instanceof ClaimWifiPassFragment);
        assertTrue(t.view(R.id.claimWifiDelayLayout).isShown());

        // passRefNrs gives the reference of the claimed pass, and starting it on the server is the
        // change the claim screen must pick up.
        t.server.startPass(t.server.passRefNrs(EMAIL).get(0));
        // Moving the main looper a minute ahead runs the delayed work due in that minute,
        // including the next check of the pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        t.settle();
        assertTrue(t.view(R.id.claimWifiContentLayout).isShown());
        assertEquals("Wi-Fi Pass 30 Days", t.text(R.id.passDaysTV));
    }

    private static Fragment tab(MyWifiFragment myWifi, int index) {
        ViewPager pager = myWifi.getView().findViewById(R.id.viewpager);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index);
    }
}
