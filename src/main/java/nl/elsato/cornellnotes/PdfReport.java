/*
 * Abstract helper that draws a PDF with Android's PdfDocument, tracking a cursor (x, y) in points.
 * The constructor converts the page format from millimetres to points, sets up paints and font,
 * and calls the subclass's initMargins. Callers then start a page with newPage, draw on the
 * protected canvas in printPage, and call finishReport, which finishes the open page, writes the
 * file and closes the document. incrementY moves the cursor down and starts a new page once the
 * bottom margin is passed.
 */
package nl.elsato.cornellnotes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class PdfReport {

public enum PageFormat {
    /**
     * Sizes are portrait width and height in millimetres; the names are what getByName matches and
     * what the spinner shows.
     */
    A4("A4", 210, 297), LETTER("Letter", 216, 279), EXECUTIVE("Executive", 184, 267);
    private String name;
    private int width;
    private int height;

    PageFormat(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A null or unknown name falls back to A4 rather than returning null.
     */
    public static PageFormat getByName(String name) {
        for (PageFormat pf: values()) {
            if (pf.getName().equals(name)) {
                return pf;
            }
        }
        return A4;
    }
}

private Context context;
private String name;
protected boolean saveOnExternalStorage = false;

private PdfDocument document;
private PdfDocument.Page page;
protected Canvas canvas;
private int pageNumber = 1;
protected float x = 0;
protected float y = 0;
protected Paint paint;
protected Paint headerPaint;
protected Paint stripePaint;
protected Typeface plain;

protected float pageWidth;
protected float pageHeight;

protected float leftMargin;
protected float topMargin;
protected float bottomMargin;
protected int lineHeight; // Text line height

/*------------------------------------------------------------------------------*/

public PdfReport(Context context, String name, PageFormat pf) {
    this(context, name, false, pf);
}

/*------------------------------------------------------------------------------*/

public PdfReport(Context context, String name, boolean saveOnExternalStorage, PageFormat pf) {
    this.context = context;
    this.name = name;
    this.saveOnExternalStorage = saveOnExternalStorage;
    document = new PdfDocument();

    // Instantiate font
    plain = Typeface.createFromAsset(context.getAssets(), "Aaargh.ttf");

    // So we can use it in the main methods
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(plain);
    paint.setTextSize(10);
    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.LEFT);

    // So we can use it in the main methods
    headerPaint = new Paint();
    headerPaint.setTypeface(plain);
    headerPaint.setTextSize(12);
    headerPaint.setColor(Color.BLACK);
    headerPaint.setTextAlign(Paint.Align.LEFT);

    // So we can use it in the main methods
    stripePaint = new Paint();
    stripePaint.setStyle(Paint.Style.FILL);
    // Alpha 128 of 255 makes the stripe fill half transparent.
    int transparent = 128;
    stripePaint.setColor(Color.argb(transparent, 135, 206, 250));

    paint.setAntiAlias(true);

    pageWidth = Utilities.mmToPt(pf.getWidth());
    pageHeight = Utilities.mmToPt(pf.getHeight());

    // Runs during construction, before any subclass constructor body, so overrides should only set
    // the inherited margin and line height fields that newPage uses.
    initMargins();
}

/*------------------------------------------------------------------------------*/

public abstract void initMargins();


/*------------------------------------------------------------------------------*/

// This method will start a new page in document.
public void newPage() {
    // PdfDocument allows one open page at a time, so the previous page is finished first.
    if (page != null) {
        document.finishPage(page);
    }

    // Page size is truncated to whole points.
    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) pageWidth, (int) pageHeight, pageNumber).create();
    page = document.startPage(pageInfo);
    canvas = page.getCanvas();
    x = leftMargin;
    y = topMargin;
}

/*------------------------------------------------------------------------------*/

// This method will print one page so it is empty as default.
// Override this method in subclass.
public void printPage() {
}

/*------------------------------------------------------------------------------*/

public void incrementY(float increment) {
    y += increment;

    // Start a new page when the bottom margin is passed
    if (y > pageHeight - bottomMargin) {
        newPage();
    }
}

/*------------------------------------------------------------------------------*/

public void incrementX(float increment) {
    x += increment;
}

/*------------------------------------------------------------------------------*/

/**
 * Close the document, will generate filename by adding the date to the supplied filename
 * @return File object when successful, otherwise null
 */
public File finishReport() {
    return finishReport(true);
}

/**
 * Requires a page started with newPage. With a timestamp the name is the base name followed by the
 * date and time in the pattern below.
 */
public File finishReport(boolean addTimestampToFileName) {
    document.finishPage(page);
    String pdfName = name + ".pdf";
    if (addTimestampToFileName) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HHmmss");
        pdfName = name + sdf.format(Calendar.getInstance().getTime()) + ".pdf";

    }
    File outputFile;
    if (saveOnExternalStorage) {
        outputFile = Utilities.createFileInDocumentStorageDir(pdfName);
    } else {
        outputFile = new File(context.getFilesDir(), pdfName);
    }

    try {
        // Without a timestamp an existing file is overwritten; with one, a name that already
        // exists returns null without writing.
        if ((!addTimestampToFileName) || (!outputFile.exists())) {
            try (OutputStream out = new FileOutputStream(outputFile)) {
                document.writeTo(out);
            } finally {
                // The document is closed whether or not the write succeeds; an IOException then
                // ends in the catch and yields null.
                document.close();
            }
            return outputFile;
        }
    } catch (IOException e) {
        e.printStackTrace();
    }
    return null;
}

}
