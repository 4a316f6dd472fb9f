package com.sollevel.events;

/**
 * Whether background network probing may run now (not while a connection is in use).
 */
public class OMProbeEligibleEvent extends OMEvent
{
    private final boolean eligible;

    public OMProbeEligibleEvent(boolean eligible)
    {
        this.eligible = eligible;
    }

    public boolean isEligible()
    {
        return eligible;
    }
}
