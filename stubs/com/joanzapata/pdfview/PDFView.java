// Stand-in for android-pdfview's PDFView (not served here): a View that renders one page of a PDF
// file at a time with android.graphics.pdf.PdfRenderer, scaled to fit; swiping (when enabled)
// turns the page. No minimap is drawn.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.exception.FileNotFoundException;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private PdfRenderer mRenderer;
    private int[] mPages;
    private int mCurrentPage;
    private Bitmap mBitmap;
    private boolean mSwipe = true;
    private float mDownX;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath() + " does not exist.");
        }
        return new Configurator(file);
    }

    /** The index of the page shown, among the pages chosen to show. */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return mPages == null ? 0 : mPages.length;
    }

    public void showPage(int index) {
        if (mRenderer == null || index < 0 || index >= mPages.length) {
            return;
        }
        mCurrentPage = index;
        try (PdfRenderer.Page page = mRenderer.openPage(mPages[index])) {
            int width = Math.max(getWidth(), page.getWidth());
            mBitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor(Color.WHITE);
            page.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            float scale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(mBitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipe) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) > getWidth() / 4f) {
            showPage(mCurrentPage + (event.getX() < mDownX ? 1 : -1));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        super.onDetachedFromWindow();
    }

    public final class Configurator {
        private final File file;
        private int[] pageNumbers;
        private boolean swipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        /** The pages to show (0-based), in this order; all pages when not given. */
        public Configurator pageNumbers(int... numbers) {
            pageNumbers = numbers;
            return this;
        }

        /**
         * The flag is ignored and no minimap is ever drawn here, while the library draws one when
         * it is enabled.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /**
         * Opens the file and renders the first page synchronously on the calling thread in this
         * stub, where the library decodes the document in a background task.
         */
        public void load() {
            try {
                mRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException e) {
                throw new FileNotFoundException(file.getAbsolutePath() + ": " + e.getMessage());
            }
            if (pageNumbers == null) {
                pageNumbers = new int[mRenderer.getPageCount()];
                for (int i = 0; i < pageNumbers.length; i++) {
                    pageNumbers[i] = i;
                }
            }
            mPages = pageNumbers;
            mSwipe = swipe;
            showPage(0);
        }
    }
}
