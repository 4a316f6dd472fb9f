package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding hotspots: the locator's map and nearby list around the device, and the how-it-works guide. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

    private final WifiTestSupport app = new WifiTestSupport();

    @Before
    public void setUp() throws Exception {
        app.start().logInAndOpenMain();
        app.startHotspots();
        WifiTestSupport.locationOn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void mapMarksTheHotspotsAroundTheDevice() {
        HotspotLocatorFragment locator = app.show(new HotspotLocatorFragment(), R.string.locate_a_hotspot_toolbar_title);
        WifiTestSupport.fixAt(WifiTestSupport.HARBOUR_LAT, WifiTestSupport.HARBOUR_LNG);
        GoogleMap map = map(locator);
        // the device's pin and both hotspots within 3.1 miles (Sydney Harbour Cafe is where the device is)
        WifiTestSupport.await("hotspot markers", () -> places(map).contains("-33.8700,151.1957"));
        assertEquals(2, Collections.frequency(places(map), "-33.8610,151.2110"));
    }

    @Test
    public void nearbyListWidensWithTheSearchRadius() {
        app.show(new HotspotLocatorFragment(), R.string.locate_a_hotspot_toolbar_title);
        WifiTestSupport.fixAt(WifiTestSupport.HARBOUR_LAT, WifiTestSupport.HARBOUR_LNG);
        app.click(R.id.listButton);
        WifiTestSupport.fixAt(WifiTestSupport.HARBOUR_LAT, WifiTestSupport.HARBOUR_LNG);
        RecyclerView list = (RecyclerView) app.view(R.id.nearByHotspotList);
        WifiTestSupport.await("nearby list", () -> rows(list).contains("Sydney Harbour Cafe"));
        assertFalse(rows(list).contains("Pyrmont Library"));

        app.click(R.id.expandSearchButton);
        WifiTestSupport.await("wider search", () -> rows(list).contains("Pyrmont Library"));
    }

    @Test
    public void howItWorksStepsLeadToTheHotspotMap() {
        HowItWorksFragment guide = app.show(new HowItWorksFragment(), R.string.how_to_guide_toolbar_title);
        ViewPager steps = guide.getView().findViewById(R.id.howItWorksPager);
        step(steps, 0).findViewById(R.id.nextButton).performClick();
        app.settle();
        assertEquals(1, steps.getCurrentItem());
        step(steps, 1).findViewById(R.id.nextButton).performClick();
        app.settle();
        assertEquals(2, steps.getCurrentItem());
        step(steps, 2).findViewById(R.id.viewHotspotButton).performClick();
        app.settle();
        assertTrue(app.current() instanceof HotspotLocatorFragment);
    }

    private static View step(ViewPager steps, int index) {
        return ((FragmentTabAdapter) steps.getAdapter()).getItem(index).getView();
    }

    private static GoogleMap map(HotspotLocatorFragment locator) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) locator.getChildFragmentManager().findFragmentById(R.id.hotspotMap)).getMapAsync(m -> map[0] = m);
        WifiTestSupport.await("map", () -> map[0] != null);
        return map[0];
    }

    /** Where the map's markers stand, as "lat,lng". */
    private static List<String> places(GoogleMap map) {
        List<String> places = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            places.add(String.format(Locale.US, "%.4f,%.4f",
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        return places;
    }

    /** The texts of the list's rows, each bound as the list shows it. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            collect(row.itemView, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
