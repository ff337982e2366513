/*
 * Inflates the search layout into itself and wires its buttons, text field and tint to a small
 * state machine kept in mIsSearchOpen. Each text change runs the adapter's Filter with this view
 * as the listener, and onFilterComplete then shows or hides the suggestion list, so visibility
 * follows the latest filter result rather than the adapter at call time. showSearch opens the bar;
 * closeSearch hides it either at once or after a fade, and both paths finish in
 * closeSearchRunAfterSearchBarCollapsed, which clears the open flag and tells the
 * SearchViewListener. disableFocusWatcher is shared with callers and decides whether the field
 * gaining focus pops the keyboard and suggestions.
 */
package com.taldatra.app.widgets.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatra.app.R;

/**
 * The search bar of the map, list and feed: a text field over a list of suggestions from the
 * screen's suggestions adapter (filtered as the query is typed), and a tint behind them.
 */
public class MaterialSearchView extends FrameLayout implements Filter.FilterListener {

    /**
     * Callbacks for the query; the boolean from onQueryTextSubmit decides whether the keyboard
     * stays up, while the one from onQueryTextChange is ignored here.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        /**
         * Has an empty default, so a listener only has to handle the close.
         */
        default void onSearchViewShown() {
        }

        void onSearchViewClosed();
    }

    public final View mSearchLayout;
    public final View mSearchTopBar;
    public final EditText mSearchSrcTextView;
    public final ListView mSuggestionsListView;
    public final View mTintView;
    /**
     * Guards showSearch and closeSearch against running twice; after an animated close it turns
     * false only when the fade ends.
     */
    public boolean mIsSearchOpen = false;
    /** While set, the text field taking focus does not open the suggestions */
    public boolean disableFocusWatcher = false;

    /**
     * Kept here so showSuggestions can check its count and startFilter can reach its Filter.
     */
    private ListAdapter mAdapter;
    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches to this view, so the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        mSearchLayout = findViewById(R.id.search_layout);
        mSearchTopBar = findViewById(R.id.search_top_bar);
        mSearchSrcTextView = (EditText) findViewById(R.id.searchTextView);
        mSuggestionsListView = (ListView) findViewById(R.id.suggestion_list);
        mTintView = findViewById(R.id.transparent_view);

        findViewById(R.id.action_up_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch(true);
            }
        });
        findViewById(R.id.action_empty_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, so the list is refiltered on the empty
                // text and the query listener hears "".
                mSearchSrcTextView.setText(null);
            }
        });
        mTintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch(true);
            }
        });
        // A tap on a field that already has focus fires no focus change, so this path shows the
        // suggestions itself and lifts the focus block.
        mSearchSrcTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableFocusWatcher = false;
                showSuggestions();
            }
        });
        // Any editor action submits, and returning true consumes it so the IME does nothing
        // further.
        mSearchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSubmitQuery();
                return true;
            }
        });
        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs before the listener is told, and it also runs on the clears done
                // by showSearch and closeSearch.
                startFilter(s);
                if (mOnQueryChangeListener != null) {
                    mOnQueryChangeListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchSrcTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus counts, and a caller can set disableFocusWatcher to move
                // focus here without popping the keyboard.
                if (hasFocus && !disableFocusWatcher) {
                    showKeyboard();
                    showSuggestions();
                }
            }
        });
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Refilters on the current text so the list's visibility matches the new adapter at once.
     */
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mSuggestionsListView.setAdapter(adapter);
        startFilter(mSearchSrcTextView.getText());
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    public void setQuery(String query) {
        mSearchSrcTextView.setText(query);
        // A null query only clears the field, and the cursor is moved to the end of any other
        // query.
        if (query != null) {
            mSearchSrcTextView.setSelection(mSearchSrcTextView.length());
        }
    }

    /** Opens the search bar with an empty query, the keyboard and the suggestions */
    public void showSearch(boolean animate) {
        if (mIsSearchOpen) {
            return;
        }
        // Reset so a later focus on the field shows suggestions again.
        disableFocusWatcher = false;
        mSearchSrcTextView.setText(null);
        mSearchTopBar.setVisibility(View.VISIBLE);
        if (animate) {
            AnimationUtil.fadeInView(mSearchLayout, AnimationUtil.ANIMATION_DURATION_SHORT);
        } else {
            mSearchLayout.setVisibility(View.VISIBLE);
        }
        mIsSearchOpen = true;
        // The keyboard and suggestions are shown explicitly too, because requestFocus on a field
        // that is already focused fires no focus change.
        mSearchSrcTextView.requestFocus();
        showKeyboard();
        showSuggestions();
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    /** Closes the search bar and tells the listener */
    public void closeSearch(boolean animate) {
        if (!mIsSearchOpen) {
            return;
        }
        mSearchSrcTextView.setText(null);
        // The tint goes before any late filter result can arrive, and onFilterComplete checks the
        // tint, so such a result keeps the list hidden.
        dismissSuggestionsAndTint();
        mSearchSrcTextView.clearFocus();
        hideKeyboard();
        if (animate) {
            // mIsSearchOpen stays true until the fade ends and SearchBarFadeOutEndListener
            // finishes the close.
            AnimationUtil.fadeOutView(mSearchTopBar, AnimationUtil.ANIMATION_DURATION_SHORT, new SearchBarFadeOutEndListener(this));
        } else {
            mSearchTopBar.setVisibility(View.GONE);
            closeSearchRunAfterSearchBarCollapsed();
        }
    }

    /**
     * Shared end of both close paths, so the layout, the flag and the listener call change
     * together.
     */
    void closeSearchRunAfterSearchBarCollapsed() {
        mSearchLayout.setVisibility(View.GONE);
        mIsSearchOpen = false;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    /** Hides the search bar at once, without telling the listener (screens without a search) */
    public void hideSearch() {
        dismissSuggestionsAndTint();
        mSearchSrcTextView.clearFocus();
        mSearchLayout.setVisibility(View.GONE);
        mIsSearchOpen = false;
    }

    public void dismissSuggestionsAndTint() {
        mSuggestionsListView.setVisibility(View.GONE);
        mTintView.setVisibility(View.GONE);
    }

    /** The query stays shown, the keyboard and the suggestions go */
    public void setStateOutOfFocus() {
        dismissSuggestionsAndTint();
        hideKeyboard();
    }

    /**
     * The tint always shows, but the list only when the adapter has rows from its last filter; an
     * empty adapter leaves just the tint.
     */
    private void showSuggestions() {
        mTintView.setVisibility(View.VISIBLE);
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mSuggestionsListView.setVisibility(View.VISIBLE);
        }
    }

    private void startFilter(CharSequence s) {
        // Adapters without a Filter are never narrowed, and their list keeps whatever rows they
        // hold.
        if (mAdapter instanceof Filterable) {
            ((Filterable) mAdapter).getFilter().filter(s, this);
        }
    }

    @Override
    public void onFilterComplete(int count) {
        // Filter results arrive after the call that started them, so all three checks are needed:
        // after closeSearch, for instance, a result with count 4 finds the tint gone and the list
        // stays hidden.
        if (count > 0 && mIsSearchOpen && mTintView.getVisibility() == View.VISIBLE) {
            mSuggestionsListView.setVisibility(View.VISIBLE);
        } else {
            mSuggestionsListView.setVisibility(View.GONE);
        }
    }

    private void onSubmitQuery() {
        final CharSequence query = mSearchSrcTextView.getText();
        // Blank queries are dropped; "   " has a trimmed length of 0 and reaches no listener.
        if (query != null && android.text.TextUtils.getTrimmedLength(query) > 0) {
            // With no listener, or one returning false, the keyboard goes down; true leaves it up.
            if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString())) {
                hideKeyboard();
            }
        }
    }

    private void showKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(mSearchSrcTextView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the field's window token, so it only works while the field is attached.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mSearchSrcTextView.getWindowToken(), 0);
    }

    /**
     * Static and holding the view explicitly, so it can finish the close when the top bar's fade
     * ends.
     */
    static final class SearchBarFadeOutEndListener implements AnimationUtil.OnAnimationEndListener {

        final MaterialSearchView searchView;

        SearchBarFadeOutEndListener(MaterialSearchView searchView) {
            this.searchView = searchView;
        }

        @Override
        public boolean onAnimationEnd(View view) {
            searchView.mSearchTopBar.setVisibility(View.GONE);
            searchView.closeSearchRunAfterSearchBarCollapsed();
            return false;
        }
    }
}
