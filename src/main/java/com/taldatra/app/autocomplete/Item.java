/*
 * Filter entry whose equality rests only on mId, so two Items with the same id but different names
 * or tags are equal; toString gives the display name.
 */
package com.taldatra.app.autocomplete;

import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.hamp.type.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * A single entity that can be filtered on;
 *   it is compared by its id (not its mName).
 */
public final class Item implements Serializable
{
	public final long mId;
	public final String mName;
	public final String mDescription;
	public final FilterableOfferTypeEnum mFilterableOfferTypeEnum;
	/**
	 * Stored by reference as passed in; ItemTokenView reads it to pick a point icon.
	 */
	public final List<Tag> mTags;

	@Override
	public final String toString() { return mName; }
	
	@Override
	public final boolean equals(final Object othat) { return othat == null ? false : mId == ((Item)othat).mId; }

	public Item(final long id, final String name, final String description, final List<Tag> tags, final FilterableOfferTypeEnum filterableOfferTypeEnum)
	{
		mId = id;
		mName = name;
		mDescription = description;
		mTags = tags;
		mFilterableOfferTypeEnum = filterableOfferTypeEnum;
	}
}
