/*
 * Shows the user's emergency contacts in a list once the SOS feature is unlocked, and lets the
 * user open, nominate or delete contacts. When the subscription is active the base class calls
 * showData, which injects the two presenters, makes this fragment the view of both and requests
 * the contacts. The list reply arrives in provideData(GetEmergencyContactResponse), which stores
 * the contacts and builds a new adapter. A delete goes through a confirmation dialog to the editor
 * presenter. Its reply comes back in provideData(BaseResponse) and, on success, starts a fresh
 * fetch of the list.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.GetEmergencyContactResponse;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenter;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.view.BaseResponseView;
import com.fenlerio.sleekapp.view.DataView;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactsFragment extends FeatureLockedFragment implements DataView<GetEmergencyContactResponse>, BaseResponseView {

    private RecyclerView contactList;

    /**
     * Replaced as a whole by each successful list reply and null until the first one, so the
     * adapter callbacks that read it can only run after setUpAdapter.
     */
    private List<EmergencyContact> contacts;

    EmergencyContactsPresenter contactsPresenter;

    EmergencyContactPresenter contactEditorPresenter;

    private void setUpAdapter() {
        // A new adapter is built for each list reply instead of updating the old one, so the rows
        // always match the latest contacts list.
        contactList.setAdapter(new ContactListAdapter(contacts, context) {

            @Override
            public void contactRowSelected(EmergencyContact contact) {
                NominateContactFragment nominateContactFragment = new NominateContactFragment();
                // A dummy contact opens the nominate screen with no arguments, as for a new
                // contact. A real one is passed under the selected_contact key so that screen gets
                // the contact to edit.
                if (!contact.isDummy()) {
                    Bundle contactBundle = new Bundle();
                    contactBundle.putParcelable("selected_contact", contact);
                    nominateContactFragment.setArguments(contactBundle);
                }
                changeFragment(nominateContactFragment, getString(R.string.emergency_contacts));
            }

            @Override
            public void deleteButtonClicked(int index, final EmergencyContact contact) {
                // The confirmation fills the contact's first and last name into are_you_sure, then
                // adds a blank line and the once_deleted warning. Cancel leaves the contact
                // untouched.
                new DialogUtils.AlertDialogBuilder().createAlertDialog(EmergencyContactsFragment.this.context)
                        .setAlertMessage(String.format(getString(R.string.are_you_sure), contact.getFirstName() + " " + contact.getLastName())+"\n\n"+getString(R.string.once_deleted))
                        .setOKButtonName(getString(R.string.delete))
                        .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                            @Override
                            public void cancelButtonClick() {
                                //do nothing
                            }

                            @Override
                            public void okButtonClick() {
                                // true is used here for deletion. EditCustomiseMessageFragment
                                // passes false when saving edited messages.
                                contactEditorPresenter.updateContact(contact, true);
                            }
                        });
            }

            @Override
            public void nominateContactRowSelected(int index) {
                // With a single row in the adapter the nominate screen opens at once. Otherwise,
                // if the first contact is still a dummy, the user is asked to add that one first.
                if (contactList.getAdapter().getItemCount() == 1) {
                    changeFragment(new NominateContactFragment(), getString(R.string.emergency_contacts));
                } else {
                    if (contacts.get(0).isDummy()) {
                        showToast(getString(R.string.add_first_contact));
                    } else {
                        changeFragment(new NominateContactFragment(), getString(R.string.emergency_contacts));
                    }
                }
            }
        });
    }

    private void bindViews(View rootView){
        // The list view must be bound before handleFeatureLockedView, because that call can go
        // straight on to showData and a reply that uses contactList.
        contactList = (RecyclerView) rootView.findViewById(R.id.ecList);
        handleFeatureLockedView(rootView, rootView.findViewById(R.id.ecListMainLayout));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ec_list_fragment_layout, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
        ((MainActivity)context).showOnlyBackIconOnToolBar(getString(R.string.emergency_contacts));
    }

    @Override
    public void provideData(BaseResponse baseResponse) {
        // display success and update contact list
        if (isAdded()) {
            if (baseResponse != null) {
                // Code 0 means success; any other code shows the server's message as it is. This
                // reply answers the editor presenter, so success triggers a new fetch, which lands
                // in the other provideData.
                if (baseResponse.getResponseCode() == 0) {
                    showToast(getString(R.string.contact_deleted_successfully));
                    contactsPresenter.getEmergencyContacts();
                } else {
                    showToast(baseResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void provideData(GetEmergencyContactResponse baseResponse) {
        if (isAdded()) {
            if (baseResponse != null) {
                if (baseResponse.getResponseCode() == 0) {
                    // An empty server list falls back to a copy of the registered user's own
                    // contact list, so the screen still has rows and later changes to contacts
                    // leave the user's list alone.
                    if (baseResponse.getEmergencyContactList().isEmpty()) {
                        contacts = new ArrayList<>(getRegisteredUser().getEmergencyContactList());
                    } else {
                        contacts = baseResponse.getEmergencyContactList();
                    }
                    setUpAdapter();
                } else {
                    showToast(baseResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void showData() {
        // Injection must come before setView, because the presenter fields are only filled by the
        // component.
        getComponent().inject(EmergencyContactsFragment.this);
        contactsPresenter.setView(EmergencyContactsFragment.this);
        contactEditorPresenter.setView(EmergencyContactsFragment.this);
        contactsPresenter.getEmergencyContacts();
    }
}
