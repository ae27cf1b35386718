/*
 * Holds a store reference and a slash-separated path, and derives the last path component and its
 * parent directory from it. A trailing slash marks a directory and is trimmed before either
 * lookup.
 */
package milator.tracks;

public class StoreEntry
{
	final FileTrackStore store;
	String path;

	public StoreEntry(FileTrackStore store)
	{
		this.store = store;
		// path stays null here, yet getEntryName and getParentDir dereference it.
		path = null;
	}

	public StoreEntry(FileTrackStore store, String fname)
	{
		this.store = store;
		path = fname;
	}

	public String getEntryName()
	{
		boolean dir = path.endsWith("/");

		String s = path;
		if (dir == true)
		{
			// remove trailing slash
			int i = path.lastIndexOf('/');
			// Trimming turns /a/b/ into /a/b so the name is b rather than empty.
			s = path.substring(0, i);
		}

		String name = null;

		int i = s.lastIndexOf('/');
		if (i != -1)
		{
			name = s.substring(i + 1);
		}
		else
		{
			// A path with no slash after trimming is rejected, so a bare name like day cannot be
			// resolved.
			throw new IllegalArgumentException("fileinfo must have a slash");
		}

		return name;
	}

	public String getEntryPath()
	{
		return path;
	}

	public String getParentDir()
	{
		boolean dir = path.endsWith("/");
		String s = path;

		if (dir == true)
		{
			// remove trailing slash
			int i = path.lastIndexOf('/');
			s = path.substring(0, i);
		}

		String parent = null;

		int i = s.lastIndexOf('/');
		if (i != -1)
		{
			// The parent keeps its trailing slash: /a/b/ and /a/b both give /a/.
			parent = s.substring(0, i + 1);
		}
		else
		{
			throw new IllegalArgumentException("fileinfo must have a slash");
		}

		return parent;
	}
}
