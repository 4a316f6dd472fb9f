/*
 * Collects the cells the phone currently sees through TelephonyManager.getAllCellInfo and turns
 * them into one MobileRecord. getMobileRecord drives the flow. It checks the Wi-Fi-only setting
 * and location permission, then sorts each CellInfo by radio type. For each cell it builds an
 * identity record and a signal record, then a per-cell record joining both with the registration
 * flag and timestamp. mobileRecord finally bundles the four per-type lists with roaming state, the
 * numeric operator code and the radio technology. One builder per record type is created in the
 * constructor and passed to every RecordBuilder call, across cells and across calls, and each
 * early exit or exception yields null instead of a record.
 */
package com.sollevel.cellinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.sollevel.cellinfo.RecordBuilder.CdmaIdentityData;
import com.sollevel.cellinfo.RecordBuilder.CdmaRecordData;
import com.sollevel.cellinfo.RecordBuilder.CdmaSignalData;
import com.sollevel.cellinfo.RecordBuilder.GsmIdentityData;
import com.sollevel.cellinfo.RecordBuilder.GsmRecordData;
import com.sollevel.cellinfo.RecordBuilder.GsmSignalData;
import com.sollevel.cellinfo.RecordBuilder.LteIdentityData;
import com.sollevel.cellinfo.RecordBuilder.LteRecordData;
import com.sollevel.cellinfo.RecordBuilder.LteSignalData;
import com.sollevel.cellinfo.RecordBuilder.MobileRecordData;
import com.sollevel.cellinfo.RecordBuilder.WcdmaIdentityData;
import com.sollevel.cellinfo.RecordBuilder.WcdmaRecordData;
import com.sollevel.cellinfo.RecordBuilder.WcdmaSignalData;
import com.sollevel.cellinfo.record.CdmaIdentityRecord;
import com.sollevel.cellinfo.record.CdmaIdentityRecord.CdmaIdentityRecordBuilder;
import com.sollevel.cellinfo.record.CdmaRecord;
import com.sollevel.cellinfo.record.CdmaRecord.CdmaRecordBuilder;
import com.sollevel.cellinfo.record.CdmaSignalRecord;
import com.sollevel.cellinfo.record.CdmaSignalRecord.CdmaSignalRecordBuilder;
import com.sollevel.cellinfo.record.GsmIdentityRecord;
import com.sollevel.cellinfo.record.GsmIdentityRecord.GsmIdentityRecordBuilder;
import com.sollevel.cellinfo.record.GsmRecord;
import com.sollevel.cellinfo.record.GsmRecord.GsmRecordBuilder;
import com.sollevel.cellinfo.record.GsmSignalRecord;
import com.sollevel.cellinfo.record.GsmSignalRecord.GsmSignalRecordBuilder;
import com.sollevel.cellinfo.record.LteIdentityRecord;
import com.sollevel.cellinfo.record.LteIdentityRecord.LteIdentityRecordBuilder;
import com.sollevel.cellinfo.record.LteRecord;
import com.sollevel.cellinfo.record.LteRecord.LteRecordBuilder;
import com.sollevel.cellinfo.record.LteSignalRecord;
import com.sollevel.cellinfo.record.LteSignalRecord.LteSignalRecordBuilder;
import com.sollevel.cellinfo.record.MobileRecord;
import com.sollevel.cellinfo.record.MobileRecord.MobileRecordBuilder;
import com.sollevel.cellinfo.record.RecordFactory;
import com.sollevel.cellinfo.record.WcdmaIdentityRecord;
import com.sollevel.cellinfo.record.WcdmaIdentityRecord.WcdmaIdentityRecordBuilder;
import com.sollevel.cellinfo.record.WcdmaRecord;
import com.sollevel.cellinfo.record.WcdmaRecord.WcdmaRecordBuilder;
import com.sollevel.cellinfo.record.WcdmaSignalRecord;
import com.sollevel.cellinfo.record.WcdmaSignalRecord.WcdmaSignalRecordBuilder;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.config.ClientConfig;
import com.sollevel.permission.PermissionChecker;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that extracts mobile cell information and builds a MobileRecord
 * from the cell info API available since API 18
 */
@TargetApi(18)
class MobileRecordHelperApi18 extends MobileRecordHolder
{
    private static String logTag = "OM.MobileRecordHelper_API18";

    /**
     * Kept for the client config lookup, the permission check and the MdsUtil network class
     * lookup, all of which run on each getMobileRecord call.
     */
    private Context context;
    /**
     * Looked up once in the constructor. mobileRecord returns null when it is null, and in
     * getMobileRecord a null value makes getAllCellInfo throw inside the try, so the catch also
     * returns null.
     */
    private TelephonyManager telephonyManager;

    /**
     * Builders are reused: each is created once by RecordFactory and handed to the RecordBuilder
     * helpers for every cell of every call, so all calls on one helper instance share these
     * thirteen builders.
     */
    private GsmIdentityRecordBuilder gsmIdentityBuilder;
    private LteIdentityRecordBuilder lteIdentityBuilder;
    private WcdmaIdentityRecordBuilder wcdmaIdentityBuilder;
    private CdmaIdentityRecordBuilder cdmaIdentityBuilder;
    private GsmSignalRecordBuilder gsmSignalBuilder;
    private LteSignalRecordBuilder lteSignalBuilder;
    private WcdmaSignalRecordBuilder wcdmaSignalBuilder;
    private CdmaSignalRecordBuilder cdmaSignalBuilder;
    private GsmRecordBuilder gsmRecordBuilder;
    private LteRecordBuilder lteRecordBuilder;
    private WcdmaRecordBuilder wcdmaRecordBuilder;
    private CdmaRecordBuilder cdmaRecordBuilder;
    private MobileRecordBuilder mobileRecordBuilder;

    /**
     * The context must be non-null, since getSystemService is called on it right away.
     */
    MobileRecordHelperApi18(Context context)
    {
        this.context = context;
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        // Each cast depends on RecordFactory mapping the constant to the matching builder class;
        // for example GSM_IDENTITY_RECORD gives a GsmIdentityRecordBuilder. A different mapping
        // would throw ClassCastException here, and a constant the factory does not know would
        // leave the field null.
        gsmIdentityBuilder = (GsmIdentityRecordBuilder) RecordFactory.createBuilder(RecordFactory.GSM_IDENTITY_RECORD);
        lteIdentityBuilder = (LteIdentityRecordBuilder) RecordFactory.createBuilder(RecordFactory.LTE_IDENTITY_RECORD);
        wcdmaIdentityBuilder = (WcdmaIdentityRecordBuilder) RecordFactory.createBuilder(RecordFactory.WCDMA_IDENTITY_RECORD);
        cdmaIdentityBuilder = (CdmaIdentityRecordBuilder) RecordFactory.createBuilder(RecordFactory.CDMA_IDENTITY_RECORD);
        gsmSignalBuilder = (GsmSignalRecordBuilder) RecordFactory.createBuilder(RecordFactory.GSM_SIGNAL_RECORD);
        lteSignalBuilder = (LteSignalRecordBuilder) RecordFactory.createBuilder(RecordFactory.LTE_SIGNAL_RECORD);
        wcdmaSignalBuilder = (WcdmaSignalRecordBuilder) RecordFactory.createBuilder(RecordFactory.WCDMA_SIGNAL_RECORD);
        cdmaSignalBuilder = (CdmaSignalRecordBuilder) RecordFactory.createBuilder(RecordFactory.CDMA_SIGNAL_RECORD);
        gsmRecordBuilder = (GsmRecordBuilder) RecordFactory.createBuilder(RecordFactory.GSM_RECORD);
        lteRecordBuilder = (LteRecordBuilder) RecordFactory.createBuilder(RecordFactory.LTE_RECORD);
        wcdmaRecordBuilder = (WcdmaRecordBuilder) RecordFactory.createBuilder(RecordFactory.WCDMA_RECORD);
        cdmaRecordBuilder = (CdmaRecordBuilder) RecordFactory.createBuilder(RecordFactory.CDMA_RECORD);
        mobileRecordBuilder = (MobileRecordBuilder) RecordFactory.createBuilder(RecordFactory.MOBILE_RECORD);
    }

    /**
     *  Building WcdmaIdentityRecord
     * @param wcdid CellIdentityWcdma object
     * @return WcdmaIdentityRecord object
     */
    private WcdmaIdentityRecord wcdmaIdentityRecord(CellIdentityWcdma wcdid)
    {
        // Copies cell id, location area code, MCC, MNC and primary scrambling code as the platform
        // reports them; fields the platform leaves unknown arrive as Integer.MAX_VALUE and are not
        // filtered here.
        WcdmaIdentityData wcdidData = new WcdmaIdentityData();
        wcdidData.cellId = wcdid.getCid();
        wcdidData.areaCode = wcdid.getLac();
        wcdidData.countryCode = wcdid.getMcc();
        wcdidData.networkCode = wcdid.getMnc();
        wcdidData.scramblingCode = wcdid.getPsc();

        // Uses the shared WCDMA identity builder field rather than a new one.
        WcdmaIdentityRecord wcdidr = RecordBuilder.buildWcdmaIdentityRecord(wcdmaIdentityBuilder, wcdidData);

        return wcdidr;
    }

    
    /**
     * Building WcdmaRecord object
     * @param register registration (true/false)
     * @param timeStamp time
     * @param wcdidr WcdmaIdentityRecord object
     * @param wcdsr WcdmaSignalRecord object
     * @return WcdmaRecord object
     */
    private WcdmaRecord wcdmaRecord(boolean register, long timeStamp, WcdmaIdentityRecord wcdidr, WcdmaSignalRecord wcdsr)
    {
        // Joins the two sub-records with the registration flag and CellInfo timestamp that
        // getMobileRecord read from the same cell.
        WcdmaRecordData wcdrData = new WcdmaRecordData();
        wcdrData.regValue = register;
        wcdrData.timeStamp = timeStamp;
        wcdrData.identityRecord = wcdidr;
        wcdrData.signalRecord = wcdsr;

        WcdmaRecord wcdr = RecordBuilder.buildWcdmaRecord(wcdmaRecordBuilder, wcdrData);

        return wcdr;
    }

    /**
     * Building WcdmaSignalRecord object
     * @param wcdss CellSignalStrengthWcdma object
     * @return WcdmaSignalRecord object
     */
    private WcdmaSignalRecord wcdmaSignalRecord(CellSignalStrengthWcdma wcdss)
    {
        // dBm, the 0 to 4 level bucket and the ASU value are all read from the same signal
        // snapshot.
        WcdmaSignalData wcdsData = new WcdmaSignalData();
        wcdsData.signalStrength = wcdss.getDbm();
        wcdsData.signalLevel = wcdss.getLevel();
        wcdsData.asuSignalLevel = wcdss.getAsuLevel();

        WcdmaSignalRecord wcdsr = RecordBuilder.buildWcdmaSignalRecord(wcdmaSignalBuilder, wcdsData);

        return wcdsr;
    }

    /**
     * Building CdmaRecord object
     * @param register register (true/false)
     * @param timeStamp time
     * @param cdidr CdmaIdentityRecord object
     * @param cdsr CdmaSignalRecord object
     * @return CdmaRecord object
     */
    private CdmaRecord cdmaRecord(boolean register, long timeStamp, CdmaIdentityRecord cdidr, CdmaSignalRecord cdsr)
    {
        // Same pattern as the WCDMA record: flag, timestamp and both CDMA sub-records go into one
        // data holder for the shared builder.
        CdmaRecordData cdrData = new CdmaRecordData();
        cdrData.regValue = register;
        cdrData.timeStamp = timeStamp;
        cdrData.identityRecord = cdidr;
        cdrData.signalRecord = cdsr;

        CdmaRecord cdr = RecordBuilder.buildCdmaRecord(cdmaRecordBuilder, cdrData);

        return cdr;
    }

    /**
     * Building CdmaSignalRecord object
     *
     * @param cdss CellSignalStrengthCdma object
     * @return CdmaSignalRecord object
     */
    private CdmaSignalRecord cdmaSignalRecord(CellSignalStrengthCdma cdss)
    {
        // CDMA and EVDO figures are stored side by side: signalStrength and evSignalStrength take
        // the two dBm values, signalLevel and evSignalLevel the two levels, and evDbSignalLevel
        // takes the CDMA Ec/Io value from getCdmaEcio.
        CdmaSignalData cdsData = new CdmaSignalData();
        cdsData.signalStrength = cdss.getCdmaDbm();
        cdsData.evSignalStrength = cdss.getEvdoDbm();
        cdsData.signalLevel = cdss.getCdmaLevel();
        cdsData.evSignalLevel = cdss.getEvdoLevel();
        cdsData.evDbSignalLevel = cdss.getCdmaEcio();
        cdsData.asuSignalLevel = cdss.getAsuLevel();

        CdmaSignalRecord cdsr = RecordBuilder.buildCdmaSignalRecord(cdmaSignalBuilder, cdsData);

        return cdsr;
    }

    /**
     *  Building CdmaIdentityRecord object
     * @param cdid CellIdentityCdma object
     * @return CdmaIdentityRecord object
     */
    private CdmaIdentityRecord cdmaIdentityRecord(CellIdentityCdma cdid)
    {
        // CellIdentityCdma offers no MCC or MNC getters, so the identity is base station, network
        // and system ids plus the base station position, stored as the raw integers getLatitude
        // and getLongitude return, without conversion to degrees.
        CdmaIdentityData cdidData = new CdmaIdentityData();
        cdidData.baseStationId = cdid.getBasestationId();
        cdidData.networkId = cdid.getNetworkId();
        cdidData.systemId = cdid.getSystemId();
        cdidData.latitude = cdid.getLatitude();
        cdidData.longitude = cdid.getLongitude();

        CdmaIdentityRecord cdidr = RecordBuilder.buildCdmaIdentityRecord(cdmaIdentityBuilder, cdidData);

        return cdidr;
    }

    /**
     *  Building GsmIdentityRecord object
     *
     * @param gid CellIdentityGsm object
     * @return GsmIdentityRecord object
     */
    private GsmIdentityRecord gsmIdentityRecord(CellIdentityGsm gid)
    {
        // Copies cell id, location area code, MCC and MNC; unknown values stay Integer.MAX_VALUE
        // as with the other types.
        GsmIdentityData gidData = new GsmIdentityData();

        gidData.cellId = gid.getCid();
        gidData.areaCode = gid.getLac();
        gidData.countryCode = gid.getMcc();
        gidData.networkCode = gid.getMnc();

        GsmIdentityRecord gidr = RecordBuilder.buildGSMIdentityRecord(gsmIdentityBuilder, gidData);

        return gidr;
    }

    /**
     * Building GsmRecord object
     *
     * @param register  register (true/false)
     * @param timeStamp time
     * @param gidr      gsmIdentityRecord
     * @param gsr       gsmSignalRecord
     * @return gsmRecord object
     */
    private GsmRecord gsmRecord(boolean register, long timeStamp, GsmIdentityRecord gidr, GsmSignalRecord gsr)
    {
        // Combines the GSM identity and signal records with the cell's registration flag and
        // timestamp.
        GsmRecordData grData = new GsmRecordData();
        grData.regValue = register;
        grData.timeStamp = timeStamp;
        grData.identityRecord = gidr;
        grData.signalRecord = gsr;

        GsmRecord gr = RecordBuilder.buildGSMRecord(gsmRecordBuilder, grData);

        return gr;
    }

    /**
     * Building GsmSignalRecord object
     *
     * @param gss CellSignalStrength object
     * @return GsmSignalRecord object
     */
    private GsmSignalRecord gsmSignalRecord(CellSignalStrength gss)
    {
        // Takes the base CellSignalStrength type because only the getters common to all cell types
        // are read; getMobileRecord passes a CellSignalStrengthGsm.
        GsmSignalData gsData = new GsmSignalData();
        gsData.signalStrength = gss.getDbm();
        gsData.signalLevel = gss.getLevel();
        gsData.asuSignalLevel = gss.getAsuLevel();

        GsmSignalRecord gsr = RecordBuilder.buildGSMSignalRecord(gsmSignalBuilder, gsData);

        return gsr;
    }

    /**
     *  Building LteIdentityRecord object
     * @param lid CellIdentityLte object
     * @return LteIdentityRecord object
     */
    private LteIdentityRecord lteIdentityRecord(CellIdentityLte lid)
    {
        LteIdentityData lidData = new LteIdentityData();

        // getCi is the LTE cell identity; getTac fills both areaCode and trackingAreaCode, so
        // those two fields always hold the same value.
        lidData.cellId = lid.getCi();
        lidData.areaCode = lid.getTac();
        lidData.countryCode = lid.getMcc();
        lidData.networkCode = lid.getMnc();
        lidData.physicalCellId = lid.getPci();
        lidData.trackingAreaCode = lid.getTac();

        LteIdentityRecord lidr = RecordBuilder.buildLteIdentityRecord(lteIdentityBuilder, lidData);

        return lidr;
    }

    /**
     * Building LteRecord object
     *
     * @param register  register (true/false)
     * @param timeStamp time
     * @param lidr      lteIdentityRecord
     * @param lsr       lteSignalRecord
     * @return lteRecord object
     */
    private LteRecord lteRecord(boolean register, long timeStamp, LteIdentityRecord lidr, LteSignalRecord lsr)
    {
        // Combines the LTE identity and signal records with the cell's registration flag and
        // timestamp.
        LteRecordData lrData = new LteRecordData();
        lrData.regValue = register;
        lrData.timeStamp = timeStamp;
        lrData.identityRecord = lidr;
        lrData.signalRecord = lsr;

        LteRecord lr = RecordBuilder.buildLteRecord(lteRecordBuilder, lrData);

        return lr;
    }

    /**
     * Building LteSignalRecord object
     *
     * @param lss CellSignalStrengthLte object
     * @return LteSignalRecord object
     */
    private LteSignalRecord lteSignalRecord(CellSignalStrengthLte lss)
    {
        // Reads dBm, level and ASU from the LTE signal object in the same way as the other types.
        LteSignalData lsData = new LteSignalData();
        lsData.signalStrength = lss.getDbm();
        lsData.signalLevel = lss.getLevel();
        lsData.asuSignalLevel = lss.getAsuLevel();

        LteSignalRecord lsr = RecordBuilder.buildLteSignalRecord(lteSignalBuilder, lsData);

        return lsr;
    }

    /**
     * Building MobileRecord object
     * @param gsmRecords a list of the gsm records
     * @param lteRecords a list of the lte records
     * @param wcdmaRecords a list of the wcdma records
     * @param cdmaRecords a list of the cdma records
     * @return MobileRecord object
     */
    private MobileRecord mobileRecord(List<GsmRecord> gsmRecords, List<LteRecord> lteRecords,
             List<WcdmaRecord> wcdmaRecords, List<CdmaRecord> cdmaRecords)
    {
        // Stays null when the TelephonyManager is missing, so getMobileRecord then returns null
        // even after collecting cells.
        MobileRecord mobileRecord = null;
        if (telephonyManager != null)
        {
            MobileRecordData mrData = new MobileRecordData();
            // Roaming is stored as 1 or 0 rather than as a boolean.
            mrData.roamingValue = telephonyManager.isNetworkRoaming() ? 1 : 0;
            // getNetworkOperator gives MCC followed by MNC as one digit string, e.g. "310260",
            // which parses to 310260; any leading zeros are lost in the int. A null or empty
            // string leaves mobileCarrierNumber at its default, while a non-numeric string makes
            // parseInt throw, and getMobileRecord catches that and returns null.
            String mobileCarrier = telephonyManager.getNetworkOperator();
            if (!StringUtils.isNullOrEmpty(mobileCarrier))
                mrData.mobileCarrierNumber = Integer.parseInt(mobileCarrier.trim());

            mrData.gsmRecords = gsmRecords;
            mrData.lteRecords = lteRecords;
            mrData.wcdmaRecords = wcdmaRecords;
            mrData.cdmaRecords = cdmaRecords;
            // Radio technology comes from MdsUtil.getDetailedNetworkClass and does not depend on
            // the cell list above.
            mrData.radioTechnology = MdsUtil.getDetailedNetworkClass(context);

            //building Mobile Record
            mobileRecord = RecordBuilder.buildMobileRecord(mobileRecordBuilder, mrData);
        }

        return mobileRecord;
    }

    /**
     * extract mobile information and stores it in mobile record
     * @return MobileRecord object
     */
    @Override
    public MobileRecord getMobileRecord()
    {
        // Returns null in Wi-Fi-only mode, without location permission, when the platform returns
        // no cell list, or on any exception; an empty cell list still yields a record with four
        // empty lists.
        MobileRecord mobileRecord = null;

        ClientConfig cc = ClientConfig.getInstance(context);
        // In Wi-Fi-only mode no cell data is read at all and the initial null is returned.
        boolean wifiOnly = cc.isWiFiOnly();
        if (!wifiOnly)
        {
            try
            {
                // getAllCellInfo requires location permission, so the method logs and stops before
                // calling it.
                if (!(PermissionChecker.getInstance(context).hasLocationPermission()))
                {
                    Logger.i(logTag, "location permission is disabled");
                    return mobileRecord = null;
                }
                
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                // A null list means the platform has no cell info; it ends the call with null,
                // unlike an empty list.
                if (cellInfoList == null)
                {
                    Logger.i(logTag,"no cell info");

                    return mobileRecord = null;
                }

                //cell info records are returned in a list so storing them appropriately
                List<GsmRecord> gsmRecords = new ArrayList<>();
                List<LteRecord> lteRecords = new ArrayList<>();
                List<WcdmaRecord> wcdmaRecords = new ArrayList<>();
                List<CdmaRecord> cdmaRecords = new ArrayList<>();
                
                // Each cell is tested against the four known types in order. A cell of any other
                // type falls through all four tests and is dropped without a log entry.
                for (CellInfo cellInfo : cellInfoList)
                {   
                    // Registration and timestamp are read from the base CellInfo before the type
                    // test, so every per-cell record gets them the same way.
                    boolean register = cellInfo.isRegistered();
                    long timeStamp = cellInfo.getTimeStamp();

                    if (cellInfo instanceof CellInfoGsm)
                    {
                        CellIdentityGsm gid = ((CellInfoGsm) cellInfo).getCellIdentity();
                        CellSignalStrengthGsm gss = ((CellInfoGsm) cellInfo).getCellSignalStrength();

                        // Identity and signal records are built first because the per-cell record
                        // takes both as arguments.
                        GsmIdentityRecord gidr = gsmIdentityRecord(gid);
                        GsmSignalRecord gsr = gsmSignalRecord(gss);
                        GsmRecord gr = gsmRecord(register, timeStamp, gidr, gsr);

                        gsmRecords.add(gr);

                        // Ends work on this cell once its type has matched.
                        continue;
                    }

                    if (cellInfo instanceof CellInfoLte)
                    {
                        // cast to LTE cellInfo
                        CellIdentityLte lid = ((CellInfoLte) cellInfo).getCellIdentity();
                        CellSignalStrengthLte lss = ((CellInfoLte) cellInfo).getCellSignalStrength();

                        LteIdentityRecord lidr = lteIdentityRecord(lid);
                        LteSignalRecord lsr = lteSignalRecord(lss);
                        LteRecord lr = lteRecord(register, timeStamp, lidr, lsr);

                        lteRecords.add(lr);

                        continue;
                    }

                    if (cellInfo instanceof CellInfoWcdma)
                    {
                        CellIdentityWcdma wcdid = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        CellSignalStrengthWcdma wcdss = ((CellInfoWcdma) cellInfo).getCellSignalStrength();

                        WcdmaIdentityRecord wcdidr = wcdmaIdentityRecord(wcdid);
                        WcdmaSignalRecord wcdsr = wcdmaSignalRecord(wcdss);
                        WcdmaRecord wcdr = wcdmaRecord(register, timeStamp, wcdidr, wcdsr);

                        wcdmaRecords.add(wcdr);

                        continue;
                    }

                    if (cellInfo instanceof CellInfoCdma)
                    {
                        CellIdentityCdma cdid = ((CellInfoCdma) cellInfo).getCellIdentity();
                        CellSignalStrengthCdma cdss = ((CellInfoCdma) cellInfo).getCellSignalStrength();

                        CdmaIdentityRecord cdidr = cdmaIdentityRecord(cdid);
                        CdmaSignalRecord cdsr = cdmaSignalRecord(cdss);
                        CdmaRecord cdr = cdmaRecord(register, timeStamp, cdidr, cdsr);

                        cdmaRecords.add(cdr);

                        continue;
                    }
                }

                // building mobile record
                mobileRecord =  mobileRecord(gsmRecords, lteRecords, wcdmaRecords, cdmaRecords);
            }
            catch (Exception ex)
            {
                // Any exception, from the platform calls, a record builder or the operator parse,
                // is logged by message only and makes the whole result null; cells already
                // collected are discarded.
                Logger.e(logTag, "Exception", ex.getMessage());
                mobileRecord = null;
            }
        }

        return mobileRecord;
    }
}
