/*
 * Computes, off the UI thread, a mileage label for a clicked track and puts it on the map view's
 * track info marker. doInBackground passes the TrackClickResponse to the calculator for the
 * selected trail and formats the first result with snap-to-trail enabled. onPostExecute copies the
 * text into the marker's title and snippet, then reopens its info window. The map view is held
 * weakly, as in the point task.
 */
package com.taldatra.app.widgets.map;

import android.database.SQLException;

import com.androidmapsextensions.Marker;
import com.google.common.base.Optional;
import com.taldatra.app.mapping.lines.TrackClickResponse;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.format.MileageFormatter;

import java.lang.ref.WeakReference;
import java.util.List;

final class CalculateTrackMileageInfoTask extends ThreadPoolAsyncTask<TrackClickResponse, Void, String> {
    private WeakReference<MyMapViewWithLoading> mMapViewRef;
    @Override
    protected final String doInBackground(TrackClickResponse... params) {
        // Only the first response is used.
        final TrackClickResponse t = params[0];
        try {
            Optional<MileageCalculator> mileageCalculatorOp = MileageCalculator.getInstance(SP.getDef().getLong("SELECTED_TRAIL", 3L));
            if (mileageCalculatorOp.isPresent()) {
                // The calculator works from the whole click response here, not from a bare
                // coordinate as in the point task.
                List<MileageCalculator.MileageCalculatorResult> mileage = mileageCalculatorOp.get().computeMileage(t);
                if (mileage.get(0) != null && mileage.get(0).shortName != null && mileage.get(0).mileage != null)
                    return MileageFormatter.getInstance().toString(mileage.get(0).shortName, mileage.get(0).mileage, MileageCalculator.SnapToTrail.YES);
            }
        } catch (ClassNotFoundException | SQLException e) {
            // Failures are logged and yield null, which leaves the marker text unchanged.
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected final void onPostExecute(String result) {
        if (mMapViewRef.get() != null) {
            final Marker m = mMapViewRef.get().getTrackInfoMarker();
            if (m != null) {
                // An empty or null result keeps the existing title and snippet; unlike the point
                // task, no fallback message is written.
                if (!TextUtils.isEmpty(result)) {
                    m.setTitle(result);
                    m.setSnippet(result);
                }
                // Closing an open window before showing it forces a redraw with the new text; a
                // closed window is simply opened.
                if (m.isInfoWindowShown())
                    m.hideInfoWindow();
                m.showInfoWindow();
            }
        }
    }
    @Override
    protected final void onCancelled() {
    }
    CalculateTrackMileageInfoTask(MyMapViewWithLoading mapView) {
        mMapViewRef = new WeakReference<>(mapView);
    }
}
