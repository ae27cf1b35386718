/*
 * Drives one map download from request to unpacked files and reports each step to a
 * StatusListener. runLoop posts a signed request for the map's part list; while the reply carries
 * a backoff note, it waits thirty seconds and asks again. onResponse parses the reply into a
 * MapPartList and enqueues each part on a DownloadQueue, whose callbacks report progress. Once
 * every part is in, onAllPartsDone concatenates the parts into zip files, unpacks them with a
 * ZipExtractor and calls finishDownload. The flags stopRequested and serverProcessing, together
 * with partList, carry state between these calls, and refresh stops every active worker.
 */
package milator.network;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.example.dungeons.GcmSupport;

import milator.tracks.AppEdition;
import milator.tracks.ServerClient;
import milator.tracks.SessionStore;
import milator.tracks.UserOptions;
import milator.util.FileUtil;
import milator.util.Refreshable;

public class MapDownloader implements Runnable, Refreshable, ExtractListener, RequestHandler, DownloadCallback
{
    private FetchQueue keyDownloader;
    private DownloadQueue partQueue;
    private SessionStore store;
    private UserOptions mapSettings;
    private ZipExtractor extractor;

    private Context context;
    /**
     * Built by onResponse from the latest reply and read again by onAllPartsDone to learn which
     * files to merge.
     */
    private MapPartList partList;
    /**
     * Set by refresh; each stage checks it before starting work, and runLoop uses it to decide on
     * removing partial files.
     */
    private boolean stopRequested;
    private boolean deleteOnStart;
    /**
     * True when the last reply asked the client to back off. parseMapList sets it and runLoop
     * resets it before every request.
     */
    private boolean serverProcessing;
    private StatusListener statusListener;
    private String mapName;
    private String mapLabel;

    /**
     * Filled lazily by getGcmId; checkedGcmId makes the lookup run at most once per downloader,
     * even when it yields null.
     */
    private String gcmId;
    private boolean checkedGcmId;

    public MapDownloader(StatusListener statusListener, String mapName, String label, Context context)
    {
        this.statusListener = statusListener;
        this.mapName = mapName;
        mapLabel = label;
        this.context = context;
        partQueue = new DownloadQueue(this);
        keyDownloader = null;

        store = SessionStore.getInstance();
        mapSettings = UserOptions.getInstance();
        partList = null;

        stopRequested = false;
        extractor = null;

        deleteOnStart = false;
        serverProcessing = false;

        gcmId = null;
        checkedGcmId = false;
    }

    private String buildPath(String base, String leaf)
    {
        // Path of the merged map zip for a map name and label as the store gives it. The same path
        // is merged into by onAllPartsDone and deleted by finishDownload and cleanupAfterDownload.
        return store.getMapZipFile(base, leaf);
    }

    /**
     * Resolves both paths canonically and throws IOException for a path that does not sit under
     * baseDir. For example, with base /t, "/t/../x" resolves to "/x", which lacks the "/t/" prefix
     * and is rejected. The prefix carries a trailing separator, so a sibling such as "/tx" fails,
     * and baseDir itself fails too. On success the input path is returned unchanged, not its
     * canonical form.
     */
    private String requireInside(String baseDir, String path) throws IOException
    {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.startsWith(prefix))
        {
            throw new IOException("Invalid map part name: " + path);
        }
        return path;
    }

    /**
     * Looks for an error element, first as the root and then as the first descendant named error;
     * status is a one-element array used as an out parameter. When one is found, status[0] becomes
     * 0, or 1 when reason is "prompt_in_app", and the element's first child value is returned, or
     * "Empty Error Tag." if it has no children. It returns null with status untouched when no
     * error element exists or the match is not an element; any exception also yields null.
     * Example: root <error reason="prompt_in_app">Key expired</error> gives "Key expired" and
     * status 1.
     */
    private String parseError(Element firstElement, int status[])
    {
        try
        {
            String tag = firstElement.getTagName();
            String error = null;
            if (tag != null && tag.equals("error"))
            {
                status[0] = 0;
                String attrib = firstElement.getAttribute("reason");
                if (attrib != null && attrib.equals("prompt_in_app"))
                {
                    status[0] = 1;
                }
                Node n = firstElement.getFirstChild();
                if (n != null)
                {
                    error = n.getNodeValue();
                }
                else
                {
                    error = "Empty Error Tag.";
                }

                return error;
            }
            NodeList nl = firstElement.getElementsByTagName("error");
            if (nl.getLength() > 0)
            {
                Node desn = nl.item(0);
                if (desn.getNodeType() != Node.ELEMENT_NODE)
                {
                    return null;
                }

                Element errele = (Element) desn;
                status[0] = 0;
                String attrib = errele.getAttribute("reason");
                if (attrib != null && attrib.equals("prompt_in_app"))
                {
                    status[0] = 1;
                }
                Node n = errele.getFirstChild();
                if (n != null)
                {
                    error = n.getNodeValue();
                }
                else
                {
                    error = "Empty Error Tag.";
                }
                return error;
            }
        }
        catch (Exception e)
        {
        }

        return null;
    }

    /**
     * Deletes every path in vectorList and then oneName; either may be null. The first exception
     * stops the remaining deletions and is swallowed.
     */
    private void deleteFiles(String oneName, Vector vectorList)
    {
        try
        {
            if (vectorList != null)
            {
                Enumeration names = vectorList.elements();
                while (names.hasMoreElements())
                {
                    FileUtil.deleteFile((String) names.nextElement());
                }
            }
            if (oneName != null)
            {
                FileUtil.deleteFile(oneName);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Marks the list zipped and turns each multipart element found anywhere below the root into a
     * PartGroup named by its val attribute. Each group holds the val of every part element nested
     * under it, in document order. A non-element match raises IOException, which onResponse
     * reports as a corrupted part list.
     */
    private void parseMultipart(MapPartList partList, Element firstElement) throws IOException
    {
        partList.setZipped(true);
        // Enumerate groups...
        NodeList nl = firstElement.getElementsByTagName("multipart");
        int mpCount = nl.getLength();
        for (int idx = 0; idx < mpCount; idx++)
        {
            Node multiNode = nl.item(idx);
            if (multiNode.getNodeType() != Node.ELEMENT_NODE)
            {
                throw new IOException("Invalid xml format type");
            }

            Element mpEle = (Element) multiNode;
            String val = mpEle.getAttribute("val");
            PartGroup nextGroup = new PartGroup(this);
            partList.addGroup(nextGroup);
            nextGroup.setGroupName(val);

            // Now get nested parts...
            NodeList partNodes = mpEle.getElementsByTagName("part");
            int partCount = partNodes.getLength();
            for (int partIdx = 0; partIdx < partCount; partIdx++)
            {
                Node thisNode = partNodes.item(partIdx);
                if (thisNode.getNodeType() != Node.ELEMENT_NODE)
                {
                    throw new IOException("Invalid xml format type: part should be an Element.");
                }

                Element ele = (Element) thisNode;
                val = ele.getAttribute("val");
                nextGroup.addPart(val);
            }
        }
    }

    /**
     * Returns true when the root is an info element with a non-empty backoff attribute, or when
     * the first descendant info element has one. If the root is an info element without backoff,
     * the descendants are still searched. Only the first descendant info is examined, and any
     * exception yields false.
     */
    private boolean hasBackoff(Element firstElement)
    {
        try
        {
            String tag = firstElement.getTagName();
            String note = null;
            if (tag != null && tag.equals("info"))
            {
                note = firstElement.getAttribute("backoff");
                if (note != null && !note.equals(""))
                {
                    return true;
                }
            }
            NodeList nl = firstElement.getElementsByTagName("info");
            if (nl.getLength() > 0)
            {
                Node desn = nl.item(0);
                if (desn.getNodeType() != Node.ELEMENT_NODE)
                {
                    return false;
                }

                Element infoele = (Element) desn;
                note = infoele.getAttribute("backoff");
                if (note != null && !note.equals(""))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }

        return false;
    }

    @Override
    public void onRequestsDone()
    {
    }

    /**
     * Handles the part-list reply. A transport error or a missing temp dir is reported and nothing
     * is enqueued. A backoff reply enqueues nothing and leaves runLoop to retry. A server error is
     * passed on with its code. A normal reply enqueues one signed download per part and restarts
     * the queue unless a stop was requested.
     */
    @Override
    public void onResponse(Object source, String url, String response, boolean error, String errString)
    {
        if (error)
        {
            statusListener.onError("Error ocurred during maps part list download " + errString, 0);
            return;
        }

        // Asks getTmpDir to create the dir; a trailing slash is then added so part names can be
        // appended directly.
        String mapDirName = store.getTmpDir(true);
        if (mapDirName == null)
        {
            statusListener.onError("Error ocurred during map dir creation", 0);
            return;
        }

        if (!mapDirName.endsWith("/"))
        {
            mapDirName = mapDirName + "/";
        }
        try
        {
            boolean sportMode = mapSettings.isSportMode();
            int smoothingValue = mapSettings.getVerticalSmoothing();
            Vector allKeys = store.getAllEntries();

            partList = parseMapList(response);
            // While the server is still processing, this reply holds no parts, and runLoop sees
            // the flag and asks again.
            if (!isServerProcessing())
            {
                String err = partList.getErrorMessage();
                boolean done = false;
                if (err != null)
                {
                    // The code reaches the listener as parseMapList left it: 1 asks for an in-app
                    // prompt, and only purchasable editions keep it.
                    statusListener.onError(err, partList.getErrorCode());
                    done = true;
                }

                if (!done)
                {
                    if (partList.isZipped())
                    {
                        Enumeration groups = partList.getGroups();
                        if (groups != null)
                        {
                            ServerClient serverClient = ServerClient.getInstance();
                            while (groups.hasMoreElements())
                            {
                                PartGroup nextGroup = (PartGroup) groups.nextElement();
                                String groupName = nextGroup.getGroupName();
                                Enumeration names = nextGroup.getPartNames();
                                while (names.hasMoreElements())
                                {
                                    String nextPart = (String) names.nextElement();
                                    // Each part carries its own signed parameter set naming the
                                    // part and its group, while every part is fetched from the
                                    // same fetchMapFile URL.
                                    Vector params = serverClient.buildSignedParams(mapName, allKeys, nextPart,
                                            sportMode, smoothingValue, groupName, AppEdition.getAppId(), getGcmId(),
                                            AppEdition.isPurchasable());
                                    String baseUrl = serverClient.fetchMapFile();
                                    String partUrl = baseUrl;
                                    // Group and part names are joined with no separator: group
                                    // "north" and part "p1" give temp dir + "northp1", the same
                                    // name onAllPartsDone later merges.
                                    String partPath = requireInside(mapDirName, mapDirName + groupName + nextPart);
                                    System.out.println(partUrl + " " + partPath);
                                    partQueue.enqueue(partUrl, partPath, params);
                                }
                            }
                        }
                    }
                    else
                    {
                        ServerClient serverClient = ServerClient.getInstance();
                        String baseUrl = partList.getBaseUrl();
                        Enumeration names = partList.getPartNames();
                        while (names.hasMoreElements())
                        {
                            String nextPart = (String) names.nextElement();
                            Vector params = serverClient.buildSignedParams(mapName, allKeys, nextPart, sportMode,
                                    smoothingValue, null, AppEdition.getAppId(), getGcmId(),
                                    AppEdition.isPurchasable());
                            String partUrl = serverClient.fetchMapFile();
                            // A part name that climbs out of the temp dir makes requireInside
                            // throw, and the catch below reports the whole list as corrupted.
                            // Parts enqueued before it stay queued, but the queue is not started.
                            String partPath = requireInside(mapDirName, mapDirName + nextPart);
                            partQueue.enqueue(partUrl, partPath, params);
                        }
                    }

                    if (!isStopRequested())
                    {
                        // restart re-enumerates every task queued so far, from the first.
                        partQueue.restart();
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Parse failures (bad XML, a non-numeric size, unexpected node types) and rejected
            // paths all end here with code 0.
            statusListener.onError("Part list got corrupted during download " + e.toString(), 0);
        }

    }

    @Override
    public void onProgress(String statusMsg)
    {
        statusListener.onStatus("Unzipping entry " + statusMsg);
    }

    @Override
    public void onPartDone(String partPath, boolean err, String errString)
    {
        // A failed part deletes the stored map for mapName. DownloadQueue starts no further part
        // after an error, so onAllPartsDone does not follow.
        if (err)
        {
            statusListener.onError(errString, 0);
            deleteMap();
        }
        else
        {
            statusListener.onStatus("Successfully downloaded " + partPath);
        }
    }

    /**
     * Parses the reply as UTF-8 XML into a new MapPartList, in order of precedence. A backoff note
     * only sets serverProcessing and returns an empty list. Otherwise an error element becomes the
     * list's error. Only a reply with neither supplies map key, base URL, optional size and parts.
     * A type of "multipartzip" selects grouped parts; anything else gives a flat list of the val
     * of every part element below the root.
     */
    private MapPartList parseMapList(String response) throws IOException, ParserConfigurationException, SAXException
    {
        MapPartList partList = new MapPartList(this);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it.
        try
        {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
        }
        Element firstElement = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(response.getBytes("UTF-8"))).getDocumentElement();
        firstElement.normalize();

        // Check if server is still processing the maps from keys...
        if (hasBackoff(firstElement))
        {
            setServerProcessing(true);
        }
        else
        {
            // Starts at -1; parseError overwrites it with 0 or 1 whenever it returns a message.
            int errCode[] = { -1 };
            String err = parseError(firstElement, errCode);

            if (err != null)
            {
                if (errCode[0] == 1)
                {
                    // Drop the in-app prompt unless the edition is purchasable.
                    if (!AppEdition.isPurchasable())
                    {
                        errCode[0] = 0;
                    }

                }
                partList.setError(err, errCode[0]);
            }
            else
            {
                partList.setMapKey(firstElement.getAttribute("mapkey"));
                partList.setBaseUrl(firstElement.getAttribute("baseurl"));
                String sizeVal = firstElement.getAttribute("size");
                if (sizeVal != null && !sizeVal.equals(""))
                {
                    // A non-numeric size throws NumberFormatException, which propagates to
                    // onResponse's catch.
                    partList.setSize(Long.parseLong(sizeVal));
                }
                String bundleType = firstElement.getAttribute("type");
                if (bundleType != null && !bundleType.equals("") && bundleType.equals("multipartzip"))
                {
                    parseMultipart(partList, firstElement);
                }
                else
                {
                    NodeList nl = firstElement.getElementsByTagName("part");
                    int partCount = nl.getLength();
                    for (int idx = 0; idx < partCount; idx++)
                    {
                        Node thisNode = nl.item(idx);
                        if (thisNode.getNodeType() != Node.ELEMENT_NODE)
                        {
                            throw new IOException("Invalid xml format type");
                        }

                        Element ele = (Element) thisNode;
                        String val = ele.getAttribute("val");
                        partList.addPart(val);
                    }
                }
            }
        }

        return partList;
    }

    void setServerProcessing(boolean serverProcessing)
    {
        this.serverProcessing = serverProcessing;
    }

    @Override
    public void onFinished(boolean error, String errString)
    {
    }

    /**
     * Builds a fresh bulk FetchQueue, with this object as its handler, for the single part-list
     * request. The field is replaced on every call, so refresh reaches only the latest queue. HD
     * or website editions with no stored activation keys get an error instead of a request. The
     * request is not sent once a stop has been requested.
     */
    public void startKeyDownload()
    {
        keyDownloader = new FetchQueue(this);
        keyDownloader.setBulk(true);

        boolean prompt = AppEdition.isHdOrWebsite();
        Vector allKeys = store.getAllEntries();
        if (prompt && (allKeys == null || allKeys.size() == 0))
        {
            statusListener.onError("No activation keys found. "
                    + "Please enter your activation key via Menu->Register", 0);
        }
        else
        {
            boolean sportMode = mapSettings.isSportMode();
            int smoothingValue = mapSettings.getVerticalSmoothing();
            String theUrl = null;
            ServerClient serverClient = ServerClient.getInstance();
            theUrl = serverClient.getMapFileUrl();
            Vector params = serverClient.buildMapParams(mapName, allKeys, sportMode, smoothingValue,
                    AppEdition.getAppId(), getGcmId(), AppEdition.isPurchasable());

            keyDownloader.addUrlWithParams(null, theUrl, params);

            if (!isStopRequested())
            {
                keyDownloader.drainQueue();
            }
        }
    }

    @Override
    public void onData(String data)
    {

    }

    /**
     * On success, a failing saveMapTimestamp turns the result into an error, reported with errString,
     * which callers pass as "". The merged zip is deleted and the temp dir cleared on every path.
     */
    public void finishDownload(boolean error, String errString)
    {
        boolean success = true;
        if (!error)
        {
            try
            {
                // Recording the timestamp is what makes the download count as finished; onFinished
                // is sent only when it succeeds.
                store.saveMapTimestamp(mapName);
            }
            catch (Exception e)
            {
                success = false;
                statusListener.onError(errString, 0);
                deleteMap();
            }

            if (success)
            {
                statusListener.onFinished();
            }
        }
        else
        {
            statusListener.onError(errString, 0);
            deleteMap();
        }

        // Cleaning up the zip files...at this point zip file has been
        // extracted...
        String zipfname = buildPath(mapName, mapLabel);
        try
        {
            FileUtil.deleteFile(zipfname);
        }
        catch (Exception e)
        {
        }
        store.clearTmpDir();
    }

    /**
     * Runs once the part queue has no more tasks. For a flat list, every part is concatenated in
     * list order into the zip at buildPath(mapName, mapLabel); the parts are then deleted and the
     * result unpacked into the map dir. For a zipped list, each group in turn is concatenated into
     * temp dir + group + ".zip" and unpacked into the map path, after which its parts and its zip
     * are deleted. Any merge or unzip failure reports an error, deletes the map and returns
     * without calling finishDownload.
     */
    @Override
    public void onAllPartsDone()
    {
        String mapDirName = store.getTmpDir(false);
        String errString = null;
        if (mapDirName == null)
        {
            errString = "Error: Map directory should exist when all parts have been downloaded.";
            statusListener.onError(errString, 0);
            return;
        }
        else
        {
            if (!mapDirName.endsWith("/"))
            {
                mapDirName = mapDirName + "/";
            }
            if (partList == null)
            {
                errString = "Error: Map part list should have been created by now.";
                statusListener.onError(errString, 0);
                return;
            }

            if (!partList.isZipped())
            {
                // Zip all parts
                Vector zippedVector = new Vector();
                Enumeration partsEnum = partList.getPartNames();
                while (partsEnum.hasMoreElements())
                {
                    String partName = (String) partsEnum.nextElement();
                    String fromFile = mapDirName + partName;
                    String toFile = mapDirName + partName;
                    // Paths are collected in part-list order, the order in which the parts were
                    // enqueued for download.
                    zippedVector.addElement(toFile);
                }
                String zippedFileUrl = buildPath(mapName, mapLabel);
                try
                {
                    // A stop requested between download and merge returns with no report and no
                    // cleanup here.
                    if (isStopRequested())
                    {
                        return;
                    }
                    FileUtil.mergeFiles(zippedFileUrl, zippedVector);
                }
                catch (Exception e)
                {
                    errString = "Error combining the map parts!! " + e.toString();
                    statusListener.onError(errString, 0);

                    StringBuffer errSb = new StringBuffer();
                    errSb.append("Error combining the map parts!! " + e.toString() + "\n");
                    errSb.append("zippedMapFileUrl=" + zippedFileUrl + "\n");
                    Enumeration errEnum = zippedVector.elements();
                    while (errEnum.hasMoreElements())
                    {
                        errSb.append((String) errEnum.nextElement() + "\n");
                    }
                    errString = errSb.toString();
                    statusListener.onError(errString, 0);
                    deleteMap();
                    return;
                }
                // Delete all the temporary single zipped map parts.
                deleteFiles(null, zippedVector);
                // Flat lists unpack into the map dir looked up with a null label and no creation;
                // grouped lists below use the label and request creation.
                String outFile = store.getMapDir(mapName, null, false);
                try
                {
                    if (isStopRequested()) return;
                    runListDownload(zippedFileUrl, outFile);
                }
                catch (Exception e)
                {
                    errString = "Error unzipping " + e.toString();
                    statusListener.onError(errString, 0);
                    deleteMap();
                    return;
                }

                finishDownload(false, "");
            }
            else
            {
                Enumeration groups = partList.getGroups();
                if (groups != null)
                {
                    // Looked up once for all groups, with creation requested.
                    String mapPath = store.getMapDir(mapName, mapLabel, true);
                    while (groups.hasMoreElements())
                    {
                        PartGroup nextGroup = (PartGroup) groups.nextElement();
                        String groupName = nextGroup.getGroupName();
                        Enumeration names = nextGroup.getPartNames();

                        Vector zippedVector = new Vector();
                        while (names.hasMoreElements())
                        {
                            String nextName = (String) names.nextElement();
                            zippedVector.addElement(mapDirName + groupName + nextName);
                        }
                        // For group "north" this is temp dir + "north.zip".
                        String zippedFileUrl = mapDirName + groupName + ".zip";
                        try
                        {
                            if (isStopRequested()) return;
                            // A group name that climbs out of the temp dir throws here and takes
                            // the merge-failure path.
                            requireInside(mapDirName, zippedFileUrl);
                            FileUtil.mergeFiles(zippedFileUrl, zippedVector);
                        }
                        catch (Exception e)
                        {
                            StringBuffer errSb = new StringBuffer();
                            errSb.append("Error combining the map parts!! " + e.toString() + "\n");
                            errSb.append("zippedFileUrl=" + zippedFileUrl + "\n");

                            Enumeration errEnum = zippedVector.elements();
                            while (errEnum.hasMoreElements())
                            {
                                errSb.append((String) errEnum.nextElement() + "\n");
                            }
                            errString = errSb.toString();
                            statusListener.onError(errString, 0);
                            deleteMap();
                            return;
                        }

                        // Delete all the temporary zipped map parts.
                        deleteFiles(null, zippedVector);

                        // Now unzip
                        try
                        {
                            if (isStopRequested()) return;
                            runListDownload(zippedFileUrl, mapPath);
                        }
                        catch (Exception e)
                        {
                            errString = "Error unzipping " + e.toString();
                            statusListener.onError(errString, 0);
                            deleteMap();
                            return;
                        }

                        // The group zip is removed only after it was unpacked without error.
                        deleteFiles(zippedFileUrl, null);
                    }
                    // Reached only when every group merged and unpacked; any early return skips
                    // it.
                    finishDownload(false, "");
                }
            }
        }
    }

    /**
     * Creates a new extractor and keeps it in the field so refresh can stop it. It queues one zip
     * with its target and starts it, then reads isFailed right after start returns. A failure
     * becomes an IOException carrying the extractor's message, which callers report as an unzip
     * error.
     */
    private void runListDownload(String zippedFileUrl, String outFile) throws IOException
    {
        extractor = new ZipExtractor(this);
        extractor.enqueue(zippedFileUrl, outFile);

        extractor.start();
        if (extractor.isFailed())
        {
            String err = extractor.getErrorMessage();
            throw new IOException(err);
        }
    }

    @Override
    public void onPartStarted(String partPath)
    {
        statusListener.onStatus("Starting download " + partPath);
    }

    /**
     * Sets stopRequested first so that stages checking it stop, then forwards refresh to each
     * worker that exists. An exception from any worker skips the remaining ones silently.
     */
    @Override
    public void refresh()
    {
        try
        {
            stopRequested = true;
            if (keyDownloader != null)
            {
                keyDownloader.refresh();
            }
            if (partQueue != null)
            {
                partQueue.refresh();
            }

            if (extractor != null)
            {
                extractor.refresh();
            }
        }
        catch (Exception e)
        {
        }
    }

    private void deleteMap()
    {
        try
        {
            store.deleteMap(mapName);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Acts only when deleteOnStart is true; a failed deletion is ignored and the download still
     * begins.
     */
    public void deleteExistingMap()
    {
        if (deleteOnStart)
        {
            try
            {
                statusListener.onStatus("Deleting existing map for " + mapLabel + ". Download will start after deletion.");
                store.deleteMap(mapName);
            }
            catch (Exception e)
            {
            }
        }
    }

    public boolean isStopRequested()
    {
        return stopRequested;
    }

    boolean isServerProcessing()
    {
        return serverProcessing;
    }

    /**
     * Announces the wait, sleeps thirty seconds and then announces the status check. An interrupt
     * reports an error and skips the second message, but runLoop still sends the next request.
     */
    private void waitForServer()
    {
        try
        {
            statusListener.onStatus("Please wait while your map is processed on our servers.");
            Thread.sleep(30 * 1000);
        }
        catch (Exception e)
        {
            statusListener.onError("Thread inerrupted" + e.toString(), 0);
            return;
        }

        statusListener.onStatus("Checking the status of your map on our servers.");
    }

    /**
     * Removes the merged zip, the stored map and the temp dir, in that order; an exception in any
     * step skips the later ones.
     */
    private void cleanupAfterDownload()
    {
        try
        {
            FileUtil.deleteFile(buildPath(mapName, mapLabel));
            deleteMap();
            store.clearTmpDir();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns a registration id only for purchasable editions on devices where GcmSupport reports
     * support, otherwise null. The result, null included, is cached after the first call.
     */
    private String getGcmId()
    {
        if (!checkedGcmId)
        {
            if (AppEdition.isPurchasable())
            {
                // check for GCM support
                if (GcmSupport.isSupported(context))
                {
                    gcmId = GcmSupport.getRegistrationId(context);
                }
            }
            checkedGcmId = true;
        }

        return gcmId;
    }

    /**
     * Runs deleteExistingMap once, then repeats the part-list request while replies ask for
     * backoff. Each turn waits if the previous reply was a backoff, clears the flag and requests
     * again. The loop ends once startKeyDownload returns without serverProcessing set (only
     * parseMapList sets it) or once a stop is requested. After a stop it removes the merged zip,
     * the map and the temp dir.
     */
    public void runLoop()
    {
        deleteExistingMap();
        boolean done = false;
        while (!done)
        {
            if (isServerProcessing())
            {
                waitForServer();
            }

            // Reset the server processing flag before each request.
            setServerProcessing(false);
            startKeyDownload();
            if (isStopRequested() || !isServerProcessing())
            {
                done = true;
            }
        }

        if (isStopRequested())
        {
            cleanupAfterDownload();
        }
    }

    @Override
    public void run()
    {
        runLoop();
    }

}
