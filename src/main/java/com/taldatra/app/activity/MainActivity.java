/*
 * Runs the app's main screen: on creation it checks Play services, starts background services,
 * merges the built-in map layers into stored preferences and listens for preference changes. Its
 * lifecycle pairs connecting the Play services client, EventBus registration, location service
 * starts and a repeating timer across onStart/onStop and onResume/onPause. Menu and view clicks
 * mostly write keys to the preferences object from SP.getDef() or post EventBus events, and
 * fragments are found by numeric string tags such as "0" for the map fragment. Croutons that
 * arrive while the drawer or a fragment exit animation runs are parked in a dependent-event list
 * until the matching EventAnimationFinished arrives. Static fields expose a UI handler, marker
 * container, configuration, density and a tile-provider cache to other classes.
 */
package com.taldatra.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;

import com.androidquery.AQuery;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.panorama.Panorama;
import com.google.android.gms.security.ProviderInstaller;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.OptionalKnownDetailData;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.VersionsPopupAdapter;
import com.taldatra.app.adapters.detailviews.MyAPIIf;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.adapters.filter.FilterFeedPopupAdapter;
import com.taldatra.app.adapters.filter.FilterListPopupAdapter;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.adapters.sort.SortFeedPopupAdapter;
import com.taldatra.app.adapters.sort.SortListPopupAdapter;
import com.taldatra.app.asynctasks.DeleteObjectTask;
import com.taldatra.app.asynctasks.DeleteResourceTask;
import com.taldatra.app.asynctasks.FailureCallback;
import com.taldatra.app.asynctasks.RotatePhotoTask;
import com.taldatra.app.asynctasks.SaveAnalyticsTask;
import com.taldatra.app.asynctasks.SuccessCallback;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.fragments.BaseFragment;
import com.taldatra.app.fragments.DetailPhotoFragment;
import com.taldatra.app.fragments.DetailUserFragment;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.IfBaseFragment;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.SearchViewFragment;
import com.taldatra.app.fragments.SettingsFragment;
import com.taldatra.app.fragments.TreeFragment;
import com.taldatra.app.fragments.WikiFragment;
import com.taldatra.app.fragments.dialogs.GpsOrCenterOfMapDialog;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.fragments.dialogs.PhotoMetadataDialog;
import com.taldatra.app.fragments.handlers.EditHandlingFragment;
import com.taldatra.app.fragments.handlers.SnackbarHandler;
import com.taldatra.app.fragments.handlers.VersionsHandler;
import com.taldatra.app.fragments.handlers.VersionsHandlingFragment;
import com.taldatra.app.intro.IabActivity;
import com.taldatra.app.intro.IabHandler;
import com.taldatra.app.loaders.MarkerLoaderClient;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.UrlPattern;
import com.taldatra.app.mapping.markers.MarkerContainer;
import com.taldatra.app.mapping.tiles.CustomCombinedProvider;
import com.taldatra.app.mapping.tiles.GoogleMapLayer;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.services.download.services.DownloadService;
import com.taldatra.app.services.location.GpsState;
import com.taldatra.app.services.location.LocationService;
import com.taldatra.app.services.misc.GcmRegistrationService;
import com.taldatra.app.services.shopping.InventoryDownloaderService;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.CroutonUtil;
import com.taldatra.app.util.DependentEvent;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventAddPoint;
import com.taldatra.app.util.Events.EventAnimationFinished;
import com.taldatra.app.util.Events.EventCancelAllMapDownloads;
import com.taldatra.app.util.Events.EventClickMapLayers;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventDependentEvent;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.Events.EventDumpHelp;
import com.taldatra.app.util.Events.EventInvalidateCurrentTiles;
import com.taldatra.app.util.Events.EventInvalidateOptionsMenu;
import com.taldatra.app.util.Events.EventLaunchBrowser;
import com.taldatra.app.util.Events.EventMinutelyTimer;
import com.taldatra.app.util.Events.EventPdfNextPage;
import com.taldatra.app.util.Events.EventPdfPreviousPage;
import com.taldatra.app.util.Events.EventRefreshMapTracks;
import com.taldatra.app.util.Events.EventScrollElevToMe;
import com.taldatra.app.util.Events.EventScrollList;
import com.taldatra.app.util.Events.EventScrollListAndShow;
import com.taldatra.app.util.Events.EventSearch;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowPointSunriseSunset;
import com.taldatra.app.util.Events.EventShowPointWeather;
import com.taldatra.app.util.Events.EventShowProfilePhotoPicker;
import com.taldatra.app.util.Events.EventSyncFailureNetwork;
import com.taldatra.app.util.Events.EventTrySilentSignin;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.app.widgets.ConfigurationAwareListPopupWindow;
import com.taldatra.app.widgets.ConfigurationChangeClient;
import com.taldatra.app.widgets.ConfigurationChangeManager;
import com.taldatra.app.widgets.materialsearchview.MaterialSearchView;
import com.taldatra.hamp.type.AnalyticsSubmit;
import com.taldatra.hamp.type.AnalyticsType;
import com.taldatra.hamp.type.Selector;
import com.onegravity.rteditor.RTManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import icepick.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Defines application's main functionality. Extends DrawerActivity.
 */
public class MainActivity extends DrawerActivity implements IabActivity
{
    /**
     * Play services client built with only the Panorama API in each onCreate, connected in onStart
     * and disconnected in onStop; being static, each new activity instance replaces it.
     */
    public static GoogleApiClient mClient;

    /**
     * Handler bound to the ui thread.
     */
    public static Handler              sUiHandler         = null;

    /**
     * Container for the map markers.
     */
    public static MarkerContainer      sMarkerContainer   = null;

    /**
     * Latest configuration, read from resources in onCreate and replaced on every
     * onConfigurationChanged; null until the first onCreate.
     */
    public static Configuration        sConfiguration     = null;
    /**
     * Display density from the resources' display metrics, set in onCreate; 0 until then.
     */
    public static float                sDensity           = 0;

    /**
     * Define an instance of the class which manages registered clients for screen changes.
     */
    public final static ConfigurationChangeManager sConfigurationChangeManager = new ConfigurationChangeManager();
    private static final String[] PERMISSION_LOCATION = {
            android.Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * Menu handed to onCreateOptionsMenu; null until the menu is first created.
     */
    private Menu mOptionsMenu;

    /**
     * Held in a field so the same listener instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSPListener;

    /**
     * Returns the handler created in the latest onCreate, or null if no MainActivity has been
     * created yet.
     */
    public static SnackbarHandler getSnackbarHandler()
    {
        return mSnackbarHandler;
    }
    private static SnackbarHandler mSnackbarHandler;

    /**
     * One tile provider instance per combined hash of the layer's url patterns.
     */
    private static final Map<Integer, CustomCombinedProvider> sMapTileProviders = new HashMap<Integer, CustomCombinedProvider>();
    /**
     * Returns a shared provider per set of URL patterns, keyed by the sum of the patterns' hashes,
     * so the set's iteration order does not change the key. For patterns hashing to 5 and 7 the
     * key is 12; an empty set gives key 0; the int sum wraps on overflow but stays the same for
     * the same set. Being static synchronized, all lookups and inserts run under the class lock,
     * so two threads cannot both build a provider for one key.
     */
    public static synchronized CustomCombinedProvider getMapTileProvider(OfflineOverlayLayer oll) throws SQLException
    {
        int hashcode = 0;
        for (UrlPattern up : oll.mUrlPatternSet)
            hashcode += up.getHash();

        CustomCombinedProvider result = sMapTileProviders.get(hashcode);
        // The first request for a key builds the provider from the layer and caches it for every
        // later caller; a SQLException from the constructor propagates and nothing is cached.
        if (result == null)
        {
            result = new CustomCombinedProvider(oll);
            sMapTileProviders.put(hashcode, result);
        }

        return result;
    }

    /**
     * The billing helper sees the result first; only when there is no helper or it does not
     * consume the result is an OK result under request code 9871 passed to the invitation API. The
     * file-pick check below runs independently of the billing helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("onActivityResult: requestCode=").append(requestCode)
                .append(", resultCode=").append(resultCode);

        // Results not consumed by the billing helper may come from the invite screen
        if ((mIabHandler == null || !mIabHandler.mHelper.handleActivityResult(requestCode, resultCode, data))
                && requestCode == 9871 && resultCode == Activity.RESULT_OK)
        {
            AppInviteInvitation.getInvitationIds(resultCode, data);
        }
        // A file pick under request code 12349 reaches the preset view only when the result is OK,
        // carries data and mFilePicker is set; otherwise the result is dropped.
        if (requestCode == 12349 && resultCode == Activity.RESULT_OK && data != null && mFilePicker != null) {
            mFilePicker.setPickedFile(data.getData());
        }
    }

    /**
     * Preset view waiting for a file-pick result; read in onActivityResult and only used when
     * non-null.
     */
    public com.taldatra.app.widgets.preset.PresetView mFilePicker;

    /**
     * Substitutes an empty Intent for a null one before delegating, so the framework always
     * receives a non-null intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null)
            intent = new Intent();

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Events waiting for an animation to finish, in insertion order; appended by
     * addToDependentEventStack and removed by onEvent(EventAnimationFinished) once shown.
     */
    private List<DependentEvent> mDependentEventStack = new ArrayList<>();
    
    /**
     * Billing handler created in onCreate and replaced by initializeIab; null before onCreate,
     * which onActivityResult checks.
     */
    private IabHandler mIabHandler = null;

    /**
     * True while mDrawerState is 1 or 2; croutons arriving then are deferred.
     */
    public final boolean isDrawerAnimating()
    {
        return mDrawerState == 1 || mDrawerState == 2;
    }

    private void addToDependentEventStack(DependentEvent ev)
    {
        mDependentEventStack.add(ev);
    }

    /**
     * Shows the login dialog with the event's rationale text and success callback, on the main
     * thread.
     */
    @Subscribe(sticky=false,threadMode = ThreadMode.MAIN)
    public void onEvent(EventTrySilentSignin ev)
    {
        LocalLoginDialog.showLoginDialog(this, ev.mRationale, ev.mLoginSuccessCallback);
    }

    /**
     * Sticky, so a browser request posted while this activity is unregistered is delivered when
     * onResume registers it; with no network an alert crouton is posted instead of starting the
     * intent.
     */
    @Subscribe(sticky=true,threadMode = ThreadMode.MAIN)
    public void onEvent(EventLaunchBrowser ev)
    {
        if(!NetworkUtil.isAnyNetworkAvailable())
            EventBus.getDefault().post(new EventCrouton("No network...", Style.ALERT));
        else
            startActivity(ev.mIntent);
    }

    /**
     * Sticky delivery lets croutons posted while paused appear after onResume; removing the sticky
     * copy first keeps the same crouton from being delivered again on the next registration.
     */
    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventCrouton eventCrouton)
    {
        EventBus.getDefault().removeStickyEvent(eventCrouton);

        // Delay the crouton until running drawer or fragment exit animations have finished
        if (isDrawerAnimating())
        {
            // Deferred until a DRAWER finish event; onEvent(EventAnimationFinished) then shows it.
            EventAnimationFinished ev = new EventAnimationFinished(EventAnimationFinished.AnimationType.DRAWER);
            addToDependentEventStack(new EventDependentEvent(eventCrouton, ev));
        }
        else
        {
            boolean fragmentTransitioning = false;

            FragmentManager fragmentManager = getFragmentManager();

            // Scans the twenty tags "0" through "19"; tags with no fragment give null and are
            // passed over by the null check, and the map fragment is left out of the
            // exit-animation test. The first fragment found animating its exit ends the scan.
            for (int i = 0; i <= 19; i++)
            {
                String fragmentId = String.valueOf(i);
                Fragment f = fragmentManager.findFragmentByTag(fragmentId);
                if (f instanceof GoogleMapFragment)
                    continue;

                BaseFragment bbf = (BaseFragment)f;
                if (bbf != null && bbf.isFragmentAnimatingExit())
                {
                    fragmentTransitioning = true;
                    break;
                }
            }

            if (fragmentTransitioning)
            {
                // Same deferral as for the drawer, but released by a FRAGMENT_EXIT finish event.
                EventAnimationFinished ev = new EventAnimationFinished(EventAnimationFinished.AnimationType.FRAGMENT_EXIT);
                addToDependentEventStack(new EventDependentEvent(eventCrouton, ev));
            }
            else
                CroutonUtil.showCrouton(this, eventCrouton);
        }
    }

    /**
     * Releases deferred croutons whose dependency has the same animation type as the one that
     * finished; entries waiting for the other type stay queued. Removing through the iterator
     * avoids a ConcurrentModificationException during the loop. Example: two croutons queued while
     * the drawer moved and one queued behind a fragment exit; a DRAWER finish shows the first two
     * in insertion order and leaves the third.
     */
    @Subscribe(sticky=false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventAnimationFinished ev)
    {
        Iterator<DependentEvent> iter = mDependentEventStack.iterator();
        while (iter.hasNext())
        {
            DependentEvent e = iter.next();
            if ((e.getDependency() instanceof EventAnimationFinished
                    && (((EventAnimationFinished) e.getDependency()).mAnimationType
                    == EventAnimationFinished.AnimationType.DRAWER)
                    && (ev.mAnimationType == EventAnimationFinished.AnimationType.DRAWER))
                    || ((e.getDependency() instanceof EventAnimationFinished
                    && ((EventAnimationFinished) e.getDependency()).mAnimationType
                    == EventAnimationFinished.AnimationType.FRAGMENT_EXIT)
                    && (ev.mAnimationType == EventAnimationFinished.AnimationType.FRAGMENT_EXIT)))
            {
                // Only EventDependentEvent entries are shown and removed, with their payload cast
                // to EventCrouton.
                if (e instanceof EventDependentEvent)
                {
                    CroutonUtil.showCrouton(this, (EventCrouton)((EventDependentEvent)e).mData);
                    iter.remove();
                }
            }
        }
    }

    @Subscribe(sticky=true,threadMode = ThreadMode.MAIN)
    public void onEvent(GpsState gpsState)
    {
        if(mOptionsMenu == null)
            return;
    }

    /**
     * Runs before onCreate on the main thread, so the Handler created here uses the main looper
     * and the marker container exists before onCreate; each new activity instance replaces both
     * static values.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sUiHandler = new Handler();
        sMarkerContainer = new MarkerContainer(this);
    }

    /**
     * Records the new configuration and calls every registered client; null entries in the client
     * list are skipped.
     */
    @Override
	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
		sConfiguration = configuration;

        for(ConfigurationChangeClient client : sConfigurationChangeManager.mConfigurationChangeClients)
        {
            if(client != null)
                client.onConfigurationChanged();
        }
	}

	/**
	 * Connects the client built in onCreate, which always runs before onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();
        mClient.connect();
	}

    /**
     * Called when the activity is first created.
     * Sets up Play services, background services, preferences and map layers.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Passes null rather than savedInstanceState, so the superclass gets no saved state to
		// restore.
		super.onCreate(null);
        // Replaces the static snackbar handler returned by getSnackbarHandler with one bound to
        // this instance.
        mSnackbarHandler = new SnackbarHandler(this);
        int sdkVersion = Build.VERSION.SDK_INT;
        mClient = new GoogleApiClient.Builder(this,
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                new StringBuilder().append("connection failed: ").append(connectionResult);
            }
        })
                .addApi(Panorama.API)
                .build();
        // Billing handler for this instance; onDestroy calls disposeWhenFinished on it.
        mIabHandler = new IabHandler(this);

        // Static configuration and density are seeded here for other classes reading the static
        // fields.
        sConfiguration = getResources().getConfiguration();
        sDensity = getResources().getDisplayMetrics().density;
        {
            // Starts the download service with type 2 through the application context.
            Intent intent = new Intent(MyApplication.getInstance(), DownloadService.class);
            intent.putExtra("type", 2);
            MyApplication.getInstance().startService(intent);
        }

        // Starts the inventory download when at least one day has passed since the last success;
        // the default 0 makes a run with no stored time always qualify. Example: a success 25
        // hours ago gives 90,000,000 ms, above the 86,400,000 ms of a day, so the service starts.
        long lastSuccessfullInventoryDownload = SP.getDef().getLong("LAST_SUCCESSFULL_INVENTORY_DOWNLOAD", 0L);
        if ((System.currentTimeMillis() - lastSuccessfullInventoryDownload) >= (DateUtils.DAY_IN_MILLIS))
        {
            Intent intent = new Intent(MyApplication.getInstance(), InventoryDownloaderService.class);
            intent.putExtra("type", 0);
            MyApplication.getInstance().startService(intent);
        }

        Keyboard.close(this);

        NetworkUtil.setNetworkStateReceiver(false);

        // Failures while installing the security provider are caught, so onCreate carries on
        // either way.
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this,0);
        }  catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error: Play Services are not installed.
        }

        // Registration is requested only when Play services is available and no usable id is
        // stored: an empty stored id, or one saved under a different app version code, forces a
        // new registration. The default Integer.MIN_VALUE makes a missing stored version count as
        // a mismatch.
        if (checkPlayServices()) {
            // Check device for Play Services APK. If check succeeds, proceed with GCM registation.
            Context context = getApplicationContext();
            String regid = SP.getDef().getString("registration_id", "");
            if (TextUtils.isEmpty(regid)) {
                regid = "";
            } else {
                // If the app was updated, the registration ID has to be renewed.
                int registeredVersion = SP.getDef().getInt("APP_VERSION_REGISTERED_GCM", Integer.MIN_VALUE);
                int currentVersion = getAppVersion(context);
                if (registeredVersion != currentVersion) {
                    regid = "";
                }
            }
            if (TextUtils.isEmpty(regid)) {
                registerInBackground();
            }
        }

        // On the first run the flag is cleared and the current version name is recorded as the
        // changelog version, and no changelog is shown; every later start calls showChangelog.
        if (Boolean.valueOf(SP.getDef().getBoolean("IS_FIRST_APP_RUN", true))) {

            SP.getDef().edit().putBoolean("IS_FIRST_APP_RUN", false).apply();
            SP.getDef().edit().putString("CHANGELOG_SHOWN_VERSION", Utils.getVersionName(this)).apply();
        } else {
            Utils.showChangelog(this);
        }

        // Grab last-known map layer prefs and (re)add the built-in ones:
        {
            // Each built-in Google layer is appended only when no stored layer has an id equal to
            // its map type, so stored entries keep their order and settings. Example: a stored
            // list holding only the satellite layer gets normal, terrain and hybrid appended in
            // that order. The merged list is written back, so later reads see all four built-ins.
            List<MapLayer> mapLayerList = SP.getDef().getMapLayerList();

            List<GoogleMapLayer> googleLayerList = new ArrayList<GoogleMapLayer>();
            googleLayerList.add(new GoogleMapLayer(GoogleMap.MAP_TYPE_NORMAL, true));
            googleLayerList.add(new GoogleMapLayer(GoogleMap.MAP_TYPE_SATELLITE, false));
            googleLayerList.add(new GoogleMapLayer(GoogleMap.MAP_TYPE_TERRAIN, false));
            googleLayerList.add(new GoogleMapLayer(GoogleMap.MAP_TYPE_HYBRID, false));

            for (GoogleMapLayer gml : googleLayerList)
            {
                boolean found = false;
                for (MapLayer ml : mapLayerList)
                {
                    if (ml.getId() == gml.mMapType)
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                    mapLayerList.add(gml);
            }

            SP.getDef().edit().putMapLayerList(mapLayerList).apply();
        }

        // Reacts to preference writes from anywhere in the app: a SELECTED_TRAIL change restarts
        // loader 1 on the fragment tagged "1" when it exists and posts EventRefreshMapTracks; an
        // id or displayname change, such as the writes in onClickLogout, refreshes the fragment
        // tagged "8" when it exists.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                if(key.equals("SELECTED_TRAIL"))
                {
                    TreeFragment tf = (TreeFragment)getFragmentManager().findFragmentByTag("1");
                    if (tf != null)
                        getLoaderManager().restartLoader(1, null, tf);
                }

                if(key.equals("SELECTED_TRAIL"))
                {
                    EventBus.getDefault().post(new EventRefreshMapTracks());
                }

                if (key.equals("id") || key.equals("displayname"))
                {
                    SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag("8");
                    if (settingsFragment != null)
                        settingsFragment.refresh();
                }

                if (key.equals("LAST_ME_LOCATION_TIME"))
                {
                }
            }
        };
        SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);

        // When started with the system's manage-network-usage action, goes straight to fragment 8.
        if ("android.intent.action.MANAGE_NETWORK_USAGE".equals(getIntent().getAction()))
        {
            ScreenTransition st = ScreenTransition.builder().type(ScreenTransition.Type.DIRECT).whichFragment(8).build();
            showFragment(st);
        }

        Intent intent = getIntent();
        intent.getAction();
        intent.getData();
    }

	/**
	 * The sticky SEARCHING state is posted before EventBus registration, so this activity also
	 * receives that state and any sticky events posted while it was paused once it registers.
	 */
	@Override
	public void onResume() {
		super.onResume();

        AndroidBug5497Workaround us5497Fixer = new AndroidBug5497Workaround(this);

        getWindow().setBackgroundDrawable(null);

        ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (checkPlayServices()) {

            // Simulated location starts the service with type 3, otherwise with type 2; both paths
            // first post the sticky SEARCHING state, and neither runs when Play services is
            // unavailable.
            boolean useAlarmParams = SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false);
            if (useAlarmParams)
            {
                EventBus.getDefault().postSticky(GpsState.SEARCHING);

                Intent intent = new Intent(MyApplication.getInstance(), LocationService.class);
                intent.putExtra("type", 3);
                MyApplication.getInstance().startService(intent);
            }
            else
            {
                EventBus.getDefault().postSticky(GpsState.SEARCHING);

                Intent intent = new Intent(MyApplication.getInstance(), LocationService.class);
                intent.putExtra("type", 2);
                MyApplication.getInstance().startService(intent);
            }
        }

        // Each resume turns map following back on.
        SP.getDef().edit().putBoolean("FOLLOW_ME_ON_MAP", true).apply();

        // Register in onResume and unregister in onPause.
        try
        {
            // EventBus throws EventBusException when this subscriber is already registered; the
            // exception is printed and onResume continues. onPause unregisters to keep the pair
            // balanced.
            EventBus.getDefault().register(this);
        }
        catch (EventBusException e)
        {
            e.printStackTrace();
        }

		checkPlayServices();

		// Schedules the first timer tick two minutes out; the runnable reschedules itself and
		// onPause removes it.
		sUiHandler.postDelayed(reloadEveryMinute, DateUtils.MINUTE_IN_MILLIS*2);

        // Triggers a sync on every resume until the stored initial sync state is COMPLETE; a
        // missing key reads as NOT_STARTED.
        InitialSyncState curState = InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED));
        if (curState != InitialSyncState.COMPLETE)
        {
            SyncUtils.TriggerRefresh();
        }
	}

    /**
     * Stores the new intent so later getIntent calls return it rather than the launching one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

	/**
	 * Unless location is simulated, the location service is sent type 0 while paused; a simulated
	 * location leaves its service as it was. Unregistering pairs with the registration in
	 * onResume, and removing the callback ends the timer's self-rescheduling chain.
	 */
	@Override
	public void onPause() {
		super.onPause();

        boolean force = SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false);
        if (!force) {
            Intent intent = new Intent(MyApplication.getInstance(), LocationService.class);
            intent.putExtra("type", 0);
            MyApplication.getInstance().startService(intent);
        }

        EventBus.getDefault().unregister(this);

		sUiHandler.removeCallbacks(reloadEveryMinute);
	}

    /**
     * Disconnects the client connected in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        mClient.disconnect();

        // Remove this activity's pending croutons
        {
            Crouton.clearCroutonsForActivity(this);
        }
    }

	/**
	 * Runs each time the menu is shown or invalidated, for example after
	 * supportInvalidateOptionsMenu in the undo handlers.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        EventBus.getDefault().getStickyEvent(GpsState.class);

        // Fragments with a search view set its state themselves; otherwise hide it
        if (mActiveFragment instanceof SearchViewFragment)
        {
            ((SearchViewFragment)mActiveFragment).setSearchViewState();
        }
        else
        {
            MaterialSearchView searchView = (MaterialSearchView)findViewById(R.id.search_view);
            if (searchView != null)
            {
                searchView.hideSearch();
            }
        }

        return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Returns true only when Play services reports SUCCESS. A user-recoverable error shows the
	 * resolution dialog with the request code from resources, and any other error finishes the
	 * activity; both failure paths return false, so callers skip their Play services work.
	 */
	private boolean checkPlayServices() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                GooglePlayServicesUtil.getErrorDialog(result, this,
                 getResources().getInteger(R.integer.gms_resolve_error_request_code)).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

	/**
	 * Reads this package's versionCode, which onCreate compares with the version saved at
	 * registration; a lookup failure is rethrown as an unchecked RuntimeException.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

    /**
     * Starts the registration service through an explicit component built from the application's
     * package name and the service class name, using the application context, so it can run as a
     * static call without an activity.
     */
    public static void registerInBackground() {
        // Registration runs in GcmRegistrationService.
        Context context = MyApplication.getInstance();
        ComponentName cn = new ComponentName(context.getPackageName(), GcmRegistrationService.class.getName());
        Intent intent = new Intent();
        context.startService(intent.setComponent(cn));
    }

    /**
     * Posted sticky, so a subscriber that registers later still receives the help-dump request.
     */
    public void onClickActionDumpHelp(MenuItem item) {
        EventBus.getDefault().postSticky(new EventDumpHelp());
    }

    public void onClickCreateNewTrail(MenuItem item) {
    }

    /**
     * Starts the inventory download on demand, without the one-day check onCreate applies.
     */
    public void onClickActionRefreshInventory(MenuItem item)
    {
        Intent intent = new Intent(MyApplication.getInstance(), InventoryDownloaderService.class);
        intent.putExtra("type", 0);
        MyApplication.getInstance().startService(intent);
    }

	/**
	 * Posts a sticky scroll request for fragment 1 aimed at the signed-in user's id, or -1 when
	 * none is stored, with no version.
	 */
	public void onClickActionScrollToMeList(MenuItem item)
	{
        EventBus.getDefault().postSticky(new EventScrollList(1, SP.getDef().getLong("id", -1), Optional.absent(),
                EventScrollList.ScrollType.SCROLL_TO_ME));
	}

	public void onClickActionScrollToMeElev(MenuItem item)
	{
        EventBus.getDefault().postSticky(new EventScrollElevToMe());
	}

    /**
     * Saves only when the active fragment is a wiki fragment in EDITING_OBJECT state; the keyboard
     * closes after the save call.
     */
    public void onClickActionSaveWiki(MenuItem item)
    {
        if (mActiveFragment instanceof WikiFragment)
        {
            if (((WikiFragment) mActiveFragment).getEditState() == EditState.EDITING_OBJECT)
            {
                ((EditHandlingFragment) mActiveFragment).getEditHandler().save();
                Keyboard.close(this);
            }
        }
    }

    /**
     * Edit actions share one gate: nothing happens while initialSyncNotCompleteWhileAttemptingEdit
     * returns true, a signed-out user gets the login dialog whose callback finishes the action,
     * and a signed-in user goes straight on.
     */
    public void onClickActionEditWiki(MenuItem item)
    {
        if (!Utils.initialSyncNotCompleteWhileAttemptingEdit())
        {
            if (!Utils.isUserLoggedIn())
            {
                LoginSuccessCallback successCallback = new LoginSuccessCallback()
                {
                    @Override
                    public void loginSuccess() {
                        onClickActionEditWikiLoggedIn();
                    }
                };
                LocalLoginDialog.showLoginDialog(this, "You need to be signed in to edit ...", successCallback);
            }
            else
            {
                onClickActionEditWikiLoggedIn();
            }
        }
    }

    /**
     * Entering edit mode is only a write of EDITING_OBJECT to DETAIL_SELECTOR_EDIT_STATE; being
     * static, it can be called from the login callback.
     */
    private static void onClickActionEditWikiLoggedIn()
    {
        SP.getDef().edit().putInt("DETAIL_SELECTOR_EDIT_STATE", EditState.EDITING_OBJECT).apply();
    }

    /**
     * Same gate as onClickActionEditWiki, but the result is written to DETAIL_EDIT_STATE.
     */
    public void onClickActionEdit(MenuItem item)
    {
        if (!Utils.initialSyncNotCompleteWhileAttemptingEdit())
        {
            if (!Utils.isUserLoggedIn())
            {
                LoginSuccessCallback successCallback = new LoginSuccessCallback()
                {
                    @Override
                    public void loginSuccess() {
                        onClickActionEditLoggedIn();
                    }
                };
                LocalLoginDialog.showLoginDialog(this, "You need to be signed in to edit ...", successCallback);
            }
            else
            {
                onClickActionEditLoggedIn();
            }
        }
    }

    private static void onClickActionEditLoggedIn() {
        SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.EDITING_OBJECT).apply();
    }

    /**
     * Discards a wiki edit only when the stored selector state is EDITING_OBJECT: it resets that
     * state, marks the latest version active, refreshes the menu, posts a crouton and restarts the
     * loader of the fragment tagged "6" when it exists.
     */
    public void onClickActionUndoWiki(MenuItem item)
    {
        if (mActiveFragment instanceof WikiFragment)
        {
            int editState = SP.getDef().getInt("DETAIL_SELECTOR_EDIT_STATE", EditState.NOT_EDITING);
            if (editState == EditState.EDITING_OBJECT.mValue)
            {
                Keyboard.close(this);
                SP.getDef().edit()
                        .putInt("DETAIL_SELECTOR_EDIT_STATE", EditState.NOT_EDITING)
                        .putBoolean("DETAIL_SELECTOR_ACTIVE_ISLASTVERSION", true).apply();
                supportInvalidateOptionsMenu();
                EventBus.getDefault().post(new EventCrouton("Edit Discarded", Style.INFO));
                WikiFragment fragment = (WikiFragment) getFragmentManager().findFragmentByTag("6");
                if (fragment != null)
                {
                    fragment.restartLoader();
                }
            }
        }
    }

    /**
     * Goes back first; if the fragment returned by the back transition is a photo detail screen,
     * its metadata dialog is reopened.
     */
    public void onClickActionUndoPhotoMeta(MenuItem item)
    {
        Keyboard.close(this);

        ScreenTransition st = ScreenTransition.builder().type(ScreenTransition.Type.BACK).build();
        IfBaseFragment fragment = showFragment(st);

        // Reopen the metadata dialog on the photo screen
        if (fragment instanceof DetailPhotoFragment)
            PhotoMetadataDialog.showDialog(this, (DetailPhotoFragment) fragment, true);
    }

    /**
     * Two undo paths on the map fragment: a comment being edited, or an object whose
     * DETAIL_EDIT_STATE is EDITING_OBJECT; with any other active fragment nothing happens.
     */
    public void onClickActionUndo(MenuItem item)
    {
        if (mActiveFragment instanceof GoogleMapFragment)
        {
            if (GoogleMapFragment.isEditingComment())
            {
                MyBottomSheetPageBase page = (MyBottomSheetPageBase)((GoogleMapFragment) mActiveFragment).mApi.getSelectedPage();

                if (page != null)
                {
                    CommentsAdapter adapter = ((CommentsAdapter) page.mCommentsRecyclerView.getAdapter());

                    // Search for the editable comment card:
                    CommentsAdapter.CommentCursorCard editableCommentCursorCard = null;
                    // Only the first editable card is handled.
                    for(int j = 0; j < adapter.mInternalCommentsCursorCardList.size(); j++)
                    {
                        if(adapter.mInternalCommentsCursorCardList.get(j).editable)
                        {
                            editableCommentCursorCard = adapter.mInternalCommentsCursorCardList.get(j);
                            break;
                        }
                    }

                    // A card not created from the cursor is removed from the list, while one from
                    // the cursor only loses its editable flag; the crouton below is posted even
                    // when no editable card was found.
                    if(editableCommentCursorCard != null) {
                        if (!editableCommentCursorCard.fromCursor) {
                            adapter.mInternalCommentsCursorCardList.remove(editableCommentCursorCard);
                            adapter.notifyDataSetChanged();
                        } else {
                            editableCommentCursorCard.editable = false;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    EventBus.getDefault().post(new EventCrouton("Report discarded...", Style.INFO));

                }

                // The edit state is reset and the keyboard closed even when no bottom-sheet page
                // is selected.
                SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING).apply();
                Keyboard.close(this);
            }
            else
            {
                int editState = SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING);
                if (editState == EditState.EDITING_OBJECT.mValue)
                {
                    Keyboard.close(this);
                    SP.getDef().edit()
                            .putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING)
                            .putBoolean("DETAIL_ISLASTVERSION", true).apply();
                    supportInvalidateOptionsMenu();
                    // DETAIL_ID 0 marks an object not yet stored, as onClickActionAddTrackLoggedIn
                    // writes; discarding it takes the page out of edit mode and goes back, while
                    // for a stored object the map fragment's loader is restarted instead.
                    if (SP.getDef().getLong("DETAIL_ID",0L) == 0L)
                    {
                        EventBus.getDefault().post(new EventCrouton("New Point Discarded", Style.INFO));
                        GoogleMapFragment fragment = (GoogleMapFragment)getFragmentManager().findFragmentByTag("0");
                        if (fragment != null)
                        {
                            MyBottomSheetPageBase page = (MyBottomSheetPageBase)fragment.mApi.getSelectedPage();
                            page.setMyEditMode(EditState.NOT_EDITING);
                        }
                        onBackPressed();
                    }
                    else
                    {
                        EventBus.getDefault().post(new EventCrouton("Edit Discarded", Style.INFO));
                        GoogleMapFragment fragment = (GoogleMapFragment)getFragmentManager().findFragmentByTag("0");
                        if (fragment != null)
                        {
                            fragment.restartLoader();
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds a new versions popup only when none exists or the last one is hidden, so repeated
     * taps do not stack popups. The anchor is null when the fragment's view or root view is
     * missing, and the list view is read after show() and null-checked.
     */
    public void onClickActionVersions(MenuItem item)
    {
        if (mActiveFragment instanceof VersionsHandlingFragment)
        {
            VersionsHandler versionsHandler = ((VersionsHandlingFragment)mActiveFragment).getVersionsHandler();
            if (versionsHandler.mListPopupWindowVersions == null || !versionsHandler.mListPopupWindowVersions.isShowing())
            {
                View anchor = ((versionsHandler.mVhf.getFragment().getView() == null || versionsHandler.mVhf.getFragment().getView().getRootView() == null)
                        ? null
                        : versionsHandler.mVhf.getFragment().getView().getRootView().findViewById(R.id.menu_item_versions));
                versionsHandler.mListPopupWindowVersions = new ConfigurationAwareListPopupWindow(versionsHandler.mVhf.getFragment().getActivity(),
                        anchor, 230);

                VersionsPopupAdapter adapter = new VersionsPopupAdapter(versionsHandler.mVhf.getFragment().getActivity(),
                        versionsHandler.mVhf,
                            versionsHandler.mVhf.getVersionsCursor());
                versionsHandler.mListPopupWindowVersions.setAdapter(adapter);
                versionsHandler.mListPopupWindowVersions.show();
                if (versionsHandler.mListPopupWindowVersions.getListView() != null)
                {
                    versionsHandler.mListPopupWindowVersions.getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    versionsHandler.mListPopupWindowVersions.getListView().setScrollbarFadingEnabled(false);
                }
            }
        }
    }

    public void onClickActionPointSunriseSunset(MenuItem item)
    {
        EventBus.getDefault().post(new EventShowPointSunriseSunset());
    }

    public void onClickActionPointWeather(MenuItem item) {
        EventBus.getDefault().post(new EventShowPointWeather());
    }

    public void onClickForceSync(MenuItem item)
    {
        SP.getDef().edit().putBoolean("USER_FORCED_SYNC", true).apply();
        int nav = NetworkUtil.isSyncNetworkConnected();
        if(nav == NetworkUtil.SyncNetworkAvailability.NONE || nav == NetworkUtil.SyncNetworkAvailability.NO_WIFI)
            EventBus.getDefault().post(new EventSyncFailureNetwork(nav));
        else
            SyncUtils.TriggerRefresh();
    }

	public void onClickSearchList(MenuItem item)
	{
        EventBus.getDefault().post(new EventSearch(1));
	}

	public void onClickSearchFeed(MenuItem item)
	{
        EventBus.getDefault().post(new EventSearch(3));
	}

	public void onClickSearchMap(MenuItem item)
	{
        EventBus.getDefault().post(new EventSearch(0));
	}

    /**
     * Returns true when any listed type has its on/off preference turned off (each defaults to
     * on), or when POINTS is listed and any custom attribute filter's second value is true. An
     * empty collection returns false, and a type outside the five handled ones throws
     * IllegalStateException. Example: TOWNS on and POINTS off stops the loop at POINTS and returns
     * true.
     */
    public static boolean isFragmentFiltered(Collection<FilterableOfferTypeEnum> offerTypes)
    {
        boolean isFiltered = false;
        for (FilterableOfferTypeEnum offerType : offerTypes)
        {
            String key;
            if (offerType == FilterableOfferTypeEnum.TOWNS)
                key = "FILTER_TOWNS_ON_OFF";
            else if (offerType == FilterableOfferTypeEnum.POINTS)
                key = "FILTER_POINTS_ON_OFF";
            else if (offerType == FilterableOfferTypeEnum.USERS)
                key = "FILTER_USERS_ON_OFF";
            else if (offerType == FilterableOfferTypeEnum.TRACKS)
                key = "FILTER_TRACKS_ON_OFF";
            else if (offerType == FilterableOfferTypeEnum.AREAS)
                key = "FILTER_AREAS_ON_OFF";
            else
                throw new IllegalStateException("");

            if (!SP.getDef().getBoolean(key, true))
            {
                isFiltered = true;
                break;
            }
        }

        // Any enabled custom attribute filter counts as filtering for points
        if (offerTypes.contains(FilterableOfferTypeEnum.POINTS))
        {
            CustomAttributeFilters customAttributeFilters = SP.getDef().getCustomAttributeFilters();
            for (int i = 0; i < customAttributeFilters.size(); i++)
            {
                if (customAttributeFilters.get(i).second)
                    return true;
            }
        }

        return isFiltered;
    }

	/**
	 * The map filter offers all five types.
	 */
	public void onClickFilterMap(MenuItem item)
	{
		List<FilterableOfferTypeEnum> subTypes = new ArrayList<FilterableOfferTypeEnum>();
        
		subTypes.add(FilterableOfferTypeEnum.TOWNS);
		subTypes.add(FilterableOfferTypeEnum.POINTS);
		subTypes.add(FilterableOfferTypeEnum.USERS);
		subTypes.add(FilterableOfferTypeEnum.TRACKS);
		subTypes.add(FilterableOfferTypeEnum.AREAS);

        showFilterPopup(subTypes);
	}

    /**
     * The elevation filter offers the same types except areas.
     */
    public void onClickFilterElev(MenuItem item)
    {
        List<FilterableOfferTypeEnum> subTypes = new ArrayList<FilterableOfferTypeEnum>();

        subTypes.add(FilterableOfferTypeEnum.TOWNS);
        subTypes.add(FilterableOfferTypeEnum.POINTS);
        subTypes.add(FilterableOfferTypeEnum.USERS);
        subTypes.add(FilterableOfferTypeEnum.TRACKS);

        showFilterPopup(subTypes);
    }

	/**
	 * The list filter offers users only.
	 */
	public void onClickFilterList(MenuItem item)
	{
		List<FilterableOfferTypeEnum> subTypes = new ArrayList<FilterableOfferTypeEnum>();
        
		subTypes.add(FilterableOfferTypeEnum.USERS);

        showFilterPopup(subTypes);
	}

    /**
     * Anchors the popup at the menu_item_versions view and adjusts its list view's scroll bars
     * after show().
     */
    private void showFilterPopup(List<FilterableOfferTypeEnum> subTypes)
    {
        View view = findViewById(R.id.menu_item_versions);
        ConfigurationAwareListPopupWindow filterListPopupWindow =
                new ConfigurationAwareListPopupWindow(this, view, 230);
        FilterListPopupAdapter adapter =
                new FilterListPopupAdapter(this, subTypes);

        filterListPopupWindow.setAdapter(adapter);
        filterListPopupWindow.show();
        filterListPopupWindow.getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        filterListPopupWindow.getListView().setScrollbarFadingEnabled(false);
    }

	/**
	 * Same steps as showFilterPopup, but with the feed adapter and 270 as the third constructor
	 * argument.
	 */
	public void onClickFilterFeed(MenuItem item)
	{
        View view = findViewById(R.id.menu_item_versions);
        ConfigurationAwareListPopupWindow filterFeedListPopupWindow =
                new ConfigurationAwareListPopupWindow(this, view, 270);
        FilterFeedPopupAdapter adapter =
                new FilterFeedPopupAdapter(this);
        filterFeedListPopupWindow.setAdapter(adapter);
        filterFeedListPopupWindow.show();
        filterFeedListPopupWindow.getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        filterFeedListPopupWindow.getListView().setScrollbarFadingEnabled(false);
	}

	public void onClickSortFeed(MenuItem item) {
        SortFeedPopupAdapter adapter =
                new SortFeedPopupAdapter(this);

        showSortPopup(adapter);
	}

    public void onClickSortList(MenuItem item) {
        SortListPopupAdapter adapter =
                new SortListPopupAdapter(this);

        showSortPopup(adapter);
	}

    /**
     * Shared by both sort actions; the caller chooses the adapter, and 185 is passed as the third
     * constructor argument.
     */
    private void showSortPopup(ListAdapter adapter)
    {
        View view = findViewById(R.id.menu_item_versions);
        ConfigurationAwareListPopupWindow sortPopupWindow =
                new ConfigurationAwareListPopupWindow(this, view, 185);

        sortPopupWindow.setAdapter(adapter);
        sortPopupWindow.show();
        sortPopupWindow.getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        sortPopupWindow.getListView().setScrollbarFadingEnabled(false);

    }

	public void onClickPdfPreviousPage(MenuItem item)
	{
		EventBus.getDefault().post(new EventPdfPreviousPage());
	}

	public void onClickPdfNextPage(MenuItem item)
	{
		EventBus.getDefault().post(new EventPdfNextPage());
	}

    /**
     * Lets other components start the add-point flow; onClickActionAddPoint does not read its menu
     * item, so null is passed.
     */
    @Subscribe(sticky=false,threadMode = ThreadMode.MAIN)
    public void onEvent(EventAddPoint ev)
    {
       onClickActionAddPoint(null);
    }

    /**
     * Same sync and login gate as the edit actions, then shows GpsOrCenterOfMapDialog for a POINT,
     * either directly or from the login callback.
     */
    public void onClickActionAddPoint(MenuItem item)
    {
        if(!Utils.initialSyncNotCompleteWhileAttemptingEdit())
        {
            if (!Utils.isUserLoggedIn())
            {
                LoginSuccessCallback successCallback = new LoginSuccessCallback()
                {
                    @Override
                    public void loginSuccess() {
                        GpsOrCenterOfMapDialog.showDialog(MainActivity.this, DetailTypeEnum.POINT);
                    }
                };
                LocalLoginDialog.showLoginDialog(this, "You need to be signed in to add points...", successCallback);
            }
            else
            {
                GpsOrCenterOfMapDialog.showDialog(this, DetailTypeEnum.POINT);
            }
        }
    }

    /**
     * Same as onClickActionAddPoint, but for a TOWN.
     */
    public void onClickActionAddTown(MenuItem item)
    {
        if(!Utils.initialSyncNotCompleteWhileAttemptingEdit())
        {
            if (!Utils.isUserLoggedIn())
            {
                LoginSuccessCallback successCallback = new LoginSuccessCallback()
                {
                    @Override
                    public void loginSuccess() {
                        GpsOrCenterOfMapDialog.showDialog(MainActivity.this, DetailTypeEnum.TOWN);
                    }
                };
                LocalLoginDialog.showLoginDialog(this, "You need to be signed in to add towns...", successCallback);
            }
            else
            {
                GpsOrCenterOfMapDialog.showDialog(this, DetailTypeEnum.TOWN);
            }
        }
    }

    /**
     * Same gate as the other add actions, finishing in onClickActionAddTrackLoggedIn.
     */
    public void onClickActionAddTrack(MenuItem item)
    {
        if(!Utils.initialSyncNotCompleteWhileAttemptingEdit())
        {
            if (!Utils.isUserLoggedIn())
            {
                LoginSuccessCallback successCallback = new LoginSuccessCallback()
                {
                    @Override
                    public void loginSuccess() {
                        onClickActionAddTrackLoggedIn();
                    }
                };
                LocalLoginDialog.showLoginDialog(this, "You need to be signed in to add tracks...", successCallback);
            }
            else
            {
                onClickActionAddTrackLoggedIn();
            }
        }
    }

    public void onClickActionInvalidateTiles(MenuItem item)
    {
        EventBus.getDefault().post(new EventInvalidateCurrentTiles());
    }

    public void onClickActionCancelAllMapDownloads(MenuItem item)
    {
        EventBus.getDefault().post(new EventCancelAllMapDownloads());
    }

    /**
     * Sets up a new track in preferences: id 0 and version 0 mark it as not yet stored, it is the
     * last version, and its edit state is EDITING_OBJECT. These writes are applied before the
     * transition is requested.
     */
    private void onClickActionAddTrackLoggedIn()
    {
        SP.getDef().edit()
                .putLong("DETAIL_ID", 0L)
                .putLong("DETAIL_VERSION", 0L)
                .putInt("DETAIL_TYPE", DetailTypeEnum.TRACK)
                .putBoolean("DETAIL_ISLASTVERSION", true)
                .putInt("DETAIL_EDIT_STATE", EditState.EDITING_OBJECT)
                .putLong("DETAIL_MP", 0L)
                .apply();

        OptionalKnownDetailData data = new OptionalKnownDetailData();
        data.isLastVersion = true;
        data.resetActivePhoto = true;

        // Transition to fragment 0 with bottom sheet state 3 and detail data that marks the last
        // version and resets the active photo.
        ScreenTransition st = ScreenTransition.builder()
                .detailType(Optional.of(DetailTypeEnum.TRACK))
                .object_id(0L)
                .object_version(Optional.absent())
                .whichFragment(0)
                .bottomSheetState(Optional.of(3))
                .optionalKnownDetailData(data)
                .build();

        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager != null)
        {
            // The page is switched into edit mode only when the API already has a page for id 0
            // and type TRACK.
            GoogleMapFragment gmf = (GoogleMapFragment) mFragmentManager.findFragmentByTag("0");
            gmf.mApi.requestScreenTransition(st);
            Optional<BottomSheetPage> opt_bsp =
                    gmf.mApi.getPageForIdIfExists(0L, DetailTypeEnum.TRACK);

            if (opt_bsp.isPresent())
            {
                MyBottomSheetPageBase bsp =
                        (MyBottomSheetPageBase)opt_bsp.get();
                SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.EDITING_OBJECT).apply();
                bsp.setMyEditMode(EditState.EDITING_OBJECT);
            }
        }
    }

	public void onClickChangePhoto(View view)
	{
        EventBus.getDefault().post(new EventShowProfilePhotoPicker());
	}

    public void onClickDeleteWikiVersion(MenuItem item) {

    }

	/**
	 * Deletes the object selected in the map fragment's bottom sheet; nothing happens when the API
	 * returns no id or an absent one. The task runs on the USERINPUT_DB_WRITER thread group.
	 */
	public void onClickDelete(MenuItem item) {
        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager != null) {
            GoogleMapFragment gmf = (GoogleMapFragment) mFragmentManager.findFragmentByTag("0");
            MyAPIIf api = gmf.mApi;
            DetailTypeEnum detail_type = api.getSelectedPageType();
            Optional<Long> saved_id = api.getSelectedId();
            if (saved_id != null && saved_id.isPresent())
            {
                long id = saved_id.get();
                new DeleteObjectTask(MainActivity.this, detail_type, id)
                        .executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
            }
        }
    }

    public void onClickDeleteVersion(MenuItem item) {

    }

    /**
     * Reads target and resource ids from the active photo fragment. On success, if the photo
     * fragment is still active, its version resets to latest and the activity goes back; the
     * failure callback does nothing.
     */
    public void onClickDeleteResource(MenuItem item)
    {
        long active_id = ((DetailPhotoFragment)mActiveFragment).getTargetId();
        long resource_id = ((DetailPhotoFragment)mActiveFragment).getResourceId();

        new DeleteResourceTask(active_id, resource_id,
                new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        if (mActiveFragment instanceof DetailPhotoFragment)
                        {
                            DetailPhotoFragment.resetVersionToLatest();
                            MainActivity.this.onBackPressed();
                        }
                    }
                },
                new FailureCallback() {
                }).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
    }

    /**
     * Passes true for clockwise; on success the photo version resets to latest if the photo
     * fragment is still active.
     */
    public void onClickRotateClockwise(MenuItem item)
    {
        long active_id = ((DetailPhotoFragment)mActiveFragment).getTargetId();
        long resource_id = ((DetailPhotoFragment)mActiveFragment).getResourceId();

        new RotatePhotoTask(active_id, resource_id, true,
        new SuccessCallback() {
            @Override
            public void onSuccess() {
                if (mActiveFragment instanceof DetailPhotoFragment)
                    DetailPhotoFragment.resetVersionToLatest();
            }
        },
        new FailureCallback() {
        }).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
    }

    /**
     * Same as onClickRotateClockwise but passes false for counter-clockwise.
     */
    public void onClickRotateCounterClockwise(MenuItem item)
    {
        long active_id = ((DetailPhotoFragment)mActiveFragment).getTargetId();
        long resource_id = ((DetailPhotoFragment)mActiveFragment).getResourceId();

        new RotatePhotoTask(active_id, resource_id, false,
                new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        if (mActiveFragment instanceof DetailPhotoFragment)
                            DetailPhotoFragment.resetVersionToLatest();
                    }
                },
                new FailureCallback() {
                }).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
    }

	/**
	 * Only a signed-out user reaches account creation; the drawer closes before fragment 14 is
	 * shown.
	 */
	public void onClickCreateAccount(View view)
	{
        if (!Utils.isUserLoggedIn())
        {
            closeDrawerIfOpen();

            ScreenTransition st = ScreenTransition.builder().type(ScreenTransition.Type.DIRECT).whichFragment(14).build();
            showFragment(st);
        }
    }

	/**
	 * The old id is captured before it is overwritten with -1, because the marker clients below
	 * need it. All removals and writes share one editor and apply together; the id and displayname
	 * changes also make the preference listener refresh the fragment tagged "8".
	 */
	public void onClickLogout(View view)
	{
        final long me_id = SP.getDef().getLong("id", -1);

        SP.Editor editor =  SP.getDef().edit().putLong("id", -1);
        editor.remove("image");
        editor.remove("me_privilege_type_map");
        editor.putString("displayname", "Me");

        // The user detail screen's active id is cleared only when it shows the user who is signing
        // out.
        if (SP.getDef().getLong("DETAIL_USER_ACTIVE_ID", 0L) == me_id) // We're on Me screen
        {
            editor.putLong("DETAIL_USER_ACTIVE_ID", -1L);
        }
        editor.apply();
	
        // Each non-null marker client receives the old id through updateMarkerId.
        if (getFragmentManager() != null)
        {
            for (MarkerLoaderClient client : sMarkerContainer.mMarkerLoaderClients)
            {
                if(client != null)
                {
                    client.updateMarkerId(me_id);
                }
            }
        }
	}

	public void onClickLicenses(View v)
	{
        ScreenTransition st = ScreenTransition.builder().type(ScreenTransition.Type.INDIRECT).whichFragment(15).build();
        showFragment(st);
	}


	public void onClickChangelog(View v)
	{
		Utils.showChangelog(this, true);
	}

	public void onClickTrails(View v)
	{
        ScreenTransition st = ScreenTransition.builder().type(ScreenTransition.Type.INDIRECT).whichFragment(16).build();
        showFragment(st);
	}

	/**
	 * Blocked until the stored initial sync state equals COMPLETE's mValue. The picked town's id
	 * is stored and mileages are recomputed; a null pick changes nothing.
	 */
	public void onClickStartPoint(View v)
	{
        if (SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED) != InitialSyncState.COMPLETE.mValue)
        {
            EventBus.getDefault().post(new EventCrouton("Please wait for initial sync to complete.", Style.ALERT));
            return;
        }

        RTManager.LinkPickerCallback startLinkPickerCallback = new RTManager.LinkPickerCallback() {

            @Override
            public void linkPickerTargetSelected(Object o)
            {
                if (o != null)
                {
                    Item item = (Item) o;
                    SP.getDef().edit().putLong("SELECTED_START_TOWN_ID", item.mId).apply();
                    SettingsFragment.recomputeMileages();
                }
            }
        };

        // Any previous dialog with this tag is removed in the same transaction, and adding to the
        // back stack lets the back key pop the dialog.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_pick_start_point");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Set<FilterableOfferTypeEnum> subTypes = new HashSet<FilterableOfferTypeEnum>();
        subTypes.add(FilterableOfferTypeEnum.TOWNS);

        ItemPickerDialog itemPickerDialog = new ItemPickerDialog(subTypes, "Pick a Start Point:", startLinkPickerCallback, false);
        // Shows the picker unless a previous dialog with this tag is still added; an
        // IllegalStateException from show is swallowed, leaving the screen as it was.
        if (prev == null || (prev != null && !prev.isAdded()))
        {
            try
            {
                itemPickerDialog.show(ft, "dialog_pick_start_point");
            }
            catch(IllegalStateException e)
            {

            }
        }
	}


	/**
	 * Same flow as onClickStartPoint, but stores SELECTED_END_TOWN_ID.
	 */
	public void onClickEndPoint(View v)
	{
        if (SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED) != InitialSyncState.COMPLETE.mValue)
        {
            EventBus.getDefault().post(new EventCrouton("Please wait for initial sync to complete.", Style.ALERT));
            return;
        }

        RTManager.LinkPickerCallback endLinkPickerCallback = new RTManager.LinkPickerCallback() {

            @Override
            public void linkPickerTargetSelected(Object o)
            {
                if (o != null)
                {
                    Item item = (Item) o;
                    SP.getDef().edit().putLong("SELECTED_END_TOWN_ID", item.mId).apply();
                    SettingsFragment.recomputeMileages();
                }
            }
        };

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_pick_end_point");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Set<FilterableOfferTypeEnum> subTypes = new HashSet<FilterableOfferTypeEnum>();
        subTypes.add(FilterableOfferTypeEnum.TOWNS);

        ItemPickerDialog itemPickerDialog = new ItemPickerDialog(subTypes, "Pick a End Point:", endLinkPickerCallback, false);
        if (prev == null || (prev != null && !prev.isAdded()))
        {
            try
            {
                itemPickerDialog.show(ft, "dialog_pick_end_point");
            }
            catch(IllegalStateException e)
            {

            }
        }
	}

	/**
	 * Shows fragment 18 directly.
	 */
	public void onClickCreateNewTrail(View v)
	{
        ScreenTransition st = ScreenTransition.builder().type(ScreenTransition.Type.DIRECT).whichFragment(18).build();
        showFragment(st);
	}

    public void onClickSearchRequested(MenuItem item) {
        onSearchRequested();
    }

    /**
     * Returns true to mark the menu click as handled.
     */
    public boolean onClickMapLayers(MenuItem item) {
        EventBus.getDefault().post(new EventClickMapLayers());
        return true;
    }

    /**
     * With no thread mode set, EventBus calls this on the posting thread.
     */
    @Subscribe(sticky=false)
    public void onEvent(EventInvalidateOptionsMenu ev)
    {
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the target fragment first, then posts the scroll request sticky, so the fragment still
     * receives it if it registers after this post.
     */
    @Subscribe(sticky=false)
    public void onEvent(EventScrollListAndShow ev)
    {
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR,
                ev.mFragment,
                Optional.of(ev.mId),
                ev.mVersion, Optional.absent()));
        EventBus.getDefault().postSticky(new EventScrollList(ev.mFragment, ev.mId,
                    ev.mVersion, EventScrollList.ScrollType.SCROLL_TO_UNKNOWN));
    }

    /**
     * Rebuilds the detail data carried by the event: miles becomes a string or "", coordinates
     * fall back to 0,0 unless both are present, name, description and attributes are copied only
     * when non-null, and isLastVersion defaults to true. REGULAR and LINK differ only in the
     * transition type; any other type throws IllegalArgumentException.
     */
    @Subscribe(sticky=false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventDetailReload ev)
    {
        OptionalKnownDetailData ko = new OptionalKnownDetailData();
        ko.miles = ev.mMiles != null ? ev.mMiles.toString() : "";

        if (ev.mLate6.isPresent() && ev.mLone6.isPresent())
        {
            ko.late6 = ev.mLate6.get().intValue();
            ko.lone6 = ev.mLone6.get().intValue();
        }
        else
        {
            ko.late6 = 0;
            ko.lone6 = 0;
        }

        if (ev.mName != null)
            ko.name = ev.mName.toString();
        if (ev.mDescription != null)
            ko.description = ev.mDescription.toString();
        if (ev.mAttributeSet != null)
            ko.attributeSet = ev.mAttributeSet;

        if (ev.mIsLastVersion.isPresent())
            ko.isLastVersion = ev.mIsLastVersion.get().booleanValue();
        else
            ko.isLastVersion = true;

        ko.resetActivePhoto = ev.mResetActivePhoto;

        ScreenTransition st;

        if (ev.mType == EventDetailReload.Type.REGULAR)
        {
            st = ScreenTransition.builder()
                    .type(ScreenTransition.Type.INDIRECT)
                    .whichFragment(0)
                    .detailType(Optional.of(ev.mWhich))
                    .bottomSheetState(Optional.of(3))
                    .optionalKnownDetailData(ko)
                    .object_id(ev.mId)
                    .object_version(ev.mVersion).build();
            // showFragment returns the fragment it shows, cast here to the map fragment; when
            // non-null, the same transition is passed to its API.
            GoogleMapFragment bdf = (GoogleMapFragment) showFragment(st);
            if (bdf != null)
                bdf.mApi.requestScreenTransition(st);
        }
        else if (ev.mType == EventDetailReload.Type.LINK)
        {
            st = ScreenTransition.builder()
                    .type(ScreenTransition.Type.LINK)
                    .whichFragment(0)
                    .detailType(Optional.of(ev.mWhich))
                    .bottomSheetState(Optional.of(3))
                    .optionalKnownDetailData(ko)
                    .object_id(ev.mId)
                    .object_version(ev.mVersion).build();
            GoogleMapFragment bdf = (GoogleMapFragment) showFragment(st);
            if (bdf != null)
                bdf.mApi.requestScreenTransition(st);
        }
        else
        {
            throw new IllegalArgumentException();
        }

        invalidateOptionsMenu();
    }

    /**
     * Records a screen-view analytics entry for the user being opened (viewer -1 when signed out,
     * target version 0, timestamp now) on the ANALYTICS_WRITER thread group, before switching
     * screens.
     */
    @Subscribe(sticky=false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventDetailUserReloadUser ev)
    {
        AnalyticsSubmit submit = new AnalyticsSubmit()
                .setUser_id(SP.getDef().getLong("id", -1))
                        .setTarget_id(ev.mUser_id)
                                .setTarget_version(0L);
        submit.event_type = AnalyticsType.ANALYTICS_SCREENVIEW;
        SaveAnalyticsTask analyticsTask =
                new SaveAnalyticsTask(submit.setTimestamp(System.currentTimeMillis()));

        analyticsTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.ANALYTICS_WRITER);

        // Stored before the transition, so DETAIL_USER_ACTIVE_ID names the user being shown.
        SP.getDef().edit().putLong("DETAIL_USER_ACTIVE_ID",
                ev.mUser_id).apply();
        ScreenTransition st = ScreenTransition.builder()
                .type(ScreenTransition.Type.INDIRECT)
                .whichFragment(12)
                .object_id(ev.mUser_id)
                .object_version(Optional.absent())
                .build();
        DetailUserFragment duf = (DetailUserFragment) showFragment(st);

        // The fragment tagged "12" is looked up again, and whenever a fragment manager exists that
        // lookup replaces the value returned by showFragment.
        FragmentManager fm = getFragmentManager();
        if (fm != null)
            duf = (DetailUserFragment) fm.findFragmentByTag("12");

        // The display name is set at once from the event, before loader 8 is restarted for the
        // fragment.
        if(duf != null && duf.aq != null)
        {
            duf.aq.id(R.id.name).text(ev.mDisplayName);

            LoaderManager lm = getLoaderManager();
            if (lm != null)
            {
                Loader loader = lm.restartLoader(8, null, duf);
                if (loader != null && loader.isStarted()) // re-deliver content to an already started loader
                    loader.onContentChanged();
            }
        }

        closeDrawerIfOpen();
        invalidateOptionsMenu();
    }

    /**
     * Stores the menu for later checks such as the one in the GpsState handler.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Posts EventMinutelyTimer and reschedules itself two minutes later on the UI handler, so
     * ticks continue until onPause removes the callback.
     */
    private final Runnable reloadEveryMinute = new Runnable()
    {
        @Override
        public void run()
        {
            EventBus.getDefault().post(new EventMinutelyTimer());
            sUiHandler.postDelayed(MainActivity.this.reloadEveryMinute, DateUtils.MINUTE_IN_MILLIS*2);
        }
    };

    /**
     * Unregisters the preference listener added in onCreate, cancels all pending croutons and
     * calls disposeWhenFinished on the billing handler when one exists.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        SP.getDef().unregisterOnSharedPreferenceChangeListener(mSPListener);
        Crouton.cancelAllCroutons();

        if (mIabHandler != null)
            mIabHandler.disposeWhenFinished();
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final void setActiveTrail(Selector selector) {
        mTrailPagerSelectedSelector = selector;
    }

    @Override
    public final IabHandler getIabHandler() {
        return mIabHandler;
    }

    /**
     * Replaces the billing handler with a new one bound to this activity.
     */
    @Override
    public final void initializeIab() {
        mIabHandler = new IabHandler(this);
    }

    /**
     * Marked for Icepick state saving; written by setActiveTrail.
     */
    @State
    public Selector mTrailPagerSelectedSelector = null;

    /**
     * Goes back, then triggers a sync.
     */
    @Override
    public final void trailSelectionConfirmed()
    {
        onBackPressed();
        SyncUtils.TriggerRefresh();
    }
}
