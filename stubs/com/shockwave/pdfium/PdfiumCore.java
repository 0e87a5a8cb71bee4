// Stand-in for pdfium's PdfiumCore, whose served build is Android-only native code: PDFBox opens
// the document, measures its pages in points and draws them into Bitmaps.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** A wrong or missing password throws PDFBox's InvalidPasswordException, an IOException. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes(), password == null ? "" : password));
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) size(doc, index)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) size(doc, index)[1];
    }

    /** The page as shown: its crop box, turned by its rotation. */
    private static float[] size(PdfDocument doc, int index) {
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0
                ? new float[]{box.getWidth(), box.getHeight()}
                : new float[]{box.getHeight(), box.getWidth()};
    }

    /** Draws the page scaled to drawSizeX points wide at (startX, startY), clipped to the Bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        try {
            float scale = drawSizeX / size(doc, pageIndex)[0];
            BufferedImage image = new PDFRenderer(doc.document).renderImage(pageIndex, scale);
            int width = Math.min(Math.min(image.getWidth(), drawSizeX), bitmap.getWidth() - startX);
            int height = Math.min(Math.min(image.getHeight(), drawSizeY), bitmap.getHeight() - startY);
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
