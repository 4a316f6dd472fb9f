/*
 * Lists the user's emergency contacts so that one can be picked for message customisation. Loading
 * starts in showData, which injects the presenter, registers this fragment as its view and
 * requests the contacts. provideData stores the returned list and sets a new adapter, whose row
 * click opens EditCustomiseMessageFragment. The locked-feature case is handled by passing the
 * customiseMsgLayout view to handleFeatureLockedView.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.GetEmergencyContactResponse;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;
import com.fenlerio.sleekapp.view.DataView;

import java.util.List;

/**
 * Screen listing emergency contacts whose message can be customised
 */
public class CustomiseMessageFragment extends FeatureLockedFragment implements DataView<GetEmergencyContactResponse> {

    private RecyclerView recyclerView;

    /**
     * Injected in showData rather than onCreateView, so it stays null until showData has run.
     */
    EmergencyContactsPresenter contactsPresenter;

    /**
     * Holds either the API's list or, when that list is empty, the registered user's stored list.
     * The adapter is given this same reference.
     */
    private List<EmergencyContact> emergencyContacts;

    /**
     * A new adapter is set on each successful response. A selected contact opens
     * EditCustomiseMessageFragment with it under selected_emergency_contact.
     */
    private void setupAdapter() {

        recyclerView.setAdapter(new EmergencyContactAdapter(emergencyContacts, context) {
            @Override
            public void contactRowSelected(EmergencyContact contact) {

                // Open contact to customise message
                EditCustomiseMessageFragment editCustomiseMessageFragment = new EditCustomiseMessageFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("selected_emergency_contact", contact);
                editCustomiseMessageFragment.setArguments(bundle);
                changeFragment(editCustomiseMessageFragment, getString(R.string.customise_message));
            }
        });
    }

    private void bindViews(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.ecList);

        // Handle feature lock error
        View featureLockedView = rootView.findViewById(R.id.customiseMsgLayout);
        handleFeatureLockedView(rootView, featureLockedView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View rootView = inflater.inflate(R.layout.customise_msg_fragment_layout, null);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on every resume, including when coming back from the edit screen.
        hideKeyboard();
        ((MainActivity) context).showOnlyBackIconOnToolBar(getString(R.string.customise_message));
    }

    @Override
    public void provideData(GetEmergencyContactResponse contactResponse) {

        // Responses are ignored once the fragment is detached. A code of 0 succeeds, any other
        // code shows the server's message, and a null response shows the generic error.
        if (isAdded()) {
            if (contactResponse != null) {
                if (contactResponse.getResponseCode() == 0) {
                    // Fall back to the registered user's contacts when the API returns none...
                    if (contactResponse.getEmergencyContactList().isEmpty())
                        emergencyContacts = getRegisteredUser().getEmergencyContactList();
                    else
                        emergencyContacts = contactResponse.getEmergencyContactList();

                    setupAdapter();
                } else {
                    showToast(contactResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void showData() {

        getComponent().inject(this);

        contactsPresenter.setView(this);
        // setView must come before getEmergencyContacts so the response has a view to reach.
        contactsPresenter.getEmergencyContacts();
    }
}
