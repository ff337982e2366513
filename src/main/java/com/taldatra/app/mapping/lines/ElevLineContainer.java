/*
 * Loads the selected trail's main-line path points from the content provider on a background task
 * and puts them into the elevation profile chart as a filled line, keeping whatever scatter data
 * the chart already shows. loadAsync starts a RouteLoader and marks the container busy. Calls that
 * arrive while it is busy only queue a reload. The loader's result callback clears the busy flag
 * and then runs any queued nuke or reload. Busy changes are announced on the default EventBus as
 * EventLoaderStatus events.
 */
package com.taldatra.app.mapping.lines;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.fragments.ElevProfileFragment;
import com.taldatra.app.util.Events.EventLoaderStatus;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadGroup;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import org.greenrobot.eventbus.EventBus;

public final class ElevLineContainer {
    /**
     * Most recently started loader; it is replaced on every loadAsync call that is not deferred.
     */
    public RouteLoader mLoader = null;
    /**
     * True from the start of a load until its result is applied or nuke runs; while it is set,
     * loadAsync only queues.
     */
    boolean mIsBusy = false;
    boolean mQueueReload = false;
    /**
     * Set from outside to ask for a nuke followed by a fresh load once the running load finishes;
     * it is only read in onPostExecute.
     */
    public boolean mQueueNuke = false;
    final ElevProfileFragment mElevProfileFragment;
    private final int colorTrackOnMapHighlighted;

    public ElevLineContainer(Context context, ElevProfileFragment elevProfileFragment) {
        mElevProfileFragment = elevProfileFragment;
        colorTrackOnMapHighlighted = context.getResources().getColor(R.color.track_on_map_highlighted);
    }

    /**
     * Clears the busy flag and posts a not-busy status; it does not cancel mLoader, so a running
     * task still delivers its result.
     */
    public final void nuke() {
        mIsBusy = false;
        EventBus.getDefault().post(new EventLoaderStatus(12, false));
    }

    public final void loadAsync() {
        // Any number of requests made while a load is running collapse into a single queued
        // reload.
        if (mIsBusy) {
            mQueueReload = true;
        } else {
            mLoader = new RouteLoader();
            mLoader.executeOnThreadGroup(ThreadGroup.TRACK_LOADER, new TaskParams[]{new TaskParams()});
            mIsBusy = true;
            EventBus.getDefault().post(new EventLoaderStatus(12, true));
        }
    }

    public final class RouteLoader
            extends ThreadPoolAsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return loadTracks();
        }

        @Override
        protected final void onPostExecute(Object result) {
            LineData lineData = (LineData) result;
            // The chart must already hold data, since getData() is dereferenced here; its scatter
            // layer is carried over so only the line layer is replaced.
            ScatterData scatterData = mElevProfileFragment.mChart.getData().getScatterData();
            CombinedData combinedData = new CombinedData();
            combinedData.setData(lineData);
            if (scatterData != null) {
                combinedData.setData(scatterData);
            }
            mElevProfileFragment.mChart.setData(combinedData);
            mElevProfileFragment.mChart.notifyDataSetChanged();
            mElevProfileFragment.mChart.invalidate();
            mElevProfileFragment.setChartShown();
            if (lineData == null) {
                mIsBusy = false;
                return;
            }
            mIsBusy = false;
            // A queued nuke takes priority and clears the reload flag as well, so the reload check
            // below does not start a second load.
            if (mQueueNuke) {
                mQueueNuke = false;
                mQueueReload = false;
                nuke();
                loadAsync();
            }
            if (mQueueReload) {
                mQueueReload = false;
                loadAsync();
            }
        }

        private LineData loadTracks() {
            String sql;
            LineDataSet lineDataSet;
            boolean renderLines;
            // Takes the highest version of each track id (filtered on deleted=0) and keeps those
            // mapped to the selector stored under SELECTED_TRAIL (default 3) whose concatenated
            // tag keys contain mt, main_trail or has_mileage_markers. It then walks their paths to
            // the path points, filters them by the mileage and zlfo bounds, and orders them by
            // track id and sequence, so entries come out in trail order.
            sql = "SELECT pp.eleme2 aeleme2, pp.mainlinemileagee5 amainlinemileagee5 FROM (SELECT tmax.id, tmax.version FROM (SELECT id, MAX(version) version FROM tracks GROUP BY id HAVING id >=0 AND id <=9223372036854775807 AND deleted=0) tmax  LEFT JOIN selector_map sm ON (sm.target_id=tmax.id AND sm.target_version=tmax.version)  LEFT JOIN tags ON (tags.target_id=tmax.id AND tags.target_version=tmax.version)  WHERE sm.selector_id=" + SP.getDef().getLong("SELECTED_TRAIL", 3L) + "  GROUP BY tmax.id, tmax.version  HAVING (group_concat(tags.k) LIKE '%mt%' OR group_concat(tags.k) LIKE '%main_trail%' OR group_concat(tags.k) LIKE '%has_mileage_markers%') ) tmaxclean  LEFT JOIN paths_map ON (paths_map.track_id=tmaxclean.id AND paths_map.track_version=tmaxclean.version)  LEFT JOIN path_points_map ppm ON (ppm.path_id=paths_map.path_id AND ppm.path_version=paths_map.path_version)  LEFT JOIN path_points pp ON (pp.id=ppm.pp_id AND pp.version=ppm.pp_version)  WHERE pp.mainlinemileagee5<265900000 AND pp.zlfo<=13  ORDER BY tmaxclean.id ASC, ppm.sequence_id ASC";
            lineDataSet = new LineDataSet(null, "Line Data Set");
            lineDataSet.setLineWidth(3F);
            lineDataSet.setColor(MyApplication.getInstance().getResources().getColor(R.color.color_undergrowth));
            lineDataSet.setFillColor(MyApplication.getInstance().getResources().getColor(R.color.background_low));
            lineDataSet.setDrawFilled(true);
            // Each time the drawable is resized this builds a vertical gradient from the top (0)
            // to the bottom (height) of the fill area, with seven colors at the seven matching
            // stops from 0 to 1.
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public final Shader resize(int width, int height) {
                    return new LinearGradient(0.0F, 0.0F, 0.0F, height, new int[]{0x66eeeeee, 0x66bbbbbb, 0x668b4513, 0x66f4a460, 0x66ffa500, 0x669acd32, 0x66228b22}, new float[]{0.0F, 0.25F, 0.4F, 0.55F, 0.7F, 0.85F, 1.0F}, Shader.TileMode.REPEAT);
                }
            };
            PaintDrawable fillDrawable = new PaintDrawable();
            fillDrawable.setShape(new RectShape());
            fillDrawable.setShaderFactory(shaderFactory);
            lineDataSet.setFillDrawable(fillDrawable);
            lineDataSet.setHighlightEnabled(false);
            // The whole SQL string travels as the rawquery query parameter of the provider's base
            // URI.
            Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
            // try-with-resources closes the cursor; a null cursor leaves the data set empty.
            try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Example: eleme2 150000 gives 0.01 × 150000 × 3.28084 ≈ 4921.3 feet, and
                        // mainlinemileagee5 12345678 gives 123.45678 miles.
                        int eleme2 = cursor.getInt(0);
                        int mainlinemileagee5 = cursor.getInt(1);
                        // elevation in feet over trail mileage in miles
                        lineDataSet.addEntry(new Entry(0.01F * (float) eleme2 * 3.28084F, 1.0E-05F * (float) mainlinemileagee5));
                        cursor.moveToNext();
                    }
                }
            } catch (SQLException sqlException) {
                // a failed query leaves the data set empty
            }
            // The line stroke follows FILTER_TRACKS_ON_OFF (default true); when it is false,
            // setRenderLines receives false, but the entries are still loaded.
            if (!SP.getDef().getBoolean("FILTER_TRACKS_ON_OFF", true)) {
                renderLines = false;
            } else {
                renderLines = true;
            }
            lineDataSet.setRenderLines(renderLines);
            return new LineData(lineDataSet);
        }


        private RouteLoader() {
        }
    }

    final class TaskParams {
    }
}
