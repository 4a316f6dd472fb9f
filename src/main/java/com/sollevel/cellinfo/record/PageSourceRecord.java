/*
 * Carries a captured page: the user agent used, a redirect type code and the page content, written
 * to JSON under ua, rd and ct. It is built only through its builder and has no fromJson, so its
 * JSON form is write-only here.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

public class PageSourceRecord extends Record
{
    private String userAgent;
    private int redirectType;
    private String pageContent;

    public PageSourceRecord(PageSourceRecordBuilder builder)
    {
        super(builder);

        userAgent = builder.userAgent;
        redirectType = builder.redirectType;
        pageContent = builder.pageContent;
    }

    public static class PageSourceRecordBuilder extends RecordBuilder
    {
        private String userAgent;
        private int redirectType;
        private String pageContent;
 
        public PageSourceRecordBuilder addUserAgent(String ua)
        {
            userAgent = ua;
            return this;
        }

        public PageSourceRecordBuilder addRedirectType(int rdt)
        {
            redirectType = rdt;
            return this;
        }

        public PageSourceRecordBuilder addPageContent(String pc)
        {
            pageContent = pc;
            return this;
        }

        public PageSourceRecord build()
        {
            return new PageSourceRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // Both strings pass through StringUtils.null2Empty, whereas in AccessPointRecord a
            // null string drops its key.
            jo.put("ua", StringUtils.null2Empty(userAgent));
            jo.put("rd", redirectType);
            jo.put("ct", StringUtils.null2Empty(pageContent));
        } catch (JSONException je)
        {
            // After a JSONException the partly filled object is returned.
            Logger.e("OM.PageSourceRecord", "JSONException:", je.getMessage());
        }

        return jo;
    }
}
