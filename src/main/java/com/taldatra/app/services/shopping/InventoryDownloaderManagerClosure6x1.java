package com.taldatra.app.services.shopping;

import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Product;

import java.util.List;

/**
 * Called with all the products of the next collection: writes them, and so goes on.
 */
final class InventoryDownloaderManagerClosure6x1 implements Callback<List<Product>> {
    final InventoryDownloaderManagerClosure6 closure;
    final int collectionIdx;

    InventoryDownloaderManagerClosure6x1(InventoryDownloaderManagerClosure6 closure, int collectionIdx) {
        this.closure = closure;
        this.collectionIdx = collectionIdx;
    }

    @Override
    public final void success(List<Product> products) {
        closure.downloaderManager.saveProducts(products, closure.collections, collectionIdx);
    }

    @Override
    public final void failure(BuyClientError error) {
        closure.downloaderManager.downloadFailed();
    }
}
