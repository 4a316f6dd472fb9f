package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.shop.ShopFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.model.ShopProduct;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop's tabs and the cart with a promo code, as a logged-in user uses them. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private final WifiTestSupport app = new WifiTestSupport();

    @Before
    public void setUp() throws Exception {
        app.start().logInAndOpenMain();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void shopTabsListTheCatalogueWithOptionsAndDurations() {
        ShopFragment shop = app.show(new ShopFragment(), R.string.shop_menu_title);
        View wifi = tab(shop, 1).getView();
        Spinner durations = wifi.findViewById(R.id.durationSpinner);
        assertEquals(3, durations.getAdapter().getCount());
        durations.setSelection(2);
        app.settle();
        assertEquals("\u20a68000.00 NGN", text(wifi, R.id.productPriceTextView));
        Spinner options = wifi.findViewById(R.id.startSpinner);
        assertEquals("Start Now", options.getAdapter().getItem(1));
        options.setSelection(1);
        app.settle();
        assertTrue(wifi.findViewById(R.id.claimNowLayout).isShown());

        View sos = tab(shop, 0).getView();
        Spinner sosDurations = sos.findViewById(R.id.durationSpinner);
        assertEquals("SOS Alert 1 Year", ((ShopProduct) sosDurations.getAdapter().getItem(2)).getName());
    }

    @Test
    public void cartTakesAShopPromoCodeAndRefusesAWrongOne() {
        ShopFragment shop = app.show(new ShopFragment(), R.string.shop_menu_title);
        View wifi = tab(shop, 1).getView();
        wifi.findViewById(R.id.addToCartButton).performClick();
        wifi.findViewById(R.id.checkOutButton).performClick();
        app.settle();
        assertTrue(app.current() instanceof ShoppingCartFragment);
        assertTrue(WifiTestSupport.showsText(app.current().getView(), "Wi-Fi Pass 1 Day"));

        ShadowToast.reset();
        app.type(R.id.promoCodeEditText, "SAVE10");
        app.click(R.id.claimButton);
        assertEquals("AccountHolderService.svc/ValidateShopPromoCode", last(app.server.calls()));
        assertEquals(0, ShadowToast.shownToastCount());

        app.type(R.id.promoCodeEditText, "NOSUCHCODE");
        app.click(R.id.claimButton);
        assertEquals(app.main.getString(R.string.invalid_promo_code), ShadowToast.getTextOfLatestToast());
    }

    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    private static Fragment tab(ShopFragment shop, int index) {
        ViewPager pager = shop.getView().findViewById(R.id.shopViewpager);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
