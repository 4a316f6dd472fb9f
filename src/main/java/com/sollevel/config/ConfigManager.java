/*
 * Parses profile.xml, and policy.xml when present, into the fields, lists and maps of one
 * ConfigManager; the getters then only read these. Loading runs load or loadDefault, which open
 * the streams and always close them. Both then call parse, which reads the profile with
 * readProfile and the policy with readPolicy and sets valid from the profile id. The active
 * instance is a synchronized static cached until reload clears it, and getActiveNetworkPolicy
 * reads its policies without loading anything. A parse error anywhere only logs and clears valid,
 * so isValid tells callers whether the values are complete.
 */
package com.sollevel.config;

import android.content.Context;

import com.sollevel.config.timeout.TimeoutConfig;
import com.sollevel.config.timeout.TimeoutType;
import com.sollevel.preauth.model.PreAuthAction;
import com.sollevel.preauth.model.PreAuthCondition;
import com.sollevel.preauth.model.PreAuthNetwork;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The profile the SDK works with, read from two XML files of a profile directory:
 *
 * profile.xml: the profile and company ids, the service URLs, the am-i-on check, the directory
 * files and the pre-auth definitions;
 *
 * policy.xml: the per-SSID service policy, read through ServiceConfig.
 *
 * getInstance reads the active profile from the private directory "Profile". Before any profile
 * has been downloaded it falls back to the default one shipped in the app's assets
 * (assets/Profile/profile.xml and policy.xml), whose service addresses the system properties
 * sleek.sdk.activation.url, sleek.sdk.logservice.url, sleek.sdk.sqm.url and sleek.sdk.amion.url
 * replace when set. getUpdateInstance reads the profile just
 * downloaded into "Profile_update", afresh on every call. The samples in src/test/resources/config
 * show the format.
 */
public class ConfigManager
{
    private static final String TAG = "OM.ConfigManager";

    public static final String PROFILE_DIR = "Profile";
    public static final String UPDATE_DIR = "Profile_update";
    public static final String PROFILE_FILE = "profile.xml";
    public static final String POLICY_FILE = "policy.xml";

    /**
     * Policy of one SSID, from {@code <network ssid="...">} in policy.xml.
     */
    static class NetworkPolicy
    {
        final Map<TimeoutType, TimeoutConfig> timeouts = new EnumMap<TimeoutType, TimeoutConfig>(TimeoutType.class);
        final RedirectConfig redirect = new RedirectConfig();
        final InflightUrlMap urlMap = new InflightUrlMap();
        final Set<Integer> amIOnRequiredCodes = new HashSet<Integer>();
        String[] tlsProtocols;
        boolean roaming;
        boolean allowInsecureLogin;
        String fhisConfig;
    }

    /**
     * The cached active profile: null until the first getInstance call, and null again after
     * reload.
     */
    private static ConfigManager instance;

    /**
     * Set only by parse, so it also stays false when load never got as far as parsing.
     */
    private boolean valid = false;
    private String profileId;
    private String profileVersion;
    private String companyId;
    private String platform;
    private boolean betaCustomer;
    private boolean iseelEnabled;
    private String sdkActivationServerUrl;
    private String logServiceUrl;
    private String sqmConnectionQualityUrl;
    private String amIOnUrl;
    private final ArrayList<AmIOnEntry> amIOnList = new ArrayList<AmIOnEntry>();
    private final List<DirectoryEntry> directoryXmlList = new ArrayList<DirectoryEntry>();
    /**
     * directoryXmlList and directoryList are filled in step, one entry and one record per
     * directory element, so equal indexes describe the same directory. directoryRecords maps the
     * same records by directory id.
     */
    private final Map<String, DirectoryRecord> directoryRecords = new HashMap<String, DirectoryRecord>();
    private final List<DirectoryRecord> directoryList = new ArrayList<DirectoryRecord>();
    private final Map<String, PreAuthCondition> preAuthConditions = new HashMap<String, PreAuthCondition>();
    private final Map<String, PreAuthNetwork> preAuthNetworks = new HashMap<String, PreAuthNetwork>();
    private final Map<String, NetworkPolicy> policies = new HashMap<String, NetworkPolicy>();

    private ConfigManager()
    {
    }

    /**
     * The active profile. Read once, and again after ProfileDataManager made a new profile
     * active.
     */
    public static synchronized ConfigManager getInstance(Context context)
    {
        // The instance is cached even when its profile failed to parse, so a bad profile is not
        // read again until reload is called.
        if (instance == null)
        {
            ConfigManager cm = new ConfigManager();
            File dir = context.getDir(PROFILE_DIR, Context.MODE_PRIVATE);
            // Only profile.xml decides which source is used: a Profile directory holding
            // policy.xml alone still falls back to the assets.
            if (new File(dir, PROFILE_FILE).exists())
            {
                cm.load(dir);
            }
            else
            {
                cm.loadDefault(context);
            }
            instance = cm;
        }
        return instance;
    }

    /**
     * The profile in "Profile_update", read from its files on every call.
     */
    public static ConfigManager getUpdateInstance(Context context)
    {
        // Neither cached nor synchronized: each call builds a separate instance and leaves the
        // active one untouched. With no profile.xml in the directory, the result has isValid
        // false.
        ConfigManager cm = new ConfigManager();
        cm.load(context.getDir(UPDATE_DIR, Context.MODE_PRIVATE));
        return cm;
    }

    /**
     * Drops the active profile, so the next getInstance reads "Profile" again.
     */
    public static synchronized void reload()
    {
        instance = null;
    }

    /**
     * The policy of an SSID in the active profile, or null when it has none or no profile is
     * loaded.
     */
    static synchronized NetworkPolicy getActiveNetworkPolicy(String ssid)
    {
        // Does not trigger a load, so before the first getInstance call, or after reload, every
        // SSID gets null.
        return (instance == null || ssid == null) ? null : instance.policies.get(ssid);
    }

    private void load(File dir)
    {
        InputStream profile = null;
        InputStream policy = null;
        try
        {
            // A missing profile.xml throws FileNotFoundException here, which is an IOException, so
            // the catch logs it and parse never runs.
            profile = new FileInputStream(new File(dir, PROFILE_FILE));
            File policyFile = new File(dir, POLICY_FILE);
            // policy.xml is optional; when its stream is null, parse skips readPolicy.
            if (policyFile.exists())
            {
                policy = new FileInputStream(policyFile);
            }
            parse(profile, policy);
        }
        catch (IOException e)
        {
            Logger.e(TAG, String.format("no profile in %s: %s", dir, e.getMessage()));
        }
        finally
        {
            // close tolerates null, so a stream that was never opened is simply skipped.
            close(profile);
            close(policy);
        }
    }

    private void loadDefault(Context context)
    {
        InputStream profile = null;
        InputStream policy = null;
        try
        {
            profile = context.getAssets().open(PROFILE_DIR + "/" + PROFILE_FILE);
            // A missing policy asset is not an error: policy stays null and the profile is parsed
            // on its own.
            try
            {
                policy = context.getAssets().open(PROFILE_DIR + "/" + POLICY_FILE);
            }
            catch (IOException e)
            {
                policy = null;
            }
            parse(profile, policy);
            // A run points the default profile's services at this machine, as sleek.backend.url does the app's backend.
            sdkActivationServerUrl = System.getProperty("sleek.sdk.activation.url", sdkActivationServerUrl);
            logServiceUrl = System.getProperty("sleek.sdk.logservice.url", logServiceUrl);
            sqmConnectionQualityUrl = System.getProperty("sleek.sdk.sqm.url", sqmConnectionQualityUrl);
            amIOnUrl = System.getProperty("sleek.sdk.amion.url", amIOnUrl);
        }
        catch (IOException e)
        {
            Logger.i(TAG, "no profile downloaded and no default profile in assets");
        }
        finally
        {
            close(profile);
            close(policy);
        }
    }

    /**
     * Logs a close failure instead of throwing it, so a failure closing the first stream cannot
     * stop the second from being closed.
     */
    private static void close(InputStream stream)
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void parse(InputStream profile, InputStream policy)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element root = factory.newDocumentBuilder().parse(profile).getDocumentElement();
            readProfile(root);
            if (policy != null)
            {
                Document policyDoc = factory.newDocumentBuilder().parse(policy);
                readPolicy(policyDoc.getDocumentElement());
            }
            // Validity depends only on a non-empty profile id; missing URLs or directories do not
            // make the profile invalid.
            valid = !StringUtils.isNullOrEmpty(profileId);
            Logger.i(TAG, String.format("profile %s version %s loaded, %d directories", profileId, profileVersion, directoryXmlList.size()));
        }
        catch (Exception e)
        {
            // Every failure ends up here, including a bad number or an unknown enum name in
            // policy.xml. Fields read before the failure keep their values, but valid is false.
            Logger.e(TAG, "invalid profile: " + e.getMessage());
            valid = false;
        }
    }

    private static String attr(Element e, String name)
    {
        // DOM's getAttribute returns the empty string for a missing attribute, so hasAttribute is
        // checked first to return null instead. boolAttr and the pre-auth network fields call
        // getAttribute directly and get empty strings.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static boolean boolAttr(Element e, String name)
    {
        // Only "true", in any letter case, gives true; a missing attribute reads as empty and
        // gives false, as do "yes" and "1".
        return "true".equalsIgnoreCase(e.getAttribute(name));
    }

    private static List<Element> children(Element parent, String name)
    {
        List<Element> result = new ArrayList<Element>();
        // Only direct children are matched, unlike getElementsByTagName, so a same-named element
        // nested deeper is ignored. Text and comment nodes are dropped by the node-type test.
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
            {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name)
    {
        List<Element> list = children(parent, name);
        // The first matching child wins; any later duplicates are ignored.
        return list.isEmpty() ? null : list.get(0);
    }

    private static String childUrl(Element parent, String name)
    {
        Element e = child(parent, name);
        return e == null ? null : attr(e, "url");
    }

    /**
     * Comma-separated values, blanks dropped (also NetworkRecord's prefix and suffix lists).
     */
    static List<String> split(String list)
    {
        // For example, " a, ,b " gives [a, b], and null gives an empty list, never null.
        List<String> result = new ArrayList<String>();
        if (list != null)
        {
            for (String item : list.split(","))
            {
                if (item.trim().length() > 0)
                {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }

    private void readProfile(Element root)
    {
        // Missing root attributes stay null, while beta and iseel default to false.
        profileId = attr(root, "id");
        profileVersion = attr(root, "version");
        companyId = attr(root, "companyId");
        platform = attr(root, "platform");
        betaCustomer = boolAttr(root, "beta");
        iseelEnabled = boolAttr(root, "iseel");

        // Each URL is the url attribute of the first child with that name, or null when either the
        // child or the attribute is missing.
        sdkActivationServerUrl = childUrl(root, "sdkActivationServer");
        logServiceUrl = childUrl(root, "logService");
        sqmConnectionQualityUrl = childUrl(root, "sqmConnectionQuality");

        // <amIOn url="..."> with one <entry url="..." response="..." matchType="..."/> per check
        // target.
        Element amIOn = child(root, "amIOn");
        if (amIOn != null)
        {
            amIOnUrl = attr(amIOn, "url");
            for (Element entry : children(amIOn, "entry"))
            {
                // A missing matchType falls back to AmIOnConstants.DEFAULT_MATCH_TYPE, while a
                // missing url or response stays null.
                String matchType = attr(entry, "matchType");
                amIOnList.add(new AmIOnEntry(attr(entry, "url"), attr(entry, "response"),
                        matchType == null ? AmIOnConstants.DEFAULT_MATCH_TYPE : matchType));
            }
        }

        for (Element dir : children(root, "directory"))
        {
            DirectoryEntry entry = new DirectoryEntry(attr(dir, "id"), attr(dir, "fileName"), attr(dir, "version"), attr(dir, "delimiter"),
                    attr(dir, "geoRegion"));
            DirectoryRecord record = new DirectoryRecord(attr(dir, "authFormat"), boolAttr(dir, "usid"));
            directoryXmlList.add(entry);
            directoryList.add(record);
            // A repeated directory id overwrites the map entry, but both records stay in the two
            // lists.
            directoryRecords.put(entry.getId(), record);
        }

        Element preAuth = child(root, "preAuth");
        if (preAuth != null)
        {
            for (Element c : children(preAuth, "condition"))
            {
                PreAuthCondition condition = new PreAuthCondition();
                condition.name = attr(c, "name");
                condition.type = attr(c, "type");
                condition.value = attr(c, "value");
                condition.state = attr(c, "state");
                condition.expression = attr(c, "expression");
                // Keyed by name, so a later condition with the same name replaces the earlier one.
                preAuthConditions.put(condition.name, condition);
            }
            for (Element n : children(preAuth, "network"))
            {
                PreAuthNetwork network = new PreAuthNetwork();
                network.ssid = attr(n, "ssid");
                network.probeResponse = boolAttr(n, "probeResponse");
                // Uses getAttribute, unlike ssid, so a missing loginDomain becomes the empty
                // string, not null; the action attributes below are read the same way.
                network.loginDomain = n.getAttribute("loginDomain");
                for (Element a : children(n, "action"))
                {
                    network.actions.add(new PreAuthAction(a.getAttribute("passCriteria"), a.getAttribute("command"), a.getAttribute("value"),
                            a.getAttribute("nextCommand")));
                }
                // Keyed by ssid, so when an ssid repeats, only the last network and its actions
                // are kept.
                preAuthNetworks.put(network.ssid, network);
            }
        }
    }

    private void readPolicy(Element root)
    {
        for (Element n : children(root, "network"))
        {
            NetworkPolicy policy = new NetworkPolicy();
            policy.roaming = boolAttr(n, "roaming");
            policy.allowInsecureLogin = boolAttr(n, "allowInsecureLogin");
            // For example, tlsProtocols="TLSv1.2, TLSv1.3" gives a two-element array, while an
            // absent or blank attribute gives null rather than an empty array.
            List<String> tls = split(attr(n, "tlsProtocols"));
            policy.tlsProtocols = tls.isEmpty() ? null : tls.toArray(new String[tls.size()]);
            for (String code : split(attr(n, "amIOnRequiredCodes")))
            {
                // A non-numeric code throws NumberFormatException, which aborts the whole parse
                // and leaves the profile invalid.
                policy.amIOnRequiredCodes.add(Integer.valueOf(code));
            }
            // <timeout type="AM_I_ON" default="25" retries="30,40"/>, seconds
            for (Element t : children(n, "timeout"))
            {
                // valueOf needs the exact constant name. A missing type reads as the empty string
                // and throws IllegalArgumentException, just as an unknown name does, which fails
                // the parse.
                TimeoutType type = TimeoutType.valueOf(t.getAttribute("type"));
                List<Integer> retries = new ArrayList<Integer>();
                for (String r : split(attr(t, "retries")))
                {
                    retries.add(Integer.valueOf(r));
                }
                // For the sample above, this gives default 25 and retries [30, 40]. A missing
                // default parses the empty string and throws, and a repeated type replaces the
                // earlier config.
                policy.timeouts.put(type, new TimeoutConfig(Integer.parseInt(t.getAttribute("default")), retries));
            }
            for (Element r : children(n, "redirect"))
            {
                // target follows the same rule: it must name a RedirectConfig.Target constant
                // exactly, or the parse fails.
                policy.redirect.setEnabled(RedirectConfig.Target.valueOf(r.getAttribute("target")), boolAttr(r, "enabled"));
            }
            for (Element u : children(n, "inflightUrl"))
            {
                policy.urlMap.add(new InflightUrl(attr(u, "name"), attr(u, "url")));
            }
            // <fhisConfig>{FHIS data JSON, see auth.fhis.data.FhisData}</fhisConfig>
            Element fhis = child(n, "fhisConfig");
            // The text is trimmed, so an empty element gives the empty string and a missing one
            // gives null.
            policy.fhisConfig = (fhis == null) ? null : fhis.getTextContent().trim();
            // A network without an ssid is stored under the empty string, and when an ssid
            // repeats, only the last policy is kept.
            policies.put(n.getAttribute("ssid"), policy);
        }
    }

    /**
     * True when a profile was read and it has an id.
     */
    public boolean isValid()
    {
        return valid;
    }

    public String getProfileID()
    {
        return profileId;
    }

    public String getProfileVersion()
    {
        return profileVersion;
    }

    public String getCompanyID()
    {
        return companyId;
    }

    public String getPlatform()
    {
        return platform;
    }

    public boolean isBetaCustomer()
    {
        return betaCustomer;
    }

    /**
     * True when the profile turns on ISEEL (encrypted password) logins.
     */
    public boolean isISEELEnabled()
    {
        return iseelEnabled;
    }

    public String getSdkActivationServerURL()
    {
        return sdkActivationServerUrl;
    }

    public String getLogServiceUrl()
    {
        return logServiceUrl;
    }

    public String getSqmConnectionQualityUrl()
    {
        return sqmConnectionQualityUrl;
    }

    /**
     * The am-i-on URL used when no check targets are listed.
     */
    public String getAmIOnUrl()
    {
        return amIOnUrl;
    }

    /**
     * The am-i-on check targets, in the profile's order; empty when none are listed. The list is
     * a copy.
     */
    public ArrayList<AmIOnEntry> getAmIOnList()
    {
        return new ArrayList<AmIOnEntry>(amIOnList);
    }

    public PreAuthNetwork getPreAuthNetwork(String ssid)
    {
        // The null check stops a null ssid from matching a network stored under a null key, which
        // happens when a network element has no ssid attribute.
        return ssid == null ? null : preAuthNetworks.get(ssid);
    }

    public PreAuthCondition getPreAuthCondition(String name)
    {
        return name == null ? null : preAuthConditions.get(name);
    }

    public List<DirectoryRecord> getDirectoryList()
    {
        // Returns the instance's own list, not a copy as getAmIOnList does, so a change made by
        // the caller alters the loaded profile.
        return directoryList;
    }

    public List<DirectoryEntry> getDirectoryXmlList()
    {
        return directoryXmlList;
    }

    public DirectoryRecord getDirectoryRecord(String directoryId)
    {
        return directoryId == null ? null : directoryRecords.get(directoryId);
    }

    /**
     * The user name format of a directory, or null for an unknown directory.
     */
    public String getAuthFormat(String directoryId)
    {
        DirectoryRecord record = getDirectoryRecord(directoryId);
        return record == null ? null : record.getAuthFormat();
    }

    /**
     * True when the policy lets this SSID post credentials to a login page that is not https.
     */
    public boolean allowedInSecureLogin(String ssid)
    {
        NetworkPolicy policy = ssid == null ? null : policies.get(ssid);
        // An SSID with no policy, or whose policy lacks the attribute, is refused.
        return policy != null && policy.allowInsecureLogin;
    }
}
