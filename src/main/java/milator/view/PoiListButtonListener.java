package milator.view;

import android.view.View;

class PoiListButtonListener implements View.OnClickListener {
  final TrackViewFlipper owner;
  
  PoiListButtonListener(TrackViewFlipper v) {
    owner = v;
  }
  
  public void onClick(View v) {
    // Any click switches the owner to its tracks view.
    owner.showTracksView();
  }
}
