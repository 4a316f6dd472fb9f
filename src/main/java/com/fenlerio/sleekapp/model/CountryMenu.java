/*
 * Holds the values one country entry in a menu needs, including a copy of the name styled with a
 * given typeface for display.
 */
package com.fenlerio.sleekapp.model;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import com.fenlerio.sleekapp.utils.ui.CustomTypefaceSpan;

public class CountryMenu {

    private String countryName;
    private String countryCallingCode;
    private String countryCodeIso3;
    private SpannableString decoratedCountryName;
    private String currency;



    public String getCountryCallingCode() {
        return countryCallingCode;
    }

    public String getCountryCodeIso3() {
        return countryCodeIso3;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCurrency() {
        return currency;
    }

    public SpannableString getDecoratedCountryName() {
        return decoratedCountryName;
    }

    public void setCountryCallingCode(String countryCallingCode) {
        this.countryCallingCode = countryCallingCode;
    }

    public void setCountryCodeIso3(String countryCodeIso3) {
        this.countryCodeIso3 = countryCodeIso3;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Wraps the current countryName in a span over its whole length, for a name like Chile from
     * index 0 to 5, with INCLUSIVE_INCLUSIVE so text inserted at either end also takes the
     * typeface. setCountryName must be called first: a null name throws NullPointerException, and
     * renaming later leaves the old styled text in place.
     */
    public void setDecoratedCountryName(Typeface typeface) {
        this.decoratedCountryName = new SpannableString(countryName);
        decoratedCountryName.setSpan(new CustomTypefaceSpan("", typeface), 0, countryName.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }


}
