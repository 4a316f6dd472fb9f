/*
 * Shows the message held in a static field. Retry sends the local "retry" broadcast and then
 * finishes, so screens listening through LocalBroadcastManager reload while this screen leaves the
 * back stack.
 */
package com.fenlerio.sleekapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;

/**
 * Full-screen error with a Retry button, shown over a screen whose data could not be loaded.
 * Retry sends the local "retry" broadcast, on which the waiting screens load again, and closes.
 */
public class RetryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the caller just before starting this activity; it is the message shown.
     */
    public static String retryMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry);
        ((TextView) findViewById(R.id.retryMessageText)).setText(retryMessage);
        findViewById(R.id.retryButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // LocalBroadcastManager keeps the broadcast inside this app's process; it is sent before
        // finish so the waiting screens are told first.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("retry"));
        finish();
    }
}
