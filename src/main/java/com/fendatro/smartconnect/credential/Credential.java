/*
 * Immutable login holder: the constructor stores the user name, password, domain and prefix as
 * given, and each getter returns its field unchanged.
 */
package com.fendatro.smartconnect.credential;

/**
 * A user's login for credential ("email") activation: user name, password, and the optional
 * domain and prefix. ActivationManager sends the user name as user@domain when a domain is set.
 */
public class Credential {

    private final String userName;

    private final String password;

    private final String domain;

    private final String prefix;

    /**
     * No value is checked or trimmed, so empty and null strings are kept exactly as passed.
     */
    public Credential(String userName, String password, String domain, String prefix) {
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.prefix = prefix;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getPrefix() {
        return prefix;
    }
}
