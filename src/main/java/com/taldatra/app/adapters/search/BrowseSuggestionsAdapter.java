/*
 * Supplies browse search suggestions from a map suggestions loader and turns a tapped suggestion
 * into event bus messages. getSuggestions produces the cursor, getChildCache copies each row into
 * a ChildViewCache, and getIcon1drawable picks the row's leading icon from its dataset type.
 * onClickSearchResult then reads the cached values back to decide which event to post. The cache
 * and the icon both read columns by name, so every cursor handed in must carry the columns read in
 * ChildViewCache.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.loaders.MapSuggestionsLoader;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventScrollList;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.pictures.ProfilePictures;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.type.Datatype;

import org.greenrobot.eventbus.EventBus;

public final class BrowseSuggestionsAdapter extends AbstractSuggestionsAdapter {
    /**
     * Chooses the click behaviour in onClickSearchResult: 0 posts map events, any other value
     * posts detail and fragment events.
     */
    private final int mIntentFragment;

    public BrowseSuggestionsAdapter(Activity mContext, SearchView mSearchView) {
        super(mContext, mSearchView);
        mIntentFragment = 0;
    }

    /* ABSTRACT IMPLEMENTATION */

    @Override
    public final AbstractSuggestionsAdapter.ChildViewCache getChildCache(View newView, Cursor cursor) {
        // The returned cache is the subtype onClickSearchResult casts back to, so both must stay
        // the same class.
        return new ChildViewCache(newView, cursor);
    }

    @Override
    protected final Drawable getIcon1drawable(Cursor cursor) {
        // Stays null for any dataset type not matched below, so such rows get no leading icon.
        Drawable icon1res = null;

        Datatype dt = Datatype.findByValue(cursor.getInt(cursor.getColumnIndexOrThrow("datasetType")));
        if (dt == Datatype.USER) {
            final long user_id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            Resources res = mContext.getResources();
            // Users show their profile picture as a circular thumbnail, wrapped with the
            // activity's resources so the bitmap is scaled for the screen density.
            Bitmap bmp = ProfilePictures.getInstance().getCircleCenterCrop(user_id, ProfilePictures.Size.THUMB);
            BitmapDrawable bmpDrawable = new BitmapDrawable(res, bmp);
            icon1res = bmpDrawable;
        } else if (dt == Datatype.POINT) {
            final String KS = cursor.getString(cursor.getColumnIndexOrThrow("ks"));
            final String VS = cursor.getString(cursor.getColumnIndexOrThrow("vs"));
            // Points take their icon from their ks and vs attribute pair rather than from a fixed
            // drawable.
            icon1res = Attributes.getInstance().getSingleIconDrawableSmall(KS, VS);
        } else if (dt == Datatype.RELATION) {
            icon1res = ContextCompat.getDrawable(mContext, R.drawable.ic_towns); // town drawable
        } else if (dt == Datatype.TRACK) {
            Drawable trackDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_tracks);
            icon1res = trackDrawable;
        }
        return icon1res;
    }

    @Override
    public final Cursor getSuggestions(String rawinput) {
        Cursor cursor;
        // TextUtils.isEmpty covers both null and empty input; either way no query runs and null is
        // returned instead of an empty cursor.
        if (TextUtils.isEmpty(rawinput)) {
            cursor = null;
        } else {
            // Rows whose ks contains mileage_marker anywhere are left out of browse suggestions;
            // the rest are sorted by distance.
            final String selection = "ks NOT LIKE '%mileage_marker%'";
            // loadInBackground is called directly, so the query runs on the calling thread and
            // blocks it until the cursor is ready.
            cursor = new MapSuggestionsLoader(selection, rawinput, SortEnum.BY_DISTANCE).loadInBackground();
        }
        return cursor;
    }

    @Override
    public final void onClickSearchResult(AbstractSuggestionsAdapter.ChildViewCache absCache) {
        // Throws ClassCastException if the cache was not built by this adapter's getChildCache.
        ChildViewCache cache = (ChildViewCache) absCache;

        if (mIntentFragment == 0) {
            if (cache.mDatatype == Datatype.POINT) {
                // Points and towns post a sticky event with a single coordinate pair, so a
                // subscriber that registers after the tap still receives it; only the detail type
                // differs.
                EventBus.getDefault().postSticky(new EventShowOnMap(
                        EventShowOnMap.Type.REGULAR,
                        cache.mLate6, cache.mLone6,
                        cache.mId,
                        Optional.of(cache.mVersion),
                        DetailTypeEnum.POINT));
            } else if (cache.mDatatype == Datatype.RELATION) {
                EventBus.getDefault().postSticky(new EventShowOnMap(
                        EventShowOnMap.Type.REGULAR,
                        cache.mLate6, cache.mLone6,
                        cache.mId,
                        Optional.of(cache.mVersion),
                        DetailTypeEnum.TOWN));
            } else if (cache.mDatatype == Datatype.TRACK) {
                // Tracks pass two coordinate pairs, swlate6/swlone6 and nelate6/nelone6, instead
                // of the single pair used for points and towns.
                EventBus.getDefault().postSticky(new EventShowOnMap(
                        EventShowOnMap.Type.REGULAR,
                        cache.swlate6, cache.swlone6,
                        cache.nelate6, cache.nelone6,
                        cache.mId,
                        Optional.of(cache.mVersion),
                        DetailTypeEnum.TRACK));
            } else if (cache.mDatatype == Datatype.USER) {

            }
        } else {
            if (cache.mDatatype == Datatype.USER) {
                // Users open fragment 12 with their id and version, and the id is also saved as
                // DETAIL_USER_ACTIVE_ID in default preferences.
                EventBus.getDefault().post(new EventShowFragment(
                        EventShowFragment.Type.REGULAR,
                        12,
                        Optional.of(cache.mId),
                        Optional.<Long>of(cache.mVersion),
                        Optional.absent()));

                SP.getDef().edit().putLong("DETAIL_USER_ACTIVE_ID", cache.mId).apply();
            } else if (cache.mDatatype == Datatype.POINT) {
                // Points reload the detail view from the cached row values, then a sticky
                // EventScrollList carries the same id and version.
                EventBus.getDefault().post(new EventDetailReload(
                        DetailTypeEnum.POINT,
                        EventDetailReload.Type.REGULAR,
                        cache.mName,
                        cache.mDescription,
                        Optional.of(cache.mLate6),
                        Optional.of(cache.mLone6),
                        cache.mMiles,
                        cache.mKs,
                        cache.mVs,
                        null,
                        cache.mId,
                        Optional.absent(),
                        Optional.<Boolean>of(true)));
                EventBus.getDefault().postSticky(new EventScrollList(1, cache.mId, Optional.of(cache.mVersion), EventScrollList.ScrollType.SCROLL_TO_UNKNOWN));
            }
        }
    }

    /**
     * Holds the values read from one suggestion row.
     */
    protected static final class ChildViewCache extends AbstractSuggestionsAdapter.ChildViewCache {
        public final int mLate6;
        public final int mLone6;
        public final Datatype mDatatype;
        public final long mId;
        public final long mVersion;
        public final String mName;
        public final String mDescription;
        /**
         * Always empty; it is what onClickSearchResult sends as the mileage text.
         */
        public final CharSequence mMiles = "";
        public final String mKs;
        public final String mVs;
        public final int swlate6;
        public final int swlone6;
        public final int nelate6;
        public final int nelone6;

        /**
         * getText1 returns the name and getText2 the plain description, both read once in the
         * constructor.
         */
        @Override
        public final CharSequence getText1() {
            return mName;
        }

        @Override
        public final CharSequence getText2() {
            return mDescription;
        }

        /**
         * Reads every column at construction, so the cursor must already sit on the row; a missing
         * column makes getColumnIndexOrThrow throw IllegalArgumentException and no cache is built.
         */
        public ChildViewCache(View newView, Cursor cursor) {
            super(newView, cursor);
            mLate6 = cursor.getInt(cursor.getColumnIndexOrThrow("late6"));
            mLone6 = cursor.getInt(cursor.getColumnIndexOrThrow("lone6"));
            mDatatype = Datatype.findByValue(cursor.getInt(cursor.getColumnIndexOrThrow("datasetType")));
            mId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            mVersion = cursor.getLong(cursor.getColumnIndexOrThrow("version"));
            mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            final String TEMP = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            // The stored description is parsed into spanned text and flattened with toString, so
            // the cache keeps only its characters without styling.
            mDescription = SpanStringConverter.stringToSpanned(TEMP).toString();
            mKs = cursor.getString(cursor.getColumnIndexOrThrow("ks"));
            mVs = cursor.getString(cursor.getColumnIndexOrThrow("vs"));
            // The four corner columns are read for every row, not just tracks, so the cursor needs
            // them even when it returns only points.
            swlate6 = cursor.getInt(cursor.getColumnIndexOrThrow("swlate6"));
            swlone6 = cursor.getInt(cursor.getColumnIndexOrThrow("swlone6"));
            nelate6 = cursor.getInt(cursor.getColumnIndexOrThrow("nelate6"));
            nelone6 = cursor.getInt(cursor.getColumnIndexOrThrow("nelone6"));
        }
    }
}
