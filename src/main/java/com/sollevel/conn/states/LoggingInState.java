/*
 * Runs one Wi-Fi login attempt for a network, driven by the LoginDataEvent payload. onEnter checks
 * that an auth record exists, broadcasts LOGGING_IN, records an AuthTrace diagnostics entry and
 * logs in with the next enabled auth record; if a roaming alert has not been shown yet, it first
 * waits for an OMLoginEvent. login picks an authenticator and request per AuthMethod, and the
 * result comes back through the on...Notification callbacks, which map response codes to a success
 * event or to handleLoginFailure. A failure may first run an AmIOn connectivity test, then go to
 * proceedLoginFailure, which fails over to another auth record or posts a LoginFailedEvent. Shared
 * state: lastFailureCode for the AmIOn callback, failureCodes reset on each entry, and
 * loginReceiver, which onExit unsubscribes.
 */
package com.sollevel.conn.states;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.auth.AuthRecord;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.DSLoginRequest;
import com.sollevel.auth.FLT1LoginRequest;
import com.sollevel.auth.FhisLoginRequest;
import com.sollevel.auth.GisLoginRequest;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.LogOffCapable;
import com.sollevel.config.ServiceConfig;
import com.sollevel.config.timeout.TimeoutConfig;
import com.sollevel.config.timeout.TimeoutType;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.amion.AmIOnTester;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.events.LoginSuccessEvent;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.state.LoginDataEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.accumulator.RecordItem;
import com.sollevel.events.OMFalsePositiveEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.events.OMPreLoginEvent;
import com.sollevel.eventbus.EventBus;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.config.ActivationSettings;
import com.sollevel.config.ConfigManager;
import com.sollevel.config.InflightUrl;
import com.sollevel.config.LogoffUrlConfig;
import com.sollevel.config.NetworkRecord;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoggingInState extends AuthenticatedState
{
	/**
	 * Test type passed to AmIOnTester.testConnection by startAmIonTest.
	 */
	private final int amIOnTestType = 11;
	/**
	 * Replaced with a new list on every onEnter. proceedLoginFailure appends a code whenever it
	 * starts a failover instead of posting a failure, and both success and failure events carry
	 * this list, so a later event reports the codes of earlier failed attempts from the same
	 * entry.
	 */
	private List<Integer> failureCodes;
	/**
	 * Set by handleLoginFailure before any AmIOn test starts, because AmIonTestCallback gets no
	 * failure code and must read it from here to build its success code or continue the failure.
	 */
	private int lastFailureCode;
	/**
	 * Holds the OMLoginEvent subscriber from handleRoamingAlert so onExit can unsubscribe it if
	 * the state is left before the event arrives.
	 */
	private BroadcastReceiver loginReceiver;

	public LoggingInState(final ConnectionManager connMgr)
	{
        
		super("LoggingInState", connMgr);
	}
	
	/**
	 * Maps a Devicescape outcome to success or failure. 18100 always goes to the failure path. Any
	 * other code counts as success (code 18407) only when the payload says this DS login follows
	 * AmIOn; otherwise it fails with the given code. Example: DS code 100 arrives as 18100 and
	 * fails; an unknown DS code arrives as 18001 and becomes success 18407 if the flag is set.
	 */
	private void handleAmIonResult(final int result)
	{
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		if (result == 18100)
		{
			handleLoginFailure(result);
		}
		else
		{
			if (eventPayload.isDSLoginAfterAmIon())
			{
				// The diagnostics status is written before the event is posted, so the latest
				// authentication entry already shows it.
				this.updateAuthStatus(18407, "1");
				sendLoginSuccessEvent(18407);
			}
			else
			{
				handleLoginFailure(result);
			}
		}		
	}
	
	/**
	 * Writes a status code and status to the most recent entry under the "Authentication"
	 * accumulator. It does nothing when the accumulator, that child or its list is missing or
	 * empty, and any exception is only logged, so a diagnostics problem never stops the login
	 * result from being sent.
	 */
	private void updateAuthStatus(int statusCode, String status)
	{
		// update the diagnostics for myself.
		try
		{
			
			Accumulator accumulator = super.getAccumulator();

			if (accumulator != null)
			{
				Accumulator authAccumulator = accumulator.getAccumulator("Authentication");
				if (authAccumulator != null)
				{		
					// get most recent Accumulator
					Accumulator currentConn = null;
                    List<RecordItem> list = authAccumulator.getList();
                    
                    if (list != null && list.size() > 0)
                    {
                        // The last list entry is the current connection's record; the cast expects
                        // it to be an Accumulator, and a ClassCastException would land in the
                        // catch below.
                        currentConn = (Accumulator) list.get(list.size() - 1);
                    }
					
					if (currentConn != null)
					{
						// now set value for myself
						currentConn.updateValue("connectionStatusCode", String.valueOf(statusCode));
						currentConn.updateValue("connectionStatus", String.valueOf(status));
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e(TAG, ex.getMessage());	
		}
	}
	
	/**
	 * Starts the first attempt of this entry with the next enabled auth record, or posts failure
	 * 23006 when none is enabled.
	 */
	private void startLogin(LoginDataEvent eventPayload)
    {		
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		if (network.hasNextEnabledAuthRecord())
		{
			AuthRecord authRecord = network.getNextEnabledAuthRecord();
			// The session id is incremented only in OS_CONN or UNINITIALIZED mode; in other modes
			// the current id is kept.
			if (eventPayload.getConnectionMode() == ConnectionMode.OS_CONN ||
				eventPayload.getConnectionMode() == ConnectionMode.UNINITIALIZED)
			{
				// increment the current session id for this connection.
				Logger.i(TAG, "Incrementing sessionId in ", this.getName(), " for connection mode ",
						eventPayload.getConnectionMode().toString());
				sessionHelper.incrementSessionId(authRecord);			
				// now, let's update the diagnostics with this.
				getAccumulator().addLeafAccumulator(new LeafAccumulator(
						"baseSessionId",
						sessionHelper.getCurrentSessionId()));
			}
			// The user-probe flag is set both ways on every attempt, so a value from an earlier
			// auth record does not carry over.
			if (authRecord.isThemisUserProbe())
			{
				network.setUserProbeEnabled(true);
			}
			else
			{
				network.setUserProbeEnabled(false);
			}
			
			// When roaming and the alert has not been shown, login waits for the alert's
			// OMLoginEvent; otherwise it starts now with the AmIOn HTTP response and config
			// response from the payload.
			if (!network.isRoamingAlertShown() && ServiceConfig.getInstance().isRoaming(network))
			{
				handleRoamingAlert(network);
			}
			else
			{
				ConfigHttpEvent configHttpEvent = eventPayload.getAmIOnResult();
				login(configHttpEvent.getHttpResponse(), configHttpEvent.getConfigResponse(),
						eventPayload.getConnectionMode(), authRecord);
			}
		}
		else
		{
			Logger.i(TAG, "Cannot login as there are no authentication records for authentication");			
			// No enabled record, so the failure goes out with AuthMethod.Other and no delay.
			boolean apiCredentials = this.hasApiCredentials(eventPayload);
			this.sendLoginFailedEvent((WlanNetwork)eventPayload.getNetwork(), AuthMethod.Other,
					eventPayload.getConnectionMode(), 23006,
					0, apiCredentials);
		}
    }

	/**
	 * Subscribes for OMLoginEvent before broadcasting OMPreLoginEvent, so the listener is already
	 * in place when the reply comes.
	 */
	private void handleRoamingAlert(final WlanNetwork network)
	{
		EventBus.getInstance().subscribe(OMLoginEvent.class, loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Unsubscribes on the first event, so one alert leads to at most one login.
				EventBus.getInstance().unsubscribe(this);
				// The login runs through the state's executor, and the isActive check drops it if
				// the state was left while the alert was open.
				execute(new Runnable() {
					@Override
					public void run() {
						if (!isActive())
						{
							return;
						}
						LoginDataEvent eventPayload = (LoginDataEvent)getPayload();
						
						ConfigHttpEvent configHttpEvent = eventPayload.getAmIOnResult();
						login(configHttpEvent.getHttpResponse(), configHttpEvent.getConfigResponse(),
								eventPayload.getConnectionMode(), network.getCurrentAuthRecord());
					}
				});
			}			
		});
		
		EventBus.getInstance().broadcastOnMainThread(new OMPreLoginEvent(network, sessionHelper.getConnectMode()));
	}
	
	/**
	 * Handles Devicescape code 106 by passing the terms-and-conditions text on for user
	 * acceptance.
	 */
	private void handleTCMessage(String tcMsg)
	{
		Logger.i(TAG, "TC Message=", tcMsg);

		broadcastTCAccept(tcMsg);
	}

	/**
	 * The same four methods as the GIS cases in shouldFailover; tryFailover uses this list to
	 * require a password.
	 */
	private boolean isGisFamily(AuthMethod authMethod)
	{
		return  (AuthMethod.GIS == authMethod ||
				AuthMethod.GC == authMethod ||
				AuthMethod.CG == authMethod ||
				AuthMethod.FLT1 == authMethod);
	}
	
	/**
	 * Returns true when config requires an AmIOn test for this SSID and failure code. The test
	 * then runs asynchronously and AmIonTestCallback settles the outcome. False means the caller
	 * must handle the failure itself.
	 */
	private boolean tryAmIonAfterFailure(String ssid, int failureCode)
	{
		boolean result = true;

		boolean amIonRequired = ServiceConfig.getInstance().isAmIonRequired(ssid, failureCode);
		Logger.i(TAG, "AmIon required after Login failed", amIonRequired);
		if (amIonRequired)
		{
			startAmIonTest();
		}
		else
		{
			result = false;
		}

		return result;
	}
	
	/**
	 * Prefixes the code with the digit 9, e.g. 18254 gives 918254. A negative code, or one with
	 * nine or more digits, makes parseInt throw NumberFormatException.
	 */
	private int toAmIonCode(int failureCode)
	{
		// ex 17504 => 917504
		return Integer.parseInt("9" + String.valueOf(failureCode));
	}
	
	/**
	 * Stores the message on the network before broadcasting NEED_NETWORK_TC_ACCEPT with code 106,
	 * so listeners can read it from the network.
	 */
	private void broadcastTCAccept(String tcMsg)
	{
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		network.setTCMsg(tcMsg);
		super.broadcastConnectionEvent(ConnectionEventType.NEED_NETWORK_TC_ACCEPT, network,
				106, tcMsg);
	}
	
	/**
	 * False when the payload carries no credentials.
	 */
	private boolean hasApiCredentials(LoginDataEvent eventPayload)
	{
		ConnectionCredentials connectionCreds = eventPayload.getCredentials();
		return connectionCreds != null ? connectionCreds.isCredentialsFromAPI() : false;
	}
	
	/**
	 * Used for Devicescape codes 50 to 53: success is 18407 when the DS login follows AmIOn, else
	 * 18050. Unlike handleAmIonResult, it does not update the auth diagnostics status.
	 */
	private void sendDefaultLoginSuccess()
	{

		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		if (eventPayload.isDSLoginAfterAmIon())
		{
			sendLoginSuccessEvent(18407);
		}
		else
		{
			sendLoginSuccessEvent(18050);
		}		
	}

	private void logLoginStart(String sessionID)
	{
		Logger.logDiagInfoEx(TAG, "login start with session ID: ", sessionID);
	}
	
	/**
	 * Returns true only when it has started another login or deferred one behind a roaming alert;
	 * then proceedLoginFailure records the code instead of posting a failure. Codes 17100 and
	 * 17505 keep the current network record; every other code skips it first. A GIS-family record
	 * with an empty password is not tried unless dynamic password auth is allowed.
	 */
	private boolean tryFailover(int failureCode)
	{
		boolean isFailRequired = false;
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		
		if (shouldFailover(failureCode))
		{
			if((failureCode != 17100) &&
				(failureCode != 17505))
        	{
				network.skipCurrentNwRecord();
        	}

			if (network.hasNextEnabledAuthRecord())
			{
				// before initiating the login we need to ensure we have the password.
				final AuthRecord newAuthRecord = network.getNextEnabledAuthRecord();
				String password = eventPayload.getCredentials().getPassword();
				boolean startLogin = true;
				if (isGisFamily(newAuthRecord.getAuthMethod()) && password.length() == 0)
				{
					if (!ActivationSettings.getInstance(this.context).canDoDynamicPasswordAuth())
					{
						Logger.i(TAG, "Cannot failover as password is not populated..., aborting...");
						startLogin = false;
					}
				}
				if (startLogin)
				{
					isFailRequired = true;
					// Each failover broadcasts LOGGING_IN again and increments the session id for
					// the new record in every connection mode, unlike startLogin.
					broadcastConnectionEvent(ConnectionEventType.LOGGING_IN, network);
    				
					sessionHelper.incrementSessionId(newAuthRecord);
					if (!network.isRoamingAlertShown() && ServiceConfig.getInstance().isRoaming(network))
					{
						handleRoamingAlert(network);
					}
					else
					{
						ConfigHttpEvent configHttpEvent = eventPayload.getAmIOnResult();
						login(configHttpEvent.getHttpResponse(), configHttpEvent.getConfigResponse(),
								eventPayload.getConnectionMode(), newAuthRecord);
					}
				}
			}
		}
		
		return isFailRequired;
	}

    /**
     * Check if the application is in a state to begin login
     *
     * @return true if the application can go ahead with login, false otherwise
     */
    private boolean canProceedForLogin(LoginDataEvent eventPayload)
    {
        // When the network has no current auth record, this sets the connection status and posts
        // failure 23006 itself, so callers seeing false must not post another failure.
        boolean returnta = true;
        Logger.i(TAG, "canProceedForLogin enter");

        WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
        AuthRecord authRecord = network.getCurrentAuthRecord();

        if (authRecord == null)
        {
            boolean apiCredentials = this.hasApiCredentials(eventPayload);
            int failureCode = 23006;
            this.setConnectionStatus(Integer.parseInt("0"), failureCode);
            this.sendLoginFailedEvent(network, AuthMethod.Other,
    				eventPayload.getConnectionMode(), failureCode,
    				0, apiCredentials);
            returnta = false;
        }
        
        return returnta;
    }
    
	/**
	 * A new tester is made per call; its result comes later through AmIonTestCallback.
	 */
	private void startAmIonTest()
	{
		AmIOnTester amIonTester = new AmIOnTester();
		amIonTester.registerCallback(new AmIonTestCallback());

		amIonTester.testConnection(this.context, amIOnTestType);
	}
	
	private void logLoginCompleted(final String sessionID)
	{
		Logger.logDiagInfoEx(TAG, "login completed for session ID: ", sessionID);
	}
	
	/**
	 * Defaults to failing over. Only GIS, GC, CG and FLT1 ask canHandleGISError, and any other
	 * method always allows failover. Expects a current auth record, which proceedLoginFailure
	 * checks through canProceedForLogin before calling tryFailover.
	 */
	private boolean shouldFailover(int reason)
	{
		boolean failover = true;
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		AuthMethod authMethod = network.getCurrentAuthRecord().getAuthMethod();
		
		switch (authMethod)
		{
		case GIS:
		case GC:
		case CG:
		case FLT1:
			if (canHandleGISError(reason))
			{
				failover = false;
			}
			break;
		default:
			break;
		}

		return failover;
	}
	
	private ArrayList<AmIOnEntry> getAmIonList()
	{
		final LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		
		return eventPayload.getAmIonList();
	}
	
	/**
	 * Ignored once the state is inactive. CONNECTED turns the failure into success: e.g.
	 * lastFailureCode 18254 gives 918254, which goes to diagnostics and to the success event.
	 * Otherwise it calls proceedLoginFailure directly, bypassing the AmIOn check for this code.
	 */
	private class AmIonTestCallback implements AmIOnTester.AmIOnListener
	{
		@Override
		public void onTestAmIOnCallback(AmIOnTester.AmIOnStatus status, int amIONReason)
		{
			if (isActive())
			{
				if (status == AmIOnTester.AmIOnStatus.CONNECTED)
				{
					Logger.i(TAG, "Post login fail connectivity amIon result: CONNECTED");
					int stateResult =toAmIonCode(lastFailureCode);
					updateAuthStatus(stateResult, "1");
					sendLoginSuccessEvent(stateResult);
				}
				else
				{
					Logger.i(TAG, "Post login fail connectivity amIon result: Not connected, proceeding with LoginFailure");
					proceedLoginFailure(lastFailureCode);
				}
			}
		}
		
	}

    /*
     * This method is responsible for all the diagnostics status updates required when the statemachine transitions into 
     * this state
     */
    protected void addDiagnosticsAuthenticationTrace(WlanNetwork eventNetwork)
	{
		// get infomation that was sent from last amion event
		// we expect only from the first one
		ArrayList<AmIOnEntry> list = getAmIonList();
		// Only the first AmIOn entry's user agent is used; an empty list gives an empty string.
		String userAgent = list.size() > 0 ? list.get(0).getUserAgent() : "";
		Accumulator authTraceAccumulator = new Accumulator("AuthTrace");
		authTraceAccumulator.addLeafAccumulator(new LeafAccumulator("AuthMethod",
				eventNetwork.getAuthMethod()));
		authTraceAccumulator.addLeafAccumulator(new LeafAccumulator("DirID",
				eventNetwork.getDirID()));
		authTraceAccumulator.addLeafAccumulator(new LeafAccumulator("UserAgent",
				userAgent));
		
		super.addAccumulator(authTraceAccumulator);
	}

    /**
     * Entry point for every login failure. It keeps the code for the AmIOn callback, then either
     * waits on an AmIOn test or goes straight to failover or failure.
     */
    protected void handleLoginFailure(int failureReason)
    {
    	this.lastFailureCode = failureReason;
        LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
        WlanNetwork eventNetwork = (WlanNetwork)eventPayload.getNetwork();
        
    	if (!tryAmIonAfterFailure(eventNetwork.getSSID(), failureReason))
    	{
    		// continue with proceeding login failure.
        	proceedLoginFailure(failureReason);
    	}
    }
    
    /**
     * if currentAuthMethod is GIS/GC/CG/FLT1 based 
     */
    protected boolean canHandleGISError(final int reason)
    {
        // GIS family errors are only logged and flagged here; the result is
        // always false, so shouldFailover still fails over.
        LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
        WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
        eventPayload.getConnectionMode();
        network.getCurrentAuthRecord().getAuthMethod();
        boolean canHandleError = false;

        switch (reason)
        {
            case 17100:
            case 17505:
            	Logger.i(TAG, "auth failed due to invalid credentials");
                break;

            case 17103:
            case 17105:
            	Logger.i(TAG, "False postive network detected");
				// The BSSID is lowercased for the event and stays null when absent.
				String bssid = (network.bssid != null ? network.bssid.toLowerCase() : null);
				EventBus.getInstance().broadcast(new OMFalsePositiveEvent(network.ssid, bssid));
				// For 17103 and 17105 the network is flagged as a false positive and its status is
				// set before the failover decision.
				setConnectionStatus(Integer.parseInt("0"), reason);
				network.setFalsePostiveNetwork(true);
				network.setSendFalsePositiveRecord(true);
				
				this.setPossibleFalsePositiveCode(20100, 20101);
            	break;

            default:
                break;
        }

        return canHandleError;
    } 

    /**
     * Builds credentials and starts the authenticator matching the record's AuthMethod. The
     * outcome arrives later through a notification callback. With null credentials or no
     * authenticator it only logs and posts no event.
     */
    protected void login(HttpResponse httpResponse, String configHttpResponse, ConnectionMode connectionMode, AuthRecord currentAuthRecord)
	{
        final LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
        WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
        ArrayList<AmIOnEntry> amIonList = eventPayload.getAmIonList();
        Authenticator authenticator;
        
        network.setNetworkRecord(currentAuthRecord.getNwRecord());
        AuthMethod authMethod = currentAuthRecord.getAuthMethod();
		
		ConnectionCredentials connectionCreds = eventPayload.getCredentials();
		String sessionId = "";
		if (connectionCreds != null)
		{
			boolean isApiCredentials = connectionCreds.isCredentialsFromAPI();
        	if (!isApiCredentials)
        	{
        		// The session id is only assigned for non-API credentials; API credentials log in
        		// with an empty session id.
        		sessionId = sessionHelper.updateSessionId(currentAuthRecord);
        	}
    		HashMap<String, String> resultCreds = new HashMap<String, String>();
    		
    		String iseelPublicKey = eventPayload.getISEELPublicKey();
    		String iseelKeyVersion = eventPayload.getISEELKeyVersion();
    		String iseelAlgo = eventPayload.getISEELAlgorithm();

    		// getAuthCreds fills resultCreds, whose NAI and PASSWORD entries are read below; GIS
    		// and FLT1 login go ahead only when it returns true and both values are non-empty.
    		boolean useISEELAuth = sessionHelper.getAuthCreds(currentAuthRecord, sessionId, connectionCreds, resultCreds,
    				iseelPublicKey, iseelKeyVersion, iseelAlgo);

    		String userName = resultCreds.get("NAI");
    		String password = "";
            if (!isApiCredentials)
            {
            	// for non api credentials, password is taken from resultCreds,
            	// which may hold an encrypted or clear password
            	password = resultCreds.get("PASSWORD");
            }
            else
            {
            	// for API credentials, password is taken directly from connectionCreds
            	password = connectionCreds.getPassword();
            }
			authenticator = AuthenticatorFactory.getAuthenticator(authMethod, this.context);
    		if (authenticator == null)
    		{
    			Logger.e(TAG, "Authenticator is null!! AuthMethod = ", authMethod);
    		}
    		else
    		{
    			// The accumulator is set up before the switch, so the authenticator records
    			// diagnostics from its first request.
    			Accumulator nextAccumulator = super.setupAuthenticationAccumulator(currentAuthRecord, userName, sessionId);
    			if (nextAccumulator != null)
    			{	
    				authenticator.setAccumulator(nextAccumulator);
    			}
    			
    			logLoginStart(sessionId);
    			switch(authMethod)
    			{
    				case DS:	
    					// Auth retry is enabled only when the network has exactly one auth record.
    					boolean skipVerifyCall = network.getAuthRecords().size() == 1;
		
    					DSLoginRequest loginRequest = new DSLoginRequest(httpResponse, amIonList);
    					loginRequest.setLoginAfterAmIon(eventPayload.isDSLoginAfterAmIon());
    					authenticator.setAuthRetryEnabled(skipVerifyCall);
    					authenticator.login(loginRequest);
    					Logger.i(TAG, String.format("initiated login for network=%s with method: %s", network.getSSID(), authMethod));
    					
    					break;
    					
    				case GIS:
    				case GC:
    				case CG:
    					if (useISEELAuth && !StringUtils.isNullOrEmpty(password) && !StringUtils.isNullOrEmpty(userName))
    					{
    						GisLoginRequest loginRequest1 = new GisLoginRequest(httpResponse,
    								configHttpResponse, userName, password, amIonList);
    						// Post-secure is false for API credentials; otherwise it is true only
    						// for a DynPwd password mode.
    						boolean usePostSecure = isApiCredentials ?
    								false : currentAuthRecord.getNwPasswordMode() == NetworkRecord.PasswordMode.DynPwd;
    						authenticator.setUserCreds(userName, password, usePostSecure);

    						authenticator.setAuthRetryEnabled(false);
    						
    						TimeoutConfig timeout = ServiceConfig.getInstance().getTimeout(network.ssid,
    								TimeoutType.AUTH_POST_CRED);
    						String[] tlsProtocols = ServiceConfig.getInstance().getTLSProtocols(network.ssid);
    						ConfigManager configManager = ConfigManager.getInstance(context);
    						boolean allowInSecureLogin =
    							configManager.allowedInSecureLogin(network.ssid);
    						// With no AUTH_POST_CRED timeout configured for the SSID, the
    						// authenticator keeps its own timeout.
    						if (timeout != null)
    						{
    							authenticator.setAuthTimeout(timeout.getDefaultTimeout());
    						}
    						
    						authenticator.setTLSProtocols(tlsProtocols);
    						authenticator.setAllowedInSecureLogin(allowInSecureLogin);

    						Logger.i(TAG, "allowedInSecureLogin: ",
    								allowInSecureLogin);
    						
    						authenticator.login(loginRequest1);
    						Logger.i(TAG, String.format("initiated login for network=%s with method: %s", network.getSSID(), authMethod));
    					}
    					else
    					{
    						Logger.e(TAG, "UserName or Password is empty, cannot proceed with authentication");
    						// Empty credentials go through handleLoginFailure with 23007, so they
    						// may trigger AmIOn or failover like a server-side failure.
    						handleLoginFailure(23007);
    					}
    					
    					break;
    					
    				case FHIS:
    					// Without FHIS data in the payload, a new one holding only this network's
    					// SSID and BSSID is used.
    					FhisLoginData fhisLoginData = eventPayload.getFhisLoginData();
    					if (fhisLoginData == null)
    					{
    						fhisLoginData = new FhisLoginData();
    						fhisLoginData.setSsid(network.getSSID());
    						fhisLoginData.setBssid(network.getBSSID());
    					}

    					FhisLoginRequest loginRequest2 =
    						new FhisLoginRequest(fhisLoginData, amIonList);
    					authenticator.login(loginRequest2);
    					Logger.i(TAG, String.format("initiated login for network=%s with method: %s", network.getSSID(), authMethod));
    					
    					break;
    				case FLT1:
    					InflightUrl inflightUrl = eventPayload.getInflightAuthUrl();

    					// FLT1 needs a non-empty activation URL; without one the attempt fails
    					// with 26003.
    					if (inflightUrl == null || StringUtils.isNullOrEmpty(inflightUrl.getUrl()))
    					{
    						Logger.e(TAG, "flt1 activate device url not found");
    						handleLoginFailure(26003);
    					}
    					else
    					{
    						if (useISEELAuth && !StringUtils.isNullOrEmpty(password) && !StringUtils.isNullOrEmpty(userName))
    						{
    							FLT1LoginRequest loginRequest3 = new FLT1LoginRequest(eventPayload.getInflightAuthUrl(),
    									eventPayload.getInflightAuthCheckUrl());
    							// Unlike GIS, the DynPwd flag is passed here whether or not the
    							// credentials came from the API.
    							authenticator.setUserCreds(userName, password, currentAuthRecord.getNwPasswordMode() == NetworkRecord.PasswordMode.DynPwd);
    							authenticator.login(loginRequest3);
    						}
    						else
    						{
    							Logger.e(TAG, "UserName or Password is empty, cannot proceed with authentication");
    							handleLoginFailure(23007);
    						}
    					}			
    					
    					break;
    					
    				default:
    					Logger.e(TAG, String.format("invalid login call for Network=%s with method: %s",
    							network.getSSID(), authMethod));
    					break;    					
    			}
    		}
		}
		else
		{
			Logger.e(TAG, "Creds are null!!");
		}
	}

    /**
     * Broadcasts an ISEEL failure with the notification's NAI and password, only when the current
     * record can do ISEEL auth.
     */
    protected void notifyISEELFailure(final GisAuthNotification gisEvent)
    {
        LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
        WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
        if (network != null)
        {
        	AuthRecord currentAuthRecord = network.getCurrentAuthRecord();
        	if (currentAuthRecord != null && currentAuthRecord.canDoISEELAuth(this.context))
        	{
        		//broadcast ISeelFailed event.
        		this.broadcastISeelAuthEvent(gisEvent.getNAIString(), gisEvent.getPassword(), false);
        	}
        }
    }
    
    /**
     * Maps each captcha state to a connection event; any state not listed becomes CAPTCHA_FAILED.
     */
    @Override
    protected void onCaptchaNotification(final CaptchaNotification captchaNotif)
    {
		Logger.i(TAG, "got CaptchaNotification, capthca state: " + captchaNotif.getCaptchaState());
		
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		
		CaptchaNotification.CaptchaState state = captchaNotif.getCaptchaState();
		switch(state)
		{
		case DisplayCaptcha:
			// The captcha URL is stored on the network before CAPTCHA_PENDING, so listeners can
			// read it.
			network.setCaptchaURL(captchaNotif.getCaptchaUrl());
			broadcastConnectionEvent(ConnectionEventType.CAPTCHA_PENDING, network);
			break;
			
		case CaptchaSuccess:
			broadcastConnectionEvent(ConnectionEventType.CAPTCHA_SUCCESS, network);
		break;
		case GatewayReject:
			broadcastConnectionEvent(ConnectionEventType.CAPTCHA_GATEWAY_REJECTED, network);
		break;
		case Timeout:
			broadcastConnectionEvent(ConnectionEventType.CAPTCHA_TIMEOUT, network);
		break;
		case CloseCaptchaLoginFail:
			broadcastConnectionEvent(ConnectionEventType.CAPTCHA_CLOSE_LOGIN_FAILED, network);
		break;
		default:
			broadcastConnectionEvent(ConnectionEventType.CAPTCHA_FAILED, network);
			break;
		}
    }

    /**
     * A null notification is only logged. Code 106 is the only one not logged as login completed,
     * since it asks for T&C acceptance instead of ending the login.
     */
    @Override
    protected void onDSAuthNotification(DSAuthNotification dsAuthNotification)
    {
    	if (dsAuthNotification == null)
		{
			Logger.e(TAG, "received null Devicescape auth notification during login");
		}
		else
		{
			int responseCode = dsAuthNotification.getResponseCode();
			Logger.i(TAG, String.format("received Devicescape code=%d", responseCode));
			if (responseCode != 106)
			{
				logLoginCompleted(sessionHelper.getCurrentSessionId());
			}
			switch (responseCode)
			{
			case 106:
				handleTCMessage(dsAuthNotification.getTCMsg());
				break;
				
			case 50:
			case 51:
			case 52:
			case 53:
				sendDefaultLoginSuccess();
				break;

			case 100:
				handleAmIonResult(18100);
				break;
				
			case 151:
				handleLoginFailure(18254);
				break;
			
			case 18101:
				handleLoginFailure(18101);
				break;
			default:
				handleAmIonResult(18001);
				break; 
			}
		}
    	
    }

    /**
     * failureCodes is reset before anything else, so codes from an earlier entry are never
     * reported. The order is LOGGING_IN broadcast, then AuthTrace, then login, so the trace exists
     * before the authentication accumulator is set up.
     */
    @Override
    public void onEnter()
    {
    	super.onEnter();
    	failureCodes = new ArrayList<>();
    	LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
    	if (eventPayload == null)
    	{
    		Logger.e(TAG, "received null LoginPayload, will not initiate login");
    	}
    	else if (!canProceedForLogin(eventPayload))
    	{
    		Logger.e(TAG, "cannot proceed to login");
    	}
    	else
    	{
    		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
    		broadcastConnectionEvent(ConnectionEventType.LOGGING_IN, network);
    		addDiagnosticsAuthenticationTrace(network);
    		startLogin(eventPayload);
    	}
    }

    /**
     * Removes a pending roaming-alert subscriber, so a late OMLoginEvent cannot start a login for
     * a state already left.
     */
    @Override
    public void onExit()
    {
    	super.onExit();
    	if (loginReceiver != null)
    	{
    		EventBus.getInstance().unsubscribe(loginReceiver);
    		loginReceiver = null;
    	}
    }

    /**
     * All four success codes are reported as 22000; any other code fails with the code as
     * received.
     */
    @Override
    protected void onFHISAuthNotification(FHISAuthNotification fhisNotif)
    {
    	if (fhisNotif == null)
		{
			Logger.e(TAG, "received null FHIS auth notification during login");
		}
		else
		{
			int responseCode = fhisNotif.getResponseCode();
			Logger.i(TAG, String.format("received FHIS code=%d", responseCode));
			switch (responseCode)
			{
			case 22000:
			case 22100:
			case 22200:
			case 22300:
				sendLoginSuccessEvent(22000);
				break;
				
			default:
				handleLoginFailure(responseCode);
				break;
			}
		}
    }

    /**
     * 26000 and 26050 are successes reported with their own code; any other code goes to
     * handleLoginFailure.
     */
    @Override
    protected void onFLT1AuthNotification(FLT1AuthNotification flt1AuthNotification)
    {
    	if (flt1AuthNotification == null)
		{
			Logger.e(TAG, "received null FLT1 auth notification");
			return;
		}
    	
    	int responseCode = flt1AuthNotification.getResponseCode();
    	Logger.i(TAG, "received FLT1 code:", responseCode);
    	
    	switch (responseCode)
    	{
		case 26000:
		case 26050:
			sendLoginSuccessEvent(responseCode);
			break;
    	
    	default:
    		handleLoginFailure(responseCode);
    		break;
    	}
    }

    /**
     * Called when any GIS state/family receives the Gis auth notification event
     */
    @Override
    protected void onGisAuthNotification(GisAuthNotification gisEvent)
    {

		if (gisEvent == null)
		{
			Logger.e(TAG, "received null gis auth notification during login");
		}
		else
		{
			int responseCode = gisEvent.getResponseCode();
			Logger.i(TAG, String.format("received GIS response code=%d", responseCode));
			logLoginCompleted(sessionHelper.getCurrentSessionId());
			switch(responseCode)
			{
			case 14407:
			case 17050:
				storeLogOutUrl();
				sendLoginSuccessEvent(responseCode);
				break;
				
			case 17100:
				notifyISEELFailure(gisEvent);
				handleLoginFailure(responseCode);
				break;
				
			default:
				handleLoginFailure(responseCode);
				break;
			}
		}
    }
    
	/**
	 * A failure event is posted only when an auth record exists and no failover starts. Otherwise
	 * the code joins failureCodes: e.g. the first record fails with 17100, the second succeeds,
	 * and the success event carries [17100].
	 */
	protected void proceedLoginFailure(int failureReason)
    {
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();

		// check for an auth record, then try failover
		if (this.canProceedForLogin(eventPayload) && !tryFailover(failureReason))
		{
			// if failover is not done, then send loginfailedevent.
			ConnectionMode connectionMode = eventPayload.getConnectionMode();
			
	        AuthMethod authMethod = network.getCurrentAuthRecord().getAuthMethod();
	        boolean apiCredentials = this.hasApiCredentials(eventPayload);
			this.sendLoginFailedEvent(network, authMethod, connectionMode,
					failureReason, 0, this.failureCodes, apiCredentials);
		}
		else
		{
			this.failureCodes.add(new Integer(failureReason));
		}
    }
	

	/**
	 * Posts the failure after secondsDelay, with the given code list and the state's accumulator
	 * attached.
	 */
	protected void sendLoginFailedEvent(WlanNetwork network,
			AuthMethod authMethod, ConnectionMode connectionMode, int failureReason,
			int secondsDelay, List<Integer> failureCodes, boolean apiCredentials)
	{
		LoginFailedEvent loginFailedEvent = new LoginFailedEvent(failureReason,
				authMethod, connectionMode, network, failureCodes,
				apiCredentials);
		loginFailedEvent.setAccumulator(accumulator);
		super.postEvent(loginFailedEvent, secondsDelay);
	}
	
	/**
	 * Same as the overload above but reports this state's failureCodes list.
	 */
	protected void sendLoginFailedEvent(WlanNetwork network,
			AuthMethod authMethod, ConnectionMode connectionMode, int failureReason,
			int secondsDelay, boolean apiCredentials)
	{
		LoginFailedEvent loginFailedEvent = new LoginFailedEvent(failureReason,
				authMethod, connectionMode, network, failureCodes,
				apiCredentials);
		loginFailedEvent.setAccumulator(accumulator);
		super.postEvent(loginFailedEvent, secondsDelay);
	}
	
	/**
	 * User-probe success is set only when the login is not a DS login after AmIOn and the current
	 * record is a user probe; otherwise it is cleared. The event carries the code, method, mode,
	 * failureCodes and accumulator.
	 */
	protected void sendLoginSuccessEvent(int loginStatusCode)
	{
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		AuthRecord currentAuthRec= network.getCurrentAuthRecord();
		if((!eventPayload.isDSLoginAfterAmIon()) && (currentAuthRec!=null) && (currentAuthRec.isThemisUserProbe()))
		{
			network.setUserProbSuccess(true);
		}
		else
		{
			network.setUserProbSuccess(false);
		}
		boolean apiCredentials = this.hasApiCredentials(eventPayload);
		LoginSuccessEvent loginSuccess = new LoginSuccessEvent(loginStatusCode, 
				currentAuthRec.getAuthMethod(), eventPayload.getConnectionMode(),
				network, failureCodes, apiCredentials);
		loginSuccess.setAccumulator(accumulator);
		
		super.postEvent(loginSuccess);
	}
	
	/**
	 * Asks the factory for the current method's authenticator and, for LogOffCapable ones, stores
	 * a non-empty logoff URL keyed by SSID after loading the existing store.
	 */
	protected void storeLogOutUrl()
	{
		LoginDataEvent eventPayload = (LoginDataEvent)super.getPayload();
		WlanNetwork network = (WlanNetwork)eventPayload.getNetwork();
		Authenticator authenticator = AuthenticatorFactory.getAuthenticator(
				network.getCurrentAuthRecord().getAuthMethod(), this.context);
		if (authenticator instanceof LogOffCapable)
		{
			String logOffURL = ((GisAuthenticator)authenticator).getLogOffURL();
			if (!StringUtils.isNullOrEmpty(logOffURL))
			{
				//Store the obtained logoff URL to logOffUrlStore for later use
				LogoffUrlConfig logOffUrlConfig = new LogoffUrlConfig();
				logOffUrlConfig.load(this.context);
				logOffUrlConfig.add(network.ssid, logOffURL);
				Logger.i(TAG, "stored logout url to the store successfully");
			}
			else
			{
				Logger.e(TAG, "logout URL is null/empty");
			}
		}
	}
}
