/*
 * Adapts a list of Shop.Currency items for a spinner-style widget. The collapsed view is inflated
 * from the layout passed to the constructor and recycled through ViewHolder. Each drop-down row is
 * inflated fresh from a fixed layout. Both show only the currency name.
 */
package com.fenlerio.sleekapp.fragments.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.Shop;

import java.util.ArrayList;

public class CurrencyAdapter extends ArrayAdapter<Shop.Currency> {
    private ArrayList<Shop.Currency> currencies;
    private LayoutInflater inflater;
    private int layoutResId;

    /**
     * simpleSpinnerItem is handed to ArrayAdapter, while layoutResId is kept for getView. The same
     * list backs both the superclass count and the name lookups here.
     */
    public CurrencyAdapter(Activity activity, int layoutResId, int simpleSpinnerItem, ArrayList<Shop.Currency> currencies) {
        super(activity,simpleSpinnerItem, currencies);
        this.currencies = currencies;
        inflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every drop-down row is a new inflation of
        // currency_row_layout2.
        View view = inflater.inflate(R.layout.currency_row_layout2, parent, false);
        TextView name = (TextView) view.findViewById(R.id.currencyName);
        name.setText(currencies.get(position).getCurrencyName());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A null convertView means a new row: it is inflated and its TextView is cached in the
        // tag. Recycled rows reuse the cached holder instead of calling findViewById again.
        if (row == null){
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.currencyNameView = (TextView) row.findViewById(R.id.currencyName);
            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }
        holder.currencyNameView.setText(currencies.get(position).getCurrencyName());
        return row;
    }
    public static class ViewHolder{
        TextView currencyNameView;
    }
}
