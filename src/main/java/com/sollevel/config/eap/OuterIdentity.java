/*
 * Pairs an outer EAP identity string with its SourceType and prints both as one string for logs
 * and messages.
 */
package com.sollevel.config.eap;

/**
 * The outer (anonymous) EAP identity of a directory record and where it comes from. The source is
 * null when the directory does not say.
 */
public class OuterIdentity
{
    private final SourceType sourceType;
    private final String identity;

    public OuterIdentity(SourceType sourceType, String identity)
    {
        this.sourceType = sourceType;
        this.identity = identity;
    }

    @Override
    public String toString()
    {
        return String.format("%s(%s)", identity, sourceType);
    }
}
