/*
 * Collects an emergency contact as a step toward activating SOS alerts, then opens
 * AddTripFragment. onViewCreated binds the form, injects the presenter and asks it for the user's
 * existing contacts. provideData then shows either the contact list or the must-nominate prompt
 * together with the form. The form can be filled by hand or from the phone's contacts through
 * onActivityResult, with title, relation and country chosen from popup menus. Continue validates
 * the form and builds an EmergencyContact when the form is visible; otherwise it moves on without
 * one.
 */
package com.fenlerio.sleekapp.fragments.emergencycontact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.GetEmergencyContactResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.DataView;

import java.util.ArrayList;

/**
 * This class is used to show add emergency contacts screen.
 */

public class AddEmergencyContactFragment extends BaseFragment implements View.OnClickListener, DataView<GetEmergencyContactResponse> {

    /**
     * These are toggle rows whose View selected state is their yes/no value. onClick flips that
     * state, onPause saves it and populateContact copies it into the contact.
     */
    private FrameLayout markedSafeLayout;
    private FrameLayout markedUnresponsiveLayout;
    private FrameLayout markedUnSafeLayout;
    private FrameLayout sendLocationLayout;
    private FrameLayout primaryContactLayout;
    /**
     * This is the continue control, made visible by both showContactsList and showMustNominate
     * once the contact list has been fetched.
     */
    private FrameLayout continueButtonLayout;
    private CustomFontEditText firstNameEditText;
    private CustomFontEditText lastNameEditText;
    private CustomFontEditText mobileNumberEditText;
    private CustomFontEditText emailEditText;
    /**
     * These text views act as pickers. The relation and residence texts show placeholder strings
     * until a choice is made, and validateInputs compares against those strings. The title starts
     * empty and is optional.
     */
    private CustomFontTextView relationTypeTextView;
    private CustomFontTextView residenceTextView;
    private CustomFontTextView titleTextView;
    /**
     * showCountry sets this from the chosen country's calling code, and a contact picked in
     * onActivityResult resets it to null.
     */
    private String callingCode;
    /**
     * populateContact creates this on its first call and updates the same instance on later calls.
     */
    private EmergencyContact emergencyContact;
    private LinearLayout contactsAvailableLayout;
    private CustomFontTextView mustNominateTextView;
    private LinearLayout addContactLayout;

    /**
     * Keeps the picker texts and toggle states across onPause and onResume while this fragment
     * instance lives. It is a plain field, not the system saved-instance Bundle, so it is created
     * in onCreate and ends with the instance.
     */
    private Bundle savedState;
    /**
     * This request code starts the contact picker, and onActivityResult uses it to recognise the
     * picker's result.
     */
    private final int contactPickRequestCode = 123;
    /**
     * These are the keys into savedState, one for each saved picker text or toggle.
     */
    private final String relationTypeKey = "relation_type_key";
    private final String countryKey = "country_key";
    private final String titleKey = "title_key";
    private final String markedSafeKey = "marked_safe_key";
    private final String markedUnsafeKey = "marked_unsafe_key";
    private final String markedUnresponsiveKey = "marked_unresponsive_key";
    private final String primaryKey = "primary_key";
    private final String locationKey = "location_key";

    /**
     * The members injector sets this when getComponent().inject(this) runs in onViewCreated. It is
     * package-private so that injector can assign it.
     */
    EmergencyContactsPresenter presenter;


    /**
     * This method is used to populate emergency contact before sending an activation code.
     */
    private void populateContact() {
        // A contact kept from an earlier call is updated in place instead of being replaced.
        if (null == emergencyContact) {
            emergencyContact = new EmergencyContact();
        }
        // The title is optional. A non-empty title is translated through User.titleNameMap, and an
        // empty one leaves any earlier title on the contact unchanged.
        if (!titleTextView.isEmpty()) {
            emergencyContact.setTitle(User.titleNameMap.get(titleTextView.getValue()));
        }
        emergencyContact.setFirstName(firstNameEditText.getValue());
        emergencyContact.setLastName(lastNameEditText.getValue());
        emergencyContact.setMobileNumber(mobileNumberEditText.getValue());
        emergencyContact.setEmail(emailEditText.getValue());
        emergencyContact.setRelationType(relationTypeTextView.getValue());
        // The displayed relation text is mapped to its code through
        // EmergencyContact.relationshipTypes, so the text must be one of that map's keys.
        emergencyContact.setRelationShipTypeCode(EmergencyContact.relationshipTypes.get(relationTypeTextView.getValue()));
        // The country is looked up by its displayed name and stored as its ISO code, so
        // residenceTextView must hold a name known to Country.mapCountryWithName.
        Country country = Country.mapCountryWithName(context).get(residenceTextView.getValue());
        emergencyContact.setCountryOfResidence(country.getIso());
        // The full name is built as the first name, one space, then whatever the last-name field
        // holds.
        emergencyContact.setName(emergencyContact.getFirstName() + " " + emergencyContact.getLastName());
        // The selected states of the toggle rows become the contact's flags.
        emergencyContact.setPrimaryContact(primaryContactLayout.isSelected());
        emergencyContact.setMarkedSafe(markedSafeLayout.isSelected());
        emergencyContact.setMarkedUnResponsive(markedUnresponsiveLayout.isSelected());
        emergencyContact.setMarkedUnSafe(markedUnSafeLayout.isSelected());
        emergencyContact.setSendLocationEnabled(sendLocationLayout.isSelected());

    }

    /**
     * This method is used to set user selected country in all required fields.
     *
     * @param country
     *         user selected country.
     */
    private void showCountry(Country country) {
        // A null country leaves every field as it is.
        if (null != country) {
            residenceTextView.setText(country.getName());
            // The mobile field is replaced with the new country's calling code only when it holds
            // at most 4 characters, for example when it is empty or holds just a calling code. A
            // typed 10-digit number is kept.
            if (mobileNumberEditText.length() <= 4) {
                callingCode = country.getCalling();
                mobileNumberEditText.setText(callingCode);

                //set cursor at the last of the text.
                Selection.setSelection(mobileNumberEditText.getText(), mobileNumberEditText.getText().length());
            }
        }
    }

    /**
     * This method is used to forward user to Activation screen.
     */
    private void goToActivation() {
        // Builds or refreshes emergencyContact from the form, then passes it to AddTripFragment
        // under the key "emergency_contact_for_activation".
        populateContact();
        AddTripFragment addTripFragment = new AddTripFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("emergency_contact_for_activation", emergencyContact);
        addTripFragment.setArguments(bundle);
        changeFragment(addTripFragment, getString(R.string.activate_sos_alerts));
    }

    /**
     * This method is used to validate user inputs.
     *
     * @return true, if successfully validated else false.
     */
    private boolean validateInputs() {
        // The checks run in a fixed order and stop at the first failure, which shows exactly one
        // toast. validationSuccess stays false on every early return and becomes true only after
        // all checks pass.
        boolean validationSuccess = false;
        if (firstNameEditText.isEmpty()) {
            showToast(getString(R.string.enter_first_name));
            return validationSuccess;
        }
        // A true result from minCharValidation or maxCharValidation is treated as a failed check
        // and shows the matching length message naming the field.
        if (firstNameEditText.minCharValidation(2)) {
            showToast(String.format(getString(R.string.min_char_required), getString(R.string.first_name_text)));
            return validationSuccess;
        }

        if (firstNameEditText.maxCharValidation()) {
            showToast(String.format(getString(R.string.max_char_required), getString(R.string.first_name_text)));
            return validationSuccess;
        }


        // The last name is optional, so its length checks run only when something was entered.
        if (!lastNameEditText.isEmpty()) {
            if (lastNameEditText.minCharValidation(2)) {
                showToast(String.format(getString(R.string.min_char_required), getString(R.string.last_name_text)));
                return validationSuccess;
            }
            if (lastNameEditText.maxCharValidation()) {
                showToast(String.format(getString(R.string.max_char_required), getString(R.string.last_name_text)));
                return validationSuccess;
            }

        }
        // The relation and the country count as unset while their text still equals the
        // placeholder string shown before a choice.
        if (relationTypeTextView.getValue().equals(getString(R.string.relationship_type))) {
            showToast(getString(R.string.enter_relation_type));
            return validationSuccess;
        }
        if (residenceTextView.getValue().equals(getString(R.string.country_of_residence))) {
            showToast(getString(R.string.enter_country_of_residence));
            return validationSuccess;
        }
        if (mobileNumberEditText.isEmpty()) {
            showToast(getString(R.string.enter_mobile_number));
            return validationSuccess;
        }
        // A true result from phoneNumberValidation is likewise treated as an invalid number.
        if (mobileNumberEditText.phoneNumberValidation()) {
            showToast(getString(R.string.invalid_phone_number));
            return validationSuccess;
        }

        // The email is optional and its format is checked only when it is non-empty.
        if (!emailEditText.isEmpty()) {
            if (!emailEditText.isValidEmail()) {
                showToast(getString(R.string.enter_valid_email));
                return validationSuccess;
            }

        }

        validationSuccess = true;
        return validationSuccess;
    }

    /**
     * This method is used to show contacts layout.
     */
    private void showContactsList() {
        // Used when the user already has contacts. The form keeps whatever visibility the switch
        // gave it, and Continue becomes available.
        contactsAvailableLayout.setVisibility(View.VISIBLE);
        continueButtonLayout.setVisibility(View.VISIBLE);
        mustNominateTextView.setVisibility(View.GONE);
    }

    /**
     * This method is used to show mustNominateTextView Layout.
     */
    private void showMustNominate() {
        // Used when the user has no contacts. The form is forced visible, so Continue validates it
        // unless the switch later hides it again.
        contactsAvailableLayout.setVisibility(View.GONE);
        mustNominateTextView.setVisibility(View.VISIBLE);
        continueButtonLayout.setVisibility(View.VISIBLE);
        addContactLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker request is handled, and a cancelled pick leaves the form
        // unchanged.
        switch (requestCode) {
            case contactPickRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    String contactId = null;
                    String firstName = null;
                    String email = null;
                    String readnumber = null;

                    Uri uri = data.getData();

                    // The first query reads only the picked contact's _ID. That ID is used later
                    // to fetch the email and phone number through AppUtils.
                    Cursor cursor1 = context.getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
                    if (null != cursor1) {
                        if (cursor1.moveToFirst()) {
                            contactId = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts._ID));
                        }
                        cursor1.close();
                    }
                    // The second query reads all columns of the same URI. For each row, the whole
                    // display name goes into the first-name field, and the email and number found
                    // by the ID overwrite the email and mobile fields.
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (null != cursor) {
                        while (cursor.moveToNext()) {
                            String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            firstName = contactID;

                            int id = Integer.parseInt(contactId);
                            email = AppUtils.getEmail(id, context);
                            readnumber = AppUtils.getPhoneNumber(id, context);
                            firstNameEditText.setText(firstName);
                            emailEditText.setText(email);
                            // The mobile field now receives the contact's own number instead of a
                            // calling code, so callingCode is reset at the same time.
                            callingCode = null;
                            mobileNumberEditText.setText(readnumber);
                        }
                        cursor.close();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden on every tap, before the switch on the view id.
        hideKeyboard();

        switch (view.getId()) {
            case R.id.continueButton:
                // The form's visibility decides the path. When the form is shown, the input must
                // validate and a contact is passed on. When it is hidden, AddTripFragment opens
                // with no arguments.
                if (addContactLayout.getVisibility() == View.VISIBLE) {
                    if (validateInputs()) {
                        goToActivation();
                    }
                } else {
                    changeFragment(new AddTripFragment(), getString(R.string.activate_sos_alerts));
                }

                break;
            case R.id.searchContactButton:

                // Asks for READ_CONTACTS through TedPermission. The system contact picker starts
                // with contactPickRequestCode only when the permission is granted, and a denial
                // does nothing.
                new TedPermission(context)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Intent contactPickerIntent =
                                        new Intent(Intent.ACTION_PICK,
                                                ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(contactPickerIntent, contactPickRequestCode);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            }
                        })
                        .setPermissions(Manifest.permission.READ_CONTACTS)
                        .check();

                break;
            case R.id.titleTextView:
                // The popup lists User.titles and writes the chosen item back into the title text,
                // which populateContact later maps to a title value.
                PopupMenuHelper.showPopUpMenu(context, titleTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String item) {
                        titleTextView.setText(item);
                    }
                }, User.titles);
                break;
            case R.id.relationTypeTextView:
                PopupMenuHelper.showPopUpMenu(context, relationTypeTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String item) {
                        relationTypeTextView.setText(item);
                    }
                }, EmergencyContact.relations);
                break;
            case R.id.residenceTextView:
                // The country popup hands the chosen Country to showCountry, which also prefills
                // the calling code when the mobile field is short.
                PopupMenuHelper.showPopUpMenu(context, residenceTextView, Country.getCountries(context), new PopupMenuHelper.CountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country country) {
                        showCountry(country);
                    }
                });
                break;
            case R.id.primaryContactView:
                // Each tap flips the row's selected state.
                primaryContactLayout.setSelected(!primaryContactLayout.isSelected());
                break;
            case R.id.markedSafeView:
                markedSafeLayout.setSelected(!markedSafeLayout.isSelected());
                // An explanatory dialog appears only when the option is switched on, not when it
                // is switched off.
                if (markedSafeLayout.isSelected()) {
                    new NominateDialog(context, getString(R.string.safe), getString(R.string.nominate_dialog_content_1)).show();
                }
                break;
            case R.id.markedUnresponsiveView:
                markedUnresponsiveLayout.setSelected(!markedUnresponsiveLayout.isSelected());
                if (markedUnresponsiveLayout.isSelected()) {
                    new NominateDialog(context, getString(R.string.unresponsive), getString(R.string.nominate_dialog_content_2)).show();
                }
                break;
            case R.id.markedUnSafeView:
                markedUnSafeLayout.setSelected(!markedUnSafeLayout.isSelected());
                if (markedUnSafeLayout.isSelected()) {
                    new NominateDialog(context, getString(R.string.unsafe), getString(R.string.nominate_dialog_content_3)).show();
                }
                break;
            case R.id.sendLocationView:
                sendLocationLayout.setSelected(!sendLocationLayout.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once for each fragment instance, so values saved in onPause survive when the
        // view is destroyed and recreated while the instance remains.
        savedState = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, and its views are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.add_ec_fragment_layout, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the picker texts and toggle states are saved here.
        savedState.putString(relationTypeKey, relationTypeTextView.getValue());
        savedState.putString(countryKey, residenceTextView.getValue());
        savedState.putString(titleKey, titleTextView.getValue());
        savedState.putBoolean(primaryKey, primaryContactLayout.isSelected());
        savedState.putBoolean(markedSafeKey, markedSafeLayout.isSelected());
        savedState.putBoolean(markedUnresponsiveKey, markedUnresponsiveLayout.isSelected());
        savedState.putBoolean(markedUnsafeKey, markedUnSafeLayout.isSelected());
        savedState.putBoolean(locationKey, sendLocationLayout.isSelected());

    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
        showBackAndCrossIcon(getString(R.string.activate_sos_alerts));
        // On the first resume the bundle has no keys, so each getter falls back to its default:
        // the placeholder texts, an empty title and unselected toggles. When the user returns from
        // the contact picker, this runs after onActivityResult and restores only pickers and
        // toggles, so the picked name, email and number stay.
        if (null != savedState) {
            relationTypeTextView.setText(savedState.getString(relationTypeKey, getString(R.string.relationship_type)));
            // Without a saved country, the registered user's country is looked up in the name map
            // and shown through showCountry, which also prefills the calling code.
            if (savedState.containsKey(countryKey)) {
                residenceTextView.setText(savedState.getString(countryKey, getString(R.string.country_of_residence)));
            } else {
                showCountry(Country.mapCountryWithName(context).get(getRegisteredUser().getCountry()));
            }
            titleTextView.setText(savedState.getString(titleKey, ""));
            primaryContactLayout.setSelected(savedState.getBoolean(primaryKey, false));
            markedSafeLayout.setSelected(savedState.getBoolean(markedSafeKey, false));
            markedUnresponsiveLayout.setSelected(savedState.getBoolean(markedUnresponsiveKey, false));
            markedUnSafeLayout.setSelected(savedState.getBoolean(markedUnsafeKey, false));
            sendLocationLayout.setSelected(savedState.getBoolean(locationKey, false));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwitchCompat switchCompat = view.findViewById(R.id.switchNominateContact);
        addContactLayout = view.findViewById(R.id.addContactLayout);
        // The nominate switch shows or hides the contact form. That visibility is what onClick
        // uses to decide whether Continue validates and sends a contact.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    addContactLayout.setVisibility(View.VISIBLE);
                } else {
                    addContactLayout.setVisibility(View.GONE);
                }
                hideKeyboard();
            }
        });

        // These views must be found here, because onResume runs after onViewCreated and reads and
        // restores them.
        markedSafeLayout = view.findViewById(R.id.markedSafeView);
        markedUnresponsiveLayout = view.findViewById(R.id.markedUnresponsiveView);
        markedUnSafeLayout = view.findViewById(R.id.markedUnSafeView);
        sendLocationLayout = view.findViewById(R.id.sendLocationView);
        primaryContactLayout = view.findViewById(R.id.primaryContactView);
        continueButtonLayout = view.findViewById(R.id.continueButton);
        markedSafeLayout.setOnClickListener(this);
        markedUnresponsiveLayout.setOnClickListener(this);
        markedUnSafeLayout.setOnClickListener(this);
        sendLocationLayout.setOnClickListener(this);
        primaryContactLayout.setOnClickListener(this);
        continueButtonLayout.setOnClickListener(this);
        view.findViewById(R.id.searchContactButton).setOnClickListener(this);
        firstNameEditText = view.findViewById(R.id.firstNameEditText);
        lastNameEditText = view.findViewById(R.id.lastNameEditText);
        mobileNumberEditText = view.findViewById(R.id.mobileNumberEditText);
        emailEditText = view.findViewById(R.id.emailAddressEditText);
        relationTypeTextView = view.findViewById(R.id.relationTypeTextView);
        residenceTextView = view.findViewById(R.id.residenceTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        relationTypeTextView.setOnClickListener(this);
        residenceTextView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);

        // Caps the mobile number at 30 characters. Pasting 35 characters, for example, shows a
        // toast and keeps the first 30. The setText call fires this watcher again, but the length
        // is then 30, so it stops.
        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 30) {
                    showToast(getString(R.string.phone_number_exceeded_msg));
                    mobileNumberEditText.setText(editable.toString().substring(0, 30));
                    //set cursor at the last of the text.
                    Selection.setSelection(mobileNumberEditText.getText(), mobileNumberEditText.getText().length());
                }
            }
        });

        contactsAvailableLayout = view.findViewById(R.id.contactsAvailableLayout);
        mustNominateTextView = view.findViewById(R.id.mustNominateText);

        //Dependency injection
        getComponent().inject(this);
        // presenter is set only once inject has run, so setView must follow it. The answer to
        // getEmergencyContacts arrives later through provideData.
        presenter.setView(this);
        presenter.getEmergencyContacts();
    }

    @Override
    public void provideData(GetEmergencyContactResponse getEmergencyContactResponse) {
        // The answer can arrive after the fragment has left its activity. isAdded skips all UI
        // work in that case.
        if (isAdded()) {
            if (null != getEmergencyContactResponse) {
                // Response code 0 is handled as success, and an empty contact list leads to the
                // must-nominate state.
                if (getEmergencyContactResponse.getResponseCode().intValue() == 0) {
                    if (!getEmergencyContactResponse.getEmergencyContactList().isEmpty()) {
                        showContactsList();
                    } else {
                        showMustNominate();
                    }
                } else {
                    // Any other code shows the message from the response.
                    showToast(getEmergencyContactResponse.getResponseMessage());
                }
            } else {
                // A null response shows a generic error message instead.
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    /**
     * This class is used to show dialog.
     */
    private class NominateDialog extends Dialog {

        /**
         * The title and body text of the dialog, set by the constructor and applied in onCreate.
         */
        private String title;
        private String message;

        private NominateDialog(Context context, String title, String message) {
            super(context);
            this.title = title;
            this.message = message;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title window feature must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.nominate_contact_dialog_layout);
            final CustomFontButton okButton = (CustomFontButton) findViewById(R.id.okButton);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            final FrameLayout crossButton = (FrameLayout) findViewById(R.id.crossButton);

            // Both the OK button and the cross only dismiss the dialog, and the toggle row that
            // opened it stays selected either way.
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            CustomFontTextView title2 = findViewById(R.id.dialogTitle2);
            // This local variable shadows the message field, so the field is read through
            // this.message.
            CustomFontTextView message = findViewById(R.id.dialogContentTextView);
            title2.setText(this.title);
            message.setText(this.message);

            //transparent window background.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }
}
