/*
 * Helpers for the JSON log send directory. getSendLogFiles picks existing record zips, newest
 * connection records first, until a size limit is reached. writeUploadStatus appends lines to a
 * status text file and rotates it once it grows past 500000 bytes.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.jsonlog.TicketClient.LogRecord;
import com.sollevel.storage.LogDatabase;
import com.sollevel.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonLogUtils {

	private static final String TAG = "JsonLogUtils";

	private static final String LOG_DIRECTORY_NAME = "JsonLogs";
	private static final String SEND_DIRECTORY_NAME = "send";

	/**
	 * Skips records whose zip is missing and stops at the first zip that would bring the total to
	 * or past the integer resource limit. Example: with a limit of 1000 and zips of 600 and 500
	 * bytes, only the first is chosen. Start and end marker lines frame the chosen records in the
	 * status file.
	 */
	public static List<String> getSendLogFiles(Context context) {
		List<String> selectedFiles = new ArrayList<String>();
		List<LogRecord> itemList = new ArrayList<LogRecord>();
		itemList.addAll(LogDatabase.getInstance(context).getAllActivationData());
		itemList.addAll(LogDatabase.getInstance(context)
				.getAllConnectionData());
		// reverse the record order
		Collections.reverse(itemList);
		if (itemList.size() > 0) {
			String logFilesPath = context.getDir(LOG_DIRECTORY_NAME,
					Context.MODE_PRIVATE).getAbsolutePath()
					+ File.separator
					+ SEND_DIRECTORY_NAME;
			// included to mark/separate the zipped files
			writeUploadStatus(
					"******** START OF FILES THAT WERE ZIPPED **********",
					context);
			int totalFileSize = 0;
			int logFileLimit = context
					.getResources()
					.getInteger(com.sollevel.R.integer.send_log_json_size_limit);
			for (LogRecord logRecord : itemList) {
				File zipFile = new File(logFilesPath + File.separator
						+ logRecord.fileName + ".zip");
				if (!zipFile.exists())
					continue;
				if ((totalFileSize + zipFile.length()) >= logFileLimit)
					break;

				totalFileSize += zipFile.length();
				selectedFiles.add(zipFile.getAbsolutePath());
				writeUploadStatus(logRecord.toString(), context);
			}
			writeUploadStatus(
					"******** END OF FILES THAT WERE ZIPPED **********", context);
		}
		return selectedFiles;
	}

	/**
	 * Above 500000 bytes the file replaces any existing .old copy and a new file is started; an
	 * IOException is only logged.
	 */
	public static void writeUploadStatus(String status, Context c) {

		try {
			File f = new File(c.getDir("LOG", Context.MODE_PRIVATE)
					.getAbsolutePath() + File.separator + "failureRecordsInfo.txt");
			boolean writeLogToFileInCaseOfErrorsPresent = (f.exists() && (f.length() > 500000)) ? true
					: false;
			if (writeLogToFileInCaseOfErrorsPresent) {
				File oldLogFile = new File(c
						.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath()
						+ File.separator + "failureRecordsInfo.txt.old");
				// since the error log was size exceeded rename the logged file
				// to .old
				if (oldLogFile.exists())
					oldLogFile.delete();
				f.renameTo(oldLogFile);
			}

			PrintWriter out = new PrintWriter(new FileWriter(f, true));
			out.println(status);
			out.flush();
			out.close();
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage());
		}
	}

}
