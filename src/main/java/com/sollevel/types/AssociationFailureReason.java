/*
 * Three failure kinds: two during EAP authentication and one at address assignment.
 */
package com.sollevel.types;

/**
 * Why joining a Wi-Fi network failed before any login.
 */
public enum AssociationFailureReason
{
    EAP_AUTHENTICATION_FAILURE,
    EAP_CERTIFICATE_FAILURE,
    FAILED_TO_OBTAIN_IP
}
