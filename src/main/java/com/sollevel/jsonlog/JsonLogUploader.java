/*
 * Uploads queued JSON log records, each as a zip under the JsonLogs/send directory, after first
 * requesting a ticket from the log service. uploadByType loads records from LogDatabase, either
 * all of them or a retry selection, and skips everything while the stored DNCS time lies in the
 * future. prepareAndUpload fills shared device and product fields into each record and calls
 * uploadRecord one record at a time, stopping on the first result that says to wait. uploadRecord
 * checks connectivity, requests a ticket, and sends the zip with the method and content type the
 * ticket names. On success the record is marked uploaded, written to the status file, and its row
 * and zip are deleted.
 */
package com.sollevel.jsonlog;

import android.content.Context;
import android.os.Build;

import com.fendatro.smartconnect.upload.UploadListener;
import com.fendatro.smartconnect.upload.UploadStatus;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WlanManager;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.config.ActivationSettings;
import com.sollevel.config.ClientConfig;
import com.sollevel.config.ConfigManager;
import com.sollevel.http.HttpCallback;
import com.sollevel.http.HttpClient;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.jsonlog.TicketClient.LogRecord;
import com.sollevel.jsonlog.TicketClient.TicketResponse;
import com.sollevel.network.NetworkManager;
import com.sollevel.storage.LogDatabase;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.DeviceUtils;
import com.sollevel.util.FileHelper;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;
import com.sollevel.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is used to upload the Json based log files. Ticket is retrieved from server and then
 * the file is sent to server and then the appropriate action is taken
 * based on the server response. The status of upload is communicated back to the UI using the
 * UploadListener interface
 */
public class JsonLogUploader {
	private static final String TAG = "OM.JsonLogUploader";

	private static final String LOG_DIRECTORY_NAME = "JsonLogs";
	private static final String SEND_DIRECTORY_NAME = "send";
	private static final String ACTIVATION_LOG_TYPE = "activation";
	private static final String FILE_STATUS_UPLOADED = "Uploaded";

	/**
	 * Together with ONE_DAY_IN_MILLIS this limits retries: a record may be tried while it has
	 * fewer than three attempts, and after that only once more than a day has passed since its
	 * last attempt (see canUpload).
	 */
	private static final int MAXIMUM_NUMBER_OF_FILE_UPLOAD_ATTEMPTS = 3;
	private static final long ONE_DAY_IN_MILLIS = 86400000L;
	/**
	 * Caps the retry selection at five records, taking auth-error records first and then the
	 * newest of the others.
	 */
	private static final int MAX_NUM_OF_AUTH_FAILED_FILE_TIMES = 5;

	// upload types
	private static final int AUTO_UPLOAD = 1;
	private static final int RETRY_UPLOAD = 2;

	// http method types of the HttpClient
	private static final int HTTP_POST = 1;
	private static final int HTTP_PUT = 3;

	// status values reported to the UploadListener
	private static final int UPLOAD_FAILURE = 2;
	private static final int UPLOAD_SUCCESS = 3;

	// results of uploading a single record
	private static final int FILE_NOT_UPLOADED = 0;
	/**
	 * Result codes of uploadRecord; prepareAndUpload stops its loop on 1, 5 and 6, and counts an
	 * attempt in the database on 2 and 4.
	 */
	private static final int DEVICE_NOT_CONNECTED = 1;
	private static final int FILE_DELETED_OR_FAILED_BUT_DIDNT_REACH_MAX_ATTEMPTS = 2;
	private static final int FILE_UPLOADED_SUCCESSFULLY = 3;
	private static final int FILE_UPLOAD_FAILED = 4;
	private static final int FILE_NOT_UPLOADED_INFORM_LATER = 5;
	private static final int DNCS_ACTIVE = 6;

	/**
	 * Created on the first getInstance call and kept afterwards; the context passed on that first
	 * call is the one retained.
	 */
	private static JsonLogUploader instance = null;

	// Need the context to access the database
	private Context context;

	private LogDatabase database;

	private TicketClient ticketClient;

	private final String productName;

	private JsonLogUploader(Context context) {
		this.context = context;
		ticketClient = new TicketClient(context);
		database = LogDatabase.getInstance(context);
		productName = StorageUtils.getProductName(this.context);
	}

	public static JsonLogUploader getInstance(Context context) {
		if (instance == null)
			instance = new JsonLogUploader(context);
		return instance;
	}

	/**
	 * Runs uploadByType on a new thread with no listener, so no status is reported and the boolean
	 * result is dropped; exceptions are only logged.
	 */
	void startUploadAsync(final int type) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						uploadByType(type, database, null);
					} catch (Exception e) {
						Logger.e(TAG, e.getMessage());
					}
				}
			}).start();
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Runs a retry upload on the calling thread and reports connection and result status to the
	 * listener.
	 */
	void startRetryUpload(UploadListener listener) {
		uploadByType(RETRY_UPLOAD, database, listener);
	}

	/**
	 * Returns true only if records were selected and handed to prepareAndUpload, not whether any
	 * were sent. Example: with a stored DNCS value of now plus 3600000 ms, every call in the next
	 * hour returns false without reading the database. An unknown type yields an empty list and
	 * false.
	 */
	synchronized boolean uploadByType(int type, LogDatabase database,
			UploadListener listener) {
		boolean isPerformedToUpload = false;
		ClientConfig config = ClientConfig.getInstance(context);
		long jsonLogDncs = config.getJsonLogDncs();
		long curTime = System.currentTimeMillis();
		if (curTime < jsonLogDncs) {
			Logger.i(TAG, "DNCS active. Not uploading records");
		} else {
			List<LogRecord> itemList = new ArrayList<LogRecord>();
			switch (type) {
			case AUTO_UPLOAD:
				itemList = loadAllRecords(database);
				break;
			case RETRY_UPLOAD:
				itemList = loadRetryRecords(database);
				break;
			default:
				Logger.i(TAG, "Not uploading any file.");
			}
			if (itemList.size() > 0) {
				prepareAndUpload(itemList, listener);
				isPerformedToUpload = true;
			}
		}
		return isPerformedToUpload;
	}

	/**
	 * Returns one of the result codes. A record rejected by canUpload returns FILE_NOT_UPLOADED
	 * without touching the network. Without a listener, Wi-Fi with no usable active network and
	 * MDS-only links defer with FILE_NOT_UPLOADED_INFORM_LATER; with a listener both are used.
	 * When ConnectionManager is not initialized, WlanManager and MdsUtil decide connectivity
	 * instead.
	 */
	private synchronized int uploadRecord(LogRecord logRecord,
			UploadListener listener, String deviceId) {
		int responseCode = FILE_NOT_UPLOADED;
		if (canUpload(logRecord)) {
			boolean listenerRegistered = listener != null;
			ConnectionManager cm = ConnectionManager.getInstance(context);
			WlanManager wlanManager = WlanManager.getsInstance(context);
			if (cm.isInitialized()) {
				if (cm.isWifiConnected()) {
					if (!listenerRegistered) {
						WlanNetwork curNetwork = NetworkManager.getInstance(
								context).getActiveNetwork();
						// Defers when there is no active network, or when the active network is
						// flagged as identified and needs a username and password.
						if (curNetwork == null
								|| (curNetwork.isIpassIdentifiedNetwork() && curNetwork
										.requiresUsernamePassword()))
							return FILE_NOT_UPLOADED_INFORM_LATER;
					}
				} else if (cm.isMdsConnected()) {
					if (!listenerRegistered)
						return FILE_NOT_UPLOADED_INFORM_LATER;
				} else {
					// notifyStatus does nothing for a null listener, so only listener-driven runs
					// hear about a missing connection.
					notifyStatus(listener, DEVICE_NOT_CONNECTED, deviceId);
					return DEVICE_NOT_CONNECTED;
				}
			} else {
				if (!listenerRegistered) {
					if (!wlanManager.isConnected())
						return DEVICE_NOT_CONNECTED;
				} else {
					// Empty statement: with a listener, any Wi-Fi or MDS connection lets the
					// upload go ahead.
					if (wlanManager.isConnected() || MdsUtil.isMdsConnected(context))
						;
					else {
						notifyStatus(listener, DEVICE_NOT_CONNECTED, deviceId);
						return DEVICE_NOT_CONNECTED;
					}
				}
			}

			String dncsUrl = ConfigManager.getInstance(context)
					.getLogServiceUrl();
			// A null response is counted below as a failed attempt.
			TicketResponse ticketRes = ticketClient.requestTicket(logRecord, dncsUrl);
			Logger.i(TAG, "Ticket response : ", ticketRes);
			if (ticketRes == null) {
				Logger.i(TAG, "Response data from server is null");
				responseCode = FILE_DELETED_OR_FAILED_BUT_DIDNT_REACH_MAX_ATTEMPTS;
			} else {
				// HTTP 200 from the ticket service signals DNCS rather than a ticket; 400, 401 and
				// 404 count as a failed attempt; any other status is treated as a granted ticket.
				switch (ticketRes.statusCode) {
				case HttpURLConnection.HTTP_OK:
					Logger.i(
							TAG,
							String.format("DNCS occurred. Value = %s",
									ticketRes.dncsSeconds));
					// Example: dncsSeconds of 120 stores now plus 120000 ms, so uploadByType skips
					// all records for two minutes and prepareAndUpload ends this run.
					long dncsMilliSecs = ticketRes.dncsSeconds * 1000;
					long currentTime = System.currentTimeMillis();
					// set the JsonLogDncs value to current time + dncsSeconds
					ClientConfig.getInstance(context).setJsonLogDncs(
							currentTime + dncsMilliSecs);
					responseCode = DNCS_ACTIVE;
					break;

				case HttpURLConnection.HTTP_BAD_REQUEST:
					Logger.i(TAG, "Invalid input data");
					responseCode = FILE_DELETED_OR_FAILED_BUT_DIDNT_REACH_MAX_ATTEMPTS;
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					Logger.i(TAG, "Client not authorized");
					responseCode = FILE_DELETED_OR_FAILED_BUT_DIDNT_REACH_MAX_ATTEMPTS;
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					Logger.i(TAG, "Requested resource not found");
					responseCode = FILE_DELETED_OR_FAILED_BUT_DIDNT_REACH_MAX_ATTEMPTS;
					break;

				default:
					String zipFilePath = getZipPath(logRecord.fileName);
					long totalCompressedSize = getZipCompressedSize(zipFilePath);
					// The summed compressed entry sizes are compared with the ticket's limit; a
					// zip that cannot be read sums to 0. An oversized zip counts as a failed
					// upload without notifying the listener.
					if (totalCompressedSize <= ticketRes.maxFileSize) {
						int responseStatus = sendZipFile(ticketRes.uploadUrl,
								ticketRes.httpMethod, ticketRes.contentType, zipFilePath);
						// Only status 200 from the upload URL counts as success; markUploaded runs
						// before the listener is told.
						if (responseStatus == HttpURLConnection.HTTP_OK) {
							markUploaded(logRecord, ticketRes, zipFilePath);
							notifyUploadResult(listener, ticketRes, deviceId);
							responseCode = FILE_UPLOADED_SUCCESSFULLY;
						} else {
							notifyUploadResult(listener, null, deviceId);
							Logger.i(TAG, String.format(
									"File is not uploaded. StatusCode = %s",
									responseStatus));
							responseCode = FILE_UPLOAD_FAILED;
						}
					} else {
						responseCode = FILE_UPLOAD_FAILED;
					}
				}
			}
		}

		return responseCode;
	}

	/**
	 * Maps the ticket's method name to HttpClient method codes, leaving 0 for GET or any other
	 * value, then sends the file with the ticket's content type and returns the status code.
	 */
	private synchronized int sendZipFile(String url, String httpMethodValue,
			String ContentType, String filePath) {
		int httpMethodType = 0;
		Logger.i(TAG, "uploading zip file to server with params : ", url,
				httpMethodValue, ContentType, filePath);
		switch (httpMethodValue) {
		case "POST":
			httpMethodType = HTTP_POST;
			break;
		case "PUT":
			httpMethodType = HTTP_PUT;
			break;
		case "GET":
		default:
			break;
		}

		// A new uploader is made per file, so the content type set on its client applies only to
		// this request.
		HttpUploader uploader = new HttpUploader(AmIOnConstants.BASE_URL);
		HttpClient hc = uploader.getHttpClient();
		hc.setContentType(ContentType);
		int statusCode = uploader.sendHttpRequest(url, httpMethodType,
				filePath, true);
		Logger.i(TAG, "Status code after uploading .zip file server : ",
				statusCode);
		return statusCode;
	}

	/**
	 * Helper class to upload the file contents to corresponding servers
	 */
	private class HttpUploader implements HttpCallback {

		/**
		 * Created with this uploader as its callback; the callback does nothing, and
		 * sendHttpRequest reads the status straight from the client afterwards.
		 */
		HttpClient client = null;

		public HttpUploader(String baseUrl) {
			client = new HttpClient(this, baseUrl);
		}

		public HttpClient getHttpClient() {
			return client;
		}

		@Override
		public void httpInterfaceCallback(HttpResponse response) {
			// dummy
		}

		/**
		 * Returns the client's status code when sendGetResponse is true, otherwise 0; the boolean
		 * from the client is only logged.
		 */
		public int sendHttpRequest(String url, int method, String file,
				boolean sendGetResponse) {

			boolean success = client.sendHttpRequest(url, method, new File(
					file), sendGetResponse, 20);
			if (success) {
				Logger.i("sendHttpRequest return value=true");
			}

			if (sendGetResponse)
				return client.getStatusCode();

			return 0;
		}

	}

	/**
	 * Sums the compressed sizes of all entries rather than the file length. Example: entries of
	 * 1200 and 800 bytes give 2000. An IOException, such as a missing file, is logged and returns
	 * the sum so far, which is 0 if opening failed.
	 */
	private long getZipCompressedSize(String filePath) {
		ZipFile zipFile = null;
		long size = 0L;
		try {
			zipFile = new ZipFile(filePath);
			Enumeration zipFileEntries = zipFile.entries();

			// we will gonna read size of zip files now
			while (zipFileEntries.hasMoreElements()) {
				// it gives the info about the zip entry means the source file
				// whose entry has made in zip
				ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
				size += entry.getCompressedSize();
			}

		} catch (IOException ioe) {
			Logger.e(TAG, ioe.getMessage());
		} finally {
			if (zipFile != null)
				try {
					zipFile.close();
				} catch (IOException e) {
					Logger.e(TAG, e.getMessage());
				}

		}
		return size;
	}

	/**
	 * Example: a record with 3 attempts last tried 25 hours ago may upload, one tried 2 hours ago
	 * may not, and any record with 0 to 2 attempts may.
	 */
	private boolean canUpload(LogRecord logRecord) {
		long lastUploadAttemptTimeInMillis = logRecord.lastUploadAttemptTime;
		int numberOfAttempts = logRecord.uploadAttempts;
		return ((numberOfAttempts < MAXIMUM_NUMBER_OF_FILE_UPLOAD_ATTEMPTS) || (System
				.currentTimeMillis() - lastUploadAttemptTimeInMillis) > ONE_DAY_IN_MILLIS);

	}

	/**
	 * Loads activation records then connection records and reverses the list, so connection
	 * records come first and each group is in reverse database order. An exception leaves the list
	 * as loaded so far, unreversed.
	 */
	private List<LogRecord> loadAllRecords(LogDatabase database) {
		List<LogRecord> itemList = new ArrayList<LogRecord>();
		try {
			// simply load from database.
			itemList.addAll(database.getAllActivationData());
			itemList.addAll(database.getAllConnectionData());
			// reverse the record order
			Collections.reverse(itemList);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}

		return itemList;
	}

	/**
	 * Takes up to five latest auth-error records, then fills the remaining slots from the same
	 * reversed list loadAllRecords builds, with the auth-error records removed by equals. Example:
	 * 2 auth errors and 10 other records give those 2 followed by the first 3 others.
	 */
	private List<LogRecord> loadRetryRecords(LogDatabase database) {
		List<LogRecord> itemList = new ArrayList<LogRecord>();
		try {
			List<LogRecord> authFailList = database
					.getLatestAuthErrors(MAX_NUM_OF_AUTH_FAILED_FILE_TIMES);
			itemList.addAll(authFailList);

			if (itemList.size() < MAX_NUM_OF_AUTH_FAILED_FILE_TIMES) {
				List<LogRecord> allDbRecords = new ArrayList<LogRecord>();
				allDbRecords.addAll(database.getAllActivationData());
				allDbRecords.addAll(database.getAllConnectionData());
				Collections.reverse(allDbRecords);

				// fill the rest slots with the most recent items not uploaded
				// previously in auth failed attempts
				allDbRecords.removeAll(authFailList);
				for (int i = 0; i < allDbRecords.size()
						&& itemList.size() < MAX_NUM_OF_AUTH_FAILED_FILE_TIMES; i++) {
					itemList.add(allDbRecords.get(i));
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
		return itemList;
	}

	/**
	 * Formats the current instant with pattern z in the US locale; the formatter uses its own
	 * default zone, not the GMT calendar's, so the result is the device zone's short name.
	 */
	private String getTimeZoneName() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
				Locale.US);
		SimpleDateFormat sdf = new SimpleDateFormat("z", Locale.US);
		Date d = cal.getTime();
		return sdf.format(d);
	}

	/**
	 * Renders epoch milliseconds in the device's default zone as date, time with milliseconds, and
	 * a numeric offset such as +0100.
	 */
	private String formatTimestamp(long milliSeconds) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		return dateFormatter.format(new Date(milliSeconds));

	}

	/**
	 * Zips are stored as fileName.zip in the send subdirectory of JsonLogs.
	 */
	private String getZipPath(String fileName) {

		File f = StorageUtils.getSubDirectory(context,
				LOG_DIRECTORY_NAME, SEND_DIRECTORY_NAME);
		return f.getAbsolutePath() + File.separator + fileName + ".zip";
	}

	private void notifyStatus(UploadListener listener, int status,
			String deviceId) {
		if (listener != null) {
			UploadStatus data = new UploadStatus("", deviceId);
			listener.onUploadStatus(status, data);
		}
	}

	/**
	 * A non-null response reports UPLOAD_SUCCESS with its ticket id; null reports UPLOAD_FAILURE
	 * with an empty id.
	 */
	private void notifyUploadResult(UploadListener listener,
			TicketResponse response, String deviceId) {
		if (listener != null) {
			if (response != null) {
				UploadStatus data = new UploadStatus(response.ticketId, deviceId);
				listener.onUploadStatus(UPLOAD_SUCCESS, data);

			} else {
				UploadStatus data = new UploadStatus("", deviceId);
				listener.onUploadStatus(UPLOAD_FAILURE, data);
			}
		}
	}

	/**
	 * Stores the ticket id and Uploaded status in the matching table, appends the record text to
	 * the status file, then deletes the row and the zip. Any exception stops the remaining steps
	 * and is only logged, so the caller still reports success.
	 */
	private void markUploaded(LogRecord logRecord, TicketResponse response,
			String zipFilePath) {
		try {
			FileHelper fHelper = new FileHelper(zipFilePath);
			// The log type decides the table: activation, compared case-insensitively, goes to the
			// activation table and anything else to the connection table.
			if (logRecord.logType.equalsIgnoreCase(ACTIVATION_LOG_TYPE)) {
				database.updateActivationTicketIdAndStatus(response.ticketId,
						FILE_STATUS_UPLOADED, logRecord.recordId);
				logRecord.ticketId = response.ticketId;
				logRecord.uploadStatus = FILE_STATUS_UPLOADED;
				JsonLogUtils.writeUploadStatus(logRecord.toString(), context);

				database.deleteActivationData(logRecord.fileName);
				// delete file
				if (zipFilePath.contains(logRecord.fileName))
					Logger.i(TAG,
							"Activation : File is deleted on Successful response : ",
							fHelper.delete());
			} else {
				database.updateConnectionTicketIdAndStatus(response.ticketId,
						FILE_STATUS_UPLOADED, logRecord.recordId);
				logRecord.ticketId = response.ticketId;
				logRecord.uploadStatus = FILE_STATUS_UPLOADED;
				JsonLogUtils.writeUploadStatus(logRecord.toString(), context);

				database.deleteConnectionData(logRecord.fileName);

				// delete file
				if (zipFilePath.contains(logRecord.fileName))
					Logger.i(TAG,
							"Connection : File is deleted on Successful response : ",
							fHelper.delete());
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Shared values are read once per run, while the dialer id and user name are set per record.
	 * The timestamp field must hold epoch milliseconds as text, since it is parsed and replaced
	 * with formatted text; a non-numeric value throws NumberFormatException out of this method.
	 */
	private void prepareAndUpload(List<LogRecord> itemList,
			UploadListener listener) {
		boolean shouldBreak = false;
		// fields that should be same for all files
		ConfigManager configManager = ConfigManager.getInstance(context);
		String deviceUid = DeviceUtils.getSecuredDeviceId(context);
		String devicePlatform = StringUtils.isNullOrEmpty(configManager
				.getPlatform()) ? "Android" : configManager.getPlatform();
		// NOTE: Product version here refers to the version of the product
		// name, not the system version
		String productVersion = StorageUtils.getProductVersion(context);
		String productLogVersion = context
				.getString(com.sollevel.R.string.log_version_code);
		String companyId = StringUtils.null2Empty(configManager.getCompanyID());
		String profileId = StringUtils
				.null2Empty(configManager.getProfileID());
		String tzName = getTimeZoneName();
		String activationEmail = ActivationSettings.getInstance(context)
				.getActivationEmail();
		if (itemList.size() > 0) {
			for (LogRecord logRecord : itemList) {
				// set fields common for all files now
				logRecord.timestamp = formatTimestamp(Long.parseLong(logRecord.timestamp));
				logRecord.deviceId = deviceUid;
				logRecord.platform = devicePlatform;
				logRecord.productVersion = productVersion;
				logRecord.productName = productName;
				logRecord.logVersion = productLogVersion;
				logRecord.companyId = companyId;
				logRecord.profileId = profileId;
				logRecord.dialerId = ConnectionManager.getInstance(context)
						.getDialerId();
				logRecord.osVersion = Build.VERSION.RELEASE;
				logRecord.timeZone = tzName;
				logRecord.activationEmail = StorageUtils.getLogFilteredString(
						activationEmail, 2);
				logRecord.userName = StorageUtils.obfuscateUsername(logRecord.userName, 2,
						false, context);
				// set the TOTAL size of the zip file to be uploaded
				logRecord.fileSize = getZipCompressedSize(getZipPath(logRecord.fileName));

				int responseCode = uploadRecord(logRecord, listener, deviceUid);
				// Deferral, disconnection and DNCS end the run so later records wait for the next
				// one; failed attempts are counted in the database, which feeds canUpload.
				switch (responseCode) {
				case FILE_NOT_UPLOADED:
				case FILE_UPLOADED_SUCCESSFULLY:
					shouldBreak = false;
					break;
				case DEVICE_NOT_CONNECTED:
				case FILE_NOT_UPLOADED_INFORM_LATER:
				case DNCS_ACTIVE:
					shouldBreak = true;
					break;
				case FILE_DELETED_OR_FAILED_BUT_DIDNT_REACH_MAX_ATTEMPTS:
				case FILE_UPLOAD_FAILED:
					database.updateUploadAttempt(logRecord);
					shouldBreak = false;
					break;
				default:
					shouldBreak = false;
					break;
				}

				if (shouldBreak)
					break;
			}
		}
	}
}
