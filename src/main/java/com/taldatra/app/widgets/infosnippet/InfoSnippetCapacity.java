/*
 * Synchronous snippet that states a point's shelter and tent capacity, read from its integer tags
 * "n:s" and "n:t". The manager calls showThisForTarget first, and setData only for a wrapped Point
 * that carries either tag key. setData then writes one sentence per tag that is present. No loader
 * is used: loadAsync is false, onCreateLoader returns null and onLoadFinished does nothing.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Context;
import android.content.Loader;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Point;

public final class InfoSnippetCapacity extends InfoSnippetBase {
    @Override
    public final boolean loadAsync() {return false;}

    @Override
    public final void setData(Object target) {
        // Nothing happens before inflateSelf. The cast relies on target wrapping a Point in a
        // Resourcesable, which showThisForTarget checks before the manager calls this.
        if (mInflatedView != null) {
            Point p = (Point) ((Resourcesable) target).mWrappedThriftObject;

            if (p != null) {
                Optional<Integer> ct = TagUtils.getIntByKey(p.tags, "n:t");
                Optional<Integer> cs = TagUtils.getIntByKey(p.tags, "n:s");
                mInflatedView.setVisibility(View.VISIBLE);
                SpannableStringBuilder msg = new SpannableStringBuilder();
                // Example: n:s of 8 and n:t of 3 give "Shelter sleeps 8. There is space for 3
                // tents. ", and with neither value present the text is empty.
                if (cs.isPresent()) {
                    msg.append("Shelter sleeps " + String.valueOf(cs.get()) + ". ");
                }
                if (ct.isPresent()) {
                    msg.append("There is space for " + String.valueOf(ct.get()) + " tents. ");
                }

                ((TextView) mInflatedView.findViewById(R.id.textView_text))
                        .setText(msg);
            }
        }
    }

    @Override
    public final int getLoaderId() {return 123459;}

    @Override
    public final Loader<InfoSnippetDataIf> onCreateLoader(MyBottomSheetPageBase mFullPageAdapter) {return null;}

    @Override
    public final void onLoadFinished(InfoSnippetDataIf mloaded) {}

    @Override
    public final View inflateSelf() {
        // Inflating without a parent means the root's layout_ attributes are not applied; the
        // manager attaches the view to its container afterwards.
        mInflatedView = ((LayoutInflater) MyApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_info_snippet_capacity, null, false);
        return mInflatedView;
    }

    @Override
    public final void reset() {
        // super hides the view, and clearing the text keeps the previous point's capacity from
        // showing when the view is next made visible.
        super.reset();
        if (mInflatedView != null) {
            TextView textView = (TextView) mInflatedView.findViewById(R.id.textView_text);
            if (textView != null) {
                textView.setText("");
            }
        }
    }

    @Override
    public final boolean showThisForTarget(Object target) {
        // Each check guards the cast or field access that follows it, so the order matters.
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

        Point p = (Point) ((Resourcesable) target).mWrappedThriftObject;
        // Either tag key is enough. Rejecting null tags here means setData never passes null tags
        // to TagUtils.
        return p.tags == null ? false :
                (TagUtils.containsKey(p.tags, "n:t") ||
                 TagUtils.containsKey(p.tags, "n:s"));
    }
}
