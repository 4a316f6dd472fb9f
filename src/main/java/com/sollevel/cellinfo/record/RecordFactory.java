package com.sollevel.cellinfo.record;

import com.sollevel.cellinfo.records.*;
import com.sollevel.util.Logger;

/**
 * Maps record type constants to new builders. The numbers identify each type, so changing one
 * changes which builder callers receive.
 */
public class RecordFactory
{
    /**
     * Each value from 0 to 34 is used once. A duplicate would not compile as a case label in
     * createBuilder.
     */
    public static final int RECORD_TYPE_0 = 0;
    public static final int RECORD_TYPE_1 = 1;
    public static final int RECORD_TYPE_2 = 2;
    public static final int RECORD_TYPE_3 = 3;
    public static final int RECORD_TYPE_4 = 4;
    public static final int RECORD_TYPE_5 = 5;
    public static final int RECORD_TYPE_6 = 6;
    public static final int NETWORK_RECORD = 7;
    public static final int PAGE_SOURCE_RECORD = 8;
    public static final int RECORD_TYPE_9 = 9;
    public static final int RECORD_TYPE_10 = 10;
    public static final int RECORD_TYPE_11 = 11;
    public static final int RECORD_TYPE_12 = 12;
    public static final int NETWORK_LIST_RECORD = 13;
    public static final int RECORD_TYPE_14 = 14;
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
    public static final int RECORD_TYPE_28 = 28;
    public static final int RECORD_TYPE_29 = 29;
    public static final int RECORD_TYPE_30 = 30;
    public static final int RECORD_TYPE_31 = 31;    
    public static final int RECORD_TYPE_32 = 32;    
    public static final int RECORD_TYPE_33 = 33;
    public static final int RECORD_TYPE_34 = 34;  
    
    /**
     * Each call returns a new builder. Callers cast the result to the builder class they expect,
     * so the constant and the cast must agree.
     */
    public static Record.RecordBuilder createBuilder(int recordType)
    {
        Record.RecordBuilder recordBuilder = null;

        switch (recordType)
        {
            case RECORD_TYPE_0: {recordBuilder = new AccessPointRecord.AccessPointRecordBuilder(); break;}
            case RECORD_TYPE_1: {recordBuilder = new ActivityRecord.ActivityRecordBuilder(); break;}
            case RECORD_TYPE_2: {recordBuilder = new ActiveRecord.ActiveRecordBuilder(); break;}
            case RECORD_TYPE_3: {recordBuilder = new AmIOnRecord.AmIOnRecordBuilder(); break;}
            case RECORD_TYPE_4: {recordBuilder = new AmIOnAttemptRecord.AmIOnAttemptRecordBuilder(); break;}
            case RECORD_TYPE_5: {recordBuilder = new AssociationRecord.AssociationRecordBuilder(); break;}
            case RECORD_TYPE_6: {recordBuilder = new DhcpRecord.DhcpRecordBuilder(); break;}
            case RECORD_TYPE_9: {recordBuilder = new AuthRecord.AuthRecordBuilder(); break;}
            case RECORD_TYPE_10: {recordBuilder = new AuthAttemptRecord.AuthAttemptRecordBuilder(); break;}
            case RECORD_TYPE_11: {recordBuilder = new ActiveStartRecord.ActiveStartRecordBuilder(); break;}
            case RECORD_TYPE_12: {recordBuilder = new ScanRecord.ScanRecordBuilder(); break;}
            case RECORD_TYPE_14: {recordBuilder = new DeviceRecord.DeviceRecordBuilder(); break;}
            case RECORD_TYPE_28: {recordBuilder = new GeoRecord.GeoRecordBuilder(); break;}
            case RECORD_TYPE_29: {recordBuilder = new KronosResponseRecord.KronosResponseRecordBuilder(); break;}
            case RECORD_TYPE_30: {recordBuilder = new SpeedTestRecord.SpeedTestRecordBuilder(); break;}
            case RECORD_TYPE_31: {recordBuilder = new ActivityRecognitionRecord.ActivityRecognitionRecordBuilder(); break;}
            case RECORD_TYPE_32: {recordBuilder = new CellularRecord.CellularRecordBuilder(); break;}
            case RECORD_TYPE_33: {recordBuilder = new WifiTrafficRecord.WifiTrafficRecordBuilder(); break;}
            case RECORD_TYPE_34: {recordBuilder = new ConnectionRecord.ConnectionRecordBuilder(); break;}

            case NETWORK_LIST_RECORD: {recordBuilder = new NetworkListRecord.NetworkListRecordBuilder(); break;}
            case NETWORK_RECORD: {recordBuilder = new NetworkRecord.NetworkRecordBuilder(); break;}
            case PAGE_SOURCE_RECORD: {recordBuilder  = new PageSourceRecord.PageSourceRecordBuilder(); break;}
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

            // Any value outside 0 to 34 is logged and gives null, and a caller that chains on the
            // result without a check throws NullPointerException.
            default: Logger.e("OM.RecordFactory", "Unknown record type");
        }

        return recordBuilder;
    }
}
