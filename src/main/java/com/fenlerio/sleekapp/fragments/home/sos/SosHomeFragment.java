/*
 * Shows the SOS alert home screen and picks one of three panels: a pass with days left, a voucher
 * claim offer, or a fallback text. Once the views are bound, a logged-in user gets the presenters
 * injected, and the SOS presenter is asked for subscriptions and vouchers. The result comes back
 * through provideData(SosAlertsAndVouchersResponse), is stored in the static sosResponse, and is
 * then laid out by refreshData. A claim goes through a confirm dialog to VoucherClaimPresenter,
 * whose answer arrives in provideData(AllocateVoucherResponse). A local "retry" broadcast,
 * registered in onCreate and unregistered in onDestroy, sends the request again.
 */
package com.fenlerio.sleekapp.fragments.home.sos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.home.ConnectionStatusFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsPresenter;
import com.fenlerio.sleekapp.model.AllocateVoucherResponse;
import com.fenlerio.sleekapp.model.SosAlertSubscriptionsInfo;
import com.fenlerio.sleekapp.model.SosAlertsAndVouchersResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.VouchersInfo;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.AllocateVoucherView;
import com.fenlerio.sleekapp.view.DataView;

import java.util.Date;
import java.util.List;

public class SosHomeFragment extends ConnectionStatusFragment implements View.OnClickListener, AllocateVoucherView, DataView<SosAlertsAndVouchersResponse> {

    /**
     * Set by the getComponent().inject call in stopConnectionTimer, which runs only for a
     * logged-in user, so a claim depends on that call having run first.
     */
    VoucherClaimPresenter voucherPresenter;

    SosAlertsPresenter sosPresenter;

    private CustomFontTextView dayCountText, planNameText, travelSaferText, availableVouchersText;
    private CustomFontButton  activateNowButton;
    private ProgressBar progressBar;
    private LinearLayout passDetailLayout, voucherLayout;
    /**
     * The available voucher with the fewest duration days, chosen by startConnectionTimer and read
     * when the claim button is pressed.
     */
    private VouchersInfo selectedVoucher;
    /**
     * Static, so the last successful response is shared by every instance of this fragment;
     * refreshData and startConnectionTimer read it and need it set.
     */
    public static SosAlertsAndVouchersResponse sosResponse;
    private View cachedView;

    /**
     * Asks the user to confirm and then claims the voucher
     * @param code code of the current available voucher
     */
    private void confirmClaim(final String code)
    {
        // Checks connectivity before the dialog, so the user is never asked to confirm a claim
        // that cannot be sent.
        if (!NetworkUtils.isConnected(context)) {
            showToast(getString(R.string.internet_connection_msg));
            return;
        }

        new DialogUtils.AlertDialogBuilder().createAlertDialog(context)
                .setAlertMessage(getString(R.string.claim_sos_alert_msg))
                .setOKButtonName(getString(R.string.claim_now))
                .setCancelButtonName(getString(R.string.action_close))
                .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                    @Override
                    public void okButtonClick() {
                        // The claim result arrives later through
                        // provideData(AllocateVoucherResponse).
                        voucherPresenter.claimVoucher(code);
                    }

                    @Override
                    public void cancelButtonClick() {

                    }
                });
    }

    /**
     * Counts the unclaimed SOS Alert vouchers and selects the one with the shortest duration
     * @return true if there is at least one unclaimed voucher
     *         false if no available voucher
     */
    private boolean startConnectionTimer() {
        // Needs sosResponse set, which provideData does before refreshData calls this.
        List<VouchersInfo> vouchersList = sosResponse.getVouchersInfo();
        boolean isVoucher = false;
        int countOfAvailableVouchers =0;
        // A value of -1 means no voucher has matched yet, so the first match always becomes the
        // selection.
        int minValidityDays = -1;

        if(vouchersList != null && !vouchersList.isEmpty()) {
            for(VouchersInfo voucher : vouchersList) {
                // A voucher counts as available only with status 0, not refunded, and type "SOS
                // Alert".
                if (voucher.getStatus() == 0
                        && voucher.isRefunded() == Boolean.FALSE
                        && voucher.getVoucherType().equals("SOS Alert")) {
                    countOfAvailableVouchers++;

                    // The strict < keeps the earliest of equal durations: for durations 30, 7, 7
                    // the selection becomes 30, then the first 7, and the second 7 leaves it
                    // unchanged.
                    if(minValidityDays == -1 || voucher.getDurationInDays() < minValidityDays) {
                        minValidityDays = voucher.getDurationInDays();
                        selectedVoucher = voucher;
                    }
                }
            }

            // When nothing matches, the text is left untouched and false is returned, so the
            // caller shows the fallback panel instead.
            if(countOfAvailableVouchers > 0) {
                availableVouchersText.setText(String.format(getString(R.string.you_have_unclaimed_sos), countOfAvailableVouchers));
                isVoucher = true;
            }

        }

        return isVoucher;
    }

    /**
     * Requests the SOS Alerts and vouchers from services when the user is logged in
     */
    private void stopConnectionTimer() {
        // Injection happens here rather than in onCreate, so the presenters are set only for
        // logged-in users, and a retry broadcast runs it again.
        if (userLoggedIn()) {
            getComponent().inject(SosHomeFragment.this);
            sosPresenter.setView(SosHomeFragment.this);
            sosPresenter.getSOSAlertsAndVouchers();
            voucherPresenter.setView(SosHomeFragment.this);
        } else {
            // With no logged-in user no request is made and only the fallback text is shown.
            travelSaferText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the data when a "retry" broadcast is received
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isAdded check keeps a broadcast that arrives while the fragment is detached from
            // touching views or the context.
            if (isAdded()) stopConnectionTimer();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // selectedVoucher is set by startConnectionTimer, and the claim button sits in
            // voucherLayout, which is made visible only after a voucher has been selected.
            case R.id.claimButton:
                confirmClaim(selectedVoucher.getVoucherCode());
                break;
            case R.id.activateNowButton:
                startActivation();
                break;
            case R.id.sosSettingButton:
                changeFragment(new SosSettingsFragment(), getString(R.string.sos_alert_settings));
                break;
            case R.id.alertInboxButton:
                changeFragment(new SosAlertInboxFragment(), getString(R.string.alert_message_inbox));
                break;
            case R.id.viewAlertsButton2:
                changeFragment(new SosAlertBoardFragment(), getString(R.string.sos_alerts_board));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than per view, and paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver, new IntentFilter("retry"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is kept in a field; detach it from its previous parent
        // before inflating a new one.

        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null)
                parent.removeView(cachedView);
        }

        // If inflation throws, cachedView keeps its previous value, which is null on the first
        // call.
        try {
            cachedView = inflater.inflate(R.layout.new_sos_home, container, false);
        } catch (InflateException e) {

        }

        return cachedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(retryReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        showHomeAndSideBarIcon(getString(R.string.sos_alerts_tab_title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateCommonUI(view);
        dayCountText = view.findViewById(R.id.dayCountText);
        planNameText = view.findViewById(R.id.sosAlertPlanName);
        travelSaferText = view.findViewById(R.id.travelSaferText);
        availableVouchersText = view.findViewById(R.id.availableSOSVouchersText);
        activateNowButton = view.findViewById(R.id.activateNowButton);
        progressBar = view.findViewById(R.id.circularProgressbar);
        passDetailLayout = view.findViewById(R.id.sosPassDetailLayout);
        voucherLayout = view.findViewById(R.id.sosVoucherLayout);

        // All three panels start hidden, and refreshData or stopConnectionTimer then reveals one
        // of them.
        passDetailLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
        travelSaferText.setVisibility(View.GONE);

        view.findViewById(R.id.claimButton).setOnClickListener(this);
        activateNowButton.setOnClickListener(this);
        view.findViewById(R.id.sosSettingButton).setOnClickListener(this);
        view.findViewById(R.id.alertInboxButton).setOnClickListener(this);
        view.findViewById(R.id.viewAlertsButton2).setOnClickListener(this);

        // The request starts only after every view field is bound, because the callbacks write to
        // these views.
        stopConnectionTimer();
    }

    @Override
    public void provideData(AllocateVoucherResponse data) {
        // The response can arrive after the fragment is detached, so nothing is done unless it is
        // still added.
        if(isAdded()) {
            if(data != null) {
                if (data.isSuccess()) {
                    // Stores the subscription status locally as NEW before the side bar is
                    // refreshed, so the menu reflects the claimed but not yet activated plan.
                    User.updateSOSSubscriptionStatus(context, getApp(), SubscriptionStatus.NEW.getValue());

                    ((MainActivity)context).updateSideBarMenu();
                    showToast("You've successfully claimed your voucher.");
                    changeFragment(new SosAlertsFragment(), getString(R.string.my_sos_sub_menu_title));
                } else {
                    // Response code 10004 shows the app's invalid-voucher text, and any other
                    // failure shows the server's message.
                    if (data.getResponseCode() == 10004)
                        showToast(getString(R.string.invalid_voucher));
                    else
                        showToast(data.getResponseMessage());
                }
            } else
                showToast(getString(R.string.something_wrong));
        }
    }

    @Override
    public void provideData(SosAlertsAndVouchersResponse data) {
        if(isAdded()) {
            if(data != null) {
                // Only a response code of 0 replaces the stored sosResponse and redraws the
                // panels.
                if(data.getResponseCode() == 0) {
                    sosResponse = data;
                    refreshData();

                } else
                    showToast(data.getResponseMessage());
            } else
                showToast(getString(R.string.something_wrong));
        }
    }

    /**
     * Walks the subscriptions in order and fills the pass panel from the first one with status NEW
     * or ACTIVE, then stops at the break. If there is none, it falls back to vouchers, and then to
     * the fallback text.
     */
    public void refreshData() {
        boolean isWithActiveSubs = false;

        for (SosAlertSubscriptionsInfo subscription : sosResponse.getSubscriptionsInfoList()) {
            if (subscription.getStatus() == SubscriptionStatus.NEW.getValue() || subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                planNameText.setText(subscription.getProductName());

                String dateFrom = DateUtils.convertDateFormat(subscription.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                int durationInDays = subscription.getDurationInDays();
                // Counts the days from dateFrom to dateTo in the server's timestamp format, and a
                // negative result is clamped to 0 below.
                int daysLeftToCover = DateUtils.getCountOfDays(subscription.getDateFrom(), subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss");

                if(daysLeftToCover < 0) daysLeftToCover = 0;

                // Both the start date and today are cut to dd/MM/yy and parsed back, so after()
                // compares calendar days; a start later than today shows the full duration as days
                // left.
                String currentDate = DateUtils.getCurrentDate("dd/MM/yy");
                Date startDate = DateUtils.convertStringToDate(dateFrom, "dd/MM/yy");
                Date currentFormattedDate = DateUtils.convertStringToDate(currentDate, "dd/MM/yy");
                boolean isFuture = false;

                // Any exception here, for example from a null parsed date, leaves isFuture false.
                try {
                    isFuture = startDate.after(currentFormattedDate);
                } catch (Exception e) {}

                if (isFuture)
                    daysLeftToCover = durationInDays;

                // A NEW subscription shows the activate button in place of the plan name, and an
                // ACTIVE one shows the plan name.
                if (subscription.getStatus() == SubscriptionStatus.NEW.getValue()) {
                    activateNowButton.setVisibility(View.VISIBLE);
                    planNameText.setVisibility(View.GONE);
                }
                else {
                    activateNowButton.setVisibility(View.GONE);
                    planNameText.setVisibility(View.VISIBLE);
                }

                // Example: a duration of 30 with 12 days left shows "12", with a bar maximum of 30
                // and progress 18.
                dayCountText.setText(String.valueOf(daysLeftToCover));
                progressBar.setMax(durationInDays);
                progressBar.setProgress(durationInDays - daysLeftToCover);
                // Keeps the locally stored status in step with the subscription being shown.
                User.updateSOSSubscriptionStatus(context, getApp(), subscription.getStatus());

                isWithActiveSubs = true;
                break;

            }
        }

        // A NEW or ACTIVE subscription takes priority, and vouchers are checked only when there is
        // none.
        if (isWithActiveSubs)
            passDetailLayout.setVisibility(View.VISIBLE);
        else {
            if (startConnectionTimer())
                voucherLayout.setVisibility(View.VISIBLE);
            else {
                // With neither a subscription nor a voucher, the stored status is reset to 0.
                User.updateSOSSubscriptionStatus(context, getApp(), 0);
                travelSaferText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void webserviceFailure() {
        super.webserviceFailure();
        // Replaces the screen with a retry prompt carrying the generic error text.
        showRetryActivity(getString(R.string.something_wrong));
    }
}
