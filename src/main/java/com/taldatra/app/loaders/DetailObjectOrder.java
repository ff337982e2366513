/*
 * Holds one result of the detail-order load in final fields: the ordered item list, maps from id
 * to track and town items, and the selected trail's selector, which can be null.
 */
package com.taldatra.app.loaders;

import com.taldatra.app.autocomplete.Item;
import com.taldatra.hamp.type.Selector;

import java.util.List;
import java.util.Map;

public final class DetailObjectOrder {
	public final List<DetailObjectOrderItem> mOrderList;
	public final Map<Long, Item> mAllTracks;
	public final Map<Long, Item> mAllTowns;
	public final Selector        mSelector;
	public DetailObjectOrder(final List<DetailObjectOrderItem> orderList, final Map<Long, Item> allTracks, final Map<Long, Item> allTowns, final Selector selector) {
		super();
		this.mOrderList = orderList;
		this.mAllTracks = allTracks;
		this.mAllTowns = allTowns;
		this.mSelector = selector;
	}
}
