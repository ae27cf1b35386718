/*
 * Represents one day directory in the track store, whose entry name encodes a date as
 * month_day_year. The date parsed from that name feeds display labels and season checks through
 * SeasonDates. The day's summary lives in a gzip-compressed day.sum file inside the directory,
 * written by saveSummary, read by loadSummary and deleted by reset. Child entries are listed from
 * the store as tracks.
 */
package milator.tracks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import milator.analysis.SkiSummary;
import milator.util.FileUtil;
import milator.util.SeasonDates;

public class DayEntry extends StoreEntry implements Trackable
{
	public DayEntry(FileTrackStore store, String path)
	{
		super(store, path);
	}

	/**
	 * Splits the entry name at its first and last underscore, so 3_14_2020 fills {14, 3, 2020}; on
	 * any parse or substring failure slot 0 is set to -1, which callers test as the invalid
	 * marker.
	 */
	private void parseDate(int[] dayMonthYear)
	{
		String fileName = getEntryName();		
		int y = -1;
		try
		{
			int i1 = fileName.indexOf('_');
			int i2 = fileName.lastIndexOf('_');
			String mon = fileName.substring(0, i1);
			String day = fileName.substring(i1 + 1, i2);
			String year = fileName.substring(i2 + 1);

			y = Integer.parseInt(year);
			dayMonthYear[0] = Integer.parseInt(day);
			dayMonthYear[1] = Integer.parseInt(mon);
			dayMonthYear[2] = y;
		}
		catch (Exception e)
		{
			dayMonthYear[0] = -1;
		}
	}

	/**
	 * A slash is added only when missing, so both dir and dir/ give dir/day.sum.
	 */
	private String summaryFilePath()
	{
		String path = getPath();
		if (!path.endsWith("/"))
		{
			path += "/";
		}

		return path + "day.sum";
	}

	@Override
	public String getName()
	{
			String name = getEntryName();
		try
		{
			int i1 = name.indexOf('_');
			int i2 = name.lastIndexOf('_');
			String mon = name.substring(0, i1);
			String day = name.substring(i1 + 1, i2);
			String year = name.substring(i2 + 1);

			System.out.println(mon+"/"+day+"/"+year);
			
			// When the month number has no name, control falls through to return the raw entry
			// name; a malformed name throws and reaches the same fallback.
			String monName = FileTrackStore.monthName(Integer.parseInt(mon));		
			if (monName != null)
			{
				return monName + " " + day + ", " + year;
			}			
		}
		catch (Exception e)
		{
		}		
		return name;
	}

	@Override
	public String getDescription(boolean shortDesc)
	{
		String desc = null;

		// Slots start at -1 so a failed parse leaves slot 0 as the marker tested below.
		int[] dayMonthYear = new int[3];
		dayMonthYear[0] = -1;
		dayMonthYear[1] = -1;
		dayMonthYear[2] = -1;
		parseDate(dayMonthYear);

		if (dayMonthYear[0] != -1)
		{
			desc = SeasonDates.formatSeasonLabel(dayMonthYear[0], dayMonthYear[1], dayMonthYear[2], shortDesc);
		}

		return desc;
	}

	@Override
	public void saveSummary(SkiSummary summary) throws TrackIOException
	{
		DataOutputStream setOut = null;
		try
		{
			FileOutputStream fileOut = FileUtil.openTruncated(summaryFilePath());
			// To compress we need to create a GZipOutputStream
			// to the final output.
			GZIPOutputStream zipper = new GZIPOutputStream(fileOut);
			setOut = new DataOutputStream(zipper);
			summary.writeTo(setOut);
		}
		catch (Exception e)
		{
			throw new TrackIOException(e);
		}
		finally
		{
			// Closing the data stream also closes the gzip and file streams and writes the gzip
			// trailer; close errors are swallowed so they cannot replace an exception thrown
			// above.
			if (setOut != null)
			{
				try
				{
					setOut.flush();
					setOut.close();
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	@Override
	public String getPath()
	{
		return getEntryPath();
	}

	@Override
	public boolean toggleSelected(boolean shortDate)
	{
		boolean inSeason = false;

		int[] dayMonthYear = new int[3];
		dayMonthYear[0] = -1;
		dayMonthYear[1] = -1;
		dayMonthYear[2] = -1;
		parseDate(dayMonthYear);

		if (dayMonthYear[0] != -1)
		{
			// Arguments go in year, month, day order here, unlike the day, month, year order
			// passed to formatSeasonLabel.
			inSeason =
				SeasonDates.isInSeason(dayMonthYear[2], dayMonthYear[1], dayMonthYear[0], shortDate);
		}

		return inSeason;
	}

	@Override
	public Vector getChildren()
	{
		return store.listEntries(getEntryPath(), FileTrackStore.TYPE_TRACK);
	}

	@Override
	public void load() throws TrackIOException
	{
		try
		{
			FileUtil.deleteRecursive(getPath());
		}
		catch (Exception e)
		{
			throw new TrackIOException(e);
		}
	}

	@Override
	public boolean isLoaded()
	{
		// True only for the entry whose name equals the store's date string for today.
		return FileTrackStore.todayDateString().equals(getEntryName());
	}

	@Override
	public boolean isEmpty()
	{
		boolean empty = false;
		// For today's entry the result is false without looking at the file; otherwise it reports
		// whether day.sum exists.
		if (isLoaded() == false)
		{
			empty = FileUtil.exists(summaryFilePath());
		}

		return empty;
	}

	@Override
	public void reset()
	{
		String path = summaryFilePath();
		try
		{
			// Delete failures are ignored, so reset never throws.
			FileUtil.deleteFile(path);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public SkiSummary loadSummary()
	{
		SkiSummary summary = null;
		DataInputStream dataIn = null;
		FileInputStream fileIn = null;

		try
		{
			String path = summaryFilePath();
			File f = new File(path);

			// A missing file yields null, the same result as a failed read below.
			if (f.exists() == false)
			{
				return null;
			}

			fileIn = new FileInputStream(f);
			GZIPInputStream zipIn = new GZIPInputStream(fileIn);

			dataIn = new DataInputStream(zipIn);
			summary = new SkiSummary();
			summary.readFrom(dataIn);
		}
		catch (Exception e)
		{
			System.out.println("Unnnnnserailizing seganal error.");
			summary = null;
		}
		finally
		{
			// Without the gzip stream, which closes it, the file stream is closed alone.
			try
			{
				if (dataIn != null)
					dataIn.close();
				else if (fileIn != null)
					fileIn.close();
			}
			catch (Exception e)
			{
			}
		}
		return summary;
	}
}
