/*
 * Form for creating, editing or deleting a trip, made of a name, one or more destination
 * countries, and departure and return dates; it also serves as the last step of SOS activation.
 * The arguments choose the mode. selected_trip fills the form, turns saves into updates and shows
 * Delete. add_trip_for_activation swaps Save for Finish, which sends the passed emergency contact
 * together with the built trip to SosActivationPresenter. Each destination is an inflated row kept
 * in both countriesLayout and countryRows, and validateForm and buildTrip read those rows. Both
 * presenters are injected after the views are bound, and they report back to provideData, which
 * chooses the toast and the navigation from the same arguments.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.Trip;
import com.fenlerio.sleekapp.presenter.TripPresenter;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DateUtils.DatePickerBuilder;
import com.fenlerio.sleekapp.utils.DateUtils.DateSelectionListener;
import com.fenlerio.sleekapp.utils.DialogUtils.AlertDialogBuilder;
import com.fenlerio.sleekapp.utils.DialogUtils.OkCancelListener;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.DataView;
import com.fenlerio.sleekapp.view.PassView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Screen to add a trip to backend
 */
public class AddTripFragment extends BaseFragment implements View.OnClickListener, DataView<BaseResponse>, PassView {

    /**
     * Injected in onCreateView before setView is called on it; used to add, update and delete
     * trips.
     */
    TripPresenter tripPresenter;

    /**
     * Injected alongside tripPresenter. Only the Finish button case uses it, to send the
     * activation request.
     */
    SosActivationPresenter sosPresenter;

    // Form Views
    private FrameLayout deleteTripButton;
    /**
     * Dates are shown and read back as dd/MM/yy text, and an empty text means no date has been
     * picked yet. tripNameText shows the stored name, while tripNameEdit holds the value that
     * validation and buildTrip read.
     */
    private CustomFontTextView departureDateText, returnDateText, tripNameText;
    private CustomFontEditText tripNameEdit;
    private LinearLayout countriesLayout;

    /**
     * Holds the rows in the same order as countriesLayout's children. A row's delete click removes
     * it from both, so validateForm and buildTrip see exactly the rows on screen.
     */
    private ArrayList<View> countryRows = new ArrayList<>();

    /**
     * Set only when add_trip_for_activation is true. The Finish button sends it together with the
     * built trip once the form validates.
     */
    private EmergencyContact emergencyContactForActivation;

    private void bindViews(View rootView) {

        FrameLayout saveTripButton = (FrameLayout) rootView.findViewById(R.id.saveTripButton);
        FrameLayout finishButton = (FrameLayout) rootView.findViewById(R.id.finishButton);
        deleteTripButton = (FrameLayout) rootView.findViewById(R.id.deleteTripButton);

        RelativeLayout departureDateLayout = (RelativeLayout) rootView.findViewById(R.id.departureDateLayout);
        RelativeLayout returnDateLayout = (RelativeLayout) rootView.findViewById(R.id.returnDateLayout);

        departureDateText = (CustomFontTextView) rootView.findViewById(R.id.departureDateTV);
        returnDateText = (CustomFontTextView) rootView.findViewById(R.id.returnDateTV);

        CustomFontTextView addMoreCountryView = (CustomFontTextView) rootView.findViewById(R.id.addMoreCountry);
        countriesLayout = (LinearLayout) rootView.findViewById(R.id.dCountriesLayout);

        tripNameEdit = (CustomFontEditText) rootView.findViewById(R.id.tripNameEditText);

        saveTripButton.setOnClickListener(this);
        departureDateLayout.setOnClickListener(this);
        returnDateLayout.setOnClickListener(this);
        addMoreCountryView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        deleteTripButton.setOnClickListener(this);

        // Check if this trip is added from activation flow or not. If yes then don't show save button, show finish button instead
        Bundle args = getArguments();
        // Missing arguments and a false or absent flag both fall into the normal add/edit mode
        // with the Save button.
        if (args != null && args.getBoolean("add_trip_for_activation")) {
            // This is added from activation flow
            emergencyContactForActivation = args.getParcelable("emergency_contact_for_activation");
            finishButton.setVisibility(View.VISIBLE);
            saveTripButton.setVisibility(View.GONE);
        } else {
            // Added from list of added trip
            saveTripButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        }

        // To fill populateForm()...
        tripNameText = (CustomFontTextView) rootView.findViewById(R.id.tripNameText);

        // Keyboard Open/Close Listener...
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                if (!isOpen)
                    // Clear focus from field so that it can show value instead of input edittext...
                    tripNameEdit.clearFocus();
            }
        });
    }

    /**
     * Must run after bindViews, because it writes into the views found there. In edit mode, each
     * stored ISO code is looked up in the ISO-keyed country map to show its name, one row per code
     * in stored order. Both dates are converted from yyyy-MM-dd'T'HH:mm:ss to the dd/MM/yy text
     * that the pickers and validation expect.
     */
    private void populateForm() {

        Bundle args = getArguments();

        if (args != null && args.getParcelable("selected_trip") != null) {

            Trip trip = args.getParcelable("selected_trip");

            tripNameText.setText(trip.getName());
            tripNameEdit.setText(trip.getName());

            List<String> destinationISO = trip.getCountryISOList();

            // Get country name from ISO code...
            LinkedHashMap<String, Country> listOfCountries = Country.mapCountryWithISO(context);

            for (String s : destinationISO) {
                Country currentCountry = listOfCountries.get(s);
                addCountryRow(currentCountry.getName());
            }

            departureDateText.setText(DateUtils.convertDateFormat(trip.getDepartureDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
            returnDateText.setText(DateUtils.convertDateFormat(trip.getReturnDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));

            // Show delete btn...
            deleteTripButton.setVisibility(View.VISIBLE);
        } else
            // Add an empty row...
            addCountryRow(getString(R.string.destination_country));
    }

    /**
     * Inflates one destination row showing the given name and wires its country popup and its
     * delete button. It sets the text view's height to the _35sdp dimension, then appends the row
     * to countriesLayout and countryRows in that order. The picked Country is also stored as the
     * row's tag, but validateForm and buildTrip read the row's displayed text, not the tag.
     */
    private void addCountryRow(String name) {

        final View row = LayoutInflater.from(context).inflate(R.layout.destination_country_layout, null);

        // Set country name
        final CustomFontTextView countryText = (CustomFontTextView) row.findViewById(R.id.dCountryText);
        countryText.setText(name);
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                // The keyboard is hidden before the popup opens. The menu is anchored to this
                // row's text view and is given the current list of rows through getCountries.
                PopupMenuHelper.showPopUpMenu(context, countryText, getCountries(countryRows), new PopupMenuHelper.CountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country country) {
                        countryText.setText(country.getName());
                        // Set tag for complete country
                        row.setTag(country);
                    }
                });
            }
        });

        // Handle delete button
        FrameLayout deleteButton = (FrameLayout) row.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove from layout
                countriesLayout.removeView(row);
                // Remove from array
                countryRows.remove(row);
            }
        });

        // getDimension returns pixels as a float, and the cast truncates the fraction toward zero.
        int layoutParamHeight = (int) getResources().getDimension(R.dimen._35sdp);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutParamHeight);
        countryText.setLayoutParams(textParams);

        countriesLayout.addView(row);

        countryRows.add(row);
    }

    /**
     * Reached only from the Save button. It does nothing unless validateForm passes, then updates
     * when selected_trip is present and adds a new trip otherwise.
     */
    private void saveTrip() {

        if (validateForm()) {

            Bundle args = getArguments();
            if (args != null && args.getParcelable("selected_trip") != null) {
                // Update
                tripPresenter.updateTrip(buildUpdatedTrip());
            } else {
                tripPresenter.addTrip(buildTrip());
            }
        }
    }

    /**
     * Builds a fresh Trip from the form and copies only the stored trip's reference number onto
     * it, so every other field comes from what is on screen. The caller must make sure
     * selected_trip is present; saveTrip checks this first.
     */
    private Trip buildUpdatedTrip() {

        Bundle args = getArguments();
        Trip currentTrip = args.getParcelable("selected_trip");

        Trip trip = buildTrip();
        // Just update the reference number with new trip
        trip.setReferenceNumber(currentTrip.getReferenceNumber());

        return trip;
    }

    /**
     * Reads the form into a new Trip. Each row's displayed name becomes a destination, and its ISO
     * code is found in the name-keyed country map, so the destinations and their ISO codes line up
     * in row order. Dates go back from dd/MM/yy to yyyy-MM-dd'T'HH:mm:ss. Callers run validateForm
     * first, which rules out placeholder rows and empty dates.
     */
    private Trip buildTrip() {

        Trip trip = new Trip();
        trip.setName(tripNameEdit.getValue());

        // Get ISO code for selected countries...
        LinkedHashMap<String, Country> listOfCountries = Country.mapCountryWithName(context);

        for (View row : countryRows) {
            // Add destination
            CustomFontTextView countryText = (CustomFontTextView) row.findViewById(R.id.dCountryText);
            trip.addDestination(countryText.getValue());

            // Fetch and add ISO Code
            Country currentCountry = listOfCountries.get(countryText.getValue());
            trip.addDestinationISO(currentCountry.getIso());
        }

        trip.setDepartureDate(DateUtils.convertDateFormat(departureDateText.getValue(), "dd/MM/yy", "yyyy-MM-dd'T'HH:mm:ss"));
        trip.setReturnDate(DateUtils.convertDateFormat(returnDateText.getValue(), "dd/MM/yy", "yyyy-MM-dd'T'HH:mm:ss"));

        return trip;
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing a single toast. The order
     * is: empty trip name, then any row still showing the placeholder, then a missing departure
     * date, then a missing return date. It returns true only when every check passes. With no rows
     * at all, the country loop has nothing to reject.
     */
    private boolean validateForm() {

        if (!tripNameEdit.isEmpty()) {

            for (View row : countryRows) {
                CustomFontTextView countryText = (CustomFontTextView) row.findViewById(R.id.dCountryText);
                if (countryText.getValue().equals(getString(R.string.destination_country))) {
                    showToast(getString(R.string.plz_select_destination_country));
                    return false;
                }
            }

            if (departureDateText.isEmpty()) {
                showToast(getString(R.string.plz_enter_departure_date));
                return false;
            } else if (returnDateText.isEmpty()) {
                showToast(getString(R.string.plz_enter_return_date));
                return false;
            }

            return true;
        } else {
            showToast(getString(R.string.plz_enter_trip_name));
            return false;
        }
    }

    @Override
    public void onClick(View view) {

        // Hides the keyboard for every handled click before dispatching on the view id.
        hideKeyboard();

        switch (view.getId()) {

            case R.id.addMoreCountry:
                addCountryRow(getString(R.string.destination_country));
                break;

            // The picker opens at the chosen departure date, or at today when none is set, and it
            // is given today as showDateFrom.
            case R.id.departureDateLayout: {
                Date startFrom, showDateFrom;

                if (!departureDateText.isEmpty()) {
                    startFrom = DateUtils.convertStringToDate(departureDateText.getValue(), "dd/MM/yy");
                } else {
                    // No date selected...
                    startFrom = new Date();
                }

                showDateFrom = new Date();

                new DatePickerBuilder().createDatePicker(context)
                        .startFrom(startFrom)
                        .showDateFrom(showDateFrom)
                        .returnDateFormat("dd/MM/yy")
                        .datePickerTitleDateFormat("EEE, d MMM yyyy")
                        .showDatePicker(context, new DateSelectionListener() {
                            @Override
                            public void selectedDate(String strDate) {
                                departureDateText.setText(strDate);
                                // A new departure date clears the return date, so the return date
                                // has to be picked again against the new departure.
                                returnDateText.setText("");
                            }
                        });
                break;
            }

            case R.id.returnDateLayout:

                if (!departureDateText.isEmpty()) {
                    Date departureDate = DateUtils.convertStringToDate(departureDateText.getValue(), "dd/MM/yy");

                    // Return dates start one day after departure, for example a departure on the
                    // 10th gives a picker that starts on the 11th. The same date is passed as both
                    // the start and showDateFrom.
                    Date startFrom = DateUtils.getDateAfterDays(1, departureDate);

                    new DatePickerBuilder().createDatePicker(context)
                            .startFrom(startFrom)
                            .showDateFrom(startFrom)
                            .returnDateFormat("dd/MM/yy")
                            .datePickerTitleDateFormat("EEE, d MMM yyyy")
                            .showDatePicker(context, new DateSelectionListener() {
                                @Override
                                public void selectedDate(String strDate) {
                                    returnDateText.setText(strDate);
                                }
                            });
                } else {
                    // Without a departure date, the return picker does not open; the toast asks
                    // for the departure date first.
                    showToast(getString(R.string.plz_select_departure_date));
                    return;
                }
                break;

            case R.id.saveTripButton:
                saveTrip();
                break;

            case R.id.finishButton:
                // Finish validates the same form but sends the contact and the trip together to
                // activateSOSAlert instead of tripPresenter. The trip built here has no reference
                // number.
                if (validateForm())
                    sosPresenter.activateSOSAlert(emergencyContactForActivation, buildTrip());
                break;

            case R.id.deleteTripButton:

                // The stored trip (delete sends only its reference number); the dialog shows the
                // name as currently typed.
                final Trip selectedTrip = getArguments().getParcelable("selected_trip");

                // The confirmation formats the are_you_sure string with the name as currently
                // typed. Only OK calls deleteTrip; Cancel just closes the dialog.
                new AlertDialogBuilder()
                        .createAlertDialog(context)
                        .setAlertMessage(String.format(getString(R.string.are_you_sure), tripNameEdit.getValue()))
                        .setOKButtonName(getString(R.string.delete))
                        .showOKCancelDialog(new OkCancelListener() {
                            @Override
                            public void okButtonClick() {
                                tripPresenter.deleteTrip(selectedTrip);
                            }

                            @Override
                            public void cancelButtonClick() {
                            }
                        });
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here. Views are bound before populateForm writes into them, and injection
        // has to happen before the presenters receive this fragment as their view. The static
        // DateUtils.pickedDate is cleared each time the view is created.
        View rootView = inflater.inflate(R.layout.add_trip_fragment, null);
        bindViews(rootView);
        populateForm();
        DateUtils.pickedDate = null;

        getComponent().inject(this);

        tripPresenter.setView(this);
        sosPresenter.setView(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        // The toolbar title is the edit_trip string when selected_trip is present, and add_a_trip
        // otherwise.
        if (args != null && args.getParcelable("selected_trip") != null)
            ((MainActivity) context).showBackAndCrossIconOnToolBar(getString(R.string.edit_trip));
        else
            ((MainActivity) context).showBackAndCrossIconOnToolBar(getString(R.string.add_a_trip));
    }

    @Override
    public void provideData(BaseResponse baseResponse) {

        // Ignored once the fragment is no longer added. A response code of 0 means success. In the
        // activation flow it shows activation_success_2 and opens ActivationCompleteFragment.
        // Otherwise it shows the updated toast when selected_trip is present, or the saved toast
        // when it is absent, then pops back to the previous screen. Any other code shows the
        // server's message, and a null response shows the generic error.
        if (isAdded()) {
            if (baseResponse != null) {
                if (baseResponse.getResponseCode() == 0) {
                    // Check if this trip is added from activation flow or not
                    if (getArguments() != null && getArguments().getBoolean("add_trip_for_activation")) {
                        // This is added from activation flow. Show activation complete screen
                        showToast(getString(R.string.activation_success_2));
                        changeFragment(new ActivationCompleteFragment(), getString(R.string.activate_sos_alerts));
                    } else {
                        if (getArguments() != null && getArguments().getParcelable("selected_trip") != null) {
                            showToast(getString(R.string.trip_updated_successfully));
                            getFragmentManager().popBackStack();
                        } else {
                            showToast(getString(R.string.trip_saved_successfully));
                            getFragmentManager().popBackStack();
                        }
                    }
                } else {
                    showToast(baseResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }
}
