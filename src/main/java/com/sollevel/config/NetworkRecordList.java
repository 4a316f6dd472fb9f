/*
 * A plain ArrayList with no ordering logic of its own; the priority order depends on whoever fills
 * it.
 */
package com.sollevel.config;

import java.util.ArrayList;

/**
 * The directory records found for one SSID, lowest priority value first.
 */
public class NetworkRecordList extends ArrayList<NetworkRecord>
{
    private static final long serialVersionUID = 1L;
}
