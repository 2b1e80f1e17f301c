/*
 * Hosts the settings screen: onCreate commits a new SettingsFragment into android.R.id.content,
 * the activity's root frame, so the activity needs no layout file.
 */
package nl.elsato.cornellnotes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that shows the app preferences
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
