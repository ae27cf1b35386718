/*
 * Holds a parsed part-list reply: either a flat ordered list of part names or, when zipped, a list
 * of PartGroups. It also keeps the base URL, map key, total size and any server error.
 * MapDownloader fills it while parsing and reads it again when enqueuing downloads and when
 * merging parts.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

class MapPartList
{
    Vector parts;
    Vector groups;
    String baseUrl;
    String mapKey;
    boolean zipped;
    long size;

    String errorMessage;
    int errorCode;
    final MapDownloader owner;

    MapPartList(MapDownloader owner)
    {
        this.owner = owner;
        baseUrl = new String("");
        mapKey = new String("");
        // -1 marks a reply without a size attribute.
        size = -1;
        parts = new Vector();
        zipped = false;
        // Stays null until the first addGroup, so getGroups returns null for flat lists.
        groups = null;

        errorMessage = null;
        // -1 means no error was set; MapDownloader passes 0 or 1 to setError.
        errorCode = -1;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setBaseUrl(String baseUrl)
    {
        // Appends a slash only when it is missing: "maps" becomes "maps/", while "maps/" is kept
        // as is.
        if (baseUrl.endsWith("/"))
        {
            this.baseUrl = baseUrl;
        }
        else
        {
            this.baseUrl = baseUrl + "/";
        }
    }

    public void setError(String error, int code)
    {
        this.errorMessage = error;
        this.errorCode = code;
    }

    void setZipped(boolean zipped)
    {
        this.zipped = zipped;
    }

    void addGroup(PartGroup group)
    {
        if (groups == null)
        {
            groups = new Vector();
        }
        groups.addElement(group);
    }

    Enumeration getPartNames()
    {
        return parts.elements();
    }

    public void setMapKey(String mapKey)
    {
        this.mapKey = mapKey;
    }

    public void addPart(String val)
    {
        parts.addElement(val);
    }

    boolean isZipped()
    {
        return zipped;
    }

    Enumeration getGroups()
    {
        return groups != null ? groups.elements() : null;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

}
