/*
 * Holds one entry of the user's pass history for display: a name, an expired flag, a list of pass
 * records and a styled copy of the name. The no-arg constructor fills the record list with one
 * fixed sample pass. getHistoryPasses wraps one such entry, named and marked expired, in a new
 * list. setDecoratedPassName must run after the name is set, because it builds the styled text
 * from the current name.
 */
package com.fenlerio.sleekapp.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

import com.fenlerio.sleekapp.utils.ui.CustomTypefaceSpan;

import java.util.ArrayList;

public class HistoricalPass {

    private SpannableString decoratedPassName;
    private String historicalPassName;
    private boolean expired;
    private ArrayList<WiFiPass> wiFiPassArrayList = new ArrayList<>();

    public HistoricalPass(){
        WiFiPass wiFiPass = new WiFiPass();
        wiFiPass.setPassName("14 Day Pass");
        wiFiPass.setCost("$10.00");
        wiFiPass.setPurchaseDate("01/09/2016");
        wiFiPass.setStartDate("01/09/2016");
        wiFiPass.setDaysAvailable("14 Days");
        wiFiPass.setDaysRemaining("0 Days");
        wiFiPass.setEndDate("02/10/2016");
        wiFiPassArrayList.add(wiFiPass);
    }

    public SpannableString getDecoratedPassName() {
        return decoratedPassName;
    }

    public static ArrayList<HistoricalPass> getHistoryPasses(){
        ArrayList<HistoricalPass> historyPasses = new ArrayList<>();
        HistoricalPass historicalPass = new HistoricalPass();
        historicalPass.setHistoricalPassName("14 Day Pass");
        historicalPass.setExpired(true);
        historyPasses.add(historicalPass);
        return historyPasses;
    }

    public String getHistoricalPassName() {
        return historicalPassName;
    }

    public ArrayList<WiFiPass> getWiFiPassArrayList() {
        return wiFiPassArrayList;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Appends the subtext in parentheses to the stored name, then applies the typeface span from
     * the first '(' to the end. For "14 Day Pass" and "Expired" the name becomes "14 Day Pass
     * (Expired)" and the span covers indices 12 to 21. Each call appends again, so calling it
     * twice adds a second suffix. A null name produces the text "null (...)".
     */
    public void setDecoratedPassName(Context context, Typeface typeface, String subtext) {
        this.historicalPassName = this.historicalPassName + " (" + subtext + ")";
        this.decoratedPassName = new SpannableString(this.historicalPassName);
        this.decoratedPassName.setSpan(new CustomTypefaceSpan("", typeface), this.historicalPassName.indexOf("("), this.historicalPassName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setHistoricalPassName(String historicalPassName) {
        this.historicalPassName = historicalPassName;
    }

    public void setWiFiPassArrayList(ArrayList<WiFiPass> wiFiPassArrayList) {
        this.wiFiPassArrayList = wiFiPassArrayList;
    }
}
