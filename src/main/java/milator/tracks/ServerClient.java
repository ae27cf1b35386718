/*
 * Builds the HTTP URLs and signed query-parameter lists the app uses to reach its store server.
 * Each builder collects key/value Pairs in a Vector and adds the current millisecond time under
 * "rand". Signed requests then append a "sig" pair that sign computes over the pairs gathered so
 * far, and UrlBuilder renders the host, path and encoded query. The server host and the device id
 * are static, so every instance shares them. getInstance must run before a builder that sends the
 * device id, and setServerHost changes every URL built after it.
 */
package milator.tracks;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import milator.util.HexUtil;
import milator.util.Pair;
import milator.util.UrlBuilder;

public class ServerClient
{
    private static ServerClient instance = null;
    /**
     * Read once by getInstance. The builders render it with "" + deviceId, so before that call the
     * "i" parameter carries the text null.
     */
    private static String deviceId = null;

    //
    // The query string parameter names
    private static String keyField = "k";
    private static String deviceField =  "i";

    // The hosts
    private static String serverHost =  "www.primary-host.example";
    private static String fallbackHost = "www.backup-host.example";
    

    //
    // Software update and maps status query fields and statics
    private static String mapsStatusPath = "/stores/get_maps_status/";
    /**
     * Query names for the software update check; the platform and app values are sent unchanged on
     * every request.
     */
    private static String versionField = "v";
    private static String platformField = "p";
    private static String platformValue = "android";
    private static String appField = "a";
    private static String appValue = "ski";
    private static String softwarePath = "/main/software/";

    //
    // Map file fetch related
    private static String mapFilePath = "/stores/get_map_file/";
    private static String fileField = "f";
    private static String requestField = "r";
    private static String randomField = "rand";
    private static String flagField = "s";
    /**
     * Shares the name "p" with platformField, but sourceField appears only in buildSignedParams
     * and platformField only in fetchSoftwareUpdate, so the two never meet in one query.
     */
    private static String sourceField = "p";
    private static String packageField = "package";
    private static String mapFileName = "map.xml";
    /**
     * Holds no state, so one instance serves every sign call.
     */
    private static Comparator pairComparator = new PairComparator();
    private static String catalogFileName = "catalog.xml";

    /**
     * Sorts the caller's Vector in place, then concatenates the secret with each key and value,
     * without separators, and returns the hex MD5 of that text. Example: secret s with pairs
     * (b,2),(a,1) sorts to (a,1),(b,2) and hashes "sa1b2". Callers append "sig" only after this
     * returns, so the signature never covers itself, and the final query lists the sorted pairs
     * followed by sig.
     */
    public static String sign(String userSecret, Vector strPairs)
        throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        Collections.sort(strPairs, pairComparator);
        final StringBuffer buf = new StringBuffer();
        buf.append(userSecret);

        Enumeration en = strPairs.elements();
        while (en.hasMoreElements())
        {
            Pair pair = (Pair)en.nextElement();
            String key = (String)pair.first;
            String value = (String)pair.second;
            buf.append(key);
            buf.append(value);
        }

        // A fixed UTF-8 encoding keeps the digest independent of the platform's default charset.
        byte[] md5Bytes = md5(buf.toString().getBytes("UTF-8"));
        return HexUtil.toHex(md5Bytes);        
    }

    /**
     * Creates the shared instance on the first call and reads the device id at that moment. Later
     * calls return the same object without reading the id again.
     */
    public static ServerClient getInstance()
    {
        if (null == instance) {
            instance = new ServerClient();
            deviceId = DeviceInfo.getDeviceId();
        }
        return instance;
    }

    /**
     * Returns the 16-byte MD5 digest, using a new MessageDigest on each call so that no digest
     * state is shared between calls.
     */
    private static byte[] md5(byte[] bytes) 
        throws NoSuchAlgorithmException
    {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(bytes);
        byte[] digest = md5.digest();
        return digest;
    }


    /**
     * Builds a signed get_static_file URL for the named file, identifying the app by its id under
     * "package"; fetchCatalog is its only caller.
     */
    private  String fetchStaticFile(String fileName)
    {
        final String key = AppEdition.getAppId();
        Vector strPairs = new Vector();
        strPairs.addElement(new Pair(packageField, key));
        strPairs.addElement(new Pair(fileField, fileName));

        // random 
        String rand = "" + System.currentTimeMillis();
        strPairs.addElement(new Pair(randomField, rand));

        // secret
        final String secret = "YOUR_SIGNING_SECRET";

        // sign
        String sign;
        // On any failure the signature text becomes an error description, so the URL is still
        // built rather than an exception reaching the caller.
        try {
            sign = sign(secret, strPairs);
        } catch (Exception ex) {
            sign = "Signing error " + ex.toString();
        }
        strPairs.addElement(new Pair("sig", sign));

        String url = UrlBuilder.buildUrl(serverHost, -1, "/stores/get_static_file/", strPairs);
        // The URL string already holds the query, so clearing the local Vector afterwards does not
        // affect the result.
        strPairs.removeAllElements();
        return url;
    }


    /**
     * Joins the app's private files directory with catalog.xml and inserts a slash only when one
     * is missing, e.g. /data/x/files becomes /data/x/files/catalog.xml.
     */
    public String getCatalogFilePath(Context context)
    {
        String path = context.getFilesDir().getAbsolutePath();
        
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += catalogFileName;
        
        return path;
    }

    /**
     * Builds an unsigned URL that carries the version, platform, app and rand values in that
     * order.
     */
    public String fetchSoftwareUpdate(String currVersion)
    {
        Vector pairs = new Vector();
        pairs.addElement(new Pair(versionField, currVersion));
        pairs.addElement(new Pair(platformField, platformValue));
        pairs.addElement(new Pair(appField, appValue));
        String random = "" + System.currentTimeMillis();
        pairs.addElement(new Pair(randomField, random));

        String url = UrlBuilder.buildUrl(serverHost, -1, softwarePath, pairs);
        pairs.removeAllElements();
        return url;
    }
    
    /**
     * Signs k, i, rand and package, which sign reorders by key before "sig" is appended.
     */
    public String fetchMapsStatus(String key, String packageName)
    {
        Vector pairs = new Vector();
        pairs.addElement(new Pair(keyField, key));

        String idstr = "" + deviceId;
        pairs.addElement(new Pair(deviceField, idstr));

        // random 
        String rand = "" + System.currentTimeMillis();
        pairs.addElement(new Pair(randomField, rand));

        pairs.addElement(new Pair(packageField, packageName));

        // secret
        final String secret = "YOUR_SIGNING_SECRET";

        // sign
        String sign;
        try {
            sign = sign(secret, pairs);
        } catch (Exception ex) {
            sign = "Signing error " + ex.toString();
        }
        pairs.addElement(new Pair("sig", sign));

        String url = UrlBuilder.buildUrl(serverHost, -1, mapsStatusPath, pairs);
        pairs.removeAllElements();
        return url;
    }

    /**
     * Returns the signed pair list rather than a URL, so the caller chooses the host and path.
     * Each entry of keys becomes its own "k" pair, and a null keys Vector adds none. Optional
     * pairs are left out when their flag is false or their string is null or empty. Because sign
     * sorts the Vector, the returned pairs come back in key order with "sig" last, and repeated
     * "k" pairs are ordered by their values.
     */
    public Vector buildSignedParams(String mapname,
                                    Vector keys,
                                    String fileName,
                                    boolean hasTs,
                                    int ts,
                                    String p,
                                    String packageName,
                                    String orders,
                                    boolean includeInapp)
    {
        Vector pairs = new Vector();

        if (null != keys) {
            Enumeration en = keys.elements();
            while (en.hasMoreElements()) {
                String key = (String)en.nextElement();
                pairs.addElement(new Pair(keyField, key));
            }
        }

        String idstr = "" + deviceId;
        pairs.addElement(new Pair(deviceField, idstr));
        pairs.addElement(new Pair(fileField, fileName));
        pairs.addElement(new Pair(requestField, mapname));

        if (hasTs) {
            // The ts value is sent as a decimal string under "s", and only when hasTs is true.
            pairs.addElement(new Pair(flagField, "" + ts));
        }
        
        if (null != p && !(p.equals(""))) {
            pairs.addElement(new Pair(sourceField, p));
        }

        // random 
        String rand = "" + System.currentTimeMillis();
        pairs.addElement(new Pair(randomField, rand));

        if (null != packageName && !packageName.equals("")) {
            pairs.addElement(new Pair(packageField, packageName));
        }

        if (includeInapp)
        {
            pairs.addElement(new Pair("inapp", "1"));
        }

        if (null != orders && !orders.equals("")) {
            pairs.addElement(new Pair("orders", orders));
        }
        
        // secret
        final String secret = "YOUR_SIGNING_SECRET";
        
        // sign
        String sign;
        try {
            sign = sign(secret, pairs);
        } catch (Exception ex) {
            sign = "Signing error " + ex.toString();
        }
        pairs.addElement(new Pair("sig", sign));

        return pairs;
    }

    /**
     * Fixes the file name to map.xml and leaves out the source parameter, passing everything else
     * through unchanged.
     */
    public Vector buildMapParams(String mapname,
                                 Vector keys,
                                 boolean hasTs,
                                 int ts,
                                 String packageName,
                                 String orders,
                                 boolean includeInapp)
    {
        return buildSignedParams(mapname, keys, mapFileName, hasTs, ts, null, packageName, orders, includeInapp);    
    }

    /**
     * In a signed edition it adds package, device and sig; otherwise the URL carries only f and
     * rand, without a signature.
     */
    public String fetchResortFile()
    {
        Vector pairs = new Vector();
        boolean isSignedEdition = AppEdition.isSignedEdition();

        if (isSignedEdition)
        {
            //
            // Use package name + secret
            final String key = AppEdition.getAppId();
            pairs.addElement(new Pair(packageField, key));
            
            // Identify as an iphone device
            pairs.addElement(new Pair("device", "iphone"));
        }

        pairs.addElement(new Pair(fileField, "resort.txt"));

        // random 
        String rand = "" + System.currentTimeMillis();
        pairs.addElement(new Pair(randomField, rand));

        if (isSignedEdition)
        {
            // secret
            final String secret = "YOUR_SIGNING_SECRET";

            // sign
            String sign;
            try {
                sign = sign(secret, pairs);
            } catch (Exception ex) {
                sign = "Signing error " + ex.toString();
            }
            pairs.addElement(new Pair("sig", sign));
        }

        String url = UrlBuilder.buildUrl(serverHost, -1, "/stores/get_static_file/", pairs);
        pairs.removeAllElements();
        return url;        
    }

    /**
     * Writes the static field, so every instance and every URL built later uses the new host.
     */
    public void setServerHost(String host)
    {
        serverHost = host;
    }

    /**
     * Passing null pairs makes UrlBuilder add no "?" at all.
     */
    public String fetchMapFile()
    {
        return UrlBuilder.buildUrl(serverHost, -1, mapFilePath, null);        
    }

    public String getMapFileUrl()
    {
        return fetchMapFile();
    }

    public String getSupportEmail()
    {
        return "support@backup-host.example";
    }

    /**
     * Uses a fixed host, so setServerHost does not affect this URL; the rand value makes each
     * returned URL distinct.
     */
    public String getTermsUrl()
    {
        // Time stamp query field
        String rand = "" + System.currentTimeMillis();

        String url = "http://www.backup-host.example/main/tos?rand=" + rand;
        return url;
    }

    public String getRenewUrl()
    {
    	String rand = "" + System.currentTimeMillis();
        String url = "http://" + serverHost + "/main/renew?rand=" + rand;
        return url;        
    }

    /**
     * Chooses the proxy address whenever UserOptions reports the upload-proxy setting; otherwise
     * it uses the current server host.
     */
    public String getUploadUrl()
    {
        if (UserOptions.getInstance().isUploadProxy())
        {
            return "http://www.upload-proxy.example/en/ffupload.php";
        }
        else
        {
            return "http://" + serverHost + "/stores/upload_tracks";
        }
    }

    public String fetchCatalog()
    {
        return fetchStaticFile(catalogFileName);
    }
}
