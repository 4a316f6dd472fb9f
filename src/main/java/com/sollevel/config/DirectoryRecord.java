package com.sollevel.config;

/**
 * How the networks of one directory authenticate: the format of the user name they take and
 * whether a unique session id (USID) is added to it. Read from the same
 * {@code <directory .../>} element of profile.xml as its {@link DirectoryEntry}
 * (attributes authFormat and usid).
 */
public class DirectoryRecord
{
    private final DirectoryEntry entry;
    private final String authFormat;
    private final boolean usidEnabled;

    public DirectoryRecord(DirectoryEntry entry, String authFormat, boolean usidEnabled)
    {
        this.entry = entry;
        this.authFormat = authFormat;
        this.usidEnabled = usidEnabled;
    }

    public String getId()
    {
        return entry.getId();
    }

    public DirectoryEntry getEntry()
    {
        return entry;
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
