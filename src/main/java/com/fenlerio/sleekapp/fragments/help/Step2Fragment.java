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
 * Step 2 of the how-it-works guide. Its Next button asks HowItWorksFragment, through a local
 * broadcast, to move its pager to step three.
 */
public class Step2Fragment extends BaseFragment {

    private void setupNextButton(View v) {
        v.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getString(R.string.next_button_callback_manager));
                intent.putExtra(getString(R.string.step_3_callback), true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_step_two, null);
        setupNextButton(v);
        return v;
    }
}
