/*
 * Collects device and app details in a builder and writes them as one flat JSON object with a
 * single time stamp. Each add method overwrites one String field and returns the builder. build()
 * copies all seventeen fields into a new record, and getJSONObject() puts each one under a short
 * key in a fixed order, starting with the inherited timeStamp.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * The device and the app at the start of a session: install id, maker and model, product, OS,
 * profile and SDK versions (RecordBuilder.DeviceInfo). A value never added stays null and is left
 * out of the JSON.
 */
public class DeviceRecord extends Record
{
    /**
     * Every field is a String, even versions and numbers, so values are written as JSON strings
     * exactly as given, with no parsing or checks.
     */
    private String installId;
    private String manufacturerName;
    private String modelName;
    private String productName;
    private String productVersion;
    private String language;
    private String os;
    private String osVersion;
    private String profileId;
    private String profileVersion;
    private String networkName;
    /**
     * Holds whatever string the builder was given; nothing here formats or validates it.
     */
    private String mobileCarrierNumber;
    private String sdkVersion;
    private String applicationId;
    /**
     * The three preference-profile fields are separate from profileId and profileVersion and go
     * out under their own keys, "ppi", "ppn" and "ppt".
     */
    private String preferenceProfileId;
    private String preferenceProfileName;
    private String preferenceProfileType;

    /**
     * Copies the builder's values once; calling add methods on the same builder afterwards does
     * not change this record.
     */
    public DeviceRecord(DeviceRecordBuilder builder)
    {
        super(builder);

        installId = builder.installId;
        manufacturerName = builder.manufacturerName;
        modelName = builder.modelName;
        productName = builder.productName;
        productVersion = builder.productVersion;
        language = builder.language;
        os = builder.os;
        osVersion = builder.osVersion;
        profileId = builder.profileId;
        profileVersion = builder.profileVersion;
        networkName = builder.networkName;
        mobileCarrierNumber = builder.mobileCarrierNumber;
        sdkVersion = builder.sdkVersion;
        applicationId = builder.applicationId;
        preferenceProfileId = builder.preferenceProfileId;
        preferenceProfileName = builder.preferenceProfileName;
        preferenceProfileType = builder.preferenceProfileType;
    }

    /**
     * Its fields mirror the record's one for one; a new field must be added here, in the
     * constructor and in getJSONObject(), or its value is silently dropped.
     */
    public static class DeviceRecordBuilder extends RecordBuilder
    {
        private String installId;
        private String manufacturerName;
        private String modelName;
        private String productName;
        private String productVersion;
        private String language;
        private String os;
        private String osVersion;
        private String profileId;
        private String profileVersion;
        private String networkName;
        private String mobileCarrierNumber;
        private String sdkVersion;
        private String applicationId;
        private String preferenceProfileId;
        private String preferenceProfileName;
        private String preferenceProfileType;

        /**
         * Calling an add method twice keeps only the last value, and passing null clears a value
         * set earlier, since the field is simply overwritten.
         */
        public DeviceRecordBuilder addInstallId(String value)
        {
            installId = value;
            return this;
        }

        public DeviceRecordBuilder addManufacturerName(String value)
        {
            manufacturerName = value;
            return this;
        }

        public DeviceRecordBuilder addModelName(String value)
        {
            modelName = value;
            return this;
        }

        public DeviceRecordBuilder addProductName(String value)
        {
            productName = value;
            return this;
        }

        public DeviceRecordBuilder addProductVersion(String value)
        {
            productVersion = value;
            return this;
        }

        public DeviceRecordBuilder addLanguage(String value)
        {
            language = value;
            return this;
        }

        public DeviceRecordBuilder addOS(String value)
        {
            os = value;
            return this;
        }

        public DeviceRecordBuilder addOSVersion(String value)
        {
            osVersion = value;
            return this;
        }

        public DeviceRecordBuilder addProfileId(String value)
        {
            profileId = value;
            return this;
        }

        public DeviceRecordBuilder addProfileVersion(String value)
        {
            profileVersion = value;
            return this;
        }

        public DeviceRecordBuilder addNetworkName(String value)
        {
            networkName = value;
            return this;
        }

        public DeviceRecordBuilder addMobileCarrierNumber(String value)
        {
            mobileCarrierNumber = value;
            return this;
        }

        public DeviceRecordBuilder addSdkVersion(String value)
        {
            sdkVersion = value;
            return this;
        }

        public DeviceRecordBuilder addApplicationId(String value)
        {
            applicationId = value;
            return this;
        }

        public DeviceRecordBuilder addPreferenceProfileId(String value)
        {
            preferenceProfileId = value;
            return this;
        }

        public DeviceRecordBuilder addPreferenceProfileName(String value)
        {
            preferenceProfileName = value;
            return this;
        }

        public DeviceRecordBuilder addPreferenceProfileType(String value)
        {
            preferenceProfileType = value;
            return this;
        }

        /**
         * Each call returns a new record, so one builder can yield several records that hold the
         * values set so far.
         */
        public DeviceRecord build()
        {
            return new DeviceRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // Like ActiveStartRecord and unlike the records that write "st" and "et", this one
            // writes only the inherited timeStamp, as "ts".
            jo.put("ts", timeStamp);
            // Keys are put in this order; if one put throws, every key after it is missing from
            // the returned object.
            jo.put("iid", installId);
            jo.put("mf", manufacturerName);
            jo.put("md", modelName);
            jo.put("pn", productName);
            jo.put("pv", productVersion);
            jo.put("lg", language);
            jo.put("os", os);
            jo.put("osv", osVersion);
            jo.put("pid", profileId);
            jo.put("pfv", profileVersion);
            jo.put("nn", networkName);
            jo.put("mcn", mobileCarrierNumber);
            jo.put("sdk", sdkVersion);
            jo.put("aid", applicationId);
            jo.put("ppi", preferenceProfileId);
            jo.put("ppn", preferenceProfileName);
            // The last key, so a failure at any put above leaves it out.
            jo.put("ppt", preferenceProfileType);
        }
        catch (JSONException je)
        {
            // Because the exception is logged instead of rethrown, getJSONObject() never passes a
            // JSONException to its caller.
            Logger.e("OM.DeviceRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
