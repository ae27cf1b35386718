/*
 * Click listener holding its owning panel and forwarding each click to that panel's
 * showTracksView.
 */
package milator.view;

import android.view.View;

class ShowTracksClickListener implements View.OnClickListener {
  final TrackViewFlipper owner;
  
  ShowTracksClickListener(TrackViewFlipper v) {
    owner = v;
  }
  
  public void onClick(View v) {
    // Any click switches the owner to its tracks view.
    owner.showTracksView();
  }
}
