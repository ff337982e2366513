/*
 * Draws a map scale bar with end tacks, centered on the screen width near the top, with a rounded
 * distance label above it and the map's zoom level below it. refreshConfig derives paint sizes and
 * two fixed screen points from the display density and screen width, and reruns on configuration
 * changes. On each draw, the ground distance between those points under the current GoogleMap
 * projection is rounded down to a power of two in miles, or to 100 feet times a power of two for
 * short spans. The bar is then scaled to that rounded length. Nothing is drawn until mGoogleMap is
 * set.
 */
package com.taldatra.app.mapping;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;

public final class ScaleBarOverlay extends View {

	public ScaleBarOverlay(Context pContext, AttributeSet attrs, int defStyle) {
		super(pContext, attrs, defStyle);
		// Clears the will-not-draw flag so onDraw is invoked.
		setWillNotDraw(false);
		refreshConfig();
	}

	public ScaleBarOverlay(Context pContext, AttributeSet attrs) {
		this(pContext, attrs, 0);
	}

	private Paint pBar = new Paint(), pText = new Paint();

	/** Distance from screen's near edge */
	private int DISTANCE_FROM_TOP_PX;
	/** Length of the tacks at both ends of the bar */
	private int BAR_TACK_LENGTH_PX;
	/** Width of the two imaginary points on the map we draw our distance between to determine we use M or FT. */
	private int HELPER_POINT_WIDTH_PX;
	/** Two imaginary points on the map we draw our distance between to determine we use M or FT. */
	private Point HELPER_POINT1, HELPER_POINT2;

	/** Screen width in pixels. */
	private int pScreenWidthInPixels;

	private void refreshConfig() {
		final float density = MainActivity.sDensity;
		pBar.setColor(getResources().getColor(R.color.scale_bar));
		pBar.setStrokeWidth(2*density);

		pText.setTextSize(15*density);
		pText.setColor(getResources().getColor(R.color.scale_bar_text));
		pText.setAntiAlias(true);

		pScreenWidthInPixels = (int)(MainActivity.sConfiguration.screenWidthDp * density);
		DISTANCE_FROM_TOP_PX = (int)( 22 * density);
		BAR_TACK_LENGTH_PX   = (int)(  7 * density);
		// The sample span is 200dp or two thirds of the screen, whichever is smaller; both helper
		// points sit at bar height.
		final int scalebarWidthPixels = (int)Math.min(200*density, pScreenWidthInPixels*0.66);
		HELPER_POINT1 = new Point((pScreenWidthInPixels-scalebarWidthPixels)/2, DISTANCE_FROM_TOP_PX);
		HELPER_POINT2 = new Point((pScreenWidthInPixels+scalebarWidthPixels)/2, DISTANCE_FROM_TOP_PX);
		HELPER_POINT_WIDTH_PX = Math.abs(HELPER_POINT2.x-HELPER_POINT1.x);
	}
	
	public GoogleMap mGoogleMap = null;
	
	@Override()
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshConfig();
	}

	@Override()
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final float density = MainActivity.sDensity;
		// Ignores the parent's constraints and always takes 204dp by 44dp.
		setMeasuredDimension( (int)(204 * density), (int)(density * 22 * 2) );
	}

	@Override()
	public final void onDraw(Canvas c) {
		super.onDraw(c);

		if (mGoogleMap != null && c != null) {
			final Projection projection = mGoogleMap.getProjection();
			
			/* Ground distance between the two helper points at the current zoom. */
			final float[] results = new float[1];
			{
				final LatLng startP = projection.fromScreenLocation(HELPER_POINT1);
				final LatLng stopP = projection.fromScreenLocation(HELPER_POINT2);
				Location.distanceBetween( startP.latitude,
				startP.longitude, stopP.latitude, stopP.longitude, results);
			}

			final float distanceMeters = results[0];
			final double targetDistanceMiles = distanceMeters / 1609.344f;
			// Rounds down to a power of two: 1.5 miles gives log2 of about 0.58, floor 0, so 1
			// mile, drawn at 1/1.5 of the helper span.
			final double per2 = Math.floor(Math.log(targetDistanceMiles) / Math.log(2));
			final double scaledPer2ISh = Math.pow(2, per2);

			final String typeAndDistance;
			final int scaleBarLengthDrawn;
			// Powers of two from 0.25 mile up use miles; 0.24 sits just below 0.25 as the cutoff.
			if(scaledPer2ISh >= 0.24) {
				scaleBarLengthDrawn = (int) (HELPER_POINT_WIDTH_PX * (scaledPer2ISh) / targetDistanceMiles);
				// One mile or more prints as a whole number; 0.5 and 0.25 keep their decimals.
				typeAndDistance = ((scaledPer2ISh >= 0.99) ? (String.valueOf(Math.round(scaledPer2ISh))) : String.valueOf(scaledPer2ISh)) + " mi";
			} else {
				// Short distances: 100 ft times a power of two.
				final double targetDistanceFeet = targetDistanceMiles * 5280; 
				// 52.8 times miles equals feet divided by 100, so this floors log2 of hundreds of
				// feet: 0.1 mi is 528 ft, log2 of 5.28 floors to 2, giving 400 ft drawn at 400/528
				// of the span.
				final double per2Feet = Math.floor(Math.log(52.8 * targetDistanceMiles) / Math.log(2));
				int scaledPer2 = (int) (100*Math.pow(2, per2Feet));
				scaleBarLengthDrawn = (int) (HELPER_POINT_WIDTH_PX * (scaledPer2) / targetDistanceFeet);
				typeAndDistance = String.valueOf(scaledPer2)+" ft";
			}
			
			// Coordinates are computed across the full screen width, then shifted by getLeft()
			// into this view's own x axis.
			c.drawLine((pScreenWidthInPixels-scaleBarLengthDrawn)/2 - getLeft(), DISTANCE_FROM_TOP_PX, (pScreenWidthInPixels+scaleBarLengthDrawn)/2 - getLeft(), DISTANCE_FROM_TOP_PX, pBar);
			c.drawLine((pScreenWidthInPixels-scaleBarLengthDrawn)/2 - getLeft(), DISTANCE_FROM_TOP_PX - BAR_TACK_LENGTH_PX, (pScreenWidthInPixels-scaleBarLengthDrawn)/2 - getLeft(), DISTANCE_FROM_TOP_PX + BAR_TACK_LENGTH_PX, pBar);
			c.drawLine((pScreenWidthInPixels+scaleBarLengthDrawn)/2 - getLeft(), DISTANCE_FROM_TOP_PX - BAR_TACK_LENGTH_PX, (pScreenWidthInPixels+scaleBarLengthDrawn)/2 - getLeft(), DISTANCE_FROM_TOP_PX + BAR_TACK_LENGTH_PX, pBar);

			// Distance label above the bar, zoom level below it.
			float offset = pText.measureText(typeAndDistance, 0, typeAndDistance.length());
			c.drawText(typeAndDistance , pScreenWidthInPixels/2-offset/2 - getLeft(), DISTANCE_FROM_TOP_PX - 3*MainActivity.sDensity, pText);
			// Zoom rounded to two decimals, so 14.567 becomes 14.57.
			final String zoomLabelStr = String.valueOf( Math.round(100.0 * mGoogleMap.getCameraPosition().zoom) / 100f );
			offset = pText.measureText(zoomLabelStr, 0, zoomLabelStr.length());
			c.drawText(zoomLabelStr , pScreenWidthInPixels/2-offset/2 - getLeft(), DISTANCE_FROM_TOP_PX + 15*MainActivity.sDensity, pText);
		}
	}

}
