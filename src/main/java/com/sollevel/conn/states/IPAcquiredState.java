/*
 * Handles the point where a Wi-Fi network has just been given an IP address. On entry it reads the
 * ClientIpEvent payload, records the client IP, a timestamp and the DHCP settings in accumulators,
 * broadcasts RECEIVED_IP, and asks for the Themis status if it is not yet known. It then runs a
 * StateAction chosen once in the constructor by Android version. Below API 21 that action posts a
 * PreAmIonEvent carrying the AmIOn check list. From API 21 on it posts a
 * WifiTransportRequestEvent. Either event carries the state's accumulator, so the recorded data
 * travels onward.
 */
package com.sollevel.conn.states;

import android.os.Build;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.config.ConfigManager;
import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.state.ClientIpEvent;
import com.sollevel.conn.wlan.DhcpInfo;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.util.Logger;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AmIOnResponses;
import com.sollevel.util.DeviceUtils;

import java.util.ArrayList;

/**
 * Class to handle IP Acquired state
 * onEnter: Retrieve event values (i.e client IP, DHCP settings) and passes it to accumulators
 *          Broadcasts RECEIVED_IP and starts the internet check.
 * Expected Events:
 *          ClientIpEvent
 */
public class IPAcquiredState extends ConnectionState
{
   /**
    * The strategy is fixed at construction and runs at the end of every onEnter that has a
    * payload.
    */
   private StateAction stateAction;
   private interface StateAction
   {
       public void onEnter();
   }

    /**
     * Build.VERSION_CODES.LOLLIPOP is API 21, so an API 21 device already takes the Wi-Fi
     * transport path.
     */
    public IPAcquiredState(ConnectionManager connMgr)
    {
        super("IPAcquiredState", connMgr);

        // below SDK 21 post the PreAmIon event directly, otherwise request traffic over Wi-Fi first
        if (DeviceUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP)
            stateAction = new PreAmIonAction();
        else
            stateAction = new WifiTransportAction();
    }

    /**
     * Adds two top-level leaves and a DHCPInfo group. The NIC entry repeats the client IP next to
     * DNS1, DNS2, the DHCP server address and the gateway. The DhcpInfo is used without a null
     * check, so the event has to carry it.
     */
    private void addDhcpAccumulators(ClientIpEvent incomingEvent)
    {
        // populate dhcp info retrieved from clientIPEvent
        String clientIP = incomingEvent.getClientIP();
        DhcpInfo dhcpInfo = incomingEvent.getDhcp();
        String dns1 = dhcpInfo.getDns1();
        String dns2 = dhcpInfo.getDns2();
        String serverIP = dhcpInfo.getServerAddress();
        String gateway = dhcpInfo.getGateway();

        super.addLeafAccumulator(new LeafAccumulator("clientIPAddress", clientIP));
        // Records the wall-clock time in epoch milliseconds at the moment this state runs, as a
        // decimal string.
        super.addLeafAccumulator(new LeafAccumulator("dhcpAcquiredMillis", Long.toString(System.currentTimeMillis())));

        Accumulator dhcpAccumulator = new Accumulator("DHCPInfo");
        dhcpAccumulator.addLeafAccumulator(new LeafAccumulator("NIC", clientIP));
        dhcpAccumulator.addLeafAccumulator(new LeafAccumulator("DNS1", dns1));
        dhcpAccumulator.addLeafAccumulator(new LeafAccumulator("DNS2", dns2));
        dhcpAccumulator.addLeafAccumulator(new LeafAccumulator("DHCP",  serverIP));
        dhcpAccumulator.addLeafAccumulator(new LeafAccumulator("Gateway", gateway));

        super.addAccumulator(dhcpAccumulator);
    }

    private void postPreAmIonEvent(ConnectionMode connectionMode, WlanNetwork network, InflightUrlMap inflightUrlMap)
    {
        // Carries the mode, network and in-flight URL map taken from the ClientIpEvent.
        PreAmIonEvent loginEvent = new PreAmIonEvent(connectionMode, network, inflightUrlMap);

        ArrayList<AmIOnEntry> amIonList = ConfigManager.getInstance(context).getAmIOnList();
        // A null or empty configured list is replaced by a one-entry default, so the event gets at
        // least one check entry. For example, if nothing is configured, the list holds just the
        // configured AmIOn URL with the default response and match type.
        if (amIonList == null || amIonList.isEmpty())
        {
            Logger.e(logTag, "no AmIOn entry configured, getting default config");
            amIonList = createDefaultAmIonList();
        }

        if (amIonList != null)
            loginEvent.setAmIOnConfig(amIonList);

        // Attaching this state's accumulator lets the DHCP leaves added in onEnter travel with the
        // event.
        loginEvent.setAccumulator(super.getAccumulator());

        super.postEvent(loginEvent);
    }

    /**
     * Thin adapters that bind StateAction to one of the two start methods below.
     */
    private class PreAmIonAction implements StateAction
    {
        @Override
        public void onEnter()
        {
            startPreAmIon();
        }
    }

    private class WifiTransportAction implements StateAction
    {
        @Override
        public void onEnter()
        {
            startWifiTransport();
        }
    }

    /**
     * Used from API 21 on. It requests traffic over the Wi-Fi network and forwards the network,
     * mode, URL map and accumulator; no PreAmIonEvent is posted from here.
     */
    private void startWifiTransport()
    {
        Logger.i(logTag, "request traffic over Wi-Fi network");

        // Get the payload
        ClientIpEvent incomingEvent = (ClientIpEvent) getPayload();
        
        // On a null payload nothing is posted and the state stays where it is.
        if (incomingEvent == null)
        {
            Logger.e(logTag, "received null payload - failure to start internet check");
            return;
        }

        WlanNetwork wlanNet = (WlanNetwork)incomingEvent.getNetwork();
        InflightUrlMap inflightUrlMap = incomingEvent.getInflightUrlMap();
        ConnectionMode connectionMode = incomingEvent.getConnectionMode();

        WifiTransportRequestEvent wifiTransportRequestEvent = new WifiTransportRequestEvent(connectionMode, wlanNet);
        wifiTransportRequestEvent.setInflightUrlMap(inflightUrlMap);
        wifiTransportRequestEvent.setAccumulator(getAccumulator());
        super.postEvent(wifiTransportRequestEvent);
    }

    /**
     * Used below API 21. It posts the PreAmIonEvent straight away, built from the same payload
     * fields.
     */
    private void startPreAmIon()
    {
        // Get the payload
        ClientIpEvent incomingEvent = (ClientIpEvent) getPayload();

        if (incomingEvent == null)
        {
            Logger.e(logTag, "received null payload - failure to start internet check");
            return;
        }

        WlanNetwork wlanNet = (WlanNetwork)incomingEvent.getNetwork();
        postPreAmIonEvent(incomingEvent.getConnectionMode(), wlanNet, incomingEvent.getInflightUrlMap());
    }

    /**
     * Builds a single-entry list from ConfigManager's AmIOn URL, the stock AmIOn response and the
     * default match type.
     */
    private ArrayList<AmIOnEntry> createDefaultAmIonList()
    {
        ArrayList<AmIOnEntry> defaultList = new ArrayList<AmIOnEntry>();
        AmIOnEntry amIOnEntry = new AmIOnEntry(ConfigManager.getInstance(context).getAmIOnUrl(), AmIOnResponses.getAmIOnResponse(), AmIOnConstants.DEFAULT_MATCH_TYPE);
        defaultList.add(amIOnEntry);
        return defaultList;
    }

    /**
     * Order matters: accumulators are filled before any broadcast or event, so the posted event
     * already carries them.
     */
    @Override
    public void onEnter()
    {
        // callback to state machine to enter this state
        super.onEnter();

        // Get the payload
        ClientIpEvent incomingEvent = (ClientIpEvent) getPayload();
        
        // With no payload, nothing is recorded or broadcast and no action runs.
        if (incomingEvent == null)
        {
            Logger.e(logTag, "received null payload in IPAcquiredState");
            return;
        }

        addDhcpAccumulators(incomingEvent);

        // The network must be a WlanNetwork. The Themis lookup is broadcast only while its status
        // is still unknown.
        WlanNetwork wlanNet = (WlanNetwork)incomingEvent.getNetwork();

        // POST RECEIVED_IP message notification
        broadcastConnectionEvent(ConnectionEventType.RECEIVED_IP, wlanNet);

        // If we reach this point, we received an ip address
        if (!wlanNet.isThemisStatusKnown())
            EventBus.getInstance().broadcast(new OMFindThemisStatusEvent(wlanNet));

        // perform state action either pre-l or on l
        stateAction.onEnter();
    }

}
