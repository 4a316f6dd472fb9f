/*
 * Only two outcomes: ProfileDataManager reports every result other than SUCCESS as FAILURE.
 */
package com.sollevel.provision.status;

/**
 * Result of provisioning reported with OMProvisionEvent.
 */
public enum ProvisionResult
{
    SUCCESS,
    FAILURE
}
