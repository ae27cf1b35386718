/*
 * Wraps one stored track entry and serves it either from gzip-compressed files on disk or, when
 * the entry path equals FileTrackStore.emptyString, from the live track held by TrackManager.
 * getTrack reads the full Track from the entry path itself. addPoint and getLastPoint read a
 * ZoomTrack from a sibling file whose extension is replaced by FileTrackStore.uniqSuffix. finish
 * loads the full track, hands it to the owner's writeTrackFile under the name and directory of
 * that sibling path, and then clears the loaded track.
 */
package milator.tracks;

import milator.chart.MercPoint;
import milator.tracker.Track;
import milator.tracker.TrackManager;
import milator.tracker.ZoomTrack;

/**
 * This wraps a single track file.
 *
 */
class TrackFile extends StoreEntry implements TrackRecorder
{
	/**
	 * An entry whose path equals FileTrackStore.emptyString stands for the live track in TrackManager
	 * rather than a file.
	 */
	final FileTrackStore owner;
	/**
	 * The path goes to StoreEntry; the store is kept for its view's minimum zoom and for
	 * writeTrackFile.
	 */
	public TrackFile(FileTrackStore parent, String parentPath)
	{
		super(parent, parentPath);
		owner = parent;
	}

    @Override
	public Track getTrack() throws TrackIOException
    {
        return loadTrack();
    }

    @Override
	public void addPoint(ZoomTrack ztrk) throws TrackIOException
    {
        // File-backed entries read the stored samples from the uniqSuffix file into the caller's
        // ZoomTrack; the live entry converts the current track instead.
        if (!isRootTrack())
        {
            java.io.DataInputStream trackIn = null;
            java.io.FileInputStream fio = null;
            try
            {
                String gzPath = this.getGzPath();
                java.io.File topIn =  new java.io.File(gzPath) ;
                fio = new java.io.FileInputStream(topIn);
                java.util.zip.GZIPInputStream gzIn = new java.util.zip.GZIPInputStream(fio);
                trackIn = new java.io.DataInputStream(gzIn);
                ZoomTrack.readInto(ztrk, trackIn);
            }
            catch(java.io.IOException ioex)
            {
                throw new TrackIOException("Failed to load UniqueTrack: " + ioex.getMessage());
            }
            finally
            {
                try
                {
                    // Without the gzip stream, which closes it, the file stream is closed alone.
                    if (trackIn!=null) trackIn.close();
                    else if (fio!=null) fio.close();
                }
                catch (java.io.IOException ex3)
                {
                }
            }
        }
        else
        {
            Track trk = TrackManager.getTrack();
            // The live track is converted at the view's minimum zoom, each point is copied into
            // ztrk, and the temporary conversion is then cleared.
            ZoomTrack ctrk = Track.toZoomTrack(trk, owner.view.getMinZoom());
            for (java.util.Enumeration en = ctrk.getElements(); en.hasMoreElements();)
            {
                MercPoint pt = (MercPoint) en.nextElement();
                ztrk.addSample(pt);
            }
            ctrk.clear();
        }
    }

    private Track loadTrack() throws TrackIOException
    {
        Track rtrk = null;
        if (!isRootTrack())
        {
            java.io.DataInputStream trackIn = null;
            java.io.FileInputStream fio = null;
            try
            {
                // Unlike addPoint and getLastPoint, this opens the entry path itself rather than
                // the uniqSuffix sibling.
                String gzPath = this.getEntryPath();
                java.io.File topIn =  new java.io.File(gzPath) ;
                fio = new java.io.FileInputStream(topIn);
                java.util.zip.GZIPInputStream gzIn = new java.util.zip.GZIPInputStream(fio);
                trackIn = new java.io.DataInputStream(gzIn);
                rtrk = new Track();
                rtrk.readFrom(trackIn);
            }
            catch(java.io.IOException ioex)
            {
                 throw new TrackIOException("Failed to load track: " + ioex.getMessage());
            }
            finally
            {
                try
                {
                    if (trackIn!=null) trackIn.close();
                    else if (fio!=null) fio.close();
                }
                catch (java.io.IOException ex3)
                {
                }
            }
        }
        else
        {
            // For the live entry, the track comes straight from TrackManager with no file access.
            rtrk = TrackManager.getTrack();
        }
        return rtrk;
    }
    
    @Override
    public ZoomTrack getLastPoint()
        throws TrackIOException
    {
        ZoomTrack ztrk = null;
        // Returns the whole ZoomTrack read from the uniqSuffix file, or the live track converted
        // at the view's minimum zoom; no single point is picked out here.
        if (!isRootTrack())
        {
            java.io.DataInputStream trackIn = null;
            java.io.FileInputStream fio = null;
            try
            {
                String gzPath = this.getGzPath();
                java.io.File topIn =  new java.io.File(gzPath) ;
                fio = new java.io.FileInputStream(topIn);
                java.util.zip.GZIPInputStream gzIn = new java.util.zip.GZIPInputStream(fio);
                trackIn = new java.io.DataInputStream(gzIn);
                ztrk = new ZoomTrack();
                ztrk.readFrom(trackIn);
            }
            catch(java.io.IOException ioex)
            {
                 throw new TrackIOException("Failed to load UniqueTrack: " + ioex.getMessage());
            }
            finally
            {
                try
                {
                    if (trackIn!=null) trackIn.close();
                    else if (fio!=null) fio.close();
                }
                catch (java.io.IOException ex3)
                {
                }
            }
        }
        else
        {
            Track trk = TrackManager.getTrack();
            ztrk = Track.toZoomTrack(trk, owner.view.getMinZoom());
        }
        return ztrk;
    }

    public boolean isRootTrack()
    {
        // The live entry is recognised only by an exact match of its path with
        // FileTrackStore.emptyString.
        boolean rc = getEntryPath().equals(FileTrackStore.emptyString);
        return rc;
    }

    public String getGzPath()
    {
        String pth = getEntryPath();
        // Cuts from the last period onward and appends uniqSuffix, so "dir/a.trk" becomes "dir/a"
        // plus uniqSuffix; a path with no period makes substring throw
        // StringIndexOutOfBoundsException.
        pth = pth.substring(0, pth.lastIndexOf('.')) + FileTrackStore.uniqSuffix;
        return pth;
    }

    @Override
    public void finish()
            throws TrackIOException
    {
        Track trk = this.getTrack();
        String out = getGzPath();
        // Splits at the last '/'. The parent keeps the slash and the name is the remainder; with
        // no slash, lidx is -1, so the parent is empty and the name is the whole path.
        int lidx = out.lastIndexOf('/');
        String parent = out.substring(0, lidx+1);
        String name = out.substring(lidx+1);
        String pureName = name;
        // The extension is stripped again so that writeTrackFile receives a bare name; for
        // example, "t1.abc" is passed as "t1".
        int lastPeriod = pureName.lastIndexOf('.');
        if (lastPeriod!=-1)
        {
            pureName = pureName.substring(0, lastPeriod);
        }
        owner.writeTrackFile(trk, pureName, parent);
        // Releases the loaded points after writing; for the live entry, this clears whatever
        // TrackManager.getTrack returned.
        trk.clear();
    }
}
