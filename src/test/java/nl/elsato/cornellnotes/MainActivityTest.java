package nl.elsato.cornellnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("nl.elsato.cornellnotes");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startsWithToolbarMenuAndDefaults() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Cornell Notes", toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertEquals("Help", menu.findItem(R.id.action_help).getTitle());
        Spinner spinner = activity.findViewById(R.id.spinnerPaperFormat);
        assertEquals(3, spinner.getCount());
        assertEquals("A4", spinner.getItemAtPosition(0));
        assertEquals("Letter", spinner.getItemAtPosition(1));
        assertEquals("Executive", spinner.getItemAtPosition(2));
        assertEquals(R.id.radio_blank, ((RadioGroup) activity.findViewById(R.id.rgBackground)).getCheckedRadioButtonId());
    }
}
