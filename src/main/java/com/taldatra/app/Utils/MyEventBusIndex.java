/*
 * Maps each subscriber class to a fixed list of its event handler methods, so that EventBus can
 * register those classes from this table instead of scanning them by reflection. A static
 * initializer fills one shared map through putIndex once, when the class is first loaded. After
 * that the map is only read, through getSubscriberInfo, which EventBus calls with a class it is
 * registering. Each handler entry pairs a method name with the event type it takes and, where
 * given, a delivery thread, a priority and a sticky flag. The table must stay in step with the
 * handler methods the listed classes actually declare.
 */
package com.taldatra.app.Utils;

import co.com.zenretia.custombottomsheetbehavior.lib.appbar.EventMergedAppBarVisibility;
import co.com.zenretia.custombottomsheetbehavior.lib.appbar.EventScrollAppBarVisibility;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetViewPager;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.API;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetPosition;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetState;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventMapCameraState;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventViewPagerPageSelected;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventViewPagerScrollStateChanged;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.MapViewWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.ViewPagerContentRefresher;
import co.com.zenretia.custombottomsheetbehavior.lib.views.MergedAppBarLayout;
import co.com.zenretia.custombottomsheetbehavior.lib.views.MergedFloatingActionButton;
import co.com.zenretia.custombottomsheetbehavior.lib.views.ScrollAppBarLayout;

import com.taldatra.app.activity.FragmentSwitchingActivity;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.PhotoPagerCursorAdapter;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.adapters.detailviews.MyBottomSheetViewPager;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.adapters.navdrawer.NavDrawerListAdapter;
import com.taldatra.app.adapters.offlinemaps.ExpandableOfflineTilesAdapter;
import com.taldatra.app.fragments.DelayedEventFragment;
import com.taldatra.app.fragments.DetailPhotoFragment;
import com.taldatra.app.fragments.DetailUserFragment;
import com.taldatra.app.fragments.ElevProfileFragment;
import com.taldatra.app.fragments.FeedFragment;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.HelpFragment;
import com.taldatra.app.fragments.LeaderboardFragment;
import com.taldatra.app.fragments.OfflineTilesFragment;
import com.taldatra.app.fragments.PhotoMetadataEditFragment;
import com.taldatra.app.fragments.SearchViewFragment;
import com.taldatra.app.fragments.SettingsFragment;
import com.taldatra.app.fragments.TreeFragment;
import com.taldatra.app.fragments.handlers.VersionsHandler;
import com.taldatra.app.fragments.resupply.OrdersFragment;
import com.taldatra.app.fragments.resupply.ResupplyCartFragment;
import com.taldatra.app.fragments.resupply.ResupplyCollectionsFragment;
import com.taldatra.app.fragments.resupply.ResupplyOrderFragment;
import com.taldatra.app.fragments.resupply.ResupplyProductListFragment;
import com.taldatra.app.intro.FragmentTrailPicker;
import com.taldatra.app.intro.IntroActivity;
import com.taldatra.app.intro.SubTypePagerAdapter;
import com.taldatra.app.intro.TrailsPagerAdapter;
import com.taldatra.app.mapping.markers.MarkerContainer;
import com.taldatra.app.services.download.services.DownloadTask;
import com.taldatra.app.services.location.GpsState;
import com.taldatra.app.util.Events.EventAddOrUpdatePointMarker;
import com.taldatra.app.util.Events.EventAddOrUpdateTownMarker;
import com.taldatra.app.util.Events.EventAddPoint;
import com.taldatra.app.util.Events.EventAddPointAt;
import com.taldatra.app.util.Events.EventAddVariantToCart;
import com.taldatra.app.util.Events.EventAnimationFinished;
import com.taldatra.app.util.Events.EventBottomSheetViewPagerScrollState;
import com.taldatra.app.util.Events.EventCancelAllMapDownloads;
import com.taldatra.app.util.Events.EventClickMapLayers;
import com.taldatra.app.util.Events.EventClickedAddComment;
import com.taldatra.app.util.Events.EventCollectionClicked;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.Events.EventDumpHelp;
import com.taldatra.app.util.Events.EventEtaDatePicked;
import com.taldatra.app.util.Events.EventForceFabToState;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.Events.EventInvalidateCurrentTiles;
import com.taldatra.app.util.Events.EventInvalidateOptionsMenu;
import com.taldatra.app.util.Events.EventInventoryReceived;
import com.taldatra.app.util.Events.EventLaunchBrowser;
import com.taldatra.app.util.Events.EventMinutelyTimer;
import com.taldatra.app.util.Events.EventObjectDownSynced;
import com.taldatra.app.util.Events.EventPdfNextPage;
import com.taldatra.app.util.Events.EventPdfPreviousPage;
import com.taldatra.app.util.Events.EventPhotoMetaEditReload;
import com.taldatra.app.util.Events.EventProductClicked;
import com.taldatra.app.util.Events.EventPurchaseComplete;
import com.taldatra.app.util.Events.EventRefreshMapPoints;
import com.taldatra.app.util.Events.EventRefreshMapTracks;
import com.taldatra.app.util.Events.EventRefreshVersionsPopup;
import com.taldatra.app.util.Events.EventReloadCart;
import com.taldatra.app.util.Events.EventReloadCollections;
import com.taldatra.app.util.Events.EventReloadFeed;
import com.taldatra.app.util.Events.EventReloadMapOrdering;
import com.taldatra.app.util.Events.EventReloadPointsUponSyncAdapter;
import com.taldatra.app.util.Events.EventReloadProducts;
import com.taldatra.app.util.Events.EventResetMapWithNewTrail;
import com.taldatra.app.util.Events.EventSaveResourcesableSucceeded;
import com.taldatra.app.util.Events.EventScrollElevToMe;
import com.taldatra.app.util.Events.EventScrollFeedToPosition;
import com.taldatra.app.util.Events.EventScrollList;
import com.taldatra.app.util.Events.EventScrollListAndShow;
import com.taldatra.app.util.Events.EventSearch;
import com.taldatra.app.util.Events.EventSearchResultClicked;
import com.taldatra.app.util.Events.EventSearchSuggestionClicked;
import com.taldatra.app.util.Events.EventShippingIdClicked;
import com.taldatra.app.util.Events.EventShippingLoaded;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowOnElevProfile;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.Events.EventShowPointSunriseSunset;
import com.taldatra.app.util.Events.EventShowPointWeather;
import com.taldatra.app.util.Events.EventShowProfilePhotoPicker;
import com.taldatra.app.util.Events.EventSyncFailureNetwork;
import com.taldatra.app.util.Events.EventSyncSuccess;
import com.taldatra.app.util.Events.EventTrySilentSignin;
import com.taldatra.app.util.Events.EventUpdatePointProxyId;
import com.taldatra.app.widgets.map.MyMapViewWithLoading;
import com.taldatra.app.widgets.views.TickPlusFab;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the EventBus index lookup contract, so it takes effect only once an instance is added
 * to an EventBus builder; every instance reads the same static map.
 */
public final class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, holding one SubscriberInfo per class, so a lookup for a
     * subclass or superclass of a listed class does not match another class's entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Built inside the static block, so the map is complete before any instance can answer a
        // lookup; HashMap is unsynchronized, and nothing writes to it after this block finishes.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument on every entry lets EventBus go on to superclasses as well, so
        // inherited handlers are still found; entries given with only a thread mode use priority 0
        // and are not sticky, and no entry sets a priority other than 0.
        putIndex(new SimpleSubscriberInfo(PhotoMetadataEditFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventPhotoMetaEditReload.class, ThreadMode.MAIN),
        }));

        // EventScrollList has no thread mode, so it gets the default POSTING mode: its handler
        // runs on whichever thread posts the event, possibly a background one, unlike the MAIN
        // handler above it.
        putIndex(new SimpleSubscriberInfo(TreeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventForceReloadFragment.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventScrollList.class),
        }));

        // A MAIN handler runs at once when the event is posted on the Android main thread, and is
        // queued to the main thread when posted from any other thread.
        putIndex(new SimpleSubscriberInfo(VersionsHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRefreshVersionsPopup.class, ThreadMode.MAIN),
        }));

        // These six handlers share the method name onEvent and are told apart only by their
        // parameter type, so each event class here must match exactly one declared overload on the
        // fragment.
        putIndex(new SimpleSubscriberInfo(ResupplyOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEtaDatePicked.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShippingLoaded.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShippingIdClicked.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventCollectionClicked.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventProductClicked.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventAddVariantToCart.class, ThreadMode.MAIN),
        }));

        // All three handlers are sticky, so when an instance registers, EventBus at once hands it
        // the latest EventMapCameraState, EventViewPagerScrollStateChanged and
        // EventBottomSheetState sent with postSticky, if any, before any newer event arrives.
        putIndex(new SimpleSubscriberInfo(ViewPagerContentRefresher.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventMapCameraState.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventViewPagerScrollStateChanged.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventBottomSheetState.class, ThreadMode.MAIN, 0, true),
        }));

        // Takes EventBottomSheetState without the sticky flag, so unlike ViewPagerContentRefresher
        // and MapViewWithLoading it sees only states posted after it registers, even when the last
        // one was posted sticky.
        putIndex(new SimpleSubscriberInfo(API.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBottomSheetState.class, ThreadMode.MAIN),
        }));

        // MarkerContainer and GoogleMapFragment both listen for EventReloadPointsUponSyncAdapter,
        // so one post reaches every registered subscriber of that type, and with equal priorities
        // neither is ranked ahead of the other.
        putIndex(new SimpleSubscriberInfo(MarkerContainer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventReloadPointsUponSyncAdapter.class, ThreadMode.MAIN),
        }));

        // OrdersFragment and ResupplyCartFragment take the same EventReloadCart on the main
        // thread, so one post refreshes both when both are registered.
        putIndex(new SimpleSubscriberInfo(OrdersFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventReloadCart.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SettingsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventShowProfilePhotoPicker.class, ThreadMode.MAIN),
        }));

        // EventBottomSheetPosition is sticky here and in TickPlusFab, so a button registered after
        // the sheet has moved starts from the last posted position rather than waiting for the
        // next move.
        putIndex(new SimpleSubscriberInfo(MergedFloatingActionButton.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBottomSheetPosition.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventForceFabToState.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(MergedAppBarLayout.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventMergedAppBarVisibility.class, ThreadMode.MAIN, 0, true),
        }));

        // EventPurchaseComplete has no thread mode here or in DownloadTask, so both handlers run
        // on the poster's thread; a post from a background thread reaches this fragment off the
        // main thread.
        putIndex(new SimpleSubscriberInfo(OfflineTilesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventPurchaseComplete.class),
        }));

        putIndex(new SimpleSubscriberInfo(TickPlusFab.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBottomSheetViewPagerScrollState.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventBottomSheetPosition.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(FragmentTrailPicker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventForceReloadFragment.class, ThreadMode.MAIN),
        }));

        // TrailsPagerAdapter and SubTypePagerAdapter both take EventInventoryReceived as sticky,
        // so an adapter built after the inventory arrived still receives the last posted inventory
        // event when it registers.
        putIndex(new SimpleSubscriberInfo(TrailsPagerAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventInventoryReceived.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(CommentsAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventSaveResourcesableSucceeded.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ResupplyProductListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventReloadProducts.class, ThreadMode.MAIN),
        }));

        // EventAnimationFinished is also taken by MainActivity, and both handlers run on the main
        // thread when the event is posted while both are registered.
        putIndex(new SimpleSubscriberInfo(DelayedEventFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventAnimationFinished.class, ThreadMode.MAIN),
        }));

        // The handler name onEventMainThread differs from the rest and must match the method this
        // class declares. Worked case: EventDetailUserReloadUser is sticky here but not in
        // MainActivity, so after postSticky both registered receivers get it, but a
        // DetailUserFragment registering later still gets it replayed while a later MainActivity
        // does not.
        putIndex(new SimpleSubscriberInfo(DetailUserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", EventForceReloadFragment.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventDetailUserReloadUser.class, ThreadMode.MAIN, 0, true),
        }));

        // EventMinutelyTimer has no thread mode for every class that takes it (here,
        // LeaderboardFragment, MyMapViewWithLoading and FeedFragment), so each handler runs on the
        // thread that posts the tick.
        putIndex(new SimpleSubscriberInfo(NavDrawerListAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventMinutelyTimer.class),
        }));

        // Ten handlers. GpsState is sticky, so the activity gets the last posted GPS state as soon
        // as it registers. EventInvalidateOptionsMenu and EventScrollListAndShow have no thread
        // mode and run on the posting thread, so work on views there depends on who posts them.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventTrySilentSignin.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventLaunchBrowser.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventCrouton.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventAnimationFinished.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GpsState.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", EventAddPoint.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventInvalidateOptionsMenu.class),
            new SubscriberMethodInfo("onEvent", EventScrollListAndShow.class),
            new SubscriberMethodInfo("onEvent", EventDetailReload.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventDetailUserReloadUser.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MapViewWithLoading.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBottomSheetState.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(LeaderboardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventMinutelyTimer.class),
        }));

        // EventSearch is also handled by GoogleMapFragment, so one search post reaches both when
        // both are registered.
        putIndex(new SimpleSubscriberInfo(SearchViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventSearchSuggestionClicked.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventSearch.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ScrollAppBarLayout.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventScrollAppBarVisibility.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(DownloadTask.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventPurchaseComplete.class),
        }));

        // BottomSheetViewPager and BottomSheetViewPagerWithLoading take EventViewPagerPageSelected
        // non-sticky, so they only see page selections posted after they register.
        putIndex(new SimpleSubscriberInfo(BottomSheetViewPager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventViewPagerPageSelected.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventBottomSheetState.class, ThreadMode.MAIN),
        }));

        // Takes EventCrouton as sticky, like MainActivity, so the last sticky crouton reaches each
        // of the two activities when it registers, until that sticky event is removed.
        putIndex(new SimpleSubscriberInfo(IntroActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventCrouton.class, ThreadMode.MAIN, 0, true),
        }));

        // Eight handlers. All but EventMinutelyTimer are moved to the main thread, and
        // EventShowOnMap and EventRefreshMapTracks are also delivered to other classes in this
        // table.
        putIndex(new SimpleSubscriberInfo(MyMapViewWithLoading.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventUpdatePointProxyId.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShowOnMap.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventResetMapWithNewTrail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventMinutelyTimer.class),
            new SubscriberMethodInfo("onEvent", EventRefreshMapTracks.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventRefreshMapPoints.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventAddOrUpdatePointMarker.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventAddOrUpdateTownMarker.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ResupplyCollectionsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventReloadCollections.class, ThreadMode.MAIN),
        }));

        // EventPdfPreviousPage and EventPdfNextPage are taken only by this adapter, always on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(PhotoPagerCursorAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventPdfPreviousPage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventPdfNextPage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SubTypePagerAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventInventoryReceived.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(BottomSheetViewPagerWithLoading.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventViewPagerPageSelected.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DetailPhotoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventSaveResourcesableSucceeded.class, ThreadMode.MAIN),
        }));

        // EventRefreshMapTracks is shared with MyMapViewWithLoading. Only EventScrollElevToMe is
        // sticky, so the last posted scroll request is replayed when the fragment registers.
        putIndex(new SimpleSubscriberInfo(ElevProfileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRefreshMapTracks.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShowOnElevProfile.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventScrollElevToMe.class, ThreadMode.MAIN, 0, true),
        }));

        // EventCancelAllMapDownloads has no thread mode, so the adapter's handler runs on the
        // posting thread.
        putIndex(new SimpleSubscriberInfo(ExpandableOfflineTilesAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventCancelAllMapDownloads.class),
        }));

        // Keyed by the base page class. Because lookup is by exact class, a page subclass does not
        // hit this entry itself; its inherited handler is found when EventBus moves on to this
        // superclass.
        putIndex(new SimpleSubscriberInfo(MyBottomSheetPageBase.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventObjectDownSynced.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HelpFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventDumpHelp.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ResupplyCartFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventReloadCart.class, ThreadMode.MAIN),
        }));

        // EventShowOnMap is shared with MyMapViewWithLoading and EventShowOnElevProfile with
        // ElevProfileFragment, so a single post of either reaches the activity and that receiver,
        // all on the main thread.
        putIndex(new SimpleSubscriberInfo(FragmentSwitchingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventShowOnMap.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShowOnElevProfile.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShowFragment.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MyBottomSheetViewPager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBottomSheetState.class, ThreadMode.MAIN),
        }));

        // Four of these five handlers have no thread mode, so EventSyncSuccess and
        // EventSyncFailureNetwork posted from a background sync run on that thread; only
        // EventReloadFeed is moved to the main thread.
        putIndex(new SimpleSubscriberInfo(FeedFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventMinutelyTimer.class),
            new SubscriberMethodInfo("onEvent", EventReloadFeed.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventScrollFeedToPosition.class),
            new SubscriberMethodInfo("onEvent", EventSyncSuccess.class),
            new SubscriberMethodInfo("onEvent", EventSyncFailureNetwork.class),
        }));

        // Eleven MAIN handlers. EventSaveResourcesableSucceeded is also taken by CommentsAdapter
        // and DetailPhotoFragment, so one post updates all three receivers that are registered at
        // the time.
        putIndex(new SimpleSubscriberInfo(GoogleMapFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventClickMapLayers.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventReloadMapOrdering.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventInvalidateCurrentTiles.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventClickedAddComment.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShowPointSunriseSunset.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventShowPointWeather.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventAddPointAt.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventSearch.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventSearchResultClicked.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventSaveResourcesableSucceeded.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventReloadPointsUponSyncAdapter.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Stores one entry under the class the info reports. A second call for the same class would
     * replace the first, so each class must be added only once, as each one is here.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this with a class it is registering, or a superclass it walks up to. For
     * example, MainActivity.class yields the ten-handler entry, while an unlisted class yields
     * null, and EventBus then finds that class's handlers by reflection instead.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return exactly what the map lookup gave, so the result is the stored entry
        // or null.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
