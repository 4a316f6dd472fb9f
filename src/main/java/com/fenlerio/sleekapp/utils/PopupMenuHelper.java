/*
 * Shows popup menus anchored to a view and reports the chosen entry through a listener. The first
 * and third showPopUpMenu overloads use a modal ListPopupWindow sized to its content, filled from
 * a string array or a Country list, and dismiss it after passing on the tapped item. The second
 * overload fills a PopupMenu from the keys of a map and draws each title in a typeface from the
 * application. CountryAdapter supplies the rows for the country list.
 */
package com.fenlerio.sleekapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.utils.ui.CustomTypefaceSpan;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PopupMenuHelper{
    public interface MenuItemClickListener{
        public void menuItemClick(String menuText);
    }

    public interface CountrySelectedListener{
        public void onCountrySelected(Country country);
    }

    /**
     * The clicked position indexes items directly because the ArrayAdapter was built from the same
     * array, so the listener gets the exact string tapped before the window closes.
     */
    public static void showPopUpMenu(Context context, View anchorView,
                                     final MenuItemClickListener listener, final String[] items){
        final ListPopupWindow popupMenu = new ListPopupWindow(context);
        popupMenu.setAdapter(new ArrayAdapter<String>(context, R.layout.list_item, items));
        popupMenu.setAnchorView(anchorView);
        popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setModal(true);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.menuItemClick(items[position]);
                popupMenu.dismiss();
            }
        });
        popupMenu.show();

    }
    /**
     * Menu titles come from the map's keys in insertion order. context must be an Activity whose
     * application is UNWifiApp, or the cast below throws ClassCastException.
     */
    public static void showPopUpMenu(Context context, final View anchorView,
                                     LinkedHashMap<String, Integer> menuItems,
                                     final MenuItemClickListener listener){
        PopupMenu popup = new PopupMenu(context, anchorView);
        //inflate the dummy menu to get the ref
        popup.getMenuInflater().inflate(R.menu.dummy_menu, popup.getMenu());
        //get the ref
        Menu menu = popup.getMenu();
        UNWifiApp application = (UNWifiApp) ((Activity)context).getApplication();

        //add menuitems to menu
        Typeface typeface = application.getTypeface(context, context.getString(R.string.publico_regular_chubb));

        for (Map.Entry<String, Integer> menuItem : menuItems.entrySet()) {
            SpannableString title = new SpannableString(menuItem.getKey());

            // The span covers the whole title, so every character uses the application's typeface.
            title.setSpan(new CustomTypefaceSpan("", typeface), 0, menuItem.getKey().length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            menu.add(title);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // toString drops the span, so the listener gets the plain key text that created
                // the item.
                listener.menuItemClick(item.getTitle().toString());
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Works like the string-array overload, but the rows come from CountryAdapter and the listener
     * gets the Country at the tapped position.
     */
    public static void showPopUpMenu(Context context, View anchorView,
                                     final List<Country> countries,
                                     final CountrySelectedListener listener){
        final ListPopupWindow popupMenu = new ListPopupWindow(context);
        popupMenu.setAdapter(new CountryAdapter(context, R.layout.list_item, countries));
        popupMenu.setAnchorView(anchorView);
        popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setModal(true);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onCountrySelected(countries.get(position));
                popupMenu.dismiss();
            }
        });
        popupMenu.show();

    }
    /**
     * Renders each Country as its name in a list_item row, reading from its own list rather than
     * the ArrayAdapter's storage.
     */
    private static class CountryAdapter extends ArrayAdapter<Country> {
        private LayoutInflater inflater;
        private List<Country> countries;

        public CountryAdapter(Context context, int resource, List<Country> countries) {
            // No objects are handed to super, so the row count comes from the getCount override
            // below.
            super(context, resource);
            this.countries = countries;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return countries.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.nameView = (CustomFontTextView) convertView.findViewById(R.id.countryNameTextView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(countries.get(position).getName());
            return convertView;
        }

        static class ViewHolder {
            CustomFontTextView nameView;
        }
    }
}
