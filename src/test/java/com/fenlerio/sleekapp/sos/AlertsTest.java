package com.fenlerio.sleekapp.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity1;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity2;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.filter.FilterFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertDetailFragment;
import com.fenlerio.sleekapp.fragments.home.HomeDashboardFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The alerts board (filter, list, detail on the map stand-in), the inbox with an emergency event answered Safe, and
 * the home SOS card after an SOS answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private final SosTestSupport t = new SosTestSupport();

    @Before
    public void setUp() throws Exception {
        t.start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private static GoogleMap mapOf(Fragment screen) {
        MapFragment mapFragment = (MapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    private boolean listed(String summary) {
        return SosTestSupport.findText(t.current().getView(), summary) != null;
    }

    @Test
    public void boardListsAlertsOnTheMapAndFiltersThemByCountry() {
        t.logInAndOpenMain();
        t.show(new SosHomeFragment(), R.string.sos_alerts_tab_title);
        t.click(R.id.viewAlertsButton2);
        assertTrue(t.current() instanceof SosAlertBoardFragment);
        assertEquals("the 4 of the default 7 days", 4, rows());
        assertTrue(listed("Flooding in Lagos Island"));
        assertFalse(mapOf(t.current()).getMarkers().isEmpty());

        t.click(R.id.sortFilterButton);
        assertTrue(t.current() instanceof FilterFragment);
        t.click(R.id.addCountryLayout);
        t.pick("Nigeria");
        t.click(R.id.applyButton);

        assertTrue(t.current() instanceof SosAlertBoardFragment);
        assertEquals("the 2 Nigerian ones", 2, rows());
        assertTrue(listed("Flooding in Lagos Island"));
    }

    private int rows() {
        return ((RecyclerView) t.view(R.id.sosAlertBoardList)).getAdapter().getItemCount();
    }

    @Test
    public void boardAlertOpensItsDetailWithAMarker() {
        t.logInAndOpenMain();
        t.show(new SosAlertBoardFragment(), R.string.sos_alerts_board);
        t.clickRow("Flooding in Lagos Island", R.id.relativeMapButton);

        assertTrue(t.current() instanceof SosAlertDetailFragment);
        assertEquals(View.VISIBLE, t.view(R.id.sosAlertDetailLayout).getVisibility());
        GoogleMap map = mapOf(t.current());
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(6.4541, 3.3947), map.getMarkers().get(0).getPosition());
    }

    /** Opens the inbox, whose unanswered event asks at once (DialogActivity1), and answers it. */
    private DialogActivity2 answerFromTheInbox(int answer) {
        t.logInAndOpenMain();
        t.show(new SosAlertInboxFragment(), R.string.alert_message_inbox);
        assertTrue(listed("Flooding in Lagos Island"));
        Intent asked = next(t.main, DialogActivity1.class);
        DialogActivity1 ask = Robolectric.buildActivity(DialogActivity1.class, asked).setup().get();
        ask.findViewById(answer).performClick();
        DialogActivity2 answered = Robolectric.buildActivity(DialogActivity2.class, next(ask, DialogActivity2.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        t.settle();
        return answered;
    }

    private static Intent next(Activity from, Class<?> type) {
        for (Intent started = shadowOf(from).getNextStartedActivity(); started != null;
                started = shadowOf(from).getNextStartedActivity()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void inboxEventIsAnsweredSafe() {
        DialogActivity2 answered = answerFromTheInbox(R.id.textViewSafe);

        assertEquals(2, t.server.emergencyEvent(SosTestSupport.EMAIL, 1).get("HelpStatus").getAsInt());
        assertNotNull(SosTestSupport.findText(answered.getWindow().getDecorView(), answered.getString(R.string.marked_safe)));
    }

    @Test
    public void homeCardShowsTheSosAnswerAndLeadsToTheInbox() {
        answerFromTheInbox(R.id.textViewSos);
        assertEquals(1, t.server.emergencyEvent(SosTestSupport.EMAIL, 1).get("HelpStatus").getAsInt());

        t.show(new HomeDashboardFragment(), R.string.home_toolbar_title);
        String marked = t.main.getString(R.string.you_marked_text, t.main.getString(R.string.inbox_sos));
        assertNotNull(SosTestSupport.findText(t.current().getView(), marked));
        t.clickRow(marked, R.id.textViewDismiss);

        assertTrue(t.current() instanceof SosAlertInboxFragment);
        assertNull(SosTestSupport.app().getRegisteredUser().getIncidentAlert());
    }
}
