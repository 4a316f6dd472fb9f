/*
 * Exercises the SOS alert screens through the AppTestSupport rule, which logs in, shows fragments
 * and clicks views on its main activity against the data its server holds. Two helpers inspect the
 * current screen: mapOf pulls the GoogleMap out of a screen's map fragment, and rows counts the
 * board's adapter items. One test filters the board by country and opens a detail with one marker,
 * one answers an inbox event with SOS through two dialog activities and follows the home card back
 * to the inbox, and one parses an events answer with the app's own type adapter, with no screen
 * involved.
 */
package com.fenlerio.sleekapp.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static com.fenlerio.sleekapp.AppTestSupport.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity1;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity2;
import com.fenlerio.sleekapp.fragments.alerts.EmergencyEventsTypeAdapter;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.filter.FilterFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertDetailFragment;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.EmergencyEventsResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The alerts board (filter, list, detail on the map stand-in), and the inbox with an emergency event answered SOS,
 * which the home SOS card then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    /**
     * getMapAsync hands over the map through a callback on the main looper, so the reference stays
     * empty until idle() runs it and null is returned if it never comes.
     */
    private static GoogleMap mapOf(Fragment screen) {
        MapFragment mapFragment = (MapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    /**
     * True when any view under the current fragment's view shows this text.
     */
    private boolean listed(String summary) {
        return findText(t.current().getView(), summary) != null;
    }

    /**
     * Counts adapter items, not laid-out children, so rows scrolled out of view still count.
     */
    private int rows() {
        return ((RecyclerView) t.view(R.id.sosAlertBoardList)).getAdapter().getItemCount();
    }

    @Test
    public void boardListsAlertsOnTheMapFiltersThemByCountryAndOpensADetailWithAMarker() {
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        t.click(R.id.viewAlertsButton2);
        assertTrue(t.current() instanceof SosAlertBoardFragment);
        assertEquals("the 4 of the default 7 days", 4, rows());
        assertTrue(listed("Flooding in Lagos Island"));
        // At least one marker shows the listed alerts are also placed on the map.
        assertFalse(mapOf(t.current()).getMarkers().isEmpty());

        t.click(R.id.sortFilterButton);
        assertTrue(t.current() instanceof FilterFragment);
        t.click(R.id.addCountryLayout);
        // Picks the country from the list the previous click opened; applying then returns to the
        // board.
        t.pick("Nigeria");
        t.click(R.id.applyButton);

        assertTrue(t.current() instanceof SosAlertBoardFragment);
        // Filtering drops the board from 4 rows to 2, and the Lagos alert is still among them.
        assertEquals("the 2 Nigerian ones", 2, rows());
        assertTrue(listed("Flooding in Lagos Island"));

        // clickRow finds the row by its text and clicks the view with this id inside it, here the
        // map button rather than the row.
        t.clickRow("Flooding in Lagos Island", R.id.relativeMapButton);
        assertTrue(t.current() instanceof SosAlertDetailFragment);
        assertEquals(View.VISIBLE, t.view(R.id.sosAlertDetailLayout).getVisibility());
        GoogleMap map = mapOf(t.current());
        assertEquals(1, map.getMarkers().size());
        // LatLng equality compares both coordinates exactly, so the detail must place its single
        // marker at precisely these values.
        assertEquals(new LatLng(6.4541, 3.3947), map.getMarkers().get(0).getPosition());
    }

    /** The inbox's unanswered event asks at once (DialogActivity1); the SOS answer shows on the home card. */
    @Test
    public void inboxEventAnsweredSosShowsOnTheHomeCardWhichLeadsToTheInbox() {
        t.logInAndOpenMain();
        t.show(new SosAlertInboxFragment(), R.string.alert_message_inbox);
        assertTrue(listed("Flooding in Lagos Island"));
        // No tap happens before this line: the main activity must already have started the
        // question dialog when the inbox showed the unanswered event.
        DialogActivity1 ask = open(t.main, DialogActivity1.class);
        ask.findViewById(R.id.textViewSos).performClick();
        DialogActivity2 answered = open(ask, DialogActivity2.class);
        // Moves virtual time past delayed work the answer posted; settle then lets the resulting
        // backend call finish before the server is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        t.settle();
        // The backend now holds HelpStatus 1 for event 1 of this user.
        assertEquals(1, t.server.emergencyEvent(AppTestSupport.EMAIL, 1).get("HelpStatus").getAsInt());
        assertNotNull(findText(answered.getWindow().getDecorView(), answered.getString(R.string.marked_sos)));

        t.show(new HomeDashboardFragment(), R.string.home_toolbar_title);
        // Builds the card's text from the same resources the app formats, so the lookup follows
        // any change to their wording.
        String marked = t.main.getString(R.string.you_marked_text, t.main.getString(R.string.inbox_sos));
        assertNotNull(findText(t.current().getView(), marked));
        // Dismissing from the card leads to the inbox and clears the user's incident alert, as the
        // last two checks show.
        t.clickRow(marked, R.id.textViewDismiss);

        assertTrue(t.current() instanceof SosAlertInboxFragment);
        assertNull(AppTestSupport.app().getRegisteredUser().getIncidentAlert());
    }

    /** An events answer whose event carries a field the app does not read, parsed as EmergencyEventsLoader does. */
    @Test
    public void eventsWithAFieldTheAppDoesNotReadStillLoad() {
        // Only EmergencyEvents goes through the custom adapter; Gson maps the surrounding response
        // by reflection.
        Gson gson = new GsonBuilder().registerTypeAdapter(EmergencyEvents.class,
                new EmergencyEventsTypeAdapter(AppTestSupport.app())).create();
        // The single event has four fields; parsing must neither fail nor drop the event, and the
        // three values read must come through.
        EmergencyEventsResponse events = gson.fromJson("{\"ResponseCode\": 0, \"EmergencyEvents\": [{\"EventId\": 7,"
                + " \"Source\": \"SMS\", \"HelpStatus\": 1, \"EmergencyContactsMessaged\": 2}]}", EmergencyEventsResponse.class);

        assertEquals(1, events.getEmergencyEventsList().size());
        EmergencyEvents event = events.getEmergencyEventsList().get(0);
        assertEquals(7, event.getEventId());
        assertEquals(1, event.getHelpStatus());
        assertEquals(2, event.getEmergencyContactsMessaged());
    }
}
