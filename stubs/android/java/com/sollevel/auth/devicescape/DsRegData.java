// Stand-in for the registration data of the Devicescape service (an outside service with no
// Maven Central package): the values a device registers with, URL-encoded as the service gives them.
package com.sollevel.auth.devicescape;

public class DsRegData
{
	public String type;
	public String encKey;
	public String uuid;
	public String sig;
	public String countryCode;
}
