package com.androidmapsextensions.impl;

import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.taldatra.app.util.ThreadPoolAsyncTask;

import java.util.List;

final class TaldaTraClusteringStrategy$3 extends
		ThreadPoolAsyncTask {
	final LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> order = new LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>>();
	final List<DelegatingMarker> markers;

	TaldaTraClusteringStrategy$3(final TaldaTraClusteringStrategy clusteringStrategy) {
		super();
		final LongSparseArray<Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>> src = clusteringStrategy.renderingOrderForClusterGroup;
		for (int i = 0; i < src.size(); i++) {
			order.put(src.keyAt(i), new Pair<LongSparseArray<Integer>, LongSparseArray<Integer>>(src.valueAt(i).first.clone(), src.valueAt(i).second.clone()));
		}
		markers = clusteringStrategy.fullMarkerList;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfVoid) {
		RenderingOrder.persistToDisk(order, markers);
		return null;
	}
}
