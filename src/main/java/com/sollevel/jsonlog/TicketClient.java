/*
 * Builds the JSON ticket request from a LogRecord, posts it with a blocking HttpClient call and
 * turns the status code and body into a TicketResponse. JsonLogUploader fills the record's device
 * and product fields first. AuthenticationDetails turns a connection's session and per-step
 * results into JSON. No state is kept between calls, so one instance can serve many records.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the log service for an upload ticket for one log record. The record is posted as JSON to
 * the log service URL; the HTTP status and the JSON answer come back as a TicketResponse. A 200
 * answer carries only a back-off ("dncs" seconds); a ticket (any other success, e.g. 201) carries
 * the upload URL, HTTP method, content type, the maximum zip size and the ticket id.
 */
public class TicketClient {
	private static final String TAG = "OM.TicketClient";

	private static final String CONTENT_TYPE_JSON = "application/json";
	/**
	 * Applied to both connect and read, each up to 20 s, and the call blocks the calling thread
	 * for that long.
	 */
	private static final int TICKET_TIMEOUT_SECONDS = 20;

	/**
	 * The context is not needed; JsonLogUploader passes it.
	 */
	public TicketClient(Context context) {
	}

	/**
	 * Blocks until the log service answers. Returns null when no answer arrived (no connection,
	 * timeout) or the URL is empty.
	 */
	public TicketResponse requestTicket(LogRecord logRecord, String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			Logger.e(TAG, "No log service url");
			return null;
		}
		// A new client per call, with no callback and an empty identifier, so no User-Agent header
		// is set and the status and body read below belong to this request alone.
		HttpClient client = new HttpClient(null, "");
		client.setContentType(CONTENT_TYPE_JSON);
		String body = buildTicketRequest(logRecord).toString();
		Logger.i(TAG, "Requesting ticket for ", logRecord.fileName, " from ", url);
		// Blocking; false only when no response arrived at all, and any HTTP status counts as an
		// answer.
		boolean answered = client.sendHttpRequest(url, HttpClient.METHOD_POST, body, true,
				TICKET_TIMEOUT_SECONDS);
		if (!answered) {
			return null;
		}
		// A 4xx or 5xx still yields a TicketResponse, so callers must check statusCode.
		return parseTicketResponse(client.getStatusCode(), client.getResponseData());
	}

	private JSONObject buildTicketRequest(LogRecord logRecord) {
		JSONObject request = new JSONObject();
		try {
			request.put("id", logRecord.id);
			request.put("logType", logRecord.logType);
			// The request names the zip: fileName "conn_7" is sent as "conn_7.zip".
			request.put("fileName", logRecord.fileName + ".zip");
			request.put("fileSize", logRecord.fileSize);
			request.put("timestamp", logRecord.timestamp);
			request.put("timeZone", logRecord.timeZone);
			request.put("deviceId", logRecord.deviceId);
			request.put("platform", logRecord.platform);
			request.put("osVersion", logRecord.osVersion);
			request.put("productName", logRecord.productName);
			request.put("productVersion", logRecord.productVersion);
			request.put("logVersion", logRecord.logVersion);
			request.put("companyId", logRecord.companyId);
			request.put("profileId", logRecord.profileId);
			request.put("dialerId", logRecord.dialerId);
			request.put("activationEmail", logRecord.activationEmail);
			request.put("userName", logRecord.userName);
			request.put("uploadAttempts", logRecord.uploadAttempts);
			// Case-insensitive, so "Connection" also gets the network fields; other types, such as
			// "activation", omit them.
			if ("connection".equalsIgnoreCase(logRecord.logType)) {
				request.put("ssid", logRecord.ssid);
				request.put("bssid", logRecord.bssid);
				request.put("quickConnect", logRecord.quickConnect);
				if (!StringUtils.isNullOrEmpty(logRecord.authentication)) {
					// The stored authentication text is parsed so it is sent as a nested object.
					// Text that is not valid JSON throws and skips it. As it is the last field,
					// everything else is still sent.
					request.put("authentication", new JSONObject(logRecord.authentication));
				}
			}
		} catch (JSONException e) {
			// The request is returned anyway, holding every field put before the one that failed.
			Logger.e(TAG, "Error building ticket request: ", e.getMessage());
		}
		return request;
	}

	/**
	 * A body that is not JSON leaves the ticket fields empty; the status code is kept.
	 */
	private TicketResponse parseTicketResponse(int statusCode, String data) {
		TicketResponse response = new TicketResponse();
		response.statusCode = statusCode;
		// A null or empty body leaves the defaults: empty strings and zeros.
		if (!StringUtils.isNullOrEmpty(data)) {
			try {
				// Only this line can throw here, since the opt getters return defaults for missing
				// keys; a non-JSON body therefore leaves every ticket field at its default.
				JSONObject json = new JSONObject(data);
				response.ticketId = json.optString("ticketId", "");
				response.uploadUrl = json.optString("uploadUrl", "");
				response.httpMethod = json.optString("httpMethod", "");
				response.contentType = json.optString("contentType", "");
				response.maxFileSize = json.optLong("maxFileSize", 0L);
				response.dncsSeconds = json.optLong("dncs", 0L);
			} catch (JSONException e) {
				Logger.e(TAG, "Invalid ticket response: ", e.getMessage());
			}
		}
		return response;
	}

	/**
	 * The log service's answer to a ticket request.
	 */
	public static class TicketResponse {
		public int statusCode;
		/**
		 * 0 when the answer has no dncs key.
		 */
		public long dncsSeconds;
		public long maxFileSize;
		public String uploadUrl = "";
		public String httpMethod = "";
		public String contentType = "";
		public String ticketId = "";

		@Override
		public String toString() {
			return "statusCode=" + statusCode + ", dncsSeconds=" + dncsSeconds + ", maxFileSize="
					+ maxFileSize + ", uploadUrl=" + uploadUrl + ", httpMethod=" + httpMethod
					+ ", contentType=" + contentType + ", ticketId=" + ticketId;
		}
	}

	/**
	 * One log bundle (a zip under JsonLogs/send) as stored in LogDatabase, plus the device and
	 * product fields JsonLogUploader fills in before asking for a ticket. Records sort by their
	 * database row id, i.e. oldest first.
	 */
	public static class LogRecord implements Comparable<LogRecord> {
		// database fields
		public long recordId;
		public String id;
		public String logType;
		public String fileName;
		public String zipName;
		public String timestamp;
		public String uploadStatus;
		public String ticketId;
		public int uploadAttempts;
		public long lastUploadAttemptTime;
		public String ssid;
		public String bssid;
		public String userName;
		public int quickConnect;
		public String authentication;

		// fields set for the upload
		public String deviceId;
		public String platform;
		public String productVersion;
		public String productName;
		public String logVersion;
		public String companyId;
		public String profileId;
		public String dialerId;
		public String osVersion;
		public String timeZone;
		public String activationEmail;
		public long fileSize;

		@Override
		public int compareTo(LogRecord another) {
			// Compares rather than subtracts, since subtracting longs and narrowing to int could
			// overflow for ids far apart.
			return recordId < another.recordId ? -1 : (recordId == another.recordId ? 0 : 1);
		}

		/**
		 * The same row of the same table.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LogRecord))
				return false;
			LogRecord other = (LogRecord) o;
			// A null logType matches an empty one.
			return recordId == other.recordId
					&& StringUtils.null2Empty(logType).equals(StringUtils.null2Empty(other.logType));
		}

		@Override
		public int hashCode() {
			// Agrees with equals: a null logType hashes like an empty string, and the cast keeps
			// only the low 32 bits of recordId.
			return (int) recordId * 31 + StringUtils.null2Empty(logType).hashCode();
		}

		@Override
		public String toString() {
			return "logType=" + logType + ", recordId=" + recordId + ", id=" + id + ", fileName="
					+ fileName + ", timestamp=" + timestamp + ", uploadStatus=" + uploadStatus
					+ ", ticketId=" + ticketId + ", uploadAttempts=" + uploadAttempts
					+ ", ssid=" + ssid + ", bssid=" + bssid;
		}
	}

	/**
	 * The authentication part of a connection log: the session, the connection's status code and
	 * one entry per successful connection step.
	 */
	public static class AuthenticationDetails {
		public String type = "";
		public String baseSessionId = "";
		public int statusCode;
		/**
		 * Starts empty and mutable; toJson writes an empty connectionDetails array when nothing
		 * was added.
		 */
		public List<ConnectionDetail> connectionDetails = new ArrayList<ConnectionDetail>();

		/**
		 * A JSONException is logged and the object built up to that point is returned.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("baseSessionId", baseSessionId);
				json.put("statusCode", statusCode);
				JSONArray details = new JSONArray();
				for (ConnectionDetail detail : connectionDetails) {
					JSONObject jsonDetail = new JSONObject();
					jsonDetail.put("name", detail.name);
					jsonDetail.put("statusCode", detail.statusCode);
					jsonDetail.put("sessionId", detail.sessionId);
					details.put(jsonDetail);
				}
				json.put("connectionDetails", details);
			} catch (JSONException e) {
				Logger.e(TAG, e.getMessage());
			}
			return json;
		}

		public static class ConnectionDetail {
			public String name = "";
			public int statusCode;
			public String sessionId = "";
		}
	}
}
