/*
 * Shows collections as cards with a title and thumbnail, and owns the image disk cache that the
 * other adapters reuse. Binding reads the row from the inherited cursor under a lock on it, and a
 * card click posts an EventCollectionClicked carrying the collection id. getFile maps an image
 * url, minus its query string, to a fixed file under store_images on the mount root. getTarget
 * builds a Picasso target that writes the downloaded bitmap to that file through a temporary
 * UUID-named file and then shows it. sPendingTargets keeps each target reachable until its load
 * finishes.
 */
package com.taldatra.app.fragments.resupply.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Events.EventCollectionClicked;
import com.taldatra.app.util.NetworkUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public final class CollectionListAdapter extends BaseRecyclerCursorAdapter {

    /**
     * Picasso holds targets only weakly, so without this set an anonymous target could be garbage
     * collected before its callback runs. The set is static and shared by every caller of
     * getTarget, hence the synchronized wrapper.
     */
    private static final Set<Target> sPendingTargets = Collections.synchronizedSet(new HashSet<Target>());

    public CollectionListAdapter(Activity activityContext, SimpleRecyclerViewFragment<Cursor> simpleRecyclerViewFragment) {
        super(activityContext, simpleRecyclerViewFragment);
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // The collectionId column is the item id; -1 is returned when there is no open cursor or
        // the position is out of range.
        if (mCursor == null || mCursor.isClosed() || i < 0 || i >= getItemCount()) {
            return -1;
        }

        synchronized (mCursor) {
            mCursor.moveToPosition(i);
            return mCursor.getLong(mCursor.getColumnIndexOrThrow("collectionId"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_card, parent, false);
        return new CollectionCardViewHolder(card);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mCursor == null || mCursor.isClosed() || position < 0 || position >= getItemCount()) {
            return;
        }

        // Locks the shared cursor so moving it to this row and reading its columns cannot be
        // interleaved with other users of the cursor.
        synchronized (mCursor) {
            mCursor.moveToPosition(position);

            {
                String title = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
                ((CollectionCardViewHolder) holder).mTitleView.setText(title);
            }

            {
                ImageView target = ((CollectionCardViewHolder) holder).mThumbnailView;
                // Clears the recycled thumbnail first, so a row whose url is null, or whose
                // download is skipped while offline, shows no image rather than another row's.
                target.setImageDrawable(null);
                String url = mCursor.getString(mCursor.getColumnIndexOrThrow("collectionImageUrl"));

                if (url != null) {
                    // The cached file takes priority. The network is used only when the throttled
                    // check passes, and the target then saves the download to this same path.
                    File file = getFile(url);

                    if (file.exists()) {
                        Glide.with(target.getContext()).load(file).into(target);
                    } else if (NetworkUtil.isSyncNetworkConnectedThrottled()) {
                        Picasso.with(target.getContext()).load(url).into(getTarget(url, target));
                    }
                }
            }

            {
                View currentCard = ((CollectionCardViewHolder) holder).mCardView;
                // The collection id is kept in the tag so the click posts the id of the row last
                // bound to this card.
                currentCard.setTag(mCursor.getLong(mCursor.getColumnIndexOrThrow("collectionId")));
                currentCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long collectionId = (Long) v.getTag();
                        EventBus.getDefault().post(new EventCollectionClicked(collectionId));
                    }
                });
            }

        }
    }

    /**
     * Returns a target tied to one url and one view and registers it in sPendingTargets before the
     * caller hands it to Picasso. On success the target removes itself and, on a new thread,
     * compresses the bitmap as JPEG at quality 80 into a random temporary file. It then moves that
     * file onto the url's hashed path and posts setImageBitmap to the UI handler, because views
     * may only be changed on the main thread. On failure it just removes itself; the prepare
     * callback does nothing.
     */
    public static Target getTarget(final String url, final ImageView imageView) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                sPendingTargets.remove(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Writing under a random name and moving the file into place afterwards
                        // means the hashed path, which the bind code tests with exists(), never
                        // names a half-written image.
                        File final_directory = getRandomUUIDFile();
                        File destination_file = getFile(url);
                        try {
                            // Creates store_images and any missing parent folders before the first
                            // write.
                            if (destination_file.getParent() != null) {
                                File parent_dir = new File(destination_file.getParent());
                                parent_dir.mkdirs();
                            }
                            final_directory.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(final_directory);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                            ostream.flush();
                            ostream.close();
                            // If the destination already exists, the commons-io move throws, and
                            // the catch skips showing the bitmap.
                            FileUtils.moveFile(final_directory, destination_file);
                            MainActivity.sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageView != null) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                sPendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        sPendingTargets.add(target);
        return target;
    }

    /**
     * Polynomial string hash with base 31 over a 64-bit seed; it wraps on overflow, so file names
     * can be negative. For "a": 1125899906842597 × 31 + 97 = 34902897112120604.
     */
    private static long hash(String string) {
        long h = 1125899906842597L; // prime
        int len = string.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }

    /**
     * Maps a url to its cache file: the text before the last '?' is hashed, and the file is named
     * hash + ".hb" inside store_images under Mounts.getRoot(). So "img/a.jpg?v=1" and
     * "img/a.jpg?v=2" share one file. The url must be non-null, because a null leaves url_trunc
     * null and hash then throws NullPointerException on length().
     */
    public static synchronized File getFile(final String url) {
        File base_directory = new File(Mounts.getRoot(), "/store_images/");

        // the cached file name ignores the query string of the url
        final String url_trunc;
        if (url == null) {
            url_trunc = null;
        } else {
            int question_mark_index = url.lastIndexOf('?');
            if (question_mark_index >= 0) {
                url_trunc = url.substring(0, question_mark_index);
            } else {
                url_trunc = url;
            }
        }

        final long hashCode = hash(url_trunc);
        final File final_directory = new File(base_directory, hashCode + ".hb");

        return final_directory;
    }

    /**
     * Returns a fresh random file in the same folder. It is used as the temporary write target, so
     * separate saves never write to the same name.
     */
    public static synchronized File getRandomUUIDFile() {
        File base_directory = new File(Mounts.getRoot(), "/store_images/");
        final File final_directory = new File(base_directory, UUID.randomUUID().toString() + ".hb");
        return final_directory;
    }

    /**
     * Holds the card, title and thumbnail views of one collection card, looked up once per
     * inflated layout.
     */
    public static final class CollectionCardViewHolder extends RecyclerView.ViewHolder {
        final CardView mCardView;
        final TextView mTitleView;
        final ImageView mThumbnailView;

        public CollectionCardViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.card_v);
            mTitleView = (TextView) v.findViewById(R.id.collection_title);
            mThumbnailView = (ImageView) v.findViewById(R.id.collection_thumbnail);
        }
    }

}
