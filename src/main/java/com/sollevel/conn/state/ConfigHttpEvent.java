/*
 * State-machine payload holding the result of a configuration HTTP request: a name, the response
 * text and the full HttpResponse, all fixed at construction.
 */
package com.sollevel.conn.state;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.Payload;

public class ConfigHttpEvent extends Payload
{
	private final String name;
	private final String configResponse;
	private final HttpResponse httpResponse;
	
	public ConfigHttpEvent(String name, String configResponse, HttpResponse httpResponse)
	{
		super();
		this.name = name;
		this.configResponse = configResponse;
		this.httpResponse = httpResponse;
	}

	public String getConfigResponse()
	{
		return configResponse;
	}
	
	public HttpResponse getHttpResponse()
	{
		return httpResponse;
	}

}
