/*
 * A settings screen whose OptionsView panel reports save and cancel through two
 * OptionsResultListener callbacks. A menu entry builds a diagnostic text of device identifiers,
 * install directory and display data. The text is shown pre-filled in key-input dialog 4, with the
 * support e-mail from ServerClient, so the user can copy it.
 */
package milator.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

import milator.tracks.DeviceInfo;
import milator.tracks.ServerClient;

public class OptionsActivity extends ActivityWithBuiltInDialogs
{
	private OptionsView settingsPanel;

	OptionsResultListener  primaryListener = new FirstSettingsListener(this);
	OptionsResultListener  secondaryListener = new SecondSettingsListener(this);
	AdapterView.OnItemClickListener itemClickListener = new SettingsItemClickListener(this);

	private static  final String nullToEmpty(String s)
	{
		return (s!=null) ? s : "";
	}

	/**
	 * Builds one tag per value inside a diag element, with each value turned from null to ""
	 * first. Density appears twice, once from DeviceInfo and once from the window's
	 * DisplayMetrics. Only the device line is wrapped in CDATA. It joins product, model and
	 * display with spaces, so when all three are null it becomes two spaces.
	 */
	private String getYesNoDialog()
	{
		String id = nullToEmpty(DeviceInfo.getDeviceId());
		String tid = nullToEmpty(DeviceInfo.readTelephonyId((Context)this));
		String sid = nullToEmpty(DeviceInfo.getAndroidId(this));
		String dsid = nullToEmpty(DeviceInfo.getSettingsAndroidId(this));
		String s = nullToEmpty(DeviceInfo.readStoredId());
		String dir = nullToEmpty(DeviceInfo.getInstallDir());
		StringBuffer b = new StringBuffer();
		StringBuffer f = b.append("<diag>\n")
		     .append("<cur>"+id+"</cur>\n")
             .append("<tpm>"+tid+"</tpm>\n")
             .append("<sec>"+sid+"</sec>\n")
             .append("<dep>"+dsid+"</dep>\n")
             .append("<fke>"+s+"</fke>\n")
             .append("<dir>"+dir+"</dir>\n")
             .append("<dsf>"+DeviceInfo.getDensity()+"</dsf>\n");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		f.append("<den>"+dm.density+"</den>\n");
		
		
		String model = Build.MODEL;
		if(model==null)
		{
			model = "";
		}
		String dn = Build.DISPLAY;
		if(dn==null)
		{
			dn= "";
		}
		String p = Build.PRODUCT;
		if(p==null)
		{
			p = "";
		}
		String pd=p+" "+model+" "+dn;
		
		f.append("<device><![CDATA["+pd+"]]></device>\n");
		f.append("</diag>\n");
		
		return f.toString();
	}

	private void getKeyInputDialog()
	{
		String start = getYesNoDialog();
		showKeyInputDialog("Diagnosis Info", "Copy paste and email to:"+ServerClient.getInstance().getSupportEmail(), start, null, null);
		showDialog(4);
	}

	protected boolean disablePermanentMenuKey()
	{
        return finishOnBack();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setTitle("Settings");
		settingsPanel = new OptionsView(this);
		settingsPanel.setSaveCallback(primaryListener);
		settingsPanel.setCancelCallback(secondaryListener);

		setContentView(settingsPanel.getView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		addHomeMenuItem(menu);
		// This id must match the local DIAGNOSE in onOptionsItemSelected.
		final int DIAGNOSE = 0;
		menu.add(0, DIAGNOSE, 0,"Diagnose Contexts");
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int DIAGNOSE = 0;
		boolean handled = false;
		switch(item.getItemId())
		{
		case android.R.id.home :
			handled = disablePermanentMenuKey();
			break;

		case 9999 :
			handled = startHomeScreen(this);
			break;
			
		// This is the last case, so no break is needed.
		case DIAGNOSE:
			getKeyInputDialog();
			handled = true;
		}
		return handled;
	}
}
