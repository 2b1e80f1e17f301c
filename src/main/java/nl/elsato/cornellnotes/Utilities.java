/*
 * Static helpers for report files: converting millimetres to points and finding a file in the
 * shared Documents folder.
 */
package nl.elsato.cornellnotes;

import android.os.Environment;

import java.io.File;

public class Utilities {

    /**
     * Converts millimetres to PDF points, 72 to the inch.
     */
    public static float mmToPt(float mm) {
        // For example, 216 mm gives 216 / 25.4 * 72 ≈ 612.28 pt.
        return mm / 25.4f * 72;
    }

    /**
     * Gives a file of that name in the public Documents folder, which is made when it is missing.
     */
    public static File createFileInDocumentStorageDir(String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
