/*
 * Dialog button handler that closes dialog 8, ignoring failures. It then opens the terms URL from
 * ServerClient through an ACTION_VIEW intent and finishes the home activity.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import milator.tracks.ServerClient;

class  HomeBrowseClickListener implements  DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	
	HomeBrowseClickListener(HomeScreenActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		try {
		activity.dismissDialog(8);
		}
		catch (Exception e) {
			
		}
		
		String U = ServerClient.getInstance().getTermsUrl();
		 
		 Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(U));
		 activity.startActivity(webIntent);
		 activity.finish();
		
	 	}
}
