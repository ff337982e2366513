/*
 * Builds and caches round profile bitmaps keyed by user id. getInstance must run first: it creates
 * the LRU cache, the shared anti-aliased paint and the two round default pictures, and every
 * static lookup reads fields it assigns. getCircleCenterCrop checks the cache, then reads the
 * signed-in user's image from SP or a preview file found through a raw content-provider query. It
 * crops that image with circularizeInPlace and caches either the result or a default picture, so
 * later lookups skip the work. evictIdFromCache drops one entry so the next lookup reloads it.
 */
package com.taldatra.app.util.pictures;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.mapping.tiles.BitmapPool;
import com.taldatra.app.util.SP;

import java.io.File;

/**
 * This singleton stores a cache of circular profile pictures, keyed by user id
 */
public final class ProfilePictures {
    private ProfilePictures() {}

    private static ProfilePictures sInstance = null;
    /**
     * Lazily creates the singleton on first call. The cache and paint stay null until then, so
     * getCachedOrNull, evictIdFromCache and getCircleCenterCrop all depend on this having run.
     */
    public static ProfilePictures getInstance() {
        if (sInstance == null) {
            sInstance = new ProfilePictures();

            // Init the cache
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 32;
            //noinspection SpellCheckingInspection
            sRoundProfilePhotoCache = new LruCache<Long, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(Long key, Bitmap value) {
                    // Entries are weighed in kilobytes to match the capacity; a 200x200 ARGB_8888
                    // bitmap is 160000 bytes, which counts as 156.
                    return value.getByteCount() / 1024;
                }
            };

            paint = new Paint();
            paint.setAntiAlias(true);

            // If this decode returns null, the next step passes null to circularizeInPlace, which
            // hands back the still-null small default, so the field stays null.
            DEFAULT_PROFILE_PICTURE_SMALL =
                    BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                      R.drawable.profile_pic_thumb, sOptionsMutable);

            // Load up the default profile picture into memory
            DEFAULT_PROFILE_PICTURE_SMALL =
                    circularizeInPlace(DEFAULT_PROFILE_PICTURE_SMALL);

            DEFAULT_PROFILE_PICTURE_LARGE =
                    BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                      R.drawable.profile_pic_large, sOptionsMutable);
            // If the large decode returned null, this yields the already round small default
            // rather than null.
            DEFAULT_PROFILE_PICTURE_LARGE =
                    circularizeInPlace(DEFAULT_PROFILE_PICTURE_LARGE);
        }
        return sInstance;
    }

    public static void evictIdFromCache(final long id) {
        sRoundProfilePhotoCache.remove(id);
    }

    private static Bitmap DEFAULT_PROFILE_PICTURE_SMALL;
    private static Bitmap DEFAULT_PROFILE_PICTURE_LARGE;

    /**
     * Crops the centred largest square of the input into a circle on a transparent background. The
     * side is 2*tgtrad, the shorter input side rounded down to even, so 301 gives 300. A null
     * input returns the small default. On KitKat and later the returned bitmap is the input
     * itself, reconfigured, so the input must be mutable.
     */
    public static Bitmap circularizeInPlace(final Bitmap in) {
        final Bitmap in2;
        if (in == null) {
            in2 = DEFAULT_PROFILE_PICTURE_SMALL;
        } else {
            final int tgtrad = Math.min(in.getWidth(), in.getHeight()) / 2;

            // The retrieved image isn't square! Must squarify and crop
            Bitmap sqBitmap = in;
            if (in.getWidth() != in.getHeight()) {
                // The source rectangle starts as the top-left square, then one axis is centred; a
                // 300x200 input gives tgtrad 100 and takes columns 50 to 250 over all 200 rows.
                int srcloffset=0, srcroffset=tgtrad*2, srctoffset=0, srcboffset=tgtrad*2;
                if (in.getWidth() < in.getHeight()) {
                    srctoffset = in.getHeight()/2-tgtrad;
                    srcboffset = in.getHeight()/2+tgtrad;
                } else { // getWidth > getHeight
                    srcloffset = in.getWidth()/2-tgtrad;
                    srcroffset = in.getWidth()/2+tgtrad;
                }

                sqBitmap = BitmapPool.getInstance().getBitmap(tgtrad*2);

                new Canvas(sqBitmap).drawBitmap(in,
                  new Rect(srcloffset, srctoffset, srcroffset, srcboffset),
                  new Rect(0, 0, tgtrad*2, tgtrad*2),
                  null);
            }
            // A separate bitmap receives the circle because sqBitmap may be the input itself, and
            // on KitKat and later that input is reconfigured below; the circle must be fully drawn
            // before that happens.
            Bitmap helperBitmap = BitmapPool.getInstance().getBitmap(tgtrad*2);
            helperBitmap.setHasAlpha(true);
            // Clearing to transparent first keeps everything outside the circle see-through.
            helperBitmap.eraseColor(MyApplication.getInstance().getResources().getColor(
              R.color.transparent));

            // Paint the square image as a circle into the helper bitmap
            final BitmapShader shader = new BitmapShader(sqBitmap,
              Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shared paint's shader is replaced on every call; the circle fits inside the
            // square, so CLAMP only matters at the edge.
            paint.setShader(shader);
            new Canvas(helperBitmap).drawCircle(tgtrad, tgtrad, tgtrad, paint);

            // Reuse the input's memory where the platform allows it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Reuses the input's allocation, which is only possible because the circle already
                // lives in helperBitmap.
                in.reconfigure(tgtrad*2, tgtrad*2, Bitmap.Config.ARGB_8888);
                in2 = in;
            } else {
                in2 = Bitmap.createBitmap(tgtrad*2,  tgtrad*2, Bitmap.Config.ARGB_8888);
            }
            in2.setHasAlpha(true);
            in2.eraseColor(MyApplication.getInstance().getResources().getColor(
              R.color.transparent));
            new Canvas(in2).drawBitmap(helperBitmap, 0, 0, null);
        }
        return in2;
    }

    /**
     * Shared options for decodes that may reach circularizeInPlace. inMutable is set by the
     * instance initializer below, which runs when getInstance constructs the singleton, before the
     * defaults are decoded.
     */
    private static final BitmapFactory.Options sOptionsMutable = new BitmapFactory.Options();
    { sOptionsMutable.inMutable = true; }
    /**
     * An LRU Cache of circular profile photos, keyed by user id
     */

    private static LruCache<Long, Bitmap> sRoundProfilePhotoCache;
    private static Paint paint;

    /**
     * Cache-only lookup with no loading and no default; null means the user has not been loaded
     * yet or was evicted.
     */
    public static Bitmap getCachedOrNull(long userId) {
        return sRoundProfilePhotoCache.get(userId);
    }

    /**
     * Returns the shared object itself, so a caller's changes apply to every later decode here.
     */
    public static BitmapFactory.Options getOptionsMutable() {
        return sOptionsMutable;
    }

    public static final class Size {
        protected Size() {}
        /**
         * Any size other than THUMB selects the large default.
         */
        public static final int THUMB = 1, FULL = 2;
    }

    /**
     * On a miss, loads, crops and caches the picture. Once any bitmap for a user is cached,
     * including a default, later calls return it whatever size is passed, until it is evicted.
     */
    public static Bitmap getCircleCenterCrop(long userId, int size) {
        Bitmap photo = sRoundProfilePhotoCache.get(userId);
        if (photo == null) {
            // If it's my user id, bypass the database
            if (userId == SP.getDef().getLong("id", -1L)) {
                byte data[] = SP.getDef().getBlob("image");
                if (data != null) {
                    photo = BitmapFactory.decodeByteArray(data, 0, data.length, sOptionsMutable);
                    if (photo != null) {
                        photo = circularizeInPlace(photo);
                        sRoundProfilePhotoCache.put(userId, photo);
                        return photo;
                    }
                }
                // The default is cached for this user, so a later call with the other size still
                // gets this one.
                if (size == Size.THUMB) {
                    sRoundProfilePhotoCache.put(userId, DEFAULT_PROFILE_PICTURE_SMALL);
                } else {
                    sRoundProfilePhotoCache.put(userId, DEFAULT_PROFILE_PICTURE_LARGE);
                }
                return sRoundProfilePhotoCache.get(userId);
            }

            // Selects the newest version of each resource mapped to the user's latest version;
            // only the first row is used. userId is a long, so its text in the SQL is only digits.
            String sql = "SELECT r.id id, MAX(r.version) version FROM resource_map rm"
             + " LEFT JOIN resources r ON (r.id = rm.resource_id AND r.version=rm.resource_version)"
             + " WHERE rm.target_id=" + userId + " AND "
             + "rm.target_version=(SELECT MAX(version) from users WHERE id=" + userId + ")"
             + " GROUP BY r.id";
            Uri query = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter(
              "rawquery", sql).build();

            // Try to look up the user's profile image data
            Bitmap image = null;
            // try-with-resources closes the cursor, and an SQLException is swallowed, which leads
            // to the default picture.
            try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(query, null, null,
              null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    long res_id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                    long res_version = cursor.getLong(cursor.getColumnIndexOrThrow("version"));

                    // Preview files are named resource id, dot, version, then .hb, under
                    // resources_preview at the mount root; a missing or undecodable file leaves
                    // image null.
                    File fi = new File(Mounts.getRoot(), "/resources_preview/");
                    File filename = new File(fi, res_id+"."+res_version + ".hb");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;
                    image = BitmapFactory.decodeFile(filename.toString(), options);
                }
            } catch (SQLException ignore) {}

            // If retrieving from the database failed, then we're going to return a default value
            if (image == null) {
                // A default is cached only when it is non-null, so a failed default decode leaves
                // the user uncached and the load is retried on the next call.
                if (size == Size.THUMB) {
                    // Insert a default value for the future users who don't have a profile picture
                    if (DEFAULT_PROFILE_PICTURE_SMALL != null) {
                        sRoundProfilePhotoCache.put(userId, DEFAULT_PROFILE_PICTURE_SMALL);
                    }
                    return DEFAULT_PROFILE_PICTURE_SMALL;
                } else {
                    // Insert a default value for the future users who don't have a profile picture
                    if (DEFAULT_PROFILE_PICTURE_LARGE != null) {
                        sRoundProfilePhotoCache.put(userId, DEFAULT_PROFILE_PICTURE_LARGE);
                    }
                    return DEFAULT_PROFILE_PICTURE_LARGE;
                }
            } else {
                // Crop the loaded image into a circle
                image = circularizeInPlace(image);
                if (image == null) {
                    if (size == Size.THUMB) {
                        // Insert a default value for the future users who don't have a profile picture
                        if (DEFAULT_PROFILE_PICTURE_SMALL != null) {
                            sRoundProfilePhotoCache.put(userId, DEFAULT_PROFILE_PICTURE_SMALL);
                        }
                        return DEFAULT_PROFILE_PICTURE_SMALL;
                    } else {
                        // Insert a default value for the future users who don't have a profile picture
                        if (DEFAULT_PROFILE_PICTURE_LARGE != null) {
                            sRoundProfilePhotoCache.put(userId, DEFAULT_PROFILE_PICTURE_LARGE);
                        }
                        return DEFAULT_PROFILE_PICTURE_LARGE;
                    }
                }

                sRoundProfilePhotoCache.put(userId, image);
            }
            photo = sRoundProfilePhotoCache.get(userId);
        }
        return photo;
    }
}
