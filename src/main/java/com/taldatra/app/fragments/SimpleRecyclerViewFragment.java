/*
 * A base fragment shows a RecyclerView fed by a loader cursor, with an animated logo in a progress
 * container until the first data arrives. It also keeps the scroll position across cursor swaps
 * and view rebuilds by saving a stable item id, a pixel offset and a stack-from-end flag in the
 * default preferences. onActivityCreated starts the loader. Each finished load goes through
 * onLoadFinishedAfterDrawerClose into setListPositionToMatchNewCursor. That method saves the
 * current position, creates the adapter on first use, swaps in the new cursor, reveals the list
 * and restores the position. ensureList binds the views on demand, and onDestroyView drops them
 * again.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import com.taldatra.app.R;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapterIf;
import com.taldatra.app.adapters.lists.FeedAdapter;
import com.taldatra.app.filtering.FilteredCursorWrapperWCount;
import com.taldatra.app.loaders.CursorFilterRecomputer;
import com.taldatra.app.util.Enums.EventType;
import com.taldatra.app.util.SP;
import com.nolanlawson.supersaiyan.widget.SuperSaiyanRecyclerView;

import java.lang.reflect.Field;

/**
 * D is the loader's result type; only results that are Cursors are handled, and the adapter must
 * be a cursor adapter for the casts below to succeed.
 */
public abstract class SimpleRecyclerViewFragment<D> extends DelayedEventFragment<D> implements IfListFragment {

	final private Handler mHandler = new Handler();
	/**
	 * Posted from ensureList, so the focus request runs in a later message, after the list view
	 * has been bound.
	 */
	final private Runnable mRequestFocus = new Runnable() {
		@Override
		public final void run() {
			mList.focusableViewAvailable(mList);
		}
	};
	RecyclerView mList;
	View mEmptyView;
	SuperSaiyanRecyclerView mSuperSaiyanRecyclerView;
	RelativeLayout mProgressContainer;
	View mListContainer;
	public RecyclerView.Adapter mAdapter;
	/**
	 * True while the list container is visible and the progress container hidden; setListShown
	 * uses it to skip repeated transitions.
	 */
	boolean mListShown;

	/**
	 * The order matters: the old position is saved before the cursor is swapped and restored
	 * afterwards, so the restore looks up the saved item id among the new rows.
	 */
	public void setListPositionToMatchNewCursor(Cursor data) {

		// Writing the current position first means the preference keys exist even when the feed
		// branch below overrides only the id and offset.
		saveScrollState();
		if (data != null && !data.isClosed() && data.getCount() > 0) {
			final Pair<Integer, Integer> currentPair = getPositionAndOffsetForTopItem();
			final Pair<Long, Integer> currentHash = getIdAndOffsetForTopItem();

			BaseRecyclerCursorAdapter currentAdapter = (BaseRecyclerCursorAdapter) mAdapter;
			if (currentAdapter != null) {
				Cursor currentCursor = currentAdapter.getCursor();
				// The anchor position must fall inside the old cursor, or the old top row cannot
				// be compared with the new one.
				if (currentHash != null && currentCursor != null && !currentCursor.isClosed() && currentPair.first >= 0
						&& currentPair.first < currentCursor.getCount()) {

					// Only adjust the saved position when neither cursor has an input offset
					// and the list is at its top item.
					Cursor newCursor = data;
					newCursor.moveToFirst();
					if (this instanceof FeedFragment) {
						int currentInputOffset = ((FilteredCursorWrapperWCount) currentCursor).mInputOffset;
						int newInputOffset = ((FilteredCursorWrapperWCount) newCursor).mInputOffset;
						if (currentInputOffset == 0 && newInputOffset == 0 && currentPair.first == 0) {
							newCursor.moveToFirst();

							// The id is built the same way as FeedAdapter's item ids. A USERCRUMB
							// row is keyed by newvalue, event type and user_id; any other row by
							// _id, event type, user_id and committime. This lets resumeScrollState
							// find the new first row by id.
							EventType eventtype = EventType.findByValue(newCursor.getInt(newCursor.getColumnIndexOrThrow("eventtype")));
							long newHashCode;
							if (eventtype == EventType.USERCRUMB) {
								long julianday = newCursor.getLong(newCursor.getColumnIndexOrThrow("newvalue"));
								long user_id = newCursor.getLong(newCursor.getColumnIndexOrThrow("user_id"));
								newHashCode = FeedAdapter.getHashCode(julianday, eventtype.mValue, user_id);
							} else {
								long id = newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"));
								long user_id = newCursor.getLong(newCursor.getColumnIndexOrThrow("user_id"));
								long cid = newCursor.getLong(newCursor.getColumnIndexOrThrow("committime"));
								newHashCode = FeedAdapter.getHashCode(id, eventtype.mValue, user_id, cid);
							}

							SP.Editor e = SP.getDef().edit();
							e.putLong(getListViewPosIdString(), newHashCode);
							// The saved offset is kept only when the old top item is the same row
							// as the new first row. If rows were prepended, the offset becomes 0,
							// so a list resting at its top stays at the new top.
							e.putInt(getListViewPosTopString(), currentHash.first == newHashCode ? currentHash.second : 0);
							e.apply();
						}
					}
				}
			}
		}

		// The adapter is created lazily on the first delivered cursor, not when the view is
		// created.
		if (mAdapter == null) {
			setListAdapter(createAdapter());
		}

		if (data != null && !data.isClosed()) {
			((BaseRecyclerCursorAdapter) mAdapter).setCursor(data);
			if (!mListShown) {
				// Item animations are switched off for the first fill so the initial rows do not
				// animate in. setListShown's fade-in listener installs getItemAnimator() again
				// when it ends.
				getRecyclerView().setItemAnimator(null);
				setListShown(true, true, true);
			}
			resumeScrollState();
		} else {
			((BaseRecyclerCursorAdapter) mAdapter).setCursor(null);
		}
	}

	@Override
	public void onLoadFinishedAfterDrawerClose(Loader<D> loader, D data) {

          // Results from other loaders, or results that are not Cursors, are ignored. Loaders 1
          // and 2 pass their cursor through unchanged; any other loader id has its filter
          // recomputed first.
          if (loader.getId() == getLoaderId() && data instanceof Cursor) {
              setListPositionToMatchNewCursor(
                      loader.getId() == 1 || loader.getId() == 2
                      ? (Cursor) data
                      : CursorFilterRecomputer.recomputeCursorFilterAndReturnCursor((Cursor) data)
                     );
          }
	}

	@Override
	public void onLoaderReset(Loader<D> loader) {
		// Dropping the cursor here keeps the adapter from holding rows the loader is about to
		// invalidate.
		BaseRecyclerCursorAdapterIf adp = (BaseRecyclerCursorAdapterIf) mAdapter;
		if (adp != null) {
			adp.setCursor(null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	@Override
	public void onResume() {
		// A new layout manager from the subclass is installed on every resume. setHasFixedSize
		// tells RecyclerView that adapter changes do not change the view's own size.
		getRecyclerView().setLayoutManager(createLayoutManager(getActivity()));
		getRecyclerView().setHasFixedSize(true);
		super.onResume();
	}

	/**
	 * Does nothing when detached or when the loader has not been created yet. Otherwise it forces
	 * a reload of the existing loader instead of recreating it.
	 */
	public final void restartLoader() {
		if (getActivity() == null) {
			return;
		}

		final LoaderManager lm = getLoaderManager();
		if (lm != null) {
			Loader<?> l = lm.getLoader(getLoaderId());

			if (l != null) {
				l.forceLoad();
			}
		}
	}

    public final void scrollPositionToMiddleOfScreen(final int pos) {
        // ensure that we have a LinearLayoutManager else do nothing at all
        if (!(getRecyclerView().getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        // fetch layout manager
        final LinearLayoutManager llm = (LinearLayoutManager) getRecyclerView().getLayoutManager();

        // fetch first visible item
        // fetch recycler view height
        // fetch height of visible items (using the scrolled to item)
        final int firstVisibleItem = llm.findFirstVisibleItemPosition();
        // The full screen height is used, not the RecyclerView's measured height. For example,
        // screenHeightDp 640 at density 2 gives 1280 px.
        final int recyclerViewHeight = (int) (MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity);
        final View firstVisibleItemView = llm.findViewByPosition(firstVisibleItem);
        // card view height in pixels, falling back to 76dp when no view is laid out
        final int rowHeightPx = (firstVisibleItemView != null ? firstVisibleItemView.getHeight() : (int) (76.0f * MainActivity.sDensity));

        // number of item positions to go back so the target lands near the center
        // pxOffset is the remaining px region after decrementing
        final int tgtOffsetFromTopInPx = (recyclerViewHeight - rowHeightPx) / 2;
        // Continuing the example with 152 px rows: tgtOffsetFromTopInPx = (1280-152)/2 = 564,
        // 564/152 = 3, so rowOffset = 2 and pxOffset = 564-456 = 108.
        final int rowOffset = tgtOffsetFromTopInPx / rowHeightPx - 1; // subtract 1 here so that we scroll just a little above center where possible
        final int pxOffset = tgtOffsetFromTopInPx - (tgtOffsetFromTopInPx / rowHeightPx) * rowHeightPx;

        // With pos 10 the list scrolls to position 8 with offset 108. With pos 1, pos-rowOffset is
        // -1, so it scrolls to position 0 with offset 0 and the target sits nearer the top.
        final int scrPos = Math.max(0, pos - rowOffset); // but don't let scrPos be less than 0
        final int scrollOffset = (pos - rowOffset >= 0 ? pxOffset : 0);

        // nudge the list before jumping to the new position
        if (getRecyclerView() != null) {
            getRecyclerView().smoothScrollBy(0, 1);
        }

        llm.scrollToPositionWithOffset(scrPos, scrollOffset);
    }

    /**
     * Reads the anchor position and pixel offset that LinearLayoutManager records in its
     * SavedState. Returns null when there is no view or layout manager, and it assumes the layout
     * manager is a LinearLayoutManager.
     */
    private Pair<Integer, Integer> getPositionAndOffsetForTopItem() {
        Pair<Integer, Integer> pair = null;
        if (getView() != null && getRecyclerView() != null) {
            LinearLayoutManager llm = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            if (llm != null) {
                LinearLayoutManager.SavedState listState = (LinearLayoutManager.SavedState) llm.onSaveInstanceState();
                int index = 0;
                int top = 0;
                try {
                    // SavedState exposes no getters for the anchor, so the fields are read by
                    // reflection. If the lookup fails, the stack trace is printed and the pair
                    // falls back to (0, 0).
                    final Field mAnchorPosition = listState.getClass().getDeclaredField("mAnchorPosition");
                    mAnchorPosition.setAccessible(true);
                    index = (Integer) mAnchorPosition.get(listState);
                    final Field mAnchorOffset = listState.getClass().getDeclaredField("mAnchorOffset");
                    mAnchorOffset.setAccessible(true);
                    top = (Integer) mAnchorOffset.get(listState);
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                pair = new Pair<Integer, Integer>(index, top);
            }
        }
        return pair;
    }

    /**
     * Turns the anchor position into the adapter's stable item id, so a position can be found
     * again after rows shift. Returns null when the anchor or adapter is missing.
     */
    private Pair<Long, Integer> getIdAndOffsetForTopItem() {

        Pair<Long, Integer> pairResult = null;

        Pair<Integer, Integer> pair = getPositionAndOffsetForTopItem();

        if (pair != null && mAdapter != null) {
            int index = pair.first;
            int top = pair.second;
            long id = mAdapter.getItemId(index);
            pairResult = new Pair<Long, Integer>(id, top);
        }

        return pairResult;
    }

	/**
	 * Does nothing when the view is gone or no child is laid out, so the last saved position stays
	 * in place.
	 */
	final protected void saveScrollState() {
		if (getView() == null || getRecyclerView() == null) {
			return;
		}

	      final LinearLayoutManager llm = (LinearLayoutManager) getRecyclerView().getLayoutManager();
          if (llm != null && llm.getChildAt(0) != null) {

        	if (getRecyclerView().getAdapter() instanceof FeedAdapter) {
            	int refPos;
            	int refOffset;
            	boolean stackFromEnd;

            	// When the first child's ListViewType tag equals the value compared here, the last
            	// visible item becomes the reference and the list is marked as stacking from the
            	// end. Otherwise the first visible item and the first child's top edge are used.
            	if ((Integer)llm.getChildAt(0).getTag(com.taldatra.app.R.id.ListViewType) == -2147483647) {
            		refPos = llm.findLastVisibleItemPosition();
            		refOffset = llm.findViewByPosition(refPos).getTop();
            		stackFromEnd = true;
            	} else {
            		refPos = llm.findFirstVisibleItemPosition();
            		refOffset = llm.getChildAt(0).getTop();
            		stackFromEnd = false;
            	}
            	
            	// get item id
            	long id = mAdapter.getItemId(refPos);
            	
            	// save
            	SP.Editor e = SP.getDef().edit();
            	e.putLong(getListViewPosIdString(), id);
            	e.putInt(getListViewPosTopString(), refOffset);
            	e.putBoolean(getListViewStackFromEnd(), stackFromEnd);
            	e.apply();
            } else {
				// getIdAndOffsetForTopItem may return null
				Pair<Long, Integer> pair = getIdAndOffsetForTopItem();
	
				// An id of -1 is RecyclerView's NO_ID, which comes back when the adapter has no
				// stable id for that position. Nothing is saved then, so an id that could never be
				// found again is not stored.
				if (pair != null && pair.first != -1L) {
					// stackFromEnd is only used by the feed adapter branch above
					SP.Editor e = SP.getDef().edit();
					e.putLong(getListViewPosIdString(), pair.first);
					e.putInt(getListViewPosTopString(), pair.second);
					e.putBoolean(getListViewStackFromEnd(), false);
					e.apply();
				}
				
			}
         }
	}

	/**
	 * Scans every adapter position linearly and returns the first one whose item id equals the
	 * saved value. The result is absent for an empty adapter or when no item matches.
	 */
	private Optional<Integer> findPosition(long hashCode) {
		RecyclerView.Adapter adp = mAdapter;
		
		if (adp.getItemCount() == 0) {
			return Optional.absent();
		} else {
			 final int N = adp.getItemCount();
			 for (int position=0; position<N; position++) {
				 if (adp.getItemId(position) == hashCode) {
					 return Optional.of(position); 
				 }
			 }
		}
				
		return Optional.absent();
	}
	
	final protected void resumeScrollState() {
		if (getView() == null || getRecyclerView() == null) {
			return;
		}

        final LinearLayoutManager llm = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        // All three keys must exist; if any is missing, the current scroll position is left
        // untouched.
        if (llm == null || mAdapter == null || !(SP.getDef().contains(getListViewPosIdString())) ||
            !(SP.getDef().contains(getListViewPosTopString())) || !SP.getDef().contains(getListViewStackFromEnd())) {
            return;
        }

        final long hashCode = SP.getDef().getLong(getListViewPosIdString(), -1);
		final int top = SP.getDef().getInt(getListViewPosTopString(), 0);
		final boolean stackFromEnd = SP.getDef().getBoolean(getListViewStackFromEnd(), false);

		// The stack direction is applied before scrolling so the saved offset is measured from the
		// same edge it was recorded from.
		llm.setStackFromEnd(stackFromEnd);
		Optional<Integer> pos = findPosition(Long.valueOf(hashCode));
		if (pos.isPresent()) {
			llm.scrollToPositionWithOffset(pos.get(), top);
		} else {
			// When the saved item is no longer in the adapter, the list falls back to the top.
			llm.scrollToPositionWithOffset(0, 0);
		}
		return;
	}

	@Override
	protected void saveState() {
		saveScrollState();
	}

	@Override
	protected void resumeState() {
		resumeScrollState();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureList();
		startProgressAnimation();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Need to reset this stuff, since the fragment may be held in memory but with its content view recreated
        mHandler.removeCallbacks(mRequestFocus);
        // mAdapter is deliberately kept, so ensureList can reattach it to the list of the next
        // view.
        mList = null;
        mListShown = false;
        mListContainer = null;
        mEmptyView = null;
        mProgressContainer = null;
    }

    /**
     * The list is revealed automatically only when it is still hidden and this is the first
     * adapter. It animates only when the view is attached to a window.
     */
    public final void setListAdapter(RecyclerView.Adapter adapter) {
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
			if (!mListShown && !hadAdapter) {
				setListShown(true, getView().getWindowToken() != null, true);
			}
		}
	}

	/**
	 * Given the current contents of the adapter, is the list empty? (if yes,
	 * then show a blank screen)
	 */
	public final void checkAdapterIsEmpty() {

		// Posting defers the check until the current message finishes, so it sees the adapter
		// count after any pending update. Each view is animated only when its visibility actually
		// changes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (mAdapter.getItemCount() == 0) {

					if (mEmptyView != null) {
						if (mEmptyView.getVisibility() == View.GONE) {
							mEmptyView.startAnimation(AnimationUtils.loadAnimation(SimpleRecyclerViewFragment.this.getActivity(),
									android.R.anim.fade_in));
							mEmptyView.setVisibility(View.VISIBLE);
						}
					}

					if (mList != null) {
						if (mList.getVisibility() == View.VISIBLE) {
							mList.startAnimation(AnimationUtils.loadAnimation(SimpleRecyclerViewFragment.this.getActivity(), android.R.anim.fade_out));
							mList.setVisibility(View.GONE);
						}
					}
				} else {

					if (mEmptyView != null) {
						if (mEmptyView.getVisibility() == View.VISIBLE) {
							mEmptyView.startAnimation(AnimationUtils.loadAnimation(SimpleRecyclerViewFragment.this.getActivity(),
									android.R.anim.fade_out));
							mEmptyView.setVisibility(View.GONE);
						}
					}

					if (mList != null) {
						if (mList.getVisibility() == View.GONE) {
							mList.startAnimation(AnimationUtils.loadAnimation(SimpleRecyclerViewFragment.this.getActivity(), android.R.anim.fade_in));
							mList.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Subclass hooks: createAdapter supplies the adapter built on first data, and
	 * createLayoutManager is called on every resume.
	 */
	public abstract boolean keepRow();
	public abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter();
	public abstract RecyclerView.LayoutManager createLayoutManager(Activity a);
	public abstract String searchQuery();

	/**
	 * Binds the views on demand, so it can return null before the fragment has a view.
	 */
	public final RecyclerView getRecyclerView() {
		ensureList();
		return mList;
	}

	/**
	 * Installed once the list's fade-in ends; subclasses can return a different animator or null.
	 */
	protected RecyclerView.ItemAnimator getItemAnimator() {
		return new DefaultItemAnimator();
	}

	protected final void setListShown(boolean shown, boolean animate, boolean ensureList) {
		if (ensureList) {
			ensureList();
		}

		// The progress container is missing when the root view is itself the RecyclerView; showing
		// or hiding is then rejected.
		if (mProgressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}

		if (mListShown == shown) {
			return;
		}

        mListShown = shown;
        if (shown) {
            if (animate) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        getRecyclerView().setItemAnimator(getItemAnimator());
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }
                });
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                mListContainer.startAnimation(a);
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            }

            // Removing the logo views when the list appears stops their endless animations from
            // running out of sight.
            mProgressContainer.removeAllViews();
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
            // Hiding the list rebuilds the logo, because the show branch removed it.
            startProgressAnimation();
        }
	}

	private void startProgressAnimation() {
        // Clearing first keeps repeated calls from stacking extra copies of the logo.
        mProgressContainer.removeAllViews();

        // Group 2 Left
        final View vG2a = new ImageView(getActivity());
		final Drawable dG2a= getResources().getDrawable(com.taldatra.app.R.drawable.hb_logo_g2_l);
		((ImageView) vG2a).setImageDrawable(dG2a);

		// Group 2
		final View vG2b = new ImageView(getActivity());
		final Drawable dG2b = getResources().getDrawable(com.taldatra.app.R.drawable.hb_logo_g2_r);
		((ImageView) vG2b).setImageDrawable(dG2b);

		// Group 3 Right
		final View vG3 = new ImageView(getActivity());
		final Drawable dG3 = getResources().getDrawable(com.taldatra.app.R.drawable.hb_logo_g3);
		((ImageView) vG3).setImageDrawable(dG3);

		// Group 1
		final View vG1a = new ImageView(getActivity());
		final Drawable dG1 = getResources().getDrawable(com.taldatra.app.R.drawable.hb_logo_g1);
		((ImageView) vG1a).setImageDrawable(dG1);

		// action bar height
        int tiActionBarSize = 0;
		TypedValue tv = new TypedValue();
        // The action bar height stays 0 when the activity is gone or the theme does not resolve
        // the attribute.
        if (getActivity() != null && getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            tiActionBarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        // viewport size below the action bar
        final int viewPortWidthPx = (int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity);
        final int viewPortHeightPx = (int) (MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity) - tiActionBarSize;
           
		// intrinsic geometry for all groups
		final int logoWidthG2aPx = dG2a.getIntrinsicWidth();
		final int logoHeightG2aPx = dG2a.getIntrinsicHeight();
		final int logoWidthG2bPx = dG2b.getIntrinsicWidth();
		final int logoHeightG2bPx = dG2b.getIntrinsicHeight();
		final int logoWidthG3Px = dG3.getIntrinsicWidth();
		final int logoHeightG3Px = dG3.getIntrinsicHeight();
		final int logoWidthG1Px = dG1.getIntrinsicWidth();
		final int logoHeightG1Px = dG1.getIntrinsicHeight();

		// glass group 2 draw act fraction
		final double logoG2DrawActFrac = 0.34d;

		// glass group 2 polar angle
		final double logoG2PolarAngleDegs = 60.0d;

		// vertical draw offset of group 2 versus 1 in px
		final int logoG1G2DrawOffsetPx = (int) ((logoHeightG1Px - logoG2DrawActFrac * logoHeightG1Px) * Math.sin(Math.toRadians(logoG2PolarAngleDegs)));
		// horizontal draw offset of group 2 versus 1
		final int logoG2XDrawOffsetPx = (int) ((logoHeightG1Px - logoG2DrawActFrac * logoHeightG1Px) * Math.cos(Math.toRadians(logoG2PolarAngleDegs)));

		// overall width and height of logo without scaling and without adjustment for animation bounding box
		final int intrinsicLogoWidthPx = (int) (logoG2XDrawOffsetPx + logoWidthG2aPx / 2 + logoWidthG2bPx / 2 - logoWidthG2bPx * 0.2d) + logoWidthG3Px;
		final int intrinsicLogoHeightPx = logoG1G2DrawOffsetPx + logoHeightG2aPx;
		final Pair<Integer,Integer> intrinsicLogoSize = new Pair<Integer, Integer>(intrinsicLogoWidthPx, intrinsicLogoHeightPx);

		// the larger of the width and height fractions of the viewport covered by the unscaled logo
		final float iGraphicRelativeFractionOfScreen = Math.max((float) (intrinsicLogoSize.first) / viewPortWidthPx, (float) (intrinsicLogoSize.second) / viewPortHeightPx);

		// find a scale factor, we want to occupy 55% of the screen
		final float iGraphicTgtFractionOfScreen = (float) (0.55d);

		// Continuing the example, 0.55 / 0.28 gives about 1.98, so the logo is drawn at roughly
		// twice its intrinsic size. A logo larger than the target gets a factor below 1.
		final float iGraphicScaleFactor = iGraphicTgtFractionOfScreen / iGraphicRelativeFractionOfScreen;

		// intrinsic sizes of the logo parts times the scale factor
		final int logoWidthScaledG2aPx = (int) (dG2a.getIntrinsicWidth() * iGraphicScaleFactor);
		final int logoHeightScaledG2aPx = (int) (dG2a.getIntrinsicHeight() * iGraphicScaleFactor);
		final int logoWidthScaledG2bPx = (int) (dG2b.getIntrinsicWidth() * iGraphicScaleFactor);
		final int logoHeightScaledG2bPx = (int) (dG2b.getIntrinsicHeight() * iGraphicScaleFactor);
		final int logoWidthScaledG3Px = (int) (dG3.getIntrinsicWidth() * iGraphicScaleFactor);
		final int logoHeightScaledG3Px = (int) (dG3.getIntrinsicHeight() * iGraphicScaleFactor);
		final int logoWidthScaledG1Px = (int) (dG1.getIntrinsicWidth() * iGraphicScaleFactor);
		final int logoHeightScaledG1Px = (int) (dG1.getIntrinsicHeight() * iGraphicScaleFactor);

		// draw offsets compensated for scaling
		final int logoG1G2DrawOffsetScaledPx = (int) ((logoHeightScaledG1Px - logoG2DrawActFrac * logoHeightScaledG1Px) * Math.sin(Math.toRadians(logoG2PolarAngleDegs)));
		final int logoG2XDrawOffsetScaledPx = (int) ((logoHeightScaledG1Px - logoG2DrawActFrac * logoHeightScaledG1Px) * Math.cos(Math.toRadians(logoG2PolarAngleDegs)));

		// overall height and width of the scaled logo in pixels
		final int intrinsicLogoWidthScaledPx = (int) (logoG2XDrawOffsetScaledPx + logoWidthScaledG2aPx / 2 + logoWidthScaledG2bPx / 2 - logoWidthScaledG2bPx * 0.2d) + logoWidthScaledG3Px;
		final int intrinsicLogoHeightScaledPx = logoG1G2DrawOffsetScaledPx + logoHeightScaledG2aPx;

		// upward shift of group 3 relative to group 2
		final int boxBoundsSafetyMergeDeltaPx = (int) (logoHeightScaledG3Px * 0.15d);

		// center the overall logo in the viewport
		final int verticalShiftPx = (viewPortHeightPx - (intrinsicLogoHeightScaledPx)) / 2;
		final int horizontalShiftPx = (viewPortWidthPx - (intrinsicLogoWidthScaledPx)) / 2;

		// Group 2 Left Params
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(logoWidthScaledG2aPx, logoHeightScaledG2aPx);
		layoutParams.leftMargin = logoG2XDrawOffsetScaledPx + horizontalShiftPx;
		layoutParams.topMargin = logoG1G2DrawOffsetScaledPx + verticalShiftPx;
		mProgressContainer.addView(vG2a, layoutParams);
		final Animation aG2a = AnimationUtils.loadAnimation(getActivity(), com.taldatra.app.R.anim.rotate_forever);
		vG2a.startAnimation(aG2a);

		// Group 2 Params
		layoutParams = new RelativeLayout.LayoutParams(logoWidthScaledG2bPx, logoHeightScaledG2bPx);
		// These margins center the second group-2 image on the first one.
		layoutParams.leftMargin = logoG2XDrawOffsetScaledPx + logoWidthScaledG2aPx / 2 - logoWidthScaledG2bPx / 2 + horizontalShiftPx;
		layoutParams.topMargin = logoG1G2DrawOffsetScaledPx + logoHeightScaledG2aPx / 2 - logoHeightScaledG2bPx / 2 + verticalShiftPx;
		mProgressContainer.addView(vG2b, layoutParams);
		final Animation aG2b = AnimationUtils.loadAnimation(getActivity(), com.taldatra.app.R.anim.rotate_forever);
		vG2b.startAnimation(aG2b);

		// Group 3 Params
		layoutParams = new RelativeLayout.LayoutParams(logoWidthScaledG3Px, logoHeightScaledG3Px);
		// The left edge matches the width formula minus group 3's own width, so group 3 closes the
		// logo's right side.
		layoutParams.leftMargin = (int) (logoG2XDrawOffsetScaledPx + logoWidthScaledG2aPx / 2 + logoWidthScaledG2bPx / 2 - logoWidthScaledG2bPx * 0.2d) + horizontalShiftPx;
		layoutParams.topMargin = logoG1G2DrawOffsetScaledPx + (boxBoundsSafetyMergeDeltaPx * -1) + verticalShiftPx;
		mProgressContainer.addView(vG3, layoutParams);
		final Animation aG3 = AnimationUtils.loadAnimation(getActivity(), com.taldatra.app.R.anim.rotate_forever_slow);
		vG3.startAnimation(aG3);

		// Group 1 Params
		layoutParams = new RelativeLayout.LayoutParams(logoWidthScaledG1Px, logoHeightScaledG1Px);
		layoutParams.leftMargin = horizontalShiftPx;
		layoutParams.topMargin = verticalShiftPx;
		// Group 1 is added last; RelativeLayout draws later children on top, so it covers the
		// overlapping groups.
		mProgressContainer.addView(vG1a, layoutParams);
		final Animation aG1 = AnimationUtils.loadAnimation(getActivity(), com.taldatra.app.R.anim.pulse);
		vG1a.startAnimation(aG1);
	}

	/**
	 * Runs once per view: it returns early while a list is bound or before the fragment has a
	 * view.
	 */
	private void ensureList() {
		if (mList != null) {
			return;
		}

		View root = getView();
		if (root == null) {
			return;
		}

		// When the root is itself the RecyclerView, there are no empty, progress or container
		// views, so setListShown cannot be used.
		if (root instanceof RecyclerView) {
			mList = (RecyclerView) root;
		} else {
			mEmptyView = root.findViewById(android.R.id.empty);
			mProgressContainer = (RelativeLayout) root.findViewById(android.R.id.progress);
			mListContainer = root.findViewById(com.taldatra.app.R.id.list_container);

			mSuperSaiyanRecyclerView = (SuperSaiyanRecyclerView) root.findViewById(R.id.scroll);

			View rawListView = root.findViewById(android.R.id.list);
			if (!(rawListView instanceof RecyclerView)) {
				throw new RuntimeException("Content has view with id attribute 'android.R.id.list' " + "that is not a CardRecyclerView class");
			}
			mList = (RecyclerView) rawListView;

			if (mList == null) {
				throw new RuntimeException("Your content must have a RecyclerView whose id attribute is 'android.R.id.list'");
			}
		}
		// A newly bound view always starts hidden, even if a previous view had shown the list.
		mListShown = false;

		if (mAdapter != null) {
			RecyclerView.Adapter adapter = mAdapter;
			// Clearing mAdapter first makes setListAdapter treat the held adapter as new, so it
			// attaches it and reveals the list again.
			mAdapter = null;
			setListAdapter(adapter);
		} else {
			// We are starting without an adapter, so assume we won't
			// have our data right away and start with the progress indicator.
			if (mProgressContainer != null) {
				// Shown without animation because the view is only just created.
				setListShown(false, false, false);
			}
		}

		mHandler.post(mRequestFocus);
	}
}
