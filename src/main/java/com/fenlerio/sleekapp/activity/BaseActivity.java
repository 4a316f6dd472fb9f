/*
 * Base activity that gives subclasses shortcuts: keyboard hiding and toasts go through the
 * application object, cast to UNWifiApp by getApp, and the connectivity check uses NetworkUtils.
 */
package com.fenlerio.sleekapp.activity;

import android.support.v7.app.AppCompatActivity;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.utils.NetworkUtils;

public class BaseActivity extends AppCompatActivity {

    protected UNWifiApp getApp(){
        return (UNWifiApp) getApplicationContext();
    }

    protected void hideKeyboard() {
        getApp().hideKeyboard(this);
    }

    protected boolean internetAvailable() {
        return NetworkUtils.isConnected(this);
    }

    protected void showToast(String message){
        getApp().showToast(message);
    }

}
