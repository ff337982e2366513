/*
 * Concrete search fragment for fragment number 1, which fills a linear list from TreeLoader
 * through a TreeAdapter and stores its query under LIST_SEARCH_QUERY. A preference listener
 * restarts the loader when location, trail, distance or sort change, and only recomputes the
 * cursor filter when filter toggles or custom attribute filters change. After each load, a
 * global-layout listener replays any sticky EventScrollList, so a requested row is scrolled into
 * view once the list is laid out. Search submits and closes delegate to CursorFilterRecomputer.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.adapters.lists.TreeAdapter;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter2;
import com.taldatra.app.adapters.search.ListSuggestionsAdapter2;
import com.taldatra.app.loaders.CursorFilterRecomputer;
import com.taldatra.app.loaders.TreeLoader;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.Events.EventScrollList;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.treecards.townsegmentcards.TownSegmentRenderer;
import com.nolanlawson.supersaiyan.widget.SuperSaiyanRecyclerView;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TreeFragment extends SearchViewFragment implements IfFilteringFragment, LoaderManager.LoaderCallbacks<Cursor> {

  @Override
  protected final String searchQuerySPKey() {
    // Must match the literal key read in searchQuery.
    return "LIST_SEARCH_QUERY";
  }

  @Override
  protected final AbstractSuggestionsAdapter2 getSearchAdapter() {
    return (new ListSuggestionsAdapter2(getActivity()));
  }

  @Override
  public final List<FilterableOfferTypeEnum> filterOfferTypes() {
    // Users are the only offer type this list can filter.
    ArrayList<FilterableOfferTypeEnum> lst= new ArrayList<FilterableOfferTypeEnum>();lst.add(FilterableOfferTypeEnum.USERS); 
    return (lst);}

  @SuppressWarnings("unchecked")
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public final int layoutResourceId() {
    return R.layout.fragment_list;
  }


  @Override
  public final void prepareActionBar() {
    View parentView = getView();
    if (parentView == null)
      return;
    Toolbar actionBar = (Toolbar) parentView.findViewById(R.id.toolbar_actionbar);
    if (actionBar == null)
      return;
    // The menu is cleared first, so repeated calls do not stack duplicate items.
    actionBar.getMenu().clear();
    actionBar.inflateMenu(R.menu.fragment_list);
    actionBar.setTitle(titleResourceId());
    actionBar.setNavigationIcon(R.drawable.hamburger_arrow);
    actionBar.setNavigationOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        /*
         * pop the current fragment
         */
        getActivity().onBackPressed();
      }
    });
  }

  @Override
  final public int titleResourceId() {
    return R.string.title_fragment_list;
  }

  @Override
  public final int fragmentLevel() {
    return 1;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    final TreeFragment frag = this;
    // Assigned before the superclass's onActivityCreated runs, so the inherited field is set by
    // the time that method runs.
    mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(final SharedPreferences p, final String key) {
        // Keys not listed are ignored.
        switch (key) {
          case "SIMULATED_LOCATION_TIME":
          case "id":
          case "LAST_ME_LOCATION_TIME":
          case "SELECTED_TRAIL":
            restartLoader();
            break;
          case "SELECTED_DISTANCE":
            // The distance change invalidates the renderer caches, then falls through to reload
            // like a sort change.
            TownSegmentRenderer.getInstance().invalidateCaches();
            // then reload like the other cases
            //$FALL-THROUGH$
          case "LIST_SORT_TYPE":
            restartLoader();
            break;
          case "FILTER_TOWNS_ON_OFF":
          case "FILTER_USERS_ON_OFF":
          case "FILTER_POINTS_ON_OFF":
          {
            // Filter toggles recompute the filter instead of restarting the loader.
            CursorFilterRecomputer.recomputeCursorFilter(frag);
          }
          break;
          case "CUSTOM_ATTRIBUTE_FILTERS":
            ((TreeAdapter)mAdapter).mTagList = SP.getDef().getCustomAttributeFilters().getActiveSet();
            CursorFilterRecomputer.recomputeCursorFilter(frag);
            break;
        }
      }
    };
    prepareActionBar();
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);
    FragmentUtils.prepareFilterIconLevel(this, menu);
  }

  @Override
  public final int fragmentNumber() {
    return 1;
  }

  @Override
  public final int getLoaderId() {
    // The base class compares finished loads against this id before updating the result count.
    return 1;
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int arg0, final Bundle arg1) {
    final int s = SP.getDef().getInt("LIST_SORT_TYPE", Constants.LIST_SORT_TYPE_DEFAULT);
    final SortEnum sortType = SortEnum.findByValue(s);

    final Loader<Cursor> ld = new TreeLoader();

    return ld;
  }

  @Override
  public final RecyclerView.Adapter createAdapter() {
    return new TreeAdapter(this.getActivity(), this);
  }

  @Override
  public final RecyclerView.LayoutManager createLayoutManager(final Activity a) {
    return new LinearLayoutManager(a);
  }

  @Override
  public final void onLoadFinishedAfterDrawerClose(final Loader<Cursor> arg0, final Cursor arg1) {
    super.onLoadFinishedAfterDrawerClose(arg0, arg1);
    if (getView() == null)
      return;
    final SuperSaiyanRecyclerView listView = (SuperSaiyanRecyclerView) getView().findViewById(com.taldatra.app.R.id.scroll);
    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        final EventScrollList e = EventBus.getDefault().getStickyEvent(EventScrollList.class);
        if (e != null) {
          onEvent(e);
        }
      }
    });
  }

  // reload the list when this fragment is asked to
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
  public void onEvent(final EventForceReloadFragment ev) {
    if (ev.mWhich != fragmentNumber())
      return;
    restartLoader();
  }

  @Override
  public final String getListViewPosIdString() {
    return ("TRACKS_LISTVIEW_POS_ID");
  }

  @Override
  public final String getListViewPosTopString() {
    return ("TRACKS_LISTVIEW_POS_TOP");
  }

  @Override
  public final String getListViewStackFromEnd() {
    return ("TRACKS_LISTVIEW_STACK_FROM_END");
  }

  @Override
  public final synchronized boolean keepRow() {
    return (true);
  }

  /**
   * No thread mode is given, so it runs on the poster's thread; when replayed from onGlobalLayout,
   * that is the main thread.
   */
  @Subscribe(sticky = false)
  public void onEvent(EventScrollList ev) {
    if (ev.mFragment != fragmentNumber())
      // not meant for this fragment
      return;
    TreeAdapter adp = (TreeAdapter) mAdapter;
    if (adp == null)
      // the fragment is not shown yet
      return;
    // remove the sticky event so it can be added again when
    // needed
    EventBus.getDefault().removeStickyEvent(ev);
    // Looks up the adapter position by id and version; when the row is missing, only SCROLL_TO_ME
    // shows a message, and other scroll types return silently.
    final Optional<Integer> myPos = adp.findPosition(ev.mId, ev.mVersion);
    if (!myPos.isPresent()) {
      // the requested row is not in the list
      if (ev.mScrollType == EventScrollList.ScrollType.SCROLL_TO_ME) {
        // An unset sync state counts as NOT_STARTED, so the sync message is shown until the state
        // reads COMPLETE.
        if (InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED)) != InitialSyncState.COMPLETE) {
          EventBus.getDefault().post(new EventCrouton("Your location will be shown after initial sync completes.", Style.ALERT));
        } else {
          EventBus.getDefault().post(new EventCrouton("Your location is unknown. Turn on GPS?", Style.ALERT));
        }
      }
      return;
    } else {
      // scroll
      int pos = myPos.get();
      scrollPositionToMiddleOfScreen(pos);
    }
  }

  @Override
  public final String searchQuery() {
    // An empty string means no active search.
    return (SP.getDef().getString("LIST_SEARCH_QUERY", ""));
  }

  @Override
  public final void recomputeCursor(SearchViewFragment searchViewFragment) {
    CursorFilterRecomputer.recomputeCursorFilter(searchViewFragment);
  }

}
