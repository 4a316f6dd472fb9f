/*
 * Wraps the status code, auth method, mode, network, earlier failover codes and the credFromApi
 * flag in a LoginResultEvent payload under the name LoginFailedEvent. The list is handed on as
 * given.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.LoginResultEvent;
import com.sollevel.types.AuthMethod;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

import java.util.List;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The login failed with the given status code; failoverErrorList holds the codes of the records
 * tried before.
 */
public class LoginFailedEvent extends StateMachineEvent
{
	public LoginFailedEvent(int loginResult, AuthMethod authMethod, ConnectionMode mode, WlanNetwork network, List<Integer> failoverErrorList, boolean credFromApi)
	{
		super("LoginFailedEvent");
		payload = new LoginResultEvent(loginResult, authMethod, mode, network, failoverErrorList, credFromApi);
	}
}
