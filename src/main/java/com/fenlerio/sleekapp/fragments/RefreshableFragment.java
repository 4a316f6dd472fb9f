/*
 * Subclasses implement refreshScreen, and this base class ties it to the local broadcast with
 * action "retry". Through LocalBroadcastManager, that broadcast reaches only receivers inside this
 * app. The receiver lives from onCreate to onDestroy and calls refreshScreen only while the
 * fragment is added.
 */
package com.fenlerio.sleekapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base for screens that load their content in refreshScreen() and show the retry screen when that
 * fails. The local "retry" broadcast sent by RetryActivity loads them again.
 */
public abstract class RefreshableFragment extends BaseFragment {

    /**
     * Registered from onCreate to onDestroy, because the retry screen covers this one, so it is
     * paused when Retry is pressed.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                refreshScreen();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver, new IntentFilter("retry"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy to match the onCreate registration, so a retry sent while this
        // screen has only lost its view still reaches the receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(retryReceiver);
    }

    /**
     * Loads the screen's content.
     */
    public abstract void refreshScreen();
}
