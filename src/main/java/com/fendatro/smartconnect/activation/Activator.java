/*
 * Runs one token activation: activate builds a main-looper Handler that turns ActivationManager's
 * message codes into ActivationListener calls, then has ActivationManager post the stored token to
 * the configured activation server with that handler. Final codes, success or failure, first save
 * an activation log bundle and then notify the listener; progress codes only notify.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendatro.smartconnect.SmartConnectManager;
import com.sollevel.config.ConfigManager;
import com.sollevel.jsonlog.JsonLogCollector;
import com.sollevel.jsonlog.activation.ActivationLogger;

/**
 * Activates the SDK with an ACA token: ActivationManager posts the token to the activation
 * server, and its progress and result codes come back to the ActivationListener on the main
 * thread.
 */
public class Activator {

    /**
     * Fixed at construction, so every activate call on this object sends the same token.
     */
    private final String token;

    public Activator(String token) {
        this.token = token;
    }

    /**
     * Handler codes of ActivationManager: 1 (request sent) and 2 (download started) are progress,
     * 4 is success, and every other code (-1, -2, 201 to 211) is a failure with its message.
     * Success and failure both save the SDK logs as an activation log bundle, which is then
     * uploaded.
     * Throws SmartConnectException when SmartConnectManager is not initialized.
     */
    public void activate(final ActivationListener listener) {
        // Read first, so an uninitialized SDK throws before any request is sent.
        final Context context = SmartConnectManager.getContext();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    case 2:
                        listener.onPostProgress();
                        break;
                    case 4:
                        // Logs are saved before the callback, so the bundle is written even if the
                        // listener throws.
                        collectActivationLogs(context);
                        listener.onSuccess();
                        break;
                    default:
                        collectActivationLogs(context);
                        // msg.obj is cast to String, so any other object type there throws
                        // ClassCastException on the main thread.
                        listener.onFail(msg.what, (String) msg.obj);
                        break;
                }
            }
        };
        String url = ConfigManager.getInstance(context).getSdkActivationServerURL();
        ActivationManager.getInstance(context).startTokenActivation(url, token, handler);
    }

    /**
     * Uses the same increment, collect and reset order as SmartConnectManager.extractLogs, but
     * with the activation logger and the "activation" bundle type.
     */
    private static void collectActivationLogs(Context context) {
        ActivationLogger.incrementCounter();
        JsonLogCollector.getInstance(context).collectLogs("activation", ActivationLogger.getTransactionId());
        ActivationLogger.resetTransactionId();
    }

    public interface ActivationListener {

        void onSuccess();

        void onFail(int code, String message);

        void onPostProgress();
    }
}
