/*
 * Gson adapter that turns a hotspot JSON object into a NearByHotspot. It reads only the SSID,
 * Latitude, Longitude and Distance keys and skips all others. When it reads Distance it also
 * builds the display label in the unit chosen in app preferences, so the Context passed in must
 * stay usable for as long as the adapter parses.
 */
package com.fenlerio.sleekapp.model;

import android.content.Context;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.io.IOException;
import java.util.Locale;

public class NearByTypeAdapter extends TypeAdapter<NearByHotspot> {

    private Context mContext;

    public NearByTypeAdapter(Context context) {
        mContext = context;
    }

    private double convertMilesToKM(double miles) {
        return miles * 1.609344;
    }

    /**
     * Treats the incoming distance as miles. It is shown unchanged for the mile setting and
     * converted for the kilometre setting, with two decimals and Locale.US so the separator is a
     * dot. For 2.5 the kilometre label is "4.02" followed by the km unit string. Any other setting
     * leaves the label null.
     */
    private void saveDistanceToShowOnList(double distance, NearByHotspot dataPoint) {
        double distanceToShow;
        if (AppPreferences.getDistanceMeasurementUnit(mContext).equals(mContext.getString(R.string.mi_value))) {
            distanceToShow = distance;
            dataPoint.setDistanceToShow(String.format(Locale.US, "%.2f", distanceToShow) + " " + mContext.getString(R.string.mi_value));
        } else if (AppPreferences.getDistanceMeasurementUnit(mContext).equals(mContext.getString(R.string.km_value))) {
            distanceToShow = convertMilesToKM(distance);
            dataPoint.setDistanceToShow(String.format(Locale.US, "%.2f", distanceToShow) + " " + mContext.getString(R.string.km_value));
        }
    }

    @Override
    public void write(JsonWriter out, NearByHotspot value) {
    }

    @Override
    public NearByHotspot read(final JsonReader in) throws IOException {
        final NearByHotspot dataPoint = new NearByHotspot();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "SSID":
                    dataPoint.setSSID(in.nextString());
                    break;
                case "Latitude":
                    dataPoint.setLatitude(in.nextDouble());
                    break;
                case "Longitude":
                    dataPoint.setLongitude(in.nextDouble());
                    break;
                case "Distance":
                    double distance = in.nextDouble();
                    dataPoint.setDistance(distance);
                    saveDistanceToShowOnList(distance, dataPoint);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return dataPoint;
    }
}
