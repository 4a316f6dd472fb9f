/*
 * An immutable pair of a directory's user-name format and its USID flag, kept as given. Nothing
 * here checks or interprets the format string.
 */
package com.sollevel.config;

/**
 * How the networks of one directory authenticate: the format of the user name they take and
 * whether a unique session id (USID) is added to it. Read from the same
 * {@code <directory .../>} element of profile.xml as its {@link DirectoryEntry}
 * (attributes authFormat and usid).
 */
public class DirectoryRecord
{
    private final String authFormat;
    private final boolean usidEnabled;

    /**
     * Takes the flag already converted to a boolean, so parsing the usid attribute text is done by
     * whoever builds the record.
     */
    public DirectoryRecord(String authFormat, boolean usidEnabled)
    {
        this.authFormat = authFormat;
        this.usidEnabled = usidEnabled;
    }

    public String getAuthFormat()
    {
        return authFormat;
    }

    public boolean isUsidEnabled()
    {
        return usidEnabled;
    }
}
