/*
 * Lets the user choose how SOS alerts are received and saves that choice through
 * SosSettingsPresenter. After showData injects the presenter, the fetched SOSAlertSettings arrives
 * in provideData, and populateSettings draws it onto the switches and country rows. The save
 * button runs saveSettings, which reads the same widgets back into a new SOSAlertSettings and
 * hands it to the presenter. A successful BaseResponse then closes the screen. The list
 * countryViews and the countriesLayout container hold the same country rows and are always changed
 * together.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.SOSAlertSettings;
import com.fenlerio.sleekapp.presenter.SosSettingsPresenter;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.SosSettingsView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SosSettingsFragment extends FeatureLockedFragment implements View.OnClickListener, SosSettingsView {

    /**
     * Assigned by getComponent().inject in showData, and null until that has run.
     */
    SosSettingsPresenter sosSettingsPresenter;
    private SwitchCompat allAlertsSwitch;
    private SwitchCompat selectedCountrySwitch;
    private SwitchCompat doNotReceiveAlertsSwitch;
    private SwitchCompat myTripsSwitch;
    private SwitchCompat emailAlertsSwitch;
    private LinearLayout tripsLayout;
    private LinearLayout countriesLayout;
    private LinearLayout countryListLayout;
    private RelativeLayout addCountryLayout;
    /**
     * Holds the country rows currently shown, in insertion order. Adding, deleting and clearing
     * rows update this list and countriesLayout together, so saveSettings sees the visible rows.
     */
    private ArrayList<View> countryViews = new ArrayList<View>();

    /**
     * The option is 0 when all alerts is ticked and 1 when selected countries is ticked; all
     * alerts wins if both are ticked. It is 2 when neither is ticked. Option 1 with no rows shows
     * a toast and returns without calling the presenter.
     */
    private void saveSettings() {
        SOSAlertSettings sosAlertSettings = new SOSAlertSettings();
        if (allAlertsSwitch.isChecked()) {
            sosAlertSettings.setGeneralAlertReceiveOption(0);
        } else if (selectedCountrySwitch.isChecked()) {
            sosAlertSettings.setGeneralAlertReceiveOption(1);
            if (!countryViews.isEmpty()) {
                // Each row's displayed country name is looked up in a name-keyed map to get its
                // ISO code, so the saved list follows row order; for example, two rows give a
                // two-entry ISO list.
                LinkedHashMap<String, Country> countryMapWithName = Country.mapCountryWithName(context);
                List<String> countryISOList = new ArrayList<>();
                for (View view : countryViews) {
                    Country country = countryMapWithName.get(((CustomFontTextView) view.findViewById(R.id.countryText)).getValue());
                    countryISOList.add(country.getIso());
                }
                sosAlertSettings.setCountryISOList(countryISOList);
            } else {
                showToast(getString(R.string.please_add_a_country));
                return;
            }
        } else {
            sosAlertSettings.setGeneralAlertReceiveOption(2);
        }
        // These three flags are copied for every option. The do-not-receive switch is stored as
        // the send-emergency-notifications flag.
        sosAlertSettings.setUseCountriesFromTrips(myTripsSwitch.isChecked());
        sosAlertSettings.setSendEmergencyNotifications(doNotReceiveAlertsSwitch.isChecked());
        sosAlertSettings.setSendViaEmail(emailAlertsSwitch.isChecked());
        sosSettingsPresenter.updateSOSSettings(sosAlertSettings);
    }

    private void initViews(View view) {
        allAlertsSwitch = view.findViewById(R.id.allAlertsSwitch);
        selectedCountrySwitch = view.findViewById(R.id.selectedCountrySwitch);
        doNotReceiveAlertsSwitch = view.findViewById(R.id.doNotReceiveAlertsSwitch);
        myTripsSwitch = view.findViewById(R.id.myTripsSwitch);
        emailAlertsSwitch = view.findViewById(R.id.emailAlertsSwitch);
        tripsLayout = view.findViewById(R.id.tripsLayout);
        countriesLayout = view.findViewById(R.id.countriesLayout);
        countryListLayout = view.findViewById(R.id.countryListLayout);
        addCountryLayout = view.findViewById(R.id.addCountryLayout);

        allAlertsSwitch.setOnClickListener(this);
        selectedCountrySwitch.setOnClickListener(this);
        doNotReceiveAlertsSwitch.setOnClickListener(this);
        emailAlertsSwitch.setOnClickListener(this);
        myTripsSwitch.setOnClickListener(this);
        addCountryLayout.setOnClickListener(this);

        handleFeatureLockedView(view, view.findViewById(R.id.sosSettingMainLayout));
        view.findViewById(R.id.saveSettingsButton).setOnClickListener(this);
    }

    /**
     * Builds one country row, tags it with its Country and appends it to both containers. Its
     * delete button later removes that same row from both.
     */
    private void addCountryView(Country country) {
        final View countryView = LayoutInflater.from(context).inflate(R.layout.sos_setting_country_layout, null);
        CustomFontTextView textView = countryView.findViewById(R.id.countryText);
        textView.setText(country.getName());

        FrameLayout deleteButton = countryView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countriesLayout.removeView(countryView);
                countryViews.remove(countryView);
            }
        });

        // The text view is set to full width and a fixed height read from the _35sdp dimension.
        int countryViewHeight = (int) getResources().getDimension(R.dimen._35sdp);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, countryViewHeight));
        countryView.setTag(country);
        countriesLayout.addView(countryView);
        countryViews.add(countryView);
    }

    /**
     * Only options 0 and 1 tick a switch; any other value leaves both unticked, which saveSettings
     * reads back as option 2. Option 1 also shows the trips and country-list layouts and appends
     * one row per stored ISO code after any rows already present.
     */
    private void populateSettings(SOSAlertSettings sosAlertSettings) {
        if (sosAlertSettings.getGeneralAlertReceiveOption() == 0) {
            allAlertsSwitch.setChecked(true);
        } else if (sosAlertSettings.getGeneralAlertReceiveOption() == 1) {
            selectedCountrySwitch.setChecked(true);
            tripsLayout.setVisibility(View.VISIBLE);
            countryListLayout.setVisibility(View.VISIBLE);
            List<String> countryISOList = sosAlertSettings.getCountryISOList();
            if (countryISOList != null && !countryISOList.isEmpty()) {
                // ISO codes are resolved through an ISO-keyed map, the reverse of the name lookup
                // that saveSettings uses.
                LinkedHashMap<String, Country> countryMap = Country.mapCountryWithISO(context);
                for (String iso : countryISOList) {
                    Country country = countryMap.get(iso);
                    addCountryView(country);
                }
            }
        }
        doNotReceiveAlertsSwitch.setChecked(sosAlertSettings.isSendEmergencyNotifications());
        emailAlertsSwitch.setChecked(sosAlertSettings.isSendViaEmail());
        myTripsSwitch.setChecked(sosAlertSettings.isUseCountriesFromTrips());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addCountryLayout:
                // The current rows are passed to getCountries, whose result is the list the popup
                // offers. Picking a country adds a new row.
                PopupMenuHelper.showPopUpMenu(context, addCountryLayout, getCountries(countryViews), new PopupMenuHelper.CountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country country) {
                        addCountryView(country);
                    }
                });
                break;
            case R.id.saveSettingsButton:
                saveSettings();
                break;
            case R.id.allAlertsSwitch:
                // By the time onClick runs, the switch has already toggled itself, so this keeps
                // its new state. Clearing the other switch keeps the two options exclusive, though
                // both may still be off.
                allAlertsSwitch.setChecked(allAlertsSwitch.isChecked());
                selectedCountrySwitch.setChecked(false);
                tripsLayout.setVisibility(View.GONE);
                break;
            case R.id.selectedCountrySwitch:
                selectedCountrySwitch.setChecked(selectedCountrySwitch.isChecked());
                allAlertsSwitch.setChecked(false);
                if (selectedCountrySwitch.isChecked()) {
                    tripsLayout.setVisibility(View.VISIBLE);
                    // Turning selected countries on empties both containers, so the user starts
                    // from an empty list.
                    countriesLayout.removeAllViews();
                    countryViews.clear();
                } else {
                    tripsLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.emailAlertsSwitch:
                emailAlertsSwitch.setChecked(emailAlertsSwitch.isChecked());
                break;
            case R.id.doNotReceiveAlertsSwitch:
                doNotReceiveAlertsSwitch.setChecked(doNotReceiveAlertsSwitch.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sos_settings_layout, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showOnlyBackIconOnToolBar(getString(R.string.sos_alert_settings));
    }

    @Override
    public void provideData(BaseResponse baseResponse) {
        // isAdded guards getString, the toasts and the back-stack pop, since a response can arrive
        // after the fragment is detached. Code 0 pops this screen; any other code shows the
        // response message.
        if (isAdded()) {
            if (baseResponse != null) {
                if (baseResponse.getResponseCode() == 0) {
                    showToast(getString(R.string.settings_successfully_updated));
                    getFragmentManager().popBackStack();
                } else {
                    showToast(baseResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }

    }

    @Override
    public void provideData(SOSAlertSettings sosAlertSettings) {
        if (isAdded()) {
            if (sosAlertSettings != null) {
                // Only a code of 0 fills the widgets.
                if (sosAlertSettings.getResponseCode() == 0) {
                    populateSettings(sosAlertSettings);
                } else {
                    showToast(sosAlertSettings.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void showData() {
        // Injection must come first because it sets sosSettingsPresenter. The view is then
        // attached before the fetch so that the reply can reach provideData.
        getComponent().inject(this);
        sosSettingsPresenter.setView(this);
        sosSettingsPresenter.getSOSSettings();
    }
}
