/*
 * Runs the human-verification step of a login. On entry it subscribes a listener for
 * HumanVerifyEvent and launches the captcha activity, then turns the captcha outcome into the next
 * state-machine event. A success result rebuilds a LoginEvent from the LoginDataEvent payload. A
 * failed or timed-out result, a missing captcha activity, or the state's own timeout each
 * broadcast a captcha connection event and post a LoginFailedEvent through notifyLoginFailed. The
 * listener is subscribed in onEnter and removed in onExit, so it only receives results while the
 * state is active.
 */
package com.sollevel.conn.states;

import android.content.Intent;
import android.util.Log;

import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.HumanVerifyEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.state.LoginDataEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.eventbus.EventBus;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.smcui.captcha.CaptchaActivity;
import com.smcui.captcha.OnCaptchaResultCallback.CaptchaResult;

public class HumanVerifyState extends ConnectionState
{
    /**
     * Created anew on each onEnter and kept in this field so that onExit unsubscribes the same
     * instance it subscribed.
     */
    private CaptchaListener captchaListener;
    private static String LOG_TAG = "OM.HumanVerifyState";

    private class CaptchaListener extends EventSubscriber<HumanVerifyEvent>
    {
        @Override
        public void onEvent(HumanVerifyEvent event)
        {
            // The payload is read when the result arrives, not when the listener was created, and
            // it must be a LoginDataEvent. All three branches take the network, mode and
            // credentials from it.
            LoginDataEvent loginPayload = (LoginDataEvent) getPayload();
            WlanNetwork network = (WlanNetwork) loginPayload.getNetwork();
            ConnectionMode connectionMode = loginPayload.getConnectionMode();

            CaptchaResult result = event.getResult();
            // Only SUCCESS, FAILED and TIMEOUT are matched; any other CaptchaResult value posts
            // nothing and leaves the state waiting.
            if (result == CaptchaResult.SUCCESS)
            {
                // create the LoginEvent and post to state machine
                Log.i(LOG_TAG, "received captcha success");
                // The login is rebuilt from the same payload fields, including the AmIOn result
                // and pre-auth probe response. The event also carries this state's accumulator and
                // the DS-after-AmIon flag, so the login continues with the data already gathered.
                LoginEvent loginEvent = new LoginEvent(connectionMode, network, loginPayload.getCredentials(), loginPayload.getAmIOnResult(), loginPayload.getPreAuthProbeResponse());
                loginEvent.setAccumulator(accumulator);
                loginEvent.setDSLoginAfterAmIon(loginPayload.isDSLoginAfterAmIon());
                postEvent(loginEvent);
            }
            else if (result == CaptchaResult.FAILED)
            {
                // broadcast CAPTCHA_FAILED and post the login failure
                Log.i(LOG_TAG, "received, captcha failed");
                broadcastConnectionEvent(ConnectionEventType.CAPTCHA_FAILED, network);
                // FAILED reports code 26006 while TIMEOUT reports 26007. The code becomes both the
                // connection status and the LoginFailedEvent result.
                notifyLoginFailed(26006, connectionMode, network, isCredentialsFromApi(loginPayload));
            }
            else if (result == CaptchaResult.TIMEOUT)
            {
                // broadcast CAPTCHA_TIMEOUT and post the login failure
                Log.i(LOG_TAG, "received, captcha timeout");
                broadcastConnectionEvent(ConnectionEventType.CAPTCHA_TIMEOUT, network);
                notifyLoginFailed(26007, connectionMode, network, isCredentialsFromApi(loginPayload));
            }
        }
    }

    public HumanVerifyState(ConnectionManager connMgr)
    {
        super("HumanVerifyState", connMgr);
    }

    private void notifyLoginFailed(int loginResult, ConnectionMode connectionMode, WlanNetwork network, boolean isCredentialsFromApi)
    {
        // The status is set before the event is posted, so whatever handles the failure already
        // sees status 0 with this result code.
        setConnectionStatus(0, loginResult);

        // The failure is always tagged AuthMethod.FLT1 and passes null as the fifth argument,
        // whatever method the login used.
        LoginFailedEvent failedEvent = new LoginFailedEvent(loginResult, AuthMethod.FLT1, connectionMode, network, null, isCredentialsFromApi);
        failedEvent.setAccumulator(accumulator);
        postEvent(failedEvent);
    }

    private boolean isCredentialsFromApi(LoginDataEvent payload)
    {
        // Defaults to false when the payload carries no credentials.
        boolean isCredentialsFromApi = false;
        ConnectionCredentials connCredentials = payload.getCredentials();
        if (connCredentials != null) {
            isCredentialsFromApi = connCredentials.isCredentialsFromAPI();
        }

        return isCredentialsFromApi;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // The listener is subscribed before the activity starts, so a result posted by the captcha
        // screen cannot arrive ahead of the subscription.
        captchaListener = new CaptchaListener();

        EventBus.getInstance().subscribe(HumanVerifyEvent.class, captchaListener);

        LoginDataEvent loginPayload = (LoginDataEvent) getPayload();
        WlanNetwork network = null;
        // Falls back to an empty SSID when there is no payload or network; the captcha launch
        // still goes ahead.
        String ssid = "";
        if (loginPayload != null)
        {
            network = (WlanNetwork) loginPayload.getNetwork();
            if (network != null)
            {
                ssid = network.getSSID();
            }
        }

        Intent intent = new Intent("com.smcui.captcha.action.LAUNCH");
        // resolveActivity returns null when nothing on the device handles the launch action, and
        // that result decides between showing the captcha and failing at once.
        boolean doesCaptchaActivityExist = (context.getPackageManager().resolveActivity(intent, 0) != null);
        if (doesCaptchaActivityExist)
        {
            // After the check, setClass makes the intent explicit, so it opens CaptchaActivity
            // directly.
            intent.setClass(context, CaptchaActivity.class);

            intent.putExtra(CaptchaActivity.EXTRA_SSID, ssid);
            intent.putExtra(CaptchaActivity.EXTRA_CALLBACK, new CaptchaCallbackListener());
            intent.putExtra(CaptchaActivity.EXTRA_LOGGER, new SMCUILogger());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity; CLEAR_TOP reuses an existing instance and clears activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        else
        {
            // send failed result to begin login since the captcha activity is not present
            Log.i(LOG_TAG, "captcha activity not present, aborting login");
            // Without a captcha screen the login fails at once, with the same CAPTCHA_FAILED
            // broadcast and 26006 code as a failed captcha.
            ConnectionMode connectionMode = loginPayload.getConnectionMode();
            broadcastConnectionEvent(ConnectionEventType.CAPTCHA_FAILED, network);
            notifyLoginFailed(26006, connectionMode, network, isCredentialsFromApi(loginPayload));
        }
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Unsubscribing here stops a captcha result that arrives after the state is left from
        // posting a login or failure event.
        EventBus.getInstance().unsubscribe(captchaListener);
    }

    @Override
    public void onTimeout()
    {
        // callback to state machine
        super.onTimeout();

        // the captcha activity did not return a result in time, treat it as a failure
        Log.i(LOG_TAG, "Captcha Timeout occured");
        // send CAPTCHA_TIMEOUT command to cui
        LoginDataEvent loginPayload = (LoginDataEvent) getPayload();
        // A state-machine timeout is reported exactly like a TIMEOUT result: CAPTCHA_TIMEOUT is
        // broadcast and login fails with 26007.
        WlanNetwork network = (WlanNetwork) loginPayload.getNetwork();
        ConnectionMode connectionMode = loginPayload.getConnectionMode();
        broadcastConnectionEvent(ConnectionEventType.CAPTCHA_TIMEOUT, network);
        notifyLoginFailed(26007, connectionMode, network, isCredentialsFromApi(loginPayload));
    }
}
