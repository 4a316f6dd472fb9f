package com.sollevel.notification;

/**
 * Base of the app's notification handlers (NotificationHandler). It declares nothing of its own:
 * no SDK code calls a member through this type.
 */
public interface NotificationListener
{
}
