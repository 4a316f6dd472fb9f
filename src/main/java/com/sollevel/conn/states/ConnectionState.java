/*
 * Shared base for the connection states. Subclasses read the payload that brought the machine in
 * and write results into the inherited accumulator through the status and authentication helpers.
 * They announce progress with broadcastConnectionEvent, which packs the network type, connection
 * mode and accumulator into one OMConnectionProgressEvent. Work arriving from elsewhere, such as
 * timeouts and bus notifications, goes through execute onto the connection manager's thread, where
 * subclasses check isActive before acting. The several ConnectionManager fields all refer to the
 * same object, each naming one of its roles.
 */
package com.sollevel.conn.states;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.AuthRecord;
import com.sollevel.config.ClientConfig;
import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.MdsConnection;
import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.State;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.ConnectionType;
import com.sollevel.types.NetworkType;
import com.sollevel.util.DeviceUtils;
import com.sollevel.util.Logger;
import com.sollevel.util.TimeUtils;

/**
 * Base of the states of the connection manager. Besides the State basics it gives the states the
 * Android context, the connection manager (which also keeps the session ids and evaluates the
 * connection), the broadcast of connection progress events, and the helpers for the connection
 * accumulator.
 */
public abstract class ConnectionState extends State
{
	/**
	 * The application context (it hides State.context, the state machine context, which the
	 * connection states do not use).
	 */
	protected final Context context;
	/**
	 * tag, TAG and logTag all hold the same string: "OM." plus the state name, for example
	 * "OM.ConnectedState".
	 */
	protected final String tag;
	protected final String TAG;
	protected final String logTag;

	protected final ConnectionManager connectionManager;
	/** The connection manager in its role of keeper of the session ids */
	protected final ConnectionManager sessionTracker;
	/** The connection manager in its role of source of the login credentials and session ids */
	protected final ConnectionManager sessionHelper;
	/** The connection manager in its role of judge of the connection */
	protected final ConnectionManager connectionEvaluator;

	public ConnectionState(String name, ConnectionManager connMgr)
	{
		super(name, connMgr);
		// The context is taken from the manager, so every state holds the same one.
		context = connMgr.getAppContext();
		tag = "OM." + name;
		TAG = tag;
		logTag = tag;
		connectionManager = connMgr;
		sessionTracker = connMgr;
		sessionHelper = connMgr;
		connectionEvaluator = connMgr;
	}

	/**
	 * The connection mode of the payload that brought the machine here; the connection manager's
	 * mode when the payload carries none.
	 */
	private ConnectionMode getConnectionMode()
	{
		// A null payload, or one that is not a ConnectionEvent, fails the instanceof test and
		// falls back to the manager's current mode. The mode is therefore looked up anew on each
		// broadcast.
		Payload payload = getPayload();
		if (payload instanceof ConnectionEvent)
		{
			return ((ConnectionEvent) payload).getConnectionMode();
		}
		return connectionManager.getConnectMode();
	}

	protected void broadcastConnectionEvent(ConnectionEventType type, MdsConnection network)
	{
		// The short forms pass status code 0 and no extras.
		broadcastConnectionEvent(type, network, 0, null);
	}

	protected void broadcastConnectionEvent(ConnectionEventType type, MdsConnection network, int statusCode)
	{
		broadcastConnectionEvent(type, network, statusCode, null);
	}

	/**
	 * Broadcasts a connection progress event (OMConnectionProgressEvent) on the EventBus with this
	 * state's accumulator. A network that is not a Wi-Fi network is reported as mobile.
	 */
	protected void broadcastConnectionEvent(ConnectionEventType type, MdsConnection network, int statusCode, Object extras)
	{
		// Only a network whose connection type is MDS is reported as MOBILE. A null network, or
		// any other connection type, is reported as WIFI.
		NetworkType networkType = (network != null && network.getConnectionType() == ConnectionType.MDS) ? NetworkType.MOBILE : NetworkType.WIFI;
		Logger.i(tag, "connection event: ", type, " code: ", statusCode, " network: ", network);
		// The connection mode comes from getConnectionMode, so it follows the current payload at
		// the moment of the broadcast.
		EventBus.getInstance().broadcast(new OMConnectionProgressEvent(networkType, type, getConnectionMode(), network, accumulator, statusCode, extras));
	}

	/**
	 * Broadcasts the end result of a connection attempt: the connection end time goes into the
	 * accumulator, then the event is broadcast with the result code.
	 */
	protected void broadcastConnectionResultEvent(ConnectionEventType type, WlanNetwork network, int statusCode)
	{
		if (accumulator != null)
		{
			// The end time is added in two forms, formatted and as epoch milliseconds. Without an
			// accumulator only the broadcast happens.
			accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
			accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		}
		broadcastConnectionEvent(type, network, statusCode, null);
	}

	/**
	 * Puts the connection status (1 connected, 0 not) and its status code into this state's
	 * accumulator.
	 */
	protected void setConnectionStatus(int status, int statusCode)
	{
		// Writes into this state's own accumulator. The overload below lets a caller target
		// another accumulator, and it ignores a null one.
		setConnectionStatus(accumulator, status, statusCode);
	}

	protected void setConnectionStatus(Accumulator accum, int status, int statusCode)
	{
		if (accum != null)
		{
			// Both values are stored as decimal strings; for example, status 0 with code 19001
			// gives "0" and "19001".
			accum.updateValue("connectionStatus", String.valueOf(status));
			accum.updateValue("connectionStatusCode", String.valueOf(statusCode));
		}
	}

	/**
	 * True when the user is suspended by the service (activation state 3) or the app suspended
	 * SmartConnect: the SDK makes no network requests for the user.
	 */
	protected boolean isNetworkSuspended()
	{
		// Either condition is enough. The ClientConfig instance is fetched with the application
		// context on each call.
		return ClientConfig.getInstance(context).getAppActivatedState() == 3 || connectionManager.isSuspended();
	}

	/**
	 * True when network access is suspended, by the service or by the app (SmartConnect
	 * suspended).
	 */
	protected boolean isAccessSuspended()
	{
		// Returns exactly the result of isNetworkSuspended.
		return isNetworkSuspended();
	}

	/**
	 * True when the network requests have to wait for a job: the device is in doze (idle) mode,
	 * where apps get network access only in maintenance windows.
	 */
	protected boolean isDeferredJobRequired()
	{
		// Device idle mode exists from Android 6.0 (API 23, M) on. On older versions the check is
		// skipped and the result is false.
		if (DeviceUtils.getAndroidSdkVersion() < Build.VERSION_CODES.M)
		{
			return false;
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A missing PowerManager service is treated as not idle.
		return powerManager != null && powerManager.isDeviceIdleMode();
	}

	/**
	 * Adds a node for one authentication attempt under the "Authentication" node of this state's
	 * accumulator and returns it, or returns null when the state has no accumulator.
	 */
	protected Accumulator setupAuthenticationAccumulator(AuthRecord authRecord, String userName, String sessionId)
	{
		if (accumulator == null)
		{
			return null;
		}
		// Without an auth record the method is AuthMethod.Other and the directory id is stored as
		// empty.
		AuthMethod authMethod = (authRecord == null) ? AuthMethod.Other : authRecord.getAuthMethod();
		String directoryId = (authRecord == null) ? null : authRecord.getNwRecord().getDirectoryId();

		// An existing Authentication node is reused, so each attempt adds one method node under
		// it. A new node is built only when the accumulator has none.
		Accumulator auth = accumulator.getAccumulator("Authentication");
		if (auth == null)
		{
			auth = new Accumulator("Authentication");
		}
		Accumulator method = new Accumulator(authMethod.toString());
		auth.addAccumulator(method);
		accumulator.addAccumulator(auth);

		// The start time is taken when the node is set up, so it marks the start of this login
		// attempt.
		method.addLeafAccumulator(new LeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
		method.addLeafAccumulator(new LeafAccumulator("NAIString", userName));
		// A null directory id is stored as an empty string.
		method.addLeafAccumulator(new LeafAccumulator("directoryId", (directoryId == null) ? "" : directoryId));
		method.addLeafAccumulator(new LeafAccumulator("sessionId", sessionId));
		method.addLeafAccumulator(new LeafAccumulator("accessProcedure", NetworkUtil.getAccessProcedure(authMethod)));
		method.addLeafAccumulator(new LeafAccumulator("authMethod", authMethod.toString()));
		return method;
	}

	/**
	 * Records in the accumulator whether a failed login was on a false positive network (a
	 * network taken for a directory network that is not one): the code the login set with
	 * setPossibleFalsePositiveCode, the first for a false positive, the second otherwise.
	 */
	protected void evaluatePossibleFalsePositive(WlanNetwork network)
	{
		// Nothing is recorded without an accumulator or a network.
		if (accumulator == null || network == null)
		{
			return;
		}
		String falsePositiveCode = accumulator.getValue("possibleFalsePositiveCode");
		String notFalsePositiveCode = accumulator.getValue("notFalsePositiveCode");
		// Only the first code is checked, because both codes are set together by
		// setPossibleFalsePositiveCode; when no login set them, no status is written. For example,
		// with codes 1 and 2 set and a false-positive network, falsePositiveStatusCode becomes
		// "1".
		if (falsePositiveCode != null)
		{
			String code = network.isFalsePostiveNetwork() ? falsePositiveCode : notFalsePositiveCode;
			Logger.i(tag, "false positive evaluation for ", network.ssid, ": ", code);
			accumulator.updateValue("falsePositiveStatusCode", code);
		}
	}

	/**
	 * Records the connection event for the network with the connection manager (a demoted network
	 * is not auto-connected again).
	 */
	protected void recordConnectionEvent(WlanNetwork network, ConnectionManager.ConnectionRecordType recordType)
	{
		connectionManager.recordConnectionEvent(network, recordType);
	}

	/**
	 * The pre-auth probe is not made on in-flight networks (those with an in-flight URL map): their
	 * in-flight service check takes its place.
	 */
	protected boolean isPreAuthDisabled(InflightUrlMap urlMap)
	{
		// An empty map counts as no map, so the probe stays enabled.
		return hasUrlMap(urlMap);
	}

	protected boolean hasUrlMap(InflightUrlMap urlMap)
	{
		return urlMap != null && !urlMap.isEmpty();
	}

	/**
	 * Runs the runnable on the connection manager's thread, in order with its events.
	 */
	protected void execute(Runnable runnable)
	{
		// Subclasses use this for timeouts and bus notifications. They check isActive inside the
		// runnable, because the state may have changed before it runs.
		connectionManager.execute(runnable);
	}
}
