/*
 * Shows the SOS vouchers from SosAlertsFragment's shared data that can still be claimed, and lets
 * the user claim one from its row or by typing a code, or share a voucher's code. Every claim path
 * runs through confirmAndClaim, which checks the network, asks for confirmation and then calls the
 * injected presenter. The presenter answers through provideData. On success, provideData
 * broadcasts the claim locally, records a new SOS subscription and refreshes the side menu.
 * onCreateView wires the views before injection, which works because the presenter is only used
 * later, from click handlers.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.adapter.SosVoucherAdapter;
import com.fenlerio.sleekapp.model.AllocateVoucherResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.VouchersInfo;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.view.AllocateVoucherView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SosVouchersFragment extends BaseFragment implements AllocateVoucherView {
    /**
     * Not private, because SosVouchersFragmentMembersInjector assigns this field directly during
     * getComponent().inject(this).
     */
    @Inject
    VoucherClaimPresenter presenter;
    private RecyclerView vouchersList;
    private LinearLayout vouchersListLayout;

    /**
     * The button and code field are final locals so the anonymous click listener can capture them;
     * refreshData fills the list as soon as the views are found.
     */
    private void initViews(View view) {
        vouchersList = (RecyclerView) view.findViewById(R.id.sosVouchersList);
        final CustomFontButton claimVoucherButton = (CustomFontButton) view.findViewById(R.id.claimButton);
        final CustomFontEditText voucherCode = (CustomFontEditText) view.findViewById(R.id.voucherCodeET);
        vouchersListLayout = (LinearLayout) view.findViewById(R.id.vouchersListLayout);

        refreshData();

        claimVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // A user who already has an active or new SOS subscription gets a toast and no
                // claim; an empty code field is ignored without any message.
                if (User.hasActiveSOSSubscription(getRegisteredUser()) || User.hasNewSOSSubscription(getRegisteredUser())) {
                    showToast(getString(R.string.already_have_sos));
                } else if (!voucherCode.isEmpty()) {
                    confirmAndClaim(voucherCode.getValue());
                }
            }
        });

    }

    /**
     * Shared by the typed-code path and each row's claim button. When offline, only a toast
     * appears and no dialog opens; otherwise the presenter claims the code only on OK, and Cancel
     * does nothing.
     */
    private void confirmAndClaim(final String voucherCode) {
        if (!NetworkUtils.isConnected(context)) {
            showToast(getString(R.string.internet_connection_msg));
        } else {
            new DialogUtils.AlertDialogBuilder().createAlertDialog(context)
                    .setAlertMessage(getString(R.string.claim_sos_alert_msg))
                    .setOKButtonName(getString(R.string.claim_now))
                    .setCancelButtonName(getString(R.string.action_close))
                    .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                        @Override
                        public void okButtonClick() {
                            presenter.claimVoucher(voucherCode);
                        }

                        @Override
                        public void cancelButtonClick() {

                        }
                    });
        }
    }

    private void shareVoucher(String voucherCode, String voucherType) {
        // The format string receives the voucher type first and the code second, e.g. type "SOS
        // Alert" and the row's code fill its two placeholders in that order.
        String shareText = String.format(getString(R.string.share_sos_voucher_msg), voucherType, voucherCode);
        openShareIntent(shareText, getString(R.string.share_voucher));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_sos_vouchers, null);
        initViews(view);
        // Injection follows initViews; refreshData does not touch the presenter, so the order is
        // fine as long as initViews keeps it that way.
        getComponent().inject(this);
        presenter.setView(this);
        return view;
    }

    @Override
    public void provideData(AllocateVoucherResponse response) {
        // Results that arrive after the fragment is detached are dropped, because getString and
        // the context would not be usable then.
        if (isAdded()) {
            if (response != null) {
                if (response.isSuccess()) {
                    // Local listeners filter on this action and read the boolean extra set to
                    // true.
                    Intent in = new Intent("voucher_claim_state_manager");
                    in.putExtra("sos_alerts_voucher_claim_success", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    // The status becomes NEW so the subscription checks in the click handlers now
                    // refuse further claims; the next line requires the host context to be a
                    // MainActivity, or the cast throws.
                    User.updateSOSSubscriptionStatus(context, getApp(), SubscriptionStatus.NEW.getValue());
                    ((MainActivity) context).updateSideBarMenu();
                    showToast(getString(R.string.you_have_claimed_voucher));
                } else {
                    // Only response code 10004 is mapped to the localized invalid-voucher text;
                    // every other failure shows the server's message as it is.
                    if (response.getResponseCode() == 10004) {
                        showToast(getString(R.string.invalid_voucher));
                    } else {
                        showToast(response.getResponseMessage());
                    }
                }
            } else {
                // A null response means no usable reply, so a generic message is shown.
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Reads the static SosAlertsFragment.sosAlertsData; if it or its voucher list is null, the
     * list area is hidden. A voucher is kept only if its status is 0, it is not refunded and its
     * type equals "SOS Alert" exactly, case-sensitive.
     */
    public void refreshData() {
        List<VouchersInfo> vouchers = SosAlertsFragment.sosAlertsData != null
                ? SosAlertsFragment.sosAlertsData.getVouchersInfo() : null;
        List<VouchersInfo> sosVouchers = new ArrayList<>();
        if (vouchers != null) {
            for (VouchersInfo vouchersInfo : vouchers) {
                if (vouchersInfo.getStatus() == 0 && vouchersInfo.isRefunded() == false
                        && vouchersInfo.getVoucherType().equals("SOS Alert")) {
                    sosVouchers.add(vouchersInfo);
                    // This runs once for each matching voucher, not once per refresh.
                    User.sosVoucherAvailable(context, getApp());
                }
            }
        }

        if (!sosVouchers.isEmpty()) {
            // A new adapter is built on each refresh with a non-empty result; an empty result only
            // hides the layout and leaves the previous adapter attached.
            vouchersList.setAdapter(new SosVoucherAdapter(sosVouchers, context) {
                @Override
                public void claimButtonClicked(VouchersInfo voucherInfo) {
                    // Same subscription guard as the typed-code path, but it shows a dialog
                    // instead of a toast.
                    if (User.hasActiveSOSSubscription(getRegisteredUser()) || User.hasNewSOSSubscription(getRegisteredUser())) {
                        showAlreadyHaveSOSSubscriptionDialog();
                    } else {
                        confirmAndClaim(voucherInfo.getVoucherCode());
                    }
                }

                @Override
                public void shareVoucherButtonClicked(VouchersInfo voucherInfo) {
                    shareVoucher(voucherInfo.getVoucherCode(), voucherInfo.getVoucherType());
                }

                @Override
                public void onVoucherRowClicked() {
                    hideKeyboard();
                }
            });
            vouchersListLayout.setVisibility(View.VISIBLE);
        } else {
            vouchersListLayout.setVisibility(View.GONE);
        }
    }
}
