/*
 * An immutable holder for one directory listed by the profile. All five strings are kept exactly
 * as given, with no null check or parsing. The version stays one string; splitting it on the
 * delimiter is left to the caller.
 */
package com.sollevel.config;

/**
 * One directory file of the profile: its id, the name of its XML file in the profile directory,
 * its version, the delimiter of the parts of that version and its geographic region. Listed in
 * profile.xml as
 * {@code <directory id="1001" fileName="directory_1001.xml" version="12.3" delimiter="." geoRegion="EU" .../>}
 * and kept in the directory_data table of the Wi-Fi database.
 */
public class DirectoryEntry
{
    private final String id;
    private final String fileName;
    private final String version;
    private final String delimiter;
    private final String geoRegion;

    /**
     * Any argument may be null. The getters and toString then return or print it as "null".
     */
    public DirectoryEntry(String id, String fileName, String version, String delimiter, String geoRegion)
    {
        this.id = id;
        this.fileName = fileName;
        this.version = version;
        this.delimiter = delimiter;
        this.geoRegion = geoRegion;
    }

    public String getId()
    {
        return id;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getVersion()
    {
        return version;
    }

    public String getDelimiter()
    {
        return delimiter;
    }

    public String getGeoRegion()
    {
        return geoRegion;
    }

    @Override
    public String toString()
    {
        // The delimiter is left out of the text. For the example entry this gives "directory 1001
        // file=directory_1001.xml version=12.3 region=EU".
        return String.format("directory %s file=%s version=%s region=%s", id, fileName, version, geoRegion);
    }
}
