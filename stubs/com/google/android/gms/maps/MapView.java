// Stand-in for Google Play Services (maps): the map view. Nothing is drawn: it is a plain
// FrameLayout whose GoogleMap keeps what the app puts on it and works out the camera from the
// view's size. Like the real one it holds the map's own controls in a RelativeLayout (views with
// ids 1 and 2, the compass tagged "GoogleMapCompass"), which apps move about. The lifecycle
// calls have nothing to do here.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {
    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
        addControls();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addControls();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addControls();
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        addControls();
    }

    private void addControls() {
        RelativeLayout controls = new RelativeLayout(getContext());
        View zoom = new View(getContext());
        zoom.setId(1);
        controls.addView(zoom, new RelativeLayout.LayoutParams(0, 0));
        View myLocation = new View(getContext());
        myLocation.setId(2);
        controls.addView(myLocation, new RelativeLayout.LayoutParams(0, 0));
        View compass = new View(getContext());
        compass.setTag("GoogleMapCompass");
        controls.addView(compass, new RelativeLayout.LayoutParams(0, 0));
        addView(controls, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mMap == null) {
                    mMap = new GoogleMap(MapView.this);
                }
                callback.onMapReady(mMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onLowMemory() {}

    public void onSaveInstanceState(Bundle outState) {}
}
