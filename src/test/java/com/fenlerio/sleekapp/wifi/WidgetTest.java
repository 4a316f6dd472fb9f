package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.widget.NearByHotspotWidgetProvider;
import com.fenlerio.sleekapp.widget.NearbyHotspotWidgetService;
import com.fenlerio.sleekapp.widget.UpdateHotspotService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: the pass card and the nearby-hotspot list around the device, shown more or less. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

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
    public void widgetListsTheNearbyHotspotsAndShowsMoreOrLess() {
        // with a pass, the widget's layout keeps the list's show-more state
        app.server.addPass(WifiTestSupport.EMAIL, "WIFI-7", true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(WifiTestSupport.app()));
        int id = widgets.createWidget(NearByHotspotWidgetProvider.class, R.layout.new_widget_layout_chubb);
        AppWidgetProviderInfo onHomeScreen = new AppWidgetProviderInfo();
        onHomeScreen.provider = new ComponentName(WifiTestSupport.app(), NearByHotspotWidgetProvider.class);
        widgets.putWidgetInfo(id, onHomeScreen);
        Intent update = shadowOf(WifiTestSupport.app()).getNextStartedService();
        assertEquals(UpdateHotspotService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(UpdateHotspotService.class, update).create().startCommand(0, 1);
        app.settle();
        WifiTestSupport.fixAt(WifiTestSupport.HARBOUR_LAT, WifiTestSupport.HARBOUR_LNG);
        WifiTestSupport.await("hotspot list", () -> shown(widgets.getViewFor(id), R.id.hotspotListLayout)
                && !shown(widgets.getViewFor(id), R.id.loadingHotspotData));

        View widget = widgets.getViewFor(id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(NearbyHotspotWidgetService.class)
                .create().get().onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(1, rows.getCount());
        View row = rows.getViewAt(0).apply(WifiTestSupport.app(), new FrameLayout(WifiTestSupport.app()));
        assertEquals("Sydney Harbour Cafe", text(row, R.id.hotspotNameTV));

        assertEquals(View.GONE, widget.findViewById(R.id.nearbyListLayout).getVisibility());
        widget.findViewById(R.id.showMoreButton).performClick();
        app.settle();
        widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.nearbyListLayout).getVisibility());
        assertEquals(app.main.getString(R.string.show_less), text(widget, R.id.showMoreButton));
        widget.findViewById(R.id.showMoreButton).performClick();
        app.settle();
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.nearbyListLayout).getVisibility());
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
