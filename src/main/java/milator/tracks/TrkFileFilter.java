/*
 * Accepts a file name only when it is non-null and ends with ".trk"; "a.trk" passes and "a.TRK"
 * does not.
 */
package milator.tracks;

class TrkFileFilter implements java.io.FilenameFilter
{
    final FileTrackStore owner;
    TrkFileFilter(FileTrackStore parent)
    {
        owner = parent;
    }

    @Override
	public boolean accept(java.io.File dir, String name)
    {
        boolean rc = false;
        if (name!=null)
        {
            if (name.endsWith(".trk"))
            {
                rc = true;
            }
        }
        return rc;
    }


}
