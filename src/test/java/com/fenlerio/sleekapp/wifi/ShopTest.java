/*
 * Drives the shop of a logged-in user inside Robolectric through the AppTestSupport rule t, which
 * shows ShopFragment before each test. Tests reach the SOS and Wi-Fi tab views through the pager's
 * FragmentTabAdapter (tab) and move the Wi-Fi product into ShoppingCartFragment (toCart).
 * buyWifiPass walks checkout across the ShopProduct activity's billing and payment pages to
 * NewPaymentResultActivity. Assertions read view text, toasts, and the server's recorded calls and
 * order numbers. t.server.markNextOrderPaid must be called before buyWifiPass to get the paid
 * outcome, and t.main is replaced whenever a result screen opens MainActivity again.
 */
package com.fenlerio.sleekapp.wifi;

import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static com.fenlerio.sleekapp.AppTestSupport.open;
import static com.fenlerio.sleekapp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.NewPaymentResultActivity;
import com.fenlerio.sleekapp.activity.ShopProduct;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ClaimWifiPassFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop as a logged-in user uses it: its tabs, the cart with a promo code, and checkout of a Wi-Fi pass (billing,
 * card payment and the result, as the billing stand-in answers it).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The rule holds the server and the current MainActivity in t.main, and every helper here acts
     * through it; JUnit needs it public to apply it.
     */
    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        // Logging in comes first because show places the shop fragment in the main activity that
        // this call opens.
        t.logInAndOpenMain(true);
        // The shop must be the current fragment, because tab reads its pager through t.current().
        t.show(new ShopFragment(), R.string.shop_menu_title);
    }

    @Test
    public void shopTabsListTheCatalogueWithOptionsAndDurations() {
        // Tab 1 is the Wi-Fi tab, whose product offers exactly three durations.
        View wifi = tab(1);
        Spinner durations = wifi.findViewById(R.id.durationSpinner);
        assertEquals(3, durations.getAdapter().getCount());
        durations.setSelection(2);
        // Settling lets the selection listener run before the price view is read, so the price
        // reflects duration index 2.
        t.settle();
        assertEquals("\u20a68000.00 NGN", text(wifi.findViewById(R.id.productPriceTextView)));
        Spinner options = wifi.findViewById(R.id.startSpinner);
        // Index 1 of the start options is "Start Now", and selecting it is what must make
        // claimNowLayout visible.
        assertEquals("Start Now", options.getAdapter().getItem(1));
        options.setSelection(1);
        t.settle();
        assertTrue(wifi.findViewById(R.id.claimNowLayout).isShown());

        // The SOS tab's adapter holds the model ShopProduct rather than the activity of the same
        // simple name imported above, hence the fully qualified cast.
        Spinner sosDurations = tab(0).findViewById(R.id.durationSpinner);
        assertEquals("SOS Alert 1 Year",
                ((com.fenlerio.sleekapp.model.ShopProduct) sosDurations.getAdapter().getItem(2)).getName());
    }

    @Test
    public void cartTakesAShopPromoCodeAndRefusesAWrongOne() {
        // Adding the day pass and checking out replaces the shop with the cart, which must list
        // the product by name.
        toCart(tab(1));
        assertTrue(t.current() instanceof ShoppingCartFragment);
        assertNotNull(findText(t.current().getView(), "Wi-Fi Pass 1 Day"));

        // Resetting the toast record first makes the zero count below refer only to the claim of
        // the valid code.
        ShadowToast.reset();
        t.type(R.id.promoCodeEditText, "SAVE10");
        t.click(R.id.claimButton);
        // The last recorded server call must be the promo validation, which shows the claim
        // reached the server.
        List<String> calls = t.server.calls();
        assertEquals("AccountHolderService.svc/ValidateShopPromoCode", calls.get(calls.size() - 1));
        assertEquals(0, ShadowToast.shownToastCount());

        // The same field is retyped; an unknown code must end with the invalid promo code toast.
        t.type(R.id.promoCodeEditText, "NOSUCHCODE");
        t.click(R.id.claimButton);
        assertEquals(t.main.getString(R.string.invalid_promo_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrderShowsThePaymentFailedScreen() {
        // Without markNextOrderPaid the order stays unpaid, so the result is the failed screen,
        // yet exactly one order number must have been created.
        Activity result = buyWifiPass(false);
        assertEquals(t.main.getString(R.string.payment_failed_text), text(result.findViewById(R.id.toolbarTitleTextView)));
        assertTrue(result.findViewById(R.id.paymentFailedLayout).isShown());
        assertEquals(1, t.server.orderNumbers().size());
    }

    @Test
    public void paidOrderShowsTheResultThenMyWifiShowsThePass() {
        // This must precede buyWifiPass, so that the order this checkout creates is the one marked
        // paid.
        t.server.markNextOrderPaid();
        Activity result = buyWifiPass(true);
        assertEquals(t.main.getString(R.string.payment_complete_text), text(result.findViewById(R.id.toolbarTitleTextView)));
        assertNotNull(findText(result.getWindow().getDecorView(), t.main.getString(R.string.we_are_activating_text)));

        // The button starts MainActivity; open fetches that started activity, and t.main is
        // reassigned so t.current() and later lookups use it.
        result.findViewById(R.id.viewSubscriptionButton).performClick();
        t.main = open(result, MainActivity.class);
        t.settle();
        assertTrue(t.current() instanceof MyWifiFragment);
        // buyWifiPass selects duration index 1, the 7-day pass, so My Wi-Fi shows that name.
        assertEquals("Wi-Fi Pass 7 Days", text(t.main.findViewById(R.id.wifiPassTextView)));
    }

    @Test
    public void voucherBoughtInTheAppIsClaimedFromMyVouchers() {
        t.server.markNextOrderPaid();
        // startNow false selects start option 0, so the paid pass is kept as a voucher and claimed
        // later.
        Activity result = buyWifiPass(false);
        findText(result.getWindow().getDecorView(), t.main.getString(R.string.view_my_vouchers)).performClick();
        t.main = open(result, MainActivity.class);
        t.settle();
        // Clicks Claim Now in the row showing the 7-day pass, then confirms the dialog with its
        // positive button (button1).
        t.clickRow("Wi-Fi Pass 7 Days", R.id.claimNowButton);
        t.tapDialog(android.R.id.button1);
        assertTrue(t.current() instanceof ClaimWifiPassFragment);
        assertEquals("Wi-Fi Pass 7 Days", t.text(R.id.passDaysTV));
    }

    /** A tab of the shop (0 SOS, 1 Wi-Fi). */
    private View tab(int index) {
        // The pager is read from the current fragment, so ShopFragment must still be current when
        // this is called.
        ViewPager pager = t.current().getView().findViewById(R.id.shopViewpager);
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Adds the tab's product to the cart and checks out to the cart. */
    private void toCart(View tab) {
        // The product goes into the cart first, so the cart that check-out opens lists it.
        tab.findViewById(R.id.addToCartButton).performClick();
        tab.findViewById(R.id.checkOutButton).performClick();
        t.settle();
    }

    /**
     * Picks the 7-day pass (started now or as a voucher), checks out (the cart tab lists it), fills billing and card,
     * confirms; the result screen.
     */
    private Activity buyWifiPass(boolean startNow) {
        // Duration index 1 is the 7-day pass; start option 1 starts it now and 0 keeps it as a
        // voucher.
        View wifi = tab(1);
        ((Spinner) wifi.findViewById(R.id.durationSpinner)).setSelection(1);
        ((Spinner) wifi.findViewById(R.id.startSpinner)).setSelection(startNow ? 1 : 0);
        t.settle();
        toCart(wifi);
        // This click is on the cart fragment's check-out button, which starts the ShopProduct
        // activity fetched next.
        t.click(R.id.checkOutButton);

        ShopProduct checkout = open(t.main, ShopProduct.class);
        // The checkout activity's posted tab steps must run before its cart list is searched.
        pause();
        assertNotNull(findText(checkout.findViewById(R.id.shoppingCartList), "Wi-Fi Pass 7 Days"));
        View billing = checkout.getBillingFragment().getView();
        ((EditText) billing.findViewById(R.id.address1EditText)).setText("12 Marina Road");
        ((EditText) billing.findViewById(R.id.suburbEditText)).setText("Lagos Island");
        ((EditText) billing.findViewById(R.id.stateEditText)).setText("Lagos");
        // Billing check-out moves the pager to page 2, the payment page, through a posted step
        // that pause lets run.
        billing.findViewById(R.id.checkOutButton).performClick();
        pause();
        ViewPager pages = checkout.findViewById(R.id.viewpager);
        assertEquals(2, pages.getCurrentItem());

        View payment = ((FragmentTabAdapter) pages.getAdapter()).getItem(2).getView();
        // Choosing credit card opens a picker where Visa is chosen.
        payment.findViewById(R.id.creditCardTextView).performClick();
        t.pick("Visa");
        ((EditText) payment.findViewById(R.id.cardNameEditText)).setText("Ann Lee");
        ((EditText) payment.findViewById(R.id.cardNumberEditText)).setText("4111 1111 1111 1111");
        payment.findViewById(R.id.expiryDateEditText).performClick();
        // The expiry field opens a dialog confirmed with its OK button, so no date is typed.
        t.tapDialog(R.id.okButton);
        ((EditText) payment.findViewById(R.id.cvvEditText)).setText("123");
        // The terms are agreed before confirm, and the result activity is then fetched from the
        // checkout's started activities.
        payment.findViewById(R.id.agreeTextView).performClick();
        payment.findViewById(R.id.confirmButton).performClick();
        t.settle();
        return open(checkout, NewPaymentResultActivity.class);
    }

    /** Lets the screen's short posted steps (tab switches) run. */
    private static void pause() {
        // Advances the main looper's clock by 100 ms, running tasks posted with delays up to that,
        // which a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
