/*
 * Carries only the integer result code of the web view's form login, fixed at construction.
 */
package com.sollevel.events;

/**
 * The FHIS web view finished the form login, with its result code.
 */
public class OMFhisWebViewStatusEvent extends OMEvent
{
    private final int errorCode;

    public OMFhisWebViewStatusEvent(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
