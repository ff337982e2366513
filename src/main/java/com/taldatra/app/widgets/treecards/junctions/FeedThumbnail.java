/*
 * Binds a user's profile picture to an ImageView in one of three ways: straight from the
 * ProfilePictures cache, by a blocking render on the calling thread, or through a
 * LoadProfileImageAsyncTask. Running tasks are shared per user id through a static map, and each
 * task holds a set of views waiting for its result. Whenever a view is rebound, it is taken out of
 * the view sets of tasks for other users, so a late result cannot land on a view that now shows
 * someone else.
 */
package com.taldatra.app.widgets.treecards.junctions;

import android.graphics.Bitmap;
import android.support.v4.util.LongSparseArray;
import android.widget.ImageView;

import com.taldatra.app.asynctasks.LoadProfileImageAsyncTask;
import com.taldatra.app.util.pictures.ProfilePictures;

public final class FeedThumbnail {

	public final static class LOAD_ON_THREAD {
		public final static int THIS = 1;
		public final static int WORKER = 2;
    }
	
	/**
	 * load_on_thread must be LOAD_ON_THREAD.THIS or WORKER; on a cache miss any other value leaves
	 * the view untouched and still returns this.
	 */
	public FeedThumbnail loadImage(ImageView iv, long user_id, int load_on_thread) {
		return loadImageInternal(iv, user_id, load_on_thread);
	}
	
	public FeedThumbnail loadImage(ImageView iv, long user_id) {
		return loadImageInternal(iv, user_id, LOAD_ON_THREAD.WORKER);
	}
	
	private final static LongSparseArray<LoadProfileImageAsyncTask> sImageLoaders = new LongSparseArray<LoadProfileImageAsyncTask>();

	private FeedThumbnail loadImageInternal(ImageView iv, long user_id, int load_on_thread) {
		int which = ProfilePictures.Size.THUMB;
		Bitmap bmp = ProfilePictures.getInstance().getCachedOrNull(user_id);
		if ( bmp != null ) {
			iv.setImageBitmap(bmp);
			iv.clearAnimation();
			iv.setAlpha(1);
			// On a cache hit, the view is removed from every pending task's set, so a task that
			// finishes later cannot replace this bitmap.
			for (int i = 0, len = sImageLoaders.size(); i < len ; i++) {
				LoadProfileImageAsyncTask t = sImageLoaders.valueAt(i);
				if ( t.mImageViewSet.contains(iv) ) {
					t.mImageViewSet.remove(iv);
				}
			}
		}
		else {
			if (load_on_thread == LOAD_ON_THREAD.THIS) {
				bmp = ProfilePictures.getInstance().getCircleCenterCrop(user_id, which);
				iv.clearAnimation();
				iv.setAlpha(1);
				iv.setImageBitmap(bmp);
			}
			else
			if (load_on_thread == LOAD_ON_THREAD.WORKER) {
				iv.setImageBitmap(null);
				iv.clearAnimation();
				iv.setAlpha(1);			
				// Only one task runs per user id: if two rows ask for user 7, the second view
				// joins the running task's view set instead of starting another load.
				LoadProfileImageAsyncTask asyncTask = sImageLoaders.get(user_id, null);
				if ( asyncTask == null ) {
					asyncTask = new LoadProfileImageAsyncTask(user_id, iv);
					asyncTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.PROFILE_IMAGE_LOADER);
					sImageLoaders.put(user_id, asyncTask);
				}
				else {
					asyncTask.mImageViewSet.add(iv);
				}
				// The view may be recycled from a row for another user, so it is detached from
				// those tasks but kept in the task for user_id.
				for (int i = 0, len = sImageLoaders.size(); i < len ; i++) {
					LoadProfileImageAsyncTask t = sImageLoaders.valueAt(i);
					if ( (t.mUser_id != user_id) && t.mImageViewSet.contains(iv) ) {
						t.mImageViewSet.remove(iv);
					}
				}
			}
		}
		return this;
	}

}
