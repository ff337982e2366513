/*
 * Binds feed rows from a paged cursor into RecyclerView cards and gives each card a popup menu
 * whose choices are posted as EventBus events. The cursor is a FilteredCursorWrapperWCount. Its
 * offset, limit and available count decide whether a loading row sits above or below the cursor
 * rows, so adapter positions shift by one when the header is present. onBindViewHolder reads one
 * row under a lock on the underlying cursor and fills the holder's FeedCursorCard. It builds a
 * bold-name title with an inline icon span and an age footer, then tags the card view with that
 * card. Click and long-click listeners call showCardMenu, which reads the card back from the tag,
 * picks and filters a menu and routes the chosen item through doOnMenuItemClicked, while
 * mPopupMenu keeps one menu open at a time.
 */
package com.taldatra.app.adapters.lists;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.taldatra.app.asynctasks.SaveThanksTask;
import com.taldatra.app.filtering.FilteredCursorWrapper;
import com.taldatra.app.filtering.FilteredCursorWrapperWCount;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.AttributeName;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EventType;
import com.taldatra.app.util.Events.EventCrouton;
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
import com.taldatra.hamp.type.VoteType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public final class FeedAdapter extends BaseRecyclerCursorAdapter {

    /**
     * Filled with the display metrics of the activity passed to the constructor; it is static, so
     * every adapter instance writes into the same object.
     */
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * A single bold span instance, applied to the display name at the start of every title built
     * in onBindViewHolder.
     */
    private static final StyleSpan BOLD_STYLE = new StyleSpan(Typeface.BOLD);
    /**
     * Buffer that Strings.prettyMsecAge fills with the row's age text on each bind; it is static,
     * so its contents hold only until the next bind, which is why onBindViewHolder copies them
     * into the footer at once.
     */
    private static final StringBuilder prettyAgeSB = new StringBuilder();
    /** holds the calling activity, used for menu inflation*/
    static Activity mActivityContext = null;
    /**
     * Non-null while this adapter's popup menu is showing; showCardMenu opens a menu only when it
     * is null and CardMenuDismissListener clears it, so repeated taps never stack menus.
     */
    PopupMenu mPopupMenu = null;

    /**
     * Stores the activity in the static field, so the most recently constructed adapter's activity
     * supplies the popup context in showCardMenu and the resources used while binding.
     */
    public FeedAdapter(Activity activityContext, SimpleRecyclerViewFragment<Cursor> fragment) {
        super(activityContext, fragment);
        mActivityContext = activityContext;
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Shows the overflow menu for the feed card behind the given view.
     */
    static void showCardMenu(FeedAdapter adapter, View view) {
        // The tag is the FeedCursorCard set on mCardView in onBindViewHolder; a view with no such
        // tag yields null and no menu opens.
        FeedCursorCard card = (FeedCursorCard) view.getTag();
        if (card != null && adapter.mPopupMenu == null) {
            adapter.mPopupMenu = new PopupMenu(mActivityContext, view);
            EventType eventtype = card.eventtype;
            long user_id = card.user_id;
            // regular feed card menu, crumb menu, or crumb menu for the user's own crumb
            int menuRes = R.menu.feed_card_menu;
            if (eventtype == EventType.USERCRUMB) {
                menuRes = R.menu.feed_crumb_menu;
                // A crumb is treated as the user's own when its user_id equals the stored "id"
                // preference; with no stored id the default -1 is compared instead.
                if (user_id == SP.getDef().getLong("id", -1L)) {
                    menuRes = R.menu.feed_own_crumb_menu;
                }
            }
            adapter.mPopupMenu.inflate(menuRes);
            // Visibility is set after inflation and before show(), because one menu resource
            // serves many event types and enableDisableMenuItems hides the entries that do not
            // apply to this card.
            enableDisableMenuItems(adapter.mPopupMenu, card);
            Utils.setPopupIconsEnabled(adapter.mPopupMenu);
            adapter.mPopupMenu.setOnMenuItemClickListener(new CardMenuItemClickListener(adapter, card));
            // Clearing mPopupMenu on dismiss is what lets a later tap open a menu again; without
            // this listener the guard above would block every menu after the first.
            adapter.mPopupMenu.setOnDismissListener(new CardMenuDismissListener(adapter));
            adapter.mPopupMenu.show();
        }
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor reports zero rows, so RecyclerView draws nothing instead of
        // reading a dead cursor.
        if (mCursor == null || mCursor.isClosed()) return 0;
        // Example: 50 cursor rows with offset 100, limit 50 and 300 available give a header
        // (offset above zero) and a footer (150 below 300), so the count is 52.
        return mCursor.getCount() + (showLoadingHeader() ? 1 : 0) + (showLoadingFooter() ? 1 : 0);
    }

    private boolean showLoadingHeader() {
        // True when the loaded window does not start at the first available row, meaning earlier
        // rows exist before it.
        return ((FilteredCursorWrapperWCount)mCursor).mInputOffset > 0;
    }

    private boolean showLoadingFooter() {
        // True when the window end, offset plus limit, is below the available count; offset 250,
        // limit 50 and 300 available gives 300 < 300, false, so the last page has no footer.
        return ((FilteredCursorWrapperWCount)mCursor).mInputOffset+((FilteredCursorWrapperWCount)mCursor).mInputLimit <
                ((FilteredCursorWrapperWCount)mCursor).mAvailableCount;
    }

    @Override
    @SuppressWarnings("ResourceType")
    public int getItemViewType(int position) {
        // -2147483647: loading header or footer, -2147483646: feed card
        final boolean showHeader = showLoadingHeader();
        final boolean showFooter = showLoadingFooter();
        // With a header present, adapter position 0 is always the loading row.
        if ((position == 0) && showHeader) {
            return -2147483647;
        } else if (showFooter) {
            // The footer follows every cursor row, so it sits at getCount() with no header and at
            // getCount()+1 when the header takes position 0; with 50 rows and a header it is at
            // 51, the last position counted by getItemCount.
            final int footerAdapterPosition = showHeader ? mCursor.getCount() + 1 : mCursor.getCount();
            if (position == footerAdapterPosition)
                return -2147483647;
        }
        return -2147483646;
    }

    @Override
    public long getItemId(int position) {
        // Loading rows and out-of-range positions all return -1, so they never share an id with a
        // real card.
        if (mCursor == null || mCursor.isClosed()) return -1L;
        if ((position < 0) || (position >= getItemCount())) return -1L;
        if ((showLoadingFooter() && (position == getItemCount()-1)) ||
                (showLoadingHeader() && (position == 0)))
            return -1L;
        // If we have a header loaded, map down
        if (showLoadingHeader())
            position = position - 1;
        long id;
        Cursor c = mCursor;
        if (mCursor instanceof FilteredCursorWrapper)
            c = ((FilteredCursorWrapper)mCursor).getWrappedCursor();
        // The lock is on the wrapped cursor rather than the wrapper, so this read excludes other
        // code that synchronizes on that same underlying cursor; moveToPosition changes shared
        // cursor state, so the move and every read after it must stay inside one block.
        synchronized (c) {
            mCursor.moveToPosition(position);
            EventType eventtype = EventType.findByValue(mCursor.getInt(
                    mCursor.getColumnIndexOrThrow("eventtype")));
            // Crumb rows are identified by their crumb time from the newvalue column instead of
            // _id, with no commit time, using the same three-value hash that findPosition
            // computes.
            if (eventtype == EventType.USERCRUMB) {
                long crumbtime = mCursor.getLong(
                        mCursor.getColumnIndexOrThrow("newvalue"));
                long user_id = mCursor.getLong(
                        mCursor.getColumnIndexOrThrow("user_id"));
                id = getHashCode(crumbtime, eventtype.mValue, user_id);
            } else {
                long _id = mCursor.getLong(
                        mCursor.getColumnIndexOrThrow("_id"));
                long user_id = mCursor.getLong(
                        mCursor.getColumnIndexOrThrow("user_id"));
                long committime = mCursor.getLong(
                        mCursor.getColumnIndexOrThrow("committime"));
                // Other rows mix _id, event type, user and commit time, so two events on the same
                // record by the same user get different ids when their commit times differ.
                id = getHashCode(_id, eventtype.mValue, user_id, committime);
            }
        }
        return id;
    }

    /**
     * Folds each long to an int by XOR of its high and low 32 bits, then mixes from seed 17 with
     * multiplier 37, letting int overflow wrap. Example: _id 1, eventtype 2, user_id 3 gives
     * 17*37+1 = 630, 630*37+2 = 23312, 23312*37+3 = 862547. Distinct inputs can collide because
     * the result is only 32 bits.
     */
    public static int getHashCode(long _id, int eventtype, long user_id) {
        int result = 17;
        result = 37 * result + (int)(_id ^ (_id >>> 32));
        result = 37 * result + eventtype;
        result = 37 * result + (int)(user_id ^ (user_id >>> 32));
        return result;
    }

    /**
     * Same mix as the three-value form with the commit time folded in last; for _id 1, eventtype
     * 2, user_id 3 and committime 0 the result is 862547*37+0 = 31914239, so it differs from the
     * crumb-style hash of the same values.
     */
    public static int getHashCode(long _id, int eventtype, long user_id, long committime) {
        int result = 17;
        result = 37 * result + (int)(_id ^ (_id >>> 32));
        result = 37 * result + eventtype;
        result = 37 * result + (int)(user_id ^ (user_id >>> 32));
        result = 37 * result + (int)(committime ^ (committime >>> 32));
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two view type values come from getItemViewType; a feed card gets both click
        // listeners, while a loading row gets none.
        if (viewType == -2147483646) {
            // Inflate the custom layout
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_list_card, parent, false);
            // Long-click returns false, so Android can also deliver a click when the finger lifts;
            // the mPopupMenu check in showCardMenu keeps that second call from opening another
            // menu.
            v.setOnLongClickListener(new CardLongClickListener(this));
            v.setOnClickListener(new CardClickListener(this));

            return new FeedCardViewHolder(v);
        } else if (viewType == -2147483647) {
            // loading header or footer
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_list_loading, parent, false);
            // Loading rows also use FeedCardViewHolder, so onBindViewHolder can cast every holder
            // to one type.
            return new FeedCardViewHolder(v);
        }
        // Reached only for a view type that getItemViewType never returns.
        throw new IllegalStateException();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolders_, int position) {
        // Same guards as getItemId, so a bind that arrives after the cursor closes or for a stale
        // position does nothing.
        if (mCursor == null || mCursor.isClosed()) return;
        if ((position < 0) || (position >= getItemCount())) return;
        final FeedCardViewHolder viewHolder = (FeedCardViewHolder)viewHolders_;
        // tag the top-level view with the view type
        viewHolder.itemView.setTag(R.id.ListViewType, viewHolder.getItemViewType());
        // Loading rows show only their layout; returning before the header shift keeps them from
        // reading the cursor.
        if (viewHolder.getItemViewType() == -2147483647) {
            return;
        }
        // If we have a header loaded, map down
        if (showLoadingHeader())
            position = position - 1;

        Cursor c = mCursor;
        if (mCursor instanceof FilteredCursorWrapper)
            c = ((FilteredCursorWrapper)mCursor).getWrappedCursor();
        synchronized (c) {
            // position is now a cursor row index, one lower than the adapter position when a
            // header is shown.
            mCursor.moveToPosition(position);
            // get the data we need from the cursor
            final FeedCursorCard feedCursorCard = viewHolder.mFeedCursorCard;
            feedCursorCard.eventtype = EventType.findByValue(mCursor.getInt(
                    mCursor.getColumnIndexOrThrow("eventtype")));
            feedCursorCard.user_id = mCursor.getLong(
                    mCursor.getColumnIndexOrThrow("user_id"));
            feedCursorCard.point_id = mCursor.getLong(
                    mCursor.getColumnIndexOrThrow("point_id"));
            feedCursorCard.resource_id = mCursor.getLong(
                    mCursor.getColumnIndexOrThrow("resource_id"));
            feedCursorCard.late6 = mCursor.getInt(
                    mCursor.getColumnIndexOrThrow("late6"));
            feedCursorCard.lone6 = mCursor.getInt(
                    mCursor.getColumnIndexOrThrow("lone6"));
            feedCursorCard.title = mCursor.getString(
                    mCursor.getColumnIndexOrThrow("recordname"));
            feedCursorCard.mainmiles = MileageFormatter.getInstance().toString(mCursor, "Trail");
            feedCursorCard.ks = mCursor.getString(
                    mCursor.getColumnIndexOrThrow("ks"));
            feedCursorCard.vs = mCursor.getString(
                    mCursor.getColumnIndexOrThrow("vs"));
            feedCursorCard.displayname = mCursor.getString(
                    mCursor.getColumnIndexOrThrow("displayname"));
            String ks = feedCursorCard.ks;
            String vs = feedCursorCard.vs;
            EventType eventtype = EventType.findByValue(mCursor.getInt(
                    mCursor.getColumnIndexOrThrow("eventtype")));
            // tm falls back to committime when the tm column is SQL NULL or holds 0.
            long tm = 0;
            if (!mCursor.isNull(mCursor.getColumnIndexOrThrow("tm")))
                tm = mCursor.getLong(mCursor.getColumnIndexOrThrow("tm"));
            if (tm == 0) {
                tm = mCursor.getLong(mCursor.getColumnIndexOrThrow("committime"));
            }

            // The age is now minus tm, with the not_uploaded text handed to prettyMsecAge; the
            // formatted result lands in the shared prettyAgeSB.
            Strings.prettyMsecAge(prettyAgeSB, System.currentTimeMillis() - tm, mActivityContext.getResources().getString(R.string.not_uploaded));
            // Event types with no case in this switch leave the footer icon at 0.
            int footerDrawable = 0;
            switch (eventtype) {
                case USERCRUMB:
                    footerDrawable = R.drawable.ic_feed_crumb;
                    break;
                case USERNEW:
                    footerDrawable = R.drawable.ic_feed_user_new;
                    break;
                case USERUPDATE:
                    footerDrawable = R.drawable.ic_feed_user_update;
                    break;
                case USERPOINTCONFIRM:
                case USERTOWNCONFIRM:
                case USERTRACKCONFIRM:
                    footerDrawable = R.drawable.ic_feed_confirm;
                    break;
                case POINTNEW:
                case TOWNNEW:
                    footerDrawable = R.drawable.ic_feed_new;
                    break;
                case TRACKNEW:
                    footerDrawable = R.drawable.ic_tracks;
                    break;
                case POINTUPDATE:
                case TOWNUPDATE:
                case TRACKUPDATE:
                    footerDrawable = R.drawable.ic_feed_update;
                    break;
                case POINTREPORT:
                case TOWNREPORT:
                case TRACKREPORT:
                    footerDrawable = R.drawable.ic_feed_report;
                    break;
                case POINTPHOTO:
                case TOWNPHOTO:
                case TRACKPHOTO:
                    footerDrawable = R.drawable.ic_feed_photo;
                    break;
            }
            feedCursorCard.footerIcon = footerDrawable;
            // Copies the age into a new builder behind two spaces, so later binds that rewrite
            // prettyAgeSB leave this card's footer unchanged.
            feedCursorCard.footer = new StringBuilder().append("  " + prettyAgeSB);

            // only show location if they want to
            if (!mCursor.isNull(mCursor.getColumnIndexOrThrow("late6")) &&
                    !mCursor.isNull(mCursor.getColumnIndexOrThrow("lone6")) &&
                    eventtype != EventType.USERCRUMB &&
                    SP.getDef().getBoolean("SHOW_LOCATION_FOOTER_ON_FEED", true)) {
                // Added only when both coordinate columns are non-null, the row is not a crumb and
                // the SHOW_LOCATION_FOOTER_ON_FEED preference is on (default true); crumb titles
                // carry their location instead.
                feedCursorCard.footer.append(" at " + MileageFormatter.getInstance().toString(mCursor, "Trail"));
            }
            // create the title
            SpannableStringBuilder sb = new SpannableStringBuilder();
            String displayname = mCursor.getString(mCursor.getColumnIndexOrThrow("displayname"));
            sb.append(TextUtils.isEmpty(displayname) ? "" : displayname);
            // SPAN_INCLUSIVE_EXCLUSIVE keeps the bold on the name alone; text appended after it
            // stays plain.
            sb.setSpan(BOLD_STYLE, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            String rn = mCursor.getString(mCursor.getColumnIndexOrThrow("recordname"));
            rn = TextUtils.isEmpty(rn) ? "" : rn;
            // Both columns hold several values joined by Constants.RECORD_SEPARATOR_STRING; the
            // update branches below split them into lists paired by index.
            String attributenames = mCursor.getString(mCursor.getColumnIndexOrThrow("attributename"));
            String oldvalues = mCursor.getString(mCursor.getColumnIndexOrThrow("oldvalue"));
            if (eventtype == EventType.USERNEW) {
                sb.append(" joined TaldaTra");
            } else if (eventtype == EventType.USERUPDATE) {
                // Descending case-insensitive order decides the order in which changed profile
                // attributes are listed, and keys that differ only in case become one entry.
                SortedMap<String, String> map = new TreeMap<>(new DescendingIgnoreCaseComparator());
                List<String> attributesChanged = new ArrayList<>();
                if (attributenames != null) {
                    for (String name : Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().splitToList(attributenames)) {
                        // Each piece must parse as an integer AttributeName value; any other text
                        // makes Integer.parseInt throw NumberFormatException.
                        AttributeName attr = AttributeName.findByValue(Integer.parseInt(name));
                        attributesChanged.add(attr.toString());
                    }
                }
                List<String> oldValuesChanged = new ArrayList<>();
                if (oldvalues != null) {
                    for (String name : Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().splitToList(oldvalues))
                        oldValuesChanged.add(name);
                }
                // Pairs only up to the shorter list, so extra names or values are dropped.
                int s = Math.min(attributesChanged.size(), oldValuesChanged.size());
                for (int c1 = 0; c1 < s; c1++) {
                    // The first occurrence of an attribute wins; a later duplicate replaces it
                    // only when its old value is null.
                    if (!map.containsKey(attributesChanged.get(c1)))
                        map.put(attributesChanged.get(c1), oldValuesChanged.get(c1));
                    // figure out if we added attribute and override the map - join words
                    else if (oldValuesChanged.get(c1) == null)
                        map.put(attributesChanged.get(c1), oldValuesChanged.get(c1));
                }
                String gender = mCursor.getString(
                        mCursor.getColumnIndexOrThrow("gender"));
                // The pronoun comes from the gender column; exactly "male" or "female" select one,
                // and anything else, null included, gives "his/her".
                String genderPro = "his/her";
                if (TextUtils.equals(gender, "male"))
                    genderPro = "his";
                else if (TextUtils.equals(gender, "female"))
                    genderPro = "her";
                String updateString = " changed " + genderPro + " ";

                int count = 0;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Only the name attribute shows its previous value, in the form "(from old)".
                    if ("name".equalsIgnoreCase(entry.getKey()))
                        updateString += entry.getKey() + " (from " + entry.getValue() + ")";
                    else
                        updateString += entry.getKey();
                    // Entries before the last two get ", ", the second-to-last gets " and ", and
                    // the last gets nothing; keys X, Y, Z give "X, Y and Z", and two keys give "X
                    // and Y".
                    if (count < (map.size() - 2)) {
                        updateString += ", ";
                    } else if (count < (map.size() - 1))
                        updateString += " and ";
                    count++;
                }

                sb.append(updateString);
            } else if (eventtype == EventType.USERCRUMB) {
                sb.append(" was at " +
                        MileageFormatter.getInstance().toString(mCursor, "Trail"));
            } else if (eventtype == EventType.POINTNEW || eventtype == EventType.TOWNNEW || eventtype == EventType.TRACKNEW) {
                // New point rows get the icon chosen from the row's ks and vs, while towns and
                // tracks use fixed drawables.
                Bitmap single;
                if (eventtype == EventType.POINTNEW)
                    single = getSingleIconBitmapSmall(ks, vs);
                else if (eventtype == EventType.TOWNNEW) {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_towns, Gravity.CENTER);
                } else {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_tracks, Gravity.CENTER);
                }
                // length is taken right after the "*" is appended, so it indexes that character;
                // the ImageSpan set below draws the icon over it, and the record name follows
                // after a space.
                sb.append(" created new *");
                int length = sb.length() - 1;
                sb.append(" " + rn);

                ImageSpan placeholder = new ImageSpan(mActivityContext, single, ImageSpan.ALIGN_BOTTOM);
                // The span covers exactly the one placeholder character.
                sb.setSpan(placeholder, length, length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (eventtype == EventType.POINTPHOTO || eventtype == EventType.TOWNPHOTO || eventtype == EventType.TRACKPHOTO) {
                Bitmap single = null;
                if (eventtype == EventType.POINTPHOTO)
                    single = getSingleIconBitmapSmall(ks, vs);
                else if (eventtype == EventType.TOWNPHOTO) {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_towns, Gravity.CENTER);
                } else {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_tracks, Gravity.CENTER);
                }
                int count = mCursor.getInt(
                        mCursor.getColumnIndexOrThrow("eventcount"));
                // An eventcount of 0 or 1 reads "added a photo of", and 3 reads "added 3 photos
                // of".
                if (count <= 1)
                    sb.append(" added a photo of *");
                else
                    sb.append(" added " + count + " photos of *");
                int length = sb.length() - 1;
                ImageSpan placeholder = new ImageSpan(mActivityContext, single, ImageSpan.ALIGN_BOTTOM);
                sb.append(" " + rn);
                // The span can be set after the record name is appended because length was
                // captured first, and appending at the end does not move earlier indexes.
                sb.setSpan(placeholder, length, length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (eventtype == EventType.POINTREPORT || eventtype == EventType.TOWNREPORT || eventtype == EventType.TRACKREPORT) {
                Bitmap single = null;
                if (eventtype == EventType.POINTREPORT)
                    single = getSingleIconBitmapSmall(ks, vs);
                else if (eventtype == EventType.TOWNREPORT) {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_towns, Gravity.CENTER);
                } else {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_tracks, Gravity.CENTER);
                }
                sb.append(" reported on *");
                int length = sb.length() - 1;
                ImageSpan placeholder = new ImageSpan(mActivityContext, single, ImageSpan.ALIGN_BOTTOM);
                sb.append(" " + rn);
                sb.setSpan(placeholder, length, length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (eventtype == EventType.POINTUPDATE || eventtype == EventType.TOWNUPDATE || eventtype == EventType.TRACKUPDATE) {
                Bitmap single = null;
                if (eventtype == EventType.POINTUPDATE)
                    single = getSingleIconBitmapSmall(ks, vs);
                else if (eventtype == EventType.TOWNUPDATE) {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_towns, Gravity.CENTER);
                } else {
                    single = Attributes.getInstance().getBitmap(R.drawable.ic_tracks, Gravity.CENTER);
                }
                String updateString = "";
                // Unlike the profile update, record update keys are listed in ascending
                // case-insensitive order.
                SortedMap<String, String> map = new TreeMap<>(new IgnoreCaseComparator());
                List<String> attributesChanged = new ArrayList<>();
                if (!TextUtils.isEmpty(attributenames)) {
                    for (String name : Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().splitToList(attributenames)) {
                        AttributeName attr = AttributeName.findByValue(Integer.parseInt(name));
                        attributesChanged.add(attr.toString());
                    }
                } else {
                    // An empty column becomes one blank entry, and the old values get the same
                    // below, so two empty columns still pass the equal-size check.
                    attributesChanged.add("");
                }
                List<String> oldValuesChanged = new ArrayList<>();
                if (!TextUtils.isEmpty(oldvalues)) {
                    for (String name : Splitter.on(Constants.RECORD_SEPARATOR_STRING).trimResults().splitToList(oldvalues))
                        oldValuesChanged.add(name);
                } else {
                    oldValuesChanged.add("");
                }
                // Names and values are paired only when both lists are the same length; otherwise
                // the map stays empty and no attribute is listed.
                if (attributesChanged.size() == oldValuesChanged.size()) {
                    int s = attributesChanged.size();
                    for (int c1 = 0; c1 < s; c1++) {
                        if (!map.containsKey(attributesChanged.get(c1))) {
                            // Description and coordinate changes are given the non-empty value
                            // "dummyoldvalue", so they always count as updated, never as added.
                            if (AttributeName.POINT_DESCRIPTION.toString().equals(attributesChanged.get(c1)) ||
                                    AttributeName.POINT_COORDINATES.toString().equals(attributesChanged.get(c1)))
                                map.put(attributesChanged.get(c1), "dummyoldvalue");
                            else
                                map.put(attributesChanged.get(c1), oldValuesChanged.get(c1));
                        } else {
                            // figure out if we added attribute and override the map - join words
                            if (oldValuesChanged.get(c1) == null)
                                map.put(attributesChanged.get(c1), oldValuesChanged.get(c1));
                        }
                    }
                }
                // An empty old value marks an attribute as added and a non-empty one as updated;
                // these two counts drive all the wording below.
                int empty = 0;
                int filled = 0;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue()))
                        empty++;
                    else
                        filled++;
                }
                String addedString = "";
                if (empty > 0) {
                    // first is the earliest added attribute in key order; only it receives the
                    // article and is lowercased, while later keys are appended as they stand.
                    String first = "";
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (TextUtils.isEmpty(entry.getValue())) {
                            first = entry.getKey();
                            break;
                        }
                    }
                    // Hours and coordinates take no article, names starting with a vowel take "an
                    // ", and all others take "a ".
                    String a = "a ";
                    if (first.equalsIgnoreCase(AttributeName.POINT_HOURS.toString()) ||
                            first.equalsIgnoreCase(AttributeName.POINT_COORDINATES.toString()))
                        a = "";
                    else if (first.toLowerCase().startsWith("a") || first.toLowerCase().startsWith("e") ||
                            first.toLowerCase().startsWith("i") || first.toLowerCase().startsWith("o") ||
                            first.toLowerCase().startsWith("u"))
                        a = "an ";
                    else
                        a = "a ";
                    addedString = " added " + a + first.toLowerCase();
                    // count starts at 1 because first is already written. Added keys P, Q, R give
                    // " added a p", then Q with count 1 < 2 adds ", Q", then R with count 2 adds "
                    // and R", for " added a p, Q and R".
                    int count = 1;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (TextUtils.isEmpty(entry.getValue()) && !entry.getKey().equals(first)) {
                            if (count < (empty - 1)) {
                                addedString += ", " + entry.getKey();
                                count++;
                                continue;
                            } else
                                addedString += " and " + entry.getKey();
                            count++;
                        }
                    }
                }
                if (filled > 0) {
                    // Joins the two parts: ", and updated the " after two or more added, " and
                    // updated the " after one, and " updated the " when nothing was added.
                    if (empty >= 2)
                        addedString += ", and updated the ";
                    else if (empty > 0)
                        addedString += " and updated the ";
                    else
                        addedString += " updated the ";
                    int count = 0;
                    // Updated keys are joined like the profile-update list: ", " between early
                    // entries and " and " before the last.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            addedString += entry.getKey();
                            if (count < (filled - 2)) {
                                addedString += ", ";
                            } else if (count < (filled - 1))
                                addedString += " and ";
                            count++;
                        }
                    }
                }

                // The phrase ends in " for *", where "*" is the icon placeholder and the record
                // name follows.
                updateString = addedString + " for *";

                sb.append(updateString);
                int length = sb.length() - 1;
                sb.append(" " + rn);
                ImageSpan placeholder = new ImageSpan(mActivityContext, single, ImageSpan.ALIGN_BOTTOM);
                sb.setSpan(placeholder, length, length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (eventtype == EventType.USERPOINTCONFIRM || eventtype == EventType.USERTOWNCONFIRM ||
                    eventtype == EventType.USERTRACKCONFIRM) {
                // Confirm events choose their icon by the same rules as the other record events.
                Bitmap confirmationIcon = null;
                if (eventtype == EventType.USERPOINTCONFIRM)
                    confirmationIcon = getSingleIconBitmapSmall(ks, vs);
                else if (eventtype == EventType.USERTOWNCONFIRM)
                    confirmationIcon = Attributes.getInstance().getBitmap(R.drawable.ic_towns, Gravity.CENTER);
                else if (eventtype == EventType.USERTRACKCONFIRM)
                    confirmationIcon = Attributes.getInstance().getBitmap(R.drawable.ic_tracks, Gravity.CENTER);
                sb.append(" confirmed a report on *");
                int length = sb.length() - 1;
                sb.append(" " + rn);
                ImageSpan placeholder = new ImageSpan(mActivityContext, confirmationIcon, ImageSpan.ALIGN_BOTTOM);
                sb.setSpan(placeholder, length, length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            feedCursorCard.text = sb;

            TextView titleView = ((FeedCardViewHolder) viewHolder).mTitleView;
            TextView footerView = ((FeedCardViewHolder) viewHolder).mFooterView;
            titleView.setText(feedCursorCard.text);
            footerView.setText(feedCursorCard.footer);
            // footerIcon holds the drawable resource id chosen by the switch above.
            Drawable d = footerView.getContext().getResources().getDrawable(feedCursorCard.footerIcon);
            float scale = footerView.getContext().getResources().getDisplayMetrics().density;
            // Converts 17 density-independent pixels to pixels; at density 2.0 the icon is 34 by
            // 34.
            int size = (int) (scale * 17); // pixels
            d.setBounds(0, 0, size, size);
            // setCompoundDrawables uses the bounds set just above, not the drawable's intrinsic
            // size.
            footerView.setCompoundDrawables(d, null, null, null);

            ImageView thumbnailView = viewHolder.mThumbnailView;
            // The thumbnail is loaded by the card's user id, not by the record.
            viewHolder.mFeedThumbnail.loadImage(thumbnailView, feedCursorCard.user_id);
            ((FeedCardViewHolder) viewHolder).mCardView.setTag(feedCursorCard);
        }
    }


    /**
     * Routes a chosen popup item to its action using ids, names, coordinates and key/value strings
     * from the card. It always returns true, so every click counts as handled, including item ids
     * with no branch here.
     */
    static boolean doOnMenuItemClicked(FeedCursorCard cardInfo, MenuItem item) {
        if (item.getItemId() == R.id.menu_item_thank_contributor) {
            // The confirmation shows at once, while SaveThanksTask, carrying a helpful vote for
            // this contributor and point stamped with the current time, runs on the
            // USERINPUT_DB_WRITER thread group.
            EventBus.getDefault().post(new EventCrouton("Thanks! We'll let " + cardInfo.displayname + " know!", Style.CONFIRM));
            SaveThanksTask task = new SaveThanksTask(VoteType.VOTE_HELPFUL, cardInfo.user_id,
                    cardInfo.point_id, System.currentTimeMillis());
            task.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
        }
        // View the photo
        else if (item.getItemId() == R.id.menu_item_view_photo) {
            EventType eventtype = cardInfo.eventtype;
            DetailTypeEnum dt = null;
            // Only the three photo event types map to a detail type, and any other throws
            // IllegalStateException; enableDisableMenuItems shows this item only for POINTPHOTO
            // cards.
            if (eventtype == EventType.POINTPHOTO)
                dt = DetailTypeEnum.POINT;
            else if (eventtype == EventType.TOWNPHOTO)
                dt = DetailTypeEnum.TOWN;
            else if (eventtype == EventType.TRACKPHOTO)
                dt = DetailTypeEnum.TRACK;
            else
                throw new IllegalStateException("");
            // Detail id, version 0 and type go into preferences with apply(), which updates memory
            // at once and writes to disk in the background, before the reload and show events are
            // posted.
            SP.getDef().edit().putLong("DETAIL_ID", cardInfo.resource_id)
                    .putLong("DETAIL_VERSION", 0)
                    .putInt("DETAIL_TYPE", dt).apply();
            EventBus.getDefault().post(
                    new EventDetailReload(dt,
                            EventDetailReload.Type.REGULAR,
                            cardInfo.title, cardInfo.ks, cardInfo.vs, cardInfo.point_id,
                            Optional.<Long>absent(), Optional.of(true), false, false));
            EventBus.getDefault().post(
                    new EventShowFragment(EventShowFragment.Type.REGULAR,
                            13, Optional.<Long>absent(),
                            Optional.<Long>absent(), Optional.of(0)));
        }
        // View the contributor - user detail
        else if (item.getItemId() == R.id.menu_item_view_contributor) {
            EventBus.getDefault().post(
                    new EventDetailUserReloadUser(cardInfo.user_id,cardInfo.displayname,
                            Optional.of(cardInfo.late6), Optional.of(cardInfo.lone6)));
        }
        // View the contributor - point detail
        else if (item.getItemId() == R.id.menu_item_view_point) {
            EventBus.getDefault().post(
                    new EventDetailReload(DetailTypeEnum.POINT,
                            EventDetailReload.Type.REGULAR,
                            cardInfo.title, null,
                            Optional.of(cardInfo.late6), Optional.of(cardInfo.lone6),
                            cardInfo.mainmiles, cardInfo.ks, cardInfo.vs, null,
                            cardInfo.point_id, Optional.<Long>absent(),
                            Optional.of(true)));
        }
        // View the contributor - town detail
        else if (item.getItemId() == R.id.menu_item_view_town) {
            EventBus.getDefault().post(
                    new EventDetailReload(DetailTypeEnum.TOWN,
                            EventDetailReload.Type.REGULAR,
                            cardInfo.title, cardInfo.ks, cardInfo.vs,
                            cardInfo.point_id, Optional.<Long>absent(),
                            Optional.of(true), true, true));
        }
        // View the contributor - track detail
        else if (item.getItemId() == R.id.menu_item_view_track) {
            EventBus.getDefault().post(
                    new EventDetailReload(DetailTypeEnum.TRACK,
                            EventDetailReload.Type.REGULAR,
                            cardInfo.title, cardInfo.ks, cardInfo.vs,
                            cardInfo.point_id, Optional.<Long>absent(),
                            Optional.of(true), true, true));
        }
        // Scroll the list to the item
        else if (item.getItemId() == R.id.menu_item_view_on_map) {
            // This item posts EventScrollListAndShow for the card's point_id.
            EventBus.getDefault().post(
                    new EventScrollListAndShow(cardInfo.point_id, Optional.<Long>absent()));
        }
        // Show on the map
        else if (item.getItemId() == R.id.menu_item_view_on_elev) {
            // postSticky makes EventBus keep the event and hand it to subscribers that register
            // later. The detail type follows the event family, and user and crumb events match no
            // branch and post nothing.
            if (cardInfo.eventtype == EventType.TRACKNEW ||
                    cardInfo.eventtype == EventType.TRACKPHOTO ||
                    cardInfo.eventtype == EventType.TRACKREPORT ||
                    cardInfo.eventtype == EventType.TRACKUPDATE)
                EventBus.getDefault().postSticky(
                        new EventShowOnMap(EventShowOnMap.Type.REGULAR,
                                cardInfo.late6, cardInfo.lone6, cardInfo.point_id,
                                Optional.<Long>absent(), DetailTypeEnum.TRACK));
            else if (cardInfo.eventtype == EventType.POINTNEW ||
                    cardInfo.eventtype == EventType.POINTPHOTO ||
                    cardInfo.eventtype == EventType.POINTREPORT ||
                    cardInfo.eventtype == EventType.POINTUPDATE) {
                EventBus.getDefault().postSticky(
                        new EventShowOnMap(EventShowOnMap.Type.REGULAR,
                                cardInfo.late6, cardInfo.lone6, cardInfo.point_id,
                                Optional.<Long>absent(), DetailTypeEnum.POINT));
            } else if (cardInfo.eventtype == EventType.TOWNNEW ||
                    cardInfo.eventtype == EventType.TOWNPHOTO ||
                    cardInfo.eventtype == EventType.TOWNREPORT ||
                    cardInfo.eventtype == EventType.TOWNUPDATE)
                EventBus.getDefault().postSticky(
                        new EventShowOnMap(EventShowOnMap.Type.REGULAR,
                                cardInfo.late6, cardInfo.lone6, cardInfo.point_id,
                                Optional.<Long>absent(), DetailTypeEnum.TOWN));
        }
        // View on elev profile
        else if (item.getItemId() == R.id.menu_item_view_on_elevprofile) {
            // Also sticky, carrying only the point id.
            EventBus.getDefault().postSticky(new EventShowOnElevProfile(
                    cardInfo.point_id, Optional.<Long>absent()));
        }
        return true;
    }

    /**
     * Walks every item of the inflated menu and sets visibility by event type; items with ids not
     * named here are always made visible.
     */
    static void enableDisableMenuItems(PopupMenu popupMenu, FeedCursorCard cardInfo) {
        EventType eventtype = cardInfo.eventtype;
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            if (item.getItemId() == R.id.menu_item_thank_contributor) {
                // User events and crumbs hide the thank item, while other cards show it titled
                // with the contributor's display name.
                if (eventtype == EventType.USERNEW ||
                        eventtype == EventType.USERUPDATE ||
                        eventtype == EventType.USERCRUMB)
                    item.setVisible(false);
                else {
                    item.setVisible(true);
                    item.setTitle("Thank " + cardInfo.displayname + "!");
                }
            } else if (item.getItemId() == R.id.menu_item_view_photo) {
                // Only POINTPHOTO cards show the photo item, although doOnMenuItemClicked also
                // maps town and track photo events.
                if (eventtype == EventType.POINTPHOTO)
                    item.setVisible(true);
                else
                    item.setVisible(false);
            } else if (item.getItemId() == R.id.menu_item_view_point) {
                if (eventtype == EventType.POINTNEW ||
                        eventtype == EventType.POINTUPDATE ||
                        eventtype == EventType.POINTPHOTO ||
                        eventtype == EventType.POINTREPORT ||
                        eventtype == EventType.USERPOINTCONFIRM)
                    item.setVisible(true);
                else
                    item.setVisible(false);
            } else if (item.getItemId() == R.id.menu_item_view_town) {
                if (eventtype == EventType.TOWNNEW ||
                        eventtype == EventType.TOWNUPDATE ||
                        eventtype == EventType.TOWNPHOTO ||
                        eventtype == EventType.TOWNREPORT ||
                        eventtype == EventType.USERTOWNCONFIRM)
                    item.setVisible(true);
                else
                    item.setVisible(false);
            } else if (item.getItemId() == R.id.menu_item_view_track) {
                if (eventtype == EventType.TRACKNEW ||
                        eventtype == EventType.TRACKUPDATE ||
                        eventtype == EventType.TRACKPHOTO ||
                        eventtype == EventType.TRACKREPORT ||
                        eventtype == EventType.USERTRACKCONFIRM)
                    item.setVisible(true);
                else
                    item.setVisible(false);
            } else if (item.getItemId() == R.id.menu_item_view_on_map ||
                    item.getItemId() == R.id.menu_item_view_on_elev ||
                    item.getItemId() == R.id.menu_item_view_on_elevprofile) {
                // Map, elevation and elevation-profile items are hidden only for USERNEW and
                // USERUPDATE, so crumbs and record events keep them.
                if (eventtype == EventType.USERNEW ||
                        eventtype == EventType.USERUPDATE)
                    item.setVisible(false);
                else
                    item.setVisible(true);
            } else
                item.setVisible(true);
        }
    }

    /**
     * Looks up the small icon resource for the key/value pair and renders it centered as a bitmap
     * for a title ImageSpan.
     */
    private static Bitmap getSingleIconBitmapSmall(String ks, String vs) {
        int id = Attributes.getInstance().getSingleIconResourceSmall(ks, vs);
        return Attributes.getInstance().getBitmap(id, Gravity.CENTER);
    }

    /**
     * Given provided _id, eventtype and user_id, return the list position.
     */
    public final Optional<Integer> findPosition(long _id, int eventtype, long user_id) {
        if (mCursor == null || mCursor.isClosed()) return Optional.absent();
        int hashcode = getHashCode(_id, eventtype, user_id);
        for (int c = 0; c < mCursor.getCount(); c++) {
            if ((int)getItemId(c) == hashcode) {
                return Optional.of(c);
            }
        }
        return Optional.absent();
    }

    /**
     * Values of one bound row, shared by the view holder, the card view's tag and the menu
     * listeners, which read them after binding.
     */
    static final class FeedCursorCard {
        EventType eventtype;
        long user_id;
        long point_id;
        long resource_id;
        /**
         * Coordinates read as ints straight from the late6 and lone6 columns and passed unchanged
         * to map and detail events.
         */
        int late6;
        int lone6;
        String ks;
        String vs;
        CharSequence title;
        /**
         * Include "at X.Y"
         */
        StringBuilder footer;
        /**
         * Drawable resource id for the footer's leading icon; 0 when the event type has no case in
         * the bind switch.
         */
        int footerIcon;
        String displayname;
        /**
         * The finished title, with the bold name and any icon span.
         */
        SpannableStringBuilder text;
        /**
         * Formatted mileage text, passed along in the point detail event.
         */
        CharSequence mainmiles;
    }

    /**
     * Looks up the card's child views once at creation so binds skip the lookups; each holder also
     * creates its own FeedCursorCard and FeedThumbnail and reuses them on every bind.
     */
    public static final class FeedCardViewHolder extends RecyclerView.ViewHolder {

        final TextView mTitleView;
        final TextView mFooterView;
        final ImageView mThumbnailView;
        final CardView mCardView;
        final FeedCursorCard mFeedCursorCard;
        final FeedThumbnail mFeedThumbnail;

        public FeedCardViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.card_view);
            mTitleView = (TextView) v.findViewById(R.id.title_text_view);
            mFooterView = (TextView) v.findViewById(R.id.footer_text_view);
            mThumbnailView = (ImageView) v.findViewById(R.id.thumbnail_view);
            mFeedCursorCard = new FeedCursorCard();
            mFeedThumbnail = new FeedThumbnail();
        }
    }

    /**
     * Holds the card that was tagged when the menu opened and forwards each menu click to
     * doOnMenuItemClicked.
     */
    static final class CardMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final FeedAdapter adapter;
        final FeedAdapter.FeedCursorCard feedCursorCard;

        CardMenuItemClickListener( FeedAdapter feedAdapter, FeedAdapter.FeedCursorCard feedCursorCard ) {
            adapter = feedAdapter;
            this.feedCursorCard = feedCursorCard;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            return FeedAdapter.doOnMenuItemClicked(feedCursorCard, item);
        }
    }

    /**
     * Clearing the adapter's open-menu field on dismiss lets showCardMenu open another menu.
     */
    static final class CardMenuDismissListener implements PopupMenu.OnDismissListener {
        final FeedAdapter adapter;
        CardMenuDismissListener( FeedAdapter feedAdapter ) {
            adapter = feedAdapter;
        }

        @Override
        public final void onDismiss(PopupMenu menu) {
            adapter.mPopupMenu = null;
        }
    }

    static final class CardLongClickListener implements View.OnLongClickListener {
        final FeedAdapter adapter;
        CardLongClickListener( FeedAdapter feedAdapter ) {
            adapter = feedAdapter;
        }

        @Override
        public final boolean onLongClick(final View v) {
            FeedAdapter.showCardMenu(adapter, v);
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    static final class CardClickListener implements View.OnClickListener {
        final FeedAdapter adapter;
        CardClickListener( FeedAdapter feedAdapter ) {
            adapter = feedAdapter;
        }

        @Override
        public final void onClick(final View v) {
            FeedAdapter.showCardMenu(adapter, v);
        }
    }

    /**
     * A raw Comparator that casts both arguments to String, so a non-String key throws
     * ClassCastException; negating compareToIgnoreCase sorts "b" before "a".
     */
    static final class DescendingIgnoreCaseComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            return - ( ((String) o1).compareToIgnoreCase((String) o2) );
        }
    }

    /**
     * The ascending version, used for record-update titles; keys equal when case is ignored share
     * one TreeMap entry.
     */
    static final class IgnoreCaseComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            return ( ((String) o1).compareToIgnoreCase((String) o2) );
        }
    }
}
