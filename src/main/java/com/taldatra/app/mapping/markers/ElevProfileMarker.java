/*
 * Bundles an InternalMarker's data with extra fields used to show it as a chart marker: a cluster
 * group, an optional map priority, the mEleme2 and mMainMileagee5 values, the icon anchor, the
 * icon size in pixels and a LevelMarkerViewIf view. One constructor copies another instance with
 * id -1 and no version. The other takes the base data from any InternalMarker and the extra fields
 * from MarkerOptions, the given pixel sizes and the given view.
 */
package com.taldatra.app.mapping.markers;

import com.androidmapsextensions.MarkerOptions;
import com.github.mikephil.charting.components.LevelMarkerViewIf;
import com.google.common.base.Optional;

public final class ElevProfileMarker extends InternalMarker {
	public final long mClusterGroup;
	
	public final Optional<Float> mMapPriority;
	
	public final int mEleme2, mMainMileagee5;
	
	public final float mAnchorU, mAnchorV;
	
	public final int mIconWidthPx, mIconHeightPx;
	
	public final LevelMarkerViewIf mMarkerView;
	
	public ElevProfileMarker(final ElevProfileMarker aElevMarker, final long aNewId)
	{
		// With id -1 and an absent version, equals on this copy ignores version, and its hash
		// comes from datatype and -1. The attribute set, lists and parent/child Optionals are
		// passed as references, so the copy shares them with the source.
		super(aElevMarker.mDatatype, -1,
				Optional.<Long> absent(), aElevMarker.mAttributeSet,
				aElevMarker.mChildDrawableResourceSet, aElevMarker.mPosition,
				aElevMarker.mTitle, aElevMarker.mSnippet, aElevMarker.mParents,
				aElevMarker.mChildren, aElevMarker.mIsTownMarker);
		mClusterGroup = aElevMarker.mClusterGroup;
		mMapPriority = aElevMarker.mMapPriority;
		mEleme2 = aElevMarker.mEleme2;
		mMainMileagee5 = aElevMarker.mMainMileagee5;
		mAnchorU = aElevMarker.mAnchorU;
		mAnchorV = aElevMarker.mAnchorV;
		mIconWidthPx = aElevMarker.mIconWidthPx;
		mIconHeightPx = aElevMarker.mIconHeightPx;
		mMarkerView = aElevMarker.mMarkerView;
	}
	
	public ElevProfileMarker(final InternalMarker aMarker, final MarkerOptions aOpts,
			final int aIconWidthPx, final int aIconHeightPx, final LevelMarkerViewIf aMarkerView)
	{
		super(aMarker.mDatatype, aMarker.mId, aMarker.mVersion,
				aMarker.mAttributeSet, aMarker.mChildDrawableResourceSet, aMarker.mPosition,
				aMarker.mTitle, aMarker.mSnippet, aMarker.mParents, aMarker.mChildren, aMarker.mIsTownMarker);
		// These four values come from the extension MarkerOptions fields, while the anchor below
		// is read from the wrapped map options in aOpts.real.
		mClusterGroup = aOpts.clusterGroup;
		mMapPriority = aOpts.mapPriority;
		mEleme2 = aOpts.eleme2;
		mMainMileagee5 = aOpts.mainmileagee5;
		mAnchorU = aOpts.real.getAnchorU();
		mAnchorV = aOpts.real.getAnchorV();
		mIconWidthPx = aIconWidthPx;
		mIconHeightPx = aIconHeightPx;
		mMarkerView = aMarkerView;
	}
}
