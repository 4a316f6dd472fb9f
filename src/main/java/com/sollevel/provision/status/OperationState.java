package com.sollevel.provision.status;

/**
 * Stage of provisioning (processing a downloaded profile) reported with OMProvisionEvent.
 */
public enum OperationState
{
    /** A first profile, from activation, has been processed */
    PROVISION_COMPLETED,
    /** An updated profile has been processed */
    UPDATE_COMPLETED
}
