/*
 * Computes, off the UI thread, a mileage label for one map point and writes it into the map view's
 * position marker. doInBackground looks up the calculator for the trail id stored under
 * "SELECTED_TRAIL" and formats the short name and mileage of the first result. onPostExecute then
 * sets that text, or a fallback message, as the marker title and redraws its info window. The map
 * view is held through a WeakReference, so a pending task does not keep it from being collected.
 */
package com.taldatra.app.widgets.map;

import android.database.SQLException;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.format.MileageFormatter;

import java.lang.ref.WeakReference;
import java.util.List;

final class CalculatePointMileageInfoTask extends ThreadPoolAsyncTask<LatLng, Void, String> {
    private WeakReference<MyMapViewWithLoading> mMapViewRef;
    @Override
    protected final String doInBackground(LatLng... params) {
        // Only the first point is used; any further arguments are ignored.
        final LatLng l = params[0];
        try {
            // If no value is stored under "SELECTED_TRAIL", trail id 3 is used.
            Optional<MileageCalculator> mileageCalculatorOp = MileageCalculator.getInstance(SP.getDef().getLong("SELECTED_TRAIL", 3L));
            if (mileageCalculatorOp.isPresent()) {
                List<MileageCalculator.MileageCalculatorResult> mileage = mileageCalculatorOp.get().computeMileage(l, MileageCalculator.IncludeTracks.WITH_EXTRA_NO_MAIN);
                // A result is formatted only when the first entry has both a short name and a
                // mileage; otherwise null is returned.
                if (mileage != null && mileage.get(0) != null
                        && mileage.get(0).shortName != null && mileage.get(0).mileage != null)
                    return MileageFormatter.getInstance().toString(mileage.get(0).shortName, mileage.get(0).mileage);
            }
        } catch (ClassNotFoundException | SQLException e) {
            // Lookup or database failures are logged and fall through to a null result, which
            // onPostExecute turns into the fallback title.
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected final void onPostExecute(String result) {
        // If the view has been collected before the result arrives, nothing is updated.
        if (mMapViewRef.get() != null) {
            final Marker m = mMapViewRef.get().getPositionMarker();
            if (m != null) {
                if (!TextUtils.isEmpty(result))
                    m.setTitle(result);
                else
                    m.setTitle("Tracks not downloaded yet");
                // Hiding and reshowing makes the map redraw the open window, which does not pick
                // up a title change by itself.
                m.hideInfoWindow();
                m.showInfoWindow();
            }
        }
    }
    /**
     * Empty, so a cancelled calculation leaves the marker showing whatever title it had.
     */
    @Override
    protected final void onCancelled() {

    }
    CalculatePointMileageInfoTask(MyMapViewWithLoading mapView) {
        mMapViewRef = new WeakReference<>(mapView);
    }
}
