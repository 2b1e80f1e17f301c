/*
 * Pages are kept as bitmaps in the order startPage was called, and every write saves all of them.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native PDF engine under android.graphics.pdf.PdfDocument, which Robolectric
 * lacks: each page's canvas draws on a white bitmap of the page's size (SCALE pixels a point), and
 * writeTo writes one PDF page of that size per bitmap through Apache PDFBox. The rest of
 * PdfDocument (page order, finishPage, close) is Android's own code.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final int SCALE = 3;

    @RealObject
    private PdfDocument document;
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws ReflectiveOperationException {
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth() * SCALE, pageInfo.getPageHeight() * SCALE,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pages.add(bitmap);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(SCALE, SCALE);
        Constructor<PdfDocument.Page> constructor =
                PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        constructor.setAccessible(true);
        PdfDocument.Page page = constructor.newInstance(canvas, pageInfo);
        ReflectionHelpers.setField(document, "mCurrentPage", page);
        return page;
    }

    /**
     * Unlike Android's PdfDocument, which records drawing as vector PDF content, this stub saves
     * each page as a lossless picture, so its text cannot be selected or extracted.
     */
    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            for (Bitmap bitmap : pages) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                PDPage page = new PDPage(new PDRectangle(width / SCALE, height / SCALE));
                pdf.addPage(page);
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, width / SCALE, height / SCALE);
                }
            }
            pdf.save(out);
        }
    }
}
