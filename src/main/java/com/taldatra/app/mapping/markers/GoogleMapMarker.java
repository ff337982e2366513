/*
 * Ties marker data from InternalMarker to a map Marker from the android-maps-extensions library,
 * which is kept in mMarker. There are four ways to build the base data: from the options used to
 * add the marker, from another GoogleMapMarker with id -1, from an existing InternalMarker with
 * its id and version, or from a stored Point. Only the Point constructor fills a real attribute
 * set from tags and sets a version.
 */
package com.taldatra.app.mapping.markers;

import android.util.Pair;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.util.Attributes;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Point;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

/** An {@link InternalMarker} bound to a map {@link Marker} */
public final class GoogleMapMarker extends InternalMarker
{
	public final Marker mMarker;

	/** Builds from the options the marker was added with */
	public GoogleMapMarker(final Marker aMarker, final MarkerOptions aOpts)
	{
		// Options carry no attributes or hierarchy, so the attribute set and drawable list start
		// empty and parents, children and version start absent.
		super(aOpts.datatype,
				aOpts.optionalId,
				Optional.<Long> absent(),
				new TreeSet<Pair<Attribute, Boolean>>(),
				new ArrayList<Integer>(),
				aOpts.real.getPosition(),
				aOpts.real.getTitle(),
				aOpts.real.getSnippet(),
				Optional.<ArrayList<Long>> absent(),
				Optional.<ArrayList<Long>> absent(),
				aOpts.isTown);
		mMarker = aMarker;
	}
	
	/** Copies another marker without its id and version */
	public GoogleMapMarker(final GoogleMapMarker aMarkr, final long aNewId)
	{
		// Id is set to -1 and version left absent, while the attribute set, lists and map Marker
		// are shared by reference with aMarkr.
		super(aMarkr.mDatatype,
				-1,
				Optional.<Long> absent(),
				aMarkr.mAttributeSet,
				aMarkr.mChildDrawableResourceSet,
				aMarkr.mPosition,
				aMarkr.mTitle,
				aMarkr.mSnippet,
				aMarkr.mParents,
				aMarkr.mChildren,
				aMarkr.mIsTownMarker);
		mMarker = aMarkr.mMarker;
	}

	/** Binds the data of an existing internal marker to a map marker */
	public GoogleMapMarker(final Marker aMarker, final InternalMarker aMarkr)
	{
		super(aMarkr.mDatatype,
				aMarkr.mId,
				aMarkr.mVersion,
				aMarkr.mAttributeSet,
				aMarkr.mChildDrawableResourceSet,
				aMarkr.mPosition,
				aMarkr.mTitle,
				aMarkr.mSnippet,
				aMarkr.mParents,
				aMarkr.mChildren,
				aMarkr.mIsTownMarker);
		mMarker = aMarker;
	}

	/** Builds from a stored point */
	public GoogleMapMarker(final Marker aMarker, final Point aPoint)
	{
		// The child drawable list is null here, unlike the empty list the options constructor
		// passes, so code reading it must handle both. Town flag is always false for points.
		super(Datatype.POINT,
				aPoint.id,
				Optional.<Long> of(aPoint.version),
				getAttributeSet(aPoint),
				null,
				new LatLng(aPoint.late6 / 1E6, aPoint.lone6 / 1E6),
				aPoint.name,
				aPoint.description,
				Optional.<ArrayList<Long>> absent(),
				Optional.<ArrayList<Long>> absent(),
				false);
		mMarker = aMarker;
	}

	/**
	 * Returns the sorted attribute set the Attributes singleton builds from the point's tags.
	 */
	private static SortedSet<Pair<Attribute, Boolean>> getAttributeSet(final Point aPoint)
	{
		return Attributes.getInstance().getAlphaSortedAttributeSetForTags(aPoint.tags);
	}
}
