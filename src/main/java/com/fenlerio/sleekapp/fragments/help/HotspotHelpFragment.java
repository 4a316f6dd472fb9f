/*
 * Inflates a help layout whose hotspot button, when tapped, asks the host MainActivity to swap in
 * a HotspotLocatorFragment under the locate-a-hotspot toolbar title.
 */
package com.fenlerio.sleekapp.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;

public class HotspotHelpFragment extends BaseFragment {

    private void setupHotspotButton(View v) {
        FrameLayout view = (FrameLayout) v.findViewById(R.id.viewHotspotButton);

        // A new HotspotLocatorFragment is built on every tap, and the cast inside the listener
        // requires the fragment's context to be a MainActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).changeFragment(new HotspotLocatorFragment(), getString(R.string.locate_a_hotspot_toolbar_title));
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_step_three, null);
        setupHotspotButton(v);
        return v;
    }
}
