/*
 * Stores recorded tracks under per-resort directories, with one directory per day named by
 * todayDateString and one track set directory per openFolder call. saveTrackData and saveTrack
 * write each track twice, as a gzipped .trk file and as a zoomed .uniq copy. saveTrackFile then
 * runs the track through the map's l.qix R-tree into a LiftCache, whose output is appended to the
 * run file and whose state is rewritten to the segment file. Closing a folder finishes the
 * analysis and renames the run file to the complete file. listTracks and listEntries read the tree
 * back as DayEntry, TrackSet and TrackFile objects.
 */
package milator.tracks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import milator.analysis.LiftCache;
import milator.analysis.RTreeSearch;
import milator.tracker.Track;
import milator.tracker.ZoomTrack;
import milator.util.FileUtil;
import milator.view.ResortInfo;
import spatial.index.rtree.RTreeSpatialIndex;

/**
 * Keeps tracks on disk as a resort directory of day directories, each day holding track sets. A
 * set holds gzipped .trk files, zoomed .uniq copies, a run file, a complete file and the segment
 * analysis file.
 */
class FileTrackStore extends TrackStore
{
	/**
	 * Suffix of the zoomed copies; the names below are fixed files inside each track set
	 * directory.
	 */
	static String uniqSuffix = ".uniq";
	private static String doneFileName = "exp.done";
	private static String runFileName = "trk.run";
	private static String completeFileName = "trk.comp";
	private static String segmentFileName = "seg.las";
	static String emptyString = "";

	/**
	 * Indexed by zero-based month through monthName.
	 */
	private static final String[] monthNames =
		{
			"Jan",
			"Feb",
			"Mar",
			"Apr",
			"May",
			"Jun",
			"July",
			"Aug",
			"Sep",
			"Oct",
			"Nov",
			"Dec" };

	/**
	 * These values pick both the filename filter and the entry class built by listEntries.
	 */
	private static short TYPE_DAY = 0;
	static short TYPE_TRACK = 1;
	static short TYPE_FILE = 2;

	/**
	 * Day and set directories use the same filter type but keep separate instances.
	 */
	private FilenameFilter dayFilter = new NoExtensionFilter(this);
	private FilenameFilter trackFilter = new NoExtensionFilter(this);
	private Comparator nameComparator = new TrackNameComparator();
	/**
	 * Set by attachView and read by writeTrackFile for the minimum zoom; it stays null until a
	 * view is attached.
	 */
	ResortInfo view = null;
	private FilenameFilter fileFilter = new TrkFileFilter(this);

	public FileTrackStore()
	{
	}

	private String createTrackDir(String dir, String subPath, boolean recurse)
		throws TrackIOException
	{
		// With recurse false the directory may not exist, and null is returned as is; listTracks
		// passes that null on and gets an empty Vector.
		String finalDir = SessionStore.getInstance().getTrackDir(dir, subPath, recurse);
		if (recurse && finalDir == null)
		{
			throw new TrackIOException("Error creating track directory!!");
		}

		return finalDir;
	}

	String doneFilePath(TrackFolder folder)
	{
		// Example: a folder path of /tracks/set gives /tracks/set/exp.done, and a path already
		// ending in / gets no second slash.
		String path = folder.getPath();
		if (!path.endsWith("/"))
		{
			path += "/";
		}

		return path + doneFileName;
	}

	/**
	 * Writes the zoomed-down track compressed to a file with the
	 * .uniq suffix in the given directory.
	 */
	void writeTrackFile(Track track, String fileName, String dir)
		throws TrackIOException
	{
		// Stays null if opening the file fails, so the finally block then skips the close and only
		// clears z.
		DataOutputStream dataOut = null;

		// Uses the attached view's minimum zoom; saveTrack attaches the resort's view first.
		ZoomTrack z = Track.toZoomTrack(track, view.getMinZoom());
		try
		{
			FileOutputStream fileOut =
				FileUtil.openOutputFile(dir, fileName, uniqSuffix);
			// To compress we need to create a GZipOutputStream
			// to the final output.
			GZIPOutputStream zipper = new GZIPOutputStream(fileOut);
			// The gzip stream is closed through dataOut in the finally block, and that close
			// writes the gzip trailer the file needs.
			dataOut = new DataOutputStream(zipper);
			z.writeTo(dataOut);
		}
		catch (Exception e)
		{
			e.toString();
			throw new TrackIOException(e);
		}
		finally
		{
			if (dataOut != null)
			{
				try
				{
					dataOut.flush();
					dataOut.close();
				}
				catch (Exception e)
				{
				}
			}
			// Runs even when the write fails, so the zoomed copy is always released.
			z.clear();
		}
	}

	private void sortNames(String[] names)
	{
		Arrays.sort(names, nameComparator);
	}

	static String monthName(int month)
	{
		// Months are zero-based, as Calendar.MONTH gives them: 0 is "Jan", 11 is "Dec", and any
		// other value yields null.
		return (month >= 0 && month < 12) ? monthNames[month] : null;
	}

	String runFilePath(TrackFolder folder)
	{
		String path = folder.getPath();
		if (!path.endsWith("/"))
		{
			path += "/";
		}

		return path + runFileName;
	}

	final String completeFilePath(TrackFolder folder)
	{
		String path = folder.getPath();
		if (!path.endsWith("/"))
		{
			path += "/";
		}

		return path + completeFileName;
	}

	/**
	 * Renames the run file of the folder to its complete file,
	 * replacing an existing complete file.
	 */
	private void renameRunToComplete(TrackFolder folder)
		throws TrackIOException
	{
		String sourcePath = runFilePath(folder);
		String destPath = completeFilePath(folder);

		// The run file must exist. An existing complete file is deleted first so the rename can
		// take its place.
		if (FileUtil.exists(sourcePath) == false)
		{
			throw new TrackIOException("Trying to rename non existent file!!");
		}

		// The missing-run check above sits outside the try, so it is thrown with its own message
		// and is not rewrapped.
		boolean destExists = FileUtil.exists(destPath);

		try
		{
			//First delete the destination file if it exists
			if (destExists)
			{
				FileUtil.deleteFile(destPath);
			}

			// Rename the run file to the complete file
			boolean status = FileUtil.renameFile(sourcePath, destPath);
			if (status == false)
			{
				throw new TrackIOException("Move run file to run complete file failed.");
			}
		}
		catch (Exception e)
		{
			// Every failure, including the one thrown just above, is rewrapped with its message.
			throw new TrackIOException("renameRunFileToComplete " + e.toString());
		}
	}

	final String segmentFilePath(TrackFolder folder)
	{
		String path = folder.getPath();
		if (!path.endsWith("/"))
		{
			path += "/";
		}

		return path + segmentFileName;
	}

	static String todayDateString()
	{
		Calendar cal = Calendar.getInstance();
		// Month is zero-based and nothing is padded: month index 2 and day 5 give a name starting
		// "2_5_". DayEntry parses this same layout.
		return "" + cal.get(Calendar.MONTH) + "_" + cal.get(Calendar.DATE) + "_"
		+ cal.get(Calendar.YEAR);
	}

	@Override
	public Vector listTracks(String resortName) throws TrackIOException
	{
		// Lists day directories only; because recurse is false, nothing is created for an unknown
		// resort.
		return listEntries(createTrackDir(resortName, null, false), TYPE_DAY);
	}

	/**
	 * A null or missing path gives an empty Vector. Only TYPE_FILE names are sorted, by numeric
	 * prefix; other types keep whatever order File.list returns.
	 */
	public Vector listEntries(String storePath, int type)
	{
		Vector entries = new Vector();

		try
		{
			if (storePath != null)
			{
				if (!storePath.endsWith("/"))
				{
					// The trailing slash lets each listed name be appended directly to form a full
					// path.
					storePath += "/";
				}

				File f = new File(storePath);
				if (f.exists())
				{
					FilenameFilter filter = null;

					if (type == TYPE_FILE)
					{
						filter = fileFilter;
					}
					else if (type == TYPE_TRACK)
					{
						filter = trackFilter;
					}
					else if (type == TYPE_DAY)
					{
						filter = dayFilter;
					}

					// File.list gives null when the path is not a directory or cannot be read;
					// names.length then throws, and the catch returns the empty Vector.
					String[] names = f.list(filter);

					if (type == TYPE_FILE)
					{
						// sort according to numbers
						sortNames(names);
					}

					StoreEntry entry;
					int count = names.length;
					for (int i = 0; i < count; ++i)
					{
						String fullPath = storePath + names[i];
						if (type == TYPE_DAY)
						{
							entry = new DayEntry(this, fullPath);
						}
						else if (type == TYPE_TRACK)
						{
							entry = new TrackSet(this, fullPath);
						}
						else if (type == TYPE_FILE)
						{
							entry = new TrackFile(this, fullPath);
						}
						else
						{
							// An unknown type gets a null filter, so every name is listed and the
							// first name then throws here; with zero names the result is simply
							// empty.
							throw new TrackIOException("Unknow FileEntryType");
						}

						entries.addElement(entry);
					}
				}
			}
		}
		catch (Exception e)
		{
			// The callers take a plain list: what was listed before the error is returned.
			System.out.println("Error listing " + storePath + ": " + e);
		}

		return entries;
	}

	/**
	 * With no segment file this starts a fresh LiftCache over the catalog lifts. Otherwise it
	 * reads the stored state back, and returns null if that read fails. The second argument is the
	 * key handed to the catalog reader.
	 */
	public LiftCache loadAnalysis(TrackFolder folder, String mapKey)
	{
		// Read the catalog file
		FeatureList lifts = null;
		// Loaded for both branches: a fresh cache is built over these lifts, and a stored one has
		// them attached after reading.
		lifts =
			CatalogReader.getInstance().load(
				mapKey);

		LiftCache analyzer = null;
		String path = segmentFilePath(folder);

		// The segment file exists only once saveTrackFile has written it for this folder, so the
		// first save of a set starts fresh.
		if (FileUtil.exists(path) == false)
		{
			analyzer = new LiftCache(lifts);
		}
		else
		{
			analyzer = readAnalysis(lifts, path);
		}

		return analyzer;
	}

	/**
	 * Returns null on any IOException. The lifts are attached only after the stored state has been
	 * read.
	 */
	LiftCache readAnalysis(FeatureList lifts, String analysisPath)
	{
		LiftCache analyzer = null;
		FileInputStream fin = null;
		DataInputStream dataIn = null;

		try
		{
			File f = new File(analysisPath);
			fin = new FileInputStream(f);
			dataIn = new DataInputStream(fin);

			// Built empty and filled from the stream; read must consume the layout that write
			// produced in saveTrackFile.
			analyzer = new LiftCache();

			analyzer.read(dataIn);

			analyzer.setLifts(lifts);
		}
		catch (java.io.IOException e)
		{
			System.out.println("Unnnnnserailizing seganal error.");
			analyzer = null;
		}
		finally
		{
			if (dataIn != null)
			{
				try
				{
					// Closing dataIn already closes fin, so the second close below is a harmless
					// repeat.
					dataIn.close();
				}
				catch (Exception e)
				{
				}
			}
			if (fin != null)
			{
				try
				{
					fin.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return analyzer;
	}

	@Override
	public TrackFolder openFolder(String resortName, String label)
		throws TrackIOException
	{
		TrackFolder folder;

		// FIRST MAKE SURE DAY <SOURCE> EXISTS IF NOT CREATE IT.
		String datePath =
			createTrackDir(resortName, label, true) + todayDateString() + "/";
		// The day directory sits under the label's track directory, which createTrackDir creates
		// on demand; sets opened on the same day share it.
		boolean status = FileUtil.createDir(datePath);
		if (status == false)
		{
			throw new TrackIOException("Error creating today's dir for tracking.");
		}

		// NEW FILL THE EXPERIMENT DIRECTORY
		long currTime = new Date().getTime();

		// The current time goes into TrackSet to build the set's path, and that directory is then
		// created.
		TrackSet exp = new TrackSet(this, datePath, currTime);
		status = FileUtil.createDir(exp.getPath());
		if (status == false)
		{
			throw new TrackIOException("Error creating track directory");
		}
		folder = exp;

		return folder;
	}

	/**
	 * Writes the gzipped .trk file, then the zoomed .uniq copy, both in directory date. When a
	 * folder is given, it then updates that folder's analysis. Any failure in that last step is
	 * dropped, so the track files stay written.
	 */
	public void saveTrack(
		TrackFolder folder,
		Track track,
		String dir,
		String name,
		String resort,
		boolean close)
		throws TrackIOException
	{
		// The .trk is written and closed before the .uniq; an IOException here stops the save
		// before the .uniq or the analysis is touched.
		DataOutputStream dataOut = null;

		// write track file 
		try
		{
			FileOutputStream fileOut =
				FileUtil.openOutputFile(
					dir,
					name,
					".trk");
			// To compress we need to create a GZipOutputStream
			// to the final output.
			GZIPOutputStream zipper = new GZIPOutputStream(fileOut);
			dataOut = new DataOutputStream(zipper);
			track.writeTo(dataOut);
		}
		catch (IOException e)
		{
			throw new TrackIOException(e);
		}
		finally
		{
			if (dataOut != null)
			{
				try
				{
					dataOut.flush();
					dataOut.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		// The .uniq is zoomed to the resort's own map view, also when no map page attached one (a
		// save from the recording service).
		attachView(SessionStore.getInstance().getResortInfo(resort));
		// A failure here propagates, since only the analysis step below has its errors dropped.
		writeTrackFile(track, name, dir);

		if (folder != null)
		{
			// update the segment analysis of the folder
			try
			{
				saveTrackFile(
					folder,
					track,
					dir,
					resort,
					close);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Output from the lift search is appended to the run file, so successive saves accumulate. The
	 * full analysis state is rewritten to the segment file on every save, and closing renames the
	 * run file to the complete file.
	 */
	@Override
	public void saveTrackFile(
		TrackFolder folder,
		Track track,
		String dir,
		String resort,
		boolean close)
		throws TrackIOException
	{
		DataOutputStream dataOut = null;

		// Directory of the resort's map, where the l.qix index is opened below.
		String spatialDbPath =
			SessionStore.getInstance().getMapPath(
				resort);
		CatalogReader.getInstance().load(resort);

		FileOutputStream fout = null;
		LiftCache segAnal = null;
		try
		{
			String path = runFilePath(folder);
			File f = new File(path);
			// Created on the first save and appended to on later ones.
			if (f.exists() == false)
			{
				fout = new FileOutputStream(f);
			}
			else
			{
				fout = new FileOutputStream(f, true);
			}

			dataOut = new DataOutputStream(fout);

			RTreeSearch search = RTreeSearch.getInstance();
			RTreeSpatialIndex spIndex =
				RTreeSpatialIndex.open(spatialDbPath, "l.qix");
			if (spIndex == null)	
			{
				throw new TrackIOException(
					"Error loading spatial db, incorrect installation, try re-downloading the map.");
			}
			// The resort name is the map key.
			segAnal = loadAnalysis(folder, resort);

			// loadAnalysis returns null only when a stored segment file cannot be read back.
			if (segAnal == null)
			{
				throw new TrackIOException("Error creating SegmentAnalyzer");
			}

			// The search output for this track goes to the run file opened above.
			segAnal.setOutput(dataOut);

			// Runs the track through the lift index and feeds the hits into segAnal.
			search.search(track, spIndex, segAnal);
			// Finishes only when closing. Otherwise the analysis stays open and the next save
			// continues from the stored state.
			if (close)
			{
				segAnal.finish();
			}

			// write SegmentedAnalysis
			String dayReportPath = segmentFilePath(folder);

			FileOutputStream fStream = null;
			DataOutputStream dStream = null;
			try
			{
				// The segment file is replaced on every save, not appended to.
				f = new File(dayReportPath);
				fStream = new FileOutputStream(f);

				FileChannel fc = fStream.getChannel();
				fc.truncate(0);

				dStream = new DataOutputStream(fStream);
				// On a closing save this is written after finish, so the stored state is the
				// finished one.
				segAnal.write(dStream);
			}
			catch (Exception e)
			{
				// A write failure here aborts the save before the rename, and the outer catch
				// rewraps it once more.
				throw new TrackIOException(e);
			}
			finally
			{
				if (dStream != null)
				{
					try
					{
						dStream.flush();
						dStream.close();
					}
					catch (Exception e)
					{
					}

				}
				if (fStream != null)
				{
					try
					{
						fStream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing spatial index, is rewrapped under one message.
			throw new TrackIOException("saveSegmentedTrack" + e.toString());
		}
		finally
		{
			if (dataOut != null)
			{
				try
				{
					dataOut.flush();
					// Closing dataOut also closes fout; the separate close below matters only when
					// dataOut was never created.
					dataOut.close();
				}
				catch (Exception e)
				{
				}
			}
			if (fout != null)
			{
				try
				{
					fout.close();
				}
				catch (IOException e1)
				{
				}
			}
		}

		// The rename comes after the finally block has flushed and closed the run file, so the
		// complete file holds all of its data.
		if (close)
		{
			// A failed rename throws here, and saveTrack drops it along with the other analysis
			// errors.
			renameRunToComplete(folder);
		}
	}

	@Override
	public void saveTrackData(
		Track track,
		String resort,
		TrackFolder folder,
		boolean save)
		throws TrackIOException
	{
		// The folder directory is created first. The track file is named after the header id, and
		// save is passed on as the close flag.
		String loc = folder.getPath();
		boolean status = FileUtil.createDir(loc);
		if (status == false)
		{
			throw new TrackIOException("Error creating track directory");
		}
		// Example: a header id of 42 gives track files named 42, with the .trk and .uniq suffixes,
		// inside the folder's directory.
		String name = "" + track.getHeader().getId();
		// ok write it to file
		saveTrack(folder, track, loc, name, resort, save);
	}

	@Override
	public void attachView(ResortInfo view)
	{
		// Replaces the shared view; every later writeTrackFile uses its minimum zoom until the
		// next call.
		this.view = view;
	}

}
