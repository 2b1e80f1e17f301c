/*
 * Shows the preference screen from the preferences XML and sets the summary of its version entry
 * to the version string MainActivity.readSettings stores at startup. onCreate loads the screen
 * first, so findPreference can find the entry in onActivityCreated.
 */
package nl.elsato.cornellnotes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Fragment that shows the app preferences
 */

public class SettingsFragment extends PreferenceFragment {

    SharedPreferences mPrefs;

    // This is run after onCreate
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        Preference version = findPreference("version_name");
        // Shows "vxxx" if no version has been stored yet.
        version.setSummary(mPrefs.getString("version_name", "vxxx"));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
