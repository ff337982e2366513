/*
 * Browse loader for map suggestions that passes 50 as the last argument to its base. keepRow
 * filters each cursor row by datatype, using on/off preferences that default to on. Rows that
 * reach the point branch are further filtered by the configured tag collection. A content observer
 * on the browse notification URI triggers reloads until onReset unregisters it.
 */
package com.taldatra.app.loaders;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Datatype;

import java.util.SortedSet;

public final class MapSuggestionsLoader extends BrowseLoaderNoObserver {


    private final BrowseContentObserver mObserver;

    public MapSuggestionsLoader(String bounding_box,
                                String name_filter,
                                SortEnum sort_type) {
        super(bounding_box, name_filter, sort_type, 50);
        mObserver = new BrowseContentObserver();
        // notifyForDescendants is false, so only notifications on exactly this URI reach the
        // observer.
        MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.BROWSE_NOTIFICATION_URI, false, mObserver);
    }
    @Override
    protected final boolean keepRow(Cursor cur) {
        Datatype dt; // Datatype of this hit.

        // mColDataset_type is the column index set up by the base loader.
        dt = Datatype.findByValue(cur.getInt(mColDataset_type));
        // Users, towns and tracks are kept or dropped on their preference alone.
        if(dt == Datatype.USER) {
            return SP.getDef().getBoolean("FILTER_USERS_ON_OFF", true);
        } else if(dt == Datatype.RELATION) {
            return SP.getDef().getBoolean("FILTER_TOWNS_ON_OFF", true);
        } else if(dt == Datatype.TRACK) {
            return SP.getDef().getBoolean("FILTER_TRACKS_ON_OFF", true);
        } else if(dt == Datatype.POINT && SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true) == false) {
            return false;
        } else {
            // POINT.
            // Tag collection defined? If not, show everything.
            if (mTagCollection.size() == 0) {
                return true;
            }

            SortedSet<Pair<Attribute, Boolean>> maybe_match_tags;
            Attribute tag;
            Boolean whitelist_positive;
            String ks;
            String vs;

            // A negative column index means the column is absent, and null is passed to
            // getAttributeSet.
            ks = mColK >= 0 ? cur.getString(mColK) : null;
            vs = mColV >= 0 ? cur.getString(mColV) : null;

            maybe_match_tags = Attributes.getInstance().getAttributeSet(ks, vs);
            for(Pair<Attribute, Boolean> p: maybe_match_tags) {
                tag = p.first;
                whitelist_positive = p.second;
                // mTagCollection holds hash codes. A true pair matches on mHashCodePositive and a
                // false pair on mHashCodeNegative; the first match keeps the row, and no match
                // leads to false below.
                if(whitelist_positive == true && mTagCollection.contains(tag.mHashCodePositive)) {
                    return true;
                } else if(whitelist_positive == false && mTagCollection.contains(tag.mHashCodeNegative)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
    }


    private final class BrowseContentObserver extends ContentObserver {
        BrowseContentObserver() {
            super(new Handler());
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {

            // A null URI, or any other URI, is ignored, so only the browse notification URI marks
            // the content changed.
            if(uri != null && uri.equals(MasterContract.BROWSE_NOTIFICATION_URI)) {
                onContentChanged();
            }
        }
    }
}
