/*
 * Next-object snippet for points tagged with key "n" and value "r:1", using loader id 12346. The
 * loader gets the same key and value that showThisForTarget checks, so the snippet appears on the
 * same kind of point it lists. It shows only when the selected trail allows snippets and the
 * target wraps a Point carrying that tag.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Loader;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.loaders.infosnippets.InfoSnippetNextObjectLoader;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Point;

public final class InfoSnippetNextObjectRoad extends InfoSnippetNextObject {
    @Override
    public final int getLoaderId() {return 12346;}

    @Override
    public final Loader<InfoSnippetDataIf> onCreateLoader(MyBottomSheetPageBase mFullPageAdapter) {
        return new InfoSnippetNextObjectLoader(MyApplication.getInstance(),
                mFullPageAdapter,
                "n",
                "r:1");
    }

    @Override
    protected final String getHeadingAhead() {return "Roads NoBo:";}

    @Override
    protected final String getHeadingBehind() {return "Roads SoBo:";}

    @Override
    public final boolean showThisForTarget(Object target) {
        if (!showThisForSelector()) {
            return false;
        }

        if (target == null) {
            return false;
        }

        if (!(target instanceof Resourcesable)) {
            return false;
        }

        if (!(((Resourcesable) target).mWrappedThriftObject instanceof Point)) {
            return false;
        }

        final Point p = (Point) ((Resourcesable) target).mWrappedThriftObject;
        // Null tags are rejected before TagUtils is called.
        return p.tags == null ? false :
                TagUtils.containsTag(p.tags, "n", "r:1");
    }
}
