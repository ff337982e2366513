/*
 * Configures the list sort popup with two choices, by mileage and by object name, saved under the
 * LIST_SORT_TYPE preference key with Constants.LIST_SORT_TYPE_DEFAULT as the fallback.
 */
package com.taldatra.app.adapters.sort;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.SortEnum;

public final class SortListPopupAdapter extends SortPopupAdapterBase {
    private final static int[] titleres = new int[]{
            R.string.sort_by_mileage,
            R.string.sort_by_object_name
    };
    private final static int[] iconres = new int[]{
            R.drawable.ic_sort_mileage,
            R.drawable.ic_sort_name
    };
    /**
     * Must keep the same order and length as titleres and iconres, since row i uses element i of
     * each.
     */
    private final static SortEnum[] sortEnum = new SortEnum[]{
            SortEnum.BY_MILEAGE,
            SortEnum.BY_RECORD_NAME
    };
    private final static SortEnum sortTypeDefault = Constants.LIST_SORT_TYPE_DEFAULT;

    public SortListPopupAdapter(MainActivity context) {
        super(context,
                titleres,
                iconres,
                sortEnum,
                "LIST_SORT_TYPE",
                sortTypeDefault);
    }
}
