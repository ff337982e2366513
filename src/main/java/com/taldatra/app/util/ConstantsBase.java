/*
 * Central set of app-wide defaults: the starting distance unit value and the default sort order
 * for the feed, list, tracks and track detail views. It also holds the default map maintenance
 * state, a base authority string and a one-character separator.
 */
package com.taldatra.app.util;

import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.Enums.SortEnum;

public class ConstantsBase {

	private static ConstantsBase sInstance = new ConstantsBase();

	// Defaults applied when no value has been stored yet.
	public static final Integer DEFAULT_DISTANCE = DistanceUnits.MILES.mValue;

	public static final SortEnum FEED_SORT_TYPE_DEFAULT = SortEnum.BY_TIME;
	public static final SortEnum LIST_SORT_TYPE_DEFAULT = SortEnum.BY_MILEAGE;
	public static final SortEnum TRACKS_SORT_TYPE_DEFAULT = SortEnum.BY_MILEAGE;
	public static final SortEnum DETAIL_TRACK_SORT_TYPE_DEFAULT = SortEnum.BY_NEWEST_FIRST;

	public static final MapMaintenanceState MAP_MAINTENANCE_STATE_DEFAULT = MapMaintenanceState.COMPLETED;

	public static String AUTHORITY_MASTER = "com.taldatra.app";

	public static final String RECORD_SEPARATOR_STRING = "\u001f";

}
