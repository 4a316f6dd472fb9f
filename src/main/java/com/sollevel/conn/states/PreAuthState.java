/*
 * Decides whether a Wi-Fi connection may go on to login after the am-i-on check. On entry it
 * broadcasts PRE_AUTH and adjusts the network for forced or auto connections. When the probe
 * result says a probe is required, it asks the PreAuthProcessor for an action matching the network
 * name, security type and HTTP response, and runs it. useAuth narrows the enabled auth records.
 * showNotification shows a message and may post a ConnectionFailedEvent that blocks login. Unless
 * login is blocked, initiateLogin posts a WaitForThemisStatusEvent, or a WalledGardenEvent when an
 * OS connection lacks required credentials.
 */
package com.sollevel.conn.states;

import android.content.Context;

import com.sollevel.auth.AuthRecord;
import com.sollevel.auth.AuthRecordList;
import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.WaitForThemisStatusEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.state.AmIOnCredentialsEvent;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.state.PreAuthProbeResult;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.PreAuthResult;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.notification.NotificationHandler;
import com.sollevel.preauth.PreAuthProcessor;
import com.sollevel.preauth.model.PreAuthAction;
import com.sollevel.preauth.model.PreAuthActionResult;
import com.sollevel.util.CredentialUtils;
import com.sollevel.util.StringUtils;

import java.util.ArrayList;

public class PreAuthState extends ConnectionState
{
	/**
	 * Singleton fetched once in the constructor from the state's context.
	 */
	private PreAuthProcessor preAuthManager;

	public PreAuthState(ConnectionManager connMgr)
	{
		super("PreAuthState", connMgr);
		preAuthManager = PreAuthProcessor.getInstance(context);
	}

	/**
	 * Post a WalledGardenEvent into the Connection Manager.
	 * @param amionEvent AmIOn Credentials payload
	 */
	private void postWalledGardenEvent(AmIOnCredentialsEvent amionEvent)
	{
		// Built without an inflight URL map, only mode and network.
		WalledGardenEvent event = new WalledGardenEvent(amionEvent.getConnectionMode(), (WlanNetwork)amionEvent.getNetwork());
		event.setAccumulator(accumulator);
		super.postEvent(event);
	}

	/**
	 * Carries DISCONNECT or ASSOCIATE from handleNotificationCommand so the failure says whether
	 * to drop or keep the association.
	 */
	private void postConnectionFailedEvent(AmIOnCredentialsEvent amionEvent, PreAuthResult result)
	{
		ConnectionFailedEvent event = new ConnectionFailedEvent(amionEvent.getConnectionMode(), (WlanNetwork)amionEvent.getNetwork(), result);
		event.setAccumulator(accumulator);
		super.postEvent(event);
	}

	/**
	 * Shows the action's value as notification id 1, then follows nextCommand. The two failure
	 * commands post a ConnectionFailedEvent and set blockLogin so onEnter skips initiateLogin.
	 * proceedToLogin clears blockLogin. An unknown nextCommand leaves blockLogin at its default.
	 */
	private void handleNotificationCommand(PreAuthAction preAuthAction, PreAuthActionResult result)
	{

		AmIOnCredentialsEvent amionEvent = (AmIOnCredentialsEvent) super.getPayload();

		NotificationHandler notifHandler = amionEvent.getNotificationsCallback();
		// Without a callback no notification is shown, but nextCommand is still processed.
		if (notifHandler != null)
		{
			notifHandler.showNotification(1, preAuthAction.details.value, null);
		}

		String nextCommand = preAuthAction.details.nextCommand;
		//in case of empty nextCommand take no action
		if(StringUtils.isNullOrEmpty(nextCommand))
		{
			return;
		}
		
		Logger.i(tag,"nextCommand is",nextCommand);
		// Commands are matched case-insensitively.
		if (nextCommand.equalsIgnoreCase("disconnectNetwork"))
		{
			postConnectionFailedEvent(amionEvent, PreAuthResult.DISCONNECT);
			// do not proceed to login as we have disconnected network
			result.blockLogin = true;
		}
		else if (nextCommand.equalsIgnoreCase("stayAssociatedToNetwork"))
		{
			postConnectionFailedEvent(amionEvent, PreAuthResult.ASSOCIATE);
			// do not proceed to login as we posted ConnectionFailedEvent
			result.blockLogin = true;
		}
		else if (nextCommand.equalsIgnoreCase("proceedToLogin"))
		{
			//we post this notification and continue with login
			result.blockLogin = false;
		}
	}
	
	/**
	 * Runs the action and returns its result. An exception thrown by the command is logged and
	 * leaves result null, which onEnter treats as not blocking login.
	 */
	private PreAuthActionResult executePreAuthAction(WlanNetwork network, PreAuthAction preAuthAction)
	{

		String networkName = network.networkName;
		PreAuthActionResult result = null;
		try
		{
			result = runPreAuthCommand(preAuthAction,network,networkName);
			// Store the pre-auth action in a network object only if the result is handled properly
			if (result != null && result.handled)
			{
				network.setPreAuthAction(preAuthAction);
			}

		}
		catch (Exception e)
		{
			Logger.i(tag, e.getMessage());
		}
		return result;
	}
	/**
	 * Dispatches on the action's command, case-insensitively. An unrecognised command is only
	 * logged, so handled keeps its default value.
	 */
	private PreAuthActionResult runPreAuthCommand(PreAuthAction preAuthAction,WlanNetwork network,String networkName)
	{
		PreAuthActionResult result = new PreAuthActionResult();
		String command = preAuthAction.details.command;
		String value = preAuthAction.details.value;

		if (command.equalsIgnoreCase("useAuth"))
		{
			Logger.i(tag,"PreAuth Command: ", command," value: ",value ," on network: ",networkName);
			// The action's value is used as the auth method prefix to match records against.
			result.handled = enableMatchingAuthRecords(network, command, value);
		}
		else if (command.equalsIgnoreCase("blacklist"))
		{
			// TODO: process the request for black listing the network
			Logger.i(tag,"PreAuth Command: ", command,"on network: ",networkName);
			result.handled = true;
		}
		else if (command.equalsIgnoreCase("showNotification"))
		{
			Logger.i(tag,"PreAuth Command: ", command,"on network: ",networkName);
			handleNotificationCommand(preAuthAction, result);

			// Marked handled whether or not a notification was shown or nextCommand matched.
			result.handled = true;
		}
		else
		{
			Logger.w(tag, "executePreAuthAction: invalid preauth command: ", command);
		}
		return result;
	}

	/**
	 * Checks if user can proceed to login.
	 * For an OS connection to a network that requires username and password,
	 * the request is blocked when no credentials are set and none came from the API.
	 */
	private boolean canProceedToLogin(Context context, ConnectionMode connectionMode, WlanNetwork network, ConnectionCredentials credentials)
	{
		// Only OS connections to networks needing username and password can be refused; every
		// other case returns true.
		boolean ret = true; // default to canProceedToLogin
		if ((connectionMode == ConnectionMode.OS_CONN) && network.requiresUsernamePassword())
		{
			// Either stored credentials or credentials from the API are enough.
			if (CredentialUtils.areCredentialsSet(context, credentials) || credentials.isCredentialsFromAPI())
			{
				ret = true;
			}
			else
			{
				ret = false;
				Logger.e(tag, "will not proceed to Login as credentials are missing");
			}
		}
		else
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * Keeps enabled auth records whose auth method matches the given one and
	 * disables all others; returns whether any record matched.
	 */
	private boolean enableMatchingAuthRecords(WlanNetwork network, String command, String authMethod)
	{
		// A record matches when it is enabled and the given value starts with its network record's
		// auth method. Example: records [enabled "A", disabled "A", enabled "B"] with value "A1"
		// keep the first; the other two are then disabled, returning true. With value "C" nothing
		// matches, nothing changes, and the result is false.
		AuthRecordList authRecordList = network.getAuthRecords();
		boolean handled = false;
		// A null record list returns false and nothing changes.
		if(authRecordList != null)
		{
			//Disable all other except authRecord
			ArrayList <AuthRecord> authRecordsToBeDisabled = new ArrayList<AuthRecord>();
			boolean enableRecord = false;
			//Keep only enabled auth records matching the given auth method
			for (int index = 0; index < authRecordList.size(); index++)
			{
				AuthRecord authRecord = authRecordList.get(index);
				if(authRecord != null)
				{
					if (authRecord.isEnabled() && authMethod.startsWith(authRecord.getNwRecord().getAuthMethod()))
					{
						enableRecord = true;
						String nwRecordId = authRecord.getNwRecord().getDirectoryId();
						Logger.i(tag,"NwRecord ID:",nwRecordId,"authMethod: ",authRecord.getAuthMethod(),"enabled");
					}
					else
					{
						authRecordsToBeDisabled.add(authRecord);
					}
				}
			}

			// Records are disabled only after a match is found, so an unmatched value never leaves
			// the network with every record disabled.
			if(enableRecord)
			{
				for(AuthRecord authRecord : authRecordsToBeDisabled)
				{
					String nwRecordId = authRecord.getNwRecord().getDirectoryId();
					authRecord.setEnabled(false);
					Logger.i(tag,"NwRecord ID:",nwRecordId,"authMethod: ",authRecord.getAuthMethod(),"disabled");
				}
				handled = true;
			}
			else
			{
				handled = false;
				Logger.i(tag,"authMethod:",authMethod,"is not configured in directory,will ignoring pre-auth action");
			}
		}
		return handled;
	}

	/**
	 * Posts a WaitForThemisStatusEvent with the credentials and am-i-on result,
	 * or a WalledGardenEvent when login cannot proceed.
	 */
	protected void initiateLogin(Context context, WlanNetwork network, HttpResponse response)
	{

		// The payload is re-read here, so mode, credentials and the DS-login flag come from the
		// same AmIOnCredentialsEvent as onEnter.
		AmIOnCredentialsEvent amIOnCredsEvent = (AmIOnCredentialsEvent) super.getPayload();
		ConnectionMode connectionMode = amIOnCredsEvent.getConnectionMode();
		ConnectionCredentials credentials = amIOnCredsEvent.getCredentials();
		boolean DSLoginAfterAmIon = amIOnCredsEvent.getDSLoginAfterAmIon();
		if (!canProceedToLogin(context, connectionMode, network, credentials))
		{
			postWalledGardenEvent(amIOnCredsEvent);
		}
		else
		{
			// The am-i-on result and the DS-login flag are passed through unchanged to the portal
			// status event.
			ConfigHttpEvent configEvent = amIOnCredsEvent.getAmIOnResult();
			WaitForThemisStatusEvent portalStatusEvent = new WaitForThemisStatusEvent(connectionMode, network, credentials, configEvent, response);
			portalStatusEvent.setAccumulator(accumulator);
			portalStatusEvent.setDSLoginAfterAmIon(DSLoginAfterAmIon);
			super.postEvent(portalStatusEvent);
		}
	}

	@Override
	public void onEnter()
	{
		super.onEnter();	
		Logger.i(tag, "PreAuthEvent Received");

		AmIOnCredentialsEvent event = (AmIOnCredentialsEvent) super.getPayload();

		if (event == null)
		{
			Logger.e(tag, "received null payload - preauth failure");
		}
		else
		{
			WlanNetwork aowNetwork = (WlanNetwork)  event.getNetwork();
			broadcastConnectionEvent(ConnectionEventType.PRE_AUTH, aowNetwork);

			// Runs before the pre-auth action, so a useAuth action sees records already reduced by
			// the auto-connect step; modes other than forced and auto leave the network unchanged.
			switch (event.getConnectionMode()) 
			{
			case FORCED_CONN:
				aowNetwork.setOffloadingState(context, true);
				break;
			case AUTO_CONN:
				// during auto-connect, disable themis
				aowNetwork.disableThemisProbeAuthRecords();
				break;
			default:
			}
			
			PreAuthProbeResult response = event.getPreAuthProbeResult();
			// A missing probe result, or one that needs no probe, goes straight to login with no
			// HTTP response.
			if (response != null && response.getProbeRequired())
			{
				PreAuthAction preAuthAction = preAuthManager.getPreAuthAction(aowNetwork.networkName, aowNetwork.securityType, response.getHttpResponse());
				
				PreAuthActionResult preAuthActionResult = null;
				// With no matching action the result stays null, which does not block login.
				if (preAuthAction!=null)
					preAuthActionResult = executePreAuthAction(aowNetwork, preAuthAction);

				// Blocking comes only from showNotification's failure commands, which have already
				// posted a ConnectionFailedEvent, so nothing more is posted here.
				if (preAuthActionResult != null && preAuthActionResult.blockLogin == true)
				{

					Logger.i(tag,",PreAuth result=> Do not proceed for login");
				}
				else
				{
					initiateLogin(context, aowNetwork, response.getHttpResponse());
				}
			}
			else
			{
				Logger.i(tag, "PreAuth probe not required");
				initiateLogin(context, aowNetwork, null);
			}
		}
	}
}
