/*
 * String constants shared by the AmIOn check and the login states' HTTP clients. Because they are
 * compile-time constants, the compiler copies their values into the classes that read them, so
 * changing one means rebuilding those classes too.
 */
package com.sollevel.util;

/**
 * Fixed values of the AmIOn (internet reachability) check and of the HTTP clients the login states
 * create.
 */
public final class AmIOnConstants
{
    /**
     * User agent of the AmIOn requests; AmIOnEntry.getUserAgent returns it.
     */
    public static final String USER_AGENT = "OpenMobile-AmIOn/1.0";

    /**
     * A browser user agent, for checks that must look like a browser to the gateway.
     */
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

    /**
     * Match type of an entry that gives none: the response body must contain the expected text.
     */
    public static final String DEFAULT_MATCH_TYPE = "contains";

    /**
     * Names the HTTP clients of the FHIS login are created under.
     */
    public static final String HTTP_CLIENT_ID = "OM.AmIOn.HttpClient";

    /**
     * Names the HTTP clients of the GIS lookup and logout are created under.
     */
    public static final String HTTP_CLIENT_CONTEXT = "OM.AmIOn.HttpContext";

    /**
     * Names the HTTP client of the log upload.
     */
    public static final String BASE_URL = "OM.LogUpload";

    /**
     * Private and empty, so the class is never instantiated; being final, it cannot be subclassed
     * either.
     */
    private AmIOnConstants()
    {
    }
}
