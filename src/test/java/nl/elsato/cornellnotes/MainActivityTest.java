/*
 * Exercises MainActivity as a user would. launch starts it from the manifest's launcher intent,
 * and printLetterGrid sets paper, background, shade and header before pressing the print button. A
 * print writes CornellNotes.pdf to the app's files directory, hands the job to the print manager
 * and stores the choices in the default SharedPreferences, which later launches read back.
 * ShadowPdfDocument and ShadowPrintManager turn the sheet and the print job into real files, so
 * PDFBox can open them and their bytes can be compared. The remaining tests cover a failed write,
 * the help dialog and the settings screen.
 */
package nl.elsato.cornellnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import shadows.ShadowPrintManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The header holds line breaks, so the save and restore checks also cover multi-line text.
     */
    private static final String HEADER = "Biology 101\nLecture 4\n15 Dec 2026";

    /**
     * The other test classes share this method. It checks that the package's launcher intent names
     * MainActivity, then setup takes the activity through create, start, resume and visible.
     */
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
        // Positions matter here, because printLetterGrid selects index 1 and expects Letter.
        assertEquals(3, spinner.getCount());
        assertEquals("A4", spinner.getItemAtPosition(0));
        assertEquals("Letter", spinner.getItemAtPosition(1));
        assertEquals("Executive", spinner.getItemAtPosition(2));
        // Each test starts with empty preferences, so blank is the background shown when nothing
        // has been saved.
        assertEquals(R.id.radio_blank, ((RadioGroup) activity.findViewById(R.id.rgBackground)).getCheckedRadioButtonId());
    }

    /** Letter, grid, the slider's fourth shade and a three-line header, then the print button. */
    private static MainActivity printLetterGrid() {
        MainActivity activity = launch();
        ((Spinner) activity.findViewById(R.id.spinnerPaperFormat)).setSelection(1);
        ((RadioButton) activity.findViewById(R.id.radio_grid)).setChecked(true);
        ((LobsterShadeSlider) activity.findViewById(R.id.shadeslider)).setShadePosition(3);
        ((TextView) activity.findViewById(R.id.metaDataText)).setText(HEADER);
        // Callers read the PDF and the preferences straight after this click without idling the
        // looper, so printing has to finish within it.
        activity.findViewById(R.id.fab).performClick();
        return activity;
    }

    @Test
    public void printButtonWritesLetterSheetAndSavesChoices() throws Exception {
        MainActivity activity = printLetterGrid();
        int color = ((LobsterShadeSlider) activity.findViewById(R.id.shadeslider)).getColor();
        try (PDDocument pdf = Loader.loadPDF(new File(activity.getFilesDir(), "CornellNotes.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
            PDRectangle page = pdf.getPage(0).getMediaBox();
            // Letter is 216 by 279 mm, and page sizes are whole points, so the expected values are
            // truncated: 612.28 becomes 612 and 279 / 25.4 * 72 ≈ 790.87 becomes 790, with zero
            // tolerance.
            assertEquals((int) Utilities.mmToPt(216), page.getWidth(), 0);
            assertEquals((int) Utilities.mmToPt(279), page.getHeight(), 0);
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Letter", settings.getString("paper_format", null));
        // The background is saved as the checked radio button's resource id, and the colour as the
        // slider's int colour.
        assertEquals(R.id.radio_grid, settings.getInt("background", 0));
        assertEquals(color, settings.getInt("color", 0));
        assertEquals(HEADER, settings.getString("meta_text", null));
    }

    @Test
    public void printJobGetsThePdfCancelledLayoutIsReportedAndMissingPdfDoesNotCrash() throws Exception {
        MainActivity activity = printLetterGrid();
        // ShadowPrintManager writes each job to target/print under the job name, so this file
        // holds what the print job received.
        File printed = new File("target/print/Cornell Notes Document.pdf");
        assertArrayEquals(Files.readAllBytes(new File(activity.getFilesDir(), "CornellNotes.pdf").toPath()),
                Files.readAllBytes(printed.toPath()));
        // The shadow keeps the last adapter, so the test can call its callbacks directly after
        // printing is done.
        ShadowPrintManager printManager = Shadow.extract(activity.getSystemService(Context.PRINT_SERVICE));
        CancellationSignal cancelled = new CancellationSignal();
        // Because the signal is cancelled before onLayout, the adapter must call onLayoutCancelled
        // and never onLayoutFinished.
        cancelled.cancel();
        List<String> results = new ArrayList<>();
        // Both attribute arguments are null, so the cancelled path has to finish without touching
        // them.
        printManager.adapter.onLayout(null, null, cancelled, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                results.add(info.getName());
            }

            @Override
            public void onLayoutCancelled() {
                results.add("cancelled");
            }
        }, new Bundle());
        assertEquals(List.of("cancelled"), results);
        // With the sheet deleted, onWrite finds no source file; the test passes as long as no
        // exception escapes, since the empty callback records nothing.
        assertTrue(new File(activity.getFilesDir(), "CornellNotes.pdf").delete());
        // The printed file already exists from the print, so opening it write-only without
        // MODE_CREATE works.
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            printManager.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                    });
        }
    }

    @Test
    public void nextStartRestoresSavedChoices() {
        // The first run saves the choices, and the second launch in the same test reads the same
        // preferences and must restore them.
        int color = ((LobsterShadeSlider) printLetterGrid().findViewById(R.id.shadeslider)).getColor();
        MainActivity activity = launch();
        assertEquals("Letter", ((Spinner) activity.findViewById(R.id.spinnerPaperFormat)).getSelectedItem());
        assertEquals(R.id.radio_grid, ((RadioGroup) activity.findViewById(R.id.rgBackground)).getCheckedRadioButtonId());
        assertEquals(color, ((LobsterShadeSlider) activity.findViewById(R.id.shadeslider)).getColor());
        assertEquals(HEADER, ((TextView) activity.findViewById(R.id.metaDataText)).getText().toString());
        // A saved id that names no radio button any more, as after an update, falls back to blank.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("background", R.id.metaDataText).commit();
        assertEquals(R.id.radio_blank, ((RadioGroup) launch().findViewById(R.id.rgBackground)).getCheckedRadioButtonId());
    }

    @Test
    public void unwritableSheetSavesNothingAndSaysSo() {
        MainActivity activity = launch();
        // A directory placed at the PDF's path makes writing the sheet fail.
        assertTrue(new File(activity.getFilesDir(), "CornellNotes.pdf").mkdirs());
        ((RadioButton) activity.findViewById(R.id.radio_lines)).setChecked(true);
        activity.findViewById(R.id.fab).performClick();
        // Idling runs the posted UI work, such as showing the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        // After a failed write no choice is saved, not even the background just picked.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("background"));
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        assertEquals("Can't create document...", snackbar.getText().toString());
    }

    @Test
    public void helpShowsDialogThatCentreButtonCloses() {
        MainActivity activity = launch();
        // The activity shows the help dialog under the fragment tag "Help", which is how the test
        // finds it.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        shadowOf(Looper.getMainLooper()).idle();
        ElsatoDialogFragment help = (ElsatoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Help");
        View view = help.getView();
        assertEquals("Help", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.help), ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.dlgImage)).getDrawable());
        // Help hides both side buttons as INVISIBLE, not GONE, so they keep their space.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.leftbutton).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.rightbutton).getVisibility());
        TextView close = view.findViewById(R.id.dismiss);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog may be null after dismissal, so a missing dialog also counts as closed.
        assertFalse(help.getDialog() != null && help.getDialog().isShowing());
    }

    @Test
    public void settingsShowsTheVersion() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Robolectric records the intent from the settings item instead of starting an activity,
        // so the test builds SettingsActivity from that intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // SettingsActivity puts its fragment in android.R.id.content, so it is found by that id.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                fragment.findPreference("version_name").getSummary());
    }
}
