/*
 * State-machine event whose payload pairs the network being probed with the auth method to use for
 * its am-i-on check.
 */
package com.sollevel.themis.probe.events;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.StartAmiOnPayload;

public class StartAmiOnEvent extends StateMachineEvent {

    public StartAmiOnEvent(WlanNetwork probingNetwork, AuthMethod authMethod) {
        super("StartAmiOnEvent");
        payload = new StartAmiOnPayload(probingNetwork, authMethod);
    }
}
