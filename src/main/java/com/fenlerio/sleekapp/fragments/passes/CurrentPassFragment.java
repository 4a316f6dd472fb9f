/*
 * Shows the user's current Wi-Fi pass and runs its device activation. updateSubscriptionState
 * reads the subscriptions response held statically by MyWifiFragment. From it, it fills the pass
 * details, sets the activate button and the device-setup label, and may start WifiService and
 * IPassActivationService. bindViews runs it once the views are found, and refreshView runs it
 * again when asked. A click on the button while the pass is new posts an activation request built
 * from the stored subscription, retrying once after a fresh login on a 401. A local broadcast
 * receiver, registered only between onResume and onPause, turns activation results into the
 * success or failed label.
 */
package com.fenlerio.sleekapp.fragments.passes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPassFragment extends BaseFragment implements View.OnClickListener
{

    // Layout views
    private CustomFontButton activeButton;
    private CustomFontTextView wifiPassTextView;
    private CustomFontTextView costTextView;
    private CustomFontTextView purchaseDateTextView;
    private CustomFontTextView startDateTextView;
    private CustomFontTextView daysAvailableTextView;
    private CustomFontTextView daysRemainingTextView;
    private CustomFontTextView endDateTextView;
    private CustomFontTextView deviceSetupTextView;
    private CustomFontButton deviceSetupFailedButton;
    private LinearLayout currentPassLayout;
    private LinearLayout contentNotAvailableLayout;

    /**
     * The last non-deactivated subscription that updateSubscriptionState visited, assigned
     * together with its parent info below. buildActivationJson reads its RefNr, and onResponse
     * reads the parent's ACA token. Both stay null until a pass has been shown.
     */
    private GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription;
    private GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInfo;

    /**
     * Receives activation state broadcasts
     */
    public BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                // The outcome flag is keyed by a string resource. An intent without that extra
                // defaults to false, so it is treated as a failed activation.
                if (intent.getBooleanExtra(getString(R.string.activation_success), false))
                {
                    showActivationSuccess();
                }
                else
                {
                    showActivationFailed();
                }
            }
        }
    };

    /**
     * Rebuilds the screen from MyWifiFragment.subscriptionsResponse. Does nothing while the
     * response or context is null. A non-zero response code only shows the server message and
     * leaves the views as they were. Each subscription overwrites the view state set by the one
     * before, so the last subscription visited decides what is shown, except that a deactivated
     * subscription does not replace a pass already shown in the same call.
     */
    private void updateSubscriptionState()
    {
        if (MyWifiFragment.subscriptionsResponse != null && context != null)
        {
            if (MyWifiFragment.subscriptionsResponse.getResponseCode() == 0)
            {
                if (MyWifiFragment.subscriptionsResponse.getSubscriptionsInfo().size() != 0)
                {
                    // The whole info list and the currency are stored in preferences before any
                    // subscription is examined, even if every subscription turns out to be
                    // deactivated.
                    AppPreferences.setSubscriptionInfo(context, MyWifiFragment.subscriptionsResponse.getSubscriptionsInfo(), MyWifiFragment.subscriptionsResponse.getCurrency());
                    boolean passShown = false;
                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInformation : MyWifiFragment.subscriptionsResponse.getSubscriptionsInfo())
                    {
                        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptionList = subscriptionInformation.getSubscriptions();
                        // An info entry with an empty subscription list changes nothing, so
                        // earlier entries keep control of the views.
                        if (subscriptionList.size() != 0)
                        {
                            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptionList)
                            {
                                if (subscription.getStatus() != SubscriptionStatus.DEACTIVATED.getValue())
                                {

                                    // Disabling the active button when status is different.
                                    if (subscription.getStatus() == SubscriptionStatus.NEW.getValue())
                                    {
                                        // Only a NEW subscription makes the button clickable. Any
                                        // other shown status removes the listener, so
                                        // activateSubscription can only run while
                                        // this.subscription holds a NEW pass.
                                        activeButton.setSelected(false);
                                        activeButton.setText(getString(R.string.activate_now_text));
                                        activeButton.setOnClickListener(this);
                                    }
                                    else
                                    {
                                        activeButton.setSelected(true);
                                        activeButton.setText(getString(R.string.active_text));
                                        activeButton.setOnClickListener(null);
                                    }
                                    this.subscription = subscription;
                                    this.subscriptionInfo = subscriptionInformation;


                                    // Service should be started only when the subscription is active. Also it
                                    // should be started only when its not started earlier
                                    if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue() && !AppPreferences.isIPassActivationCompleted(context) && !getApp().isServiceRunning(IPassActivationService.class))
                                    {
                                        showActivationInProgress();
                                        // The ACA token is saved before the services start, so it
                                        // is already in preferences when they run.
                                        AppPreferences.setIPassToken(context, subscriptionInfo.getAcaToken());
                                        context.startService(new Intent(context, WifiService.class));
                                        Intent intent = new Intent(context, IPassActivationService.class);
                                        context.startService(intent);

                                        // The dialog is informational. Its OK callback does
                                        // nothing.
                                        DialogUtils.showCloseAlertDialog(context, getString(R.string.activation_msg), null, getApp().getTypeface(context, getString(R.string.publico_regular_chubb)), getString(R.string.action_close), new DialogUtils.OkCallback()
                                        {
                                            @Override
                                            public void okButtonClick()
                                            {

                                            }
                                        });

                                    }
                                    else
                                    {
                                        showActivationSuccess();
                                    }


                                    // Runs after the branch above, so a running activation service
                                    // replaces a "successful" label with "in progress".
                                    if (getApp().isServiceRunning(IPassActivationService.class))
                                    {
                                        showActivationInProgress();
                                    }


                                    // populate subscription details
                                    String passName = subscription.getProductName();
                                    // The price is prefixed with the display name looked up for
                                    // the response's currency code.
                                    String cost = getApp().getCurrencyNames().get(MyWifiFragment.subscriptionsResponse.getCurrency()) + subscription.getProductprice();
                                    // Server timestamps in "yyyy-MM-dd'T'HH:mm:ss" are shown as
                                    // "dd/MM/yy", dropping the time of day and the century. The
                                    // same conversion is used for the start and end dates.
                                    String purchaseDate = DateUtils.convertDateFormat(subscription.getDateCreated(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                                    String startDate = DateUtils.convertDateFormat(subscription.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                                    int daysAvailable = subscription.getDurationInDays();
                                    // The count is taken between the pass's own start and end
                                    // dates, not from today, and a negative result is clamped to
                                    // 0. For example, a count of -3 is shown as 0.
                                    int daysRemaining = DateUtils.getCountOfDays(subscription.getDateFrom(), subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss");
                                    daysRemaining = daysRemaining < 0 ? 0 : daysRemaining;
                                    String endDate = DateUtils.convertDateFormat(subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                                    wifiPassTextView.setText(passName);
                                    costTextView.setText(cost);
                                    purchaseDateTextView.setText(purchaseDate);
                                    startDateTextView.setText(startDate);
                                    daysAvailableTextView.setText(String.valueOf(daysAvailable));
                                    daysRemainingTextView.setText(String.valueOf(daysRemaining));
                                    endDateTextView.setText(endDate);
                                    currentPassLayout.setVisibility(View.VISIBLE);
                                    contentNotAvailableLayout.setVisibility(View.GONE);
                                    // Today is formatted and then reparsed in the same day-only
                                    // pattern as the start date. The time of day is dropped from
                                    // both, so a pass that starts today does not count as starting
                                    // after today.
                                    String todayDate = DateUtils.getCurrentDate("dd/MM/yy");

                                    Date startDateTemp = DateUtils.convertStringToDate(startDate, "dd/MM/yy");
                                    Date todayDateTemp = DateUtils.convertStringToDate(todayDate, "dd/MM/yy");
                                    boolean isAfter = false;
                                    // If either date failed to parse and is null, after() throws,
                                    // and the catch treats the pass as already started.
                                    try
                                    {
                                        isAfter = startDateTemp.after(todayDateTemp);
                                    }
                                    catch (Exception ex)
                                    {
                                        isAfter = false;
                                    }
                                    // For a pass that has not started yet, the remaining days show
                                    // the full duration. For example, a 30-day pass starting
                                    // tomorrow shows 30 remaining.
                                    if (isAfter)
                                    {
                                        daysRemainingTextView.setText(String.valueOf(daysAvailable));
                                    }


                                    // The subscription flag is stored as true for each pass shown,
                                    // and passShown stops later deactivated entries from clearing
                                    // the view.
                                    AppPreferences.saveSubscription(context, true);
                                    passShown = true;
                                }
                                else if (!passShown)
                                {
                                    // Subscription has been deactivated, remove the subscription.
                                    AppPreferences.saveSubscription(context, false);
                                    // Even after this hides the pass view, a later non-deactivated
                                    // subscription in the same loop shows it again.
                                    currentPassLayout.setVisibility(View.GONE);
                                    contentNotAvailableLayout.setVisibility(View.VISIBLE);

                                    // Removing the WiFi service from memory
                                    if (getApp().isServiceRunning(WifiService.class))
                                    {
                                        context.stopService(new Intent(context, WifiService.class));
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // remove all subscriptions.
                    AppPreferences.saveSubscription(context, false);
                    // With an empty info list, the stored subscription flag is cleared and the
                    // empty-state layout is shown.
                    currentPassLayout.setVisibility(View.GONE);
                    contentNotAvailableLayout.setVisibility(View.VISIBLE);

                    // Removing the WiFi service from memory
                    if (getApp().isServiceRunning(WifiService.class))
                    {
                        context.stopService(new Intent(context, WifiService.class));
                    }
                }
            }
            else
            {
                // Error response
                getApp().showToast(MyWifiFragment.subscriptionsResponse.getResponseMessage());
            }
        }
    }

    private void bindViews(View view)
    {
        activeButton = (CustomFontButton) view.findViewById(R.id.activeButton);
        wifiPassTextView = (CustomFontTextView) view.findViewById(R.id.wifiPassTextView);
        costTextView = (CustomFontTextView) view.findViewById(R.id.costTextView);
        purchaseDateTextView = (CustomFontTextView) view.findViewById(R.id.purchaseDateTextView);
        startDateTextView = (CustomFontTextView) view.findViewById(R.id.startDateTextView);
        // startDateTextView and endDateTextView are put in the selected state here.
        startDateTextView.setSelected(true);
        daysAvailableTextView = (CustomFontTextView) view.findViewById(R.id.daysAvailableTextView);
        daysRemainingTextView = (CustomFontTextView) view.findViewById(R.id.daysRemainingTextView);
        endDateTextView = (CustomFontTextView) view.findViewById(R.id.endDateTextView);
        endDateTextView.setSelected(true);
        currentPassLayout = (LinearLayout) view.findViewById(R.id.currentPassLayout);
        contentNotAvailableLayout = (LinearLayout) view.findViewById(R.id.contentNotAvailableLayout);
        view.findViewById(R.id.availableHotspotButton).setOnClickListener(this);
        deviceSetupTextView = (CustomFontTextView) view.findViewById(R.id.deviceSetupTextView);
        deviceSetupFailedButton = (CustomFontButton) view.findViewById(R.id.deviceSetupFailedButton);
        deviceSetupFailedButton.setOnClickListener(this);
        // The subscription state is applied during view creation, so the returned view is already
        // filled when the response is available.
        updateSubscriptionState();
    }

    private void showActivationSuccess()
    {
        deviceSetupTextView.setVisibility(View.VISIBLE);
        deviceSetupTextView.setText(getString(R.string.successful));
        // Shown in green for success, while the in-progress state uses black, so the two look
        // different in the same text view.
        deviceSetupTextView.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        deviceSetupFailedButton.setVisibility(View.GONE);
    }

    private void showActivationFailed()
    {
        // On failure, the label is hidden and the retry button takes its place. The other states
        // hide the button.
        deviceSetupFailedButton.setVisibility(View.VISIBLE);
        deviceSetupTextView.setVisibility(View.GONE);
    }

    private void showActivationInProgress()
    {
        deviceSetupTextView.setVisibility(View.VISIBLE);
        deviceSetupTextView.setText(getString(R.string.in_progress));
        deviceSetupTextView.setTextColor(ContextCompat.getColor(context, R.color.chubb_black));
        deviceSetupFailedButton.setVisibility(View.GONE);
    }

    /**
     * Activating the WiFi subscription
     */
    private void activateSubscription()
    {
        activateSubscription(false);
    }

    /**
     * isRetry limits the re-login to one attempt: the retry passes true, so a second 401 falls
     * through to the normal response handling.
     */
    private void activateSubscription(final boolean isRetry)
    {
        final UNWifiApp app = getApp();
        // The loader shown here is hidden in each callback path: network failure, login failure,
        // login success (before the retry shows it again) and the final response.
        app.showLoader(context, getString(R.string.please_wait_msg));
        final SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        final LoginResponse loginResponse = app.getLoginResponse();
        // The timestamp is taken once and used both in the hash and as a request header, so the
        // two carry the same value.
        final String timeStamp = DateUtils.getTimeStamp();
        String privateHash = "";
        try
        {
            // The private hash is computed from the logged-in identifier, token, timestamp and
            // user hash key. If hashing throws, the stack trace is printed and the request is
            // still sent with the initial value.
            privateHash = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            e.printStackTrace();
        }
        JSONObject json = buildActivationJson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        // The body is sent as JSON, and the call is made asynchronously through Retrofit's
        // enqueue.
        apiService.updateWiFiSubscription(timeStamp, "SUBSCRIPTION_KEY_PLACEHOLDER", privateHash, loginResponse.getTokenId(), body).enqueue(new Callback<RegistrationResponse>()
        {
            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t)
            {
                // Reached on network or conversion errors, not on HTTP error codes, which arrive
                // in onResponse.
                app.hideLoader();
                app.showToast(getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response)
            {
                // On a first 401 the user is logged in again and the whole request is rebuilt and
                // retried once, so the retry gets a fresh timestamp, hash and token.
                if (response.code() == 401 && !isRetry)
                {
                    // token expired
                    app.loginWithIdentifier(context, new UNWifiApp.LoginCallback()
                    {
                        @Override
                        public void loginFail()
                        {
                            app.hideLoader();
                            app.showToast(app.getString(R.string.something_wrong));
                        }

                        @Override
                        public void loginSuccess()
                        {
                            app.hideLoader();
                            // The retry is skipped if the fragment is no longer attached, because
                            // it needs the fragment's context and string resources.
                            if (isAdded())
                            {
                                activateSubscription(true);
                            }
                        }
                    });
                }
                else
                {
                    app.hideLoader();
                    // Retrofit leaves body() null for non-2xx codes, so a second 401 or any other
                    // HTTP error only hides the loader, with no message.
                    if (response.body() != null)
                    {
                        if (response.body().getSuccess())
                        {
                            // Starts the same services and dialog as updateSubscriptionState,
                            // unless activation is already recorded as complete. This uses the
                            // subscriptionInfo captured when the pass was shown.
                            if (!AppPreferences.isIPassActivationCompleted(context))
                            {
                                AppPreferences.setIPassToken(context, subscriptionInfo.getAcaToken());
                                context.startService(new Intent(context, WifiService.class));
                                Intent intent = new Intent(context, IPassActivationService.class);
                                context.startService(intent);

                                DialogUtils.showCloseAlertDialog(context, getString(R.string.activation_msg), null, app.getTypeface(context, getString(R.string.publico_regular_chubb)), getString(R.string.action_close), new DialogUtils.OkCallback()
                                {
                                    @Override
                                    public void okButtonClick()
                                    {
                                    }
                                });
                            }
                        }
                        else
                        {
                            // When the server reports no success, its response message is shown.
                            app.showToast(response.body().getResponseMessage());
                        }
                    }
                }
            }
        });

    }

    /**
     * Building JSON object for Subscription activation
     *
     * @return JSONObject
     */
    private JSONObject buildActivationJson()
    {
        JSONObject subscriptionJson = new JSONObject();

        try
        {
            // RefNr comes from the subscription stored by updateSubscriptionState. StartDate is
            // the device's current time, so activation is requested from now, not from the pass's
            // stored start date.
            subscriptionJson.put("RefNr", subscription.getRefNr());
            subscriptionJson.put("StartDate", DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss"));
        }
        catch (JSONException e)
        {
            // If put fails, the object is still returned with any keys already added, and the
            // request is sent with it.
            e.printStackTrace();
        }

        return subscriptionJson;
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.deviceSetupFailedButton:
                // After the activation retry starts, the label shows "in progress" until the
                // receiver gets the next result broadcast.
                startWiFiPassActivation();
                showActivationInProgress();
                break;
            case R.id.activeButton:
                // A network check happens before the loader is shown, so offline clicks only show
                // a toast.
                if (getApp().isNetworkAvailable())
                {
                    activateSubscription();
                }
                else
                {
                    getApp().showToast(getString(R.string.internet_connection_msg));
                }
                break;
            case R.id.availableHotspotButton:
                changeFragment(new HotspotLocatorFragment(), getString(R.string.locate_a_hotspot_toolbar_title));
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent view, and bindViews fills the views before they are returned.
        View view = inflater.inflate(R.layout.current_pass, null);
        bindViews(view);
        return view;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // The receiver is unregistered here and registered again in onResume. Broadcasts sent
        // while the fragment is paused are not delivered, so the label keeps its last state until
        // the next update or result.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only intents whose action matches the activation-state string resource reach the
        // receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(getString(R.string.activation_state_manager)));

    }

    public void refreshView()
    {
        // Rebuilds the views from the current static response, for example after MyWifiFragment
        // has fetched a new one.
        updateSubscriptionState();
    }
}
