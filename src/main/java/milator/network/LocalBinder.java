package milator.network;

import android.os.Binder;

/**
 * Binder that hands the bound TrackExportService to its clients.
 */
public class LocalBinder extends Binder
{
    final TrackExportService service;
    public LocalBinder(TrackExportService service)
    {
        this.service = service; 
    }
    
    /**
     * Returns the instance passed at construction, so all bound clients share it.
     */
    public TrackExportService getService() 
    {
        return service;
    }
}
