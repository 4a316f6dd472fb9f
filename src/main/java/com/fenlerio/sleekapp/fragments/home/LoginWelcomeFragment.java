/*
 * Welcome page shown in the home pager to a signed-out user, with a button that opens
 * LoginActivity for a result. The result comes back to this fragment because the fragment started
 * the activity, and it is passed on to the hosting activity.
 */
package com.fenlerio.sleekapp.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;

public class LoginWelcomeFragment extends BaseFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host is cast to MainActivity, so this page can only live inside that activity.
        // Request and result codes pass through unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        ((MainActivity) context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_to_chubb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request code 1: login, result forwarded to MainActivity
                startActivityForResult(new Intent(context, LoginActivity.class), 1);
            }
        });
    }
}
