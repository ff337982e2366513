/*
 * Renders the PDF named by an IdVersion into an ImageView, either synchronously through
 * RenderPdfBitmapAsyncTask.performRender or through one worker task per IdVersion. Running tasks
 * are tracked in a public static map, and the singleton built in the static initializer is passed
 * to each new task. A view rebound to another document is dropped from the other tasks' view sets.
 */
package com.taldatra.app.widgets.treecards.junctions;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.taldatra.app.asynctasks.RenderPdfBitmapAsyncTask;
import com.taldatra.hamp.type.IdVersion;

import java.util.HashMap;
import java.util.Map;

public final class PdfBitmapRenderer {

	private final static PdfBitmapRenderer sInstance;
	
	public static PdfBitmapRenderer getInstance() {
		return sInstance;
	}
	
	static {
		sInstance = new PdfBitmapRenderer();
	}

	public final static class LOAD_ON_THREAD {
		public final static int THIS = 1;
		public final static int WORKER = 2;
    }
	
	/**
	 * Keyed by IdVersion, so lookups and the check below depend on its equals and hashCode.
	 */
	public final static Map<IdVersion, RenderPdfBitmapAsyncTask> sPdfLoaders = new HashMap<IdVersion, RenderPdfBitmapAsyncTask>();

	public PdfBitmapRenderer loadPdf(ImageView iv, IdVersion idVersion, int load_on_thread) {
		if (load_on_thread == LOAD_ON_THREAD.THIS) {
			Bitmap bmp = RenderPdfBitmapAsyncTask.performRender(idVersion);
			iv.clearAnimation();
			iv.setAlpha(1);
			iv.setImageBitmap(bmp);
		}
		else
		if (load_on_thread == LOAD_ON_THREAD.WORKER) {
			// The view is cleared first, so it shows nothing instead of a stale page until the
			// task delivers its bitmap.
			iv.setImageBitmap(null);
			iv.clearAnimation();
			iv.setAlpha(1);			
			RenderPdfBitmapAsyncTask asyncTask = sPdfLoaders.get(idVersion);
			if ( asyncTask == null ) {
				asyncTask = new RenderPdfBitmapAsyncTask(this, idVersion, iv);
				asyncTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.PDF_RENDERER);
				sPdfLoaders.put(idVersion, asyncTask);
			}
			else {
				asyncTask.mImageViewSet.add(iv);
			}
			// The view is detached from tasks for any other IdVersion; the task for idVersion
			// keeps it.
			for (Map.Entry<IdVersion, RenderPdfBitmapAsyncTask> e : sPdfLoaders.entrySet()) {
			    RenderPdfBitmapAsyncTask t = e.getValue();
				if ( !t.mIdVersion.equals(idVersion) && t.mImageViewSet.contains(iv) ) {
					t.mImageViewSet.remove(iv);
				}
			}
		}
		return this;
	}

}
