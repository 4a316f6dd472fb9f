/*
 * Shows the outcome of claiming a WiFi pass in one of three states, chosen from the fragment
 * arguments: error (contact support), success (pass details with a days gauge) or delay. In the
 * delay state a CountDownTimer polls the subscriptions API about once a minute for up to fifteen
 * minutes. When a response holds an active subscription, the fragment stores it, starts the WiFi
 * and activation services and finishes the timer early, which switches to the success layout. If
 * the timer runs out first, it shows the error layout. The success layout fills its texts from the
 * stored subscriptions and animates the gauge through a Runnable posted on a Handler. The shared
 * countDownTimer field also works as a polling-alive flag: once it is null, late responses are
 * ignored.
 */
package com.fenlerio.sleekapp.fragments.home.wifihome;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.pawelkleczkowski.customgauge.CustomGauge;

/**
 * Fragment class for Claim WiFi Pass screen.
 */
public class ClaimWifiPassFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout contentLayout;
    private RelativeLayout delayLayout;
    private LinearLayout subscriptionLayout;
    private LinearLayout contactSupportLayout;
    private ImageView loadingImage;
    private CountDownTimer countDownTimer;
    /**
     * Set to true only when polling finds an active subscription; onFinish reads it to choose
     * between the success and error layouts.
     */
    private boolean isActivated = false;
    private CustomFontTextView passDaysText;
    private CustomFontTextView dayCountText;
    private CustomFontTextView startText;
    private CustomFontTextView endText;
    private CustomFontTextView daysRemainingText;

    private CustomGauge daysMeter;
    private Handler handler;
    /**
     * targetValue is the gauge value the animation climbs to, and currentValue is the value drawn
     * so far; updateSubscriptionViews resets currentValue to 0 before each new target.
     */
    private int targetValue;
    private int currentValue = 0;
    /**
     * Raises the gauge by at most 1000 per run and re-posts itself until it reaches targetValue,
     * so a target of 2500 is drawn as 1000, 2000 and then 2500, and the next run stops.
     */
    private Runnable meterRunnable = new Runnable() {

        @Override
        public void run() {
            if (targetValue > currentValue) {
                if ((targetValue - currentValue) > 1000) {
                    currentValue += 1000;
                } else {
                    // Adds exactly the remaining gap, so the last step lands on targetValue and
                    // never overshoots it.
                    currentValue += targetValue - currentValue;
                }
                daysMeter.setValue(currentValue);
                handler.post(this);
            }
        }
    };

    private void showLoading() {
        getApp().showLoadingAnimation(loadingImage);
    }

    /**
     * Must run before any show method or updateSubscriptionViews, since those use the layouts,
     * text views, gauge and handler assigned here.
     */
    private void bindViews(View view) {
        contentLayout = view.findViewById(R.id.claimWifiContentLayout);
        delayLayout = view.findViewById(R.id.claimWifiDelayLayout);
        subscriptionLayout = view.findViewById(R.id.retrieveSubscriptionLayout);
        contactSupportLayout = view.findViewById(R.id.contactSupportLayout);
        FrameLayout myWifiButton = view.findViewById(R.id.myWifiButton);
        FrameLayout hotspotButton = view.findViewById(R.id.hotspotButton);
        FrameLayout contactSupportButton = view.findViewById(R.id.contactSupportButton);
        loadingImage = view.findViewById(R.id.loadingImage);

        myWifiButton.setOnClickListener(this);
        hotspotButton.setOnClickListener(this);
        contactSupportButton.setOnClickListener(this);

        // The Handler is created on the thread that runs onCreateView, so meterRunnable updates
        // the gauge on that thread.
        handler = new Handler();
        daysMeter = view.findViewById(R.id.daysMeter);
        passDaysText = view.findViewById(R.id.passDaysTV);
        dayCountText = view.findViewById(R.id.dayCountTV);
        startText = view.findViewById(R.id.startTV);
        endText = view.findViewById(R.id.endTV);
        daysRemainingText = view.findViewById(R.id.daysRemainingTV);

        passDaysText.setSelected(true);
        daysRemainingText.setSelected(true);
        startText.setSelected(true);
        endText.setSelected(true);
    }

    /**
     * Error state: hides the subscription area, shows the contact-support block and reduces the
     * toolbar to a back button with no title.
     */
    private void showClaimErrorLayout() {
        subscriptionLayout.setVisibility(View.GONE);
        contactSupportLayout.setVisibility(View.VISIBLE);
        ((MainActivity) context).changeToolBarTitle("");
        ((MainActivity) context).changeAppBackground(ContextCompat.getColor(context, R.color.chubb_black), ContextCompat.getColor(context, R.color.chubb_white));
        ((MainActivity) context).toolbarSeparatorView.setVisibility(View.GONE);
        ((MainActivity) context).resetMenuFlags();
        ((MainActivity) context).resetMenuButtons();
        ((MainActivity) context).isBackButtonOnly = true;
        ((MainActivity) context).invalidateOptionsMenu();
    }

    /**
     * Success state: shows the pass content and hides the delay spinner, sets the toolbar title
     * and a close menu, and then fills the content from the stored subscriptions.
     */
    private void showClaimSuccessLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        delayLayout.setVisibility(View.GONE);
        ((MainActivity) context).changeToolBarTitle(getString(R.string.claim_wifi_pass_toolbar_title));
        ((MainActivity) context).changeAppBackground(ContextCompat.getColor(context, R.color.chubb_black), ContextCompat.getColor(context, R.color.colorWhite));
        ((MainActivity) context).toolbarSeparatorView.setVisibility(View.VISIBLE);
        ((MainActivity) context).resetMenuFlags();
        ((MainActivity) context).resetMenuButtons();
        ((MainActivity) context).isCloseMenuShown = true;
        ((MainActivity) context).invalidateOptionsMenu();

        if (context != null) {
            updateSubscriptionViews();
        }
    }

    /**
     * Delay state: shows the subscription area with the loading animation and hides the pass
     * content while polling runs.
     */
    private void showClaimDelayLayout() {
        subscriptionLayout.setVisibility(View.VISIBLE);
        contactSupportLayout.setVisibility(View.GONE);
        delayLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        showLoading();
        ((MainActivity) context).changeToolBarTitle("");
        ((MainActivity) context).changeAppBackground(ContextCompat.getColor(context, R.color.chubb_black), ContextCompat.getColor(context, R.color.chubb_white));
        ((MainActivity) context).resetMenuFlags();
        ((MainActivity) context).resetMenuButtons();
        ((MainActivity) context).isBackButtonOnly = true;
        ((MainActivity) context).toolbarSeparatorView.setVisibility(View.GONE);
        ((MainActivity) context).invalidateOptionsMenu();
    }

    private void startCountdown() {
        // 900000 ms is fifteen minutes in total and 60000 ms is one tick a minute, so there are
        // about fifteen fetches before onFinish.
        countDownTimer = new CountDownTimer(900000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                fetchSubscriptions();
            }

            @Override
            public void onFinish() {
                // onFinish runs either when the timer expires or when it is called directly after
                // an active subscription is found, and isActivated decides which layout follows.
                if (isActivated) {
                    showClaimSuccessLayout();
                } else {
                    showClaimErrorLayout();
                }
                // Cancelling and nulling the timer stops further ticks and makes fetch responses
                // that are still in flight fail the countDownTimer null check.
                countDownTimer.cancel();
                countDownTimer = null;
            }
        };

        countDownTimer.start();
    }

    private void fetchSubscriptions() {
        fetchSubscriptions(false);
    }

    /**
     * Does nothing when no login response is held. isRetry is true only on the single repeat after
     * a re-login.
     */
    private void fetchSubscriptions(final boolean isRetry) {
        final UNWifiApp app = getApp();
        LoginResponse loginResponse = app.getLoginResponse();
        if (loginResponse != null) {
            SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
            // The same timestamp goes into both the hash and the request header. If hashing
            // throws, the hash stays empty and the request is still sent.
            String timestamp = DateUtils.getTimeStamp();
            String hashValue = "";
            try {
                hashValue = app.getPrivateHashKey(loginResponse.getIdentifierForServer(),
                        loginResponse.getTokenId(), timestamp,
                        loginResponse.getUserHashKey());
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (InvalidKeyException e1) {
                e1.printStackTrace();
            }

            // Builds the request body
            JSONObject params = createRequestBody();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
            Call<GetWiFiSubscriptionsResponse> retrieveSubscriptions = apiService.getWiFiSubscriptionsAndVouchers(
                    timestamp, "YOUR_APP_ID",
                    hashValue, loginResponse.getTokenId(), body);
            // Runs asynchronously, and Retrofit on Android delivers the callbacks on the main
            // thread, so the view and timer fields are touched there.
            retrieveSubscriptions.enqueue(new Callback<GetWiFiSubscriptionsResponse>() {
                @Override
                public void onResponse(Call<GetWiFiSubscriptionsResponse> call, Response<GetWiFiSubscriptionsResponse> httpResponse) {
                    // On a first 401 the app logs in again and then repeats this whole fetch
                    // once. If that login fails, nothing happens here, and the next timer tick
                    // tries again.
                    if (httpResponse.code() == 401 && !isRetry) {
                        app.loginWithIdentifier(context, new UNWifiApp.LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                // Passing true means a second 401 takes the else branch, where
                                // Retrofit gives a null body for an error code, so the response is
                                // dropped.
                                fetchSubscriptions(true);
                            }

                            @Override
                            public void loginFail() {
                            }
                        });
                    } else {
                        GetWiFiSubscriptionsResponse response = httpResponse.body();
                        // A responseCode of 0 counts as success. Any other code, or a missing
                        // body, is ignored until the next tick. A response that arrives after
                        // polling ended (timer finished or fragment detached) is ignored.
                        if (countDownTimer != null && response != null && response.getResponseCode() == 0) {
                            List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfoList = response.getSubscriptionsInfo();

                            if (subscriptionsInfoList.size() != 0) {
                                // The label lets the first active subscription end both loops, so
                                // only one activation is started for each response.
                                outer:
                                for (GetWiFiSubscriptionsResponse.SubscriptionsInfo info : subscriptionsInfoList) {
                                    // Whole subscription groups marked deactivated are skipped,
                                    // even if a subscription inside them reports active.
                                    if (info.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {
                                        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptionList =
                                                info.getSubscriptions();

                                        if (subscriptionList.size() != 0) {
                                            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription
                                                    : subscriptionList) {
                                                if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                                                    // Stores the full subscription list, not only the
                                                    // matched entry, together with the currency;
                                                    // updateSubscriptionViews later reads this stored
                                                    // list.
                                                    AppPreferences.setSubscriptionInfo(
                                                            context,
                                                            response.getSubscriptionsInfo(),
                                                            httpResponse.body().getCurrency());
                                                    AppPreferences.saveSubscription(context, true);
                                                    LoginResponse loginResponse = getApp().getLoginResponse();

                                                    // Attaches the returned vouchers to the current
                                                    // login. It is persisted when stay-logged-in is
                                                    // enabled and otherwise set on the app instance.
                                                    loginResponse.setVouchersInfo(httpResponse.body().getVouchersInfo());
                                                    if (AppPreferences.isStayLoggedInEnabled(context)) {
                                                        AppPreferences.saveLoginResponse(context, loginResponse);
                                                    } else {
                                                        getApp().setLoginResponse(loginResponse);
                                                    }
                                                    // The token comes from the group that holds the
                                                    // matched subscription and is stored before
                                                    // IPassActivationService is started.
                                                    AppPreferences.setIPassToken(context, info.getAcaToken());
                                                    context.startService(new Intent(context, WifiService.class));
                                                    Intent intent = new Intent(context, IPassActivationService.class);
                                                    context.startService(intent);

                                                    DialogUtils.showCloseAlertDialog(context,
                                                            getString(R.string.activation_msg), null,
                                                            app.getTypeface(context, getString(R.string.publico_regular_chubb)),
                                                            getString(R.string.action_close), new DialogUtils.OkCallback() {
                                                                @Override
                                                                public void okButtonClick() {

                                                                }
                                                            });
                                                    // The flag must be set before calling onFinish, or
                                                    // onFinish would show the error layout; onFinish
                                                    // also cancels and clears the timer.
                                                    isActivated = true;
                                                    countDownTimer.onFinish();
                                                    break outer;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Network failures are ignored, and the next tick sends a fresh request.
                @Override
                public void onFailure(Call<GetWiFiSubscriptionsResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Builds the JSON body with the registered user's currency. A JSONException is only printed,
     * and the object is returned without that field.
     */
    private JSONObject createRequestBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("Currency", getApp().getRegisteredUser().getCurrency());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Walks every stored subscription; each one that is not deactivated overwrites the texts, so
     * the last such subscription is the one shown.
     */
    private void updateSubscriptionViews() {
        for (GetWiFiSubscriptionsResponse.SubscriptionsInfo info : AppPreferences.getSubscriptionsInfo(context)) {
            List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptionList =
                    info.getSubscriptions();
            if (subscriptionList.size() != 0) {
                for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription
                        : subscriptionList) {
                    if (subscription.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {
                        if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                            // Starts activation only if it has not completed and the service is
                            // not already running, so opening this screen again does not start it
                            // twice.
                            if (!AppPreferences.isIPassActivationCompleted(context)
                                    && !getApp().isServiceRunning(IPassActivationService.class)) {
                                AppPreferences.setIPassToken(context, info.getAcaToken());
                                context.startService(new Intent(context, WifiService.class));
                                Intent intent = new Intent(context, IPassActivationService.class);
                                context.startService(intent);
                                DialogUtils.showCloseAlertDialog(context,
                                        getString(R.string.activation_msg), null,
                                        getApp().getTypeface(context, getString(R.string.publico_regular_chubb)),
                                        getString(R.string.action_close), new DialogUtils.OkCallback() {
                                            @Override
                                            public void okButtonClick() {
                                            }
                                        });
                            }
                        }
                        String productName = subscription.getProductName();
                        passDaysText.setText(productName);

                        String validFrom = subscription.getDateFrom();
                        // Reformats the API timestamp to a day-month-year display string, dropping
                        // the time of day.
                        validFrom = DateUtils.convertDateFormat(validFrom,
                                "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy");
                        startText.setText(validFrom);

                        String validTo = subscription.getDateTo();
                        validTo = DateUtils.convertDateFormat(validTo,
                                "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy");
                        endText.setText(validTo);

                        int totalDuration = subscription.getDurationInDays();

                        // Counted by DateUtils from the subscription's start and end strings. A
                        // negative count is clamped to 0 so the display never goes below zero.
                        int daysRemain = DateUtils.getCountOfDays(subscription.getDateFrom(),
                                subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss");
                        if (daysRemain < 0) {
                            daysRemain = 0;
                        }

                        // Today and the start date are both parsed from the same day-precision
                        // format, so the comparison ignores the time of day.
                        String currentDate = DateUtils.getCurrentDate("dd MMM yyyy");
                        Date startDate = DateUtils.convertStringToDate(validFrom, "dd MMM yyyy");
                        Date endDate = DateUtils.convertStringToDate(currentDate, "dd MMM yyyy");
                        boolean isFuture = false;
                        // If either parse gives null, after throws; the exception is swallowed and
                        // the pass is treated as already started.
                        try {
                            isFuture = startDate.after(endDate);
                        } catch (Exception e) {
                        }
                        // A pass that has not started shows its full duration in green and leaves
                        // the gauge target unchanged.
                        if (isFuture) {
                            dayCountText.setText(String.valueOf(totalDuration));
                            dayCountText.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                            daysRemainingText.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                        } else {
                            dayCountText.setText(String.valueOf(daysRemain));
                            dayCountText.setTextColor(ContextCompat.getColor(context, R.color.colorMidBlue));
                            daysRemainingText.setTextColor(ContextCompat.getColor(context, R.color.colorMidBlue));

                            // Gauge value is elapsed days scaled by meter_days_value over the
                            // total. For example, 30 days total, 10 remaining and a scale of 3000
                            // gives (20*3000)/30 = 2000. Multiplying first keeps integer
                            // precision.
                            int present = (totalDuration - daysRemain) * getResources().getInteger(R.integer.meter_days_value);
                            present = present / totalDuration;

                            targetValue = present;
                            currentValue = 0;
                        }
                        // With two or fewer days left, passes longer than two days turn red;
                        // shorter passes turn red only at 0 days left and otherwise stay green. So
                        // a 1-day pass with 1 day left is green. This overrides the colours set
                        // above.
                        if (daysRemain <= 2) {
                            if (totalDuration > 2) {
                                dayCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                                daysRemainingText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                            } else if (daysRemain == 0) {
                                dayCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                                daysRemainingText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                            } else {
                                dayCountText.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                daysRemainingText.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                            }
                        }

                    }
                }

                // Starts the gauge animation from currentValue toward the target set in the loop
                // above.
                handler.post(meterRunnable);
            }
        }
    }

    /**
     * Routes the three buttons: the first two replace this fragment through MainActivity, and the
     * support button calls the international support number.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myWifiButton:
                ((MainActivity) context).changeFragment(new MyWifiFragment(), getString(R.string.mywifi_toolbar_title));
                break;

            case R.id.hotspotButton:
                ((MainActivity) context).changeFragment(new HotspotLocatorFragment(), getString(R.string.locate_a_hotspot_toolbar_title));
                break;

            case R.id.contactSupportButton:
                callSupport(getString(R.string.international_phone_number));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the state flags from the arguments, so the fragment must be created with a
        // non-null Bundle. Flags are checked in the order error, success, delay, and only the
        // first true one applies; with none set, the layout keeps its inflated defaults.
        View view = inflater.inflate(R.layout.claim_wifi_pass_layout, null);
        bindViews(view);
        Bundle args = getArguments();

        if (args.getBoolean(getString(R.string.claim_wifi_error))) {
            showClaimErrorLayout();
        } else if (args.getBoolean(getString(R.string.claim_wifi_success))) {
            showClaimSuccessLayout();
        } else if (args.getBoolean(getString(R.string.claim_wifi_delay))) {
            // Only the delay state starts polling; the other two show a final result at once.
            showClaimDelayLayout();
            startCountdown();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops polling when the fragment leaves its activity. Nulling the field also makes any
        // response still in flight be ignored.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        // Sets these MainActivity flags again on every resume, not only on the first display.
        super.onResume();
        ((MainActivity) context).isCrossIconActive = true;
        ((MainActivity) context).isExtraFlagSet = true;
    }
}//end of class
