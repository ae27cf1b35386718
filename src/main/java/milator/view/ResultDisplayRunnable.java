package milator.view;

import android.content.DialogInterface;
import android.view.View;

import java.util.Vector;

import milator.analysis.SkiSummary;
import milator.analysis.SummaryBuilder;
import milator.tracks.UserOptions;

/**
 * Displays the results of track analysis. If there is an error,
 * displays it in the info dialog. Else switches the UI to the
 * results views.
 */
class ResultDisplayRunnable implements Runnable {
	final TrackViewFlipper panel;
	boolean error;
	String message;
	Vector items;
	boolean useFilter;
	ResultDisplayRunnable(TrackViewFlipper panel, Vector items, boolean error, String message, boolean useFilter) {
		this.panel = panel;
		this.error = error;
		this.message = message;
		this.items = items;
		this.useFilter = useFilter;
	}
	
	/**
	   * Dismisses the progress dialog and shows either the error
	   * or the view for the loaded items.
	   */
	  public void run() {
		TrackNavigatorActivity activity = (TrackNavigatorActivity)panel.getContext();
	        try {
	            // Dialog 0 may already be gone; the failure is swallowed so the result is still
	            // shown.
	            activity.dismissDialog(0);
	          } catch (Exception e) {
	          }
	        
	    // An error takes precedence over items: the info dialog is filled, then shown as dialog 1.
	    if (error) {
	    	activity.showInfoDialog("Error", message, (DialogInterface.OnClickListener) null);
	    	activity.showDialog(1);
	    } else if (items != null && items.size() > 0) {
	      if (useFilter) {
	        UserOptions config = UserOptions.getInstance();
	        boolean isFlightLog = config.isSkiFlightLog();
	        SummaryBuilder summaryBuilder = new SummaryBuilder(null,
	          items, isFlightLog);
	        summaryBuilder.build();
	        SkiSummary summary = summaryBuilder.getSummary();
	        if (summary != null) {
	          System.out.println(summary.toString());
	        }
	        View summaryView = panel.showAnalysisView(summary);
	        // The view's tag is the index to switch to; an untagged view is built but not shown.
	        Integer tag = (Integer)summaryView.getTag();
	        if (tag != null) {
	          panel.showView(tag.intValue());
	        }
	      } else {
	        View groupedView = panel.showSummaryView(items);
	        Integer tag = (Integer)groupedView.getTag();
	        if (tag != null) {
	          panel.showView(tag.intValue());
	        }
	      }
	    }
	    // Items are cleared in every case, so the caller's Vector is empty after run.
	    if (items != null) {
	    	items.removeAllElements();
	    }
	  }
	}
