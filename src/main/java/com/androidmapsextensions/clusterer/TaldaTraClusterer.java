package com.androidmapsextensions.clusterer;

import android.util.SparseIntArray;

import com.androidmapsextensions.impl.DelegatingMarker;
import com.androidmapsextensions.impl.MutableIntIntPair;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

/**
 * Assigns zoom values to markers that determine when they appear on the Google Map, and when they disappear,
 * so that markers already drawn do not overlap.
 *
 * Zoom values are stored as 1000 * log2 of the map scale.
 */
public final class TaldaTraClusterer {

    /**
     * Only renderNode accepts the initial mode; whichToRenderFirst throws for it.
     */
    private static final int renderingModeInitial = 1;
    private static final int renderingModeChild = 2;
    private static final int renderingModeParent = 3;
    private static final int renderingModeSingle = 4;

    /**
     * 11000 is zoom level 11 on the stored 1000 * log2 scale.
     */
    private static final int CUTOFF_ZOOM = 11000;
    /**
     * Marks a zoom with no overlap bound yet.
     */
    private static final int INVALID_ZOOM = -1;

    // The list of markers for which we want to compute the zoom-levels of.
    public final List<DelegatingMarker> mMarkerList;

    // The group of markers for which we want to compute the zoom-levels.
    public final long mClusterGroup;

    // For each marker index in {@link #mMarkerList}, the zoom at which the nearest already drawn marker
    // of the given kind overlaps that marker.
    public SparseIntArray zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps;
    public SparseIntArray zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps;
    public SparseIntArray zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps;

    // the zoom range (min, max) of each processed marker
    public SparseIntArray processedMarkersMinZoom;
    public SparseIntArray processedMarkersMaxZoom;

    /**
     * Dividing a natural log by this gives log2.
     */
    private static final double LOG2 = Math.log(2);

    /**
     * Creates an instance of a TaldaTraClusterer.
     *
     * Not thread safe.
     *
     * @param newFullMarkerList Must not be null. List of markers that are to be computed for zoom values.
     * @param clusterGroup The group of markers whose zoom-levels we want to compute.
     */
    public TaldaTraClusterer(final List<DelegatingMarker> newFullMarkerList, final long clusterGroup) {
        this.zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps = new SparseIntArray();
        this.zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps = new SparseIntArray();
        this.zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps = new SparseIntArray();
        this.processedMarkersMinZoom = new SparseIntArray();
        this.processedMarkersMaxZoom = new SparseIntArray();
        // Marker ids used as keys in every array are indices into this list. The list is kept by
        // reference, not copied.
        mMarkerList = newFullMarkerList;
        mClusterGroup = clusterGroup;
    }

    /**
     * Determines which marker to render next: the one with the lowest overlap zoom.
     *
     * @param followingNode The {@link com.androidmapsextensions.impl.MutableIntIntPair} receiving a markerId from 0 to {@link #mMarkerList}.size()-1, and the zoom at which
     *                      the nearest already drawn marker overlaps it.
     * @param renderType must be one of {@link #renderingModeParent}, {@link #renderingModeChild}, {@link #renderingModeSingle}
     * @param unprocessedNodeSet a set of node ids not yet processed
     */
    public final void whichToRenderFirst(MutableIntIntPair followingNode, int renderType, Collection<Integer> unprocessedNodeSet) {
        if (renderType == renderingModeChild) {
            // The -1 pair survives when the set is empty; on ties, the id seen first is kept.
            followingNode.first = -1;
            followingNode.second = -1;
            for (int markerId : unprocessedNodeSet) {
                // SparseIntArray.get returns 0 for an absent id, so such ids rank as overlapping
                // at zoom 0.
                int z = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(markerId);
                if (followingNode.second == -1 || z < followingNode.second) {
                    followingNode.first = markerId;
                    followingNode.second = z;
                }
            }

        } else if (renderType == renderingModeParent) {
            followingNode.first = -1;
            followingNode.second = -1;
            for (int markerId : unprocessedNodeSet) {
                int zp = zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.get(markerId);
                int zc = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(markerId);
                int zs = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(markerId);
                // A parent overlap below the cutoff yields to a child overlap at or above it, and
                // the single overlap acts as a floor. Example: zp 9000, zc 12000 and zs 10000 give
                // 12000.
                if (zp < CUTOFF_ZOOM && zc >= CUTOFF_ZOOM) {
                    zp = zc;
                }
                if (zp < zs) {
                    zp = zs;
                }
                if ((followingNode.second == -1 || zp < followingNode.second)) {
                    followingNode.first = markerId;
                    followingNode.second = zp;
                }
            }
        } else if (renderType == renderingModeSingle) {
            followingNode.first = -1;
            followingNode.second = -1;
            for (int markerId : unprocessedNodeSet) {
                int zc = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(markerId);
                int zs = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(markerId);
                // Single mode ranks each marker by the later of its child and single overlaps.
                int zm = Math.max(zc, zs);
                if ((followingNode.second == -1 || zm < followingNode.second)) {
                    followingNode.first = markerId;
                    followingNode.second = zm;
                }
            }
        } else {
            throw new IllegalStateException();
        }
    }

    private static double abs(double v) {
        return v < 0 ? -v : v;
    }

    /**
     * Renders the node specified in followingNode.
     *
     * Makes the currently rendered node one of the "already drawn nodes", updates the overlap zooms of the
     * other nodes, and picks the node to process next.
     *
     * @param followingNode The markerId and the zoom level to render. Will be modified.
     * @param renderType one of {@link #renderingModeInitial}, {@link #renderingModeChild}, {@link #renderingModeParent}, {@link #renderingModeSingle}
     * @param collectionForNextNode a collection of node ids to pick the next node from
     */
    public final void renderNode(MutableIntIntPair followingNode, int renderType, Collection<Integer> collectionForNextNode) {
        // unpack the markerId and zoom
        int newNode = followingNode.first;
        int zoomToRender = followingNode.second;
        // Initial markers show from their zoom up to CUTOFF_ZOOM; the other modes have no upper
        // bound.
        if (renderType == renderingModeInitial) {
            processedMarkersMinZoom.put(newNode, zoomToRender);
            processedMarkersMaxZoom.put(newNode, CUTOFF_ZOOM);
        } else if (renderType == renderingModeChild || renderType == renderingModeParent
                || renderType == renderingModeSingle) {
            processedMarkersMinZoom.put(newNode, zoomToRender);
            processedMarkersMaxZoom.put(newNode, Integer.MAX_VALUE);
        } else {
            throw new IllegalStateException("");
        }

        // delete the node from all the sets it occupies.
        zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.delete(newNode);
        zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.delete(newNode);
        zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.delete(newNode);

        // place the drawn marker into the drawn set.
        DelegatingMarker dm = mMarkerList.get(newNode);
        LatLng npos = dm.getPosition();
        int newlyRenderedMarkerWidthDp = dm.iconWidthDp;
        int newlyRenderedMarkerHeightDp = dm.iconHeightDp;
        float newlyRenderedMarkerAnchorU = dm.anchorU;
        float newlyRenderedMarkerAnchorV = dm.anchorV;

        // update the zooms at which the other markers overlap the newly drawn one
        updateZooms(renderType, npos, newlyRenderedMarkerWidthDp, newlyRenderedMarkerHeightDp,
                newlyRenderedMarkerAnchorU, newlyRenderedMarkerAnchorV);

        // pick the next node to process, and put it in here
        if (renderType == renderingModeInitial) {
            // followingNode is left unchanged
        } else if (renderType == renderingModeChild) {
            // pick the unprocessed node with the lowest overlap zoom.
            followingNode.first = -1;
            followingNode.second = -1;
            for (int markerId : collectionForNextNode) {
                // -1 marks an unprocessed marker, so a marker processed with min zoom -1 is not
                // told apart from one never processed.
                if (processedMarkersMinZoom.get(markerId, -1) != -1) {
                    continue;
                }
                int z = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(markerId);
                if (followingNode.second == -1 || z < followingNode.second) {
                    followingNode.first = markerId;
                    followingNode.second = z;
                }
            }
        } else if (renderType == renderingModeParent) {
            followingNode.first = -1;
            followingNode.second = -1;
            for (int markerId : collectionForNextNode) {
                if (processedMarkersMinZoom.get(markerId, -1) != -1) {
                    continue;
                }
                // Same ranking as whichToRenderFirst in parent mode, skipping processed ids.
                int zp = zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.get(markerId);
                int zc = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(markerId);
                int zs = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(markerId);
                if (zp < CUTOFF_ZOOM && zc >= CUTOFF_ZOOM) {
                    zp = zc;
                }
                if (zp < zs) {
                    zp = zs;
                }
                if ((followingNode.second == -1 || zp < followingNode.second)) {
                    followingNode.first = markerId;
                    followingNode.second = zp;
                }
            }
        } else if (renderType == renderingModeSingle) {
            followingNode.first = -1;
            followingNode.second = -1;
            for (int markerId : collectionForNextNode) {
                if (processedMarkersMinZoom.get(markerId, -1) != -1) {
                    continue;
                }
                int zc = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(markerId);
                int zs = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(markerId);
                int zm = Math.max(zc, zs);
                if ((followingNode.second == -1 || zm < followingNode.second)) {
                    followingNode.first = markerId;
                    followingNode.second = zm;
                }
            }
        } else {
            throw new IllegalStateException();
        }
    }

    private void updateZooms(int renderType, LatLng npos, int newlyRenderedMarkerWidthDp, int newlyRenderedMarkerHeightDp, float newlyRenderedMarkerAnchorU, float newlyRenderedMarkerAnchorV) {
        SparseIntArray zoomAtWhichNearestAlreadyDrawnMarkerOverlaps;
        // pick the array based on rendering.
        if (renderType == renderingModeInitial) {
            zoomAtWhichNearestAlreadyDrawnMarkerOverlaps = zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps;
        } else if (renderType == renderingModeChild) {
            zoomAtWhichNearestAlreadyDrawnMarkerOverlaps = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps;
        } else if (renderType == renderingModeParent || renderType == renderingModeSingle) {
            zoomAtWhichNearestAlreadyDrawnMarkerOverlaps = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps;
        } else {
            throw new IllegalStateException();
        }

        // put on a key already present replaces the value in place, so indices stay valid during
        // the loop. Only ids already in the array are updated.
        int sizeProcessedUnrendered = zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.size();
        // for each marker in the set, compute the zoom at which it overlaps the newly rendered marker, and keep the highest one
        for (int pos = 0; pos < sizeProcessedUnrendered; ++pos) {
            int processedId = zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.keyAt(pos);
            int existingZoom = zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.valueAt(pos);

            DelegatingMarker processedMarker = mMarkerList.get(processedId);
            LatLng latLng = processedMarker.getPosition();

            // The cosine of the mean latitude converts longitude degrees into latitude-degree
            // lengths. At 60 degrees, one degree of longitude counts as 0.5.
            double latScale = Math.cos(Math.toRadians((npos.latitude + latLng.latitude) / 2d));

            double deltaLat = npos.latitude - latLng.latitude;
            double deltaLng = latScale * (npos.longitude - latLng.longitude);
            double diag = Math.sqrt(deltaLat * deltaLat + deltaLng * deltaLng);
            int updatedZoom;

            // Identical positions also make diag zero, which would make scale infinite.
            if (deltaLat == 0 && deltaLng == 0) {
                // the markers are at the same position, so they overlap at every zoom.
                updatedZoom = Integer.MAX_VALUE;
            } else {
                int width = processedMarker.iconWidthDp;
                int height = processedMarker.iconHeightDp;
                float markerAnchorU = processedMarker.anchorU;
                float markerAnchorV = processedMarker.anchorV;

                // At zoom z, 360 degrees of longitude span 256 * 2^z dp, and Mercator stretches
                // that by 1 / latScale. So anchors diag apart are d dp apart at zoom log2(d *
                // scale / 256). Example: 1 degree apart at the equator with d = 256 gives
                // log2(360) ≈ 8.49, stored as 8491.
                double scale = 360.0 / diag * latScale;

                // upper bound of the extent of both markers, whatever the direction between them, minus a 5dp margin
                int oTW = (int) Math.sqrt(width * width + height * height)
                        + (int) Math.sqrt(newlyRenderedMarkerWidthDp * newlyRenderedMarkerWidthDp
                        + newlyRenderedMarkerHeightDp * newlyRenderedMarkerHeightDp) - 5;
                // Upper bound: above this zoom the anchors are farther apart than both icon
                // diagonals. Example: two 20 x 30 dp icons give oTW = 36 + 36 - 5 = 67.
                int scoreAt1000Log = (int) (Math.log(oTW * scale / 256.0) * 1000.0 / LOG2);

                // The exact calculation is skipped when even the bound is below the stored value.
                // INVALID_ZOOM then leaves any stored value of at least INVALID_ZOOM unchanged.
                if (scoreAt1000Log < existingZoom) {
                    // the markers cannot overlap above the existing zoom.
                    updatedZoom = INVALID_ZOOM;
                } else {
                    // vertical extent both markers need between their anchors
                    double safeMovementV;
                    // deltaLat > 0 puts the new marker north of this one. The gap then needs this
                    // icon's part above its anchor plus the new icon's part below its anchor.
                    // Example: both 40 dp tall with anchorV 1 gives 40 + 0 = 40 dp.
                    if (deltaLat > 0) {
                        safeMovementV = markerAnchorV * height + (1.0F - newlyRenderedMarkerAnchorV) * newlyRenderedMarkerHeightDp;
                    } else if (deltaLat < 0) {
                        safeMovementV = (1.0F - markerAnchorV) * height + newlyRenderedMarkerHeightDp * newlyRenderedMarkerAnchorV;
                    } else {
                        safeMovementV = 0;
                    }

                    // horizontal extent both markers need between their anchors
                    double safeMovementU;
                    // Same rule on the horizontal axis; deltaLng > 0 puts the new marker east of
                    // this one.
                    if (deltaLng > 0) {
                        safeMovementU = (1.0F - markerAnchorU) * width + newlyRenderedMarkerWidthDp * newlyRenderedMarkerAnchorU;
                    } else if (deltaLng < 0) {
                        safeMovementU = width * markerAnchorU + (1.0F - newlyRenderedMarkerAnchorU) * newlyRenderedMarkerWidthDp;
                    } else {
                        safeMovementU = 0;
                    }

                    // When the anchors are aligned on one axis, they overlap while the gap on the
                    // other axis is below the needed extent less the 5 dp margin.
                    if (deltaLng == 0) {
                        updatedZoom = (int) (Math.log((-5.0 + safeMovementV) * scale / 256.0) * 1000.0 / LOG2);
                    } else if (deltaLat == 0) {
                        updatedZoom = (int) (Math.log((-5.0 + safeMovementU) * scale / 256.0) * 1000.0 / LOG2);
                    } else {
                        double slope = abs(deltaLat / deltaLng);
                        // whether the line between the anchors leaves the markers through the top/bottom edge
                        boolean compareVPointInLowerLeft = safeMovementV / safeMovementU > slope;

                        double overlappingHypotenuse;
                        double hypotenuse;
                        if (compareVPointInLowerLeft) {
                            overlappingHypotenuse = safeMovementV / slope - safeMovementU;
                            hypotenuse = Math.sqrt(safeMovementV * safeMovementV + Math.pow(safeMovementU + overlappingHypotenuse, 2));
                        } else {
                            overlappingHypotenuse = slope * safeMovementU - safeMovementV;
                            hypotenuse = Math.sqrt(safeMovementU * safeMovementU + Math.pow(safeMovementV + overlappingHypotenuse, 2));
                        }

                        // This is the zoom at which the anchors are hypotenuse dp apart. Adding
                        // 1000 * log2(ratio) below is the same as using hypotenuse * ratio as the
                        // distance.
                        int oldStaticZoom = (int) (1000 * Math.log(scale * hypotenuse / 256.0) / LOG2);
                        double rotationAngle = Math.atan2(abs(deltaLat), abs(deltaLng));

                        if (overlappingHypotenuse < -5) {
                            double base;
                            if (compareVPointInLowerLeft) {
                                double offset = -2.0 * overlappingHypotenuse * Math.cos(rotationAngle);
                                base = abs(Math.sqrt(Math.pow(Math.cos(rotationAngle) * (2.0 * overlappingHypotenuse), 2)
                                        - (overlappingHypotenuse * overlappingHypotenuse - 25.0) * 4.0) / 2 + offset);
                            } else {
                                double offset = -2.0 * overlappingHypotenuse * Math.sin(rotationAngle);
                                base = abs(Math.sqrt(Math.pow(Math.sin(rotationAngle) * (2.0 * overlappingHypotenuse), 2)
                                        - (overlappingHypotenuse * overlappingHypotenuse - 25.0) * 4.0) / 2 + offset);
                            }
                            updatedZoom = (int) (Math.log((base + hypotenuse) / hypotenuse) * 1000.0 / LOG2) + oldStaticZoom;
                        } else {
                            double longerRectangleWidth;
                            if (compareVPointInLowerLeft) {
                                longerRectangleWidth = abs((overlappingHypotenuse - -5) / Math.cos(rotationAngle));
                            } else {
                                longerRectangleWidth = abs((overlappingHypotenuse - -5) / Math.sin(rotationAngle));
                            }
                            // Equivalent to overlapping at a distance of hypotenuse -
                            // longerRectangleWidth.
                            updatedZoom = (int) (Math.log((hypotenuse - longerRectangleWidth) / hypotenuse) * 1000.0 / LOG2) + oldStaticZoom;
                        }
                    }
                }
            }

            // keep the highest zoom at which an already drawn marker overlaps
            if (existingZoom == INVALID_ZOOM || updatedZoom > existingZoom) {
                zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.put(processedId, updatedZoom);
            }
        }
    }

}
