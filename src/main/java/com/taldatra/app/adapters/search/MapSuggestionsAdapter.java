/*
 * Concrete map suggestions adapter; all behaviour comes from AbstractSuggestionsAdapterMap.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;

public final class MapSuggestionsAdapter extends AbstractSuggestionsAdapterMap {
    public MapSuggestionsAdapter(Activity ctx) {
        super(ctx);
    }
}
