package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.ShopProduct;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checkout of a Wi-Fi pass: billing, card payment and the result, as the billing stand-in answers it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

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
    public void unpaidOrderShowsThePaymentFailedScreen() {
        Activity result = buyWifiPass(false);
        assertEquals(app.main.getString(R.string.payment_failed_text), text(result, R.id.toolbarTitleTextView));
        assertTrue(result.findViewById(R.id.paymentFailedLayout).isShown());
        assertEquals(1, app.server.orderNumbers().size());
    }

    @Test
    public void paidOrderShowsTheResultThenMyWifiShowsThePass() {
        app.server.markNextOrderPaid();
        Activity result = buyWifiPass(true);
        assertEquals(app.main.getString(R.string.payment_complete_text), text(result, R.id.toolbarTitleTextView));
        assertTrue(WifiTestSupport.showsText(result.getWindow().getDecorView(), app.main.getString(R.string.we_are_activating_text)));

        result.findViewById(R.id.viewSubscriptionButton).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        app.main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        app.settle();
        assertTrue(app.current() instanceof MyWifiFragment);
        assertEquals("Wi-Fi Pass 7 Days", text(app.main, R.id.wifiPassTextView));
    }

    /** Picks the 7-day pass (started now or as a voucher), checks out, fills billing and card, confirms; the result screen. */
    private Activity buyWifiPass(boolean startNow) {
        ShopFragment shop = app.show(new ShopFragment(), R.string.shop_menu_title);
        ViewPager tabs = shop.getView().findViewById(R.id.shopViewpager);
        View wifi = ((FragmentTabAdapter) tabs.getAdapter()).getItem(1).getView();
        ((Spinner) wifi.findViewById(R.id.durationSpinner)).setSelection(1);
        ((Spinner) wifi.findViewById(R.id.startSpinner)).setSelection(startNow ? 1 : 0);
        app.settle();
        wifi.findViewById(R.id.addToCartButton).performClick();
        wifi.findViewById(R.id.checkOutButton).performClick();
        app.settle();
        app.click(R.id.checkOutButton);

        Activity checkout = open(app.main);
        assertTrue(checkout instanceof ShopProduct);
        pause();
        View billing = ((ShopProduct) checkout).getBillingFragment().getView();
        ((EditText) billing.findViewById(R.id.address1EditText)).setText("12 Marina Road");
        ((EditText) billing.findViewById(R.id.suburbEditText)).setText("Lagos Island");
        ((EditText) billing.findViewById(R.id.stateEditText)).setText("Lagos");
        billing.findViewById(R.id.checkOutButton).performClick();
        pause();
        ViewPager pages = checkout.findViewById(R.id.viewpager);
        assertEquals(2, pages.getCurrentItem());

        View payment = ((FragmentTabAdapter) pages.getAdapter()).getItem(2).getView();
        payment.findViewById(R.id.creditCardTextView).performClick();
        pickMenu("Visa");
        ((EditText) payment.findViewById(R.id.cardNameEditText)).setText("Ann Lee");
        ((EditText) payment.findViewById(R.id.cardNumberEditText)).setText("4111 1111 1111 1111");
        payment.findViewById(R.id.expiryDateEditText).performClick();
        app.tapDialog(R.id.okButton);
        ((EditText) payment.findViewById(R.id.cvvEditText)).setText("123");
        payment.findViewById(R.id.agreeTextView).performClick();
        payment.findViewById(R.id.confirmButton).performClick();
        app.settle();
        return open(checkout);
    }

    /** The app's screen started last, shown. */
    private static Activity open(Activity from) {
        Intent next = null;
        for (Intent started = shadowOf(from).getNextStartedActivity(); started != null;
                started = shadowOf(from).getNextStartedActivity()) {
            next = started.getComponent() != null ? started : next;
        }
        assertTrue("nothing started from " + from, next != null);
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks the item with this title in the pop-up menu shown last (the app's PopupMenuHelper). */
    private static void pickMenu(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the screen's short posted steps (tab switches) run. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
