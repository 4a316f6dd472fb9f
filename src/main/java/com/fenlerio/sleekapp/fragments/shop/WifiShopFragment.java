/*
 * A shop screen for buying a Wi-Fi pass. In onCreateView the presenter is injected, given this
 * fragment as its view and asked for products. The presenter answers through provideData, which
 * fills the duration spinner. Picking a duration shows the start date, end date and price, and a
 * second spinner picks voucher or start now before the product goes into the cart. The currency
 * code and symbol live in static fields on ShopPresenter, and the cart lives in the static
 * ShoppingCartFragment.cartProducts, so both are shared with other screens. The currency spinner
 * is rebuilt on every resume.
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
import android.widget.Spinner;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.adapters.CurrencyAdapter;
import com.fenlerio.sleekapp.model.Shop;
import com.fenlerio.sleekapp.model.ShopProduct;
import com.fenlerio.sleekapp.model.ShopProductsWifiResponse;
import com.fenlerio.sleekapp.model.WiFiProductOptions;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.DataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiShopFragment extends BaseFragment implements DataView<ShopProductsWifiResponse> {
    /**
     * Assigned by WifiShopFragmentMembersInjector. It is package-private so that the injector can
     * set it directly.
     */
    ShopPresenter presenter;
    private Spinner durationSpinner;
    private Spinner currencySpinner;
    /**
     * The listener below compares against these exact strings, so any change to this text must
     * also be made in those checks.
     */
    public String[] startOptions = {"Voucher", "Start Now"};
    private CustomFontTextView startDateText;
    private CustomFontTextView endDateText;
    private CustomFontTextView priceText;
    /**
     * Static, so it is shared by every instance and outlives this one. It holds -1 until bindViews
     * sets it to the voucher value.
     */
    public static int selectedOption = -1;
    /**
     * Null until the duration spinner reports a selection. Until then addToCart returns without
     * doing anything.
     */
    private ShopProduct selectedProduct;
    /**
     * Index of the last currency that was accepted. It is restored when a change is refused
     * because there is no network.
     */
    private int selectedCurrencyIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sos_alerts_fragment_layout, null);
        bindViews(view);
        // Injection must come before setView, because presenter is null until the injector assigns
        // it.
        getComponent().inject(this);
        presenter.setView(this);
        presenter.getShopProducts();
        return view;
    }

    private void setupCurrencySpinner() {
        Shop shopObj = new Shop();
        final ArrayList<Shop.Currency> currencies = shopObj.getCurrencyNames();
        CurrencyAdapter cartAdapter = new CurrencyAdapter((Activity) context, R.layout.currency_row_layout, R.id.currencyName, currencies);
        currencySpinner.setAdapter(cartAdapter);
        // Every call resets the selection to the first currency.
        selectedCurrencyIndex = 0;
        currencySpinner.setSelection(selectedCurrencyIndex);

        // The static currency is set directly to these values rather than read from the list. The
        // price text in setSpinnerData uses them until another currency is chosen.
        ShopPresenter.currencyCode = "NGN";
        ShopPresenter.currencySymbol = "\u20a6";

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Without a network connection, the spinner is put back to the last accepted index
                // and the static currency is left unchanged.
                if(!getApp().isNetworkAvailable()){
                    getApp().showToast(getString(R.string.internet_connection_msg));
                    currencySpinner.setSelection(selectedCurrencyIndex);
                    return;
                }

                ShopPresenter.currencyCode = currencies.get(position).getCurrencyName();
                ShopPresenter.currencySymbol = currencies.get(position).getCurrencySymbol();
                presenter.getShopProducts();
                // The index is saved only on this path, so an offline revert always returns to the
                // last currency for which products were requested.
                selectedCurrencyIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void bindViews(final View view) {
        final LinearLayout addCartLayout = (LinearLayout) view.findViewById(R.id.addCartLayout);
        final LinearLayout voucherLayout = (LinearLayout) view.findViewById(R.id.voucherLayout);
        final LinearLayout claimNowLayout = (LinearLayout) view.findViewById(R.id.claimNowLayout);
        startDateText = (CustomFontTextView) view.findViewById(R.id.startDateTextView);
        endDateText = (CustomFontTextView) view.findViewById(R.id.endDateTextView);
        priceText = (CustomFontTextView) view.findViewById(R.id.productPriceTextView);
        CustomFontTextView claimWiFiText = (CustomFontTextView) view.findViewById(R.id.claimWiFiText);

        claimWiFiText.setText(getString(R.string.claim_text_wifi_pass));

        CustomFontTextView voucherText1 = (CustomFontTextView) view.findViewById(R.id.voucherText1);
        voucherText1.setText(getString(R.string.voucher_text_1_wifi_pass));

        final FrameLayout checkOutButton = (FrameLayout) view.findViewById(R.id.checkOutButton);

        // Assigns the cardView field declared outside this class, using the loader layout.
        cardView = (CardView) view.findViewById(R.id.loaderLayout);
        durationSpinner = (Spinner) view.findViewById(R.id.durationSpinner);

        final Spinner startSpinner = (Spinner) view.findViewById(R.id.startSpinner);
        final ArrayList<String> startOptionsList = new ArrayList<>(Arrays.asList(startOptions));

        ShoppingCartSpinnerAdapter adapter = new ShoppingCartSpinnerAdapter(context, startOptionsList);
        startSpinner.setAdapter(adapter);
        // The starting visibility matches the Voucher branch of the listener below.
        addCartLayout.setVisibility(View.VISIBLE);
        voucherLayout.setVisibility(View.VISIBLE);
        claimNowLayout.setVisibility(View.GONE);
        selectedOption = WiFiProductOptions.VOUCHER.getValue();

        // Posting defers attaching the listener until the spinner's queued work has run.
        // setSelection(0) then applies the voucher state explicitly.
        startSpinner.post(new Runnable() {
            @Override
            public void run() {
                startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (startOptionsList.get(i).equals("Start Now")) {
                            // When a subscription already exists, Start Now is refused. Returning
                            // the spinner to index 0 changes the selection, which runs this
                            // listener again with "Voucher" and restores the voucher layout.
                            if (AppPreferences.isSubscriptionAvailable(context)) {
                                showAlreadyHaveWiFiSubscriptionDialog();
                                startSpinner.setSelection(0); // set back to voucher
                            } else {
                                addCartLayout.setVisibility(View.VISIBLE);
                                claimNowLayout.setVisibility(View.VISIBLE);
                                voucherLayout.setVisibility(View.GONE);
                                // Start Now shows both the add-to-cart and claim-now layouts and
                                // hides the voucher text.
                                selectedOption = WiFiProductOptions.APPLY_INSTANTLY.getValue();
                            }
                        } else if (startOptionsList.get(i).equals("Voucher")) {
                            addCartLayout.setVisibility(View.VISIBLE);
                            voucherLayout.setVisibility(View.VISIBLE);
                            claimNowLayout.setVisibility(View.GONE);
                            selectedOption = WiFiProductOptions.VOUCHER.getValue();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                startSpinner.setSelection(0);
            }
        });

        final ImageView text1Image = (ImageView) view.findViewById(R.id.text1_image);
        final CustomFontTextView text1 = (CustomFontTextView) view.findViewById(R.id.text1);
        final CustomFontTextView text2 = (CustomFontTextView) view.findViewById(R.id.text2);
        final CustomFontTextView text3 = (CustomFontTextView) view.findViewById(R.id.text3);
        final CustomFontTextView text4 = (CustomFontTextView) view.findViewById(R.id.text4);
        final CustomFontTextView text5 = (CustomFontTextView) view.findViewById(R.id.text5);
        final CustomFontTextView text6 = (CustomFontTextView) view.findViewById(R.id.text6);

        text1.setText(getString(R.string.united_global_wi_fi_pass));
        text1Image.setImageResource(R.drawable.wifi_orange);
        text2.setText(getString(R.string.million_hotspots));
        text3.setText(getString(R.string.unlimited_access));
        text4.setText(getString(R.string.single_sign_on));
        text5.setText(getString(R.string.wi_fi_on_the_go));
        text6.setText(getString(R.string.stay_connected));

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkout();
            }
        });

        final FrameLayout addToCartButton = (FrameLayout) view.findViewById(R.id.addToCartButton);
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });

        currencySpinner  = (Spinner) view.findViewById(R.id.currencySpinner );
    }

    /**
     * Keeps at most one non-SOS product in the cart, alongside the last SOS alert product found.
     * For example, a cart of [sos, passA] with passB selected becomes [sos, passB] and shows
     * "added". Selecting passA again removes it and adds it back, giving [sos, passA] with the
     * "already added" toast. Any other product in the cart is dropped. The contains check relies
     * on ShopProduct's equals.
     */
    private void addToCart() {
        if (selectedProduct == null) {
            return;
        }
        // With selectedOption at -1, neither branch runs and the product's mode stays as it was.
        if (selectedOption == WiFiProductOptions.APPLY_INSTANTLY.getValue()) {
            selectedProduct.setStartNowOrVoucher(context.getString(R.string.start_now));
        } else if (selectedOption == WiFiProductOptions.VOUCHER.getValue()) {
            selectedProduct.setStartNowOrVoucher(context.getString(R.string.voucher));
        }

        boolean addToCart = true;
        // The start mode is written before this check, so re-adding a product that is already in
        // the cart still updates its mode.
        if (ShoppingCartFragment.cartProducts.contains(selectedProduct)) {
            ShoppingCartFragment.cartProducts.remove(selectedProduct);
            addToCart = false;
        }

        ShopProduct sosProduct = null;
        for (ShopProduct product : ShoppingCartFragment.cartProducts) {
            if (product.isSosAlert()) {
                sosProduct = product;
            }
        }

        ShoppingCartFragment.cartProducts.clear();

        if (sosProduct != null) {
            ShoppingCartFragment.cartProducts.add(sosProduct);
        }

        ShoppingCartFragment.cartProducts.add(selectedProduct);

        if (addToCart) {
            showToast(getString(R.string.added_to_cart));
        } else {
            showToast(getString(R.string.item_already_added));
        }
    }

    private void checkout() {
        // Checks run in this order: network, then login, then whether the cart is empty.
        if (getApp().isNetworkAvailable()) {
            if (getApp().getLoginResponse() == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra(getString(R.string.from_shop), true);
                // request code for the login screen
                startActivityForResult(intent, 1);
            } else {
                if (ShoppingCartFragment.cartProducts.isEmpty()) {
                    showToast(getString(R.string.cart_empty));
                } else {
                    // This screen is only reached when the cart has at least one item.
                    changeFragment(new ShoppingCartFragment(), getString(R.string.shopping_cart_menu_title));
                }
            }
        } else {
            showToast(getString(R.string.internet_connection_msg));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MainActivity) context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume returns the currency to the first entry and the NGN values.
        setupCurrencySpinner();
    }

    @Override
    public void provideData(ShopProductsWifiResponse data) {
        // Responses that arrive after the fragment is detached are dropped, since getString would
        // throw in that state.
        if (isAdded()) {
            if (data != null) {
                // A response code of 0 means the products arrived. Any other code shows the
                // server's message, and a null response shows a generic error.
                if (data.getResponseCode() == 0) {
                    setSpinnerData(data.getShopProducts());
                } else {
                    showToast(data.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    public void setSpinnerData(final List<ShopProduct> products) {
        // The list is published statically so that the cart screen can read the same products.
        ShoppingCartFragment.wifiProducts = products;
        // A new adapter and listener are built on every load, so a currency change replaces the
        // list. The price text updates when the spinner reports its selection.
        ProductAdapter adapter = new ProductAdapter(context, products);
        durationSpinner.setAdapter(adapter);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct = products.get(i);
                selectedProduct.setWifiPass(true);

                // The start date is today and the end date is today plus getDurationInDays, both
                // in dd/MM/yy. For example, a 30-day product shows today's date and the date 30
                // days later.
                startDateText.setText(String.format(getString(R.string.start_date), DateUtils.getCurrentTime("dd/MM/yy")));
                endDateText.setText(String.format(getString(R.string.end_date), DateUtils.getDateAfterDays(selectedProduct.getDurationInDays(), "dd/MM/yy")));
                // The text is built as symbol, price, a space, then the code. For example, "₦"
                // with price 1500 and "NGN" gives "₦1500 NGN".
                priceText.setText(ShopPresenter.currencySymbol + selectedProduct.getPrice() +" " +ShopPresenter.currencyCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
