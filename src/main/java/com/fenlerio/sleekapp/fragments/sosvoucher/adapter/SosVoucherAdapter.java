/*
 * Abstract RecyclerView adapter for voucher cards. The host supplies three callbacks by
 * subclassing it, as SosVouchersFragment does with an anonymous class. Each card toggles its
 * detail section on tap and then reports the row click. Its claim and share buttons hand the bound
 * voucher to the host. Amounts take their symbol from the static User.currencySymbolMap, and the
 * status text is chosen from the voucher's status code.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.VouchersInfo;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

public abstract class SosVoucherAdapter extends RecyclerView.Adapter<SosVoucherAdapter.VoucherViewHolder> {

    private List<VouchersInfo> vouchers;
    private Context context;

    /**
     * Called with the exact voucher bound to the row whose claim button was tapped.
     */
    public abstract void claimButtonClicked(VouchersInfo voucher);

    /**
     * Fired after every card tap, whether the tap expands or collapses the row.
     */
    public abstract void onVoucherRowClicked();

    /**
     * Called with the row's voucher when its share button is tapped.
     */
    public abstract void shareVoucherButtonClicked(VouchersInfo voucher);

    /**
     * The context is used only to resolve the status strings during binding.
     */
    public SosVoucherAdapter(List<VouchersInfo> vouchers, Context context) {
        this.vouchers = vouchers;
        this.context = context;
    }

    /**
     * Caches the views of one sos_voucher_layout_1 row so binding needs no lookups.
     */
    public static class VoucherViewHolder extends RecyclerView.ViewHolder {

        private CardView voucherCard;
        private LinearLayout detailLayout;
        private ImageView dropDownIcon;
        private FrameLayout claimNowButton;
        private FrameLayout shareVoucherButton;
        private CustomFontTextView statusText;
        private CustomFontTextView typeText;
        private CustomFontTextView productNameText;
        private CustomFontTextView amountText;
        private CustomFontTextView daysAvailableText;
        private CustomFontTextView dateCreatedText;
        private CustomFontTextView dateExpiresText;
        private CustomFontTextView voucherCodeText;
        private CustomFontTextView planNameText;


        public VoucherViewHolder(View view) {
            super(view);

            voucherCard = (CardView) view.findViewById(R.id.sosVoucherView);
            detailLayout = (LinearLayout) view.findViewById(R.id.sosVoucherDetailLayout);
            dropDownIcon = (ImageView) view.findViewById(R.id.dropDownIcon);
            claimNowButton = (FrameLayout) view.findViewById(R.id.claimNowButton);
            shareVoucherButton = (FrameLayout) view.findViewById(R.id.shareVoucherButton);
            statusText = (CustomFontTextView) view.findViewById(R.id.statusText);
            typeText = (CustomFontTextView) view.findViewById(R.id.typeText);
            productNameText = (CustomFontTextView) view.findViewById(R.id.productNameText);
            amountText = (CustomFontTextView) view.findViewById(R.id.amountText);
            daysAvailableText = (CustomFontTextView) view.findViewById(R.id.daysAvailableText);
            dateCreatedText = (CustomFontTextView) view.findViewById(R.id.dateCreatedText);
            dateExpiresText = (CustomFontTextView) view.findViewById(R.id.dateExpiresText);
            voucherCodeText = (CustomFontTextView) view.findViewById(R.id.voucherCodeText);
            planNameText = (CustomFontTextView) view.findViewById(R.id.sosAlertPlanName);
        }
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        final VoucherViewHolder vh = holder;

        // Recreated on each bind, so a recycled card toggles its own details before notifying the
        // host.
        vh.voucherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vh.detailLayout.getVisibility() == View.GONE) {
                    vh.detailLayout.setVisibility(View.VISIBLE);
                    vh.dropDownIcon.setSelected(true);
                } else {
                    vh.detailLayout.setVisibility(View.GONE);
                    vh.dropDownIcon.setSelected(false);
                }
                onVoucherRowClicked();
            }
        });

        // Final so the claim and share listeners below capture this row's voucher. Because those
        // listeners are replaced on each bind, a recycled holder never reports the voucher of an
        // earlier row.
        final VouchersInfo voucher = vouchers.get(position);

        vh.productNameText.setText(voucher.getProduct());
        vh.typeText.setText(voucher.getVoucherType());

        vh.dateCreatedText.setText(DateUtils.convertDateFormat(voucher.getDateCreated(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
        vh.dateExpiresText.setText(DateUtils.convertDateFormat(voucher.getDateExpires(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
        // The product name is shown twice, both in the header and as the plan name.
        vh.planNameText.setText(voucher.getProduct());
        vh.voucherCodeText.setText(voucher.getVoucherCode());
        // Same shape as the history adapter's cost, e.g. symbol "$", price 4.99 and currency "USD"
        // give "$4.99 USD".
        String amountText = User.currencySymbolMap.get(voucher.getCurrency()) + voucher.getPrice() + " " + voucher.getCurrency();
        vh.amountText.setText(amountText);
        vh.daysAvailableText.setText(String.valueOf(voucher.getDurationInDays()));
        // Status 0 reads as unclaimed and any other value as expired; SosVouchersFragment passes
        // only status-0 vouchers, so its rows always read unclaimed.
        if (voucher.getStatus() == 0) {
            vh.statusText.setText(context.getString(R.string.unclaimed));
        } else {
            vh.statusText.setText(context.getString(R.string.expired));
        }

        vh.claimNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                claimButtonClicked(voucher);
            }
        });

        vh.shareVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVoucherButtonClicked(voucher);
            }
        });
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.sos_voucher_layout_1, parent, false);

        return new VoucherViewHolder(itemView);
    }
}
