/*
 * Fetches the shop product lists for the SOS and WiFi tabs through Retrofit and hands each result
 * to an attached DataView. setView must be called before either fetch method, since both use the
 * view for the loading indicator and to reach the application. Both requests follow the same
 * steps: a timestamp, a hash key derived from it, a fixed access token and a JSON body naming the
 * currency, then an asynchronous call whose outcome is reported on the view. The currency code and
 * symbol are static, so changing them affects every later request and every price label.
 */
package com.fenlerio.sleekapp.fragments.shop;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.ShopProductsWifiResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPresenter {

    /**
     * Shared by all screens; SosAlertsFragment resets it to this default on resume and overwrites
     * it when a currency is picked.
     */
    public static String currencyCode = "NGN";
    /**
     * Default symbol paired with the default code above.
     */
    public static String currencySymbol = "\u20a6";
    private DataView<ShopProductsWifiResponse> view;

    /**
     * Package-private; instances come from ShopPresenterFactory.
     */
    ShopPresenter() {
    }

    private JSONObject buildRequestBody() {
        // Build request JSON
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("Currency", currencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJson;
    }

    public UNWifiApp getApp() {
        // Requires setView to have been called and the view to have a current activity whose
        // application is a UNWifiApp.
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void getSOSAlerts() {
        view.showLoadingView();
        final UNWifiApp app = getApp();
        final SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        final String timestamp = DateUtils.getTimeStamp();
        // If hashing throws, the error is only logged and the request still goes out with this
        // initial value.
        String hashKey = "";
        try {
            hashKey = app.getPublicHashKey(timestamp);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        final String accessToken = "YOUR_APP_ACCESS_KEY";

        JSONObject requestJson = buildRequestBody();

        final RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toString());

        // Retrofit's enqueue runs the call in the background and on Android delivers the callback
        // on the main thread, so the view can be updated here.
        service.getSosAlerts(timestamp, accessToken, hashKey, jsonRequestBody).enqueue(new Callback<ShopProductsWifiResponse>() {
            @Override
            public void onFailure(Call<ShopProductsWifiResponse> call, Throwable t) {
                // Network or conversion failure; the failure is reported before the loader is
                // hidden.
                view.webserviceFailure();
                view.hideLoadingView();
            }

            @Override
            public void onResponse(Call<ShopProductsWifiResponse> call, Response<ShopProductsWifiResponse> response) {
                // Any HTTP response lands here, including error statuses, for which body() is
                // null; SosAlertsFragment.provideData treats null as a failure.
                view.provideData(response.body());
                view.hideLoadingView();
            }
        });
    }

    /**
     * Same flow as getSOSAlerts against the WiFi products endpoint, reporting to the same view
     * with the same response type.
     */
    public void getShopProducts() {
        view.showLoadingView();
        final UNWifiApp app = getApp();
        final SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        final String timestamp = DateUtils.getTimeStamp();
        String hashKey = "";
        try {
            hashKey = app.getPublicHashKey(timestamp);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        final String accessToken = "YOUR_APP_ACCESS_KEY";

        JSONObject requestJson = buildRequestBody();

        final RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"),
                requestJson.toString());

        service.getShopProductsWiFi(timestamp, accessToken, hashKey, jsonRequestBody).enqueue(new Callback<ShopProductsWifiResponse>() {
            @Override
            public void onFailure(Call<ShopProductsWifiResponse> call, Throwable t) {
                view.webserviceFailure();
                view.hideLoadingView();
            }

            @Override
            public void onResponse(Call<ShopProductsWifiResponse> call, Response<ShopProductsWifiResponse> response) {
                view.provideData(response.body());
                view.hideLoadingView();
            }
        });
    }

    /**
     * Must be called before getApp or either fetch method.
     */
    public void setView(DataView<ShopProductsWifiResponse> view) {
        this.view = view;
    }
}
