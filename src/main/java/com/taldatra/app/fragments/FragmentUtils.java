package com.taldatra.app.fragments;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.taldatra.app.R;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.SP;

/**
 * Shows on a fragment's filter menu item whether its filter hides anything: the item's icon is set
 * to level 1 when something is filtered out, 0 when everything shows.
 */
public final class FragmentUtils {

    private static final String[] FEED_FILTERS = {"FEED_FILTER_NEWUSER", "FEED_FILTER_UPDATEUSER",
            "FEED_FILTER_CRUMB", "FEED_FILTER_NEWPOINT_NEWTOWN", "FEED_FILTER_UPDATEPOINT_UPDATETOWN",
            "FEED_FILTER_PHOTOPOINT_PHOTOTOWN", "FEED_FILTER_COMMENTPOINT_COMMENTTOWN"};

    private FragmentUtils() {
    }

    /** For the offer types the fragment filters and the active custom attribute filters. */
    public static void prepareFilterIconLevel(final IfFilteringFragment fragment, final Menu menu) {
        boolean filtering = !SP.getDef().getCustomAttributeFilters().getActiveSet().isEmpty();
        for (final FilterableOfferTypeEnum type : fragment.filterOfferTypes()) {
            filtering |= !SP.getDef().getBoolean("FILTER_" + type.name() + "_ON_OFF", true);
        }
        setFilterIconLevel(menu, filtering);
    }

    /** For the feed's event-type filters. */
    public static void prepareFilterIconLevelFeed(final Menu menu) {
        boolean filtering = false;
        for (final String key : FEED_FILTERS) {
            filtering |= !SP.getDef().getBoolean(key, true);
        }
        setFilterIconLevel(menu, filtering);
    }

    private static void setFilterIconLevel(final Menu menu, final boolean filtering) {
        final MenuItem item = menu.findItem(R.id.menu_item_versions);
        final Drawable icon = item == null ? null : item.getIcon();
        if (icon != null) {
            icon.setLevel(filtering ? 1 : 0);
        }
    }
}
