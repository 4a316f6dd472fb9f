/*
 * Single-fragment host that picks the page to show from boolean intent extras (terms, privacy
 * policy, acceptable use policy or contact support) and sets the toolbar title to match. The
 * extras are checked in that order, so the first one that is true wins. The chosen fragment
 * replaces whatever is in the container each time onCreate runs.
 */
package com.fenlerio.sleekapp.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.AcceptableUsePolicyFragment;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.PrivacyPolicyFragment;
import com.fenlerio.sleekapp.fragments.TermsFragment;
import com.fenlerio.sleekapp.fragments.support.ContactSupportFragment;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class ViewFragmentActivity extends AppCompatActivity {

    private void showFragment() {
        FrameLayout backButton = (FrameLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BaseFragment fragment = null;
        CustomFontTextView toolbarTitle = (CustomFontTextView) findViewById(R.id.toolbarTitleTextView);
        // Three of the extra keys are read from string resources, so callers must use the same
        // resource strings as keys; the acceptable-use key is a literal.
        if (getIntent().getBooleanExtra(getString(R.string.show_terms_page_chubb), false)) {
            fragment = new TermsFragment();
            toolbarTitle.setText(getString(R.string.terms_toolbar_title_chubb));
        } else if (getIntent().getBooleanExtra(getString(R.string.show_privacy_policy_page_chubb), false)) {
            fragment = new PrivacyPolicyFragment();
            toolbarTitle.setText(getString(R.string.privacy_policy_toolbar_title));
        } else if (getIntent().getBooleanExtra("show_acceptabe_use_policy", false)) {
            fragment = new AcceptableUsePolicyFragment();
            toolbarTitle.setText(getString(R.string.acceptable_use_policy));
        } else if (getIntent().getBooleanExtra(getString(R.string.show_support_page_chubb), false)) {
            fragment = new ContactSupportFragment();
            toolbarTitle.setText(getString(R.string.contact_support));
        }

        // With no matching extra, fragment is still null here and the toolbar title is left
        // unchanged.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss commits even after the activity state has been saved, accepting
        // that the change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_fragment_chubb);
        showFragment();
    }
}
