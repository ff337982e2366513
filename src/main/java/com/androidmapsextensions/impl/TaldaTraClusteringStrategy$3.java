package com.androidmapsextensions.impl;

import com.taldatra.app.util.ThreadPoolAsyncTask;

final class TaldaTraClusteringStrategy$3 extends
		ThreadPoolAsyncTask {
	final TaldaTraClusteringStrategy strategy;

	TaldaTraClusteringStrategy$3(final TaldaTraClusteringStrategy clusteringStrategy) {
		super();
		this.strategy = clusteringStrategy;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfVoid) {
		RenderingOrder.persistToDisk(this.strategy.renderingOrderForClusterGroup, this.strategy.fullMarkerList);
		return null;
	}
}
