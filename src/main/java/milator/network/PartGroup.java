/*
 * Holds one named group of a multipart map: an ordered list of part names, each later stored at a
 * path formed by appending the part name to the group name.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

class PartGroup
{
    String groupName;
    Vector partNames;
    final MapDownloader owner;

    public PartGroup(MapDownloader owner)
    {
        this.owner = owner;
        groupName = new String("");
        partNames = new Vector();
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public Enumeration getPartNames()
    {
        return partNames.elements();
    }

    public void addPart(String name)
    {
        partNames.addElement(name);
    }
}
