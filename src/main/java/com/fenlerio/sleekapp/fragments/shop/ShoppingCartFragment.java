/*
 * Shows the cart held in a static list and lets the user change each item's duration and start
 * option, remove items, claim a promo code and go on to checkout. The three static lists are
 * shared by every instance and by other shop screens: cartProducts holds what is bought, while
 * sosProducts and wifiProducts are the choices offered in each row's duration spinner. Row edits
 * write straight into cartProducts and recompute the totals. Start-option choices are stored in
 * static fields of the SOS and WiFi shop fragments. Promo claims go to the injected presenter,
 * which reports back through provideData.
 */
package com.fenlerio.sleekapp.fragments.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.ShopProduct;
import com.fenlerio.sleekapp.model.ShopPromoCodeResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.WiFiProductOptions;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.DataView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoppingCartFragment extends BaseFragment implements DataView<ShopPromoCodeResponse> {

    private LinearLayout cartListLayout;
    /**
     * Static, so its contents outlive this fragment. An SOS row's duration spinner lists these
     * items and copies the picked one into the cart.
     */
    public static List<ShopProduct> sosProducts = new ArrayList<>();
    public static List<ShopProduct> wifiProducts = new ArrayList<>();
    /**
     * Order matters here: the row listeners address entries by their position in this list.
     */
    public static ArrayList<ShopProduct> cartProducts = new ArrayList<>();
    private CustomFontTextView subTotalText, orderTotalText;
    PromoCodeClaimer presenter;
    /**
     * The options for each row's start spinner. They are rebuilt on every populateCartRows call
     * from the user's current subscription state.
     */
    private ArrayList<String> wifiStartOptions, sosStartOptions;

    /**
     * Sums every cart price with BigDecimal so decimal prices add exactly, then writes both totals
     * as symbol, amount, a space and the code. For example, prices 4.99 and 10.00 with symbol "$"
     * and code "AUD" give "$14.99 AUD". Both totals get the same sum, and an empty cart gives 0.
     */
    private void updateTotals() {
        BigDecimal subTotal = new BigDecimal(0);
        BigDecimal orderTotal = new BigDecimal(0);
        for (ShopProduct product : cartProducts) {
            subTotal = subTotal.add(product.getPrice());
            orderTotal = orderTotal.add(product.getPrice());
        }
        subTotalText.setText(ShopPresenter.currencySymbol + subTotal + " " + ShopPresenter.currencyCode);
        orderTotalText.setText(ShopPresenter.currencySymbol + orderTotal + " " + ShopPresenter.currencyCode);
    }

    private void bindViews(View view) {

        cartListLayout = (LinearLayout) view.findViewById(R.id.shoppingCartListLayout);
        ScrollView viewListLayout = (ScrollView) view.findViewById(R.id.shoppingCartListMainLayout);
        RecyclerView viewList = (RecyclerView) view.findViewById(R.id.shoppingCartList);
        FrameLayout checkOutButton = (FrameLayout) view.findViewById(R.id.checkOutButton);

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout is refused for an empty cart. Otherwise the currency code and symbol
                // are passed to the product activity under keys read from string resources.
                if (cartProducts.isEmpty()) {
                    showToast(getString(R.string.cart_empty));
                } else {
                    Intent intent = new Intent(context, com.fenlerio.sleekapp.activity.ShopProduct.class);
                    intent.putExtra(getString(R.string.currency_value), ShopPresenter.currencyCode);
                    intent.putExtra(getString(R.string.currency_symbol_value), ShopPresenter.currencySymbol);
                    context.startActivity(intent);
                }
            }
        });

        // With an empty cart, the list, totals and rows are not set up at all; only the checkout
        // and promo controls are wired.
        if (!cartProducts.isEmpty()) {
            CartAdapter manageLoanAdapter = new CartAdapter(cartProducts, context);
            viewList.setAdapter(manageLoanAdapter);
            subTotalText = (CustomFontTextView) view.findViewById(R.id.subTotalValue);
            orderTotalText = (CustomFontTextView) view.findViewById(R.id.orderTotalValue);
            updateTotals();

            // A missing arguments bundle counts as editable mode.
            Bundle bundle = getArguments();

            // Read-only mode shows the plain list; otherwise the editable rows are built
            if (bundle != null && bundle.getBoolean("show_cart_list_read_only")) {
                viewList.setVisibility(View.VISIBLE);
                viewListLayout.setVisibility(View.GONE);
            } else {
                viewListLayout.setVisibility(View.VISIBLE);
                viewList.setVisibility(View.GONE);
                populateCartRows();
            }
        }

        final CustomFontEditText promoCodeEditText = (CustomFontEditText) view.findViewById(R.id.promoCodeEditText);
        CustomFontButton claimButton = (CustomFontButton) view.findViewById(R.id.claimButton);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A blank code is caught here, so the presenter only ever receives a non-empty
                // code together with the whole cart.
                if (!promoCodeEditText.isEmpty()) {
                    presenter.claimPromoCode(cartProducts, promoCodeEditText.getValue());
                } else {
                    showToast(getString(R.string.please_enter_promo_code));
                }
            }
        });
    }

    /**
     * Rebuilds every row from scratch. It is called again after each removal so that row positions
     * keep matching cart positions.
     */
    private void populateCartRows() {
        // Clearing first stops the rows from being duplicated when the list is rebuilt.
        cartListLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        // When a subscription is available, WiFi rows offer only "Voucher"; otherwise "Start Now"
        // comes first. For a user without one, the list is "Start Now", "Voucher", so spinner
        // index 1 maps to Voucher.
        if (AppPreferences.isSubscriptionAvailable(context))
            wifiStartOptions = new ArrayList<>(Arrays.asList("Voucher"));
        else
            wifiStartOptions = new ArrayList<>(Arrays.asList("Start Now", "Voucher"));

        // Makes the same choice for SOS rows, based on whether the registered user has an active
        // or a new SOS subscription.
        if (User.hasActiveSOSSubscription(getRegisteredUser()) || User.hasNewSOSSubscription(getRegisteredUser()))
            sosStartOptions = new ArrayList<>(Arrays.asList("Voucher"));
        else
            sosStartOptions = new ArrayList<>(Arrays.asList("Start Now", "Voucher"));

        for (int i = 0; i < cartProducts.size(); i++) {
            final ShopProduct product = cartProducts.get(i);

            final View productRow = inflater.inflate(R.layout.shopping_cart_row_layout, null);
            final CustomFontTextView nameText = (CustomFontTextView) productRow.findViewById(R.id.productNameText);
            final CustomFontTextView priceText = (CustomFontTextView) productRow.findViewById(R.id.productPriceTextView);
            Spinner productSpinner = (Spinner) productRow.findViewById(R.id.durationSpinner);
            Spinner startSpinner = (Spinner) productRow.findViewById(R.id.startSpinner);
            ImageView productIcon = (ImageView) productRow.findViewById(R.id.productIcon);
            FrameLayout crossButton = (FrameLayout) productRow.findViewById(R.id.crossButton);

            nameText.setText(product.getName());
            priceText.setText(ShopPresenter.currencySymbol + product.getPrice() + " " + ShopPresenter.currencyCode);

            // SOS and WiFi rows differ only in their icon, their spinner lists and which
            // fragment's selectedOption field the start choice writes to. A product that is
            // neither still shows its name and price but gets no spinner adapters.
            if (product.isSosAlert()) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.alert_2);
                productIcon.setImageDrawable(icon);
                productSpinner.setAdapter(new ProductAdapter(context, sosProducts));
                // Preselects the duration matching this cart item, found by its position in the
                // SOS list.
                productSpinner.setSelection(sosProducts.indexOf(product));

                // Stores whether the SOS product starts now or is kept as a voucher
                startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (sosStartOptions.get(i).equals("Start Now")) {
                            SosAlertsFragment.selectedOption = WiFiProductOptions.APPLY_INSTANTLY.getValue();
                        } else if (sosStartOptions.get(i).equals("Voucher")) {
                            SosAlertsFragment.selectedOption = WiFiProductOptions.VOUCHER.getValue();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ShoppingCartSpinnerAdapter startAdapter = new ShoppingCartSpinnerAdapter(context, sosStartOptions);
                startSpinner.setAdapter(startAdapter);
                // Preselects the start option whose label equals the product's stored start value.
                startSpinner.setSelection(sosStartOptions.indexOf(product.getStartNowOrVoucher()));
            } else if (product.isWifiPass()) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.wifi_orange);
                productIcon.setImageDrawable(icon);
                productSpinner.setAdapter(new ProductAdapter(context, wifiProducts));
                productSpinner.setSelection(wifiProducts.indexOf(product));

                // Stores whether the WiFi pass starts now or is kept as a voucher
                startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (wifiStartOptions.get(i).equals("Start Now")) {
                            WifiShopFragment.selectedOption = WiFiProductOptions.APPLY_INSTANTLY.getValue();
                        } else if (wifiStartOptions.get(i).equals("Voucher")) {
                            WifiShopFragment.selectedOption = WiFiProductOptions.VOUCHER.getValue();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ShoppingCartSpinnerAdapter startAdapter = new ShoppingCartSpinnerAdapter(context, wifiStartOptions);
                startSpinner.setAdapter(startAdapter);
                startSpinner.setSelection(wifiStartOptions.indexOf(product.getStartNowOrVoucher()));
            }

            // Copied into a final local so the listeners can capture this row's cart position.
            final int productIndex = i;
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing an item shifts later items down one place. The rows are rebuilt so
                    // each listener gets its new position, and then the totals are recomputed.
                    cartProducts.remove(productIndex);
                    populateCartRows();
                    updateTotals();
                }
            });

            // Replaces the cart entry with the product picked in the duration spinner
            productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Here i is a position in the row's duration list, not in the cart. The chosen
                    // product replaces the cart entry at productIndex and has its type flag set on
                    // the shared list item itself.
                    ShopProduct shopProduct = null;
                    if (product.isSosAlert()) {
                        shopProduct = sosProducts.get(i);
                        shopProduct.setSosAlert(true);
                        cartProducts.set(productIndex, shopProduct);
                    } else if(product.isWifiPass()) {
                        shopProduct = wifiProducts.get(i);
                        shopProduct.setWifiPass(true);
                        cartProducts.set(productIndex, shopProduct);
                    }
                    nameText.setText(shopProduct.getName());
                    priceText.setText(ShopPresenter.currencySymbol + shopProduct.getPrice() + " " + ShopPresenter.currencyCode);
                    updateTotals();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            cartListLayout.addView(productRow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_cart_fragment_layout, null);
        bindViews(view);
        // Injection runs after bindViews. The presenter is first used only when the claim button
        // is pressed, and it is set by then.
        getComponent().inject(this);
        // Registers this fragment as the presenter's view, so claim results arrive in provideData.
        presenter.setView(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is updated only when the host is MainActivity; any other host keeps its own
        // toolbar.
        if(context instanceof MainActivity)
            ((MainActivity) context).showHomeAndCrossIconOnToolBar(getString(R.string.shopping_cart_menu_title));
    }

    @Override
    public void provideData(ShopPromoCodeResponse response) {
        // Results that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            if (response != null) {
                // Code 0 with success false, or code 30008, shows the invalid promo message. Any
                // other code shows the server's own message, and a null response shows a generic
                // error. Code 0 with success true shows nothing here.
                if (response.getResponseCode() == 0) {
                    if (!response.getSuccess())
                        showToast(getString(R.string.invalid_promo_code));
                } else if (response.getResponseCode() == 30008) {
                    showToast(getString(R.string.invalid_promo_code));
                } else {
                    showToast(response.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }
}
