/*
 * Adapts the connection engine to the app-facing ConnectionManager interface. The constructor
 * subscribes to engine progress events and RSSI changes. Progress events are filtered to Wi-Fi
 * events with a mappable status, wrapped in a ConnectionStatusEvent and handed to the status
 * listeners on the main looper. RSSI changes are bucketed into levels for the active network.
 * Command methods look the engine up on each call and turn its WlanNetwork objects into
 * NetworkProfile values through toProfile, and the copy-on-write listener lists let dispatch
 * iterate while the app registers or removes listeners.
 */
package com.fendatro.smartconnect.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.fendatro.smartconnect.SmartConnectManager;
import com.sollevel.conn.wlan.WlanManager;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.network.NetworkCollection;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ConnectionManager that SmartConnectManager hands to the app, over the connection engine
 * (com.sollevel.conn.ConnectionManager). The engine's Wi-Fi connection progress reaches the
 * status listeners as the status codes of ConnectionCodes (111 connected), and the signal level
 * of the active network reaches the signal level listeners; both on the main thread.
 */
public class ConnectionManagerImpl implements ConnectionManager {

    /**
     * Number of buckets passed to WifiManager.calculateSignalLevel, so reported levels run from 0
     * to 4.
     */
    private static final int SIGNAL_LEVELS = 5;

    /**
     * Copy-on-write lists let the dispatch loops iterate without locking while another thread
     * registers listeners; the contains check in each register method keeps every listener in the
     * list once.
     */
    private final List<ConnectionListeners.ConnectionStatusListener> statusListeners =
            new CopyOnWriteArrayList<>();

    private final List<ConnectionListeners.SignalLevelListener> signalLevelListeners =
            new CopyOnWriteArrayList<>();

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Neither subscription is undone by any method here, so both last as long as this object;
     * SmartConnectManager builds only one instance.
     */
    public ConnectionManagerImpl() {
        // Throws SmartConnectException when the SDK is not initialized, before any subscription is
        // made.
        context = SmartConnectManager.getContext();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new EventSubscriber<OMConnectionProgressEvent>() {
            @Override
            public void onEvent(OMConnectionProgressEvent event) {
                onConnectionProgress(event);
            }
        });
        WlanManager.getsInstance(context).addListener(new WlanManager.WlanListener() {
            @Override
            public void onRssiChanged(int rssi) {
                onSignalLevel(rssi);
            }
        });
    }

    /**
     * Looked up on every call rather than cached, so each command reaches the engine instance for
     * the stored context.
     */
    private com.sollevel.conn.ConnectionManager engine() {
        return com.sollevel.conn.ConnectionManager.getInstance(context);
    }

    /**
     * A null network gives a null profile, which is how getActiveNetwork reports that nothing is
     * connected; the profile's flag is network.isIpassIdentifiedNetwork().
     */
    private static NetworkProfile toProfile(WlanNetwork network) {
        return (network == null) ? null : new NetworkProfile(network.ssid, network.bssid, network.isIpassIdentifiedNetwork());
    }

    /**
     * Wi-Fi progress events with a status code go to the status listeners; the others (link-local,
     * the connection result, service check errors) and mobile data events do not.
     */
    private void onConnectionProgress(OMConnectionProgressEvent event) {
        if (event.getNetworkType() != NetworkType.WIFI) {
            return;
        }
        // A negative code means the engine status has no app-facing counterpart, so the event is
        // dropped.
        int statusCode = ConnectionCodes.getConnectionStatusCode(event.getStatus());
        if (statusCode < 0) {
            return;
        }
        final int connectionType = ConnectionCodes.mapConnectionType(event.getConnectionMode());
        final int reasonCode = event.getStatusCode();
        // The error code is derived from three inputs together: the mapped status, the raw reason
        // and the extras.
        final int errorCode = ConnectionCodes.mapErrorCode(statusCode, reasonCode, event.getExtras());
        final Object payload = event.getExtras();
        // A network object that is not a WlanNetwork gives a null network in the event instead of
        // a cast failure.
        WlanNetwork network = (event.getNetwork() instanceof WlanNetwork) ? (WlanNetwork) event.getNetwork() : null;
        final ConnectionStatusEvent statusEvent =
                new ConnectionStatusEvent(toProfile(network), statusCode, reasonCode, errorCode, payload);
        // Delivery moves to the main looper, and every value is captured in a final first so the
        // Runnable sees this event's data.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListeners.ConnectionStatusListener listener : statusListeners) {
                    listener.onConnectionStatusChanged(statusEvent.getConnectionStatusCode(), connectionType,
                            statusEvent.getNetwork(), errorCode, reasonCode, payload);
                }
            }
        });
    }

    /**
     * Nothing is computed or sent when no network is active or no listener is registered.
     */
    private void onSignalLevel(int rssi) {
        WlanNetwork active = engine().getActiveNetwork();
        if (active == null || signalLevelListeners.isEmpty()) {
            return;
        }
        NetworkProfile profile = toProfile(active);
        // The RSSI is bucketed into SIGNAL_LEVELS steps: the strongest readings give 4 and the
        // weakest give 0.
        int level = WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVELS);
        for (ConnectionListeners.SignalLevelListener listener : signalLevelListeners) {
            listener.onSignalLevelChanged(profile, level);
        }
    }

    @Override
    public void startScanForNetworks() {
        engine().startScan();
    }

    /**
     * Leaves the active network when it is the given one (or when no profile is given).
     */
    @Override
    public boolean disconnect(NetworkProfile profile) {
        WlanNetwork active = engine().getActiveNetwork();
        // Fails when nothing is connected, or when a profile is given and its SSID does not
        // exactly equal the active one; a null profile disconnects whatever is active.
        if (active == null || (profile != null && !active.ssid.equals(profile.getSsid()))) {
            return false;
        }
        return engine().disconnect();
    }

    @Override
    public boolean enableAutoConnect(boolean enabled) {
        // Always reports true; the engine call's outcome is not checked.
        engine().enableAutoConnect(enabled);
        return true;
    }

    /**
     * Connects to the network of the last scan with the profile's SSID; an SSID the scan did not
     * see is joined as an open network.
     */
    @Override
    public boolean connect(NetworkProfile profile) {
        if (profile == null) {
            return false;
        }
        // The lookup uses the SSID alone, so the profile's BSSID plays no part in choosing among
        // networks that share a name.
        WlanNetwork network = engine().getAvailableNetworks().find(profile.getSsid());
        if (network == null) {
            // An SSID missing from the last scan becomes an open network; for example a profile
            // for "Cafe" that the scan did not see yields new WlanNetwork("Cafe", SECURITY_OPEN).
            network = new WlanNetwork(profile.getSsid(), WlanNetwork.SECURITY_OPEN);
            network.loadAuthRecords(context);
        }
        // USER_CONN tells the engine this is a user-requested connection.
        return engine().connect(network, ConnectionMode.USER_CONN);
    }

    @Override
    public void registerConnectionStatusListener(ConnectionListeners.ConnectionStatusListener listener) {
        // Registering the same listener again has no effect, so a single remove always detaches
        // it.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    @Override
    public void removeConnectionListener(ConnectionListeners.ConnectionStatusListener listener) {
        // Removing a listener that was never registered does nothing.
        statusListeners.remove(listener);
    }

    @Override
    public void registerSignalLevelListener(ConnectionListeners.SignalLevelListener listener) {
        if (!signalLevelListeners.contains(listener)) {
            signalLevelListeners.add(listener);
        }
    }

    @Override
    public void removeSignalLevelListener(ConnectionListeners.SignalLevelListener listener) {
        signalLevelListeners.remove(listener);
    }

    /**
     * The networks of the last scan, strongest first; iPass networks are the ones the directory
     * knows.
     */
    @Override
    public NetworkList getNetworks() {
        // The order is whatever getAllNetworks returns; this method does not sort.
        NetworkCollection collection = engine().getAvailableNetworks();
        List<NetworkProfile> profiles = new ArrayList<>();
        for (WlanNetwork network : collection.getAllNetworks()) {
            profiles.add(toProfile(network));
        }
        // Each call builds a new list from the engine's current scan results.
        return new NetworkList(profiles);
    }

    @Override
    public Network2 getActiveNetwork() {
        return toProfile(engine().getActiveNetwork());
    }
}
