/*
 * Represents a directory of recorded track files owned by a FileTrackStore, together with
 * companion files whose paths the owner computes. A run file and a complete file are read by
 * listFiles, a segment file is removed on close, and a done file marks the set as exported and
 * read-only. getItems lists the files in the directory and, while TrackManager reports the set as
 * covered, appends a TrackFile for the live track. writeTo streams all items as one GPX track, and
 * rename moves the directory on disk, when it exists, before updating path.
 */
package milator.tracks;

import java.io.File;

import milator.analysis.LiftCache;
import milator.tracker.Track;
import milator.tracker.TrackManager;
import milator.util.FileUtil;

/**
 * This represents a folder/set of tracks the user has recorded over time.
 * Its internal name may be a timestamp, which is shown as a date.
 */
public class TrackSet extends StoreEntry implements TrackFolder
{
	final FileTrackStore owner;
	public TrackSet(FileTrackStore parent, String parentPath)
	{
		super(parent, parentPath);
		owner = parent;
	}

	/**
	 * Appends the millisecond value to parentPath with no separator, so parentPath must already
	 * end with one; getName later shows that number as a date.
	 */
	public TrackSet(FileTrackStore parent, String parentPath,
			long millis)
	{
		super(parent);
		owner = parent;
		path = parentPath + String.valueOf(millis);
	}

	@Override
	public boolean isModified()
	{
		return TrackManager.isCovered(this);
	}

	@Override
	public String getName() {
		// A name that parses as a base-10 long is shown via Date.toString, so "0" becomes the
		// epoch instant and "Ski day" stays unchanged.
		String s = getEntryName();
		long lv = 0;
		boolean convOk = true;
		try {
			lv = Long.parseLong(s, 10);
		} catch (NumberFormatException nfe) {
			convOk = false;
		}

		if (convOk) {
			s = (new java.util.Date(lv)).toString();
		}
		return s;
	}

	@Override
        public java.util.Vector getTracks() throws TrackIOException, milator.util.ApiException {
            // getTracks reads the complete file and getFolders reads the run file, both through
            // listFiles.
            return listFiles(owner.completeFilePath(this));
        }

        @Override
        public java.util.Vector listFiles(String path)
                throws TrackIOException, milator.util.ApiException
        {
	    // Read the analysed records from the run file.
            java.io.DataInputStream in = null;
            java.io.FileInputStream fi = null;
            try
            {

				File finfo = new File(path);
				if (finfo.exists()) {
				    long fts = finfo.lastModified();
				    // The file is read only if it was modified strictly after
				    // SeasonDates.getSeasonThreeMillis; an older or equal timestamp raises
				    // ApiException, and a missing file raises TrackIOException.
				    long lts = milator.util.SeasonDates.getSeasonThreeMillis();
                                    if (fts > lts) {
                                        fi = new java.io.FileInputStream(finfo);
                                        in = new java.io.DataInputStream(fi);
                                    } else {
                                        throw new milator.util.ApiException("Analyzer updated since run file was created.");
                                    }
				} else {
					throw new TrackIOException("Run file does not exist.");
				}
                return milator.analysis.LiftCache.readRecords(in);
            }
            catch(milator.util.ApiException aex)
            {
                // ApiException is rethrown unchanged; any other exception caught here, including
                // the missing-file case, is rewrapped as a new TrackIOException carrying its
                // toString text.
                throw aex;
            }
            catch(Exception rio)
            {
                throw new TrackIOException(rio.toString());
            }
            finally
            {
                if (in!=null)
                {
                    try { in.close();  } catch (Exception ex) {}
                }
                if (fi!=null)
                {
                    try { fi.close();  } catch (Exception ex) {}
                }
            }
        }

    @Override
	public java.util.Vector getFolders() throws TrackIOException, milator.util.ApiException
    {
        return this.listFiles(owner.runFilePath(this));
    }

    @Override
    public void setSelected(boolean exported) {
        // Export state is a marker file. True deletes any old marker and writes "exported", false
        // only deletes it, and failures in either step are ignored; isReadOnly checks the same
        // file.
        String token = owner.doneFilePath(this);
        if (exported)
        {
            try { FileUtil.deleteFile(token); } catch (Exception ex) {}
            try { FileUtil.writeText(token, "exported"); } catch (Exception ex) {}
        }
        else
        {
            try { FileUtil.deleteFile(token); } catch (Exception ex) {}
        }
    }
    
	@Override
	public void writeTo(java.io.OutputStream out, Object cancelled) throws java.io.IOException, MessageException
	{
		try
		{
			// The header and track start come before all segments and the end and footer after
			// them, so segments that fail to load still leave one complete GPX track.
			Track.writeGpxHeader(out);
			Track.writeTrackStart(out);
			java.util.Enumeration pts = this.getItems().elements();
			boolean empty = true;
			while (pts.hasMoreElements())
			{
				// Any non-null cancelled object stops the export at once, returning without the
				// end tags or footer.
				if (cancelled!=null) { return; }
				TrackRecorder rec = (TrackRecorder) pts.nextElement();
				Track trk = null;
				try
				{
					// A segment that fails to load is logged and skipped, so the export continues.
					trk = rec.getTrack();
				}
				catch(Exception ex)
				{
					System.out.println("Serializing track segment error: loadTrack failed " + ex.toString());
				}
				if (trk!=null)
				{
					// Stays true only while every loaded segment is empty; if none load, the
					// finished GPX output is followed by a MessageException.
					empty = empty && trk.isEmpty();
					trk.writeGpx(out);
					trk.clear();
				}
			}
			Track.writeTrackEnd(out);
			Track.writeGpxFooter(out);

			if (empty)
			{
				throw new MessageException("Empty track");
			}
		}
                catch(MessageException ex) 
                {
                    // MessageException passes through unchanged; any other exception becomes an
                    // IOException with its toString text.
                    throw ex;
                }
		catch(Exception sex)
		{
			throw new java.io.IOException(sex.toString());
		}
	}

    @Override
    public boolean contains(TrackFolder folder) {
        String folderName = getPath();
        // Both paths get a trailing slash before comparing, so "a/b" and "a/b/" match; because the
        // test is equality, a nested folder does not count.
        String prefix = folderName.endsWith("/") ? folderName : (folderName + "/");
        String otherName = folder.getPath();
        String otherPrefix = otherName.endsWith("/") ? otherName : (otherName + "/");
        return prefix.equals(otherPrefix);
    }

    @Override
    public String getPath() { return getEntryPath(); }

    @Override
    public LiftCache loadAnalysis(String mapKey) throws TrackIOException
    {
        // A null analysis from the owner becomes a TrackIOException, so callers never receive
        // null.
        LiftCache an = owner.loadAnalysis(this, mapKey);
        if (an==null)
        {
            throw new TrackIOException("Error creating SegmentAnalyzer");
        }
        return an;
    }
    
    @Override
    public void rename(String newName) throws TrackIOException
    {
        // The name is sanitized first. A failed move throws before path changes, so the object
        // keeps its old path.
        newName = milator.util.FileUtil.sanitizeName(newName);
        String newPath = this.getParentDir();
        if (!newPath.endsWith("/")) { newPath += "/"; }
        // It can happen that the folder does not exist yet
        // in this case, only rename the object.
        if (milator.util.FileUtil.exists(path))
        {
            String target = newPath + newName;
            if (!milator.util.FileUtil.renameFile(path, target))
            {
                throw new TrackIOException("Track set name failed: Probably track with that name exists already.");
            }
        }
        // Afterwards path always ends with '/'; parent "/tracks" and name "day1" give
        // "/tracks/day1/".
        path = newPath + newName;
        if (!path.endsWith("/")) { path += "/"; }
    }

    @Override
	public boolean isReadOnly()
    { 
        String doneFile = owner.doneFilePath(this);
        return  (milator.util.FileUtil.exists(doneFile));
    }

    @Override
	public java.util.Vector getItems()
    {
        // The live-track entry is appended after the stored files, so writeTo exports it last.
        java.util.Vector rc = owner.listEntries(this.getEntryPath(),
                owner.TYPE_FILE);
        if (this.isModified())
        {
            rc.addElement(new TrackFile(owner, FileTrackStore.emptyString));
        }
        return rc;
    }


    @Override
    public String getRunFilePath()
    {
        return owner.runFilePath(this);
    }

    @Override
	public void refresh() throws TrackIOException
    {
        try
        {
            // Removes the whole set directory recursively and wraps any failure in
            // TrackIOException.
            FileUtil.deleteRecursive(this.getPath());
        }
        catch(Exception ex)
        {
            throw new TrackIOException(ex);
        }
    }

    @Override
	public boolean isOpen()
    { 
        // A set counts as open exactly when its complete file exists.
        String fpath = owner.completeFilePath(this);
        return  (FileUtil.exists(fpath));
    }

    @Override
	public void close() throws TrackIOException
    {
        // delete the segment, run and complete files if any
        try
        {
            // Deletes the three companion files in order; the first failure stops the remaining
            // deletions and is rethrown as TrackIOException.
            deleteIfExists(owner.segmentFilePath(this));
            deleteIfExists(owner.runFilePath(this));
            deleteIfExists(owner.completeFilePath(this));
        }
        catch(Exception ex)
        {
            throw new TrackIOException("initForReAnalysis " + ex.toString());
        }
    }

    private void deleteIfExists(String path) throws java.io.IOException
    {
        if (FileUtil.exists(path))
        {
            FileUtil.deleteFile(path);
        }
    }

}
