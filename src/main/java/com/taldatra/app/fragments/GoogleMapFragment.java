/*
 * Shows a map alongside a bottom-sheet pager of point, town and track detail pages, and keeps the
 * two in step with shared preferences and event-bus events. onCreateView inflates the layout and
 * starts the map view; onActivityCreated then builds the pager, the edit and versions handlers and
 * MyAPI, which wraps map, pager and edit handler. It also starts loader 4, whose DetailObjectOrder
 * result is pushed into the pager. Preference changes and events re-run that loader, change marker
 * visibility for the filters, or move and redraw the user's own marker. A picked photo is attached
 * to the page that was selected when the picker opened, and is validated, thumbnailed and saved in
 * the background.
 */
package com.taldatra.app.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;
import co.com.zenretia.custombottomsheetbehavior.lib.views.MergedAppBarLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.impl.MutablePair;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.activity.backstack.OptionalKnownDetailData;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.detailviews.MyAPI;
import com.taldatra.app.adapters.detailviews.MyAPIIf;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.adapters.detailviews.MyBottomSheetViewPager;
import com.taldatra.app.adapters.detailviews.MyBottomSheetViewPagerAdapter;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter2;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapterMap;
import com.taldatra.app.adapters.search.MapSuggestionsAdapter;
import com.taldatra.app.asynctasks.SaveFlagTask;
import com.taldatra.app.asynctasks.SaveFlagTaskIf;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.fragments.dialogs.MapLayersDialog;
import com.taldatra.app.fragments.dialogs.PointSunriseSunsetDialog;
import com.taldatra.app.fragments.dialogs.PointWeatherDialog;
import com.taldatra.app.fragments.handlers.EditHandler;
import com.taldatra.app.fragments.handlers.EditHandlingFragment;
import com.taldatra.app.fragments.handlers.VersionsHandler;
import com.taldatra.app.fragments.handlers.VersionsHandlingFragment;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.loaders.BaseFullDetail;
import com.taldatra.app.loaders.DetailObjectOrder;
import com.taldatra.app.loaders.DetailObjectOrderItem;
import com.taldatra.app.loaders.DetailObjectOrderLoader;
import com.taldatra.app.loaders.FullPointDetail;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.mapping.markers.GoogleMapMarker;
import com.taldatra.app.mapping.tiles.CustomCombinedProvider;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.mapping.tiles.TileDataSource;
import com.taldatra.app.services.download.error.CorruptedDataException;
import com.taldatra.app.services.download.error.LogInToWifiException;
import com.taldatra.app.services.download.error.NetworkTimeoutException;
import com.taldatra.app.services.download.error.NoMemoryException;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventAddPointAt;
import com.taldatra.app.util.Events.EventClickMapLayers;
import com.taldatra.app.util.Events.EventClickedAddComment;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventInvalidateCurrentTiles;
import com.taldatra.app.util.Events.EventReloadMapOrdering;
import com.taldatra.app.util.Events.EventReloadPointsUponSyncAdapter;
import com.taldatra.app.util.Events.EventSaveResourcesableSucceeded;
import com.taldatra.app.util.Events.EventSearch;
import com.taldatra.app.util.Events.EventSearchResultClicked;
import com.taldatra.app.util.Events.EventShowPointSunriseSunset;
import com.taldatra.app.util.Events.EventShowPointWeather;
import com.taldatra.app.util.ExifUtil;
import com.taldatra.app.util.PrivilegeManager;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Timezone.TimeZoneMapper;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.util.pictures.ProfilePictures;
import com.taldatra.app.widgets.map.MyMapViewWithLoading;
import com.taldatra.app.widgets.materialsearchview.MaterialSearchView;
import com.taldatra.app.widgets.views.TickPlusFab;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.IdVersion;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.Track;
import com.taldatra.hamp.type.VoteType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoogleMapFragment extends PhotoPickerFragment<DetailObjectOrder> implements
		LoaderManager.LoaderCallbacks<DetailObjectOrder>,
		LocationSource,
		LocationSource.OnLocationChangedListener,
		SaveFlagTaskIf,
		IfBaseFragment,
		IfFilteringFragment,
		EditHandlingFragment,
		VersionsHandlingFragment
{

	// live data stuff
	private LocationSource.OnLocationChangedListener myLocationListener = null;
	/**
	 * Running tile re-download task. While it is non-null, further EventInvalidateCurrentTiles
	 * events are ignored; onPostExecute sets it back to null so a later event can start a new run.
	 */
	private AsyncTask<Void, Void, Void> invalidateCurrentTilesTask = null;
	
    /**
     * Found in onCreateView inside the inflated layout. It is also handed to MyAPI and to the map
     * layers dialog, and its added-markers map is what every filter branch of the preference
     * listener walks.
     */
    public MyMapViewWithLoading mMapView;

    /**
     * Root view from super.onCreateView. getView is overridden to return it, so every findViewById
     * in this class searches this tree. It stays null when inflation fails.
     */
    private View mOriginalMapView;
    /**
     * Created near the end of onActivityCreated. Most handlers dereference it without a null
     * check, so they rely on onActivityCreated having already run.
     */
    public MyAPI mApi;
    protected EditHandler mEditHandler;
    protected boolean mIsReset = true;
    
    private SharedPreferences.OnSharedPreferenceChangeListener mSPListener;
    
	/**
	 * Flag-save tasks registered through SaveFlagTaskIf; only the add and remove methods below
	 * touch this list.
	 */
	private List<SaveFlagTask> mSaveFlagTaskQueue = new ArrayList<SaveFlagTask>();
    /**
     * Last flag value per resource id, then per VoteType value. Inner maps are created on first
     * use.
     */
    private Map<Long, Map<Integer, Boolean> > mCurrentFlags = new HashMap<Long, Map<Integer, Boolean>>();

    /**
     * Object that a picked photo will be attached to. It is set when the picker opens and written
     * to the instance state, so a result that arrives after the activity is recreated still
     * reaches the right object.
     */
    private long mPhotoPickerTargetId;
    private DetailTypeEnum mPhotoPickerType;
    
	/**
	 * Google Searchview
	 */
	MaterialSearchView mSearchView = null;
	/**
	 * Dimming view behind the search view. onEvent(EventSearch) slides it up from one screen
	 * height below, and hideSearchBackdrop slides it back down.
	 */
	View mSearchBackdrop;

	@Override public final MyAPIIf getApi() {
		return mApi;
	}
	
	/**
	 * Put into tick mode while DETAIL_EDIT_STATE is EDITING_REPORT and plus mode otherwise, by the
	 * preference listener.
	 */
	private TickPlusFab mTickPlusFab;
	
	
	
    /**
     * Applies a finished DetailObjectOrder to the pager: order list into the adapter, then tracks,
     * towns and selector into the pager. Unless the bottom sheet state is 6, it scrolls to the
     * object stored under DETAIL_ID and DETAIL_TYPE, with no specific version. It then re-applies
     * the edit mode, so the newly bound pages follow DETAIL_EDIT_STATE.
     */
    @Override
	public final void onLoadFinishedAfterDrawerClose(
			android.content.Loader<DetailObjectOrder> loader, DetailObjectOrder arg) {
		DetailObjectOrder newOrder = arg;

		MyBottomSheetViewPager bsvp = (MyBottomSheetViewPager)getView().findViewById(R.id.google_map_fragment_main_content);
		MyBottomSheetViewPagerAdapter adapter = (MyBottomSheetViewPagerAdapter)bsvp.getAdapter();
		adapter.setOrderList( newOrder.mOrderList );
		bsvp.setAllTracks(newOrder.mAllTracks);
		bsvp.setAllTowns(newOrder.mAllTowns);
		bsvp.setSelector(newOrder.mSelector);

		if( mApi.getBottomSheetState() != 6 ) {
			final long what = getActiveID();
			final DetailTypeEnum which = getActiveType();
			bsvp.scrollToIdVersion( what, Optional.<Long>absent(), which );
		}

        mEditHandler.setEditMode();
	}
	
	
	/**
	 * Makes the scroll toolbar the activity's support action bar, with the refresh/share/browser
	 * menu, an empty title and an up arrow. It does nothing before the view exists or when the
	 * layout has no such toolbar.
	 */
	@Override
	public final void prepareActionBar() {
		if( getView() != null ) {
			final Toolbar toolbar = (Toolbar) getView().findViewById(R.id.scroll_toolbar);
			if (toolbar != null) {
				// Clearing first keeps repeated calls from stacking a second copy of the same menu
				// items.
				toolbar.getMenu().clear();
				toolbar.inflateMenu(R.menu.refresh_share_browser);
				toolbar.setTitle("");
				((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
				((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}
	
	@Override
	public final int titleResourceId() {
		return R.string.title_fragment_map;
	}
	@Override
	public final int layoutResourceId() {
		return R.layout.fragment_google_map;
	}
	@Override
	public final int backgroundColor() {
		return R.color.ui_item_background;
	}
	@Override
	public final int toolbarBackgroundColor() {
		return R.color.primary_dark;
	}


	/**
	 * Wires everything that needs the inflated view. The order matters: MyAPI needs mMapView from
	 * onCreateView, the pager with its adapter, and the edit handler, all created above it. The
	 * loader is started only after mApi exists, because its result handler uses mApi. Event-bus
	 * registration comes last, once every field an event handler touches has been set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored only when the fragment is recreated. Otherwise the fields keep their defaults
		// until the picker is opened.
		if (savedInstanceState != null) {
			mPhotoPickerTargetId = savedInstanceState.getLong("photoPickerTargetId");
			mPhotoPickerType = (DetailTypeEnum) savedInstanceState.getSerializable("photoPickerType");
		}

		/* Google Searchview */
		mSearchView = (MaterialSearchView) getView().findViewById(R.id.search_view);
		mSearchBackdrop = getView().findViewById(R.id.search_backdrop);

		mTickPlusFab = (TickPlusFab) getView().findViewById(R.id.tick_plus_fab);



		
		// Dispatches on the changed key and recomputes from the current preference values, not
		// from any passed value. The filter branches form one if-else chain. The location and
		// image keys are separate ifs, checked after that chain.
		mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
	   		@SuppressWarnings("deprecation")
	   		@Override
	   		public final void onSharedPreferenceChanged(
	   				final SharedPreferences sharedPreferences, final String key) {
	   			// Changing the selected trail drops the current selection and then forces loader 4
	   			// to rebuild the order list.
	   			if( key.equals("SELECTED_TRAIL") ) {
	   	    		// specialized to change current query
	   				mApi.clearSelection();
	   				restartLoader();
	   			}
	   			else if( key.equals("DETAIL_EDIT_STATE") ) {
	   				mEditHandler.setEditMode();

					// Reads the stored edit state back. EDITING_REPORT switches the FAB to tick
					// mode and every other state switches it back.
					if(EditState.findByValue(SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING)) == EditState.EDITING_REPORT) {
						mTickPlusFab.setTickMode(true);
					} else {
						mTickPlusFab.setTickMode(false);
					}
	   			}
				else if( key.equals("ACTIVE_CAB_MODE") ) {
					// nothing to update for the action mode
	   			}
				else if(key.equals("FILTER_TOWNS_ON_OFF")) {
					// Collects the ids of all town markers, which are POINT markers with the town
					// flag. It shows them all when FILTER_TOWNS_ON_OFF is true (the default) and
					// hides them all otherwise. The first list passed to bulkChangeVisibility
					// holds ids to show and the second ids to hide.
					ArrayList<Long> toChange = new ArrayList<>();
					for(Map.Entry m : mMapView.getAddedMarkers().entrySet()) {
						GoogleMapMarker myMarker = (GoogleMapMarker)m.getValue();
						if(myMarker.mDatatype == Datatype.POINT && myMarker.mIsTownMarker) {
							toChange.add(myMarker.mId);
						}
					}
					if(SP.getDef().getBoolean("FILTER_TOWNS_ON_OFF", true)) {
						mMapView.getExtendedMap().bulkChangeVisibility(toChange, new ArrayList<Long>());
					} else {
						mMapView.getExtendedMap().bulkChangeVisibility(new ArrayList<Long>(), toChange);
					}
				}
				else if(key.equals("FILTER_POINTS_ON_OFF")) {
					// With points off, every non-town point marker is hidden. With points on, only
					// markers that pass the custom filter are shown, and the rest are left
					// unchanged. With no active filter every marker passes. Otherwise a marker
					// passes when one of its attributes, hashed positive for true and negative for
					// false, is in the active set. Example: a marker with (A,false) and active set
					// {A positive} checks A's negative hash, finds no match and is not shown.
					ArrayList<Long> toChange = new ArrayList<>();
					boolean pointsOn = SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true);
					boolean shouldShowPoint = false;
					Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();
					for(Map.Entry m : mMapView.getAddedMarkers().entrySet()) {
						GoogleMapMarker myMarker = (GoogleMapMarker)m.getValue();
						if(myMarker.mDatatype == Datatype.POINT && !myMarker.mIsTownMarker) {
							// point
							if(!pointsOn) {
								toChange.add(myMarker.mId);
								continue;
							}

							// custom filters apply, if any
							if(pointsOn) {
								shouldShowPoint = tagList.isEmpty();
								for(Pair<Attribute, Boolean> attributeBooleanPair : myMarker.mAttributeSet) {
									if(tagList.contains(attributeBooleanPair.second ? attributeBooleanPair.first.mHashCodePositive : attributeBooleanPair.first.mHashCodeNegative)) {
										shouldShowPoint = true;
										break;
									}
								}
								if(shouldShowPoint) {
									toChange.add(myMarker.mId);
								}
							}

						}
					}
					if(pointsOn) {
						mMapView.getExtendedMap().bulkChangeVisibility(toChange, new ArrayList<Long>());
					} else {
						mMapView.getExtendedMap().bulkChangeVisibility(new ArrayList<Long>(), toChange);
					}
				}
				else if (key.equals("FILTER_USERS_ON_OFF")) {
					// User markers are switched as one group, independent of the point and town
					// filters.
					ArrayList<Long> toChange = new ArrayList<>();
					for (Map.Entry m : mMapView.getAddedMarkers().entrySet()) {
						GoogleMapMarker myMarker = (GoogleMapMarker) m.getValue();
						if (myMarker.mDatatype == Datatype.USER) {
							toChange.add( myMarker.mId );
						}
					}

					boolean usersOn = SP.getDef().getBoolean("FILTER_USERS_ON_OFF", true);
					if(usersOn) {
						mMapView.getExtendedMap().bulkChangeVisibility(toChange, new ArrayList<Long>());
					} else {
						mMapView.getExtendedMap().bulkChangeVisibility(new ArrayList<Long>(), toChange);
					}

					// Turning users off also resets MAP_TRACKS_FOR_USER_ID to 0.
					if(!usersOn) {
						SP.getDef().edit().putLong("MAP_TRACKS_FOR_USER_ID", 0).apply();
					}
				}
				else if(key.equals("CUSTOM_ATTRIBUTE_FILTERS")) {
					// Icons are refreshed for the new filter set before visibility is recomputed.
					Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();

					mMapView.getExtendedMap().bulkRefreshIconsWithFilter(tagList);

					List<Long> toHide = new ArrayList<>();
					List<Long> toShow = new ArrayList<>();
					// With no active filter and points enabled, every non-town marker in the map
					// is shown and nothing is hidden. With points disabled, nothing changes in
					// this case.
					if(tagList.isEmpty()) {
						if(SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true)) {
							for(Map.Entry m : mMapView.getAddedMarkers().entrySet()) {
								GoogleMapMarker myMarker = (GoogleMapMarker)m.getValue();
								if(!myMarker.mIsTownMarker) {
									toShow.add(myMarker.mId);
								}
							}
						}
					}
					else {
						// With active filters, each non-town point marker lands in exactly one of
						// the two lists. It is shown only when points are enabled and one
						// attribute matches, so with points disabled all of them are hidden.
						boolean shouldShowPoint;
						for(Map.Entry m : mMapView.getAddedMarkers().entrySet()) {
							GoogleMapMarker myMarker = (GoogleMapMarker)m.getValue();
							if(myMarker.mDatatype == Datatype.POINT && !myMarker.mIsTownMarker) {
								shouldShowPoint = false;

								if(SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true)) {
									for (Pair<Attribute, Boolean> attributeBooleanPair : myMarker.mAttributeSet) {
										if (tagList.contains(attributeBooleanPair.second ? attributeBooleanPair.first.mHashCodePositive : attributeBooleanPair.first.mHashCodeNegative)) {
											shouldShowPoint = true;
											break;
										}
									}
								}
								if(shouldShowPoint) {
									toShow.add(myMarker.mId);
								} else {
									toHide.add(myMarker.mId);
								}
							}
						}
					}
					mMapView.getExtendedMap().bulkChangeVisibility( toShow, toHide );
				}
	   			if(key.equals("SIMULATING_LOCATION_ONOFF")) {
	   			}

				// Send location to the map's location listener
				if(key.equals("LAST_ME_LOCATION_TIME")) {
					// Rebuilds a Location from preferences stored as scaled integers. Latitude,
					// longitude and bearing are in millionths (LATE6 12345678 gives 12.345678) and
					// altitude in hundredths (ELEME2 1050 gives 10.5). The map's listener only
					// receives it while activate has stored one.
					final Location l = new Location("fused");
					l.setLatitude(1E-6 * SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0));
					l.setLongitude(1E-6 * SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0));
					l.setTime(SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0));
					l.setAltitude(0.01 * SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0));
					l.setAccuracy(SP.getDef().getFloat("LAST_ME_LOCATION_ACCURACY", 0.0f));
					l.setSpeed(SP.getDef().getFloat("LAST_ME_LOCATION_SPEED", 0.0f));
					l.setBearing(1E-6f * SP.getDef().getInt("LAST_ME_LOCATION_BEARING_E6", 0));
					if( myLocationListener != null ) {
						myLocationListener.onLocationChanged(l);
					}



					// update marker
					GoogleMapMarker gmm = mMapView.getAddedMarkers().get(SP.getDef().getLong("id", -1));
					// The user's own marker is keyed by the "id" preference, with -1 when absent.
					// Nothing is updated until that marker and its map marker exist.
					if(gmm != null && gmm.mMarker != null) {
						// position
						double lat = 1E-6 * SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
						double lon = 1E-6 * SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);
						final LatLng latLng = new LatLng(lat, lon);
						gmm.mPosition = latLng;
						gmm.mMarker.setPosition(latLng);

						// text
						String snippet =
								(SP.getDef().contains("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN")
										? ( MileageFormatter.getInstance().meToString() + "\n" )
										: "" );
								// The snippet is an optional mileage line, then the age of the fix
								// and its accuracy. Accuracy is stored in metres and divided by
								// 1609.34 to get miles, so 160.934 m becomes 0.1.
								final long milliseconds = SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0);
								final float accuracyMiles = SP.getDef().getFloat("LAST_ME_LOCATION_ACCURACY", 0) / 1609.34f;
								snippet +=
										Strings.prettyMsecAge(System.currentTimeMillis() - milliseconds, "never")
												+ " +- " + Strings.prettyDistance(accuracyMiles);
						gmm.mSnippet = snippet;
						gmm.mMarker.setSnippet(snippet);

						// Hiding and re-showing an open info window makes it redraw with the new
						// snippet.
						if(gmm.mMarker.isInfoWindowShown()) {
							gmm.mMarker.hideInfoWindow();
							gmm.mMarker.showInfoWindow();
						}
					}
				}

				// Rebuilds the user's marker icon. The canvas is 75 by 100 dp halved, so 37.5 by
				// 50 dp. The mask is drawn at the origin and the round profile thumbnail, scaled
				// to 32 dp, is drawn 2.75 dp in. At density 2 that is a 75 by 100 px bitmap with a
				// 64 px photo at (5.5, 5.5).
				if(key.equals("image")) {
					// update marker
					GoogleMapMarker gmm = mMapView.getAddedMarkers().get(SP.getDef().getLong("id", -1));
					if(gmm != null && gmm.mMarker != null) {
						// image
						DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
						Bitmap composite = Bitmap.createBitmap(
								(int) (75.0 * 0.5 * dm.density),
								(int) (100.0f * 0.5f * dm.density),
								Bitmap.Config.ARGB_8888);
						Canvas cs = new Canvas(composite);
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.marker_mask);
						cs.drawBitmap(bm, 0, 0, null);
						Bitmap profile = ProfilePictures.getInstance().getCircleCenterCrop(SP.getDef().getLong("id", -1), ProfilePictures.Size.THUMB);
						profile = Bitmap.createScaledBitmap(profile, (int) (0.5f*64*dm.density), (int) (0.5f*64*dm.density), false);
						cs.drawBitmap( profile, 0.5f * 5.5f * dm.density, 0.5f * 5.5f * dm.density, null);
						gmm.mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(composite));
						// The icon size in dp is derived back from the bitmap's pixel size, so 75
						// px at density 2 gives 37 dp after truncation.
						gmm.mMarker.setIconWidthDp( (int)((float)composite.getWidth() / dm.density) );
						gmm.mMarker.setIconHeightDp( (int)((float)composite.getHeight() / dm.density) );
					}
				}

	   		}
		};
		// Paired with the unregister call in onDestroy.
		SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener );

		// Adding a photo does nothing while Utils reports the initial sync incomplete. Signed-in
		// users go straight to the picker; others get the login dialog, which opens the picker
		// after a successful login.
		final View fabView = getView().findViewById(R.id.fab_add_photo);
		fabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if( !Utils.initialSyncNotCompleteWhileAttemptingEdit() ) {
					if(Utils.isUserLoggedIn()) {
						showPhotoPickerHavePermissions();
					} else {
						// prompt to log in
						LocalLoginDialog.showLoginDialog(getActivity(), "You need to be signed in to add photos...", new LoginSuccessCallback() {
							@Override
							public void loginSuccess() {
								showPhotoPickerHavePermissions();
							}
						});
					}
				}
			}
		});


		// The active object is read before the pager is built, so the seed list below can already
		// contain its page.
		final long target_id = getActiveID();
		final DetailTypeEnum target_detail_type = getActiveType();
		

		MyBottomSheetViewPager bsvp = (MyBottomSheetViewPager)getView().findViewById(R.id.google_map_fragment_main_content);
		bsvp.setOffscreenPageLimit(0);
		// Seeds the adapter with id-0 pages for point, town and track plus the active object, so
		// the pager has pages before loader 4 delivers the real order list.
		MyBottomSheetViewPagerAdapter vpFullAdapter =
				new MyBottomSheetViewPagerAdapter(bsvp, new ArrayList<DetailObjectOrderItem>() {{
						add(new DetailObjectOrderItem(0,DetailTypeEnum.POINT,false,false));
						add(new DetailObjectOrderItem(0,DetailTypeEnum.TOWN,false,false));
						add(new DetailObjectOrderItem(0,DetailTypeEnum.TRACK,false,false));
						add( new DetailObjectOrderItem(target_id, target_detail_type, false, false) );
				}});
		bsvp.setAdapter(vpFullAdapter);
		


		this.prepareActionBar();

		// The merged app bar's navigation icon acts like the back button.
		MergedAppBarLayout mabl = (MergedAppBarLayout)getView().findViewById(R.id.appbar);
		mabl.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				getActivity().onBackPressed();
			}
		});
		// The merged toolbar gets a single-space title, white text and the edit/save/cancel menu.
		Toolbar merged_toolbar = (Toolbar)getView().findViewById(R.id.merged_toolbar);
		merged_toolbar.setTitle(" ");
		merged_toolbar.setTitleTextColor(getActivity().getResources().getColor(R.color.white));
		merged_toolbar.inflateMenu(R.menu.edit_save_cancel);


		// Both handlers take this fragment. The edit handler must exist before MyAPI, which
		// receives it.
		mVersionsHandler = new VersionsHandler(this);
		mEditHandler = new EditHandler(this);
		mApi = new MyAPI(mMapView, bsvp, mEditHandler);


		// Restores the last saved bottom sheet state, with 6 when none was saved.
		mApi.setBottomSheetState( SP.getDef().getInt("BOTTOM_SHEET_STATE", 6) );


        // Loader id 4 is the id that restartLoader looks up. onContentChanged forces a new load if
        // the loader is started and otherwise marks it changed for its next start, so a reused
        // loader still refreshes.
        Loader<DetailObjectOrder> ld = getLoaderManager().initLoader(
                4, null, GoogleMapFragment.this);
        if(ld != null) {
            ld.onContentChanged();
        }

		// A registration failure is printed and ignored instead of failing the fragment's
		// creation.
		try {
			EventBus.getDefault().register(this);
		} catch( EventBusException e ) {
			e.printStackTrace();
		}


	}
	
	/**
	 * Stores the selected page's id and type as the photo target before the picker opens. With no
	 * selected id the picker is not shown.
	 */
	@Override
	public final void showPhotoPickerHavePermissions() {
		final Optional<Long> current_id = mApi.getSelectedId();
		if( current_id != null && current_id.isPresent() ) {
			mPhotoPickerTargetId = current_id.get();
			mPhotoPickerType = mApi.getSelectedPageType();
			super.showPhotoPickerHavePermissions();
		}
	}

	
	/**
	 * Removes the preference listener and takes the versions handler off the event bus.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

    	
		SP.getDef().unregisterOnSharedPreferenceChangeListener(mSPListener);
		if( mVersionsHandler != null ) {
			EventBus.getDefault().unregister(mVersionsHandler);
		}
	}
	
	
	/**
	 * Shows the new-town and new-track items only with the matching privilege. The edit and
	 * versions handlers update the menu only when a MainActivity is attached and its drawer is
	 * neither animating nor open.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		FragmentUtils.prepareFilterIconLevel( (IfFilteringFragment)this, menu );
		MenuItem mi = menu.findItem( R.id.action_new_town );
		if( mi != null ) {
			if( PrivilegeManager.getInstance().havePrivilege(PrivilegeType.NEW_TOWN) ) {
				mi.setVisible(true);
			} else {
				mi.setVisible(false);
			}
		}
		mi = menu.findItem( R.id.action_new_track );
		if( mi != null ) {
			if( PrivilegeManager.getInstance().havePrivilege(PrivilegeType.NEW_TRACK) ) {
				mi.setVisible(true);
			} else {
				mi.setVisible(false);
			}
		}

		// An early return here still leaves the privilege-based visibility applied above.
		MainActivity ma = (MainActivity)getActivity();
		if( ma == null || ma.isDrawerAnimating() || ma.mDrawerLayout.isDrawerOpen(ma.mDrawerLL) ) {
			return;
		}
		if( mEditHandler != null ) {
			mEditHandler.onPrepareOptionsMenu();
		}
		if( mVersionsHandler != null ) {
			mVersionsHandler.onPrepareOptionsMenu();
		}

		if( ((MainActivity)getActivity()).getSupportActionBar() != null ) {
			((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * Saves the map state before the fragment pauses.
	 */
	@Override
	public void onPause() {
		mApi.saveState();
		super.onPause();
	}
	
	/**
	 * Besides the map state, stores the photo target under the keys read back in
	 * onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		mApi.saveState();
		outState.putLong("photoPickerTargetId", mPhotoPickerTargetId);
		outState.putSerializable("photoPickerType", mPhotoPickerType);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected final void saveState() {
		mApi.saveState();
	}
	/**
	 * Left empty because the state is restored through mApi.resumeState once the map is ready.
	 */
	@Override
	protected final void resumeState() {
		// resumeState called in onMapReady in onCreateView
	}

	/**
	 * Returns the view kept in onCreateView, so all lookups here go through that tree. It is null
	 * if inflation failed.
	 */
	@Override
	public View getView() {
		return mOriginalMapView;
	}


	

    /**
     * Inflates refresh/share/browser only into an empty menu, so items already added by the
     * superclass are not duplicated.
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        if(menu.size() == 0) {
	        menu.clear();
			inflater.inflate(R.menu.refresh_share_browser, menu);
		}

	}

	
	/**
	 * Inflation errors from the map layout are caught: a toast is shown and the activity is
	 * finished, with null returned. The map view's lifecycle is then driven directly: onCreate
	 * without saved state, then onResume. Once the extended map is ready, mApi.resumeState
	 * restores what saveState stored.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// inflate our new layout
        try {
        	mOriginalMapView = super.onCreateView(inflater, container, savedInstanceState);
        }
        catch(InflateException ie) {
			Toast.makeText(
					getActivity(),
					"Google maps error #9021",
					Toast.LENGTH_LONG).show();
			getActivity().finish();
        	return null;
        }

        mMapView = (MyMapViewWithLoading)mOriginalMapView.findViewById(R.id.google_map_internal_map_view);
        mMapView.onCreate(null);
        mMapView.onResume();

        try {
            // Maps initialization failures are only printed, and view setup continues.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getExtendedMapAsync(new OnMapReadyCallback() {

            @Override
            public final void onMapReady(final GoogleMap map) {
                mApi.resumeState();
            }
        });

        setHasOptionsMenu(true);

        return mOriginalMapView;
    }


	/**
	 * Lists the five filter categories this map offers, in this order: towns, points, users,
	 * tracks, areas.
	 */
	@Override
	public final List<FilterableOfferTypeEnum> filterOfferTypes() {
		final List<FilterableOfferTypeEnum> offerTypes =
				new ArrayList<FilterableOfferTypeEnum>();
		offerTypes.add( FilterableOfferTypeEnum.TOWNS );
		offerTypes.add( FilterableOfferTypeEnum.POINTS );
		offerTypes.add( FilterableOfferTypeEnum.USERS );
		offerTypes.add(FilterableOfferTypeEnum.TRACKS);
		offerTypes.add( FilterableOfferTypeEnum.AREAS );
		return offerTypes;
	}
	
	/**
	 * Removes any layers dialog still registered under the tag, in the same transaction that shows
	 * the new one, so at most one is on screen.
	 */
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(final EventClickMapLayers ev) {
		final FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MapLayersDialog prev = (MapLayersDialog) fm.findFragmentByTag("dialog_maplayers");
		if (prev != null) {
			ft.remove(prev);
		}
		final MapLayersDialog mapLayers = new MapLayersDialog(mMapView);
		mapLayers.show(ft, "dialog_maplayers");
	}

    
    
    
    @Override
	public final void onLocationChanged(final Location location) {
		new StringBuilder().append( "LOCATION CHANGED " ).append( location );
    }
    /**
     * The map hands its listener over here. Location updates arriving through the
     * LAST_ME_LOCATION_TIME preference are forwarded to it until deactivate clears it.
     */
    @Override
	public final void activate(
			final LocationSource.OnLocationChangedListener onLocationChangedListener)
    {
		myLocationListener = onLocationChangedListener;
    }
    @Override
	public final void deactivate() {
		myLocationListener = null;
    }

    
    /**
     * The map fragment is level 0 and number 0. The search events compare their fragment number
     * against this value.
     */
    @Override
	public final int fragmentLevel() {
		return 0;
	}
	
	@Override
	public final int fragmentNumber() {
		return 0;
	}

	/**
	 * When an id and type are pending, makes sure the pager's order list holds that id and scrolls
	 * to it, then forces a loader reload whatever the event carried.
	 */
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(EventReloadMapOrdering ev) {
		final Optional<Long> pendingActiveId = ev.mPendingActiveId;
		final Optional<DetailTypeEnum> pendingDetailType = ev.mPendingDetailType;
		final Optional<Long> pendingProxyId = ev.mProxyId;

		if( pendingActiveId.isPresent() && pendingDetailType.isPresent() ) {
			MyBottomSheetViewPager bsvp = (MyBottomSheetViewPager) getView().findViewById(R.id.google_map_fragment_main_content);
			MyBottomSheetViewPagerAdapter adapter = (MyBottomSheetViewPagerAdapter) bsvp.getAdapter();
			final List<DetailObjectOrderItem> list = adapter.mOrderedIds;
			boolean exists = false;
			// Entries matching the proxy id are removed until the active id is found, and the scan
			// stops there. Example: ids [7, 3] with proxy 3 and active 9 gives [7] and then [7, 9]
			// after the append. A proxy entry after the active one is kept.
			for (Iterator<DetailObjectOrderItem> it = list.iterator(); it.hasNext(); ) {
				DetailObjectOrderItem dooi = it.next();
				if( pendingProxyId.isPresent() && dooi.mId == pendingProxyId.get() ) {
					it.remove();
				}
				if (dooi.mId == pendingActiveId.get().longValue()) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				list.add( new DetailObjectOrderItem(pendingActiveId.get(), pendingDetailType.get(), false, false ) );
				adapter.setOrderList(list);
			}

			bsvp.scrollToIdVersion(pendingActiveId.get(), Optional.<Long>absent(), pendingDetailType.get());
		}

		restartLoader();
	}
	
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(EventInvalidateCurrentTiles ev) {
		// onPreExecute runs on the main thread and reads the visible region and the floor of the
		// zoom. The corners are turned into tile numbers from coordinates in millionths of a
		// degree.
		if( invalidateCurrentTilesTask == null ) {
			invalidateCurrentTilesTask = new ThreadPoolAsyncTask<Void, Void, Void>() {
				private int z;
				private MutablePair<Integer, Integer> southwest;
				private MutablePair<Integer, Integer> northeast;
				@Override protected final void onPreExecute() {
					EventBus.getDefault().postSticky(new EventCrouton("Re-downloading tiles", Style.INFO) );

					// prepare parameters for doInBackground
					LatLngBounds llb = mMapView.getExtendedMap().getProjection().getVisibleRegion().latLngBounds;
					// calculate zoom level
					z = (int)Math.floor(mMapView.getExtendedMap().getCameraPosition().zoom);
					southwest = new MutablePair<>(0, 0);
					northeast = new MutablePair<>(0, 0);
					Utils.getTileNumber((int)(llb.southwest.latitude  * 1E6), (int)(llb.southwest.longitude * 1E6), z, southwest);
					Utils.getTileNumber((int)(llb.northeast.latitude * 1E6), (int)(llb.northeast.longitude * 1E6), z, northeast);
				}
				@Override protected final Void doInBackground(Void... nothing)
				{
					// Only visible offline map layers are processed, each through every one of its
					// overlay layers.
					for( MapLayer ml : SP.getDef().getMapLayerList() ) {
						if( !(ml instanceof OfflineMapLayer) || !ml.isVisible() ) {
							continue;
						}
						for( final OfflineOverlayLayer ool : ((OfflineMapLayer)ml).mOfflineOverlayLayers ) {
							final CustomCombinedProvider cbp = MainActivity.getMapTileProvider(ool);
							// x runs from the southwest column to the northeast column and y from
							// the northeast row to the southwest row, each widened by one tile.
							// The ranges are clamped below at 0 and above at 2 to the power z.
							// Example: z = 3 with southwest (2,5) and northeast (4,3) covers x 1
							// to 5 and y 2 to 6.
							int tmaxx = (int) Math.pow(2, z);
							for( int tx = Math.max(0, southwest.first-1); tx <= Math.min(tmaxx, northeast.first+1); tx++ ) {
								for( int ty = Math.max(0, northeast.second-1); ty <= Math.min(tmaxx, southwest.second+1); ty++ ) {
									TileDataSource tileDataSource = cbp.getTileDataSource(z);
									if(tileDataSource != null) {
										tileDataSource.delete512Tile(tx, ty, z);
									}
									// A failed re-fetch skips only that tile; the loops continue
									// with the rest.
									try {
										cbp.getTileNoOp(tx, ty, z);
									} catch (CorruptedDataException | NetworkTimeoutException | LogInToWifiException | NoMemoryException e) {
										// failures to re-fetch a tile are ignored
									}
								}
							}
						}
					}
					return null;
				}
    			// Clears every overlay's tile cache on the main thread, so the map asks again for
    			// the tiles just refreshed. It then clears the task field to allow the next run.
    			@Override protected final void onPostExecute(final Void nothing) {
    				for( final TileOverlay to : mMapView.getExtendedMap().getTileOverlays() ) {
    					to.clearTileCache();
        			}
					EventBus.getDefault().postSticky(new EventCrouton("Tiles re-downloaded", Style.CONFIRM) );
    				invalidateCurrentTilesTask = null;
    			}
			};
			invalidateCurrentTilesTask.execute();
		}
	}
	
	@Override public final Fragment getFragment() {
		return this;
	}
	
	private VersionsHandler mVersionsHandler;
    @Override public final VersionsHandler getVersionsHandler() {
    	return mVersionsHandler;
    }
    @Override public final EditHandler getEditHandler() {
    	return mEditHandler;
    }
    /**
     * Returns null when no page is selected or its detail has not loaded yet.
     */
    @Override public final Cursor getVersionsCursor() {
		final MyBottomSheetPageBase mdvm = (MyBottomSheetPageBase)mApi.getSelectedPage();
		return mdvm != null && mdvm.mBaseFullDetail != null ? mdvm.mBaseFullDetail.mVersionsCursor : null;
    }
    
    // picture picker code
	@Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch( requestCode ) {
		case 12348:
			if( resultCode == Activity.RESULT_OK && data != null ) {
				data.getData();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
			
	
	
	/**
	 * Point maps to POINT, Relation to TOWN and Track to TRACK. A null or absent argument gives
	 * absent, and any other object throws IllegalStateException.
	 */
	public static Optional<DetailTypeEnum> getType( final Optional<Object> object ) {
		final Optional<DetailTypeEnum> detail_type;
		if( object != null && object.isPresent() ) {
			if( object.get() instanceof Point ) {
				detail_type = Optional.of( DetailTypeEnum.POINT );
			}
			else if( object.get() instanceof Relation ) {
				detail_type = Optional.of( DetailTypeEnum.TOWN );
			}
			else if( object.get() instanceof Track ) {
				detail_type = Optional.of( DetailTypeEnum.TRACK );
			}
			else {
				throw new IllegalStateException( "object is " + object.get() );
			}
		}
		else {
			detail_type = Optional.absent();
		}
		return detail_type;
	}

	/**
	 * Uses the same dispatch as getType but builds an IdVersion from the object's id and version
	 * fields.
	 */
	public static Optional<IdVersion> getIdVersion( final Optional<Object> object ) {
		final Optional<IdVersion> id_version;
		if( object != null && object.isPresent() ) {
			final long id;
			final long version;
			if( object.get() instanceof Point ) {
				id = ((Point)object.get()).id;
				version = ((Point)object.get()).version;
			}
			else if( object.get() instanceof Track ) {
				id = ((Track)object.get()).id;
				version = ((Track)object.get()).version;
			}
			else if( object.get() instanceof Relation ) {
				id = ((Relation)object.get()).id;
				version = ((Relation)object.get()).version;
			}
			else {
				throw new IllegalStateException( "object is " + object.get() );
			}
			id_version = Optional.of(new IdVersion().setId(id).setVersion(version));
		}
		else {
			id_version = Optional.absent();
		}
		return id_version;
	}
	

	@Override
	protected final void processPickedPhoto( final Uri uri ) {
		// The target is copied into the task when it is constructed, so a later change of the
		// photo-target fields does not redirect a photo already being processed.
		class ProcessPhoto extends ThreadPoolAsyncTask<Uri, Void, Optional<Object>> {
			private long mTargetId;
			private DetailTypeEnum mType;
			public ProcessPhoto(long target_id, DetailTypeEnum type) {
				mTargetId = target_id;
				mType = type;
			}
			@Override protected final void onPreExecute() {
				EventBus.getDefault().postSticky(new EventCrouton("Processing photo ...", Style.INFO) );
			}
			@Override protected final Optional<Object> doInBackground(final Uri... newUris) {
				Optional<Object> success = Optional.absent();
				final Uri newUri = newUris[0];
				if(newUri != null) {
					final String extension;
					// The extension comes from the MIME type for content URIs and from the path
					// for file URIs. Any other scheme is rejected with an alert.
					if ("content".equals(newUri.getScheme())) {
						extension = MimeTypeMap.getSingleton().getExtensionFromMimeType( MyApplication.getInstance().getContentResolver().getType(newUri) );
					}
					else if( "file".equals(newUri.getScheme()) ) {
						extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(newUri.getPath())).toString());
					}
					else {
						EventBus.getDefault().postSticky(new EventCrouton("This file type cannot be uploaded.", Style.ALERT));
						return success;
					}
					// Only pdf, jpg, jpeg, png and gif pass, compared without regard to case.
					// Everything else gets the same alert and an absent result.
					if("pdf".equalsIgnoreCase(extension)
							||
							"jpg".equalsIgnoreCase(extension)
							||
							"jpeg".equalsIgnoreCase(extension)
							||
							"png".equalsIgnoreCase(extension)
							||
							"gif".equalsIgnoreCase(extension)
							) {
						// fall through to upload
					}
					else {
						EventBus.getDefault().postSticky(new EventCrouton("This file type cannot be uploaded.", Style.ALERT));
						return success;
					}
					if("pdf".equalsIgnoreCase(extension)) {
						try {
							// PDFs larger than 10 MiB (10485760 bytes) are refused. A
							// SecurityException while reading the size lets the upload continue.
							if(new File(newUri.getPath()).length() > 10*1024*1024) {
								EventBus.getDefault().postSticky(new EventCrouton("PDF size limit is " + Strings.prettyBytes(10*1024*1024) + " ...", Style.ALERT) );
								return success;
							}
						}
						catch (java.lang.SecurityException se) {
							// size unknown, upload anyway
						}
						final Resource res = new Resource();
						res.mime = "application/pdf";
						success = saveNewPhoto(mTargetId, mType, res, newUri);
					}
					else {
						// extract the picture thumbnail
						try {
							// A null bitmap is reported as an alert and leaves the result absent.
							final Bitmap b = ExifUtil.readSubsampledBitmapFromUri(newUri);
							if( b == null ) {
								EventBus.getDefault().post(new EventCrouton("Disc full or format not recognized ...", Style.ALERT));
							}
							else {
								final int w = b.getWidth();
								final int h = b.getHeight();
								int nw = w;
								int nh = h;
								// Fits the thumbnail into 160 by 160 while keeping its aspect
								// ratio. 400x300 becomes 160x120, 300x400 becomes 120x160, 500x500
								// becomes 160x160, and 150x100 is left as it is.
								if (w > 160 || h > 160) {
									nw = 160;
									nh = 160;
									if (h > w)
										nw = (int) (160.0 * ((double) w / (double) h));
									else if (w > h)
										nh = (int) (160.0 * ((double) h / (double) w));
								}
								final Bitmap thumbsmall = Bitmap
										.createScaledBitmap(b, nw, nh, true);
								final ByteArrayOutputStream bosThumb = new ByteArrayOutputStream();
								// The thumbnail is JPEG at quality 80, and its MD5 is stored as
								// the body hash next to the bytes.
								thumbsmall.compress(Bitmap.CompressFormat.JPEG, 80, bosThumb);
								bosThumb.flush();
								final byte[] bArrayThumb = bosThumb.toByteArray();

								Data dataThumb = new Data().setBody(
										bArrayThumb).setBodyHash(
												Utils.computeMD5(bArrayThumb));

								final Resource res = new Resource();
								res.mime = "image/jpeg";
								res.preview = dataThumb;

								// add orientation to exif tags
								final Tag tag = new Tag();
								// The EXIF orientation is kept as a resource tag, since the
								// thumbnail bytes themselves are not rotated here.
								tag.k = "exif:orientation";
								tag.v = String.valueOf( ExifUtil.getExifOrientation(newUri) );
								res.addToTags(tag);

								// The author tag is added only for file URIs and uses the "id"
								// preference, which is -1 when missing.
								if( "file".equals( newUri.getScheme() ) ) {
									final Tag tag2 = new Tag();
									tag2.k = "meta:author_id";
									tag2.v = String.valueOf( SP.getDef().getLong("id", -1l) );
									res.addToTags(tag2);
								}

								success = saveNewPhoto(mTargetId, mType, res, newUri);
							}
						} catch (IOException e) {
							EventBus.getDefault().post(new EventCrouton(e, Style.ALERT) );
						}
					}
				}
				return success;
			}
			/**
			 * Only a Point, Track or Relation returned by saveNewPhoto counts as success, which
			 * shows the thank-you snackbar and reloads that object. An absent result does nothing
			 * further here.
			 */
			@Override protected final void onPostExecute(final Optional<Object> object) {
				final Optional<IdVersion> id_version = getIdVersion( object );
				final Optional<DetailTypeEnum> detail_type = getType( object );
				if( id_version.isPresent() && detail_type.isPresent() ) {
					MainActivity.getSnackbarHandler().showSnackBar("Thank You! Photo Added.");
					mApi.requestReload( id_version.get().id, detail_type.get() );
				}
			}
		};
		// Runs on the USERINPUT_DB_WRITER thread group, using the target captured when the picker
		// was opened.
		new ProcessPhoto(mPhotoPickerTargetId, mPhotoPickerType).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER, uri);
	}


	/**
	 * Forces loader 4 to load again if it exists. getLoaderManager throws IllegalStateException
	 * while the fragment is detached, and that case is ignored.
	 */
	@Override public final void restartLoader() {
		try {
			LoaderManager lm = getLoaderManager();
			if(lm != null) {
				Loader<DetailObjectOrder> loader = lm.getLoader(4);
				if (loader != null) { // causes a crash otherwise
					loader.forceLoad();
				}
			}
		} catch(IllegalStateException e) {
			// fragment not yet attached to the activity
		}
	}
	
	
	
	
    
    /**
     * Hands the add-comment action to the selected page's comments adapter. Without a selected
     * page it does nothing.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventClickedAddComment ev) {
		MyBottomSheetPageBase vm = (MyBottomSheetPageBase)mApi.getSelectedPage();
		if( vm != null ) {
			((CommentsAdapter)vm.mCommentsRecyclerView.getAdapter()).handleAddComment();
		}
    }

	// Save Flag Task Interface
	@Override public final void addSaveFlagTaskToQueue(final SaveFlagTask saveFlagTask) {
		mSaveFlagTaskQueue.add( saveFlagTask );
	}
	@Override public final void removeSaveFlagTaskFromQueue(final SaveFlagTask saveFlagTask) {
		mSaveFlagTaskQueue.remove( saveFlagTask );
	}
	/**
	 * Records one flag value, creating the inner map on first use. For example, resource 9 with a
	 * vote type of value 2 checked gives {9: {2: true}}.
	 */
	@Override public final void setCurrentFlag(final long resource_id, final VoteType voteType, final boolean isChecked) {
		if( !mCurrentFlags.containsKey(resource_id) ) {
			mCurrentFlags.put(resource_id, new HashMap<Integer,Boolean>()); // never cleared
		}
		mCurrentFlags.get(resource_id).put( voteType.getValue(), isChecked );
	}
	@Override public final void updateUI() {
		// intentionally empty
	}
		

	
	@Override
	public void onLoaderReset(final Loader<DetailObjectOrder> loader) {

	}



	
	/**
	 * Reports loading while no page is selected or the selected page's UI is cleared.
	 */
	@Override
	public final boolean isCurrentlyLoadingTarget() {
		final MyBottomSheetPageBase mdvm = (MyBottomSheetPageBase)mApi.getSelectedPage();
		if(mdvm == null || mdvm.isUiCleared()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Reads the target object's resources by type, appends the new resource and writes it back.
	 * Any type other than point, town or track returns absent without writing.
	 */
	protected static Optional<Object> saveNewPhoto(final long target_id, final DetailTypeEnum type, final Resource res, final Uri uriOriginal) {
		final Optional<Object> ret;
		final Resourcesable resourcesable;
		if( type == DetailTypeEnum.POINT ) {
			resourcesable = new Resourcesable().read(target_id, FilterableOfferTypeEnum.POINTS);
		}
		else if( type == DetailTypeEnum.TOWN ) {
			resourcesable = new Resourcesable().read(target_id, FilterableOfferTypeEnum.TOWNS);
		}
		else if( type == DetailTypeEnum.TRACK ) {
			resourcesable = new Resourcesable().read(target_id, FilterableOfferTypeEnum.TRACKS);
		}
		else {
			ret = Optional.absent();
			return ret;
		}
		resourcesable.addToResources(res);
		ret = resourcesable.write();

		if( ret.isPresent() ) {
			// copy to disk
			Set<Resource> resSet = null;
			// Takes the resource set from whichever of the three types the write returned. For any
			// other type no file is copied.
			if( ret.get() instanceof Point ) {
				resSet = ((Point)ret.get()).resources;
			}
			else if( ret.get() instanceof Track ) {
				resSet = ((Track)ret.get()).resources;
			}
			else if( ret.get() instanceof Relation ) {
				resSet = ((Relation)ret.get()).resources;
			}
			if( resSet != null ) {
				// find the lowest one, that's the one we're looking for, they aren't sorted
				Resource minRes = null;
				// Picks the smallest resource id. Ids {12, -3, 40} select -3.
				for( Resource r : resSet ) {
					if( minRes == null ) {
						minRes = r;
						continue;
					}
					if( r.id < minRes.id ) {
						minRes = r;
					}
				}
				// Copies the original bytes from the URI into the resource's internal file, named
				// from its id, data version and MIME type. IO errors are printed and the write
				// result is still returned.
				try {
					InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(uriOriginal);
					File internalFilename = ResourceWrapper.getFile(true, new IdVersion().setId( minRes.id ).setVersion( minRes.data_version ), minRes.mime);
					final FileOutputStream out = new FileOutputStream(internalFilename);
					if(in != null) {
						// Reads in 16 KiB chunks until read returns -1. A null input stream
						// produces an empty file.
						byte[] buf = new byte[8192*2];
						int len;
						while((len=in.read(buf, 0, buf.length)) != -1){
							out.write(buf, 0, len);
						}
					}
					if(in != null) {
						in.close();
					}
					out.close();
				}
				catch( final IOException ioe ) {
					ioe.printStackTrace();
				}
			}
		}

		return ret;
	}


	/**
	 * These key names match the literals this class reads directly (DETAIL_ID, DETAIL_VERSION,
	 * DETAIL_EDIT_STATE, DETAIL_ISLASTVERSION), so a rename has to change both places.
	 */
	@Override public final String getSPActiveId() {
		return "DETAIL_ID";
	}

	@Override public final String getSPActiveVersion() {
		return "DETAIL_VERSION";
	}

	@Override
	public final String getSPEditState() {
		return "DETAIL_EDIT_STATE";
	}

	@Override
	public final String getSPActiveIsLastVersion() {
		return "DETAIL_ISLASTVERSION";
	}

	@Override
	public final boolean getIsLastVersion() {
		return SP.getDef().getBoolean( "DETAIL_ISLASTVERSION", false);
	}

	@Override
	public final String getCanonicalTableName() {
		return "points";
	}



    /**
     * Shows sunrise and sunset only when the selected page has loaded a point. Coordinates are
     * converted from millionths of a degree, and the time zone is looked up from that same
     * position.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventShowPointSunriseSunset ev) {
		final MyBottomSheetPageBase mdvm = (MyBottomSheetPageBase)mApi.getSelectedPage();
		if(mdvm != null) {
			final BaseFullDetail bfd = mdvm.mBaseFullDetail;
			if( bfd != null && ((FullPointDetail)bfd).mPoint != null ) {
				final Point pt = ((FullPointDetail)bfd).mPoint;
				final String name = pt.name;
				final double lat = 1E-6 * (double )(pt.late6);
				final double lon = 1E-6 * (double )(pt.lone6);
				final com.luckycatlabs.sunrisesunset.dto.Location location =
						new com.luckycatlabs.sunrisesunset.dto.Location(lat, lon);
				final String timezone_id = TimeZoneMapper.latLngToTimezoneString(lat, lon);
				PointSunriseSunsetDialog.showDialog(getActivity(), name, location, timezone_id);
			}
		}
    }
    
    /**
     * Same point lookup as the sunrise handler, then the weather dialog opens with the point's
     * name and position.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventShowPointWeather ev) {
		final MyBottomSheetPageBase mdvm = (MyBottomSheetPageBase)mApi.getSelectedPage();
		if(mdvm != null) {
			final BaseFullDetail bfd = mdvm.mBaseFullDetail;
			if( bfd != null && ((FullPointDetail)bfd).mPoint != null ) {
				final Point pt = ((FullPointDetail)bfd).mPoint;
				final String name = pt.name;
				final LatLng latlon = new LatLng(1E-6 * (double )(pt.late6), 1E-6 * (double )(pt.lone6));
				PointWeatherDialog.showDialog(getActivity(), name, latlon);
			}
		}
    }


	/**
	 * Falls back to NOT_EDITING when no edit state has been stored.
	 */
	@Override
	public final EditState getEditState() {
		return EditState.findByValue( SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING.convert()) );
	}

	/**
	 * Returns null while the fragment has no activity, so no loader is created then.
	 */
	@Override
	public Loader<DetailObjectOrder> onCreateLoader(int id, Bundle args) {
		return getActivity() != null ? new DetailObjectOrderLoader(getActivity()) : null;
	}

	/**
	 * Reads the user's copy of the point at that version and collects its delete operations. The
	 * batch is applied on this thread; when there is nothing to delete it returns false.
	 */
	@Override
	public final boolean performDeleteVersion(final long id, final long version)  throws RemoteException, OperationApplicationException {
		final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();

		Point p = new PointWrapper().read(id, Optional.of(version), true, true, ReadType.USER);
		if(p != null) {
			new PointWrapper(p).deletePoint(oplist);
		}
		if(oplist.size() > 0) {
			return Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
		}
		else {
			return false;
		}
	}


	/**
	 * Defaults to id 0 when no detail is stored.
	 */
	private static long getActiveID() {
		return SP.getDef().getLong("DETAIL_ID", 0);
	}
	/**
	 * Defaults to POINT when no detail type is stored.
	 */
	private static DetailTypeEnum getActiveType() {
		return DetailTypeEnum.findByValue(SP.getDef().getInt("DETAIL_TYPE", DetailTypeEnum.POINT));
	}

	/**
	 * Request code the superclass uses for the picture selection intent.
	 */
	@Override
	protected final int getSelectPictureRequestCode() {
		return 12345;
	}

	/**
	 * True only while the stored edit state is EDITING_REPORT.
	 */
	public static boolean isEditingComment() {
		return SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING) == EditState.EDITING_REPORT.convert();
	}






    /**
     * Opens a new, unsaved object (id 0) of the event's type at the tapped position, and marks it
     * as the last version with its active photo reset.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventAddPointAt ev) {
    	if(mApi != null) {
	    	final OptionalKnownDetailData optionalKnownDetailData = new OptionalKnownDetailData();
			optionalKnownDetailData.late6 = ev.mLate6;
			optionalKnownDetailData.lone6 = ev.mLone6;
			optionalKnownDetailData.isLastVersion = true;
			optionalKnownDetailData.resetActivePhoto = true;
			// Bottom sheet state 3 is requested for the new object, with no specific version.
			final ScreenTransition st =
					ScreenTransition.builder()
					.detailType(Optional.of(ev.mDetailTypeEnum))
					.object_id(0).object_version().whichFragment(0)
					.bottomSheetState(Optional.of(3))
					.optionalKnownDetailData(optionalKnownDetailData)
					.build();
			mApi.requestScreenTransition(st);

			Optional<BottomSheetPage> bsp = mApi.getPageForIdIfExists(0, ev.mDetailTypeEnum);
			if(bsp.isPresent()) {
				MyBottomSheetPageBase mbspb = (MyBottomSheetPageBase)(bsp.get());
				final EditState es = EditState.EDITING_OBJECT;
				// Writing the preference also fires the listener's DETAIL_EDIT_STATE branch, which
				// re-applies edit mode and updates the FAB. The page is then set to the same state
				// directly.
				SP.getDef().edit().putInt("DETAIL_EDIT_STATE", es).apply();
				mbspb.setMyEditMode(es);
			}
    	}
    }


	/**
	 * Handles the search event only when its fragment number matches this fragment.
	 */
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(EventSearch ev) {
		if(ev.mFragmentNumber == this.fragmentNumber()) {
			if (mSearchView != null) {
				// Keeps the current adapter unless there is none or it belongs to another fragment
				// number.
				if (mSearchView.getAdapter() == null) {
					mSearchView.setAdapter(getSearchAdapter());
				}
				else if( ((AbstractSuggestionsAdapter2)mSearchView.getAdapter()).getFragmentNumber() != this.fragmentNumber() ){
					mSearchView.setAdapter(getSearchAdapter());
				}

				// Both callbacks return false, leaving query handling to the search view itself.
				mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}
					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});

				mSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
					@Override
					public void onSearchViewShown() {
					}

					@Override
					public void onSearchViewClosed() {
						hideSearchBackdrop();
					}
				});

			}
			// The backdrop starts one screen height below, at screenHeightDp times density pixels.
			// It slides to 0 over 300 ms and turns 30 percent opaque when the animation starts.
			if (mSearchView != null) {
				mSearchView.showSearch(true);

				mSearchBackdrop.setTranslationY( MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity );
				mSearchBackdrop.setVisibility( View.VISIBLE );
				final ViewPropertyAnimator vpa = mSearchBackdrop.animate().setInterpolator( new AccelerateInterpolator() ).setDuration( 300 );
				vpa.setListener( new Animator.AnimatorListener() {
					@Override public void onAnimationStart(final Animator animation) {
						mSearchBackdrop.setAlpha( 0.3f );
					}
					@Override public void onAnimationEnd(final Animator animation) {

					}
					@Override public void onAnimationCancel(final Animator animation) {

					}
					@Override public void onAnimationRepeat(final Animator animation) {

					}
				} );
				vpa.translationY( 0 ).start();
			}
		}
    }

	// slides the search backdrop down off the screen
	private void hideSearchBackdrop() {
		// Made visible first, so the slide-down is seen even if the backdrop was gone.
		mSearchBackdrop.setVisibility( View.VISIBLE );
		final ViewPropertyAnimator vpa = mSearchBackdrop.animate().setInterpolator( new AccelerateInterpolator() ).setDuration( 300 );
		vpa.setListener( new Animator.AnimatorListener() {
			@Override public void onAnimationStart(final Animator animation) {

			}
			@Override public void onAnimationEnd(final Animator animation) {
				// Gone at the end of the slide, so the backdrop no longer takes layout space or
				// receives touches.
				mSearchBackdrop.setVisibility( View.GONE );
			}
			@Override public void onAnimationCancel(final Animator animation) {

			}
			@Override public void onAnimationRepeat(final Animator animation) {

			}
		} );
		vpa.translationY( MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity ).start();
	}
 
	/**
	 * Builds a new adapter on each call, used when none is set or the current one belongs to
	 * another fragment.
	 */
	private AbstractSuggestionsAdapterMap getSearchAdapter() {
		return new MapSuggestionsAdapter( getActivity() );
	}



    /**
     * Closes the search and clears the stored query, then opens the clicked result one second
     * later.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventSearchResultClicked ev) {
		if( ev.mFragmentNumber == this.fragmentNumber() ) {
			if (mSearchView != null) {
				mSearchView.closeSearch(true);
				SP.getDef().edit().putString("MAP_SEARCH_QUERY", "" ).apply();
			}
			MainActivity.sUiHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					final Datatype datatype = ev.mType;
					final DetailTypeEnum detail_type;
					// RELATION maps to TOWN and TRACK to TRACK; every other datatype opens as a
					// POINT.
					if( datatype == Datatype.RELATION ) {
						detail_type = DetailTypeEnum.TOWN;
					}
					else if( datatype == Datatype.TRACK ) {
						detail_type = DetailTypeEnum.TRACK;
					}
					else {
						detail_type = DetailTypeEnum.POINT;
					}

					// An indirect transition to the clicked id at its latest version, with bottom
					// sheet state 5.
					final ScreenTransition st =
							ScreenTransition.builder()
							.type(ScreenTransition.Type.INDIRECT)
							.whichFragment(0)
							.detailType( Optional.of( detail_type ) )
							.bottomSheetState(Optional.of(5))
							.optionalKnownDetailData(null)
							.object_id(ev.mId)
							.object_version(Optional.<Long>absent())
							.build();
					mApi.requestScreenTransition(st);
				}
			},1000);
		}
    }

	/**
	 * Advances the stored detail to a newly saved version of the object shown on the selected
	 * page.
	 */
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(final EventSaveResourcesableSucceeded ev) {
		final long object_id = ev.mObject_id;
		final long object_version = ev.mObject_version;

		final MyBottomSheetPageBase mbspb = (MyBottomSheetPageBase)mApi.getSelectedPage();
		if(mbspb != null && mbspb.displayedId() == object_id) {
			long curVer = SP.getDef().getLong("DETAIL_VERSION", 0);
			// Accepts the new version only when none is stored or it is exactly one ahead. Stored
			// 4 with event version 5 advances; stored 3 with event 5 is ignored.
			if( curVer == 0 || curVer == object_version - 1 ) {
				SP.getDef().edit()
						.putLong("DETAIL_ID", object_id)
						.putLong("DETAIL_VERSION", object_version)
						.putBoolean("DETAIL_ISLASTVERSION", true)
						.apply();
				// Reloads the page only when not editing, so an edit in progress is not replaced
				// by the saved data.
				if( SP.getDef().getInt( "DETAIL_EDIT_STATE", EditState.NOT_EDITING ) == EditState.NOT_EDITING.convert() ) {
					mbspb.setOverriddenVersion(Optional.<Long>absent());
					mbspb.reload();
				}
			}
		}
	}

	/**
	 * A sync-adapter reload simply re-runs loader 4.
	 */
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(EventReloadPointsUponSyncAdapter ev) {
		restartLoader();
	}
}
