/*
 * Static helpers that translate library-side connection values into this package's integer codes,
 * and back for connection modes. Each method takes one input, switches over its cases and returns
 * a fixed code, with a neutral fallback for null or unlisted input. Network update types, error
 * and reason codes, connection event types and connection modes are mapped this way, and Wi-Fi
 * state ints are turned into readable names. The status predicates only recognise codes that
 * getConnectionStatusCode produces, so the two must change together. No state is kept, so calls
 * need no particular order.
 */
package com.fendatro.smartconnect.connection;

import android.net.wifi.WifiManager;

import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.disconnect.DisconnectInfo;
import com.sollevel.events.OMAvailableNetworksEvent;

class ConnectionCodes {

    /**
     * Returns 1 to 4 for the four listed update types and 0 for anything else. The numbers are not
     * in enum order: ScanCompleted gives 1 but ConnectionStatusUpdate gives 4.
     */
    static int mapNetworksEventType(OMAvailableNetworksEvent.UpdateType eventType) {
        int result = 0;

        // A switch on a null enum throws NullPointerException, so this guard is what lets null
        // input fall through to the default 0.
        if (eventType != null) {

            switch (eventType) {
                case ScanCompleted:
                    result = 1;
                    break;

                case ConnectionStatusUpdate:
                    result = 4;
                    break;

                case AssessmentUpdate:
                    result = 3;
                    break;

                case ProvisionCompleted:
                    result = 2;
                    break;
            }
        }

        return result;
    }


    /**
     * Map om error code to SC error code.
     */
    static int mapErrorCode(int omError, int reasonCode, Object disconnReason) {
        // Stays 0 when nothing matches, so callers get 0 both for an unknown reason code and for
        // an omError of 127 with a reason other than Rejected.
        int result = 0;

        // For omError 127 only the disconnect reason is looked at.
        if (omError == 127) {

            // The instanceof check below is already false for null; together they make any
            // non-Reason payload, such as a String, map to 0 instead of failing on a cast.
            if (disconnReason != null) {

                if (disconnReason instanceof DisconnectInfo.Reason) {

                    // Reference equality works here because enum constants are singletons. Only
                    // Rejected gives 109; every other Reason leaves the result at 0.
                    if (disconnReason == DisconnectInfo.Reason.Rejected) {
                        result = 109;
                    }
                }

            }

        } else {

            // Only reached when omError is not 127, and omError plays no further part. Several
            // reason codes share one result, for example 14407 and 26000 both give 113. The
            // mapping therefore cannot be reversed, and an unlisted code such as 12345 returns 0.
            switch (reasonCode) {
                case 20:
                case 50:
                case 51:
                case 52:
                case 53:
                    result = 117;
                    break;

                case 14407:
                case 26000:
                    result = 113;
                    break;

                case 17001:
                case 19103:
                case 26010:
                    result = 108;
                    break;

                case 17050:
                case 26050:
                    result = 112;
                    break;

                case 17100:
                case 17505:
                case 26005:
                    result = 111;
                    break;

                case 17102:
                case 26102:
                    result = 115;
                    break;

                case 17103:
                    result = 116;
                    break;

                case 17105:
                    result = 103;
                    break;

                case 17255:
                    result = 101;
                    break;

                case 17303:
                    result = 120;
                    break;

                case 17304:
                case 22500:
                    result = 104;
                    break;

                case 17503:
                    result = 114;
                    break;

                // Three unrelated reason codes, including 99999, all collapse to 100.
                case 18100:
                case 21002:
                case 99999:
                    result = 100;
                    break;

                case 18101:
                case 23005:
                    result = 102;
                    break;

                case 19001:
                    result = 106;
                    break;

                case 19002:
                    result = 107;
                    break;

                case 20001:
                    result = 121;
                    break;

                case 20002:
                    result = 122;
                    break;

                case 20003:
                    result = 123;
                    break;

                case 20004:
                    result = 124;
                    break;

                case 21001:
                    result = 119;
                    break;

                case 22002:
                case 22005:
                case 22101:
                case 22201:
                case 22301:
                    result = 118;
                    break;

                case 26001:
                    result = 105;
                    break;

            }
        }

        return result;
    }

    /**
     * 111 is the code getConnectionStatusCode returns for CONNECTED. If either number changes
     * without the other, this check silently stops matching.
     */
    static boolean isConnected(int statusCode) {
        return statusCode == 111;
    }

    /**
     * Pairs with DISCONNECTED, which getConnectionStatusCode maps to 112.
     */
    static boolean isDisconnected(int statusCode) {
        return statusCode == 112;
    }

    public static int getConnectionStatusCode(ConnectionEventType eventType) {
        // Unlike the other mappers, the fallback here is -1 rather than 0. This covers both null
        // input and any event type without a case below.
        int connectionStatusCode = -1;
        if (eventType != null) {
            switch (eventType) {
                // Both connecting phases share 101, so a listener cannot tell link-level
                // connecting from general connecting.
                case CONNECTING:
                case LINK_CONNECTING:
                    connectionStatusCode = 101;
                    break;

                case OBTAINING_IP:
                    connectionStatusCode = 103;
                    break;

                case LINK_CONNECTED:
                    connectionStatusCode = 102;
                    break;

                case RECEIVED_IP:
                    connectionStatusCode = 104;
                    break;

                case CONNECTED_WALLED:
                    connectionStatusCode = 107;
                    break;

                case CHECKING_CONNECTVITY:
                    connectionStatusCode = 105;
                    break;

                // Four login and pre-authentication phases collapse into 108.
                case LOGGING_IN:
                case AUTHENTICATING:
                case PRE_AUTH:
                case PRE_AUTH_RESULT_ACTION:
                    connectionStatusCode = 108;
                    break;

                case LOGOUT_COMPLETED:
                    connectionStatusCode = 110;
                    break;

                case LOGIN_FAILED:
                    connectionStatusCode = 129;
                    break;

                // IP configuration and association failures are reported with the same code, 121.
                case IP_CONFIG_FAILED:
                case ASSOCIATION_FAILED:
                    connectionStatusCode = 121;
                    break;


                case CAPTCHA_PENDING:
                    connectionStatusCode = 115;
                    break;

                case CAPTCHA_TIMEOUT:
                    connectionStatusCode = 116;
                    break;

                case CAPTCHA_FAILED:
                    connectionStatusCode = 117;
                    break;

                case CAPTCHA_SUCCESS:
                    connectionStatusCode = 118;
                    break;

                case CAPTCHA_CLOSE_LOGIN_FAILED:
                    connectionStatusCode = 119;
                    break;

                case CAPTCHA_GATEWAY_REJECTED:
                    connectionStatusCode = 120;
                    break;

                case LOGIN_SUCCESS:
                    connectionStatusCode = 122;
                    break;

                case WIFI_KEY_REQUIRED:
                    connectionStatusCode = 113;
                    break;

                case WIFI_KEY_INVALID:
                    connectionStatusCode = 114;
                    break;

                case DISCONNECTED:
                    connectionStatusCode = 112;
                    break;

                case DISCONNECTING:
                    connectionStatusCode = 123;
                    break;

                case CONNECTED:
                    connectionStatusCode = 111;
                    break;

                case CHECKING_QOE:
                    connectionStatusCode = 128;
                    break;

                case AMION_FAILED:
                    connectionStatusCode = 106;
                    break;

                case PERIODIC_SERVICE_CHECK:
                    connectionStatusCode = 125;
                    break;

                case PRE_AMION:
                    connectionStatusCode = 124;
                    break;

                case LOGGING_OUT:
                    connectionStatusCode = 130;
                    break;

                case AUTO_DISCONNECT:
                    connectionStatusCode = 127;
                    break;

                case NEED_NETWORK_TC_ACCEPT:
                    connectionStatusCode = 126;
                    break;

                case NETWORK_REQUEST_BLOCKED:
                    connectionStatusCode = 131;
                    break;
            }
        }
        return connectionStatusCode;
    }

    /**
     * Returns 1 to 4 for the four connection modes and 0 for null or any other mode.
     * connectionTypeFromCode reverses this for 1 to 4.
     */
    static int mapConnectionType(ConnectionMode connMode) {
        int result = 0;

        // Same null guard as in the other mappers, needed because switching on a null enum would
        // throw.
        if (connMode != null) {

            switch (connMode) {
                case OS_CONN:
                    result = 1;
                    break;

                case USER_CONN:
                    result = 2;
                    break;

                case AUTO_CONN:
                    result = 3;
                    break;

                case FORCED_CONN:
                    result = 4;
                    break;
            }
        }

        return result;
    }


    static ConnectionMode connectionTypeFromCode(int connTypeCode) {
        // Any code outside 1 to 4, including the 0 that mapConnectionType gives for null, comes
        // back as UNINITIALIZED. So mapConnectionType(null) round-trips to UNINITIALIZED, not to
        // null.
        ConnectionMode result = ConnectionMode.UNINITIALIZED;

        switch (connTypeCode) {
            case 1:
                result = ConnectionMode.OS_CONN;
                break;

            case 2:
                result = ConnectionMode.USER_CONN;
                break;

            case 3:
                result = ConnectionMode.AUTO_CONN;
                break;

            case 4:
                result = ConnectionMode.FORCED_CONN;
                break;
        }

        return result;
    }


    /**
     * Returns the WifiManager constant's own name for the five known states and an empty string
     * for any other int, so an unknown state prints as nothing rather than a number.
     */
    static String wifiStateName(int wifiState) {
        String name = "";
        // The WifiManager state fields are compile-time int constants, which is what allows them
        // to be used as case labels.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                name = "WIFI_STATE_DISABLING";
                break;

            case WifiManager.WIFI_STATE_DISABLED:
                name = "WIFI_STATE_DISABLED";
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                name = "WIFI_STATE_ENABLING";
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                name = "WIFI_STATE_ENABLED";
                break;

            case WifiManager.WIFI_STATE_UNKNOWN:
                name = "WIFI_STATE_UNKNOWN";
                break;
        }
        return name;
    }

}
