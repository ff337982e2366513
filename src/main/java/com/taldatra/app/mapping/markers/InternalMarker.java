/*
 * Holds the data behind one map marker apart from the map's own marker objects: datatype, id,
 * optional version, attribute pairs, child drawable ids, position, text, optional parent and child
 * id lists and a town flag. Identity uses datatype, id and, when present on the left side,
 * version. The hash is fixed at construction from datatype and id.
 */
package com.taldatra.app.mapping.markers;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.hamp.type.Datatype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;

/**
 * Marker data kept apart from the map's own marker objects
 */
public class InternalMarker {
	/** This is immutable */
	public final Datatype mDatatype;
	/**
	 * hashCode keeps the value from construction, so change mId only while the marker is in no
	 * hash-based collection.
	 */
	public long mId;
	public Optional<Long> mVersion;
	public SortedSet<Pair<Attribute, Boolean>> mAttributeSet;
	public List<Integer> mChildDrawableResourceSet;
	
	public LatLng mPosition;
	public String mTitle;
	public String mSnippet;
	public Optional<ArrayList<Long>> mParents;
	Optional<ArrayList<Long>> mChildren;
	public boolean mIsTownMarker;

	/** Computed once from datatype and id */
	private final int mHashCode;
	
	/** Matches on id and datatype, and on version only when this marker has one */
	@Override
	public boolean equals(Object aThat)
	{
		if (aThat == null)
			return false;

		// Any non-null argument of another type fails at this cast.
		InternalMarker that = (InternalMarker) aThat;
		boolean match = mId == that.mId;
		// A marker without a version matches any version of the other: A (id 5, no version) equals
		// B (id 5, version 3), but B.equals(A) is false because B's version 3 differs from A's
		// absent one.
		match = match &&
				(
					!mVersion.isPresent() ||
					mVersion.equals(that.mVersion)
				);
		match = match && mDatatype == that.mDatatype;

		return match;
	}
	
	@Override
	public int hashCode()
	{
		return mHashCode;
	}
	
	@Override
	public String toString() {
		return
			"mDatatype=" + mDatatype +
			" mPointId=" + mId +
			" mPointVersion=" + mVersion +
			" mTitle=" + mTitle +
			" mSnippet=" + mSnippet;
	}

	public InternalMarker(
			final Datatype aDatatype,
			final long aId,
			final Optional<Long> aVersion,
			
			final SortedSet<Pair<Attribute, Boolean>> aAttributeSet,
			final List<Integer> aChildDrawableResourceSet,
			
			final LatLng aPoint,
			final String aTitle,
			final String aSnippet,
			final Optional<ArrayList<Long>> aParents,
			final Optional<ArrayList<Long>> aChildren,
			final boolean aIsTownMarker
		) {
		mDatatype = aDatatype;
		mId = aId;
		mVersion = aVersion;
		
		mAttributeSet = aAttributeSet;
		mChildDrawableResourceSet = aChildDrawableResourceSet;
		
		mPosition = aPoint;
		mTitle = aTitle;
		mSnippet = aSnippet;
		mParents = aParents;
		mChildren = aChildren;
		mIsTownMarker = aIsTownMarker;
		
		// Only datatype and id feed the hash, so markers that differ only by version, which equals
		// can treat as equal, still hash alike.
		mHashCode = Arrays.hashCode(new Object[] {mDatatype, mId});
	}
}
