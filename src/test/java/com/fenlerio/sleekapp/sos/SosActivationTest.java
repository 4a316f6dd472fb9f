/*
 * Walks the SOS screens through the rule t, which logs in against a test server (t.server), shows
 * fragments and clicks views. Each test then checks both the screen and what the server recorded.
 * Every test seeds plans or vouchers for EMAIL before calling logInAndOpenMain, so the screens
 * load that state. Dialogs are answered with tapDialog, and t.current() tells which fragment the
 * flow ended on.
 */
package com.fenlerio.sleekapp.sos;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.ActivationCompleteFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddEmergencyContactFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SOS home: its prompt, claiming an SOS voucher, activating a new plan (contact, trip, complete); My SOS's lists. */
@RunWith(RobolectricTestRunner.class)
public class SosActivationTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Test
    public void sosHomeWithoutPlanOrVoucherShowsItsPromptAndNoClaimOrActivation() {
        // Nothing is seeded, so this user has neither a plan nor a voucher, and the SOS alerts
        // button leads to SosHomeFragment.
        t.logInAndOpenMain();
        t.click(R.id.sosAlertsButton);
        assertTrue(t.current() instanceof SosHomeFragment);

        assertTrue(t.view(R.id.travelSaferText).isShown());
        assertEquals(t.main.getString(R.string.ui_travel_safer_text), t.text(R.id.travelSaferText));
        // isShown is false when the view or any of its ancestors is not visible, so these asserts
        // hold whichever of them hides the buttons.
        assertFalse(t.view(R.id.claimButton).isShown());
        assertFalse(t.view(R.id.activateNowButton).isShown());
    }

    @Test
    public void mySosListsItsEndedPlansAndItsVouchers() {
        // Two started plans are added and then ended together, so both belong in the history list.
        // Each plan also gets a voucher of its own kind.
        t.server.addSosPlan(EMAIL, "SOS-7", true);
        t.server.addSosPlan(EMAIL, "SOS-30", true);
        t.server.endSosPlans(EMAIL);
        t.server.addVoucherOf(EMAIL, "SOS-7");
        t.server.addVoucherOf(EMAIL, "SOS-30");
        t.logInAndOpenMain();
        t.show(new SosAlertsFragment(), R.string.my_sos_sub_menu_title);

        // Rows as tall as the screen: the first of each list is on it.
        ((ViewPager) t.view(R.id.viewpager)).setCurrentItem(1);
        // settle lets the pager build the page and lets its list load before the list is read.
        t.settle();
        RecyclerView history = (RecyclerView) t.view(R.id.historicalSOSList);
        // Both ended plans appear as rows, and the first is checked by its shown name.
        assertEquals(2, history.getAdapter().getItemCount());
        assertNotNull(findText(history, "SOS Alert 7 Days"));

        ((ViewPager) t.view(R.id.viewpager)).setCurrentItem(2);
        t.settle();
        RecyclerView vouchers = (RecyclerView) t.view(R.id.sosVouchersList);
        // There is one row per voucher, two in all.
        assertEquals(2, vouchers.getAdapter().getItemCount());
        assertNotNull(findText(vouchers, "SOS Alert"));
    }

    @Test
    public void sosHomeClaimsTheUnclaimedVoucher() {
        String code = t.server.addVoucherOf(EMAIL, "SOS-30");
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        // An unclaimed voucher makes the voucher layout visible on SOS home.
        assertEquals(View.VISIBLE, t.view(R.id.sosVoucherLayout).getVisibility());

        t.click(R.id.claimButton);
        // button1 is the dialog's positive button, and the claim goes through only after this
        // confirmation.
        t.tapDialog(android.R.id.button1);

        // After the claim the voucher is gone from the server, and the new plan has status 1. The
        // app called AllocateVoucherCode and then moved on to My SOS.
        assertTrue(t.current() instanceof SosAlertsFragment);
        assertTrue(t.server.voucherCodes(EMAIL).isEmpty());
        assertEquals(1, t.server.sosPlans(EMAIL).get(0).get("Status").getAsInt());
        assertTrue(t.server.calls().contains("AccountHolderService.svc/AllocateVoucherCode"));
    }

    @Test
    public void newPlanIsActivatedWithAContactAndATrip() {
        // A plan added with false is one not yet started, which is what offers Activate now.
        t.server.addSosPlan(EMAIL, "SOS-7", false);
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        t.click(R.id.activateNowButton);
        assertTrue(t.current() instanceof AddEmergencyContactFragment);

        t.fillContact("Ben", "Lee", "Brother", "+2348031234567");
        // Ticking the unsafe option opens a dialog, which must be closed with OK before Continue
        // is tapped.
        t.click(R.id.markedUnSafeView);
        t.tapDialog(R.id.okButton);
        t.click(R.id.continueButton);
        assertTrue(t.current() instanceof AddTripFragment);

        t.fillTrip("Accra visit", "Ghana");
        t.click(R.id.buttonFinishActivation);

        assertTrue(t.current() instanceof ActivationCompleteFragment);
        assertEquals("Your SOS alerts are now active.", ShadowToast.getTextOfLatestToast());
        // Completing activation leaves the plan at status 2, against status 1 for a plan that has
        // only been claimed, as seen in the claim test.
        assertEquals(2, t.server.sosPlans(EMAIL).get(0).get("Status").getAsInt());
        assertEquals("Ben", t.server.emergencyContacts(EMAIL).get(0).get("FirstName").getAsString());
        // NotifyUnsafe is the server's record of the unsafe option ticked above.
        assertTrue(t.server.emergencyContacts(EMAIL).get(0).get("NotifyUnsafe").getAsBoolean());
        assertEquals("Accra visit", t.server.trips(EMAIL).get(0).get("Name").getAsString());
    }
}
