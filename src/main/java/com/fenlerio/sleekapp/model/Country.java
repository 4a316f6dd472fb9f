/*
 * Describes a country as read from the countries.json asset and keeps process-wide caches of the
 * parsed list and of three lookup maps. getCountries parses the asset through AppUtils and stores
 * the result in a static list; each map method builds its map from that list on first use and
 * afterwards returns the same map object. All caches live in static fields, so they persist for
 * the life of the class and are shared by every caller.
 */
package com.fenlerio.sleekapp.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fenlerio.sleekapp.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Country {

    private static final String COUNTRIES_JSON = "countries.json";
    /**
     * Empty until a parse succeeds; an empty list also counts as not loaded, so getCountries tries
     * the asset again.
     */
    private static List<Country> countries = new ArrayList<>();
    private static LinkedHashMap<String, Country> mapISOWithName = new LinkedHashMap<>();
    private static LinkedHashMap<String, Country> mapNameWithISO = new LinkedHashMap<>();
    private static LinkedHashMap<String, Country> mapAlpha2WithISO = new LinkedHashMap<>();

    public static final String FLAG_DIRECTORY_NAME = "flag";
    public static final String FLAG_IMAGE_PATH = "flag/";
    public static final String FLAG_IMAGE_SUFFIX = ".png";

    @SerializedName("additional_info") private String additionalInfo;
    @SerializedName("alpha2") public String alpha2;
    @SerializedName("ambulance") private String ambulance;
    @SerializedName("calling") public String calling;
    @SerializedName("continent") public String continent;
    @SerializedName("currency") public String currency;
    @SerializedName("fire") private String fire;
    @SerializedName("alpha3") public String iso;
    @SerializedName("name") public String name;
    @SerializedName("numeric") public String numeric;
    @SerializedName("police") private String police;


    /**
     * If reading the asset throws IOException, the stack trace is printed and the still empty list
     * is returned, and the next call retries.
     */
    public static List<Country> getCountries(Context context){
        if (countries.isEmpty())
            try {
                countries =
                        (List<Country>) AppUtils.convertJSONArrayToArrayList(AppUtils.readStringFromAsset(context, COUNTRIES_JSON),
                                new TypeToken<List<Country>>() {
                                }.getType());

            } catch (IOException e) {
                e.printStackTrace();
            }
        return countries;
    }

    /**
     * Keys by the two-letter code; if two countries share a key the later one replaces the
     * earlier, while the key keeps its first position in iteration order.
     */
    public static LinkedHashMap<String, Country> mapCountryAlpha2WithISO(Context context){
        if (mapAlpha2WithISO.isEmpty())
            for (Country country : getCountries(context))
                mapAlpha2WithISO.put(country.getAlpha2(), country);

        return mapAlpha2WithISO;
    }

    /**
     * Keys by the three-letter code held in iso, which Gson fills from the JSON key alpha3.
     */
    public static LinkedHashMap<String, Country> mapCountryWithISO(Context context){
        if (mapISOWithName.isEmpty())
            for (Country country : getCountries(context))
                mapISOWithName.put(country.getIso(), country);

        return mapISOWithName;
    }


    /**
     * Keys by the display name; like the other maps, it stays empty, and is rebuilt on the next
     * call, when the country list could not be loaded.
     */
    public static LinkedHashMap<String, Country> mapCountryWithName(Context context){
        if (mapNameWithISO.isEmpty())
            for (Country country : getCountries(context))
                mapNameWithISO.put(country.getName(), country);

        return mapNameWithISO;
    }



    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getAlpha2() {
        return alpha2;
    }

    public String getAmbulance() {
        return ambulance;
    }

    public String getCalling() {
        return calling;
    }

    public String getContinent() {
        return continent;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFire() {
        return fire;
    }

    public String getIso() {
        return iso;
    }

    public String getName() {
        return name;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getPolice() {
        return police;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAlpha2(String alpha2) {
        this.alpha2 = alpha2;
    }

    public void setCalling(String calling) {
        this.calling = calling;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }
}
