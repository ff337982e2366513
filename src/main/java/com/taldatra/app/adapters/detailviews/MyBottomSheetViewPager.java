/*
 * Bottom-sheet pager that ties the app's detail pages to the rest of the screen. On each page
 * selection it takes the scroll limits and tint from the page's order item, lets the page show
 * photos, records a screen-view analytics event and refreshes the title in the merged toolbar.
 * MyAPI calls scrollToIdVersion and scrollToTransition to move to a page, and onUIloaded calls
 * back into MyAPI's edit handler once the current page has loaded. Bottom sheet state events from
 * the event bus pause or resume Picasso's photo requests, and scroll state changes are reposted on
 * the same bus.
 */
package com.taldatra.app.adapters.detailviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.com.zenretia.custombottomsheetbehavior.lib.behaviors.BottomSheetBehaviorGoogleMapsLike;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPagerAdapter;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetState;
import co.com.zenretia.custombottomsheetbehavior.lib.views.PartialFillView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.asynctasks.SaveAnalyticsTask;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.loaders.BaseFullDetail;
import com.taldatra.app.loaders.DetailObjectOrderItem;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventBottomSheetViewPagerScrollState;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.AnalyticsSubmit;
import com.taldatra.hamp.type.AnalyticsType;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.Track;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBottomSheetViewPager extends BottomSheetViewPagerWithLoading {


    // region Private Fields

    private TextView mToolbarTitleTextView = null;
    /**
     * These three are plain holders, set and read only through the accessors below; nothing else
     * in this class uses them.
     */
    private Map<Long, Item> mAllTracks = null;
    private Map<Long, Item> mAllTowns = null;
    private Selector mSelector = null;

    // endregion Private Fields

    // region Constructors

    public MyBottomSheetViewPager(Context context) {
        super(context);
        init();
    }

    public MyBottomSheetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Called from both constructors, so the listener is attached however the view is created.
     */
    private void init() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                {
                    MyBottomSheetViewPagerAdapter adapter = (MyBottomSheetViewPagerAdapter) MyBottomSheetViewPager.this.getAdapter();
                    DetailObjectOrderItem item = adapter.getObjectOrderItemAtPosition(position);
                    // Whether the pager may scroll left or right from this page is taken from the
                    // item's own mScrollLeft and mScrollRight.
                    setScrollLeft(item.mScrollLeft);
                    setScrollRight(item.mScrollRight);

                    //change the partial fill color accordingly
                    PartialFillView pfv = (PartialFillView) MyBottomSheetViewPager.this.getRootView().findViewById(R.id.partialfillview);
                    // A type other than these three leaves the previous color in place.
                    if (item.mDetailType == DetailTypeEnum.POINT) {
                        pfv.setColor(R.color.theme_tint_points_temp);
                    } else if (item.mDetailType == DetailTypeEnum.TOWN) {
                        pfv.setColor(R.color.theme_tint_towns_temp);
                    } else if (item.mDetailType == DetailTypeEnum.TRACK) {
                        pfv.setColor(R.color.theme_tint_tracks_temp);
                    }
                }

                //tell the page it's on that it's ok to show its photos
                {
                    MyBottomSheetViewPagerAdapter adp = (MyBottomSheetViewPagerAdapter) getAdapter();

                    MyBottomSheetPageBase bs = (MyBottomSheetPageBase) adp.getBottomSheetAtPosition(position);
                    // A position with no page yet gets neither the photo tickle, the analytics
                    // event nor the title refresh.
                    if (bs != null) {
                        bs.ticklePhotosIndicator();

                        //record a screen view for the page
                        AnalyticsSubmit as = new AnalyticsSubmit()
                                .setUser_id(SP.getDef().getLong("id", -1L));
                        as.UUID = SP.getDef().getString("uuid", null);
                        as.setTarget_id(bs.displayedId())
                                .setTarget_version(bs.overriddenVersion.isPresent() ? bs.overriddenVersion.get() : 0L);
                        as.event_type = AnalyticsType.ANALYTICS_SCREENVIEW;
                        as.setTimestamp(System.currentTimeMillis());
                        // The event is handed to SaveAnalyticsTask on the analytics writer thread
                        // group.
                        new SaveAnalyticsTask(as).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.ANALYTICS_WRITER);

                        //this is where we set the page title in the toolbar
                        refreshMergedToolbarTitle();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Each scroll state change is posted to the default EventBus unchanged.
                EventBus.getDefault().post(new EventBottomSheetViewPagerScrollState(i));
            }
        });
    }

    /**
     * Looks up the toolbar title view once and caches it. If the toolbar has no TextView child,
     * the field stays null, the search repeats on the next call and no title is set.
     */
    private void refreshMergedToolbarTitle() {
        //find the toolbar's text view, once
        if (mToolbarTitleTextView == null) {

            Toolbar merged_toolbar = (Toolbar) getRootView().findViewById(R.id.merged_toolbar);
            TextView tv = null;
            for (int x = 0; x < merged_toolbar.getChildCount(); x++) {
                View view = merged_toolbar.getChildAt(x);
                if (view instanceof TextView) {
                    tv = (TextView) view;
                    break;
                }
            }
            mToolbarTitleTextView = tv;
        }

        if (mToolbarTitleTextView != null) {
            MyBottomSheetViewPagerAdapter adapter = (MyBottomSheetViewPagerAdapter) getAdapter();

            MyBottomSheetPageBase page = (MyBottomSheetPageBase) adapter.getBottomSheetAtPosition(getCurrentItem());

            // The title falls back to a single space when the page, its detail or the wrapped
            // object is missing.
            if (page == null) {
                mToolbarTitleTextView.setText(" ");
            } else {
                BaseFullDetail bfd = page.mBaseFullDetail;

                if (bfd == null) {
                    mToolbarTitleTextView.setText(" ");
                } else {
                    Object mWrappedThriftObject = bfd.getTarget().mWrappedThriftObject;
                    if (mWrappedThriftObject == null) {
                        mToolbarTitleTextView.setText(" ");
                    } else {
                        DetailTypeEnum type = page.getPageType();

                        if (type == DetailTypeEnum.POINT) {
                            mToolbarTitleTextView.setText(((Point) mWrappedThriftObject).name);
                        } else if (type == DetailTypeEnum.TOWN) {

                            // Towns are relations with no name field, so the title comes from
                            // their "name" tag, or a space when that tag is absent.
                            Optional<String> o = TagUtils.getStringByKey(((Relation) mWrappedThriftObject).tags, "name");
                            mToolbarTitleTextView.setText(o.isPresent() ? o.get() : " ");
                        } else if (type == DetailTypeEnum.TRACK) {
                            mToolbarTitleTextView.setText(((Track) mWrappedThriftObject).name);
                        }
                    }
                }

            }
        }
    }


    public Selector getSelector() {
        return mSelector;
    }

    public Map<Long, Item> getAllTracks() {
        return mAllTracks;
    }

    public Map<Long, Item> getAllTowns() {
        return mAllTowns;
    }

    public void setAllTracks(Map<Long, Item> allTracks) {
        mAllTracks = allTracks;
    }

    public void setAllTowns(Map<Long, Item> allTowns) {
        mAllTowns = allTowns;
    }

    public void setSelector(Selector mSelector) {
        this.mSelector = mSelector;
    }

    // endregion Constructors

    // region Public Methods
    //requestVersion
    public final void scrollToIdVersion(long id, Optional<Long> optionalVersion, DetailTypeEnum type) {
        // Without an adapter nothing happens.
        MyBottomSheetViewPagerAdapter adapter = (MyBottomSheetViewPagerAdapter) getAdapter();

        if (adapter != null) {

            int pos = adapter.getPositionForId(id, type);

            // Any position outside 0 to count-1 counts as not found: the pager jumps to the first
            // page without animation and no version is applied. Example: getPositionForId returns
            // -1, so item 0 is shown.
            if (pos < 0 || pos >= adapter.getCount()) {
                setCurrentItem(0, false);
                return;
            }

            // The version is applied after the jump, and only when a page exists at that position.
            setCurrentItem(pos, false);
            MyBottomSheetPageBase bs = (MyBottomSheetPageBase) adapter.getBottomSheetAtPosition(pos);
            if (bs != null) {
                bs.setOverriddenVersion(optionalVersion);
            }
        }
    }

    //requestScreenTransition
    public final void scrollToTransition(ScreenTransition st) {
        // A transition without both an id and a detail type is ignored and the pager does not
        // move.
        if (!st.mObject_id.isPresent() || !st.mDetailType.isPresent()) {
            return;
        }

        BottomSheetPagerAdapterWithLoading adapter = (BottomSheetPagerAdapterWithLoading) getAdapter();

        if (adapter != null) {
            //first check if the id actually exists in the adapter

            long id = st.mObject_id.get();

            int pos = adapter.getPositionForId(id, st.mDetailType.get());

            // A negative position falls back to the first page. Otherwise the page takes its UI
            // state from the transition and, when one is given, the sheet state.
            if (pos < 0) {
                setCurrentItem(0, false);
            } else {
                setCurrentItem(pos, false);
                MyBottomSheetPageBase bs = (MyBottomSheetPageBase) adapter.getBottomSheetAtPosition(pos);
                if (bs != null) {
                    bs.setUIFromTransition(st);
                    if (st.mBottomSheetState.isPresent()) {
                        bs.setBottomSheetState(st.mBottomSheetState.get(), false);
                    }
                }
            }
        }
    }

    @Override
    public final void onUIloaded(long overridden_version_object_id) {
        // Only a load for the id at the position now shown triggers the title refresh and the menu
        // update; loads of other pages are ignored.
        int pos = getCurrentItem();
        BottomSheetPagerAdapterWithLoading adapter = (BottomSheetPagerAdapterWithLoading) getAdapter();
        if (adapter != null) {
            long current_id_at_pos = adapter.getIdAtPosition(pos);
            if (current_id_at_pos == overridden_version_object_id) {
                //the shown page has loaded: refresh the merged toolbar title and the options menu
                refreshMergedToolbarTitle();

                ((MyAPI) api).mEditHandler.onPrepareOptionsMenu();
            }
        }
    }

    @Override
    @Subscribe(
            sticky = false,
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(EventBottomSheetState event) {
        // The base handling runs first, then photo loading is adjusted.
        super.onEvent(event);
        BottomSheetPagerAdapter adp = (BottomSheetPagerAdapter) getAdapter();
        MyBottomSheetPageBase bs = (MyBottomSheetPageBase) adp.getBottomSheetAtPosition(getCurrentItem());
        // The event counts as the current page's when its page hash matches, or when there is no
        // page at the current position.
        if ((bs != null && event.mPageHash == bs.mPageHash) || bs == null) {
            //pause photo loading while the sheet is moving, resume once it is stable
            if (!BottomSheetBehaviorGoogleMapsLike.isStateStable(event.mState)) {
                Picasso.with(this.getContext()).pauseTag(R.id.tag_show_detail_photos);
            }
            else {
                Picasso.with(this.getContext()).resumeTag(R.id.tag_show_detail_photos);
            }

            // State 3 on the current page also lets that page show its photos, as a page selection
            // does.
            if (event.mState == 3 && bs != null) {

                bs.ticklePhotosIndicator();
            }
        } else {
            //the event is for another page: only resume photo loading once the sheet is stable
            if (BottomSheetBehaviorGoogleMapsLike.isStateStable(event.mState)) {
                Picasso.with(this.getContext()).resumeTag(R.id.tag_show_detail_photos);
            }
        }
    }

    // endregion Public Methods

}
