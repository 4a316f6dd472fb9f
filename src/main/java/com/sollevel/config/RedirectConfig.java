/*
 * Keeps the set of targets whose redirects are followed. Setting a target twice or removing an
 * absent one changes nothing further, and the last call for a target wins.
 */
package com.sollevel.config;

import java.util.EnumSet;

/**
 * Which requests of one SSID follow HTTP redirects by themselves. Read from the policy, for
 * example {@code <redirect target="AM_I_ON" enabled="true"/>}. A target that is not listed does
 * not follow redirects.
 */
public class RedirectConfig
{
    public enum Target
    {
        /** The am-i-on internet check */
        AM_I_ON
    }

    /**
     * The set starts empty, which is why an unlisted target reports false.
     */
    private final EnumSet<Target> enabledTargets = EnumSet.noneOf(Target.class);

    public void setEnabled(Target target, boolean enabled)
    {
        if (enabled)
        {
            enabledTargets.add(target);
        }
        else
        {
            enabledTargets.remove(target);
        }
    }

    public boolean isEnabled(Target target)
    {
        return enabledTargets.contains(target);
    }
}
