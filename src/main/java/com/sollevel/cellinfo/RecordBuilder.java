/*
 * Static helpers that turn raw measurements into finished record objects, each made by a builder
 * that RecordFactory.createBuilder returns for a type constant. The inputs are Accumulator
 * key/value trees, traffic counters, WlanNetwork scan data and the plain data holders declared
 * here. Composite records are built bottom-up: signal and identity records feed the GSM, LTE,
 * WCDMA and CDMA records, which MobileRecordData carries into a MobileRecord. Network records feed
 * a NetworkListRecord and then a ScanRecord, and the per-session records gathered in SessionData
 * are assembled into an ActiveRecord. Most methods return null when no builder is available, and
 * several also log under logTag.
 */
package com.sollevel.cellinfo;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.RecordItem;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.cellinfo.records.ActivityRecognitionRecord;
import com.sollevel.cellinfo.records.ActiveRecord;
import com.sollevel.cellinfo.records.ActiveStartRecord;
import com.sollevel.cellinfo.records.AmIOnAttemptRecord;
import com.sollevel.cellinfo.records.AmIOnRecord;
import com.sollevel.cellinfo.records.AssociationRecord;
import com.sollevel.cellinfo.records.AuthAttemptRecord;
import com.sollevel.cellinfo.records.AuthRecord;
import com.sollevel.cellinfo.record.CdmaIdentityRecord;
import com.sollevel.cellinfo.record.CdmaRecord;
import com.sollevel.cellinfo.record.CdmaSignalRecord;
import com.sollevel.cellinfo.records.CellularRecord;
import com.sollevel.cellinfo.records.ConnectionRecord;
import com.sollevel.cellinfo.records.DeviceRecord;
import com.sollevel.cellinfo.records.DhcpRecord;
import com.sollevel.cellinfo.records.GeoRecord;
import com.sollevel.cellinfo.record.GsmIdentityRecord;
import com.sollevel.cellinfo.record.GsmRecord;
import com.sollevel.cellinfo.record.GsmSignalRecord;
import com.sollevel.cellinfo.records.KronosResponseRecord;
import com.sollevel.cellinfo.record.LteIdentityRecord;
import com.sollevel.cellinfo.record.LteRecord;
import com.sollevel.cellinfo.record.LteSignalRecord;
import com.sollevel.cellinfo.record.MobileRecord;
import com.sollevel.cellinfo.record.NetworkListRecord;
import com.sollevel.cellinfo.record.NetworkRecord;
import com.sollevel.cellinfo.record.PageSourceRecord;
import com.sollevel.cellinfo.record.RecordFactory;
import com.sollevel.cellinfo.records.ScanRecord;
import com.sollevel.cellinfo.records.SpeedTestRecord;
import com.sollevel.cellinfo.record.WcdmaIdentityRecord;
import com.sollevel.cellinfo.record.WcdmaRecord;
import com.sollevel.cellinfo.record.WcdmaSignalRecord;
import com.sollevel.cellinfo.records.WifiTrafficRecord;
import com.sollevel.network.NetworkCollection;
import com.sollevel.network.NetworkManager;
import com.sollevel.util.CompressionUtils;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;
import com.sollevel.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only code in this package can call these builders; every method is static
 * and the class keeps no per-instance state.
 */
class RecordBuilder {
    /**
     * Inputs for buildGSMRecord: the signal and identity records are built first by
     * buildGSMSignalRecord and buildGSMIdentityRecord, and the registration flag and timestamp
     * come from RegistrationInfo.
     */
    public static class GsmRecordData extends RegistrationInfo {
        public GsmSignalRecord signalRecord;
        public GsmIdentityRecord identityRecord;
    }

    /**
     * Inputs for buildLteRecord, which needs the records from buildLteSignalRecord and
     * buildLteIdentityRecord to be built first.
     */
    public static class LteRecordData extends RegistrationInfo {
        public LteSignalRecord signalRecord;
        public LteIdentityRecord identityRecord;
    }

    /**
     * Inputs for buildWcdmaRecord, which needs the records from buildWcdmaSignalRecord and
     * buildWcdmaIdentityRecord to be built first.
     */
    public static class WcdmaRecordData extends RegistrationInfo {
        public WcdmaSignalRecord signalRecord;
        public WcdmaIdentityRecord identityRecord;
    }

    /**
     * Inputs for buildCdmaRecord, which needs the records from buildCdmaSignalRecord and
     * buildCdmaIdentityRecord to be built first.
     */
    public static class CdmaRecordData extends RegistrationInfo {
        public CdmaSignalRecord signalRecord;
        public CdmaIdentityRecord identityRecord;
    }

    /**
     * Plain int values that buildGSMSignalRecord copies unchanged; no range checks are made, so
     * whatever the caller stores is recorded as is.
     */
    public static class GsmSignalData {
        public int signalLevel;
        public int asuSignalLevel;
        public int signalStrength;
    }

    /**
     * Copied unchanged by buildLteSignalRecord into an LteSignalRecord.
     */
    public static class LteSignalData {
        public int signalLevel;
        public int asuSignalLevel;
        public int signalStrength;
    }

    /**
     * Copied unchanged by buildWcdmaSignalRecord into a WcdmaSignalRecord.
     */
    public static class WcdmaSignalData {
        public int signalLevel;
        public int asuSignalLevel;
        public int signalStrength;
    }

    /**
     * Holds the CDMA values and the separate EV values that buildCdmaSignalRecord passes to its
     * builder.
     */
    public static class CdmaSignalData {
        public int signalLevel;
        public int evSignalLevel;
        public int evDbSignalLevel;
        public int signalStrength;
        public int evSignalStrength;
        public int asuSignalLevel;
    }

    /**
     * Cell identity fields copied one-for-one by buildGSMIdentityRecord.
     */
    public static class GsmIdentityData {
        public int areaCode;
        public int cellId;
        public int countryCode;
        public int networkCode;
    }

    /**
     * LTE identity; buildLteIdentityRecord also copies the tracking area code and physical cell
     * id.
     */
    public static class LteIdentityData {
        public int areaCode;
        public int cellId;
        public int countryCode;
        public int networkCode;
        public int trackingAreaCode;
        public int physicalCellId;
    }

    /**
     * WCDMA identity; buildWcdmaIdentityRecord also copies the scrambling code and physical cell
     * id.
     */
    public static class WcdmaIdentityData {
        public int areaCode;
        public int cellId;
        public int countryCode;
        public int networkCode;
        public int scramblingCode;
        public int physicalCellId;
    }

    /**
     * CDMA identity fields that buildCdmaIdentityRecord copies, including the latitude and
     * longitude stored as ints.
     */
    public static class CdmaIdentityData {
        public int baseStationId;
        public int networkId;
        public int systemId;
        public int latitude;
        public int longitude;
    }

    /**
     * buildMobileRecord passes the per-technology record lists to the builder as they are; any
     * list may hold several cells or be left null.
     */
    public static class MobileRecordData {
        public int roamingValue;
        public String radioTechnology;
        public int mobileCarrierNumber;
        public List<GsmRecord> gsmRecords;
        public List<LteRecord> lteRecords;
        public List<WcdmaRecord> wcdmaRecords;
        public List<CdmaRecord> cdmaRecords;
    }
    
    /**
     * Shared base for the four per-technology data holders; each per-technology record builder
     * copies regValue and timeStamp before attaching the identity and signal records.
     */
    private static class RegistrationInfo {
        public boolean regValue;
        public long timeStamp;
    }

    /**
     * Tag used for every Logger.e call in this class.
     */
    private static String logTag = "OM.RecordContextBuilder";

    /**
     * Device description that buildDeviceRecord copies field by field; only os has a preset value,
     * and every other field stays null until the caller sets it.
     */
    public static class DeviceInfo {
        public String os = "Android";
        public String installId;
        public String manufacturerName;
        public String modelName;
        public String productName;
        public String productVersion;
        public String language;
        public String osVersion;
        public String profileId;
        public String profileVersion;
        public String networkName;
        public String mobileCarrierNumber;
        public String sdkVersion;
        public String preferenceProfileId;
        public String preferenceProfileName;
        public String preferenceProfileType;
        public String applicationId;
    }

    /**
     * Collects the already-built parts of one Wi-Fi session so that buildActiveRecord can assemble
     * them into a single ActiveRecord.
     */
    public static class SessionData {
        public NetworkRecord networkRecord;
        public AmIOnRecord amIOnRecord;
        public AssociationRecord associationRecord;
        public ActiveStartRecord activeStartRecord;
        public AuthRecord authRecord;
        public GeoRecord geoPointRecord;
        /**
         * Both lists start empty rather than null, so callers can add scan and speed-test records
         * without creating the lists first.
         */
        public List<ScanRecord> scanRecords = new ArrayList<>();
        public List<SpeedTestRecord> speedTestRecords = new ArrayList<>();
        /**
         * Starts at -1, so a record built before any disconnect reason is stored carries -1.
         */
        public int wiFiDisconnectReason = -1;
        public long endTimeStamp;

        /**
         * This and the other data classes below are non-static inner classes, so an instance can
         * only be created through an existing SessionData, for example sessionData.new
         * AssociationData().
         */
        public class AssociationData {
            public long startTimeStamp;
            public long endTimeStamp;
            public String resultCode;
            public DhcpRecord ipStack;
        }

        /**
         * Timing and outcome for buildAmIOnRecord; when any trace attempts are found,
         * amIOnAttempts is replaced by the list that method builds.
         */
        public class AmIOnData {
            public long startTimeStamp;
            public long endTimeStamp;
            public List<AmIOnAttemptRecord> amIOnAttempts;
            public int result;
            public String connectionType;
        }

        /**
         * buildAuthRecord appends to authAttempts, creating it when null, and overwrites
         * sqmStatusCode with the status code of the last attempt it reads.
         */
        public class AuthAttemptsData {
            public List<AuthAttemptRecord> authAttempts;
            public int result;
            public int sqmStatusCode;
        }

        /**
         * Inputs for buildActiveStartRecord, which copies every field into the record.
         */
        public class ActiveStartRecordData {
            public NetworkRecord activeNetworkRecord;
            public long timeStamp;
            public ScanRecord scanRecord;
            public String baseSessionId;
            public DeviceRecord deviceRecord;
            public String connectionSource;
            public String authType;
            /**
             * Like wiFiDisconnectReason, -1 is what the record carries when no decision source was
             * set; kronosResponseList starts empty rather than null.
             */
            public int decisionSource = -1;
            public List<KronosResponseRecord> kronosResponseList = new ArrayList<>();
            public int wiFiConnectReason;
        }
    }

    /**
     * Result of one connection attempt; buildConnectionRecord copies every field unchanged,
     * including the byte counts and duration held as doubles.
     */
    public static class ConnectionData {
        public String hostName;
        public String tunnelName;
        public String provider;
        public boolean connectionSuccess;
        public String failureReason;
        public String connectionSource;
        public double duration;
        public double bytesRx;
        public double bytesTx;
        public long startTimeStamp;
        public long endTimeStamp;
    }

    // Method used to create ConnectionRecord context from ConnectionData
    static ConnectionRecord buildConnectionRecord(ConnectionData connectionData) {
        // The builder is cast straight to ConnectionRecordBuilder, so RecordFactory must map
        // CONNECTION_RECORD to that builder type.
        ConnectionRecord.ConnectionRecordBuilder connectionRecordBuilder =
                (ConnectionRecord.ConnectionRecordBuilder)RecordFactory
                        .createBuilder(RecordFactory.CONNECTION_RECORD);

        // set the connection record data from the ConnectionData object
        connectionRecordBuilder.setHostName(connectionData.hostName)
                .setTunnelName(connectionData.tunnelName)
                .setProvider(connectionData.provider)
                .setConnectionSuccess(connectionData.connectionSuccess)
                .setFailureReason(connectionData.failureReason)
                .setConnectionSource(connectionData.connectionSource)
                .setDuration(connectionData.duration)
                .setBytesRx(connectionData.bytesRx)
                .setBytesTx(connectionData.bytesTx)
                .addStartTimeStamp(connectionData.startTimeStamp)
                .addEndTimeStamp(connectionData.endTimeStamp);
        return connectionRecordBuilder.build();
    }

    // Method used to create WiFiTrafficRecord context from TrafficCounters
    static WifiTrafficRecord buildWifiTrafficRecord(TrafficCounters trafficData) {
        // Only the Wi-Fi session receive and transmit byte totals are taken from the counters; no
        // timestamps are added to this record.
        WifiTrafficRecord.WifiTrafficRecordBuilder wifiTrafficRecordBuilder =
                (WifiTrafficRecord.WifiTrafficRecordBuilder)RecordFactory
                        .createBuilder(RecordFactory.WIFI_TRAFFIC_RECORD);

        // set the traffic data from the TrafficCounters object
        wifiTrafficRecordBuilder.setReceivedBytes(trafficData.getWifiSessionRx())
                .setTransferredBytes(trafficData.getWifiSessionTx());
        return wifiTrafficRecordBuilder.build();
    }

    // method used to create the CellularRecord context from a TrafficCounter
    static CellularRecord buildCellularRecord(Context context, TrafficCounters trafficData) {
        // The cellular record combines the carrier and radio technology read from the device with
        // the cellular totals from the counters.
        CellularRecord.CellularRecordBuilder cellularRecordBuilder =
                (CellularRecord.CellularRecordBuilder)RecordFactory
                        .createBuilder(RecordFactory.CELLULAR_RECORD);

        // set the data from the TrafficCounters object into the cellular record
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context
                .TELEPHONY_SERVICE);
        // getSystemService can return null; in that case the carrier and radio technology are
        // skipped, but the traffic values below are still recorded.
        if (telephonyManager != null) {
            String carrierName = telephonyManager.getNetworkOperatorName();
            if (!StringUtils.isNullOrEmpty(carrierName)) {
                // Only store the carrier name if it is not null or empty.
                cellularRecordBuilder.setCarrier(carrierName);
            }
            // The radio technology string comes from MdsUtil and is stored even when the carrier
            // name was skipped.
            String radioTech = MdsUtil.getDetailedNetworkClass(context);
            cellularRecordBuilder.setRadioTech(radioTech);
        }
        // Byte totals, counters and the start and end timestamps all come from the cellular side
        // of the counters, so the record covers the same span the counters measured.
        cellularRecordBuilder.setReceivedBytes(trafficData.getCellBytesRx())
                .setTransferredBytes(trafficData.getCellBytesTx())
                .setRxCounter(trafficData.getCellRxCounter())
                .setTxCounter(trafficData.getCellTxCounter())
                .addStartTimeStamp(trafficData.getCellStartTimeStamp())
                .addEndTimeStamp(trafficData.getCellEndTimeStamp());
        return cellularRecordBuilder.build();
    }

    /**
     * Reads the DNS servers, gateway and, when isNicEnabled is true, the IP address from every
     * non-null "DHCPInfo" child accumulator. Returns null if no builder is available, if
     * getAllAccumulators returns null, or if every entry is null.
     */
    static DhcpRecord buildDhcpRecord(Accumulator networkStat, boolean isNicEnabled) {
        DhcpRecord.DhcpRecordBuilder dhcpRecordBuilder =
                (DhcpRecord.DhcpRecordBuilder)RecordFactory.createBuilder(RecordFactory.DHCP_RECORD);
        DhcpRecord dhcpRecord = null;
        if (dhcpRecordBuilder != null) {
            // networkStat must be non-null; only the "DHCPInfo" children are read, and all of them
            // are fed through one builder.
            List<Accumulator> accumulatorList = networkStat.getAllAccumulators("DHCPInfo");
            if (accumulatorList != null) {
                for (Accumulator dhcpAccumulator : accumulatorList) {
                    if (dhcpAccumulator != null) {
                        dhcpRecordBuilder.addDNS1(dhcpAccumulator.getValue("DNS1"));
                        dhcpRecordBuilder.addDNS2(dhcpAccumulator.getValue("DNS2"));
                        // With isNicEnabled false, the "NIC" value is never read, so the record
                        // carries no IP address.
                        if (isNicEnabled) {
                            dhcpRecordBuilder.addIPAddress(dhcpAccumulator.getValue("NIC"));
                        }
                        // otherwise the IP address is not added
                        dhcpRecordBuilder.addGateway(dhcpAccumulator.getValue("Gateway"));
                        // build runs once per entry, so the record returned is the one built after
                        // the last non-null entry; for example, with two entries it is the second
                        // build.
                        dhcpRecord = dhcpRecordBuilder.build();
                    }
                }
            }
        }
        return dhcpRecord;
    }

    /**
     * Reads the "linkSpeed" value and rewrites it to value:unit form; null statistics or a missing
     * value give null.
     */
    private static String getLinkSpeed(Accumulator networkStatistics) {
        String linkSpeedAndUnit = null;
        if (networkStatistics != null) {
            linkSpeedAndUnit =
                    networkStatistics.getValue("linkSpeed");
            if (linkSpeedAndUnit != null) {
                // Everything before "Mbps" is kept as is; "72Mbps" becomes "72:Mbps", and a value
                // without "Mbps" is returned unchanged.
                int index = linkSpeedAndUnit.indexOf("Mbps");
                if (index != -1) {
                    linkSpeedAndUnit = linkSpeedAndUnit.substring(0, index) + ":Mbps";
                }
            }
        }
        return linkSpeedAndUnit;
    }

    /**
     * A null list gives null rather than an empty list, because buildNetworkRecordList would fail
     * iterating a null list.
     */
    private static List<NetworkRecord> toNetworkRecords(List<WlanNetwork> networkList) {
        List<NetworkRecord> networkRecords = null;
        if (networkList != null) {
            networkRecords = buildNetworkRecordList(networkList);
        }
        return networkRecords;
    }

    /**
     * Same rewriting as getLinkSpeed, using the "frequency" value and the "MHz" unit.
     */
    private static String getFrequencyValue(Accumulator networkStatistics) {
        String frequencyAndUnit = null;
        if (networkStatistics != null) {
            frequencyAndUnit =
                    networkStatistics.getValue("frequency");
            if (frequencyAndUnit != null) {
                // "2437MHz" becomes "2437:MHz"; a value without "MHz" is returned unchanged, and a
                // missing value gives null.
                int index = frequencyAndUnit.indexOf("MHz");
                if (index != -1) {
                    frequencyAndUnit = frequencyAndUnit.substring(0, index) + ":MHz";
                }
            }
        }
        return frequencyAndUnit;
    }

    /**
     * Assembles the session into one record; every SessionData field is passed to the builder
     * unchanged, so parts that were never built reach it as null.
     */
    public static ActiveRecord buildActiveRecord(SessionData sessionData){
        ActiveRecord activeRecord;
        ActiveRecord.ActiveRecordBuilder builder = (ActiveRecord.ActiveRecordBuilder) RecordFactory.createBuilder(RecordFactory.ACTIVE_RECORD);
        if(builder != null){
            // Speed-test and scan records are passed as whole lists, while the other parts are
            // single records built earlier by the methods in this class.
            builder.addActiveStartRecord(sessionData.activeStartRecord).addAssociationRecord(sessionData.associationRecord)
                    .addNetworkRecord(sessionData.networkRecord).addAmIOnRecord(sessionData.amIOnRecord)
                    .addSpeedTestRecord(sessionData.speedTestRecords).addAuthRecord(sessionData.authRecord)
                    .addGeoPointRecord(sessionData.geoPointRecord).addScanRecords(sessionData.scanRecords)
                    .addWiFiDisconnectReason(sessionData.wiFiDisconnectReason)
                    .addEndTimeStamp(sessionData.endTimeStamp);
            activeRecord = builder.build();
        } else {
            Logger.e(logTag, "active rec builder cannot be null");
            activeRecord = null;
        }
        return activeRecord;
    }

    /**
     * Copies the start-of-session data into an ActiveStartRecord; the timestamp is added before
     * the chained calls, which then end in build.
     */
    public static ActiveStartRecord buildActiveStartRecord(SessionData.ActiveStartRecordData
            activeStartRecordData){
        ActiveStartRecord activeStartRecord;
        ActiveStartRecord.ActiveStartRecordBuilder builder = (ActiveStartRecord
                .ActiveStartRecordBuilder) RecordFactory.createBuilder(RecordFactory.ACTIVE_START_RECORD);
        if (builder != null){
            builder.addTimeStamp(activeStartRecordData.timeStamp);
            activeStartRecord = builder.addActiveNetworkRecord(activeStartRecordData
                    .activeNetworkRecord)
                    .addBaseSessionId(activeStartRecordData.baseSessionId)
                    .addScanRecord(activeStartRecordData.scanRecord)
                    .addDeviceRecord(activeStartRecordData.deviceRecord)
                    .addConnectionSource(activeStartRecordData.connectionSource)
                    .addAuthType(activeStartRecordData.authType)
                    .addDecisionSource(activeStartRecordData.decisionSource)
                    .addKronosResponseList(activeStartRecordData.kronosResponseList)
                    .addWiFiConnectReason(activeStartRecordData.wiFiConnectReason).build();
        } else {
            Logger.e(logTag, "builder cannot be null");
            activeStartRecord = null;
        }
        return activeStartRecord;
    }

    /**
     * Builds one attempt record per non-null "AmIOnTrace" child of res, each with a page-source
     * record holding the user agent, redirect type and page body. The attempts replace
     * amIOnData.amIOnAttempts only when at least one trace is found. res must be non-null whenever
     * a builder is available.
     */
    public static AmIOnRecord buildAmIOnRecord(SessionData.AmIOnData amIOnData, boolean
            captureWebPageResponse, Accumulator res) {
        AmIOnRecord amIOnRecord;
        AmIOnRecord.AmIOnRecordBuilder builder =
                (AmIOnRecord.AmIOnRecordBuilder) RecordFactory.createBuilder(RecordFactory.AM_I_ON_RECORD);
        // A fresh list is made on each call, so the attempts of earlier calls are never merged in.
        List<AmIOnAttemptRecord> amIOnAttemptRecords = new ArrayList<>();
        if (builder != null) {
            // If res has no "AmIOnTrace" children, the record gets whatever amIOnAttempts the
            // caller already stored, possibly null.
            List<Accumulator> accumulatorList = res.getAllAccumulators("AmIOnTrace");
            if (accumulatorList != null) {
                for (Accumulator accumulator : accumulatorList) {
                    if (accumulator != null) {
                        // Both builders are created anew for each trace, so no value set for one
                        // attempt carries over to the next.
                        AmIOnAttemptRecord.AmIOnAttemptRecordBuilder attemptRecordBuilder =
                                (AmIOnAttemptRecord.AmIOnAttemptRecordBuilder) RecordFactory
                                        .createBuilder(RecordFactory.AM_I_ON_ATTEMPT_RECORD);

                        PageSourceRecord.PageSourceRecordBuilder sourceRecordBuilder =
                                (PageSourceRecord.PageSourceRecordBuilder) RecordFactory
                                        .createBuilder(RecordFactory.PAGE_SOURCE_RECORD);
                        String url = accumulator.getValue("URL");
                        String userAgent = accumulator.getValue("UserAgent");
                        String response = accumulator.getValue("ResponseData");
                        // "StatusCode" must parse as an int; a missing or non-numeric value makes
                        // Integer.parseInt throw NumberFormatException, which leaves this method.
                        int statusCode = Integer.parseInt(accumulator
                                .getValue("StatusCode"));
                        // Boolean.parseBoolean yields true only for "true" in any case, so a
                        // missing flag counts as false.
                        boolean manualRedirect = Boolean.parseBoolean(accumulator
                                .getValue("manualRedirect"));
                        String startTime = accumulator.getValue("traceStartMillis");
                        String endTime = accumulator.getValue("traceEndMillis");
                        // A manual redirect is recorded as type 0 and any other trace as type 1.
                        int redirectType = manualRedirect ? 0 : 1;
                        String pageContent = response;
                        // Without the flag, the raw response text is stored as is; with it, the
                        // text is compressed and Base64-encoded on one line with NO_WRAP.
                        if (captureWebPageResponse)
                        {
                    /* If the boolean captureWebPageResponse is set then the AmIOnTrace webpage
                       response is compressed and encoded with Base64. To decode use
                        android.util.Base64 calls*/
                            pageContent = Base64.encodeToString(CompressionUtils.compress(response),Base64.NO_WRAP);
                        }
                        PageSourceRecord pageSourceRecord = sourceRecordBuilder
                                .addUserAgent(userAgent)
                                .addRedirectType(redirectType)
                                .addPageContent(pageContent)
                                .build();
                        // The start and end times arrive as strings in the trace and are turned
                        // into longs for the attempt timestamps.
                        long startTimeLong = ValueUtils.getLong(startTime);
                        long endTimeLong = ValueUtils.getLong(endTime);

                        attemptRecordBuilder.addStartTimeStamp(startTimeLong);
                        attemptRecordBuilder.addEndTimeStamp(endTimeLong);
                        AmIOnAttemptRecord amIOnAttemptRecord = attemptRecordBuilder
                                .addUrl(url)
                                .addPageSourceRecord(pageSourceRecord)
                                .addHttpStatusCode(statusCode)
                                .build();
                        amIOnAttemptRecords.add(amIOnAttemptRecord);
                        // The same list object is assigned on every pass, so after the loop
                        // amIOnAttempts holds every attempt in trace order.
                        amIOnData.amIOnAttempts = amIOnAttemptRecords;
                    }
                }
            }
            // The overall start and end times come from amIOnData, not from the traces, so they
            // can differ from the first attempt's start and the last attempt's end.
            builder.addStartTimeStamp(amIOnData.startTimeStamp)
                   .addEndTimeStamp(amIOnData.endTimeStamp);
            amIOnRecord = builder
                    .addAmIOnAttempts(amIOnData.amIOnAttempts)
                    .addResult(amIOnData.result)
                    .addConnectionType(amIOnData.connectionType)
                    .build();
        } else {
            amIOnRecord = null;
        }
        return amIOnRecord;
    }

    /**
     * Copies the association timing, the DHCP record as the IP stack, and the result code; returns
     * null and logs when no builder is available.
     */
    public static AssociationRecord buildAssociationRecord(SessionData.AssociationData data){
        AssociationRecord associationRecord;
        AssociationRecord.AssociationRecordBuilder builder = (AssociationRecord
                .AssociationRecordBuilder) RecordFactory.createBuilder(RecordFactory.ASSOCIATION_RECORD);
        if(builder != null){
            builder.addStartTimeStamp(data.startTimeStamp).addEndTimeStamp(data.endTimeStamp);
            associationRecord = builder.addIPStack(data.ipStack).addResultCode(data.resultCode)
                    .build();
        } else {
            Logger.e(logTag, "assoc builder cannot be null");
            associationRecord = null;
        }
        return associationRecord;
    }

    /**
     * Turns each child of the "Authentication" accumulator into an attempt record and appends it
     * to data.authAttempts. The record spans from the first attempt's login start to the last
     * attempt's connection end. For example, with three attempts starting at 100, 200 and 300 and
     * ending at 150, 250 and 350, the span is 100 to 350, and sqmStatusCode ends as the third
     * attempt's code.
     */
    public static AuthRecord buildAuthRecord(SessionData.AuthAttemptsData data, Accumulator
            accumulator){
        AuthRecord authRecord;
        AuthRecord.AuthRecordBuilder builder = (AuthRecord.AuthRecordBuilder) RecordFactory
                .createBuilder(RecordFactory.AUTH_RECORD);
        long startTime = 0;
        long endTime = 0;
        // Creating the list here lets the loop append without a null check, and the caller's data
        // object then holds the new list.
        if(data.authAttempts == null){
            data.authAttempts = new ArrayList<AuthAttemptRecord>();
        }
        if(accumulator != null) {
            Accumulator authenticationAccumulator = accumulator.getAccumulator("Authentication");
            if(authenticationAccumulator != null) {
                // Every item in the list is cast to Accumulator, so the list must hold only
                // Accumulator entries, or a ClassCastException is thrown.
                List<RecordItem> authList = authenticationAccumulator.getList();
                for(int index=0; index< authList.size(); index++) {
                    Accumulator currentItem = (Accumulator) authList.get(index);
                    AuthAttemptRecord.AuthAttemptRecordBuilder authAttemptBuilder = (AuthAttemptRecord.AuthAttemptRecordBuilder) RecordFactory
                            .createBuilder(RecordFactory.AUTH_ATTEMPT_RECORD);
                    long authAttemptStartTime = ValueUtils.getLong(currentItem.getValue("loginStartTimeMillis"));
                    // Only the first item sets the overall start; with no items, start and end
                    // both stay 0.
                    if (index == 0) {
                        startTime = authAttemptStartTime;
                    }
                    // The raw "authMethod" value is mapped to a type name through DemeterUtil
                    // before it is stored.
                    String authMethod = DemeterUtil.getAuthType(currentItem.getValue("authMethod"));
                    int status = ValueUtils.getInteger(currentItem.getValue("connectionStatus"));
                    int statusCode = ValueUtils.getInteger(currentItem.getValue("connectionStatusCode"));
                    String sessionId = currentItem.getValue("sessionId");
                    long endTimeAtCurrentIndex = ValueUtils.getLong(currentItem.getValue("ConnectionEndTimeMillis"));
                    String dsLoginSequence = currentItem.getValue("dsLoginSequence");
                    // Only the last item sets the overall end, so with a single attempt its own
                    // start and end become the record's span.
                    if (index == (authList.size() - 1)) {
                        endTime = endTimeAtCurrentIndex;
                    }
                    authAttemptBuilder
                            .addStartTimeStamp(authAttemptStartTime)
                            .addEndTimeStamp(endTimeAtCurrentIndex);
                    authAttemptBuilder.addAuth(authMethod)
                            .addSQMStatusCode(statusCode)
                            .addSessionId(sessionId)
                            .addResult(status)
                            .addDSLoginSequence(dsLoginSequence);
                    AuthAttemptRecord authAttemptRecord = authAttemptBuilder.build();
                    // Appends to whatever list data already held, so calling this twice with the
                    // same data keeps the attempts from both calls.
                    data.authAttempts.add(authAttemptRecord);
                    //Update the final status code for the session.
                    data.sqmStatusCode = statusCode;
                }
            }
        }
        // The attempts are appended to data even when no builder is available, in which case the
        // method returns null.
        if (builder != null) {
            builder.addStartTimeStamp(startTime);
            builder.addEndTimeStamp(endTime);
            authRecord = builder.addAuthAttemptsRecord(data.authAttempts)
                    .addResult(data.result)
                    .addSQMStatusCode(data.sqmStatusCode)
                    .build();
        } else {
            authRecord = null;
        }
        return authRecord;
    }

    /**
     * Copies the CDMA identity fields into the supplied builder; a null builder logs an error and
     * gives null.
     */
    public static CdmaIdentityRecord buildCdmaIdentityRecord(CdmaIdentityRecord.CdmaIdentityRecordBuilder builder, CdmaIdentityData identityData) {
        CdmaIdentityRecord identityRecord = null;
        if(builder != null) {

            builder.addBaseStationId(identityData.baseStationId)
                   .addNetworkId(identityData.networkId)
                   .addSystemId(identityData.systemId)
                   .addLatitude(identityData.latitude)
                   .addLongitude(identityData.longitude);
            identityRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * Registration flag and timestamp are set before the identity and signal records; either
     * record may be null if its own builder was missing.
     */
    public static CdmaRecord buildCdmaRecord(CdmaRecord.CdmaRecordBuilder builder, CdmaRecordData recordData) {
        CdmaRecord cdmaRecord = null;
        if (builder != null) {
            builder.addRegValue(recordData.regValue);
            builder.addTimeStamp(recordData.timeStamp);
            builder.addIdentityRecord(recordData.identityRecord)
                   .addSignalRecord(recordData.signalRecord);
            cdmaRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return cdmaRecord;
    }

    /**
     * Copies the CDMA and EV strength and level values into the supplied builder.
     */
    public static CdmaSignalRecord buildCdmaSignalRecord(CdmaSignalRecord.CdmaSignalRecordBuilder builder, CdmaSignalData signalData) {
        CdmaSignalRecord signalRecord = null;
        if (builder != null) {
            builder.addSignalStrength(signalData.signalStrength)
                   .addEVSignalStrength(signalData.evSignalStrength)
                   .addSignalLevel(signalData.signalLevel)
                   .addEvSignalLevel(signalData.evSignalLevel)
                   .addEvDBSignalLevel(signalData.evDbSignalLevel);
            signalRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * The timestamp is taken when this method runs, not when the device data was gathered.
     */
    public static DeviceRecord buildDeviceRecord(DeviceRecord.DeviceRecordBuilder builder, DeviceInfo deviceInfo){
        DeviceRecord deviceRecord = null;
        if (builder != null) {
            builder.addTimeStamp(System.currentTimeMillis());
            // Each DeviceInfo field is passed as is, so unset fields reach the builder as null and
            // os stays "Android" unless changed.
            builder.addInstallId(deviceInfo.installId).addManufacturerName(deviceInfo.manufacturerName)
                    .addModelName(deviceInfo.modelName).addProductName(deviceInfo.productName)
                    .addProductVersion(deviceInfo.productVersion).addLanguage(deviceInfo.language)
                    .addOS(deviceInfo.os).addOSVersion(deviceInfo.osVersion)
                    .addProfileId(deviceInfo.profileId).addProfileVersion(deviceInfo.profileVersion)
                    .addNetworkName(deviceInfo.networkName)
                    .addMobileCarrierNumber(deviceInfo.mobileCarrierNumber)
                    .addSdkVersion(deviceInfo.sdkVersion).addApplicationId(deviceInfo.applicationId)
                    .addPreferenceProfileId(deviceInfo.preferenceProfileId)
                    .addPreferenceProfileName(deviceInfo.preferenceProfileName)
                    .addPreferenceProfileType(deviceInfo.preferenceProfileType);
            deviceRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return deviceRecord;
    }

    /**
     * GSM identity: cell id, area code, country code and network code are copied unchanged.
     */
    public static GsmIdentityRecord buildGSMIdentityRecord(GsmIdentityRecord.GsmIdentityRecordBuilder builder, GsmIdentityData identityData) {
        GsmIdentityRecord identityRecord = null;
        if(builder != null) {
            builder.addCellId(identityData.cellId)
                   .addAreaCode(identityData.areaCode)
                   .addCountryCode(identityData.countryCode)
                   .addNetworkCode(identityData.networkCode);
            identityRecord = builder.build();
        }  else {
            Logger.e(logTag,"builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * Same assembly order as buildCdmaRecord: registration values first, then the identity and
     * signal records.
     */
    public static GsmRecord buildGSMRecord(GsmRecord.GsmRecordBuilder builder, GsmRecordData recordData) {
        GsmRecord gsmRecord = null;
        if (builder != null) {
            builder.addRegValue(recordData.regValue);
            builder.addTimeStamp(recordData.timeStamp);
            builder.addIdentityRecord(recordData.identityRecord)
                   .addSignalRecord(recordData.signalRecord);
            gsmRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return gsmRecord;
    }

    /**
     * GSM signal level, ASU level and strength are copied unchanged.
     */
    public static GsmSignalRecord buildGSMSignalRecord(GsmSignalRecord.GsmSignalRecordBuilder builder, GsmSignalData signalData) {
        GsmSignalRecord signalRecord = null;
        if (builder != null) {
            builder.addSignalLevel(signalData.signalLevel)
                   .addAsuSignalLevel(signalData.asuSignalLevel)
                   .addSignalStrength(signalData.signalStrength);
            signalRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * LTE identity adds the physical cell id and tracking area code to the four GSM-style fields.
     */
    public static LteIdentityRecord buildLteIdentityRecord(LteIdentityRecord.LteIdentityRecordBuilder builder, LteIdentityData identityData) {
        LteIdentityRecord identityRecord = null;
        if(builder != null) {
            builder.addCellId(identityData.cellId)
                   .addAreaCode(identityData.areaCode)
                   .addCountryCode(identityData.countryCode)
                   .addNetworkCode(identityData.networkCode)
                   .addPhysicalCellId(identityData.physicalCellId)
                   .addTrackingAreaCode(identityData.trackingAreaCode);
            identityRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * Same assembly order as buildCdmaRecord, using LTE records.
     */
    public static LteRecord buildLteRecord(LteRecord.LteRecordBuilder builder, LteRecordData recordData) {
        LteRecord lteRecord = null;
        if (builder != null) {
            builder.addRegValue(recordData.regValue);
            builder.addTimeStamp(recordData.timeStamp);
            builder.addIdentityRecord(recordData.identityRecord)
                   .addSignalRecord(recordData.signalRecord);
            lteRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return lteRecord;
    }

    /**
     * LTE signal level, ASU level and strength are copied unchanged.
     */
    public static LteSignalRecord buildLteSignalRecord(LteSignalRecord.LteSignalRecordBuilder builder, LteSignalData signalData) {
        LteSignalRecord signalRecord = null;
        if (builder != null) {
            builder.addSignalLevel(signalData.signalLevel)
                   .addAsuSignalLevel(signalData.asuSignalLevel)
                   .addSignalStrength(signalData.signalStrength);
            signalRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * Combines the roaming value, radio technology and carrier number with all four per-technology
     * record lists into one MobileRecord.
     */
    public static MobileRecord buildMobileRecord(MobileRecord.MobileRecordBuilder builder, MobileRecordData recordData) {
        MobileRecord mobileRecord = null;
        if(builder != null) {
         builder
         .addRoamingValue(recordData.roamingValue)
         .addRadioTechnology(recordData.radioTechnology)
         .addMobileCarrierNumber(recordData.mobileCarrierNumber)
         .addGsmRecords(recordData.gsmRecords)
         .addLteRecords(recordData.lteRecords)
         .addWcdmaRecords(recordData.wcdmaRecords)
         .addCdmaRecords(recordData.cdmaRecords);
            mobileRecord = builder.build();
        } else{
            Logger.e(logTag,"builder cannot be null");
        }
        return mobileRecord;
    }

    // overloaded method to create NetworkRecord context from WlanNetwork
    public static NetworkRecord buildNetworkRecord(WlanNetwork network, Accumulator networkStats) {
        // Describes the connected network, using statistics for the link speed and frequency when
        // they are available.
        NetworkRecord networkRecord;
        NetworkRecord.NetworkRecordBuilder networkRecordBuilder = (NetworkRecord.NetworkRecordBuilder) RecordFactory.createBuilder
                (RecordFactory.NETWORK_RECORD);
        if (networkRecordBuilder != null) {
            String linkSpeed = getLinkSpeed(networkStats);
            String frequency = getFrequencyValue(networkStats);
            // When the statistics give no frequency, the value from the network itself is
            // converted by DemeterUtil, so the frequency field is filled in either way.
            if (frequency == null) {
                frequency = DemeterUtil.getFrequency(Double.valueOf(network.getFrequency()));
            }
            // An empty or null auth name is replaced by "other", so the record always carries an
            // auth type.
            String authName = DemeterUtil.getAuthTypeName(network.getBestAuthMethod());
            String authType = authName;
            if (StringUtils.isNullOrEmpty(authName)) {
                authType = "other";
            }
            // Use the name of the bestAuthMethod if it is not null or empty, otherwise "other".
            networkRecordBuilder.addSSID(network.ssid)
                    .addBSSID(network.bssid)
                    .addSecurity(network.security)
                    .addFrequency(frequency)
                    .addSignalStrength(network.signalStrength)
                    .addHidden(network.hidden)
                    .addLinkSpeed(linkSpeed)
                    .addNoConnectReason(network.getNoConnectReason())
                    .addAuthType(authType);
            networkRecord = networkRecordBuilder.build();
        } else {
            Logger.e(logTag, "builder cannot be null");
            networkRecord = null;
        }
        return networkRecord;
    }

    // overloaded method to create NetworkRecord context from WlanNetwork with Scan results
    public static NetworkRecord buildNetworkRecord(WlanNetwork network, String bssid,
                                                   int signalLevel, double frequency,
                                                   Accumulator networkStats) {
        // Describes one access point from a scan: its BSSID, signal level and frequency come from
        // the arguments rather than from the network object.
        NetworkRecord networkRecord;
        NetworkRecord.NetworkRecordBuilder networkRecordBuilder = (NetworkRecord.NetworkRecordBuilder)
                RecordFactory.createBuilder(RecordFactory.NETWORK_RECORD);
        if (networkRecordBuilder != null) {
            String linkSpeed = getLinkSpeed(networkStats);
            // Unlike the other overload, the frequency is always converted from the argument, and
            // networkStats is used only for the link speed.
            String frequencyValue = DemeterUtil.getFrequency(frequency);
            String authName = DemeterUtil.getAuthTypeName(network.getBestAuthMethod());
            String authType = authName;
            if (StringUtils.isNullOrEmpty(authName)) {
                authType = "other";
            }
            // Use the name of the bestAuthMethod if it is not null or empty, otherwise "other".
            networkRecordBuilder.addSSID(network.ssid)
                    .addBSSID(bssid)
                    .addSecurity(network.security)
                    .addFrequency(frequencyValue)
                    .addSignalStrength(signalLevel)
                    .addHidden(network.hidden)
                    .addLinkSpeed(linkSpeed)
                    .addNoConnectReason(network.getNoConnectReason())
                    .addAuthType(authType);
            networkRecord = networkRecordBuilder.build();
        } else {
            Logger.e(logTag, "builder cannot be null");
            networkRecord = null;
        }
        return networkRecord;
    }

    /**
     * Flattens networks into one record per access point, so a network with three access points
     * gives three records that share its SSID and security. networks must be non-null.
     */
    public static List<NetworkRecord> buildNetworkRecordList(List<WlanNetwork> networks) {
        List<NetworkRecord> networkRecordList = new ArrayList<>();
        for (WlanNetwork wnet : networks) {
            for (WlanNetwork.AccessPoint ap : wnet.getAccessPointList()) {
                // Statistics are passed as null, so every record built here has a null link speed.
                networkRecordList.add(buildNetworkRecord(wnet, ap.getBssid(), ap.getSignalLevel(), ap.getFrequency(), null));
            }
        }
        return networkRecordList;
    }

    /**
     * Wraps the given list in a NetworkListRecord; the list is passed as is, and null or empty
     * lists are not checked.
     */
    public static NetworkListRecord buildScanListRecord(List<NetworkRecord> networkRecordList) {
        NetworkListRecord networkListRecord;
        NetworkListRecord.NetworkListRecordBuilder networkListRecordBuilder =
                (NetworkListRecord.NetworkListRecordBuilder) RecordFactory
                        .createBuilder(RecordFactory.NETWORK_LIST_RECORD);
        if(null != networkListRecordBuilder) {
            networkListRecordBuilder.addNetworkList(networkRecordList);
            networkListRecord = networkListRecordBuilder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
            networkListRecord = null;
        }
        return networkListRecord;
    }

    /**
     * Stamps the scan with the current time and bundles the network list, location, mobile and
     * activity records, any of which may be null.
     */
    public static ScanRecord buildScanRecord(NetworkListRecord networkListRecord, GeoRecord geoRecord, MobileRecord mobileRecord, ActivityRecognitionRecord activityRecognitionRecord){
        ScanRecord scanRecord = null;
        ScanRecord.ScanRecordBuilder scanRecordBuilder = (ScanRecord.ScanRecordBuilder)RecordFactory.createBuilder(RecordFactory.SCAN_RECORD);
        if(scanRecordBuilder != null){
            scanRecordBuilder.addTimeStamp(System.currentTimeMillis());
            scanRecordBuilder.addScanListRecord(networkListRecord).addGeoRecord(geoRecord)
                    .addMobileRecord(mobileRecord)
                    .addActivityRecognitionRecord(activityRecognitionRecord);
            scanRecord = scanRecordBuilder.build();
        }else {
            Logger.e(logTag,"builder cannot be null");
        }
        return scanRecord;
    }

    public static WcdmaIdentityRecord buildWcdmaIdentityRecord(WcdmaIdentityRecord.WcdmaIdentityRecordBuilder builder, WcdmaIdentityData identityData) {
        WcdmaIdentityRecord identityRecord = null;
        if(builder != null) {
            builder.addCellId(identityData.cellId)
                   .addAreaCode(identityData.areaCode)
                   .addCountryCode(identityData.countryCode)
                   .addNetworkCode(identityData.networkCode)
                   .addPhysicalCellId(identityData.physicalCellId)
                   .addScramblingCode(identityData.scramblingCode);
            identityRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return identityRecord;
    }

    public static WcdmaRecord buildWcdmaRecord(WcdmaRecord.WcdmaRecordBuilder builder, WcdmaRecordData recordData) {
        WcdmaRecord wcdmaRecord = null;
        if (builder != null) {
            builder.addRegValue(recordData.regValue);
            builder.addTimeStamp(recordData.timeStamp);
            builder.addIdentityRecord(recordData.identityRecord)
                   .addSignalRecord(recordData.signalRecord);
            wcdmaRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return wcdmaRecord;
    }

    public static WcdmaSignalRecord buildWcdmaSignalRecord(WcdmaSignalRecord.WcdmaSignalRecordBuilder builder, WcdmaSignalData signalData) {
        WcdmaSignalRecord signalRecord = null;
        if (builder != null) {
            builder.addSignalLevel(signalData.signalLevel)
                   .addAsuSignalLevel(signalData.asuSignalLevel)
                   .addSignalStrength(signalData.signalStrength);
            signalRecord = builder.build();
        } else {
            Logger.e(logTag,"builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * Returns "" when connectionEndReason is null; otherwise returns whatever the
     * "connectionStatusCode" value holds.
     */
    public static String getConnStatusCode(Accumulator connectionEndReason) {
        String statusCode = "";
        if(connectionEndReason != null){
            statusCode = connectionEndReason.getValue("connectionStatusCode");
        }
        return statusCode;
    }

    /**
     * Turns every network known to the NetworkManager into per-access-point records; returns null
     * when there is no collection or when it returns no list.
     */
    public static List<NetworkRecord> getNetworkRecordList(Context context) {
        List<NetworkRecord> networkRecords = null;
        NetworkManager networkManager = NetworkManager.getInstance(context);
        NetworkCollection networkCollection = networkManager.getNetworkCollection();
        if (networkCollection != null) {
            List<WlanNetwork> networks = networkCollection.getAllNetworks();
            networkRecords = toNetworkRecords(networks);
        }
        return networkRecords;
    }
}
