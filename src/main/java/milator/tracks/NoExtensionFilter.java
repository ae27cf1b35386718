/*
 * Accepts a file name only when it is non-null and contains no period, so "abc" passes and
 * "abc.trk" is rejected.
 */
package milator.tracks;

class NoExtensionFilter implements java.io.FilenameFilter
{
    final FileTrackStore owner;
    NoExtensionFilter(FileTrackStore parent)
    {
        owner = parent;
    }

    @Override
	public boolean accept(java.io.File dir, String name)
    {
        boolean rc = false;
        if (name!=null)
        {
            if (name.indexOf('.')==-1)
            {
                rc = true;
            }
        }
        return rc;
    }
}
