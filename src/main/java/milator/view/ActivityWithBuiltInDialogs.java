/*
 * Gives activities a set of reusable dialogs, each built on first use by a getter and cached in a
 * field, then filled in by a show method and displayed through the framework's showDialog with a
 * matching id. onCreateDialog maps ids 0 to 9 to the getters, and discardDialog clears the same
 * fields and removes the framework's copy. A show method is meant to run before showDialog(id),
 * because it sets the content on the very object that gets displayed. onPause and
 * onSaveInstanceState discard every dialog, so each one is rebuilt fresh on its next use.
 */
package milator.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import milator.tracks.DeviceInfo;
import milator.tracks.ServerClient;
import milator.util.Refreshable;

/**
 * Base activity that owns ten reusable dialogs, each built lazily and cached in a field. Ids 0 to
 * 9 tie each getter in onCreateDialog to the field that discardDialog clears, so both switches
 * must stay in step.
 */
public abstract class ActivityWithBuiltInDialogs extends  ActionBarActivity  {
	/**
	 * Shared by all instances and installed in onCreate as the default handler for every thread.
	 */
	private static Thread.UncaughtExceptionHandler exceptionHandler = new FatalExceptionLogger();

	static public String[] locationChoices = new String[] { "Use current location", "Select location on map"};
	
	/**
	 * Adds a Home item with id 9999, shown in the action bar when there is room; a menu selection
	 * handler must match that id to react to it.
	 */
	static protected void addHomeMenuItem(Menu menu) {
		MenuItem homeItem = menu.add(Menu.NONE, 9999, Menu.NONE, "Home");
		homeItem.setIcon(DrawableIds.homebutton);
		MenuItemCompat.setShowAsAction(homeItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	/**
	 * Uses FLAG_ACTIVITY_CLEAR_TOP, so an existing home screen in the task is brought forward and
	 * the activities above it are finished instead of stacking a new copy; returns false only if
	 * starting throws.
	 */
	protected static boolean startHomeScreen(Activity context) {
		boolean success = false;
			try {
				Intent intent = new Intent(context, HomeScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

				success = true;
			} catch (Exception e) { }
		return success;
	}
	/**
	 * Sets display option flags on the support action bar, then uses reflection to write false
	 * into ViewConfiguration's private sHasPermanentMenuKey flag, so the framework behaves as if
	 * the device had no hardware menu key. Any exception, such as the field not existing on the
	 * running platform, is ignored.
	 */
	private void disablePermanentMenuKey() {
		getSupportActionBar().setDisplayOptions(15);
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Class<?> configClass = ViewConfiguration.class;
			Field f = configClass.getDeclaredField("sHasPermanentMenuKey");
			if(f!=null) {
				f.setAccessible(true);
				f.setBoolean(config, false);
			}
		} catch (Exception e) {}
	}
	/**
	 * Default listener for the Cancel button of dialog 1 whenever no other listener is supplied.
	 */
	private DismissDialog1Listener cancelListener = new DismissDialog1Listener(this);
	private AlertDialog infoDialog=null;
	/**
	 * Returns dialog 1, creating it once with a single Cancel button; title and message are set
	 * later by showInfoDialog.
	 */
	protected AlertDialog getCancelDialog() {
		if(infoDialog==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setNegativeButton("Cancel", cancelListener);
			infoDialog = builder.create();
		}
		return infoDialog;
	}
	CancelableProgressDialog loadingDialog = null;
	/**
	 * Creates dialog 0 once: indeterminate, not closable with the back key, and with a Cancel
	 * button whose listener is a new local one, not the cancelListener field it shadows.
	 */
	public CancelableProgressDialog getLoadingDialog() {
		if(loadingDialog==null) {
			loadingDialog = new CancelableProgressDialog(this);
			CancelListener cancelListener = new CancelListener(this);
			loadingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", cancelListener);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
		}
		return loadingDialog;
	}

	/**
	 * Only fills in dialog 1; the caller must then call showDialog(1), as onCreate does. Setting
	 * the negative button again replaces its listener, so a null listener restores the default
	 * one.
	 */
	public void showInfoDialog(String title, String info, final DialogInterface.OnClickListener listener) {
		AlertDialog dlg = getCancelDialog();
		dlg.setTitle(title);
		dlg.setMessage(info);
		if(listener!=null) 
			dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", listener);
		else
			dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", cancelListener);
	}
	
	private AlertDialog yesNoDialog=null;
	private DialogInterface.OnClickListener yesNoListener = new DismissDialog2Listener(this);
		
	/**
	 * Dialog 2; both buttons start with yesNoListener until showYesNoDialog replaces them.
	 */
	private AlertDialog getYesNoDialog() {
		if(yesNoDialog==null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setCancelable(true);
			dlg.setPositiveButton("Yes", yesNoListener);
			dlg.setNegativeButton("No", yesNoListener);
			yesNoDialog = dlg.create();
		}
		return yesNoDialog;
	}
	/**
	 * Null labels default to Yes and No, and a null callback or cancel gives that button
	 * yesNoListener. With reuseOldDlg true the cached dialog is discarded first, so a new instance
	 * is built and the framework's old copy removed; failures there are ignored.
	 */
	void showYesNoDialog(String title, String info, DialogInterface.OnClickListener callback,
			DialogInterface.OnClickListener cancel, String yesLabel, String noLabel, boolean reuseOldDlg) {
		if(reuseOldDlg) {
			try { 
				discardDialog(2);
			} catch (Exception e) {}
		}
		if(yesLabel==null)
			yesLabel = "Yes";
		if(noLabel==null)
			noLabel = "No";
		AlertDialog dlg = getYesNoDialog();
		dlg.setTitle(title);
		dlg.setMessage(info);
		if(cancel!=null) {
			dlg.setButton(AlertDialog.BUTTON_NEGATIVE, noLabel, cancel);
		} else {
			dlg.setButton(AlertDialog.BUTTON_NEGATIVE, noLabel, yesNoListener);
		}
		if(callback!=null) {
			dlg.setButton(AlertDialog.BUTTON_POSITIVE, yesLabel, callback);
		} else {
			dlg.setButton(AlertDialog.BUTTON_POSITIVE, yesLabel, yesNoListener);
		}
	}

	/**
	 * Returns the expired-pass text, ending with the renewal address from the server client, when
	 * maxAllowed is 0; any other value gives an empty string.
	 */
	public static String getLicenseMessage(short maxAllowed) {
		if(maxAllowed==0) {
			return "Your season pass for **this region** has expired.  We have to disable certain features to meet our " +
					"licensing obligations. For details/renewal, please click Details or visit " +
					ServerClient.getInstance().getRenewUrl();
		} else if(maxAllowed==0) {
			return "You are using an older/expired map. If you have renewed your " +
					"license, simply re-download the map. We have to disable certain features to meet our " +
					"licensing obligations. For details/renewal, please click Details or visit " +
					ServerClient.getInstance().getRenewUrl();
		} 
		return "";
	}
	/**
	 * Fills in dialog 8 with three labelled buttons; each null handler falls back to
	 * confirmListener. The caller must then call showDialog(8).
	 */
	void showThreeButtonDialog(String title, String info, String positiveButtonLabel, String negativeButtonLabel, String neutralButtonLabel,
			final DialogInterface.OnClickListener whatToDoOnPositive,
			final DialogInterface.OnClickListener whatToDoOnNegative,
			final DialogInterface.OnClickListener whatToDoOnNeutral) {
		AlertDialog dialog = getConfirmDialog();
		dialog.setTitle(title);
		dialog.setMessage(info);
		if(whatToDoOnNegative!=null)
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonLabel, whatToDoOnNegative);
		else
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonLabel, confirmListener);
		if(whatToDoOnPositive!=null) 
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonLabel, whatToDoOnPositive);
		else
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonLabel, confirmListener);
		if(whatToDoOnNeutral!=null) 
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralButtonLabel, whatToDoOnNeutral);
		else
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralButtonLabel, confirmListener);
	}
	public void showLicenseExpired(short maxAllowed) {
		// Labels Ok, Cancel and Details: only Details gets licenseListener, while Ok and Cancel
		// fall back to confirmListener.
		showThreeButtonDialog("License Expired", getLicenseMessage(maxAllowed), "Ok", "Cancel", "Details", null, null, licenseListener);
		showDialog(8);
	}
	/**
	 * Fills in dialog 0 and passes the task as its cancel callback; the caller shows it with
	 * showDialog(0).
	 */
	public void showTaskDialog(String title, String info, Refreshable task) {
		CancelableProgressDialog dlg = getLoadingDialog();
		dlg.setTitle(title);
		dlg.setMessage(info);
		dlg.setCancelCallback(task);
	}
	/**
	 * Nulls the field for the id so the next getter call builds a new dialog, then removes the
	 * framework's stored instance so onCreateDialog runs again for that id. Ids outside 0 to 9
	 * skip the switch but are still passed to removeDialog.
	 */
	public void discardDialog(int id) {
		switch(id) {
		case 0:
			loadingDialog = null;
			break;
		case 1:
			infoDialog = null;
			break;
		case 2:
			yesNoDialog = null;
			break;
		case 3:
			progressDialog = null;
			break;
		case 4:
			keyInputDialog = null;
			break;
		case 5:
			pickChoicesDialog = null;
			break;
		case 6:
			poiInfoDialog = null;
			break;
		case 7:
			listDialog = null;
			break;
		case 8:
			confirmDialog = null;
			break;
		case 9:
			aboutDialog = null;
			break;
		}
		super.removeDialog(id);
	}
	/**
	 * Called after each page switch of a TrackViewFlipper: the options menu depends on the page.
	 */
	public void onViewChanged() {
		supportInvalidateOptionsMenu();
	}
	/**
	 * Each id is discarded in its own try block, so one failure does not stop the rest; id 1 goes
	 * first, then 0 and 2 to 9.
	 */
	public void dismissAllDialogs() {
		try { discardDialog(1); } catch (Exception e) {}
		try { discardDialog(0); } catch (Exception e) {}
		try { discardDialog(2); } catch (Exception e) {}
		try { discardDialog(3); } catch (Exception e) {}
		try { discardDialog(4); } catch (Exception e) {}
		try { discardDialog(5); } catch (Exception e) {}
		try { discardDialog(6); } catch (Exception e) {}
		try { discardDialog(7); } catch (Exception e) {}
		try { discardDialog(8); } catch (Exception e) {}
		try { discardDialog(9); } catch (Exception e) {}
	}
	ProgressDialog progressDialog = null;
	/**
	 * Creates dialog 3 once, indeterminate and not cancelable; showProgress sets its text.
	 */
	ProgressDialog getProgressDialog() {
		if(progressDialog==null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}
	private AlertDialog keyInputDialog = null;
	/**
	 * Inflated together with dialog 4; showKeyInputDialog finds the input field and buttons
	 * through it, so getKeyInputDialog must run first.
	 */
	private View keyInputView = null;
	DialogInterface.OnClickListener dismissListener = new DismissDialog5Listener(this);

	/**
	 * The placeholder title and message are replaced on each show; the inflated layout supplies
	 * its own buttons instead of dialog buttons.
	 */
	private AlertDialog getKeyInputDialog() {
		if(keyInputDialog==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("blah");
			builder.setMessage("foo");
			builder.setCancelable(false);
			LayoutInflater inflater = getLayoutInflater();
			keyInputView = inflater.inflate(LayoutIds.key_input_screen, null);
			builder.setView(keyInputView);
			keyInputDialog = builder.create();
		}
		return keyInputDialog;
	}
	/**
	 * The dialog is reused, so earlier text stays in the field when defaultString is null. Each
	 * call puts new click listeners on the layout buttons; a null callback gives that button a
	 * default listener instead.
	 */
	void showKeyInputDialog(String title, String message, String defaultString,
			TextResultCallback ok, 
			TextResultCallback cancel) {
		AlertDialog dlg = getKeyInputDialog();
		dlg.setTitle(title);
		dlg.setMessage(message);
		
		// Lookups work only because getKeyInputDialog has just inflated keyInputView.
		EditText text = (EditText) keyInputView.findViewById(ViewIds.inputKey);
		Button okButton = (Button) keyInputView.findViewById(ViewIds.button1);
		Button cancelButton = (Button) keyInputView.findViewById(ViewIds.button2);

		if(defaultString!=null)
			text.setText(defaultString);
		if(ok!=null) {
			okButton.setOnClickListener(new TextInputConfirmListener(this, text, ok));
		} else {
			okButton.setOnClickListener(new DismissDialog4Listener(this));
		}
			
		if(cancel!=null) {
			cancelButton.setOnClickListener(new TextInputSubmitListener(this, text, cancel));
		} else {
			cancelButton.setOnClickListener(new DismissDialog4ButtonListener(this));
		}
	}
	
	void showKeyInputPrompt(String title, String message,
			TextResultCallback ok, 
			TextResultCallback cancel) {
		// No default text is passed, so any text left from an earlier use remains.
		showKeyInputDialog(title, message, null, ok, cancel);
	}
	
	private AlertDialog pickChoicesDialog = null;
	private View pickChoicesView = null;
	private String[] pickChoices = null;

	/**
	 * Dialog 5, built around the pick_choices layout; its own OK and cancel buttons are used
	 * instead of dialog buttons.
	 */
	private AlertDialog getPickChoicesDialog() {
		if(pickChoicesDialog==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("blah");
			builder.setCancelable(false);
			LayoutInflater inflater = getLayoutInflater();
			pickChoicesView = inflater.inflate(LayoutIds.pick_choices, null);
			builder.setView(pickChoicesView);
			pickChoicesDialog = builder.create();
		}
		return pickChoicesDialog;
	}

	/**
	 * Fills in dialog 5. The adapter is rebuilt only when choices is a different array object from
	 * pickChoices; def, when not -1, checks that position in the new adapter, e.g. def 2 checks
	 * the third entry.
	 */
	public void showPickChoicesDialog(String [] choices, String title, 
			ItemSelectionCallback ok, 
			ItemSelectionCallback cancel, int def) {
		AlertDialog dlg = getPickChoicesDialog();
		dlg.setTitle(title);
		
		Button okButton = (Button) pickChoicesView.findViewById(ViewIds.button1);
		Button cancelButton = (Button) pickChoicesView.findViewById(ViewIds.button2);
		ListView lv = (ListView) pickChoicesView.findViewById(ViewIds.list);
		
		// Single-choice mode leaves at most one row checked, which is the row the OK listener is
		// given the list to read.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
		lv.setItemsCanFocus(false); 
        if(choices!=pickChoices) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices);
	        lv.setAdapter(adapter);
	        if(def!=-1) {
	        	lv.setItemChecked(def, true);
	        }
        }
		if(ok!=null) {
			okButton.setOnClickListener(new CheckedItemListener(this, lv, ok));
		} else {
			okButton.setOnClickListener(new DismissDialogClickListener(this));
		}
			
		if(cancel!=null) {
			cancelButton.setOnClickListener(new ListItemClickListener(this, lv, cancel));
		} else {
			cancelButton.setOnClickListener(new DismissDialogListener(this));
		}
	}
	private AlertDialog listDialog = null;
	/**
	 * Last array given to showListDialog; a call with the same array object keeps the existing
	 * list view.
	 */
	private String[] listItems = null;
	/**
	 * Dialog 7, cancelable and with no buttons; showListDialog puts the list in as its view.
	 */
	private AlertDialog getListDialog() {
		if(listDialog==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setCancelable(true);
			listDialog = builder.create();
		}
		return listDialog;
	}
	/**
	 * A new ListView is built only when items differs by reference from the previous array, so a
	 * repeat call with the same array also keeps the earlier item click listener even if a new one
	 * is passed.
	 */
	void showListDialog(String[] items, String title, AdapterView.OnItemClickListener listener) {
		AlertDialog dlg = getListDialog();
		dlg.setTitle(title);
		
		if(items!=listItems) {
			listItems = items;
			ListView lv = new ListView(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(listener);
			dlg.setView(lv);
		}
	}
	private AlertDialog poiInfoDialog=null;
	private View poiInfoView = null;
	
	
	/**
	 * Dialog 6, built around the poi_info layout; showPoiEditor and showPoiInfo both fill it in.
	 */
	AlertDialog getPoiInfoDialog() {
		if(poiInfoDialog==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Poi Info");
			builder.setCancelable(false);
			LayoutInflater inflater = getLayoutInflater();
			poiInfoView = inflater.inflate(LayoutIds.poi_info, null);
			builder.setView(poiInfoView);
			poiInfoDialog = builder.create();
		}
		return poiInfoDialog;
	}
	/**
	 * Set by showPoiInfo and reset to NaN by showPoiEditor; NaN means no numeric value is held.
	 */
	float firstValue = Float.NaN;
	float secondValue = Float.NaN;
	float thirdValue = Float.NaN;

	/**
	 * Editor variant: the values arrive as text and are shown as given, while the stored floats
	 * are reset to NaN. Cancel always gets a PoiEditorCancelListener; save gets the callback with
	 * the name field, or a default listener when callback is null.
	 */
	public void showPoiEditor(String helptext, String poiName, String firstValue, String secondValue, String thirdValue, 
			String buttonText, String cancelText, CoordinatesNameCallback callback) {
		this.firstValue = Float.NaN;
		this.secondValue = Float.NaN;
		this.thirdValue = Float.NaN;
		AlertDialog dlg = getPoiInfoDialog();
		TextView helpLine = (TextView) poiInfoView.findViewById(ViewIds.helpline);
		helpLine.setText(helptext);
		
		EditText name = (EditText) poiInfoView.findViewById(ViewIds.name);
		name.setText(poiName);
		TextView firstLine = (TextView) poiInfoView.findViewById(ViewIds.firstline);
		TextView secondLine = (TextView) poiInfoView.findViewById(ViewIds.secondline);
		TextView thirdLine = (TextView) poiInfoView.findViewById(ViewIds.thirdline);
		firstLine.setText(firstValue);
		secondLine.setText(secondValue);
		thirdLine.setText(thirdValue);
		
		Button buttonButton = (Button) poiInfoView.findViewById(ViewIds.save);
		buttonButton.setText(buttonText);
		Button cancelButton = (Button) poiInfoView.findViewById(ViewIds.cancel);
		cancelButton.setText(cancelText);
		
		cancelButton.setOnClickListener(new PoiEditorCancelListener(this));
		
		if(callback!=null) {
			buttonButton.setOnClickListener(new TextEntryConfirmListener(this, name, callback));
		} else {
			buttonButton.setOnClickListener(new DismissDialog6Listener(this));
		}
	}
	/**
	 * Info variant: stores the three floats and shows them by string concatenation, e.g. 12.5f
	 * shows as 12.5. A NaN third value shows as empty, while NaN first or second values show as
	 * NaN.
	 */
	public void showPoiInfo(String helptext, String poiName, float firstValue, float secondValue, float thirdValue, 
			String buttonText, String cancelText, CoordinatesNameCallback callback) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		AlertDialog dlg = getPoiInfoDialog();
		TextView helpLine = (TextView) poiInfoView.findViewById(ViewIds.helpline);
		helpLine.setText(helptext);
		
		EditText name = (EditText) poiInfoView.findViewById(ViewIds.name);
		name.setText(poiName);
		TextView firstLine = (TextView) poiInfoView.findViewById(ViewIds.firstline);
		TextView secondLine = (TextView) poiInfoView.findViewById(ViewIds.secondline);
		TextView thirdLine = (TextView) poiInfoView.findViewById(ViewIds.thirdline);
		firstLine.setText("" + firstValue);
		secondLine.setText("" + secondValue);
		if(!Float.isNaN(thirdValue))
			thirdLine.setText("" + thirdValue);
		else
			thirdLine.setText("");
		
		Button buttonButton = (Button) poiInfoView.findViewById(ViewIds.save);
		buttonButton.setText(buttonText);
		Button cancelButton = (Button) poiInfoView.findViewById(ViewIds.cancel);
		cancelButton.setText(cancelText);
		
		cancelButton.setOnClickListener(new PoiInfoCancelListener(this));
		
		if(callback!=null) {
			buttonButton.setOnClickListener(new TextInputClickListener(this, name, callback));
		} else {
			buttonButton.setOnClickListener(new PoiInfoCloseListener(this));
		}
	}

	/**
	 * Fills in dialog 3; showDialog(3) displays it.
	 */
	public void showProgress(String title, String message) {
		ProgressDialog progDialog = getProgressDialog();
		progDialog.setTitle(title);
		progDialog.setMessage(message);
	}
	private AlertDialog confirmDialog = null;
	/**
	 * Default listener for every button of dialog 8.
	 */
	private DialogInterface.OnClickListener confirmListener = new DismissDialog8Listener(this);

	/**
	 * Dialog 8 is not cancelable, so the user must press one of its three buttons;
	 * showThreeButtonDialog relabels them.
	 */
	private AlertDialog getConfirmDialog() {
		if(confirmDialog==null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setCancelable(false);
			dlg.setPositiveButton("Yes", confirmListener);
			dlg.setNegativeButton("No", confirmListener);
			dlg.setNeutralButton("Cancel", confirmListener);
			confirmDialog = dlg.create();
		}
		return confirmDialog;
	}
	/**
	 * Given to the Details button by showLicenseExpired.
	 */
	DialogInterface.OnClickListener licenseListener = new OpenUrlDialogListener(this);
	private AlertDialog aboutDialog = null;
	private View aboutView = null;
	private String aboutHtml = null;
	/**
	 * Dialog 9 is built around the about layout; aboutView must exist before showAboutDialog looks
	 * up its views.
	 */
	private AlertDialog getAboutDialog() {
		if(aboutDialog==null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("blah");
			dlg.setCancelable(true);
			LayoutInflater inflater = getLayoutInflater();
			aboutView = inflater.inflate(LayoutIds.about_info, null);
			dlg.setView(aboutView);
			aboutDialog = dlg.create();
		}
		return aboutDialog;
	}
	/**
	 * Loads aboutWebText into the WebView as HTML with UTF-8 encoding and puts versionStuff in the
	 * text line; a null confirmClick gives the OK button a default listener.
	 */
	void showAboutDialog(String title, String aboutWebText, String versionStuff, View.OnClickListener confirmClick) {
		AlertDialog dialog = getAboutDialog();
		dialog.setTitle(title);
		Button okButton = (Button) aboutView.findViewById(ViewIds.okButton);
		WebView aboutWebView = (WebView) aboutView.findViewById(ViewIds.about_info_text);
		aboutHtml = aboutWebText;
		aboutWebView.loadData(aboutHtml, "text/html", "utf-8");
		if(confirmClick!=null) {
			okButton.setOnClickListener(new DelegatingClickListener(this, confirmClick));
		} else {
			okButton.setOnClickListener(new DismissDialog9Listener(this));	
		}
		TextView tv = (TextView) aboutView.findViewById(ViewIds.textline);
		tv.setText(versionStuff);
	}
	
	/**
	 * Hook called from onCreate after the action bar setup; does nothing here.
	 */
	protected void initViews() {
	}
	/**
	 * Finishes the activity and returns true to report the event as handled.
	 */
	protected boolean finishOnBack() {
		finish();
		return true;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Prefers the support action bar's title and falls back to the window title when there is
		// no action bar.
		ActionBar ab = getSupportActionBar();
		if(ab!=null) {
			ab.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}
	// begin LifeCycle callbacks
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Discarding first means no dialog is kept in the saved state, so none is restored after
		// recreation; each is rebuilt on its next use.
		dismissAllDialogs();
		super.onSaveInstanceState(bundle);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // If device info cannot be prepared, dialog 1 is filled in and shown, but setup still
		 // continues.
		 boolean prepared = DeviceInfo.prepare(this);
		 if(!prepared) {
			 showInfoDialog("Device Context Error", "An error occured preparing DeviceContext. The app will not work correctly.", null);
			 showDialog(1);
		 }
		 // Runs after super.onCreate, so the support action bar is available.
		 disablePermanentMenuKey();
		 initViews();
		 // Sets the default handler for all threads again on each activity creation, always with
		 // the one shared instance.
		 Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
	}

	/**
	 * The framework calls this only the first time an id is shown after creation or removal. The
	 * getter returns the cached field, so later show methods change the very dialog that is
	 * displayed. Unknown ids yield null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dial = null;
		switch(id) {
		case 0:
			dial = getLoadingDialog();
			break;
		case 1:
			dial = getCancelDialog();
			break;
		case 2:
			dial = getYesNoDialog();
			break;
		case 3:
			dial = getProgressDialog();
			break;
		case 4:
			dial = getKeyInputDialog();
			break;
		case 5:
			dial = getPickChoicesDialog();
			break;
		case 6:
			dial = getPoiInfoDialog();
			break;
		case 7:
			dial = getListDialog();
			break;
		case 8:
			dial = getConfirmDialog();
			break;
		case 9:
			dial = getAboutDialog();
			break;
		}
		return dial;
	}
	@Override
	protected void onPause() {
		// Dismisses everything before pausing, so a later showDialog rebuilds each dialog from
		// scratch.
		dismissAllDialogs();
		super.onPause();
	}

	// end LifeCycle callbacks
	
}
