/*
 * Manages the on-disk layout for downloaded maps and tracks under the data path from UserOptions.
 * A maps/ and a tracks/ directory each hold one subdirectory per map key. Two index files,
 * mymaps.txt and mytracks.txt, map each key to a Pair of label and directory path. The constructor
 * reads both indexes into Hashtables, and directory lookups go through resolveMapDir or
 * resolveTrackDir, which can create a directory and add an entry. Each map's metadata is an XML
 * descriptor encrypted with DesCrypto and parsed into a ResortInfo through MapDescriptor. A
 * separate list of names is cached in keyNames and stored in keys_5.xml.
 */
package milator.tracks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.DesCrypto;
import milator.util.FileUtil;
import milator.util.Pair;
import milator.util.TreeBase;
import milator.view.ResortInfo;

class MapStore extends SessionStore {
    private static String mapsDirName = "maps/";

    private static String metadataFileName = "metadata.xml";

    private static String myMapsFileName = "mymaps.txt";

    private static String tracksDirName = "tracks/";

    private static String myTracksFileName = "mytracks.txt";

    private static String mapsIndexFileName = "l.xml";

    private static String mapsListFileName = "l.txt";

    private static String tmpDirName = "tmp/";

    private static String resortFileName = "resort.txt";

    private static String keysFileName = "keys_5.xml";

    private static String keyTag = "key";

    private static String nameTag = "name";

    private static String tmpAnalysisDirName = "tmp_analysis/";

    /**
     * Map key to Pair(label, directory path), mirrored in mymaps.txt as XML written by toXml
     * despite the .txt name.
     */
    private Hashtable mapEntries;

    /**
     * Same layout as mapEntries, mirrored in mytracks.txt; unlike the map index, it is saved as
     * soon as resolveTrackDir adds an entry.
     */
    private Hashtable trackEntries;

    UserOptions storage = UserOptions.getInstance();

    ServerClient resolver = ServerClient.getInstance();

    /**
     * Cached only after the directory exists, so a failed creation leaves it null and the next
     * call tries again.
     */
    private String mapsDir = null;

    private String tracksDir = null;

    /**
     * Null means not loaded yet; getAllEntries and markEntry load it from keys_5.xml on first use.
     */
    private Vector keyNames = null;

    /**
     * Set and returned as given; nothing in this class builds or reads the tree.
     */
    private TreeBase resortTree = null;

    private Vector catalog = null;
    public MapStore() {

        // Both tables must exist before loadEntries fills them; a failed load leaves a table empty
        // instead of null.
        if (mapEntries == null)
            mapEntries = new Hashtable();
        if (trackEntries == null)
            trackEntries = new Hashtable();
        // Maps are indexed before tracks, but the two loads are independent and a bad file for one
        // does not affect the other.
        loadMapEntries();
        loadTrackEntries();
    }

    
    
    /*
     * This method creates a sub directory under the given dir name
     * and returns the name of the created directory
     */
    private String createSubDir(String destDirName,
                                  	String name,
                                  	String suffix ) {
    	// Returns null when destDirName is null or the directory can't be created. For example,
    	// "/d/maps", "K", ".mdir" gives "/d/maps/K.mdir/". A null or empty name is replaced by the
    	// current time in milliseconds, so each such call gets a fresh directory.
    	if (destDirName != null) {
    		if (!destDirName.endsWith("/"))
    			destDirName += "/";
    		if (name == null || name.equals("")) {
    			// create a name out of the current time
    			long now= new java.util.Date().getTime();
    			name  = now +suffix+ "/";
    		}
    		else {
    			// a name was specified. Append to the end of
    			// the path and create that directory
    			name += suffix+"/";
    		}
    		// The result always ends in "/", so callers can append file names directly.
    		destDirName += name;
    		// create this directory
    		if (! FileUtil.createDirQuietly(destDirName))
    			destDirName = null;
    	}
    	return destDirName;
    }
    
    /**
     * Builds <table> holding one <entry key=".." value=".."> per key, with the label inside CDATA.
     * Every table value must be a Pair of two Strings or the cast throws ClassCastException. Entry
     * order follows the Hashtable enumeration, not insertion order.
     */
    private String toXml(Hashtable table) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("<table>");
    	for (Enumeration en = table.keys(); en.hasMoreElements();) {
    		String key = (String) en.nextElement();
    		// That should be a Pair <name, value>
    		Pair pair = (Pair) table.get(key);
    		String name = (String) pair.first;
    		String value = (String) pair.second;
    		sb.append("<entry ");
    		sb.append(" key=\"" + escapeAttribute(key) + "\" ");
    		sb.append(" value=\"" + escapeAttribute(value) + "\" ");
    		sb.append(" >");
    		// The label goes into CDATA unescaped, so characters such as & and < survive without
    		// entity encoding.
    		sb.append("<![CDATA[" + name + "]]>");
    		sb.append("</entry>");
    	}
    	sb.append("</table>");
    	return sb.toString();
    
    }

    private static String escapeAttribute(String text) {
    	// The ampersand is replaced first; otherwise the & in each entity added afterwards would
    	// be escaped again. For example, a"b&c becomes a&quot;b&amp;c.
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Fills table from the file written by toXml: key and value come from the attributes, and the
     * label comes from the entry's first child, or "" when it has none. When readText returns
     * null, nothing happens. A later entry with the same key overwrites an earlier one. On any
     * parse error, the file is renamed with a ".bad" suffix, and entries put before the failure
     * stay in the table.
     */
    private void loadEntries(String fileName, Hashtable table) {
    	String content = FileUtil.readText(fileName);
    
    	try {
    		if (content != null) {
    			DocumentBuilder docBuilder = DocumentBuilderFactory
    					.newInstance().newDocumentBuilder();
    			ByteArrayInputStream baos = new ByteArrayInputStream(content
    					.getBytes("UTF-8"));
    			Document doc = docBuilder.parse(baos);
    			Element rootNode = doc.getDocumentElement();
    			rootNode.normalize();
    			// Should have elements called 'entry'
    			NodeList entries = rootNode.getElementsByTagName("entry");
    			int numEntries = entries.getLength();
    			for (int index = 0; index < numEntries; index++) {
    				Node entryNode = entries.item(index);
    				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
    					Element elem = (Element) entryNode;
    					String key = elem.getAttribute("key");
    					String value = elem.getAttribute("value");
    					// With the default factory settings, the CDATA section is kept as its own
    					// child node, and its value is the label.
    					Node child = elem.getFirstChild();
    					String name = "";
    					if (child != null)
    						name = child.getNodeValue();
    					Pair pair = new Pair(name, value);
    					table.put(key, pair);
    				} else
    					throw new IOException("Invalid xml format type");
    			}
    		}
    	} catch (Exception e) {
    		// Kept aside, so that the next save doesn't write over what couldn't be read.
    		new File(fileName).renameTo(new File(fileName + ".bad"));
    	}
    }

    private void saveTrack(String mapKey,
    							ResortInfo map,
    							long timestamp,
    							String pkg )
    	throws java.io.IOException {
    	try {
    		// Only an already indexed map has a metadata path; otherwise nothing is written and no
    		// error is raised.
    		String fullfilename = getMetadataFile(mapKey);
    
    		if (fullfilename != null) {
    			// The timestamp and package are written into the caller's ResortInfo object itself
    			// before it is serialised, so the caller sees the new values too.
    			map.setTimestamp(timestamp);
    			map.setPkg(pkg);
    			String xml = map.toString();
    			byte[] stringBytes = xml.getBytes("UTF-8");
    			// The descriptor text is encoded as UTF-8 before encryption, and getResortInfo
    			// reverses these steps when reading it back.
    			byte[] encBytes = DesCrypto.encryptDes(DesCrypto.keyBytes,
    					stringBytes);
    			// Save the encrypted bytes
    			FileUtil.writeBytes(fullfilename, encBytes);
    		}
    	} catch (Exception e) {
    		// Any failure, including a null map, reaches the caller as an IOException carrying
    		// only the original exception's text.
    		throw new java.io.IOException(e.toString());
    	}
    }
    
    private boolean containsString(Vector vec, String element) {
    	for (Enumeration en = vec.elements(); en.hasMoreElements();) {
    		String nextElement = (String) en.nextElement();
    		if (nextElement.equals(element))
    			return true;
    	}
    	return false;
    }

    private String resolveMapDir(String mapKey, String label, boolean create) {
    	// Is this listed as one of the local resorts
    	String mapdirname = null;
    	// A key already in the index returns its stored path even when create is true, so the
    	// label passed here is ignored for existing entries.
    	if (mapEntries.containsKey(mapKey)) {
    		// get the full path
    		Pair pair = (Pair) mapEntries.get(mapKey);
    		if (pair != null) {
    			mapdirname = (String) pair.second;
    		}
    	} else if (create) {
    		// add an entry for this one and
    		// create the full path
    		mapdirname = createMapDir(mapKey);
    		// The new entry is kept only in memory here; it reaches mymaps.txt the next time
    		// saveMapEntries runs, for example from saveMapTimestamp or deleteMap.
    		if (mapdirname != null) {
    			Pair entryDetails = new Pair(label, mapdirname);
    			mapEntries.put(mapKey, entryDetails);
    		}
    	}
    
    	return mapdirname;
    }
    
    private String getMapsDir() {
    	// Creates <data path>/maps/ on first use and caches it; it stays null while creation keeps
    	// failing, and every dependent path is then null too.
    	if (mapsDir == null) {
    		String baseDir = getStorageDir();
    		if (!baseDir.endsWith("/"))
    			baseDir += "/";
    		baseDir += mapsDirName;
    		if (FileUtil.createDirQuietly(baseDir))
    			mapsDir = baseDir;
    	}
    	return mapsDir;
    }
    
    private String createMapDir(String mapKey) {
    	String newMapDir = null;
    	String destDirName = getMapsDir();
    	// For example, data path "/sd/app" and key "K" give "/sd/app/maps/K.mdir/".
    	newMapDir = createSubDir(destDirName, mapKey, ".mdir");
    	return newMapDir;
    }

    private String getStorageDir() {
    	return storage.getDataPath();
    }
    
    private String getMetadataFile(String mapKey) {
    	// Never creates anything: an unindexed key yields null, and an indexed one yields "<map
    	// dir>/metadata.xml" whether or not that file exists.
    	String mapsDir = getMapDir(mapKey, null, false);
    	String metadataFilePath = null;
    	if (mapsDir != null) {
    		if (!mapsDir.endsWith("/"))
    			mapsDir += "/";
    		metadataFilePath = mapsDir + metadataFileName;
    	}
    	return metadataFilePath;
    }

    private String getRootDir() {
    	return getStorageDir();
    }
    
    private String removeMapDir(String mapKey) {
    	String fullPath = null;
    	// Lets find the pair
    	if (mapEntries.containsKey(mapKey)) {
    		// Only the in-memory entry is removed; the caller must save the index and delete the
    		// directory.
    		Pair entry = (Pair) mapEntries.remove(mapKey);
    		if (entry != null) {
    			fullPath = (String) entry.second;
    		}
    	}
    	return fullPath;
    }

    private String getMapsListFile() {
    	String listFilePath = getRootDir();
    	if (!listFilePath.endsWith("/"))
    		listFilePath += "/";
    	listFilePath += myMapsFileName;
    	return listFilePath;
    }

    /**
     * Reads the descriptor's root attributes into a MapDescriptor and adds one inclusive tile
     * range per zoom element. A missing or non-numeric zoom or coordinate attribute makes parseInt
     * or parseDouble throw, and getResortInfo turns that into a null result. Only dt may be
     * absent; it then defaults to 0.
     */
    private MapDescriptor parseMapDescriptor(String xml) throws Exception {
    	MapDescriptor info = new MapDescriptor(this);
    	DocumentBuilder docBuilder = DocumentBuilderFactory
    			.newInstance().newDocumentBuilder();
    	ByteArrayInputStream baos = new ByteArrayInputStream(xml
    			.getBytes("UTF-8"));
    	Document doc = docBuilder.parse(baos);
    	Element rootNode = doc.getDocumentElement();
    	rootNode.normalize();
    	// Get all attributes
    	String mapKey = rootNode.getAttribute("mapkey");
    	info.setMapKey(mapKey);
    
    	String baseUrl = rootNode.getAttribute("baseurl");
    	info.setBaseUrl(baseUrl);
    
    	String minZoomStr = rootNode.getAttribute("minzoom");
    	String maxZoomStr = rootNode.getAttribute("maxzoom");
    	String cxLongStr = rootNode.getAttribute("long");
    	String cyLatStr = rootNode.getAttribute("lat");
    	String minXLongStr = rootNode.getAttribute("tllong");
    	String minYLatStr = rootNode.getAttribute("tllat");
    	String maxXLongStr = rootNode.getAttribute("brlong");
    	String maxYLatStr = rootNode.getAttribute("brlat");
    	String ts = rootNode.getAttribute("dt");
    	String pkg = rootNode.getAttribute("pkg");
    	// Only the exact value "south" marks the map as southern; any other value, or none, leaves
    	// it northern.
    	String zoneAttribute = rootNode.getAttribute("zone");
    	boolean isSouthern = false;
    	if (zoneAttribute != null && !zoneAttribute.equals("")
    			&& zoneAttribute.equals("south"))
    		isSouthern = true;
    
    	if (pkg == null)
    		pkg = "";
    
    	long timestamp = 0L;
    	if (ts != null && !ts.equals(""))
    		timestamp = Long.parseLong(ts);
    	// The arguments are minzoom and maxzoom, then the centre as long/lat, then the top-left
    	// corner as the minimum and the bottom-right corner as the maximum, each given as long
    	// then lat.
    	info.setMapInfo(Integer.parseInt(minZoomStr, 10), Integer.parseInt(
    			maxZoomStr, 10), Double.parseDouble(cxLongStr), Double
    			.parseDouble(cyLatStr), Double.parseDouble(minXLongStr),
    			Double.parseDouble(minYLatStr), Double
    					.parseDouble(maxXLongStr), Double
    					.parseDouble(maxYLatStr), timestamp, pkg, isSouthern);
    
    	// Now loop thru all the x/y tuples for each zoom
    	NodeList zoomLevels = rootNode.getElementsByTagName("zoom");
    	int numZooms = zoomLevels.getLength();
    
    	String logS = "";
    	// Each zoom element must carry val, minx, maxx, miny and maxy; for example val=14 minx=3
    	// maxx=4 miny=7 maxy=7 adds two tile names.
    	for (int index = 0; index < numZooms; index++) {
    		Node entryNode = zoomLevels.item(index);
    		if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
    			Element elem = (Element) entryNode;
    			String zoomStr = elem.getAttribute("val");
    			String sMinXStr = elem.getAttribute("minx");
    			String eMinXStr = elem.getAttribute("maxx");
    			String sMinYStr = elem.getAttribute("miny");
    			String eMinYStr = elem.getAttribute("maxy");
    			int zoom = Integer.parseInt(zoomStr, 10);
    			int sMinX = Integer.parseInt(sMinXStr, 10);
    			int eMinX = Integer.parseInt(eMinXStr, 10);
    			int sMinY = Integer.parseInt(sMinYStr, 10);
    			int eMinY = Integer.parseInt(eMinYStr, 10);
    			logS += ("[ minx=" + sMinX + " maxx=" + eMinX + " miny="
    					+ sMinY + " maxy=" + eMinY + "]");
    			info.addTileNames(zoom, sMinX, eMinX, sMinY, eMinY);
    		} else
    			throw new IOException("Invalid xml format type");
    	}
    	return info;
    
    }

    private String createTrackDir(String mapKey) {
    	String newTrackDir = null;
    	String destDirName = getTracksDir();
    	// For example, data path "/sd/app" and key "K" give "/sd/app/tracks/K.tdir/".
    	newTrackDir = createSubDir(destDirName, mapKey,
    			".tdir");
    	return newTrackDir;
    }
    
    private void saveMapEntries() throws java.io.IOException{
    	// Rewrites the whole file from the in-memory table, so removals and additions made since
    	// the last save are written together.
    	String xml = toXml(mapEntries);
    	String fileName = getMapsListFile();
    	FileUtil.writeText(fileName, xml);
    }
    
    private String removeTrackDir(String mapKey) {
    	String fullPath = null;
    	// Lets find the pair
    	if (trackEntries.containsKey(mapKey)) {
    		Pair entry = (Pair) trackEntries.remove(mapKey);
    		if (entry != null) {
    			fullPath = (String) entry.second;
    		}
    	}
    	return fullPath;
    }

    private void loadMapEntries() {
    	// File name
    	String maps_file = getMapsListFile();
    	// Now load the table from a given file.
    	loadEntries(maps_file, mapEntries);
    }


    private String getTracksDir() {
    	if (tracksDir == null) {
    		String baseDir = getStorageDir();
    		if (!baseDir.endsWith("/"))
    			baseDir += "/";
    		baseDir += tracksDirName;
    		// Like getMapsDir: cached only once the directory exists, otherwise it stays null and
    		// is retried on the next call.
    		if (FileUtil.createDirQuietly(baseDir)) {
    			// directory was successfully created
    			tracksDir = baseDir;
    		}
    	}
    	return tracksDir;
    }

    private String getTracksListFile() {
    	String listFilePath = getRootDir();
    	if (!listFilePath.endsWith("/"))
    		listFilePath += "/";
    	listFilePath += myTracksFileName;
    	return listFilePath;
    }


    private void saveTrackEntries() throws java.io.IOException {
    	String xml = toXml(trackEntries);
    	String fileName = getTracksListFile();
    	FileUtil.writeText(fileName, xml);
    }
    
    private void loadTrackEntries() {
    	// File name
    	String maps_file = getTracksListFile();
    	// Now load the table from a given file.
    	loadEntries(maps_file, trackEntries);
    }

    private String getKeysFile() {
       String listFilePath = getRootDir();
       if (!listFilePath.endsWith("/"))
        listFilePath += "/";
    	 listFilePath += keysFileName;
    	return listFilePath;
    }

    private void saveKeys() {
        // Nothing is written while the list is unloaded, so a null keyNames never overwrites an
        // existing file.
        if (keyNames != null) {
          // Create xml string
            StringBuffer sb = new StringBuffer();
            sb.append("<keys>");
          // Loop thru all keys
            Enumeration en = keyNames.elements();
            while(en.hasMoreElements()) {
        	      String nextElement = (String)en.nextElement();
        	      // Each name is written inside the name attribute without escaping, as <key
        	      // name="..."></key>.
        	      sb.append("<"+ keyTag+ " " + nameTag + "=\"" + nextElement +"\"></" + keyTag + ">");
            }
            sb.append("</keys>");
            
            // Create full filename
            String fileName = getKeysFile();
            // Write string to file
            try {
              // A write failure is ignored, so the in-memory list can hold names the file lacks
              // until a later save succeeds.
              FileUtil.writeText(fileName, sb.toString());
            }
            catch(Exception e) {
        	      // Ignore it
            }
        }       
    }
    
    private Vector loadKeys() {
    	// File name
        String fileName = getKeysFile();
 
        // Null is returned when readText returns null, when parsing fails, or when the file has no
        // key elements; callers treat null as nothing loaded.
        Vector kNames = null;

    	try {
    		// Now load the table from a given file.
    		String srcData = FileUtil.readText(fileName);
    		if (srcData == null)
    			return null;
    		DocumentBuilder docBuilder = DocumentBuilderFactory
    				.newInstance().newDocumentBuilder();
    		ByteArrayInputStream baos = new ByteArrayInputStream(srcData
    				.getBytes("UTF-8"));
    		Document doc = docBuilder.parse(baos);
    		Element rootNode = doc.getDocumentElement();
    		rootNode.normalize();
    		// Should have an element called 'key'
    		NodeList keys = rootNode.getElementsByTagName(keyTag);
    		int numKeys = keys.getLength();
    		if (numKeys > 0) {
                // Sized to the number of key elements, growing by one slot at a time.
                kNames = new Vector(numKeys,1);
                for(int index=0;index < numKeys;index++) {
               	         Node childNode = keys.item(index);
               	         if (childNode.getNodeType() == Node.ELEMENT_NODE) { 
               	             Element elem = (Element)childNode;
               	             String keyName = elem.getAttribute(nameTag);
               	             kNames.addElement(keyName);   	
               	         }
                }
    		}
    	} catch (Exception e) {
    		kNames = null;
    	} finally {
    	}
    	return kNames;
    }

	@Override
	public String getMapZipFile(String mapKey, String label) {
		String filename = null;
		// Passing true creates the map directory and an index entry for a new key, so this call
		// can grow mapEntries.
		String destDirName = getMapDir(mapKey, label, true);
		if (destDirName != null) {
			if (!destDirName.endsWith("/"))
				destDirName += "/";
			filename = destDirName + "map.zip";
		}
		return filename;
	}


	@Override
	public String getMapDir(String mapKey, String label,
			boolean create) {
		return resolveMapDir(mapKey, label, create);
	}

	@Override
	public String getTmpDir(boolean clear) {
		String tmpDir = null;
		String str = null;
		// Compute the temp dir name
		String mapsDir = getMapsDir();
		// create it
		if (mapsDir != null) {
			if (!mapsDir.endsWith("/"))
				mapsDir += "/";
			tmpDir = mapsDir + tmpDirName;
			// With clear, maps/tmp/ is deleted and recreated, and null comes back if the delete
			// throws or the creation fails. Without clear, the path is returned only if it already
			// exists.
			if (clear) {
				// get a quiet delete
				try {
					FileUtil.deleteRecursive(tmpDir);
				} catch (Exception e) {
					return str;
				}
				// now create this directory
				if (!FileUtil.createDir(tmpDir))
					tmpDir = null;
			} else {
				// check if this directory already exists
				if (!FileUtil.exists(tmpDir))
					tmpDir = null;
			}
		}
		str = tmpDir;
		return str;
	}

	@Override
	public Pair getMapEntry(String mapKey) {
		Pair entryPair = null;
		entryPair = (Pair) mapEntries.get(mapKey);
		return entryPair;
	}

	@Override
	public void setCatalog(Vector catalog) {
		this.catalog = catalog;
	}

	@Override
	public void setResortTree(TreeBase tree) {
		resortTree = tree;
	}
	
	@Override
	public String joinSegment(String name , String str ) {
		// Delegates straight to ServerClient.fetchMapsStatus with the same two arguments.
		return resolver.fetchMapsStatus(name, str );
	}


	@Override
	public String getTrackDir(String mapKey, String label,
			boolean create) {
		return resolveTrackDir(mapKey, label, create);
	}


	@Override
	public String getTmpAnalysisDir(boolean clear) {
		String tmpDir = null;
		String str = null;
		// Compute the temp dir name
		String mapsDir = getMapsDir();
		// create it
		if (mapsDir != null) {
			if (!mapsDir.endsWith("/"))
				mapsDir += "/";
			tmpDir = mapsDir + tmpAnalysisDirName;
			if (clear) {
				// get a quiet delete
				try {
					FileUtil.deleteRecursive(tmpDir);
				} catch (Exception e) {
					return str;
				}
				// now create this directory
				if (!FileUtil.createDir(tmpDir))
					tmpDir = null;
			} else {
				// check if this directory already exists
				if (!FileUtil.exists(tmpDir))
					tmpDir = null;
			}
		}
		str = tmpDir;
		return str;
	}


	@Override
	public void clearTmpDir() {
	      // Passes whatever getTmpDir(false) returns, including null, and ignores any exception
	      // from the delete.
	      String tmpDir = getTmpDir(false);
        try {
        	  FileUtil.deleteRecursive(tmpDir);
        }
        catch(Exception e) {

        }
        return;
	}


	@Override
	public void saveMapTimestamp(String mapKey) throws WrappedException {
		// Reads the stored ResortInfo, rewrites it with the current time and the app id, then
		// saves the map index. Any failure in these steps is thrown as a WrappedException.
		try {
			// Set the map dir's timestamp to the
			// current time (ms since epoch)
			ResortInfo map = getResortInfo(mapKey);
			long now = System.currentTimeMillis();
			String pkg = AppEdition.getAppId();
			saveTrack(mapKey, map, now, pkg);
			saveMapEntries();
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
		}
		
		try {
			String mapDir = getMapDir(mapKey, null, false);
	
	
		} catch (Exception e) {
		}
	
	}

	@Override
	public String getWaypointFile(String mapKey, String label) {
		String filename = null;
		// Passing true creates the track directory and saves the track index for a new key, so the
		// returned path is already indexed on disk.
		String destDirName = getTrackDir(mapKey, label, true);
		if (destDirName != null) {
			if (!destDirName.endsWith("/"))
				destDirName += "/";
			filename = destDirName + "default.wpt.gz";
		}
		return filename;
	}

	public String resolveTrackDir(String mapKey,
			String label, boolean create) {
		String trackDirName = null;
		// An existing key returns its stored path whatever create says, and the label is then
		// ignored.
		if (trackEntries.containsKey(mapKey)) {
			Pair pair = (Pair) trackEntries.get(mapKey);
			// Found it !!
			if (pair != null) {
				trackDirName = (String) pair.second;
			}
		} else if (create) {
			// Need to create a new directory for this track
			String newTrackDir = createTrackDir(mapKey);
			if (newTrackDir != null) {
				Pair pair = new Pair(label, newTrackDir);
				trackEntries.put(mapKey, pair);
	
				// Save the table; the directory is only returned if that worked
				try {
					// The path is returned only after the index has been written; on failure the
					// entry is removed again, so memory and mytracks.txt stay in step.
					saveTrackEntries();
					trackDirName = newTrackDir;
				} catch (Exception e) {
					trackEntries.remove(mapKey);
				}
			}
		}
		return trackDirName;
	}


	@Override
	public Enumeration getMapKeys() {
		// Enumerates keys only; the Pair for each key comes from getMapEntry.
		Enumeration en = null;
		if (mapEntries != null) {
			en = mapEntries.keys();
		}
		return en;
	}

	@Override
	public void deleteMap(String mapKey)
			throws WrappedException {
		// The index entry goes first, then the index file is rewritten, then the directory is
		// deleted. An exception at a later step becomes a WrappedException, and the entry is
		// already gone from mapEntries by then. An unindexed key does nothing.
		try {
			// Get it removed from mapEntries
			String mapDir = removeMapDir(mapKey);
			if (mapDir != null) {
				// save the map
				saveMapEntries();
				// remove the map directory
				if (!mapDir.endsWith("/"))
					mapDir += "/";
				FileUtil.deleteRecursive(mapDir);
			}
		} catch (Exception e) {
			throw new WrappedException(e);
		} 
	}

	@Override
	public int getMapCount() {
		int size = 0;
		if (mapEntries != null) {
			size = mapEntries.size();
		}
		return size;

	}

	@Override
	public ResortInfo getResortInfo(String mapKey) {
		// Returns null when the key has no metadata path, when reading or decrypting throws, or
		// when the descriptor fails to parse.
		ResortInfo map = null;

		// Read the encrypted metadata file
		String fullfilename = getMetadataFile(mapKey);
		if (fullfilename != null) {
			String xmlBuffer = null;

			try {
				byte[] encData = FileUtil.readBytes(fullfilename);
				byte[] decData = DesCrypto.decryptDes(DesCrypto.keyBytes,
						encData);
				// The decrypted bytes are turned into text with the platform's default charset.
				xmlBuffer = new String(decData);
			} catch (Exception e) {
			}
			if (xmlBuffer != null) {
				try {
					MapDescriptor mapHolder = parseMapDescriptor(xmlBuffer);
					map = mapHolder.getMap();

				} catch (Exception e) {
					// The map stays null
				} finally {
				}

			}
		}

		return map;
	}

	@Override
	public int getTrackCount() {
		int count = 0;
		if (trackEntries != null) {
			count = trackEntries.size();
		}
		return count;

	}

	@Override
	public Pair getTrackEntry(String mapKey) {
		// Returns Pair(label, track directory), or null for an unknown key.
		return (Pair) trackEntries.get(mapKey);
	}

	@Override
	public Enumeration getTrackKeys() {
		Enumeration en = null;
		if (trackEntries != null) {
			en = trackEntries.keys();
		}
		return en;
	}

	@Override
	public void deleteTracks(String mapKey) throws WrappedException {
		try {
			// Get it removed from trackEntries
			String trackDir = removeTrackDir(mapKey);
			if (trackDir != null) {
				// save the tracks
				saveTrackEntries();
				// remove the track directory
				if (!trackDir.endsWith("/"))
					trackDir += "/";
				FileUtil.deleteRecursive(trackDir);
			}
		} catch (Exception e) {
			throw new WrappedException(e);
		} 
	}

	@Override
	public String getResortFile() {
		// Path of the resort file
		String filePath = getRootDir();
		if (!filePath.endsWith("/"))
			filePath += "/";
		// The file sits directly in the data path, not under maps/ or tracks/.
		filePath += resortFileName;
		return filePath;
	}

	@Override
	public String getMapPath(String mapKey) {
		// return the path to the root of this map's files
		String parent = null;
		// Never creates a directory; null for an unindexed key, otherwise the path with a trailing
		// slash.
		parent = getMapDir(mapKey, null, false);
		if (parent != null && !parent.endsWith("/")) {
			parent += "/";
		}
		return parent;

	}

	@Override
	public String getResortListUrl() {
		return resolver.fetchResortFile();
	}

	@Override
	public String getFeatureListFile(String mapKey) {
		String featureListFile = null;
		// l.txt is preferred when it exists. Otherwise l.xml is returned without checking that it
		// exists, so a non-null result may name a missing file.
		String parent = getMapDir(mapKey, null, false);
		if (parent != null) {
			// First check if there is a list file
			if (!parent.endsWith("/")) {
				parent += "/";
			}
			String listFile = parent + mapsListFileName;
			// Otherwise use the index file
			if (!FileUtil.exists(listFile)) {
				listFile = parent + mapsIndexFileName;
			}
			featureListFile = listFile;
		}
		return featureListFile;
	}

	@Override
	public Vector getAllEntries() {
		// A null result from loadKeys is cached as null, so every later call reads the file again
		// until names exist.
		if (keyNames != null) {
			return keyNames;
		}
		else {
			keyNames = loadKeys();
			return keyNames;
		}
	   
	}

	@Override
	public void markEntry(String name ) {
		// A name already present is skipped, so the list never holds duplicates added through this
		// method; only a new name triggers a save.
		if(keyNames != null) {
			// Look for the key in the vector
			if (!containsString(keyNames, name)) {
				 keyNames.addElement(name);
				 // now save to the a file
				 saveKeys();
			}
		}
		else {
			keyNames = loadKeys();
			if (keyNames != null) {
				if (!containsString(keyNames, name)) {
					keyNames.addElement(name);
					// now save to the a file
					saveKeys();
				}
			}
			else {
				// Construct this vector
				keyNames = new Vector(1,1);
				// Now add this name to the vector
				keyNames.addElement(name);
				// No file was found or it was unreadable, so the list starts with just this name,
				// and saving it creates keys_5.xml.
				saveKeys();
			}
		}
		
	}

	@Override
	public TreeBase getResortTree() {
		return resortTree;
	}

	@Override
	public boolean hasMap(String mapKey) {
		boolean exists = false;
		// True only when the key is indexed and its metadata.xml exists; the file's contents are
		// not checked.
		String mapFile = getMetadataFile(mapKey);
		if (mapFile != null) {
			exists = FileUtil.exists(mapFile);
		}
		return exists;
	}


	@Override
	public String getPoiFile(String mapKey) {
		String poiFilePath = null;
		// Never creates a directory; returns "<map dir>/default.poi.gz", or null for an unindexed
		// key.
		poiFilePath = getMapDir(mapKey, null, false);
		if (poiFilePath != null) {
			if (!poiFilePath.endsWith("/")) {
				poiFilePath += "/";
			}
			poiFilePath += "default.poi.gz";
		}
		return poiFilePath;
	}

	@Override
	public Vector getCatalog() {
		// Returns the Vector passed to setCatalog itself, or null if none was set.
		return catalog;
	}

   

}
