/*
 * Reports why associating with a network failed and turns that reason into a numeric failure code.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.AssociationFailureReason;
import com.sollevel.types.ConnectionMode;

public class AssociationFailureEvent extends ConnectionEvent {

    protected final AssociationFailureReason associationFailureReason;
    private boolean credFromApi = false;

    public boolean IsCredFromApi() {
        return credFromApi;
    }

    public AssociationFailureEvent(AssociationFailureReason associationFailureReason, ConnectionMode plugin, MdsConnection networkId) {
        super(plugin, networkId);
        this.associationFailureReason = associationFailureReason;
    }
    
    public AssociationFailureReason getAssociationFailureReason() {
        return associationFailureReason;
    }
    
    
    
    /**
     * Maps the reason to a code: EAP authentication failure gives 21001, EAP certificate failure
     * 21002 and failure to obtain an IP 19002. Every other reason gets the default 19001. A null
     * reason makes the switch throw NullPointerException.
     */
    public int getFailureCode(){
        int mFailureCode = 19001;
        switch(associationFailureReason)
        {
            case EAP_AUTHENTICATION_FAILURE:
                mFailureCode = 21001;
                break;
            case EAP_CERTIFICATE_FAILURE:
                mFailureCode = 21002;
                break;
            case FAILED_TO_OBTAIN_IP:
                mFailureCode = 19002;
                break;
        }
        return mFailureCode;
    }
}
