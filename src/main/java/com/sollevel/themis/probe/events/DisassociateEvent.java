/*
 * State-machine event that carries the probed network, auth method, session id and success flag to
 * whichever state ends a probe attempt.
 */
package com.sollevel.themis.probe.events;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.DisassociatePayload;

public class DisassociateEvent extends StateMachineEvent {
    public DisassociateEvent(WlanNetwork probingNetwork, AuthMethod authMethod, String sessionId, boolean setNetState) {
        super("themis.probe.DisassociateEvent");
        payload = new DisassociatePayload(probingNetwork, authMethod, setNetState, sessionId);
    }

    /**
     * Uses an empty session id; the payload takes the flag before the session id, unlike this
     * constructor.
     */
    public DisassociateEvent(WlanNetwork probingNetwork, AuthMethod authMethod, boolean setNetState) {
        this(probingNetwork, authMethod, "", setNetState);

    }
}
