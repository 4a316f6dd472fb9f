/*
 * Streams a directory file with an XmlPullParser and turns each network element into one row
 * through WifiNetworkHelper.insert. Callers set the directory id and the certificate directory
 * first, because readNetwork reads both fields for every row. Both stay set across calls, so one
 * parser can read several files in turn. readXML walks the events and hands each network start tag
 * to readNetwork. readNetwork reads the attributes, consumes the children up to the matching end
 * tag and returns the result of insert.
 */
package com.sollevel.config;

import android.util.Xml;

import com.sollevel.storage.WifiNetworkHelper;
import com.sollevel.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a directory file and stores each of its networks in the Wi-Fi database, tagged with the
 * directory id. The file is a list of network elements:
 *
 * <pre>
 * &lt;directory&gt;
 *   &lt;network ssid="CafeNet" priority="1" authMethod="GIS" securityMode="1" prefix="IPASS/" suffix="@example.com"/&gt;
 *   &lt;network priority="2" authMethod="GIS" securityMode="1"&gt;
 *     &lt;wildcard&gt;Airport-.*&lt;/wildcard&gt;
 *   &lt;/network&gt;
 * &lt;/directory&gt;
 * </pre>
 *
 * A network with wildcard children matches every SSID one of its patterns (a regular expression
 * over the whole SSID) matches. The other attributes, all optional: securityKey, broadcast
 * (default "true"), protocol, innerIdentity, outerIdentity, outerIdentitySource (DEFINED_SOURCE
 * or USER_SPECIFIED), account, caCertificate (a file under the profile's Custom directory),
 * validateServerCert, serverNames, trustedCAs, gatewayReturnedUrl, postConnectUrl, inpr,
 * supportedPrefixes, supportedSuffixes, commonRateSelector and iseel.
 */
public class DirectoryXmlParser
{
    private static final String TAG = "OM.DirectoryXmlParser";

    private final WifiNetworkHelper helper;
    /**
     * Null until setDirectoryID is called. Rows read before then are inserted with null and logged
     * as "null".
     */
    private String directoryId;
    /**
     * When null, the caCertificate attribute is stored as written, with no directory in front.
     */
    private String certificatePath;

    public DirectoryXmlParser(WifiNetworkHelper helper)
    {
        this.helper = helper;
    }

    /**
     * The id every record read next is tagged with.
     */
    public void setDirectoryID(String directoryId)
    {
        this.directoryId = directoryId;
    }

    /**
     * The directory that holds the CA certificates the records name.
     */
    public void setCertificatePath(String certificatePath)
    {
        this.certificatePath = certificatePath;
    }

    /**
     * Stores every network of the stream, in one transaction: when the file is broken, none of
     * its networks are kept and the error is thrown.
     */
    public void readXML(InputStream in) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);

        // Counts only rows whose insert returned true, so the logged total can be lower than the
        // number of network elements.
        int count = 0;
        // setTransactionSuccessful is reached only when the loop ends without any exception,
        // including runtime ones such as NumberFormatException. endTransaction in finally then
        // commits or rolls back.
        helper.beginTransaction();
        try
        {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                // Network start tags are acted on at any depth, and the root element's name is not
                // checked. readNetwork leaves the parser on the network's end tag, so next moves
                // past it.
                if (event == XmlPullParser.START_TAG && "network".equals(parser.getName()))
                {
                    if (readNetwork(parser))
                    {
                        count++;
                    }
                }
                event = parser.next();
            }
            helper.setTransactionSuccessful();
        }
        finally
        {
            helper.endTransaction();
        }
        Logger.i(TAG, String.format("directory %s: %d networks stored", directoryId, count));
    }

    /**
     * Only a missing attribute falls back to def. An attribute present with an empty value stays
     * empty, so broadcast="" does not become "true".
     */
    private static String attr(XmlPullParser parser, String name, String def)
    {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : value;
    }

    /**
     * Reads one network element, with its wildcard children, and inserts it.
     */
    private boolean readNetwork(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String ssid = attr(parser, "ssid", "");
        // A missing priority becomes 0 and spaces are trimmed. A non-numeric value throws, which
        // aborts the whole file and rolls back its transaction.
        int priority = Integer.parseInt(attr(parser, "priority", "0").trim());
        String caCertificate = attr(parser, "caCertificate", "");
        String caCertificatePath = caCertificate;
        // Example: certificatePath "/x/Custom" and caCertificate "ca.pem" give "/x/Custom/ca.pem".
        // An empty attribute stays empty instead of becoming the bare directory.
        if (caCertificate.length() > 0 && certificatePath != null)
        {
            caCertificatePath = certificatePath + "/" + caCertificate;
        }

        String prefix = attr(parser, "prefix", "");
        String suffix = attr(parser, "suffix", "");
        String authMethod = attr(parser, "authMethod", "");
        String securityMode = attr(parser, "securityMode", "");
        String securityKey = attr(parser, "securityKey", "");
        String protocol = attr(parser, "protocol", "");
        String innerIdentity = attr(parser, "innerIdentity", "");
        String outerIdentity = attr(parser, "outerIdentity", "");
        String outerIdentitySource = attr(parser, "outerIdentitySource", "");
        String validateServerCert = attr(parser, "validateServerCert", "");
        String gatewayReturnedUrl = attr(parser, "gatewayReturnedUrl", "");
        String postConnectUrl = attr(parser, "postConnectUrl", "");
        String inpr = attr(parser, "inpr", "");
        String supportedPrefixes = attr(parser, "supportedPrefixes", "");
        String supportedSuffixes = attr(parser, "supportedSuffixes", "");
        String commonRateSelector = attr(parser, "commonRateSelector", "");
        String iseel = attr(parser, "iseel", "");
        String broadcast = attr(parser, "broadcast", "true");
        String serverNames = attr(parser, "serverNames", "");
        String trustedCAs = attr(parser, "trustedCAs", "");
        String account = attr(parser, "account", "");

        // Blank patterns are dropped. A network whose wildcard elements are all blank is therefore
        // inserted as a plain SSID record with the wildcard flag false.
        List<String> wildcards = new ArrayList<String>();
        // The depth of the network start tag identifies its matching end tag. Nested elements end
        // deeper, so the loop stops exactly at this network's close or at the end of the document.
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth) && event != XmlPullParser.END_DOCUMENT)
        {
            if (event == XmlPullParser.START_TAG && "wildcard".equals(parser.getName()))
            {
                // nextText leaves the parser on the wildcard's end tag. It throws if the wildcard
                // holds child elements.
                String pattern = parser.nextText().trim();
                if (pattern.length() > 0)
                {
                    wildcards.add(pattern);
                }
            }
            event = parser.next();
        }

        // The outer identity's source is stored in the outer tunnel credential type column,
        // where WifiNetworkHelper reads it back.
        return helper.insert(priority, ssid, prefix, suffix, authMethod, securityMode, securityKey, directoryId, protocol, innerIdentity,
                outerIdentity, outerIdentitySource, caCertificatePath, validateServerCert, gatewayReturnedUrl, postConnectUrl, inpr,
                supportedPrefixes, supportedSuffixes, commonRateSelector, iseel, !wildcards.isEmpty(), wildcards, broadcast, serverNames,
                trustedCAs, account);
    }
}
