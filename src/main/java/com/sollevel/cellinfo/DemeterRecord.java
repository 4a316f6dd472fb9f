/*
 * Wraps one payload string as a Demeter record for the SQM layer to store and send. A writer sets
 * the record type and the extAttr attributes, then the SQM side asks for file names and for
 * getFormattedRecord, which builds a diag XML document around the payload. The dbsave flag is
 * static, so setTestMode changes it for every record, including ones already created.
 */
package com.sollevel.cellinfo;

import android.content.Context;

import com.sollevel.sqm.AbstractSqmRecord;
import com.sollevel.sqm.SqmRecord;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;

import java.io.File;

/**
 * Simple class that encapsulates a Demeter record that can be sent to the server.
 *
 */
class DemeterRecord extends AbstractSqmRecord implements SqmRecord
{
	private String 		recType;
	private String 		payload;
	/**
	 * Shared by all instances and written into the dbsave attribute of each formatted payload.
	 */
	private static boolean 		dbSave;

	public DemeterRecord(String payload)
	{
		this.payload = payload;
	}

	public static void setTestMode(boolean flag)
	{
		dbSave = flag;
	}

	protected void addAttribute(StringBuffer strBuf, String attrName)
	{
		String value = getAttribute(attrName);
		// Null or empty values are skipped, so an unset attribute leaves no empty element in the
		// output.
		if (value != null && value.length() > 0)
		{
			strBuf.append(String.format("<%s>%s</%s>\n", attrName, value, attrName));
		}
	}

	@Override
	public boolean appendFile()
	 {
		 return true;
	 }

	@Override
	public boolean containsAttribute(String key)
	 {
		 return containsKey(key);
	 }

	public String formatDemeterRecordFields()
	{
		// Attributes come first in the fixed order extAttr1 to extAttr4, each on its own line,
		// followed by the payload element carrying version 11, the current time in milliseconds
		// and the dbsave flag, all inside a diag element with version 1.
		StringBuffer attrs = new StringBuffer(1024);
		String msg = null;

		try
		{
			addAttribute(attrs, "extAttr1");
			addAttribute(attrs, "extAttr2");
			addAttribute(attrs, "extAttr3");
			addAttribute(attrs, "extAttr4");

			// Add the payload to the message
			String plStr = new StringBuilder()
									.append("<payload payloadType=\"demeter\" version=\"")
									.append("11")
									.append("\" timestamp=\"")
									.append(System.currentTimeMillis())
									.append("\" dbsave=\"")
									.append(Boolean.toString(dbSave))
									.append("\">")
									.append(payload)
									.append("</payload>").toString();

			msg = new StringBuilder("<diag version=\"1\">").append(attrs).append(plStr).append("</diag>").toString();
			Logger.i("DemeterRecord", msg);
		}
		catch (Exception e)
		{
			Logger.e("DemeterRecord", e.getMessage());
		}
		// Any exception leaves msg null, so callers get null rather than a partial document.
		return msg;			
	}

	@Override
	public String getAtrributeValue(String attrName)
	{
		return getAttribute(attrName);
	}

	@Override
	public String getFileName(Context context)
	{
		File dir = StorageUtils.getSubDirectory(context,
				"Demeter",
				"Queued/Records");

		// The name joins the record type and the current time in milliseconds, and the file sits
		// in the Queued/Records subdirectory under Demeter.
		String fileName =  "demeter_" + recType + "_" + System.currentTimeMillis() + ".xml";
		File file = new File(dir, fileName);

		if (file.exists())
		{
			fileName = "demeter_" + recType + "_" + System.currentTimeMillis() + ".xml";
		}
		return file.toString();
	}

	@Override
	public String getFormattedRecord(Context context)
	{
		return formatDemeterRecordFields();
	}

	@Override
	public String getRecType()
	{
		return recType;
	}

	@Override
	public String getSQMLogFileName(Context context)
	{
		File currentFilePtr;
		// Unlike getFileName, this path has no timestamp, so every record of one type maps to the
		// same file in the app-private Demeter directory.
		File gpsFilePtr = context.getDir("Demeter", 0);
		currentFilePtr = new File(gpsFilePtr, "demeter_" + recType + ".xml");

		return currentFilePtr.toString();
	}

	@Override
	public String getSubRecType()
	{
		return null;
	}

	public void setRecType(String recType)
	{
		this.recType = recType;
	}

}
