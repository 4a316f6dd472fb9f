/*
 * onCreateView builds the views and the voucher list, then injects and attaches the presenter. A
 * claim starts from the code field or from a row's claim button, and both paths go through
 * claimVoucher. claimVoucher checks connectivity and the saved subscription, then asks for
 * confirmation before it calls presenter.claimVoucher. The result returns in provideData, which
 * stores the new pass and starts the Wi-Fi services, opens ClaimWifiPassFragment with a flag, or
 * shows a toast. The list is read from MyWifiFragment's static subscriptionsResponse, so it shows
 * only what that shared field holds when refreshData runs.
 */
package com.fenlerio.sleekapp.fragments.passes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ClaimWifiPassFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.adapter.SosVoucherAdapter;
import com.fenlerio.sleekapp.model.AllocateVoucherResponse;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.VouchersInfo;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.utils.ui.CustomTypefaceSpan;
import com.fenlerio.sleekapp.view.AllocateVoucherView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the user's unused Wi-Fi pass vouchers and lets them claim one by typed code or from the
 * list. Claim results come back through provideData.
 */
public class WifiVouchersFragment extends BaseFragment implements AllocateVoucherView {

    /**
     * Injected by getComponent().inject in onCreateView and null before that, so initViews must
     * never reach it.
     */
    @Inject
    VoucherClaimPresenter presenter;
    /**
     * The RecyclerView for the voucher rows. Its adapter is replaced on every refreshData.
     */
    private RecyclerView vouchersList;

    /**
     * The parent of the voucher list. refreshData toggles its visibility, not the list's.
     */
    private LinearLayout vouchersListLayout;

    /**
     * Wires the code field and button, fills the list and sets the section headings. It runs once
     * for each onCreateView, on the freshly inflated view.
     */
    private void initViews(View view) {

        vouchersList = view.findViewById(R.id.sosVouchersList);

        CustomFontButton claimButton = view.findViewById(R.id.claimButton);
        // Not declared final, but the inner click listener uses it, so it must stay effectively
        // final.
        CustomFontEditText voucherCodeEditText = view.findViewById(R.id.voucherCodeET);
        vouchersListLayout = view.findViewById(R.id.vouchersListLayout);

        // This runs before the presenter is injected. It is fine because refreshData reads only
        // MyWifiFragment's shared response and never touches the presenter.
        refreshData();

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // An empty field sends nothing, but the keyboard is still hidden.
                if (!voucherCodeEditText.isEmpty())
                    claimVoucher(voucherCodeEditText.getValue());
            }
        });

        CustomFontTextView claimTextView = view.findViewById(R.id.claimText);
        CustomFontTextView myVouchersText = view.findViewById(R.id.myVouchersText);
        claimTextView.setText(getString(R.string.claim_wi_fi_pass_by_voucher_code));
        myVouchersText.setText(getString(R.string.my_wi_fi_pass_vouchers));
    }

    /**
     * No claim is sent when offline or when a subscription is already saved. Otherwise the
     * presenter is called only after OK is pressed in the confirmation dialog.
     */
    private void claimVoucher(final String voucherCode) {
        // Checked before the subscription, so an offline user sees the connection toast even when
        // a pass is already saved.
        if (!NetworkUtils.isConnected(context)) {
            showToast(getString(R.string.internet_connection_msg));
            return;
        }
        // A saved subscription blocks a second claim. The user gets only a notice, and no path
        // from it reaches the presenter.
        if (AppPreferences.isSubscriptionAvailable(context)) {
            Typeface typeface = getApp().getTypeface(context, getString(R.string.publico_regular_chubb));
            DialogUtils.showSimpleAlertDialog(context, getString(R.string.already_have_wifi_msg), null, typeface);
        } else {
            Typeface typefaceRegular = getApp().getTypeface(context, getString(R.string.publico_regular_chubb));
            Typeface typefaceBold = getApp().getTypeface(context, getString(R.string.publico_bold_chubb));

            // The two newlines leave a blank line between the regular part and the bold part of
            // the message.
            String claimWifiPassMsg1 = getString(R.string.claim_wifi_pass_msg) + "\n\n";
            String claimWifiPassMsg2 = getString(R.string.claim_wifi_pass_msg_bold);

            SpannableString part1 = new SpannableString(claimWifiPassMsg1);
            SpannableString part2 = new SpannableString(claimWifiPassMsg2);

            // Each span covers its whole string, so after concat the first part is regular and the
            // second is bold.
            part1.setSpan(new CustomTypefaceSpan("", typefaceRegular), 0, claimWifiPassMsg1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            part2.setSpan(new CustomTypefaceSpan("", typefaceBold), 0, claimWifiPassMsg2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // TextUtils.concat keeps the spans of both parts, so the dialog message carries both
            // typefaces.
            CharSequence finalText = TextUtils.concat(part1, part2);

            new DialogUtils.AlertDialogBuilder().createAlertDialog(context)
                    .setAlertTitle(getString(R.string.claim_wifi_pass_now))
                    .setAlertMessage(finalText)
                    .setTitleTypeFace(getApp().getTypeface(context, getString(R.string.publico_bold_chubb)))
                    .setButtonTypeFace(getApp().getTypeface(context, getString(R.string.publico_regular_chubb)))
                    .setOKButtonName(getString(R.string.claim_now))
                    .setCancelButtonName(getString(R.string.action_close))
                    .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                        @Override
                        public void okButtonClick() {
                            // voucherCode is the parameter captured by this listener, so the code
                            // claimed is the one checked before the dialog opened, even if the
                            // field changed meanwhile.
                            presenter.claimVoucher(voucherCode);
                        }

                        // Closing the dialog sends nothing.
                        @Override
                        public void cancelButtonClick() {

                        }
                    });

        }

    }

    private void shareVoucher(String voucherCode, String voucherType) {
        // The format string takes the voucher type first, then the code.
        String shareText = String.format(getString(R.string.share_wifi_voucher_msg), voucherType, voucherCode);
        openShareIntent(shareText, getString(R.string.share_voucher));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.my_sos_vouchers, null);
        initViews(view);
        // Injection must come before setView, since the presenter field is null until
        // injectMembers runs.
        getComponent().inject(this);
        // From here on, claim results can be delivered to provideData.
        presenter.setView(this);

        return view;
    }

    @Override
    public void provideData(AllocateVoucherResponse allocateVoucherResponse) {
        // Once the fragment is detached this returns early. getString and the activity cast below
        // need an attached fragment.
        if (!isAdded())
            return;
        if (allocateVoucherResponse != null) {
            if (allocateVoucherResponse.isSuccess()) {

                // One ClaimWifiPassFragment and one Bundle serve every branch below. For example,
                // if the first subscription is ACTIVE and the second NEW, the bundle ends up with
                // both the success and delay flags set.
                ClaimWifiPassFragment claimWifiPassFragment = new ClaimWifiPassFragment();
                Bundle bundle = new Bundle();

                GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInfo = allocateVoucherResponse.getSubscriptionsInfo();
                // A successful response without subscription details still opens the claim screen,
                // but with the error flag.
                if (subscriptionInfo == null) {
                    bundle.putBoolean(getString(R.string.claim_wifi_error), true);
                    claimWifiPassFragment.setArguments(bundle);
                    ((MainActivity) context).changeFragment(claimWifiPassFragment, getString(R.string.claim_wifi_pass_toolbar_title));
                } else {
                    // The loop below requires this list to be non-null.
                    List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptions = subscriptionInfo.getSubscriptions();
                    // Each ACTIVE subscription opens the claim screen with the success flag, and
                    // each NEW one opens it with the delay flag. Other statuses are skipped, and
                    // if none match, the user stays on this screen.
                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptions) {
                        // getStatus is unboxed with intValue and compared to the numeric values of
                        // the SubscriptionStatus enum.
                        if (subscription.getStatus().intValue() == SubscriptionStatus.ACTIVE.getValue()) {
                            List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> lstSubscriptionInfo = new ArrayList<>();
                            lstSubscriptionInfo.add(subscriptionInfo);
                            // The pass is stored as a one-element list with the response currency,
                            // then marked as saved and its token kept. All of this happens before
                            // the Wi-Fi and activation services are started.
                            AppPreferences.setSubscriptionInfo(context, lstSubscriptionInfo, allocateVoucherResponse.getCurrency());
                            AppPreferences.saveSubscription(context, true);
                            AppPreferences.setIPassToken(context, subscriptionInfo.getAcaToken());
                            context.startService(new Intent(context, WifiService.class));
                            Intent activationIntent = new Intent(context, IPassActivationService.class);
                            context.startService(activationIntent);
                            // The activation notice appears before the screen changes. Its close
                            // callback does nothing, so the dialog only informs.
                            DialogUtils.showCloseAlertDialog(context, getString(R.string.activation_msg), null, getApp().getTypeface(context, getString(R.string.publico_regular_chubb)), getString(R.string.action_close), new DialogUtils.OkCallback() {
                                @Override
                                public void okButtonClick() {
                                }
                            });
                            bundle.putBoolean(getString(R.string.claim_wifi_success), true);
                            claimWifiPassFragment.setArguments(bundle);
                            ((MainActivity) context).changeFragment(claimWifiPassFragment, getString(R.string.claim_wifi_pass_toolbar_title));
                        } else if (subscription.getStatus().intValue() == SubscriptionStatus.NEW.getValue()) {
                            // Unlike the ACTIVE branch, this one stores no preferences and starts
                            // no services; it only sets the delay flag.
                            bundle.putBoolean(getString(R.string.claim_wifi_delay), true);
                            claimWifiPassFragment.setArguments(bundle);
                            ((MainActivity) context).changeFragment(claimWifiPassFragment, getString(R.string.claim_wifi_pass_toolbar_title));
                        }
                    }
                }
            } else {
                // Response code 10004 shows the local invalid-voucher text. Any other failure
                // shows the server's own message.
                if (allocateVoucherResponse.getResponseCode() == 10004)
                    showToast(getString(R.string.invalid_voucher));
                else
                    showToast(allocateVoucherResponse.getResponseMessage());
            }
        } else {
            // A null response gets the generic error toast.
            showToast(getString(R.string.something_wrong));
        }

    }

    /**
     * Rebuilds the voucher list from MyWifiFragment's shared subscriptions response. The whole
     * section is hidden when no voucher qualifies, including when the voucher list is null.
     */
    public void refreshData() {
        // Returns early while the fragment is not added, because the adapter and views below need
        // the attached screen's context.
        if (!isAdded())
            return;
        // MyWifiFragment.subscriptionsResponse is a static field that must already be set, because
        // this method only reads it and never loads it.
        List<VouchersInfo> vouchersInfoList = MyWifiFragment.subscriptionsResponse.getVouchersInfo();
        // For example, take three "Wi-fi" vouchers: one with status 0 and refunded FALSE, one with
        // status 0 and refunded TRUE, and one with status 1. They leave only the first as a row.
        List<VouchersInfo> passVouchersList = new ArrayList<>();
        if (vouchersInfoList != null) {
            for (VouchersInfo voucherInfo : vouchersInfoList) {
                // Kept only if status is 0, the refunded flag is FALSE, and the type is exactly
                // "Wifi Product" or "Wi-fi".
                if (voucherInfo.getStatus() == 0 && voucherInfo.isRefunded() == Boolean.FALSE && (voucherInfo.getVoucherType().equals("Wifi Product") || voucherInfo.getVoucherType().equals("Wi-fi")))
                    passVouchersList.add(voucherInfo);
            }
        }
        if (!passVouchersList.isEmpty()) {
            // A new adapter is built on every refresh. Its callbacks route back to this fragment's
            // claim, keyboard and share handling.
            SosVoucherAdapter sosVoucherAdapter = new SosVoucherAdapter(passVouchersList, context) {
                @Override
                public void claimButtonClicked(VouchersInfo voucherInfo) {
                    // Row claims go through the same connectivity check, subscription check and
                    // confirmation as a typed code.
                    claimVoucher(voucherInfo.getVoucherCode());
                }

                @Override
                public void onVoucherRowClicked() {
                    hideKeyboard();
                }

                @Override
                public void shareVoucherButtonClicked(VouchersInfo voucherInfo) {
                    shareVoucher(voucherInfo.getVoucherCode(), voucherInfo.getVoucherType());
                }
            };
            vouchersList.setAdapter(sosVoucherAdapter);
            // Made visible again here, so a section hidden by an earlier empty refresh reappears
            // once vouchers qualify.
            vouchersListLayout.setVisibility(View.VISIBLE);
        } else {
            vouchersListLayout.setVisibility(View.GONE);
        }
    }
}
