/*
 * Wraps the JsonLogUploader singleton: automatic uploads are gated on a battery state code, while
 * requested uploads go straight to the retry upload with the caller's listener.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.fendatro.smartconnect.upload.UploadListener;
import com.sollevel.util.Logger;

/**
 * Decides when the saved log bundles go to the log service and hands them to JsonLogUploader:
 * automatic uploads only while the battery is charging or above the threshold, user-started
 * uploads at once with a listener for the result.
 */
public class LogUploadManager {
	private static final String TAG = "OM.LogUploadManager";

	// battery states of JsonLogManager
	private static final int BATTERY_BELOW_THRESHOLD = 0;

	// upload types of JsonLogUploader
	private static final int AUTO_UPLOAD = 1;

	private static LogUploadManager instance;

	private JsonLogUploader uploader;

	private LogUploadManager(Context context) {
		uploader = JsonLogUploader.getInstance(context);
	}

	/**
	 * The context matters only on the first call, which creates the uploader; later calls ignore
	 * it.
	 */
	public static synchronized LogUploadManager getInstance(Context context) {
		if (instance == null)
			instance = new LogUploadManager(context);
		return instance;
	}

	/**
	 * @param batteryStatus 0 below the threshold (nothing is sent), 1 charging, 2 above the
	 *                      threshold
	 */
	public void startUploadAsync(int batteryStatus) {
		if (batteryStatus == BATTERY_BELOW_THRESHOLD) {
			Logger.i(TAG, "Battery below threshold. Not uploading logs");
			return;
		}
		// Any value other than 0 starts an automatic upload, unknown values included, not only 1
		// and 2.
		uploader.startUploadAsync(AUTO_UPLOAD);
	}

	/**
	 * Uploads the latest bundles on the calling thread, reporting to the listener, whatever the
	 * battery state.
	 */
	public void uploadWithCallback(UploadListener listener) {
		// Ignores the battery state, unlike startUploadAsync.
		uploader.startRetryUpload(listener);
	}
}
