package com.sollevel.conn.states;

import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.state.AmIOnEntriesEvent;
import com.sollevel.conn.util.InflightService;
import com.sollevel.conn.util.InflightServiceFactory;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.Logger;

/**
 * Pre AmiOn state is an intermediate state before the AmiOn check.
 *
 */
public class PreAmIonState extends ConnectionState implements InflightService.ServiceStatusCallback
{	
	public PreAmIonState(ConnectionManager connMgr) 
	{
		super("PreAmIonState", connMgr);
	}

	/**
	 * Posts TestAmIonEvent with urls to be tested for amion when
	 * in flight service check is not required
	 */
	private void postAmIOnEvent(AmIOnEntriesEvent event)
	{
		ConnectionMode connMode = event.getConnectionMode();
		WlanNetwork network = (WlanNetwork) event.getNetwork();
		Logger.i("PreAmIonState", "posting am-i-on event");
		
		TestAmIOnEvent urlEvent = new TestAmIOnEvent(event.getAmIOnEntries(), connMode, network);
		urlEvent.setAccumulator(accumulator);

		super.postEvent(urlEvent);
	}

	/**
	 * Starts the in flight service check for the network's access type.
	 * Returns false when no in flight service exists for that access type.
	 */
	private boolean startInflightService(WlanNetwork network, InflightUrlMap inflightUrlMap)
	{
		// The service type follows the access type of the network's auth method. A null service
		// means none exists for that type.
		InflightService service = InflightServiceFactory.createInflightServiceInstance(NetworkUtil.getAccessType(network.getAuthMethod()), inflightUrlMap, context);
		if (service != null)
		{
			// The callback is set before the check starts so the outcome reaches onServiceStatus.
			service.setServiceStatusCallback(this);
			service.checkInFlightServiceStatus();
			service.logFlightInformation();
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	private void proceedWithAmIon(boolean result)
	{
		AmIOnEntriesEvent event = (AmIOnEntriesEvent) super.getPayload();
		ConnectionMode connMode = event.getConnectionMode();
		WlanNetwork network = (WlanNetwork) event.getNetwork();		
		InflightUrlMap inflightUrlMap = event.getInflightUrlMap();
		// Deferred or suspended access takes precedence over both the in flight check and am-i-on.
		if (!this.isDeferredJobRequired() && !isNetworkSuspended())
		{
			// A result of true means the in flight check already passed, so it is not started
			// again. Without this, onServiceStatus and startInflightService would call each other
			// in a loop.
			if (inflightUrlMap != null && !result)
			{
				//start inflight service check implementation
				if (!startInflightService(network, inflightUrlMap))
				{
					//no inflight service available, we use default amion urls
					postAmIOnEvent(event);
				}
			}
			else
			{
				//no inflight service check needed, proceed with amion
				postAmIOnEvent(event);
			}
		}
		else
		{
			//network access is deferred or suspended
			Logger.i("PreAmIonState", "posting network suspended event");
			NetworkAccessSuspendedEvent suspendNwEvent = new NetworkAccessSuspendedEvent(event.getAmIOnEntries(), connMode, network);
			suspendNwEvent.setAccumulator(accumulator);
			super.postEvent(suspendNwEvent);
		}
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		
		AmIOnEntriesEvent event = (AmIOnEntriesEvent) getPayload();
		if (event == null) 
		{
			Logger.e("PreAmIonState", "received null payload - failure to start Service check");
		} 
		else
		{
			broadcastConnectionEvent(ConnectionEventType.PRE_AMION, event.getNetwork());
			// Passes false because the in flight check has not run yet on entry.
			proceedWithAmIon(false);
		}
	}

	@Override
	public void onParseException() 
	{
		Logger.i("PreAmIonState","onParseException");
		AmIOnEntriesEvent event = (AmIOnEntriesEvent) super.getPayload();
		// Only broadcasts the exception. No event is posted, so no transition starts from here.
		broadcastConnectionEvent(ConnectionEventType.SERVICE_CHECK_EXCEPTION, event.getNetwork());
	}

	/**
	 * Callback with the result of the InflightService check.
	 */
	@Override
	public void onServiceStatus(boolean result)
	{
		AmIOnEntriesEvent event = (AmIOnEntriesEvent) super.getPayload();
		Logger.i("PreAmIonState","InflightService test result ",result);
		// A passing check re-enters proceedWithAmIon. That call may post the suspended event
		// instead if access became deferred or suspended meanwhile.
		if(result)
		{
			//override result and proceed with amion
			proceedWithAmIon(true);
		}
		else
		{
			//we are behind walled garden, do not continue further
			WalledGardenEvent amionEvent = new WalledGardenEvent(event.getConnectionMode(), (WlanNetwork)event.getNetwork(), event.getInflightUrlMap());
			amionEvent.setAccumulator(super.getAccumulator());
			
			super.postEvent(amionEvent);
		}
	}
}
