/*
 * Sends the user's selected shop products and a promo code to the server for checking, and hands
 * the result to a DataView. The view must be set before any claim, because the app object, the
 * current activity and the loading indicator are all reached through it. Each attempt takes a new
 * timestamp, derives a private hash from it and the login data, and posts a JSON body. A first 401
 * leads to a fresh login and one repeat of the whole attempt.
 */
package com.fenlerio.sleekapp.fragments.shop;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.ShopProduct;
import com.fenlerio.sleekapp.model.ShopPromoCodeResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeClaimer {
    /**
     * Receives the loading state and the result. It must be set through setView before
     * claimPromoCode or getApp is called, since both use it without a null check.
     */
    private DataView<ShopPromoCodeResponse> view;

    /**
     * Package-private constructor; PromoCodeClaimerFactory in this package calls it.
     */
    PromoCodeClaimer() {

    }

    public void setView(DataView<ShopPromoCodeResponse> view) {
        this.view = view;
    }

    public void claimPromoCode(final ArrayList<ShopProduct> selectedProducts, final String promoCode) {
        // The public entry point always starts as a first attempt, so one re-login retry is still
        // allowed.
        claimPromoCode(selectedProducts, promoCode, false);
    }

    /**
     * When isRetry is true, a second 401 does not trigger another login; its null body goes
     * straight to the view.
     */
    private void claimPromoCode(final ArrayList<ShopProduct> selectedProducts, final String promoCode, final boolean isRetry) {
        view.showLoadingView();
        final UNWifiApp app = getApp();
        SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        final LoginResponse loginResponse = app.getLoginResponse();

        // The same timestamp goes into the hash and into the request, so the two always match
        // within one attempt.
        String timestamp = DateUtils.getTimeStamp();
        // If hashing throws below, the exception is only printed and the request is still sent
        // with this initial value.
        String privateHashKey = "";

        try {
            // loginResponse is dereferenced here, so claiming requires a logged-in app; a null
            // login response throws before any request is made.
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timestamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        JSONObject postData = buildPromoJson(loginResponse, selectedProducts, promoCode);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData.toString());
        Call<ShopPromoCodeResponse> call = service.validateShopPromoCode(timestamp, "YOUR_API_KEY", privateHashKey,
                loginResponse.getTokenId(), body);
        call.enqueue(new Callback<ShopPromoCodeResponse>() {
            @Override
            public void onResponse(Call<ShopPromoCodeResponse> call, Response<ShopPromoCodeResponse> response) {
                // On a first 401 the user is logged in again and the whole claim is retried once,
                // which rebuilds the timestamp and hash. A failed re-login is reported as a service
                // failure.
                if (response.code() == 401 && !isRetry) {
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            // The loader is hidden before the retry because the retry shows it
                            // again at its start.
                            view.hideLoadingView();
                            claimPromoCode(selectedProducts, promoCode, true);
                        }

                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Every status other than a first 401 lands here. Retrofit gives a null body for
                    // unsuccessful responses, so the view can receive null.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ShopPromoCodeResponse> call, Throwable t) {
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    /**
     * Builds the request body. For example, products with ids 5 and 7 and code "ABC" give
     * {"Country":…, "ProductList":[{"ProductId":5,"Quantity":"1"},{"ProductId":7,"Quantity":"1"}],
     * "PromoCode":"ABC"}. Each list entry gets quantity "1" as a string, so a product listed twice
     * appears twice. If a put throws, the later keys are skipped and the partly filled object is
     * returned.
     */
    private JSONObject buildPromoJson(LoginResponse loginResponse, ArrayList<ShopProduct> selectedProducts, String promoCode) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Country", loginResponse.getAccountHolderInfo().getCountryCodeIso3());
            JSONArray jsonArray = new JSONArray();

            for (ShopProduct product : selectedProducts) {
                JSONObject object = new JSONObject();
                object.put("ProductId", product.getId());
                object.put("Quantity", "1");
                jsonArray.put(object);
            }
            jsonObject.put("ProductList", jsonArray);
            jsonObject.put("PromoCode", promoCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public UNWifiApp getApp() {
        // The cast assumes the application object is a UNWifiApp; any other Application class
        // throws ClassCastException here.
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }
}
