/*
 * A portal service check whose outcome is pushed to a callback rather than returned, so a caller
 * registers the callback first and then runs the check synchronously.
 */
package com.sollevel.conn.util;

/**
 * The service check of an in-flight portal, made before the internet check: it asks the portal
 * whether the device may use the service. The outcome goes to the ServiceStatusCallback.
 */
public interface InflightService
{
	/**
	 * Each check ends in at most one of these calls; a check with no callback set ends in none.
	 */
	interface ServiceStatusCallback
	{
		/**
		 * @param result true when the service may be used, false when the device is held in the
		 *               portal (walled garden)
		 */
		void onServiceStatus(boolean result);

		/**
		 * The portal answered, but not with the expected status document.
		 */
		void onParseException();
	}

	void setServiceStatusCallback(ServiceStatusCallback callback);

	/**
	 * Makes the check; the callback has been told the outcome when this returns.
	 */
	void checkInFlightServiceStatus();

	/**
	 * Logs the flight information of the last check.
	 */
	void logFlightInformation();
}
