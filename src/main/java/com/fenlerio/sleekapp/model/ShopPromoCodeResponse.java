/*
 * Holds the result of a promo code lookup as a list of PromoProduct groups, each an id with its
 * own list of ShopProduct entries. It extends BaseResponse and is Parcelable. writeToParcel writes
 * the base part, then a count, then each group's id and product list, and the Parcel constructor
 * reads them back in the same order.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShopPromoCodeResponse extends BaseResponse {

    /**
     * This is a non-static inner class, so each PromoProduct belongs to an enclosing response; the
     * Parcel constructor creates them with new PromoProduct() on the response it is building.
     */
    public class PromoProduct {
        @SerializedName("Id")
        private String id;

        @SerializedName("PromoProducts")
        private List<ShopProduct> availableProducts = new ArrayList<>();

        /**
         * @return the availableProducts
         */
        public List<ShopProduct> getAvailableProducts() {
            return availableProducts;
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }
    }

    @SerializedName("ShopProducts")
    private List<PromoProduct> promoProducts = new ArrayList<>();

    public static final Parcelable.Creator<ShopPromoCodeResponse> CREATOR = new Parcelable.Creator<ShopPromoCodeResponse>() {
        @Override
        public ShopPromoCodeResponse createFromParcel(Parcel in) {
            return new ShopPromoCodeResponse(in);
        }

        @Override
        public ShopPromoCodeResponse[] newArray(int size) {
            return new ShopPromoCodeResponse[size];
        }
    };

    protected ShopPromoCodeResponse(Parcel in) {
        super(in);
        // Entries are appended, so the list is replaced with a fresh one first. super(in) runs before
        // it to match super.writeToParcel.
        promoProducts = new ArrayList<>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            PromoProduct product = new PromoProduct();
            product.id = in.readString();
            // Appends into the group's starting list; each ShopProduct is rebuilt through its
            // CREATOR using the ShopProduct class loader.
            in.readList(product.availableProducts, ShopProduct.class.getClassLoader());
            promoProducts.add(product);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<PromoProduct> getPromoProducts() {
        return promoProducts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as count 0, so it comes back as an empty list, not null.
        int count = promoProducts == null ? 0 : promoProducts.size();
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            PromoProduct product = promoProducts.get(i);
            dest.writeString(product.id);
            dest.writeList(product.availableProducts);
        }
    }
}
