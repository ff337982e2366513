package com.taldatra.app.fragments;

import android.util.SparseArray;

import com.github.mikephil.charting.data.Entry;
import com.taldatra.app.mapping.markers.ElevProfileMarker;
import com.taldatra.app.util.MutableIntFloatPair;

import java.util.Collection;
import java.util.List;

/**
 * Assigns each marker in mMarkerList a zoom range (min/max) by checking how close it sits to
 * markers already rendered, so that markers appear only once they no longer overlap.
 */
public final class ElevClusterer {

    public final List<Entry> mMarkerList;

    public final long mClusterGroup;

    public float density = 4;
    public int screenWidth = 1000;

    // Zoom levels at which each not yet rendered marker overlaps the nearest rendered parent/child/single marker.
    public SparseArray<Float> zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps = new SparseArray<>();
    /**
     * These maps hold only markers not yet rendered, since renderNode deletes a marker's entries
     * here once it is rendered.
     */
    public SparseArray<Float> zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps = new SparseArray<>();
    public SparseArray<Float> zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps = new SparseArray<>();
    /**
     * A marker with an entry here counts as rendered; the loops in renderNode use this to skip it.
     */
    public SparseArray<Float> processedMarkersMinZoom = new SparseArray<>();
    public SparseArray<Float> processedMarkersMaxZoom = new SparseArray<>();

    // For whether to render a parent marker, child marker, or single marker first
    private static final int PARENT_RENDER_FIRST = 1;
    private static final int CHILD_RENDER_FIRST = 2;
    private static final int SINGLE_MARKER_RENDER_FIRST_KEEP_BOTH = 3;
    private static final int SINGLE_MARKER_RENDER_FIRST = 4;

    /**
     * screenWidth takes numEntries100 and is the divisor in updateZooms, so it scales every
     * overlap zoom.
     */
    public ElevClusterer(List<Entry> mMarkerList, long clusterGroup, int numEntries100) {
        this.mMarkerList = mMarkerList;
        this.mClusterGroup = clusterGroup;
        this.density = 4;
        this.screenWidth = numEntries100;
    }

    //===// Methods for determining whether to render a parent, child, or single marker next //=======================

    /**
     * Given the renderFirst parameter, set followingNode with the node in collectionForNextNode
     * that should be rendered FIRST. (In case of a tie, the first such node is kept).
     */
    public final void whichToRenderFirst(MutableIntFloatPair followingNode, int renderFirst, Collection<Integer> collectionForNextNode) {

        // Every index in collectionForNextNode needs an entry in the map read here, since a
        // missing key returns null and unboxing it throws.
        if (renderFirst == CHILD_RENDER_FIRST) { // Just choosing a child render is easy

            followingNode.first = -1; // Render the FIRST child, which should be the one overlapping the least.
            followingNode.second = Float.NaN;

            for (int i : collectionForNextNode) {

                // The zoom at which this node should be rendered if chosen. The subsequent tests seek to
                // minimize this quantity.
                float zoom = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(i);

                // The NaN test makes the first candidate always win, and the strict less-than
                // keeps the earlier node on ties. An empty collection leaves followingNode as (-1,
                // NaN).
                if (Float.isNaN(followingNode.second) || zoom < followingNode.second) {
                    followingNode.first = i;
                    followingNode.second = zoom;
                }
            }
        }

        else if (renderFirst == SINGLE_MARKER_RENDER_FIRST_KEEP_BOTH) {

            // Find the node whose overlaps with rendered parent / child / single markers end earliest.

            followingNode.first = -1;
            followingNode.second = Float.NaN;

            for (int i : collectionForNextNode) {

                // The zoom at which this node should be rendered if chosen. The subsequent tests seek to
                // minimize this quantity (initialize it as the latest zoom that we might want this marker
                // rendered FIRST, pick the earliest/min)
                float zoom = zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.get(i);
                float zoomChild = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(i);
                float zoomSingle = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(i);
                // NaN fails the >= test, so an unset parent overlap also falls through to the
                // child value. For example, parent 1200 and child 3000 give 3000, and single 500
                // then leaves it at 3000.
                if (!(zoom >= 2649.f) && zoomChild >= 2649.f) {
                    // Use the child overlap when only it reaches the parent cutoff zoom
                    zoom = zoomChild;
                }
                // And consider overlapping with single markers
                if (zoomSingle > zoom) zoom = zoomSingle;

                if (Float.isNaN(followingNode.second) || zoom < followingNode.second) {
                    followingNode.first = i;
                    followingNode.second = zoom;
                }
            }

        } else if (renderFirst == SINGLE_MARKER_RENDER_FIRST) {

            // Find the node whose overlaps with rendered child / single markers end earliest

            followingNode.first = -1;
            followingNode.second = Float.NaN;

            for (int i : collectionForNextNode) {

                // The zoom at which this node should be rendered if chosen. The subsequent tests seek to
                // minimize this quantity.
                float zoom = Math.max(
                        zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(i),
                        zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(i)
                );

                // Math.max returns NaN if either overlap is NaN, and such a node is replaced by
                // the next candidate.
                if (Float.isNaN(followingNode.second) || zoom < followingNode.second) {
                    followingNode.first = i;
                    followingNode.second = zoom;
                }
            }

        } else {
            // PARENT_RENDER_FIRST is not a valid choice here and also lands in this throw.
            throw new IllegalStateException();
        }
    }

    /**
     * Records the zoom range of the node in followingNode, updates the
     * zoomAtWhichNearestAlready*MarkerOverlaps maps, and unless it was a parent render, sets
     * followingNode to the next node from collectionForNextNode to render.
     */
    public final void renderNode(MutableIntFloatPair followingNode, int renderType, Collection<Integer> collectionForNextNode) {

        // followingNode must already hold the node and zoom picked by whichToRenderFirst or an
        // earlier renderNode.
        int newNode = followingNode.first;
        float zoomToRender = followingNode.second;

        // Mark the zoom at which to render this node
        if (renderType == PARENT_RENDER_FIRST) {
            // A parent is shown only up to the 2649 cutoff, while other render types get
            // Float.MAX_VALUE and never hide.
            processedMarkersMinZoom.put(newNode, zoomToRender);
            processedMarkersMaxZoom.put(newNode, 2649.f);
        } else if (renderType == CHILD_RENDER_FIRST || renderType == SINGLE_MARKER_RENDER_FIRST || renderType == SINGLE_MARKER_RENDER_FIRST_KEEP_BOTH) {
            processedMarkersMinZoom.put(newNode, zoomToRender);
            processedMarkersMaxZoom.put(newNode, Float.MAX_VALUE);

        } else {
            throw new IllegalStateException("");
        }

        // Remove pre-generated overlap values for the new node, since it's no longer not rendered yet.
        zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.delete(newNode);
        // These are deleted before updateZooms, which iterates the map keys. Otherwise the new
        // node would be compared with itself at zero distance and given Float.MAX_VALUE.
        zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.delete(newNode);
        zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.delete(newNode);

        // Update the overlap zooms of the other markers against the newly rendered one
        final double nmileage = 1e-5 * ((ElevProfileMarker)mMarkerList.get(newNode).getData()).mMainMileagee5;
        final int newlyRenderedMarkerWidthPx = ((ElevProfileMarker)mMarkerList.get(newNode).getData()).mIconWidthPx;
        final float newlyRenderedMarkerAnchorU = ((ElevProfileMarker)mMarkerList.get(newNode).getData()).mAnchorU;
        // Mileage is scaled by 1e-5 here, so for example 250000 becomes 2.5, matching the scaling
        // in updateZooms.
        updateZooms(renderType, nmileage, newlyRenderedMarkerWidthPx, newlyRenderedMarkerAnchorU);


        // Choose what the next node to render will be

        if (renderType == PARENT_RENDER_FIRST) {

            // No next node is chosen after a parent render
            return;

        } else if (renderType == CHILD_RENDER_FIRST) {

            // Stays at (-1, NaN) when every candidate has already been rendered.
            followingNode.first = -1;
            followingNode.second = Float.NaN;
            for (int i : collectionForNextNode) {

                // Besides saving work, this skip is needed because rendered nodes no longer have
                // overlap entries, and unboxing the null get result would throw.
                if (!Float.isNaN(processedMarkersMinZoom.get(i, Float.NaN))) continue; // If it's been rendered, no need to consider further

                // The zoom at which this node should be rendered if chosen. The subsequent tests seek to
                // minimize this quantity.
                float zoom = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(i);

                if (Float.isNaN(followingNode.second) || zoom < followingNode.second) {
                    followingNode.first = i;
                    followingNode.second = zoom;
                }
            }

        } else if (renderType == SINGLE_MARKER_RENDER_FIRST_KEEP_BOTH) {

            followingNode.first = -1;
            followingNode.second = Float.NaN;
            for (int i : collectionForNextNode) {

                if (!Float.isNaN(processedMarkersMinZoom.get(i, Float.NaN))) continue; // If it's been rendered, no need to consider further

                // The zoom at which this node should be rendered if chosen. The subsequent tests seek to
                // minimize this quantity (initialize it as the latest zoom that we might want this marker
                // rendered FIRST, pick the earliest/min)
                float zoom = zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps.get(i);
                float zoomChild = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(i);
                float zoomSingle = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(i);
                if (!(zoom >= 2649.f) && zoomChild >= 2649.f) {
                    // Use the child overlap when only it reaches the parent cutoff zoom
                    zoom = zoomChild;
                }
                // And consider overlapping with single markers
                if (zoomSingle > zoom) zoom = zoomSingle;

                if (Float.isNaN(followingNode.second) || zoom < followingNode.second) {
                    followingNode.first = i;
                    followingNode.second = zoom;
                }
            }

        } else if (renderType == SINGLE_MARKER_RENDER_FIRST) {

            followingNode.first = -1;
            followingNode.second = Float.NaN;
            for (int i : collectionForNextNode) {

                if (!Float.isNaN(processedMarkersMinZoom.get(i, Float.NaN))) continue; // If it's been rendered, no need to consider further

                // The zoom at which this node should be rendered if chosen. The subsequent tests seek to
                // minimize this quantity.
                float zoom = Math.max(
                        zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps.get(i),
                        zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps.get(i)
                );

                if (Float.isNaN(followingNode.second) || zoom < followingNode.second) {
                    followingNode.first = i;
                    followingNode.second = zoom;
                }
            }


        } else {
            throw new IllegalStateException();
        }
    }

    /**
     *
     * @param renderType                        Whether the node was rendered as a PARENT_RENDER_FIRST, a CHILD_RENDER_FIRST or a SINGLE_MARKER_RENDER_FIRST[_KEEP_BOTH]
     * @param nmileage                          The mileage of the rendered marker
     * @param newlyRenderedMarkerWidthPx        width in pixels of the newly rendered marker's bitmap
     * @param newlyRenderedMarkerAnchorU        the u coordinate of the marker's anchor on the bitmap
     */
    private void updateZooms(int renderType, final double nmileage, final int newlyRenderedMarkerWidthPx, final float newlyRenderedMarkerAnchorU) {

        // The groups of overlaps to update
        SparseArray<Float> zoomAtWhichNearestAlreadyDrawnMarkerOverlaps;
        // Only the map matching the render type of the new marker is updated.
        if (renderType == PARENT_RENDER_FIRST) {
            zoomAtWhichNearestAlreadyDrawnMarkerOverlaps = zoomAtWhichNearestAlreadyDrawnParentMarkerOverlaps;
        } else if (renderType == CHILD_RENDER_FIRST) {
            zoomAtWhichNearestAlreadyDrawnMarkerOverlaps = zoomAtWhichNearestAlreadyDrawnChildMarkerOverlaps;
        } else if (renderType == SINGLE_MARKER_RENDER_FIRST_KEEP_BOTH || renderType == SINGLE_MARKER_RENDER_FIRST) {
            zoomAtWhichNearestAlreadyDrawnMarkerOverlaps = zoomAtWhichNearestAlreadyDrawnSingleMarkerOverlaps;
        } else {
            throw new IllegalStateException();
        }

        // Look through all the markers and check for overlap, updating the map zoomAtWhichNearest*MarkerOverlaps if the new overlap is worse (the threshold at which the rendering of one of the marker in newly drawn node overlaps with one in oldMarkers is greater than before)

        final int size = zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.size();
        // The size is read once. Positions stay valid because put only replaces values for keys
        // that already exist and never inserts any.
        for (int pos = 0; pos < size; pos++) {
            final int i = zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.keyAt(pos);
            final float oldZoom = zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.valueAt(pos);

            final ElevProfileMarker oldMarker = ((ElevProfileMarker)mMarkerList.get(i).getData());

            final double nmileageIOld = 1e-5 * oldMarker.mMainMileagee5;
            final double nmileageDiff = Math.abs(nmileageIOld - nmileage);

            float newZoom;
            // Markers at identical mileage never separate, so the overlap zoom becomes
            // Float.MAX_VALUE.
            if (nmileageDiff == 0) {

                // If the the two markers are at the same place, they should be separated... Even if they are rendered, they won't be visible anyway, so it doesn't matter.

                newZoom = Float.MAX_VALUE;

            } else {

                // At this zoom level, the right edge of the leftMarker and the left edge of the rightMarker should coincide
                final float leftMarkerRightEdgeRelativeToMarkerMainMileage, rightMarkerLeftEdgeRelativeToItsMainMileage;
                // The gap is the sum of the two facing extents around each anchor. For example, an
                // old marker 40px wide with anchor 0.5 gives 20, and a new one 30px wide with
                // anchor 0.5 gives 15.
                if (nmileageIOld < nmileage) {
                    // Check whether iOld shifted by width overlaps with newly rendered
                    leftMarkerRightEdgeRelativeToMarkerMainMileage = (1 - oldMarker.mAnchorU) * oldMarker.mIconWidthPx;
                    rightMarkerLeftEdgeRelativeToItsMainMileage = newlyRenderedMarkerWidthPx * newlyRenderedMarkerAnchorU;
                } else {
                    // Check whether newly rendered shifted by width overlaps with iOld
                    leftMarkerRightEdgeRelativeToMarkerMainMileage = oldMarker.mAnchorU * oldMarker.mIconWidthPx;
                    rightMarkerLeftEdgeRelativeToItsMainMileage = (1 - newlyRenderedMarkerAnchorU) * newlyRenderedMarkerWidthPx;
                }

                // The sum of left and right, corresponding to the total amount we need to clear as a gap
                final float gapToClear = rightMarkerLeftEdgeRelativeToItsMainMileage + (leftMarkerRightEdgeRelativeToMarkerMainMileage + 5); // 5 pixels static padding from the edge

                // With the figures above, the gap is 15 + 20 + 5 = 40. With screenWidth 1000 and a
                // distance of 0.5, this gives 40/1000 * 5318 = 212.72. Closer or wider markers
                // need a larger zoom.
                newZoom = (float) (gapToClear / screenWidth * (2659 / nmileageDiff));
            }

            // The largest value is kept because a marker must clear every rendered neighbour. An
            // unset NaN is always replaced.
            if (Float.isNaN(oldZoom) || newZoom > oldZoom) zoomAtWhichNearestAlreadyDrawnMarkerOverlaps.put(i, newZoom);
        }


    }
}
