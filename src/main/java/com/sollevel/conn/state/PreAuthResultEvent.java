/*
 * Connection event carrying the outcome of pre-authentication for a network; the result field is
 * package-private, final and set only in the constructor.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.PreAuthResult;

public class PreAuthResultEvent extends ConnectionEvent
{
	final PreAuthResult preAuthResult;

	public PreAuthResultEvent(ConnectionMode connectionMode, MdsConnection network, PreAuthResult preAuthResult)
	{
		super(connectionMode, network);
		this.preAuthResult = preAuthResult;
	}
	
	public PreAuthResult getPreAuthResult()
	{
		return preAuthResult;
	}
	
}
