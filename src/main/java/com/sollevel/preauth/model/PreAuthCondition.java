/*
 * A bare data holder whose fields stay null unless set. Which fields are used depends on type, so
 * state and expression stay null for a regex condition.
 */
package com.sollevel.preauth.model;

/**
 * A named test on a gateway landing page, read from the pre-auth section of profile.xml:
 * {@code <condition name="c1" type="regex" value="Terms of use"/>} or
 * {@code <condition name="c2" type="xpath" expression="//form[@id='login']" state="exists"/>}.
 * A regex condition holds when value is found in the page. An xpath condition holds when the
 * node exists (state "exists") or exists with text value (state "matches").
 */
public class PreAuthCondition
{
    /**
     * The name an action's passCriteria refers to, such as c1 in "c1.AND.c2".
     */
    public String name;
    /** "regex" or "xpath" */
    public String type;
    /** the regular expression, or the node text for state "matches" */
    public String value;
    /** "exists" or "matches" (xpath only) */
    public String state;
    /** the XPath expression (xpath only) */
    public String expression;
}
