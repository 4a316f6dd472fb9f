/*
 * Checks trip management and the SOS alert settings against the test server, with one started
 * SOS-30 plan seeded for EMAIL before each test. The trip tests show TripsListFragment, pick a row
 * by its text and a view id inside it, edit the trip in AddTripFragment and come back to the list.
 * The server's trips list is then read to confirm what was sent. The settings test goes from SOS
 * home to SosSettingsFragment and reads back the settings object the server saved.
 */
package com.fenlerio.sleekapp.sos;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.AddTripFragment;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trips (list, add, rename, delete) and the SOS alert settings (load and save) of an active SOS plan. */
@RunWith(RobolectricTestRunner.class)
public class TripsAndSettingsTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Before
    public void setUp() {
        // The plan is seeded before each test logs in, so the app loads it as the user's plan.
        t.server.addSosPlan(EMAIL, "SOS-30", true);
    }

    @Test
    public void tripIsAddedInTheFirstTripPlaceAndListed() {
        t.logInAndOpenMain();
        t.show(new TripsListFragment(), R.string.manage_trips);
        // With no trips, the list shows a placeholder row whose text is Trip Name, and clicking it
        // starts a new trip.
        t.clickRow("Trip Name", R.id.contactRow);
        assertTrue(t.current() instanceof AddTripFragment);
        // A new trip has nothing to delete yet, so the delete button is hidden.
        assertFalse(t.view(R.id.deleteTripButton).isShown());

        t.fillTrip("Accra visit", "Ghana");
        t.click(R.id.saveTripButton);

        assertTrue(t.current() instanceof TripsListFragment);
        JsonObject trip = t.server.trips(EMAIL).get(0);
        // The country is sent as a three-letter code: picking Ghana stores GHA.
        assertEquals("GHA", trip.getAsJsonArray("CountryList").get(0).getAsString());
        assertNotNull(findText(t.current().getView(), "Accra visit"));
    }

    @Test
    public void tripIsRenamedFromItsRowThenDeletedAfterConfirming() {
        // The dates are counted from today, departing 10 days ahead and returning 5 days later, so
        // the trip is never in the past. LocalDate.toString prints yyyy-MM-dd, so each value reads
        // like yyyy-MM-ddT00:00:00.
        LocalDate day = LocalDate.now().plusDays(10);
        t.server.addTrip(EMAIL, "{\"Name\": \"Accra visit\", \"CountryList\": [\"GHA\"],"
                + " \"DepartureDate\": \"" + day + "T00:00:00\", \"ReturnDate\": \"" + day.plusDays(5) + "T00:00:00\"}");
        t.logInAndOpenMain();
        t.show(new TripsListFragment(), R.string.manage_trips);
        t.clickRow("Accra visit", R.id.contactRow);
        // The stored GHA code is shown as the country's name.
        assertEquals("Ghana", t.text(R.id.dCountryText));
        // An existing trip can be deleted, so its delete button is shown.
        assertTrue(t.view(R.id.deleteTripButton).isShown());

        t.type(R.id.tripNameEditText, "Accra and Kumasi");
        t.click(R.id.saveTripButton);

        assertTrue(t.current() instanceof TripsListFragment);
        assertEquals("Accra and Kumasi", t.server.trips(EMAIL).get(0).get("Name").getAsString());

        // The delete button is the one inside the row, and the delete goes through only after
        // confirming with the positive button.
        t.clickRow("Accra and Kumasi", R.id.deleteButton);
        t.tapDialog(android.R.id.button1);

        assertTrue(t.server.trips(EMAIL).isEmpty());
        // Once the list is empty, the placeholder row is back.
        assertNotNull(findText(t.current().getView(), "Trip Name"));
    }

    @Test
    public void editedTripWithAnUnchosenCountryRowIsDeletedAfterConfirming() {
        LocalDate day = LocalDate.now().plusDays(10);
        t.server.addTrip(EMAIL, "{\"Name\": \"Accra visit\", \"CountryList\": [\"GHA\"],"
                + " \"DepartureDate\": \"" + day + "T00:00:00\", \"ReturnDate\": \"" + day.plusDays(5) + "T00:00:00\"}");
        t.logInAndOpenMain();
        t.show(new TripsListFragment(), R.string.manage_trips);
        t.clickRow("Accra visit", R.id.contactRow);

        // A second country row is added and left unchosen, and deleting the trip must still go
        // through.
        t.click(R.id.addMoreCountry);
        t.click(R.id.deleteTripButton);
        t.tapDialog(android.R.id.button1);

        assertTrue(t.server.trips(EMAIL).isEmpty());
        assertTrue(t.current() instanceof TripsListFragment);
    }

    @Test
    public void settingsAreLoadedThenSavedForSelectedCountries() {
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        t.click(R.id.sosSettingButton);
        assertTrue(t.current() instanceof SosSettingsFragment);
        // The loaded settings start with both switches on.
        assertTrue(((SwitchCompat) t.view(R.id.allAlertsSwitch)).isChecked());
        assertTrue(((SwitchCompat) t.view(R.id.doNotReceiveAlertsSwitch)).isChecked());

        t.click(R.id.selectedCountrySwitch);
        t.click(R.id.addCountryLayout);
        t.pick("Ghana");
        t.click(R.id.saveSettingsButton);

        JsonObject settings = t.server.sosSettings(EMAIL);
        // Choosing selected countries is saved as GeneralAlertReceiveOption 1, with the picked
        // country sent as its code.
        assertEquals(1, settings.get("GeneralAlertReceiveOption").getAsInt());
        assertEquals("GHA", settings.getAsJsonArray("CountryList").get(0).getAsString());
        // Saving leaves the settings screen.
        assertFalse(t.current() instanceof SosSettingsFragment);
    }
}
