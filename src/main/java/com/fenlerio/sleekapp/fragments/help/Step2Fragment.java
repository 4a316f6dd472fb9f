/*
 * Reuses Step1Fragment's inflateStep with its own layout and the step-three extra, so onCreateView
 * is the only thing that differs.
 */
package com.fenlerio.sleekapp.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;

/**
 * Step 2 of the how-it-works guide. Its Next button asks HowItWorksFragment, through a local
 * broadcast, to move its pager to step three.
 */
public class Step2Fragment extends Step1Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces Step1Fragment's page entirely without calling super.
        return inflateStep(inflater, R.layout.help_step_two, R.string.step_3_callback);
    }
}
