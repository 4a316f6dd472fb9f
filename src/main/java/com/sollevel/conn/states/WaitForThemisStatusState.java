/*
 * Gate before login. onEnter posts the login at once when the network's themis status is already
 * known; otherwise the timeout posts it on the manager's thread. postLogin reads the
 * LoginDataEvent payload and picks the next event: a HumanVerifyEvent for an FLT1 network, a
 * LoginEvent otherwise, each carrying this state's accumulator.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.HumanVerifyEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.state.LoginDataEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.util.Logger;

/**
 * Before a login, waits until the themis status of the network is known (the lookup started when
 * the network got its address), so that the login knows whether its records are themis user
 * probes. When the status is known the login starts at once; otherwise it starts when the state
 * times out.
 */
public class WaitForThemisStatusState extends ConnectionState
{
	public WaitForThemisStatusState(ConnectionManager connMgr)
	{
		super("WaitForThemisStatusState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		LoginDataEvent payload = (LoginDataEvent) getPayload();
		if (payload == null)
		{
			Logger.e(tag, "received null payload in WaitForThemisStatusState");
			return;
		}
		WlanNetwork network = (WlanNetwork) payload.getNetwork();
		// A known status posts the login during entry; otherwise only onTimeout posts it.
		if (network.isThemisStatusKnown())
		{
			postLogin();
		}
		else
		{
			Logger.i(tag, "waiting for the themis status of ", network.ssid);
		}
	}

	@Override
	public void onTimeout()
	{
		super.onTimeout();
		execute(new Runnable() {
			@Override
			public void run()
			{
				// The isActive check stops a second login when the machine has already left this
				// state, for example after the login was posted from onEnter.
				if (isActive())
				{
					Logger.i(tag, "themis status not known in time, logging in");
					postLogin();
				}
			}
		});
	}

	private void postLogin()
	{
		LoginDataEvent payload = (LoginDataEvent) getPayload();
		WlanNetwork network = (WlanNetwork) payload.getNetwork();
		// an in-flight (FLT1) login first asks the user to verify being human (HumanVerifyState,
		// whose failures are FLT1 login failures); it posts the LoginEvent on success
		if (network.getBestAuthMethod() == AuthMethod.FLT1)
		{
			HumanVerifyEvent humanVerifyEvent = new HumanVerifyEvent(payload);
			humanVerifyEvent.setAccumulator(accumulator);
			postEvent(humanVerifyEvent);
			return;
		}
		// The LoginEvent copies the mode, credentials, internet-check result and pre-auth probe
		// response from the payload. The DS-login-after-AmIOn flag is copied separately below.
		LoginEvent loginEvent = new LoginEvent(payload.getConnectionMode(), network, payload.getCredentials(),
				payload.getAmIOnResult(), payload.getPreAuthProbeResponse());
		loginEvent.setDSLoginAfterAmIon(payload.isDSLoginAfterAmIon());
		loginEvent.setAccumulator(accumulator);
		postEvent(loginEvent);
	}
}
