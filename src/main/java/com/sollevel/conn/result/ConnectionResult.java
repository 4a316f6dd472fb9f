/*
 * Carries a failed login's outcome to listeners. The retryable flag and the failover code list are
 * fixed when it is built; the final-state flag is set afterwards by whoever decides the attempt is
 * over.
 */
package com.sollevel.conn.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a failed login, handed to listeners with LOGIN_FAILED and CONNECTION_FAILED:
 * whether trying again (with other credentials) may help, the failure codes of the records tried
 * before, and whether the connection manager has given up on this network (final state).
 */
public class ConnectionResult
{
	private final boolean retryable;
	private final List<Integer> failoverErrorList;
	private boolean finalState;

	public ConnectionResult(boolean retryable, boolean autoAssignedCredentials, List<Integer> failoverErrorList)
	{
		this.retryable = retryable;
		// A null list becomes an empty one, so getFailoverErrorList never returns null.
		this.failoverErrorList = (failoverErrorList == null) ? new ArrayList<Integer>() : failoverErrorList;
	}

	public List<Integer> getFailoverErrorList()
	{
		return failoverErrorList;
	}

	public void setFinalState(boolean finalState)
	{
		this.finalState = finalState;
	}
}
