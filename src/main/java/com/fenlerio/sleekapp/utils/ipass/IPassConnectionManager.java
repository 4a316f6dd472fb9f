package com.fenlerio.sleekapp.utils.ipass;

import android.content.Context;

import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.SmartConnectException;
import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.AppPreferences;

/**
 * Process-wide holder for the connection manager obtained from SmartConnectManager. getInstance builds it once, and
 * reset drops it so the next call builds a new one.
 */
public class IPassConnectionManager {

    private static IPassConnectionManager instance = null;

    private ConnectionManager connectionManager;
    
    
    /**
     * If SmartConnectManager throws SmartConnectException here, the exception is swallowed and getSMCConnManager returns null for this
     * instance.
     */
    private IPassConnectionManager(Context context){
        try {
            SmartConnectManager.initialize(context.getString(R.string.ipass_key), context);
            connectionManager = SmartConnectManager.getConnectionManager();
            connectionManager.enableAutoConnect(AppPreferences.getAutoConnectValue(context));
        } catch (SmartConnectException e) {
        }
    }

    /**
     * Only the first caller's context is used; later contexts are ignored until reset.
     */
    public static IPassConnectionManager getInstance(Context context){
        if(instance == null){
            synchronized (IPassConnectionManager.class) {
                if(instance == null)
                    instance = new IPassConnectionManager(context);
            }
        }
        return instance;
    }
    
    public ConnectionManager getSMCConnManager(){
        return connectionManager;
    }
    
    public static void reset() {
        instance = null;
        
    }
}
