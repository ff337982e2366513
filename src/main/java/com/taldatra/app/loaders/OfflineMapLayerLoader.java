/*
 * Runs the offline maps query on a worker thread, builds a layer from each row, and attaches the
 * thumbnail file's bytes as that layer's icon. The result is cached in mLayers. A start delivers
 * the cached list without querying again, and only a reset clears it, so a fresh query runs after
 * reset.
 */
package com.taldatra.app.loaders;

import android.content.Context;
import android.database.Cursor;

import com.taldatra.app.adapters.offlinemaps.ExpandableOfflineTilesAdapter;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The offline map layers of the selected trail, for the map layers dialog: each offline map (see
 * {@link OfflineMapRegionsLoader}) as the layer its tags define, not visible, with its thumbnail as icon.
 */
public final class OfflineMapLayerLoader extends ThreadPoolAsyncTaskLoader<List<OfflineMapLayer>> {

    private List<OfflineMapLayer> mLayers;

    public OfflineMapLayerLoader(final Context context) {
        super(context);
    }

    @Override
    public List<OfflineMapLayer> loadInBackground() {
        final List<OfflineMapLayer> layers = new ArrayList<>();
        // The raw query reaches the content provider as a query parameter of the base URI;
        // try-with-resources closes the cursor even if building a layer throws.
        try (Cursor c = getContext().getContentResolver().query(MasterContract.BASE_CONTENT_URI.buildUpon()
                .appendQueryParameter("rawquery", OfflineMapRegionsLoader.query()).build(), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                final OfflineMapLayer layer = ExpandableOfflineTilesAdapter.getCardFromCursor(c).oml;
                // The path is root/resources/<id>.<version>.hb; resource 12 at version 3 gives
                // /resources/12.3.hb, and a row with no thumbnail (both 0) gives 0.0.hb.
                final File icon = new File(Mounts.getRoot(), "/resources/" + c.getLong(c.getColumnIndexOrThrow("resource_id"))
                        + "." + c.getLong(c.getColumnIndexOrThrow("resource_version")) + ".hb");
                try {
                    // A missing file sets no icon; on a read error the icon is left as the row set
                    // it. Either way the layer is still added.
                    layer.mIcon = icon.exists() ? FileUtils.readFileToByteArray(icon) : null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                layers.add(layer);
            }
        }
        return layers;
    }

    @Override
    protected void onStartLoading() {
        // There is no content observer, so the cached list is never refreshed while the loader
        // lives.
        if (mLayers != null) {
            deliverResult(mLayers);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(final List<OfflineMapLayer> layers) {
        mLayers = layers;
        super.deliverResult(layers);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mLayers = null;
    }
}
