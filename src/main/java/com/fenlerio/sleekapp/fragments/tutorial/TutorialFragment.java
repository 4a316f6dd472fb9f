/*
 * Shows a tutorial menu with two tappable rows, and the fragment listens for clicks itself.
 * onClick handles only the relativeHowToConnect id, which opens HowItWorksFragment through
 * MainActivity. onResume sets the tutorial toolbar title with the back and side bar icons each
 * time the fragment resumes.
 */
package com.fenlerio.sleekapp.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;

public class TutorialFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_global, null);

        setClickListeners(view);

        return view;
    }

    private void setClickListeners(View view) {
        ((RelativeLayout) view.findViewById(R.id.relativeHowToConnect)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.relativeHowToStarted)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The host context must be a MainActivity, or the cast in this case throws a
            // ClassCastException.
            case R.id.relativeHowToConnect:
                ((MainActivity) context).changeFragment(new HowItWorksFragment(), getString(R.string.how_to_guide_toolbar_title));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is restored when the user returns from a fragment
        // opened above this one.
        showBackAndSideBarIcon(getString(R.string.tutorial_toolbar_title));
    }
}
