package com.taldatra.app.mapping.lines;

import android.support.v4.util.LongSparseArray;

import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PolylineContainerRouteLoaderClosure
        implements Runnable {
    final PolylineContainer.RouteLoader routeLoader;
    final LongSparseArray newLines;

    PolylineContainerRouteLoaderClosure(PolylineContainer.RouteLoader routeLoader, LongSparseArray newLines) {
        this.routeLoader = routeLoader;
        this.newLines = newLines;
    }

    @Override
    public final void run() {
        PolylineContainer container = routeLoader.getContainer();
        int size;
        int index;
        size = newLines.size();
        for (index = 0; index < size; index++) {
            long trackId = newLines.keyAt(index);
            PolylineOptions options = (PolylineOptions) newLines.valueAt(index);
            Polyline existingPoly = container.mPolylineArray.get(trackId, null);
            if (existingPoly != null) {
                List<LatLng> existingPoints;
                List<LatLng> newPoints;
                boolean samePoints;
                boolean allMatched;
                allMatched = true;
                existingPoints = existingPoly.getPoints();
                newPoints = options.real.getPoints();
                // only replace the points when they actually changed
                if (existingPoints == null && newPoints == null)
                    samePoints = true;
                else if (existingPoints == null || newPoints == null)
                    samePoints = false;
                else if (existingPoints.size() != newPoints.size()) {
                    samePoints = false;
                } else {
                    int pointCount = existingPoints.size();
                    int pointIndex = 0;
                    do {
                        samePoints = allMatched;
                        if (pointIndex >= pointCount)
                            break;
                        LatLng existingPoint = existingPoints.get(pointIndex);
                        LatLng newPoint = newPoints.get(pointIndex);
                        if (existingPoint.latitude != newPoint.latitude || existingPoint.longitude != newPoint.longitude) {
                            samePoints = false;
                            break;
                        }
                        pointIndex++;
                    } while (true);
                }
                if (!samePoints)
                    existingPoly.setPoints(options.real.getPoints());
            } else {
                Polyline newPoly = container.mGoogleMap.addPolyline(options);
                container.mPolylineArray.put(trackId, newPoly);
            }
        }

        Set<Long> trackIdsToRemove = new HashSet<>();
        int polylineCount = container.mPolylineArray.size();
        for (index = 0; index < polylineCount; index++)
            if (newLines.get(container.mPolylineArray.keyAt(index), null) == null)
                trackIdsToRemove.add(Long.valueOf(container.mPolylineArray.keyAt(index)));

        for (Long trackIdToRemove : trackIdsToRemove)
            {
                Polyline polylineToRemove = container.mPolylineArray.get(trackIdToRemove.longValue(), null);
                polylineToRemove.remove();
                container.mPolylineArray.delete(trackIdToRemove.longValue());
            }


        return;
    }
}
