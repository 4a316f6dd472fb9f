package com.sollevel.conn.states;

import android.os.Build;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.eventbus.EventBus;
import com.sollevel.config.ActivationSettings;
import com.sollevel.config.ClientConfig;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.mds.MdsConnectionInfo;
import com.sollevel.conn.mds.mode.MdsModeConnection;
import com.sollevel.conn.util.ConnectionIdleHandler;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.enums.ConnectivityStatus;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.util.DeviceUtils;
import com.sollevel.util.StringUtils;

/**
 * State for an active mobile data connection. It records network details, reports the mobile link
 * online and, above Lollipop, marks probing eligible until exit.
 */
public class MdsConnectedState extends ConnectionState
{
	public MdsConnectedState(ConnectionManager connMgr)
	{
		super("MdsConnectedState", connMgr);
	}

	/**
	 * Adds the following information to the accumulator:
	 * 1.UserId
	 * 2.Client ID
	 * 3.Client ID TimeStamp
	 * 4.Connection Status and status code
	 * 5.Country ISO code
	 * 6.Network operator code
	 * 7.Network operator name
	 * 8.Network type
	 * 9.Whether the device is roaming or not
	 * 
	 * @param mdsNwInfo MDS network information
	 */
	private void addNetworkAccumulators(MdsConnectionInfo mdsNwInfo)
	{
		ActivationSettings mdsSettings = ActivationSettings.getInstance(context);
		ClientConfig clientConfig = ClientConfig.getInstance(context);

		/**
		 * Add userId information to Accumulator.
		 */
		String userId = mdsSettings.getUserName();
		String domain = mdsSettings.getDomain();
		// The domain is appended only when non-empty. For example, user "u" with domain "d" gives
		// "u@d", and user "u" with no domain stays "u".
		if(domain.length() > 0)
			userId += ("@" + domain);
		Accumulator accumulator = this.accumulator;
		accumulator.addLeafAccumulator(new LeafAccumulator("userId", userId));

		/**
		 * Add clientId information to Accumulator.
		 */
		String clientId = clientConfig.getClientID();
		accumulator.addLeafAccumulator(new LeafAccumulator("clientId", clientId));

		/**
		 * Add ClientIdTimestamp information to Accumulator.
		 */
		String timeStamp = mdsSettings.getClientIDTimestamp();
		accumulator.addLeafAccumulator(new LeafAccumulator("timestamp", timeStamp));

		/**
		 * Add connection status information to Accumulator.
		 */
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", "1"));
		// Status 1 with code 14407 matches the values passed to setConnectionStatus in onEnter.
		// Keep both in step if either changes.
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", String.valueOf(14407)));
		accumulator.addLeafAccumulator(new LeafAccumulator("country", mdsNwInfo.getNetworkCountryIso()));
		accumulator.addLeafAccumulator(new LeafAccumulator("networkId", mdsNwInfo.getSimOperator()));
		accumulator.addLeafAccumulator(new LeafAccumulator("networkName", mdsNwInfo.getSimOperatorName()));
		accumulator.addLeafAccumulator(new LeafAccumulator("networkType", StringUtils.networkType2String(mdsNwInfo.getMdsNetworkType())));
		accumulator.addLeafAccumulator(new LeafAccumulator("roamingIndicator", Boolean.toString(mdsNwInfo.isRoaming())));
	}

	/**
	 * Broadcasts whether probing is eligible.
	 * 
	 * @param isEligible flag to indicate whether probe is eligible, or not.
	 */
	private void postProbeEligibleEvent(boolean isEligible)
	{
		OMProbeEligibleEvent event = new OMProbeEligibleEvent(isEligible);
		EventBus.getInstance().broadcast(event);
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		MdsModeConnection mdsMode = (MdsModeConnection)getPayload();
		MdsConnectionInfo mdsInfo = null;
		
		//Get the mds connection info from payload
		if (mdsMode != null) {
			mdsInfo = (MdsConnectionInfo) mdsMode.getNetwork();
		}
		ConnectionIdleHandler.getInstance(context).onMdsConnectedState(this.getAccumulator());
		addNetworkAccumulators(mdsInfo);

		super.setConnectionStatus(1, 14407);
		broadcastConnectionEvent(ConnectionEventType.CONNECTED, mdsInfo);
		
		//notify that the mobile connection is online
		EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectivityStatus.ONLINE, "mobile"));
		
		// Probe eligibility is signalled only above Lollipop. onExit clears it under the same
		// check, so both conditions must change together.
		if (DeviceUtils.getAndroidSdkVersion() > Build.VERSION_CODES.LOLLIPOP)
		{
			postProbeEligibleEvent(true);
		}	
	}

	@Override
	public void onExit()
	{
		if (DeviceUtils.getAndroidSdkVersion() > Build.VERSION_CODES.LOLLIPOP)
		{
			postProbeEligibleEvent(false);
		}
		// The idle handler is released before the base exit runs. This is the reverse of onEnter,
		// where it is notified after the base entry.
		ConnectionIdleHandler.getInstance(context).onMdsExitState();
		super.onExit();
	}
}
