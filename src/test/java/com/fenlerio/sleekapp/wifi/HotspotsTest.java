/*
 * Exercises the hotspot finder against hotspots served by the test server: the locator's map
 * markers and nearby list, the guide pager, and the home-screen widget. Location requests are
 * answered by fixAt once a screen asks for a place, and each check then waits with await until the
 * asynchronous results land. Three helpers turn what the app built into plain values. places reads
 * marker positions off the GoogleMap, rows binds each adapter row itself to collect its texts, and
 * step reaches a guide page through the pager's adapter.
 */
package com.fenlerio.sleekapp.wifi;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.HARBOUR_LAT;
import static com.fenlerio.sleekapp.AppTestSupport.HARBOUR_LNG;
import static com.fenlerio.sleekapp.AppTestSupport.app;
import static com.fenlerio.sleekapp.AppTestSupport.await;
import static com.fenlerio.sleekapp.AppTestSupport.find;
import static com.fenlerio.sleekapp.AppTestSupport.fixAt;
import static com.fenlerio.sleekapp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.fenlerio.sleekapp.widget.NearByHotspotWidgetProvider;
import com.fenlerio.sleekapp.widget.NearbyHotspotWidgetService;
import com.fenlerio.sleekapp.widget.UpdateHotspotService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Finding hotspots around the device: the locator's map and nearby list, the how-it-works guide, and the home-screen
 * widget's nearby list, shown more or less.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in, with the server's hotspots started and location on.
        t.logInAndOpenMain(true);
        t.startHotspots();
        AppTestSupport.locationOn();
    }

    @Test
    public void locatorMarksTheHotspotsOnTheMapAndListsThoseNearbyWideningWithTheRadius() {
        HotspotLocatorFragment locator = t.show(new HotspotLocatorFragment(), R.string.locate_a_hotspot_toolbar_title);
        // fixAt is called after the locator is shown, and again after switching to the list, once
        // for each screen that asks for a place.
        fixAt(HARBOUR_LAT, HARBOUR_LNG);
        // A one-element array lets the lambda store the map, because a local variable captured by
        // a lambda must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) locator.getChildFragmentManager().findFragmentById(R.id.hotspotMap)).getMapAsync(m -> map[0] = m);
        await("map", () -> map[0] != null);
        // the device's pin and both hotspots within 3.1 miles (Sydney Harbour Cafe is where the device is)
        await("hotspot markers", () -> places(map[0]).contains("-33.8700,151.1957"));
        // Two markers round to the same place, and frequency counts both.
        assertEquals(2, Collections.frequency(places(map[0]), "-33.8610,151.2110"));

        t.click(R.id.listButton);
        fixAt(HARBOUR_LAT, HARBOUR_LNG);
        RecyclerView list = (RecyclerView) t.view(R.id.nearByHotspotList);
        await("nearby list", () -> rows(list).contains("Sydney Harbour Cafe"));
        // At the starting radius, the farther hotspot is not listed.
        assertFalse(rows(list).contains("Pyrmont Library"));

        t.click(R.id.expandSearchButton);
        // Widening the search brings in the farther hotspot.
        await("wider search", () -> rows(list).contains("Pyrmont Library"));
        // After widening, the nearer hotspot still appears only once, so the wider results replace
        // the list rather than add to it.
        assertEquals(1, Collections.frequency(rows(list), "Sydney Harbour Cafe"));
    }

    @Test
    public void howItWorksStepsLeadToTheHotspotMap() {
        HowItWorksFragment guide = t.show(new HowItWorksFragment(), R.string.how_to_guide_toolbar_title);
        ViewPager steps = guide.getView().findViewById(R.id.howItWorksPager);
        // Each Next button moves the pager on by one page, checked after settle.
        step(steps, 0).findViewById(R.id.nextButton).performClick();
        t.settle();
        assertEquals(1, steps.getCurrentItem());
        step(steps, 1).findViewById(R.id.nextButton).performClick();
        t.settle();
        assertEquals(2, steps.getCurrentItem());
        // The last page's button leaves the guide for the locator.
        step(steps, 2).findViewById(R.id.viewHotspotButton).performClick();
        t.settle();
        assertTrue(t.current() instanceof HotspotLocatorFragment);
    }

    @Test
    public void widgetListsTheNearbyHotspotsAndShowsMoreOrLess() {
        // with a pass, the widget's layout keeps the list's show-more state
        t.server.addPass(EMAIL, "WIFI-7", true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // createWidget builds a widget with the given layout, and putWidgetInfo then ties it to
        // the provider, so the app finds it among its own widgets.
        int id = widgets.createWidget(NearByHotspotWidgetProvider.class, R.layout.new_widget_layout_chubb);
        AppWidgetProviderInfo onHomeScreen = new AppWidgetProviderInfo();
        onHomeScreen.provider = new ComponentName(app(), NearByHotspotWidgetProvider.class);
        widgets.putWidgetInfo(id, onHomeScreen);
        // Placing the widget starts UpdateHotspotService. Robolectric only records started
        // services, so the test takes that intent and runs the service itself.
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateHotspotService.class.getName(), update.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateHotspotService.class, update).create().startCommand(0, 1);
        t.settle();
        fixAt(HARBOUR_LAT, HARBOUR_LNG);
        // The widget is ready once its list layout shows and its loading view is gone, and each
        // poll reads a fresh view of the widget.
        await("hotspot list", () -> shown(widgets.getViewFor(id), R.id.hotspotListLayout)
                && !shown(widgets.getViewFor(id), R.id.loadingHotspotData));

        View widget = widgets.getViewFor(id);
        // Seven days are left, matching the WIFI-7 pass added above.
        assertEquals("7 days left", text(widget.findViewById(R.id.daysLeftTV)));
        // The widget's rows come from the factory of NearbyHotspotWidgetService for this widget's
        // id, and only the nearer hotspot is within reach.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(NearbyHotspotWidgetService.class)
                .create().get().onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(1, rows.getCount());
        // apply inflates the RemoteViews into a real view, with a FrameLayout as its parent.
        View row = rows.getViewAt(0).apply(app(), new FrameLayout(app()));
        assertEquals("Sydney Harbour Cafe", text(row.findViewById(R.id.hotspotNameTV)));

        // The list starts collapsed, and each click on the button toggles it. The widget is
        // fetched again after a click, because the old view does not change.
        assertEquals(View.GONE, widget.findViewById(R.id.nearbyListLayout).getVisibility());
        widget.findViewById(R.id.showMoreButton).performClick();
        t.settle();
        widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.nearbyListLayout).getVisibility());
        assertEquals(t.main.getString(R.string.show_less), text(widget.findViewById(R.id.showMoreButton)));
        widget.findViewById(R.id.showMoreButton).performClick();
        t.settle();
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.nearbyListLayout).getVisibility());
    }

    private static boolean shown(View root, int id) {
        // The view must exist under root, or this throws a NullPointerException.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static View step(ViewPager steps, int index) {
        // The page is reached through the adapter's fragment rather than by findViewById on the
        // pager, because all pages use the same button ids.
        return ((FragmentTabAdapter) steps.getAdapter()).getItem(index).getView();
    }

    /** Where the map's markers stand, as "lat,lng". */
    private static List<String> places(GoogleMap map) {
        List<String> places = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Four decimals under Locale.US turn a marker at 1.23456, 7.0 into "1.2346,7.0000" on
            // any device locale, so close positions compare as equal strings.
            places.add(String.format(Locale.US, "%.4f,%.4f",
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        return places;
    }

    /** The texts of the list's rows, each bound as the list shows it. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list with no adapter gives an empty result rather than a failure.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Rows are created and bound here rather than read from the screen, so rows scrolled
            // out of view are counted too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // ArrayList.add returns true, so the callback always returns false while it collects
            // the text of each TextView.
            find(row.itemView, TextView.class, each -> !texts.add(text(each)));
        }
        return texts;
    }
}
