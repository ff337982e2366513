/*
 * Shows map search results as a filter-driven cursor adapter. runQueryOnBackgroundThread runs a
 * MapSuggestionsLoader synchronously for a non-empty query, excluding rows whose ks contains
 * mileage_marker and sorting by distance. bindView fills a one-line or two-line row from name and
 * description, chooses an icon by Datatype, and on a click posts a sticky EventSearchResultClicked
 * with the row's id and type and closes the keyboard. setViewText bolds and underlines the first
 * case-insensitive occurrence of the query saved under MAP_SEARCH_QUERY in the default
 * preferences, and may clip the front of long text at a word boundary.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.loaders.MapSuggestionsLoader;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.Events.EventSearchResultClicked;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.util.pictures.ProfilePictures;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.type.Datatype;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base class for map search suggestion screens. Suggestions come
 * from a {@link MapSuggestionsLoader}, sorted by distance.
 *
 */
public abstract class AbstractSuggestionsAdapterMap extends ResourceCursorAdapter {
    /**
     * Compile-time false, so the DBG-guarded blocks below are skipped.
     */
    private static final boolean DBG = false;

    /**
     * Snapshot of one result row taken during bindView. Every listed column must exist, or
     * getColumnIndexOrThrow throws IllegalArgumentException and getView shows the error instead.
     * The description is converted from its stored spanned or RTF form and then passed through
     * Strings.cleanUpHalfmileTitle.
     */
    protected static final class ChildViewCache {
        public final TextView mTextView1, mTextView2a, mTextView2b;
        public final ImageView mIvIcon1;
        public final int mCursorPosition, mLate6, mLone6;
        public final CharSequence mMiles;
        public final long mId, mVersion;
        public final String mKs, mVs, mName, mDescription;
        public final Datatype mDatatype;
        public final int swlate6, swlone6, nelate6, nelone6;

        public ChildViewCache(View v, Cursor c) {
            mTextView1 = (TextView) v.findViewById(R.id.text1);
            mTextView2a = (TextView) v.findViewById(R.id.text2a);
            mTextView2b = (TextView) v.findViewById(R.id.text2b);
            mIvIcon1= (ImageView) v.findViewById(android.R.id.icon1);
            mCursorPosition = c.getPosition();
            mLate6 = c.getInt(c.getColumnIndexOrThrow("late6"));
            mLone6 = c.getInt(c.getColumnIndexOrThrow("lone6"));
            mDatatype = Datatype.findByValue(c.getInt(c.getColumnIndexOrThrow("datasetType")));
            mId = c.getLong(c.getColumnIndexOrThrow("id"));
            mVersion = c.getLong(c.getColumnIndexOrThrow("version"));
            mName = c.getString(c.getColumnIndexOrThrow("name"));

            final String description = c.getString(c.getColumnIndexOrThrow("description"));
            mDescription = Strings.cleanUpHalfmileTitle(SpanStringConverter.stringToSpannedOrRtf(description));

            // distance is not computed here
            mMiles = "";

            mKs = c.getString(c.getColumnIndexOrThrow("ks"));
            mVs = c.getString(c.getColumnIndexOrThrow("vs"));

            swlate6 = c.getInt(c.getColumnIndexOrThrow("swlate6"));
            swlone6 = c.getInt(c.getColumnIndexOrThrow("swlone6"));
            nelate6 = c.getInt(c.getColumnIndexOrThrow("nelate6"));
            nelone6 = c.getInt(c.getColumnIndexOrThrow("nelone6"));
        }
    }

    /**
     * Used to load drawables and resources for icons, close the keyboard on click and inflate the
     * fallback row in getView.
     */
    final Activity mActivityContext;

    /**
     * When true, changeCursor closes any cursor handed to it instead of showing it.
     */
    private boolean mClosed = false;

    /**
     * Rows come from search_list_item_map; starts with no cursor, and flags 0 means no
     * auto-requery and no content observer.
     */
    AbstractSuggestionsAdapterMap(Activity context) {
        super(context, R.layout.search_list_item_map, null, 0);
        mActivityContext = context;
    }

    /**
     * Declares ids unstable, so list views do not rely on row ids to track items across filter
     * runs.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        if (DBG) {
            new StringBuilder()
                    .append("runQueryOnBackgroundThread(").append(constraint) //$NON-NLS-1$
                    .append(')');
        }
        // A null or empty constraint returns a null cursor without querying, which the adapter
        // shows as an empty list.
        String query = constraint == null ? "" : constraint.toString(); //$NON-NLS-1$
        try {
            Cursor ret;
            if ((!TextUtils.isEmpty(query)) && query.length() > 0) {
                // The loader runs synchronously on the filter thread through loadInBackground; its
                // first argument is a SQL condition dropping rows whose ks contains
                // mileage_marker.
                MapSuggestionsLoader loader = new MapSuggestionsLoader(
                        "ks NOT LIKE '%mileage_marker%'", query, SortEnum.BY_DISTANCE);
                ret = loader.loadInBackground();
            } else {
                ret = null;
            }

            if (ret != null) {
                // runs the query here, on the background thread
                ret.getCount();
            }

            if (ret != null) {
                return ret;
            } else {
                return null;
            }
        } catch (final RuntimeException e) {
            // Any RuntimeException from the loader or the count yields a null cursor.
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public void changeCursor(final Cursor cursor) {
        if (DBG) {
            new StringBuilder()
                    .append("changeCursor(").append(cursor) //$NON-NLS-1$
                    .append(')');
        }
        // Once closed, incoming cursors are closed at once; exceptions from the superclass swap
        // are swallowed.
        if (mClosed) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            super.changeCursor(cursor);
        } catch (Exception e) {
            /* ignored */
        }
    }

    /**
     * Chooses the layout per row: a description that is non-empty and not a single space switches
     * to the two-line views with the name above the description, otherwise only text1 shows the
     * name. setViewText may still hide a view whose text is empty.
     */
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        final ChildViewCache viewcache = new ChildViewCache(view, cursor);
        view.setTag(viewcache);
        final CharSequence name = viewcache.mName;
        final CharSequence description = viewcache.mDescription;
        
        if (!TextUtils.isEmpty(description) && !" ".equals(description)) {
            viewcache.mTextView1.setVisibility(View.GONE);
            viewcache.mTextView2a.setVisibility(View.VISIBLE);
            viewcache.mTextView2b.setVisibility(View.VISIBLE);
            
            setViewText(viewcache.mTextView2a, name);
            setViewText(viewcache.mTextView2b, description);
        } else {
            viewcache.mTextView1.setVisibility(View.VISIBLE);
            viewcache.mTextView2a.setVisibility(View.GONE);
            viewcache.mTextView2b.setVisibility(View.GONE);
            
            setViewText(viewcache.mTextView1, name);
        }

        // The icon follows the row's dataset type: USER uses the circular thumbnail profile
        // picture for the row id, POINT the small attribute icon for its ks/vs pair, RELATION and
        // TRACK fixed drawables; any other type leaves no drawable.
        if (viewcache.mIvIcon1 != null) {
            final ImageView iv0 = viewcache.mIvIcon1;
            final int datasetType = cursor.getInt(cursor.getColumnIndexOrThrow("datasetType"));
            final Datatype type = Datatype.findByValue(datasetType);
            Drawable d = null;
            if (type == Datatype.USER) {
                final long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                final Resources r = mActivityContext.getResources();
                final Bitmap b = ProfilePictures.getInstance().getCircleCenterCrop(id, ProfilePictures.Size.THUMB);
                d = new BitmapDrawable(r, b);
            } else if (type == Datatype.POINT) {
                final String ks = cursor.getString(cursor.getColumnIndexOrThrow("ks"));
                final String vs = cursor.getString(cursor.getColumnIndexOrThrow("vs"));
                final Attributes att = Attributes.getInstance();
                d = att.getSingleIconDrawableSmall(ks, vs);
            } else if (type == Datatype.RELATION) {
                d = ContextCompat.getDrawable(mActivityContext, R.drawable.ic_towns);
            } else if (type == Datatype.TRACK) {
                d = ContextCompat.getDrawable(mActivityContext, R.drawable.ic_tracks);
            }
            iv0.setImageDrawable(d);
            // INVISIBLE keeps the icon's space in the layout when no drawable exists.
            if (d == null) {
                iv0.setVisibility(View.INVISIBLE);
            } else {
                iv0.setVisibility(View.VISIBLE);
                d.setVisible(false, false);
                d.setVisible(true, false);
            }
        }

        // The click uses the id and datatype captured at this bind; the sticky post keeps the
        // latest event for subscribers that register later.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new EventSearchResultClicked(
                        viewcache.mId, viewcache.mDatatype));
                Keyboard.close(mActivityContext);
            }
        });
    }

    @Override
    public CharSequence convertToString(final Cursor cursor) {
        // the default implementation would return cursor.toString()
        return null;
    }

    /** Falls back to a new view showing the error if binding the row fails */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If binding throws a RuntimeException, such as a missing column, a fresh row is inflated
        // against the current cursor and the exception text is shown in its android.R.id.text1
        // view instead.
        View rv;
        try {
            rv = super.getView(position, convertView, parent);
        } catch (RuntimeException exc) {
            rv = newView(mActivityContext, super.getCursor(), parent);
            if (rv != null) {
                final TextView txt = (TextView) rv.findViewById(android.R.id.text1);
                txt.setText(exc.toString());
            }
        }
        return rv;
    }

    /**
     * Empty text hides the view. Otherwise idxa to idxb is the first case-insensitive match of the
     * saved query, and idxd is the index just before the first whitespace found from idxb+1
     * onward, or idxb when none is found. Example: s "North Lakeview Trail" and query lake give
     * idxa 6, idxb 10, and the space at 14 gives idxd 13.
     */
    private static void setViewText(TextView tv, CharSequence s) {
        if (android.text.TextUtils.isEmpty(s)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);

            // we underline the first part of the string that matches user's query
            // clip the text if it is too long judging by user's available screen real-estate
            final String query = SP.getDef().getString("MAP_SEARCH_QUERY", "");

            final String stl = s.toString().toLowerCase(Locale.US);
            final String qtl = query.toString().toLowerCase(Locale.US);
            final int idx = stl.indexOf(qtl);
            if (idx >= 0) {
                int idxa = idx;
                int idxb = idxa + qtl.length();
                int idxc = idxb + 1;
                int idxd = idxb;

                for (int i = idxc; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if (Character.isWhitespace(ch)) {
                        idxd = i - 1;
                        break;
                    }
                }

                // Width is measured with the view's own text size and typeface and compared with
                // the screen width in pixels, screenWidthDp times density.
                final Paint paint = new Paint();
                paint.setTextSize(tv.getTextSize());
                paint.setTypeface(tv.getTypeface());
                // Measures the first idxd+3 characters of s followed by "..."; for the example
                // above that is "North Lakeview T".
                float textPixels = paint.measureText(s + "...", 0, idxd + 3);
                int limitPixels = (int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity);
                if (textPixels > limitPixels) {
                    // Tries each whitespace before the match from left to right: the candidate
                    // drops everything up to that space, is cut at idxd and is framed by ellipses.
                    // At the first candidate narrower than the screen the loop stops, and if the
                    // query is found in it, s becomes "..." plus the whole rest of s with idxa and
                    // idxb recomputed from the candidate, whose prefix is the same. If no
                    // candidate fits, s stays unclipped.
                    for (int i = 0; i < idxa; i++) {
                        char ch = s.charAt(i);
                        if (Character.isWhitespace(ch)) {
                            // clip the front at this word boundary
                            String r = "..." + s.subSequence(i + 1, idxd) + "...";
                            textPixels = paint.measureText(r, 0, r.length());
                            if (textPixels < limitPixels) {
                                String sa = r.toLowerCase(Locale.US);
                                final int idxz = sa.indexOf(qtl);
                                if (idxz >= 0) {
                                    idxa = idxz;
                                    idxb = idxz + qtl.length();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("...");
                                    sb.append(s.subSequence(i + 1, s.length()));
                                    s = sb.toString();
                                }
                                break;
                            }
                        }
                    }
                }

                // Bold and underline both cover idxa up to but not including idxb.
                SpannableString ss = new SpannableString(s);
                ss.setSpan(new UnderlineSpan(), idxa, idxb, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), idxa, idxb, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(ss);
            } else {
                // With no match the text is shown without styling.
                tv.setText(s);
            }
        }
    }
}
