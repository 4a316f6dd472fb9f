/*
 * Shows a form for adding or editing one emergency contact and sends it to a presenter, or hands
 * it to the next step of SOS activation. Arguments decide the mode: a selected_contact parcel
 * turns on editing and fills the form, and nominate_contact_for_activation swaps the save button
 * for a continue button and loads existing contacts so the primary one can prefill the form. The
 * form state lives in the views; onPause copies it into a Bundle and onResume writes it back, and
 * collectFormData turns the views into an EmergencyContact before a save or the activation step.
 * Presenter results come back through the two provideData methods.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.GetEmergencyContactResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenter;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.BaseResponseView;
import com.fenlerio.sleekapp.view.DataView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every form control and as the view handed to both presenters.
 */
public class NominateContactFragment extends BaseFragment implements View.OnClickListener, DataView<GetEmergencyContactResponse>, BaseResponseView {
    private LinearLayout searchContactButton;
    private FrameLayout markedSafeView;
    private FrameLayout markedUnresponsiveView;
    private FrameLayout markedUnSafeView;
    private FrameLayout sendLocationView;
    private FrameLayout primaryContactView;
    private FrameLayout deleteContactButton;
    private FrameLayout customiseMsgButton;
    private CustomFontEditText firstNameEditText;
    private CustomFontEditText lastNameEditText;
    private CustomFontEditText mobileNumberEditText;
    private CustomFontEditText emailAddressEditText;
    private CustomFontTextView relationTypeTextView;
    private CustomFontTextView residenceTextView;
    private CustomFontTextView titleTextView;
    private CustomFontTextView primaryContactText;
    /**
     * Null until a contact is passed in or collectFormData creates one; the same object is then
     * updated in place and reused for save, delete and the customise-message screen.
     */
    private EmergencyContact selectedContact;
    /**
     * Created in onCreate and kept only in memory by this class, so it carries form state across
     * onPause and onResume for as long as this fragment instance lives.
     */
    private Bundle savedState;
    /**
     * Ties the contact picker's result back to onActivityResult.
     */
    private final int contactPickRequestCode = 123;
    /**
     * Set once a contact is passed in; chooses update over add in saveContact and picks the toast
     * text in provideData.
     */
    private boolean isEditing = false;

    /**
     * Keys under which onPause stores each field in savedState.
     */
    private final String relationTypeKey = "relation_type_key";
    private final String countryKey = "country_key";
    private final String titleKey = "title_key";
    private final String markedSafeKey = "marked_safe_key";
    private final String markedUnsafeKey = "marked_unsafe_key";
    private final String markedUnresponsiveKey = "marked_unresponsive_key";
    private final String primaryKey = "primary_key";
    private final String locationKey = "location_key";

    EmergencyContactPresenter contactPresenter;

    EmergencyContactsPresenter emergencyContactsPresenter;

    /**
     * Calling code last prefilled by showCountry.
     */
    private String callingCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh, empty Bundle means the first onResume finds no countryKey and takes the
        // default-country path.
        savedState = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nominate_contact_fragment_layout, null);
        bindViews(view);
        loadSelectedContact();
        // Injection fills contactPresenter, which must happen before setView below; in activation
        // mode bindViews has already injected once to reach emergencyContactsPresenter.
        getComponent().inject(this);
        contactPresenter.setView(this);
        return view;
    }

    /**
     * Puts the form in edit mode when a contact is passed: fills the fields, retitles the header,
     * shows the delete and customise-message buttons and hides contact search. Called from
     * onCreateView and again from the first onResume.
     */
    private void loadSelectedContact() {
        Bundle passedBundle = getArguments();
        if (passedBundle != null){
            if(passedBundle.getParcelable("selected_contact") != null) {
                selectedContact = passedBundle.getParcelable("selected_contact");
                populateForm(selectedContact);
                primaryContactText.setText(getString(R.string.edit_emergency_contact));
                isEditing = true;
                deleteContactButton.setVisibility(View.VISIBLE);
                searchContactButton.setVisibility(View.GONE);
                customiseMsgButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds every control, routes all their clicks to onClick, caps the mobile number length and
     * picks save or continue mode from the arguments.
     */
    private void bindViews(View view) {
        markedSafeView = (FrameLayout) view.findViewById(R.id.markedSafeView);
        markedUnresponsiveView = (FrameLayout) view.findViewById(R.id.markedUnresponsiveView);
        markedUnSafeView = (FrameLayout) view.findViewById(R.id.markedUnSafeView);
        sendLocationView = (FrameLayout) view.findViewById(R.id.sendLocationView);
        primaryContactView = (FrameLayout) view.findViewById(R.id.primaryContactView);

        deleteContactButton = (FrameLayout) view.findViewById(R.id.deleteContactButton);
        FrameLayout activateButton = (FrameLayout) view.findViewById(R.id.continueButton);
        FrameLayout saveButton = (FrameLayout) view.findViewById(R.id.saveButton);
        searchContactButton = (LinearLayout) view.findViewById(R.id.searchContactButton);
        customiseMsgButton = (FrameLayout) view.findViewById(R.id.customiseMsgButton);

        markedSafeView.setOnClickListener(this);
        markedUnresponsiveView.setOnClickListener(this);
        markedUnSafeView.setOnClickListener(this);
        sendLocationView.setOnClickListener(this);
        primaryContactView.setOnClickListener(this);
        deleteContactButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        searchContactButton.setOnClickListener(this);
        customiseMsgButton.setOnClickListener(this);

        firstNameEditText = (CustomFontEditText) view.findViewById(R.id.firstNameEditText);
        lastNameEditText = (CustomFontEditText) view.findViewById(R.id.lastNameEditText);
        mobileNumberEditText = (CustomFontEditText) view.findViewById(R.id.mobileNumberEditText);
        emailAddressEditText = (CustomFontEditText) view.findViewById(R.id.emailAddressEditText);
        relationTypeTextView = (CustomFontTextView) view.findViewById(R.id.relationTypeTextView);
        residenceTextView = (CustomFontTextView) view.findViewById(R.id.residenceTextView);
        titleTextView = (CustomFontTextView) view.findViewById(R.id.titleTextView);
        relationTypeTextView.setOnClickListener(this);
        residenceTextView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        primaryContactText = (CustomFontTextView) view.findViewById(R.id.primaryContactText);

        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trim the number back to 30 characters and keep the cursor at the end
                if (editable.length() > 30) {
                    showToast(getString(R.string.phone_number_exceeded_msg));
                    // setText fires afterTextChanged again, but the trimmed text is exactly 30
                    // characters, so this branch is not re-entered; pasting 35 characters keeps
                    // the first 30.
                    mobileNumberEditText.setText(editable.toString().substring(0, 30));
                    Selection.setSelection(mobileNumberEditText.getText(), mobileNumberEditText.getText().length());
                }
            }
        });

        Bundle bundle = getArguments();
        // In activation mode the continue button replaces save, and existing contacts are fetched
        // so provideData(GetEmergencyContactResponse) can prefill the form.
        if (bundle != null && bundle.getBoolean("nominate_contact_for_activation")){
            activateButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            // Injected here because emergencyContactsPresenter is needed before onCreateView
            // reaches its own inject call.
            getComponent().inject(this);
            emergencyContactsPresenter.setView(this);
            emergencyContactsPresenter.getEmergencyContacts();
        }else{
            saveButton.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
        ((MainActivity)context).showBackAndCrossIconOnToolBar(getString(R.string.emergency_contacts));
        if (savedState != null){
            // Falls back to the prompt string when nothing is stored, which validateForm treats as
            // no relation chosen.
            relationTypeTextView.setText(savedState.getString(relationTypeKey, getString(R.string.relationship_type)));
            // countryKey appears only after onPause has run once.
            if (savedState.containsKey(countryKey)) {
                residenceTextView.setText(savedState.getString(countryKey, getString(R.string.country_of_residence)));
            }else{
                // First display: default to the user's country, then let a passed contact override it
                showCountry(Country.mapCountryWithName(context).get(getRegisteredUser().getCountry()));
                loadSelectedContact();
                // Nothing is stored yet, so the passed contact's title and toggles stay as filled.
                return;
            }
            // Restored title, relation, country and toggles replace whatever loadSelectedContact
            // set, so edits made before leaving survive the return.
            titleTextView.setText(savedState.getString(titleKey, ""));

            primaryContactView.setSelected(savedState.getBoolean(primaryKey, false));
            markedSafeView.setSelected(savedState.getBoolean(markedSafeKey, false));
            markedUnresponsiveView.setSelected(savedState.getBoolean(markedUnresponsiveKey, false));
            markedUnSafeView.setSelected(savedState.getBoolean(markedUnsafeKey, false));
            sendLocationView.setSelected(savedState.getBoolean(locationKey, false));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // getValue results are stored as shown, including any unchosen prompt text, and onResume
        // restores them as they are.
        savedState.putString(relationTypeKey, relationTypeTextView.getValue());
        savedState.putString(countryKey, residenceTextView.getValue());
        savedState.putString(titleKey, titleTextView.getValue());

        savedState.putBoolean(primaryKey, primaryContactView.isSelected());
        savedState.putBoolean(markedSafeKey, markedSafeView.isSelected());
        savedState.putBoolean(markedUnresponsiveKey, markedUnresponsiveView.isSelected());
        savedState.putBoolean(markedUnsafeKey, markedUnSafeView.isSelected());
        savedState.putBoolean(locationKey, sendLocationView.isSelected());
    }

    /**
     * A null country, such as a registered-user country missing from the name map, leaves the form
     * unchanged.
     */
    private void showCountry(Country country){
        if (country != null) {
            residenceTextView.setText(country.getName());
            // Only prefill the calling code while no real number has been typed
            if (mobileNumberEditText.length() <= 4) {
                // Example: an empty field, or one holding a prefix of up to four characters, is
                // replaced with the country's calling code, while a typed number of five or more
                // characters is kept.
                callingCode = country.getCalling();
                mobileNumberEditText.setText(callingCode);
                // Moves the cursor after the prefilled code so typing continues the number.
                Selection.setSelection(mobileNumberEditText.getText(), mobileNumberEditText.getText().length());
            }
        }
    }

    /**
     * Maps the contact's codes back to display text through the title, relationship and ISO lookup
     * maps, the inverse of collectFormData. Toggles are only switched on here, never off, so one
     * already selected stays selected.
     */
    private void populateForm(EmergencyContact contact){
        titleTextView.setText(User.titleIdMap.get(contact.getTitle()));
        firstNameEditText.setText(contact.getFirstName());
        lastNameEditText.setText(contact.getLastName());
        mobileNumberEditText.setText(contact.getMobileNumber());
        emailAddressEditText.setText(contact.getEmail());
        relationTypeTextView.setText(EmergencyContact.relationshipTypeIDs.get(contact.getRelationShipTypeCode()));
        Country country = Country.mapCountryWithISO(context).get(contact.getCountryOfResidence());
        residenceTextView.setText(country.getName());

        if (contact.isPrimaryContact()){
            primaryContactView.setSelected(true);
        }

        if (contact.isMarkedSafe()){
            markedSafeView.setSelected(true);
        }

        if (contact.isMarkedUnResponsive()){
            markedUnresponsiveView.setSelected(true);
        }

        if (contact.isMarkedUnSafe()){
            markedUnSafeView.setSelected(true);
        }

        if (contact.isSendLocationEnabled()){
            sendLocationView.setSelected(true);
        }
    }

    /**
     * Saves only after validation; editing calls updateContact with false, the same call the
     * delete confirmation makes with true.
     */
    private void saveContact(){
        if (validateForm()) {
            collectFormData();
            if (isEditing) {
                contactPresenter.updateContact(selectedContact, false);
            } else {
                contactPresenter.addContact(selectedContact);
            }
        }
    }

    /**
     * Copies every field into selectedContact, creating one if none exists, and turns display
     * strings back into codes through titleNameMap, relationshipTypes and the country-name map.
     * The title keeps its previous value when its view is empty.
     */
    private void collectFormData(){
        if (selectedContact == null){
            selectedContact = new EmergencyContact();
        }
        if (!titleTextView.isEmpty()) {
            selectedContact.setTitle(User.titleNameMap.get(titleTextView.getValue()));
        }
        selectedContact.setFirstName(firstNameEditText.getValue());
        selectedContact.setLastName(lastNameEditText.getValue());
        selectedContact.setMobileNumber(mobileNumberEditText.getValue());
        selectedContact.setEmail(emailAddressEditText.getValue());
        selectedContact.setRelationType(relationTypeTextView.getValue());
        selectedContact.setRelationShipTypeCode(EmergencyContact.relationshipTypes.get(relationTypeTextView.getValue()));
        Country country = Country.mapCountryWithName(context).get(residenceTextView.getValue());
        selectedContact.setCountryOfResidence(country.getIso());
        // Built from the values just set, so an empty last name gives a trailing space, as in
        // "Ann" + " " + "" giving "Ann ".
        selectedContact.setName(selectedContact.getFirstName()+" "+selectedContact.getLastName());

        selectedContact.setPrimaryContact(primaryContactView.isSelected());
        selectedContact.setMarkedSafe(markedSafeView.isSelected());
        selectedContact.setMarkedUnResponsive(markedUnresponsiveView.isSelected());
        selectedContact.setMarkedUnSafe(markedUnSafeView.isSelected());
        selectedContact.setSendLocationEnabled(sendLocationView.isSelected());
    }

    /**
     * Does no validation of its own, so the continue click validates first; the contact travels to
     * AddTripFragment as a parcel rather than being saved here.
     */
    private void openActivationStep(){
        collectFormData();
        AddTripFragment fragment = new AddTripFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_trip_for_activation", true);
        bundle.putParcelable("emergency_contact_for_activation", selectedContact);
        fragment.setArguments(bundle);
        changeFragment(fragment, getString(R.string.activate_sos_alerts));
    }

    /**
     * Returns true only when every check passes and stops at the first failure with a toast; the
     * order is first name, optional last name, relation, country, mobile number, optional email.
     */
    private boolean validateForm(){
        boolean validationResult = false;
        if (firstNameEditText.isEmpty()){
            showToast(getString(R.string.enter_first_name));
        }else if (firstNameEditText.minCharValidation(2)){
            showToast(String.format(getString(R.string.min_char_required), getString(R.string.first_name_text)));
        }else if (firstNameEditText.maxCharValidation()) {
            showToast(String.format(getString(R.string.max_char_required), getString(R.string.first_name_text)));
        }else {
            // The last name is optional, but is checked when given
            if (!lastNameEditText.isEmpty()) {
                if (lastNameEditText.minCharValidation(2)) {
                    showToast(String.format(getString(R.string.min_char_required), getString(R.string.last_name_text)));
                    return validationResult;
                } else if (lastNameEditText.maxCharValidation()) {
                    showToast(String.format(getString(R.string.max_char_required), getString(R.string.last_name_text)));
                    return validationResult;
                }
            }
                // A view still showing its prompt string means nothing was picked from the menu;
                // the country check works the same way.
                if (relationTypeTextView.getValue().equals(getString(R.string.relationship_type))) {
                    showToast(getString(R.string.enter_relation_type));
                } else if (residenceTextView.getValue().equals(getString(R.string.country_of_residence))) {
                    showToast(getString(R.string.enter_country_of_residence));
                } else if (mobileNumberEditText.isEmpty()) {
                    showToast(getString(R.string.enter_mobile_number));
                } else if (mobileNumberEditText.phoneNumberValidation()) {
                    showToast(getString(R.string.invalid_phone_number));
                } else if (!emailAddressEditText.isEmpty() && !emailAddressEditText.isValidEmail()) {
                    showToast(getString(R.string.enter_valid_email));
                } else {
                    validationResult = true;
                }
            }
        return validationResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case contactPickRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The first query fetches only the _ID column of the picked contact, which the
                    // AppUtils lookups below need for email and phone.
                    Cursor cursor =  context.getContentResolver().query(contactData, new String[]{ContactsContract.Contacts._ID}, null, null, null);
                    String id = null;
                    if (cursor.moveToFirst()) {
                        id =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    }
                    cursor.close();
                    // The second query reads the display name from the same URI; each row found
                    // overwrites the name, email and number fields.
                    Cursor c =  context.getContentResolver().query(contactData, null, null, null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            String contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String email = AppUtils.getEmail(Integer.parseInt(id), context);
                            String number = AppUtils.getPhoneNumber(Integer.parseInt(id), context);
                            // The whole display name goes into the first-name field; the last-name
                            // field is left as it was.
                            firstNameEditText.setText(contactName);
                            emailAddressEditText.setText(email);
                            callingCode = null;
                            mobileNumberEditText.setText(number);
                        }
                        c.close();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click before the view id picks the action.
        hideKeyboard();
        switch (view.getId()){
            case R.id.searchContactButton:
                // The contact picker opens only after READ_CONTACTS is granted; a denial does
                // nothing.
                new TedPermission(context)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(pickContact, contactPickRequestCode);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setPermissions(Manifest.permission.READ_CONTACTS)
                        .check();
                break;
            case R.id.titleTextView:
                // The chosen text is written straight into the view; collectFormData later maps it
                // back to a code.
                PopupMenuHelper.showPopUpMenu(context, titleTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String value) {
                        titleTextView.setText(value);
                    }
                }, User.titles);
                break;
            case R.id.saveButton:
                saveContact();
                break;
            case R.id.customiseMsgButton:
                EditCustomiseMessageFragment customiseMessageFragment = new EditCustomiseMessageFragment();
                Bundle bundle = new Bundle();
                // Passes selectedContact without collecting form edits first, so unsaved changes
                // in the form are not included.
                bundle.putParcelable("selected_emergency_contact", selectedContact);
                customiseMessageFragment.setArguments(bundle);
                changeFragment(customiseMessageFragment, getString(R.string.customise_message));
                break;
            case R.id.continueButton:
                if (validateForm()) {
                    openActivationStep();
                }
                break;
            case R.id.relationTypeTextView:
                PopupMenuHelper.showPopUpMenu(context, relationTypeTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String value) {
                        relationTypeTextView.setText(value);
                    }
                }, EmergencyContact.relations);
                break;
            case R.id.residenceTextView:
                PopupMenuHelper.showPopUpMenu(context, residenceTextView, Country.getCountries(context), new PopupMenuHelper.CountrySelectedListener() {
                    @Override
                    public void onCountrySelected(Country country) {
                        showCountry(country);
                    }
                });
                break;
            case R.id.deleteContactButton:
                // Asks for confirmation naming the contact, then sends it through updateContact
                // with true; the button is only shown in edit mode, where selectedContact is set.
                new DialogUtils.AlertDialogBuilder()
                        .createAlertDialog(context)
                        .setAlertMessage(String.format(getString(R.string.are_you_sure), selectedContact.getFirstName()+" "+selectedContact.getLastName())+"\n\n"+getString(R.string.once_deleted))
                        .setOKButtonName(getString(R.string.delete))
                        .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                            @Override
                            public void cancelButtonClick() {

                            }

                            @Override
                            public void okButtonClick() {
                                contactPresenter.updateContact(selectedContact, true);
                            }
                        });
                break;
            case R.id.primaryContactView:
                // Each toggle flips its selected state, which onPause, collectFormData and
                // populateForm read or write.
                primaryContactView.setSelected(!primaryContactView.isSelected());
                break;
            case R.id.markedSafeView:
                markedSafeView.setSelected(!markedSafeView.isSelected());
                // The explaining dialog appears only when the toggle is switched on, not when it
                // is switched off.
                if (markedSafeView.isSelected()){
                    NominateDialog nominateDialog = new NominateDialog(context, getString(R.string.safe), getString(R.string.nominate_dialog_content_1));
                    nominateDialog.show();
                }
                break;
            case R.id.markedUnresponsiveView:
                markedUnresponsiveView.setSelected(!markedUnresponsiveView.isSelected());
                if (markedUnresponsiveView.isSelected()){
                    NominateDialog nominateDialog = new NominateDialog(context, getString(R.string.unresponsive), getString(R.string.nominate_dialog_content_2));
                    nominateDialog.show();
                }
                break;
            case R.id.markedUnSafeView:
                markedUnSafeView.setSelected(!markedUnSafeView.isSelected());
                if (markedUnSafeView.isSelected()){
                    NominateDialog nominateDialog = new NominateDialog(context, getString(R.string.unsafe), getString(R.string.nominate_dialog_content_3));
                    nominateDialog.show();
                }
                break;
            case R.id.sendLocationView:
                sendLocationView.setSelected(!sendLocationView.isSelected());
                break;
        }
    }

    @Override
    public void provideData(BaseResponse response) {
        if (isAdded()){
            if (response != null){
                if (response.getResponseCode() == 0){
                    if (isEditing) {
                        showToast(getString(R.string.contact_updated_successfully));
                    }else{
                        showToast(getString(R.string.contact_saved_successfully));
                    }

                        getFragmentManager().popBackStack();
                }else{
                    showToast(response.getResponseMessage());
                }
            }else{
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void provideData(GetEmergencyContactResponse response) {
        if (isAdded()){
            if (response != null){
                if (response.getResponseCode() == 0){
                    if (!response.getEmergencyContactList().isEmpty()){
                        List<EmergencyContact> contacts = response.getEmergencyContactList();
                        EmergencyContact primaryContact = null;
                        if (contacts.size() > 1){
                            for (EmergencyContact emergencyContact: contacts){
                                if (emergencyContact.isPrimaryContact()){
                                    primaryContact = emergencyContact;
                                    break;
                                }
                            }
                        }else{
                            primaryContact = contacts.get(0);
                        }

                        if (primaryContact != null) {
                            populateForm(primaryContact);
                        }
                    }
                }else {
                    showToast(response.getResponseMessage());
                }
            }else{
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Info dialog shown when markedSafe, markedUnresponsive or markedUnSafe is switched on; its OK
     * and cross buttons both just dismiss it.
     */
    private class NominateDialog extends Dialog{
        private String title;
        private String content;

        private NominateDialog(Context context, String title, String content) {
            super(context);
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.nominate_contact_dialog_layout);

            CustomFontButton okButton = (CustomFontButton) findViewById(R.id.okButton);
            FrameLayout crossButton = (FrameLayout) findViewById(R.id.crossButton);
            CustomFontTextView dialogTitle = (CustomFontTextView) findViewById(R.id.dialogTitle2);
            CustomFontTextView dialogContentText = (CustomFontTextView) findViewById(R.id.dialogContentTextView);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NominateDialog.this.dismiss();
                }
            });
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NominateDialog.this.dismiss();
                }
            });

            dialogTitle.setText(title);
            dialogContentText.setText(content);

            // Clears the default dialog window background so only the layout draws.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
