/*
 * Drives Wi-Fi connections as a state machine whose transitions are declared in
 * initializeTransitionTable. Wi-Fi and connectivity broadcasts are handed to execute and turned
 * into events on the machine thread, using linkPhase and currentNetwork to decide what a broadcast
 * means for the connection being followed. connect, autoConnect and the Wi-Fi-on broadcast share
 * one PendingConnection, consumed by initiatePendingConnection, which calls startConnection to set
 * the shared fields and post the associating event before asking Wi-Fi to associate. onEvent
 * completes login data just before its transition, and a DisconnectDoneEvent resets the shared
 * fields for the next connection. initialize must have run before connect or disconnect do
 * anything.
 */
package com.sollevel.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.AuthRecord;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.config.ActivationSettings;
import com.sollevel.config.ClientConfig;
import com.sollevel.config.ConfigManager;
import com.sollevel.config.DirectoryRecord;
import com.sollevel.config.InflightUrlMap;
import com.sollevel.config.LogoffUrlConfig;
import com.sollevel.config.NetworkRecord;
import com.sollevel.config.ServiceConfig;
import com.sollevel.conn.events.AmIOnFailureEvent;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.HumanVerifyEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.events.LoginSuccessEvent;
import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.events.MdsConnectedEvent;
import com.sollevel.conn.events.MdsDisconnectedEvent;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.PreAuthEvent;
import com.sollevel.conn.events.QoECheckEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WaitForThemisStatusEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.events.WifiAssociatingEvent;
import com.sollevel.conn.events.WifiAssociationFailedEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.conn.events.WifiIpAcquiredEvent;
import com.sollevel.conn.events.WifiLinkLocalEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.mds.MdsConnectionInfo;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.state.AmIOnCredentialsEvent;
import com.sollevel.conn.state.InflightUrlEvent;
import com.sollevel.conn.state.LoginDataEvent;
import com.sollevel.conn.util.ConnectionIdleHandler;
import com.sollevel.conn.states.AmIOnState;
import com.sollevel.conn.states.AssociatingState;
import com.sollevel.conn.states.ConnectedState;
import com.sollevel.conn.states.ConnectionState;
import com.sollevel.conn.states.DisconnectingState;
import com.sollevel.conn.states.HumanVerifyState;
import com.sollevel.conn.states.IPAcquiredState;
import com.sollevel.conn.states.IdleState;
import com.sollevel.conn.states.LinkLocalState;
import com.sollevel.conn.states.LoggingInState;
import com.sollevel.conn.states.LoggingOutState;
import com.sollevel.conn.states.LoginFailedState;
import com.sollevel.conn.states.LoginSuccessState;
import com.sollevel.conn.states.LogoutDoneState;
import com.sollevel.conn.states.MdsConnectedState;
import com.sollevel.conn.states.MdsDisconnectedState;
import com.sollevel.conn.states.NetworkRequestBlockedState;
import com.sollevel.conn.states.PreAmIonState;
import com.sollevel.conn.states.PreAuthState;
import com.sollevel.conn.states.QoECheckState;
import com.sollevel.conn.states.WaitForThemisStatusState;
import com.sollevel.conn.states.WalledGardenState;
import com.sollevel.conn.wlan.DhcpInfo;
import com.sollevel.conn.wlan.WlanManager;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.enums.ConnectivityStatus;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.network.NetworkCollection;
import com.sollevel.network.NetworkManager;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.AssociationFailureReason;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AmIOnResponses;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * The connection engine: a state machine, on its own thread, that takes a Wi-Fi network from
 * association through the internet check, pre-auth and login to connected, and back through
 * logoff and disconnect to idle; the mobile data link has its own connected and disconnected
 * states.
 *
 * It listens to the Wi-Fi layer (WlanManager) and turns its broadcasts into events: a network the
 * device joins without the SDK is followed as an OS connection. Connections asked for while Wi-Fi
 * is off or another network is in use are kept pending and started when Wi-Fi is up and the
 * machine is idle. It also keeps the session ids of the logins, the login credentials, the
 * auto-connect and suspend settings, and the networks demoted after a failed login (which are not
 * auto-connected again).
 */
public class ConnectionManager extends StateMachine
{
	private static final String TAG = "OM.ConnectionManager";
	/**
	 * The session id and the auto-connect and suspend flags are kept in this private preferences
	 * file, so they survive process restarts.
	 */
	private static final String PREFS_NAME = "connection_manager";
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_AUTO_CONNECT = "autoConnect";
	private static final String KEY_SUSPENDED = "suspended";

	/** Names of the in-flight URLs of an SSID's policy */
	private static final String INFLIGHT_AUTH_URL = "activateDevice";
	/**
	 * Both names are looked up in the SSID's InflightUrlMap by completeLoginData.
	 */
	private static final String INFLIGHT_AUTH_CHECK_URL = "authCheck";

	/** State timeouts in seconds */
	private static final int ASSOCIATING_TIMEOUT = 30;
	/**
	 * Each value is passed to setStateTimeout for its state; the states not listed there get no
	 * timeout from this class.
	 */
	private static final int DISCONNECTING_TIMEOUT = 10;
	private static final int THEMIS_WAIT_TIMEOUT = 5;
	private static final int HUMAN_VERIFY_TIMEOUT = 180;

	/**
	 * What is recorded about a network after a connection attempt.
	 */
	public enum ConnectionRecordType
	{
		/** The login failed: the network is not auto-connected again */
		DEMOTE
	}

	/** How far the Wi-Fi link of the current connection has come */
	private enum LinkPhase
	{
		/**
		 * Nothing is followed. A connecting broadcast in this phase makes onWifiNetworkState
		 * follow the network as an OS connection.
		 */
		NONE,
		/**
		 * Set by startConnection. Only in this phase does onWifiConnected post link events and
		 * does a FAILED broadcast post an association failure.
		 */
		ASSOCIATING,
		/**
		 * Reached only when a routable address is seen. A later DISCONNECTED broadcast then counts
		 * as an unasked loss of the link.
		 */
		CONNECTED,
		/**
		 * Set before any disconnect event is posted, so connect and leaveNetwork do not start a
		 * second disconnect. Only onDisconnectDone returns it to NONE.
		 */
		DISCONNECTING
	}

	/**
	 * Created and read only inside the synchronized getInstance.
	 */
	private static ConnectionManager instance;

	// Assigned by createStates, which runs inside the StateMachine constructor: these fields must
	// have no initializers, which would run afterwards and reset them.
	private ConnectionState anyState;
	private IdleState idleState;
	private AssociatingState associatingState;
	private LinkLocalState linkLocalState;
	private IPAcquiredState ipAcquiredState;
	private PreAmIonState preAmIonState;
	private NetworkRequestBlockedState networkRequestBlockedState;
	private AmIOnState amIOnState;
	private PreAuthState preAuthState;
	private WaitForThemisStatusState waitForThemisStatusState;
	private HumanVerifyState humanVerifyState;
	private LoggingInState loggingInState;
	private LoginSuccessState loginSuccessState;
	private LoginFailedState loginFailedState;
	private QoECheckState qoECheckState;
	private ConnectedState connectedState;
	private WalledGardenState walledGardenState;
	private LoggingOutState loggingOutState;
	private LogoutDoneState logoutDoneState;
	private DisconnectingState disconnectingState;
	private MdsConnectedState mdsConnectedState;
	private MdsDisconnectedState mdsDisconnectedState;

	private final SharedPreferences prefs;
	private final WlanManager wlanManager;
	private final NetworkManager networkManager;
	/**
	 * Keyed by SSID and held only in memory. A demotion lasts until evaluate(true) for that SSID
	 * or until the process ends.
	 */
	private final Set<String> demotedNetworks = new HashSet<String>();

	private volatile boolean initialized;
	/**
	 * Written from caller threads (connect, disconnect, setSuspended) and read on the machine
	 * thread, hence volatile. There is at most one: a newer connect replaces an older one that has
	 * not started.
	 */
	private volatile PendingConnection pendingConnection;
	/**
	 * Set by startConnection and cleared by onDisconnectDone; null means no connection is
	 * followed.
	 */
	private volatile WlanNetwork currentNetwork;
	private volatile ConnectionMode currentMode = ConnectionMode.UNINITIALIZED;
	private volatile LinkPhase linkPhase = LinkPhase.NONE;
	/**
	 * The record every event of the current connection is given, so all its steps log into one
	 * place. It is replaced in startConnection and dropped on disconnect done.
	 */
	private Accumulator connectionAccumulator;
	/**
	 * Starts from the stored value and is changed only by incrementSessionId, which also stores
	 * it.
	 */
	private String currentSessionId;

	/**
	 * A connection asked for but not started yet.
	 */
	private static final class PendingConnection
	{
		final WlanNetwork network;
		final ConnectionMode mode;

		PendingConnection(WlanNetwork network, ConnectionMode mode)
		{
			this.network = network;
			this.mode = mode;
		}
	}

	/**
	 * Each callback only queues its work with execute. All Wi-Fi handling below therefore runs on
	 * the machine thread, in arrival order with the machine's own events.
	 */
	private final WlanManager.WlanListener wlanListener = new WlanManager.WlanListener()
	{
		@Override
		public void onScanResultsAvailable()
		{
			execute(new Runnable() {
				@Override
				public void run()
				{
					onScanResults();
				}
			});
		}

		@Override
		public void onNetworkStateChanged(final NetworkInfo networkInfo)
		{
			execute(new Runnable() {
				@Override
				public void run()
				{
					onWifiNetworkState(networkInfo);
				}
			});
		}

		@Override
		public void onWifiStateChanged(final int wifiState)
		{
			execute(new Runnable() {
				@Override
				public void run()
				{
					onWifiState(wifiState);
				}
			});
		}
	};

	/**
	 * Registered in initialize for CONNECTIVITY_ACTION. The intent is not read, because
	 * onConnectivityChanged queries the mobile data state itself.
	 */
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			execute(new Runnable() {
				@Override
				public void run()
				{
					onConnectivityChanged();
				}
			});
		}
	};

	private ConnectionManager(Context context)
	{
		// createStates runs inside this call, before the fields below are assigned, so the states
		// cannot use prefs, wlanManager or networkManager while being built.
		super(context, "ConnectionManager", TAG);
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		wlanManager = WlanManager.getsInstance(context);
		networkManager = NetworkManager.getInstance(context);
		// Empty when nothing is stored. incrementSessionId turns an empty value into 1.
		currentSessionId = prefs.getString(KEY_SESSION_ID, "");
	}

	public static synchronized ConnectionManager getInstance(Context context)
	{
		if (instance == null)
		{
			// Only the application context is kept, so a caller's Activity is not held for the
			// life of the process.
			instance = new ConnectionManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts the engine (once): the machine thread and the Wi-Fi and connectivity broadcasts.
	 */
	public synchronized void initialize()
	{
		// A second call returns at once, so the receivers are never registered twice.
		if (initialized)
		{
			return;
		}
		initialized = true;
		// The machine thread is started before the listeners are added. Broadcasts that follow are
		// passed to execute on a running machine.
		start();
		wlanManager.addListener(wlanListener);
		wlanManager.registerReceivers();
		mContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Logger.i(TAG, "connection manager initialized");
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	@Override
	protected void createStates()
	{
		// This state is never entered: no transition leads to it and the initial state is idle. It
		// only appears as the source of the transitions listed with it.
		anyState = new ConnectionState("AnyState", this) {};
		idleState = new IdleState(this);
		associatingState = new AssociatingState(this);
		linkLocalState = new LinkLocalState(this);
		ipAcquiredState = new IPAcquiredState(this);
		preAmIonState = new PreAmIonState(this);
		networkRequestBlockedState = new NetworkRequestBlockedState(this);
		amIOnState = new AmIOnState(this);
		preAuthState = new PreAuthState(this);
		waitForThemisStatusState = new WaitForThemisStatusState(this);
		humanVerifyState = new HumanVerifyState(this);
		loggingInState = new LoggingInState(this);
		loginSuccessState = new LoginSuccessState(this);
		loginFailedState = new LoginFailedState(this);
		qoECheckState = new QoECheckState(this);
		connectedState = new ConnectedState(this);
		walledGardenState = new WalledGardenState(this);
		loggingOutState = new LoggingOutState(this);
		logoutDoneState = new LogoutDoneState(this);
		disconnectingState = new DisconnectingState(this);
		mdsConnectedState = new MdsConnectedState(this);
		mdsDisconnectedState = new MdsDisconnectedState(this);
	}

	@Override
	public State getInitialState()
	{
		return idleState;
	}

	/**
	 * The engine runs for the life of the process, so it has no final state.
	 */
	@Override
	public State getFinalState()
	{
		return null;
	}

	@Override
	protected void initializeTransitionTable()
	{
		// the Wi-Fi link
		addTransition(WifiAssociatingEvent.class, anyState, associatingState);
		addTransition(WifiLinkLocalEvent.class, anyState, linkLocalState);
		addTransition(WifiIpAcquiredEvent.class, anyState, ipAcquiredState);
		// An association failure goes through disconnecting, not straight to idle. Idle is reached
		// only through the DisconnectDoneEvent.
		addTransition(WifiAssociationFailedEvent.class, anyState, disconnectingState);

		// the internet check
		addTransition(PreAmIonEvent.class, ipAcquiredState, preAmIonState);
		addTransition(TestAmIOnEvent.class, preAmIonState, amIOnState);
		// After the blocked state, a TestAmIOnEvent resumes the internet check in amIOnState.
		addTransition(TestAmIOnEvent.class, networkRequestBlockedState, amIOnState);
		addTransition(NetworkAccessSuspendedEvent.class, preAmIonState, networkRequestBlockedState);
		addTransition(NetworkAccessSuspendedEvent.class, amIOnState, networkRequestBlockedState);
		addTransition(WalledGardenEvent.class, preAmIonState, walledGardenState);
		addTransition(WalledGardenEvent.class, amIOnState, walledGardenState);
		addTransition(WalledGardenEvent.class, preAuthState, walledGardenState);
		addTransition(AmIOnFailureEvent.class, amIOnState, walledGardenState);
		// The direct path to connectedState skips pre-auth and login.
		addTransition(WifiConnectedEvent.class, amIOnState, connectedState);

		// pre-auth and login
		addTransition(PreAuthEvent.class, amIOnState, preAuthState);
		addTransition(ConnectionFailedEvent.class, preAuthState, walledGardenState);
		addTransition(WaitForThemisStatusEvent.class, preAuthState, waitForThemisStatusState);
		addTransition(LoginEvent.class, waitForThemisStatusState, loggingInState);
		addTransition(HumanVerifyEvent.class, waitForThemisStatusState, humanVerifyState);
		addTransition(LoginEvent.class, humanVerifyState, loggingInState);
		addTransition(LoginFailedEvent.class, humanVerifyState, loginFailedState);
		addTransition(LoginSuccessEvent.class, loggingInState, loginSuccessState);
		addTransition(LoginFailedEvent.class, loggingInState, loginFailedState);
		addTransition(QoECheckEvent.class, loginSuccessState, qoECheckState);
		addTransition(WifiConnectedEvent.class, loginSuccessState, connectedState);
		addTransition(WifiConnectedEvent.class, qoECheckState, connectedState);

		// logoff and disconnect
		addTransition(DisconnectRequestEvent.class, connectedState, loggingOutState);
		// From any other state the same event drops the link without logging off.
		addTransition(DisconnectRequestEvent.class, anyState, disconnectingState);
		addTransition(LogoutCompleteEvent.class, loggingOutState, logoutDoneState);
		addTransition(WifiDisconnectingEvent.class, anyState, disconnectingState);
		addTransition(DisconnectDoneEvent.class, anyState, idleState);

		// mobile data
		addTransition(MdsConnectedEvent.class, idleState, mdsConnectedState);
		addTransition(MdsDisconnectedEvent.class, mdsConnectedState, mdsDisconnectedState);

		// The values are in seconds, taken from the constants above.
		setStateTimeout(associatingState, ASSOCIATING_TIMEOUT);
		setStateTimeout(disconnectingState, DISCONNECTING_TIMEOUT);
		setStateTimeout(waitForThemisStatusState, THEMIS_WAIT_TIMEOUT);
		setStateTimeout(humanVerifyState, HUMAN_VERIFY_TIMEOUT);
	}

	/**
	 * Completes the data of some events before their transition, and handles the Wi-Fi transport
	 * request, which has no transition.
	 */
	@Override
	protected boolean onEvent(StateMachineEvent evt)
	{
		// PreAuth gets the credentials activation stored, marked as not from the API, because
		// getConnectionCredentials always passes false.
		if (evt instanceof PreAuthEvent)
		{
			((AmIOnCredentialsEvent) evt.getPayload()).setCredentials(getConnectionCredentials());
		}
		else if (evt instanceof WaitForThemisStatusEvent || evt instanceof LoginEvent)
		{
			// Both the Themis wait and the login carry a LoginDataEvent payload and get the same
			// completion.
			completeLoginData((LoginDataEvent) evt.getPayload());
		}
		else if (evt instanceof WifiTransportRequestEvent)
		{
			requestWifiTransport(evt);
			return true;
		}
		else if (evt instanceof WifiDisconnectingEvent || evt instanceof DisconnectRequestEvent || evt instanceof WifiAssociationFailedEvent)
		{
			// The phase is set here as well as in postDisconnect, so disconnect events posted by
			// the states themselves also block a second disconnect.
			linkPhase = LinkPhase.DISCONNECTING;
		}
		else if (evt instanceof DisconnectDoneEvent)
		{
			// The shared fields are reset here, before idle is entered.
			onDisconnectDone();
		}
		return true;
	}

	/**
	 * The am-i-on entries the login logs, the in-flight URLs an FLT1 login uses, and the FHIS data
	 * of the SSID an FHIS login uses.
	 */
	private void completeLoginData(LoginDataEvent loginData)
	{
		// A list set by an earlier step is kept; only a missing list is filled.
		if (loginData.getAmIonList() == null)
		{
			loginData.setAmIonList(getAmIOnList());
		}
		WlanNetwork network = (WlanNetwork) loginData.getNetwork();
		// The map is null when there is no network or no policy for its SSID. The in-flight URLs
		// then stay as they were.
		InflightUrlMap urlMap = (network == null) ? null : ServiceConfig.getInstance().getUrlMap(network.ssid);
		if (urlMap != null)
		{
			loginData.setInflightAuthUrl(urlMap.getUrl(INFLIGHT_AUTH_URL));
			loginData.setInflightAuthCheckUrl(urlMap.getUrl(INFLIGHT_AUTH_CHECK_URL));
		}
		// FHIS login data is attached only to SSIDs that have FHIS data configured.
		FhisData fhisData = (network == null) ? null : ServiceConfig.getInstance().getFhisData(network.ssid);
		if (fhisData != null)
		{
			FhisLoginData fhisLoginData = new FhisLoginData();
			fhisLoginData.setSsid(network.getSSID());
			fhisLoginData.setBssid(network.getBSSID());
			fhisLoginData.setFhisData(fhisData);
			loginData.setFhisLoginInfo(fhisLoginData);
		}
	}

	/**
	 * The configured am-i-on entries, or one entry for the configured am-i-on URL when none are
	 * listed.
	 */
	private ArrayList<AmIOnEntry> getAmIOnList()
	{
		ConfigManager configManager = ConfigManager.getInstance(mContext);
		ArrayList<AmIOnEntry> list = configManager.getAmIOnList();
		// The fallback always adds one entry, so the returned list is never empty.
		if (list == null || list.isEmpty())
		{
			list = new ArrayList<AmIOnEntry>();
			list.add(new AmIOnEntry(configManager.getAmIOnUrl(), AmIOnResponses.getAmIOnResponse(), AmIOnConstants.DEFAULT_MATCH_TYPE));
		}
		return list;
	}

	/**
	 * Gets the Wi-Fi network as transport, then starts the internet check the way IPAcquiredState
	 * does before Lollipop, if the machine is still where it asked.
	 */
	private void requestWifiTransport(final StateMachineEvent evt)
	{
		// The payload must be an InflightUrlEvent; otherwise the cast throws on the machine
		// thread.
		final InflightUrlEvent request = (InflightUrlEvent) evt.getPayload();
		ConnectionManager2.getInstance(mContext).requestWifiTransport(new Runnable() {
			@Override
			public void run()
			{
				// The transport callback is queued with execute, so the state check and the post
				// run on the machine thread.
				execute(new Runnable() {
					@Override
					public void run()
					{
						// The transport can arrive after a disconnect or a new connection.
						// Checking the state keeps an internet check from starting for a link that
						// is no longer current.
						if (getCurrentState() != ipAcquiredState)
						{
							Logger.i(TAG, "Wi-Fi transport ready but the connection moved on");
							return;
						}
						PreAmIonEvent preAmIonEvent = new PreAmIonEvent(request.getConnectionMode(), (WlanNetwork) request.getNetwork(),
								request.getInflightUrlMap());
						// The am-i-on list and the accumulator of the request are carried over, so
						// the check logs into the same connection record.
						preAmIonEvent.setAmIOnConfig(getAmIOnList());
						preAmIonEvent.setAccumulator(evt.getAccumulator());
						postEvent(preAmIonEvent);
					}
				});
			}
		});
	}

	private void onDisconnectDone()
	{
		// After this, a connecting broadcast is followed again as an OS connection, and connect no
		// longer sees the old network as current.
		linkPhase = LinkPhase.NONE;
		currentNetwork = null;
		connectionAccumulator = null;
		networkManager.setActiveNetwork(null);
		ConnectionManager2.getInstance(mContext).releaseRequest();
	}

	// ---------------------------------------------------------------------------------------
	// connections
	// ---------------------------------------------------------------------------------------

	/**
	 * Connects to the network. Is Wi-Fi off, it is turned on and the connection waits for it; is
	 * another network in use, it is left first. Returns false when the engine is not running or
	 * suspended.
	 */
	public boolean connect(WlanNetwork network, ConnectionMode mode)
	{
		// The suspend flag is read again for the log line only.
		if (!initialized || isSuspended() || network == null)
		{
			Logger.e(TAG, "cannot connect to ", network, ", initialized: ", initialized, " suspended: ", isSuspended());
			return false;
		}
		WlanNetwork current = currentNetwork;
		// The match is on SSID only, so a different access point of the same SSID also counts as
		// already connecting. It is not a match while the current link is going down.
		if (current != null && current.ssid.equals(network.ssid) && linkPhase != LinkPhase.DISCONNECTING)
		{
			Logger.i(TAG, "already connecting or connected to ", network.ssid);
			return true;
		}
		Logger.i(TAG, "connect to ", network, " mode: ", mode);
		// The pending connection is stored before Wi-Fi is checked, so the Wi-Fi-enabled broadcast
		// in onWifiState can start it later.
		pendingConnection = new PendingConnection(network, mode);
		if (!wlanManager.isWifiEnabled())
		{
			wlanManager.setWifiEnabled(true);
			// true here means accepted, not started: the join waits for Wi-Fi to come on.
			return true;
		}
		execute(new Runnable() {
			@Override
			public void run()
			{
				State state = getCurrentState();
				// It starts now only when no Wi-Fi connection is followed. Otherwise the current
				// network is left first, and the stored pending connection waits for a later
				// initiatePendingConnection.
				if (state == idleState || state == mdsConnectedState)
				{
					initiatePendingConnection();
				}
				else if (linkPhase != LinkPhase.DISCONNECTING)
				{
					leaveNetwork();
				}
			}
		});
		return true;
	}

	/**
	 * Starts the pending connection, if there is one and Wi-Fi is on.
	 *
	 * @return true when a connection was started
	 */
	public boolean initiatePendingConnection()
	{
		PendingConnection pending = pendingConnection;
		// While Wi-Fi is off the pending connection is kept, so the Wi-Fi-on broadcast can still
		// start it.
		if (pending == null || !wlanManager.isWifiEnabled())
		{
			return false;
		}
		// The pending connection is consumed before the suspend check, so a call while suspended
		// drops it.
		pendingConnection = null;
		if (isSuspended())
		{
			return false;
		}
		startConnection(pending.network, pending.mode);
		// The associating event is already posted when associate is asked. A failed request is
		// only logged, true is still returned, and the machine stays in associating until its
		// timeout or a broadcast moves it.
		if (!wlanManager.associate(pending.network))
		{
			Logger.e(TAG, "could not start joining ", pending.network);
		}
		return true;
	}

	/**
	 * Follows a connection to the network from its start: a new connection record (accumulator),
	 * a new session id for SDK connections, then the associating state.
	 */
	private void startConnection(WlanNetwork network, ConnectionMode mode)
	{
		// All shared fields are set before the event is posted, so broadcasts handled next already
		// see this network as current with linkPhase ASSOCIATING.
		network.resetAuthRecords();
		currentNetwork = network;
		currentMode = mode;
		linkPhase = LinkPhase.ASSOCIATING;
		networkManager.setActiveNetwork(network);

		Accumulator accumulator = newConnectionAccumulator();
		accumulator.addLeafAccumulator(new LeafAccumulator("SSID", network.ssid));
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionMode", mode.toString()));
		// Only connections the SDK starts get a new session id; OS_CONN keeps the previous one.
		// For example, a stored "41" becomes "42" for a USER_CONN and is logged as baseSessionId
		// 42.
		if (mode == ConnectionMode.USER_CONN || mode == ConnectionMode.AUTO_CONN || mode == ConnectionMode.FORCED_CONN)
		{
			incrementSessionId(network.getCurrentAuthRecord());
			accumulator.addLeafAccumulator(new LeafAccumulator("baseSessionId", currentSessionId));
		}
		connectionAccumulator = accumulator;
		// The idle handler also gets the current session id for OS connections, where it is the
		// previous one.
		ConnectionIdleHandler.getInstance(mContext).setConnectionInfo(network, mode, mContext, accumulator, currentSessionId);

		WifiAssociatingEvent event = new WifiAssociatingEvent(mode, network);
		event.setAccumulator(accumulator);
		postEvent(event);
	}

	/**
	 * Leaves the current network: a logged-in GIS (GC, CG) or Devicescape network logs off first.
	 */
	private void leaveNetwork()
	{
		WlanNetwork network = currentNetwork;
		// Nothing to leave, or already leaving. This stops a second disconnect when connect and
		// disconnect both run.
		if (linkPhase == LinkPhase.NONE || linkPhase == LinkPhase.DISCONNECTING)
		{
			return;
		}
		// Logoff is tried only from connectedState. In all other states the link is dropped
		// directly.
		if (getCurrentState() == connectedState && canLogoff(network))
		{
			postDisconnect(new DisconnectRequestEvent(currentMode, network));
		}
		else
		{
			postDisconnect(new WifiDisconnectingEvent(currentMode, network));
		}
	}

	/**
	 * Posts an event of the current connection that takes its link down.
	 */
	private void postDisconnect(StateMachineEvent event)
	{
		// The phase is set before posting, so broadcasts handled before the event is processed
		// already see DISCONNECTING.
		linkPhase = LinkPhase.DISCONNECTING;
		event.setAccumulator(connectionAccumulator);
		postEvent(event);
	}

	/**
	 * True when the network was logged in to with a method that logs off: Devicescape, or GIS
	 * (GC, CG) when the login stored a logoff URL.
	 */
	private boolean canLogoff(WlanNetwork network)
	{
		// A null network maps to Other and so gives false.
		AuthMethod method = (network == null) ? AuthMethod.Other : network.getAccessType();
		switch (method)
		{
			case DS:
				return true;
			case GIS:
			case GC:
			case CG:
				// The logoff URLs are loaded from storage on every call and looked up by the
				// network's networkKey.
				LogoffUrlConfig logoffConfig = new LogoffUrlConfig();
				logoffConfig.load(mContext);
				return !StringUtils.isNullOrEmpty(logoffConfig.getLogOffUrl(network.networkKey));
			default:
				return false;
		}
	}

	/**
	 * Leaves the current network (the app's disconnect); a pending connection is dropped.
	 */
	public boolean disconnect()
	{
		if (!initialized)
		{
			return false;
		}
		// The pending connection is dropped even when nothing is connected; the method then
		// returns false.
		pendingConnection = null;
		if (currentNetwork == null)
		{
			return false;
		}
		execute(new Runnable() {
			@Override
			public void run()
			{
				leaveNetwork();
			}
		});
		return true;
	}

	/**
	 * Called by DisconnectingState: leaves the Wi-Fi network.
	 *
	 * @return true when the link is up and going down now (the end is reported by the Wi-Fi
	 *         broadcast), false when it is down already
	 */
	public boolean disconnectWifi(WlanNetwork network)
	{
		// Short-circuits, so disconnect is not asked for when the link is already down.
		return wlanManager.isConnected() && wlanManager.disconnect(network);
	}

	/**
	 * When the mobile data link is the active network, moves the machine to its connected state.
	 *
	 * @return true when it did
	 */
	public boolean checkAndNotifyMDSConnection()
	{
		if (!MdsUtil.isMdsConnected(mContext))
		{
			return false;
		}
		MdsConnectionInfo info = new MdsConnectionInfo(mContext, MdsUtil.getDetailedNetworkClass(mContext));
		// Mobile data is always reported as an OS connection with a fresh record of its own.
		MdsConnectedEvent event = new MdsConnectedEvent(ConnectionMode.OS_CONN, info);
		event.setAccumulator(newConnectionAccumulator());
		return postEvent(event);
	}

	private static Accumulator newConnectionAccumulator()
	{
		Accumulator accumulator = new Accumulator("Connection");
		// The start time is stored as milliseconds since the epoch, as a string.
		accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionStartMillis", Long.toString(System.currentTimeMillis())));
		return accumulator;
	}

	// ---------------------------------------------------------------------------------------
	// Wi-Fi and connectivity broadcasts (on the machine thread)
	// ---------------------------------------------------------------------------------------

	private void onScanResults()
	{
		networkManager.updateScanResults(wlanManager.getScanResults());
		EventBus.getInstance().broadcast(new OMAvailableNetworksEvent(OMAvailableNetworksEvent.UpdateType.ScanCompleted));
		// Auto-connect runs after the list is refreshed, so it chooses from the new results.
		autoConnect();
	}

	/**
	 * With auto-connect on, and nothing else going on, connects to the strongest network of the
	 * last scan that the directory knows and that has a login, unless its login failed before.
	 */
	private void autoConnect()
	{
		NetworkCollection collection = networkManager.getNetworkCollection();
		State state = getCurrentState();
		// Auto-connect needs the setting on, no suspend, no pending connection, and no Wi-Fi
		// connection being followed.
		if (isAutoConnecEnabled() && !isSuspended() && pendingConnection == null && (state == idleState || state == mdsConnectedState))
		{
			for (WlanNetwork network : collection.getAllNetworks())
			{
				// Takes the first fitting network in collection order; a demoted SSID is skipped
				// even when strongest.
				if (network.isIpassIdentifiedNetwork() && network.supportsAuthentication() && !demotedNetworks.contains(network.ssid))
				{
					Logger.i(TAG, "auto-connecting to ", network);
					pendingConnection = new PendingConnection(network, ConnectionMode.AUTO_CONN);
					// If Wi-Fi is off the pending connection stays, and the Wi-Fi-on broadcast
					// starts it.
					initiatePendingConnection();
					break;
				}
			}
		}
	}

	private void onWifiNetworkState(NetworkInfo info)
	{
		NetworkInfo.DetailedState detailedState = info.getDetailedState();
		switch (detailedState)
		{
			case CONNECTING:
			case AUTHENTICATING:
			case OBTAINING_IPADDR:
			case CONNECTED:
				// A connecting broadcast while nothing is followed means the device is joining on
				// its own, so the network is followed from here.
				if (linkPhase == LinkPhase.NONE)
				{
					followOsConnection();
				}
				if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR && getCurrentState() == associatingState)
				{
					associatingState.onObtainingIp();
				}
				// This runs after followOsConnection, so an OS-joined network is already
				// ASSOCIATING and onWifiConnected accepts it in the same broadcast.
				if (detailedState == NetworkInfo.DetailedState.CONNECTED)
				{
					onWifiConnected();
				}
				break;

			case FAILED:
				// A failure counts only while associating; after that, the link's loss is reported
				// through DISCONNECTED.
				if (linkPhase == LinkPhase.ASSOCIATING && currentNetwork != null)
				{
					// An EAP network reports an EAP authentication failure; any other network
					// reports a failure to obtain an IP address.
					AssociationFailureReason reason = currentNetwork.supportsEap()
							? AssociationFailureReason.EAP_AUTHENTICATION_FAILURE : AssociationFailureReason.FAILED_TO_OBTAIN_IP;
					postDisconnect(new WifiAssociationFailedEvent(reason, currentMode, currentNetwork));
				}
				break;

			case DISCONNECTED:
				onWifiDisconnected();
				break;

			default:
				break;
		}
	}

	/**
	 * The device joins a network the SDK did not ask for: it is followed as an OS connection.
	 */
	private void followOsConnection()
	{
		String ssid = wlanManager.getConnectedSSID();
		// Without an SSID nothing is followed, and linkPhase stays NONE so the next broadcast
		// tries again.
		if (ssid == null)
		{
			return;
		}
		WlanNetwork network = networkManager.getNetworkCollection().find(ssid);
		if (network == null)
		{
			// An SSID missing from the scan list is followed as an open network, with its auth
			// records loaded from storage.
			network = new WlanNetwork(ssid, WlanNetwork.SECURITY_OPEN);
			network.loadAuthRecords(mContext);
		}
		Logger.i(TAG, "following OS connection to ", network);
		startConnection(network, ConnectionMode.OS_CONN);
	}

	/**
	 * The link is up: with an address from DHCP the internet check follows, with only a
	 * link-local address the link-local state.
	 */
	private void onWifiConnected()
	{
		WlanNetwork network = currentNetwork;
		// Only the first CONNECTED broadcast of an association is handled. Once the phase is
		// CONNECTED, repeated broadcasts are ignored.
		if (linkPhase != LinkPhase.ASSOCIATING || network == null)
		{
			return;
		}
		String ssid = wlanManager.getConnectedSSID();
		// A different SSID is ignored, but a null SSID is accepted as the network being joined.
		if (ssid != null && !ssid.equals(network.ssid))
		{
			Logger.i(TAG, "connected to ", ssid, " while joining ", network.ssid);
			return;
		}
		android.net.wifi.WifiInfo wifiInfo = wlanManager.getConnectionInfo();
		int ipAddress = (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
		if (wifiInfo != null && wifiInfo.getBSSID() != null)
		{
			network.bssid = wifiInfo.getBSSID();
		}
		String clientIp = DhcpInfo.toAddress(ipAddress);
		StateMachineEvent event;
		if (ipAddress == 0 || clientIp.startsWith("169.254."))
		{
			Logger.i(TAG, "link-local address on ", network.ssid);
			event = new WifiLinkLocalEvent(currentMode, network);
		}
		else
		{
			// CONNECTED is set only for a routable address, which is what onWifiDisconnected
			// checks.
			linkPhase = LinkPhase.CONNECTED;
			event = new WifiIpAcquiredEvent(currentMode, network, clientIp, wlanManager.getDhcpInfo(),
					ServiceConfig.getInstance().getUrlMap(network.ssid));
		}
		event.setAccumulator(connectionAccumulator);
		postEvent(event);
	}

	private void onWifiDisconnected()
	{
		// During a disconnect, the broadcast reports the end to the disconnecting state rather
		// than posting a new event.
		if (getCurrentState() == disconnectingState)
		{
			disconnectingState.onWifiDisconnected();
		}
		else if (linkPhase == LinkPhase.CONNECTED)
		{
			Logger.i(TAG, "Wi-Fi link lost for ", currentNetwork);
			postDisconnect(new WifiDisconnectingEvent(currentMode, currentNetwork));
		}
	}

	private void onWifiState(int wifiState)
	{
		State state = getCurrentState();
		// Wi-Fi coming on starts the connection that connect stored when it turned Wi-Fi on.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED && (state == idleState || state == mdsConnectedState))
		{
			initiatePendingConnection();
		}
		else if (wifiState == WifiManager.WIFI_STATE_DISABLED && linkPhase != LinkPhase.NONE && linkPhase != LinkPhase.DISCONNECTING)
		{
			postDisconnect(new WifiDisconnectingEvent(currentMode, currentNetwork));
		}
	}

	private void onConnectivityChanged()
	{
		State state = getCurrentState();
		// In idle, a connectivity change may mean mobile data came up.
		if (state == idleState)
		{
			checkAndNotifyMDSConnection();
		}
		else if (state == mdsConnectedState && !MdsUtil.isMdsConnected(mContext))
		{
			MdsConnectionInfo info = new MdsConnectionInfo(mContext, MdsUtil.getDetailedNetworkClass(mContext));
			MdsDisconnectedEvent event = new MdsDisconnectedEvent(ConnectionMode.OS_CONN, info);
			// The disconnect is logged into the record of the mobile connection that is ending.
			event.setAccumulator(mdsConnectedState.getAccumulator());
			postEvent(event);
		}
	}

	// ---------------------------------------------------------------------------------------
	// networks and settings
	// ---------------------------------------------------------------------------------------

	/**
	 * Asks Wi-Fi for a new scan and refreshes the network list from the results Wi-Fi has now;
	 * the list is refreshed again when the new results come.
	 */
	public void startScan()
	{
		wlanManager.startScan();
		// The results read straight after the request are the previous ones. onScanResults
		// refreshes the list again when new results arrive.
		networkManager.updateScanResults(wlanManager.getScanResults());
	}

	/**
	 * The networks of the last scan results, strongest first.
	 */
	public NetworkCollection getAvailableNetworks()
	{
		NetworkCollection collection = networkManager.getNetworkCollection();
		// Scan results are read on demand only when the list is still empty.
		if (collection.getAllNetworks().isEmpty())
		{
			collection = networkManager.updateScanResults(wlanManager.getScanResults());
		}
		return collection;
	}

	/**
	 * The network being connected or connected to, or null.
	 */
	public WlanNetwork getActiveNetwork()
	{
		// Set by startConnection and cleared when a disconnect is done.
		return networkManager.getActiveNetwork();
	}

	public boolean isAutoConnecEnabled()
	{
		return prefs.getBoolean(KEY_AUTO_CONNECT, false);
	}

	/**
	 * Turning auto-connect on also connects to a network of the last scan at once, when one fits.
	 */
	public void enableAutoConnect(boolean enabled)
	{
		// Written synchronously with commit. Auto-connect then runs on the machine thread.
		prefs.edit().putBoolean(KEY_AUTO_CONNECT, enabled).commit();
		if (enabled && initialized)
		{
			execute(new Runnable() {
				@Override
				public void run()
				{
					autoConnect();
				}
			});
		}
	}

	/**
	 * Suspended by the app: no connection is started, and the internet check and login of a
	 * network the device joins are blocked (NETWORK_REQUEST_BLOCKED).
	 */
	public boolean isSuspended()
	{
		return prefs.getBoolean(KEY_SUSPENDED, false);
	}

	public void setSuspended(boolean suspended)
	{
		prefs.edit().putBoolean(KEY_SUSPENDED, suspended).commit();
		if (suspended)
		{
			// Suspending drops a waiting connection but does not leave the current one.
			pendingConnection = null;
		}
	}

	public boolean isWifiConnected()
	{
		return wlanManager.isConnected();
	}

	public boolean isMdsConnected()
	{
		return MdsUtil.isMdsConnected(mContext);
	}

	/**
	 * The client (dialer) id activation gave this device.
	 */
	public String getDialerId()
	{
		return ClientConfig.getInstance(mContext).getClientID();
	}

	public ConnectionMode getConnectMode()
	{
		return currentMode;
	}

	/**
	 * Records whether the current network gives internet access, and tells the EventBus
	 * (OMConnectivityEvent for "wifi").
	 */
	public void evaluate(boolean online)
	{
		WlanNetwork network = currentNetwork;
		if (online && network != null)
		{
			// Internet access lifts an earlier demotion of the SSID, so auto-connect may pick it
			// again.
			demotedNetworks.remove(network.ssid);
		}
		EventBus.getInstance().broadcast(new OMConnectivityEvent(online ? ConnectivityStatus.ONLINE : ConnectivityStatus.OFFLINE, "wifi"));
	}

	public void recordConnectionEvent(WlanNetwork network, ConnectionRecordType recordType)
	{
		// Only DEMOTE is recorded; a null network is ignored.
		if (network != null && recordType == ConnectionRecordType.DEMOTE)
		{
			Logger.i(TAG, "demoting network ", network.ssid);
			demotedNetworks.add(network.ssid);
		}
	}

	// ---------------------------------------------------------------------------------------
	// session ids and credentials
	// ---------------------------------------------------------------------------------------

	public synchronized String getCurrentSessionId()
	{
		return currentSessionId;
	}

	/**
	 * Starts a new session (login attempt): the next number, kept across restarts.
	 */
	public synchronized void incrementSessionId(AuthRecord authRecord)
	{
		// An empty or non-numeric stored value falls back to 1. For example, "7" becomes "8" and
		// "" becomes "1".
		long next = 1;
		try
		{
			next = Long.parseLong(currentSessionId) + 1;
		}
		catch (NumberFormatException e)
		{
			// no session yet
		}
		currentSessionId = Long.toString(next);
		// Stored at once, so the numbering continues after a restart.
		prefs.edit().putString(KEY_SESSION_ID, currentSessionId).commit();
	}

	/**
	 * The session id a login with this record sends in its user name: the current one when the
	 * record's directory uses unique session ids (USID), otherwise none (empty).
	 */
	public synchronized String updateSessionId(AuthRecord authRecord)
	{
		String directoryId = (authRecord == null) ? null : authRecord.getNwRecord().getDirectoryId();
		DirectoryRecord directory = ConfigManager.getInstance(mContext).getDirectoryRecord(directoryId);
		if (directory == null || !directory.isUsidEnabled())
		{
			return "";
		}
		// A USID login before any connection has numbered a session gets "1".
		if (StringUtils.isNullOrEmpty(currentSessionId))
		{
			incrementSessionId(authRecord);
		}
		return currentSessionId;
	}

	/**
	 * The credentials activation stored for the user.
	 */
	public ConnectionCredentials getConnectionCredentials()
	{
		ActivationSettings settings = ActivationSettings.getInstance(mContext);
		// Always marked as not from the API.
		return new ConnectionCredentials(settings.getPrefix(), settings.getUserName(), settings.getDomain(), settings.getPassword(), false);
	}

	/**
	 * Builds the user name (NAI) and password of a login with this record into result ("NAI",
	 * "PASSWORD"). The NAI is the record's prefix (or the user's), the session id and a slash when
	 * there is one, the user name, and the record's suffix (or "@" and the user's domain), for
	 * example "IPASS/12/jo@example.com". When an ISEEL key is given and the record allows ISEEL,
	 * the password is encrypted with it (Base64 of the cipher text).
	 *
	 * @return false when the password had to be encrypted and could not be
	 */
	public boolean getAuthCreds(AuthRecord authRecord, String sessionId, ConnectionCredentials credentials, HashMap<String, String> result,
			String iseelPublicKey, String iseelKeyVersion, String iseelAlgorithm)
	{
		NetworkRecord record = authRecord.getNwRecord();
		// The record's prefix wins over the user's, and the record's suffix below wins over the
		// user's domain.
		String prefix = StringUtils.isNullOrEmpty(record.getPrefix()) ? credentials.getPrefix() : record.getPrefix();
		String suffix = record.getSuffix();
		if (StringUtils.isNullOrEmpty(suffix))
		{
			// With no record suffix and an empty domain, nothing follows the user name.
			suffix = StringUtils.isNullOrEmpty(credentials.getDomain()) ? "" : "@" + credentials.getDomain();
		}
		StringBuilder nai = new StringBuilder(StringUtils.null2Empty(prefix));
		if (!StringUtils.isNullOrEmpty(sessionId))
		{
			nai.append(sessionId).append('/');
		}
		nai.append(credentials.getUserName()).append(suffix);
		result.put("NAI", nai.toString());

		String password = credentials.getPassword();
		// Encryption needs a key, a record that allows ISEEL, and a non-empty password. In every
		// other case the password is used as given.
		if (!StringUtils.isNullOrEmpty(iseelPublicKey) && authRecord.canDoISEELAuth(mContext) && !StringUtils.isNullOrEmpty(password))
		{
			try
			{
				// The key is expected as Base64 of an X.509-encoded RSA public key; the cipher
				// transformation string comes from the caller.
				PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(iseelPublicKey, Base64.DEFAULT)));
				Cipher cipher = Cipher.getInstance(iseelAlgorithm);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				// The UTF-8 bytes are encrypted and Base64-encoded with NO_WRAP, so the result has
				// no line breaks.
				password = Base64.encodeToString(cipher.doFinal(password.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
				Logger.i(TAG, "password encrypted with ISEEL key version ", iseelKeyVersion);
			}
			catch (Exception e)
			{
				Logger.e(TAG, "ISEEL encryption failed: ", e.getMessage());
				// On failure the result holds an empty password, not the plain one, and false is
				// returned.
				result.put("PASSWORD", "");
				return false;
			}
		}
		result.put("PASSWORD", password);
		return true;
	}
}
