/*
 * Holds the search criteria for incident lists: category and severity codes, country names, a
 * start date with its day count, and the chosen sort labels. Gson writes the annotated lists and
 * the date under their keys, and the other fields under their field names. getDefaultFilterObject
 * builds the starting filter: the last seven days, severity levels 1 to 4, most recent first.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;
import com.fenlerio.sleekapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    /**
     * Display labels; the sort setters store them as plain strings rather than as codes.
     */
    public static final String HIGH_TO_LOW = "High to Low";
    public static final String LOW_TO_HIGH = "Low to High";
    public static final String SELECT = "Select";
    public static final String ALL = "All";
    public static final String MOST_RECENT = "Most recent";
    public static final String LEAST_RECENT = "Least recent";
    public static final String ALL_COUNTRIES = "All Countries";
    /**
     * The lists start empty, never null, so the add methods work on a fresh Filter. The getters
     * hand out these same lists, so a caller's changes alter the filter itself.
     */
    @SerializedName("Categories")
    private List<Integer> categories = new ArrayList<>();
    @SerializedName("Countries")
    private List<String> countries = new ArrayList<>();
    @SerializedName("DateFrom")
    private String dateFrom;
    private int daysBefore;
    @SerializedName("SeverityLevels")
    private List<Integer> severityLevels = new ArrayList<>();
    private String sortByDate;
    private String sortBySeverity;
    public static Country getDefaultCountryForFilter() {
        Country country = new Country();
        country.setName(ALL_COUNTRIES);
        return country;
    }
    public static Filter getDefaultFilterObject(){
        Filter filter = new Filter();
        // dateFrom and daysBefore are set separately, so both use 7 here to stay in agreement. The
        // date string follows the given pattern, which carries no time zone.
        filter.setDateFrom(DateUtils.getDateBeforeDays(7, "yyyy-MM-dd'T'HH:mm:ss"));
        filter.setDaysBefore(7);
        filter.addLevel(1);
        filter.addLevel(2);
        filter.addLevel(3);
        filter.addLevel(4);
        filter.setSortByDate(MOST_RECENT);
        return filter;
    }
    public void addCategory(int cat){
        categories.add(cat);
    }
    public void addCountry(String country){
        countries.add(country);
    }
    public List<Integer> getCategories() {
        return categories;
    }
    public void addLevel(int level){
        severityLevels.add(level);
    }
    public List<String> getCountries() {
        return countries;
    }
    public String getDateFrom() {
        return dateFrom;
    }
    public int getDaysBefore() {
        return daysBefore;
    }
    public List<Integer> getSeverityLevels() {
        return severityLevels;
    }
    public String getSortByDate() {
        return sortByDate;
    }
    public String getSortBySeverity() {
        return sortBySeverity;
    }
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }
    public void setDaysBefore(int daysBefore) {
        this.daysBefore = daysBefore;
    }
    public void setSortByDate(String sortByDate) {
        this.sortByDate = sortByDate;
    }
    public void setSortBySeverity(String sortBySeverity) {
        this.sortBySeverity = sortBySeverity;
    }
}
