/*
 * One entry of the detail order: an object id, its detail type and two scroll flags that the order
 * loader computes from neighbouring rows; toString prints the id and flags but not the type.
 */
package com.taldatra.app.loaders;

import com.taldatra.app.util.Enums.DetailTypeEnum;

public final class DetailObjectOrderItem {
	public final long           mId;
	public final DetailTypeEnum mDetailType;
	public final boolean        mScrollLeft;
	public final boolean        mScrollRight;

	public DetailObjectOrderItem(final long id, final DetailTypeEnum detailType,
			final boolean scrollLeft, final boolean scrollRight) {
		super();
		this.mId = id;
		this.mDetailType = detailType;
		this.mScrollLeft = scrollLeft;
		this.mScrollRight = scrollRight;
	}

	@Override
	public final String toString() {
		return "id=" + mId + " left=" + mScrollLeft + " right=" + mScrollRight;
	}
}
