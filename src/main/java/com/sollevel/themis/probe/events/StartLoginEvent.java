/*
 * State-machine event that hands the login state everything it needs: network, auth method, and
 * the am-i-on HTTP response and config result.
 */
package com.sollevel.themis.probe.events;

import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.LoginPayload;

public class StartLoginEvent extends StateMachineEvent {

    public StartLoginEvent(WlanNetwork probingNetwork, AuthMethod authMethod, HttpResponse amIOnResponse, ConfigHttpEvent amIOnResult) {
        super("LoginEvent");
        payload = new LoginPayload(probingNetwork, authMethod, amIOnResponse, amIOnResult);
    }
}
