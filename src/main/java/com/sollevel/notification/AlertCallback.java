package com.sollevel.notification;

/**
 * Callback passed along with alerts and notifications.
 */
public interface AlertCallback {
}
