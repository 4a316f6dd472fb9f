/*
 * Connects EventBus events to log collection and upload. The constructor always subscribes the
 * upload and force-collect handlers, then picks the rest by activation state. An activated app
 * listens to connection progress; a non-activated app listens to connectivity and provisioning
 * until a successful provision switches it to connection progress. Uploads go through
 * LogUploadManager with a battery state from getBatteryState. When a Wi-Fi connection completes on
 * low battery, a battery subscriber waits for charging. The subscriber fields hold the current
 * registrations so that re-subscribing replaces a handler rather than duplicating it.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.config.ClientConfig;
import com.sollevel.conn.result.ConnectionResult;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.events.OMBatteryStatusEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.eventbus.EventBus;
import com.sollevel.jsonlog.activation.ActivationLogger;
import com.sollevel.jsonlog.connection.ConnectionLogger;
import com.sollevel.provision.status.OperationState;
import com.sollevel.provision.status.ProvisionResult;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.NetworkType;
import com.sollevel.util.BackgroundTask;
import com.sollevel.utils.BatteryHelper;
import com.sollevel.utils.BatteryStatus;

/**
 *
 * Manages events for log collection and starts log uploads
 *
 */
public class JsonLogManager {

    private static final String TAG = "OM.JsonLogManager";

    private ConnectivitySubscriber connectivitySubscriber;
    private ConnectionProgressSubscriber connectionProgressSubscriber;
    private BatteryStatusSubscriber batteryStatusSubscriber;
    private ProvisionSubscriber provisionSubscriber;
    private ForceCollectSubscriber forceCollectSubscriber;
    /**
     * Parsed from a string resource and compared against getBatteryPercent in getBatteryState.
     */
    private float batteryThreshold;
    private Context context;
    private LogUploadManager uploadManager;

    public JsonLogManager(Context ctx) {
        context = ctx;
        uploadManager = LogUploadManager.getInstance(context);

        batteryThreshold = Float.parseFloat(context.getString(R.string.log_upload_battery_threshold));

        // Only the state value 2 counts as activated here; any other value starts the
        // non-activated subscriptions.
        boolean appActivated = (ClientConfig.getInstance(context).getAppActivatedState() == 2);

        //subscribe for upload events from any manager
        EventBus.getInstance().subscribe(OMUploadLogsEvent.class, new UploadLogsSubscriber());

        updateSubscriptions(appActivated);

        subscribeForceCollect();
    }

    private void subscribeForceCollect()
    {
        forceCollectSubscriber = new ForceCollectSubscriber();
        EventBus.getInstance().subscribe(OMForceCollectLogsEvent.class, forceCollectSubscriber);
    }

    /**
     * The activated path does not remove provisionSubscriber, because ProvisionSubscriber
     * unsubscribes itself after a successful provision.
     */
    private void updateSubscriptions(boolean appActivated)
    {
        if (appActivated)
        {
            unsubscribeConnectivity();
            subscribeConnectionProgress();
        }
        else
        {
            unsubscribeConnectionProgress();
            subscribeConnectivity();
            subscribeProvisionEvents();
        }
    }

    private void subscribeProvisionEvents()
    {
        ConnectionLogger.i(TAG, new Object[]{"Registering ProvisionEventReceiver!"});

        provisionSubscriber = new ProvisionSubscriber();

        // Register to provision status events
        EventBus.getInstance().subscribe(OMProvisionEvent.class, provisionSubscriber);
    }

    /**
     * Unsubscribing first means repeated calls leave exactly one connectivity subscriber
     * registered; the progress and battery helpers below follow the same pattern.
     */
    private void subscribeConnectivity()
    {
        unsubscribeConnectivity();
        connectivitySubscriber = new ConnectivitySubscriber();
        EventBus.getInstance().subscribe(OMConnectivityEvent.class, connectivitySubscriber);
    }

    private void unsubscribeConnectivity()
    {
        if(connectivitySubscriber != null) {
            EventBus.getInstance().unsubscribe(connectivitySubscriber);
            connectivitySubscriber = null;
        }
    }

    private void subscribeConnectionProgress()
    {
        unsubscribeConnectionProgress();
        connectionProgressSubscriber = new ConnectionProgressSubscriber();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, connectionProgressSubscriber);
    }

    private void unsubscribeConnectionProgress()
    {
        if(connectionProgressSubscriber != null) {
            EventBus.getInstance().unsubscribe(connectionProgressSubscriber);
            connectionProgressSubscriber = null;
        }
    }

    private void subscribeBatteryStatus()
    {
        unsubscribeBatteryStatus();
        batteryStatusSubscriber = new BatteryStatusSubscriber();
        EventBus.getInstance().subscribe(OMBatteryStatusEvent.class, batteryStatusSubscriber);
    }

    private void unsubscribeBatteryStatus()
    {
        if(batteryStatusSubscriber != null) {
            EventBus.getInstance().unsubscribe(batteryStatusSubscriber);
            batteryStatusSubscriber = null;
        }
    }

    // 0: below the threshold, 1: charging, 2: above the threshold
    private int getBatteryState()
    {
        int batteryState = 0; //assume less than threshold

        BatteryStatus batteryStatus = BatteryHelper.getCurrentBatteryStatus();
        if (batteryStatus != null)
        {
            float currenBatteryLevelPercent = batteryStatus.getBatteryPercent();
            if (batteryStatus.isCharging())
            {
                batteryState = 1;
            } else if (currenBatteryLevelPercent > batteryThreshold)
            {
                batteryState = 2;
            }
        }

        return batteryState;
    }

    /**
     * On a BackgroundTask, increments the logger counter, collects the requested type
     * synchronously with the current transaction id, then resets that id. The upload with the
     * event's callback runs for every log type, including unknown ones where nothing was
     * collected.
     */
    private class ForceCollectSubscriber extends EventSubscriber<OMForceCollectLogsEvent>
    {
        @Override
        public void onEvent(final OMForceCollectLogsEvent event)
        {
            BackgroundTask thread = new BackgroundTask(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            switch (event.getLogType())
                            {
                                case "activation":
                                    ActivationLogger.incrementCounter();
                                    JsonLogCollector.getInstance(context).collectActivationLogsInSync(ActivationLogger.getTransactionId());
                                    ActivationLogger.resetTransactionId();

                                    break;

                                case "connection":
                                    ConnectionLogger.incrementCounter();
                                    JsonLogCollector.getInstance(context).collectConnectionLogsInSync(ConnectionLogger.getTransactionId(), "", "", null, false);
                                    ConnectionLogger.resetTransactionId();
                                    break;

                                default:
                                    break;

                            }

                            // Because collection was synchronous, the new zip is already in the
                            // send folder when this upload starts.
                            uploadManager.uploadWithCallback(event.getLogUploadCallback());
                        }
                    });
            thread.start();
        }
    }

    //Upload logs event - start log upload
    private class UploadLogsSubscriber extends EventSubscriber<OMUploadLogsEvent>
    {
        @Override
        public void onEvent(final OMUploadLogsEvent event)
        {
            // The battery state is read at the moment the event arrives; LogUploadManager receives
            // 0, 1 or 2 as is.
            int batteryStatus = getBatteryState();
            uploadManager.startUploadAsync(batteryStatus);
        }
    }

    /**
     * Reacts only to a completed, successful provision and ignores every other state. It
     * unsubscribes itself first, so later provision events are not handled, then switches to the
     * activated subscriptions.
     */
    private class ProvisionSubscriber extends EventSubscriber<OMProvisionEvent> {

        @Override
        public void onEvent(OMProvisionEvent event)
        {
            if (event.getOperationState() == OperationState.PROVISION_COMPLETED
                    && event.getResult() == ProvisionResult.SUCCESS)
            {
                ConnectionLogger.i(TAG, new Object[]{String.format("Provision event received. ProvisionOperationState : %s, ProvisionResult : %s",
                        event.getOperationState(), event.getResult())});

                //when we have provisioned successfully update to the generic event subscriptions
                // Unregister the receiver for provisioning events
                EventBus.getInstance().unsubscribe(this);

                updateSubscriptions(true);
            }
        }
    }

    private class ConnectionProgressSubscriber extends EventSubscriber<OMConnectionProgressEvent>
    {
        private void logConnectionFailure(OMConnectionProgressEvent event, WlanNetwork network) {
            // Passes the network's SSID and BSSID, the event's accumulator, status and status
            // code, and the network flag to ConnectionLogger.
            ConnectionLogger.collectLog(network.getSSID(), network.getBSSID(), event.getAccumulator(), event.getStatus(), network.isIpassIdentifiedNetwork(), event.getStatusCode());
        }

        private boolean isUserOrAutoConnection(ConnectionMode connectionMode)
        {
            // Forced connections count as well; any other mode is treated as not user or auto.
            return connectionMode == ConnectionMode.USER_CONN || connectionMode == ConnectionMode.AUTO_CONN || connectionMode == ConnectionMode.FORCED_CONN;
        }

        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            // Only Wi-Fi events are handled, which the cast to WlanNetwork below depends on.
            if (event.getNetworkType() == NetworkType.WIFI)
            {
                //start the subscription for battery if no battery on connection complete
                ConnectionEventType eventType = event.getStatus();
                ConnectionMode connectionMode = event.getConnectionMode();
                WlanNetwork ws = (WlanNetwork) event.getNetwork();

                switch (eventType)
                {
                    // Early failures are logged only for user, auto or forced modes, while the
                    // later-stage failures below are logged in any mode. Every case except
                    // CONNECTED removes the battery subscriber.
                    case ASSOCIATION_FAILED:
                    case IP_CONFIG_FAILED:
                    case CONNECTION_FAILED:
                        unsubscribeBatteryStatus();

                        //if user, auto or forced connection then log the failure
                        if (isUserOrAutoConnection(connectionMode))
                            logConnectionFailure(event, ws);

                        break;

                    case SERVICE_CHECK_EXCEPTION:
                    case AMION_FAILED:
                    case PRE_AUTH_RESULT_ACTION:
                    case LOGIN_FAILED:
                        unsubscribeBatteryStatus(); //any of these result in an unsubscribe
                        logConnectionFailure(event, ws);
                        break;

                    case LOGIN_SUCCESS:
                        unsubscribeBatteryStatus();

                        //if there is a failover item log it
                        if(event.getExtras() != null && event.getExtras() instanceof ConnectionResult
                                && ((ConnectionResult)event.getExtras()).getFailoverErrorList().size() > 0)
                        {
                            logConnectionFailure(event, ws);
                        }
                        break;

                    case CONNECTED:
                        //skip iPass networks that require a username and password
                        if ((ws.isIpassIdentifiedNetwork() && ws.requiresUsernamePassword()) == false)
                        {
                            int batteryStatus = getBatteryState();

                            // State 0 (low and not charging) waits for a charging event; 1 or 2
                            // uploads right away.
                            if (batteryStatus == 0)
                                subscribeBatteryStatus();
                            else {
                                unsubscribeBatteryStatus();
                                uploadManager.startUploadAsync(batteryStatus);
                            }
                        }
                        break;

                    default:
                        unsubscribeBatteryStatus();
                        break;

                }
            }
        }
    }

    //On a WiFi connectivity event start the upload
    private class ConnectivitySubscriber extends EventSubscriber<OMConnectivityEvent>
    {
        @Override
        public void onEvent(OMConnectivityEvent event)
        {
            // Any Wi-Fi-type connectivity event starts an upload attempt; this subscriber is
            // registered only while the app is not activated.
            if(NetworkUtil.isWiFiType(event.getNetworkType()))
            {
                int batteryStatus = getBatteryState();

                uploadManager.startUploadAsync(batteryStatus);
            }
        }
    }

    //subscribed on connection while the battery is below the threshold, starts the upload once charging
    private class BatteryStatusSubscriber extends EventSubscriber<OMBatteryStatusEvent>
    {
        @Override
        public void onEvent(OMBatteryStatusEvent event)
        {
            // Events while not charging are ignored, and the state is read again when the upload
            // starts. The subscriber stays registered after that, so each further charging event
            // starts another upload until a connection progress event replaces or removes it.
            if (event.isCharging())
            {
                uploadManager.startUploadAsync(getBatteryState());
            }
        }
    }
}
