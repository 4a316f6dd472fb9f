/*
 * Activity hosting a three-tab checkout in a ViewPager: a read-only cart at index 0, billing
 * address at 1 and payment at 2. The tab indices come from the insertion order in setupTabs, and
 * both getBillingFragment and the page listener cast index 1 to BillingAddressFragment. Selecting
 * the payment tab runs billing validation and sends the pager back to billing on failure, while
 * selecting the cart tab closes the activity. Tab switches requested in code are posted with a
 * short delay instead of being applied inline.
 */
package com.fenlerio.sleekapp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.payment.BillingAddressFragment;
import com.fenlerio.sleekapp.fragments.payment.PaymentFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.TabLayoutFonts;

public class ShopProduct extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Delay in milliseconds for posted tab switches; with 20, setCurrentItem runs about 20 ms
     * after showBilling or showPayment returns, not inside the caller.
     */
    private int delayMillis = 20;

    private void setupTabs() {
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getFragmentManager());
        ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
        Bundle bundle = new Bundle();
        // The cart fragment gets its read-only flag through its arguments before it is added to
        // the adapter.
        bundle.putBoolean("show_cart_list_read_only", true);
        shoppingCartFragment.setArguments(bundle);
        PaymentFragment paymentFragment = new PaymentFragment();
        // Insertion order fixes the tab indices (0 cart, 1 billing, 2 payment), so reordering
        // these calls would break the casts of item 1 to BillingAddressFragment.
        tabAdapter.addFragment(shoppingCartFragment, getString(R.string.product_tab_new));
        tabAdapter.addFragment(new BillingAddressFragment(), getString(R.string.billing_tab));
        tabAdapter.addFragment(paymentFragment, getString(R.string.payment_tab));
        viewPager.setAdapter(tabAdapter);
    }

    private UNWifiApp getWifiApp() {
        return (UNWifiApp) getApplication();
    }

    public BillingAddressFragment getBillingFragment() {
        // Only valid after onCreate has run setupTabs; before that, viewPager is null.
        FragmentTabAdapter adapter = ((FragmentTabAdapter) viewPager.getAdapter());
        return (BillingAddressFragment) adapter.getItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupTabs();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        TabLayoutFonts.changeTabsFont(tabLayout, getWifiApp().getTypeface(this, getString(R.string.publico_medium_chubb)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reaching index 2 by swipe or tab tap requires valid billing input; if
                // validateInput returns false, a switch back to index 1 is posted.
                if (position == 2) {
                    FragmentTabAdapter adapter = (FragmentTabAdapter) viewPager.getAdapter();
                    BillingAddressFragment billingFragment = (BillingAddressFragment) adapter.getItem(1);
                    if (billingFragment.validateInput()) {
                        // showPayment only posts the switch, so saveBillingDetails runs before the
                        // delayed setCurrentItem(2).
                        showPayment();
                        billingFragment.saveBillingDetails();
                    } else {
                        showBilling();
                    }
                } else if (position == 0) {
                    // Selecting the cart tab ends the activity instead of showing the cart page.
                    showProduct();
                }

                // The keyboard is hidden on every page selection, whichever branch ran.
                getWifiApp().hideKeyboard(ShopProduct.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Resets the static DateUtils.pickedDate each time this activity is created.
        DateUtils.pickedDate = null;
        // Starts on billing; with a payment_failed extra a payment switch is also posted. Both use
        // the same delay and the payment one is queued second, so the pager ends on index 2, and
        // that selection runs billing validation through onPageSelected.
        showBilling();
        if (getIntent().hasExtra("payment_failed"))
            showPayment();

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cross_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes the activity.
        finish();
        return true;
    }

    public void showBilling() {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        }, delayMillis);
    }

    public void showPayment() {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(2);
            }
        }, delayMillis);
    }

    public void showProduct() {
        this.finish();
    }


}
