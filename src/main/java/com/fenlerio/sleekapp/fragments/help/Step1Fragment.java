/*
 * The page is inflated through inflateStep, which Step2Fragment reuses by subclassing. The Next
 * button sends one local broadcast whose action is the next_button_callback_manager string. A
 * boolean extra named by the step string tells the listener which step to show.
 */
package com.fenlerio.sleekapp.fragments.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;

/**
 * Step 1 of the how-it-works guide. Its Next button asks HowItWorksFragment, through a local
 * broadcast, to move its pager to step two.
 */
public class Step1Fragment extends BaseFragment {

    /**
     * Inflates a step page whose Next button broadcasts the given step extra (Step2Fragment uses
     * it too).
     */
    View inflateStep(LayoutInflater inflater, int layoutId, final int nextStepExtra) {
        // Inflated with no parent, so the host that adds the page applies its layout params.
        View v = inflater.inflate(layoutId, null);
        v.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getString(R.string.next_button_callback_manager));
                // The extra key is read from the string resource id passed in, so the receiver
                // must look up the same resource to match it.
                intent.putExtra(getString(nextStepExtra), true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateStep(inflater, R.layout.help_step_one, R.string.step_2_callback);
    }
}
