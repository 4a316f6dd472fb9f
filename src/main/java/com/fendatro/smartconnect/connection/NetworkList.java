/*
 * Wraps the list it is given without copying, so getNetworkList returns that same list and later
 * changes to it show through.
 */
package com.fendatro.smartconnect.connection;

import java.util.List;

/**
 * The cached list of visible networks returned by ConnectionManager.getNetworks.
 */
public class NetworkList {

    private final List<NetworkProfile> networkList;

    public NetworkList(List<NetworkProfile> networkList) {
        this.networkList = networkList;
    }

    public List<NetworkProfile> getNetworkList() {
        return networkList;
    }
}
