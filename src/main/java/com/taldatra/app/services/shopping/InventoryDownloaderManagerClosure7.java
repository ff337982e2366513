package com.taldatra.app.services.shopping;

import com.google.gson.reflect.TypeToken;
import com.shopify.buy.model.Image;

import java.util.List;

final class InventoryDownloaderManagerClosure7
        extends TypeToken<List<Image>> {
    final InventoryDownloaderManager downloaderManager;

    InventoryDownloaderManagerClosure7(InventoryDownloaderManager downloaderManager) {
        this.downloaderManager = downloaderManager;
    }
}
