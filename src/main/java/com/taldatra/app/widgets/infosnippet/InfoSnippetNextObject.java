/*
 * Async snippet base that lists the nearest matching points ahead (NoBo) and behind (SoBo) of a
 * target. Each row pairs a distance with a tappable point name. Subclasses supply the loader, its
 * id, the headings and the target filter. setData does nothing because data arrives in
 * onLoadFinished as two point lists. Each result first hides every row, then shows or hides each
 * heading depending on whether its list is empty, then reuses or inflates rows, so row views build
 * up and are recycled across targets.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.loaders.infosnippets.InfoSnippetNextObjectData;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.links.LinkClickableSpan;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;

import java.util.List;

public abstract class InfoSnippetNextObject extends InfoSnippetBase implements InfoSnippet {
    /**
     * This field hides the base class field of the same name, and inflateSelf sets both so that
     * the inherited show and hide act on this view.
     */
    protected View mInflatedView;

    @Override
    public final boolean loadAsync() {return true;}

    @Override
    public final void setData(final Object target) {}

    @Override
    public final void onLoadFinished(InfoSnippetDataIf mloaded) {
        // If the view isn't inflated yet or either list is null, the previous contents stay
        // unchanged.
        final InfoSnippetNextObjectData myData = (InfoSnippetNextObjectData) mloaded;
        if((mInflatedView != null) &&
            (myData.mAhead != null) &&
            (myData.mBehind != null)) {
            // reset
            mInflatedView.setVisibility(View.VISIBLE);
            // Hiding every row first means that when the new list is shorter than the last one,
            // the leftover rows stay hidden; inflateRows shows only the rows it fills.
            hideAllRows(R.id.viewGroup_ahead_mileages);
            hideAllRows(R.id.viewGroup_ahead_points);
            hideAllRows(R.id.viewGroup_behind_mileages);
            hideAllRows(R.id.viewGroup_behind_points);

            setHeadingTextAndVisibility(R.id.textView_label_ahead,
                    R.id.viewGroup_ahead_mileages,
                    R.id.viewGroup_ahead_points,
                    getHeadingAhead(),
                    myData.mAhead.size() > 0);

            setHeadingTextAndVisibility(R.id.textView_label_behind,
                    R.id.viewGroup_behind_mileages,
                    R.id.viewGroup_behind_points,
                    getHeadingBehind(),
                    myData.mBehind.size() > 0);

            inflateRows(R.id.viewGroup_ahead_mileages,
                    R.id.viewGroup_ahead_points,
                    myData.mAhead);
            inflateRows(R.id.viewGroup_behind_mileages,
                    R.id.viewGroup_behind_points,
                    myData.mBehind);
        }
    }

    @Override
    public final View inflateSelf() {
        mInflatedView = ((LayoutInflater) MyApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_info_snippet_next_object, null, false);
        // Without this the base class field would stay null, and show and hide would do nothing.
        super.mInflatedView = mInflatedView;
        return mInflatedView;
    }

    /**
     * Each heading is shown after a leading newline, underlined and in bold.
     */
    protected abstract String getHeadingAhead();
    protected abstract String getHeadingBehind();

    @Override
    public final void reset() {
        // hideAllRows checks for null itself, so the calls below are harmless before inflation.
        if((mInflatedView != null)) {
            mInflatedView.setVisibility(View.GONE);
            mInflatedView.findViewById(R.id.textView_label_ahead).setVisibility(View.GONE);
            mInflatedView.findViewById(R.id.textView_label_behind).setVisibility(View.GONE);
        }
        hideAllRows(R.id.viewGroup_ahead_mileages);
        hideAllRows(R.id.viewGroup_ahead_points);
        hideAllRows(R.id.viewGroup_behind_mileages);
        hideAllRows(R.id.viewGroup_behind_points);
    }

    /**
     * Rows are only hidden, never removed, so inflateRows can reuse them.
     */
    private void hideAllRows(final int mId) {
        if(mInflatedView != null) {
            ViewGroup vg = (ViewGroup) mInflatedView.findViewById(mId);

            if(vg != null) {
                for (int i = 0, len = vg.getChildCount();
                     i < len; i++) {
                    vg.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Assumes the view is inflated; it is called only from onLoadFinished after that check.
     */
    private void setHeadingTextAndVisibility(int mTextId, int mMileagesId, int mPointsId,
                                             final String mTextHeading,
                                             boolean nonempty) {
        final TextView tvHeading = (TextView) mInflatedView.findViewById(mTextId);
        final ViewGroup tvMileages = (ViewGroup) mInflatedView.findViewById(mMileagesId);
        final ViewGroup tvPoints = (ViewGroup) mInflatedView.findViewById(mPointsId);

        if(tvHeading != null && tvMileages != null && tvPoints != null) {
            if(nonempty) {
                tvHeading.setVisibility(View.VISIBLE);
                tvMileages.setVisibility(View.VISIBLE);
                tvPoints.setVisibility(View.VISIBLE);

                final SpannableStringBuilder ssb = new SpannableStringBuilder("\n" +
                        mTextHeading);
                // The spans end one character short: "\nRoads NoBo:" has 12 characters, so the
                // spans cover 0 to 11 and leave the trailing colon plain.
                ssb.setSpan(new UnderlineSpan(),
                        0, ssb.length()-1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD),
                        0, ssb.length()-1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvHeading.setText(ssb);
            } else {
                tvHeading.setVisibility(View.GONE);
                tvMileages.setVisibility(View.GONE);
                tvPoints.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row i of the mileage container and row i of the point container belong to the same point,
     * because both containers grow by one child in the same pass.
     */
    private void inflateRows(final int mIdContMileages,
                             final int mIdContPoints,
                             final List<Point> mPoints) {
        final LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewGroup vgMileages = (ViewGroup) mInflatedView.findViewById(mIdContMileages);
        final ViewGroup vgPoints = (ViewGroup) mInflatedView.findViewById(mIdContPoints);
        TextView tvI;
        TextView tvM;
        Point p;

        for(int i = 0, len = mPoints.size();
                i < len;
                i++) {
            p = mPoints.get(i);

            // A child at this index is reused and made visible; otherwise a new row is inflated
            // and appended.
            if(i < vgMileages.getChildCount()) {
                tvM = (TextView) vgMileages.getChildAt(i);
                tvM.setVisibility(View.VISIBLE);
            } else {
                tvM = (TextView) inflater.inflate(R.layout.view_info_snippet_next_object_mileage,
                        null,
                        false);
                vgMileages.addView(tvM);
            }

            if(i < vgPoints.getChildCount()) {
                tvI = (TextView) vgPoints.getChildAt(i);
                tvI.setVisibility(View.VISIBLE);
            } else {
                tvI = (TextView) inflater.inflate(R.layout.view_info_snippet_next_object_image,
                        null,
                        false);
                // setMovementMethod lets taps reach the link span but makes the TextView
                // focusable, so focus is switched off again afterwards.
                tvI.setMovementMethod(LinkMovementMethod.getInstance());
                tvI.setFocusable(false);
                tvI.setFocusableInTouchMode(false);
                vgPoints.addView(tvI);
            }

            // Only the first mileage of the point is used, so each point needs at least one.
            // mileagee5 is scaled by 1e-5: 12345678 becomes 123.45678, which is formatted with 1
            // as the precision argument.
            tvM.setText(Strings.prettyDistance(p.mileages.iterator()
                    .next()
                    .mileagee5 * 1e-5, 1));

            final SpannableStringBuilder ssb = new SpannableStringBuilder(p.name);
            // With an exclusive end, text appended later falls outside the span, so the off-trail
            // suffix is not part of the link.
            ssb.setSpan(new LinkClickableSpan(p.id,
                        FilterableOfferTypeEnum.POINTS),
                    0, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // In e5 units, 10000 stands for 0.1. A value of 25000 therefore adds a suffix built
            // from 0.25, while 10000 or less adds nothing.
            if(p.mileages.iterator().next().milesfromtraile5 > 10000d) {
                ssb.append(" (" + Strings.prettyDistance(p.mileages
                        .iterator()
                        .next()
                        .milesfromtraile5 * 1e-5) +
                        " off trail)");
            }

            tvI.setText(ssb);
        }
    }
}
