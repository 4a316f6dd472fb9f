package com.sollevel.events;

/**
 * The reply to OMPreLoginEvent: the user (or the app) agrees to the login, and the waiting login
 * goes on.
 */
public class OMLoginEvent extends OMEvent
{
}
