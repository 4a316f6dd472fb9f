package com.sollevel.events;

/**
 * Whether background network probing may run now (not while a connection is in use).
 */
public class OMProbeEligibleEvent extends OMEvent
{
    /**
     * No subscriber reads the flag, so it is not kept.
     */
    public OMProbeEligibleEvent(boolean eligible)
    {
    }
}
