/*
 * Binds cursor rows, each either a track or a user according to the datasetType column, to
 * cardslib card views in a RecyclerView. For every position, onBindViewHolder moves the shared
 * cursor under a lock and copies columns into a new TracksCursorCard and TracksCursorHeader. It
 * attaches click, long-click and header menu listeners that post EventBus events, then hands the
 * card to the holder's CardViewNative. The header's setupInnerViewElements later lays out the text
 * stored in it. Map and detail actions from both menus go through doOnMenuItemClicked.
 */
package com.taldatra.app.adapters.lists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.adapters.CardWithThumbnail;
import com.taldatra.app.filtering.FilteredCursorWrapper;
import com.taldatra.app.mileagecalc.DistanceUtils;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.MyThumbnail;
import com.taldatra.hamp.type.Datatype;

import com.taldatra.app.R;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public final class TracksAdapter extends BaseRecyclerCursorAdapter {

    /**
     * Holds the card view found in list_card_layout. The recycle flag tells that view whether it
     * has been bound before.
     */
    public static final class TracksCardViewHolder extends RecyclerView.ViewHolder {
        final CardViewNative mCardViewNative;
        /**
         * This is false until the first bind. onBindViewHolder passes the old value to setRecycle
         * and then sets it to true.
         */
        boolean recycle = false;

        public TracksCardViewHolder(final View v) {
            super(v);
            mCardViewNative = (CardViewNative) v.findViewById(R.id.list_cardId);
        }
    }

    /**
     * Carries the row data that the click and menu handlers need after the cursor has moved on:
     * the type, the four bound values, and the track id and version.
     */
    public static final class TracksCursorCard extends CardWithThumbnail {
        Datatype datasetType;
        /**
         * These four are copied straight from the swlate6, swlone6, nelate6 and nelone6 columns.
         * doOnMenuItemClicked passes them to EventShowOnMap in that order.
         */
        int swlate6;
        int swlone6;
        int nelate6;
        int nelone6;
        long trackId;
        long trackVersion;

        public TracksCursorCard(@NonNull final Context context) {
            super(context);
        }

        /**
         * The body is left empty, so the card adds no inner content of its own beyond its header
         * and thumbnail.
         */
        @Override
        public final void setupInnerViewElements(final ViewGroup parent, final View view) {

        }
    }

    /**
     * Text is filled in by onBindViewHolder and only applied to views when cardslib calls
     * setupInnerViewElements.
     */
    private static final class TracksCursorHeader extends CardHeader {
        Datatype datasetType;
        CharSequence headerLeft;
        CharSequence headerRight;
        CharSequence bodyLeft;
        CharSequence bodyRight;

        public TracksCursorHeader(@NonNull final Context context) {
            super(context);
        }

        @Override
        public final void setupInnerViewElements(final ViewGroup viewGroup, final View view) {
            // The right header text view is looked up in the parent of viewGroup, while the other
            // four are looked up inside viewGroup itself. Moving them in the layout breaks these
            // lookups.
            final TextView mHeaderRight = (TextView) ((ViewGroup)viewGroup.getParent()).findViewById(R.id.carddemo_example_inner_header_right);
            final TextView mBody1 = (TextView) viewGroup.findViewById(R.id.carddemo_example_inner_header_body_text1);
            final TextView mBody2 = (TextView) viewGroup.findViewById(R.id.carddemo_example_inner_header_body_text2);
            final TextView mTextBodyLeft = (TextView) viewGroup.findViewById(R.id.carddemo_example_inner_header_right_body_left);
            final TextView mTextBodyRight = (TextView) viewGroup.findViewById(R.id.carddemo_example_inner_header_right_body_right);
            mHeaderRight.setText(headerRight);
            // The pattern finds "Sec", a space, any one character, then " - ". For example, "Sec A
            // - Foo Bar" shows "Sec A" on the first line and "Foo Bar" on the second. The split is
            // on every hyphen, and only the first two pieces are shown.
            if (EXTRA_TRACK_PATTERN.matcher(headerLeft).find()) {
                mBody2.setVisibility(View.VISIBLE);
                final String[] separated = headerLeft.toString().split("-");
                separated[0] = separated[0].trim();
                separated[1] = separated[1].trim();
                mBody1.setText(separated[0]);
                mBody2.setText(separated[1]);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBody1.getLayoutParams();
                // RelativeLayout.removeRule exists only from API 17. Older versions clear the rule
                // by adding it with anchor 0. Dropping vertical centering lets the first line sit
                // above the second.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                }
                else {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
                mBody1.setLayoutParams(layoutParams);
            }
            else {
                mBody2.setVisibility(View.GONE);
                mBody1.setText(headerLeft);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBody1.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mBody1.setLayoutParams(layoutParams);
            }
            // Track headers hide both body texts. User headers show them and un-centre the first
            // line so the body texts fit below it. Other types leave visibility unchanged.
            if (datasetType == Datatype.TRACK) {
                mTextBodyLeft.setVisibility(View.GONE);
                mTextBodyRight.setVisibility(View.GONE);
            }
            else if (datasetType == Datatype.USER) {
                mTextBodyLeft.setVisibility(View.VISIBLE);
                mTextBodyRight.setVisibility(View.VISIBLE);
                mTextBodyLeft.setText(bodyLeft);
                mTextBodyRight.setText(bodyRight);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBody1.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                }
                else {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
                mBody1.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view is inflated without attaching it to parent, because RecyclerView attaches item
        // views itself.
        return new TracksCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_layout, parent, false));
    }

    @Override
    public final long getItemId(final int position) {
        // Returns the "id" column of the row, or -1 when the cursor is missing or closed or the
        // position is out of range.
        long retval = -1;
        if (mCursor != null && !mCursor.isClosed() && position >= 0 && position < mCursor.getCount()) {
            Object lock2Use = mCursor;
            // For a FilteredCursorWrapper, the wrapped cursor is the monitor, so this code shares
            // a lock with anything that synchronizes on the underlying cursor. The move and the
            // read must happen under one lock because the cursor position is shared state.
            if (mCursor instanceof FilteredCursorWrapper) {
                lock2Use = ((FilteredCursorWrapper)mCursor).getWrappedCursor();
            }
            synchronized (lock2Use) {
                mCursor.moveToPosition(position);
                retval = mCursor.getLong(mCursor.getColumnIndexOrThrow("id"));
            }
        }
        return retval;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With no usable cursor the holder is left untouched, so it keeps whatever it showed
        // before.
        if (mCursor == null || mCursor.isClosed()) {
            return;
        }
        Object lock2Use = mCursor;
        if (mCursor instanceof FilteredCursorWrapper) {
            lock2Use = ((FilteredCursorWrapper)mCursor).getWrappedCursor();
        }
        // The whole bind runs under the lock because every column read below, and
        // MileageFormatter's read of the cursor, depends on the position set by moveToPosition.
        synchronized (lock2Use) {
            mCursor.moveToPosition(position);
            final Cursor cursor = mCursor;
            // A fresh card is built on every bind. The holder's card view only receives it through
            // setCard at the end.
            final TracksCursorCard card = new TracksCursorCard(mActivityContext);
            card.datasetType = Datatype.findByValue(cursor.getInt(cursor.getColumnIndexOrThrow("datasetType")));
            card.swlate6 = cursor.getInt(cursor.getColumnIndexOrThrow("swlate6"));
            card.swlone6 = cursor.getInt(cursor.getColumnIndexOrThrow("swlone6"));
            card.nelate6 = cursor.getInt(cursor.getColumnIndexOrThrow("nelate6"));
            card.nelone6 = cursor.getInt(cursor.getColumnIndexOrThrow("nelone6"));
            card.trackId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            card.trackVersion = cursor.getLong(cursor.getColumnIndexOrThrow("version"));
            // The card id comes from the "_id" column as a string, separate from the "id" column
            // stored in trackId.
            card.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")) + "");
            // User rows keep user_id for the click handler. Track rows choose a thumbnail instead.
            if (card.datasetType == Datatype.USER) {
                card.user_id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
            }
            else if (card.datasetType == Datatype.TRACK) {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    // icon is picked by the range the track id falls into
                    Drawable iconDrawable = null;
                    // A named track takes its icon from the range trackId falls in: up to 163176,
                    // up to 199150, or up to 238306. For example, 170000 selects ore_small_plain.
                    // An id above the last bound leaves thumbDrawable null.
                    if (card.trackId <= 163176L) {
                        iconDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.cal_small_plain);
                    }
                    else if (card.trackId > 163176L && card.trackId <= 199150L) {
                        iconDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.ore_small_plain);
                    }
                    else if (card.trackId > 199150L && card.trackId <= 238306L) {
                        iconDrawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.wa_small_plain);
                    }
                    card.thumbDrawable = iconDrawable;
                }
                else {
                    // An unnamed track decodes its "icon" blob. BitmapFactory.decodeByteArray
                    // returns null when the bytes are not a decodable image.
                    final byte[] binaryData = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"));
                    final Bitmap drawImg = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    card.thumbDrawable = new BitmapDrawable(mActivityContext.getResources(), drawImg);
                }
            }
            // Any name containing a hyphen gets the extra-track background whatever its type.
            // Otherwise users and tracks get their own colours.
            if (cursor.getString(cursor.getColumnIndexOrThrow("name")).contains("-")) {
                card.mBackgroundColorResourceId = R.color.track_with_extra_background_color;
            }
            else if (card.datasetType == Datatype.USER) {
                card.mBackgroundColorResourceId = R.color.member_background_color;
            }
            else {
                card.mBackgroundColorResourceId = R.color.track_background_color;
            }

            final TracksCursorHeader header = new TracksCursorHeader(mActivityContext);
            header.datasetType = Datatype.findByValue(cursor.getInt(cursor.getColumnIndexOrThrow("datasetType")));
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            final int late6 = cursor.getInt(cursor.getColumnIndexOrThrow("late6"));
            final int lone6 = cursor.getInt(cursor.getColumnIndexOrThrow("lone6"));
            final int mainMileageE5 = cursor.getInt(cursor.getColumnIndexOrThrow("mainmileagee5"));
            final int mainMilesFromTrailE5 = cursor.getInt(cursor.getColumnIndexOrThrow("mainmilesfromtraile5"));
            Optional<Integer> manualMileage = Optional.absent();
            Optional<Integer> mainMilesFromTrail = Optional.absent();
            // Both Optionals are set only when both E5 columns are non-zero. For example, 0 and
            // 500 leave both absent. They are used only for the user distance text.
            if (mainMileageE5 != 0 && mainMilesFromTrailE5 != 0) {
                manualMileage = Optional.of(mainMileageE5);
                mainMilesFromTrail = Optional.of(mainMilesFromTrailE5);
            }
            if (header.datasetType == Datatype.USER) {
                header.headerRight = DistanceUtils.distanceFromMeString(late6, lone6, manualMileage, mainMilesFromTrail);
            }
            // This holds the raw name. setupInnerViewElements decides later whether to split it
            // into two lines.
            header.headerLeft = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (header.datasetType == Datatype.USER) {
                final String mileageSelectorShortname = cursor.getString(cursor.getColumnIndexOrThrow("mileage_selector_shortname"));
                final long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
                // bodyRight is the age, now minus the "tm" column in milliseconds. "Never" is
                // passed to prettyMsecAge as its fallback text.
                header.bodyRight = Strings.prettyMsecAge(System.currentTimeMillis() - cursor.getLong(cursor.getColumnIndexOrThrow("tm")), "Never");
                final int lateToUse = cursor.getInt(cursor.getColumnIndexOrThrow("late6"));
                final int loneToUse = cursor.getInt(cursor.getColumnIndexOrThrow("lone6"));
                final int index = cursor.getColumnIndexOrThrow("mainmileagee5");
                // bodyLeft is chosen as follows. With an empty shortname it shows the "Unknown"
                // text when both coordinates are 0, or the coordinate string otherwise. With a
                // shortname but an SQL NULL in mainmileagee5 it shows coordinates. Otherwise
                // MileageFormatter formats it from the cursor's current row, which still relies on
                // the held lock.
                if (TextUtils.isEmpty(mileageSelectorShortname)) {
                    // blank
                    if (lateToUse == 0 && loneToUse == 0) {
                        // none
                        header.bodyLeft = "Last location: Unknown";
                    }
                    else {
                        header.bodyLeft = Coordinates.convertLatLngToString(lateToUse, loneToUse);
                    }
                }
                else if (cursor.isNull(index)) {
                    header.bodyLeft = Coordinates.convertLatLngToString(lateToUse, loneToUse);
                }
                else {
                    header.bodyLeft = MileageFormatter.getInstance().toString(cursor);
                }

            }
            // Set popup menu
            header.setPopupMenu(new CardHeader.OnClickCardHeaderPopupMenuListener() {
                                    @Override
                                    public void onMenuItemClick(final BaseCard card, final MenuItem item) {
                                        // Header menu picks are ignored while the
                                        // SIMULATING_LOCATION_ONOFF preference is true. The
                                        // long-click menu below has no such check.
                                        if (!SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false)) {
                                            doOnMenuItemClicked((TracksCursorCard) card, item);
                                        }
                                    }
                                },
                    new CardHeader.OnPrepareCardHeaderPopupMenuListener() {
                        @Override
                        public boolean onPreparePopupMenu(final PopupMenu popupMenu) {
                            Utils.setPopupIconsEnabled(popupMenu);
                            return true;
                        }
                    });
            card.addCardHeader(header);

            final MyThumbnail thumb = new MyThumbnail(mActivityContext, card);// Set external thumbnail
            thumb.setExternalUsage(); // Add thumbnail to a card
            card.addCardThumbnail(thumb);

            // A long click builds a PopupMenu from tracks_menu anchored on the pressed view and
            // routes its picks to doOnMenuItemClicked with this card. The listener then returns
            // false.
            card.setOnLongClickListener(new Card.OnLongCardClickListener() {
                @Override
                public boolean onLongClick(@Nullable final Card card, final View view) {
                    final PopupMenu popup = new PopupMenu(mActivityContext, view);
                    popup.inflate(R.menu.tracks_menu);
                    Utils.setPopupIconsEnabled(popup);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            return doOnMenuItemClicked((TracksCursorCard) card, item);
                        }
                    });
                    popup.show();
                    return false;
                }
            });

            card.setOnClickListener(new Card.OnCardClickListener() {

                @Override
                public void onClick(@Nullable final Card card) {
                    final TracksCursorCard myCard = (TracksCursorCard) card;
                    // A user card first stores its id under DETAIL_USER_ACTIVE_ID and then posts
                    // the user reload event. Any other card posts a track detail reload that
                    // carries the header's name and trackId.
                    if (myCard.datasetType == Datatype.USER) {
                        SP.getDef().edit().putLong("DETAIL_USER_ACTIVE_ID", myCard.user_id).apply();
                        EventBus.getDefault().post(new EventDetailUserReloadUser(myCard.user_id, null, Optional.<Integer>absent(), Optional.<Integer>absent()));
                    }
                    else {
                        EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.TRACK, EventDetailReload.Type.REGULAR, ((TracksCursorHeader) card.getCardHeader()).headerLeft, null,
                                null, myCard.trackId, Optional.<Long>absent(), Optional.<Boolean>of(true), true, true));
                    }
                }
            });

            final TracksCardViewHolder cardVH = (TracksCardViewHolder) holder;
            final CardViewNative cardView = cardVH.mCardViewNative;
            // The first bind of a holder passes false to setRecycle, and every later bind passes
            // true.
            final boolean rec = cardVH.recycle;
            cardVH.recycle = true;

            cardView.setRecycle(rec);
            cardView.setCard(card);
        }
    }

    /**
     * card_detail posts the same track detail reload as a click on a track card. card_maps posts a
     * sticky EventShowOnMap, so subscribers that register afterwards still receive the latest one.
     * Any other item returns false as the handled result. Both actions always use
     * DetailTypeEnum.TRACK.
     */
    static boolean doOnMenuItemClicked(final TracksCursorCard card, final MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.card_detail:
                EventBus.getDefault()
                        .post(new EventDetailReload(DetailTypeEnum.TRACK, EventDetailReload.Type.REGULAR, ((TracksCursorHeader) card.getCardHeader()).headerLeft, null,
                                null, card.trackId, Optional.<Long>absent(), Optional.<Boolean>of(true), true, true));
                break;
            case R.id.card_maps:
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR, card.swlate6, card.swlone6, card.nelate6, card.nelone6, card.trackId,
                        Optional.of(card.trackVersion), DetailTypeEnum.TRACK));
                break;
            default:
                returnVal = false;
        }
        return returnVal;
    }

    /**
     * Picks an icon by the case-sensitive prefix of the name and returns null for any other
     * prefix. A null name throws NullPointerException at startsWith.
     */
    public static Drawable getIconForTrack(final String trackName) {
        Drawable ret = null;
        if (trackName.startsWith("CA")) {
            ret = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.cal_small_plain);
        }
        else if (trackName.startsWith("OR")) {
            ret = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.ore_small_plain);
        }
        else if (trackName.startsWith("WA")) {
            ret = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.wa_small_plain);
        }
        return ret;
    }

    /**
     * Passes null for both base constructor arguments.
     */
    protected TracksAdapter() {
        super(null, null);
    }

    /**
     * Shared by every header to decide whether a name is shown on two lines.
     */
    private static Pattern EXTRA_TRACK_PATTERN = Pattern.compile("Sec . - ");
}
