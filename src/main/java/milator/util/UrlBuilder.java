/*
 * Renders http URLs from a host, an optional port, a path and a Vector of String Pairs,
 * percent-encoding each key and value as UTF-8 through URLEncoder. It also holds a loose check of
 * e-mail address shape. buildUrl uses "/" for a null path and adds the port only when it is
 * positive, so callers pass -1 for none.
 */
package milator.util;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

public class UrlBuilder
{
    public static String buildUrl(String host, int port, String path, Vector queryPairs)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("http://");
        buf.append(host);
        if (port > 0)
        {
            buf.append(":");
            buf.append(port);
        }
        if (null == path)
        {
            path = "/";
        }
        buf.append(path);
        // A null Vector adds no query at all; an empty Vector adds no "?" and an empty query
        // string.
        if (null != queryPairs)
        {
            if (queryPairs.size() > 0)
            {
                buf.append("?");
            }
            String query = buildQuery(queryPairs);
            buf.append(query);
        }
        return buf.toString();
    }

    public static String buildQuery(Vector queryPairs)
    {
        final StringBuffer query = new StringBuffer();

        Enumeration en = queryPairs.elements();
        boolean firstparam = true;
        while (en.hasMoreElements())
        {
            Pair pair = (Pair) en.nextElement();
            String key = (String) pair.first;
            String value = (String) pair.second;

            // A null value is sent as "key=" with nothing after the equals sign.
            if (null == value) {
                value = "";
            }

            if (!firstparam) {
                query.append("&");
            }

            query.append(urlEncode(key));
            query.append("=");
            query.append(urlEncode(value));

            firstparam = false;
        }

        return query.toString();
    }

    public static boolean isValidEmail(String email)
    {
        boolean valid;
        int atIdx = email.indexOf("@");
        String domain = email;

        valid = false;

        if (atIdx > 0)
        {
            try
            {
                int idx1 = atIdx + 1;
                int idx2 = email.length();
                domain = email.substring(idx1, idx2);
            }
            catch (Exception exc)
            {
            }
            
            if (domain.indexOf("..") < 0)
            {
                if (domain.lastIndexOf('.') != -1)
                {
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * URLEncoder turns spaces into "+"; if encoding throws, the input is returned unencoded.
     */
    private static String urlEncode(String str)
    {
        String encoded = str;
        try
        {
            encoded = URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception exc)
        {
        }
        
        return encoded;
    }
}
