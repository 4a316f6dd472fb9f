/*
 * Supplies product names to a spinner. The closed spinner uses one layout with a recycled view
 * holder, and the open drop-down list uses another layout. Both look up the name by position in
 * the list given to the constructor.
 */
package com.fenlerio.sleekapp.fragments.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.ShopProduct;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<ShopProduct> {
    private LayoutInflater inflater;
    private List<ShopProduct> products;

    public ProductAdapter(Context context, List<ShopProduct> products) {
        // The resource id is 0 because both view methods inflate their own layouts. The same list
        // is also handed to ArrayAdapter, so the item count follows it.
        super(context, 0, products);
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every drop-down entry, and convertView is not reused here.
        View v = inflater.inflate(R.layout.select_duration_spinner_layout_2, null);
        CustomFontTextView nameText = (CustomFontTextView) v.findViewById(R.id.text);
        nameText.setText(products.get(position).getName());
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // On first use the row is inflated and its holder is stored as the tag. On later calls
        // with a recycled view, the tagged holder is read back, which avoids repeating
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_duration_spinner_layout_1, null);
            holder = new ViewHolder();
            holder.nameText = (CustomFontTextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(products.get(position).getName());
        return convertView;
    }

    public static class ViewHolder {
        CustomFontTextView nameText;
    }
}
