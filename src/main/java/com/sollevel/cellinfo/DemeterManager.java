/*
 * Keeps one process-wide telemetry object that turns connection-engine events into queued Demeter
 * records. Its state is the latest scan, the open Wi-Fi session with its start data, and the
 * traffic counters, and it is shared by the event handlers. Those handlers are all synchronized on
 * the instance, so a scan, a session start and a session end never interleave. A session is opened
 * by onWifiSessionStart and consumed once by onWifiSessionEnd, which clears it before building
 * anything. Records reach the server only when a later upload runs on its own thread.
 */
package com.sollevel.cellinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sollevel.R;
import com.sollevel.accumulator.Accumulator;
import com.sollevel.cellinfo.RecordBuilder.DeviceInfo;
import com.sollevel.cellinfo.RecordBuilder.SessionData;
import com.sollevel.cellinfo.record.MobileRecord;
import com.sollevel.cellinfo.record.NetworkListRecord;
import com.sollevel.cellinfo.record.NetworkRecord;
import com.sollevel.cellinfo.record.Record;
import com.sollevel.cellinfo.record.RecordFactory;
import com.sollevel.cellinfo.records.ActiveRecord;
import com.sollevel.cellinfo.records.CellularRecord;
import com.sollevel.cellinfo.records.DeviceRecord;
import com.sollevel.cellinfo.records.ScanRecord;
import com.sollevel.cellinfo.records.WifiTrafficRecord;
import com.sollevel.config.ConfigManager;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.connection.ConnectionRecord;
import com.sollevel.enums.ConnectivityStatus;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.storage.RecentConnectionHelper;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.NetworkType;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.DeviceUtils;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;
import com.sollevel.util.StringUtils;
import com.sollevel.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Joins the telemetry (Demeter) pipeline to the connection engine through the EventBus:
 *
 * a Wi-Fi scan (OMAvailableNetworksEvent ScanCompleted) becomes a scan record, kept for the next
 * session and added to the session in progress;
 *
 * a Wi-Fi connection's start (CONNECTING) opens a session and resets the Wi-Fi traffic counter;
 * its end (DISCONNECTED, with the connection's accumulator complete) writes the session record
 * and the session's Wi-Fi traffic through DemeterRecordWriter, and a row in the recent
 * connections table; a mobile data connection's end writes its cellular traffic;
 *
 * a log upload (OMUploadLogsEvent) or the device getting online (OMConnectivityEvent ONLINE)
 * sends the queued records to the SQM server (DemeterUploader) on a background thread.
 *
 * The engine broadcasts on its machine thread, so records are built there.
 */
public class DemeterManager
{
	private static final String TAG = "OM.DemeterManager";

	/** Where DemeterRecord queues the record files (StorageUtils.getSubDirectory) */
	private static final String QUEUE_DIR = "Demeter";
	/**
	 * The uploader reads from QUEUE_DIR joined with this subdirectory, so both names must match
	 * where the record files are queued, or uploads find nothing.
	 */
	private static final String QUEUE_SUB_DIR = "Queued/Records";

	/** Record types (DemeterRecord file names) and the keys the encoded records are put under */
	private static final String REC_TYPE_WIFI = "wifi";
	private static final String REC_TYPE_TRAFFIC = "traffic";
	private static final String REC_TYPE_CELL = "cell";
	/**
	 * One-letter data types passed to Record.toEncoded, each paired with one record type: wifi
	 * with a, traffic with t, cell with c.
	 */
	private static final String DATA_TYPE_ACTIVE = "a";
	private static final String DATA_TYPE_WIFI_TRAFFIC = "t";
	private static final String DATA_TYPE_CELLULAR = "c";

	/** rptStatus of a recent connection row: shown and active */
	private static final int RECENT_CONNECTION_SHOWN = 1;

	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static DemeterManager instance;

	private final Context context;
	private final DemeterRecordWriter recordWriter;
	private final DemeterUploader uploader;
	private final TrafficCounters trafficCounters;
	private final MobileRecordHolder mobileRecordHolder;

	/**
	 * Never cleared in this class, so once subscribed, the handlers stay subscribed.
	 */
	private boolean started;
	/** The latest scan, which a session started next is chosen from */
	private ScanRecord lastScanRecord;
	/** The Wi-Fi session in progress and its start, null between sessions */
	private SessionData sessionData;
	/**
	 * Built from sessionData as an inner-class instance, and always set and cleared together with
	 * it.
	 */
	private SessionData.ActiveStartRecordData sessionStart;

	/**
	 * Builds the writer, the uploader, the traffic counters and the mobile record source once.
	 * getInstance passes the application context, so the singleton holds no Activity.
	 */
	private DemeterManager(Context context)
	{
		this.context = context;
		recordWriter = new DemeterRecordWriter(false, context);
		uploader = new DemeterUploader(context);
		trafficCounters = new TrafficCounters(context);
		// The cell info API exists from API 18; before that no mobile record is made.
		mobileRecordHolder = (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? new MobileRecordHelperApi18(context) : new MobileRecordHolder();
	}

	/**
	 * Synchronized on the class, so two concurrent first calls create only one instance; later
	 * calls ignore their context argument.
	 */
	public static synchronized DemeterManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DemeterManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Subscribes to the engine's events, once.
	 */
	public synchronized void start()
	{
		if (started)
		{
			return;
		}
		started = true;
		// Each subscriber is a new inner-class object that calls back into this instance's
		// synchronized handlers.
		EventBus bus = EventBus.getInstance();
		bus.subscribe(OMConnectionProgressEvent.class, new ConnectionProgressSubscriber());
		bus.subscribe(OMAvailableNetworksEvent.class, new AvailableNetworksSubscriber());
		bus.subscribe(OMUploadLogsEvent.class, new UploadLogsSubscriber());
		bus.subscribe(OMConnectivityEvent.class, new ConnectivitySubscriber());
		Logger.i(TAG, "Demeter telemetry started");
	}

	/**
	 * Sends the queued record files to the SQM server on a background thread. One upload runs at a
	 * time; a file is deleted once the server took it (HTTP 200).
	 */
	void uploadAsync()
	{
		// Every trigger starts a new thread. The lock on uploader makes a second upload wait until
		// the first ends, instead of reading the same queue at the same time.
		new BackgroundTask(new Runnable() {
			@Override
			public void run()
			{
				synchronized (uploader)
				{
					uploader.uploadRecords(QUEUE_DIR, QUEUE_SUB_DIR);
				}
			}
		}, "DemeterUpload").start();
	}

	// ---------------------------------------------------------------------------------------
	// scans
	// ---------------------------------------------------------------------------------------

	private synchronized void onScanCompleted()
	{
		try
		{
			// A null network list becomes an empty one, so a scan without results still records an
			// empty scan list.
			List<NetworkRecord> networks = RecordBuilder.getNetworkRecordList(context);
			if (networks == null)
			{
				networks = new ArrayList<>();
			}
			NetworkListRecord scanList = RecordBuilder.buildScanListRecord(networks);
			MobileRecord mobileRecord = mobileRecordHolder.getMobileRecord();
			ScanRecord scanRecord = RecordBuilder.buildScanRecord(scanList, null, mobileRecord, null);

			// lastScanRecord is replaced even when building returned null, in which case the next
			// session starts without a scan. A scan made during an open session is also added to
			// that session.
			lastScanRecord = scanRecord;
			if (sessionData != null && scanRecord != null)
			{
				sessionData.scanRecords.add(scanRecord);
			}
		}
		catch (Exception e)
		{
			// A failure loses only this scan; when it happens before the assignment above,
			// lastScanRecord keeps its previous value.
			Logger.e(TAG, "scan record failed: ", e.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------
	// Wi-Fi sessions
	// ---------------------------------------------------------------------------------------

	private synchronized void onWifiSessionStart(ConnectionMode mode)
	{
		// A CONNECTING event that arrives while a session is still open replaces that session, and
		// the unfinished one is dropped without a record.
		sessionData = new SessionData();
		sessionStart = sessionData.new ActiveStartRecordData();
		sessionStart.timeStamp = System.currentTimeMillis();
		sessionStart.scanRecord = lastScanRecord;
		sessionStart.connectionSource = DemeterUtil.getConnectionSource(mode, false);
		// The Wi-Fi counter restarts here, so the traffic written at session end covers only this
		// session.
		trafficCounters.resetWiFiCounter();
	}

	/**
	 * The connection has ended: its accumulator holds the whole connection (start, DHCP, internet
	 * check, logins, end).
	 */
	private synchronized void onWifiSessionEnd(WlanNetwork network, ConnectionMode mode, Accumulator connection)
	{
		SessionData session = sessionData;
		SessionData.ActiveStartRecordData start = sessionStart;
		// Cleared before any record is built, so a failure below cannot carry this session over
		// into the next one.
		sessionData = null;
		sessionStart = null;
		if (network == null || connection == null)
		{
			// A disconnect without a network or accumulator writes nothing, but the open session
			// is still discarded.
			return;
		}
		// A session whose start was missed (the telemetry started during it) starts with the
		// connection.
		if (session == null)
		{
			session = new SessionData();
			start = session.new ActiveStartRecordData();
			// Such a session has no scan record.
			start.timeStamp = DemeterUtil.getConnectionStartTime(connection);
			start.connectionSource = DemeterUtil.getConnectionSource(mode, false);
		}
		// A missing baseSessionId becomes an empty string, which goes into extAttr3 of both
		// records.
		String sessionId = StringUtils.null2Empty(connection.getValue("baseSessionId"));

		try
		{
			ActiveRecord activeRecord = buildActiveRecord(session, start, network, connection, sessionId);
			writeRecord(REC_TYPE_WIFI, activeRecord, DATA_TYPE_ACTIVE, sessionId);

			// The traffic counter is read only after the session record is written; if that write
			// throws, no traffic record is made for this session.
			trafficCounters.updateWifiTrafficCounter();
			WifiTrafficRecord trafficRecord = RecordBuilder.buildWifiTrafficRecord(trafficCounters);
			writeRecord(REC_TYPE_TRAFFIC, trafficRecord, DATA_TYPE_WIFI_TRAFFIC, sessionId);
		}
		catch (Exception e)
		{
			Logger.e(TAG, "session record failed: ", e.getMessage());
		}

		// This call sits outside the try, so the recent-connections row is written even when the
		// records failed, and an exception thrown here reaches the subscriber.
		recordRecentConnection(network, mode, connection);
	}

	private ActiveRecord buildActiveRecord(SessionData session, SessionData.ActiveStartRecordData start, WlanNetwork network,
										   Accumulator connection, String sessionId)
	{
		// Built first because the active start record reuses it below.
		session.networkRecord = RecordBuilder.buildNetworkRecord(network, connection);

		// association: from the connection's start until DHCP gave an address
		SessionData.AssociationData association = session.new AssociationData();
		association.startTimeStamp = DemeterUtil.getConnectionStartTime(connection);
		association.endTimeStamp = DemeterUtil.getDhcpAcquiredTime(connection);
		// A positive DHCP time means the association succeeded, giving result "0". Otherwise, for
		// example when endTimeStamp is 0, the connection's status code is used instead.
		association.resultCode = (association.endTimeStamp > 0) ? "0" : RecordBuilder.getConnStatusCode(connection);
		association.ipStack = RecordBuilder.buildDhcpRecord(connection, false);
		session.associationRecord = RecordBuilder.buildAssociationRecord(association);

		// the internet check, when there was one
		long amIOnStart = DemeterUtil.getAmIOnTime(connection, true);
		// A start time of 0 or less means no internet check was traced, and the session gets no
		// AmIOn record.
		if (amIOnStart > 0)
		{
			SessionData.AmIOnData amIOn = session.new AmIOnData();
			amIOn.startTimeStamp = amIOnStart;
			amIOn.endTimeStamp = DemeterUtil.getAmIOnTime(connection, false);
			amIOn.result = ValueUtils.getInteger(connection.getValue("connectionStatus"));
			amIOn.connectionType = connection.getValue("connectReason");
			try
			{
				// On NumberFormatException, amIOnRecord stays unset and the rest of the session is
				// still built.
				session.amIOnRecord = RecordBuilder.buildAmIOnRecord(amIOn, true, connection);
			}
			catch (NumberFormatException e)
			{
				// a check that got no answer has no status code
				Logger.e(TAG, "incomplete internet check trace: ", e.getMessage());
			}
		}

		// the logins, when there were any
		if (connection.getAccumulator("Authentication") != null)
		{
			SessionData.AuthAttemptsData auth = session.new AuthAttemptsData();
			auth.result = DemeterUtil.getLoginResult(connection);
			session.authRecord = RecordBuilder.buildAuthRecord(auth, connection);
		}

		// The start fields are filled last because they need the network record and session id
		// built above; the timestamp and scan record were set when the session opened.
		start.activeNetworkRecord = session.networkRecord;
		start.baseSessionId = sessionId;
		start.deviceRecord = buildDeviceRecord();
		start.authType = DemeterUtil.getAuthTypeName(network.getAccessType());
		session.activeStartRecord = RecordBuilder.buildActiveStartRecord(start);

		session.endTimeStamp = DemeterUtil.getDisconnectEndTime(connection);
		return RecordBuilder.buildActiveRecord(session);
	}

	private DeviceRecord buildDeviceRecord()
	{
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.installId = DeviceUtils.getSecuredDeviceId(context);
		deviceInfo.manufacturerName = Build.MANUFACTURER;
		deviceInfo.modelName = Build.MODEL;
		deviceInfo.productName = StorageUtils.getProductName(context);
		deviceInfo.productVersion = StorageUtils.getProductVersion(context);
		deviceInfo.language = Locale.getDefault().toString();
		deviceInfo.osVersion = Build.VERSION.RELEASE;
		ConfigManager config = ConfigManager.getInstance(context);
		deviceInfo.profileId = config.getProfileID();
		deviceInfo.profileVersion = config.getProfileVersion();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service, the network name and carrier number stay unset in the
		// device record.
		if (telephonyManager != null)
		{
			deviceInfo.networkName = telephonyManager.getNetworkOperatorName();
			deviceInfo.mobileCarrierNumber = telephonyManager.getNetworkOperator();
		}
		deviceInfo.sdkVersion = context.getString(R.string.ipass_internal_version_number);
		deviceInfo.applicationId = context.getPackageName();

		// The factory returns a general builder; the cast relies on DEVICE_RECORD producing a
		// DeviceRecordBuilder.
		DeviceRecord.DeviceRecordBuilder builder = (DeviceRecord.DeviceRecordBuilder) RecordFactory.createBuilder(RecordFactory.DEVICE_RECORD);
		return RecordBuilder.buildDeviceRecord(builder, deviceInfo);
	}

	/**
	 * The connection as a row of the recent connections table: how it ended (connected or not,
	 * the final status code), by whom it was started, and whether the network needs a login.
	 */
	private void recordRecentConnection(WlanNetwork network, ConnectionMode mode, Accumulator connection)
	{
		// The timestamp is the time the row is written, which is the session's end, not its start.
		// A null mode is stored as UNINITIALIZED's ordinal, and a network that supports
		// authentication is stored as 1, otherwise 0.
		ConnectionRecord record = new ConnectionRecord(network.ssid,
				network.bssid,
				network.getDirID(),
				System.currentTimeMillis(),
				ValueUtils.getInteger(connection.getValue("connectionStatus")),
				ValueUtils.getInteger(connection.getValue("connectionStatusCode")),
				(mode == null ? ConnectionMode.UNINITIALIZED : mode).ordinal(),
				network.supportsAuthentication() ? 1 : 0,
				-1);
		RecentConnectionHelper.getInstance(context).recordRecentConnection(record, RECENT_CONNECTION_SHOWN);
	}

	// ---------------------------------------------------------------------------------------
	// mobile data
	// ---------------------------------------------------------------------------------------

	private synchronized void onMobileConnected()
	{
		trafficCounters.resetCellCounter();
	}

	private synchronized void onMobileDisconnected()
	{
		try
		{
			trafficCounters.updateCellTrafficCounter();
			CellularRecord cellularRecord = RecordBuilder.buildCellularRecord(context, trafficCounters);
			// Cellular records carry an empty session id, since no Wi-Fi session ties them
			// together.
			writeRecord(REC_TYPE_CELL, cellularRecord, DATA_TYPE_CELLULAR, "");
		}
		catch (Exception e)
		{
			Logger.e(TAG, "cellular record failed: ", e.getMessage());
		}
	}

	/**
	 * Encodes the record and queues it as a Demeter record file; the session id goes into the
	 * record's extAttr3.
	 */
	private void writeRecord(String recType, Record record, String dataType, String sessionId)
	{
		// When a builder returned null, no file is written.
		if (record == null)
		{
			return;
		}
		String payload = record.toEncoded(dataType);
		recordWriter.createRecordFile(context, recType, payload, sessionId);
	}

	// ---------------------------------------------------------------------------------------
	// subscribers
	// ---------------------------------------------------------------------------------------

	private class ConnectionProgressSubscriber extends EventSubscriber<OMConnectionProgressEvent>
	{
		/**
		 * Only Wi-Fi and mobile events are handled; all other network types and statuses are
		 * ignored.
		 */
		@Override
		public void onEvent(OMConnectionProgressEvent event)
		{
			if (event.getNetworkType() == NetworkType.WIFI)
			{
				switch (event.getStatus())
				{
					// Wi-Fi sessions open at CONNECTING, so a failed attempt still yields a record
					// once its DISCONNECTED follows.
					case CONNECTING:
						onWifiSessionStart(event.getConnectionMode());
						break;

					case DISCONNECTED:
						onWifiSessionEnd((WlanNetwork) event.getNetwork(), event.getConnectionMode(), event.getAccumulator());
						break;

					default:
						break;
				}
			}
			else if (event.getNetworkType() == NetworkType.MOBILE)
			{
				switch (event.getStatus())
				{
					// Mobile counting starts at CONNECTED, unlike Wi-Fi, so cellular traffic is
					// counted only from the moment the link is up.
					case CONNECTED:
						onMobileConnected();
						break;

					case DISCONNECTED:
						onMobileDisconnected();
						break;

					default:
						break;
				}
			}
		}
	}

	private class AvailableNetworksSubscriber extends EventSubscriber<OMAvailableNetworksEvent>
	{
		@Override
		public void onEvent(OMAvailableNetworksEvent event)
		{
			// Every other update type is ignored.
			if (event.getUpdateType() == OMAvailableNetworksEvent.UpdateType.ScanCompleted)
			{
				onScanCompleted();
			}
		}
	}

	private class UploadLogsSubscriber extends EventSubscriber<OMUploadLogsEvent>
	{
		@Override
		public void onEvent(OMUploadLogsEvent event)
		{
			// Every log upload request starts an upload, whatever the event carries.
			uploadAsync();
		}
	}

	private class ConnectivitySubscriber extends EventSubscriber<OMConnectivityEvent>
	{
		@Override
		public void onEvent(OMConnectivityEvent event)
		{
			// Only ONLINE triggers an upload; other statuses leave the queue for a later trigger.
			if (event.getStatus() == ConnectivityStatus.ONLINE)
			{
				uploadAsync();
			}
		}
	}
}
