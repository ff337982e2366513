/*
 * Base CursorAdapter for a SearchView's suggestion list; subclasses supply the query, the row
 * cache, the icon and the click handling. The filter calls runQueryOnBackgroundThread, which asks
 * getSuggestions for a cursor only while the search view is shown. changeCursor swaps the result
 * in, and bindView fills each row through a ChildViewCache, highlighting the typed query in
 * setViewText. A tap hands the cached row to onClickSearchResult, then collapses the search view
 * and hides the keyboard. The width used to clip long matches is measured once and kept in static
 * fields shared by every instance.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.util.Keyboard;

import java.util.Locale;

public abstract class AbstractSuggestionsAdapter extends ResourceCursorAdapter {
    private static final boolean DBG = false;
    /**
     * Static, so one measurement serves every instance; once it is set, bindView never registers
     * another listener.
     */
    private static ViewTreeObserver sVto = null;
    /**
     * Stays -1 until a layout pass reports a positive width. While it is -1, no clipped text can
     * measure under it, so setViewText never clips.
     */
    private static int sTextViewWidthPixels = -1;
    private final SearchView mSearchView;
    protected final Activity mContext;
    private TextView mObservedTextView = null;
    private boolean mClosed = false;

    /**
     * Captures a row's views and its cursor position at bind time. The click listener keeps this
     * object after the shared cursor has moved on to other rows.
     */
    protected static abstract class ChildViewCache {
        public final int mCursorPosition;
        public final TextView mTextView1;
        public final TextView mTextView2a;
        public final TextView mTextView2b;
        public final ImageView mIvIcon1;

        public abstract CharSequence getText1();

        public abstract CharSequence getText2();

        public ChildViewCache(View view, Cursor cursor) {
            this.mTextView1 = (TextView) view.findViewById(R.id.text1);
            this.mTextView2a = (TextView) view.findViewById(R.id.text2a);
            this.mTextView2b = (TextView) view.findViewById(R.id.text2b);
            this.mIvIcon1 = (ImageView) view.findViewById(android.R.id.icon1);
            this.mCursorPosition = cursor.getPosition();
        }
    }

    protected abstract ChildViewCache getChildCache(View view, Cursor cursor);

    protected abstract Drawable getIcon1drawable(Cursor cursor);

    protected abstract Cursor getSuggestions(String str);

    protected abstract void onClickSearchResult(ChildViewCache childViewCache);

    AbstractSuggestionsAdapter(Activity context, SearchView searchView) {
        // No initial cursor and flags 0 mean no auto-requery and no content observer, so data
        // arrives only through changeCursor.
        super(context, R.layout.search_list_item, null, 0);
        this.mSearchView = searchView;
        this.mContext = context;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Called by the filter off the UI thread, where a null constraint becomes an empty query.
     * Visibility 0 is View.VISIBLE, so a hidden search view or window gets null, as does a
     * RuntimeException from getSuggestions.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (DBG) {
            new StringBuilder("runQueryOnBackgroundThread(").append(constraint).append(")");
        }
        String queryString;
        if (constraint == null) {
            queryString = "";
        } else {
            queryString = constraint.toString();
        }
        Cursor r = null;
        // Only query while the search view is actually shown
        if (this.mSearchView.getVisibility() == 0 && this.mSearchView.getWindowVisibility() == 0) {
            try {
                r = getSuggestions(queryString);
                if (r != null) {
                    // Calling getCount makes the cursor run its query here on the background
                    // thread rather than later on the UI thread.
                    r.getCount();
                }
            } catch (RuntimeException e) {
                r = null;
            }
        }
        return r;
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
    public void changeCursor(Cursor c) {
        if (DBG) {
            new StringBuilder("changeCursor(").append(c).append(")");
        }
        // After close, an incoming cursor is closed instead of adopted, so it is not left open.
        if (this.mClosed) {
            if (c != null) {
                c.close();
                return;
            }
            return;
        }
        try {
            super.changeCursor(c);
        } catch (Exception e) {
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ChildViewCache viewcache = getChildCache(view, cursor);
        view.setTag(viewcache);
        CharSequence t1 = viewcache.getText1();
        CharSequence t2 = viewcache.getText2();
        // An empty second line gives a one-line row in mTextView1. Otherwise mTextView1 is hidden
        // and the two texts go to mTextView2a and mTextView2b.
        if (TextUtils.isEmpty(t2)) {
            viewcache.mTextView1.setVisibility(View.VISIBLE);
            viewcache.mTextView2a.setVisibility(View.GONE);
            viewcache.mTextView2b.setVisibility(View.GONE);
            setViewText(viewcache.mTextView1, t1);
        } else {
            viewcache.mTextView1.setVisibility(View.GONE);
            viewcache.mTextView2a.setVisibility(View.VISIBLE);
            viewcache.mTextView2b.setVisibility(View.VISIBLE);
            setViewText(viewcache.mTextView2a, t1);
            setViewText(viewcache.mTextView2b, t2);
        }
        if (viewcache.mIvIcon1 != null) {
            ImageView mIvIcon1 = viewcache.mIvIcon1;
            Drawable icon1drawable = getIcon1drawable(cursor);
            mIvIcon1.setImageDrawable(icon1drawable);
            if (icon1drawable == null) {
                // INVISIBLE rather than GONE keeps the icon's space, so text stays aligned across
                // rows with and without icons.
                mIvIcon1.setVisibility(View.INVISIBLE);
            } else {
                mIvIcon1.setVisibility(View.VISIBLE);
                icon1drawable.setVisible(false, false);
                icon1drawable.setVisible(true, false);
            }
        }
        // Measure the text view width once, used to clip long results
        if (sVto == null && sTextViewWidthPixels < 0) {
            if (TextUtils.isEmpty(t2)) {
                this.mObservedTextView = viewcache.mTextView1;
            } else {
                this.mObservedTextView = viewcache.mTextView2a;
            }
            sVto = this.mObservedTextView.getViewTreeObserver();
            sVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    if (AbstractSuggestionsAdapter.this.mObservedTextView.getMeasuredWidth() > 0) {
                        sTextViewWidthPixels = AbstractSuggestionsAdapter.this.mObservedTextView.getMeasuredWidth();
                    }
                    AbstractSuggestionsAdapter.this.mObservedTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AbstractSuggestionsAdapter.this.onClickSearchResult(viewcache);
                AbstractSuggestionsAdapter.this.mSearchView.onActionViewCollapsed();
                Keyboard.close(AbstractSuggestionsAdapter.this.mContext);
            }
        });
    }

    /**
     * Hides the view when text is empty; otherwise it bolds and underlines the first
     * case-insensitive match of the current query. Example: for text North West Highlands and
     * query high, start is 11 and end 15. No whitespace follows the match, so endOfWord stays 15.
     * An empty query matches at 0 and gives an empty span.
     */
    private void setViewText(TextView v, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        CharSequence query = this.mSearchView.getQuery();
        String dbResultLC = text.toString().toLowerCase(Locale.US);
        String queryLC = query.toString().toLowerCase(Locale.US);
        int start = dbResultLC.indexOf(queryLC);
        if (start >= 0) {
            int end = start + queryLC.length();
            int endOfWord = end;
            int i;
            for (i = end + 1; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    endOfWord = i - 1;
                    break;
                }
            }
            Paint p = new Paint();
            p.setTextSize(v.getTextSize());
            p.setTypeface(v.getTypeface());
            // If the match would not fit, drop leading words so it stays visible
            if (p.measureText(text + "...", 0, endOfWord + 3) > ((float) sTextViewWidthPixels)) {
                i = 0;
                while (i < start) {
                    if (Character.isWhitespace(text.charAt(i))) {
                        String clippedText = "..." + text.subSequence(i + 1, endOfWord) + "...";
                        if (p.measureText(clippedText, 0, clippedText.length()) < ((float) sTextViewWidthPixels)) {
                            // The candidate and the new text share the same prefix, so this index
                            // is valid for the new text. If no space yields a fitting candidate,
                            // the text is left whole.
                            int s = clippedText.toLowerCase(Locale.US).indexOf(queryLC);
                            if (s >= 0) {
                                start = s;
                                end = s + queryLC.length();
                                text = "..." + text.subSequence(i + 1, text.length());
                                break;
                            }
                            break;
                        }
                    }
                    i++;
                }
            }
            SpannableString underlined = new SpannableString(text);
            // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE and style 1 is Typeface.BOLD.
            underlined.setSpan(new UnderlineSpan(), start, end, 17);
            underlined.setSpan(new StyleSpan(1), start, end, 17);
            v.setText(underlined);
            return;
        }
        v.setText(text);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return null;
    }

    /**
     * If the normal bind throws, a fresh row is inflated. When its layout has a view with id
     * android.R.id.text1, the exception text is shown there, and the row is returned instead of
     * the exception propagating.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        try {
            v = super.getView(position, convertView, parent);
        } catch (RuntimeException e) {
            v = newView(this.mContext, super.getCursor(), parent);
            if (v != null) {
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                if (tv != null) {
                    tv.setText(e.toString());
                }
            }
        }
        return v;
    }
}
