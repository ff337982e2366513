/*
 * Builds elevation line data for a mileage range off the UI thread through
 * TownSegmentRenderer.getLineData, which also caches it. The result then goes to
 * TownSegmentRenderer.setView, which draws it into the chart given at construction.
 */
package com.taldatra.app.widgets.treecards.townsegmentcards;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.LineData;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.widgets.LoaderListener;

public final class RenderTownSegmentAsyncTask extends ThreadPoolAsyncTask {
	
	private int mStartMileagee5;
	private int mEndMileagee5;
	private LoaderListener mLoaderListener;
	public CombinedChart mChart = null;
	
	@Override
	protected final Object doInBackground(Object ... params) {		
		return TownSegmentRenderer.getInstance().getLineData(mStartMileagee5, mEndMileagee5);	
	}
	
	@Override
	protected final void onPostExecute(Object param) {
		LineData lineData = (LineData) param;
		
		// A cancelled task leaves the chart untouched, so a chart reused for another range keeps
		// its newer data.
		if (isCancelled()) { return; }
		
		TownSegmentRenderer.getInstance();
		TownSegmentRenderer.setView(mChart, lineData);
	}

	public RenderTownSegmentAsyncTask(int start_mileagee5, int end_mileagee5, 
			CombinedChart chart) {
		super(); 
		this.mStartMileagee5 = start_mileagee5;
		this.mEndMileagee5 = end_mileagee5;
		mChart = chart;
		mLoaderListener = null;
	}
	
}
