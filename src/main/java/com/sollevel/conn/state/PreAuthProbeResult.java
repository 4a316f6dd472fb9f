/*
 * Payload telling whether a pre-authentication probe is required; the HttpResponse stays null
 * until setHttpResponse is called.
 */
package com.sollevel.conn.state;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.Payload;

public class PreAuthProbeResult extends Payload
{
	private boolean probeRequired;
	private HttpResponse httpResponse;
	
	public PreAuthProbeResult(boolean probeRequired)
	{
		super();
		this.probeRequired = probeRequired;		
	}
	
	public HttpResponse getHttpResponse()
	{
		return httpResponse;
	}
	
	public boolean getProbeRequired()
	{
		return probeRequired;
	}
	
	public void setHttpResponse(HttpResponse response)
	{
		this.httpResponse = response;
	}
}
