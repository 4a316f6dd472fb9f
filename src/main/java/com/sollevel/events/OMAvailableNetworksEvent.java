/*
 * Carries only why the available network list changed, as one UpdateType value fixed at
 * construction; the list itself is not part of the event.
 */
package com.sollevel.events;

/**
 * The list of available networks changed.
 */
public class OMAvailableNetworksEvent extends OMEvent
{
    /**
     * What changed the list.
     */
    public enum UpdateType
    {
        ScanCompleted,
        ConnectionStatusUpdate,
        AssessmentUpdate,
        ProvisionCompleted
    }

    private final UpdateType updateType;

    public OMAvailableNetworksEvent(UpdateType updateType)
    {
        this.updateType = updateType;
    }

    public UpdateType getUpdateType()
    {
        return updateType;
    }
}
