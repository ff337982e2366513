package com.taldatra.app.asynctasks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.pictures.ProfilePictures;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads a user's round profile thumbnail in the background and shows it in the image views still
 * waiting for it (views taken over by another user's thumbnail leave the set).
 */
public final class LoadProfileImageAsyncTask extends ThreadPoolAsyncTask<Void, Void, Bitmap> {

    public final long mUser_id;
    public final Set<ImageView> mImageViewSet = Collections.synchronizedSet(new HashSet<ImageView>());

    public LoadProfileImageAsyncTask(final long user_id, final ImageView iv) {
        mUser_id = user_id;
        mImageViewSet.add(iv);
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        return ProfilePictures.getInstance().getCircleCenterCrop(mUser_id, ProfilePictures.Size.THUMB);
    }

    @Override
    protected void onPostExecute(final Bitmap bmp) {
        synchronized (mImageViewSet) {
            for (final ImageView iv : mImageViewSet) {
                iv.setImageBitmap(bmp);
            }
            mImageViewSet.clear();
        }
    }
}
