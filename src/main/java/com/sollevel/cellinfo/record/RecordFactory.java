/*
 * Maps integer record type constants to new, empty builder instances, so callers obtain a builder
 * by type and cast it to the concrete class. Every call to createBuilder creates a fresh builder.
 * Each constant from 0 to 34 has a case, and any other value is logged and yields null.
 */
package com.sollevel.cellinfo.record;

import com.sollevel.cellinfo.records.*;
import com.sollevel.util.Logger;

public class RecordFactory
{
    /**
     * Values run without gaps from 0 to 34, and each is distinct. MobileRecordHelperApi18 and
     * NetworkListRecord cast the result, so each constant must keep mapping to the builder of its
     * own record class; for example createBuilder(23) returns a new GsmRecord.GsmRecordBuilder.
     */
    public static final int ACCESS_POINT_RECORD = 0;
    public static final int ACTIVITY_RECORD = 1;
    public static final int ACTIVE_RECORD = 2;
    public static final int AM_I_ON_RECORD = 3;
    public static final int AM_I_ON_ATTEMPT_RECORD = 4;
    public static final int ASSOCIATION_RECORD = 5;
    public static final int DHCP_RECORD = 6;
    public static final int NETWORK_RECORD = 7;
    public static final int PAGE_SOURCE_RECORD = 8;
    public static final int AUTH_RECORD = 9;
    public static final int AUTH_ATTEMPT_RECORD = 10;
    public static final int ACTIVE_START_RECORD = 11;
    public static final int SCAN_RECORD = 12;
    public static final int NETWORK_LIST_RECORD = 13;
    public static final int DEVICE_RECORD = 14;
    public static final int GSM_IDENTITY_RECORD = 15;
    public static final int GSM_SIGNAL_RECORD = 16;
    public static final int CDMA_IDENTITY_RECORD = 17;
    public static final int CDMA_SIGNAL_RECORD = 18;
    public static final int LTE_IDENTITY_RECORD = 19;
    public static final int LTE_SIGNAL_RECORD = 20;
    public static final int WCDMA_IDENTITY_RECORD = 21;
    public static final int WCDMA_SIGNAL_RECORD = 22;
    public static final int GSM_RECORD = 23;
    public static final int LTE_RECORD = 24;
    public static final int WCDMA_RECORD = 25;
    public static final int CDMA_RECORD = 26;
    public static final int MOBILE_RECORD = 27;
    public static final int GEO_RECORD = 28;
    public static final int KRONOS_RESPONSE_RECORD = 29;
    public static final int SPEED_TEST_RECORD = 30;
    public static final int ACTIVITY_RECOGNITION_RECORD = 31;    
    public static final int CELLULAR_RECORD = 32;    
    public static final int WIFI_TRAFFIC_RECORD = 33;
    public static final int CONNECTION_RECORD = 34;  
    
    /**
     * Creates a new builder on every call rather than handing out a shared one, so a caller may
     * keep it as its own state, as MobileRecordHelperApi18 does with its thirteen builders.
     */
    public static Record.RecordBuilder createBuilder(int recordType)
    {
        Record.RecordBuilder recordBuilder = null;

        // Cases are grouped, not sorted by value, so their order has no effect; two labels with
        // the same constant value would be a compile error.
        switch (recordType)
        {
            case ACCESS_POINT_RECORD: {recordBuilder = new AccessPointRecord.AccessPointRecordBuilder(); break;}
            case ACTIVITY_RECORD: {recordBuilder = new ActivityRecord.ActivityRecordBuilder(); break;}
            case ACTIVE_RECORD: {recordBuilder = new ActiveRecord.ActiveRecordBuilder(); break;}
            case AM_I_ON_RECORD: {recordBuilder = new AmIOnRecord.AmIOnRecordBuilder(); break;}
            case AM_I_ON_ATTEMPT_RECORD: {recordBuilder = new AmIOnAttemptRecord.AmIOnAttemptRecordBuilder(); break;}
            case ASSOCIATION_RECORD: {recordBuilder = new AssociationRecord.AssociationRecordBuilder(); break;}
            case DHCP_RECORD: {recordBuilder = new DhcpRecord.DhcpRecordBuilder(); break;}
            case AUTH_RECORD: {recordBuilder = new AuthRecord.AuthRecordBuilder(); break;}
            case AUTH_ATTEMPT_RECORD: {recordBuilder = new AuthAttemptRecord.AuthAttemptRecordBuilder(); break;}
            case ACTIVE_START_RECORD: {recordBuilder = new ActiveStartRecord.ActiveStartRecordBuilder(); break;}
            case SCAN_RECORD: {recordBuilder = new ScanRecord.ScanRecordBuilder(); break;}
            case DEVICE_RECORD: {recordBuilder = new DeviceRecord.DeviceRecordBuilder(); break;}
            case GEO_RECORD: {recordBuilder = new GeoRecord.GeoRecordBuilder(); break;}
            case KRONOS_RESPONSE_RECORD: {recordBuilder = new KronosResponseRecord.KronosResponseRecordBuilder(); break;}
            case SPEED_TEST_RECORD: {recordBuilder = new SpeedTestRecord.SpeedTestRecordBuilder(); break;}
            case ACTIVITY_RECOGNITION_RECORD: {recordBuilder = new ActivityRecognitionRecord.ActivityRecognitionRecordBuilder(); break;}
            case CELLULAR_RECORD: {recordBuilder = new CellularRecord.CellularRecordBuilder(); break;}
            case WIFI_TRAFFIC_RECORD: {recordBuilder = new WifiTrafficRecord.WifiTrafficRecordBuilder(); break;}
            case CONNECTION_RECORD: {recordBuilder = new ConnectionRecord.ConnectionRecordBuilder(); break;}

            // NetworkListRecord.fromJson and NetworkRecord.fromJson fetch their builders through
            // these cases, whereas AccessPointRecord.fromJson creates its builder directly.
            case NETWORK_LIST_RECORD: {recordBuilder = new NetworkListRecord.NetworkListRecordBuilder(); break;}
            case NETWORK_RECORD: {recordBuilder = new NetworkRecord.NetworkRecordBuilder(); break;}
            case PAGE_SOURCE_RECORD: {recordBuilder  = new PageSourceRecord.PageSourceRecordBuilder(); break;}
            // The cases from GSM_IDENTITY_RECORD through MOBILE_RECORD give the thirteen cell
            // builders that MobileRecordHelperApi18 casts in its constructor.
            case GSM_IDENTITY_RECORD: {recordBuilder = new GsmIdentityRecord.GsmIdentityRecordBuilder(); break;}
            case GSM_SIGNAL_RECORD: {recordBuilder = new GsmSignalRecord.GsmSignalRecordBuilder(); break;}
            case CDMA_IDENTITY_RECORD: {recordBuilder = new CdmaIdentityRecord.CdmaIdentityRecordBuilder(); break;}
            case CDMA_SIGNAL_RECORD: {recordBuilder = new CdmaSignalRecord.CdmaSignalRecordBuilder(); break;}
            case LTE_IDENTITY_RECORD: {recordBuilder = new LteIdentityRecord.LteIdentityRecordBuilder(); break;}
            case LTE_SIGNAL_RECORD: {recordBuilder = new LteSignalRecord.LteSignalRecordBuilder(); break;}
            case WCDMA_IDENTITY_RECORD: {recordBuilder = new WcdmaIdentityRecord.WcdmaIdentityRecordBuilder(); break;}
            case WCDMA_SIGNAL_RECORD: {recordBuilder = new WcdmaSignalRecord.WcdmaSignalRecordBuilder(); break;}
            case GSM_RECORD: {recordBuilder = new GsmRecord.GsmRecordBuilder(); break;}
            case LTE_RECORD: {recordBuilder = new LteRecord.LteRecordBuilder(); break;}
            case WCDMA_RECORD: {recordBuilder = new WcdmaRecord.WcdmaRecordBuilder(); break;}
            case CDMA_RECORD: {recordBuilder = new CdmaRecord.CdmaRecordBuilder(); break;}
            case MOBILE_RECORD: {recordBuilder = new MobileRecord.MobileRecordBuilder(); break;}

            // Any value outside the constants above lands here and returns null; a caller that
            // casts the null and then calls a setter fails with a NullPointerException, so callers
            // must pass one of the constants.
            default: Logger.e("OM.RecordFactory", "Unknown record type");
        }

        // Null only when the type was unknown.
        return recordBuilder;
    }
}
