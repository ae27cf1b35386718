/*
 * Builds and validates the options form. buildView inflates the layout, seeds the widgets and the
 * package-visible working fields from UserOptions, and wires Save and Cancel to
 * OptionsSaveListener and OptionsCancelListener. On Save, collectValues checks the widgets and
 * refreshes the working fields, which the save listener then writes back along with the checkbox
 * states. Results reach the caller through the two OptionsResultListener callbacks.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;

import java.io.IOException;

import milator.tracks.DeviceInfo;
import milator.tracks.UserOptions;
import milator.util.FileUtil;
import milator.util.MetActivities;
import milator.util.MetActivity;
import milator.util.UrlBuilder;

class OptionsView {
  /**
   * Working copies of the form values: set from UserOptions in buildView, replaced by validated
   * input in collectValues, and read by OptionsSaveListener.
   */
  double weight;
  int skierTypeIndex;
  int metricIndex;
  short interval;
  String email;
  boolean exportToSdCard;
  int scrollSensitivity;
  CheckBox showVertStatsBox;
  CheckBox statsFromFirstLiftBox;
  CheckBox lifelongSummaryBox;
  CheckBox disableStatsExportBox;
  CheckBox disableUploadProxyBox;
  /**
   * Stays null unless FileUtil.verbose was set when the view was built.
   */
  EditText domainField = null;
  
  OptionsResultListener saveCallback;
  OptionsResultListener cancelCallback;

  private LinearLayout optionsLayout;

  private Spinner metricSpinner;
  private Spinner skierTypeSpinner;
  private Spinner exportSpinner;
  private EditText weightField;
  private EditText intervalField;
  private EditText emailField;
  private EditText sensitivityField;
  
  /**
   * Item counts of the metric and skier type spinners; collectValues uses them as exclusive upper
   * bounds for the selected positions.
   */
  private int metricCount;
  private int skierTypeCount;

  private Context context;
  
  /**
   * The export indices must match the order of the Website and SDCard labels built in buildView.
   * The interval bounds are inclusive, so 1 through 6 seconds are accepted.
   */
  private static short sdCardExportIndex = 1;
  private static short websiteExportIndex = 0;
  private static short minInterval = 1;
  private static short maxInterval = 6;
  
  /**
   * Field initializers, including settings and both listeners, run before this body, so buildView
   * can read settings and attach the listeners.
   */
  public OptionsView(Context ctxt) {
    context=ctxt;
    
    buildView();
    saveCallback = null;
    cancelCallback = null;
  }
  
  private OptionsSaveListener saveListener = new OptionsSaveListener(this);
  
  private OptionsCancelListener cancelListener = new OptionsCancelListener(this);

  UserOptions settings = UserOptions.getInstance();
  
  private void buildView() {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    optionsLayout = 
            (LinearLayout) inflater.inflate(LayoutIds.options_view, null);

    // This is the only place domainField is assigned; the debug block is appended to the container
    // only in verbose mode.
    if (FileUtil.verbose) {
    LinearLayout linear = (LinearLayout) inflater.inflate(LayoutIds.debug_opt_views, null);
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    linear.setLayoutParams(lp);
    domainField = (EditText)linear.findViewById(ViewIds.domain);
    LinearLayout container = (LinearLayout)optionsLayout.findViewById(ViewIds.allViewsContainer);
    container.addView(linear);
    }
    
    metricSpinner = (Spinner)optionsLayout.findViewById(ViewIds.metric);
    String [] strings = settings.getUnitNames();
    metricCount = strings.length;
    ArrayAdapter<String> adapter = 
        new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strings);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    metricSpinner.setAdapter(adapter);
    metricIndex = settings.getUnitSystem();
    // Any exception from setSelection is swallowed, so a stored index the spinner rejects does not
    // stop the form from being built. metricIndex keeps the stored value until collectValues reads
    // the spinner.
    try {
      metricSpinner.setSelection(metricIndex);
    } catch (Exception e) {}

    weightField = (EditText)optionsLayout.findViewById(ViewIds.weight);
    weight = settings.getWeight();
    // Concatenation prints a double with a decimal point, e.g. a stored weight of 70 shows as
    // 70.0, which collectValues parses back.
    String t = "" + weight;
    weightField.setText(t);
    
    MetActivities activities = MetActivities.getInstance();
    MetActivity [] acvs = activities.getActivities();
    skierTypeCount = acvs.length;
    String [] physStrings = new String[skierTypeCount];
    for (int i=0; i<skierTypeCount; i++) {
      physStrings[i] = acvs[i].name;
    }
    
    skierTypeSpinner = (Spinner)optionsLayout.findViewById(ViewIds.skiertype);
    ArrayAdapter<String> padapter = 
      new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, physStrings);
    padapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    skierTypeSpinner.setAdapter(padapter);
    skierTypeIndex = settings.getActivityType();
    try {
      skierTypeSpinner.setSelection(skierTypeIndex);
    } catch (Exception e) {}

    intervalField = (EditText)optionsLayout.findViewById(ViewIds.interval);
    interval = settings.getIntervalSeconds();
    String iv = "" + interval;
    intervalField.setText(iv);
    
    emailField = (EditText)optionsLayout.findViewById(ViewIds.email);
    email = settings.getEmail();
    emailField.setText(email);
    
    // Position 0 is Website and 1 is SDCard, matching websiteExportIndex and sdCardExportIndex.
    String []xpstrings = {"Website", "SDCard"};
    exportSpinner = (Spinner)optionsLayout.findViewById(ViewIds.exportto);
    ArrayAdapter<String> xpadapter = 
      new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, xpstrings);
    xpadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    exportSpinner.setAdapter(xpadapter);
    exportToSdCard = settings.isExportFile();
    try {
      if (exportToSdCard) {
        exportSpinner.setSelection(sdCardExportIndex);
      }
      else {
        exportSpinner.setSelection(websiteExportIndex);
      }
    } catch (Exception e) {}

    scrollSensitivity = settings.getMoveThreshold();
    sensitivityField = (EditText)optionsLayout.findViewById(ViewIds.sensitivity);
    sensitivityField.setText("" + scrollSensitivity);
    
    showVertStatsBox = (CheckBox)optionsLayout.findViewById(ViewIds.showvertstats);
    boolean showvertical = settings.isShowVertical();
    showVertStatsBox.setChecked(showvertical);
    
    statsFromFirstLiftBox = (CheckBox)optionsLayout.findViewById(ViewIds.statsfromfirstlift);
    boolean skiFlightLog = settings.isSkiFlightLog();
    statsFromFirstLiftBox.setChecked(skiFlightLog);
    
    lifelongSummaryBox = (CheckBox)optionsLayout.findViewById(ViewIds.lifelongsummary);
    boolean lifelong = settings.isLifelong();
    lifelongSummaryBox.setChecked(lifelong);
    
    disableStatsExportBox = (CheckBox)optionsLayout.findViewById(ViewIds.disablestatsexport);
    boolean statsExport = settings.isStatsExport();
    disableStatsExportBox.setChecked(statsExport);
    
    disableUploadProxyBox = (CheckBox)optionsLayout.findViewById(ViewIds.disableuploadproxy);
    boolean uploadProxy = settings.isUploadProxy();
    disableUploadProxyBox.setChecked(uploadProxy);
    
    Button btn = (Button)optionsLayout.findViewById(ViewIds.save);
    btn.setOnClickListener(saveListener); 
    
    btn = (Button)optionsLayout.findViewById(ViewIds.cancel);
    btn.setOnClickListener(cancelListener); 
  }
  
  /**
   * Validates the form in a fixed order and stores each field as soon as it passes. A failure
   * midway, e.g. a bad weight, still leaves metricIndex and skierTypeIndex updated. Settings stay
   * untouched, because OptionsSaveListener returns when this throws.
   */
  final void collectValues() throws IOException {
    int ndx = metricSpinner.getSelectedItemPosition();
    if (ndx < 0 || ndx >= metricCount) {
      throw new IOException("Invalid metric type.");
    }
    metricIndex = ndx;
    
    int ctndx = skierTypeSpinner.getSelectedItemPosition();
    if (ctndx < 0 || ctndx >= skierTypeCount)
      throw new IOException("Invalid ski racer type.");
    
    skierTypeIndex = ctndx;
    
    String sw = weightField.getText().toString();
    // The IOException for a negative weight is caught below and rethrown with the same message, so
    // parse errors and negatives read alike.
    try {
      double wt = Double.parseDouble(sw);
      if (wt < 0)
        throw new IOException("Invalid weight.");
      
      weight = wt;
    } catch (Exception e) {
      throw new IOException("Invalid weight.");
    }
    
    String tp = intervalField.getText().toString().trim();
    try {
      // Errors are rewrapped with e.toString(), so the message keeps the class name. For example,
      // 7 gives java.io.IOException: Interval should be between 1 and 6 seconds., and 40000 fails
      // parseShort.
      int this_interval = Short.parseShort(tp, 10);
      if (this_interval < minInterval || this_interval > maxInterval)
        throw new IOException("Interval should be between " + minInterval + " and " +
            maxInterval + " seconds.");
      
      interval = (short)this_interval;
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
    
    String em = emailField.getText().toString();
    // An empty field keeps the email loaded from settings instead of clearing it; only non-empty
    // text is trimmed and validated.
    if (em != null && !em.equals("")) {
      em = em.trim();
      if (!UrlBuilder.isValidEmail(em))
        throw new IOException("Email address is invalid.");
      
      email = em;
    }
      
    int xptndx = exportSpinner.getSelectedItemPosition();
    // SDCard export requires mounted storage; any other position, including no selection, means
    // website export.
    if (xptndx == sdCardExportIndex) {
      if (!DeviceInfo.isStorageMounted()) {
        throw new IOException("SDCard not found!! This device does not have SDCard");
      }
      exportToSdCard = true;
    }
    else {
      exportToSdCard = false;
    }
    
    tp = sensitivityField.getText().toString();
    try {
      // Only NumberFormatException is caught here, and the range IOException passes straight out
      // with the same text, so both 200 and abc report it. The bounds 4 and 128 are inclusive.
      int threshold = Integer.parseInt(tp.trim(), 10);
      if (threshold < 4 || threshold > 128)
        throw new IOException("Scroll sensitivity should be a number between 4 and 128.");
      
      scrollSensitivity = threshold;
    }
    catch (NumberFormatException e) {
      throw new IOException("Scroll sensitivity should be a number between 4 and 128.");
    }
  }
  
  public View getView() {
    // The root was inflated with a null parent, so it is returned without one.
    return optionsLayout;
  }

  public void setSaveCallback(OptionsResultListener cb) {
    saveCallback = cb;
  }

  public void setCancelCallback(OptionsResultListener cb) {
    cancelCallback = cb;
  }
}
