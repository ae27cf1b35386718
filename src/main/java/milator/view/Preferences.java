/*
 * Shows the preferences defined in the PreferencesIds.preferences XML resource through
 * PreferenceActivity.
 */
package milator.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity 
{
	@Override
	public void onCreate(Bundle oldState)
	{
		super.onCreate(oldState);
		addPreferencesFromResource(PreferencesIds.preferences);
		

	}
}
