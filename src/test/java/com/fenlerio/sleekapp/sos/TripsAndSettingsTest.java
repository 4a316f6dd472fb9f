package com.fenlerio.sleekapp.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.AddTripFragment;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trips (list, add, edit, delete) and the SOS alert settings (load and save) of an active SOS plan. */
@RunWith(RobolectricTestRunner.class)
public class TripsAndSettingsTest {

    private final SosTestSupport t = new SosTestSupport();

    @Before
    public void setUp() throws Exception {
        t.start();
        t.server.addSosPlan(SosTestSupport.EMAIL, "SOS-30", true);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private void addAccraTrip() {
        LocalDate day = LocalDate.now().plusDays(10);
        t.server.addTrip(SosTestSupport.EMAIL, "{\"Name\": \"Accra visit\", \"CountryList\": [\"GHA\"],"
                + " \"DepartureDate\": \"" + day + "T00:00:00\", \"ReturnDate\": \"" + day.plusDays(5) + "T00:00:00\"}");
    }

    @Test
    public void tripIsAddedInTheFirstTripPlaceAndListed() {
        t.logInAndOpenMain();
        t.show(new TripsListFragment(), R.string.manage_trips);
        t.clickRow("Trip Name", R.id.contactRow);
        assertTrue(t.current() instanceof AddTripFragment);

        t.type(R.id.tripNameEditText, "Accra visit");
        t.click(R.id.dCountryText);
        t.pick("Ghana");
        t.click(R.id.departureDateLayout);
        t.tapDialog(R.id.okButton);
        t.click(R.id.returnDateLayout);
        t.tapDialog(R.id.okButton);
        t.click(R.id.saveTripButton);

        assertTrue(t.current() instanceof TripsListFragment);
        JsonObject trip = t.server.trips(SosTestSupport.EMAIL).get(0);
        assertEquals("GHA", trip.getAsJsonArray("CountryList").get(0).getAsString());
        assertNotNull(SosTestSupport.findText(t.current().getView(), "Accra visit"));
    }

    @Test
    public void tripIsRenamedFromItsRow() {
        addAccraTrip();
        t.logInAndOpenMain();
        t.show(new TripsListFragment(), R.string.manage_trips);
        t.clickRow("Accra visit", R.id.contactRow);
        assertEquals("Ghana", ((TextView) t.view(R.id.dCountryText)).getText().toString());

        t.type(R.id.tripNameEditText, "Accra and Kumasi");
        t.click(R.id.saveTripButton);

        assertTrue(t.current() instanceof TripsListFragment);
        assertEquals("Accra and Kumasi", t.server.trips(SosTestSupport.EMAIL).get(0).get("Name").getAsString());
    }

    @Test
    public void tripIsDeletedFromTheListAfterConfirming() {
        addAccraTrip();
        t.logInAndOpenMain();
        t.show(new TripsListFragment(), R.string.manage_trips);
        t.clickRow("Accra visit", R.id.deleteButton);
        t.tapDialog(android.R.id.button1);

        assertTrue(t.server.trips(SosTestSupport.EMAIL).isEmpty());
        assertNotNull(SosTestSupport.findText(t.current().getView(), "Trip Name"));
    }

    @Test
    public void settingsAreLoadedThenSavedForSelectedCountries() {
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        t.click(R.id.sosSettingButton);
        assertTrue(t.current() instanceof SosSettingsFragment);
        assertTrue(((SwitchCompat) t.view(R.id.allAlertsSwitch)).isChecked());
        assertTrue(((SwitchCompat) t.view(R.id.doNotReceiveAlertsSwitch)).isChecked());

        t.click(R.id.selectedCountrySwitch);
        t.click(R.id.addCountryLayout);
        t.pick("Ghana");
        t.click(R.id.saveSettingsButton);

        JsonObject settings = t.server.sosSettings(SosTestSupport.EMAIL);
        assertEquals(1, settings.get("GeneralAlertReceiveOption").getAsInt());
        assertEquals("GHA", settings.getAsJsonArray("CountryList").get(0).getAsString());
        assertFalse(t.current() instanceof SosSettingsFragment);
    }
}
