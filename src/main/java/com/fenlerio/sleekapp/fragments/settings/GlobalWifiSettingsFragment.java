/*
 * Lets the user choose how distances are shown (automatic, kilometres or miles) and saves the
 * choice through AppPreferences. The three switches behave like a radio group. Each switch's row
 * takes the click, not the switch itself. Each row handler writes the preference, turns its own
 * switch on and the other two off, so at most one switch is on. The starting state is read from
 * preferences when the view is built.
 */
package com.fenlerio.sleekapp.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.utils.AppPreferences;

public class GlobalWifiSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.global_wifi_settings_layout, null);
        bindSwitches(view);
        return view;
    }

    private void bindSwitches(View view) {
        final SwitchCompat automaticSwitch = (SwitchCompat) view.findViewById(R.id.automaticSwitch);
        final SwitchCompat kmSwitch = (SwitchCompat) view.findViewById(R.id.kmSwitch);
        final SwitchCompat milesSwitch = (SwitchCompat) view.findViewById(R.id.milesSwitch);

        // All three switches are cleared first, so if no branch below matches (for example, the
        // stored unit equals neither the km nor the mi value), every switch shows as off.
        automaticSwitch.setChecked(false);
        kmSwitch.setChecked(false);
        milesSwitch.setChecked(false);

        // Automatic takes precedence over any stored unit, and the unit is only checked when
        // automatic is off. For example, with automatic off and a unit equal to km_value, only
        // kmSwitch ends up checked.
        if (AppPreferences.isAutomaticMeasurementsEnabled(context)) {
            automaticSwitch.setChecked(true);
        } else if (!AppPreferences.isAutomaticMeasurementsEnabled(context) &&
                AppPreferences.getDistanceMeasurementUnit(context).equals(getString(R.string.km_value))) {
            kmSwitch.setChecked(true);
        } else if (!AppPreferences.isAutomaticMeasurementsEnabled(context) &&
                AppPreferences.getDistanceMeasurementUnit(context).equals(getString(R.string.mi_value))) {
            milesSwitch.setChecked(true);
        }

        // The switches ignore taps so that every change goes through the row listeners below. A
        // direct toggle would change the switch without writing the preference.
        automaticSwitch.setClickable(false);
        kmSwitch.setClickable(false);
        milesSwitch.setClickable(false);

        view.findViewById(R.id.automaticLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences.setAutomaticMeasurementsEnabled(context, true);
                        // No km or mi value is written on this path; the app object is asked to
                        // store the distance unit itself.
                        getApp().storeDistanceMeasurementUnit();
                        automaticSwitch.setChecked(true);
                        kmSwitch.setChecked(false);
                        milesSwitch.setChecked(false);
                    }
                });

        view.findViewById(R.id.kmLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Automatic is turned off before the unit is written, so on the next load
                        // the automatic check fails and the km branch is the one that matches.
                        AppPreferences.setAutomaticMeasurementsEnabled(context, false);
                        AppPreferences.setDistanceMeasurementUnit(context, getString(R.string.km_value));
                        kmSwitch.setChecked(true);
                        automaticSwitch.setChecked(false);
                        milesSwitch.setChecked(false);
                    }
                });

        view.findViewById(R.id.milesLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences.setAutomaticMeasurementsEnabled(context, false);
                        AppPreferences.setDistanceMeasurementUnit(context, getString(R.string.mi_value));
                        milesSwitch.setChecked(true);
                        kmSwitch.setChecked(false);
                        automaticSwitch.setChecked(false);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the title is set again whenever this fragment returns to
        // the front.
        showBackIconOnly(getString(R.string.global_wi_fi_settings));
    }
}
