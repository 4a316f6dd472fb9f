/*
 * Fills a Demeter record's type and extAttr attributes from profile and client configuration, then
 * hands it to the SQM manager for writing. The constructor sets the static test flag that all
 * records share.
 */
package com.sollevel.cellinfo;

import android.content.Context;

import com.sollevel.config.ClientConfig;
import com.sollevel.config.ConfigManager;
import com.sollevel.sqm.SqmManager;
import com.sollevel.sqm.SqmResult;
import com.sollevel.util.DeviceUtils;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

/**
 * Builds a Demeter record from a payload and writes it out as an SQM record.
 *
 */
class DemeterRecordWriter
{
	private Context 	   appContext;
	private static String 		   logTag = "OM.DemeterRecorder";

	DemeterRecordWriter(boolean testMode, Context context)
	{
		DemeterRecord.setTestMode(testMode);
		appContext = context;
	}

	public void createRecordFile(Context context,
								 String       recType,
								 String       payload,
								 String       extAttr4)
	{
		// Locks on this writer, so concurrent calls on one instance build and write records one at
		// a time.
		synchronized(this)
		{
			Logger.d(logTag, "createRecordFile for", recType, "type");

			DemeterRecord demeterRecord = new DemeterRecord(payload);

			ConfigManager cfgMgr = ConfigManager.getInstance(context);
			String retailerName    = cfgMgr.getProfileID();
			String retailerVersion = cfgMgr.getProfileVersion();
			String extAttr1        = "";
			String extAttr2        = "";

			// extAttr1 becomes the trimmed profile ID plus .V and the trimmed version, or .V0
			// without a version: profile abc with version 2 gives abc.V2. With no profile it stays
			// empty.
			if (!StringUtils.isNullOrEmpty(retailerName))
			{
				StringBuilder buf = new StringBuilder(retailerName.trim()).append(".V");

				if (StringUtils.isNullOrEmpty(retailerVersion))
				{
					buf.append("0");
				}
				else
				{
					buf.append(retailerVersion.trim());
				}
				extAttr1 = buf.toString();
			}

			ClientConfig cc = ClientConfig.getInstance(context);
			// With the default client ID the secured device ID is sent instead; the other branch
			// reads the client ID through the constructor's context.
			if (cc.isDefaultClientId())
			{
				extAttr2 = DeviceUtils.getSecuredDeviceId(context);
			}
			else
			{
				extAttr2  = ClientConfig.getInstance(appContext).getClientID();
			}

			demeterRecord.setRecType(recType);
			demeterRecord.setAttribute("extAttr1", extAttr1);
			demeterRecord.setAttribute("extAttr2", extAttr2);
			// The extAttr4 argument is stored under extAttr3; the extAttr4 attribute is set only
			// when the activated state is 3.
			demeterRecord.setAttribute("extAttr3", extAttr4);
			
			if (cc.getAppActivatedState() == 3)
			{
				demeterRecord.setAttribute("extAttr4", "suspended");
			}

			SqmManager sqmMgr = SqmManager.getInstance(context);
			SqmResult result = sqmMgr.writeSQMRecord(demeterRecord);
			Logger.d(logTag, "WriteSQMRecord returned:" + result);
		}
	}
}
