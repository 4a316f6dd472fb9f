/*
 * Shows the signed-in user's Wi-Fi pass state on the home screen and handles claiming vouchers and
 * activating the device. When the view is created, loadWifiPassDetails injects the presenters and
 * asks the subscription presenter for details. Its answer arrives in
 * provideData(GetWiFiSubscriptionsResponse), which stores it in a static field and calls
 * startConnectionTimer. That method fills the pass panel, saves subscription state to preferences
 * and picks between the pass, voucher and fallback panels. Claims go through a confirmation dialog
 * to the voucher presenter, the activate button posts a signed Retrofit request, and local
 * broadcasts switch the activation panel or reload the details.
 */
package com.fenlerio.sleekapp.fragments.home.wifihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.fenlerio.sleekapp.fragments.home.ConnectionStatusFragment;
import com.fenlerio.sleekapp.model.AllocateVoucherResponse;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.VouchersInfo;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;
import com.fenlerio.sleekapp.presenter.WiFiSubscriptionPresenter;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.utils.ui.CustomTypefaceSpan;
import com.fenlerio.sleekapp.view.AllocateVoucherView;
import com.fenlerio.sleekapp.view.DataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the view for both presenters. The DataView callback delivers subscription data and the
 * AllocateVoucherView callback delivers claim results. Both callbacks check isAdded before
 * touching views, because results can arrive after the fragment is detached.
 */
public class WifiHomeFragment extends ConnectionStatusFragment
        implements View.OnClickListener, AllocateVoucherView, DataView<GetWiFiSubscriptionsResponse> {
    /**
     * The inflated view, kept for this instance; onCreateView detaches it from its old parent before
     * handing it out again.
     */
    private View rootView;
    /**
     * Holds the last subscription response that had code 0, in a static field shared by all
     * instances. startConnectionTimer and stopConnectionTimer dereference it directly, so
     * provideData must have set it before either runs.
     */
    public static GetWiFiSubscriptionsResponse subscriptionsResponse;
    /**
     * Both presenter fields are filled by member injection, which loadWifiPassDetails runs before
     * it uses either presenter.
     */
    @Inject
    VoucherClaimPresenter voucherPresenter;
    @Inject
    WiFiSubscriptionPresenter wifiPassPresenter;
    private CustomFontTextView dayCountText, planNameText, unlimitedWiFiText, availableVouchersText;
    private CustomFontButton activateNowButton;
    private ProgressBar progressBar;
    private LinearLayout passDetailLayout, voucherLayout;
    /**
     * Holds the unclaimed Wi-Fi voucher with the fewest duration days, as chosen by
     * stopConnectionTimer. The claim button reads its code, so it stays null until a voucher list
     * with a match has been processed.
     */
    private VouchersInfo selectedVoucher;
    /**
     * Holds the subscription last matched as active or new by startConnectionTimer.
     * buildActivationJson reads its reference number, and activateDevice reads the token from the
     * matching info in the next field. When several subscriptions match, the last one in list
     * order wins.
     */
    private GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription selectedSubscription;
    private GetWiFiSubscriptionsResponse.SubscriptionsInfo selectedSubscriptionsInfo;
    private RelativeLayout deviceActivationLayout, activationInProgressLayout,
            activationSuccessLayout, activationFailedLayout, middleContentLayout;
    private GifImageView loadingIcon;
    private ImageView rightIcon, crossIcon;
    private LinearLayout upperContentLayout;

    /**
     * Reloads the pass details when a local broadcast with action "retry" arrives, but only while
     * the fragment is attached.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadWifiPassDetails();
            }
        }
    };

    /**
     * Switches the activation panel when a broadcast on the activation-state action arrives. A
     * missing success extra counts as a failure.
     */
    private BroadcastReceiver activationStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                boolean isSuccess = intent.getBooleanExtra(getString(R.string.activation_success), false);

                if (isSuccess) {
                    showActivationSuccess();
                } else {
                    showActivationFailed();
                }
            }
        }
    };

    /**
     * Applies the stored subscription response to the screen. It saves the subscription list and
     * currency to preferences, then walks every subscription. For each active or new one it fills
     * the plan name, the days left and the progress ring. Next it copies the voucher list into the
     * login response and decides whether the device activation panel replaces the main content.
     * Last, it shows the pass panel, the voucher panel or the fallback text.
     */
    private void startConnectionTimer() {


        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo = subscriptionsResponse.getSubscriptionsInfo();

        AppPreferences.setSubscriptionInfo(context, subscriptionsInfo, subscriptionsResponse.getCurrency());

        boolean isSubscriptionExist = false;

        // An empty outer list records that no subscription exists.
        if (subscriptionsInfo.size() != 0) {

            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInfo : subscriptionsInfo) {
                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptionList = subscriptionInfo.getSubscriptions();

                if (subscriptionList.size() != 0) {

                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptionList) {

                        if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue() || subscription.getStatus() == SubscriptionStatus.NEW.getValue()) {

                            isSubscriptionExist = true;

                            planNameText.setText(subscription.getProductName());

                            String dateToConvert = subscription.getDateFrom();
                            // Server dates are parsed with this pattern. The display pattern keeps
                            // only the day, the month and a two-digit year.
                            String dateFormat1 = "yyyy-MM-dd'T'HH:mm:ss";
                            String dateFormatToShow = "dd/MM/yy";

                            String formattedDate = DateUtils.convertDateFormat(dateToConvert, dateFormat1, dateFormatToShow);

                            int durationDays = subscription.getDurationInDays();

                            // Counts the days between the start and end dates. A negative count is
                            // clamped to zero so that the progress values stay within the bar's
                            // range.
                            int leftDays = DateUtils.getCountOfDays(subscription.getDateFrom(), subscription.getDateTo(), dateFormat1);

                            if (leftDays < 0) {
                                leftDays = 0;
                            }

                            boolean isCountFromBeginningDate = false;

                            // Both dates are round-tripped through the display format, which drops
                            // the time of day. As a result, only a start on a later calendar day
                            // than today counts as not yet begun.
                            String todayDate = DateUtils.getCurrentDate(dateFormatToShow);

                            Date beginDate = DateUtils.convertStringToDate(formattedDate, dateFormatToShow);
                            Date todayDateInDateFormat = DateUtils.convertStringToDate(todayDate, dateFormatToShow);

                            // Any exception from the comparison leaves the flag false, so the
                            // computed day count is kept.
                            try {
                                isCountFromBeginningDate = beginDate.after(todayDateInDateFormat);
                            } catch (Exception e) {

                            }

                            // A pass that starts in the future shows its full duration as
                            // remaining. Example: a 30-day pass starting tomorrow shows 30 and a
                            // progress of 0 of 30.
                            if (isCountFromBeginningDate) {
                                leftDays = durationDays;
                            }

                            dayCountText.setText(String.valueOf(leftDays));
                            progressBar.setMax(durationDays);
                            // Progress counts the days already used. Example: a duration of 30
                            // with 12 days left fills 18 of 30.
                            progressBar.setProgress(durationDays - leftDays);

                            // An active pass hides the activate button. A new pass shows the
                            // button and hides the plan name instead.
                            if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {

                                activateNowButton.setVisibility(View.GONE);
                                planNameText.setVisibility(View.VISIBLE);


                            } else if (subscription.getStatus() == SubscriptionStatus.NEW.getValue()) {
                                activateNowButton.setVisibility(View.VISIBLE);
                                planNameText.setVisibility(View.GONE);
                            }

                            selectedSubscription = subscription;
                            selectedSubscriptionsInfo = subscriptionInfo;
                        }
                        // A deactivated subscription stores false only while no active or new one has
                        // been seen. If every inner list is empty, the flag is not written at all.
                        if (subscription.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {
                            AppPreferences.saveSubscription(context, true);
                        } else if (!isSubscriptionExist) {
                            AppPreferences.saveSubscription(context, false);
                        }
                    }
                }
            }

        } else {
            AppPreferences.saveSubscription(context, false);

        }

        // Copies the fresh voucher list into the login response. With stay-logged-in enabled the
        // response is saved to preferences; otherwise it is only set on the app object.
        LoginResponse loginResponse = getApp().getLoginResponse();
        loginResponse.setVouchersInfo(subscriptionsResponse.getVouchersInfo());
        if (AppPreferences.isStayLoggedInEnabled(context))
            AppPreferences.saveLoginResponse(context, loginResponse);
        else
            getApp().setLoginResponse(loginResponse);

        // When the app reports that the device still needs activation, the upper and middle
        // content are hidden and the activation panel opens in its in-progress state.
        if (UNWifiApp.getInstance().needToActivateDevice(context, subscriptionsResponse.getSubscriptionsInfo())) {
            deviceActivationLayout.setVisibility(View.VISIBLE);
            upperContentLayout.setVisibility(View.GONE);
            middleContentLayout.setVisibility(View.GONE);
            showActivationInProgress();
        } else {
            upperContentLayout.setVisibility(View.VISIBLE);
            middleContentLayout.setVisibility(View.VISIBLE);
            deviceActivationLayout.setVisibility(View.GONE);
        }

        // Without an active or new subscription, the voucher panel shows if an unclaimed Wi-Fi
        // voucher exists, and the fallback text shows otherwise. The voucher check also sets
        // selectedVoucher and the count label.
        if (isSubscriptionExist) {

            passDetailLayout.setVisibility(View.VISIBLE);

        } else {
            if (stopConnectionTimer()) {
                voucherLayout.setVisibility(View.VISIBLE);
            } else {
                unlimitedWiFiText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the user to confirm claiming the given voucher code and hands the code to the voucher
     * presenter on OK. Without a connection only a toast appears. The dialog message joins a
     * regular-weight paragraph and a bold line, each styled over its full length.
     */
    private void showClaimDialog(final String voucherCode) {

        if (!NetworkUtils.isConnected(context)) {
            showToast(getString(R.string.internet_connection_msg));
        } else {

            Typeface regularTypeface = getApp().getTypeface(context, getString(R.string.publico_regular_chubb));
            Typeface boldTypeface = getApp().getTypeface(context, getString(R.string.publico_bold_chubb));

            String firstMsg = getString(R.string.claim_wifi_pass_msg) + "\n\n";
            String secondMsg = getString(R.string.claim_wifi_pass_msg_bold);

            SpannableString firstMessage = new SpannableString(firstMsg);
            SpannableString secondMessage = new SpannableString(secondMsg);

            firstMessage.setSpan(new CustomTypefaceSpan("", regularTypeface), 0, firstMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            secondMessage.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, secondMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // concat keeps the spans of both parts, so the two typefaces survive in the joined
            // message.
            CharSequence finalMessage = TextUtils.concat(firstMessage, secondMessage);

            new DialogUtils.AlertDialogBuilder()
                    .createAlertDialog(context)
                    .setAlertTitle(getString(R.string.claim_wifi_pass_now))
                    .setAlertMessage(finalMessage)
                    .setTitleTypeFace(getApp().getTypeface(context, getString(R.string.publico_bold_chubb)))
                    .setButtonTypeFace(getApp().getTypeface(context, getString(R.string.publico_regular_chubb)))
                    .setOKButtonName(getString(R.string.claim_now))
                    .setCancelButtonName(getString(R.string.action_close))
                    .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                        @Override
                        public void okButtonClick() {
                            // The presenter's view was set to this fragment in
                            // loadWifiPassDetails.
                            voucherPresenter.claimVoucher(voucherCode);
                        }

                        @Override
                        public void cancelButtonClick() {

                        }
                    });
        }
    }

    /**
     * Scans the voucher list for unclaimed Wi-Fi vouchers: status 0, not refunded, and one of the
     * two Wi-Fi type labels. It counts the matches for the label and keeps the one with the fewest
     * duration days as selectedVoucher. It returns whether any voucher matched. A null or empty
     * list returns false and leaves both the label and selectedVoucher unchanged.
     */
    private boolean stopConnectionTimer() {
        List<VouchersInfo> vouchersInfoList = subscriptionsResponse.getVouchersInfo();

        boolean isUnclaimedVoucherExist = false;
        int totalAvailableVouchers = 0;
        // -1 marks that no candidate has been seen yet, so the first match is always taken. The
        // strict less-than keeps the first voucher on ties. Example: durations 30, 7, 7 select the
        // first 7-day voucher.
        int earliestExpiredInDays = -1;

        if (vouchersInfoList != null && !vouchersInfoList.isEmpty()) {

            for (VouchersInfo vouchersInfo : vouchersInfoList) {

                if (vouchersInfo.getStatus() == 0
                        && vouchersInfo.isRefunded() == false
                        && (vouchersInfo.getVoucherType().equals("Wifi Product") || vouchersInfo.getVoucherType().equals("Wi-fi"))) {
                    isUnclaimedVoucherExist = true;
                    totalAvailableVouchers++;

                    if (earliestExpiredInDays == -1 || vouchersInfo.getDurationInDays() < earliestExpiredInDays) {
                        selectedVoucher = vouchersInfo;
                        earliestExpiredInDays = vouchersInfo.getDurationInDays();
                    }
                }
            }

            // The label is updated only when the count is above zero; otherwise it keeps whatever
            // text it had.
            if (totalAvailableVouchers > 0) {
                availableVouchersText.setText(String.format(getString(R.string.you_have_unclaimed_wifi), totalAvailableVouchers));
            }

        }

        return isUnclaimedVoucherExist;
    }

    /**
     * Starts a user-initiated activation with the retry flag false, so one re-login is still
     * allowed.
     */
    private void activateDevice() {
        activateDevice(false);
    }

    /**
     * Sends the activation of selectedSubscription to the server with a fresh timestamp, a hash
     * built from the login identifiers and that timestamp, and the token. If the server reports
     * success and the local activation flag is not yet set, it stores the subscription's token,
     * starts both services and shows the activation message. A server failure message, or a failed
     * call, is shown as a toast.
     */
    private void activateDevice(final boolean isRetry) {
        final UNWifiApp app = getApp();

        app.showLoader(context, getString(R.string.please_wait_msg));
        SleekApiService api = app.getRetroFitClient().create(SleekApiService.class);

        LoginResponse loginResponse = app.getLoginResponse();

        String timeStamp = DateUtils.getTimeStamp();

        // If hashing throws, the request still goes out with this empty hash.
        String hashKey = "";

        try {
            hashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }


        JSONObject activationJson = buildActivationJson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), activationJson.toString());

        Call<RegistrationResponse> call = api.updateWiFiSubscription(timeStamp, "YOUR-APP-ID", hashKey, loginResponse.getTokenId(), body);

        call.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {

                // A first 401 triggers a fresh login and then one full retry, which builds a new
                // timestamp and hash. A second 401 is not retried. The loader stays up during the
                // login.
                if (response.code() == 401 && !isRetry) {
                    // Unauthorized: log in again, then retry the activation once

                    app.loginWithIdentifier(context, new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            app.hideLoader();
                            if (isAdded()) {
                                activateDevice(true);
                            }
                        }

                        @Override
                        public void loginFail() {
                            app.hideLoader();
                            app.showToast(app.getString(R.string.something_wrong));
                        }
                    });

                } else {

                    app.hideLoader();

                    // A response without a body, such as a non-401 error status, only closes the
                    // loader.
                    if (response.body() != null) {

                        if (response.body().getSuccess()) {

                            /*Call iPass SDK Activation*/

                            if (!AppPreferences.isIPassActivationCompleted(context)) {
                                // Reads selectedSubscriptionsInfo, so startConnectionTimer must
                                // already have matched a subscription.
                                AppPreferences.setIPassToken(context, selectedSubscriptionsInfo.getAcaToken());
                                context.startService(new Intent(context, WifiService.class));

                                Intent intent = new Intent(context, IPassActivationService.class);
                                context.startService(intent);

                                DialogUtils.showCloseAlertDialog(context, getString(R.string.activation_msg),
                                        null, app.getTypeface(context, getString(R.string.publico_regular_chubb)),
                                        getString(R.string.action_close),
                                        new DialogUtils.OkCallback() {
                                            @Override
                                            public void okButtonClick() {

                                            }
                                        });
                            }

                        } else {
                            app.showToast(response.body().getResponseMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // This runs when no HTTP response was received at all. It hides the loader and
                // shows a generic toast.
                app.hideLoader();
                app.showToast(getString(R.string.something_wrong));
            }
        });
    }

    /**
     * Builds the activation body: the selected subscription's reference number and the current
     * local time as the start date, in the same pattern used to parse server dates. A
     * JSONException is only logged, and the object is returned as it stands.
     */
    private JSONObject buildActivationJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("RefNr", selectedSubscription.getRefNr());
            jsonObject.put("StartDate", DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The three activation states exclude each other. Each of the three state methods shows its
     * own icon and layout and hides the other two pairs.
     */
    private void showActivationInProgress() {
        loadingIcon.setVisibility(View.VISIBLE);
        activationInProgressLayout.setVisibility(View.VISIBLE);

        rightIcon.setVisibility(View.GONE);
        activationSuccessLayout.setVisibility(View.GONE);

        crossIcon.setVisibility(View.GONE);
        activationFailedLayout.setVisibility(View.GONE);
    }

    private void showActivationSuccess() {
        rightIcon.setVisibility(View.VISIBLE);
        activationSuccessLayout.setVisibility(View.VISIBLE);

        loadingIcon.setVisibility(View.GONE);
        crossIcon.setVisibility(View.GONE);
        activationInProgressLayout.setVisibility(View.GONE);
        activationFailedLayout.setVisibility(View.GONE);
    }

    private void showActivationFailed() {
        crossIcon.setVisibility(View.VISIBLE);
        activationFailedLayout.setVisibility(View.VISIBLE);

        loadingIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        activationSuccessLayout.setVisibility(View.GONE);
        activationInProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs injection before both presenters are used, and runs it again on every reload. The
     * subscription request is sent before the voucher presenter receives its view. A logged-out
     * user only sees the fallback text.
     */
    private void loadWifiPassDetails() {

        if (userLoggedIn()) {
            getComponent().inject(WifiHomeFragment.this);

            wifiPassPresenter.setView(WifiHomeFragment.this);
            wifiPassPresenter.getWiFiPassDetails();
            voucherPresenter.setView(this);
        } else {
            unlimitedWiFiText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles every control that onViewCreated registers with this listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.claimButton:

                // The voucher panel is shown only when stopConnectionTimer has found a voucher and
                // set selectedVoucher.
                showClaimDialog(selectedVoucher.getVoucherCode());
                break;

            case R.id.howToButton:

                changeFragment(new HowItWorksFragment(), getString(R.string.how_to_guide_toolbar_title));
                break;

            case R.id.hotspotMapButton:

                changeFragment(new HotspotLocatorFragment(), getString(R.string.locate_a_hotspot_toolbar_title));
                break;

            case R.id.helpButton:

                changeFragment(new HelpAndSupportFragment(), getString(R.string.help_and_support_toolbar_title));
                break;

            case R.id.activateNowButton:

                // Without internet the request is never built, and the user is told the network is
                // unavailable.
                if (internetAvailable()) {
                    activateDevice();
                } else {
                    showNetNotAvailable();
                }

                break;

            // Dismisses the activation panel and brings back the main content.
            case R.id.viewHotspotButton2:
                upperContentLayout.setVisibility(View.VISIBLE);
                middleContentLayout.setVisibility(View.VISIBLE);
                deviceActivationLayout.setVisibility(View.GONE);
                break;

            case R.id.retryButton:
                // Restarts activation and resets the panel to in-progress. The result comes back
                // through activationStateReceiver.
                startWiFiPassActivation();
                showActivationInProgress();
                break;
        }

    }

    /**
     * Receivers are registered here and unregistered in onDestroy, so they stay registered across
     * view recreation for the fragment's whole lifetime.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(context).registerReceiver(activationStateReceiver,
                new IntentFilter(getString(R.string.activation_state_manager)));

        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver, new IntentFilter("retry"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The reused view may still be attached to the previous container. It must be
        // removed before being returned, since a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }

        // Inflates a new layout on every call, so the kept view is replaced whenever inflation
        // succeeds.
        try {
            rootView = inflater.inflate(R.layout.new_wifi_home, container, false);
        } catch (InflateException e) {
            // keep the previously inflated view
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(activationStateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(retryReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar to the global Wi-Fi title each time the fragment resumes.
        showHomeAndSideBarIcon(getString(R.string.global_wifi_menu_title));
    }

    /**
     * Binds the views, hides the pass, voucher and fallback panels until data arrives, wires the
     * click listeners, and only then starts loading. Loading must come last because the response
     * handlers write to these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateCommonUI(view);

        dayCountText = (CustomFontTextView) view.findViewById(R.id.dayCountText);
        planNameText = (CustomFontTextView) view.findViewById(R.id.wifiPassPlanName);

        unlimitedWiFiText = (CustomFontTextView) view.findViewById(R.id.unlimitedWiFiText);
        availableVouchersText = (CustomFontTextView) view.findViewById(R.id.availableWiFiVouchersText);
        activateNowButton = (CustomFontButton) view.findViewById(R.id.activateNowButton);

        progressBar = (ProgressBar) view.findViewById(R.id.circularProgressbar);

        passDetailLayout = (LinearLayout) view.findViewById(R.id.wifiPassDetailLayout);
        voucherLayout = (LinearLayout) view.findViewById(R.id.wifiVoucherLayout);

        passDetailLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
        unlimitedWiFiText.setVisibility(View.GONE);

        view.findViewById(R.id.claimButton).setOnClickListener(this);
        view.findViewById(R.id.howToButton).setOnClickListener(this);
        view.findViewById(R.id.hotspotMapButton).setOnClickListener(this);
        view.findViewById(R.id.helpButton).setOnClickListener(this);
        activateNowButton.setOnClickListener(this);

        deviceActivationLayout = (RelativeLayout) view.findViewById(R.id.deviceActivationLayout);
        activationInProgressLayout = (RelativeLayout) view.findViewById(R.id.activationInProgressLayout);
        activationSuccessLayout = (RelativeLayout) view.findViewById(R.id.activationSuccessLayout);
        activationFailedLayout = (RelativeLayout) view.findViewById(R.id.activationFailedLayout);

        middleContentLayout = (RelativeLayout) view.findViewById(R.id.wifiMiddleContentLayout);
        upperContentLayout = (LinearLayout) view.findViewById(R.id.wifiUpperContentLayout);

        loadingIcon = (GifImageView) view.findViewById(R.id.wifiLoadingIcon);
        rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
        crossIcon = (ImageView) view.findViewById(R.id.crossIcon);

        view.findViewById(R.id.viewHotspotButton2).setOnClickListener(this);
        view.findViewById(R.id.retryButton).setOnClickListener(this);

        loadWifiPassDetails();
    }

    /**
     * Handles a voucher claim result. A success without subscription info opens the claim screen
     * in its error state. Otherwise each subscription is checked: an active one saves the info,
     * marks a subscription as existing, stores the token, starts both services, shows the
     * activation message and opens the success state. A new subscription opens the delayed state
     * instead. A failed claim shows a specific toast for code 10004 and the server's message for
     * any other code.
     */
    @Override
    public void provideData(AllocateVoucherResponse allocateVoucherResponse) {
        if (isAdded()) {
            if (allocateVoucherResponse != null) {

                if (allocateVoucherResponse.isSuccess()) {

                    ClaimWifiPassFragment claimWifiPassFragment = new ClaimWifiPassFragment();
                    Bundle bundle = new Bundle();

                    GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInfo = allocateVoucherResponse.getSubscriptionsInfo();

                    if (subscriptionInfo == null) {
                        bundle.putBoolean(getString(R.string.claim_wifi_error), true);
                        claimWifiPassFragment.setArguments(bundle);
                        ((MainActivity) context).changeFragment(claimWifiPassFragment, getString(R.string.claim_wifi_pass_toolbar_title));
                    } else {
                        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptionList = subscriptionInfo.getSubscriptions();

                        for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptionList) {

                            if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {

                                // The allocation response holds a single subscription info, stored as a list
                                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfoList = new ArrayList<>();
                                subscriptionsInfoList.add(subscriptionInfo);

                                // Replaces the saved subscription list with this single info and
                                // the response's currency.
                                AppPreferences.setSubscriptionInfo(context, subscriptionsInfoList, allocateVoucherResponse.getCurrency());

                                AppPreferences.saveSubscription(context, true);
                                AppPreferences.setIPassToken(context, subscriptionInfo.getAcaToken());

                                context.startService(new Intent(context, WifiService.class));

                                Intent intent = new Intent(context, IPassActivationService.class);
                                context.startService(intent);

                                DialogUtils.showCloseAlertDialog(context, getString(R.string.activation_msg),
                                        null, getApp().getTypeface(context, getString(R.string.publico_regular_chubb)),
                                        getString(R.string.action_close), new DialogUtils.OkCallback() {
                                            @Override
                                            public void okButtonClick() {

                                            }
                                        });

                                bundle.putBoolean(getString(R.string.claim_wifi_success), true);
                                claimWifiPassFragment.setArguments(bundle);
                                ((MainActivity) context).changeFragment(claimWifiPassFragment, getString(R.string.claim_wifi_pass_toolbar_title));
                            } else if (subscription.getStatus() == SubscriptionStatus.NEW.getValue()) {
                                bundle.putBoolean(getString(R.string.claim_wifi_delay), true);
                                claimWifiPassFragment.setArguments(bundle);
                                ((MainActivity) context).changeFragment(claimWifiPassFragment, getString(R.string.claim_wifi_pass_toolbar_title));
                            }


                        }
                    }
                }

                else if (allocateVoucherResponse.getResponseCode() == 10004) {
                    showToast(getString(R.string.invalid_voucher));
                }
                else {
                    showToast(allocateVoucherResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Handles the subscription details. Only response code 0 is applied: it is stored in the
     * static field first, because startConnectionTimer and stopConnectionTimer read it from there.
     */
    @Override
    public void provideData(GetWiFiSubscriptionsResponse subscriptionsResponse) {
        if (isAdded()) {
            if (subscriptionsResponse != null) {

                if (subscriptionsResponse.getResponseCode() == 0) {

                    WifiHomeFragment.subscriptionsResponse = subscriptionsResponse;
                    startConnectionTimer();

                } else {
                    showToast(subscriptionsResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    /**
     * After the parent class's own failure handling, opens a retry screen with a generic message.
     */
    @Override
    public void webserviceFailure() {
        super.webserviceFailure();
        showRetryActivity(getString(R.string.something_wrong));
    }
}
