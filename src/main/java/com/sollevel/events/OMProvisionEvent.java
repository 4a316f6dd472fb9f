/*
 * Pairs the current provisioning OperationState with its ProvisionResult, both fixed at
 * construction, so subscribers read the stage and its outcome from one event.
 */
package com.sollevel.events;

import com.sollevel.provision.status.OperationState;
import com.sollevel.provision.status.ProvisionResult;

/**
 * Progress of provisioning (activation and configuration download).
 */
public class OMProvisionEvent extends OMEvent
{
    private final OperationState operationState;
    private final ProvisionResult result;

    public OMProvisionEvent(OperationState operationState, ProvisionResult result)
    {
        this.operationState = operationState;
        this.result = result;
    }

    public OperationState getOperationState()
    {
        return operationState;
    }

    public ProvisionResult getResult()
    {
        return result;
    }
}
