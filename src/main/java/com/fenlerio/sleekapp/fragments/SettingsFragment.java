/*
 * Builds the settings screen as collapsible groups. Tapping a header toggles its sub-menu and
 * flips the header's selected flag. Tapping an option opens another fragment, an activity, the
 * store page or an email with log files attached. onCreateView looks up every view, routes all
 * taps to onClick, seeds the two switches from AppPreferences and shows the profile-complete
 * prompt. It also fills the four LinearLayout and two RelativeLayout sub-menu fields that onClick
 * later toggles. onActivityResult and onResume both cast context to MainActivity, so the host must
 * be that activity.
 */
package com.fenlerio.sleekapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.UpdateActivity;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.fragments.settings.GlobalWifiSettingsFragment;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class SettingsFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Sub-menus are kept as fields because onClick toggles them after onCreateView has assigned
     * them; they are null until the view is created.
     */
    LinearLayout accountDetailSubMenu, appInfoSubMenu, sosAlertSubMenu, wifiSettingsSubMenu;
    RelativeLayout notificationsSubMenu, loginSettingsSubMenu;

    /**
     * VISIBLE becomes GONE, and any other state, including INVISIBLE, becomes VISIBLE, so one tap
     * opens a closed group and the next tap closes it.
     */
    private void toggleMenuVisibility(View subMenu) {
        if(subMenu.getVisibility() == View.VISIBLE) {
            subMenu.setVisibility(View.GONE);
        } else {
            subMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the prompt when any required profile field is missing and hides it otherwise. Title,
     * date of birth, suburb, state and postcode must each be non-null and non-empty, but only one
     * of the two address lines is needed. For example, with address1 empty and address2 set, the
     * profile counts as complete and the layout is hidden.
     */
    private void updateProfileCompleteVisibility(LinearLayout parent) {
        boolean isProfileIncomplete = true;

        User user = getRegisteredUser();
        // The inner parentheses keep the address OR from binding with the surrounding ANDs, so a
        // single filled address line satisfies just that one clause.
        if (user.getTitle() != null && !user.getTitle().isEmpty() &&
            user.getDob() != null && !user.getDob().isEmpty() &&
            (user.getAddress1() != null && !user.getAddress1().isEmpty() ||
             user.getAddress2() != null && !user.getAddress2().isEmpty()) &&
            user.getSuburb() != null && !user.getSuburb().isEmpty() &&
            user.getState() != null && !user.getState().isEmpty() &&
            user.getPostcode() != null && !user.getPostcode().isEmpty()) {

            isProfileIncomplete = false;
        }

        if(isProfileIncomplete) {
            parent.setVisibility(View.VISIBLE);
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        boolean isSelected;
        // Each header case follows the same pattern: toggle the matching sub-menu, then invert the
        // header's own selected flag, so the two flip together on every tap. Ids with no case here
        // do nothing.
        switch (v.getId()) {
            case R.id.accountDetailMenu:
                toggleMenuVisibility(accountDetailSubMenu);
                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                break;

            case R.id.accountDetailOption:
                // Editing account details needs the network; when offline the user gets a toast
                // and stays on this screen.
                if(NetworkUtils.isConnected(context)) {
                    changeFragment(new UpdateAccountFragment(), getString(R.string.account_details_toolbar_title));
                } else {
                    showToast(getString(R.string.internet_connection_msg));
                }
                break;

            case R.id.changePasswordOption:
                changeFragment(new ChangePasswordFragment(), getString(R.string.change_password_toolbar_title));
                break;

            case R.id.notificationsMenu:
                toggleMenuVisibility(notificationsSubMenu);
                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                break;

            case R.id.wifiSettingsMenu:
                toggleMenuVisibility(wifiSettingsSubMenu);
                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                break;

            case R.id.emailLogOption:
                // Three log file names come from static fields on UNWifiApp; each one is passed
                // through AppUtils.createFileInSDCard and attached to a single email addressed to
                // the email_2 string resource.
                final String storageCardFileName = UNWifiApp.locationDataFileName;
                final String internalMemoryFileName = UNWifiApp.locationLogFileName;
                final String hotspotLog = UNWifiApp.hotspotLogFileName;

                final AppUtils.EmailComposer composer = new AppUtils.EmailComposer()
                        .addRecipients(getString(R.string.email_2))
                        .setSubject("Location Log")
                        .setBody("Location logs are in attachment.")
                        .addAttachment(AppUtils.createFileInSDCard(storageCardFileName))
                        .addAttachment(AppUtils.createFileInSDCard(internalMemoryFileName))
                        .addAttachment(AppUtils.createFileInSDCard(hotspotLog));

                // Hands the finished message to sendEmail with the fragment's context; nothing
                // here waits for or checks the result.
                composer.sendEmail(context);
                break;

            case R.id.distanceUnitsOption:
                // This option opens the global Wi-Fi settings fragment.
                changeFragment(new GlobalWifiSettingsFragment(), getString(R.string.global_wi_fi_settings));
                break;

            case R.id.sosAlertMenu:
                toggleMenuVisibility(sosAlertSubMenu);
                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                break;

            case R.id.nominatedContactsOption:
                changeFragment(new EmergencyContactsFragment(), getString(R.string.emergency_contacts));
                break;
            case R.id.tripDetailsOption:
                changeFragment(new TripsListFragment(), getString(R.string.manage_trips));
                break;
            case R.id.sosSettingsOption:
                changeFragment(new SosSettingsFragment(), getString(R.string.sos_alert_settings));
                break;
            case R.id.customiseMessagesOption:
                changeFragment(new CustomiseMessageFragment(), getString(R.string.customise_message));
                break;

            case R.id.loginSettingsMenu:
                toggleMenuVisibility(loginSettingsSubMenu);
                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                break;

            case R.id.appInfoMenu:
                toggleMenuVisibility(appInfoSubMenu);
                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                break;

            case R.id.checkUpdateOption:
                // Update checks run in their own activity, started from the host context, instead
                // of replacing this fragment.
                Intent updateActivity = new Intent(context, UpdateActivity.class);
                context.startActivity(updateActivity);
                break;
            case R.id.rateAppOption:
                // Delegates to AppUtils to open this app's store listing.
                AppUtils.openAppInPlayStore(context);
                break;
            case R.id.aboutAppMenu:
                changeFragment(new AboutFragment(), getString(R.string.about_app_toolbar_title));
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK refreshes the host: the side bar menu is rebuilt and
        // the account holder data is fetched again. Any other code, or a cancelled result, is
        // ignored.
        final int TOKEN_EXPIRED_REQUEST_CODE = 1;

        if (requestCode == TOKEN_EXPIRED_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ((MainActivity)context).updateSideBarMenu();
            ((MainActivity) context).getAccountHolderData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.settings_layout_new, container, false);


        //Option
        CustomFontTextView changePasswordOption = (CustomFontTextView) layout.findViewById(R.id.changePasswordOption);
        CustomFontTextView checkUpdateOption = (CustomFontTextView) layout.findViewById(R.id.checkUpdateOption);
        CustomFontTextView rateAppOption = (CustomFontTextView) layout.findViewById(R.id.rateAppOption);
        CustomFontTextView accountDetailOption = (CustomFontTextView) layout.findViewById(R.id.accountDetailOption);
        CustomFontTextView notificationsOption = (CustomFontTextView) layout.findViewById(R.id.notificationsOption);
        CustomFontTextView stayLogInOption = (CustomFontTextView) layout.findViewById(R.id.stayLogInOption);
        CustomFontTextView nominatedContactsOption = (CustomFontTextView) layout.findViewById(R.id.nominatedContactsOption);
        CustomFontTextView tripDetailsOption = (CustomFontTextView) layout.findViewById(R.id.tripDetailsOption);
        CustomFontTextView sosSettingsOption = (CustomFontTextView) layout.findViewById(R.id.sosSettingsOption);
        CustomFontTextView customiseMessagesOption = (CustomFontTextView) layout.findViewById(R.id.customiseMessagesOption);
        CustomFontTextView emailLogOption = (CustomFontTextView) layout.findViewById(R.id.emailLogOption);
        CustomFontTextView distanceUnitsOption = (CustomFontTextView) layout.findViewById(R.id.distanceUnitsOption);

        LinearLayout accountDetailMenu = (LinearLayout) layout.findViewById(R.id.accountDetailMenu);
        LinearLayout notificationsMenu = (LinearLayout) layout.findViewById(R.id.notificationsMenu);

        accountDetailSubMenu = (LinearLayout) layout.findViewById(R.id.accountDetailSubMenu);
        notificationsSubMenu = (RelativeLayout) layout.findViewById(R.id.notificationsSubMenu);

        LinearLayout wifiSettingsMenu = (LinearLayout) layout.findViewById(R.id.wifiSettingsMenu);

        LinearLayout loginSettingsMenu = (LinearLayout) layout.findViewById(R.id.loginSettingsMenu);
        loginSettingsSubMenu = (RelativeLayout) layout.findViewById(R.id.loginSettingsSubMenu);
        LinearLayout appInfoMenu = (LinearLayout) layout.findViewById(R.id.appInfoMenu);
        appInfoSubMenu = (LinearLayout) layout.findViewById(R.id.appInfoSubMenu);
        LinearLayout aboutAppMenu = (LinearLayout) layout.findViewById(R.id.aboutAppMenu);

        LinearLayout sosAlertMenu = (LinearLayout) layout.findViewById(R.id.sosAlertMenu);
        sosAlertSubMenu = (LinearLayout) layout.findViewById(R.id.sosAlertSubMenu);
        wifiSettingsSubMenu = (LinearLayout) layout.findViewById(R.id.wifiSettingsSubMenu);

        //Option OnClick
        accountDetailOption.setOnClickListener(this);
        // Every header and option shares this fragment as its listener, so each tap lands in
        // onClick's switch on the view id.
        accountDetailMenu.setOnClickListener(this);
        notificationsMenu.setOnClickListener(this);
        loginSettingsMenu.setOnClickListener(this);
        appInfoMenu.setOnClickListener(this);

        changePasswordOption.setOnClickListener(this);
        checkUpdateOption.setOnClickListener(this);
        rateAppOption.setOnClickListener(this);
        notificationsOption.setOnClickListener(this);
        stayLogInOption.setOnClickListener(this);
        aboutAppMenu.setOnClickListener(this);
        wifiSettingsMenu.setOnClickListener(this);
        nominatedContactsOption.setOnClickListener(this);
        tripDetailsOption.setOnClickListener(this);
        sosSettingsOption.setOnClickListener(this);
        customiseMessagesOption.setOnClickListener(this);

        sosAlertMenu.setOnClickListener(this);
        emailLogOption.setOnClickListener(this);
        distanceUnitsOption.setOnClickListener(this);

        // switches
        final SwitchCompat notificationsSwitch = (SwitchCompat)layout.findViewById(R.id.notificationsSwitch);
        final SwitchCompat loginSettingsSwitch = (SwitchCompat)layout.findViewById(R.id.loginSettingsSwitch);

        // The switches are seeded from AppPreferences before their listeners are attached, so
        // these setChecked calls fire no listener and write nothing back.
        loginSettingsSwitch.setChecked(AppPreferences.isStayLoggedInEnabled(context));
        notificationsSwitch.setChecked(AppPreferences.isPushNotificationEnabled(context));

        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the new state straight to preferences; nothing else changes
                // here.
                AppPreferences.enablePushNotifications(context, isChecked);
            }
        });

        loginSettingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning stay-logged-in on copies the in-memory login response and registered
                // user into preferences. Turning it off instead reloads app.registeredUser from
                // preferences. In both cases the new flag is saved last, through
                // saveStayLogInValue.
                UNWifiApp app = getApp();
                if(isChecked) {
                    AppPreferences.saveLoginResponse(context, app.getLoginResponse());
                    AppPreferences.storeRegisteredUserInfo(context, app.getRegisteredUser());
                }
                else {
                    app.registeredUser = AppPreferences.getRegisteredUserInfo(context);
                }
                app.saveStayLogInValue(isChecked);
            }
        });

        LinearLayout profileCompleteLayout = (LinearLayout)layout.findViewById(R.id.profileCompleteLayout);
        // Runs once per view creation, so the prompt reflects the user as of that moment and is
        // not refreshed on resume.
        updateProfileCompleteVisibility(profileCompleteLayout);

        return layout;
    }

    @Override
    public void onResume() {
        // Each time the screen returns, the host toolbar shows a back icon with the settings
        // title, and the soft keyboard is hidden.
        super.onResume();
        ((MainActivity)context).showBackIconOnToolBar(getString(R.string.settings_toolbar_title));
        hideKeyboard();
    }

}
