/*
 * Base class for the records: it keeps three timestamps copied from the builder and requires each
 * subclass to supply a JSON form. toEncoded wraps that JSON, compresses it and base64-encodes it.
 */
package com.sollevel.cellinfo.record;

import android.util.Base64;

import com.sollevel.util.CompressionUtils;
import com.sollevel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Record
{
    private static String logTag = "OM.Record";

    protected long timeStamp;
    protected long startTimeStamp;
    protected long endTimeStamp;

    public Record(RecordBuilder builder)
    {
        timeStamp = builder.timeStamp;
        startTimeStamp = builder.startTimeStamp;
        endTimeStamp = builder.endTimeStamp;
    }

    public static abstract class RecordBuilder
    {
        /**
         * Each timestamp stays 0 unless its add method is called.
         */
        private long timeStamp = 0;
        private long startTimeStamp = 0;
        private long endTimeStamp = 0;

        /**
         * Returns the base RecordBuilder type, so chaining a subclass setter after this call needs
         * a cast.
         */
        public RecordBuilder addTimeStamp(long time)
        {
            timeStamp = time;
            return this;
        }

        public RecordBuilder addStartTimeStamp(long startTime)
        {
            startTimeStamp = startTime;
            return this;
        }

        public RecordBuilder addEndTimeStamp(long endTime)
        {
            endTimeStamp = endTime;
            return this;
        }
    }

    /**
     * May return null, as NetworkListRecord does; toEncoded then returns an empty string.
     */
    public abstract JSONObject getJSONObject();

    /**
     * Wraps the record's JSON under the given key, compresses it and
     * encodes the result as a base64 string
     */
    public String toEncoded(String dataType)
    {
        String encoded = "";

        // A null dataType returns "" without calling getJSONObject.
        if (dataType != null)
        {
            JSONObject json = new JSONObject();
            JSONObject dataJSONObject = getJSONObject();

            if (dataJSONObject != null)
            {
                try
                {
                    // For example, dataType "ap" gives {"ap":{...}} before compression.
                    json.put(dataType, dataJSONObject);
                } catch (JSONException e)
                {
                    Logger.e(logTag, "JSONException:", e.getMessage());
                }
                Logger.v(logTag, json);
                // NO_WRAP keeps the base64 output on one line without line breaks.
                encoded = Base64.encodeToString(CompressionUtils.compress(json.toString()), Base64.NO_WRAP);
            }
        }

        return encoded;
    }
}
