/*
 * Two constants that tell an already-online connection from one that needed a login.
 */
package com.sollevel.types;

/**
 * Why a connection counts as online: the AmIOn check passed without a login, or a login succeeded.
 */
public enum ConnectSuccessReason
{
    AM_I_ON,
    LOGIN_SUCCESS
}
