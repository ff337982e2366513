/*
 * Shows an elevation profile chart, with lines for tracks and one scatter data set of town, point
 * and user markers placed by scaled mileage and by elevation in feet. Setup happens in
 * onActivityCreated: it builds the marker popup views, registers a preference listener that
 * re-applies the track, town, point and attribute filters, configures the axes and an empty
 * scatter set, and starts loading lines and markers. The shared marker container then calls back
 * into the MarkerLoaderClient methods. bulkAddRemoveUpdateMarker turns marker options into chart
 * entries and records each one in mAddedMarkers, the id map that animation, scrolling and title
 * updates read. EventBus events trigger track reloads and animated zooms, and the viewport is
 * saved to and restored from shared preferences.
 */
package com.taldatra.app.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.androidmapsextensions.MarkerOptions;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LevelMarkerViewIf;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.SelectionDetail;
import com.google.common.base.Optional;
import com.google.maps.android.ui.IconGenerator;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.search.AbstractSuggestionsAdapter;
import com.taldatra.app.adapters.search.BrowseSuggestionsAdapter;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.loaders.MarkerLoaderClient;
import com.taldatra.app.mapping.lines.ElevLineContainer;
import com.taldatra.app.mapping.markers.ElevProfileMarker;
import com.taldatra.app.mapping.markers.InternalMarker;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventRefreshMapTracks;
import com.taldatra.app.util.Events.EventScrollElevToMe;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowOnElevProfile;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Datatype;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElevProfileFragment extends PersistentFragment implements IfFilteringFragment, IfSearchViewFragment, MarkerLoaderClient
{
    /**
     * This paint is static and package-visible, and every constructor call sets its alpha to 229
     * of 255, which is about 90% opaque.
     */
    static final Paint sAlphaPaint = new Paint();
    /**
     * Caches town label bitmaps by the marker option's optionalId across all instances, so each
     * town icon is rendered only once. No shown code removes entries.
     */
    public static final ConcurrentHashMap<Long, Bitmap> sTownMarkerBitmapCache = new ConcurrentHashMap<Long, Bitmap>();
    /**
     * Created in onActivityCreated; stays null until then, which the track-refresh handler checks
     * for.
     */
    private ElevLineContainer mElevLineContainer = null;


    /**
     * Public so that other classes can reach it; it is assigned from the layout in
     * onActivityCreated and is null before that.
     */
    public CombinedChart mChart = null;
    /**
     * Maps marker id to the marker added to the chart. It is filled by bulkAddRemoveUpdateMarker
     * and read by animateTo, the scroll-to-me handler, the title updates and getMarker. The
     * concurrent map lets loader callbacks and UI-thread reads overlap.
     */
    private ConcurrentHashMap<Long, ElevProfileMarker> mAddedMarkers = new ConcurrentHashMap<Long, ElevProfileMarker>();

    //used by marker bulk operations
    IconGenerator mIconFactory = null;

    /**
     * Every instantiation resets the shared static paint to the same alpha, so creating several
     * instances has no further effect.
     */
    public ElevProfileFragment() {
        sAlphaPaint.setAlpha(229);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On API 17 and below, the whole fragment view is forced into software rendering rather
        // than hardware layers.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(Build.VERSION.SDK_INT <= 17) v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return v;
    }

    @Override
    public final void prepareActionBar()
    {
        // Can run before the view exists, so it returns quietly in that case instead of throwing.
        if(getView() == null) return;
        final Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if(toolbar == null) return;

        // The menu is cleared before inflating, so repeated calls do not stack duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_default_fragment_actionbar);
        toolbar.setTitle(R.string.title_fragment_elevprofile);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState)
    {
        // Runs its steps in order: the marker views and the preference listener are built first,
        // then the chart is configured. The loaders are started last, so any callback into
        // bulkAddRemoveUpdateMarker finds mChart, the scatter set and the LevelMarkerView fields
        // ready.
        super.onActivityCreated(saveInstanceState);
        // EventBus throws EventBusException when the same subscriber is registered twice; it is
        // printed and setup goes on.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }

        // Each LevelMarkerView pairs a regular popup with a shifted variant built from a different
        // layout. Both are handed to every ElevProfileMarker so the chart can pick either one.
        final PointMarkerView pointRegularView = new PointMarkerView(getActivity(), R.layout.marker_point);
        final PointMarkerView pointShiftedView = new PointMarkerView(getActivity(), R.layout.marker_point_shifted);
        pointMarkerViewLevel = new LevelMarkerView(pointRegularView, pointShiftedView);

        final TownMarkerView townRegularView = new TownMarkerView(getActivity());
        final TownMarkerView townShiftedView = new TownMarkerView(getActivity());
        townMarkerViewLevel = new LevelMarkerView(townRegularView, townShiftedView);

        // Re-applies visibility to existing chart entries whenever one of the filter preferences
        // changes. New entries get the same rules in bulkAddRemoveUpdateMarker.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Toggles line drawing on every line data set. When there is no line data yet,
                // only the invalidate runs.
                if(key.equals("FILTER_TRACKS_ON_OFF")) {
                    if(mChart.getLineData() != null) {
                        if(SP.getDef().getBoolean("FILTER_TRACKS_ON_OFF", true) == false) {
                            for(ILineDataSet ds : mChart.getLineData().getDataSets()) {
                                ds.setRenderLines(false);
                            }
                        } else {
                            for(ILineDataSet ds : mChart.getLineData().getDataSets()) {
                                ds.setRenderLines(true);
                            }
                        }
                    }
                    mChart.invalidate();
                } else if(key.equals("FILTER_TOWNS_ON_OFF")) {
                    final boolean onoff = SP.getDef().getBoolean("FILTER_TOWNS_ON_OFF", true);
                    for (IScatterDataSet ds : mChart.getScatterData().getDataSets()) {
                        final Collection<Entry> toShow = new ArrayList<>();
                        final Collection<Entry> toHide = new ArrayList<>();
                        for (int i = 0; i < ds.getEntryCount(); i++) {
                            final Entry e = ds.getEntryForIndex(i);
                            if (((ElevProfileMarker) e.getData()).mIsTownMarker) {
                                if (e.isVisible() == true && onoff == false) {
                                    toHide.add(e);
                                } else if (e.isVisible() == false && onoff == true) {
                                    toShow.add(e);
                                }
                            }
                        }
                        ds.bulkChangeVisibility(toShow, toHide);
                    }
                    mChart.invalidate();
                } else if(key.equals("FILTER_POINTS_ON_OFF")) {
                    final boolean onoff = SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true);
                    final Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();
                    for(IScatterDataSet ds : mChart.getScatterData().getDataSets()) {
                        final List<Entry> toChange = new ArrayList<>();
                        for(Entry e : ds.getEntries()) {
                            final ElevProfileMarker epm = (ElevProfileMarker)e.getData();
                            if(epm.mDatatype != Datatype.POINT) continue;
                            if(epm.mIsTownMarker) continue;
                            if(!onoff) {
                                toChange.add(e);
                                continue;
                            } else if(onoff) {
                                if(tagList.isEmpty()) {
                                    toChange.add(e);
                                    continue;
                                } else for (Pair<Attribute, Boolean> p : epm.mAttributeSet) {
                                    // Each attribute pair selects one hash. A pair whose flag is
                                    // true matches the filter set through mHashCodePositive, and a
                                    // false flag matches through mHashCodeNegative.
                                    final int hashCode = p.second ? p.first.mHashCodePositive : p.first.mHashCodeNegative;
                                    if (tagList.contains(hashCode)) {
                                        toChange.add(e);
                                        break;
                                    }
                                }
                            }
                        }
                        if(onoff) {
                            ds.bulkChangeVisibility(toChange, new ArrayList<Entry>());
                        } else {
                            ds.bulkChangeVisibility(new ArrayList<Entry>(), toChange);
                        }
                    }
                    mChart.invalidate();
                } else if(key.equals("FILTER_POINTS_ON_OFF")) {
                    final boolean onoff = SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true);
                    for(IScatterDataSet ds : mChart.getScatterData().getDataSets()) {
                        for(int i = 0; i < ds.getEntryCount(); i++) {
                            final Entry e = ds.getEntryForIndex(i);
                            if(((ElevProfileMarker)e.getData()).mIsTownMarker) continue;
                            e.setVisible(onoff);
                        }
                    }
                    mChart.invalidate();
                } else if(key.equals("CUSTOM_ATTRIBUTE_FILTERS")) {
                    final Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();
                    if(tagList.isEmpty()) {
                        //TURN EVERYTHING ON
                        if(SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true)) {
                            for (IScatterDataSet ds : mChart.getScatterData().getDataSets()) {
                                final List<Entry> toHide = new ArrayList<>();
                                final List<Entry> toShow = new ArrayList<>();
                                for(Entry e : ds.getEntries()) {
                                    if (((ElevProfileMarker) e.getData()).mIsTownMarker) continue;
                                    toShow.add(e);
                                }
                                ds.bulkChangeVisibility(toShow, toHide);
                            }
                        }
                    } else {
                        // With active filters, each non-town POINT entry is shown only when the
                        // point switch is on and one of its attributes matches. Every other such
                        // entry is explicitly hidden.
                        for (IScatterDataSet ds : mChart.getScatterData().getDataSets()) {
                            final List<Entry> toHide = new ArrayList<>();
                            final List<Entry> toShow = new ArrayList<>();
                            for (Entry e : ds.getEntries()) {
                                final ElevProfileMarker epm = (ElevProfileMarker)e.getData();
                                if(epm.mDatatype != Datatype.POINT) continue;
                                if(epm.mIsTownMarker) continue;
                                boolean visible = false;
                                if (SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true)) {
                                    //marker type on
                                    for (Pair<Attribute, Boolean> p : epm.mAttributeSet) {
                                        final int hashCode = p.second ? p.first.mHashCodePositive : p.first.mHashCodeNegative;
                                        if (tagList.contains(hashCode)) {
                                            visible = true;
                                            break;
                                        }
                                    }
                                }
                                if (visible) {
                                    toShow.add(e);
                                } else {
                                    toHide.add(e);
                                }
                            }
                            ds.bulkChangeVisibility(toShow, toHide);
                        }
                    }
                    mChart.invalidate();
                }
            }
        };
        SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);

        // Town labels are drawn by this generator with content rotated 270 degrees.
        // bulkAddRemoveUpdateMarker uses the bitmap's pixel size as the marker size.
        mIconFactory = new IconGenerator(getActivity());
        mIconFactory.setStyle(IconGenerator.STYLE_BLUE);
        mIconFactory.setContentRotation(270);

        mChart = (CombinedChart) getView().findViewById(R.id.chart);
        // no description text
        mChart.setDescription("");
        mChart.setPinchZoom(true);
        mChart.setDoubleTapToZoomEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setBackgroundColor(getResources().getColor(R.color.androidblack));
        mChart.setDrawGridBackground(false);

        mChart.getLegend().setEnabled(true);
        mChart.getLegend().setTextSize(14);
        mChart.getLegend().setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mChart.getLegend().setLabel("Elevation (feet)");

        // Lines are drawn first, so scatter markers render on top of the tracks.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER});

        // Both Y axes get the same 0 to 14998 range, which keeps the unlabeled right axis aligned
        // with the labeled left one.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawLabels(false); //labels are on left axis

        setAxisStyle(rightAxis);
        rightAxis.setAxisMinValue(0.0f);
        final float MAX_ELEV_FT = 14998;
        rightAxis.setAxisMaxValue(MAX_ELEV_FT);

        YAxis leftAxis = mChart.getAxisLeft();
        setAxisStyle(leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0.0f);
        leftAxis.setAxisMaxValue(MAX_ELEV_FT);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        setAxisStyle(xAxis);
        xAxis.setAxisMinValue(0.0f);
        final float MAX_LENGTH_MI = 2659;
        xAxis.setAxisMaxValue(MAX_LENGTH_MI);

        // Horizontal zoom is bounded between 20x and 2659x, the same number as the X axis maximum.
        // Vertical zoom stops at 50x.
        mChart.getViewPortHandler().setMinimumScaleX(20f);
        mChart.getViewPortHandler().setMaximumScaleX(MAX_LENGTH_MI);
        mChart.getViewPortHandler().setMaximumScaleY(50);

        CombinedData data = new CombinedData();

        // All markers live in this single scatter data set at index 0. bulkAddRemoveUpdateMarker
        // and animateTo both rely on that index.
        ScatterData sd = new ScatterData(new ScatterDataSet(null, "Scatter Data Set", mChart));
        sd.getDataSets().get(0).setHighlightEnabled(true);

        data.setData(sd);

        mChart.setData(data);
        mChart.setExtraLeftOffset(-4f);
        // Marker drawing is delegated to ElevProfileMarkerDrawer, which receives this fragment.
        mChart.setCustomDrawableHandler(new ElevProfileMarkerDrawer(this));

        //notify of final data values just in case the data is already loaded
        mChart.notifyDataSetChanged();
        mChart.invalidate();

        // restore the saved viewport shortly after setup
        MainActivity.sUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeState();
            }
        }, 10);

        // Track lines load asynchronously. onEvent(EventRefreshMapTracks) later reuses this
        // container to reload them.
        mElevLineContainer = new ElevLineContainer(getActivity(), this);
        mElevLineContainer.loadAsync();

        // Registering as a client lets the shared marker container deliver markers through the
        // MarkerLoaderClient callbacks below.
        MainActivity.sMarkerContainer.addMarkerLoaderClient(this);
        MainActivity.sMarkerContainer.loadAsync();

        prepareActionBar();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onActivityCreated. Events posted
        // afterwards no longer reach this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky=false, threadMode=ThreadMode.MAIN)
    public void onEvent(EventRefreshMapTracks ev) {
        // Before onActivityCreated the container is null, and the event is ignored.
        if(mElevLineContainer != null) {
            // while a load is still running, only flag the reload
            if(mElevLineContainer.mLoader != null && mElevLineContainer.mLoader.getStatus() != AsyncTask.Status.FINISHED) {
                // The flag is left for the running loader to act on. Clearing and restarting now
                // would overlap with the load still in progress.
                mElevLineContainer.mQueueNuke = true;
            } else {
                mElevLineContainer.nuke();
                mElevLineContainer.loadAsync();
            }
        }
    }


    private static void setAxisStyle(AxisBase axis) {
        axis.setDrawAxisLine(true);
        axis.setDrawGridLines(true);
        axis.setTextSize(14);
        axis.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    /**
     * Stores the zoom factors plus the chart value at the centre of the content area. For example,
     * offsetLeft 40 and contentWidth 1000 give pixel x 540, which the left-axis transformer then
     * turns into an X value.
     */
    @Override
    protected final void saveState() {
        final BarLineChartBase chart = (BarLineChartBase)getView().findViewById(R.id.chart);
        if(chart == null) return;
        final float scaleX = chart.getScaleX();
        final float scaleY = chart.getScaleY();

        final float[] pts = new float[2];
        pts[0] = mChart.getViewPortHandler().offsetLeft()
                + (mChart.getViewPortHandler().contentWidth() / 2.0f);
        pts[1] = mChart.getViewPortHandler().offsetTop()
                + (mChart.getViewPortHandler().contentHeight() / 2.0f);
        // pixelsToValue converts the array in place, so pts holds chart values after this call.
        mChart.getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pts);
        final float centerXval = pts[0];
        final float centerYval = pts[1];

        SP.getDef().edit()
                .putFloat("LAST_ELEV_CHART_SCALEX", scaleX)
                .putFloat("LAST_ELEV_CHART_SCALEY", scaleY)
                .putFloat("LAST_ELEV_CHART_CENTER_XVALUE", centerXval)
                .putFloat("LAST_ELEV_CHART_CENTER_YVALUE", centerYval)
                .apply();
    }

    /**
     * The defaults (scaleX 20, scaleY 1, centre 0,0) match the minimum horizontal zoom and the
     * chart origin, and apply when no viewport has been saved.
     */
    @Override
    protected final void resumeState() {
        // Also called from a delayed post, so it tolerates a fragment whose view is already gone.
        if(getView() == null) return;
        final BarLineChartBase chart = (BarLineChartBase)getView().findViewById(R.id.chart);
        if(chart == null) return;
        float scaleX = SP.getDef().getFloat("LAST_ELEV_CHART_SCALEX", 20);
        float scaleY = SP.getDef().getFloat("LAST_ELEV_CHART_SCALEY", 1);
        float centerXval = SP.getDef().getFloat("LAST_ELEV_CHART_CENTER_XVALUE", 0);
        float centerYval = SP.getDef().getFloat("LAST_ELEV_CHART_CENTER_YVALUE", 0);
        chart.setScaleAndCenterOnValues(scaleX, scaleY, centerXval, centerYval);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        Activity context = getActivity();
        if(context != null) {
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            if(searchMenuItem != null) {
                SearchView searchView = (SearchView) searchMenuItem.getActionView();
                if(searchView != null) {
                    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                    searchView.setLayoutParams(params);

                    // Reflection overwrites the private mSuggestPath and mSuggestSelection fields
                    // of the activity's SearchableInfo with this fragment's values. Suggestions
                    // then query "points_w_mileage" with its name filter. If the fields are
                    // missing, the error is printed and the unmodified info is still applied.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    SearchableInfo searchableInfo = searchManager.getSearchableInfo(context.getComponentName());
                    if(searchableInfo != null) {
                        try {
                            Field mSuggestPath = searchableInfo.getClass().getDeclaredField("mSuggestPath");
                            mSuggestPath.setAccessible(true);
                            mSuggestPath.set(searchableInfo, suggestPath());
                            Field mSuggestSelection = searchableInfo.getClass().getDeclaredField("mSuggestSelection");
                            mSuggestSelection.setAccessible(true);
                            mSuggestSelection.set(searchableInfo, suggestSelection());
                        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        searchView.setSearchableInfo(searchableInfo);

                        //customize the searchtext for the hint value
                        EditText et = (EditText) searchView.findViewById(context.getResources().getIdentifier("android:id/search_src_text", null, null));
                        // The magnifier icon is 1.25 times the text size. For example, 40 px text
                        // gives a 50x50 px icon.
                        int textSize = (int) (et.getTextSize() * 1.25);
                        Drawable magnify = ContextCompat.getDrawable(context, R.drawable.magnify);
                        magnify.setAlpha(125);
                        magnify.setBounds(0, 0, textSize, textSize);
                        // Of the three spaces, only the middle one (index 1 to 2) is replaced by
                        // the magnifier. The spaces on either side keep gaps around the icon
                        // before the hint text.
                        SpannableStringBuilder ssbField = new SpannableStringBuilder("   ");
                        ssbField.setSpan(new ImageSpan(magnify), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssbField.append(context.getResources().getString(R.string.search_chart_hint));
                        et.setHint(ssbField);
                    }

                    ImageView searchViewButton = (ImageView) searchView.findViewById(context.getResources().getIdentifier("android:id/search_button", null, null));
                    if(searchViewButton != null) {
                        searchViewButton.setImageResource(R.drawable.ic_search_elev);
                        int colorDescriptionIsOn = 255;
                        searchViewButton.setImageAlpha(colorDescriptionIsOn);
                    }
                    ImageView searchViewCloseButton = (ImageView) searchView.findViewById(context.getResources().getIdentifier("android:id/search_close_btn", null, null));
                    if(searchViewCloseButton != null) {
                        searchViewCloseButton.setImageResource(R.drawable.text_cursor);
                        int colorDescriptionIsOn = 125;
                        searchViewCloseButton.setImageAlpha(colorDescriptionIsOn);
                    }
                    AbstractSuggestionsAdapter adapter = suggestionsAdapter(searchView);
                    searchView.setSuggestionsAdapter(adapter);
                }
            }
        }
        // The filter icon is prepared even when there is no activity or search item.
        FragmentUtils.prepareFilterIconLevel(this, menu);
    }


    /**
     * Popup shown for point and user markers: a bold one-line title, and a snippet of up to five
     * lines below it.
     */
    private static final class PointMarkerView extends MarkerView
    {
        private TextView tv1 = null;
        private TextView tv2 = null;

        /**
         * Copied from the marker in inflateContent so that getYOffset can place the popup above
         * the marker icon.
         */
        private float markerDrawableAnchorV = 0;
        private int markerDrawableHeightPx = 0;

        public PointMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            tv1 = (TextView) findViewById(R.id.text1);
            tv2 = (TextView) findViewById(R.id.text2);
            tv1.setTypeface(Typeface.DEFAULT_BOLD);
            tv1.setMaxLines(1);
            tv2.setMaxLines(5);
            tv1.setEllipsize(TextUtils.TruncateAt.END);
            tv2.setEllipsize(TextUtils.TruncateAt.END);
            // Caps both text views at 80% of the screen width in pixels. For example, 360 dp at
            // density 3.0 gives 864 px.
            tv1.setMaxWidth((int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity * 0.8f));
            tv2.setMaxWidth((int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity * 0.8f));
        }

        @Override
        public void inflateContent(final Entry e)
        {
            ElevProfileMarker epm = (ElevProfileMarker)e.getData();
            // With no marker data the view keeps its previous content and size.
            if(epm == null) return;
            this.markerDrawableHeightPx = epm.mIconHeightPx;
            this.markerDrawableAnchorV = epm.mAnchorV;
            tv1.setText(epm.mTitle);
            tv2.setText(epm.mSnippet);
            // A zero value is treated as missing elevation, and a note is appended to the snippet.
            if(epm.mEleme2==0) {
                tv2.setText(epm.mSnippet + "\nElevation unknown");
            }
            // When the title and snippet are equal ignoring case, the snippet line is hidden so
            // the same text is not shown twice.
            if(epm.mTitle.equalsIgnoreCase(epm.mSnippet)) {
                tv2.setVisibility(GONE);
            } else {
                tv2.setVisibility(VISIBLE);
            }
            // Measuring with unspecified specs and laying out immediately gives getWidth and
            // getHeight real values before the offsets are computed.
            measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        @Override
        public int getXOffset(float xpos) {
            // Centres the popup horizontally on the entry. A width of 201 gives -100 through
            // integer division.
            return -(getWidth()/2);
        }

        @Override
        public int getYOffset(float ypos) {
            // Lifts the popup above both its own height and the part of the icon above the anchor.
            // For example, height 120, anchorV 1.0 and icon height 48 give -168.
            return -getHeight() - (int)(markerDrawableAnchorV*markerDrawableHeightPx);
        }

        @Override
        public boolean onClick(final Entry entry)
        {
            final ElevProfileMarker epm = (ElevProfileMarker)entry.getData();
            // User markers open fragment number 12 with the user id and record that id as the
            // active user detail. All other markers post a point detail reload instead.
            if(epm.mDatatype == Datatype.USER) {
                EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 12,
                        Optional.of(epm.mId), Optional.<Long>absent(), Optional.<Integer>absent()));
                SP.getDef().edit().putLong("DETAIL_USER_ACTIVE_ID", epm.mId).apply();
            } else {
                // Coordinates are sent as integer microdegrees. For example, latitude 45.123456
                // becomes 45123456.
                EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.POINT, EventDetailReload.Type.REGULAR, epm.mTitle, epm.mSnippet,
                        Optional.of((int) (epm.mPosition.latitude * 1E6)), Optional.of((int) (epm.mPosition.longitude * 1E6)), "",
                        null, null, epm.mAttributeSet, epm.mId, Optional.<Long>absent(), Optional.of(true)) );
            }
            // Returns false, unlike the town view's true, so the click is not consumed here.
            return false;
        }

    }

    /**
     * Popup for town markers, showing a row of small attribute icons.
     */
    private static final class TownMarkerView extends MarkerView
    {
        private LinearLayout ll = null;
        private float markerDrawableAnchorV = 0;
        private int markerDrawableHeightPx = 0;

        public TownMarkerView(Context context) {
            super(context, R.layout.marker_town);
            ll = (LinearLayout) findViewById(R.id.linearlayout);
        }

        @Override
        public void inflateContent(final Entry e) {
            ElevProfileMarker epm = (ElevProfileMarker)e.getData();
            if(epm == null) return;
            this.markerDrawableHeightPx = epm.mIconHeightPx;
            this.markerDrawableAnchorV = epm.mAnchorV;
            // The icon row is rebuilt from scratch on each call, so icons from a previously shown
            // town do not carry over.
            ll.removeAllViews();
            final List<Integer> childDrawableResourceSet = epm.mChildDrawableResourceSet;
            if(childDrawableResourceSet != null && childDrawableResourceSet.size() > 0) {
                final int size = childDrawableResourceSet.size();
                for (int i = 0; i < size; i++) {
                    final int res = childDrawableResourceSet.get(i);
                    boolean isValid = true;
                    // With active attribute filters, an icon is kept only if it is some
                    // attribute's small icon with that attribute's positive hash active, or its
                    // strike icon with the negative hash active. With no filters, every icon is
                    // kept.
                    final Collection<Integer> tagMap = SP.getDef().getCustomAttributeFilters().getActiveSet();
                    if(!tagMap.isEmpty()) {
                        isValid = false;
                        Attributes.getInstance();
                        final List<Pair<Attribute, Boolean>> list = Attributes.getAttributeList();
                        for (Pair<Attribute, Boolean> p : list) {
                            if(res == p.first.mIconResourceSmall && tagMap.contains(p.first.mHashCodePositive)) {
                                isValid = true;
                            } else if(res == p.first.mIconResourceSmallStrike && tagMap.contains(p.first.mHashCodeNegative)) {
                                isValid = true;
                            }
                        }
                    }
                    if(isValid) {
                        final LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
                        final View layout = inflater.inflate(R.layout.marker_town_imagetext_row, null);
                        final ImageView iv = (ImageView) layout.findViewById(R.id.imageview);
                        // Every icon except the last gets 4 dp of right padding, which spaces the
                        // row without a trailing gap.
                        if (i < size - 1) {
                            iv.setPadding(0, 0, (int) (4.0f * MainActivity.sDensity), 0);
                        }
                        iv.setImageResource(res);
                        ll.addView(iv);

                        final BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), res, opt);
                    }
                }
            }

            // Wrap-content params plus the immediate measure and layout give the popup its size
            // before the offsets are read.
            setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        @Override
        public int getXOffset(float xpos) {
            return -(getWidth()/2);
        }

        @Override
        public int getYOffset(float ypos) {
            return -getHeight() - (int)(markerDrawableAnchorV*markerDrawableHeightPx);
        }

        @Override
        public boolean onClick(Entry entry) {
            return true; //consume the click
        }
    }

    /**
     * Wraps a regular and a shifted marker view for the same entry. Content is filled into both,
     * but size and offsets are always reported from the regular view.
     */
    private static final class LevelMarkerView implements LevelMarkerViewIf
    {
        private MarkerView mMarkerViewRegular;
        private MarkerView mMarkerViewShifted;

        LevelMarkerView(final MarkerView markerViewRegular, final MarkerView markerViewShifted) {
            mMarkerViewRegular = markerViewRegular;
            mMarkerViewShifted = markerViewShifted;
        }

        @Override
        public void inflateContent(Entry e) {
            mMarkerViewRegular.inflateContent(e);
            mMarkerViewShifted.inflateContent(e);
        }

        @Override
        public MarkerView getMarkerViewRegular()
        {
            return mMarkerViewRegular;
        }

        @Override
        public MarkerView getMarkerViewShifted()
        {
            return mMarkerViewShifted;
        }

        @Override
        public int getMeasuredWidth() {
            return mMarkerViewRegular.getMeasuredWidth();
        }

        @Override
        public int getMeasuredHeight() {
            return mMarkerViewRegular.getMeasuredHeight();
        }

        @Override
        public int getXOffset(float xpos) {
            return mMarkerViewRegular.getXOffset(xpos);
        }

        @Override
        public int getYOffset(float ypos) {
            return mMarkerViewRegular.getYOffset(ypos);
        }
    }

    /**
     * Built in onActivityCreated and passed to every marker created in bulkAddRemoveUpdateMarker,
     * so they must be set before markers arrive.
     */
    private LevelMarkerView pointMarkerViewLevel = null;
    private LevelMarkerView townMarkerViewLevel = null;

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        return 2;
    }

    @Override
    public final String suggestPath() {
        return "points_w_mileage";
    }

    @Override
    public final String suggestSelection() {
        // Used as the suggestion selection that onPrepareOptionsMenu writes into SearchableInfo by
        // reflection.
        return "name LIKE '%?%'";
    }

    @Override
    public final AbstractSuggestionsAdapter suggestionsAdapter(final SearchView searchView) {
        return new BrowseSuggestionsAdapter(getActivity(), searchView);
    }

    /**
     * Returns a new list on every call, listing the four filterable types this chart shows: towns,
     * points, users and tracks.
     */
    @Override
    public final List<FilterableOfferTypeEnum> filterOfferTypes() {
        final List<FilterableOfferTypeEnum> offerTypes = new ArrayList<>();
        offerTypes.add(FilterableOfferTypeEnum.TOWNS);
        offerTypes.add(FilterableOfferTypeEnum.POINTS);
        offerTypes.add(FilterableOfferTypeEnum.USERS);
        offerTypes.add(FilterableOfferTypeEnum.TRACKS);
        return offerTypes;
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_elevprofile;
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_elevprofile;
    }

    //map loader client implementation
    @Override
    public final void removeMarker(final long markerId) {
        //nothing to do here
    }
    @Override
    public final void addMarker(final MarkerOptions markerOptions) {
        //nothing to do here
    }
    @Override
    public final void updateMarkerId(final long currentId) {
        final ElevProfileMarker oldMarker = mAddedMarkers.get(currentId);
        if(oldMarker != null) {
            final ElevProfileMarker newMarker = new ElevProfileMarker(oldMarker, -1L);
            mAddedMarkers.put(-1L, newMarker);
        }
    }
    /**
     * Runs on the UI handler after markers are added, swapping the progress indicator for the
     * chart.
     */
    public final void setChartShown() {
        aq.id(android.R.id.progress).visibility(View.GONE);
        aq.id(R.id.mChart).visibility(View.VISIBLE);
    }


    @Override
    public final void bulkAddRemoveUpdateMarker(final List<MarkerOptions> markerOptionsToAdd, final List<InternalMarker> internalMarkersToAdd,
                                                final Collection<Long> markerIdsToRemove, final Collection<MarkerOptions> markersOptionsToUpdate)
    {
        // Returns early when the chart has no scatter data, so no markers are recorded.
        if( mChart.getScatterData() == null) return;

        final float density = MainActivity.sDensity;
        new StringBuilder("ELEV MARKERS ADDING: ").append(markerOptionsToAdd.size());
        final Collection<Entry> toAdd = new ArrayList<>();
        // The two add lists are read in parallel by index, so internalMarkersToAdd must be at
        // least as long as markerOptionsToAdd.
        for (int i = 0; i < markerOptionsToAdd.size(); i++)
        {
            final MarkerOptions markerOptions = markerOptionsToAdd.get(i);
            final InternalMarker internalMarker = internalMarkersToAdd.get(i);
            final ElevProfileMarker marker;
            if(markerOptions.isTown) {
                // A town bitmap is generated from its title only on a cache miss. The marker's
                // size is taken from the bitmap in pixels.
                Bitmap bmp = sTownMarkerBitmapCache.get(markerOptions.optionalId);
                if(bmp == null) {
                    bmp = mIconFactory.makeIcon(markerOptions.real.getTitle());
                    sTownMarkerBitmapCache.put(markerOptions.optionalId, bmp);
                }
                marker = new ElevProfileMarker(internalMarker, markerOptions, bmp.getWidth(), bmp.getHeight(), townMarkerViewLevel);
            } else {
                // Point and user icon sizes come in dp and are converted to pixels. For example,
                // 24 dp at density 2.0 gives 48 px.
                marker = new ElevProfileMarker(internalMarker, markerOptions,
                        Math.round(markerOptions.iconWidthDp*density), Math.round(markerOptions.iconHeightDp*density),
                        pointMarkerViewLevel);
            }
            // Each new entry's visibility follows the same preferences as the change listener.
            // Markers of any other datatype stay visible.
            boolean toShow = true;
            if(markerOptions.isTown) {
                toShow = SP.getDef().getBoolean("FILTER_TOWNS_ON_OFF", true);
            } else if(markerOptions.datatype == Datatype.POINT) {
                toShow = SP.getDef().getBoolean("FILTER_POINTS_ON_OFF", true);
                if (toShow) {
                    final Collection<Integer> tagList = SP.getDef().getCustomAttributeFilters().getActiveSet();
                    if (!tagList.isEmpty()) {
                        toShow = false;
                        for (Pair<Attribute, Boolean> p : marker.mAttributeSet) {
                            final int hashCode = p.second ? p.first.mHashCodePositive : p.first.mHashCodeNegative;
                            if (tagList.contains(hashCode)) {
                                toShow = true;
                                break;
                            }
                        }
                    }
                }
            } else if(markerOptions.datatype == Datatype.USER) {
                    toShow = SP.getDef().getBoolean("FILTER_USERS_ON_OFF", true);
            }
            // Scales the mileage field by 1e-05. For example, 123456789 becomes 1234.56789 on the
            // X axis.
            final float xval = (float) (1e-05 * markerOptions.mainmileagee5);
            mAddedMarkers.put(marker.mId, marker);
            // The Y value is the field times 0.01 times 3.28084, the feet-per-metre factor,
            // matching the feet legend. For example, 150000 gives 1500 then about 4921.3.
            final Entry entry = new Entry(markerOptions.eleme2 * 0.01f * 3.28084f, xval, marker);
            entry.setVisible(toShow);
            toAdd.add(entry);
        }
        // All new entries are added to data set 0 in one bulk call, with empty remove and update
        // lists.
        mChart.getScatterData().getDataSets().get(0).bulkAddRemoveUpdate(toAdd, new ArrayList<Entry>(), new ArrayList<Entry>(), false);
        MainActivity.sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                setChartShown();
                //if we have a sticky event waiting to be zoomed to, animate it
                EventShowOnElevProfile ev = EventBus.getDefault().getStickyEvent(EventShowOnElevProfile.class);
                if(ev != null) {
                    animateTo(ev);
                    EventBus.getDefault().removeStickyEvent(EventShowOnElevProfile.class);
                }
            }
        });
    }

    @Override
    public final void bulkRemoveAll() {
        mAddedMarkers.clear();
    }
    @Override
    public final void updateTownMarkerTitle(final long id, final String title){
        final ElevProfileMarker marker = mAddedMarkers.get(id);
        // Only the stored marker's title changes. The chart picks it up the next time a popup is
        // inflated for that marker.
        marker.mTitle = title;
    }
    @Override
    public final void updateMarkerTitleSnippet(final long id, final String title, final String snippet) {
        final ElevProfileMarker marker = mAddedMarkers.get(id);
        marker.mTitle = title;
        marker.mSnippet = snippet;
    }
    @Override
    public final InternalMarker getMarker(final long id) {
        return mAddedMarkers.get(id);
    }
    @Override
    public final Set<Long> currentMarkers() {
        // Calling keySet through AbstractMap binds to the method that returns Set rather than
        // ConcurrentHashMap's own keySet signature. The returned set is a live view of the map.
        return ((AbstractMap<Long, ElevProfileMarker>) mAddedMarkers).keySet();
    }

    //other misc events
    @Subscribe( sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventShowOnElevProfile ev)
    {
        animateTo(ev);
        EventBus.getDefault().removeStickyEvent(ev);
    }//event

    /**
     * Does nothing if the marker id is not in mAddedMarkers yet; a pending sticky event covers
     * that case.
     */
    private void animateTo(final EventShowOnElevProfile ev) {
        final ElevProfileMarker epm = mAddedMarkers.get(ev.mId);
        if(epm == null) return;

        // Finds the position of the scatter data inside the combined data, so the selection detail
        // points at the right sub-chart.
        int dataTypeIdx = -1;
        if(mChart.getData() != null) {
            final List<ChartData> dataObjects = mChart.getData().getAllData();
            for (int i = 0; i < dataObjects.size(); i++) {
                if (dataObjects.get(i) instanceof ScatterData) {
                    dataTypeIdx = i;
                    break;
                }
            }
        }

        if(mChart != null && mChart.getScatterData() != null) {
            if (mChart.getScatterData().getDataSets() != null) {
                if (mChart.getScatterData().getDataSets().size() > 0) {
                    final ScatterDataSet scatterDataSet = (ScatterDataSet) mChart.getScatterData().getDataSets().get(0);
                    // The zoom level is the marker's stored rendering-order value for its cluster
                    // group, times 1.05. For example, 200 gives an X scale of 210 and a Y scale of
                    // 2.1. A missing id gives Float.MAX_VALUE.
                    final float smin = (float)(((LongSparseArray<Float>) scatterDataSet.renderingOrderForClusterGroup.get(epm.mClusterGroup, null).first)
                            .get(epm.mId, Float.MAX_VALUE) * 1.05);
                    Runnable onAnimationEndRunnable = null;
                    for (Entry e : scatterDataSet.getEntries()) {
                        if (((ElevProfileMarker) e.getData()).mId == epm.mId) {
                            final SelectionDetail selectionDetail = new SelectionDetail(e, dataTypeIdx, 0, scatterDataSet);
                            // Selection is deferred until the 2000 ms zoom finishes, so the popup
                            // appears at the final position. If no entry matches, the zoom runs
                            // with no follow-up.
                            onAnimationEndRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mChart.performSelection(selectionDetail);
                                }
                            };
                            break;
                        }
                    }
                    mChart.zoomToScaleAndCenterOnValuesAnimated(smin, smin / 100f, epm.mMainMileagee5 * 1e-05f, epm.mEleme2 * 0.01f * 3.28084f, YAxis.AxisDependency.LEFT, 2000, onAnimationEndRunnable);
                }
            }
        }
    }

    /**
     * Because the subscription is sticky, a request posted before registration is delivered on
     * register. It is removed at once so it is handled a single time.
     */
    @Subscribe( sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventScrollElevToMe ev)
    {
        EventBus.getDefault().removeStickyEvent(ev);

        final InitialSyncState state = InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED));
        // Both warnings can be posted for the same request. The zoom below is still attempted
        // either way.
        if(state != InitialSyncState.COMPLETE) {
            EventBus.getDefault().post(new EventCrouton("Your location will be shown after initial sync completes.", Style.ALERT));
        }
        if(!SP.getDef().contains("LAST_ME_MILEAGE_MILESE5_MAIN")) {
            EventBus.getDefault().post(new EventCrouton("Your location is unknown. Turn on GPS?", Style.ALERT));
        }

        // Looks up the marker whose id is stored under the "id" preference. If it is not loaded,
        // no zoom happens.
        long idOfMarkerMaybe = SP.getDef().getLong("id", -1L);
        final ElevProfileMarker epm = mAddedMarkers.get(idOfMarkerMaybe);
        if(epm != null) {
            // Zooms to a 30-unit X range and a 7000-unit Y range, centred on the marker's scaled
            // mileage and elevation in feet, over 2000 ms.
            mChart.zoomOnRangeAndCenterOnValuesAnimated(30, 7000, 1e-05f * epm.mMainMileagee5, 0.01f * epm.mEleme2 * 3.28084f, YAxis.AxisDependency.LEFT, 2000);
        }
    }

}
