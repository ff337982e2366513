/*
 * Shows one point, town or track as a page of a paging bottom sheet: it binds the page's views,
 * loads the full detail off the UI thread, fills the views from it, and resets them when the page
 * is reused or cleared. The constructor registers the page on the event bus, and initializeUI must
 * run before the other methods touch any view. getBottomSheetDataAsync picks a loader by
 * getPageType and hands the result to a callback. setUI applies that result only while the pager
 * adapter still maps this page's position to the loaded id. setUILoading undoes setUI and closes
 * the detail's cursors. Shared state lives in mBaseFullDetail, overriddenVersion and mEditState,
 * plus the preference keys DETAIL_EDIT_STATE, DETAIL_MP, SELECTED_TRAIL and WALK_COMPUTED.
 */
package com.taldatra.app.adapters.detailviews;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetData;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetDataWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPageWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.utils.DimensionUtils;

import com.github.calreren.viewpagerindicator2.CirclePageIndicator;
import com.github.calreren.viewpagerindicator2.UnderlinePageIndicator;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.activity.backstack.OptionalKnownDetailData;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.MileageTextViewPagerAdapter;
import com.taldatra.app.adapters.PhotoPagerCursorAdapter;
import com.taldatra.app.adapters.autocomplete.AttributeRecyclerViewAdapter;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.animation.ZoomOutPageTransformer;
import com.taldatra.app.asynctasks.ComputeWalkMileagesTask;
import com.taldatra.app.asynctasks.SaveTargetTask;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.autocomplete.AttributeTokenView;
import com.taldatra.app.filtering.SortedPhotosCursorDecorator;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;
import com.taldatra.app.loaders.BaseFullDetail;
import com.taldatra.app.loaders.DetailObjectOrderItem;
import com.taldatra.app.loaders.FullPointLoaderTask;
import com.taldatra.app.loaders.FullTownDetail;
import com.taldatra.app.loaders.FullTownLoaderTask;
import com.taldatra.app.loaders.FullTrackLoaderTask;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventObjectDownSynced;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.widgets.AppLinkClinkHandlerImpl;
import com.taldatra.app.widgets.AutoSpanCountRecyclerView;
import com.taldatra.app.widgets.TouchStealingFrameLayout;
import com.taldatra.app.widgets.infosnippet.InfoSnippet;
import com.taldatra.app.widgets.infosnippet.InfoSnippetContainer;
import com.taldatra.app.widgets.infosnippet.InfoSnippetManager;
import com.taldatra.app.widgets.preset.PresetView;
import com.taldatra.hamp.type.Mileage;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.spans.HttpLinkSpan;
import com.onegravity.rteditor.utils.HttpLinkClickHandler;
import com.tokenautocomplete.TokenCompleteTextView;
import com.tokenautocomplete.ViewSpan;

import im.delight.android.commons.UI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the page type, the save task, the title length limit and the hint resources
 * used in edit mode; everything else about loading and display is shared here.
 */
public abstract class MyBottomSheetPageBase extends BottomSheetPageWithLoading {
    /**
     * Built in initializeUI from mAttributes and attached to mAttributeRecyclerView; setUILoading
     * refreshes it after the set is cleared.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAttributeAdapter;
    private TextView mNumberOfViews;
    public RecyclerView mCommentsRecyclerView;
    /**
     * Absent means the loaders fetch the current version of the object. setOverriddenVersion sets
     * it, setNewAdapterPosition drops it, and while it is present the floating action button stays
     * hidden.
     */
    Optional<Long> overriddenVersion = Optional.absent();
    /**
     * This detail owns its versions, photos and comments cursors; setUILoading closes them through
     * closeAllCursors before nulling this field, and setUI closes them itself when the view is
     * gone.
     */
    public BaseFullDetail mBaseFullDetail = null; //null whenever UI is not set.
    /**
     * Written only by setMyEditMode, which also passes it on to the preset view.
     */
    protected EditState mEditState = EditState.NOT_EDITING;
    protected View mIconLocation;
    public View mLocationRow;
    private TouchStealingFrameLayout mTsfl;
    public View mTokens;
    private View mIconPickOnMap;
    protected ViewPager mViewPager_halfmile;
    private TextView mView_pager_halfmile_presence_indicator;
    private CirclePageIndicator mView_pager_halfmile_indicator;
    private ImageView mStatic_default_photo;
    private UnderlinePageIndicator mPhotosViewPagerIndicator;
    public ViewPager mPhotosViewPager;
    protected RTEditText mRTEditText;
    protected TextView mElevation;

    protected ArrayAdapter<Pair<Attribute, Boolean>> mCompletionAdapter;

    public AttributeTokenView mCompletionView;

    /**
     * Replaced in initializeUI with an alphabetically sorted set before the attribute adapter is
     * built from it; setUILoading clears it in place.
     */
    public SortedSet<Pair<Attribute, Boolean>> mAttributes = new TreeSet<>();

    protected View mScrollLeftIndicator;
    protected View mScrollRightIndicator;
    protected TextView mTitle;
    protected InfoSnippetManager mInfoSnippetManager;
    protected PresetView mPresetView;
    // Keep track of internal data state
    protected boolean isUiCleared = true;
    // Keep track of the asynchronous loading task (if there is one running)
    private AsyncTask<Void, Void, BottomSheetDataWithLoading> mAsyncLoadingTask = null;
    /**
     * Laid out as a five-column vertical grid in initializeUI.
     */
    public AutoSpanCountRecyclerView mAttributeRecyclerView;
    protected InfoSnippetContainer mInfoSnippetContainer;

    /**
     * Chooses which loader doInBackground runs and is compared with the type of
     * EventObjectDownSynced events, so it must return POINT, TOWN or TRACK for loading to work.
     */
    @Override
    public abstract DetailTypeEnum getPageType

            ();

    public abstract SaveTargetTask getSaveTargetTask

            ();

    /**
     * Applied to the title as an InputFilter.LengthFilter at the end of initializeUI.
     */
    protected abstract int getNameMaxLength

            ();

    /**
     * Shown in the description editor only while editing the object; cleared otherwise.
     */
    public abstract int getDescriptionHintId

            ();

    /**
     * Shown as the title hint only while editing the object.
     */
    public abstract int getTitleHintId

            ();

    /**
     * Returns the id held by the base page class; onPreExecute captures it so the background load
     * uses the id that was current when loading started.
     */
    public final long displayedId

            () {
        return mId;
    }

    /**
     * Registering here lets onEvent receive sync events for the whole life of the page; onDestroy
     * unregisters. An EventBusException, such as the one thrown on a second registration, is
     * printed and otherwise ignored.
     */
    public MyBottomSheetPageBase(LayoutInflater inflater, BottomSheetViewPagerWithLoading viewPager, int pageHash) {
        super(inflater, viewPager, pageHash);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the version and reloads the page with it. The callback passes data to the pager's
     * addTask only if the data is null or the adapter still holds the loaded id at this page's
     * position. For example, a page at position 3 that loaded id 42 while the adapter now holds 57
     * there drops the result.
     */
    public final void setOverriddenVersion(Optional<Long> overriddenVersion) {
        this.overriddenVersion = overriddenVersion;
        MyBottomSheetPageBase base = this;
        getBottomSheetDataAsync(new OnBottomSheetDataLoadedCallback() {
            @Override
            public final void onDataLoaded(BottomSheetDataWithLoading bottomSheetData) {
                //need to check whether data matches what adapter thinks the ID at the position is
                BottomSheetPagerAdapterWithLoading adp = (BottomSheetPagerAdapterWithLoading) mViewPagerRef.get().getAdapter();
                try {
                    // Null data is passed through so the pager can still clear the page;
                    // mismatched data is discarded.
                    if (bottomSheetData == null || (adp != null && adp.getIdAtPosition(MyBottomSheetPageBase.this.mPosition) == bottomSheetData.getId())) {
                        MyBottomSheetPageBase.this.viewPager().addTask(base, bottomSheetData);
                    }
                } catch (NullPointerException npe) {
                    // the page or its adapter may already be gone
                }
            }
        });
    }


    /**
     * Unregisters from the bus so it no longer holds this page, and detaches the comments adapter
     * from its list.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        if (mCommentsRecyclerView != null) {
            mCommentsRecyclerView.setAdapter(null);
        }
    }

    /**
     * When the page is reused for another position, any version override from the previous object
     * is dropped. The edit state saved in preferences is then applied, falling back to NOT_EDITING
     * when nothing is stored.
     */
    @Override
    protected final void setNewAdapterPosition(int position) {
        super.setNewAdapterPosition(position);
        // reapply the edit state stored in sharedprefs
        overriddenVersion = Optional.absent();
        EditState editState = EditState.findByValue(SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING));
        setMyEditMode(editState);
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        mNumberOfViews = (TextView) mInflatedView.findViewById(R.id.number_of_views);
        mTsfl = (TouchStealingFrameLayout) mInflatedView.findViewById(R.id.object_frame_touch_stealing_fl);
        mInfoSnippetContainer = (InfoSnippetContainer) mInflatedView.findViewById(R.id.infosnippets_container);
        // The snippet manager is bound to this page and its container; setUI restarts its loading
        // for each new target, and setUILoading resets its snippets.
        mInfoSnippetManager = new InfoSnippetManager(this, mInfoSnippetContainer
        );

        mScrollLeftIndicator = mInflatedView.findViewById(R.id.object_frame_scroll_left_indicator);
        mScrollRightIndicator = mInflatedView.findViewById(R.id.object_frame_scroll_right_indicator);
        mTitle = (TextView) mInflatedView.findViewById(R.id.object_title);
        mElevation = (TextView) mInflatedView.findViewById(R.id.elevation_text);

        // initialize the rich text editor

        RTApi rtApi = new RTApi(MyApplication.getInstance(),
                new RTProxyImpl(getActivity()), new RTMediaFactoryImpl(MyApplication.getInstance())
        );
        final RTManager rtManager = new RTManager(rtApi, null);

        ViewGroup editorToolbarContainer = (ViewGroup) mInflatedView.findViewById(R.id.editorToolbarContainer);
        RTToolbar editorToolbar = (RTToolbar) mInflatedView.findViewById(com.taldatra.app.R.id.rte_toolbar);

        // The toolbar is attached to the manager before the editor is registered further down.
        rtManager.registerToolbar(editorToolbarContainer, editorToolbar);

        rtManager.setToolbarVisibility(RTManager.ToolbarVisibility.AUTOMATIC);

        rtManager.setHttpLinkClickHandler(new HttpLinkClickHandler() {
            @Override
            public void handleHttpLinkClick(HttpLinkSpan span) {
                String url = span.getURL();
                boolean beggingsPresent = (url.startsWith("http://") || url.startsWith("https://"));
                if (!beggingsPresent) url = "http://" + url;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
        );
        rtManager.
                setAppLinkClickHandler(new
                        AppLinkClinkHandlerImpl()
                );

        // Replaces any earlier picker dialog with the same tag, pushes the transaction on the back
        // stack, and offers only points, towns and tracks; the chosen item goes back to the editor
        // through the callback.
        rtManager.setAppLinkPicker(new RTManager.AppLinkPicker() {
            @Override
            public void launch(RTManager.LinkPickerCallback callback) {
                FragmentManager fm = getActivity().
                        getFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("dialog_pickpoint");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                Set<FilterableOfferTypeEnum> allowedTypes = new HashSet<>();
                allowedTypes.add(FilterableOfferTypeEnum.POINTS);
                allowedTypes.add(FilterableOfferTypeEnum.TOWNS);
                allowedTypes.add(FilterableOfferTypeEnum.TRACKS);

                // Create and show the dialog.
                ItemPickerDialog newFragment = new ItemPickerDialog(
                        allowedTypes, "Pick an item to link to:", callback, true
                );
                // show fails once the activity has saved its state; the dialog is then skipped.
                try {
                    newFragment.show(ft, "dialog_pickpoint"
                    );
                } catch (IllegalStateException e) {
                    // "Cannot perform this action after onSaveInstanceState"
                }
            }
        }
        );

        // The editor is registered after the link handlers and picker have been set on the
        // manager.
        mRTEditText = (RTEditText) mInflatedView.findViewById(R.id.rte_editor);
        rtManager.registerEditor(mRTEditText);


        mPhotosViewPager = (ViewPager) mInflatedView.findViewById(R.id.detail_view_pages);
        // On each page change the resource id of the shown photo is written to DETAIL_MP. setUI
        // maps that id back to a pager position, so the same photo is shown again even if its
        // index changes.
        if (mPhotosViewPager != null) {
            mPhotosViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            mPhotosViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrollStateChanged(int state) {
                }

                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public final void onPageSelected(int position) {
                    //remember the resource id of the photo, so we can use it to calculate photo position on revisit
                    SP.getDef().edit().

                            putLong("DETAIL_MP",
                                    ((PhotoPagerCursorAdapter) mPhotosViewPager.getAdapter()).
                                            getResourceIdForPagerPosition(position
                                            )
                            ).apply();
                }
            }
            );
        }

        mStatic_default_photo = (ImageView) mInflatedView.findViewById(R.id.detail_view_static_default_photo);
        mPhotosViewPagerIndicator = (UnderlinePageIndicator) mInflatedView.findViewById(R.id.detail_photos_page_indicator);

        mTokens = mInflatedView.findViewById(R.id.detail_object_tokens_linearlayout);
        if (mTokens != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTokens.getLayoutParams();
            // The cast binds before the multiplication, so density is truncated first. For
            // example, a 168 px toolbar with density 3.5 gives 168 - 3 * 2 = 162 px.
            params.topMargin = 0 + DimensionUtils.getToolbarHeight(mTokens.getContext()) - (int) MainActivity.sDensity * 2;
            mTokens.setLayoutParams(params);
        }
        mLocationRow = mInflatedView.findViewById(R.id.detail_object_icons_button_row);
        mIconLocation = mInflatedView.findViewById(R.id.detail_object_location_icon);
        mIconPickOnMap = mInflatedView.findViewById(R.id.detail_object_picklocation_icon);

        if (mLocationRow != null) {
            // Tapping the location row posts a show-on-map event for this object's id and page
            // type, then changes the bottom sheet state.
            mLocationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EventBus.getDefault().post(new EventShowOnMap(EventShowOnMap.Type.REGULAR, Optional.<Integer>absent(), Optional.<Integer>absent(), displayedId(), Optional.<Long>absent(), getPageType()));
                    setBottomSheetState(5, false
                    );
                }
            });
        }
        mPresetView = (PresetView) mInflatedView.findViewById(R.id.detail_presets);


        mCommentsRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.objectfragment_comments_recyclerview);
        if (mCommentsRecyclerView != null) {
            // The comments adapter gets the map fragment registered under the tag "0".
            // setUILoading builds a fresh adapter the same way.
            GoogleMapFragment gmf = (GoogleMapFragment) getActivity().getFragmentManager().findFragmentByTag("0");
            mCommentsRecyclerView.setAdapter(new CommentsAdapter(getActivity(), gmf, MyBottomSheetPageBase.this));
            // Nested scrolling is off and the layout manager auto-measures, so the list sizes
            // itself inside the sheet's own scrolling.
            mCommentsRecyclerView.setNestedScrollingEnabled(false);
            mCommentsRecyclerView.setLayoutManager(new NonScrollingLinearLayoutManager(mCommentsRecyclerView.getContext()));
            mCommentsRecyclerView.setHasFixedSize(false);
            mCommentsRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        }

        mViewPager_halfmile = (ViewPager) mInflatedView.findViewById(R.id.detail_view_pager_halfmi);
        mView_pager_halfmile_presence_indicator = (TextView) mInflatedView.findViewById(R.id.detail_view_pager_halfmi_presence_indicator);
        mView_pager_halfmile_indicator = (CirclePageIndicator) mInflatedView.findViewById(R.id.detail_view_pager_halfmi_indicator);
        // The mileage pager starts with an empty list and hidden indicators; setMileageViewPager
        // fills the list and shows the indicators when there is more than one entry.
        if (mViewPager_halfmile != null) {
            MileageTextViewPagerAdapter tvadp = new MileageTextViewPagerAdapter(mViewPager_halfmile, new ArrayList<CharSequence>());
            mViewPager_halfmile.setAdapter(tvadp);

            mView_pager_halfmile_presence_indicator.setVisibility(View.INVISIBLE);
            mView_pager_halfmile_indicator.setVisibility(View.INVISIBLE);

            // clicking an indicator cycles to the next mileage page
            View.OnClickListener hmIndClickListener = new View.OnClickListener() {
                @Override
                final public void onClick(View v) {
                    final int curItem = mViewPager_halfmile.getCurrentItem();
                    final int ct = tvadp.getCount();
                    // Wraps around to the first page. With 3 pages, item 2 goes to 0 and item 0
                    // goes to 1; with no pages the result is 0.
                    int i = curItem + 1 >= ct ? 0 : curItem + 1;
                    mViewPager_halfmile.setCurrentItem(i);
                }
            };
            mView_pager_halfmile_presence_indicator.setOnClickListener(hmIndClickListener);
            mView_pager_halfmile_indicator.setOnClickListener(hmIndClickListener);
        }
        String ks = "";
        String vs = "";
        // mAttributes is reassigned here, before the grid adapter below is created from it.
        mAttributes = Attributes.getAlphaSortedAttributeSetForTags(Attributes.getInstance().getTags(ks, vs));

        // initialize the RecyclerView for showing attribute icons
        mAttributeRecyclerView = (AutoSpanCountRecyclerView) mInflatedView.findViewById(R.id.detail_view_attributes);
        if (mAttributeRecyclerView != null) {
            // Stable ids and no item animator keep the grid from animating when setUILoading
            // clears and refreshes it.
            mAttributeRecyclerView.setHasFixedSize(true);

            mAttributeRecyclerView.setLayoutManager(new GridLayoutManager(mAttributeRecyclerView.getContext(), 5, GridLayoutManager.VERTICAL, false));
            mAttributeAdapter = new AttributeRecyclerViewAdapter(mAttributeRecyclerView.getContext(), mAttributes);
            mAttributeAdapter.setHasStableIds(true);
            mAttributeRecyclerView.setAdapter(mAttributeAdapter);
            // disable item animations
            mAttributeRecyclerView.setItemAnimator(null);
            mAttributeAdapter.notifyDataSetChanged();
        }

        final ViewPager vp = (ViewPager) mInflatedView.findViewById(R.id.detail_view_pages);
        if (vp != null) {
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            }
            );
        }

        //limit title length
        if (mTitle != null) {
            mTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getNameMaxLength())});
        }
    }

    /**
     * Override this to only populate or manipulate the UI with the provided bottom sheet data
     */

    @Override
    public void setUI(BottomSheetData bottomSheetData) {
        // Null data, or a detail without a wrapped object, clears the page. Otherwise the page is
        // marked filled, and the views are written only if the adapter is missing or still holds
        // this id at mPosition. If the view has not been inflated, the detail's cursors are
        // closed, because no view will take them over.
        BaseFullDetail baseFullDetail = (BaseFullDetail) bottomSheetData;
        if (baseFullDetail == null) {
            setUICleared();
        } else {
            if (baseFullDetail.getTarget().getWrappedThriftObject() == null) {
                setUICleared();
            } else {
                isUiCleared = false;
                //only set the UI if the adapter still holds this object at our position
                BottomSheetPagerAdapterWithLoading adp = (BottomSheetPagerAdapterWithLoading) mViewPagerRef.get().getAdapter();
                if (adp == null || adp.getIdAtPosition(mPosition) == baseFullDetail.getId()) {
                    if (mInflatedView != null) {
                        // keep the loaded detail
                        mBaseFullDetail = baseFullDetail;

                        // The order item says whether neighbouring objects exist to either side;
                        // each scroll indicator is shown or hidden to match.
                        DetailObjectOrderItem item
                                = ((MyBottomSheetViewPagerAdapter) mViewPagerRef.get().getAdapter()).getObjectOrderItemAtPosition(mPosition);
                        if (item.mScrollLeft) {
                            mScrollLeftIndicator.setVisibility(View.VISIBLE);
                        } else {
                            mScrollLeftIndicator.setVisibility(View.INVISIBLE);

                        }
                        if (item.mScrollRight) {
                            mScrollRightIndicator.setVisibility(View.VISIBLE);
                        } else {
                            mScrollRightIndicator.setVisibility(View.INVISIBLE);
                        }

                        ////////PHOTOS/////////
                        {
                            Cursor oldCursor = mBaseFullDetail.mPhotosCursor;

                            mBaseFullDetail.mPhotosCursor = mBaseFullDetail.mPhotosCursor;

                            if (mPhotosViewPager != null) {
                                PhotoPagerCursorAdapter adapter = (PhotoPagerCursorAdapter) mPhotosViewPager.getAdapter();
                                if (adapter != null) {
                                    // The cursor left in the previous adapter is closed before a
                                    // new cursor replaces it, so only the current detail's photo
                                    // cursor stays open.
                                    if (adapter.mCursor != null && !adapter.mCursor.isClosed()) {
                                        adapter.mCursor.close();
                                    }
                                }
                                // The photo pager is shown only for an open cursor with at least
                                // one row; otherwise the static default photo stands in.
                                if (mBaseFullDetail.mPhotosCursor != null && !mBaseFullDetail.mPhotosCursor.isClosed() && mBaseFullDetail.mPhotosCursor.getCount() != 0) {
                                    mPhotosViewPager.setVisibility(View.VISIBLE);
                                    mStatic_default_photo.setVisibility(View.GONE);

                                    // The adapter is created on first use and kept for later
                                    // details; each new cursor goes in wrapped in a
                                    // SortedPhotosCursorDecorator.
                                    if (adapter == null) {
                                        adapter = new PhotoPagerCursorAdapter(mPhotosViewPager, mBaseFullDetail.mPhotosCursor, false, MyBottomSheetPageBase.this);
                                        mPhotosViewPager.setAdapter(adapter);
                                    }
                                    adapter.setCursor(new SortedPhotosCursorDecorator(mBaseFullDetail.mPhotosCursor));
                                    if (mPhotosViewPagerIndicator != null) {
                                        mPhotosViewPagerIndicator.setViewPager(mPhotosViewPager);
                                        // The underline indicator is visible only when there are
                                        // two or more photos.
                                        if (mBaseFullDetail.mPhotosCursor.getCount() > 1) {
                                            mPhotosViewPagerIndicator.setVisibility(View.VISIBLE);
                                        } else {
                                            mPhotosViewPagerIndicator.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    {
                                        //restore view pager page position
                                        Optional<Integer> position = adapter.getPagerPositionForResourceId(SP.getDef().getLong("DETAIL_MP", 0L));
                                        // The saved resource id is mapped to its position in the
                                        // new cursor. If the id is not found, for example because
                                        // it belonged to another object's photo, the first page is
                                        // used; the jump is not animated.
                                        int i;
                                        if (position.isPresent()) {
                                            i = position.get();
                                        } else {
                                            i = 0;
                                        }
                                        mPhotosViewPager.setCurrentItem(i, false);
                                    }
                                    mPhotosViewPager.invalidate();
                                    // Briefly shows the indicator at full strength so the user
                                    // sees that there are more photos.
                                    ticklePhotosIndicator();
                                } else {
                                    // Without usable photos, the cursor is detached from the
                                    // adapter and the detail's own photo cursor is closed before
                                    // the fallback image is shown.
                                    if (mPhotosViewPager.getAdapter() != null) {
                                        PhotoPagerCursorAdapter photoPagerCursorAdapter = (PhotoPagerCursorAdapter) mPhotosViewPager.getAdapter();
                                        photoPagerCursorAdapter.setCursor(null);
                                    }
                                    if (mBaseFullDetail.mPhotosCursor != null && !mBaseFullDetail.mPhotosCursor.isClosed()) {
                                        mBaseFullDetail.mPhotosCursor.close();
                                    }
                                    mPhotosViewPager.setVisibility(View.GONE);
                                    mStatic_default_photo.setVisibility(View.VISIBLE);
                                    if (mPhotosViewPagerIndicator != null) {
                                        mPhotosViewPagerIndicator.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }

                        ////////NUMBER OF VIEWS/////////
                        {
                            Optional<Pair<Integer, Long>> numberOfPageViews = mBaseFullDetail.mNumberOfViews;
                            // The count is shown only when one is present and above zero. For
                            // example, 1 gives "1 View by others recently" and 4 gives "4 Views by
                            // others recently".
                            if (numberOfPageViews.isPresent() && numberOfPageViews.get().
                                    first > 0) {
                                mNumberOfViews.setVisibility(View.VISIBLE);
                                String viewCountStr = numberOfPageViews.get
                                        ().first + " View" + (numberOfPageViews.get
                                        ().first == 1 ? "" : "s");
                                boolean spentViewed = (numberOfPageViews.get
                                        ().second != 0
                                );
                                if (numberOfPageViews.get
                                        ().first > 0) {

                                    viewCountStr += " by others recently";
                                }
                                mNumberOfViews.setText(viewCountStr);
                            } else {
                                mNumberOfViews.setVisibility(View.GONE);
                            }
                        }

                        // Needs mBaseFullDetail set, as it is at this point.
                        setMileageViewPager();
                        // set up the list for comments
                        {
                            ((CommentsAdapter) mCommentsRecyclerView.getAdapter()).processNewCursor(mBaseFullDetail.mCommentsCursor);
                        }
                        // The location icon is shown only after real data arrives; setUILoading
                        // hides it again.
                        if (mIconLocation != null) {
                            mIconLocation
                                    .setVisibility(View.VISIBLE);
                        }

                        ////////INFOSNIPPETS/////////
                        {
                            // restart info snippet loading for the target
                            mInfoSnippetManager.reStartLoading(baseFullDetail.getTarget()
                            );
                        }

                        // Tells the pager that the UI for this id is now filled.
                        if (mViewPagerRef.get
                                () != null) {
                            mViewPagerRef.get
                                    ().onUIloaded(baseFullDetail.getId()
                                    );
                        }


                    } else {
                        // Reached only when the adapter matched but the page view is gone.
                        closeAllCursors(baseFullDetail);
                    }
                }

            }
        }

    }


    /**
     * True from construction until setUI accepts a detail, and again after every setUILoading.
     */
    public final boolean isUiCleared() {
        return isUiCleared;
    }

    /**
     * Clearing and showing the loading state are the same reset.
     */
    public void setUICleared() {
        setUILoading();
    }

    @Override
    public void setUILoading() {
        isUiCleared = true;
        mScrollLeftIndicator.setVisibility(View.INVISIBLE);
        mScrollRightIndicator.setVisibility(View.INVISIBLE);
        mTitle.setText("");
        mElevation.setText("");
        mRTEditText.setText("");
        mNumberOfViews.setVisibility(View.GONE);
        mAttributes.clear();
        if (mAttributeRecyclerView != null && mAttributeRecyclerView.getAdapter() != null) {
            mAttributeRecyclerView.getAdapter().notifyDataSetChanged();
            // disable item animations
            mAttributeRecyclerView.setItemAnimator(null);
        }
        // The completion adapter is refreshed, then every token span is removed. Span positions
        // are read again on each pass, so earlier deletions do not shift later ranges.
        if (mCompletionView != null) {
            mCompletionAdapter.notifyDataSetChanged();

            Editable text = mCompletionView.getText();
            if (text != null) {
                for (final ViewSpan span : text.getSpans(0, text.length(), ViewSpan.class)) {
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    // +1 to also remove the span char that represents the span that is in the EditText
                    text.delete(start, end + 1);
                }
            }
        }
        if (mPresetView != null) {
            mPresetView.mContainerView.removeAllViews();
        }

        // Each snippet is reset so no data from the previous object stays on screen.
        for (InfoSnippet snippet : mInfoSnippetManager.mInfoSnippets) {
            snippet.reset();
        }

        // A new comments adapter replaces the old one, so no earlier comment views survive.
        GoogleMapFragment gmf = (GoogleMapFragment) getActivity().getFragmentManager().findFragmentByTag("0");
        mCommentsRecyclerView.setAdapter(new CommentsAdapter(getActivity(), gmf, MyBottomSheetPageBase.this));
        // A recycled comment card drops focus from its edit text, so focus does not stay on a view
        // that is being reused for another comment.
        mCommentsRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                EditText et = ((CommentsAdapter.CommentsCardViewHolder) holder).mCardEditText;
                if (et.hasFocus()) {
                    et.clearFocus();
                }
            }
        }
        );
        // Empties the mileage pages and hides both of its indicators completely.
        if (mViewPager_halfmile != null) {
            ((MileageTextViewPagerAdapter) mViewPager_halfmile.getAdapter()).setList(new ArrayList<CharSequence>());

            mView_pager_halfmile_presence_indicator.setVisibility(View.GONE);
            mView_pager_halfmile_indicator.setVisibility(View.GONE);
        }
        if (mIconLocation != null) {
            mIconLocation.setVisibility(View.GONE);
        }
        if (mIconPickOnMap != null) {
            mIconPickOnMap.setVisibility(View.GONE);
        }
        // Cursors are closed before the reference is dropped; after this no one can reach them.
        closeAllCursors(mBaseFullDetail);
        mBaseFullDetail = null;
        // The photo adapter's bus registration is removed before the adapter is detached from the
        // pager.
        if (mPhotosViewPager.getAdapter() != null) {
            EventBus.getDefault().unregister(mPhotosViewPager.getAdapter());
        }
        mPhotosViewPager.setAdapter(null);
        mPhotosViewPager.setVisibility(View.GONE);
        mStatic_default_photo
                .setVisibility(View.VISIBLE);

        mPhotosViewPagerIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Only EDITING_OBJECT counts as editing. While editing, the sheet cannot collapse, swiping
     * between pages is off, the frame steals touches, and the title and description are writable
     * with hints and the keyboard open. Otherwise they are read-only, hints are cleared, and a
     * long press on the title copies it. The FAB is shown only when not editing and no version
     * override is present.
     */
    public void setMyEditMode(EditState editState) {
        mEditState = editState;
        boolean newModeIsEditing = editState == EditState.EDITING_OBJECT;

        if (mViewPagerRef.get
                () != null) {
            if (newModeIsEditing) {
                //only in editing object detail mode do we disable collapsibility of the bottom sheet
                mViewPagerRef.get().setBottomSheetCollapseable(false);
            } else {
                mViewPagerRef.get().setBottomSheetCollapseable(true);
            }
            // disable swipe for bottom sheet when in edit mode
            if (newModeIsEditing) {
                mViewPagerRef.get().setSwipeDisabled(true);
            } else {
                mViewPagerRef.get().setSwipeDisabled(false);
            }
        }
        if (newModeIsEditing) {
            if (mTsfl != null) {
                mTsfl.setStealTouches(true);
            }
        } else {
            if (mTsfl != null) {
                mTsfl.setStealTouches(false);
            }
        }
        if (mTitle != null) {
            // setReadOnly is applied in both modes, so switching back also locks the title.
            UI.setReadOnly(mTitle, !newModeIsEditing);
            if (newModeIsEditing) {
                mTitle.setHint(getTitleHintId());
                mTitle.setOnLongClickListener(null);

                mTitle.requestFocus();
                Keyboard.open(mTitle);
            } else {
                mTitle.setHint("");
                mTitle.setLongClickable(true);
                // In read mode a long press copies the title text to the clipboard and confirms
                // with a toast.
                mTitle.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text_label", mTitle.getText().toString());
                        clipboard.setPrimaryClip(clipData);

                        Toast.makeText(getActivity(), "Title copied to clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                );
            }
        }

        if (mRTEditText != null) {
            UI.setReadOnly(mRTEditText, !newModeIsEditing);
            if (newModeIsEditing) {
                Keyboard.open(mRTEditText);
                mRTEditText.setHint(getDescriptionHintId());
            } else {
                mRTEditText.setHint("");
            }
        }
        // A null override is treated the same as an absent one.
        if (!newModeIsEditing && (overriddenVersion == null || !overriddenVersion.isPresent
                ())) {
            mViewPagerRef.get()
                    .showFab(true);
        } else {
            mViewPagerRef.get()
                    .showFab(false);
        }

        // The preset view gets the new mode, and a new row listener is set each time the mode
        // changes.
        if (mPresetView != null) {
            mPresetView.setEditMode(mEditState);

            PresetView.OnRowClickListener rowClickListener = new PresetView.OnRowClickListener() {
                @Override
                public void onClick(int presetID) {
                    // Row id -1 is stored as 1; every other id is stored as given. commit writes
                    // synchronously, so updateCheckIcons sees the new value.
                    if (presetID == -1) {
                        SP.getDef().edit().putInt(SP.KEY.SELECTOR_ID, 1
                        ).commit();
                    } else {
                        SP.getDef().edit().putInt(SP.KEY.SELECTOR_ID, presetID
                        ).commit();
                    }

                    mPresetView.updateCheckIcons();
                }
            };
            mPresetView.setOnRowClickListener(rowClickListener);
        }
    }

    /**
     * Null details are ignored; each non-null cursor of the detail is closed.
     */
    private static void closeAllCursors(BaseFullDetail baseFullDetail) {
        if (baseFullDetail != null) {
            if (baseFullDetail.mVersionsCursor != null) {
                baseFullDetail.mVersionsCursor.close();
            }
            if (baseFullDetail.mPhotosCursor != null) {
                baseFullDetail.mPhotosCursor.close();
            }
            if (baseFullDetail.mCommentsCursor != null) {
                baseFullDetail.mCommentsCursor.close();
            }
        }
    }


    /**
     * Builds one label per mileage of the trail chosen under SELECTED_TRAIL (default 3), keeping
     * only entries whose walk_hash is 0. The main track is labelled with the selector's short
     * name, or "Trail" when there is no selector; an extra track uses its own name, or "Alt" when
     * that is empty. Requires mBaseFullDetail to be non-null.
     */
    private void setMileageViewPager() {
        final long selector_id = SP.getDef().getLong("SELECTED_TRAIL",
                3L);

        final ViewPager viewPager_halfmile = (ViewPager) mInflatedView.findViewById(R.id.detail_view_pager_halfmi);
        if (viewPager_halfmile != null) {
            List<CharSequence> hm_list = new ArrayList<>();

            if (mBaseFullDetail.getMileages() != null) {
                for (Mileage m : mBaseFullDetail.getMileages()) {
                    if (m.selector_id == selector_id && (m.walk_hash == 0)) {
                        String track_name;

                        track_name = ((MyBottomSheetViewPager) mViewPagerRef.get()).getSelector() == null ? "Trail"
                                : (!m.isextratrack ? ((MyBottomSheetViewPager) mViewPagerRef.get()).getSelector().shortname
                                : (TextUtils.isEmpty(track_name = m.track_name) ? "Alt" : track_name));


                        // The defaults are a 0.1 threshold and 2 decimals. Town pages use their
                        // sizeMi tag plus 0.5, so 1.5 gives 2.0, and 0 decimals; a town without
                        // that tag keeps 0.1.
                        double milesFromTrailThreshold = 0.1;
                        int decimals = 2;
                        if (this instanceof TownDetailPage) {
                            Optional<Float> tsizeop = TagUtils.getFloatByKey(((FullTownDetail) mBaseFullDetail).mTown.tags, "sizeMi");
                            if (tsizeop.isPresent()) {
                                Float size = tsizeop.get();
                                milesFromTrailThreshold = (size != null ? size : 0) + 0.5;
                            }
                            decimals = 0;
                        }
                        if (!m.isextratrack) {
                            // When WALK_COMPUTED is set, main-track mileages are converted first,
                            // and any mileage that cannot be converted is left out. Extra tracks
                            // are never converted.
                            if (!SP.getDef().getBoolean("WALK_COMPUTED", false)) {
                                String mileage = MileageFormatter.getInstance().toString(
                                        track_name,
                                        m.mileagee5,
                                        m.milesfromtraile5,
                                        m.bearingfromtraile6,
                                        milesFromTrailThreshold,
                                        decimals
                                );
                                hm_list.add(mileage);
                            } else {
                                Optional<Integer> pointMainmileagee5_walk = ComputeWalkMileagesTask.convertMileageForWalk(m.mileagee5);
                                if (pointMainmileagee5_walk.isPresent()) {


                                    String mileage = MileageFormatter.getInstance()
                                            .toString(
                                                    track_name,

                                                    pointMainmileagee5_walk.get(
                                                    ), m.milesfromtraile5, m.bearingfromtraile6, milesFromTrailThreshold, decimals
                                            );
                                    hm_list.add(mileage);
                                }
                            }
                        } else {
                            String mileage = MileageFormatter.getInstance().toString(track_name, m.mileagee5, m.milesfromtraile5, m.bearingfromtraile6, milesFromTrailThreshold, decimals);
                            hm_list.add(mileage);
                        }
                    }
                }
            }
            ((MileageTextViewPagerAdapter) viewPager_halfmile.getAdapter()).setList(hm_list);

            //page indicator

            if (hm_list.size() > 1) {
                // Indicators appear only for two or more labels and are then attached to the
                // pager.
                mView_pager_halfmile_presence_indicator.setVisibility(View.VISIBLE);
                mView_pager_halfmile_indicator.setVisibility(View.VISIBLE);
                mView_pager_halfmile_indicator.setViewPager(mViewPager_halfmile);
            } else {
                mView_pager_halfmile_presence_indicator.setVisibility(View.GONE);
                mView_pager_halfmile_indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starting a new load cancels the previous task, and a cancelled AsyncTask does not run
     * onPostExecute, so only the newest load reaches its callback. The page id and version are
     * copied in onPreExecute on the UI thread, so the worker reads fixed values.
     */
    @Override
    protected final void getBottomSheetDataAsync(OnBottomSheetDataLoadedCallback cb) {

        //cancel a loading task that may still be running
        if (mAsyncLoadingTask == null) {
        } else {
            mAsyncLoadingTask.cancel(true);
        }

        mAsyncLoadingTask = new
                AsyncTask<Void, Void, BottomSheetDataWithLoading>() {

                    private long id;
                    private Optional<Long> overriddenVersion;

                    @Override
                    protected final void onPreExecute() {
                        // do this on UI thread, since asynctask is created from UI thread
                        id = displayedId();
                        overriddenVersion = MyBottomSheetPageBase.this.overriddenVersion;
                    }

                    //main task background work (Worker Thread)
                    @Override
                    protected final BottomSheetDataWithLoading doInBackground(Void... params) {
                        BaseFullDetail loadedSuccessfully;
                        // A page type other than POINT, TOWN or TRACK makes the load throw.
                        if (getPageType() == DetailTypeEnum.POINT) {
                            loadedSuccessfully = (new FullPointLoaderTask().loadInBackground(id, overriddenVersion));
                        } else if (getPageType() == DetailTypeEnum.TOWN) {
                            loadedSuccessfully = (new FullTownLoaderTask().loadInBackground(id, overriddenVersion));
                        } else if (getPageType() == DetailTypeEnum.TRACK) {
                            loadedSuccessfully = (new FullTrackLoaderTask().loadInBackground(id, overriddenVersion));
                        } else throw new IllegalStateException("");
                        return loadedSuccessfully;
                    }

                    // onPostExecute is used back on UI thread

                    @Override
                    protected final void onPostExecute(BottomSheetDataWithLoading result) {
                        // The reference is cleared before the callback runs, so a load started
                        // from inside the callback does not cancel a finished task.
                        mAsyncLoadingTask = null;
                        cb.onDataLoaded(result);
                    }


                    @Override
                    protected final void onCancelled
                            () {
                    }
                };

        mAsyncLoadingTask.execute();
    }

    /**
     * Does nothing when the page view is not inside an activity.
     */
    protected final void startActivity(Intent shareIntent) {
        Activity act = getActivity();
        if (act != null) {
            act.startActivity(shareIntent);
        }
    }

    /**
     * Walks the wrapper chain from the view's context down to its base contexts. For example, a
     * ContextThemeWrapper around an activity returns that activity; a chain with no activity
     * returns null.
     */
    protected final Activity getActivity() {
        Context context = mInflatedView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A transition for another object id is ignored; one without an id applies to any page. Only
     * non-empty names and descriptions and a non-zero elevation are copied, and the elevation is
     * shown in feet.
     */
    public void setUIFromTransition(ScreenTransition st) {

        if (st.mObject_id.isPresent() && st.mObject_id.get() != mId) {
            return;
        }

        OptionalKnownDetailData data = st.mOptionalKnownDetailData;
        if (data != null) {
            if (!TextUtils.isEmpty(data.name)) {
                mTitle.setText(data.name);
            }
            if (data.elevme2 != 0) {
                String elev = Coordinates.eleme2ToFeet(data.elevme2);
                mElevation.setText(elev);
            }
            if (!TextUtils.isEmpty(data.description)) {
                mRTEditText.setText(data.description);
            }
        }

    }

    /**
     * Runs the base page's load again for the current id.
     */
    public final void reload() {
        load();
    }

    /**
     * Delivered on the main thread; the page reloads only when the synced object has both this
     * page's type and its id.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public
    void onEvent(EventObjectDownSynced ev) {
        if (ev.mType == getPageType()) {
            if (ev.mId == mId) {
                load();
            }
        }
    }

    /**
     * Turns on fading. When the attached pager has more than one page, it also draws the indicator
     * at full alpha and schedules the fade after the indicator's delay.
     */
    public final void ticklePhotosIndicator() {
        if (mPhotosViewPagerIndicator != null) {
            mPhotosViewPagerIndicator.setFades(true);
            // show the indicator fully, then let it fade out again
            if (mPhotosViewPagerIndicator.mViewPager != null
                    && mPhotosViewPagerIndicator.mViewPager.getAdapter() != null
                    && mPhotosViewPagerIndicator.mViewPager.getAdapter().getCount() > 1) {
                mPhotosViewPagerIndicator.mPaint.setAlpha(255);
                mPhotosViewPagerIndicator.invalidate();
                mPhotosViewPagerIndicator.postDelayed(mPhotosViewPagerIndicator.mFadeRunnable,
                        mPhotosViewPagerIndicator.mFadeDelay);
            }
        }
    }

}
