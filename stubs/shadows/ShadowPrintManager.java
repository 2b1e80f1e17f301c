/*
 * Makes print synchronous: the job file exists and adapter is set by the time print returns.
 */
package shadows;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Android's print spooler, which Robolectric lacks: print(...) does what its "save as
 * PDF" does with the app's adapter: onStart, onLayout, onWrite into target/print/(job name).pdf
 * once the layout is finished, and onFinish. The last adapter stays in adapter.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    public PrintDocumentAdapter adapter;
    private boolean laidOut;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes)
            throws IOException {
        adapter = documentAdapter;
        laidOut = false;
        adapter.onStart();
        // The attributes argument is ignored; layout is always asked for A4.
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut = true;
                    }
                }, new Bundle());
        if (laidOut) {
            File file = new File("target/print", printJobName + ".pdf");
            file.getParentFile().mkdirs();
            try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
                adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                        });
            }
        }
        adapter.onFinish();
        // Android's print returns a PrintJob; this stub always returns null.
        return null;
    }
}
