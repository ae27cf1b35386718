/*
 * Holds what MapStore.parseMapDescriptor reads from one map descriptor: a key, a base URL, a
 * ResortInfo with the zoom range, centre, bounding corners, timestamp, package and hemisphere
 * flag, and the relative name of every tile. The parser creates one instance per document and sets
 * the key and base URL. It then calls setMapInfo once and addTileNames once per zoom element, and
 * finally reads the ResortInfo through getMap.
 */
package milator.tracks;

import java.util.Vector;

import milator.geo.GeoPoint;
import milator.view.ResortInfo;

// Used internally to parse the XML file
class MapDescriptor {
    private final MapStore owner;
    
    String baseUrl;
    
    private String mapKey;
    
    /**
     * Filled only by addTileNames, row by row within each range, in the order the ranges are
     * added.
     */
    Vector tileNames; // Vector of all tile names

    ResortInfo map;
    
    public ResortInfo getMap() {
        return map;
    }

    public MapDescriptor(final MapStore trackStore) {
        owner = trackStore;
        baseUrl = null;
        mapKey = null;
        tileNames = new Vector();
    }

    public void setMapInfo(int minZoom,
                           int maxZoom,
                           double centerX,
                           double centerY,
                           double minX,
                           double minY,
                           double maxX,
                           double maxY,
                           long timestamp,
                           String pkg,
                           boolean southFlag) {
        // Create a view of this map
        GeoPoint centerPt = new GeoPoint(centerY, centerX);
        // Every GeoPoint here is built with the Y value as its first argument and the X value as
        // its second.
        GeoPoint minCorner = new GeoPoint(minY, minX);
        GeoPoint maxCorner = new GeoPoint(maxY, maxX);
        
        map = new ResortInfo(minZoom,
                         maxZoom,
                         centerPt,
                         minCorner,
                         maxCorner,
                         timestamp,
                         pkg,
                         southFlag);
        
    }

    public void addTileNames(int zoom,
                             int startTileX,
                             int endTileX,
                             int startTileY,
                             int endTileY) {
        // Both ranges are inclusive and rows form the outer loop: zoom 14, X 3..4, Y 7..7 adds
        // "14_7_3.png" then "14_7_4.png". An end value below its start adds nothing.
        for(int row=startTileY;row<=endTileY;row++) {
            for(int col=startTileX;col <= endTileX; col++) {
                String relTileName = zoom + "_" + row + "_" + col + ".png";
                // add to vector
                tileNames.addElement(relTileName);
            }
        }
    }

    public void setBaseUrl(String url) {
        // Forces a trailing slash so a tile name can be appended directly, so "base" becomes
        // "base/". A null url throws NullPointerException here.
        if (url.endsWith("/"))
            baseUrl = url;
        else
            baseUrl = url + "/";
    }

    public void setMapKey(String key) {
        mapKey = key;
    }

}
