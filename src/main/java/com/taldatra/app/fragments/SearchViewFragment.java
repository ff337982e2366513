/*
 * Adds a search field and a results bar to a recycler-view fragment, keeping the submitted query
 * in the default shared preferences under a key that each subclass supplies. Submitting a query or
 * clicking a suggestion stores it, blanks the count, shows the progress view and then calls the
 * subclass's recomputeCursor. Closing the search view removes the key and recomputes again. A
 * preference listener shows the results bar while the key exists and fades it out once the key is
 * gone. Event handlers compare the event's fragment number with fragmentNumber(), so only the
 * targeted fragment reacts.
 */
package com.taldatra.app.fragments;

import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter2;
import com.taldatra.app.asynctasks.AddRecentSearchQueryTask;
import com.taldatra.app.filtering.CursorWTree;
import com.taldatra.app.filtering.FilteredCursorWrapperWCount;
import com.taldatra.app.util.Events.EventSearch;
import com.taldatra.app.util.Events.EventSearchSuggestionClicked;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadGroup;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.materialsearchview.MaterialSearchView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SearchViewFragment extends SimpleRecyclerViewFragment<Cursor> {

  private MaterialSearchView mSearchView = null;
  private View mResultsBar = null;
  /**
   * Null until onActivityCreated looks it up; the load callback checks it for null before writing
   * the count.
   */
  public TextView mResultsBarCount = null;
  public View mResultsBarProgress = null;
  /**
   * Kept in a field so onDestroy can unregister the same instance; SharedPreferences holds
   * registered listeners only weakly, so this reference also keeps the listener alive.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener searchSPListener;

  /**
   * The mere presence of this key marks a search as active: it decides the results bar's
   * visibility, whether closing triggers a recompute, and whether setSearchViewState reopens the
   * field.
   */
  protected abstract String searchQuerySPKey();

  /**
   * Called after the stored query is written or removed, so the implementation can read the new
   * value from preferences.
   */
  public abstract void recomputeCursor(SearchViewFragment frag);

  /**
   * Called by initializeSearchView when the search view has no adapter or has one for another
   * fragment number.
   */
  protected abstract AbstractSuggestionsAdapter2 getSearchAdapter();

  @Override
  public void onActivityCreated(final Bundle savedState) {
    final View v = getView();
    mSearchView = (MaterialSearchView) v.findViewById(R.id.search_view);
    mResultsBar = v.findViewById(R.id.bar);
    mResultsBarCount = (TextView) v.findViewById(com.taldatra.app.R.id.text2);
    mResultsBarProgress = v.findViewById(R.id.bar_progress);
    searchSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Changes to any other preference key leave the bar alone.
        if (key.equals(searchQuerySPKey()))
          setResultsBarVisibility();
      }
    };
    // Sets the bar from the stored state now, because the listener only reports later changes.
    setResultsBarVisibility();
    SP.getDef().registerOnSharedPreferenceChangeListener(searchSPListener);
    super.onActivityCreated(savedState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    if (v != null) {
      View searchView = v.findViewById(R.id.search_view);
      // The cast requires search_view to sit directly in a RelativeLayout; its top margin is
      // forced to zero.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
      params.topMargin = 0;
      searchView.setLayoutParams(params);
    }
    return v;
  }

  /**
   * Shows the bar at once when the query key exists and fades it out when it doesn't; a bar that
   * is INVISIBLE is left unchanged in both cases.
   */
  private void setResultsBarVisibility() {
    if (mResultsBar != null) {
      if (SP.getDef().contains(searchQuerySPKey())) {
        if (mResultsBar.getVisibility() == View.GONE) {
          mResultsBar.setVisibility(View.VISIBLE);
        }
      } else {
        if (mResultsBar.getVisibility() == View.VISIBLE) {
          Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
          anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // The fade animation does not change visibility itself, so without this the bar
              // would reappear when the animation ends.
              mResultsBar.setVisibility(View.GONE);
            }
          });
          mResultsBar.startAnimation(anim);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SP.getDef().unregisterOnSharedPreferenceChangeListener(searchSPListener);
  }

  @Override
  public void onLoadFinishedAfterDrawerClose(Loader<Cursor> loader, Cursor cursor) {
    super.onLoadFinishedAfterDrawerClose(loader, cursor);
    // Only this fragment's own loader updates the count, and only once the count view and the
    // adapter exist.
    if (loader.getId() == getLoaderId() && mResultsBarCount != null && mAdapter != null) {
      if (mResultsBarProgress != null) {
        mResultsBarProgress.setVisibility(View.GONE);
      }
      // show the number of results in the results bar
      if (cursor instanceof CursorWTree) {
        // Cursor types that carry their own count take precedence; the adapter's item count is
        // only the fallback.
        mResultsBarCount.setText(String.valueOf(((CursorWTree) cursor).mResultCount));
      } else if (cursor instanceof FilteredCursorWrapperWCount) {
        mResultsBarCount.setText(String.valueOf(((FilteredCursorWrapperWCount) cursor).mAvailableCount));
      } else {
        mResultsBarCount.setText(String.valueOf(mAdapter.getItemCount()));
      }
    }
  }

  private void initializeSearchView() {
    if (mSearchView == null)
      return;

    // An installed adapter is reused only when its fragment number matches this fragment's;
    // otherwise a fresh one replaces it.
    if (mSearchView.getAdapter() == null) {
      mSearchView.setAdapter(getSearchAdapter());
    } else if (((AbstractSuggestionsAdapter2) mSearchView.getAdapter()).getFragmentNumber() != fragmentNumber()) {
      mSearchView.setAdapter(getSearchAdapter());
    }

    final SearchViewFragment frag = this;
    mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        (new AddRecentSearchQueryTask(query.trim(), fragmentNumber())).executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
        // The recent-search entry was recorded from the trimmed raw text; only the sanitized form
        // is stored as the active query.
        query = Strings.sanitizeSearchQuery(query);
        mSearchView.dismissSuggestionsAndTint();
        mResultsBar.setVisibility(View.VISIBLE);
        // commit writes synchronously, so the query is in preferences before recomputeCursor reads
        // it.
        SP.getDef().edit().putString(searchQuerySPKey(), query).commit();
        // A blank count plus the visible progress view mark a pending search until
        // onLoadFinishedAfterDrawerClose hides the progress and fills the count.
        mResultsBarCount.setText("");
        mResultsBarProgress.setVisibility(View.VISIBLE);
        recomputeCursor(frag);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the search view's default handling; no search runs
        // until submit.
        return false;
      }
    });
    mSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
      @Override
      public void onSearchViewClosed() {
        // Closing an idle search view does nothing, so the list is only recomputed when a stored
        // query is actually cleared.
        if (SP.getDef().contains(searchQuerySPKey())) {
          SP.getDef().edit().remove(searchQuerySPKey()).apply();
          recomputeCursor(frag);
        }
      }
    });

  }

  // triggered by a suggestion being clicked
  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
  public void onEvent(EventSearchSuggestionClicked ev) {
    if (ev.mFragmentNumber != fragmentNumber() || mSearchView == null)
      return;
    mSearchView.dismissSuggestionsAndTint();
    String chosenSuggestion = ev.mText;
    (new AddRecentSearchQueryTask(chosenSuggestion, fragmentNumber())).executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
    mSearchView.setQuery(chosenSuggestion);
    // Unlike submit, the suggestion text is stored as is, without trimming or sanitizing; apply
    // updates the in-memory value at once, so recomputeCursor still sees it.
    SP.getDef().edit().putString(searchQuerySPKey(), chosenSuggestion).apply();
    mResultsBarCount.setText("");
    mResultsBarProgress.setVisibility(View.VISIBLE);
    recomputeCursor(this);
  }

  // triggered by a fragment being opened and needing its
  // search field activated.
  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
  public void onEvent(EventSearch ev) {
    if (ev.mFragmentNumber != fragmentNumber())
      // you were not the target for this event
      return;
    // The adapter and listeners are set up only when this fragment is targeted, just before the
    // field opens.
    initializeSearchView();
    if (mSearchView != null)
      mSearchView.showSearch(true);
  }

  /**
   * Restores the field from preferences: a stored query reopens it showing that text, and no
   * stored query hides it.
   */
  public final void setSearchViewState() {
    if (SP.getDef().contains(searchQuerySPKey())) {
      initializeSearchView();
      if (mSearchView != null) {
        // show the saved query without opening the suggestions
        String query = SP.getDef().getString(searchQuerySPKey(), null);
        // The view is opened by setting its parts directly rather than via showSearch, so the
        // saved text appears with the suggestions list and tint hidden.
        mSearchView.setStateOutOfFocus();
        mSearchView.mSearchLayout.setVisibility(View.VISIBLE);
        mSearchView.mSearchTopBar.setVisibility(View.VISIBLE);
        mSearchView.setQuery(query);
        mSearchView.disableFocusWatcher = true;
        if (!mSearchView.mSearchSrcTextView.hasFocus()) {
          mSearchView.mSearchSrcTextView.requestFocus();
        }
        mSearchView.mSuggestionsListView.setVisibility(View.GONE);
        mSearchView.mTintView.setVisibility(View.GONE);
        // Marked open by hand, since showSearch was bypassed.
        mSearchView.mIsSearchOpen = true;
      }
    } else {
      if (mSearchView != null) {
        // no saved query, so close the search view
        mSearchView.hideSearch();
      }
    }
  }
}
