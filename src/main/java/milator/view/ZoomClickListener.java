/*
 * Sends a click on a button to zoomIn or zoomOut of the map view, depending on the flag fixed at
 * construction. The zoom limits are enforced by ZoomHandler itself.
 */
package milator.view;

import android.view.View;

public class ZoomClickListener implements View.OnClickListener
{
    boolean zoomIn;
    ZoomHandler mapView;
    
    public ZoomClickListener(boolean zoomIn, ZoomHandler mapView)
    {
        this.zoomIn = zoomIn;
        this.mapView = mapView;
    }
    
    @Override
    public void onClick(View v)
    {          
        if (zoomIn)
            mapView.zoomIn();
        else
            mapView.zoomOut();       
    }    
}
