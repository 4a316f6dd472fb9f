/*
 * Contact screen with two phone numbers, two email addresses and a live-chat button. onCreateView
 * only inflates the layout. onViewCreated then finds the four contact text views and sets this
 * fragment as the click listener on them and on the chat button. onClick then passes the tapped
 * view's value to callSupport or emailSupport, or opens the Zopim chat activity. onResume sets the
 * toolbar title with the back and side-bar icons.
 */
package com.fenlerio.sleekapp.fragments.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

public class ContactSupportFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each holds the value passed on tap. They are set in onViewCreated, so they are null until
     * the view exists.
     */
    private CustomFontTextView ausNumberText, ausEmailText, nzNumberText, nzEmailText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ausNumber1:
                callSupport(ausNumberText.getValue());
                break;
            case R.id.ausEmail1:
                emailSupport(ausEmailText.getValue());
                break;
            case R.id.nzNumber1:
                callSupport(nzNumberText.getValue());
                break;
            case R.id.nzEmail1:
                emailSupport(nzEmailText.getValue());
                break;
            case R.id.liveChatButton:
                // The chat SDK is initialised with an id from string resources on every chat tap,
                // before the chat activity is started.
                ZopimChat.init(getActivity().getString(R.string.zendesk_id));

                // With no login response the chat opens without visitor details. Otherwise the
                // registered user's email and full name, first and last joined by a space, are
                // given to the SDK before the activity starts.
                if(getApp().getLoginResponse() == null) {
                    startActivity(new Intent(getActivity(), ZopimChatActivity.class));
                } else {
                    String name = getRegisteredUser().getFirstName() + " " + getRegisteredUser().getLastName();
                    ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                            .email(getRegisteredUser().getEmail())
                            .name(name)
                            .build());

                    startActivity(new Intent(getActivity(), ZopimChatActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sos_alerts_contact_layout, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackAndSideBarIcon(getString(R.string.sleek_contact_support));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ausNumberText = (CustomFontTextView) view.findViewById(R.id.ausNumber1);
        ausEmailText = (CustomFontTextView) view.findViewById(R.id.ausEmail1);
        nzNumberText = (CustomFontTextView) view.findViewById(R.id.nzNumber1);
        nzEmailText = (CustomFontTextView) view.findViewById(R.id.nzEmail1);

        ausNumberText.setOnClickListener(this);
        ausEmailText.setOnClickListener(this);
        nzNumberText.setOnClickListener(this);
        nzEmailText.setOnClickListener(this);
        view.findViewById(R.id.liveChatButton).setOnClickListener(this);
    }
}
