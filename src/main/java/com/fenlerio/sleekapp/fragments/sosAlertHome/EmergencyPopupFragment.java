/*
 * Shows the registered user's stored incident alert as a popup and lets the user dismiss it. On
 * view creation it reads the alert from the user and fills the level name, summary, icon and the
 * "you marked" text. Dismissing clears the alert and the marked-as value, saves the user through
 * update, then opens the alert inbox with a refresh_home flag.
 */
package com.fenlerio.sleekapp.fragments.sosAlertHome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class EmergencyPopupFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout parameters are not applied to
        // the root of this layout.
        return inflater.inflate(R.layout.home_popup_emergency, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Despite its name, this is the dismiss text view, not the fragment's root view.
        final View rootView = view.findViewById(R.id.textViewDismiss);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = getRegisteredUser();
                // Both values are nulled before update so that the saved user no longer carries
                // the alert or the marked-as value.
                user.setIncidentAlert(null);
                user.setUserMarkedAs(null);
                user.update(user, context, getApp());
                SosAlertInboxFragment sosAlertInboxFragment = new SosAlertInboxFragment();
                Bundle args = new Bundle();
                args.putBoolean("refresh_home", true);
                sosAlertInboxFragment.setArguments(args);
                changeFragment(sosAlertInboxFragment, getString(R.string.alert_message_inbox));
            }
        });

        User user = getRegisteredUser();
        // The user must hold an incident alert here, because a null alert would make the
        // getLevelName call below throw a NullPointerException.
        IncidentAlert incidentAlert = user.getIncidentAlert();

        CustomFontTextView levelNameTextView = (CustomFontTextView) view.findViewById(R.id.textViewLevelName);
        CustomFontTextView levelDetailTextView = (CustomFontTextView) view.findViewById(R.id.textViewLevelDetail);
        CustomFontTextView respondTextView = (CustomFontTextView) view.findViewById(R.id.textViewRespond);
        ImageView levelIconImageView = (ImageView) view.findViewById(R.id.imageViewLevelIcon);

        levelNameTextView.setText(incidentAlert.getLevelName());
        levelDetailTextView.setText(incidentAlert.getSummary());
        // The marked-as value fills the placeholder in the you_marked_text format string, and a
        // null value is printed as "null".
        respondTextView.setText(String.format(getString(R.string.you_marked_text), user.getUserMarkedAs()));
        levelIconImageView.setImageResource(incidentAlert.getIcon());
    }
}
