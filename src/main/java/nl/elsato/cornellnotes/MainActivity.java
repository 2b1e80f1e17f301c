/*
 * Builds a one-page Cornell notes sheet as a PDF from the user's choices (page format, background
 * style, line colour, header text) and hands it to the system print service. onCreate restores the
 * last-used choices from the default shared preferences into the controls. The floating action
 * button runs generatePdf, which reads the controls, draws the sheet through an anonymous
 * PdfReport subclass and, only when the file was written, saves the choices back before printing.
 * The keys written in saveSettings are the ones read in readSettings, so the two must stay in
 * step.
 */
package nl.elsato.cornellnotes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

//////////////////////////////////////////////////////////////////////////////////////

public class MainActivity extends AppCompatActivity{
    /**
     * Request code passed when the settings screen is opened from the options menu.
     */
    private static final int REQUEST_SETTINGS = 1;
    private Spinner spinnerPageFormat;

    /**
     * Restored choices, filled by readSettings before the views are set up; background holds a
     * radio button view id and color an ARGB value, where 0 in either means nothing was saved.
     */
    private String paperFormat;
    private int background;
    private int color;
    private String metaText;

    /*============================================================================================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before the controls below are filled, because they read the fields this sets.
        readSettings(); // Read saved preference settings

        // Set spinner for page format to values from PageFormat enum
        spinnerPageFormat = findViewById(R.id.spinnerPaperFormat);
        // Entries are the enum display names; capitalize leaves A4, Letter and Executive
        // unchanged, which matters because PageFormat.getByName later matches the selected text
        // exactly.
        List<String> spinnerArray = new ArrayList<String>();
        for (PdfReport.PageFormat pf: PdfReport.PageFormat.values())
            spinnerArray.add(WordUtils.capitalize(pf.getName()));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPageFormat.setAdapter(adapter);
        // readSettings defaults to "A4"; a stored name with no matching entry leaves the spinner
        // on its first entry.
        if (paperFormat != null) {
            for (int i=0; i<spinnerArray.size(); i++)
                if (paperFormat.equals(spinnerArray.get(i))) {
                    spinnerPageFormat.setSelection(i);
                    break;
                }
        }

        // Set radio button group for background style
        // A saved id that no longer names a radio button (ids can change when the app is updated)
        // falls back to blank.
        if (background != 0 && findViewById(background) instanceof RadioButton radioBackground) {
            // A stored -1 (no button checked when saved) is not a view id, so findViewById gives
            // null and the blank option is used instead.
            radioBackground.setChecked(true);
        } else {
            RadioButton radioBlank = findViewById(R.id.radio_blank);
            radioBlank.setChecked(true);
        }

        // A saved colour of 0 leaves the slider on its own default colour.
        if (color != 0) {
            LobsterShadeSlider shadeSlider = findViewById(R.id.shadeslider);
            shadeSlider.setColor(color);
        }

        // readSettings defaults this to an empty string, so with nothing saved the field is simply
        // set to empty text.
        if (metaText != null) {
            TextView meta = findViewById(R.id.metaDataText);
            meta.setText(metaText);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generatePdf();
            }
        });
    }

    /*============================================================================================*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /*============================================================================================*/

    /**
     * Generate the Cornell sheet PDF document and print it
     */

    public void generatePdf() {
        // Views are looked up again on each call; this local spinner shadows the field of the same
        // name.
        Spinner spinnerPageFormat = findViewById(R.id.spinnerPaperFormat);
        RadioGroup rgBackground = findViewById(R.id.rgBackground);
        LobsterShadeSlider shadeSlider = findViewById(R.id.shadeslider);
        TextView meta = findViewById(R.id.metaDataText);

        // An unknown name falls back to A4 inside getByName.
        PdfReport.PageFormat pf = PdfReport.PageFormat.getByName(spinnerPageFormat.getSelectedItem().toString());
        // getCheckedRadioButtonId returns -1 when no button is checked, which the drawing switch
        // treats as a blank background.
        File pdfFile = printCornellSheet(pf, rgBackground.getCheckedRadioButtonId(), shadeSlider.getColor(),
                meta.getText().toString());

        // Settings are saved only after the file was written, so a failed run keeps the last good
        // choices stored.
        if (pdfFile != null) {
            saveSettings();
            printFile(pdfFile);
        } else {
            Snackbar.make(findViewById(R.id.fab), "Can't create document...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /*============================================================================================*/

    public void showHelp() {
        // Help dialog built from string and image resources with both buttons hidden; the help
        // title doubles as the fragment tag.
        ElsatoDialogFragment dlgHelp = new ElsatoDialogFragment();
        dlgHelp.setCaptionResourceId(R.string.title_help);
        dlgHelp.setTitleResourceId(R.string.title_help);
        dlgHelp.setTextResourceId(R.string.help);
        dlgHelp.setImgResourceId(R.mipmap.ic_launcher);
        dlgHelp.setLeftButtonVisible(false);
        dlgHelp.setRightButtonVisible(false);
        dlgHelp.show(getSupportFragmentManager(), getString(R.string.title_help));

    }

    /*============================================================================================*/

    /**
     * Print a Cornell notes sheet to a PDF file
     * @param pf Page format, for example A4
     * @param backgroundType Background type, for example lines or grid
     * @param color Paint color as ARGB (from color picker control)
     * @param metaText Text shown in top of page for example course descriptor etc.
     * @return the PDF file, or null if it could not be created
     */
    public File printCornellSheet(PdfReport.PageFormat pf, int backgroundType, final int color,
                                  final String metaText) {
        // The anonymous subclass captures color, metaText and backgroundType; PdfReport calls
        // initMargins from its own constructor, before newPage reads the margins.
        PdfReport pdfReport = new PdfReport(getApplicationContext(), "CornellNotes", pf) {

            @Override
            public void initMargins(){
                // 4.233333 mm is one sixth of an inch, which is 12 pt at 72 pt per inch.
                lineHeight = Math.round(Utilities.mmToPt(4.233333f));
                // The sheet is centred horizontally, since every width below subtracts
                // 2*leftMargin, so leftMargin serves as the right margin too.
                leftMargin = Utilities.mmToPt(14);
                bottomMargin = Utilities.mmToPt(17);
                topMargin = Utilities.mmToPt(20);
            }

            /**
             * This method will print one page
             */
            @Override
            public void printPage() {
                // Create a style for general lines and text
                Paint linesPaint = new Paint();
                linesPaint.setStyle(Paint.Style.STROKE);
                linesPaint.setTypeface(plain);
                linesPaint.setTextSize(12);
                linesPaint.setColor(color);
                linesPaint.setTextAlign(Paint.Align.LEFT);
                linesPaint.setStrokeWidth(0.75f);
                linesPaint.setAntiAlias(false);

                // After newPage, x and y equal leftMargin and topMargin; the main box starts 30 pt
                // below the top margin, ends the same distance above the page bottom, and has its
                // cue column at one third of the box width W, leaving 2W/3 for notes.
                final float boxLeft = x;
                final float boxRight = x + pageWidth - 2*leftMargin;
                final float boxTop = y + 30;
                // These bounds are fixed before the metadata block and the background loops move
                // y, so later changes to y do not shift the frame.
                final float boxBottom = pageHeight - y;
                final float notesLeft = x + (pageWidth - 2*leftMargin) / 3;
                // The summary area is everything below 80% of the page height.
                final float notesBottom = pageHeight * 0.8f;
                canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, linesPaint);
                canvas.drawLine(notesLeft, boxTop, notesLeft, notesBottom, linesPaint);
                canvas.drawLine(boxLeft, notesBottom, boxRight, notesBottom, linesPaint);

                // print optional meta data box
                Paint textPaint = new Paint();
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextSize(8);
                textPaint.setColor(color);
                textPaint.setTextAlign(Paint.Align.LEFT);
                if (!TextUtils.isEmpty(metaText)) {
                    // The header box covers the right part of the sheet, from 38 pt above to 18 pt
                    // below the top margin, so it overlaps the top edge of the main box at y + 30.
                    final float textBoxLeft = x + pageWidth / 2;
                    final float textBoxRight = x + pageWidth - 2*leftMargin;
                    final float textBoxTop = y - 38;
                    final float textBoxBottom = y + 18;
                    canvas.drawRect(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom, linesPaint);

                    // Split on newlines; only the first four lines are drawn, the rest are counted
                    // and skipped.
                    String[] lines = metaText.split("\\n");
                    int lineNumber = 0;
                    y = textBoxTop + lineHeight;
                    for (String oneLine : lines) {
                        lineNumber++;
                        // With a 12 pt line height, baselines fall 26, 14 and 2 pt above the top
                        // margin and 10 pt below it, inside the box bottom at 18 pt below; a fifth
                        // line at 22 pt would fall outside.
                        if (lineNumber <= 4) {
                            canvas.drawText(oneLine, textBoxLeft + 2, y, textPaint);
                            incrementY(lineHeight);
                        }
                    }
                }

                // Write the three fields on the cornell sheet
                float boxMarginLeft = 4;
                // Labels sit 4 pt in from the left edge and 8 pt below the top edge of each area,
                // which fits the 8 pt text size.
                float boxMarginTop = 8;
                canvas.drawText(getString(R.string.cue), boxLeft + boxMarginLeft, boxTop + boxMarginTop, textPaint);
                canvas.drawText(getString(R.string.notes), notesLeft + boxMarginLeft, boxTop + boxMarginTop, textPaint);
                canvas.drawText(getString(R.string.summary), boxLeft + boxMarginLeft, notesBottom + boxMarginTop, textPaint);

                // Draw optional background
                switch (backgroundType) {
                    case R.id.radio_grid:
                        // Uses the inherited x as loop variable, starting one line height right of
                        // the column divider and stopping before the box's right edge.
                        for (x = notesLeft + lineHeight; x < boxRight; incrementX(lineHeight)) {
                            canvas.drawLine(x, boxTop, x, notesBottom, linesPaint);
                        }
                        // fall through
                    case R.id.radio_lines:
                        // Reuses y through incrementY, which also checks the bottom margin and may
                        // start a new page.
                        for (y = boxTop + lineHeight; y < notesBottom; incrementY(lineHeight)) {
                            canvas.drawLine(notesLeft, y, boxRight, y, linesPaint);
                        }
                        // fall through
                    case R.id.radio_blank:
                    default:
                        break;
                }
            }
        };

        // newPage must come first: it creates the canvas and sets x and y to the margins printPage
        // relies on. Without a timestamp the fixed name is reused and the previous PDF is
        // overwritten each time.
        pdfReport.newPage();
        pdfReport.printPage();
        return pdfReport.finishReport(false);
    }

    /*============================================================================================*/

    private void printFile(final File pdfFile) {
        // The adapter passes the finished PDF through unchanged: onLayout describes it and onWrite
        // copies its bytes to the print destination.
        PrintDocumentAdapter pda = new PrintDocumentAdapter()
        {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback)
            {
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(pdfFile);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1 KiB chunks; read returns -1 at end of file, which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                    // The whole file is always written, so all pages are reported regardless of
                    // the requested ranges.
                    callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
                }
                catch (Exception e) {
                    // Any failure, including a missing file, is reported to the print framework
                    // with the exception message.
                    callback.onWriteFailed(e.getMessage());
                }
                finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                }
                else {
                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(pdfFile.getName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                    // Passing true reports the layout as changed, so the framework goes on to
                    // request onWrite.
                    callback.onLayoutFinished(pdi, true);
                }
            }
        };
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = this.getApplicationContext().getString(R.string.app_name) + " Document";
        // Null attributes leave page size and other options to the print dialog.
        printManager.print(jobName, pda, null);
    }

    /*============================================================================================*/

    private void readSettings() {
        // Fallback shown when the package lookup fails; the version is stored each start so
        // SettingsFragment can display it.
        String versionName = "onbekend";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Get runtime preferences object
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("version_name", versionName);
        // commit writes synchronously, before the settings screen can read the value.
        editor.commit();

        paperFormat = settings.getString("paper_format", "A4");
        // Zero defaults mean "nothing saved" for background and color; onCreate checks for 0
        // before applying them.
        background = settings.getInt("background", 0);
        color = settings.getInt("color", 0);
        metaText = settings.getString("meta_text", "");
    }

    /*============================================================================================*/

    private void saveSettings() {
        // With false, defaults from the preferences XML are applied only if they have not been
        // applied before, so saved values are not reset.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        spinnerPageFormat = findViewById(R.id.spinnerPaperFormat);
        editor.putString("paper_format", spinnerPageFormat.getSelectedItem().toString());

        RadioGroup rgBackground = findViewById(R.id.rgBackground);
        // Stores the view id of the checked button, or -1 when none is checked.
        editor.putInt("background", rgBackground.getCheckedRadioButtonId());

        LobsterShadeSlider shadeSlider = findViewById(R.id.shadeslider);
        editor.putInt("color", shadeSlider.getColor());

        TextView meta = findViewById(R.id.metaDataText);
        editor.putString("meta_text", meta.getText().toString());

        editor.commit();
    }

    /*============================================================================================*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Settings is handled here and reports true; help falls through to the superclass call
            // after showing the dialog.
            case R.id.action_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivityForResult(i, REQUEST_SETTINGS);
                return true;

            case R.id.action_help:
                showHelp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*============================================================================================*/

}
