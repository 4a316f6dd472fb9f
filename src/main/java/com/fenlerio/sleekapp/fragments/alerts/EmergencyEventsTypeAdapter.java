/*
 * Turns one JSON emergency event object into an EmergencyEvents, including its nested IncidentInfo
 * as an IncidentAlert. read walks the keys one by one, skips any it does not know, and for many
 * fields catches a failed read and consumes a JSON null in its place. Incident fields are enriched
 * on the way: the category code picks the type and icons from User's static maps, and country ISO
 * codes become a joined name string through a map built in the constructor. The severity level
 * gives a label and background color, and dates are parsed or converted to local time through
 * DateUtils.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class EmergencyEventsTypeAdapter extends TypeAdapter<EmergencyEvents> {

    /**
     * ISO code to Country lookup, built once per adapter from the context; the loader creates a
     * new adapter for every fetch.
     */
    private LinkedHashMap<String, Country> countriesByISO;
    /**
     * Used for the level colors and the not-available string.
     */
    private Context context;

    public EmergencyEventsTypeAdapter(Context context) {
        countriesByISO = Country.mapCountryWithISO(context);
        this.context = context;
    }

    @Override
    public EmergencyEvents read(JsonReader in) throws IOException {
        EmergencyEvents emergencyEvents = new EmergencyEvents();
        in.beginObject();

        while (in.hasNext()) {
            String key = in.nextName();

            if (key.equals("DateCreated")) {
                // A JSON null makes nextString throw, and nextNull in the catch then consumes that
                // null so parsing can go on.
                try {
                    String dateCreated = in.nextString();
                    emergencyEvents.setDateCreated(dateCreated);
                    emergencyEvents.setCreationDate(DateUtils.convertStringToDate(dateCreated, "yyyy-MM-dd'T'HH:mm:ss"));
                } catch (Exception e) {
                    in.nextNull();
                }
            } else if (key.equals("EventId")) {
                // EventId is read without a catch, like HelpStatusChangeDate and
                // EmergencyContactsMessaged below, so it must be a number when present or read
                // throws.
                emergencyEvents.setEventId(in.nextInt());
            } else if (key.equals("HelpStatus")) {
                try {
                    // A null HelpStatus is consumed and leaves the event's help status at its
                    // default.
                    emergencyEvents.setHelpStatus(in.nextInt());
                } catch (Exception e) {
                    in.nextNull();
                }
            } else if (key.equals("HelpStatusChangeDate")) {
                emergencyEvents.setHelpStatusChangeDate(in.nextString());
            } else if (key.equals("EmergencyContactsMessaged")) {
                emergencyEvents.setEmergencyContactsMessaged(in.nextInt());
            } else if (key.equals("IncidentInfo")) {
                IncidentAlert incidentAlert = new IncidentAlert();
                in.beginObject();

                while (in.hasNext()) {
                    String keyIncidentAlert = in.nextName();

                    if (keyIncidentAlert.equals("Category")) {
                        int incidentCategoryCode = in.nextInt();
                        incidentAlert.setCategory(incidentCategoryCode);
                        // The category code keys User's static maps for the type name and the
                        // blue, white and pin icons; the white icon is the detail header image and
                        // the pin icon the map marker.
                        incidentAlert.setType(User.incidentTypeMapReverse.get(incidentCategoryCode));

                        incidentAlert.setIconBlue(User.incidentTypeBlueIcons.get(incidentCategoryCode));
                        incidentAlert.setIcon(User.incidentTypeWhiteIcons.get(incidentCategoryCode));
                        incidentAlert.setPinIcon(User.incidentTypePinIcons.get(incidentCategoryCode));
                    } else if (keyIncidentAlert.equals("Countries")) {
                        ArrayList<String> countryISOList = new ArrayList<>();
                        String countries = "";

                        // Each ISO code is kept in the list and its name appended with a comma and
                        // space; a code with no Country entry adds the text "null", since the
                        // lookup's NullPointerException is caught. For codes named Alpha and Beta
                        // the text builds to "Alpha, Beta, " and the cut at the last comma leaves
                        // "Alpha, Beta".
                        try {
                            in.beginArray();
                            while (in.hasNext()) {
                                String countryISO = in.nextString();
                                countryISOList.add(countryISO);

                                String countryName = "null";
                                Country country;
                                try {
                                    country = countriesByISO.get(countryISO);
                                    countryName = country.getName();
                                } catch (Exception e) {
                                }

                                countries = countries + countryName + ", ";
                            }

                            // An empty array leaves countries empty, so there is no comma to cut.
                            if (!countries.isEmpty())
                                countries = countries.substring(0, countries.lastIndexOf(","));

                            incidentAlert.setCountryISOList(countryISOList);
                            incidentAlert.setCountries(countries);

                            in.endArray();
                        } catch (Exception e) {
                            // A null Countries value makes beginArray throw; the empty list and
                            // string are still stored and the null is consumed.
                            incidentAlert.setCountryISOList(countryISOList);
                            incidentAlert.setCountries(countries);
                            in.nextNull();
                        }
                    } else if (keyIncidentAlert.equals("Id")) {
                        int id = in.nextInt();
                        incidentAlert.setId(id);
                    } else if (keyIncidentAlert.equals("Latitude")) {
                        try {
                            double latitude = in.nextDouble();
                            incidentAlert.setLatitude(latitude);
                        } catch (Exception e) {
                            in.nextNull();
                        }
                    } else if (keyIncidentAlert.equals("Location")) {
                        try {
                            String location = in.nextString();
                            incidentAlert.setLocation(location);
                        } catch (Exception e) {
                            in.nextNull();
                        }
                    } else if (keyIncidentAlert.equals("Longitude")) {
                        try {
                            double longitude = in.nextDouble();
                            incidentAlert.setLongitude(longitude);
                        } catch (Exception e) {
                            in.nextNull();
                        }
                    } else if (keyIncidentAlert.equals("RadiusInKm")) {
                        try {
                            int radius = in.nextInt();
                            incidentAlert.setRadiusInKm(radius);
                        } catch (Exception e) {
                            in.nextNull();
                        }
                    } else if (keyIncidentAlert.equals("Report")) {
                        String reports = in.nextString();
                        incidentAlert.setReport(reports);
                    } else if (keyIncidentAlert.equals("SeverityLevel")) {
                        int severityLevel = in.nextInt();
                        incidentAlert.setSeverityLevel(severityLevel);
                        // For level 3 this builds "Level 3 - " plus the level's name from User's
                        // map, and the shorter "Level 3" for alert messages.
                        String levelName = "Level " + severityLevel + " - " + User.severityLevelMapReverse.get(severityLevel);
                        incidentAlert.setLevelName(levelName);
                        incidentAlert.setLevelNameForAlertMsg("Level " + severityLevel);

                        // Only levels 1 to 4 set a background color; any other level leaves
                        // bgColor unset.
                        if (severityLevel == 1) {
                            incidentAlert.setBgColor(ContextCompat.getColor(context, R.color.level_1));
                        } else if (severityLevel == 2) {
                            incidentAlert.setBgColor(ContextCompat.getColor(context, R.color.level_2));
                        } else if (severityLevel == 3) {
                            incidentAlert.setBgColor(ContextCompat.getColor(context, R.color.level_3));
                        } else if (severityLevel == 4) {
                            incidentAlert.setBgColor(ContextCompat.getColor(context, R.color.level_4));
                        }
                    } else if (keyIncidentAlert.equals("Summary")) {
                        String summary = in.nextString();
                        incidentAlert.setSummary(summary);
                    } else if (keyIncidentAlert.equals("DateCreated")) {
                        try {
                            String dateCreated = in.nextString();
                            incidentAlert.setDateCreated(dateCreated);

                            String convertedTimeAlertList;
                            // Unlike the top-level DateCreated, this date is shifted from UTC to
                            // local before parsing, and dateShow is a relative time measured
                            // against the moment of parsing.
                            convertedTimeAlertList = DateUtils.convertUTCToLOCAL(dateCreated, "yyyy-MM-dd'T'HH:mm:ss");
                            Date creationDate = DateUtils.convertStringToDate(convertedTimeAlertList, "yyyy-MM-dd'T'HH:mm:ss");
                            incidentAlert.setCreationDate(creationDate);
                            incidentAlert.setDateShow(DateUtils.getTimeAgo(new Date(), incidentAlert.getCreationDate()));
                        } catch (Exception e) {
                            // peek guards the consume: when the string was read but its conversion
                            // failed, the next token is not NULL and nextNull is not called.
                            if (in.peek() == JsonToken.NULL)
                                in.nextNull();
                        }
                    } else if (keyIncidentAlert.equals("IncidentStartDate")) {
                        try {
                            String incidentStartTime = in.nextString();

                            // A non-empty start date is shifted to local time and reformatted to
                            // "dd MMMM yyyy HH:mm:ss"; an empty one shows the not-available
                            // string.
                            if (!incidentStartTime.isEmpty()) {
                                incidentStartTime = DateUtils.convertDateFormat(DateUtils.convertUTCToLOCAL(incidentStartTime, "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd'T'HH:mm:ss", "dd MMMM yyyy HH:mm:ss");
                                incidentAlert.setDateStartTime(incidentStartTime);
                            } else {
                                incidentAlert.setDateStartTime(context.getString(R.string.na_value));
                            }

                        } catch (Exception e) {
                            in.nextNull();
                        }
                    } else {
                        // Unknown incident keys are skipped together with their whole value,
                        // nested or not.
                        in.skipValue();
                    }
                }

                in.endObject();
                emergencyEvents.setIncidentAlert(incidentAlert);
            } else {
                in.skipValue();
            }
        }

        in.endObject();
        return emergencyEvents;
    }

    /**
     * Serializing with this adapter writes nothing; only read carries logic.
     */
    @Override
    public void write(JsonWriter out, EmergencyEvents value) {
    }
}
