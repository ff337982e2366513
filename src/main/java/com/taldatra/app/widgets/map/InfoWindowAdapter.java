/*
 * Builds the custom info window for each map marker, picks a layout by the marker's optional id,
 * and records the window's size on the map view through setInfoWindowExpandedDimsPx. The position
 * marker (id -9999998, set in MapLongClickListener) and the track info marker (id -9999999, set in
 * TrackInfoMarkerOptionsList) get a bold, title-only window. Other markers are looked up by id
 * among the map view's added markers. Town markers show a row of attribute icons filtered by the
 * active custom attribute filters, and ordinary points show a title plus a cleaned-up snippet.
 * Returning null lets the map fall back to its default window.
 */
package com.taldatra.app.widgets.map;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.mapping.markers.GoogleMapMarker;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.links.SpanStringConverter;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private WeakReference<MyMapViewWithLoading> mMapViewRef;
    @Override
    public final View getInfoWindow(final Marker marker) {
        View v = null;

        // With no map view or marker there is nothing to size against, so the default window is
        // used.
        if (mMapViewRef.get() == null || marker == null)
            return null;

        Activity activity = null;

        // find the activity that contains this view
        if (mMapViewRef.get()!= null) {
            Context context = mMapViewRef.get().getContext();
            // The view's context may wrap the Activity in ContextWrapper layers, so the loop
            // unwraps base contexts until it reaches an Activity. If it runs out of wrappers
            // first, activity stays null and the default window is used.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }

        if (activity == null)
            return null;

        // 80% of screenWidth or screenHeight
        final int maxInfowWindowWidth = (int)(MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity * 0.8f),
                maxInfowWindowHeight = (int)(MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity * 0.8f);
        // The caps above convert dp to px; for example, a screen 360 dp wide at density 3 gives
        // 360 * 3 * 0.8 = 864 px.
        final LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // position marker and name marker get the simple title window
        if (marker.getOptionalId() != -9999998L
                && marker.getOptionalId() != -9999999L) {
            // A null result here means the id is not among the map view's added markers.
            final GoogleMapMarker m = mMapViewRef.get().getAddedMarkers().get(marker.getOptionalId());
            // Unknown markers and town markers without an icon list both end with v set to null.
            if (m == null || m.mIsTownMarker) {
                if (m != null && m.mIsTownMarker) {
                    v = vi.inflate(R.layout.info_window_town, null);
                    // eggs is the horizontal container that receives one ImageView per displayed
                    // icon.
                    final LinearLayout eggs = (LinearLayout)v.findViewById(R.id.info_window_icons);
                    final List<Integer> drawableSet = m.mChildDrawableResourceSet;
                    if (drawableSet != null) {
                        // The width starts with a fixed 30 dp and the height stays 0 until an icon
                        // is shown, both converted to px.
                        int iconTotalWidth = (int)(30 * MainActivity.sDensity);
                        int iconTotalHeight = 0;
                        final int iconPaddingTotal = (int)(4 * MainActivity.sDensity);
                        final int size = drawableSet.size();
                        for (int i = 0; i < size; i++) {
                            boolean displayIcon = true;
                            final int res = drawableSet.get(i);
                            // When no custom attribute filter is active, every icon is shown.
                            // Otherwise an icon is shown only if it is an attribute's small icon
                            // whose positive hash is active, or its strike icon whose negative
                            // hash is active.
                            final Collection<Integer> customAttributeHashSet = SP.getDef().getCustomAttributeFilters().getActiveSet();
                            if (!customAttributeHashSet.isEmpty()) {
                                displayIcon = false;
                                for (final Pair<Attribute, Boolean> e : Attributes.getInstance().getAttributeList()) {
                                    if (res == e.first.mIconResourceSmall && customAttributeHashSet.contains(e.first.mHashCodePositive))
                                        displayIcon = true;
                                    else if (res == e.first.mIconResourceSmallStrike && customAttributeHashSet.contains(e.first.mHashCodeNegative))
                                        displayIcon = true;
                                }
                            }
                            if (displayIcon) {
                                final View v_child = vi.inflate(R.layout.info_window_icon, null);
                                final ImageView child = (ImageView)v_child.findViewById(R.id.trail_image);
                                // Padding depends on the position in the full drawable list, not
                                // in the shown icons.
                                if (i < size - 1) { // add padding until the last one
                                    child.setPadding(0, 0, (int)(4 * MainActivity.sDensity), 0);
                                    iconTotalWidth += iconPaddingTotal;
                                }
                                child.setImageResource(res);
                                eggs.addView(child);
                                // Each shown icon adds 24 dp to the width, and the height becomes
                                // 54 dp. At density 2 with three icons shown, the width goes 60 →
                                // 116 → 172 → 220 px and the height is 108 px.
                                iconTotalHeight = (int)(30 * MainActivity.sDensity + 24 * MainActivity.sDensity);
                                iconTotalWidth = (int)(iconTotalWidth + 24 * MainActivity.sDensity);
                            }
                        }

                        // For town windows the size is computed from the icon count rather than
                        // measured.
                        mMapViewRef.get().setInfoWindowExpandedDimsPx(new Pair<>(iconTotalWidth, iconTotalHeight));
                        return v;
                    }
                }
                v = null;
            } else {
                // Ordinary point markers get the two-line layout: a bold title and a description.
                v = vi.inflate(R.layout.info_window_point, null);

                final TextView name = (TextView)v.findViewById(R.id.text1);
                final TextView desc = (TextView)v.findViewById(com.taldatra.app.R.id.text2);

                final String title = marker.getTitle();
                // The snippet is converted to styled text by SpanStringConverter and then passed
                // through Strings.cleanUpHalfmileTitle.
                final CharSequence snippet = Strings.cleanUpHalfmileTitle(SpanStringConverter.stringToSpannedOrRtf(marker.getSnippet()));

                name.setText(title);
                desc.setText(snippet);
                name.setTypeface(Typeface.DEFAULT_BOLD);
                // The title is limited to one line and the description to five, both ellipsized at
                // the end and capped at the max width.
                name.setMaxLines(1);
                desc.setMaxLines(5);
                name.setEllipsize(TextUtils.TruncateAt.END);
                desc.setEllipsize(TextUtils.TruncateAt.END);

                name.setMaxWidth(maxInfowWindowWidth);
                desc.setMaxWidth(maxInfowWindowWidth);

                // AT_MOST specs let the view shrink to its content but not exceed the 80% caps, so
                // the measured size is what gets recorded.
                final int widthMS = View.MeasureSpec.makeMeasureSpec(maxInfowWindowWidth, View.MeasureSpec.AT_MOST);
                final int heightMS = View.MeasureSpec.makeMeasureSpec(maxInfowWindowHeight, View.MeasureSpec.AT_MOST);
                v.measure(widthMS, heightMS);
                mMapViewRef.get().setInfoWindowExpandedDimsPx(new Pair<>(v.getMeasuredWidth(), v.getMeasuredHeight()));
            }
        } else {
            // The two special markers share this title-only layout with a fixed title color.
            v = vi.inflate(R.layout.info_window_title, null);

            final TextView name = (TextView)v.findViewById(R.id.text1);
            final String title = marker.getTitle();
            name.setText(title);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            // Two lines allow longer mileage labels before ellipsizing.
            name.setMaxLines(2);
            name.setMaxWidth(maxInfowWindowWidth);
            name.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.info_window_title));
            name.setTypeface(Typeface.DEFAULT_BOLD);

            final int widthMS = View.MeasureSpec.makeMeasureSpec(maxInfowWindowWidth, View.MeasureSpec.AT_MOST);
            final int heightMS = View.MeasureSpec.makeMeasureSpec(maxInfowWindowHeight, View.MeasureSpec.AT_MOST);
            // Measured the same way as the point window so the recorded dimensions match what is
            // drawn.
            v.measure(widthMS, heightMS);
            mMapViewRef.get().setInfoWindowExpandedDimsPx(new Pair<>(v.getMeasuredWidth(), v.getMeasuredHeight()));
        }
        return v;
    }
    InfoWindowAdapter(MyMapViewWithLoading mapView) {
        mMapViewRef = new WeakReference<>(mapView);
    }
}
