/*
 * The two outcomes of the pre-authentication check: leave the network or keep it.
 */
package com.sollevel.types;

/**
 * Outcome of the pre-authentication check of a network: disconnect from it, or stay associated
 * and go on.
 */
public enum PreAuthResult
{
    DISCONNECT,
    ASSOCIATE
}
