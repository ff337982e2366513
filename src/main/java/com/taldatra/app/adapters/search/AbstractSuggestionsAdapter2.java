/*
 * Builds the suggestion list for a search box as a filter-driven cursor adapter.
 * runQueryOnBackgroundThread calls getSuggestions, which first pulls up to ten recent searches for
 * the subclass's fragment number. For queries of two or more characters it then scans the rows
 * behind the subclass's suggestions URI for words containing the query. Every candidate string is
 * folded into a Token that merges spellings differing only in case and counts each spelling, and
 * the first ten tokens in sSortOrder become rows of a MatrixCursor with _id, icon and text
 * columns. bindView shows each row and, on a click, posts a sticky EventSearchSuggestionClicked
 * and closes the keyboard.
 */
package com.taldatra.app.adapters.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.taldatra.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Events.EventSearchSuggestionClicked;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.format.Strings;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base class for search suggestion screens. Provides suggestions from
 * recent searches and from pattern matches in the search results.
 *
 */
public abstract class AbstractSuggestionsAdapter2 extends
        ResourceCursorAdapter {
    /**
     * Compile-time false, so the DBG-guarded blocks below are skipped.
     */
    private static final boolean DBG = false;

    /**
     * Snapshot of one row taken during bindView: the icon and text values plus the row's icon and
     * text views. The cursor must expose icon and text columns, or getColumnIndexOrThrow throws
     * IllegalArgumentException, which getView then turns into an error row.
     */
    protected static final class ChildViewCache {
        public final TextView mTextView;
        public final ImageView mIvIcon;
        public final int mCursorPosition, mIcon;
        public final String mText;

        public ChildViewCache(View v, Cursor c) {
            mCursorPosition = c.getPosition();
            mIcon = c
                    .getInt(c.getColumnIndexOrThrow("icon"));
            mText = c.getString(c
                    .getColumnIndexOrThrow("text"));
            mIvIcon = (ImageView) v.findViewById(R.id.icon);
            mTextView = (TextView) v.findViewById(R.id.text);
        }
    }

    /** @return The fragment's search category ID */
    public abstract int getFragmentNumber();

    /** @return The autocomplete request URI for a fragment */
    protected abstract Uri getSuggestionsUri(String query);

    /**
     * Used to close the soft keyboard on click and to inflate the fallback row in getView.
     */
    final Activity mActivityContext;

    /**
     * When true, changeCursor closes any cursor handed to it instead of showing it.
     */
    private boolean mClosed = false;

    /**
     * Starts with no cursor, so the list stays empty until a filter run delivers one; flags 0
     * means the adapter neither auto-requeries nor registers a content observer.
     */
    AbstractSuggestionsAdapter2(Activity context) {
        super(context, R.layout.search_list_item2, null,
                0);
        mActivityContext = context;
    }

    /**
     * Row ids are only the row index assigned in getSuggestions, so the same id names a different
     * suggestion after each new query.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (DBG) {
            new StringBuilder("runQueryOnBackgroundThread(").append(constraint) //$NON-NLS-1$
                    .append(')');
        }
        // A null constraint is treated as an empty query: the recent-search lookup then matches
        // every stored query for this fragment, and the name scan is skipped.
        String query = constraint == null ? "" : constraint.toString(); //$NON-NLS-1$
        Cursor cursor;
        // Any RuntimeException while building or counting the cursor, such as a provider failure,
        // is swallowed and null is returned, which the adapter shows as no rows.
        try {
            cursor = getSuggestions(query);
            // runs the query here, on the background thread
            cursor.getCount();
        } catch (RuntimeException e) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Groups every spelling of one word or phrase that differs only in letter case;
     * capitalizationAlts maps each exact spelling to how many times it was seen. isRecent and
     * recentOrder are set by whichever source created the token first.
     */
    private final class Token {
        Map<String, Integer> capitalizationAlts = new HashMap<>();
        boolean isRecent;
        int recentOrder;

        /**
         * Bumps the count for this exact spelling, so adding Lake, lake, Lake yields {Lake=2,
         * lake=1} and a totalCount of 3.
         */
        public final void addAlt(String capitalizationAlt) {
            if (capitalizationAlts.containsKey(capitalizationAlt)) {
                final int old = capitalizationAlts.get(capitalizationAlt);
                capitalizationAlts.put(capitalizationAlt, old + 1);
            } else {
                capitalizationAlts.put(capitalizationAlt, 1);
            }
        }

        public final int totalCount() {
            int ret = 0;
            for (final int i : capitalizationAlts.values()) {
                ret += i;
            }
            return ret;
        }

        /**
         * Picks the spelling with the highest count; on a tie the first one met in HashMap
         * iteration order wins, so ties have no fixed winner. Returns null only when no spelling
         * was ever added.
         */
        public final String mostCommonAlt() {
            String bestK = null;
            int bestV = -1;
            for (final String k : capitalizationAlts.keySet()) {
                final int thisV = capitalizationAlts.get(k);
                if (thisV > bestV) {
                    bestK = k;
                    bestV = thisV;
                }
            }
            return bestK;
        }

        /**
         * Debug form listing each spelling with its count, such as "Lake=2 lake=1 " in map order.
         */
        @Override
        public final String toString() {
            String ret = "";
            for (final String k : capitalizationAlts.keySet()) {
                ret += k + "=" + capitalizationAlts.get(k) + " ";
            }
            return ret;
        }
    }

    /**
     * Orders the collected {@link Token}s so that the most relevant
     * suggestions are presented first
     */
    private static Comparator<Token> sSortOrder = new Comparator<Token>() {
        // Because getSuggestions feeds tokens into a TreeSet with this comparator, a result of 0
        // makes the set keep only one of the two tokens. Example for two non-recent tokens both
        // seen twice: Lake (4 chars) sorts before Lakeview (8 chars), while Pine and Lake have
        // equal length, so compareToIgnoreCase puts Lake first.
        @Override
        public final int compare(Token a, Token b) {
            // order for comparing tokens is:
            // - recent searches come before other tokens; recent searches
            // among themselves are ordered by ascending recentOrder
            // - then the token with the higher total count (number of times
            // it occurred) comes first
            // - then the token whose most common alternative is shorter comes
            // first; alternatives of the same length compare ignoring case
            // - tokens without a most common alternative, or whose most
            // common alternatives are equal ignoring case, compare as equal
            if (a.isRecent && !b.isRecent) {
                return -1;
            } else if (!a.isRecent && b.isRecent) {
                return 1;
            } else if (a.isRecent && b.isRecent) {
                // notice ascending order
                return Integer.compare(a.recentOrder, b.recentOrder);
            } else {
                // Neither token is recent here, so the number of sightings across all sources
                // decides first.
                final int ai = a.totalCount();
                final int bi = b.totalCount();
                if (ai > bi) {
                    return -1;
                } else if (ai < bi) {
                    return 1;
                } else {
                    final String ah = a.mostCommonAlt();
                    final String bh = b.mostCommonAlt();
                    if (TextUtils.isEmpty(ah) || TextUtils.isEmpty(bh)) {
                        return 0;
                    } else if (ah.equalsIgnoreCase(bh)) {
                        return 0;
                    } else {
                        if (ah.length() >= bh.length()) {
                            if (ah.length() > bh.length()) {
                                return 1;
                            } else {
                                return ah.compareToIgnoreCase(bh);
                            }
                        } else {
                            return -1;
                        }
                    }
                }
            }
        }
    };

    /**
     * Adds pattern to the token that already holds it ignoring case, otherwise creates a new
     * token; patterns under three characters are dropped. A matching token keeps its original
     * isRecent and recentOrder, so a recent search later found again in names stays recent and
     * only gains count. When isRecent is true recentOrder must be present, because Optional.get
     * throws IllegalStateException on an absent value.
     */
    private void addOrUpdateTokenSet(Set<Token> set, String pattern,
            boolean isRecent, Optional<Integer> recentOrder) {
        if (pattern.length() < 3) {
            return;
        }

        // Look for this pattern in the patterns we already have
        Token existing = null;
        if (!set.isEmpty() && pattern != null) {
            // Linear scan over every spelling of every token; the labeled break stops at the first
            // case-insensitive match.
            search:
            for (final Token t : set) {
                for (final String s : t.capitalizationAlts.keySet()) {
                    if (s.equalsIgnoreCase(pattern)) {
                        existing = t;
                        break search;
                    }
                }
            }
        }
        if (existing == null) {
            Token t = new Token();
            t.isRecent = isRecent;
            if (isRecent) {
                t.recentOrder = recentOrder.get();
            }
            t.addAlt(pattern);
            set.add(t);
        } else {
            existing.addAlt(pattern);
        }
    }

    /** Returns a list of matching suggestions for a user's query */
    private Cursor getSuggestions(final String query) {
        // call each that needs the patterns
        Set<Token> tokens = new HashSet<>();

        // query our recent searches table for matches that contain the
        // user's query string
        String rawQuery = "SELECT DISTINCT query FROM recent_searches WHERE search_fragment" //$NON-NLS-1$
                + "=" + getFragmentNumber() //$NON-NLS-1$
                + " AND query LIKE '%" + query.trim().replace("'", "''") + "%' " //$NON-NLS-1$ //$NON-NLS-2$
                + ("ORDER BY tm DESC" //$NON-NLS-1$
                + " LIMIT " + 10); //$NON-NLS-1$

        // The SQL travels as the rawquery parameter of the provider's base URI. The trimmed user
        // text sits inside a LIKE '%...%' literal with each single quote doubled, so O'Hara
        // becomes O''Hara; results are ordered by tm descending and capped at 10 rows.
        final Uri allRecentUri = MasterContract.BASE_CONTENT_URI
                .buildUpon().
                appendQueryParameter("rawquery", rawQuery).
                build();
        // try-with-resources closes the cursor after the loop and skips closing when the resolver
        // returns null.
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(
                allRecentUri, null, null, null, null)) {
            if (c != null) {
                if (c.moveToFirst()) {
                    // count is the row index in tm-descending order and becomes recentOrder, so
                    // row 0 sorts first among recent tokens. A null query value makes trim throw,
                    // which ends the whole lookup through runQueryOnBackgroundThread's catch.
                    for (int count = 0; true; count++) {
                        final String rawResult = c.getString(c
                                .getColumnIndexOrThrow("query")); //$NON-NLS-1$
                        addOrUpdateTokenSet(tokens, rawResult.trim(),
                                /* isRecent */true, Optional.of(count));
                        if (!c.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        }

        // The name scan needs at least two characters of raw input; a one-character query gets
        // recent searches only.
        if ((!TextUtils.isEmpty(query)) && query.length() >= 2) {
            final Uri uri = getSuggestionsUri(query.trim());

            // query the matching names for words that contain the
            // user's query string
            try (Cursor c = MyApplication.getInstance().getContentResolver().query(
                    uri, null, null, null, null)) {
                // Group 2 is the alphanumeric run containing the query (Pattern.quote makes the
                // query literal), group 1 adds an optional following word of three or more
                // alphanumerics after one space, and the match must end at a non-alphanumeric or
                // the end of text. For query lak and name "Big Lakeview Trail, east" the match
                // gives group 1 "Lakeview Trail" and group 2 "Lakeview".
                final Pattern p = Pattern.compile("((" //$NON-NLS-1$
                        + "[A-Za-z0-9]*?" //$NON-NLS-1$
                        + Pattern.quote(query.trim())
                        + "[A-Za-z0-9]*" //$NON-NLS-1$
                        + ")(?: [A-Za-z0-9]{3,})?)(?:[^A-Za-z0-9]|$)", //$NON-NLS-1$
                        Pattern.CASE_INSENSITIVE);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String name = c.getString(c
                                    .getColumnIndexOrThrow("col1")); //$NON-NLS-1$
                            String description = c
                                    .getString(c
                                            .getColumnIndexOrThrow("col2")); //$NON-NLS-1$

                            if (TextUtils.isEmpty(name)) {
                                name = ""; //$NON-NLS-1$
                            }
                            if (TextUtils.isEmpty(description)) {
                                description = ""; //$NON-NLS-1$
                            }

                            Matcher m = p.matcher(name);
                            while (m.find()) {
                                // Each find consumes the trailing separator, so the next search
                                // resumes after it; both the phrase and the bare word are
                                // recorded.
                                String pattern = m.group(1);
                                pattern = pattern.trim();
                                addOrUpdateTokenSet(tokens, pattern,
                                        /* isRecent */false, Optional.absent());
                                // groupCount reports the number of capturing groups in the
                                // pattern, which is two, so this branch runs for every match.
                                if (m.groupCount() == 2) {
                                    pattern = m.group(2);
                                    pattern = pattern.trim();
                                    addOrUpdateTokenSet(tokens, pattern,
                                            /* isRecent */false, Optional
                                                    .absent());
                                }
                            }

                            // The description is scanned the same way, so a word found in both
                            // fields counts twice toward its token.
                            m = p.matcher(description);
                            while (m.find()) {
                                String pattern = m.group(1);
                                pattern = pattern.trim();
                                addOrUpdateTokenSet(tokens, pattern,
                                        /* isRecent */false, Optional.absent());
                                if (m.groupCount() == 2) {
                                    pattern = m.group(2);
                                    pattern = pattern.trim();
                                    addOrUpdateTokenSet(tokens, pattern,
                                            /* isRecent */false, Optional
                                                    .absent());
                                }
                            }
                        } while (c.moveToNext());
                    }
                }
            }
        }

        // Sorts through sSortOrder; tokens that compare equal collapse into a single entry here.
        SortedSet<Token> sorted = new TreeSet<>(sSortOrder);
        sorted.addAll(tokens);

        // synthesize a cursor and return it
        final String[] columns = new String[] {
                "_id", "icon", //$NON-NLS-1$ //$NON-NLS-2$
                "text" //$NON-NLS-1$
        };
        // CursorAdapter requires the _id column; icon holds a drawable resource id or 0, and text
        // holds the token's most common spelling.
        final MatrixCursor cursor = new MatrixCursor(columns);
        int count = 0;
        for (final Token t : sorted) {
            // Keeps at most ten rows; since recent tokens sort first, up to ten recent searches
            // can fill the list before any name match.
            if (count >= 10) {
                break;
            }
            // Icon 0 makes setImageResource in bindView show no image for name matches.
            final int icon = t.isRecent ? R.drawable.ic_search_recent
                    : 0;
            final Object[] data = new Object[] {
                    count++, icon, t.mostCommonAlt()
            };
            cursor.addRow(data);
        }
        return cursor;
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
    public void changeCursor(Cursor cursor) {
        if (DBG) {
            new StringBuilder(
                    "changeCursor(").append(cursor) //$NON-NLS-1$
                        .append(')');
        }
        // Once closed, an incoming cursor is closed at once so a filter result arriving late is
        // not left open.
        if (mClosed) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // Any exception from the superclass swap is swallowed rather than propagated to the
        // caller.
        try {
            super.changeCursor(cursor);
        } catch (Exception e) {
            /* ignored */
        }
    }

    /**
     * Builds a new ChildViewCache on every bind and stores it as the view tag; the click listener
     * reads the text captured at this bind, so a recycled view acts on its latest row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ChildViewCache viewcache = new ChildViewCache(view, cursor);
        view.setTag(viewcache);
        final int icon = viewcache.mIcon;
        final CharSequence text = viewcache.mText;

        viewcache.mIvIcon.setImageResource(icon);
        viewcache.mTextView.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = Strings.sanitizeSearchQuery(viewcache.mText);
                // The sticky post keeps the latest event of this type on the bus, so a subscriber
                // that registers after the click still receives it; the keyboard is closed
                // afterwards.
                EventBus.getDefault().postSticky(
                        new EventSearchSuggestionClicked(getFragmentNumber(), s));
                Keyboard.close(mActivityContext);
            }
        });
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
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
                final TextView txt = (TextView) rv
                        .findViewById(android.R.id.text1);
                txt.setText(exc.toString());
            }
        }
        return rv;
    }
}
