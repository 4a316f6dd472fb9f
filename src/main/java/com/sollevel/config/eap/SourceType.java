package com.sollevel.config.eap;

/**
 * Where the outer (anonymous) EAP identity comes from.
 */
public enum SourceType
{
    /** The identity is the one defined in the directory */
    DEFINED_SOURCE,
    /** The identity is built from the user's own credentials */
    USER_SPECIFIED
}
