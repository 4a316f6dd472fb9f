/*
 * Claims a voucher code for the signed-in user and reports the server's answer to an attached
 * AllocateVoucherView. Each attempt gets a fresh timestamp and a private hash from the stored
 * login response. Its JSON body is built here from the login's currency and the code. Outcomes
 * reach the view through provideData, or through webserviceFailure on a transport or re-login
 * failure. setView must precede claimVoucher.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.AllocateVoucherResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.AllocateVoucherView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherClaimPresenter {
    private AllocateVoucherView view;

    VoucherClaimPresenter() {
    }

    /**
     * Builds {"Currency": ..., "VoucherCode": ...}. If put throws, the error is printed and
     * whatever was already added is returned, so the body may lack fields.
     */
    private JSONObject buildVoucherRequest(LoginResponse loginResponse, String voucherCode) {
        JSONObject basicDetails = new JSONObject();
        try {
            basicDetails.put("Currency", loginResponse.getCurrency());
            basicDetails.put("VoucherCode", voucherCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basicDetails;
    }

    public void claimVoucher(final String voucherCode) {
        claimVoucher(voucherCode, false);
    }

    /**
     * voucherCode is final so the login callback can reuse it, which keeps the retried claim
     * identical apart from its timestamp and hash.
     */
    private void claimVoucher(final String voucherCode, final boolean isRetry) {
        view.showLoadingView();
        final UNWifiApp app = getApp();
        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        String key = "YOUR_API_KEY";
        String timeStamp = DateUtils.getTimeStamp();
        String privateHash = "";
        LoginResponse loginResponse = app.getLoginResponse();
        try {
            // Should hashing fail, the stack trace is printed and the claim is still sent with the
            // hash left as initialised.
            privateHash = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        // Unlike the trip and contact requests, this body does not come from getRequestToken.
        JSONObject basicDetails = buildVoucherRequest(loginResponse, voucherCode);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), basicDetails.toString());
        Call<AllocateVoucherResponse> call = apiService.allocateVoucher(timeStamp, key, privateHash, loginResponse.getTokenId(), body);
        // A first 401 starts a fresh login. On success the whole claim runs again once with a new
        // timestamp and hash.
        call.enqueue(new Callback<AllocateVoucherResponse>() {
            @Override
            public void onResponse(Call<AllocateVoucherResponse> call, Response<AllocateVoucherResponse> response) {
                // session expired: log in again, then retry the request once
                if (response.code() == 401 && !isRetry)
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            // Hiding first balances the showLoadingView at the start of the
                            // repeated claim.
                            view.hideLoadingView();
                            claimVoucher(voucherCode, true);
                        }
                    });
                else {
                    view.hideLoadingView();
                    // Every response other than a first 401 goes here, including error codes.
                    // Retrofit returns a null body() for non-2xx responses.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<AllocateVoucherResponse> call, Throwable t) {
                // Raised for failures with no HTTP response, such as a lost connection.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    public UNWifiApp getApp() {
        return ((UNWifiApp) view.getCurrentActivity().getApplicationContext());
    }

    public void setView(AllocateVoucherView view) {
        this.view = view;
    }
}
