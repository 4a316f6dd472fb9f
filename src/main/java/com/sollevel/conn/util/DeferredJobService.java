/*
 * Links the platform job scheduler to the state machine. The job does no work itself; it only
 * signals through LocalBroadcastManager, which delivers within the app's own process, so the
 * waiting receiver has to be registered there.
 */
package com.sollevel.conn.util;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.sollevel.util.Logger;

/**
 * The job NetworkRequestBlockedState schedules (id 9107) while network requests are deferred.
 * The system runs it when the app may use the network again; it tells the waiting state with the
 * local broadcast smc.intent.action.DEFERREDJOB and finishes at once.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeferredJobService extends JobService
{
	private static final String TAG = "OM.DeferredJobService";

	@Override
	public boolean onStartJob(JobParameters params)
	{
		Logger.i(TAG, "deferred job started: ", params.getJobId());
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("smc.intent.action.DEFERREDJOB"));
		// Returning false tells the system the job is already finished with nothing left running,
		// so jobFinished is never called.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params)
	{
		// Returning false asks the system not to reschedule a stopped job. onStartJob has already
		// finished its work, so there is nothing in progress to stop.
		return false;
	}
}
