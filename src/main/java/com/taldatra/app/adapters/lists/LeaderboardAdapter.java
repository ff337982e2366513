/*
 * Binds rows of a cursor of feed events to cards in a RecyclerView, adding a loading card above
 * and/or below the rows when the filtered cursor's window does not reach the start or end of the
 * available data. getItemCount, getItemViewType, getItemId and onBindViewHolder all shift
 * positions by one when the top loading card shows, and they read rows while holding a lock on the
 * wrapped cursor. Binding copies row fields into the holder's FeedCursorCard, builds a sentence
 * for the event type and a footer with age and location, then tags the card view with that
 * FeedCursorCard. Tapping or long-pressing a card opens a popup menu built from the tag, and menu
 * choices post EventBus events. The open menu is kept in mPopupMenu so only one shows at a time.
 */
package com.taldatra.app.adapters.lists;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.taldatra.app.R;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.filtering.FilteredCursorWrapper;
import com.taldatra.app.filtering.FilteredCursorWrapperWCount;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.AttributeName;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EventType;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.Events.EventScrollListAndShow;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowOnElevProfile;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.treecards.junctions.FeedThumbnail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The cursor is cast to FilteredCursorWrapperWCount whenever it is non-null and open, so any
 * cursor handed to this adapter must be of that type.
 */
public final class LeaderboardAdapter extends BaseRecyclerCursorAdapter {
    /**
     * Per-holder snapshot of one row, refilled on every bind and set as the card view's tag, so
     * the popup menu and its click handler read these fields instead of the cursor.
     */
    static final class FeedCursorCard {
        CharSequence title, mainmiles;
        SpannableStringBuilder text;
        StringBuilder footer;
        String displayname, vs, ks;
        EventType eventtype;
        /**
         * footerIcon holds the drawable resource chosen from the event type, or 0 when the type
         * has no case in the switch.
         */
        int late6, lone6, footerIcon;
        long user_id, point_id, resource_id;
    }

    /**
     * Serves both view types. With the loading layout, lookups of ids that layout lacks yield
     * null, but loading cards return from binding before any of these views are used.
     */
    public static final class FeedCardViewHolder extends RecyclerView.ViewHolder {
        final CardView mCardView;
        final TextView mTitleView;
        final TextView mFooterView;
        final ImageView mThumbnailView;
        final FeedCursorCard mFeedCursorCard;
        final FeedThumbnail mFeedThumbnail;

        public FeedCardViewHolder(final View v) {
            super(v);
            this.mCardView = (CardView) v.findViewById(R.id.card_view);
            this.mTitleView = (TextView) v.findViewById(R.id.title);
            this.mFooterView = (TextView) v.findViewById(R.id.footer);
            this.mThumbnailView = (ImageView) v.findViewById(R.id.thumbnail);

            // One card and one thumbnail loader per holder, reused across binds, so a recycled
            // holder overwrites the previous row's values in place.
            this.mFeedCursorCard = new FeedCursorCard();
            this.mFeedThumbnail = new FeedThumbnail();
        }
    }

    /**
     * Shared by all instances and refilled by each constructor from the activity's default
     * display.
     */
    private static final DisplayMetrics dm = new DisplayMetrics();
    /**
     * A single bold span reused on every title to cover the user name at its start.
     */
    private static final StyleSpan BOLD_STYLE = new StyleSpan(Typeface.BOLD);
    /**
     * Static scratch buffer passed to Strings.prettyMsecAge during binding. Its text is copied
     * into the footer straight away, so between binds it only holds the last age computed.
     */
    private static final StringBuilder prettyAgeSB = new StringBuilder();

    /**
     * Static, so the most recently constructed adapter's activity is used for popup menus and
     * ImageSpans by every instance.
     */
    static Activity mActivityContext = null;
    /**
     * Non-null while a card popup is showing. showCardMenu will not open another one, and
     * CardMenuDismissListener sets this back to null.
     */
    PopupMenu mPopupMenu = null;

    // Shows the options menu for the card the view is tagged with, unless one is already open.
    static void showCardMenu(LeaderboardAdapter adapter, View view) {
        // The tag is the FeedCursorCard that onBindViewHolder puts on the card view. A null tag (a
        // card not yet bound) opens nothing.
        FeedCursorCard tag = (FeedCursorCard) view.getTag();
        if (tag != null && adapter.mPopupMenu == null) {
            adapter.mPopupMenu = new PopupMenu(mActivityContext, view);
            PopupMenu popupMenu = adapter.mPopupMenu;
            EventType eventtype = tag.eventtype;
            long user_id = tag.user_id;
            // Every event type except USERCRUMB gets the general card menu.
            int menuRes = R.menu.feed_card_menu;
            if (eventtype == EventType.USERCRUMB) {
                menuRes = R.menu.feed_crumb_menu;
                // The signed-in user's own crumbs get a separate menu
                if (user_id == SP.getDef().getLong("id", -1L)) {
                    menuRes = R.menu.feed_own_crumb_menu;
                }
            }
            // Inflate comes first so enableDisableMenuItems can walk every inflated item and hide
            // those that do not fit the event type.
            popupMenu.inflate(menuRes);
            enableDisableMenuItems(adapter.mPopupMenu, tag.eventtype);
            Utils.setPopupIconsEnabled(adapter.mPopupMenu);
            // The listener keeps the tag object itself, so the action works on the FeedCursorCard
            // instance that was on the card when the menu opened.
            adapter.mPopupMenu.setOnMenuItemClickListener(new CardMenuItemClickListener(adapter, tag));
            // Without this reset mPopupMenu would stay set after the first menu closes, and no
            // later tap could open a menu.
            adapter.mPopupMenu.setOnDismissListener(new CardMenuDismissListener(adapter));
            adapter.mPopupMenu.show();
        }
    }

    /**
     * Accepts only the two view types that getItemViewType returns and throws on anything else.
     * Only content cards get click listeners, so showCardMenu is reached from those cards alone.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final FeedCardViewHolder vh;
        // -2147483647: loading header/footer, -2147483646: content card
        if (viewType == -2147483647) {
            final CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_loading, parent, false);
            vh = new FeedCardViewHolder(cv);
        } else if (viewType == -2147483646) {
            final CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_card, parent, false);
            cv.setOnLongClickListener(new CardLongClickListener(this));
            cv.setOnClickListener(new CardClickListener(this));
            vh = new FeedCardViewHolder(cv);
        } else {
            throw new IllegalStateException();
        }
        return vh;
    }

    /**
     * Stores the activity in the static field, replacing the one stored by any earlier adapter,
     * and fills the shared display metrics from its default display.
     */
    public LeaderboardAdapter(final Activity context, final SimpleRecyclerViewFragment<Cursor> simpleRecyclerViewFragment) {
        super(context, simpleRecyclerViewFragment);
        mActivityContext = context;
        mActivityContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public final int getItemCount() {
        // A missing or closed cursor counts as empty, so no casts or row reads happen here for it.
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        } else {
            // Rows plus one for each loading card. Example: 20 rows with mInputOffset 20,
            // mInputLimit 20 and mAvailableCount 100 show both a header and a footer, giving 22.
            return mCursor.getCount()
                + (showLoadingHeader() ? 1 : 0 ) + (showLoadingFooter() ? 1 : 0);
        }
    }

    /**
     * The top loading card shows whenever the cursor window starts after the first available row.
     * An offset of 0 means the window already begins at the top.
     */
    private boolean showLoadingHeader() {
        final FilteredCursorWrapperWCount fcw = (FilteredCursorWrapperWCount) mCursor;
        return fcw.mInputOffset > 0;
    }

    /**
     * The bottom loading card shows while rows remain past the window's end. Example: offset 80
     * plus limit 20 is 100, which is not below an available count of 100, so there is no footer.
     */
    private boolean showLoadingFooter() {
        final FilteredCursorWrapperWCount fcw = (FilteredCursorWrapperWCount) mCursor;
        return fcw.mInputOffset + fcw.mInputLimit < fcw.mAvailableCount;
    }

    /**
     * Position 0 is a loading card when the header shows. The footer sits right after the last
     * row: at getCount() + 1 with a header, or at getCount() without one. Example: 20 rows with
     * both cards give loading at 0 and 21 and content at 1–20.
     */
    @Override
    public final int getItemViewType(final int position) {
        final boolean isProgressAtTop = showLoadingHeader();
        final boolean isProgressAtEnd = showLoadingFooter();
        return position == 0 && isProgressAtTop
            || isProgressAtEnd && (isProgressAtTop ? position == mCursor.getCount() + 1 : position == mCursor.getCount())
            ? -2147483647 : -2147483646;
    }

    /**
     * Returns a hash of row columns as the item id. Loading cards and positions out of range get
     * -1.
     */
    @Override
    public final long getItemId(final int pos) {
        if (mCursor == null || mCursor.isClosed() || pos < 0 || pos >= getItemCount()) {
            return -1L;
        }
        // The footer, when present, is always the last adapter position, so it is checked against
        // getItemCount() - 1.
        if (showLoadingFooter() && pos == getItemCount() - 1) {
            return -1L;
        }
        if (showLoadingHeader() && pos == 0) {
            return -1L;
        }
        // Turns the adapter position into a cursor row by removing the header slot. Example: with
        // a header, position 1 reads row 0.
        final int position = showLoadingHeader() ? pos - 1 : pos;

        // Synchronize on the underlying cursor.
        final Cursor c;
        // The lock is taken on the wrapped cursor rather than the wrapper, so code locking that
        // same wrapped cursor cannot interleave with the move and the column reads that follow.
        if (mCursor instanceof FilteredCursorWrapper) {
            c = ((FilteredCursorWrapper) mCursor).getWrappedCursor();
        } else {
            c = mCursor;
        }

        // Hash in the 17/37 style: each long is folded to an int by XORing its high and low 32
        // bits. The event type's value is added, not multiplied in. Example: newval 5 gives 37 ×
        // (629 + 5) = 23458 plus the type value, then that sum × 37 plus the folded user id. Int
        // arithmetic wraps silently, and the result is widened to long on return, so ids can be
        // negative.
        int hc32;
        synchronized (c) {
            mCursor.moveToPosition(position);
            final EventType eventtype = EventType.findByValue(mCursor.getInt(mCursor.getColumnIndexOrThrow("eventtype")));
            // User crumbs skip "committime" in the hash, so updates to a crumb keep the same item id.
            if (eventtype == EventType.USERCRUMB) {
                final long newval = mCursor.getLong(mCursor.getColumnIndexOrThrow("newvalue"));
                final long userid = mCursor.getLong(mCursor.getColumnIndexOrThrow("user_id"));
                hc32 = eventtype.mValue + (37 * ((37 * 17) + (int)(newval^(newval>>>32))));
                hc32 = (37 * hc32) + (int) (userid^(userid>>>32));
            } else {
                // Other events hash _id, user_id and committime, so a new commit time gives the
                // row a new id.
                final long id = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
                final long userid = mCursor.getLong(mCursor.getColumnIndexOrThrow("user_id"));
                final long committime = mCursor.getLong(mCursor.getColumnIndexOrThrow("committime"));
                hc32 = eventtype.mValue + (37 * ((37 * 17) + (int)(id^(id>>>32))));
                hc32 = (37 * hc32) + (int) (userid^(userid>>>32));
                hc32 = (37 * hc32) + (int) (committime^(committime>>>32));
            }
        }
        return hc32;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // Same range and cursor checks as getItemId, so a bind against a closed or shorter cursor
        // leaves the view unchanged.
        if (mCursor == null || mCursor.isClosed() || pos < 0 || pos >= getItemCount()) {
            return;
        }

        final FeedCardViewHolder vh = (FeedCardViewHolder) holder;
        // The view type is stored on the item view before branching, so loading cards carry the
        // tag as well.
        vh.itemView.setTag(R.id.tag_item_view_type, holder.getItemViewType());
        if (holder.getItemViewType() == -2147483647) {
            // Do nothing; already set to loading.
            return;
        } else if (holder.getItemViewType() == -2147483646) {
            if (showLoadingHeader()) {
                // Removes the header slot so pos becomes a cursor row index.
                pos = pos - 1;
            }

            // Synchronize on the underlying cursor.
            final Cursor c;
            if (mCursor instanceof FilteredCursorWrapper) {
                c = ((FilteredCursorWrapper) mCursor).getWrappedCursor();
            } else {
                c = mCursor;
            }

            synchronized (c) {
                mCursor.moveToPosition(pos);

                // Row values are copied into the card so the popup menu can act later without
                // touching the cursor.
                vh.mFeedCursorCard.eventtype = EventType.findByValue(mCursor.getInt(mCursor.getColumnIndexOrThrow("eventtype")));
                vh.mFeedCursorCard.user_id = mCursor.getLong(mCursor.getColumnIndexOrThrow("user_id"));
                vh.mFeedCursorCard.point_id = mCursor.getLong(mCursor.getColumnIndexOrThrow("point_id"));
                vh.mFeedCursorCard.resource_id = mCursor.getLong(mCursor.getColumnIndexOrThrow("resource_id"));
                vh.mFeedCursorCard.late6 = mCursor.getInt(mCursor.getColumnIndexOrThrow("late6"));
                vh.mFeedCursorCard.lone6 = mCursor.getInt(mCursor.getColumnIndexOrThrow("lone6"));

                vh.mFeedCursorCard.title = mCursor.getString(mCursor.getColumnIndexOrThrow("recordname"));
                // Formatted with the same MileageFormatter call and "Trail" argument that the
                // location footer and crumb titles use.
                vh.mFeedCursorCard.mainmiles = MileageFormatter.getInstance().toString(mCursor, "Trail");
                vh.mFeedCursorCard.ks = mCursor.getString(mCursor.getColumnIndexOrThrow("ks"));
                vh.mFeedCursorCard.vs = mCursor.getString(mCursor.getColumnIndexOrThrow("vs"));
                vh.mFeedCursorCard.displayname = mCursor.getString(mCursor.getColumnIndexOrThrow("displayname"));

                // Fill in the title icon
                final String ks = vh.mFeedCursorCard.ks;
                final String vs = vh.mFeedCursorCard.vs;
                // Reads the same eventtype column as above, so type and mFeedCursorCard.eventtype
                // hold the same value.
                final EventType type = EventType.findByValue(mCursor.getInt(mCursor.getColumnIndexOrThrow("eventtype")));

                long tm;
                // A null or zero "tm" falls back to committime. Example: tm null and committime
                // 1000 give tm 1000, and the age becomes the current time in milliseconds minus
                // 1000.
                if (mCursor.isNull(mCursor.getColumnIndexOrThrow("tm"))) {
                    tm = 0;
                } else {
                    tm = mCursor.getLong(mCursor.getColumnIndexOrThrow("tm"));

                }
                tm = tm == 0 ? mCursor.getLong(mCursor.getColumnIndexOrThrow("committime")) : tm;
                // The not_uploaded string is passed along with the elapsed milliseconds. The
                // resulting text ends up in prettyAgeSB, which the footer copies next.
                Strings.prettyMsecAge(prettyAgeSB, System.currentTimeMillis() - tm, mActivityContext.getResources().getString(R.string.not_uploaded));

                // Picks the footer icon by event family: confirmations, creations, photos, updates
                // and reports share icons across point, town and track. Types with no case leave
                // 0.
                int iconRes;
                switch (type) {
                 case USERTRACKCONFIRM:
                 case USERPOINTCONFIRM:
                 case USERTOWNCONFIRM:
                     iconRes = R.drawable.z_ic_verified_user_black_18dp; break;

                case TOWNNEW:
                case POINTNEW:
                    iconRes = R.drawable.z_ic_add_circle_black_18dp; break;
                case TRACKNEW:
                    iconRes = R.drawable.ic_tracks; break;
                case TRACKPHOTO:
                case POINTPHOTO:
                case TOWNPHOTO:
                    iconRes = R.drawable.z_ic_add_a_photo_black_18dp; break;
                case USERNEW:
                    iconRes = R.drawable.z_ic_directions_walk_black_18dp; break;
                case USERUPDATE:
                    iconRes = R.drawable.z_ic_person_black_18dp; break;
                case USERCRUMB:
                    iconRes = R.drawable.z_ic_add_location_black_18dp; break;
                case TRACKUPDATE:
                case POINTUPDATE:
                case TOWNUPDATE:
                    iconRes = R.drawable.z_ic_update_black_18dp; break;
                case TOWNREPORT:
                case POINTREPORT:
                case TRACKREPORT:
                    iconRes = R.drawable.z_ic_report_black_18dp; break;
                default:
                    iconRes = 0;
                }
                vh.mFeedCursorCard.footerIcon = iconRes;

                // The footer begins with two spaces and then the age, which keeps the text apart
                // from the icon drawn at its left.
                vh.mFeedCursorCard.footer = new StringBuilder().append("  " + prettyAgeSB);

                // Append the location if we have one
                if (!(mCursor.isNull(mCursor.getColumnIndexOrThrow("late6")) || mCursor.isNull(mCursor.getColumnIndexOrThrow("lone6")))
                    && type != EventType.USERCRUMB
                    && SP.getDef().getBoolean("SHOW_LOCATION_FOOTER_ON_FEED", true)) {
                    vh.mFeedCursorCard.footer.append(" at " + MileageFormatter.getInstance().toString(mCursor, "Trail"));
                }

                // Title text starts with the display name, with a null or empty name becoming "".
                // The bold span is INCLUSIVE_EXCLUSIVE over exactly the name, so text appended
                // after it is not bold.
                final SpannableStringBuilder sb = new SpannableStringBuilder();
                // Append the login or user name.
                final String displayName = mCursor.getString(mCursor.getColumnIndexOrThrow("displayname"));
                sb.append(TextUtils.isEmpty(displayName) ? "" : displayName);
                sb.setSpan(BOLD_STYLE, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                final String recordName = mCursor.getString(mCursor.getColumnIndexOrThrow("recordname"));
                // A null or empty record name becomes "", so the sentences below never contain the
                // text "null".
                final String recordNameS = TextUtils.isEmpty(recordName) ? "" : recordName;

                final String attributeName = mCursor.getString(mCursor.getColumnIndexOrThrow("attributename"));
                final String oldValue = mCursor.getString(mCursor.getColumnIndexOrThrow("oldvalue"));
                if (type == EventType.USERNEW) {
                    sb.append(" joined TaldaTra");
                } else if (type == EventType.USERUPDATE) {
                    // Attribute codes are split on RECORD_SEPARATOR_STRING, trimmed, parsed as
                    // ints and mapped to AttributeName strings. A code that is not an integer
                    // makes Integer.parseInt throw NumberFormatException out of binding. Keys sort
                    // descending and ignore case, so names differing only in case become one
                    // entry.
                    final SortedMap<String, String> attributeNames = new TreeMap(new DescendingIgnoreCaseComparator());
                    List<String> newValues = new ArrayList(), suppOld;
                    if (attributeName != null) {
                        final Iterable<String> splitList = Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().split(attributeName);
                        final Iterator<String> it = splitList.iterator();
                        while (it.hasNext()) {
                            final String in = it.next();
                            newValues.add(AttributeName.findByValue(Integer.parseInt(in)).toString());
                        }
                    }
                    if (oldValue != null) {
                        suppOld = Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().splitToList(oldValue);
                    } else {
                        suppOld = new ArrayList();
                    }
                    // Names and old values are paired by index up to the shorter list. Example:
                    // two names and one old value keep only the first name. A repeated name only
                    // replaces its entry when the paired old value is null.
                    final int lim = Math.min(newValues.size(), suppOld.size());
                    for (int i = 0; i < lim; i++) {
                        if (!attributeNames.containsKey(newValues.get(i))) {
                            attributeNames.put(newValues.get(i), suppOld.get(i));
                        } else if (suppOld.get(i) == null) {
                            attributeNames.put(newValues.get(i), suppOld.get(i));
                        }
                    }
                    // The pronoun is "his" for "male" and "her" for "female". Any other value,
                    // including null, gives "his/her".
                    String gender = mCursor.getString(mCursor.getColumnIndexOrThrow("gender"));
                    String genderStr = "his/her";
                    if (TextUtils.equals(gender, "male")) {
                        genderStr = "his";
                    } else if (TextUtils.equals(gender, "female")) {
                        genderStr = "her";
                    }
                    // Append all changed attributes in map order
                    String completeSuppAppend = " changed " + genderStr + " ";
                    // Joins the keys with ", " until the last two, then " and ". Example: keys c,
                    // b, a give " changed his c, b and a". Only a key equal to "name" (ignoring
                    // case) adds "(from old value)". An empty map leaves just " changed his ".
                    int position = 0;
                    for (Map.Entry<String, String> e : attributeNames.entrySet()) {
                        if ("name".equalsIgnoreCase(e.getKey())) {
                            completeSuppAppend = completeSuppAppend + e.getKey() + " (from " + e.getValue() + ")";
                        } else {
                            completeSuppAppend = completeSuppAppend + e.getKey();
                        }
                        if (position < attributeNames.size() - 2) {
                            completeSuppAppend = completeSuppAppend + ", ";
                        } else if (position < attributeNames.size() - 1) {
                            completeSuppAppend = completeSuppAppend + " and ";
                        }
                        position++;
                    }
                    sb.append(completeSuppAppend);
                } else if (type == EventType.USERCRUMB) {
                    // Crumb titles read "<name> was at <formatted location>", with no icon span.
                    sb.append(" was at " + MileageFormatter.getInstance().toString(mCursor, "Trail"));
                } else {
                    // Picks the inline icon by resource kind: fixed town and track bitmaps at size
                    // 17, and a point icon looked up from ks and vs. Any type outside these groups
                    // gets no bitmap and matches none of the sentence branches below, so its title
                    // is just the bold name.
                    Bitmap bm = null;
                    if (type == EventType.TOWNNEW || type == EventType.TOWNPHOTO || type == EventType.TOWNREPORT || type == EventType.TOWNUPDATE
                        || type == EventType.USERTOWNCONFIRM) {
                        bm = Attributes.getInstance().getBitmap(R.drawable.ic_towns, 17);
                    } else if (type == EventType.POINTNEW || type == EventType.POINTPHOTO || type == EventType.POINTREPORT || type == EventType.POINTUPDATE) {
                        bm = getSingleIconBitmapSmall(ks, vs);
                    } else if (type == EventType.USERPOINTCONFIRM) {
                        bm = getSingleIconBitmapSmall(ks, vs);
                    } else if (type == EventType.TRACKNEW || type == EventType.TRACKPHOTO || type == EventType.TRACKREPORT || type == EventType.TRACKUPDATE
                        || type == EventType.USERTRACKCONFIRM) {
                        bm = Attributes.getInstance().getBitmap(R.drawable.ic_tracks, 17);
                    }
                    // The "*" is a placeholder that the ImageSpan draws over. Example: name "Ann"
                    // gives "Ann created new *", length 17, so start is 16 and the span covers
                    // 16..17. Appending the record name afterwards does not shift these indices.
                    if (type == EventType.POINTNEW || type == EventType.TOWNNEW || type == EventType.TRACKNEW) {
                        sb.append(" created new *");

                        final int start = sb.length() - 1;
                        sb.append(" ").append(recordNameS);

                        sb.setSpan(new ImageSpan(mActivityContext, bm, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (type == EventType.POINTPHOTO || type == EventType.TOWNPHOTO || type == EventType.TRACKPHOTO) {
                        final int eventCount = mCursor.getInt(mCursor.getColumnIndexOrThrow("eventcount"));
                        // Counts of 0 or 1 both read as a single photo. Example: 3 gives " added 3
                        // photos of *".
                        if (eventCount <= 1) {
                            sb.append(" added a photo of *");
                        } else {
                            sb.append(" added " + eventCount + " photos of *");
                        }
                        final int start = sb.length() - 1;
                        final ImageSpan icon = new ImageSpan(mActivityContext, bm, ImageSpan.ALIGN_BOTTOM);
                        sb.append(" ").append(recordNameS);
                        sb.setSpan(icon, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (type == EventType.POINTUPDATE || type == EventType.TOWNUPDATE || type == EventType.TRACKUPDATE) {
                        // Update events list added and changed fields, ascending and
                        // case-insensitive. An empty attribute name or old value becomes a
                        // one-item list holding "". Pairs are built only when both lists have the
                        // same size. Otherwise the map stays empty and the sentence is just " for
                        // *".
                        String completeSuppAppend = "";
                        final SortedMap<String, String> attributeNames = new TreeMap(new IgnoreCaseComparator());
                        List<String> supp = new ArrayList(), suppOld = new ArrayList();
                        if (!TextUtils.isEmpty(attributeName)) {
                            final Iterable<String> splitList = Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().split(attributeName);
                            final Iterator<String> it = splitList.iterator();
                            while (it.hasNext()) {
                                final String in = it.next();
                                supp.add(AttributeName.findByValue(Integer.parseInt(in)).toString());
                            }
                        } else {
                            supp.add("");
                        }
                        if (!TextUtils.isEmpty(oldValue)) {
                            suppOld = Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().splitToList(oldValue);
                        } else {
                            suppOld.add("");
                        }
                        if (supp.size() == suppOld.size()) {
                            final int lim = supp.size();
                            for (int i = 0; i < lim; i++) {
                                if (!attributeNames.containsKey(supp.get(i))) {
                                    if (AttributeName.POINT_DESCRIPTION.toString().equals(supp.get(i)) || AttributeName.POINT_COORDINATES.toString().equals(supp.get(i))) {
                                        // Placeholder value so these are counted as updated, not added.
                                        attributeNames.put(supp.get(i), "dummyoldvalue");
                                    } else {
                                        attributeNames.put(supp.get(i), suppOld.get(i));
                                    }
                                } else if (suppOld.get(i) == null) {
                                    attributeNames.put(supp.get(i), suppOld.get(i));
                                }
                            }
                        }
                        // Count the number of fields added (no old values) and changed (with old values)
                        int addedCount = 0, changedCount = 0;
                        for (Map.Entry<String, String> e : attributeNames.entrySet()) {
                            if (TextUtils.isEmpty(e.getValue())) {
                                addedCount++;
                            } else {
                                changedCount++;
                            }
                        }
                        // Append "added" col names
                        if (addedCount > 0) {
                            // position starts at 1 because the first added field is already
                            // written with its article, and the loop below skips that field.
                            int position = 1;
                            // Find the first added column; it gets the article
                            String firstAddedCol = "";
                            for (Map.Entry<String, String> e : attributeNames.entrySet()) {
                                if (TextUtils.isEmpty(e.getValue())) {
                                    firstAddedCol = e.getKey();
                                    break;
                                }
                            }
                            // Chooses the article for the first added field: none for the point
                            // hours or coordinates fields, "an " when the name starts with a
                            // vowel, otherwise "a ". Example: "Email" gives " added an email".
                            // Only this first name is lowercased.
                            String hoursArticleForAdded = " ";
                            if (firstAddedCol.equalsIgnoreCase(AttributeName.POINT_HOURS.toString())
                            || firstAddedCol.equalsIgnoreCase(AttributeName.POINT_COORDINATES.toString())) {
                                hoursArticleForAdded = "";
                            } else if (firstAddedCol.toLowerCase().startsWith("a")
                            || firstAddedCol.toLowerCase().startsWith("e") || firstAddedCol.toLowerCase().startsWith("i")
                            || firstAddedCol.toLowerCase().startsWith("o") || firstAddedCol.toLowerCase().startsWith("u")) {
                                hoursArticleForAdded = "an ";
                            } else {
                                hoursArticleForAdded = "a ";
                            }
                            completeSuppAppend = " added " + hoursArticleForAdded + firstAddedCol.toLowerCase();
                            // Later added fields use ", " until the last, which gets " and ".
                            // Example: added X, Y, Z (count 3) give " added a x, Y and Z", since Y
                            // is at position 1 < 2 and Z at 2 is not.
                            for (Map.Entry<String, String> e : attributeNames.entrySet()) {
                                if (TextUtils.isEmpty(e.getValue())) {
                                    // Skip the first added column
                                    if (e.getKey().equals(firstAddedCol)) {
                                        continue;
                                    }
                                    if (position < addedCount - 1) {
                                        completeSuppAppend = completeSuppAppend + ", " + e.getKey();
                                    } else {
                                        completeSuppAppend = completeSuppAppend + " and " + e.getKey();
                                    }
                                    position++;
                                }
                            }
                        }
                        if (changedCount > 0) {
                            // Two or more added fields take a serial comma before "and updated
                            // the". One added field takes " and updated the", and none gives just
                            // " updated the". Example: one added x and changed P, Q give " added a
                            // x and updated the P and Q".
                            if (addedCount >= 2) {
                                completeSuppAppend = completeSuppAppend + ", and updated the ";
                            } else if (addedCount > 0) {
                                completeSuppAppend = completeSuppAppend + " and updated the ";
                            } else {
                                completeSuppAppend = completeSuppAppend + " updated the ";
                            }
                            // Changed fields follow the same separator rule as user updates: ", "
                            // before all but the last two, then " and ".
                            int position = 0;
                            for (Map.Entry<String, String> e : attributeNames.entrySet()) {
                                if (TextUtils.isEmpty(e.getValue())) {
                                    continue;
                                }
                                completeSuppAppend = completeSuppAppend + e.getKey();
                                if (position < changedCount - 2) {
                                    completeSuppAppend = completeSuppAppend + ", ";
                                } else if (position < changedCount - 1) {
                                    completeSuppAppend = completeSuppAppend + " and ";
                                }
                                position++;
                            }
                        }
                        // The icon span again replaces the trailing "*", which sits just before
                        // the space and record name.
                        sb.append(completeSuppAppend + " for *");
                        final int start = sb.length() - 1;
                        sb.append(" ").append(recordNameS);
                        final ImageSpan icon = new ImageSpan(mActivityContext, bm, ImageSpan.ALIGN_BOTTOM);
                        sb.setSpan(icon, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (type == EventType.POINTREPORT || type == EventType.TOWNREPORT || type == EventType.TRACKREPORT) {
                        // Reports and confirmations use fixed wording, with the icon placed just
                        // before the record name.
                        sb.append(" reported on *");
                        final int start = sb.length() - 1;
                        sb.append(" ").append(recordNameS);
                        final ImageSpan icon = new ImageSpan(mActivityContext, bm, ImageSpan.ALIGN_BOTTOM);
                        sb.setSpan(icon, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (type == EventType.USERPOINTCONFIRM || type == EventType.USERTOWNCONFIRM || type == EventType.USERTRACKCONFIRM) {
                        sb.append(" confirmed a report on *");
                        final int start = sb.length() - 1;
                        sb.append(" ").append(recordNameS);
                        final ImageSpan icon = new ImageSpan(mActivityContext, bm, ImageSpan.ALIGN_BOTTOM);
                        sb.setSpan(icon, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                vh.mFeedCursorCard.text = sb;

                final TextView titleView = vh.mTitleView;
                final TextView footerView = vh.mFooterView;

                // The title and footer are set from the card fields just filled, so the views and
                // the menu tag always show the same row.
                titleView.setText(vh.mFeedCursorCard.text);
                footerView.setText(vh.mFeedCursorCard.footer);

                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are set first. 17 dp times density, e.g. density 2.0, gives 34 × 34 px.
                final Drawable icon = footerView.getContext().getResources().getDrawable(vh.mFeedCursorCard.footerIcon);
                final float density = footerView.getContext().getResources().getDisplayMetrics().density;
                icon.setBounds(0, 0, (int) (17f * density), (int) (17f * density));
                footerView.setCompoundDrawables(icon, null, null, null);

                final ImageView thumbnailView = vh.mThumbnailView;
                // The thumbnail is loaded by the event's user id, so every card from the same user
                // shows the same image.
                vh.mFeedThumbnail.loadImage(thumbnailView, vh.mFeedCursorCard.user_id);

                // fd is the same holder as vh. Tagging the card view with the card is what lets
                // showCardMenu find the row later.
                final FeedCardViewHolder fd = (FeedCardViewHolder) holder;
                fd.mCardView.setTag(vh.mFeedCursorCard);
            }
        }
    }

    /**
     * Maps a menu item id to EventBus posts built from the card's fields. It always returns true,
     * so every click counts as handled, including ids with no branch.
     */
    static boolean doOnMenuItemClicked(final FeedCursorCard card, final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_view_photo) {
            // Only the three photo types are accepted, and any other throws.
            // enableDisableMenuItems shows this item for POINTPHOTO only.
            final EventType eventtype = card.eventtype;
            DetailTypeEnum detailTypeEnum;
            if (eventtype == EventType.POINTPHOTO) {
                detailTypeEnum = DetailTypeEnum.POINT;
            } else if (eventtype == EventType.TOWNPHOTO) {
                detailTypeEnum = DetailTypeEnum.TOWN;
            } else if (eventtype == EventType.TRACKPHOTO) {
                detailTypeEnum = DetailTypeEnum.TRACK;
            } else {
                throw new IllegalStateException("");
            }
            // Detail id, version 0 and type are written to the default preferences with apply
            // before the events are posted.
            SP.getDef().edit()
                .putLong("DETAIL_ID", card.resource_id)
                .putLong("DETAIL_VERSION", 0L)
                .putInt("DETAIL_TYPE", detailTypeEnum)
                .apply();

            EventBus.getDefault().post(new EventDetailReload(
                detailTypeEnum, EventDetailReload.Type.REGULAR, card.title,
                card.ks, card.vs,
                card.point_id, Optional.absent(), Optional.of(true),
                false, false));
            // Shows the fragment selected by 13 after the detail reload has been posted.
            EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 13,
                                                                        Optional.absent(), Optional.absent(), Optional.of(0)));

        } else if (item.getItemId() == R.id.menu_item_view_contributor) {
            EventBus.getDefault().post(new EventDetailUserReloadUser(card.user_id, card.displayname,
                        Optional.of(card.late6), Optional.of(card.lone6)));
        } else if (item.getItemId() == R.id.menu_item_view_point) {
            EventBus.getDefault().post(new EventDetailReload(
                DetailTypeEnum.POINT, EventDetailReload.Type.REGULAR, card.title,
                null, Optional.of(card.late6), Optional.of(card.lone6),
                card.mainmiles, card.ks, card.vs,
                null, card.point_id, Optional.absent(), Optional.of(true)));
        } else if (item.getItemId() == R.id.menu_item_view_town) {
            // The town and track variants pass true for the final two flags, where the photo
            // branch passes false.
            EventBus.getDefault().post(new EventDetailReload(
                DetailTypeEnum.TOWN, EventDetailReload.Type.REGULAR, card.title,
                card.ks, card.vs,
                card.point_id, Optional.absent(), Optional.of(true),
                true, true));
        } else if (item.getItemId() == R.id.menu_item_view_track) {
            EventBus.getDefault().post(new EventDetailReload(
                DetailTypeEnum.TRACK, EventDetailReload.Type.REGULAR, card.title,
                card.ks, card.vs,
                card.point_id, Optional.absent(), Optional.of(true),
                true, true));
        } else if (item.getItemId() == R.id.menu_item_view_on_map) {
            // Scrolls to the card's point_id. It is shown for every type except user joins and
            // updates.
            EventBus.getDefault().post(new EventScrollListAndShow(card.point_id, Optional.absent()));
        } else if (item.getItemId() == R.id.menu_item_view_on_elev) {
            // The sticky post stays available to EventBus subscribers that register later.
            // Confirmations and user events match no group here, so nothing is posted for them.
            if (card.eventtype == EventType.TRACKNEW || card.eventtype == EventType.TRACKPHOTO
            || card.eventtype == EventType.TRACKREPORT || card.eventtype == EventType.TRACKUPDATE) {
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR, card.late6, card.lone6,
                                                                card.point_id, Optional.absent(), DetailTypeEnum.TRACK));

            } else if (card.eventtype == EventType.POINTNEW || card.eventtype == EventType.POINTPHOTO
                        || card.eventtype == EventType.POINTREPORT || card.eventtype == EventType.POINTUPDATE) {
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR, card.late6, card.lone6,
                                                                card.point_id, Optional.absent(), DetailTypeEnum.POINT));


            }  else if (card.eventtype == EventType.TOWNNEW || card.eventtype == EventType.TOWNPHOTO
                        || card.eventtype == EventType.TOWNREPORT || card.eventtype == EventType.TOWNUPDATE) {
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR, card.late6, card.lone6,
                                                                card.point_id, Optional.absent(), DetailTypeEnum.TOWN));

            }
        } else if (item.getItemId() == R.id.menu_item_view_on_elevprofile) {
            // Also sticky, and keyed only by the card's point_id.
            EventBus.getDefault().postSticky(new EventShowOnElevProfile(card.point_id, Optional.absent()));
        }
        return true;
    }

    /**
     * Sets the visibility of every item in the inflated menu from the event type. Items not named
     * here stay visible.
     */
    static void enableDisableMenuItems(final PopupMenu popupMenu, final EventType eventType) {
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            final MenuItem mi = popupMenu.getMenu().getItem(i);
            if (mi.getItemId() == R.id.menu_item_view_photo) {
                // Only point photos show the photo item, even though town and track photo events
                // are also handled in doOnMenuItemClicked.
                if (eventType == EventType.POINTPHOTO) {
                    // Enable
                    mi.setVisible(true);
                } else {
                    // Disable
                    mi.setVisible(false);
                }

            } else if (mi.getItemId() == R.id.menu_item_view_point) {
                if (eventType == EventType.POINTNEW || eventType == EventType.POINTUPDATE || eventType == EventType.POINTPHOTO
                    || eventType == EventType.POINTREPORT || eventType == EventType.USERPOINTCONFIRM) {
                    // Enable
                    mi.setVisible(true);
                } else {
                    // Disable
                    mi.setVisible(false);
                }
            } else if (mi.getItemId() == R.id.menu_item_view_town) {
                if (eventType == EventType.TOWNNEW || eventType == EventType.TOWNUPDATE || eventType == EventType.TOWNPHOTO
                    || eventType == EventType.TOWNREPORT || eventType == EventType.USERTOWNCONFIRM) {
                    // Enable
                    mi.setVisible(true);
                } else {
                    // Disable
                    mi.setVisible(false);
                }
            } else if (mi.getItemId() == R.id.menu_item_view_track) {
                if (eventType == EventType.TRACKNEW || eventType == EventType.TRACKUPDATE || eventType == EventType.TRACKPHOTO
                    || eventType == EventType.TRACKREPORT || eventType == EventType.USERTRACKCONFIRM) {
                    // Enable
                    mi.setVisible(true);
                } else {
                    // Disable
                    mi.setVisible(false);
                }
            } else if (mi.getItemId() == R.id.menu_item_view_on_map || mi.getItemId() == R.id.menu_item_view_on_elev
                        || mi.getItemId() == R.id.menu_item_view_on_elevprofile) {
                // User joins and updates have no place to show, so map and elevation items are
                // hidden only for them. Crumbs keep these items.
                if (eventType == EventType.USERNEW || eventType == EventType.USERUPDATE) {
                    mi.setVisible(false);
                } else {
                    mi.setVisible(true);
                }
            } else {
                mi.setVisible(true);
            }
        }
    }

    /**
     * Looks up the small icon resource for this ks and vs and renders it at size 17, the same size
     * used for the town and track icons.
     */
    private static Bitmap getSingleIconBitmapSmall(final String ks, final String vs) {
        final Attributes a = Attributes.getInstance();
        final int id = a.getSingleIconResourceSmall(ks, vs);
        return a.getBitmap(id, 17);
    }

    /**
     * Forwards a menu click with the card captured when the menu opened.
     */
    static final class CardMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final LeaderboardAdapter adapter;
        final LeaderboardAdapter.FeedCursorCard feedCursorCard;

        CardMenuItemClickListener( LeaderboardAdapter leaderboardAdapter, LeaderboardAdapter.FeedCursorCard feedCursorCard ) {
            adapter = leaderboardAdapter;
            this.feedCursorCard = feedCursorCard;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            return LeaderboardAdapter.doOnMenuItemClicked(feedCursorCard, item);
        }
    }

    static final class CardMenuDismissListener implements PopupMenu.OnDismissListener {
        final LeaderboardAdapter adapter;
        CardMenuDismissListener( LeaderboardAdapter leaderboardAdapter ) {
            adapter = leaderboardAdapter;
        }

        @Override
        public final void onDismiss(PopupMenu menu) {
            // Clearing this lets the next tap open a fresh menu.
            adapter.mPopupMenu = null;
        }
    }

    /**
     * Long presses open the same menu as taps.
     */
    static final class CardLongClickListener implements View.OnLongClickListener {
        final LeaderboardAdapter adapter;
        CardLongClickListener( LeaderboardAdapter leaderboardAdapter ) {
            adapter = leaderboardAdapter;
        }

        @Override
        public final boolean onLongClick(final View v) {
            LeaderboardAdapter.showCardMenu(adapter, v);
            // Returning false leaves the long press unconsumed, so releasing the finger can also
            // trigger CardClickListener. The mPopupMenu check in showCardMenu keeps that from
            // opening a second menu.
            return false;
        }
    }

    static final class CardClickListener implements View.OnClickListener {
        final LeaderboardAdapter adapter;
        CardClickListener( LeaderboardAdapter leaderboardAdapter ) {
            adapter = leaderboardAdapter;
        }

        @Override
        public final void onClick(final View v) {
            LeaderboardAdapter.showCardMenu(adapter, v);
        }
    }

    /**
     * Negates a case-insensitive comparison, so "b" sorts before "a". Strings equal ignoring case
     * compare as 0 and share one TreeMap key. This is a raw Comparator, so a non-String key throws
     * ClassCastException.
     */
    static final class DescendingIgnoreCaseComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            return - ( ((String) o1).compareToIgnoreCase((String) o2) );
        }
    }

    /**
     * Ascending case-insensitive order, used for point, town and track update fields.
     */
    static final class IgnoreCaseComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            return ( ((String) o1).compareToIgnoreCase((String) o2) );
        }
    }
}
