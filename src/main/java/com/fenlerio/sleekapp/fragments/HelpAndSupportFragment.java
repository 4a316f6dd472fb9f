/*
 * Menu screen that routes each help button to a destination: most open another fragment, one
 * starts a live chat, and one mails device logs. The log path first requests external-storage
 * write permission. sendLogsInEmail then extracts the logs through SmartConnectManager and opens
 * an email composer with the file attached and a fixed template body. Denied permissions go to the
 * presenter, which is injected and given this view in onCreateView.
 */
package com.fenlerio.sleekapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.fendatro.smartconnect.LogExtractListener;
import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.SmartConnectException;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.about.AboutPagerFragment;
import com.fenlerio.sleekapp.fragments.contact.ContactFragment;
import com.fenlerio.sleekapp.fragments.support.ContactSupportFragment;
import com.fenlerio.sleekapp.fragments.tutorial.TutorialFragment;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.ActivityCallbacks;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.File;
import java.util.ArrayList;

public class HelpAndSupportFragment extends BaseFragment implements View.OnClickListener, ActivityCallbacks {

    /**
     * Package-private so the members injector in this package can assign it; it stays null until
     * getComponent().inject runs in onCreateView.
     */
    PermissionsPresenter presenter;

    /**
     * This method initializes ui components
     *
     * @param view parent view
     */
    private void initViews(View view) {
        CustomFontTextView aboutButton = (CustomFontTextView) view.findViewById(R.id.aboutButton);
        CustomFontTextView faqButton = (CustomFontTextView) view.findViewById(R.id.faqButton);
        CustomFontTextView termsButton = (CustomFontTextView) view.findViewById(R.id.termsButton);
        CustomFontTextView privacyPolicyButton = (CustomFontTextView) view.findViewById(R.id.privacyPolicyButton);
        CustomFontTextView tutorialButton = (CustomFontTextView) view.findViewById(R.id.tutorialButton);
        CustomFontTextView logFaultsButton = (CustomFontTextView) view.findViewById(R.id.logFaultsButton);
        CustomFontTextView contactButton = (CustomFontTextView) view.findViewById(R.id.contactButton);
        CustomFontTextView eContactButton = (CustomFontTextView) view.findViewById(R.id.eContactButton);

        aboutButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        tutorialButton.setOnClickListener(this);
        logFaultsButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        eContactButton.setOnClickListener(this);
        // These two buttons are wired without keeping a typed reference.
        view.findViewById(R.id.acceptablePolicyButton).setOnClickListener(this);
        view.findViewById(R.id.liveChatButton).setOnClickListener(this);
    }

    @Override
    public Activity getCurrentActivity() {
        // Implements ActivityCallbacks by returning the host activity, which is null while the
        // fragment is detached.
        return getActivity();
    }

    public void handleDeniedPermissions(ArrayList<String> deniedPermissions) {
        // Forwards the refused permissions to the presenter, so injection must have happened
        // first.
        presenter.handleDeniedPermissions(deniedPermissions);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The MainActivity cases cast context, so this fragment must be hosted by
            // MainActivity.
            case R.id.aboutButton:
                ((MainActivity) context).changeFragment(new AboutPagerFragment(), getString(R.string.about_text));
                break;
            case R.id.faqButton:
                ((MainActivity) context).changeFragment(new ContactFragment(), getString(R.string.faq_toolbar_title));
                break;
            case R.id.termsButton:
                ((MainActivity) context).changeFragment(new TermsFragment(), getString(R.string.terms_toolbar_title));
                break;
            case R.id.privacyPolicyButton:
                ((MainActivity) context).changeFragment(new PrivacyPolicyFragment(), getString(R.string.privacy_policy_toolbar_title));
                break;
            case R.id.acceptablePolicyButton:
                ((MainActivity) context).changeFragment(new AcceptableUsePolicyFragment(), getString(R.string.acceptable_use_policy));
                break;
            case R.id.tutorialButton:
                ((MainActivity) context).changeFragment(new TutorialFragment(), getString(R.string.privacy_policy_toolbar_title));
                break;
            case R.id.logFaultsButton:
                // Requests WRITE_EXTERNAL_STORAGE; logs are extracted only when it is granted, and
                // otherwise the denied list goes to the presenter.
                TedPermission permission = new TedPermission(context);
                permission.setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        sendLogsInEmail();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        handleDeniedPermissions(deniedPermissions);
                    }
                })
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
                break;
            case R.id.contactButton:
                // These two cases use the inherited changeFragment instead of calling MainActivity
                // directly.
                changeFragment(new ContactSupportFragment(), getString(R.string.contact_support));
                break;
            case R.id.eContactButton:
                changeFragment(new EmergencyNumbersFragment(), getString(R.string.emergency_numbers_toolbar_title));
                break;

            case R.id.liveChatButton:
                // The chat SDK is initialised with the id from resources on every tap, before the
                // chat activity starts.
                ZopimChat.init(getActivity().getString(R.string.zendesk_id));
                // With no stored login the chat opens without visitor details. Otherwise the
                // registered user's first and last name, joined by one space, and their email are
                // set first.
                if (getApp().getLoginResponse() == null) {
                    startActivity(new Intent(getActivity(), ZopimChatActivity.class));
                } else {
                    String chatVisitorName = getRegisteredUser().getFirstName() + " " + getRegisteredUser().getLastName();
                    ZopimChat.setVisitorInfo(
                            new VisitorInfo.Builder()
                                    .email(getRegisteredUser().getEmail())
                                    .name(chatVisitorName)
                                    .build());
                    startActivity(new Intent(getActivity(), ZopimChatActivity.class));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the parent's layout params apply
        // and the fragment manager adds the view.
        View view = inflater.inflate(R.layout.help_and_support_new_layout, container, false);
        initViews(view);
        // Injection must come before setView, because presenter is null until inject assigns it.
        getComponent().inject(this);
        presenter.setView(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.help_and_support_menu_title));
    }

    /**
     * This method creates email body to send logs
     *
     * @return email body
     */
    private String buildEmailBody() {
        // Fixed template with blank fields for the user to fill in, followed by support contact
        // lines; no device data is inserted.
        StringBuilder builder = new StringBuilder();
        builder.append("We are sorry about the issue you are experiencing. We will receive your logs and investigate the issue.").append("\n")
                .append("To help us assist you better please provide your details below.").append("\n").append("\n")
                .append("Full Name:").append("\n")
                .append("Best Contact Number:").append("\n")
                .append("Phone Model:").append("\n")
                .append("Android OS Version (Located in Settings > About Phone):").append("\n")
                .append("City you are in:").append("\n")
                .append("Network you are trying to connect to:").append("\n")
                .append("Other notes you may think will help us:").append("\n").append("\n")

                .append("Please attach any screenshots you may have taken of the issue. It will help us in assisting you!").append("\n").append("\n")

                .append("We apologize for any inconvenience caused. If you would like to get in contact with our Acme " +
                        "Support team please give us a call on our support phone numbers listed below or visit www.sim-support.example" +
                        " for our 24 hour online chat system.").append("\n").append("\n")

                .append("Call from Australia: 1300 555 010").append("\n")
                .append("Call from Singapore: 65 (800) 5550100").append("\n")
                .append("Call from Overseas: +61 2 5550 0100").append("\n");
        return builder.toString();
    }

    /**
     * This method extracts the log files and opens the email composer with them attached
     */
    public void sendLogsInEmail() {
        try {
            // The listener receives a success flag and a file path. The email opens only when
            // extraction succeeded and the file exists and is readable; otherwise nothing is
            // shown.
            SmartConnectManager.extractLogs(new LogExtractListener() {
                @Override
                public void onLogExtracted(boolean status, String filePath) {
                    if (status) {
                        File file = new File(filePath);
                        if (file.exists() && file.canRead()) {
                            // Two recipients come from string resources, the subject from
                            // resources, and the body from the template, with the log file as the
                            // only attachment.
                            new AppUtils.EmailComposer()
                                    .addRecipients(getString(R.string.email))
                                    .addRecipients(getString(R.string.email_2))
                                    .setSubject(getString(R.string.log_network_faults_text))
                                    .setBody(buildEmailBody())
                                    .addAttachment(file)
                                    .sendEmail(context);
                        }
                    }
                }
            });
        } catch (SmartConnectException e) {
            // If extraction cannot start, the error is only printed and no email opens.
            e.printStackTrace();
        }
    }
}
