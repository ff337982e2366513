package com.taldatra.app.adapters.offlinemaps;

import android.view.View;

final class ExpandableOfflineTilesAdapterClosure9 implements View.OnClickListener {
    final ExpandableOfflineTilesAdapter adapter;
    final MapRegion mapRegion;

    ExpandableOfflineTilesAdapterClosure9(final ExpandableOfflineTilesAdapter adapter, final MapRegion mapRegion) {
        this.adapter = adapter;
        this.mapRegion = mapRegion;
    }

    @Override
    public final void onClick(final View view) {
        this.adapter.mIabHandler.attemptSkuPurchase(this.mapRegion.mSku);
    }
}
