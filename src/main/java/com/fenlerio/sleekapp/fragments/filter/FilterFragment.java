/*
 * Lets the user edit an incident filter (severity levels, countries, incident category, day range
 * and one sort order) and saves it to preferences. Values are read from one of two preference
 * keys, chosen by the user_came_from_alert_inbox argument, and resetting and applying use the same
 * key. Country choices are inflated rows in countriesLayout, mirrored in countryViews, and a
 * placeholder "All Countries" row stands in whenever no real country is chosen. The views hold the
 * working state until Apply, which builds a Filter from them, saves it and pops the back stack.
 */
package com.fenlerio.sleekapp.fragments.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.daimajia.swipe.SwipeLayout;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/*Filter Screen. Also displayed from AlertInbox, which keeps its own saved filter*/
public class FilterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * True only just after the placeholder "All Countries" row was added by addDefaultCountry; the
     * next addCountryRow then clears that placeholder, so a picked country replaces it instead of
     * sitting beside it.
     */
    private boolean countriesReset;
    private CustomFontTextView dayCountText;
    private SeekBar daySeekBar;
    private LinearLayout level1Layout, level2Layout, level3Layout, level4Layout,
            countriesLayout;
    private FrameLayout incidentDropDown, sortDateDropDown,
            sortBySeverityDropDown;
    private CustomFontTextView incidentText, sortDateText, severityText;
    private RelativeLayout addCountryLayout;
    /**
     * Choices for the country popups: every country from Country.getCountries with an "All
     * Countries" entry at index 0, rebuilt by loadCountryList.
     */
    private List<Country> countryList;
    /**
     * Shared by every row's swipe listener, so it reflects the most recent open or close event of
     * any row; while true, tapping a row's text or the add button shows no popup.
     */
    private boolean swipeOpen;
    /**
     * Holds the same row views as countriesLayout in the same order; applyFilter reads countries
     * from here and the delete handler uses its emptiness to decide when to restore the
     * placeholder.
     */
    private ArrayList<View> countryViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is built before inflation so it is ready for the popups and for the rows that
        // loadFilter creates during bindViews.
        loadCountryList();
        return inflater.inflate(R.layout.filter_and_sort, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(
                R.string.filter_and_sort_screen_title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews ends by calling loadFilter, so every view field is assigned before the saved
        // filter is written into them.
        bindViews(view);
        hideKeyboard();
    }

    //Load existing filter values from preferences into the UI
    private void loadFilter() {
        Filter filter = null;
        // The argument flag picks one of two preference keys; resetFilter and applyFilter use the
        // same test, so a screen opened from the alert inbox never touches the main filter.
        Bundle bundle = getArguments();
        if (bundle != null
                && bundle.getBoolean("user_came_from_alert_inbox"))
            filter = AppPreferences.getFilterDetails(context,
                    "filter_details_for_user");
        else
            filter = AppPreferences.getFilterDetails(context,
                    "filter_details");
        // When nothing is saved under the chosen key yet, the default filter is used.
        if (filter == null)
            filter = Filter.getDefaultFilterObject();
        // Only levels 1 to 4 map to a layout and any other stored value is ignored; layouts are
        // only set selected here, never cleared.
        for (int level: filter.getSeverityLevels()) {
            if (level == 1)
                level1Layout.setSelected(true);
            else if (level == 2)
                level2Layout.setSelected(true);
            else if (level == 3)
                level3Layout.setSelected(true);
            else if (level == 4)
                level4Layout.setSelected(true);
        }
        LinkedHashMap<String, Country> countryMap =
                Country.mapCountryWithISO(context);

        List<String> countries = filter.getCountries();

        // Both branches clear the existing rows first, so reloading after a reset rebuilds the
        // list instead of appending duplicates.
        if (countries.isEmpty()) {
            countriesLayout.removeAllViews();
            countryViews.clear();
            addDefaultCountry();
        }
        else {
            countriesLayout.removeAllViews();
            countryViews.clear();
            // Each stored ISO code is looked up in the ISO-keyed map to get the Country used for
            // its row.
            for (String iso : countries) {
                Country country = countryMap.get(iso);
                addCountryRow(country);
            }
        }
        List<Integer>categories = filter.getCategories();
        // An empty category list means no restriction and shows "All"; otherwise each category
        // overwrites the text, so the last one listed is what stays shown.
        if (categories.isEmpty())
            incidentText.setText("All");
        else
            for (int category : categories) {
                String type = User.incidentTypeMapReverse.get(category);
                incidentText.setText(type);
            }
        sortDateText.setText(filter.getSortByDate());
        severityText.setText(filter.getSortBySeverity());
        // The stored day count drives the slider, and the label is refreshed here directly as well
        // as through the seek bar listener.
        daySeekBar.setProgress(filter.getDaysBefore());
        updateDayCountText(daySeekBar.getProgress());
    }

    /**
     * The argument only chooses between the singular and plural strings; the number shown is read
     * back from the seek bar. Progress 1 uses day_count, while 0 or 7 use days_count, each
     * formatted with that value.
     */
    private void updateDayCountText(int progress) {
        if (progress == 1)
            dayCountText.setText(String.format(getString( R.string.day_count),
                    daySeekBar.getProgress()));
        else
            dayCountText.setText(String.format( getString(R.string.days_count),
                    daySeekBar.getProgress()));
    }

    //Bind UI, implement listeners
    private void bindViews(View view) {
        CustomFontButton resetButton = (CustomFontButton) view.findViewById(R.id.resetButton);
        dayCountText = (CustomFontTextView) view.findViewById(R.id.dayCountText);
        daySeekBar = (SeekBar) view.findViewById(R.id.dayCountBar);
        countriesLayout = (LinearLayout) view.findViewById(R.id.countriesLayout);
        addCountryLayout = (RelativeLayout) view.findViewById(R.id.addCountryLayout);
        incidentDropDown = (FrameLayout) view.findViewById(R.id.incidentDropDown);
        incidentText = (CustomFontTextView) view.findViewById(R.id.incidentText);
        sortDateDropDown = (FrameLayout) view.findViewById(R.id.sortDateDropDown);
        sortDateText = (CustomFontTextView) view.findViewById(R.id.sortDateText);
        sortBySeverityDropDown = (FrameLayout) view.findViewById(R.id.sortBySeverityDropDown);
        severityText = (CustomFontTextView) view.findViewById(R.id.severityText);
        FrameLayout applyButton = (FrameLayout) view.findViewById(R.id.applyButton);
        level1Layout = (LinearLayout) view.findViewById(R.id.level1Layout);
        level2Layout = (LinearLayout) view.findViewById(R.id.level2Layout);
        level3Layout = (LinearLayout) view.findViewById(R.id.level3Layout);
        level4Layout = (LinearLayout) view.findViewById(R.id.level4Layout);
        level1Layout.setOnClickListener(this);
        level2Layout.setOnClickListener(this);
        level3Layout.setOnClickListener(this);
        level4Layout.setOnClickListener(this);
        addCountryLayout.setOnClickListener(this);
        incidentDropDown.setOnClickListener(this);
        sortBySeverityDropDown.setOnClickListener(this);
        sortDateDropDown.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Dragging updates the label live; the lower bound of 1 is applied only when the finger is
        // lifted, so 0 can show briefly during a drag.
        daySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDayCountText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Accepts minimum value of 1 on min progress
                if (seekBar.getProgress() < 1)
                    seekBar.setProgress(1);
            }
        });
        // Called last, once every view above has been found and given its listener.
        loadFilter();
    }

    //Track whether a row's swipe (delete) menu is open
    private void attachSwipeListener(SwipeLayout swipeLayout) {
        // Only open and close matter here: they set the fragment-wide swipeOpen flag that blocks
        // the country popups.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                swipeOpen = false;
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {}

            @Override
            public void onOpen(SwipeLayout layout) {
                swipeOpen = true;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {}

            @Override
            public void onStartOpen(SwipeLayout layout) {}

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {}
        });
    }

    //Add new countries to the country list by filling up views in a layout and adding to view
    //stack layout
    private void addCountryRow(final Country country) {
        // After addDefaultCountry the only row is the placeholder, so the first real country added
        // replaces it.
        if (countriesReset) {
            countriesLayout.removeAllViews();
            countryViews.clear();
        }
        final View row = LayoutInflater.from(context).
                inflate(R.layout.filter_sort_country_layout, null);
        final CustomFontTextView countryText = (CustomFontTextView) row.findViewById(R.id.countryText);
        final SwipeLayout swipeLayout = (SwipeLayout) row.findViewById(R.id.swipe);
        attachSwipeListener(swipeLayout);
        countryText.setText(country.getName());
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // While any row's delete menu is open, tapping the text shows no popup.
                if (!swipeOpen) {
                    PopupMenuHelper.showPopUpMenu(context, countryText, countryList,
                            new PopupMenuHelper.CountrySelectedListener() {
                                @Override
                                public void onCountrySelected(Country country) {
                                    countryText.setText(country.getName());
                                    // Choosing "All Countries" from a row discards every row and
                                    // rebuilds the single placeholder through resetCountries; any
                                    // other choice relabels this row, and applyFilter later reads
                                    // that label.
                                    if (country.getName().equalsIgnoreCase("All Countries")) {
                                        resetCountries();
                                        swipeLayout.setSwipeEnabled(false);
                                    } else {
                                        row.setTag(country);
                                        swipeLayout.setSwipeEnabled(true);
                                    }
                                }
                            });
                }
                countriesReset = false;
            }
        });
        FrameLayout deleteButton = (FrameLayout) row.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting clears the swipe state first so popups work again; removing the last
                // row brings back the placeholder, and the choice list is rebuilt.
                swipeOpen = false;
                countriesLayout.removeView(row);
                countryViews.remove(row);
                if (countryViews.isEmpty())
                    addDefaultCountry();
                loadCountryList();
            }
        });
        // Each row's text gets a fixed height taken from the _35sdp dimension.
        int height = (int) getResources().getDimension(R.dimen._35sdp);
        countryText.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height));
        // The placeholder row cannot be swiped, so it can never be deleted, while rows for real
        // countries can.
        if (countryText.getText().toString().equalsIgnoreCase("All Countries"))
            swipeLayout.setSwipeEnabled(false);
        else
            swipeLayout.setSwipeEnabled(true);
        row.setTag(country);
        countriesLayout.addView(row);
        countryViews.add(row);
        // Because the flag is cleared here, addDefaultCountry has to set it only after this method
        // returns.
        countriesReset = false;
    }

    /**
     * countriesReset is set after adding the row because addCountryRow clears it at its end; in
     * the other order the flag would always end up false.
     */
    private void addDefaultCountry() {
        Country defaultCountry = Filter.getDefaultCountryForFilter();
        addCountryRow(defaultCountry);
        countriesReset = true;
    }

    /**
     * Rows are removed before the placeholder is added, so exactly one row remains.
     */
    private void resetCountries() {
        countriesLayout.removeAllViews();
        countryViews.clear();
        addDefaultCountry();
        loadCountryList();
    }

    private void loadCountryList() {
        // The countries go into a new list so that inserting "All Countries" at the front leaves
        // the source list untouched; rebuilding on each call keeps a single such entry.
        countryList = new ArrayList<>(Country.getCountries(context));
        Country country = new Country();
        country.setName("All Countries");
        countryList.add(0, country);
    }

    private void resetFilter() {
        swipeOpen = false;
        Bundle bundle = getArguments();
        // Writes the default filter under the same key loadFilter reads, then reloads the UI from
        // it.
        if (bundle != null
                && bundle.getBoolean("user_came_from_alert_inbox"))
            AppPreferences.saveFilterDetails(context,
                    Filter.getDefaultFilterObject(),
                    "filter_details_for_user");
        else
            AppPreferences.saveFilterDetails(context,
                Filter.getDefaultFilterObject(), "filter_details");
        loadFilter();
        loadCountryList();
    }

    //Save the selected filter and go back
    private void applyFilter() {
        // Built fresh from the current state of the views, not from what was loaded.
        Filter filter = new Filter();
        // The seek bar value gives both the stored day count and dateFrom, a timestamp that many
        // days before now in the given pattern.
        filter.setDateFrom(DateUtils.getDateBeforeDays(daySeekBar.getProgress(),
                "yyyy-MM-dd'T'HH:mm:ss"));
        filter.setDaysBefore(daySeekBar.getProgress());
        if (level1Layout.isSelected())
            filter.addLevel(1);
        if (level2Layout.isSelected())
            filter.addLevel(2);
        if (level3Layout.isSelected())
            filter.addLevel(3);
        if (level4Layout.isSelected())
            filter.addLevel(4);
        // Rows hold country names, so a name-keyed map turns them back into ISO codes; "All
        // Countries" rows add nothing, which leaves the country list empty when only the
        // placeholder is present.
        LinkedHashMap<String, Country> countryMap = Country.mapCountryWithName(context);
        for (View v : countryViews) {
            String country = ((CustomFontTextView) v.findViewById(R.id.countryText)).getValue();
            if (!country.equals("All Countries"))
                filter.addCountry(countryMap.get(country).getIso());
        }
        // "All" adds no category, matching how loadFilter reads an empty category list.
        if (!incidentText.getValue().equals("All"))
            filter.addCategory(User.incidentTypeMap.get(incidentText.getValue()));
        filter.setSortByDate(sortDateText.getValue());
        filter.setSortBySeverity(severityText.getValue());
        Bundle bundle = getArguments();
        if (bundle != null
                && bundle.getBoolean("user_came_from_alert_inbox"))
            AppPreferences.saveFilterDetails(context, filter,
                    "filter_details_for_user");
        else
            AppPreferences.saveFilterDetails(context, filter,
                    "filter_details");
        // The screen closes only after the filter is saved.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.level1Layout:
                level1Layout.setSelected(!level1Layout.isSelected());
                break;
            case R.id.level2Layout:
                level2Layout.setSelected(!level2Layout.isSelected());
                break;
            case R.id.level3Layout:
                level3Layout.setSelected(!level3Layout.isSelected());
                break;
            case R.id.level4Layout:
                level4Layout.setSelected(!level4Layout.isSelected());
                break;
            // The popup list is built from the current rows and countryList; picking "All
            // Countries" resets to the placeholder, and anything else adds a row.
            case R.id.addCountryLayout:
                if (!swipeOpen) {
                    PopupMenuHelper.showPopUpMenu(context, addCountryLayout,
                            getCountries(countryViews, countryList),
                            new PopupMenuHelper.CountrySelectedListener() {
                                @Override
                                public void onCountrySelected(Country country) {
                                    if (country.getName().equalsIgnoreCase("All Countries"))
                                        resetCountries();
                                    else
                                        addCountryRow(country);
                                }
                            });
                }
                break;
            case R.id.incidentDropDown:
                PopupMenuHelper.showPopUpMenu(context, incidentDropDown,
                        new PopupMenuHelper.MenuItemClickListener() {
                            @Override
                            public void menuItemClick(String value) {
                                incidentText.setText(value);
                            }
                        }, User.incidentTypes_For_Sorting);
                break;
            case R.id.sortDateDropDown:
                PopupMenuHelper.showPopUpMenu(context, sortDateDropDown,
                        new PopupMenuHelper.MenuItemClickListener() {
                            @Override
                            public void menuItemClick(String value) {
                                sortDateText.setText(value);
                                // Date and severity sorting exclude each other: choosing a real
                                // date order sets the severity text back to "Select", and the
                                // severity dropdown below does the reverse.
                                if (!value.equals("Select"))
                                    severityText.setText("Select");
                            }
                        }, User.sortByDate);
                break;
            case R.id.sortBySeverityDropDown:
                PopupMenuHelper.showPopUpMenu(context, sortBySeverityDropDown,
                        new PopupMenuHelper.MenuItemClickListener() {
                            @Override
                            public void menuItemClick(String value) {
                                severityText.setText(value);
                                if (!value.equals("Select"))
                                    sortDateText.setText("Select");
                            }
                        }, User.sortBySeverity);
                break;
            case R.id.resetButton:
                resetFilter();
                break;
            case R.id.applyButton:
                // Applying needs connectivity; without it a message is shown and nothing is saved.
                if (internetAvailable())
                    applyFilter();
                else
                    showNetNotAvailable();
                break;
        }
    }
}
