/*
 * Builds a FullPointDetail in one blocking call. It settles which version to use, reads the point,
 * opens cursors for versions, comments and photos, derives the altitude difference from the user's
 * position on the selected trail, then fetches the view count. The version decided first drives
 * the comments and photos queries. If no version is found locally, or an IllegalArgumentException
 * escapes, the result is null.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.mileagecalc.LatLngE6Elev;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;

/*
 * Loads a Point detail together with its versions, photos, comments,
 * altitude difference from the current location and number of views.
 */
public final class FullPointLoaderTask extends FullBaseLoaderTask {

    /**
     *
     * @param point_id id of point
     * @param overriddenVersion version of point detail; absent or 0 for the latest (max) version.
     * @return the point detail, or null if the point has no version or loading failed
     */
    public static FullPointDetail loadInBackground(final long point_id, final Optional<Long> overriddenVersion) {

        FullPointDetail ret;

        ret = null;

        try {
            Cursor versionsCursor;
            Cursor photosCursor;
            Cursor commentsCursor;
            // -1 marks "no version found". It stays -1 only when the max-version query returns no
            // rows, and null is then returned.
            long actualVersion = -1;
            Point point;
            AltitudeDiff ad;

            // An explicit nonzero version, such as 5, is used as given without checking that it
            // exists. Absent or 0 triggers the max-version query.
            if (overriddenVersion.isPresent() && overriddenVersion.get() != 0) {
                actualVersion = overriddenVersion.get();
            } else {
                // Grouping by id with id=? gives a single row holding MAX(version), or no rows for
                // an unknown point.
                try (Cursor maxversionCursor = MyApplication.getInstance().getContentResolver().query(MasterContract.Points.CONTENT_URI.buildUpon().appendQueryParameter("groupBy", "id").build(),
                        new String[] {"MAX(version) version"}, "id=?",
                        new String[] {String.valueOf(point_id) }, null) ) {
                    if (maxversionCursor.getCount() != 0) {
                        maxversionCursor.moveToFirst();
                        actualVersion = maxversionCursor.getLong(maxversionCursor.getColumnIndexOrThrow("version"));
                    }
                }
            }

            if (actualVersion != -1) {

                // This passes overriddenVersion, not actualVersion, so the point read may use a
                // different version choice than the comments and photos.
                point = new PointWrapper().read(point_id, overriddenVersion, false, false, ReadType.USER);
                // Lists every non-deleted version of the point, newest first, with commit time and
                // the committer's display name taken from the users row with the highest version.
                versionsCursor = ((MasterProvider) MyApplication.getInstance().getContentResolver().
                        acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase().
                        rawQuery("SELECT a.id, a.version, b.committime, umax.displayname, b.user_id " +
                                " FROM points a " +
                                " LEFT JOIN changesets b ON ( a.changeset_id = b.id ) " +
                                " LEFT JOIN " +
                                " ( SELECT id, MAX(version) version, displayname FROM users GROUP BY id ) AS umax " +
                                " ON ( b.user_id = umax.id ) " +
                                " WHERE a.id=? AND a.deleted=0 GROUP BY a.id, a.version ORDER BY a.version DESC; "
                                ,
                                new String[]{String.valueOf(point_id)});

                commentsCursor = loadCommentsCursor(point_id, actualVersion);

                if (point == null) {
                    ad = null;
                } else {
                    // With no saved trail, selector 3 is used.
                    final long selectedTrailId = SP.getDef().getLong("SELECTED_TRAIL", 3);
                    Mileage abbreviatedMileageForSelectedTrail = null;

                    // the point's mileage on the selected trail, if it has one
                    if (point.isSetMileages()) {
                        for (final Mileage mileage : point.mileages) {
                            // The first mileage on the selected trail is used. With no match, ad
                            // stays null.
                            if (mileage.selector_id == selectedTrailId) {
                                abbreviatedMileageForSelectedTrail = mileage;
                                break;
                            }
                        }
                    }

                    if (abbreviatedMileageForSelectedTrail == null) {
                        ad = null;
                    } else {

                        MileageCalculator.getInstance(selectedTrailId).get();

                        final int pe2;

                        pe2 = point.eleme2;

                        final boolean userFootprintIsSet;

                        // The current location is used only when INITIAL_SYNC_STATE reads
                        // COMPLETE. Any other state, including the NOT_STARTED default, leaves ad
                        // null.
                        userFootprintIsSet = InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED)) == InitialSyncState.COMPLETE;

                        if (userFootprintIsSet) {

                            final LatLngE6Elev curLoc;

                            curLoc = MileageCalculator.getCurrentLocation();
                            // The steps run in order: the user's elevation, then the trail
                            // elevation at the user's spot, then the along-trail gain and loss,
                            // then the point's trail and actual elevations. For example, a point
                            // gain of 5000 against a current gain of 2000 adds 3000, and the
                            // difference is negative when the user is past the point.
                            ad = new AltitudeDiff(curLoc.mEleme2);
                            ad.addElevation(curLoc.mElevme2AtTrail);

                            // gain and loss along the trail between the current location and the point
                            ad.mGainMe2 += abbreviatedMileageForSelectedTrail.elevgainme2attrail - curLoc.mElevgainme2AtTrail;
                            ad.mLossMe2 += abbreviatedMileageForSelectedTrail.elevlossme2attrail - curLoc.mElevlossme2AtTrail;

                            ad.mCurrentElevme2 = abbreviatedMileageForSelectedTrail.elevme2attrail;

                            ad.addElevation(pe2);

                        } else {
                            ad = null;
                        }
                    }
                }

                photosCursor = loadPhotosCursor(point_id, actualVersion);
                final Optional<Pair<Integer, Long>> numberOfViews = loadNumberOfViews(point_id);

                // If point is null the detail is still built, with ad null.
                ret = new FullPointDetail(point, versionsCursor, photosCursor, commentsCursor, ad, numberOfViews);
            }
        } catch (final IllegalArgumentException e) {
            // Only IllegalArgumentException is caught, and it leaves ret null.
            e.printStackTrace();
        }

        return ret;
    }

}
