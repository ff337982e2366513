/*
 * Renders page one of a PDF resource off the main thread and hands the bitmap to every image view
 * in the task's set. doInBackground calls the static performRender, which needs only the
 * IdVersion. onPostExecute then drops the task's entry from PdfBitmapRenderer.sPdfLoaders, and
 * under the set's lock it fills the views and empties the set.
 */
package com.taldatra.app.asynctasks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.widgets.treecards.junctions.PdfBitmapRenderer;
import com.taldatra.hamp.type.IdVersion;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Renders the first page of a PDF resource in the background and shows it in the image views still
 * waiting for it.
 */
public final class RenderPdfBitmapAsyncTask extends ThreadPoolAsyncTask<Void, Void, Bitmap> {

    /** pixels per PDF point of the rendered page */
    private static final int SCALE = 2;

    /**
     * Key of the resource to render; it is also the key removed from sPdfLoaders when the task
     * finishes.
     */
    public final IdVersion mIdVersion;
    public final Set<ImageView> mImageViewSet = Collections.synchronizedSet(new HashSet<ImageView>());

    public RenderPdfBitmapAsyncTask(final PdfBitmapRenderer renderer, final IdVersion idVersion, final ImageView iv) {
        mIdVersion = idVersion;
        mImageViewSet.add(iv);
    }

    /** @return the first page of the resource's PDF file, or null if it cannot be read */
    public static Bitmap performRender(final IdVersion idVersion) {
        final File file = ResourceWrapper.getFile(true, idVersion, "application/pdf");
        // The try-with-resources closes the renderer and then the file descriptor, on success and
        // on every return or caught exception.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // A PDF without pages gives null, which the views then receive as their bitmap.
            if (renderer.getPageCount() == 0) {
                return null;
            }
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                // Example: a 595 by 842 point page becomes a 1190 by 1684 pixel bitmap.
                final Bitmap bmp = Bitmap.createBitmap(page.getWidth() * SCALE, page.getHeight() * SCALE, Bitmap.Config.ARGB_8888);
                // A PDF page can leave its background transparent, so the bitmap is filled with
                // white before the page is drawn over it.
                bmp.eraseColor(Color.WHITE);
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bmp;
            }
        } catch (final IOException | SecurityException | IllegalArgumentException e) {
            // An unreadable, missing or refused file gives null instead of failing the task.
            return null;
        }
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        return performRender(mIdVersion);
    }

    @Override
    protected void onPostExecute(final Bitmap bmp) {
        // The entry is removed before the views are filled.
        PdfBitmapRenderer.sPdfLoaders.remove(mIdVersion);
        synchronized (mImageViewSet) {
            for (final ImageView iv : mImageViewSet) {
                iv.setImageBitmap(bmp);
            }
            mImageViewSet.clear();
        }
    }
}
