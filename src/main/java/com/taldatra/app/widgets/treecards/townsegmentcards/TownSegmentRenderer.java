/*
 * Turns a mileage range of trail path points into an elevation profile for a CombinedChart.
 * getLineData queries the content provider for the selected trail's points, styles the line, and
 * stores the result in TownSegmentCache. setView then picks rounded axis bounds and draws the
 * data. The singleton watches the SELECTED_DISTANCE preference so the x scale follows the chosen
 * unit.
 */
package com.taldatra.app.widgets.treecards.townsegmentcards;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.SP;

import java.util.List;

public final class TownSegmentRenderer {

	private static TownSegmentRenderer sInstance = new TownSegmentRenderer();
	
	public static TownSegmentRenderer getInstance() {
		return sInstance;
	}
	
	private TownSegmentRenderer() {
    	// Field initializers run before this body, so mSPListener already exists when it is
    	// registered. SharedPreferences holds listeners weakly, so this singleton's field is what
    	// keeps the listener alive.
    	SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);
	}
	
	public final static class LOAD_ON_THREAD {
		public final static int THIS = 1;
		public final static int WORKER = 2;
    }

	private DistanceUnits sDistanceUnits = DistanceUnits.findByValue(SP.getDef().getInt("SELECTED_DISTANCE", Constants.DEFAULT_DISTANCE));
	
	private SharedPreferences.OnSharedPreferenceChangeListener mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ( key.equals("SELECTED_DISTANCE") ) {
				sDistanceUnits = DistanceUnits.findByValue(SP.getDef().getInt("SELECTED_DISTANCE", Constants.DEFAULT_DISTANCE));
			}
		}				
	};
	
	public final static LongSparseArray<RenderTownSegmentAsyncTask> sTownSegmentLoaders = new LongSparseArray<RenderTownSegmentAsyncTask>();

	/**
	 * Scales x values: 1.60934 when KM is selected, 1.0 for any other unit.
	 */
	public final double distanceUnitFactor() {
		double d = 1.0;
		if ( sDistanceUnits == DistanceUnits.KM ) { 
			d = 1.60934;
		}
		return d;
	}
	
	public static void invalidateCaches() {
		// Calling getInstance first makes sure the static LruCache exists before invalidate
		// empties it.
		TownSegmentCache.getInstance().invalidate();
	}

	public static void setView(CombinedChart chart, LineData lineData) {
		final YAxis leftAxis;
		final CombinedData combinedData = new CombinedData();
		// With no data, the chart gets an empty CombinedData and the left axis hides its labels
		// and grid lines.
		if (lineData == null) {
			leftAxis = chart.getAxisLeft();
			leftAxis.setDrawLabels(false);
			leftAxis.setDrawGridLines(false);
			chart.setData(combinedData);
		} else {
			leftAxis = chart.getAxisLeft();
			leftAxis.setDrawLabels(true);
			leftAxis.setDrawGridLines(true);
			combinedData.setData(lineData);
			chart.setData(combinedData);
			// Any first entry replaces both starting values. With no entries, min stays above max
			// and the check below sets both to 0.
			float maxElevFt = Float.MIN_VALUE;
			float minElevFt = Float.MAX_VALUE;
			for (ILineDataSet s: lineData.getDataSets()) {
				List<Entry> entries = s.getEntries();
				for (Entry e: entries) {
					if ( e.getVal() > maxElevFt ) {
						maxElevFt = e.getVal();
					}
					if ( e.getVal() < minElevFt ) {
						minElevFt = e.getVal();
					}
				}	
			}
			if (minElevFt > maxElevFt) {
				minElevFt = 0;
				maxElevFt = 0;
			}
			float elevationWindow = maxElevFt - minElevFt;
			// Worked example for entries 5000 to 5600: a pad of 60 gives 4940 and 5660. The 720
			// span is widened by 380 to 4750 and 5850. min floors to 4000, so the axis runs from
			// 4000 to 5850.
			float pad = 0.10f*elevationWindow;
				
			minElevFt = Math.max(0, minElevFt-pad);
			// A lower bound within two pads of zero drops to 0. An upper bound within two pads
			// below 10200 is raised to exactly 10200.
			if (minElevFt > 0 && minElevFt < 2*pad)
				minElevFt = 0;
			maxElevFt = maxElevFt + pad;
			if (maxElevFt < 10200f && maxElevFt + 2*pad > 10200f)
				maxElevFt = 10200f;
			// A span under 1100 is widened evenly on both sides, but the lower side cannot go
			// below 0.
			if (maxElevFt - minElevFt < 1100) {
				float diff = 1100 - (maxElevFt - minElevFt);
				maxElevFt = maxElevFt + diff/2;
				minElevFt = minElevFt - diff/2;
				minElevFt = Math.max(0, minElevFt);
			}
			
			minElevFt = (int) Math.floor(minElevFt/1000) * 1000;

			// When the bounds lie in the same or adjacent thousand bands, max rises to the next
			// thousand only if that step is smaller than min's offset above its own thousand.
			if ( ((int)Math.floor(maxElevFt/1000) - (int) Math.floor(minElevFt/1000)) <= 1) {
				float chooseHigher = ((int)Math.floor((maxElevFt)/1000) + 1) * 1000 - maxElevFt;
				float chooseLower = minElevFt - (int) Math.floor((minElevFt)/1000) * 1000;
				if (chooseHigher < chooseLower) {
					maxElevFt = ((int)Math.floor((maxElevFt)/1000) + 1) * 1000;
				}
				else {
					minElevFt = (int)Math.floor((minElevFt)/1000) * 1000;
				}
			}
			
			leftAxis.setAxisMinValue(minElevFt);
			leftAxis.setAxisMaxValue(maxElevFt);				
		}
		chart.notifyDataSetChanged();
		chart.invalidate();
	}
	
	public LineData getLineData(int startMileagee5, int endMileagee5) {

		StringBuilder sb = new StringBuilder();		
		sb.append("Getting line data for ");			
		sb.append("start=").append(startMileagee5 ); 
		sb.append(" end=").append(endMileagee5);
		
		// The selector id is 3 when SELECTED_TRAIL is unset. It is written into the SQL twice,
		// once in the selector_map join and once in the WHERE clause.
		final long mSelectorId = SP.getDef().getLong("SELECTED_TRAIL", 3L);
					
		StringBuilder query = new StringBuilder();		
		// Keeps points in the inclusive range with zlfo at most 13 that lie on the latest
		// undeleted version of a tagged track in the selector. Ordering by track and then sequence
		// makes the line follow each track.
		query.append("SELECT pp.eleme2 aeleme2, pp.mainlinemileagee5 amainlinemileagee5 FROM (SELECT * FROM path_points WHERE mainlinemileagee5>=");
		query.append(startMileagee5).append(" AND mainlinemileagee5<=").append(endMileagee5);
		query.append(" AND zlfo<=13");
		query.append(" ) pp LEFT JOIN path_points_map ppm ON (ppm.pp_id = pp.id AND ppm.pp_version = pp.version) LEFT JOIN paths_map pm ON (pm.path_id=ppm.path_id AND pm.path_version=ppm.path_version) LEFT JOIN tracks t ON (t.id=pm.track_id AND t.version=pm.track_version) LEFT JOIN selector_map sm ON (sm.target_id=t.id AND sm.target_version=t.version AND sm.selector_id=").append(mSelectorId).append(")"); 
		query.append(" WHERE t.version=(SELECT MAX(version) FROM tracks WHERE id=t.id) AND t.deleted=0");
		query.append(" AND sm.selector_id=").append(mSelectorId);			
		query.append(" AND EXISTS (SELECT v FROM tags WHERE target_id=t.id AND target_version=t.version AND (k='mt' OR k='main_trail' OR k='has_mileage_markers') ) ORDER BY t.id ASC, t.version ASC, ppm.sequence_id ASC;");		
		final String sql = query.toString();

		final LineDataSet lineDataSet = new LineDataSet(null, "Line Data Set");				
		lineDataSet.setLineWidth(3f);
		
		lineDataSet.setColor(MyApplication.getInstance().getResources().getColor(R.color.activity_main_elevationr));
		lineDataSet.setFillColor(MyApplication.getInstance().getResources().getColor(R.color.activity_main_draw_go_bar));
		lineDataSet.setDrawFilled(true);
		PaintDrawable mFillDrawable;
		mFillDrawable = new PaintDrawable();
		mFillDrawable.setShape(new RectShape());
		// The fill is a vertical gradient across the drawable's height, with seven colours at the
		// given stops that all share one alpha byte.
		mFillDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			@Override public Shader resize(int width, int height) {
				return new LinearGradient (0,0,0,height,
                        new int[] {
                        		0x66eeeeee,
                        		0x66bbbbbb,
                				0x668b4513, 
                				0x66f4a460, 
                				0x66ffa500, 
                				0x669acd32, 
                				0x66228b22 }, 
                        new float[] { 0, 0.250f, 0.400f, 0.550f, 0.700f, 0.850f, 1}, 
                        Shader.TileMode.REPEAT);
			}
		});
		lineDataSet.setFillDrawable(mFillDrawable);

		lineDataSet.setHighlightEnabled(false);
		// The whole statement travels as the rawquery parameter, so the other query arguments stay
		// null.
		final Uri mainUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
		
		try (final Cursor c = MyApplication.getInstance().getContentResolver().query(mainUri, /* projection */null, /* where */ null, /*whereArgs*/ null, /*sortOrder*/ null)) {
			if (c != null) {
			    // On an empty cursor, isAfterLast is already true, so no entries are added.
			    c.moveToFirst();
				while (!c.isAfterLast()) {
					final int pp_aeleme2 = c.getInt(0);
					final int pp_amainlinemileagee5 = c.getInt(1);
					// elevation is stored in centimetres, plotted in feet
					lineDataSet.addEntry( new Entry(0.01f*pp_aeleme2*3.28084f, (float) (pp_amainlinemileagee5*0.00001f*distanceUnitFactor())) );
				    c.moveToNext();
				}
			}			    	
		} catch (SQLException sqle) {
			// leave the data set with whatever was read
		}

		lineDataSet.setRenderLines(true);

		// set data
		final LineData lineData = new LineData(lineDataSet);

		// getInstance must come first because it creates sTownSegmentCache. The data is cached
		// even when no rows were read.
		final long hash = TownSegmentCache.getInstance().getHash(startMileagee5, endMileagee5);
		TownSegmentCache.sTownSegmentCache.put(hash, lineData);
		
		return lineData;
		
	}
}
