/*
 * Shows SOS alert products, lets the user pick a duration, purchase mode and currency, and adds
 * the chosen product to the shared cart. onCreateView wires the views, injects the ShopPresenter,
 * attaches itself as its DataView and starts the first fetch; provideData then fills the duration
 * spinner, whose selection sets selectedProduct and the date and price labels. The purchase mode
 * lives in the static selectedOption, which CartAdapter also reads, and the currency in
 * ShopPresenter's static fields, which onResume resets and each currency choice changes before
 * refetching. The cart is the static ShoppingCartFragment.cartProducts list, which addToCart
 * rewrites and checkout reads.
 */
package com.fenlerio.sleekapp.fragments.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.adapters.CurrencyAdapter;
import com.fenlerio.sleekapp.model.Shop;
import com.fenlerio.sleekapp.model.ShopProduct;
import com.fenlerio.sleekapp.model.ShopProductsWifiResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.WiFiProductOptions;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.DataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SosAlertsFragment extends BaseFragment implements DataView<ShopProductsWifiResponse> {

    /**
     * Package-private so SosAlertsFragmentMembersInjector can set it; null until the inject call
     * in onCreateView.
     */
    ShopPresenter presenter;
    private Spinner durationSpinner;
    private CustomFontTextView startDateText;
    private CustomFontTextView endDateText;
    private CustomFontTextView priceText, noDataText;
    private RelativeLayout contentLayout;
    /**
     * Null until the duration spinner reports a selection; addToCart does nothing while it is
     * null.
     */
    private ShopProduct selectedProduct;
    private Spinner currencySpinner;
    /**
     * Position of the last currency actually applied, used to roll the spinner back when the
     * network is down.
     */
    private int selectedCurrencyIndex;

    /**
     * The start spinner's labels; its listener compares against these exact strings, so edits here
     * must be mirrored there.
     */
    public String purchaseOptions[] = { "Voucher", "Start Now" };

    /**
     * Static and read by CartAdapter; -1 until setupViews sets it to VOUCHER.
     */
    public static int selectedOption = -1;

    /**
     * Checks run in order: network, then login, then an empty cart. A logged-out user is sent to
     * LoginActivity with request code 1, whose result onActivityResult passes on to MainActivity.
     */
    private void checkout() {
        if (getApp().isNetworkAvailable()) {
            if (getApp().getLoginResponse() == null) {
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.putExtra(getString(R.string.from_shop), true);
                startActivityForResult(loginIntent, 1);
            } else {
                if (ShoppingCartFragment.cartProducts.isEmpty()) {
                    showToast(getString(R.string.cart_empty));
                } else {
                    changeFragment(new ShoppingCartFragment(), getString(R.string.shopping_cart_menu_title));
                }
            }
        } else {
            showToast(getString(R.string.internet_connection_msg));
        }
    }

    private void setupViews(View view) {
        final LinearLayout addCartLayout = (LinearLayout) view.findViewById(R.id.addCartLayout);
        final LinearLayout voucherLayout = (LinearLayout) view.findViewById(R.id.voucherLayout);
        final LinearLayout claimNowLayout = (LinearLayout) view.findViewById(R.id.claimNowLayout);

        startDateText = (CustomFontTextView) view.findViewById(R.id.startDateTextView);
        endDateText = (CustomFontTextView) view.findViewById(R.id.endDateTextView);
        priceText = (CustomFontTextView) view.findViewById(R.id.productPriceTextView);
        noDataText = (CustomFontTextView) view.findViewById(R.id.sosDataNA);
        contentLayout = (RelativeLayout) view.findViewById(R.id.sosContentLayout);

        final FrameLayout checkOutButton = (FrameLayout) view.findViewById(R.id.checkOutButton);

        final FrameLayout addToCartButton = (FrameLayout) view.findViewById(R.id.addToCartButton);
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });

        cardView = (CardView) view.findViewById(R.id.loaderLayout);
        durationSpinner = (Spinner) view.findViewById(R.id.durationSpinner);
        final Spinner startSpinner = (Spinner) view.findViewById(R.id.startSpinner);
        final ArrayList<String> startOptions = new ArrayList<>(Arrays.asList(purchaseOptions));
        final ShoppingCartSpinnerAdapter purchaseSpinnerAdapter = new ShoppingCartSpinnerAdapter(context, startOptions);
        startSpinner.setAdapter(purchaseSpinnerAdapter);

        // Voucher is the starting mode, so its layouts and selectedOption are set before any
        // listener exists.
        addCartLayout.setVisibility(View.VISIBLE);
        voucherLayout.setVisibility(View.VISIBLE);
        claimNowLayout.setVisibility(View.GONE);
        selectedOption = WiFiProductOptions.VOUCHER.getValue();

        // Posting defers attaching the listener until the spinner's queued work has run;
        // setSelection(0) then puts the spinner back on Voucher.
        startSpinner.post(new Runnable() {
            @Override
            public void run() {
                startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (startOptions.get(position).equals("Voucher")) {
                            addCartLayout.setVisibility(View.VISIBLE);
                            voucherLayout.setVisibility(View.VISIBLE);
                            claimNowLayout.setVisibility(View.GONE);
                            selectedOption = WiFiProductOptions.VOUCHER.getValue();
                        } else if (startOptions.get(position).equals("Start Now")) {
                            // Start Now is refused for a registered user who already has an active
                            // or new SOS subscription: a dialog shows and the spinner returns to
                            // position 0, whose Voucher branch restores the Voucher layouts and
                            // option.
                            if ((getRegisteredUser() != null) && (User.hasActiveSOSSubscription(getRegisteredUser()) ||
                                    User.hasNewSOSSubscription(getRegisteredUser()))) {
                                showAlreadyHaveSOSSubscriptionDialog();
                                startSpinner.setSelection(0);
                            } else {
                                addCartLayout.setVisibility(View.VISIBLE);
                                claimNowLayout.setVisibility(View.VISIBLE);
                                voucherLayout.setVisibility(View.GONE);
                                selectedOption = WiFiProductOptions.APPLY_INSTANTLY.getValue();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                startSpinner.setSelection(0);
            }
        });

        final ImageView iconView = (ImageView) view.findViewById(R.id.text1_image);
        final CustomFontTextView titleText = (CustomFontTextView) view.findViewById(R.id.text1);
        final CustomFontTextView text2 = (CustomFontTextView) view.findViewById(R.id.text2);
        final CustomFontTextView text3 = (CustomFontTextView) view.findViewById(R.id.text3);
        final CustomFontTextView text4 = (CustomFontTextView) view.findViewById(R.id.text4);
        final CustomFontTextView text5 = (CustomFontTextView) view.findViewById(R.id.text5);
        final CustomFontTextView text6 = (CustomFontTextView) view.findViewById(R.id.text6);

        // The generic text1 to text6 slots of the layout are filled with SOS alert wording here.
        titleText.setText(getString(R.string.premium_sos_alerts));
        iconView.setImageResource(R.drawable.alert_2);
        text2.setText(getString(R.string.view_all_sos_alerts));
        text3.setText(getString(R.string.receive_emergency_alerts));
        text4.setText(getString(R.string.nominate_emergency_contacts));
        text5.setText(getString(R.string.set_up_emergency_messaging));
        text6.setText(getString(R.string.sos_alert_and_response));

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        // Only looked up here; its adapter and listener are set in updateCurrencySpinner, which
        // runs from onResume.
        currencySpinner = (Spinner) view.findViewById(R.id.currencySpinner);
    }

    /**
     * Keeps at most one SOS product in the cart, next to at most one WiFi pass. Example: with cart
     * [wifiA, sosB, sosC] and sosC selected, sosC is removed and x becomes false, wifiA is
     * remembered, the cart is cleared and ends as [wifiA, sosC], and the already-added toast is
     * shown.
     */
    private void addToCart() {
        if (selectedProduct == null) {
            return;
        }
        // The purchase mode is stored on the product so it travels into the cart; a selectedOption
        // matching neither value leaves the product's earlier setting in place.
        if (selectedOption == WiFiProductOptions.APPLY_INSTANTLY.getValue()) {
            selectedProduct.setStartNowOrVoucher(context.getString(R.string.start_now));
        } else if (selectedOption == WiFiProductOptions.VOUCHER.getValue()) {
            selectedProduct.setStartNowOrVoucher(context.getString(R.string.voucher));
        }

        boolean x = true;

        // contains and remove depend on ShopProduct's equals to recognise the selected product.
        if (ShoppingCartFragment.cartProducts.contains(selectedProduct)) {
            ShoppingCartFragment.cartProducts.remove(selectedProduct);
            x = false;
        }

        // check if previous WiFi Pass is added in cart then preserve it.
        ShopProduct wifiPassProduct = null;
        // When several WiFi passes are present, the last one found is the one kept.
        for (ShopProduct product : ShoppingCartFragment.cartProducts) {
            if (product.isWifiPass()) {
                wifiPassProduct = product;
            }
        }

        ShoppingCartFragment.cartProducts.clear();

        if (wifiPassProduct != null) {
            ShoppingCartFragment.cartProducts.add(wifiPassProduct);
        }

        ShoppingCartFragment.cartProducts.add(selectedProduct);

        if (x) {
            showToast(getString(R.string.added_to_cart));
        } else {
            showToast(getString(R.string.item_already_added));
        }
    }

    /**
     * Also hands the login result to the host MainActivity, so the host must be one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MainActivity) context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sos_alerts_fragment_layout, null);
        setupViews(view);

        // The order inject, setView, fetch is required: the presenter is null until injected, and
        // the fetch needs the view for its loader and application.
        getComponent().inject(this);
        presenter.setView(this);

        presenter.getSOSAlerts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCurrencySpinner();
    }

    @Override
    public void provideData(ShopProductsWifiResponse data) {
        // Responses can arrive after the fragment has left its activity; isAdded keeps getString
        // and view updates from running then.
        if (isAdded()) {
            if (data != null) {
                // Response code 0 means success; any other code shows the server's message and the
                // no-data state.
                if (data.getResponseCode() == 0) {
                    if (!data.getShopProducts().isEmpty()) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        setSpinnerData(data.getShopProducts());
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(data.getResponseMessage());
                    contentLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // A null body, as from an HTTP error status, shows a generic message and then
                // calls webserviceFailure.
                showToast(getString(R.string.something_wrong));
                webserviceFailure();
            }
        }
    }

    public void setSpinnerData(final List<ShopProduct> products) {
        // Also published to ShoppingCartFragment.sosProducts for the cart screen.
        ShoppingCartFragment.sosProducts = products;
        ProductAdapter adapter = new ProductAdapter(context, products);
        durationSpinner.setAdapter(adapter);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection marks the product as an SOS alert, which CartAdapter uses to pick
                // its icon; the dates run from today to today plus the product's duration in days,
                // both printed as dd/MM/yy.
                selectedProduct = products.get(position);
                selectedProduct.setSosAlert(true);
                startDateText.setText(String.format(getString(R.string.start_date), DateUtils.getCurrentTime
                        ("dd/MM/yy")));
                endDateText.setText(String.format(getString(R.string.end_date), DateUtils.getDateAfterDays
                        (selectedProduct.getDurationInDays(), "dd/MM/yy")));
                // Formatted as symbol, price, a space and the currency code, using whatever
                // currency was last applied.
                priceText.setText(ShopPresenter.currencySymbol + selectedProduct.getPrice() + " " + ShopPresenter.currencyCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs on every resume and resets the currency to position 0 and the default code and symbol,
     * dropping any earlier choice.
     */
    public void updateCurrencySpinner() {
        final ArrayList<Shop.Currency> currencies = new Shop().getCurrencyNames();
        CurrencyAdapter currencyAdapter = new CurrencyAdapter((Activity) context,
                R.layout.currency_row_layout, R.id.currencyName, currencies);

        currencySpinner.setAdapter(currencyAdapter);

        selectedCurrencyIndex = 0;
        currencySpinner.setSelection(selectedCurrencyIndex);
        ShopPresenter.currencyCode = "NGN";
        ShopPresenter.currencySymbol = "\u20a6";

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
                // Online, the new code and symbol are set before getSOSAlerts so the request body
                // and later price labels use them; offline, the spinner snaps back to the last
                // applied position so the shown currency still matches the prices.
                if (getApp().isNetworkAvailable()) {
                    ShopPresenter.currencyCode = currencies.get(pos).getCurrencyName();
                    ShopPresenter.currencySymbol = currencies.get(pos).getCurrencySymbol();
                    presenter.getSOSAlerts();
                    // The index is saved only once a switch has been applied.
                    selectedCurrencyIndex = pos;
                } else {
                    getApp().showToast(getString(R.string.internet_connection_msg));
                    currencySpinner.setSelection(selectedCurrencyIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }
}
