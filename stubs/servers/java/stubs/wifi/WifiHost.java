// Test-side stand-in for the device's Wi-Fi surroundings and the system's part in joining them:
// the access points a scan finds, the association and DHCP lease of the network the app asked to
// join, and the system broadcasts that follow (scan results, Wi-Fi on, network state). It drives
// Robolectric's shadow WifiManager and ConnectivityManager, which hold what the app reads back.
// The lease is a loopback address (no fixed IP); the captive side is stubs.amion.AmIOnServer.
package stubs.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class WifiHost {

    private static final int WIFI_NET_ID = 100;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final List<ScanResult> accessPoints = new ArrayList<>();
    private final Network wifiNetwork = ShadowNetwork.newInstance(WIFI_NET_ID);

    /** Wi-Fi on, nothing in range, no network connected. */
    public WifiHost(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).clearAllNetworks();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>());
    }

    /**
     * An access point in range, in the system's scan results from now on; capabilities as a scan writes
     * them, e.g. "[ESS]" (open) or "[WPA2-PSK-CCMP][ESS]".
     */
    public WifiHost addAccessPoint(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        // Every access point gets 2437 MHz, whatever its band, where a real scan reports each
        // access point's own frequency.
        result.frequency = 2437;
        accessPoints.add(result);
        shadowOf(wifiManager).setScanResults(new ArrayList<>(accessPoints));
        return this;
    }

    /** A scan finishes: the system says its results (the access points in range) are there. */
    public void finishScan() {
        // The intent carries no EXTRA_RESULTS_UPDATED extra, which the system's own scan broadcast
        // sets, so a receiver reading it gets its default.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** Wi-Fi is turned off (by the user): the system says so. */
    public void radioOff() {
        wifiManager.setWifiEnabled(false);
        // Only the DISABLED state is sent, with no DISABLING step before it and no previous-state
        // extra, both of which the system's broadcasts carry; a link that is up also stays up
        // here, where the system drops it.
        sendWifiState(WifiManager.WIFI_STATE_DISABLED);
    }

    /** Wi-Fi comes up, as it does after the app (or the user) turned it on: the system says so. */
    public void radioOn() {
        wifiManager.setWifiEnabled(true);
        // Likewise only ENABLED is sent, with no ENABLING step and no previous-state extra.
        sendWifiState(WifiManager.WIFI_STATE_ENABLED);
    }

    public boolean isRadioOn() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * The SSID of the network the app last asked the system to join (enableNetwork), once the
     * system took the request (Robolectric's reconnect, which marks Wi-Fi active), or null.
     */
    public String joinRequested() {
        Pair<Integer, Boolean> last = shadowOf(wifiManager).getLastEnabledNetwork();
        if (last == null || connectivityManager.getActiveNetworkInfo() == null) {
            return null;
        }
        WifiConfiguration configuration = shadowOf(wifiManager).getWifiConfiguration(last.first);
        return configuration == null ? null : unquote(configuration.SSID);
    }

    /**
     * The device joins the access point of this SSID and gets a lease: connection info, the system's
     * network state broadcasts (connecting, obtaining an address, connected), and Wi-Fi as the
     * active network with its Wi-Fi transport.
     */
    public void associate(String ssid) {
        // An SSID missing from the scan results is joined all the same, with a fixed BSSID and an
        // RSSI of -50, and the join is never checked against what the app asked for, where a real
        // device joins only a configured network it can see.
        ScanResult ap = find(ssid);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(ap == null ? "02:00:00:00:00:01" : ap.BSSID);
        shadowOf(info).setRssi(ap == null ? -50 : ap.level);
        shadowOf(info).setSupplicantState(SupplicantState.ASSOCIATING);
        shadowOf(wifiManager).setConnectionInfo(info);
        sendNetworkState(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
        sendNetworkState(NetworkInfo.DetailedState.OBTAINING_IPADDR, NetworkInfo.State.CONNECTING);

        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        NetworkInfo connected = networkInfo(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        shadowOf(connectivityManager).addNetwork(wifiNetwork, connected);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivityManager).setNetworkCapabilities(wifiNetwork, capabilities);
        shadowOf(connectivityManager).setActiveNetworkInfo(connected);
        sendNetworkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** The link goes down (after the app's disconnect, or out of range): no connection info, no network. */
    public void dropLink() {
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(connectivityManager).removeNetwork(wifiNetwork);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        sendNetworkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    /** Mobile data as the active network (on), or no active network (off), while Wi-Fi is not connected. */
    public void mobileData(boolean on) {
        shadowOf(connectivityManager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private ScanResult find(String ssid) {
        for (ScanResult result : accessPoints) {
            if (result.SSID.equals(ssid)) {
                return result;
            }
        }
        return null;
    }

    private static NetworkInfo networkInfo(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private void sendNetworkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo(detailed, state));
        context.sendBroadcast(intent);
    }

    private void sendWifiState(int state) {
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    private static String unquote(String ssid) {
        return (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"")) ? ssid.substring(1, ssid.length() - 1) : ssid;
    }
}
