/*
 * Supplies a suggestion path, a selection string and a suggestions adapter built for a given
 * SearchView.
 */
package com.taldatra.app.fragments;

import android.widget.SearchView;

import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter;

public interface IfSearchViewFragment {
    String suggestPath();
    String suggestSelection();

    AbstractSuggestionsAdapter suggestionsAdapter(final SearchView searchView);
}
