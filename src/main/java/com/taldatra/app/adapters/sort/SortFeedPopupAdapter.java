/*
 * Configures the feed sort popup with three choices, by time, hiker name and object name, saved
 * under the FEED_SORT_TYPE preference key with Constants.FEED_SORT_TYPE_DEFAULT as the fallback.
 */
package com.taldatra.app.adapters.sort;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.SortEnum;

public final class SortFeedPopupAdapter extends SortPopupAdapterBase {
    /**
     * The three arrays are read in parallel by index, so entry i of each describes popup row i;
     * the base constructor rejects differing lengths.
     */
    private final static int[] titleres = new int[]{
            R.string.sort_by_time,
            R.string.sort_by_hiker_name,
            R.string.sort_by_object_name
    };
    private final static int[] iconres = new int[]{
            R.drawable.ic_sort_time,
            R.drawable.ic_hikers,
            R.drawable.ic_sort_name
    };
    private final static SortEnum[] sortEnum = new SortEnum[]{
            SortEnum.BY_TIME,
            SortEnum.BY_HIKER_NAME,
            SortEnum.BY_RECORD_NAME
    };
    private final static SortEnum sortTypeDefault = Constants.FEED_SORT_TYPE_DEFAULT;

    public SortFeedPopupAdapter(MainActivity context) {
        super(context,
                titleres,
                iconres,
                sortEnum,
                "FEED_SORT_TYPE",
                sortTypeDefault);
    }
}
