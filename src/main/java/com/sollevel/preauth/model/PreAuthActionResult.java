/*
 * Both flags start false, so a result nobody fills in means not handled and login allowed.
 */
package com.sollevel.preauth.model;

/**
 * Outcome of running a pre-auth action: whether the command was carried out, and whether the
 * login must not start afterwards.
 */
public class PreAuthActionResult
{
    public boolean handled = false;
    public boolean blockLogin = false;
}
