package com.fenlerio.sleekapp.sos;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** SOS home: claiming an SOS voucher, and activating a new plan (contact, trip, complete). */
@RunWith(RobolectricTestRunner.class)
public class SosActivationTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Test
    public void sosHomeClaimsTheUnclaimedVoucher() {
        String code = t.server.addVoucherOf(EMAIL, "SOS-30");
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        assertEquals(View.VISIBLE, t.view(R.id.sosVoucherLayout).getVisibility());

        t.click(R.id.claimButton);
        t.tapDialog(android.R.id.button1);

        assertTrue(t.current() instanceof SosAlertsFragment);
        assertTrue(t.server.voucherCodes(EMAIL).isEmpty());
        assertEquals(1, t.server.sosPlans(EMAIL).get(0).get("Status").getAsInt());
        assertTrue(t.server.calls().contains("AccountHolderService.svc/AllocateVoucherCode"));
    }

    @Test
    public void newPlanIsActivatedWithAContactAndATrip() {
        t.server.addSosPlan(EMAIL, "SOS-7", false);
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        t.click(R.id.activateNowButton);
        assertTrue(t.current() instanceof AddEmergencyContactFragment);

        t.fillContact("Ben", "Lee", "Brother", "+2348031234567");
        t.click(R.id.markedUnSafeView);
        t.tapDialog(R.id.okButton);
        t.click(R.id.continueButton);
        assertTrue(t.current() instanceof AddTripFragment);

        t.fillTrip("Accra visit", "Ghana");
        t.click(R.id.buttonFinishActivation);

        assertTrue(t.current() instanceof ActivationCompleteFragment);
        assertEquals(2, t.server.sosPlans(EMAIL).get(0).get("Status").getAsInt());
        assertEquals("Ben", t.server.emergencyContacts(EMAIL).get(0).get("FirstName").getAsString());
        assertTrue(t.server.emergencyContacts(EMAIL).get(0).get("NotifyUnsafe").getAsBoolean());
        assertEquals("Accra visit", t.server.trips(EMAIL).get(0).get("Name").getAsString());
    }
}
