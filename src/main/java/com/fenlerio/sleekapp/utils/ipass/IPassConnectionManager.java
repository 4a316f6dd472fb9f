package com.fenlerio.sleekapp.utils.ipass;

import android.content.Context;

import com.fendatro.smartconnect.g;
import com.fendatro.smartconnect.h;
import com.fendatro.smartconnect.connection.a_2;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.AppPreferences;

/**
 * Process-wide holder for the connection manager obtained from g. getInstance builds it once, and
 * reset drops it so the next call builds a new one.
 */
public class IPassConnectionManager {

    private static IPassConnectionManager instance = null;

    private a_2 connectionManager;
    
    
    /**
     * If g throws h here, the exception is swallowed and getSMCConnManager returns null for this
     * instance.
     */
    private IPassConnectionManager(Context context){
        try {
            g.initialize(context.getString(R.string.ipass_key), context);
            connectionManager = g.getConnectionManager();
            connectionManager.enableAutoConnect(AppPreferences.getAutoConnectValue(context));
        } catch (h e) {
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
    
    public a_2 getSMCConnManager(){
        return connectionManager;
    }
    
    public static void reset() {
        instance = null;
        
    }
}
