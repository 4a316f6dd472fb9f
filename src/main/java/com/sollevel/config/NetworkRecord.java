/*
 * A mutable bean describing one way to log in to a network. It is filled field by field through
 * setters and then read for matching and login. Several setters normalise text input: supported
 * lists go through ConfigManager.split, and the ISEEL and broadcast flags are parsed from strings.
 * The ISEEL flag is also combined with the profile, and the password mode is chosen from the
 * activation settings. getAuthInfo and the sorted list strings give canonical text forms, since
 * the class does not override equals.
 */
package com.sollevel.config;

import com.sollevel.config.eap.InnerIdentity;
import com.sollevel.config.eap.OuterIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One directory record: how to log in to a network of a directory. WifiNetworkHelper builds it
 * from a row of the Wi-Fi database, which DirectoryXmlParser filled from a
 * {@code <network .../>} element of a directory file. Lists (supported prefixes and suffixes)
 * are comma separated.
 */
public class NetworkRecord
{
    /** Where the record comes from */
    public enum RecordSource
    {
        /**
         * The enum has a single value, so a record's source is either DIRECTORY or null when
         * setSource was never called.
         */
        DIRECTORY
    }

    /** How the password of the record is obtained */
    public enum PasswordMode
    {
        /** The stored password of the user */
        StaticPwd,
        /** A one-time password derived from the secret given at activation */
        DynPwd
    }

    /**
     * EAP settings of a record (WPA enterprise networks).
     */
    public static class EapConfig
    {
        private final String protocol;
        private final OuterIdentity outerIdentity;

        /**
         * Only the protocol and the outer identity are kept; nothing reads the others.
         *
         * @param account                  the account the credentials belong to
         * @param protocol                 the outer tunnel protocol, for example PEAP or TTLS
         * @param authMethod               the authentication method of the record
         * @param innerIdentity            the identity sent inside the tunnel
         * @param outerIdentity            the anonymous identity and where it comes from
         * @param serverNameList           the server names the certificate may carry
         * @param trustedCertAuthorityList the trusted certificate authorities
         * @param caCertificatePath        the path of the CA certificate file shipped with the profile
         * @param validateServerCert       whether the server certificate is checked
         */
        public EapConfig(String account, String protocol, String authMethod, InnerIdentity innerIdentity, OuterIdentity outerIdentity,
                String serverNameList, String trustedCertAuthorityList, String caCertificatePath, boolean validateServerCert)
        {
            this.protocol = protocol;
            this.outerIdentity = outerIdentity;
        }
    }

    /**
     * String fields stay null until their setter runs. getAuthInfo maps a null prefix, suffix or
     * method to empty text, but the getters return null as is.
     */
    private String ssid;
    private String prefix;
    private String suffix;
    private String authMethod;
    private String securityMode;
    private String securityKey;
    /**
     * Defaults to 0, the same value DirectoryXmlParser uses when the priority attribute is
     * missing.
     */
    private int priority;
    private String directoryId;
    private RecordSource source;
    private EapConfig eapConfig;
    /**
     * Both start empty, so the sorted representations give empty text before any setter runs. The
     * setters replace the list rather than add to it.
     */
    private List<String> supportedPrefixList = new ArrayList<String>();
    private List<String> supportedSuffixList = new ArrayList<String>();
    private boolean iseelEnabled;
    /**
     * StaticPwd until setPasswordMode decides otherwise.
     */
    private PasswordMode passwordMode = PasswordMode.StaticPwd;
    /**
     * A record counts as broadcast until setBroadcast reads an explicit "false".
     */
    private boolean broadcast = true;

    /**
     * Sorts a copy, so the stored list keeps its order. For [b, a, c] the result is "a,b,c", and
     * an empty list gives empty text. Commas inside items are not escaped.
     */
    private static String sortedList(List<String> list)
    {
        List<String> sorted = new ArrayList<String>(list);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String item : sorted)
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public String getSsid()
    {
        return ssid;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

    public String getAuthMethod()
    {
        return authMethod;
    }

    public void setAuthMethod(String authMethod)
    {
        this.authMethod = authMethod;
    }

    public void setSecurityMode(String securityMode)
    {
        this.securityMode = securityMode;
    }

    public String getSecurityKey()
    {
        return securityKey;
    }

    public void setSecurityKey(String securityKey)
    {
        this.securityKey = securityKey;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public String getDirectoryId()
    {
        return directoryId;
    }

    public void setDirectoryId(String directoryId)
    {
        this.directoryId = directoryId;
    }

    public void setSource(RecordSource source)
    {
        this.source = source;
    }

    public void setEapConfig(EapConfig eapConfig)
    {
        this.eapConfig = eapConfig;
    }

    /**
     * Whether the URLs the gateway returns are used as they are. Nothing reads it, so it is not
     * kept.
     */
    public void setGatewayReturnedURLFlag(String flag)
    {
    }

    /**
     * The page opened after a successful connection. Nothing reads it, so it is not kept.
     */
    public void setLocalContentURL(String localContentURL)
    {
    }

    public void setSupportedPrefixList(String list)
    {
        // The new list comes entirely from ConfigManager.split, so its handling of empty or null
        // text decides what the sorted string shows.
        this.supportedPrefixList = ConfigManager.split(list);
    }

    public void setSupportedSuffixList(String list)
    {
        this.supportedSuffixList = ConfigManager.split(list);
    }

    /**
     * The supported prefixes sorted and joined with commas, so two records with the same
     * prefixes in another order compare equal.
     */
    public String getSortedPrefixListStrRepresentation()
    {
        return sortedList(supportedPrefixList);
    }

    public String getSortedSuffixListStrRepresentation()
    {
        return sortedList(supportedSuffixList);
    }

    /**
     * Nothing reads it, so it is not kept.
     */
    public void setCommonRateSelector(String commonRateSelector)
    {
    }

    public boolean isISEELEnabled()
    {
        return iseelEnabled;
    }

    /**
     * ISEEL (encrypted password) login is used for this record only when its directory row says
     * "true" and the profile turns ISEEL on.
     */
    public void setISEELEnabled(ConfigManager configManager, String iseelEnabled)
    {
        // Example: "TRUE" with ISEEL on in the profile gives true. A null configManager, ISEEL
        // off, or any text other than "true" gives false. The profile is read only here, so a
        // later profile change is seen only when the setter runs again.
        this.iseelEnabled = "true".equalsIgnoreCase(iseelEnabled) && configManager != null && configManager.isISEELEnabled();
    }

    public PasswordMode getPasswordMode()
    {
        return passwordMode;
    }

    /**
     * A one-time password is used when activation gave the secret it is derived from; otherwise
     * the stored password.
     */
    public void setPasswordMode(ActivationSettings settings)
    {
        // Null settings fall back to StaticPwd, so a record built before activation uses the
        // stored password.
        this.passwordMode = (settings != null && settings.canDoDynamicPasswordAuth()) ? PasswordMode.DynPwd : PasswordMode.StaticPwd;
    }

    /**
     * Only "false" (any case) marks a hidden network; anything else is a broadcast one.
     */
    public void setBroadcast(String broadcast)
    {
        // Example: "no", "0", "" and null all give true.
        this.broadcast = !"false".equalsIgnoreCase(broadcast);
    }

    /**
     * The parts that decide how the login is made: prefix, suffix and method, for example
     * "IPASS/|@example.com|GIS".
     */
    public String getAuthInfo()
    {
        // Null parts become empty, so a record whose only set field is the method "GIS" gives
        // "||GIS".
        return String.format("%s|%s|%s", prefix == null ? "" : prefix, suffix == null ? "" : suffix, authMethod == null ? "" : authMethod);
    }

    @Override
    public String toString()
    {
        // The security key and the supported lists are left out of this text. source prints "null"
        // when setSource was not called.
        return String.format("NetworkRecord[ssid=%s dir=%s priority=%d auth=%s security=%s source=%s broadcast=%b]", ssid, directoryId,
                priority, getAuthInfo(), securityMode, source, broadcast);
    }
}
