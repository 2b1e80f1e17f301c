/*
 * Checks PdfReport through LinesReport, a Letter subclass whose single printPage call writes more
 * lines than one page holds. The tests cover page format lookup, page breaks, refusal to overwrite
 * a timestamped file and saving into Documents.
 */
package nl.elsato.cornellnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PdfReportTest {

    /** A report of 60 lines, 15 pt apart, which does not fit on one Letter page. */
    private static class LinesReport extends PdfReport {
        /**
         * The flag chooses the public Documents folder over the app's files directory, as the last
         * two tests show.
         */
        LinesReport(boolean saveOnExternalStorage) {
            super(RuntimeEnvironment.getApplication(), "lines", saveOnExternalStorage, PageFormat.getByName("Letter"));
        }

        @Override
        public void initMargins() {
            topMargin = 50;
            bottomMargin = 50;
        }

        @Override
        public void printPage() {
            // The lines advance 60 × 15 = 900 pt in all, so incrementY must open a second page,
            // and exactly two pages are expected.
            for (int line = 0; line < 60; line++) {
                canvas.drawText("line " + line, x, y, paint);
                incrementY(15);
            }
        }
    }

    @Test
    public void formatsByExactName() {
        assertEquals(PdfReport.PageFormat.LETTER, PdfReport.PageFormat.getByName("Letter"));
        // Lookup is case-sensitive, and a name that matches no format gives A4 rather than null or
        // an error.
        assertEquals(PdfReport.PageFormat.A4, PdfReport.PageFormat.getByName("LETTER"));
        assertEquals(PdfReport.PageFormat.A4, PdfReport.PageFormat.getByName("Legal"));
    }

    @Test
    public void longReportBreaksIntoPages() throws Exception {
        LinesReport report = new LinesReport(false);
        report.newPage();
        report.printPage();
        try (PDDocument pdf = Loader.loadPDF(report.finishReport(false))) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    @Test
    public void timestampedReportNeverOverwrites() throws Exception {
        SimpleDateFormat stamp = new SimpleDateFormat("dd-MM-yyyy_HHmmss");
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        long now = System.currentTimeMillis();
        // Files for this second and the next already exist, so a clock tick before finishReport
        // still meets a taken name.
        for (long time = now; time <= now + 1000; time += 1000) {
            assertTrue(new File(files, "lines" + stamp.format(new Date(time)) + ".pdf").createNewFile());
        }
        LinesReport report = new LinesReport(false);
        report.newPage();
        // The no-argument finishReport names the file by timestamp and returns null instead of
        // overwriting, so the existing empty file keeps length 0.
        assertNull(report.finishReport());
        assertEquals(0, new File(files, "lines" + stamp.format(new Date(now)) + ".pdf").length());
    }

    @Test
    public void externalReportLandsInDocuments() {
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // Removing Documents first shows that saving creates the folder again.
        documents.delete();
        assertFalse(documents.exists());
        LinesReport report = new LinesReport(true);
        report.newPage();
        File file = report.finishReport(false);
        // Without a timestamp, the file name is the report name plus .pdf.
        assertEquals(new File(documents, "lines.pdf"), file);
        assertTrue(file.length() > 0);
    }
}
