/*
 * Adapts a list of start-option labels for the cart's start spinner, using one layout for the
 * closed spinner and another for its dropdown. The resource id 0 passed to ArrayAdapter is never
 * used for display, because both view methods are overridden. Both methods read labels from the
 * same list handed to the superclass.
 */
package com.fenlerio.sleekapp.fragments.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;

public class ShoppingCartSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ArrayList<String> options;

    public ShoppingCartSpinnerAdapter(Context context, ArrayList<String> options) {
        super(context, 0, options);
        this.options = options;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each dropdown row is inflated fresh; convertView is not reused here.
        View dropdownItem = inflater.inflate(R.layout.select_duration_spinner_layout_2, null);
        CustomFontTextView start = (CustomFontTextView) dropdownItem.findViewById(R.id.text);
        start.setText(options.get(position));
        return dropdownItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The closed view is recycled. A new view gets a ViewHolder stored in its tag, and a
        // reused view reads the holder back, which avoids repeating findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_duration_spinner_layout_1, null);
            holder = new ViewHolder();
            holder.label = (CustomFontTextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(options.get(position));
        return convertView;
    }

    public static class ViewHolder {
        CustomFontTextView label;
    }
}
