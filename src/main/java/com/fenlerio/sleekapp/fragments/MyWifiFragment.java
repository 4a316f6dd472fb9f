/*
 * Shows the user's Wi-Fi passes in three tabs: current pass, history and vouchers. On each resume
 * it checks connectivity, then posts a signed request for subscriptions and vouchers; a first 401
 * triggers a re-login and one repeat. A successful body is kept in the static
 * subscriptionsResponse, its vouchers are copied into the login response, and initViews builds or
 * refreshes the pager. The static currentPage remembers the selected tab across refreshes and is
 * reset to 0 when the view is destroyed.
 */
package com.fenlerio.sleekapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.adapter.FragmentTabAdapter;
import com.fenlerio.sleekapp.fragments.passes.CurrentPassFragment;
import com.fenlerio.sleekapp.fragments.passes.HistoricalFragment;
import com.fenlerio.sleekapp.fragments.passes.WifiVouchersFragment;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.TabLayoutFonts;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWifiFragment extends BaseFragment {

    /**
     * Static, so its value is shared by every instance of this fragment; onPageSelected writes it
     * and onDestroyView resets it.
     */
    public static int currentPage = 0;
    /**
     * Default currency for the request body, replaced by the registered user's currency in
     * onCreateView.
     */
    private String currency = "NGN";

    /**
     * Static holder of the latest response; setupPager parcels it into the arguments of the three
     * tab fragments.
     */
    public static GetWiFiSubscriptionsResponse subscriptionsResponse;

    private ViewPager viewPager;
    private View rootView;
    FragmentTabAdapter pagerAdapter;
    HistoricalFragment historicalFragment;
    CurrentPassFragment currentPassFragment;
    WifiVouchersFragment vouchersFragment;

    private void fetchSubscriptions() {
        fetchSubscriptions(false);
    }

    /**
     * isRetry is false on the first attempt and true after a re-login, limiting the 401 handling
     * to one repeat.
     */
    private void fetchSubscriptions(final boolean isRetry) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait_msg));
        progressDialog.show();
        // The dialog cannot be cancelled, so it stays up until one of the callbacks below
        // dismisses it.
        progressDialog.setCancelable(false);

        final UNWifiApp app = getApp();

        final SleekApiService retrofit = app.getRetroFitClient().create(SleekApiService.class);

        final LoginResponse response = app.getLoginResponse();

        String timeStamp = DateUtils.getTimeStamp();

        String privateKey = "";
        try {
            // The signature is derived from the server identifier, token id, the same timestamp
            // sent as a header and the user hash key; if hashing throws, the trace is printed and
            // the request is still sent.
            privateKey = app.getPrivateHashKey(response.getIdentifierForServer(), response.getTokenId(), timeStamp, response.getUserHashKey());
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = buildRequestBody();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());

        Call<GetWiFiSubscriptionsResponse> call = retrofit.getWiFiSubscriptionsAndVouchers(
                timeStamp,
                "YOUR_API_APP_ID",
                privateKey,
                response.getTokenId(),
                body
        );

        // The call runs asynchronously and Retrofit on Android delivers these callbacks on the
        // main thread, which is why they can touch the dialog and views directly.
        call.enqueue(new Callback<GetWiFiSubscriptionsResponse>() {
            @Override
            public void onResponse(final Call<GetWiFiSubscriptionsResponse> call, final Response<GetWiFiSubscriptionsResponse> response) {
                // isAdded skips all work if the fragment was detached while the request was in
                // flight.
                if (isAdded()) {
                    // A first 401 triggers a re-login and then repeats the whole fetch once, which
                    // opens a fresh dialog. This dismisses the current one first.
                    if (response.code() == 401 && !isRetry) {
                        app.loginWithIdentifier(context, new UNWifiApp.LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                    // Passing true sends a second 401 into the else branch instead
                                    // of another re-login.
                                    fetchSubscriptions(true);
                                }
                            }

                            @Override
                            public void loginFail() {
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                    app.showToast(getString(R.string.something_wrong));
                                }
                            }
                        });
                    } else {
                        // With no body, the views are left as they were and only the dialog is
                        // dismissed.
                        if (response.body() != null) {
                            subscriptionsResponse = response.body();

                            LoginResponse loginResponse = getApp().getLoginResponse();
                            // Copies the fresh vouchers into the stored login response so other
                            // screens reading it see them.
                            loginResponse.setVouchersInfo(response.body().getVouchersInfo());

                            // With stay-logged-in on, the updated response is written to
                            // preferences; otherwise it is kept only in the app object.
                            if (AppPreferences.isStayLoggedInEnabled(context)) {
                                AppPreferences.saveLoginResponse(context, loginResponse);
                            } else {
                                getApp().setLoginResponse(loginResponse);
                            }

                            // The pager is built only after data arrives, since onCreateView
                            // inflates the layout without filling it.
                            initViews(rootView);
                        }

                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetWiFiSubscriptionsResponse> call, Throwable t) {

                if (isAdded()) {
                    progressDialog.dismiss();
                    // Network or conversion failures, as opposed to HTTP error codes, lead to the
                    // retry screen.
                    showRetryActivity(getString(R.string.something_wrong));
                }
            }
        });

    }

    /**
     * On the first call creates the three tab fragments with the response bundle; on later calls
     * the existing fragments are kept and asked to refresh.
     */
    private void setupPager(final ViewPager pager) {

        final Bundle bundle = new Bundle();
        bundle.putParcelable(getString(R.string.wifi_subscription), subscriptionsResponse);

        if (pagerAdapter == null) {
            //Initialize the fragments
            historicalFragment = new HistoricalFragment();
            currentPassFragment = new CurrentPassFragment();
            vouchersFragment = new WifiVouchersFragment();

            /** Set the arguments **/
            historicalFragment.setArguments(bundle);
            currentPassFragment.setArguments(bundle);
            vouchersFragment.setArguments(bundle);

            //init the tabAdapter
            pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
            pagerAdapter.addFragment(currentPassFragment, getString(R.string.current_pass_tab));
            pagerAdapter.addFragment(historicalFragment, getString(R.string.historical_tab));
            pagerAdapter.addFragment(vouchersFragment, getString(R.string.vouchers_tab));
            pager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
            // The existing adapter is set on the pager again after notifying it, so the pager
            // rebuilds its pages from the same adapter.
            viewPager.setAdapter(pagerAdapter);

            currentPassFragment.refreshView();
            historicalFragment.refreshView();
            vouchersFragment.refreshData();
        }

        final Bundle me = getArguments();
        // The show_wifi_vouchers argument opens index 2, the vouchers tab as the third one added;
        // e.g. a caller passing true always lands on vouchers, whatever tab was chosen before.
        if (me != null && me.getBoolean("show_wifi_vouchers")) {
            pager.setCurrentItem(2);
        } else {
            // Otherwise the remembered tab is restored; if the user was on history (1) when a
            // refetch ran, the pager returns to 1.
            pager.setCurrentItem(currentPage);
        }
    }

    private void initViews(final View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Called after setupPager so the tabs are built from the already attached adapter.
        tabLayout.setupWithViewPager(viewPager);

        TabLayoutFonts.changeTabsFont(tabLayout, getTypeface(
                context, getString(R.string.publico_medium_chubb)));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the tab so later refreshes and resumes reopen it.
                currentPage = position;
            }
        });
    }

    /**
     * With the default currency the body is {"Currency":"NGN"}; a JSONException is only printed
     * and the object is returned as it is.
     */
    private JSONObject buildRequestBody() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void loadSubscriptionsIfOnline() {

        if (internetAvailable()) {
            fetchSubscriptions();
        } else {
            // Offline, no request is made and the retry screen shows the connection message
            // instead.
            showRetryActivity(getString(R.string.internet_connection_msg));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_wifi, null);

        User user = getRegisteredUser();
        if (user != null) {
            // The user's currency replaces the default before onResume builds the request body.
            currency = user.getCurrency();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view this fragment creates starts again on the first tab.
        currentPage = 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) context).changeToolBar(getString(R.string.mywifi_toolbar_title));

        // Runs on every resume, so returning to this screen refetches and refreshes the tabs.
        loadSubscriptionsIfOnline();
    }

}
