// Stand-in for the PDF viewer library's PDFView, whose renderer is Android-only native code. It
// opens the document through PdfiumCore's stand-in (PDFBox), shows one page at a time, inverted in
// night mode, and moves one page a swipe, reporting each scroll step. A document it can't open
// shows nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * Configurator collects the source, password, start page, night mode and listeners, and its load()
 * hands them to the view, which closes any earlier document, clamps the start page into
 * 0..pageCount-1 and keeps one rendered page Bitmap that onDraw scales to fit.
 */
public class PDFView extends View {
    private final PdfiumCore pdfiumCore;
    private PdfDocument document;
    private int pageCount;
    private int currentPage;
    private Bitmap pageBitmap;
    private Configurator configurator;
    private float downY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pdfiumCore = new PdfiumCore(context);
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> getContext().getContentResolver().openFileDescriptor(uri, "r"));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void load(Configurator configurator) {
        if (document != null) {
            pdfiumCore.closeDocument(document);
        }
        this.configurator = configurator;
        pageBitmap = null;
        paint.setColorFilter(configurator.nightMode ? new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})) : null);
        try {
            // Opening and rendering run on the calling thread, so the page-change listener has
            // already fired when load() returns, whereas the library itself decodes in a
            // background task.
            document = pdfiumCore.newDocument(configurator.source.open(), configurator.password);
            pageCount = pdfiumCore.getPageCount(document);
            showPage(Math.max(0, Math.min(configurator.defaultPage, pageCount - 1)));
        } catch (Exception e) {
            document = null;
            invalidate();
        }
    }

    private void showPage(int page) {
        currentPage = page;
        pdfiumCore.openPage(document, page);
        // Twice the size in points, so the page stays sharp when it is scaled to the view.
        int width = 2 * pdfiumCore.getPageWidthPoint(document, page);
        int height = 2 * pdfiumCore.getPageHeightPoint(document, page);
        pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pdfiumCore.renderPageBitmap(document, pageBitmap, page, 0, 0, width, height);
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageBitmap == null) {
            return;
        }
        // Fits the page into the view, centred.
        float scale = Math.min((float) getWidth() / pageBitmap.getWidth(), (float) getHeight() / pageBitmap.getHeight());
        int width = (int) (pageBitmap.getWidth() * scale);
        int height = (int) (pageBitmap.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        canvas.drawBitmap(pageBitmap, null, new Rect(left, top, left + width, top + height), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (document == null) {
            return false;
        }
        float dragged = downY - event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (configurator.onPageScrollListener != null) {
                    configurator.onPageScrollListener.onPageScrolled(currentPage, dragged / getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag of a quarter of the view's height moves one page, up for the next.
                int page = currentPage + (int) Math.signum(dragged);
                if (Math.abs(dragged) > getHeight() / 4f && page >= 0 && page < pageCount) {
                    showPage(page);
                }
                break;
        }
        return true;
    }

    interface Source {
        ParcelFileDescriptor open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private String password;
        private int defaultPage;
        private boolean nightMode;
        private OnPageChangeListener onPageChangeListener;
        private OnPageScrollListener onPageScrollListener;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScrollListener = listener;
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        // PDFBox renders annotations and antialiases, a handle and page spacing don't apply to
        // one page at a time: these take the caller's choice and change nothing.
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
