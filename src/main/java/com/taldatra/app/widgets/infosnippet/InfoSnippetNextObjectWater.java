/*
 * Next-object snippet for points with a "w" tag key, using loader id 12347 and a loader built from
 * that key alone. Besides the checks the other next-object snippets make, it compares the point's
 * main-trail and extra-track mileages for the selected trail. It hides only when the point is off
 * the main trail and nearer to an extra track.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Loader;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.loaders.infosnippets.InfoSnippetNextObjectLoader;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;

public final class InfoSnippetNextObjectWater extends InfoSnippetNextObject {
    @Override
    public final int getLoaderId() {return 12347;}

    @Override
    public final Loader<InfoSnippetDataIf> onCreateLoader(MyBottomSheetPageBase mFullPageAdapter) {
        return new InfoSnippetNextObjectLoader(MyApplication.getInstance(),
                mFullPageAdapter,
                "w");
    }

    @Override
    protected final String getHeadingAhead() {
        return "Water NoBo:";
    }

    @Override
    protected final String getHeadingBehind() {
        return "Water SoBo:";
    }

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

        if(p.tags == null) {
            return false;
        }

        if(!TagUtils.containsKey(p.tags, "w")) {
            return false;
        }

        Mileage mMileageTraile = null,
                mMileageExtratrack = null;

        // For the selected trail (default 3), the last matching non-extratrack mileage and the
        // last matching extratrack mileage are kept; later entries replace earlier ones.
        for(final Mileage m : p.mileages) {
            if(m.selector_id ==
                    SP.getDef().getLong("SELECTED_TRAIL", 3)) {
                if(!m.isextratrack) {
                    mMileageTraile = m;
                } else {
                    mMileageExtratrack = m;
                }
            }
        }

        // Example: a main-trail distance of 50000 with an extra track at 20000 hides the snippet.
        // A main-trail distance of 0, an extra track at 60000, or either mileage missing shows it.
        if(mMileageExtratrack == null ||
                mMileageTraile == null ||
                !(mMileageTraile.milesfromtraile5 > 1.0000000000000002e-06) ||
                (mMileageExtratrack.milesfromtraile5 >=
                        mMileageTraile.milesfromtraile5)) {
            return true;
        }

        return false;
    }
}
