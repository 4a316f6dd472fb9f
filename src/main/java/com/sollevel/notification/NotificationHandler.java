/*
 * Declares the callbacks a notification component must provide beyond NotificationListener:
 * reacting to account and provisioning states, showing and dismissing alerts and numbered
 * notifications with an AlertCallback, approving a WlanNetwork before connecting, and supplying a
 * notifications version, dependent partner files and hotspot database deletion. Nothing here has
 * behaviour; implementations decide every result.
 */
package com.sollevel.notification;

import android.content.Context;
import android.content.Intent;

import com.sollevel.conn.wlan.WlanNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface to handle the different type of notifications
 */
public interface NotificationHandler extends NotificationListener {
    void handleDeactivated();
    void handleUserSuspendedInDeactivated();
    Intent handleUserSuspendedInActivated();
    void handleEmailAddressRequired(ArrayList<String> emailAddress);
    void handleAcaSucceeded();
    Intent makeAcaEmaVerifiedScreenIntent(ArrayList<String> emailAddress);
    boolean showAlert(String alertTitle, AlertCallback callback);
    void dismissAlert(String messageKey);
    void handleRoamServerUser();
    void handleUpdate();
    boolean handlePreConnectEvent(WlanNetwork network);
    void handleNotifications();
    void handleProvisionDeactivated();
    String getNotificationsVersion();
    List<String> getDependentPartnerFiles(String name, List<String> files);
    void deleteHotspotDb(Context context);
    void showNotification(int notificationId, String notificationText, AlertCallback callback);
}
