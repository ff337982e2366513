/*
 * Abstract bottom-sheet data holder carrying cursors for versions, photos and comments, an
 * altitude summary and an optional integer/long pair for the number of views, all set once by the
 * constructor; subclasses supply the mileages and the Resourcesable target.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;
import android.util.Pair;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetDataWithLoading;

import com.google.common.base.Optional;
import com.taldatra.hamp.type.Mileage;

import java.util.Set;

public abstract class BaseFullDetail implements BottomSheetDataWithLoading {
    public final Cursor mVersionsCursor;
    /**
     * Unlike the other cursors this field is not final, so it can be replaced after construction.
     */
    public Cursor mPhotosCursor;
    public final Cursor mCommentsCursor;
    private final AltitudeDiff mAltitudeDiff;
    public final Optional<Pair<Integer, Long>> mNumberOfViews;


    public abstract Set<Mileage> getMileages();

    public abstract Resourcesable getTarget();


    public BaseFullDetail(
            final Cursor versionsCursor,
            final Cursor photosCursor,
            final Cursor commentsCursor,
            final AltitudeDiff altitudeDiff,
            final Optional<Pair<Integer, Long>> numberOfViews
    ) {
        mVersionsCursor = versionsCursor;
        mPhotosCursor = photosCursor;
        mCommentsCursor = commentsCursor;
        mAltitudeDiff = altitudeDiff;
        mNumberOfViews = numberOfViews;

    }
}
