/*
 * Edits the three alert texts (safe, unsafe, unresponsive) of one emergency contact. onCreateView
 * inflates the layout, binds the views and wires the counters and click routing, fills the fields
 * from the contact in the arguments, then injects and attaches the presenter. Save copies the
 * edited texts onto that contact and asks the presenter to update it; provideData gets the
 * response, pops back on success and otherwise shows a message. onResume and onPause switch the
 * window's soft-input mode so that resizing applies only while this screen is shown.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenter;
import com.fenlerio.sleekapp.utils.CharacterCountWatcher;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.BaseResponseView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Fragment to customise the alert messages of an emergency contact
 */
public class EditCustomiseMessageFragment extends BaseFragment implements View.OnClickListener, BaseResponseView {

    private FrameLayout saveButton;

    /**
     * Read through getValue when saving; each field has its own 200-character watcher set up in
     * bindViews.
     */
    private CustomFontEditText safeMsgEdit, unsafeMsgEdit, unresponsiveMsgEdit;

    /**
     * Taken from the arguments in populateFields; saveMessages writes the edited texts onto this
     * same object before sending it.
     */
    private EmergencyContact contact;

    private CustomFontTextView customMsgTitle;

    /**
     * Package-visible so that the injector can write it; it must be set before the save button is
     * tapped.
     */
    EmergencyContactPresenter contactEditorPresenter;

    /**
     * The title is the customise_message_for format filled with the first and last name joined by
     * one space, so first name A and last name B give "A B".
     */
    private void populateFields() {
        // The caller must supply the contact under "selected_emergency_contact". If it is absent,
        // contact is null and the next line throws.
        contact = getArguments().getParcelable("selected_emergency_contact");
        customMsgTitle.setText(String.format(getString(R.string.customise_message_for), contact.getFirstName() + " " + contact.getLastName()));
        safeMsgEdit.setText(contact.getSafeMessage());
        unsafeMsgEdit.setText(contact.getUnsafeMessage());
        unresponsiveMsgEdit.setText(contact.getUnresponsiveMessage());
        // The listener is tied to the activity. It hides the save button while the soft keyboard
        // is visible and shows it again once the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Looks up every view and wires its listeners; it must run before populateFields, which writes
     * into the fields found here. The count labels are final so the watcher callbacks can capture
     * them.
     */
    private void bindViews(View rootView) {
        customMsgTitle = (CustomFontTextView) rootView.findViewById(R.id.customMsgForText);
        safeMsgEdit = (CustomFontEditText) rootView.findViewById(R.id.safeMsgET);
        final CustomFontTextView safeCharLeftText = (CustomFontTextView) rootView.findViewById(R.id.safeMsgCharLeftText);
        unsafeMsgEdit = (CustomFontEditText) rootView.findViewById(R.id.unsafeMsgET);
        final CustomFontTextView unsafeCharLeftText = (CustomFontTextView) rootView.findViewById(R.id.unsafeMsgCharLeftText);
        unresponsiveMsgEdit = (CustomFontEditText) rootView.findViewById(R.id.unresponsiveMsgET);
        final CustomFontTextView unresponsiveCharLeftText = (CustomFontTextView) rootView.findViewById(R.id.unresponsiveMsgCharLeftText);

        saveButton = (FrameLayout) rootView.findViewById(R.id.saveButton);
        // This is the same view as saveButton, and its clicks go to onClick.
        rootView.findViewById(R.id.saveButton).setOnClickListener(this);

        // Setting a click listener makes the scroll view clickable, so taps on its blank space
        // reach onClick.
        NestedScrollView  scroll =  (NestedScrollView )rootView.findViewById(R.id.scrollView);
        // The scroll area, root layout, title, rows and cards all route to onClick, which hides
        // the keyboard first. Tapping outside a field therefore dismisses it.
        scroll.setOnClickListener(this);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.relativeMain);
        relativeLayout.setOnClickListener(this);


        // Each field has its own 200-character limit. Its label shows the remaining count the
        // watcher reports.
        safeMsgEdit.addTextChangedListener(new CharacterCountWatcher(200, new CharacterCountWatcher.CharacterCountListener() {
            @Override
            public void charRemaining(int charLeft) {
                // getString needs the fragment to be attached; the watcher fires only on text
                // changes in this fragment's own fields.
                safeCharLeftText.setText(String.format(getString(R.string.characters_left_text), charLeft));
            }
        }));
        unsafeMsgEdit.addTextChangedListener(new CharacterCountWatcher(200, new CharacterCountWatcher.CharacterCountListener() {
            @Override
            public void charRemaining(int charLeft) {
                unsafeCharLeftText.setText(String.format(getString(R.string.characters_left_text), charLeft));
            }
        }));
        unresponsiveMsgEdit.addTextChangedListener(new CharacterCountWatcher(200, new CharacterCountWatcher.CharacterCountListener() {
            @Override
            public void charRemaining(int charLeft) {
                unresponsiveCharLeftText.setText(String.format(getString(R.string.characters_left_text), charLeft));
            }
        }));
        // The title, rows and cards set below are only tap targets for hiding the keyboard; none
        // of them changes any data.
        customMsgTitle.setOnClickListener(this);
        LinearLayout linearSafe,linearUnSafe,linearUnResponse;
        linearSafe = (LinearLayout) rootView.findViewById(R.id.linearSafe);
        linearUnSafe = (LinearLayout) rootView.findViewById(R.id.linearUnSafe);
        linearUnResponse = (LinearLayout) rootView.findViewById(R.id.linearUnResponse);
        linearSafe.setOnClickListener(this);
        linearUnSafe.setOnClickListener(this);
        linearUnResponse.setOnClickListener(this);
        CardView cardViewSafe, cardViewUnSafe, cardViewUnResponse;
        cardViewSafe = (CardView) rootView.findViewById(R.id.cardViewSafe);
        cardViewUnSafe = (CardView) rootView.findViewById(R.id.cardViewUnSafe);
        cardViewUnResponse = (CardView) rootView.findViewById(R.id.cardViewUnResponsive);
        cardViewSafe.setOnClickListener(this);
        cardViewUnSafe.setOnClickListener(this);
        cardViewUnResponse.setOnClickListener(this);

    }

    /**
     * Takes the text of all three fields whichever one changed, so a save rewrites every message.
     */
    private void saveMessages() {
        // The edited text is written onto the contact object read from the arguments. It is then
        // sent with false, unlike the delete call, which passes true.
        contact.setSafeMessage(safeMsgEdit.getValue());
        contact.setUnsafeMessage(unsafeMsgEdit.getValue());
        contact.setUnresponsiveMessage(unresponsiveMsgEdit.getValue());
        // The outcome is expected in provideData, the BaseResponseView method this fragment
        // offered the presenter through setView.
        contactEditorPresenter.updateContact(contact, false);
    }


    @Override
    public void onClick(View view) {
        // Every click hides the keyboard first, including the save button.
        hideKeyboard();
        // Only saveButton does anything beyond the hideKeyboard already run; any view id not
        // listed falls through with no further effect.
        switch (view.getId()) {

            case R.id.relativeMain:
                hideKeyboard();
                break;

            // Save uses whatever text is in the fields at click time.
            case R.id.saveButton:
                saveMessages();
                break;

            case R.id.customMsgForText:
                hideKeyboard();
                break;

            case R.id.linearSafe:
                hideKeyboard();
                break;

            case R.id.cardViewSafe:
                hideKeyboard();
                break;

            case R.id.linearUnSafe:
                hideKeyboard();
                break;

            case R.id.cardViewUnSafe:
                hideKeyboard();
                break;

            case R.id.linearUnResponse:
                hideKeyboard();
                break;

            case R.id.cardViewUnResponsive:
                hideKeyboard();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout attributes are not resolved
        // against container.
        View rootView = inflater.inflate(R.layout.edit_customise_msg_fragment_layout, null);
        bindViews(rootView);
        // populateFields writes into the views, so bindViews must run first. Injection comes next,
        // so contactEditorPresenter is null until the line below it. setView must precede any
        // save.
        populateFields();
        getComponent().inject(EditCustomiseMessageFragment.this);
        contactEditorPresenter.setView(EditCustomiseMessageFragment.this);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Going back to pan mode undoes the resize mode set in onResume, so other screens do not
        // inherit it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the resize mode and toolbar title are applied
        // again after each pause; the toolbar call casts context to MainActivity, so this fragment
        // works only inside that activity.
        super.onResume();
        // Resize mode shrinks the window above the keyboard so the lower message fields stay
        // reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((MainActivity)context).showOnlyBackIconOnToolBar(getString(R.string.customise_message));
    }

    /**
     * Responses that arrive after the fragment is detached are dropped, because toasts and
     * popBackStack need it attached; a null response falls back to the generic something_wrong
     * text.
     */
    @Override
    public void provideData(BaseResponse baseResponse) {
        // display success and go back
        if (isAdded()) {
            if (baseResponse != null) {
                // Only on code 0 does the screen pop back. On failure it stays, and the typed
                // messages remain in the fields.
                if (baseResponse.getResponseCode() == 0) {
                    showToast(getString(R.string.message_updated_successfully));
                    getFragmentManager().popBackStack();
                } else {
                    // On failure the toast shows the response's own message text rather than a
                    // fixed string.
                    showToast(baseResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }
}
