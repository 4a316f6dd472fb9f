/*
 * Binds each cart product to a row of shopping_cart_row_layout inside a RecyclerView. The
 * constructor picks one purchase label from the static selectedOption fields of WifiShopFragment
 * and SosAlertsFragment, and every bound row shows that same label as the only entry of its start
 * spinner. Each row's duration spinner likewise holds just that row's product, so both spinners
 * display a value rather than offer a choice. The remove button edits the static
 * ShoppingCartFragment.cartProducts list and then redraws the whole adapter.
 */
package com.fenlerio.sleekapp.fragments.shop;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.ShopProduct;
import com.fenlerio.sleekapp.model.WiFiProductOptions;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * The rows shown; may be null, in which case getItemCount reports zero rows.
     */
    private List<ShopProduct> products;
    private final Context context;
    /**
     * Stays null when neither fragment's selectedOption matches APPLY_INSTANTLY or VOUCHER, for
     * example while both are still -1.
     */
    private String purchaseLabel;

    public static class CartViewHolder extends RecyclerView.ViewHolder {

        private CustomFontTextView nameText, priceText;
        private Spinner durationSpinner, startSpinner;
        private ImageView iconView;
        private FrameLayout removeButton;

        public CartViewHolder(View view) {
            super(view);
            nameText = (CustomFontTextView) view.findViewById(R.id.productNameText);
            priceText = (CustomFontTextView) view.findViewById(R.id.productPriceTextView);
            durationSpinner = (Spinner) view.findViewById(R.id.durationSpinner);
            startSpinner = (Spinner) view.findViewById(R.id.startSpinner);
            iconView = (ImageView) view.findViewById(R.id.productIcon);
            removeButton = (FrameLayout) view.findViewById(R.id.crossButton);
        }
    }

    public CartAdapter(List<ShopProduct> products, Context context) {
        this.products = products;
        this.context = context;

        // APPLY_INSTANTLY is checked first, so if one fragment holds APPLY_INSTANTLY and the other
        // VOUCHER, the label is start_now.
        if (WifiShopFragment.selectedOption == WiFiProductOptions.APPLY_INSTANTLY.getValue() || SosAlertsFragment.selectedOption == WiFiProductOptions.APPLY_INSTANTLY.getValue()) {
            purchaseLabel = context.getString(R.string.start_now);
        } else if (WifiShopFragment.selectedOption == WiFiProductOptions.VOUCHER.getValue() || SosAlertsFragment.selectedOption == WiFiProductOptions.VOUCHER.getValue()) {
            purchaseLabel = context.getString(R.string.voucher);
        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, int position) {
        final ShopProduct product = products.get(position);
        holder.nameText.setText(product.getName());
        holder.priceText.setText(ShopPresenter.currencySymbol
                + product.getPrice() + " " + ShopPresenter.currencyCode);

        // A one-item list, so the spinner can only show purchaseLabel, which was computed once in
        // the constructor and is the same for every row.
        final ArrayList<String> startOptions = new ArrayList<>(Arrays.asList(purchaseLabel));

        final ShoppingCartSpinnerAdapter startSpinnerAdapter =
                new ShoppingCartSpinnerAdapter(context, startOptions);

        holder.startSpinner.setAdapter(startSpinnerAdapter);

        // Wrapping the product in a list of its own lets ProductAdapter render its duration
        // without offering other products.
        final ArrayList<ShopProduct> newList = new ArrayList<>(Arrays.asList(product));
        final ProductAdapter durationProductAdapter = new ProductAdapter(context, newList);

        holder.durationSpinner.setAdapter(durationProductAdapter);

        // set icons
        if (product.isSosAlert()) {
            // A product flagged as both SOS alert and WiFi pass gets the alert icon; a product
            // with neither flag keeps whatever icon the recycled row last had.
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.alert_2));
        } else if (product.isWifiPass()) {
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wifi_orange));
        }

        // bind remove product button
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because the position passed to
                // onBindViewHolder goes stale once rows above are removed.
                ShoppingCartFragment.cartProducts.remove(holder.getAdapterPosition());
                // A full refresh rather than a single-item notification, so every row rebinds
                // after the removal.
                CartAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_row_layout,
                parent, false);
        CartViewHolder viewHolder = new CartViewHolder(view);
        return viewHolder;
    }
}
