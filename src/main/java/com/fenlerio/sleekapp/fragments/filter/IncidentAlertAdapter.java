/*
 * Reads one incident alert JSON object into an IncidentAlert through Gson's streaming reader and
 * fills in display fields as it goes. From the category it sets type names and icons, from the ISO
 * codes a joined string of country names, from the severity a level label and background colour,
 * and from UTC date strings local, formatted dates. Country names come from an ISO-keyed map built
 * once in the constructor. Unknown keys are skipped, and several fields consume a JSON null in
 * place of a value.
 */
package com.fenlerio.sleekapp.fragments.filter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class IncidentAlertAdapter extends TypeAdapter<IncidentAlert> {
    /**
     * Built once per adapter, so each alert's ISO codes are resolved without rebuilding the map.
     */
    private LinkedHashMap<String, Country> countryMap;
    private Context context;

    public IncidentAlertAdapter(Context context) {
        countryMap = Country.mapCountryWithISO(context);
        this.context = context;
    }

    @Override
    public void write(JsonWriter out, IncidentAlert value) {

    }

    @Override
    public IncidentAlert read(JsonReader in) throws IOException {
        IncidentAlert alert = new IncidentAlert();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // The category number keys the type name and all three icon maps, so all four come
            // from one value.
            if (name.equals("Category")) {
                int category = in.nextInt();
                alert.setCategory(category);
                alert.setType(User.incidentTypeMapReverse.get(category));
                alert.setIcon(User.incidentTypeWhiteIcons.get(category));
                alert.setIconBlue(User.incidentTypeBlueIcons.get(category));
                alert.setPinIcon(User.incidentTypePinIcons.get(category));
            }
            else if (name.equals("Countries")) {
                // Names are joined with ", " and cut at the last comma: codes whose names are A
                // and B give "A, B, " and then "A, B". A code missing from the map adds the text
                // "null".
                String countries = "";
                List<String> isoList = new ArrayList<>();
                try {
                    in.beginArray();
                    while (in.hasNext()) {
                        String iso = in.nextString();
                        isoList.add(iso);
                        String name1 = "null";
                        try { name1 = countryMap.get(iso).getName(); } catch (Exception ignore) {}
                        countries += name1 + ", ";
                    }
                    if (!countries.isEmpty())
                        countries = countries.substring(0, countries.lastIndexOf(","));
                    alert.setCountryISOList(isoList);
                    alert.setCountries(countries);
                    in.endArray();
                }
                catch (Exception ignore) {
                    alert.setCountryISOList(isoList);
                    alert.setCountries(countries);
                    in.nextNull();
                }
            }
            else if (name.equals("Id"))
                alert.setId(in.nextInt());
            else if (name.equals("Latitude")) {
                try {
                    alert.setLatitude(in.nextDouble());
                }
                catch (Exception ignore) {
                    in.nextNull();
                }
            }
            else if (name.equals("Location")) {
                try {
                    alert.setLocation(in.nextString());
                }
                catch (Exception ignore) {
                    in.nextNull();
                }
            }
            else if (name.equals("Longitude")) {
                try {
                    alert.setLongitude(in.nextDouble());
                }
                catch (Exception ignore) {
                    in.nextNull();
                }
            }
            else if (name.equals("RadiusInKm")) {
                try {
                    alert.setRadiusInKm(in.nextInt());
                }
                catch (Exception ignore) {
                    in.nextNull();
                }
            }
            else if (name.equals("Report"))
                alert.setReport(in.nextString());
            else if (name.equals("SeverityLevel")) {
                // Level 2 gives "Level 2 - " plus that level's name from severityLevelMapReverse,
                // "Level 2" for alert messages, and the level_2 colour; levels outside 1 to 4
                // leave the background colour unset.
                int severityLevel = in.nextInt();
                alert.setSeverityLevel(severityLevel);
                alert.setLevelName("Level "+severityLevel+ " - " +
                        User.severityLevelMapReverse.get(severityLevel));
                alert.setLevelNameForAlertMsg("Level "+severityLevel);
                if (severityLevel == 1)
                    alert.setBgColor(ContextCompat.getColor(context, R.color.level_1));
                else if (severityLevel == 2)
                    alert.setBgColor(ContextCompat.getColor(context, R.color.level_2));
                else if (severityLevel == 3)
                    alert.setBgColor(ContextCompat.getColor(context, R.color.level_3));
                else if (severityLevel == 4)
                    alert.setBgColor(ContextCompat.getColor(context, R.color.level_4));
            }
            else if (name.equals("Summary"))
                alert.setSummary(in.nextString());
            else if (name.equals("DateCreated")) {
                try {
                    String date = in.nextString();
                    alert.setDateCreated(date);
                    // The UTC string is shifted to local time, parsed to a Date, and compared with
                    // the current time to build the relative text shown.
                    alert.setCreationDate(
                            DateUtils.convertStringToDate(
                                    DateUtils.convertUTCToLOCAL(date, "yyyy-MM-dd'T'HH:mm:ss"),
                                    "yyyy-MM-dd'T'HH:mm:ss"));
                    alert.setDateShow(
                            DateUtils.getTimeAgo(new Date(), alert.getCreationDate()));
                }
                catch (Exception ignore) {
                    // If the string was read but the conversion failed, the next token is already
                    // the following name, so only a real null is consumed here.
                    if (in.peek() == JsonToken.NULL)
                        in.nextNull();
                }
            }
            else if (name.equals("IncidentStartDate")) {
                try {
                    String date = in.nextString();
                    // An empty start date shows the na_value string instead of being converted.
                    if (!date.isEmpty()) {
                        date = DateUtils.convertUTCToLOCAL(date, "yyyy-MM-dd'T'HH:mm:ss");
                        date = DateUtils.convertDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss",
                                "dd MMMM yyyy HH:mm:ss");
                        alert.setDateStartTime(date);
                    }
                    else
                        alert.setDateStartTime(context.getString(R.string.na_value));
                }
                catch (Exception ignore) {
                    in.nextNull();
                }
            }
            else
                in.skipValue();
        }
        in.endObject();
        return alert;
    }
}
