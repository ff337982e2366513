/*
 * Reads the detail page's object on a worker thread and caches it in mResourcesable. A start
 * delivers the cache, and loads again only when content has changed or nothing is cached. A reset
 * clears the cache.
 */
package com.taldatra.app.loaders;

import android.content.Context;

import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.SP;

/**
 * Loads the object of the detail page (SP DETAIL_ID, DETAIL_TYPE) with its resources.
 */
public final class ResourcesableLoader extends ThreadPoolAsyncTaskLoader<Resourcesable> {

    private Resourcesable mResourcesable;

    public ResourcesableLoader(final Context context) {
        super(context);
    }

    @Override
    public Resourcesable loadInBackground() {
        final long id = SP.getDef().getLong("DETAIL_ID", 0L);
        final DetailTypeEnum type = DetailTypeEnum.findByValue(SP.getDef().getInt("DETAIL_TYPE", DetailTypeEnum.POINT));
        // Maps the detail type to the offer type read expects; any type but TOWN or TRACK,
        // including an unknown one, is read as a point.
        final FilterableOfferTypeEnum offerType = type == DetailTypeEnum.TOWN ? FilterableOfferTypeEnum.TOWNS
                : type == DetailTypeEnum.TRACK ? FilterableOfferTypeEnum.TRACKS : FilterableOfferTypeEnum.POINTS;
        // Whatever read yields is delivered, including a wrapper whose object is null because the
        // read failed.
        return new Resourcesable().read(id, offerType);
    }

    @Override
    public void deliverResult(final Resourcesable data) {
        if (isReset()) {
            // A result that arrives after reset is dropped, not cached.
            return;
        }
        mResourcesable = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResourcesable != null) {
            deliverResult(mResourcesable);
        }
        if (takeContentChanged() || mResourcesable == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResourcesable = null;
    }
}
