/*
 * Lazily builds one process-wide LruCache of chart line data, keyed by a long made from a mileage
 * range. getInstance alone creates the static LruCache, so it must run before sTownSegmentCache or
 * invalidate is used.
 */
package com.taldatra.app.widgets.treecards.townsegmentcards;

import android.support.v4.util.LruCache;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public final class TownSegmentCache  {
	private static TownSegmentCache sInstance = null;
	
	public static TownSegmentCache getInstance() {
		if (sInstance == null) {
			sInstance = new TownSegmentCache();
			// The budget is in kilobytes and is 1/64 of the maximum heap: a 256 MB heap gives
			// 262144 KB and a cache of 4096.
			final int maxMemory = (int) ( Runtime.getRuntime().maxMemory() / 1024 );
			final int cacheSize = maxMemory / 64;
			StringBuilder sb = new StringBuilder();			
			sb.append("MAX MEMORY=").append(maxMemory).append("cacheSize=").append(cacheSize);
			sTownSegmentCache = new LruCache<Long, LineData>(cacheSize) {
				@Override
				protected int sizeOf(Long key, LineData lineData) {
					int npoints = 0;
					for (ILineDataSet s: lineData.getDataSets()) {
						npoints += s.getEntries().size();
					}
					// Counts 8 bytes per point, rounded down to kilobytes with a minimum of 1:
					// 2048 points give 2048*64/8/1024 = 16.
					int num_kbytes = Math.max(1, (npoints * 64) / 8 / 1024);
					return num_kbytes; //kbytes
				}
			};
		}
		return sInstance;
	}
	
	private TownSegmentCache() {
		
	}
	
	public static LruCache<Long, LineData> sTownSegmentCache;

	
	public static long getHash(int startMileagee5, int endMileagee5) {
		// For start 100 and end 200 the key is 100 + 17*200 = 3500.
		long hash = startMileagee5 + ( 17 * endMileagee5 );
		return hash;
	}

	public static void invalidate() {
		sTownSegmentCache.trimToSize(-1);
	}

}
