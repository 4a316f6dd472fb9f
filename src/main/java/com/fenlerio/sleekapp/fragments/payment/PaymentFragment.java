/*
 * Collects card details for a shop order, validates them, and sends the order as a signed request
 * whose card fields are encrypted, then routes the server's result to the next screen. bindViews
 * wires the form and builds the order summary from the static cart in ShoppingCartFragment. A
 * confirm tap goes through a network check and validateForm before submitOrder. submitOrder signs
 * the request, builds the body with buildOrderJson, and maps the payment and Wi-Fi result codes to
 * NewPaymentResultActivity, ErrorHandlingActivity or a toast. The card type and terms choice are
 * kept in a bundle between onPause and onResume.
 */
package com.fenlerio.sleekapp.fragments.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.google.gson.internal.LinkedTreeMap;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.ErrorHandlingActivity;
import com.fenlerio.sleekapp.activity.NewPaymentResultActivity;
import com.fenlerio.sleekapp.activity.ShopProduct;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopPresenter;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.model.AddShopOrderResponse;
import com.fenlerio.sleekapp.model.CountryMenu;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AesEncryptor;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.CardNumberFormatter;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.HmacUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the confirm button, card type picker, expiry field, tooltip and terms
 * toggle, dispatching on view id.
 */
public class PaymentFragment extends BaseFragment implements View.OnClickListener {
    private CustomFontTextView creditCardTextView, agreeTextView;
    private CustomFontEditText cardNameEditText, cardNumberEditText, expiryDateEditText, cvvEditText;
    /**
     * Created in onCreate, written in onPause and read in onResume; it is never handed to
     * onSaveInstanceState, so it lasts only as long as this fragment instance.
     */
    private Bundle savedState;
    /**
     * Compared with getPaymentResult in submitOrder; a payment result that matches neither this
     * nor paymentCompletedCode shows the server's message as a toast and keeps the form open.
     */
    private final int paymentFailedCode = 2;
    private final int paymentCompletedCode = 10;
    /**
     * The three Wi-Fi codes are compared with getWifiProcessingResult only after a completed
     * payment, choosing between the result screen and ErrorHandlingActivity.
     */
    private final int wifiNotProcessedCode = 0;
    private final int wifiFailedCode = 10;
    private final int wifiSuccessCode = 20;
    /**
     * Bundle keys for the two values that savedState carries across pause and resume.
     */
    private final String cardTypeKey = "card_type";
    private final String agreeTermsKey = "agree_terms";

    /**
     * Reads the card form and the billing address into the order body; hashKey must be the HMAC
     * for the same timestamp that submitOrder sends, because it is the key for every encrypted
     * card field.
     */
    private JSONObject buildOrderJson(String hashKey) {
        // Maps the shown label back to its numeric type, e.g. "Visa" gives 1; the text must be one
        // of the getCardTypeOptions labels, which the popup and the restore in onResume supply.
        int creditCardType = getCardTypeOptions().get(creditCardTextView.getText().toString());
        String cardName = cardNameEditText.getText().toString().trim();
        // Strips all whitespace so a typed "4111 1111 1111 1111" is encrypted as
        // "4111111111111111".
        String cardNumber = cardNumberEditText.getText().toString().replaceAll("\\s+", "");
        // Splits the picker's MM/yy text at the slash, so "07/29" gives month "07" and year "29";
        // the field only accepts picker values, and validateForm has already rejected an empty
        // one.
        String expiryMonth = expiryDateEditText.getText().toString().substring(0, expiryDateEditText.getText().toString().indexOf("/"));
        String expiryYear = expiryDateEditText.getText().toString().substring(expiryDateEditText.getText().toString().indexOf("/") + 1);
        String cvv = cvvEditText.getText().toString();
        String currencyCode = ShopPresenter.currencyCode;
        // Default ISO alpha-3 code, used only when no registered user exists; otherwise it is
        // replaced by the code looked up from the user's country name.
        String countryCode = "AUS";
        User user = getApp().getRegisteredUser();
        if (user != null) {
            String countryName = user.getCountry();
            countryCode = getApp().prepareCountryNameWithISOCodes().get(countryName).getCountryCodeIso3();
        }
        // Casts the host to ShopProduct and reads the billing fields directly from its
        // BillingAddressFragment, so that fragment's views must already be bound.
        BillingAddressFragment billingAddressFragment = ((ShopProduct) context).getBillingFragment();
        String address1, address2, postcode, state, suburb;
        address1 = billingAddressFragment.address1EditText.getText().toString().trim();
        address2 = billingAddressFragment.address2EditText.getText().toString().trim();
        postcode = billingAddressFragment.postcodeEditText.getText().toString().trim();
        // An empty postcode is sent as "NA" rather than an empty string.
        if (postcode.equals("")) {
            postcode = "NA";
        }
        state = billingAddressFragment.stateEditText.getText().toString().trim();
        suburb = billingAddressFragment.suburbEditText.getText().toString().trim();
        String address;
        // Joins the parts with single spaces and leaves out an empty second line, e.g. "1 Main
        // St", "", "Carlton", "VIC" gives "1 Main St Carlton VIC".
        if (address2.equals("")) {
            address = address1 + " " + suburb + " " + state;
        } else {
            address = address1 + " " + address2 + " " + suburb + " " + state;
        }
        // Card details are sent encrypted with the request's HMAC key
        String encryptedCvv = AesEncryptor.encrypt(hashKey, cvv);
        String encryptedCardName = AesEncryptor.encrypt(hashKey, cardName);
        String encryptedCardNumber = AesEncryptor.encrypt(hashKey, cardNumber);
        String encryptedExpiryMonth = AesEncryptor.encrypt(hashKey, expiryMonth);
        String encryptedExpiryYear = AesEncryptor.encrypt(hashKey, expiryYear);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Address", address);
            jsonObject.put("CVV", encryptedCvv);
            jsonObject.put("CardName", encryptedCardName);
            jsonObject.put("CardNumber", encryptedCardNumber);
            jsonObject.put("Country", countryCode);
            jsonObject.put("CreditCardType", creditCardType);
            jsonObject.put("Currency", currencyCode);
            jsonObject.put("ExpirationMonth", encryptedExpiryMonth);
            jsonObject.put("ExpirationYear", encryptedExpiryYear);
            jsonObject.put("PostCode", postcode);
            // Both options are static fields holding whatever was last picked in the shop
            // fragments, so the order carries those selections without passing them in.
            jsonObject.put("WifiOption", WifiShopFragment.selectedOption);
            jsonObject.put("SosAlertOption", SosAlertsFragment.selectedOption);
            JSONArray productArray = new JSONArray();
            // Adds one entry per cart product with quantity always "1"; a product added to the
            // cart twice appears as two entries.
            for (com.fenlerio.sleekapp.model.ShopProduct product : ShoppingCartFragment.cartProducts) {
                JSONObject productObject = new JSONObject();
                productObject.put("ProductId", product.getId());
                productObject.put("Quantity", "1");
                productArray.put(productObject);
            }
            jsonObject.put("ProductList", productArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Binds the form views, attaches listeners, and renders the totals and product rows from the
     * current cart contents.
     */
    private void bindViews(View parentView) {
        creditCardTextView = (CustomFontTextView) parentView.findViewById(R.id.creditCardTextView);
        agreeTextView = (CustomFontTextView) parentView.findViewById(R.id.agreeTextView);
        cardNameEditText = (CustomFontEditText) parentView.findViewById(R.id.cardNameEditText);
        cardNumberEditText = (CustomFontEditText) parentView.findViewById(R.id.cardNumberEditText);
        expiryDateEditText = (CustomFontEditText) parentView.findViewById(R.id.expiryDateEditText);
        cvvEditText = (CustomFontEditText) parentView.findViewById(R.id.cvvEditText);
        FrameLayout confirmButton = (FrameLayout) parentView.findViewById(R.id.confirmButton);
        agreeTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        creditCardTextView.setOnClickListener(this);
        ImageView tooltipView = (ImageView) parentView.findViewById(R.id.toolTipImage);
        tooltipView.setOnClickListener(this);
        // The formatter runs while the user types; buildOrderJson removes whitespace from this
        // field before encrypting it.
        cardNumberEditText.addTextChangedListener(new CardNumberFormatter());
        // Both a click and gaining focus open the picker, so the first tap that focuses the field
        // and later taps on an already-focused field both reach it.
        expiryDateEditText.setOnClickListener(this);
        // Expiry date is only chosen through the picker, never typed
        expiryDateEditText.setKeyListener(null);
        expiryDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getApp().hideKeyboard(context);
                    showExpiryPicker(expiryDateEditText);
                }
            }
        });
        CustomFontTextView subTotalView = (CustomFontTextView) parentView
                .findViewById(R.id.subTotalValue);
        CustomFontTextView orderTotalView = (CustomFontTextView) parentView
                .findViewById(R.id.orderTotalValue);
        // Prices are summed as BigDecimal so decimal amounts stay exact, e.g. 4.95 and 9.90 give
        // 14.85, shown as the currency symbol, the amount and the currency code.
        BigDecimal subTotalValue = new BigDecimal(0);
        BigDecimal orderTotalValue = new BigDecimal(0);
        for (com.fenlerio.sleekapp.model.ShopProduct product : ShoppingCartFragment.cartProducts) {
            subTotalValue = subTotalValue.add(product.getPrice());
            orderTotalValue = orderTotalValue.add(product.getPrice());
        }
        subTotalView.setText(ShopPresenter.currencySymbol + subTotalValue + " " + ShopPresenter.currencyCode);
        orderTotalView.setText(ShopPresenter.currencySymbol + orderTotalValue + " " + ShopPresenter.currencyCode);
        LinearLayout productsLayout = (LinearLayout) parentView.findViewById(R.id.productsLayout);
        // Clears any existing children so the layout holds exactly one row per cart product.
        productsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < ShoppingCartFragment.cartProducts.size(); i++) {
            View view = inflater.inflate(R.layout.product_name_row_layout, null);
            CustomFontTextView productName = (CustomFontTextView) view
                    .findViewById(R.id.productNameText);
            CustomFontTextView productTitle = (CustomFontTextView) view
                    .findViewById(R.id.productTitleText);
            productName.setText(ShoppingCartFragment.cartProducts.get(i).getName());
            // Only the first row shows the "product" heading; later rows leave it blank so the
            // names line up under one label.
            if (i == 0) {
                productTitle.setText(getString(R.string.product));
            } else {
                productTitle.setText("");
            }
            productsLayout.addView(view);
        }
    }

    /**
     * Writes the picked date in MM/yy form, the format buildOrderJson relies on when it splits
     * month and year at the slash.
     */
    private void showExpiryPicker(final EditText editText) {
        DateUtils.showYearMonthPicker(context, "MM/yy", new DateUtils.DateSelectionListener() {
            @Override
            public void selectedDate(String date) {
                editText.setText(date);
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted; true is returned only
     * when every check passes, and a true result from minCharValidation(3) is treated as an
     * invalid CVV.
     */
    private boolean validateForm() {
        boolean status = false;
        if (creditCardTextView.isEmpty()) {
            getApp().showToast(getString(R.string.card_required));
        } else if (cardNameEditText.isEmpty()) {
            getApp().showToast(getString(R.string.name_required));
        } else if (cardNumberEditText.isEmpty()) {
            getApp().showToast(getString(R.string.card_number_required));
        } else if (expiryDateEditText.isEmpty()) {
            getApp().showToast(getString(R.string.expiry_date_required));
        } else if (cvvEditText.isEmpty()) {
            getApp().showToast(getString(R.string.cvv_required));
        } else if (cvvEditText.minCharValidation(3)) {
            getApp().showToast(getString(R.string.invalid_cvv));
        } else if (!agreeTextView.isSelected()) {
            getApp().showToast(getString(R.string.accept_terms));
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Sends the order as a signed request. One timestamp feeds the header, the private hash and
     * the key that encrypts the card fields, so all three must come from the same value. On a
     * first 401 response this method runs again once after login, with a fresh timestamp and
     * fresh keys.
     */
    private void submitOrder() {
        submitOrder(false);
    }

    /**
     * isRetry is false on the first attempt and true only when called from loginSuccess, so a
     * second 401 does not start another login.
     */
    private void submitOrder(final boolean isRetry) {
        final UNWifiApp app = getApp();
        app.showLoader(context, getString(R.string.please_wait_msg));
        Retrofit retrofit = app.getRetroFitClient();
        SleekApiService apiService = retrofit.create(SleekApiService.class);
        // The login response must be present; its identifier, token and user hash key feed both
        // signatures and the token header.
        final LoginResponse loginResponse = app.getLoginResponse();
        String timeStamp = DateUtils.getTimeStamp();
        String hashKey = "";
        String privateHashKey = "";
        try {
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(),
                    loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
            // Derived from the timestamp, so it is recomputed on every call, including the retry,
            // and passed to buildOrderJson as the encryption key.
            hashKey = HmacUtils.hmacSha1(timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        String authHeader = "YOUR_APP_KEY";
        JSONObject jsonObject = buildOrderJson(hashKey);
        // The order object is serialised to a JSON string and sent as an application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<AddShopOrderResponse> addShopOrderCall = apiService.addShopOrder(timeStamp,
                authHeader, privateHashKey, loginResponse.getTokenId(), body);
        addShopOrderCall.enqueue(new Callback<AddShopOrderResponse>() {
            @Override
            public void onFailure(Call<AddShopOrderResponse> call, Throwable t) {
                app.hideLoader();
                app.showToast(getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<AddShopOrderResponse> call, final Response<AddShopOrderResponse> response) {
                // Only the first attempt treats 401 as an expired session; on the retry a 401
                // reaches the else branch, where Retrofit gives no body for error codes, so only
                // the loader is hidden.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && !isRetry) {
                    // Session expired: log in again and retry the order once
                    UNWifiApp.LoginCallback loginCallback = new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            app.hideLoader();
                            app.showToast(app.getString(R.string.something_wrong));
                        }

                        @Override
                        public void loginSuccess() {
                            app.hideLoader();
                            // The fragment may have been detached while login ran; retrying then
                            // would call getString and use context on a fragment with no host.
                            if (isAdded()) {
                                submitOrder(true);
                            }
                        }
                    };
                    app.loginWithIdentifier(context, loginCallback);
                } else {
                    // Retrofit returns a null body for non-success status codes, so those
                    // responses just fall through to hiding the loader.
                    if (response.body() != null) {
                        AddShopOrderResponse addShopOrderResponse = response.body();
                        // A present payment result means the payment was processed; without one,
                        // the server's validation or error message is shown instead.
                        if (addShopOrderResponse.getPaymentResult() != null) {
                            // Default destination; the clear flags keep the back button from
                            // returning to the checkout screens.
                            Intent intent = new Intent(context, NewPaymentResultActivity.class);
                            intent.putExtra(getString(R.string.currency_value), ShopPresenter.currencyCode);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            if (addShopOrderResponse.getPaymentResult() == paymentCompletedCode) {

                                // With no Wi-Fi result, the payment result intent built above is
                                // used unchanged.
                                if (addShopOrderResponse.getWifiProcessingResult() != null) {
                                    Intent wifiErrorIntent;
                                    if (addShopOrderResponse.getWifiProcessingResult() == wifiSuccessCode) {
                                        app.showToast(getString(R.string.payment_successful_msg));
                                        // The first subscription decides the outcome; if it is
                                        // deactivated, ErrorHandlingActivity opens with the
                                        // activation-wait flag and the method returns without
                                        // finishing the host activity.
                                        GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInfo = addShopOrderResponse.getSubscriptionsInfo().get(0);
                                        if (subscriptionInfo.getStatus() == SubscriptionStatus.DEACTIVATED.getValue()) {
                                            wifiErrorIntent = new Intent(context, ErrorHandlingActivity.class);
                                            wifiErrorIntent.putExtra(getString(R.string.currency_value),
                                                    ShopPresenter.currencyCode);
                                            wifiErrorIntent.putExtra(getString(R.string.wait_for_ipass_activation), true);
                                            startActivity(wifiErrorIntent);
                                            app.hideLoader();
                                            return;
                                        } else {
                                            intent.putExtra(getString(R.string.payment_completed), true);
                                            intent.putExtra(getString(R.string.order_number),
                                                    addShopOrderResponse.getReferenceNr());
                                            intent.putExtra(getString(R.string.payment_success_response), addShopOrderResponse);
                                        }
                                    } else if (addShopOrderResponse.getWifiProcessingResult() == wifiFailedCode) {
                                        // Switches the destination to ErrorHandlingActivity; the
                                        // clear flags set on the first intent are not carried
                                        // over, but the completion extras below are still added.
                                        intent = new Intent(context, ErrorHandlingActivity.class);
                                        intent.putExtra(getString(R.string.currency_value),
                                                ShopPresenter.currencyCode);

                                    } else if (addShopOrderResponse.getWifiProcessingResult() == wifiNotProcessedCode) {
                                        intent = new Intent(context, ErrorHandlingActivity.class);
                                        intent.putExtra(getString(R.string.currency_value),
                                                ShopPresenter.currencyCode);
                                    }
                                }
                                // Every completed payment that did not return early gets these
                                // extras on whichever intent was chosen, and the host activity is
                                // then finished.
                                intent.putExtra(getString(R.string.payment_completed), true);
                                intent.putExtra(getString(R.string.payment_success_response), addShopOrderResponse);
                                startActivity(intent);
                                ((Activity) context).finish();
                            } else if (addShopOrderResponse
                                    .getPaymentResult() == paymentFailedCode) {
                                // A failed payment opens the result screen with a false completion
                                // flag plus the currency code and symbol, then finishes the
                                // activity.
                                intent.putExtra(getString(R.string.payment_completed), false);
                                intent.putExtra(getString(R.string.currency_value), ShopPresenter.currencyCode);
                                intent.putExtra(getString(R.string.currency_symbol_value), ShopPresenter.currencySymbol);
                                startActivity(intent);
                                app.hideLoader();
                                getActivity().finish();
                                return;
                            } else {
                                // Any other payment result code shows the server's message and
                                // leaves the user on the form.
                                app.hideLoader();
                                app.showToast(addShopOrderResponse.getResponseMessage());
                                return;
                            }
                        } else {
                            String responseMessage;
                            // Gson reads the untyped validation entries as LinkedTreeMap, hence
                            // the cast; the first entry's Message and PropertyName are joined,
                            // e.g. "is required" and "PostCode" give "is required PostCode".
                            if (addShopOrderResponse.getResultPropertyValidation() != null
                                    && !addShopOrderResponse.getResultPropertyValidation()
                                    .isEmpty()) {
                                @SuppressWarnings("unchecked")
                                LinkedTreeMap<String, Object> validationMap = (LinkedTreeMap<String, Object>) addShopOrderResponse
                                        .getResultPropertyValidation().get(0);
                                responseMessage = validationMap.get("Message")
                                        + " " + validationMap.get("PropertyName");
                                app.showToast(responseMessage);
                            } else {
                                responseMessage = addShopOrderResponse.getResponseMessage();
                                app.showToast(responseMessage);
                            }
                            // Whichever message was shown, response code 30013 also stores true
                            // through AppPreferences.saveSubscription.
                            if (response.body().getResponseCode() == 30013) {
                                AppPreferences.saveSubscription(context, true);
                            }
                        }
                    }
                    // Hides the loader for every non-401 response that did not return earlier,
                    // including one with a null body.
                    app.hideLoader();
                }
            }
        });
    }

    /**
     * A fresh map is built on each call; the labels are both the popup text and the keys
     * buildOrderJson looks up, so a label change must keep the two uses matching, and
     * LinkedHashMap keeps the insertion order for whatever iterates it.
     */
    private LinkedHashMap<String, Integer> getCardTypeOptions() {
        LinkedHashMap<String, Integer> mapList = new LinkedHashMap<>();
        mapList.put("Master Card", 0);
        mapList.put("Visa", 1);
        mapList.put("AMEX", 2);
        return mapList;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the view id is dispatched.
        getApp().hideKeyboard(context);
        switch (v.getId()) {
            case R.id.confirmButton:
                // Connectivity is checked before validation, so an offline user sees the
                // connection message rather than form errors.
                if (getApp().isNetworkAvailable()) {
                    if (validateForm()) {
                        submitOrder();
                    }
                } else {
                    getApp().showToast(getString(R.string.internet_connection_msg));
                }
                break;
            case R.id.creditCardTextView:
                creditCardTextView.setError(null);
                // The chosen label becomes the view's text, which buildOrderJson later maps back
                // to its number.
                PopupMenuHelper.showPopUpMenu(context, creditCardTextView,
                        getCardTypeOptions(), new PopupMenuHelper.MenuItemClickListener() {
                            @Override
                            public void menuItemClick(String item) {
                                creditCardTextView.setText(item);
                            }
                        });
                break;
            case R.id.expiryDateEditText:
                showExpiryPicker(expiryDateEditText);
                break;
            case R.id.toolTipImage:
                DialogUtils.showSimpleAlertDialog(context,
                        getString(R.string.tooltip_message), null, getApp().getTypeface(
                                context, getString(R.string.publico_regular_chubb)));
                break;
            case R.id.agreeTextView:
                agreeTextView.setError(null);
                // Agreement is stored as the text view's selected state and flips on each tap;
                // validateForm reads it.
                agreeTextView.setSelected(!agreeTextView.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh bundle is made per fragment instance; savedInstanceState is not used to fill it.
        savedState = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews runs each time the view is created, so the totals and product rows reflect the
        // cart at that moment.
        View createdView = inflater.inflate(R.layout.payment, container, false);
        bindViews(createdView);
        return createdView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the card type and terms choice are saved; the name, number, expiry and CVV are not
        // restored by onResume.
        savedState.putString(cardTypeKey, creditCardTextView.getText().toString());
        savedState.putBoolean(agreeTermsKey, agreeTextView.isSelected());
    }

    @Override
    public void onResume() {
        super.onResume();
        // savedState is set in onCreate, so on the first resume the bundle is empty and the
        // defaults "" and false reset the card type and terms choice.
        if (savedState != null) {
            creditCardTextView.setText(savedState.getString(cardTypeKey, ""));
            agreeTextView.setSelected(savedState.getBoolean(agreeTermsKey, false));
        }
    }
}
