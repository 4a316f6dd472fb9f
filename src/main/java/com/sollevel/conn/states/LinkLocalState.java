/*
 * Marks that the Wi-Fi link has only a link-local address: on entry it broadcasts LINK_LOCAL for
 * the network in the WifiConnectPayload and posts nothing else.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.conn.wlan.connect.WifiConnectPayload;
import com.sollevel.types.ConnectionEventType;

public class LinkLocalState extends ConnectionState
{
    public LinkLocalState(ConnectionManager connMgr)
    {
        super("LinkLocalState", connMgr);
    }

    @Override
    public void onEnter()
    {
        //callback to state machine to enter this state
        super.onEnter();

        // The payload must be a WifiConnectPayload, since it is cast and used without a check.
        WifiConnectPayload payload = (WifiConnectPayload)getPayload();
        WlanNetwork wifiNetwork = payload.getWifiNetwork();

        //POST LINK_LOCAL message notification
        broadcastConnectionEvent(ConnectionEventType.LINK_LOCAL, wifiNetwork);
    }    
}
