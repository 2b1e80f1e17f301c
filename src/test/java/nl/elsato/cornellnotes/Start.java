/*
 * Each choice is applied only when its property is set, in the order format, background, shade,
 * text and then the tap, all on the one launched activity. The captured window is normally the
 * activity's; the help tap switches it to the newest dialog's window, and the settings tap to a
 * SettingsActivity built from the recorded intent. The chosen window's decor view is drawn into an
 * ARGB bitmap of its laid-out size and saved as a PNG.
 */
package nl.elsato.cornellnotes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, from the manifest's launcher intent, as a user
 * would: -Dformat=Letter, -Dbackground=grid, -Dshade=N and -Dtext=... make the choices, -Dtap=print,
 * help or settings taps the print button or that menu item. What the screen then shows goes to
 * target/screen.png; a printed sheet goes to target/print/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = MainActivityTest.launch();
        Spinner format = main.findViewById(R.id.spinnerPaperFormat);
        for (int i = 0; i < format.getCount(); i++) {
            // The format must match a spinner entry exactly; a missing or unknown format leaves
            // the default selection.
            if (format.getItemAtPosition(i).equals(System.getProperty("format"))) {
                format.setSelection(i);
            }
        }
        String background = System.getProperty("background");
        if (background != null) {
            // The background name is looked up as the id radio_<name>, so grid selects radio_grid.
            int id = main.getResources().getIdentifier("radio_" + background, "id", main.getPackageName());
            ((RadioButton) main.findViewById(id)).setChecked(true);
        }
        if (System.getProperty("shade") != null) {
            ((LobsterShadeSlider) main.findViewById(R.id.shadeslider)).setShadePosition(Integer.getInteger("shade"));
        }
        if (System.getProperty("text") != null) {
            ((TextView) main.findViewById(R.id.metaDataText)).setText(System.getProperty("text").replace("\\n", "\n"));
        }
        Window window = main.getWindow();
        // A missing or unknown tap value matches no case and leaves the main screen to capture.
        switch (System.getProperty("tap", "")) {
            case "print":
                main.findViewById(R.id.fab).performClick();
                break;
            case "help":
                shadowOf(main).clickMenuItem(R.id.action_help);
                shadowOf(Looper.getMainLooper()).idle();
                window = ShadowDialog.getLatestDialog().getWindow();
                break;
            case "settings":
                shadowOf(main).clickMenuItem(R.id.action_settings);
                window = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity())
                        .setup().get().getWindow();
                break;
        }
        // Idling lets posted layout and drawing work finish before the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = window.getDecorView();
        // Ends drawable transitions so that pressed or checked states look settled in the image.
        screen.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
