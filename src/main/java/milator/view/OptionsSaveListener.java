/*
 * Handles the options Save button. It first runs collectValues; on failure it passes the exception
 * text to saveCallback with isError true and writes nothing. On success it copies each validated
 * working field and each checkbox state into UserOptions, may update the server host, saves once,
 * then reports success with an empty message.
 */
package milator.view;

import android.view.View;

import milator.tracks.ServerClient;
import milator.util.FileUtil;

class OptionsSaveListener implements View.OnClickListener {
  final OptionsView options;
    
  OptionsSaveListener(OptionsView o) {
    options = o;
  }

  @Override
  public void onClick(View v) {
    try {
      options.collectValues();
    }
    catch (Exception e) {
      if (options.saveCallback != null) {
        options.saveCallback.notifyResult(v, true, e.toString());
      }
      return;
    }
    
    options.settings.setSpeedMode(options.metricIndex);
    options.settings.setActivityType(options.skierTypeIndex);
    options.settings.setWeight(options.weight);
    options.settings.setIntervalSeconds(options.interval);
    options.settings.setEmail(options.email);
    options.settings.setExportFile(options.exportToSdCard);
    
    options.settings.setShowVertical(options.showVertStatsBox.isChecked());
    options.settings.setSkiFlightLog(options.statsFromFirstLiftBox.isChecked());
    options.settings.setLifelong(options.lifelongSummaryBox.isChecked());
    options.settings.setStatsExport(options.disableStatsExportBox.isChecked());
    options.settings.setUploadProxy(options.disableUploadProxyBox.isChecked());
    
    options.settings.setMoveThreshold(options.scrollSensitivity);
    
    // domainField is non-null only when the view was built in verbose mode; empty text leaves the
    // current server host unchanged.
    if (FileUtil.verbose && options.domainField != null) {
      String hd = options.domainField.getText().toString();
      if (hd != null && !hd.equals("")) {
        ServerClient.getInstance().setServerHost(hd);
      }
    }
    
    // Runs after every setter, so a single save persists all changes together.
    options.settings.save();

    if (options.saveCallback != null)
      options.saveCallback.notifyResult(v, false, "");
  }
}
