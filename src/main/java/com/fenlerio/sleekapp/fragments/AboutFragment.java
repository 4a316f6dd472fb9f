/*
 * Shows the About screen. It inflates the about layout, fills three text fields with the app
 * version and two fixed version strings, and each time the fragment resumes it sets the toolbar to
 * a back icon with the about title.
 */
package com.fenlerio.sleekapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class AboutFragment extends BaseFragment {

    private void bindVersionInfo(View v) {
        final CustomFontTextView appVersionTV = v.findViewById(R.id.appVersionTV);
        final CustomFontTextView sdkTV = v.findViewById(R.id.sdkTV);
        final CustomFontTextView apiTV = v.findViewById(R.id.apiTV);
        // Only the app version is read at runtime. The SDK and API strings below are literals and
        // have to be edited here by hand whenever they change.
        appVersionTV.setText(AppUtils.getCurrentVersion(context));
        sdkTV.setText("1.7.1.141");
        apiTV.setText("2.2");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.about_app_layout, null);
        bindVersionInfo(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.about_app_toolbar_title));
    }
}
