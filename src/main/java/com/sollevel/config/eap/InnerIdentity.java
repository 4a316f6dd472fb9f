/*
 * Holds an inner EAP identity string exactly as given and returns it unchanged from toString.
 */
package com.sollevel.config.eap;

/**
 * The inner EAP identity of a directory record, as written in the directory, for example
 * "{user}@{domain}".
 */
public class InnerIdentity
{
    private final String identity;

    public InnerIdentity(String identity)
    {
        this.identity = identity;
    }

    @Override
    public String toString()
    {
        return identity;
    }
}
