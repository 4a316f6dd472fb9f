package com.sollevel.events;

/**
 * The user has reacted to a login-failure notification, so the SDK stops waiting to disconnect.
 */
public class OMUserNotifiedEvent extends OMEvent
{
}
