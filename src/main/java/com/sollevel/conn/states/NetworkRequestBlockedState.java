/*
 * Holds the connection while network requests are blocked, and later resumes the am-i-on test. On
 * entry it registers a local receiver for the deferred-job broadcast. If a deferred job is
 * required, it schedules a JobScheduler job that needs any network, records connection-end data
 * and broadcasts NETWORK_REQUEST_BLOCKED. A suspended network gets the same steps without the job.
 * Otherwise it posts the am-i-on test at once. When the broadcast arrives, the receiver updates
 * the session id, posts the test and unregisters itself; onExit unregisters it too.
 */
package com.sollevel.conn.states;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.state.AmIOnUrlListEvent;
import com.sollevel.conn.util.DeferredJobService;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.Logger;
import com.sollevel.util.TimeUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkRequestBlockedState extends ConnectionState 
{
	public NetworkRequestBlockedState(ConnectionManager connMgr) 
	{
		super("NetworkRequestBlockedState", connMgr);
	}

	/**
	 * Builds an authentication accumulator for the network's current auth record under the current
	 * session id; when none is built, nothing is recorded.
	 */
	private void addConnectionEndAccumulators(WlanNetwork network)
	{
		String sessionId = sessionTracker.getCurrentSessionId();
		Accumulator accum = setupAuthenticationAccumulator(network.getCurrentAuthRecord(), "", sessionId);
		if (accum != null) {
			// Status is 0 and only the code depends on suspension: 19110 when suspended, else
			// 19109, so the deferred-job branch on an unsuspended network records 19109.
			if(isNetworkSuspended())
			{
				setConnectionStatus(accum, Integer.parseInt("0"),19110);
			} else {
				setConnectionStatus(accum, Integer.parseInt("0"),19109);
			}
			accum.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime",TimeUtils.getCurrentTime()));
			accum.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));

		}
	}
	
	private void scheduleDeferredJob() 
	{
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		ComponentName mJobService  = new ComponentName(context.getPackageName()	, DeferredJobService.class.getName());
		// The job id is fixed, so scheduling again with it replaces the pending job rather than
		// adding a second one.
		JobInfo.Builder builder = new JobInfo.Builder(9107, mJobService);
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

		final int result = jobScheduler.schedule(builder.build());
		// Any result other than RESULT_FAILURE counts as success; the status is only logged and
		// does not change the flow.
		String scheduleStatus = (result == JobScheduler.RESULT_FAILURE) ? "fail" : "success";
		Logger.i(tag, "job schedule status:", scheduleStatus);
	}
	
	private void postAmIOnEvent()
	{
		Logger.i(tag,"postAmIOnEvent");
		
		// The payload is re-read on each call, so it must still be an AmIOnUrlListEvent when the
		// receiver fires later.
		AmIOnUrlListEvent event = (AmIOnUrlListEvent) getPayload();
		ConnectionMode connMode = event.getConnectionMode();
		WlanNetwork network = (WlanNetwork) event.getNetwork();
		TestAmIOnEvent urlEvent = new TestAmIOnEvent(event.getAmIOnUrlList(), connMode, network);
		urlEvent.setAccumulator(getAccumulator());

		super.postEvent(urlEvent);
	}
	
	/**
	 * Handles the deferred-job broadcast that onEnter registers for.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AmIOnUrlListEvent event = (AmIOnUrlListEvent)getPayload();
			ConnectionMode connectionMode = event.getConnectionMode();
			WlanNetwork network = (WlanNetwork) event.getNetwork();
			// Only user and auto connections get a new session id, and it is incremented before
			// the am-i-on event is posted.
			if (connectionMode == ConnectionMode.USER_CONN || connectionMode == ConnectionMode.AUTO_CONN)
			{
				sessionTracker.incrementSessionId(network.getCurrentAuthRecord());
			}
			postAmIOnEvent();			
			// Unregisters itself after the first broadcast so later broadcasts do not post the
			// test again.
			LocalBroadcastManager.getInstance(NetworkRequestBlockedState.this.context).unregisterReceiver(this);
		}
	};
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		
		//register receiver for the deferred job broadcast
		IntentFilter filter = new IntentFilter("smc.intent.action.DEFERREDJOB");
		// Registered on every entry, before the branches, so the deferred broadcast is caught in
		// every path. It is removed by the receiver itself or on exit.
		LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver, filter);
		// The deferred-job check comes first, so a network that needs a deferred job and is also
		// suspended still schedules the job.
		if(this.isDeferredJobRequired())
		{
			//Schedule Job Service
			scheduleDeferredJob();
			AmIOnUrlListEvent event = (AmIOnUrlListEvent) getPayload();
			WlanNetwork network = (WlanNetwork) event.getNetwork();
			//ConnectionEnd Tags
			addConnectionEndAccumulators(network);
			broadcastConnectionEvent(ConnectionEventType.NETWORK_REQUEST_BLOCKED, network);	
		} 
		else if (isNetworkSuspended())
		{
			//ConnectionEnd Tags
			AmIOnUrlListEvent event = (AmIOnUrlListEvent) getPayload();
			WlanNetwork network = (WlanNetwork) event.getNetwork();
			addConnectionEndAccumulators(network);
			broadcastConnectionEvent(ConnectionEventType.NETWORK_REQUEST_BLOCKED, network);
		}
		else
		{
			// The receiver registered above stays registered on this path until onExit.
			postAmIOnEvent();
		}
	}	

	@Override
	public void onExit()
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(networkReceiver);
		super.onExit();
	}
}
