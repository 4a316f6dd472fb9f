/*
 * Shows police, ambulance and fire numbers for one country. The country comes either from a popup
 * list or from a single location fix requested when the view is created. Both paths end in
 * showCountryDetails, which fills the text fields from a Country object, and tapping a number card
 * passes the shown number to callSupport. Location status callbacks other than a successful fix
 * leave the screen unchanged, so the user falls back to the popup.
 */
package com.fenlerio.sleekapp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.LinkedHashMap;

public class EmergencyNumbersFragment extends BaseInjectableFragment implements View.OnClickListener {
    private CustomFontTextView countryText;
    private CustomFontTextView countryFlagText;
    private CustomFontTextView policeNumberText;
    private CustomFontTextView ambulanceNumberText;
    private CustomFontTextView fireNumberText;
    private CustomFontTextView additionalInfoText;
    private CustomFontTextView additionalInfoLabel;
    private ImageView flagImage;

    /**
     * This method initializes ui components
     *
     * @param view parent view
     */
    private void initViews(View view) {
        countryText = (CustomFontTextView) view.findViewById(R.id.textViewCountry);
        countryText.setOnClickListener(this);
        countryFlagText = (CustomFontTextView) view.findViewById(R.id.textViewCountryFlag);
        flagImage = (ImageView) view.findViewById(R.id.imageViewFlag);
        CardView policeNoTextView = (CardView) view.findViewById(R.id.cardViewPoliceCall);
        policeNoTextView.setOnClickListener(this);
        CardView ambulanceClick = (CardView) view.findViewById(R.id.cardViewAmbulanceCall);
        ambulanceClick.setOnClickListener(this);
        CardView fireClick = (CardView) view.findViewById(R.id.cardViewFireCall);
        fireClick.setOnClickListener(this);
        policeNumberText = (CustomFontTextView) view.findViewById(R.id.textViewPoliceNumber);
        ambulanceNumberText = (CustomFontTextView) view.findViewById(R.id.textViewAmbulanceNumber);
        fireNumberText = (CustomFontTextView) view.findViewById(R.id.textViewFireNumber);
        additionalInfoText = (CustomFontTextView) view.findViewById(R.id.additionalInfoText);
        additionalInfoLabel = (CustomFontTextView) view.findViewById(R.id.additionalInfoLabel);
    }

    /**
     * This method shows country details
     *
     * @param country country object
     */
    private void showCountryDetails(Country country) {
        countryText.setText(country.getName());
        // The flag label is made visible once any country is shown.
        countryFlagText.setVisibility(View.VISIBLE);
        // The asset path is built from the country's two-letter code; for example, code "AU"
        // passes "flag/AU" with the ".png" suffix.
        flagImage.setImageDrawable(AppUtils.getImageFromAsset(getActivity(), "flag/" + country.getAlpha2(), ".png"));
        countryFlagText.setText(country.getName());
        policeNumberText.setText(country.getPolice());
        ambulanceNumberText.setText(country.getAmbulance());
        fireNumberText.setText(country.getFire());
        additionalInfoText.setText(country.getAdditionalInfo());
        // Only the label is hidden when the info is empty; getAdditionalInfo must not return null,
        // or isEmpty throws here.
        if (country.getAdditionalInfo().isEmpty()) {
            additionalInfoLabel.setVisibility(View.GONE);
        } else {
            additionalInfoLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void gpsNotEnabled() {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewCountry:
                // The popup is built from the full country list on each tap, and the chosen
                // country replaces whatever the location fix had filled in.
                PopupMenuHelper.showPopUpMenu(context, countryText, Country.getCountries(context), new PopupMenuHelper.CountrySelectedListener() {

                    @Override
                    public void onCountrySelected(Country country) {
                        showCountryDetails(country);
                    }
                });
                break;

            case R.id.cardViewPoliceCall:
                // Each card dials the number currently displayed for its service.
                callSupport(policeNumberText.getValue());
                break;

            case R.id.cardViewAmbulanceCall:
                callSupport(ambulanceNumberText.getValue());
                break;

            case R.id.cardViewFireCall:
                callSupport(fireNumberText.getValue());
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_emergency_number, null);
        initViews(view);
        // Asks for one location fix; the result arrives later in updateLocation or in one of the
        // status callbacks.
        presenter.startOneFixLocationUpdates();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackAndSideBarIcon(getString(R.string.emergency_numbers_toolbar_title));
    }

    @Override
    public void preparingLocation() {
        // do nothing
    }

    @Override
    public void unableToGetLocation() {
        // do nothing
    }

    @Override
    public void updateLocation(Location location) {
        // The fix can arrive after the fragment is detached, in which case nothing is touched.
        if (isAdded()) {
            // Reverse-geocodes the fix to a country name. A null name, or a name missing from the
            // name-keyed map, leaves the current display as it is.
            String countryName = AppUtils.getCountryName(context, location.getLatitude(), location.getLongitude());
            if (countryName != null) {
                LinkedHashMap<String, Country> map = Country.mapCountryWithName(context);
                if (map.containsKey(countryName)) {
                    showCountryDetails(map.get(countryName));
                }
            }
        }
    }
}
