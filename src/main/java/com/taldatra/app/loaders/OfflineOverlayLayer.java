package com.taldatra.app.loaders;

import java.util.Set;

/**
 * One layer of tiles of an offline map: the tile sources (url patterns) drawn at one z-index.
 */
public final class OfflineOverlayLayer {

    public final int mZindex;
    public final Set<UrlPattern> mUrlPatternSet;

    public OfflineOverlayLayer(final int zIndex, final Set<UrlPattern> urlPatternSet) {
        mZindex = zIndex;
        mUrlPatternSet = urlPatternSet;
    }
}
