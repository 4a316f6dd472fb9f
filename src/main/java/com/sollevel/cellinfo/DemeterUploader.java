package com.sollevel.cellinfo;

import android.content.Context;

import com.sollevel.config.ConfigManager;
import com.sollevel.http.HttpCallback;
import com.sollevel.http.HttpClient;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Sends the demeter record to server.
 *
 */
class DemeterUploader
{
	private Context		context;
	/**
	 * This is volatile so that cancel() called on another thread is seen by the upload loop.
	 */
	private volatile boolean 	running;
	/**
	 * processResponse uses this to find the file to delete after a 200 response. It must point at
	 * the file being sent.
	 */
	private File		currentFile = null;

	DemeterUploader(Context context)
	{
		this.context = context;
	}

	/**
	 * Deletes the oldest names so that at most maxAllowedNumber remain.
	 * @return number of files left
	 */
	private int trimFiles(String[] arr, String dirName, int maxAllowedNumber)
	{
		int arrSize = arr.length;
		// Names are sorted as plain strings, and the lowest names are deleted. For example, 30
		// names with a limit of 25 deletes the first 5 and returns 25. The count is lowered even
		// when delete() fails.
		if (arrSize > maxAllowedNumber)
		{
			// sort the file names.
			Arrays.sort(arr);
			// get the range of files to be deleted (all but last maxAllowedNumber files).
			String[] deletedFiles = Arrays.copyOfRange(arr, 0, arrSize - maxAllowedNumber);
			if (deletedFiles.length > 0)
			{
				for (int i = 0; i < deletedFiles.length; i++)
				{
					File file = new File(dirName + File.separator + deletedFiles[i]);
					file.delete();
					arrSize--;
				}
			}
		}
		return arrSize;
	}

	private void trimDirectory(File dir)
	{
		try
		{
			if (dir != null && dir.exists() && dir.isDirectory())
			{
				String[] files = dir.list();
				// Trimming starts only when the directory holds more than 50 entries.
				if (files != null && files.length > 50)
				{
					ArrayList<String> filesWithoutPrefix = new ArrayList<String>();
					ArrayList<String> filesWithPrefix = new ArrayList<String>();

					for (String s : files)
					{
						if (s.contains(DemeterConstants.FILE_NAME_TAG))
						{
							filesWithPrefix.add(s);
						}
						else
						{
							filesWithoutPrefix.add(s);
						}
					}

					// convert back to an array object.
					String[] filenamesWithoutPrefix = filesWithoutPrefix.toArray(new String[filesWithoutPrefix.size()]);
					String[] filenamesWithPrefix = filesWithPrefix.toArray(new String[filesWithPrefix.size()]);

					// keep last max count files.
					int otherCount = trimFiles(filenamesWithoutPrefix, dir.getPath(), 25);
					// Other files are capped at 25 first, and prefixed files get the rest of the
					// 50. For example, 10 other files allow 40 prefixed ones.
					trimFiles(filenamesWithPrefix, dir.getPath(), 50 - otherCount);
				}
			}
		}
		catch (Exception e)
		{
			Logger.e("SMC.DemeterUploader", e.getMessage());
		}
	}

	/**
	 * Close file reader.
	 */
	private void closeReader(FileReader fileReader)
	{
		if (fileReader != null)
		{
			try
			{
				fileReader.close();
			}
			catch (IOException e)
			{
				Logger.e("SMC.DemeterUploader", "IOException: ", e.getMessage());
			}
		}
	}


	/**
	 * Sorts oldest first by lastModified. If sorting throws, the array is left in listing order.
	 */
	private void sortByModified(File[] fileArray)
	{
		try
		{
			// compare files, return 1, 0, -1
			Arrays.sort(fileArray, new Comparator<File>()
			{
				@Override
				public int compare(final File o1, final File o2)
				{
					int rc = 0;
					if (o1.lastModified() > o2.lastModified())
					{
						rc = 1;
					}
					else if (o1.lastModified() < o2.lastModified())
					{
						rc = -1;
					}
					return rc;
				}
			});
		}
		catch (Exception e)
		{
			Logger.e("SMC.DemeterUploader", e.getMessage());
		}
	}

	/**
	 * Uploads one record file wrapped in an sqmList element; always returns false.
	 */
	private boolean sendRecord(File file)
	{
		try
		{
			// check the file exist or not. If it does not exist just return.
			boolean res = file.exists();
			if(!res)
			{
				return false;
			}
		}
		catch (SecurityException e)
		{
			Logger.e("SMC.DemeterUploader", e.getMessage());
			return false;
		}

		// The buffer is sized to the file length plus room for the sqmList wrapper tags.
		StringBuffer strBuf = new StringBuffer((int)file.length() + 100);
		//wrap demeter record within sqmList
		strBuf.append("<sqmList>");

		FileReader fileReader = null;
		try
		{
			fileReader = new FileReader(file);
			char[] buffer = new char[1024];
			int size = fileReader.read(buffer);

			// Read and append the contents of the demeter record.
			while (size > 0)
			{
				strBuf.append(buffer, 0, size);
				size = fileReader.read(buffer);
			}
			strBuf.append("</sqmList>");

			// The reader is closed before the blocking request, because the file may be deleted in
			// processResponse.
			closeReader(fileReader);

			String url = ConfigManager.getInstance(context).getSqmConnectionQualityUrl();
			UploadRequest uploadRequest = new UploadRequest("iPassSQM");
			uploadRequest.getHttpClient().setContentType("text/xml");
			uploadRequest.setPrintStackTrace(false);
			// A POST with block=true means processResponse runs before this returns. So a sent
			// file is deleted before the next one is sent.
			uploadRequest.sendHttpRequest(url,
					HttpClient.METHOD_POST,
					strBuf.toString(),
					true,
					20);
		}
		catch (Exception e)
		{
			Logger.e("SMC.DemeterUploader", String.format("sendSQMRecords: buffer creation failed %s", e.getMessage()));
		}
		return false;
	}

	void cancel()
	{
		running = false;
	}

	void uploadRecords(String appState, String subDirectory)
	{
		try
		{
			// running is set again at the start, so a cancel from an earlier run does not stop
			// this one.
			running = true;
			File directory = StorageUtils.getSubDirectory(context, appState ,subDirectory);
			// Trimming runs before listing, so deleted files are never sent.
			trimDirectory(directory);
			if (directory != null && directory.exists())
			{
				File[] fileArray = directory.listFiles();
				if (fileArray != null && fileArray.length > 0)
				{
					// sort files by modified time stamp
					sortByModified(fileArray);
					currentFile = null;
					for (File tempfile : fileArray)
					{
						// Cancel is checked between files. A send already in progress finishes
						// first.
						if (running)
						{
							if (!tempfile.isDirectory())
							{
								currentFile = tempfile;
								sendRecord(tempfile);
							}
						}
						else
						{
							Logger.i("SMC.DemeterUploader", "Cancelling upload");
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.e("SMC.DemeterUploader", e.getMessage());
		}
	}

	/**
	 *
	 * Send demeter record to server.
	 *
	 */
	private class UploadRequest implements HttpCallback
	{
		HttpClient 	client = null;

		public UploadRequest(String identifier)
		{
			client = new HttpClient(this, identifier);
		}

		/**
		 * @return httpclient instance.
		 */
		public HttpClient getHttpClient()
		{
			return client;
		}

		@Override
		public void httpInterfaceCallback(HttpResponse response)
		{
		}

		/**
		 * process http response.
		 */
		public void processResponse()
		{
			// Only status 200 deletes the file. Any other status keeps it for a later run.
			if (client.getStatusCode() == 200)
			{
				try
				{
					if (currentFile != null)
					{
						Logger.d("SMC.DemeterUploader", "Successfully sent demeter  record ", currentFile.getName());
						// delete record from file system.
						if (!currentFile.delete())
						{
							Logger.e("SMC.DemeterUploader", String.format("Unable to delete %s", currentFile.getName()));
						}
					}
				}
				catch (SecurityException e)
				{
					Logger.e("SMC.DemeterUploader", String.format("SecurityException %s", e.getMessage()));
				}
				Logger.i("SMC.DemeterUploader", "Successfully sent demeter records");
			}
			else
			{
				Logger.e("SMC.DemeterUploader", String.format("Failed to upload demeter record: HTTP status=%d", client.getStatusCode()));
				if (client.getResponseData() != null)
				{
					Logger.e("SMC.DemeterUploader", client.getResponseData());
				}
			}
		}

		/**
		 * Send http request and get response.
		 */
		public void sendHttpRequest(String url, final int method, final String data, final boolean block, final int connectionTimeoutInSeconds)
		{
			// the timeout argument is not used; 20 is always passed
			boolean result = client.sendHttpRequest(url, method, data, block, 20);
			if (result)
			{
				Logger.i("SMC.DemeterUploader",  "sendHttpRequest return value=", result);
			}

			// Without blocking, no response is processed and no file is deleted here.
			if (block)
			{
				processResponse();
			}
		}

		public void setPrintStackTrace(boolean printStackTrace)
		{
			client.printStackTrace(printStackTrace);
		}
	}
}
