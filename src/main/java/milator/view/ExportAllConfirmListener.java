package milator.view;

import android.content.DialogInterface;

/**
 * Handles the confirm button of the export-all dialog: it closes that dialog, then starts the
 * export with the flag given at construction.
 */
class ExportAllConfirmListener implements DialogInterface.OnClickListener {

	final TrackExportController controller;
	private boolean exportFlag;

	public ExportAllConfirmListener(TrackExportController c,
			boolean cancelledFlag) {
		controller = c;
		exportFlag = cancelledFlag;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			controller.activity
					.dismissDialog(2);
		} catch (Exception e) {

		}

		controller.exportAll(exportFlag);
	}
}
