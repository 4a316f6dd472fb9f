/*
 * Logs off from the network using the authentication method named in the AuthMethodEvent payload,
 * then waits for that method's notification. On entry it broadcasts LOGGING_OUT and calls
 * doLogout. doLogout fetches an authenticator and starts a logoff: GIS, CG and GC use a logoff URL
 * and TLS protocols looked up by network key, DS uses none, and any other method only logs. A GIS
 * or DS notification, whatever its content, leads to sendLogoutCompleteEvent; the other
 * notification hooks do nothing here.
 */
package com.sollevel.conn.states;

import com.sollevel.auth.Authenticator;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.config.LogoffUrlConfig;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.state.AuthMethodEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.util.Logger;
import com.sollevel.network.NetworkManager;
import com.sollevel.config.ServiceConfig;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;

/**
 * Handles Logging-out state for all authenication methods. 
 * Starts the logoff for the payload's authentication method and posts
 * a LogoutCompleteEvent on the method's notification.
 */
public class LoggingOutState extends AuthenticatedState
{
    public LoggingOutState (ConnectionManager connMgr)
    {
        super("LoggingOutState", connMgr);
    }

    /**
     * FHIS, FLT1 and captcha notifications are ignored, so none of them ends this state with a
     * LogoutCompleteEvent.
     */
    @Override
    protected void onFHISAuthNotification(FHISAuthNotification result)
    {
        // no-op
    }

    @Override
    protected void onGisAuthNotification(GisAuthNotification result)
    {
        // Even a null result completes the logout, so the state never stays waiting on a GIS
        // notification.
        if (result == null)
        {
            Logger.e(logTag, "received null gis auth result during logff");
        }
        else
        {
            String logMsg = "";
            int responseCode = result.getResponseCode();
            // Response code 150 only changes the log text; every code posts the completion event.
            if (responseCode == 150)
            {
                logMsg = "GIS logoff success";
            }
            else
            {
                logMsg = String.format("Sending logout succes for unhandled GIS response code= %d", responseCode);
            }
            Logger.i(logTag, logMsg);
        }
        
        sendLogoutCompleteEvent();
    }

    @Override
    protected void onDSAuthNotification(DSAuthNotification result)
    {
        if (result == null)
        {
            Logger.e(logTag, "received null Devicescape auth result during logff");
        }
        else
        {
            String logMsg = "";
            int responseCode = result.getResponseCode();
            // Code 20 is logged as success; any other code is still treated as a completed logout.
            if (responseCode == 20)
            {
                logMsg = "Devicescape logof success";
            }
            else
            {
                logMsg = String.format("Sending logout succes for unhandled Devicescape response code= %d", responseCode);
            }
            Logger.i(logTag, logMsg);
        }
        
        sendLogoutCompleteEvent();
    }

    @Override
    protected void onFLT1AuthNotification(FLT1AuthNotification result)
    {
        // NO-OP - not currently needed
    }

    @Override
    protected void onCaptchaNotification(CaptchaNotification result)
    {
        // NO-OP - not currently needed
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        AuthMethodEvent payloadEvent;
        // With a null payload only an error is logged: no broadcast, no logoff and no completion
        // event from this state.
        payloadEvent = (AuthMethodEvent) super.getPayload();
        if (payloadEvent == null)
        {
            Logger.e(logTag, "received null LoginResultPayload");
        }
        else
        {
            WlanNetwork wlanNet = (WlanNetwork)payloadEvent.getNetwork();
            // POST LOGGING_OUT message notification
            broadcastConnectionEvent(ConnectionEventType.LOGGING_OUT, wlanNet);
            processLogout(payloadEvent);
        }
    }

    /**
     * Protected so that a subclass can change how the payload becomes a logoff.
     */
    protected void processLogout(AuthMethodEvent payload)
    {
        AuthMethod authMethod = payload.getAuthenticationMethod();
        doLogout(authMethod, (WlanNetwork)payload.getNetwork());
    }

    protected void doLogout(AuthMethod authMethod, WlanNetwork wlanNetwork)
    {
        String logMsg = "";
        Authenticator authenticator;
        // The authenticator is fetched before the switch, even for methods that end in the default
        // branch.
        authenticator = AuthenticatorFactory.getAuthenticator(authMethod, context);
        switch (authMethod)
        {
            case GIS:
            case CG:
            case GC:
                // The logoff URL config is loaded fresh on each logout. The URL and the TLS
                // protocols are both looked up by the network's key.
                LogoffUrlConfig logoffConfig = new LogoffUrlConfig();
                logoffConfig.load(context);
                String logoffUrl = logoffConfig.getLogOffUrl(wlanNetwork.networkKey);
                authenticator.setTLSProtocols(ServiceConfig.getInstance().getTLSProtocols(wlanNetwork.networkKey));
                authenticator.logoff(logoffUrl);
                logMsg = String.format("initiated logout for method: %s", authMethod);
                Logger.i(logTag, logMsg);
                break;
            case DS:
                // The DS logoff takes no URL, so null is passed.
                authenticator.logoff(null);
                logMsg = "initiated logout for method: DS";
                Logger.i(logTag, logMsg);
                break;
            // For any other method no logoff starts, so no notification or LogoutCompleteEvent
            // follows from it.
            default:
                logMsg = String.format("invalid logout call for method: %s", authMethod);
                Logger.e(logTag, logMsg);
        }
    }
    
    protected void sendLogoutCompleteEvent()
    {
        AuthMethodEvent payloadEvent;
        payloadEvent = (AuthMethodEvent) super.getPayload();

        // The completion event names the network that is active now, according to NetworkManager,
        // not the payload's network; only the mode comes from the payload.
        WlanNetwork wlanNet = NetworkManager.getInstance(context).getActiveNetwork();
        ConnectionMode mode = payloadEvent.getConnectionMode();
        LogoutCompleteEvent logoutCompleteEvent = new LogoutCompleteEvent(mode, wlanNet);
        logoutCompleteEvent.setAccumulator(accumulator);
        super.postEvent(logoutCompleteEvent);
    }
}
