/*
 * The constant names stand as written, including mixed-case Other, and valueOf accepts only that
 * exact spelling.
 */
package com.sollevel.types;

/**
 * Captive-portal and network login methods: GIS (the XML smart-client protocol) and its GC, CG and
 * FLT1 (in-flight) variants, DS (Devicescape), FHIS (form-based login read from the login page),
 * X8021 (802.1X/EAP, no portal login) and Other.
 */
public enum AuthMethod
{
    GIS,
    GC,
    CG,
    FLT1,
    DS,
    FHIS,
    X8021,
    Other
}
