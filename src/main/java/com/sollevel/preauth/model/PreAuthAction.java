/*
 * A plain data holder built once per parsed action. The constructor stores the raw strings and
 * puts the command name in three places: the Command object, its action alias and Details. Nothing
 * here checks the strings, and passCriteria is kept unsplit.
 */
package com.sollevel.preauth.model;

/**
 * What to do on a network whose landing page satisfies passCriteria, read from profile.xml:
 * {@code <action passCriteria="c1.AND.c2" command="useAuth" value="GIS" nextCommand=""/>}.
 * passCriteria names conditions joined by operators with dots. The commands are useAuth (value
 * names the auth method to keep), blacklist and showNotification (value is the text shown, then
 * nextCommand: disconnectNetwork, stayAssociatedToNetwork or proceedToLogin).
 */
public class PreAuthAction
{
    /** The command of an action, by name */
    public static class Command
    {
        public String name;

        public Command(String name)
        {
            this.name = name;
        }
    }

    /** The command with its argument and follow-up */
    public static class Details
    {
        public String command;
        public String value;
        public String nextCommand;
    }

    public String passCriteria;
    /** The command to run */
    public Command command;
    /** The action taken on the network; the same command as {@link #command} */
    public Command action;
    public Details details;

    public PreAuthAction(String passCriteria, String command, String value, String nextCommand)
    {
        this.passCriteria = passCriteria;
        this.command = new Command(command);
        // Both fields point to the same object, so changing command.name also changes action.name.
        this.action = this.command;
        this.details = new Details();
        // Details holds the command name as a separate string, so changing Command.name later does
        // not change details.command.
        this.details.command = command;
        this.details.value = value;
        this.details.nextCommand = nextCommand;
    }
}
