/*
 * Builds the same LoginResultEvent payload from the same six arguments as LoginFailedEvent. Only
 * the event name differs, so handlers tell success from failure by the event, not by the payload
 * type.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.LoginResultEvent;
import com.sollevel.types.AuthMethod;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

import java.util.List;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The login succeeded with the given status code.
 */
public class LoginSuccessEvent extends StateMachineEvent
{
	public LoginSuccessEvent(int loginResult, AuthMethod authMethod, ConnectionMode mode, WlanNetwork network, List<Integer> failoverErrorList, boolean credFromApi)
	{
		super("LoginSuccessEvent");
		payload = new LoginResultEvent(loginResult, authMethod, mode, network, failoverErrorList, credFromApi);
	}
}
