/*
 * Builds a FullTrackDetail for one track. It resolves the version to show, reads the track, and
 * lists the track's non-deleted versions newest first straight from the provider's database.
 * Comments, photos and the view count come from inherited helpers. An unknown track or an
 * IllegalArgumentException yields null.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.util.Constants;
import com.taldatra.hamp.type.Track;

public final class FullTrackLoaderTask extends FullBaseLoaderTask {


    /**
     * Returns the overridden version if given, else the latest stored version, or -1 if none exists.
     */
    private static long getActualVersionBackground(long track_id, Optional<Long> overridden_version) {
        Uri uri;
        Cursor c;
        long version;

        // A version of 0 is treated the same as no version.
        if(overridden_version.isPresent() && overridden_version.get() != 0) {
            // Version provided, nothing to do.
            version = overridden_version.get();
        } else {
            // fetch latest version.
            uri = MasterContract.Tracks.CONTENT_URI.buildUpon().appendQueryParameter("groupBy", "id").build();
            c = MyApplication.getInstance().getContentResolver().query(uri, new String[]{"MAX(version) version"}, "id=?", new String[]{String.valueOf(track_id)}, null);
            try {
                // The MAX aggregate grouped by id returns no row when the track id is unknown.
                if(c.getCount() == 0) {
                    // error: no versions found for this track id.
                    return -1;
                }
                c.moveToFirst();
                version = c.getLong(c.getColumnIndexOrThrow("version"));

            } finally {
                c.close();
            }
        }

        return version;
    }


    public static FullTrackDetail loadInBackground(long track_id,
                                            Optional<Long> overriddenVersion) {
        final long version;
        final FullTrackDetail result;
        Track t;
        Cursor versions, comments, photos;

        try {
            version = getActualVersionBackground(track_id, overriddenVersion);
            if(version == -1) {
                return null;
            }
            // The track is read with the caller's Optional, while comments and photos use the
            // resolved version.
            t = new TrackWrapper().read(track_id, overriddenVersion,
                                        false, false, false, ReadType.USER);
            MasterProvider provider;
            provider = (MasterProvider)MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
            // Same history query as for towns, run against the tracks table; the open cursor is
            // handed to FullTrackDetail.
            versions = provider.myOpenHelper.getWritableDatabase().rawQuery(
                    "SELECT a.id, a.version, b.committime, umax.displayname, b.user_id " +
                    " FROM tracks a " +
                    " LEFT JOIN changesets b ON ( a.changeset_id = b.id ) " +
                    " LEFT JOIN  ( SELECT id, MAX(version) version, displayname FROM users GROUP BY id ) AS umax " +
                    " ON ( b.user_id = umax.id ) " +
                    " WHERE a.id=? AND a.deleted=0 GROUP BY a.id, a.version ORDER BY a.version DESC; ",
                    new String[]{String.valueOf(track_id)});
            comments = loadCommentsCursor(track_id, version);
            photos = loadPhotosCursor(track_id, version);
            Optional<Pair<Integer, Long>> views;
            views = loadNumberOfViews(track_id);
            result = new FullTrackDetail(t, versions, photos, comments, views);
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        }

        return result;
    }

}
