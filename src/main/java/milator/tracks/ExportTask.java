/*
 * Exports ski tracks, either as gzipped GPX files in the user's export directory or by uploading
 * them with HttpUploader, and reports progress and a final summary to a StatusListener. run picks
 * one of three paths. exportFromList walks every resort key in SessionStore and exports each day's
 * tracks, as files when managed and by upload otherwise. exportAll writes the tracks added with
 * addTrack as files, and exportFromBuffer uploads them. An upload serializes the GPX to a scratch
 * file, optionally builds a gzipped stats file through TrackAnalyzer and SummaryBuilder, posts
 * both and reads the XML reply. The counters, message buffers, failed flag and errorLog are shared
 * by all paths and become the report at the end; refresh sets a cancel token that the loops poll
 * between tracks.
 */
package milator.tracks;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.analysis.SkiSummary;
import milator.analysis.SummaryBuilder;
import milator.analysis.TrackAnalyzer;
import milator.util.FileUtil;
import milator.util.HttpUploader;
import milator.util.Pair;
import milator.util.Refreshable;

public class ExportTask implements Runnable, Refreshable {
	
    /**
     * May be null; every progress and completion call checks it first, and setListener can swap it
     * while the task exists.
     */
    StatusListener listener;
    /**
     * Null while running; refresh sets it to a non-null object to cancel. It is volatile so a
     * change made by another thread is seen by the loops, and it is handed to TrackFolder.writeTo
     * when each write starts.
     */
    private volatile Object cancelToken;
    /**
     * Set by any failure path; errorLog collects exception text, and parseResponse puts the
     * new-account notice at its front. Both end up in the onComplete call.
     */
    boolean failed;
    String errorLog;
	
	private Context context;
	Vector 		tracks;
	private String pathName,resortName,email;
	/**
	 * overwrite re-uploads tracks already marked read-only; managed chooses writing files over
	 * uploading; useTrackList makes run export every resort in SessionStore instead of the tracks
	 * added with addTrack.
	 */
	private boolean overwrite, managed, useTrackList;
    /**
     * Shown by buildSummary; alreadyCount only grows in upload mode with overwrite off.
     */
    private int successCount, failCount, emptyCount, alreadyCount;
    /**
     * Kept in fields only so refresh can stop the analysis or summary in progress; exportTrack
     * replaces them for each track.
     */
    TrackAnalyzer trackAnalyzer;
    SummaryBuilder summaryBuilder;
    private boolean includeStats;
    /**
     * path:name lines for the report, capped by maxFailureLog and maxEmptyLog.
     */
    private StringBuffer failMessages,emptyMessages;
    /**
     * Set when the server reply flags a new account; buildReport then leads with newAccountNotice
     * in upload mode.
     */
    private boolean hasNotice;
    
    private static int maxFailureLog=5;
    private static int maxEmptyLog=5;
    /**
     * Cap on the sanitized name part of an exported file name, applied before the index and
     * extension are added.
     */
    private static short maxNameLength = 16;
    /**
     * XML tags read from the upload reply by parseResponse.
     */
    private static String statusTag = "mdff_status";
    private static String newFlagTag = "mdff_isnew";
    private static String newAccountNotice = " A new account has been created for you and a password emailed to you.\n";

	/**
	 * email and the managed flag are read from UserOptions here, so option changes after
	 * construction do not affect this task. Stats are included by default, and overwrite and
	 * useTrackList start off.
	 */
	public ExportTask(StatusListener listener, String resortName, String pathName,
			Context context){
		this.listener = listener;
		this.cancelToken = null;
		this.failed=false;
		this.errorLog="";
		this.context = context;
        UserOptions uo = UserOptions.getInstance();
        this.managed = uo.isExportFile();
        this.email = uo.getEmail();
		this.resortName = resortName;
		this.pathName = pathName;
		this.tracks = new Vector();
		this.trackAnalyzer = null;
		this.summaryBuilder = null;
		this.includeStats = true;
		this.overwrite = false;
		this.useTrackList = false; 
		this.successCount = 0;
		this.alreadyCount = 0;
		this.failCount = 0;
		this.emptyCount = 0;
		this.failMessages = new StringBuffer();
		this.emptyMessages = new StringBuffer();
		this.hasNotice = false;
	}
	public void setListener(StatusListener listener){
		this.listener = listener;
	}
	
	public void addTrack(TrackFolder t){
		this.tracks.addElement(t);
	}
	
	public void setOverwrite(boolean b){
		this.overwrite = b;
	}
	public void setUseTrackList(boolean b){
		this.useTrackList = b;
	}
	
	/**
	 * Cancels the task: a non-null token makes isCancelled true, and the analyzer and summary
	 * builder of the current track, if any, are told to stop too. Export loops stop at their next
	 * check.
	 */
	@Override
	public void refresh(){
		this.cancelToken = new Integer(1);
        if(trackAnalyzer != null){
        	trackAnalyzer.refresh();
        }
        if(summaryBuilder != null){
        	summaryBuilder.refresh();
        }
	}

    /**
     * Reads the integer text of the first descendant element named tagName, trimmed, so " 0 "
     * gives 0. A missing tag, an element with no text (which leaves the empty string) or text that
     * is not a base-10 int all end in IOException.
     */
    private int readIntTag(Element parent, String tagName) throws IOException {
		NodeList tmpList = parent.getElementsByTagName(tagName);
		int nItems = tmpList.getLength();
		String tmpString = "";
		if(nItems > 0){
			Node tmpNode = tmpList.item(0);
			if(tmpNode.getNodeType() == Node.ELEMENT_NODE){
				Element node = (Element)tmpNode;
				Node child = node.getFirstChild();
				if(child != null) {
					tmpString = child.getNodeValue().trim();
				}
			} else {
				throw new IOException("Element "+tagName+" found is not a tag");
			}
		} else {
			throw new IOException("Tag "+tagName+" could not be found.");
		}
		int tmpI = 0;
		try {
			tmpI = Integer.parseInt(tmpString,10);
		} catch(Exception ex){
			throw new IOException("Value could not be parsed.");
		}
		return tmpI;
	}
	
    /**
     * Writes each added track as a file, numbering them 0, 1, 2 in order. exportTrackIndexed
     * handles empty tracks and I/O failures itself, so only an unexpected exception reaches this
     * catch, which logs it against the last track started and skips the rest.
     */
    private void exportAll(){
        TrackFolder lastTrack = null;
    	try {
    		int i = 0;
    		Enumeration trackList = tracks.elements();
    		while(trackList.hasMoreElements() && ! isCancelled()){
    			TrackFolder curTrack = (TrackFolder)trackList.nextElement();
    	        lastTrack = curTrack;
    	        exportTrackIndexed(this.resortName,this.pathName,curTrack,i);
    	        i++;
    		}
    	} catch (Exception ex){
    		logError(this.pathName,lastTrack,ex);
    	}
    }
    
    /**
     * Progress text is the running summary followed by the action, e.g. "2 new uploads
     * SUCCESSFUL.\n" then "Exporting day : run".
     */
    private void postStatus(String action){
    	if(listener != null){
    		StringBuffer summary = new StringBuffer();
    		summary.append(buildSummary());
    		summary.append(action);
    		listener.onProgress(summary.toString());
    	}
    }
    
    /**
     * Exports every track of every day listed for one resort, as files or by upload depending on
     * managed. The index i runs across all days, so file names stay distinct between days. Each
     * track has its own catch, so one failure is logged and the loop goes on; an exception while
     * listing ends this resort and marks the task failed. A cancel returns at once and skips the
     * cleanup below.
     */
    private void exportTracks(String resortName,String dayPath){
        Trackable thisDay;
        TrackFolder thisTrack;
    	// Holds the scratch GPX and stats paths of the latest upload so they can be deleted after
    	// the loop.
    	Pair lastError = new Pair(null,null);
        try {
        	TrackStore r = TrackStore.getInstance();
        	Vector rSet = r.listTracks(resortName);
        	Enumeration dayEnum = rSet.elements();
        	System.out.println("DAYS");
        	if(isCancelled()) return;
        	int i = 0;
        	while(dayEnum.hasMoreElements()){
        		thisDay = (Trackable)dayEnum.nextElement();
        		System.out.println("n="+thisDay.getName()+":url="+thisDay.getPath());
        		Vector dayTracks = thisDay.getChildren();
        		Enumeration trackEnum = dayTracks.elements();
        		System.out.println("TRACKS");
        		if(isCancelled()) return;
        		while(trackEnum.hasMoreElements()){
        			thisTrack = (TrackFolder)trackEnum.nextElement();
        			System.out.println("n="+thisTrack.getName()+":url="+thisTrack.getPath());
        			if(isCancelled()) return;
        			try {
        				if(managed){
        					exportTrackIndexed(resortName,dayPath,thisTrack,i);
        				} else {
        					// Cleared for each track, so only paths written by the most recent
        					// upload attempt remain.
        					lastError.first=null;
        					lastError.second=null;
        					// An empty track throws MessageException after uploadTrack has already
        					// counted and logged it, so it is dropped here.
        					try {
        						uploadTrack(resortName,dayPath,thisTrack,lastError);
        					} catch (MessageException ex){
        					}
        				}
        			} catch(Exception ex){
        				logError(dayPath,thisTrack,ex);
        			}
        			i++;
        		}
        	}
        } catch (Exception ex){
        	this.failed = true;
        	this.errorLog += ex.toString();
        }
    	// Deletion is best effort; errors are ignored.
    	String lastFile = (String) lastError.first;
    	String lastBigFile = (String)lastError.second;
    	if(lastFile != null){
    		try {
    			FileUtil.deleteFile(lastFile);
    		} catch (Exception ex){}
    	}
    	if(lastBigFile != null){
    		try {
    			FileUtil.deleteFile(lastBigFile);
    		} catch (Exception ex){}
    	}
    }
    
    /**
     * Builds the file name from the sanitized track name cut to maxNameLength characters, then the
     * index, then ".gpx.gz". A 20-character sanitized name keeps its first 16 characters and, as
     * track 3, ends in "3.gpx.gz". The index stops two tracks whose truncated names match from
     * overwriting each other's file. A completed write counts in successCount.
     */
    private void exportTrackIndexed(String resortName,String dayPath,TrackFolder curTrack,int currentTrack){
    	String tmpName = FileUtil.sanitizeName(curTrack.getName());
    	if(tmpName.length() > maxNameLength){
    		tmpName = tmpName.substring(0,maxNameLength);
    	}
	    if(listener != null && ! isCancelled()){
        	postStatus("Exporting "+dayPath+" : "+curTrack.getName());
	    }
	    tmpName += (""+currentTrack);
	    tmpName += ".gpx.gz";
        try{
        	saveGpx(curTrack,tmpName);
        } catch (MessageException ex){
        	// An empty track, counted as uploadTrack counts it.
        	emptyCount++;
        	logEmpty(dayPath,curTrack);
        	return;
        } catch (IOException ex){
        	failCount++;
        	logFailure(dayPath,curTrack);
        	return;
        }
        successCount++;
    }

    /**
     * Adds a slash only when the export directory lacks one, so "/x/exports" and "/x/exports/"
     * both give "/x/exports/run0.gpx.gz". MessageException passes through unchanged; any other
     * error marks the task failed, goes into errorLog and is rethrown as IOException.
     */
    private void saveGpx(TrackFolder t, String fileName) throws MessageException, IOException {
    	try {
    		String exportDir = UserOptions.getInstance().requireExportDirectory();
    		serializeGpx(t,(!exportDir.endsWith("/") ? exportDir + "/" : exportDir) + fileName);
    	} catch (MessageException ex){
    		throw ex;
    	} catch (Exception ex){
    		this.failed = true;
    		this.errorLog += "Error serialzing gpx track " + t.getName() + " " + ex.toString();
    		throw new IOException(ex.toString());
    	}
    }

    /**
     * Writes the gzipped stats file for one track to bigFile. If analysis fails, or writing with
     * stats fails, the file holds metadata only. Details come from the second half of the first
     * result pair, and a summary is built only when those details are non-empty.
     */
    private void exportTrack(String resortName,String dayPath,String bigFile,TrackFolder curTrack) throws IOException {
    	Vector trackDetails = null;
    	SkiSummary skiSummary = null;
    	this.trackAnalyzer = new TrackAnalyzer(null,resortName);
        this.trackAnalyzer.addTrack(curTrack);
        this.trackAnalyzer.analyze();
        if(this.trackAnalyzer.hasFailed()){
        	// analysis failed: write only the metadata
        	try {
        		writeTrackFile(dayPath,bigFile,curTrack);
        	} catch (Exception ex) {
        		// As below: the caller then uploads the track without its stats file.
        		throw new IOException(ex.toString());
        	}
        } else {
        	Vector results = trackAnalyzer.getResults();
        	if(results != null && results.size() > 0){
        		trackDetails = (Vector)(((Pair)results.elementAt(0)).second);
        	} else {
        		trackDetails = null;
        	}
        	if(trackDetails != null && trackDetails.size() > 0){
            	boolean isFlightLog = UserOptions.getInstance().isSkiFlightLog();
            	this.summaryBuilder = new SummaryBuilder(null,results,isFlightLog);
            	// A cancel here returns before anything is written to bigFile.
            	if(isCancelled()) return;
            	summaryBuilder.build();
            	skiSummary = summaryBuilder.getSummary();
        	} else {
        		skiSummary = null;
        	}
        	try {
        		writeTrackWithStats(dayPath,bigFile,curTrack,trackDetails,skiSummary);
        	} catch (Exception ex) {
        		// Starts the file over with metadata only; if this also fails, the IOException
        		// reaches uploadTrack.
        		writeTrackFile(dayPath,bigFile,curTrack);
        	}
        	// Clearing results drops its pairs but not the contents of the details vector taken
        	// from the first pair, so that vector is cleared separately.
        	if(results != null){
        		results.removeAllElements();
        	}
        	if(trackDetails != null){
        		trackDetails.removeAllElements();
        	}
        }
    }
    
    /**
     * Writes a gzipped "<stats>" document holding only the metadata to fileName, replacing any
     * earlier content; the resortName argument fills the resort element. Any error becomes an
     * IOException. The gzip stream is closed first so its trailer is written before the file is
     * closed, and a failing close is ignored.
     */
    private void writeTrackFile(String resortName,String fileName,TrackFolder curTrack) throws IOException {
    	File localFile = null;
    	FileOutputStream fileStream = null;
    	GZIPOutputStream zipStream = null;
    	try {
    		localFile = new File(fileName);
    		fileStream = new FileOutputStream(localFile);
    		FileChannel channel = fileStream.getChannel();
    		channel.truncate(0);
    		zipStream = new GZIPOutputStream(fileStream);
    		FileUtil.writeString("<stats>",zipStream);
    		FileUtil.writeString(buildMetadata(resortName,curTrack),zipStream);
    		FileUtil.writeString("</stats>",zipStream);
    	} catch (Exception ex) {
    		throw new IOException(ex.toString());
    	} finally {
    		if(zipStream != null){
    			try { zipStream.close(); } catch (Exception ex){}
    		}
    		if(fileStream != null) {
    			try {fileStream.close(); } catch (Exception ex){}
    		}
    	}
    }
    
    /**
     * Same layout as writeTrackFile, with the analyzer's details and the summary XML placed after
     * the metadata inside <stats>; each is skipped when null.
     */
    private void writeTrackWithStats(String resortName,String fileName,TrackFolder curTrack,Vector trackDetails,SkiSummary summary) throws IOException {
    	File localFile = null;
    	FileOutputStream fileStream = null;
    	GZIPOutputStream zipStream = null;
    	try {
    		localFile = new File(fileName);
    		fileStream = new FileOutputStream(localFile);
    		FileChannel channel = fileStream.getChannel();
    		channel.truncate(0);
    		zipStream = new GZIPOutputStream(fileStream);
    		FileUtil.writeString("<stats>",zipStream);
    		FileUtil.writeString(buildMetadata(resortName,curTrack),zipStream);
            if(trackDetails != null){
            	TrackAnalyzer.writeDetails(trackDetails,zipStream);
            }
            if(summary != null){
            	FileUtil.writeString(summary.toXml(),zipStream);
            }
    		FileUtil.writeString("</stats>",zipStream);
    	} catch (Exception ex) {
    		throw new IOException(ex.toString());
    	} finally {
    		if(zipStream != null){
    			try { zipStream.close(); } catch (Exception ex){}
    		}
    		if(fileStream != null) {
    			try {fileStream.close(); } catch (Exception ex){}
    		}
    	}	
    }
    
    /**
     * Uploads one track: the GPX goes to the scratch path from UserOptions, a stats file is added
     * when it can be built, and the XML reply decides success. Without overwrite, a read-only
     * track counts as already uploaded and is skipped. With overwrite, its selected flag is
     * cleared first; at the end the flag is set to the upload result either way.
     */
    private void uploadTrack(String resortName, String dayPath,TrackFolder curTrack,Pair lastError) throws IOException, MessageException {
    	UserOptions uo = UserOptions.getInstance();
    	String bigFile = null;
    	String tmpName = uo.getTrackFilePath();
    	if(! overwrite){
    		if(curTrack.isReadOnly()){
                alreadyCount++;
                if(listener != null){
                	postStatus("Already exported:"+dayPath+" : "+curTrack.getName());
                }
                System.out.println("Already exported:"+dayPath+" : "+curTrack.getName());
                return;
    		}
    	} else {
        	curTrack.setSelected(false);
    	}
        boolean result = false;
        try{
        	serializeGpx(curTrack,tmpName);
        } catch (MessageException ex){
        	// Counted here and rethrown so the upload is skipped; the callers ignore the
        	// exception.
        	emptyCount++;
        	logEmpty(dayPath,curTrack);
        	throw ex;
        }

        // A stats file is built only when includeStats is on and UserOptions.isStatsExport is
        // false. If building it fails, bigFile is nulled and the GPX is uploaded alone.
        if(includeStats && ! uo.isStatsExport()){
        	try {
                bigFile = uo.getStatsFilePath();
        		exportTrack(resortName,dayPath,bigFile,curTrack);
        	} catch (Exception ex) {
        		bigFile = null;
        	}
        }

        if(this.listener != null && ! isCancelled()){
        	postStatus("Exporting "+dayPath+" : "+curTrack.getName());
	    }
        
        HttpUploader uploader = new HttpUploader();
        
        // A null reply leaves result false, so the track counts as failed.
        String resultString = uploader.uploadTrack(tmpName, bigFile, email, overwrite);
        if(resultString != null){
            result = parseResponse(resultString);
        }
        curTrack.setSelected(result);
    	// Recorded so the caller can delete both scratch files after its loop.
    	lastError.first=tmpName;
    	lastError.second=bigFile;
        if(result){
        	successCount++;
        } else {
            // With no exception, logError only marks the task failed, counts the failure and lists
            // the track.
            logError(dayPath,curTrack,null);
        }
    }
    /**
     * The counter is raised before this call, so the cap keeps the first maxFailureLog names. The
     * 6th failure has failCount 6, so it is counted but not listed.
     */
    private  void logFailure(String path,TrackFolder t){
    	System.out.println("Failed "+path+" "+t.getName());
    	if(failCount <= maxFailureLog){
    		failMessages.append(path+":"+t.getName()+"\n");
    	}
    }
    /**
     * Same cap rule as logFailure, using emptyCount and maxEmptyLog.
     */
    private  void logEmpty(String path,TrackFolder t){
    	System.out.println("Empty "+path+" "+t.getName());
    	if(emptyCount <= maxEmptyLog){
        	emptyMessages.append(path+":"+t.getName()+"\n");
    	}
    }
    /**
     * Marks the task failed, appends the exception text when there is one, counts the failure,
     * posts a status and lists the track. Any exception raised here, such as from a null track, is
     * swallowed so logging cannot end the export.
     */
    private void logError(String path,TrackFolder t, Exception ex){
    	try {
    		this.failed=true;
    		if(ex != null){
    			this.errorLog += (" "+t.getName()+" : "+ex.toString());
    		}
            failCount++;
            this.postStatus("Error Exporting "+path+" : "+t.getName());
            logFailure(path,t);
    	} catch(Exception ingored){}
    }
    /**
     * Uploads the added tracks in order. Unlike exportTracks, one catch covers the whole loop, so
     * an IOException from any upload is logged against that track and stops the rest. A cancel
     * returns before the cleanup below.
     */
    private void exportFromBuffer(){
        TrackFolder lastTrack = null;
    	Pair lastError = new Pair(null,null);
    	try {
    		Enumeration trackList = tracks.elements();
    		while(trackList.hasMoreElements()){
    			if(isCancelled()) return;
    			lastTrack = (TrackFolder)trackList.nextElement();
    			lastError.first=null;
    			lastError.second=null;
    			try {
    				uploadTrack(this.resortName,this.pathName,lastTrack,lastError);
    			} catch (MessageException ex){}
    		}
    	} catch (Exception ex){
    		logError(this.pathName,lastTrack, ex);
    	}
    	String lastFile = (String) lastError.first;
    	String lastBigFile = (String)lastError.second;
    	if(lastFile != null){
    		try {
    			FileUtil.deleteFile(lastFile);
    		} catch (Exception ex){}
    	}
    	if(lastBigFile != null){
    		try {
    			FileUtil.deleteFile(lastBigFile);
    		} catch (Exception ex){}
    	}
    }
    /**
     * For each resort key in SessionStore, the first half of its track entry is passed to
     * exportTracks as the day path.
     */
    private void exportFromList(){
        SessionStore store = SessionStore.getInstance();
    	try {
    		Enumeration resorts = store.getTrackKeys();
    		while(resorts.hasMoreElements()){
                String resortName = (String)resorts.nextElement();
                String pName = (String)store.getTrackEntry(resortName).first;
                if(isCancelled()) return;
                exportTracks(resortName,pName);
    		}
    	} catch (Exception ex){
    		this.failed=true;
    		this.errorLog += ex.toString();
    	}
    }

    /**
     * Writes the track as gzipped GPX to prefName, replacing earlier content. MessageException
     * from writeTo passes through, and other errors become IOException; writeTo gets the cancel
     * token current when the write starts.
     */
    private void serializeGpx(TrackFolder t, String prefName) throws IOException, MessageException {
           FileOutputStream fileO = null;
           GZIPOutputStream gZipO = null;
           try {
               File prefFile = new File(prefName);
               fileO = new FileOutputStream(prefFile);
               FileChannel fch = fileO.getChannel();
               fch.truncate(0);
               gZipO = new GZIPOutputStream(fileO);
               t.writeTo(gZipO,this.cancelToken);
           } catch (MessageException ex){
        	   throw ex;
           } catch (Exception ex) {
               throw new IOException(ex.toString());
           } finally {
               if(gZipO != null){
                   try { gZipO.close(); } catch (Exception ex){}
               }
               if(fileO != null) {
                   try {fileO.close(); } catch (Exception ex){}
               }                
           }
       }

    /**
     * DOCTYPE declarations are refused where the parser supports that, and entity references are
     * not expanded. A missing or non-numeric status reads as -1 and fails. A positive mdff_isnew
     * sets hasNotice and puts the notice at the front of errorLog:
     * <r><mdff_status>0</mdff_status><mdff_isnew>1</mdff_isnew></r> returns true with the notice
     * set. A reply that does not parse replaces errorLog with the exception text.
     */
    private boolean parseResponse(String xmlString){
        int posVal;
        boolean result = false;
        Document dom; 
        DocumentBuilderFactory factory;
          
        if(xmlString != null){
            try {
                factory = DocumentBuilderFactory.newInstance();
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ex){
                    // parser does not support the feature
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();       
                InputStream istream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
                dom = builder.parse(istream);
                org.w3c.dom.Element docElem = dom.getDocumentElement();
                docElem.normalize();
                // a status of 0 means the upload was accepted
                try { posVal = readIntTag(docElem,statusTag); } catch (Exception ex){ posVal = -1;}
                if(posVal != 0){
                    this.failed=true;                    
                } else {
                    result = true;
                }
                try { posVal = readIntTag(docElem,newFlagTag); } catch (Exception ex){ posVal = -1;}
                if(posVal > 0){
                    this.hasNotice = true;
                    errorLog = newAccountNotice + errorLog;
                }
            } catch (Exception ex) {
                this.failed = true;
                errorLog = ex.toString();
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Values are wrapped in CDATA, so characters such as < and & in names or paths are read as
     * text. Null Build fields become empty strings, and the device element joins product, model
     * and display with spaces.
     */
    private String buildMetadata(String resortName,TrackFolder curTrack){
        StringBuffer statsBuffer = new StringBuffer();
        statsBuffer.append("<metadata>");
        String model = android.os.Build.MODEL;
        if(model == null) model="";
        String device = android.os.Build.DISPLAY;
        if(device == null) device="";
        String product = android.os.Build.PRODUCT;
        if(product == null) product="";
        statsBuffer.append("<resort><![CDATA[");
        statsBuffer.append(resortName);
        statsBuffer.append("]]></resort>");
        statsBuffer.append("<device><![CDATA[");
        statsBuffer.append(product+ " " + model + " " + device);
        statsBuffer.append("]]></device>");
        statsBuffer.append("<email><![CDATA[");
        statsBuffer.append(this.email);
        statsBuffer.append("]]></email>");
        statsBuffer.append("<name><![CDATA[");
        statsBuffer.append(curTrack.getName());
        statsBuffer.append("]]></name>");
        statsBuffer.append("<trackpath><![CDATA[");
        statsBuffer.append(curTrack.getPath());
        statsBuffer.append("]]></trackpath>");
        statsBuffer.append("</metadata>");
        return statsBuffer.toString();
    }
    
    private boolean isCancelled(){
    	return (this.cancelToken != null);
    }
    
    /**
     * Managed mode leaves out the already-uploaded count, which only upload mode raises. Extra
     * counts follow on new lines that start with a comma: 3 successes and 1 failure give "3 new
     * uploads SUCCESSFUL.\n, 1 failed uploads.\n".
     */
    private String buildSummary(){
    	String result="";
		if(managed){
			StringBuffer report = new StringBuffer();
			report.append(this.successCount+" new uploads SUCCESSFUL.\n");
			if(this.failCount > 0){
				report.append(", "+this.failCount+" failed uploads.\n");
			}
			if(this.emptyCount > 0){
				report.append(", "+this.emptyCount+" EMPTY ignored.\n");
			}
			result = report.toString();
		} else {
			StringBuffer report = new StringBuffer();
			report.append(this.successCount+" new uploads SUCCESSFUL.\n");
			if(this.alreadyCount > 0){
				report.append(", "+this.alreadyCount+" ALREADY uploaded.\n");
			}
			if(this.failCount > 0){
				report.append(", "+this.failCount+" failed uploads.\n");
			}
			if(this.emptyCount > 0){
				report.append(", "+this.emptyCount+" EMPTY ignored.\n");
			}
			result = report.toString();
		}
		return result;
    }
/**
 * The summary comes first, then the listed failures followed by errorLog when any track failed,
 * then the listed empty tracks. Upload mode also leads with the new-account notice when the server
 * reported one.
 */
private String buildReport(){
	StringBuffer report = new StringBuffer();
	String summary = buildSummary();

		if(managed){
			report.append(summary);
			if(this.failCount > 0){
				report.append("\nFailed uploads:\n");
				report.append(this.failMessages);
				report.append(this.errorLog);
			}
			if(this.emptyCount > 0){
				report.append("\nEMPTY tracks:\n");
				report.append(this.emptyMessages);
			}
	        return report.toString();
		} else {
	        if(this.hasNotice){
	        	report.append(newAccountNotice);
	        }
			report.append(summary);
			if(this.failCount > 0){
				report.append("\nFailed uploads:\n");
				report.append(this.failMessages);
				report.append(this.errorLog);
			}
			if(this.emptyCount > 0){
				report.append("\nEMPTY tracks:\n");
				report.append(this.emptyMessages);
			}
	        return report.toString();
		}
}
      
	/**
	 * Runs the chosen export path, then reports once through onComplete unless cancelled or no
	 * listener is set. The catch sends the same report if an export path throws.
	 */
	@Override
	public void run(){
		try {
			if(this.useTrackList){
				exportFromList();
			} else if(managed){
				exportAll();
			} else {
				exportFromBuffer();
			}
			if(!isCancelled() && this.listener != null){
                String report = buildReport();
                listener.onComplete(this.failed,report);
			}
		} catch(Exception ex) {
			if(this.listener != null && !isCancelled()){
				String report = buildReport();
				listener.onComplete(this.failed,report);
			}
		}
	}
}
