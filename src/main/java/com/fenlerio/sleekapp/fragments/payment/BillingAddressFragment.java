/*
 * Lets the registered user review and edit a billing address before payment. onCreateView binds
 * five address fields and the checkout button, then fills the fields from the app's registered
 * user. A checkout click needs a network connection and then passing validation; on success the
 * host activity shows payment and the edited address is written back to preferences and to the
 * app's user. The host context is cast to the shop product activity, so the click path works only
 * inside that activity.
 */
package com.fenlerio.sleekapp.fragments.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.ShopProduct;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;

public class BillingAddressFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in bindViews and null until then, so populateFields and the click path both rely on
     * onCreateView having bound them first.
     */
    protected CustomFontEditText address1EditText;
    protected CustomFontEditText address2EditText;
    protected CustomFontEditText suburbEditText;
    protected CustomFontEditText stateEditText;
    protected CustomFontEditText postcodeEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billing_address, container, false);
        bindViews(view);
        populateFields();
        return view;
    }

    /**
     * Copies the stored address into the fields; it must run after bindViews, because the fields
     * are null before it.
     */
    private void populateFields() {
        User user = getApp().getRegisteredUser();
        address1EditText.setText(user.getAddress1());
        address2EditText.setText(user.getAddress2());
        suburbEditText.setText(user.getSuburb());
        stateEditText.setText(user.getState());
        postcodeEditText.setText(user.getPostcode());
    }

    private void bindViews(View view) {
        address1EditText = (CustomFontEditText) view.findViewById(R.id.address1EditText);
        address2EditText = (CustomFontEditText) view.findViewById(R.id.address2EditText);
        suburbEditText = (CustomFontEditText) view.findViewById(R.id.suburbEditText);
        stateEditText = (CustomFontEditText) view.findViewById(R.id.stateEditText);
        postcodeEditText = (CustomFontEditText) view.findViewById(R.id.postCodeEditText);

        // The fragment itself handles this click through onClick.
        FrameLayout proceedButton = (FrameLayout) view.findViewById(R.id.checkOutButton);
        proceedButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkOutButton:
                if (getApp().isNetworkAvailable()) {
                    // Validation runs only when the network is up. A failed check shows its own
                    // toast and neither opens payment nor saves anything.
                    if (validateInput()) {
                        ((ShopProduct)context).showPayment();
                        saveBillingDetails();
                    }
                } else {
                    getApp().showToast(getString(R.string.internet_connection_msg));
                }
                break;
        }
    }

    /**
     * Reads all five fields, including the optional second line and postcode, overwrites the
     * registered user's address, persists it through AppPreferences, then sets the same user back
     * on the app.
     */
    public void saveBillingDetails() {
        User user = getApp().getRegisteredUser();
        user.setAddress1(address1EditText.getText().toString());
        user.setAddress2(address2EditText.getText().toString());
        user.setSuburb(suburbEditText.getText().toString());
        user.setState(stateEditText.getText().toString());
        user.setPostcode(postcodeEditText.getText().toString());
        AppPreferences.storeRegisteredUserInfo(context, user);
        getApp().setRegisteredUser(user);
    }

    /**
     * Checks the required fields in order and reports only the first missing one: address line
     * one, then suburb, then state. Address line two and postcode may be empty. For example, with
     * both suburb and state blank, only the suburb message is shown.
     */
    public boolean validateInput() {
        boolean allow = false;

        getApp().hideKeyboard(context);

        if (address1EditText.isEmpty()) {
            getApp().showToast(getString(R.string.address1_required));
        } else if (suburbEditText.isEmpty()) {
            getApp().showToast(getString(R.string.suburb_required));
        } else if (stateEditText.isEmpty()) {
            getApp().showToast(getString(R.string.state_required));
        } else
            allow = true;
        return allow;
    }
}
