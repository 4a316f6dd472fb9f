/*
 * Final step of SOS alert activation, where the user may attach a trip. When the view is created,
 * TripsPresenter is asked for existing trips, and its response decides whether an add-trip switch
 * or the trip form appears first. The form holds a name, destination-country rows added at runtime
 * and tracked in countryRows, and departure and return dates chosen in date pickers. The finish
 * button validates the form and builds a Trip only while the form is visible. It then passes that
 * Trip, or null, together with the emergency contact to SosActivationPresenter, whose BaseResponse
 * opens ActivationCompleteFragment on response code 0.
 */
package com.fenlerio.sleekapp.fragments.emergencycontact;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.ActivationCompleteFragment;
import com.fenlerio.sleekapp.activity.activation.SosActivationPresenter;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.TripsPresenter;
import com.fenlerio.sleekapp.view.DataView;
import com.fenlerio.sleekapp.view.TripsView;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.GetTripsResponse;
import com.fenlerio.sleekapp.model.Trip;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AddTripFragment extends BaseFragment implements View.OnClickListener, DataView<BaseResponse>, TripsView {

    /**
     * Both presenters are set by AddTripFragmentMembersInjector through getComponent().inject and
     * must be present before onCreateView calls setView on them.
     */
    SosActivationPresenter activationPresenter;

    TripsPresenter tripPresenter;

    private CustomFontTextView departureDateView;
    private CustomFontTextView returnDateView;
    private LinearLayout countriesLayout;
    private CustomFontEditText tripNameView;
    private EmergencyContact emergencyContact;
    private RelativeLayout tripSwitchLayout;
    private LinearLayout addTripLayout;
    /**
     * Set from the trips response and read by the overseas switch to choose between showing the
     * add-trip switch or the form.
     */
    private boolean hasExistingTrips;

    /**
     * Rows appear here in the order they were added to countriesLayout. buildTrip, validateInputs
     * and the country popup all read this list.
     */
    private ArrayList<View> countryRows = new ArrayList<>();

    /**
     * Assumes validateInputs has passed, since it reads every field as is.
     */
    private Trip buildTrip() {
        Trip trip = new Trip();
        trip.setName(tripNameView.getValue());
        LinkedHashMap<String, Country> map = Country.mapCountryWithName(context);
        for (View countryRow : countryRows) {
            final CustomFontTextView countryText = (CustomFontTextView) countryRow.findViewById(R.id.dCountryText);
            trip.addDestination(countryText.getValue());
            // The ISO code is looked up by the displayed country name, so destinations and their
            // ISO codes are added in matching order.
            trip.addDestinationISO(map.get(countryText.getValue()).getIso());
        }
        // The views hold dates as dd/MM/yy, and the Trip receives them reformatted to the
        // yyyy-MM-dd'T'HH:mm:ss pattern.
        trip.setDepartureDate(DateUtils.convertDateFormat(departureDateView.getValue(), "dd/MM/yy",
                "yyyy-MM-dd'T'HH:mm:ss"));
        trip.setReturnDate(DateUtils.convertDateFormat(returnDateView.getValue(), "dd/MM/yy",
                "yyyy-MM-dd'T'HH:mm:ss"));
        return trip;
    }

    /**
     * Inflates a destination row showing defaultCountry, wires its country popup and delete
     * button, and appends it to both countriesLayout and countryRows.
     */
    private void addCountryRow(String defaultCountry) {
        final View row = LayoutInflater.from(context).inflate(R.layout.destination_country_layout, null);
        final CustomFontTextView countryText = (CustomFontTextView) row.findViewById(R.id.dCountryText);
        countryText.setText(defaultCountry);
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                PopupMenuHelper.showPopUpMenu(context, countryText, getCountries(countryRows), new PopupMenuHelper.CountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country item) {
                        countryText.setText(item.getName());
                        // The chosen Country is stored as the row tag, but buildTrip and
                        // validateInputs read the row's text, not this tag.
                        row.setTag(item);
                    }
                });
            }
        });
        FrameLayout deleteButton = (FrameLayout) row.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countriesLayout.removeView(row);
                // The row is removed from both the layout and the list so the two stay in step.
                countryRows.remove(row);
            }
        });
        // Applies a fixed height from a dimension resource to the country text inside the row.
        int height = (int) getResources().getDimension(R.dimen._35sdp);
        countryText.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        countriesLayout.addView(row);
        countryRows.add(row);
    }

    // Shows a toast for the first missing trip field and returns false in that case
    private boolean validateInputs() {
        if (tripNameView.isEmpty()) {
            showToast(getString(R.string.plz_enter_trip_name));
            return false;
        }
        for (View countryRow : countryRows) {
            final CustomFontTextView countryText = (CustomFontTextView) countryRow.findViewById(R.id.dCountryText);
            // A row still showing the placeholder text counts as having no country chosen. Checks
            // run in this order: name, countries, departure date, return date.
            if (countryText.getValue().equals(getString(R.string.destination_country))) {
                showToast(getString(R.string.plz_select_destination_country));
                return false;
            }
        }
        if (departureDateView.isEmpty()) {
            showToast(getString(R.string.plz_enter_departure_date));
            return false;
        }
        if (returnDateView.isEmpty()) {
            showToast(getString(R.string.plz_enter_return_date));
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.departureDateLayout:
                // The picker opens at today unless a departure date is already shown, in which
                // case it opens at that date.
                Date defaultDate = new Date();
                if (!departureDateView.isEmpty()) {
                    defaultDate = DateUtils.convertStringToDate(departureDateView.getValue(), "dd/MM/yy");
                }
                Date now = new Date();
                DateUtils.DatePickerBuilder builder = new DateUtils.DatePickerBuilder().createDatePicker(context)
                        .startFrom(defaultDate).showDateFrom(now).returnDateFormat("dd/MM/yy").datePickerTitleDateFormat("EEE, d MMM yyyy");
                builder.showDatePicker(context, new DateUtils.DateSelectionListener() {
                    @Override
                    public void selectedDate(String date) {
                        departureDateView.setText(date);
                        // The return date is cleared whenever a new departure is picked, because
                        // the return picker is bounded by the departure date.
                        returnDateView.setText("");
                    }
                });
                break;

            case R.id.returnDateLayout:
                // The return picker is based on the departure date, so one must be chosen first.
                if (departureDateView.isEmpty()) {
                    showToast(getString(R.string.plz_select_departure_date));
                    return;
                }
                Date departure = DateUtils.convertStringToDate(departureDateView.getValue(), "dd/MM/yy");
                // The picker starts one day after departure; for example, a departure of 10/06/24
                // opens the return picker at 11/06/24.
                Date nextDay = DateUtils.getDateAfterDays(1, departure);
                builder = new DateUtils.DatePickerBuilder().createDatePicker(context)
                        .startFrom(nextDay).showDateFrom(nextDay).returnDateFormat("dd/MM/yy").datePickerTitleDateFormat("EEE, d MMM yyyy");
                builder.showDatePicker(context, new DateUtils.DateSelectionListener() {
                    @Override
                    public void selectedDate(String date) {
                        returnDateView.setText(date);
                    }
                });
                break;

            case R.id.addMoreCountry:
                addCountryRow(getString(R.string.destination_country));
                break;

            case R.id.buttonFinishActivation:
                // Whether the trip form is visible decides what is sent: a visible form must
                // validate and is sent as a Trip, while a hidden one sends a null trip.
                if (addTripLayout.getVisibility() == View.VISIBLE) {
                    if (validateInputs()) {
                        activationPresenter.activateSOSAlert(emergencyContact, buildTrip());
                    }
                } else {
                    activationPresenter.activateSOSAlert(emergencyContact, null);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must come before setView. getTrips starts before the view exists, and its
        // response handler uses layouts that are assigned only in onViewCreated.
        getComponent().inject(this);
        activationPresenter.setView(this);
        tripPresenter.setView(this);
        tripPresenter.getTrips();
        return inflater.inflate(R.layout.add_trip_for_activation, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackAndCrossIcon(getString(R.string.activate_sos_alerts));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SwitchCompat enableOverseasSwitch = (SwitchCompat) view.findViewById(R.id.switchOverseas);
        final SwitchCompat addTripSwitch = (SwitchCompat) view.findViewById(R.id.switchAddTrip);
        tripSwitchLayout = (RelativeLayout) view.findViewById(R.id.addTripSwitchLayout);
        addTripLayout = (LinearLayout) view.findViewById(R.id.addTripLayout);
        enableOverseasSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // With overseas turned on, existing trips show the switch so the user can choose;
                // with none, the form shows directly. Turning overseas off hides both and unchecks
                // the add-trip switch so it is not left on.
                if (isChecked) {
                    if (hasExistingTrips) {
                        tripSwitchLayout.setVisibility(View.VISIBLE);
                    } else {
                        addTripLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    tripSwitchLayout.setVisibility(View.GONE);
                    addTripLayout.setVisibility(View.GONE);
                    addTripSwitch.setChecked(false);
                }
                hideKeyboard();
            }
        });
        addTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    addTripLayout.setVisibility(View.VISIBLE);
                } else {
                    addTripLayout.setVisibility(View.GONE);
                }
                hideKeyboard();
            }
        });
        RelativeLayout departureDateBtn = (RelativeLayout) view.findViewById(R.id.departureDateLayout);
        RelativeLayout returnDateBtn = (RelativeLayout) view.findViewById(R.id.returnDateLayout);
        departureDateView = (CustomFontTextView) view.findViewById(R.id.departureDateTV);
        returnDateView = (CustomFontTextView) view.findViewById(R.id.returnDateTV);
        CustomFontTextView addMoreCountryBtn = (CustomFontTextView) view.findViewById(R.id.addMoreCountry);
        countriesLayout = (LinearLayout) view.findViewById(R.id.dCountriesLayout);
        tripNameView = (CustomFontEditText) view.findViewById(R.id.tripNameEditText);
        departureDateBtn.setOnClickListener(this);
        returnDateBtn.setOnClickListener(this);
        addMoreCountryBtn.setOnClickListener(this);
        view.findViewById(R.id.buttonFinishActivation).setOnClickListener(this);
        // The emergency contact stays null when no arguments were supplied.
        if (getArguments() != null) {
            emergencyContact = getArguments().getParcelable("emergency_contact_for_activation");
        }
        // The form starts with one placeholder destination row.
        addCountryRow(getString(R.string.destination_country));
    }

    @Override
    public void provideData(BaseResponse response) {
        // Results are ignored once the fragment is no longer added, since toasts and fragment
        // changes need an attached fragment.
        if (isAdded()) {
            if (response != null) {
                // A response code of 0 means activation succeeded; any other code shows the
                // server's message.
                if (response.getResponseCode() == 0) {
                    showToast(getString(R.string.activation_success_2));
                    changeFragment(new ActivationCompleteFragment(), getString(R.string.activate_sos_alerts));
                } else {
                    showToast(response.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void provideData(GetTripsResponse response) {
        if (isAdded()) {
            if (response != null) {
                if (response.getResponseCode() == 0) {
                    // A non-empty trip list reveals the add-trip switch; an empty list opens the
                    // form directly.
                    if (!response.getTripList().isEmpty()) {
                        hasExistingTrips = true;
                        tripSwitchLayout.setVisibility(View.VISIBLE);
                    } else {
                        hasExistingTrips = false;
                        addTripLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(response.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }
}
