/*
 * Holds one request and response text, set once at construction, for subscribers to read and
 * record.
 */
package com.sollevel.events;

/**
 * One request and its response seen by the FHIS web view, as one text, recorded in the lookup's
 * actions queue.
 */
public class OMFhisWebViewReqRespEvent extends OMEvent
{
    private final String reqResp;

    public OMFhisWebViewReqRespEvent(String reqResp)
    {
        this.reqResp = reqResp;
    }

    public String getReqResp()
    {
        return reqResp;
    }
}
