/*
 * Base map view that inspects every raw touch before passing it on to the map. It keeps
 * mMapIsTouched true between ACTION_DOWN and ACTION_UP. During multi-touch it forces a
 * camera-change notification at most once per 300 ms, so listeners such as CameraChangeListener
 * also run during pinches. Each event also goes to a gesture detector, created on first use, that
 * records where the last single tap was lifted. Every other gesture callback consumes nothing, so
 * the map still handles all gestures itself.
 */
package com.taldatra.app.widgets.map;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.MapViewWithLoading;

import com.google.android.gms.maps.GoogleMapOptions;

public abstract class TouchableExtendedMapView extends MapViewWithLoading
        implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
    public TouchableExtendedMapView(Context context) {
        super(context);

    }

    public TouchableExtendedMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TouchableExtendedMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public TouchableExtendedMapView(Context context, GoogleMapOptions options) {
        super(context, options);

    }

    /**
     * Package-visible so CameraChangeListener can skip scale bar redraws while a finger is down.
     */
    boolean mMapIsTouched = false;
    /**
     * Time of the last forced camera-change call, used to throttle them.
     */
    private long lastCameraChangeSent = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
                break;
        }
        // if there is a multi-touch we can infer that the camera changed we manually send it
        if (event.getPointerCount() >= 2
                && System.currentTimeMillis() - lastCameraChangeSent > 300) {
            // If the last call was sent at t = 1000 ms, an event at 1250 ms is skipped and one at
            // 1301 ms triggers the next call.
            mGoogleMap.cameraChanged();
            lastCameraChangeSent = System.currentTimeMillis();
        }

        // The detector is created on the first touch and reused for every later event.
        if (mDetector == null)
            mDetector = new GestureDetectorCompat(this.getContext(), this);
        mDetector.onTouchEvent(event);

        // The detector only observes events; the superclass still receives every event, so map
        // panning and zooming are unaffected.
        return super.dispatchTouchEvent(event);
    }

    private GestureDetectorCompat mDetector;

    /**
     * Coordinates of the last tap-up, in pixels relative to this view; set in onSingleTapUp.
     */
    int mLastSingleTapUpX = 0,
        mLastSingleTapUpY = 0;

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        e.getX();
        e.getY();
        return true;
     }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Set on the lift of each plain tap, before the detector knows whether a second tap
        // follows, and returns false so the event is not consumed.
        mLastSingleTapUpX = (int) e.getX();
        mLastSingleTapUpY = (int) e.getY();
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
