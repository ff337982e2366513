/*
 * Renders the rows of a filtered tree as RecyclerView cards. The adapter's cursor is a CursorWTree
 * whose wrapped MatrixCursor holds one TreeNode per row in column 0, and every method that reads a
 * row first moves that shared cursor while holding a lock on the inner cursor. Segment rows bind a
 * CombinedChart whose line data comes from TownSegmentCache or from a background
 * RenderTownSegmentAsyncTask. All other rows are first copied into a TreeCursorCard by
 * getCardFromCursor and then bound by onBindBasicItemView. The card is stored as the row view's
 * tag, so click, long-click and popup-menu handlers read it back at click time and turn it into
 * EventBus events or preference writes. Collapse state lives in the "COLLAPSE_MAP" preference, and
 * findPosition expands an item's ancestors before searching the rows for it.
 */
package com.taldatra.app.adapters.lists;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.adapters.TownAccessSpinnerAdapter;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.filtering.CursorWTree;
import com.taldatra.app.filtering.MatrixCursor;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.loaders.CursorFilterRecomputer;
import com.taldatra.app.mileagecalc.DistanceUtils;
import com.taldatra.app.services.location.GpsState;
import com.taldatra.app.services.location.LocationService;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Enums.TreeCardTypeEnum;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.Events.EventShowOnElevProfile;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.StringUtils.FastSplitter;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.treecards.junctions.FeedThumbnail;
import com.taldatra.app.widgets.treecards.townsegmentcards.RenderTownSegmentAsyncTask;
import com.taldatra.app.widgets.treecards.townsegmentcards.TownSegmentCache;
import com.taldatra.app.widgets.treecards.townsegmentcards.TownSegmentRenderer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for tree rows. Nearly every method casts mCursor to CursorWTree and its wrapped cursor
 * to MatrixCursor, so any other cursor type makes those casts throw ClassCastException.
 */
public final class TreeAdapter extends BaseRecyclerCursorAdapter {

    private final static FastSplitter FAST_SPLITTER_KS = new FastSplitter();
    private final static FastSplitter FAST_SPLITTER_VS = new FastSplitter();

    /**
     * Card and text colors are resolved in the constructor. Because the fields are static, each
     * new adapter overwrites them for all instances, and they hold 0 until the first adapter is
     * constructed.
     */
    private static int sColorWhite;
    private static int sColorBlack;
    private static int sColorOffTrail;
    private static int sColorDarkBlue;
    private static int sColorTown;
    private static int sColorUser;

    /**
     * Tag ids handed to the icon chooser when a point's thumbnail is picked. The set starts empty,
     * and nothing in this class adds to it.
     */
    public Collection<Integer> mTagList = new HashSet<Integer>();

    /**
     * Kept so that collapse toggles can ask for the cursor filter to be recomputed, and so that
     * findPosition can hand over a new cursor for repositioning the list.
     */
    final SimpleRecyclerViewFragment mSimpleRecyclerViewFragment;

    /**
     * Reads the six card colors from the activity's resources into the static fields and stores
     * the parent fragment.
     */
    public TreeAdapter(Activity activityContext, SimpleRecyclerViewFragment parent) {
        super(activityContext, parent);

        mSimpleRecyclerViewFragment = parent;

        Resources resources = activityContext.getResources();
        sColorWhite = resources.getColor(R.color.white_0xffffffff);
        sColorBlack = resources.getColor(R.color.black_0xff000000);
        sColorOffTrail = resources.getColor(R.color.gray_404040_0xff8f8f8f);
        sColorDarkBlue = resources.getColor(R.color.blue_0xff002245);
        sColorTown = resources.getColor(R.color.blue_005289_0xff005289);
        sColorUser = resources.getColor(R.color.green_d2ffc8_0xffd2ffc8);
    }

    /**
     * Returns the mId of the row's tree node, or -1 when the cursor is null or closed, or when the
     * position lies outside 0..count-1. The lookup repositions the shared cursor, so it runs
     * inside the same lock that the bind, view-type and search methods take.
     */
    @Override
    public final long getItemId(int position) {
        if ((mCursor == null) || mCursor.isClosed() || position < 0 || position >= mCursor.getCount()) {
            return -1;
        } else {
            Cursor c = mCursor;
            // The lock is taken on the innermost cursor rather than on mCursor itself, so every
            // method synchronizes on one object even when mCursor is a wrapper.
            if (mCursor instanceof CursorWrapper) {
                c = ((CursorWrapper) mCursor).getWrappedCursor();
            }

            //noinspection SynchronizeOnNonFinalField
            synchronized (c) {
                // The cursor stays at this position after the method returns, so callers must not
                // assume it kept its earlier position.
                mCursor.moveToPosition(position);

                @SuppressWarnings("unchecked") final MatrixCursor<Tree.DataHolder, TreeNode> matrixCursor = (MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor();
                // Column 0 of the current MatrixCursor row holds the TreeNode, and its holder's
                // mId is what the method returns.
                final TreeNode<Tree.DataHolder> treeNode = matrixCursor.get(0);

                return treeNode.mValue.mId;
            }
        }
    }

    /**
     * Snapshot of one row, taken at bind time and kept as the row view's tag. Listeners and the
     * popup menu read these fields later, after the cursor has moved on. Which fields get filled
     * depends on the type: tracks use the sw/ne box, while towns, points and users use the single
     * late6/lone6 pair.
     */
    public static final class TreeCursorCard {

        CharSequence mainHeader;
        CharSequence mainTitle;
        CharSequence secondaryTitle;
        CharSequence mainMileage;

        /**
         * A thumbDrawable takes precedence over thumbResource. When neither is set, binding loads
         * the photo file named by photoId and photoDataVersion instead.
         */
        Drawable thumbDrawable = null;
        int thumbResource;

        long photoId;
        long photoDataVersion;

        TreeCardTypeEnum type;

        /**
         * The node the card was built from. Menu actions and the access-point spinner read its
         * holder, for example to get a segment's hidden town ids.
         */
        TreeNode treeNode;

        String ks;
        String vs;

        /**
         * cardLevel is the node depth and drives indentation. treeIcon is the connector drawable
         * chosen by getTreeDrawableRes, where 0 means no background.
         */
        int cardLevel;
        int treeIcon;

        int late6;
        int lone6;
        int eleme2;
        int swlate6;
        int swlone6;
        int nelate6;
        int nelone6;
        /**
         * Compared in onBindBasicItemView against 10000 for points and against 100000 × town size
         * for towns, to choose between the off-trail and on-trail card colors.
         */
        int mainmilesfromtraile5;

        float accuracym;

        /**
         * Town size taken from the holder. Null is read as 0, which gives the minimum factor of
         * 0.5 wherever townsize is derived.
         */
        Float tsize;

        /**
         * For towns, points, users and tracks this is the holder's id. Segment cards store start
         * town id × 37 + end town id instead. The value keys COLLAPSE_MAP and is carried in the
         * show-on-map and detail events.
         */
        long pointId;
        long pointVersion;

        long tm;     // milliseconds since unix epoch
    }

    /**
     * Chooses a row's connector graphic by comparing its level with the levels of the rows
     * directly after and before it. c must be mCursor positioned on the row, because the neighbour
     * nodes are read through mCursor while c is the cursor that moves. Every temporary move is
     * undone, so the cursor is back on the original row when the method returns. For example, a
     * single-row list gives tree_level_2_leg_down, a level-2 row between a level-2 row and a
     * level-3 row gives tree_level_3, and a last row at level 1 gives 0.
     */
    private int getTreeDrawableRes(final int level, final Cursor c) {
        final int fullbushrescode = R.drawable.tree_level_1;
        final int bigtreerescode = R.drawable.tree_level_3;
        final int onehorizlinerescode = R.drawable.tree_level_2_leg_up_down;
        final int firstrescode = R.drawable.tree_level_2_leg_down;
        final int otherrescode = R.drawable.tree_level_2_leg_up;
        // Passing 0 to setBackgroundResource removes the view's background, so rows that get this
        // value show no connector.
        final int emptyrescode = 0;

        // First row: there is no row above, so only the next level decides. A row that is both
        // first and last gets the downward leg.
        if (c.isFirst()) {
            if (c.isLast()) {
                return firstrescode;
            } else {
                c.moveToNext();
                TreeNode<Tree.DataHolder> nextTreeNode = ((MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor()).get(0);
                final int nextlevel = nextTreeNode.getLevel();
                c.moveToPrevious();

                // A level-1 row followed by another level-1 row gets no connector.
                if (level == 1 && nextlevel == 1) {
                    return emptyrescode;
                } else if (level < nextlevel) {
                    return onehorizlinerescode;
                } else {
                    return firstrescode;
                }
            }
        } else if (!c.isLast()) {
            c.moveToNext();
            TreeNode<Tree.DataHolder> nextTreeNode = ((MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor()).get(0);
            final int nextlevel = nextTreeNode.getLevel();
            c.moveToPrevious();

            // The same level-1 rule as for the first row, checked before the previous row is read.
            if (level == 1 && nextlevel == 1) {
                return emptyrescode;
            }

            int prevlevel = 0;
            if (!c.isFirst()) {
                c.moveToPrevious();
                TreeNode<Tree.DataHolder> prevTreeNode = ((MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor()).get(0);
                prevlevel = prevTreeNode.getLevel();
                c.moveToNext();
            }
            // Same depth as the row above. A deeper next row gets the big tree at nested levels
            // and the vertical line at level 1. A next row at the same depth gets the full bush. A
            // shallower next row falls through to the upward leg.
            if (level == prevlevel) {
                if (level > 1 && level < nextlevel) {
                    return bigtreerescode;
                } else if (level <= 1 && level < nextlevel) {
                    return onehorizlinerescode;
                } else if (level <= nextlevel) {
                    return fullbushrescode;
                }
            } else {
                // Shallower than the row above, for example level 2 after level 3. A deeper next
                // row gets the vertical line, a shallower one gets nothing, and an equal one gets
                // the full bush.
                if (level <= prevlevel) {
                    if (level < prevlevel) {
                        if (level < nextlevel) {
                            return onehorizlinerescode;
                        } else if (level > nextlevel) {
                            return emptyrescode;
                        } else {
                            return fullbushrescode;
                        }
                    } else {
                        return fullbushrescode;
                    }
                } else {
                    // Deeper than the row above, for example level 3 after level 2. A deeper next
                    // row gives the big tree and an equal one the full bush. A shallower one falls
                    // through to the upward leg.
                    if (level < nextlevel) {
                        return bigtreerescode;
                    } else if (level <= nextlevel) {
                        return fullbushrescode;
                    }
                }
            }
        } else {
            // Last row: level 1 gets no connector, and any deeper level ends with the upward leg.
            if (level == 1) {
                return emptyrescode;
            }
        }

        return otherrescode;
    }

    /**
     * Builds the card for the row that c is on. c must be the CursorWTree (mCursor) positioned on
     * that row. Common fields are copied by holder type first, and then per-type code chooses the
     * thumbnail, the mileage text and the titles. It reads preferences for the mileage system name
     * and for the user's own last location.
     */
    private TreeCursorCard getCardFromCursor(final Cursor c) {
        final MatrixCursor<Tree.DataHolder, TreeNode> matrixCursor = (MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) c).getWrappedCursor();
        final TreeNode<Tree.DataHolder> treeNode = matrixCursor.get(0);
        final Tree.DataHolder dataHolder = treeNode.mValue;

        TreeCursorCard card = new TreeCursorCard();

        // Short name of the chosen mileage system, passed as the label when mileage is formatted.
        // It falls back to the given default when the preference is unset.
        final String mileage_selector_shortname = SP.getDef().getString("SELECTED_SELECTOR_SHORTNAME", "PCT");

        card.treeNode = treeNode;
        card.type = dataHolder.mType;
        card.cardLevel = treeNode.getLevel();
        // Temporarily moves c to the neighbouring rows and back.
        card.treeIcon = getTreeDrawableRes(card.cardLevel, c);

        // Id, version, name and position are copied according to the holder type. Tracks get a
        // bounding box instead of a single point, and segment holders get none of these fields
        // here.
        if (dataHolder.mType == TreeCardTypeEnum.TOWNS) {
            card.pointId = ((Tree.TownDataHolder) dataHolder).mId;
            card.pointVersion = ((Tree.TownDataHolder) dataHolder).mVersion;
            card.mainHeader = ((Tree.TownDataHolder) dataHolder).mName;
            card.late6 = ((Tree.TownDataHolder) dataHolder).mLatE6;
            card.lone6 = ((Tree.TownDataHolder) dataHolder).mLonE6;
            card.eleme2 = ((Tree.TownDataHolder) dataHolder).mElemE2;
            card.tsize = ((Tree.TownDataHolder) dataHolder).mTsize;
        } else if (dataHolder.mType == TreeCardTypeEnum.POINTS || dataHolder.mType == TreeCardTypeEnum.USERS) {
            card.pointId = ((Tree.PointDataHolder) dataHolder).mId;
            card.pointVersion = ((Tree.PointDataHolder) dataHolder).mVersion;
            card.mainHeader = ((Tree.PointDataHolder) dataHolder).mName;
            card.late6 = ((Tree.PointDataHolder) dataHolder).mLatE6;
            card.lone6 = ((Tree.PointDataHolder) dataHolder).mLonE6;
            card.eleme2 = ((Tree.PointDataHolder) dataHolder).mElemE2;
        } else if (dataHolder.mType == TreeCardTypeEnum.TRACKS) {
            card.pointId = ((Tree.TrackDataHolder) dataHolder).mId;
            card.pointVersion = ((Tree.TrackDataHolder) dataHolder).mVersion;
            card.mainHeader = ((Tree.TrackDataHolder) dataHolder).mName;
            card.swlate6 = ((Tree.TrackDataHolder) dataHolder).mSwLatE6;
            card.swlone6 = ((Tree.TrackDataHolder) dataHolder).mSwLonE6;
            card.nelate6 = ((Tree.TrackDataHolder) dataHolder).mNeLatE6;
            card.nelone6 = ((Tree.TrackDataHolder) dataHolder).mNeLonE6;
        }

        if (dataHolder.mType == TreeCardTypeEnum.USERS) {
            card.tm = ((Tree.UserDataHolder) dataHolder).mTm;
            card.accuracym = ((Tree.UserDataHolder) dataHolder).mAccuracym;
        }

        // Track pins are colored by id range: up to 163176 blue, 163177–199150 green and
        // 199151–238306 purple. A larger id leaves thumbDrawable null, so binding takes the
        // no-drawable path.
        if (card.type == TreeCardTypeEnum.TRACKS) {
            if (card.pointId <= 163176) {
                card.thumbDrawable = mActivityContext.getResources().getDrawable(R.drawable.survey_map_pin_blue);
            } else if (card.pointId > 163176 && card.pointId <= 199150) {
                card.thumbDrawable = mActivityContext.getResources().getDrawable(R.drawable.survey_map_pin_green);
            } else if (card.pointId > 199150 && card.pointId <= 238306) {
                card.thumbDrawable = mActivityContext.getResources().getDrawable(R.drawable.survey_map_pin_purple);
            }
            int mainmileagee5;
            int mainmilesfromtraile5;

            // When the track carries extra mileage, those values replace the main ones in the
            // distance text.
            if (((Tree.TrackDataHolder) treeNode.mValue).mHasExtraMileage) {
                mainmileagee5 = ((Tree.TrackDataHolder) treeNode.mValue).mExtramileagee5;
                mainmilesfromtraile5 = ((Tree.TrackDataHolder) treeNode.mValue).mExtramilesfromtraile5;
            } else {
                mainmileagee5 = ((Tree.TrackDataHolder) treeNode.mValue).mMainmileagee5;
                mainmilesfromtraile5 = ((Tree.TrackDataHolder) treeNode.mValue).mMainmilesfromtraile5;
            }
            card.mainMileage = DistanceUtils.distanceFromMeString(card.late6, card.lone6, Optional.of(mainmileagee5), Optional.of(mainmilesfromtraile5));
        } else if (card.type == TreeCardTypeEnum.TOWNS) {
            // Towns get neither a drawable nor a resource thumbnail, so binding loads their photo
            // from photoId and photoDataVersion instead.
            card.thumbResource = 0;
            card.photoId = ((Tree.TownDataHolder) dataHolder).mPhotoId;
            card.photoDataVersion = ((Tree.TownDataHolder) dataHolder).mPhotoDataVersion;
            card.mainTitle = ((Tree.TownDataHolder) dataHolder).mDescription;

            // Starts from the town's own mileage and replaces it with the selected access point's
            // mileage when that point's id is found in the set. If no entry matches, the town
            // mileage stays. mSelectedTownAccessPoint must be non-null, since its id is read
            // unconditionally.
            int mainmileagee5 = ((Tree.TownDataHolder) dataHolder).mMainmileagee5;
            SortedSet<Tree.TownAccessPoint> tapList = ((Tree.TownDataHolder) dataHolder).mTownAccessPoints;
            final long selectedTapId = ((Tree.TownDataHolder) dataHolder).mSelectedTownAccessPoint.mPointId;
            for (Tree.TownAccessPoint tap : tapList) {
                if (tap.mPointId == selectedTapId) {
                    mainmileagee5 = tap.mPointMainmileagee5;
                    break;
                }
            }
            // Stored so that binding can decide between the on-trail and off-trail town layouts.
            card.mainmilesfromtraile5 = ((Tree.TownDataHolder) dataHolder).mMainmilesfromtraile5;
            // Distance from the trail is passed as 0, so only the mileage along the trail feeds
            // the text.
            card.mainMileage = DistanceUtils.distanceFromMeString(card.late6, card.lone6, Optional.of(mainmileagee5), Optional.of(0));

            // The size factor is 0.5 plus tsize: tsize 1.5 gives 2.0, and null gives 0.5. The same
            // formula sets the off-trail threshold in onBindBasicItemView.
            double townsize = 0.5 + ((card.tsize == null) ? 0 : card.tsize);
            card.secondaryTitle = MileageFormatter.getInstance().toString(
                    mileage_selector_shortname, mainmileagee5, 0, 0, townsize, 0);
        } else if (card.type == TreeCardTypeEnum.USERS) {
            // The user's own card is recognized by comparing pointId with the "id" preference,
            // which reads as -1 when unset.
            boolean isMe = (card.pointId == SP.getDef().getLong("id", -1L));

            // Other users show the age of their reported time. The own card shows the age of the
            // stored last location time instead, which is 0 when absent.
            if (!isMe) {
                card.mainTitle = "Last seen: " +
                        Strings.prettyMsecAge(System.currentTimeMillis() - card.tm, "Never");
            } else {
                card.mainTitle = "Last seen: " +
                        Strings.prettyMsecAge(System.currentTimeMillis() - SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0L), "Never");
            }

            if (!isMe) {
                // With an empty mileage system name, the card shows raw coordinates from the
                // cursor's late6 and lone6 columns. getColumnIndexOrThrow throws
                // IllegalArgumentException if a column is missing, and nothing catches it here.
                // The pair 0,0 is shown as an unknown location.
                if (TextUtils.isEmpty(mileage_selector_shortname)) {
                    int late6 = c.getInt(c.getColumnIndexOrThrow("late6"));
                    int lone6 = c.getInt(c.getColumnIndexOrThrow("lone6"));
                    if (late6 == 0 && lone6 == 0) {
                        card.secondaryTitle = "Last location: Unknown";
                    } else {
                        card.secondaryTitle = Coordinates.convertLatLngToString(late6, lone6);
                    }
                } else {
                    card.secondaryTitle = MileageFormatter.getInstance().toString(c);
                }
            } else {
                // Own card: without a stored main mileage system name, it falls back to the last
                // stored coordinates, again treating 0,0 as unknown.
                if (!SP.getDef().contains("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN")) {
                    int late6 = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
                    int lone6 = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);
                    if (late6 == 0 && lone6 == 0) {
                        card.secondaryTitle = "Last location: Unknown";
                    } else {
                        card.secondaryTitle = Coordinates.convertLatLngToString(late6, lone6);
                    }
                } else {
                    card.secondaryTitle = MileageFormatter.getInstance().meToString();
                }
            }
        } else if (card.type == TreeCardTypeEnum.POINTS) {
            // The ks and vs strings become an attribute set, from which a single icon attribute is
            // picked using mTagList. The pair's boolean selects either the normal or the
            // struck-through large icon, and an absent attribute gives the trail_head icon.
            card.ks = ((Tree.PointDataHolder) dataHolder).mKs;
            card.vs = ((Tree.PointDataHolder) dataHolder).mVs;
            Optional<Pair<Attribute, Boolean>> propNameAttr = Attributes.getInstance().getSingleIconAttribute(
                    Attributes.getAttributeSet(card.ks, card.vs), mTagList);

            Drawable icon;
            if (!propNameAttr.isPresent()) {
                icon = MyApplication.getInstance().getResources().getDrawable(R.drawable.trail_head);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else if (propNameAttr.get().second) {
                icon = MyApplication.getInstance().getResources().getDrawable(propNameAttr.get().first.mIconResourceLarge);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else if (!propNameAttr.get().second) {
                icon = MyApplication.getInstance().getResources().getDrawable(propNameAttr.get().first.mIconResourceLargeStrike);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else {
                icon = MyApplication.getInstance().getResources().getDrawable(R.drawable.trail_head);
            }

            card.thumbDrawable = icon;

            final int mainmileagee5 = ((Tree.PointDataHolder) dataHolder).mMainmileagee5;
            final int mainmilesfromtraile5 = ((Tree.PointDataHolder) dataHolder).mMainmilesfromtraile5;
            final int mainbearingfromtraile6 = ((Tree.PointDataHolder) dataHolder).mMainbearingfromtraile6;
            card.mainmilesfromtraile5 = mainmilesfromtraile5;
            card.mainMileage = DistanceUtils.distanceFromMeString(card.late6, card.lone6, Optional.of(mainmileagee5), Optional.of(mainmilesfromtraile5));
            card.mainTitle = ((Tree.PointDataHolder) dataHolder).mDescription;
            // Points without main mileage show coordinates read from the cursor. If those columns
            // are missing, the IllegalArgumentException is caught and a placeholder text is shown
            // instead.
            if (!((Tree.PointDataHolder) dataHolder).mHasMainMileage) {
                try {
                    int late6 = c.getInt(c.getColumnIndexOrThrow("late6"));
                    int lone6 = c.getInt(c.getColumnIndexOrThrow("lone6"));
                    card.secondaryTitle = Coordinates.convertLatLngToString(late6, lone6);
                } catch (IllegalArgumentException e) {
                    card.secondaryTitle = "No lat/lon columns?";
                }
            } else if (treeNode.mParent.mValue.mType == TreeCardTypeEnum.TRACKS && ((Tree.PointDataHolder) dataHolder).mHasExtraMileage) {
                int extramileagee5 = ((Tree.PointDataHolder) dataHolder).mExtramileagee5;
                final int extramilesfromtraile5 = ((Tree.PointDataHolder) dataHolder).mExtramilesfromtraile5;
                final int extrabearingfromtraile6 = ((Tree.PointDataHolder) dataHolder).mExtrabearingfromtraile6;
                card.secondaryTitle = MileageFormatter.getInstance().toString(
                        "Alt", extramileagee5, extramilesfromtraile5, extrabearingfromtraile6, 0.1, 2);
            } else {
                card.secondaryTitle = MileageFormatter.getInstance().toString(
                        mileage_selector_shortname, mainmileagee5, mainmilesfromtraile5, mainbearingfromtraile6, 0.1, 2);
            }
        }

        return card;
    }

    //Whether or not menu items in tree viewstate context menu are shown
    static void enableDisableMenuItems(PopupMenu popup) {
        for (int i = 0; i < popup.getMenu().size(); i++) {

            final MenuItem mi = popup.getMenu().getItem(i);

            if (mi.getItemId() == R.id.item_secret_simulate_on) {
                final InitialSyncState initialSyncState = InitialSyncState.findByValue(SP.getDef().getInt("INITIAL_SYNC_STATE", InitialSyncState.NOT_STARTED));
                if (initialSyncState == InitialSyncState.COMPLETE) {
                    mi.setVisible(true);
                } else {
                    mi.setVisible(false);
                }
            } else {
                mi.setVisible(true);
            }

            // This check must come after the blanket setVisible(true) above, which also reaches
            // simulate-off. In the reverse order, simulate-off would always end up visible.
            if (mi.getItemId() == R.id.item_secret_simulate_off) {
                final boolean simulatingLocOnOff = SP.getDef().getBoolean("SIMULATING_LOCATION_ONOFF", false);
                if (simulatingLocOnOff) {
                    mi.setVisible(true);
                } else {
                    mi.setVisible(false);
                }
            }
        }
    }

    /**
     * Runs the popup action for the card and returns false only for item ids it does not know.
     * Actions post EventBus events, write preferences or start LocationService. The simulation
     * actions need mActivityContext to be a MainActivity, because of the cast.
     */
    final boolean doOnMenuItemClicked(final TreeCursorCard clickedCard, final MenuItem item) {
        final int itemId = item.getItemId();

        boolean handled = true;
        if (itemId == R.id.item_click_card) {
            clickedCard(clickedCard);
        } else if (itemId == R.id.item_show_on_map) {
            // Tracks are shown by their bounding box, while points and towns are shown by one
            // coordinate. Other card types post nothing, but the click still counts as handled.
            if (clickedCard.type == TreeCardTypeEnum.TRACKS) {
                // postSticky keeps the last event of this class in EventBus, so a subscriber that
                // registers later still receives it.
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR,
                        clickedCard.swlate6, clickedCard.swlone6,
                        clickedCard.nelate6, clickedCard.nelone6,
                        clickedCard.pointId, Optional.of(clickedCard.pointVersion), DetailTypeEnum.TRACK));
            } else if (clickedCard.type == TreeCardTypeEnum.POINTS) {
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR, clickedCard.late6, clickedCard.lone6,
                        clickedCard.pointId, Optional.of(clickedCard.pointVersion), DetailTypeEnum.POINT));
            } else if (clickedCard.type == TreeCardTypeEnum.TOWNS) {
                EventBus.getDefault().postSticky(new EventShowOnMap(EventShowOnMap.Type.REGULAR, clickedCard.late6, clickedCard.lone6,
                        clickedCard.pointId, Optional.of(clickedCard.pointVersion), DetailTypeEnum.TOWN));
            }
        } else if (itemId == R.id.item_show_on_elev_profile) {
            // Posts the card's id and version for the elevation profile, whatever the card type.
            EventBus.getDefault().postSticky(new EventShowOnElevProfile(clickedCard.pointId, Optional.of(clickedCard.pointVersion)));
        } else if (itemId == R.id.item_secret_simulate_on) {
            // Turning simulation on sets the GPS state to SEARCHING and rebuilds the options menu.
            // It then stores the card's position as the simulated location, with the current time
            // and accuracy 0. Only after the preferences are written is LocationService started
            // with type 3.
            EventBus.getDefault().postSticky(GpsState.SEARCHING);
            ((MainActivity) mActivityContext).supportInvalidateOptionsMenu();
            SP.getDef().edit().
                    putBoolean("SIMULATING_LOCATION_ONOFF", true).
                    putInt("SIMULATED_LOCATION_LATE6", clickedCard.late6).
                    putInt("SIMULATED_LOCATION_LONE6", clickedCard.lone6).
                    putInt("SIMULATED_LOCATION_ELEME2", clickedCard.eleme2).
                    putLong("SIMULATED_LOCATION_TIME", System.currentTimeMillis()).
                    putFloat("SIMULATED_LOCATION_ACCURACY", 0).apply();
            final Intent intent = new Intent(MyApplication.getInstance(), LocationService.class);
            intent.putExtra("type", 3);
            MyApplication.getInstance().startService(intent);
        } else if (itemId == R.id.item_secret_simulate_off) {
            // Turning simulation off clears the flag and starts the service with type 4. The
            // stored simulated coordinates are left in place.
            EventBus.getDefault().postSticky(GpsState.SEARCHING);
            ((MainActivity) mActivityContext).supportInvalidateOptionsMenu();
            SP.getDef().edit().putBoolean("SIMULATING_LOCATION_ONOFF", false).apply();
            final Intent intent = new Intent(MyApplication.getInstance(), LocationService.class);
            intent.putExtra("type", 4);
            MyApplication.getInstance().startService(intent);
        } else if (itemId == R.id.item_town_hide) {
            // Hidden towns are kept as a map from town id to true. The town is added, the map is
            // written with commit(), and only then is fragment 1 told to reload.
            final Map<Long, Boolean> hiddenTowns = SP.getDef().getLongBooleanMap("hiddenTowns");
            hiddenTowns.put(clickedCard.pointId, true);
            SP.getDef().edit().
                    putLongBooleanMap("hiddenTowns", hiddenTowns).commit();
            EventBus.getDefault().post(new EventForceReloadFragment(1, null));
        } else if (itemId == R.id.item_segment_show_hidden_towns) {
            // Un-hides every town that the segment lists as hidden by removing its id from the
            // same map; ids absent from the map are simply skipped by remove. This assumes the
            // card came from a segment row, whose treeNode holds a SegmentDataHolder.
            final Map<Long, Boolean> hiddenTowns = SP.getDef().getLongBooleanMap("hiddenTowns");
            final Tree.SegmentDataHolder mDataHolder = (Tree.SegmentDataHolder) clickedCard.treeNode.mValue;
            for (long townId : mDataHolder.mHiddenTowns) {
                hiddenTowns.remove(townId);
            }
            SP.getDef().edit().
                    putLongBooleanMap("hiddenTowns", hiddenTowns).commit();
            EventBus.getDefault().post(new EventForceReloadFragment(1, null));
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Opens the detail view by posting a non-sticky event. Tracks and towns go by id and name, and
     * users by id, name and position. Every other type is posted as a point, with its texts,
     * coordinates and ks/vs strings. User cards need a non-null mainHeader, because toString() is
     * called on it.
     */
    private static void clickedCard(final TreeCursorCard clickedCard) {
        if (clickedCard.type == TreeCardTypeEnum.TRACKS) {
            EventBus.getDefault().post(new EventDetailReload(
                    DetailTypeEnum.TRACK,
                    EventDetailReload.Type.REGULAR,
                    clickedCard.mainHeader,
                    null,
                    null,
                    clickedCard.pointId,
                    Optional.absent(),
                    Optional.of(true),
                    true,
                    true));
        } else if (clickedCard.type == TreeCardTypeEnum.USERS) {
            EventBus.getDefault().post(new EventDetailUserReloadUser(
                    clickedCard.pointId,
                    clickedCard.mainHeader.toString(),
                    Optional.of(clickedCard.late6),
                    Optional.of(clickedCard.lone6)));
        } else if (clickedCard.type == TreeCardTypeEnum.TOWNS) {
            EventBus.getDefault().post(new EventDetailReload(
                    DetailTypeEnum.TOWN,
                    EventDetailReload.Type.REGULAR,
                    clickedCard.mainHeader,
                    null,
                    null,
                    clickedCard.pointId,
                    Optional.absent(),
                    Optional.of(true),
                    true,
                    true));
        } else {
            EventBus.getDefault().post(new EventDetailReload(
                    DetailTypeEnum.POINT,
                    EventDetailReload.Type.REGULAR,
                    clickedCard.mainHeader,
                    clickedCard.mainTitle,
                    Optional.of(clickedCard.late6),
                    Optional.of(clickedCard.lone6),
                    clickedCard.secondaryTitle,
                    clickedCard.ks,
                    clickedCard.vs,
                    null,
                    clickedCard.pointId,
                    Optional.absent(),
                    Optional.of(true)));
        }
    }

    /**
     * Picks the town or segment menu resource by card type, and the main menu for anything else.
     * It applies the visibility rules and the icon setting before showing the popup.
     */
    void showCardMenu(final TreeCursorCard clickedCard, final View anchor) {
        int menuId = R.menu.tree_listitem_main_card_menu;
        if (clickedCard.type == TreeCardTypeEnum.TOWNS) {
            menuId = R.menu.tree_listitem_town_card_menu;
        } else if (clickedCard.type == TreeCardTypeEnum.SEGMENTS) {
            menuId = R.menu.tree_listitem_segment_card_menu;
        }
        final PopupMenu popup = new PopupMenu(mActivityContext, anchor);
        popup.inflate(menuId);
        enableDisableMenuItems(popup);
        Utils.setPopupIconsEnabled(popup);

        popup.setOnMenuItemClickListener(new TreeCardMenuItemClickListener(this, clickedCard));
        popup.show();
    }

    /**
     * Flips the collapse flag for the card held in the row's tag and saves it. A node with no
     * entry is treated as collapsed wherever the map is read, so its first toggle stores false and
     * expands it. The fragment then recomputes the filtered cursor, so that child rows appear or
     * disappear.
     */
    void toggleCollapse(final View rowView) {
        TreeCursorCard clickedCard = (TreeCursorCard) rowView.getTag();
        final Map<Long, Boolean> m = SP.getDef().getLongBooleanMap("COLLAPSE_MAP");
        final Boolean isCollapsed = m.get(clickedCard.pointId);
        if (isCollapsed != null) {
            m.put(clickedCard.pointId, !isCollapsed); //toggle
        } else {
            m.put(clickedCard.pointId, false);
        }
        SP.getDef().edit().putLongBooleanMap("COLLAPSE_MAP", m).apply();
        CursorFilterRecomputer.recomputeCursorFilter(mSimpleRecyclerViewFragment);
    }

    /**
     * View types are distinct negative numbers just above Integer.MIN_VALUE. Rows that match none
     * of them take the base class type and get the small-thumbnail layout.
     */
    private static final int ITEM_VIEW_TYPE_SEGMENT = Integer.MIN_VALUE + 2;
    private static final int ITEM_VIEW_TYPE_TRACK = Integer.MIN_VALUE + 3;
    private static final int ITEM_VIEW_TYPE_TOWN = Integer.MIN_VALUE + 4;
    private static final int ITEM_VIEW_TYPE_TOWN_ACCESS_POINT = Integer.MIN_VALUE + 5;
    private static final int ITEM_VIEW_TYPE_JUNCTION = Integer.MIN_VALUE + 1;

    /**
     * Maps the row's holder type to a view type, returning 0 for a null or closed cursor or for an
     * invalid position. Points split into three kinds: access points (whose parent is a town),
     * junctions (with non-empty junction trail ids) and plain points.
     */
    @Override
    public final int getItemViewType(int position) {
        if ((mCursor == null) || mCursor.isClosed() || position < 0 || position >= mCursor.getCount()) {
            return 0;
        } else {
            Cursor c = mCursor;
            if (mCursor instanceof CursorWrapper) {
                c = ((CursorWrapper) mCursor).getWrappedCursor();
            }
            //noinspection SynchronizeOnNonFinalField
            synchronized (c) {
                mCursor.moveToPosition(position);
                // Here the unwrapped cursor itself is read as the MatrixCursor. This agrees with
                // the other methods as long as mCursor is a CursorWTree wrapping that
                // MatrixCursor.
                final MatrixCursor<Tree.DataHolder, TreeNode> matrixCursor = (MatrixCursor<Tree.DataHolder, TreeNode>) c;
                final TreeNode<Tree.DataHolder> treeNode = matrixCursor.get(0);

                final Tree.DataHolder dataHolder = treeNode.mValue;

                if (dataHolder.mType == TreeCardTypeEnum.SEGMENTS) {
                    return ITEM_VIEW_TYPE_SEGMENT;
                } else if (dataHolder.mType == TreeCardTypeEnum.TRACKS) {
                    return ITEM_VIEW_TYPE_TRACK;
                } else if (dataHolder.mType == TreeCardTypeEnum.TOWNS) {
                    return ITEM_VIEW_TYPE_TOWN;
                } else if (dataHolder.mType == TreeCardTypeEnum.POINTS) {
                    TreeNode<Tree.DataHolder> parentNode = treeNode.mParent;
                    if (parentNode != null && parentNode.mValue.mType == TreeCardTypeEnum.TOWNS) {
                        return ITEM_VIEW_TYPE_TOWN_ACCESS_POINT;
                    }
                    if (((Tree.PointDataHolder) dataHolder).mJunctionTrailIDs != null && !((Tree.PointDataHolder) dataHolder).mJunctionTrailIDs.isEmpty()) {
                        return ITEM_VIEW_TYPE_JUNCTION;
                    }
                }
                return super.getItemViewType(position);
            }
        }
    }

    /**
     * Holds the row root, which must be a LinearLayout, and the CardView with id cv, whose
     * background color the bind code sets.
     */
    public final static class TreeCardViewHolder extends RecyclerView.ViewHolder {
        final CardView mCardView;
        final LinearLayout mRowView;

        public TreeCardViewHolder(View itemView) {
            super(itemView);

            mRowView = (LinearLayout) itemView;

            mCardView = (CardView) itemView.findViewById(R.id.cv);
        }
    }

    /**
     * Inflates the layout for the view type. Segment rows also get their chart configured once
     * here, so that binding only changes the axis range and the data. Junction rows and the
     * default case share the small-thumbnail layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_SEGMENT) {
            View origv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_card_segment, parent, false);
            TreeCardViewHolder vh = new TreeCardViewHolder(origv);

            final CombinedChart chart = (CombinedChart) vh.mRowView.findViewById(R.id.chart1);
            final LinearLayout rowView = vh.mRowView;
            chart.setOnClickListener(new TreeChartCollapseClickListener(this, rowView));
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setHighlightPerTapEnabled(false);
            chart.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.white_0xffffffff));

            chart.setDrawGridBackground(false);

            chart.getLegend().setEnabled(true);
            chart.getLegend().setTextSize(10f);
            chart.getLegend().setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            chart.getLegend().setLabel("Feet (k)");

            chart.setDescription("");

            chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                    CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
            });

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawLabels(false);
            setAxisStyle(rightAxis);
            rightAxis.setDrawGridLines(false);
            // The right axis is hidden and pinned to 0..0. The left axis is fixed at 0..50000 with
            // labels off, so every segment chart uses the same vertical scale.
            rightAxis.setAxisMinValue(0f);
            rightAxis.setAxisMaxValue(0f);

            YAxis leftAxis = chart.getAxisLeft();
            setAxisStyle(leftAxis);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinValue(0f);
            leftAxis.setAxisMaxValue(50000f);
            leftAxis.setDrawLabels(false);
            leftAxis.setMinLabelSpacing(1000f);

            leftAxis.setValueFormatter(new TreeChartKiloFeetFormatter(this));

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            setAxisStyle(xAxis);

            // X zoom is locked at 1, while Y may zoom from 1 up to 50.
            chart.getViewPortHandler().setMinimumScaleX(1f);
            chart.getViewPortHandler().setMaximumScaleX(1f);
            chart.getViewPortHandler().setMinimumScaleY(1f);
            chart.getViewPortHandler().setMaximumScaleY(50f);

            // The chart starts with an empty scatter set. Binding later supplies the line data
            // through TownSegmentRenderer.setView.
            CombinedData data = new CombinedData();
            ScatterDataSet scatterDataSet = new ScatterDataSet(null, "Scatter Data Set", chart);
            scatterDataSet.setHighlightEnabled(true);

            data.setData(new ScatterData(scatterDataSet));
            chart.setData(data);
            chart.setExtraLeftOffset(-6.0f);
            chart.setCustomDrawableHandler(new TreeChartNoOpDrawableHandler(this));

            return vh;
        } else if (viewType == ITEM_VIEW_TYPE_TRACK) {
            View origv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_card_track, parent, false);
            TreeCardViewHolder vh = new TreeCardViewHolder(origv);

            return vh;
        } else if (viewType == ITEM_VIEW_TYPE_TOWN) {
            View origv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_card_town_larger_thumbnail, parent, false);
            TreeCardViewHolder vh = new TreeCardViewHolder(origv);

            return vh;
        } else if (viewType == ITEM_VIEW_TYPE_TOWN_ACCESS_POINT) {
            View origv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_card_town_access_point, parent, false);
            TreeCardViewHolder vh = new TreeCardViewHolder(origv);

            return vh;
        } else if (viewType == ITEM_VIEW_TYPE_JUNCTION) {
            View origv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_card_thumbnail_small, parent, false);
            TreeCardViewHolder vh = new TreeCardViewHolder(origv);

            return vh;
        } else {
            View origv = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_card_thumbnail_small, parent, false);
            TreeCardViewHolder vh = new TreeCardViewHolder(origv);

            return vh;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Segment rows are bound here from their SegmentDataHolder, and every other view type goes
        // to onBindBasicItemView. The segment card is built directly rather than through
        // getCardFromCursor, and it is set as the row tag before its fields are filled.
        if (holder.getItemViewType() == ITEM_VIEW_TYPE_SEGMENT) {
            if ((mCursor == null) || mCursor.isClosed()) {
                return;
            }

            Cursor c = mCursor;
            if (mCursor instanceof CursorWrapper) {
                c = ((CursorWrapper) mCursor).getWrappedCursor();
            }
            //noinspection SynchronizeOnNonFinalField
            synchronized (c) {
                mCursor.moveToPosition(position);
                final LinearLayout rowView = ((TreeCardViewHolder) holder).mRowView;
                final CardView mCardView = ((TreeCardViewHolder) holder).mCardView;

                final TreeCursorCard card = new TreeCursorCard();
                rowView.setTag(card);

                final TreeNode<Tree.DataHolder> t = ((MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor()).get(0);
                card.type = TreeCardTypeEnum.SEGMENTS;
                card.treeNode = t;
                card.cardLevel = t.getLevel();
                // Moves mCursor to the neighbouring rows and back while choosing the connector.
                card.treeIcon = getTreeDrawableRes(card.cardLevel, mCursor);

                final Tree.SegmentDataHolder mDataHolder = (Tree.SegmentDataHolder) t.mValue;
                final String town1title = mDataHolder.mTitleTown1;
                final String town2title = mDataHolder.mTitleTown2;
                final int townmilestart = mDataHolder.mMileageE5Start;
                final int townmileend = mDataHolder.mMileageE5End;
                final long townidstart = mDataHolder.mTownIdStart;
                final long townidend = mDataHolder.mTownIdEnd;

                final CombinedChart chart = (CombinedChart) rowView.findViewById(R.id.chart1);

                // The X range is the mileage divided by 1e5 and multiplied by the renderer's unit
                // factor. For example, a start of 250000 with factor 1 gives 2.5.
                float xMin = (float) (1e-5f * mDataHolder.mMileageE5Start * TownSegmentRenderer.getInstance().distanceUnitFactor());
                float xMax = (float) (1e-5f * mDataHolder.mMileageE5End * TownSegmentRenderer.getInstance().distanceUnitFactor());
                XAxis xAxis = chart.getXAxis();
                xAxis.setAxisMinValue(xMin);
                xAxis.setAxisMaxValue(xMax);
                chart.getViewPortHandler().setMaximumScaleX(1f);

                TownSegmentRenderer renderer = TownSegmentRenderer.getInstance();
                int startE5 = mDataHolder.mMileageE5Start;
                int endE5 = mDataHolder.mMileageE5End;
                final int loadOnThread = TownSegmentRenderer.LOAD_ON_THREAD.WORKER;
                TownSegmentCache.getInstance();
                final long hash = TownSegmentCache.getHash(startE5, endE5);
                // A cached line data set for this start and end is shown at once. On a miss, the
                // chart is cleared and filled later by a background task.
                final LineData cachedLineData = TownSegmentCache.sTownSegmentCache.get(hash);
                if (cachedLineData != null) {
                    TownSegmentRenderer.setView(chart, cachedLineData);
                } else if (loadOnThread == TownSegmentRenderer.LOAD_ON_THREAD.THIS) {
                    TownSegmentRenderer.setView(chart, renderer.getLineData(startE5, endE5));
                } else if (loadOnThread == TownSegmentRenderer.LOAD_ON_THREAD.WORKER) {
                    TownSegmentRenderer.setView(chart, null);
                    // Cancel loaders that still render into this recycled chart
                    for (int i = 0; i < TownSegmentRenderer.sTownSegmentLoaders.size(); i++) {
                        RenderTownSegmentAsyncTask task = TownSegmentRenderer.sTownSegmentLoaders.valueAt(i);
                        if (task.mChart == chart) {
                            task.cancel(true);
                        }
                    }
                    // Tasks are keyed by end × 37 + start. A live task for the same segment is
                    // retargeted to this chart; otherwise a new task is started and registered. A
                    // task that was drawing into this same chart has just been cancelled, so
                    // rebinding a holder to the same segment starts a fresh task.
                    long loaderKey = endE5 * 37 + startE5;
                    RenderTownSegmentAsyncTask runningTask = TownSegmentRenderer.sTownSegmentLoaders.get(loaderKey, null);
                    if (runningTask != null && !runningTask.isCancelled()) {
                        runningTask.mChart = chart;
                    } else {
                        RenderTownSegmentAsyncTask newTask = new RenderTownSegmentAsyncTask(startE5, endE5, chart);
                        newTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.PROFILE_IMAGE_LOADER, new Void[0]);
                        TownSegmentRenderer.sTownSegmentLoaders.put(loaderKey, newTask);
                    }
                }

                // Segment cards key their collapse state by start town id × 37 + end town id; for
                // example, towns 5 and 9 give 194.
                card.pointId = townidstart * 37 + townidend;

                // The length is the mileage difference divided by 1e5: from 250000 to 1250000
                // gives 10.0.
                final double distMiles = (mDataHolder.mMileageE5End - mDataHolder.mMileageE5Start) * (1.0 / 1e5);
                final CharSequence coreTitle = Strings.prettyDistance(distMiles, 1);
                final TextView startendtv = (TextView) rowView.findViewById(R.id.start_and_end_values);
                startendtv.setText(town1title + " to " + town2title + ":  " + coreTitle);

                final TextView tv = (TextView) rowView.findViewById(R.id.core_title);
                tv.setText(coreTitle);
                rowView.findViewById(R.id.calculated_value).setBackgroundResource(card.treeIcon);
                rowView.findViewById(R.id.tree_frame);
                final ImageView imageToToggleCollapse = (ImageView) rowView.findViewById(R.id.playbutton_subpoints_expand);

                // Only a node with at least one visible child can be expanded or collapsed.
                // Without one, the row shows expand_none, takes no clicks and is not focusable.
                boolean modified = false;

                for (TreeNode<Tree.DataHolder> child : t.children) {
                    if (child.mVisible) {
                        modified = true;
                        break;
                    }
                }

                if (!modified) {
                    imageToToggleCollapse.setImageResource(R.drawable.expand_none);
                    rowView.setOnClickListener(null);
                    rowView.setFocusable(false);
                    rowView.setFocusableInTouchMode(false);
                } else {
                    final Boolean isCollapsed = SP.getDef().getLongBooleanMap("COLLAPSE_MAP").get(card.pointId);
                    // Only an explicit false counts as expanded. A missing or true entry shows the
                    // collapsed icon.
                    if (isCollapsed != null && !isCollapsed) {
                        imageToToggleCollapse.setImageResource(R.drawable.expand_subpoints);
                    } else {
                        imageToToggleCollapse.setImageResource(R.drawable.expand_subsegments);
                    }
                    rowView.setOnClickListener(new TreeRowCollapseClickListener(this));
                }
                final View buttonToHideShowTowns = rowView.findViewById(R.id.tree_frame_menu);
                // The hide/show-towns button is shown only when the segment has hidden towns.
                if (((Tree.SegmentDataHolder) card.treeNode.mValue).mHiddenTowns.isEmpty()) {
                    buttonToHideShowTowns.setVisibility(View.GONE);
                } else {
                    buttonToHideShowTowns.setVisibility(View.VISIBLE);
                }
                buttonToHideShowTowns.setOnClickListener(new TreeCardMenuButtonClickListener(this, rowView));

                mCardView.setBackgroundColor(sColorWhite);
            }
        } else {
            onBindBasicItemView(holder, position);
        }
    }

    /**
     * Binds every non-segment row. It builds the card and then sets the indentation, click
     * handlers, thumbnail, texts, colors and collapse arrow, plus the access-point controls for
     * towns. The cursor lock is held for the whole bind, because getCardFromCursor and the node
     * lookup both depend on the cursor's position.
     */
    private void onBindBasicItemView(final RecyclerView.ViewHolder holder, final int position) {
        if ((mCursor == null) || mCursor.isClosed()) {
            return;
        }

        Cursor c = mCursor;
        if (mCursor instanceof CursorWrapper) {
            c = ((CursorWrapper) mCursor).getWrappedCursor();
        }
        //noinspection SynchronizeOnNonFinalField
        synchronized (c) {
            mCursor.moveToPosition(position);

            final LinearLayout rowView = ((TreeCardViewHolder) holder).mRowView;
            final CardView mCardView = ((TreeCardViewHolder) holder).mCardView;

            final TreeCursorCard card = getCardFromCursor(mCursor);

            rowView.setTag(card);

            final View tree_frame = rowView.findViewById(R.id.tree_frame);

            // The tree frame is min(level, 2) × 8dp wide, and each level beyond 2 adds 8dp of left
            // margin. Level 1 gives 8dp and no margin; level 4 gives 16dp and a 16dp margin.
            tree_frame.setMinimumWidth((int) (Math.min(2, card.cardLevel) * 8 * MainActivity.sDensity));
            int left_margin = Math.max(0, (int) ((card.cardLevel - 2) * 8 * MainActivity.sDensity));
            if (tree_frame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tree_frame.getLayoutParams();
                p.setMargins(left_margin, 0, 0, 0);
            }

            // Handlers read the card from the view tag at click time, so a recycled row always
            // acts on its most recently bound card.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TreeCursorCard clickedCard = (TreeCursorCard) v.getTag();
                    clickedCard(clickedCard);
                }
            });
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(final View view) {
                    final TreeCursorCard clickedCard = (TreeCursorCard) view.getTag();
                    showCardMenu(clickedCard, view);
                    return true;
                }
            });
            final View menubutton = rowView.findViewById(R.id.tree_frame_menu);
            menubutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final TreeCursorCard clickedCard = (TreeCursorCard) rowView.getTag();
                    showCardMenu(clickedCard, view);
                }
            });
            final AppCompatImageView iv = (AppCompatImageView) rowView.findViewById(R.id.small_thumbnail);
            // The thumbnail comes from a prepared drawable first, then a resource id. Failing
            // both, it loads the file "<photoId>.<photoDataVersion>.hb" in the resources directory
            // under the mount root. Picasso loads it with a placeholder, center-cropped to screen
            // width by 300dp, and never scales it up.
            if (card.thumbDrawable == null) {
                if (card.thumbResource != 0) {
                    iv.setImageResource(card.thumbResource);
                } else {
                    final String root = Mounts.getRoot();
                    final File resourcesdir = new File(root, "/resources/");
                    final File photoFile = new File(resourcesdir, card.photoId + "." + card.photoDataVersion + ".hb");
                    Picasso.with(iv.getContext()).
                            load(photoFile).
                            placeholder(R.drawable.request_creator_placeholder).
                            resize((int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity), (int) (300.0f * MainActivity.sDensity)).
                            centerCrop().
                            onlyScaleDown().
                            into(iv, null);
                }
            } else {
                iv.setImageDrawable(card.thumbDrawable);
            }
            rowView.findViewById(R.id.calculated_value).setBackgroundResource(card.treeIcon);
            final TextView tv1 = (TextView) rowView.findViewById(R.id.main_value);
            tv1.setText(card.mainHeader);
            final TextView tv2 = (TextView) rowView.findViewById(R.id.second_value);
            tv2.setText(card.mainMileage);
            final TextView tv3 = (TextView) rowView.findViewById(R.id.third_value);
            // Some row layouts lack the third or fourth text view, so these two are null-checked
            // before use.
            if (tv3 != null) {
                tv3.setText(card.mainTitle);
            }
            final TextView tv4 = (TextView) rowView.findViewById(R.id.fourth_value);
            if (tv4 != null) {
                tv4.setText(card.secondaryTitle);
            }
            final MatrixCursor<Tree.DataHolder, TreeNode> matrixCursor = (MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor();
            final TreeNode<Tree.DataHolder> treeNode = matrixCursor.get(0);
            final ImageView downarrow = (ImageView) rowView.findViewById(R.id.tree_frame_menu);
            final ImageView togglearrow = (ImageView) rowView.findViewById(R.id.playbutton_subpoints_expand);
            // Town cards use white text and a white menu arrow. Point rows directly under a town
            // hide the mileage line.
            if (card.type == TreeCardTypeEnum.TOWNS) {
                tv1.setTextColor(sColorWhite);
                tv2.setTextColor(sColorWhite);
                tv4.setTextColor(sColorWhite);
                downarrow.setColorFilter(0xFFFFFFFF);
            } else if (card.type == TreeCardTypeEnum.TRACKS) {
                tv1.setTextColor(sColorBlack);
                tv2.setTextColor(sColorBlack);
            } else if (card.type == TreeCardTypeEnum.POINTS) {
                if (treeNode.mParent.mValue.mType == TreeCardTypeEnum.TOWNS) {
                    tv2.setVisibility(View.GONE);
                    tv1.setTextColor(sColorBlack);
                    tv2.setTextColor(sColorBlack);
                    tv3.setTextColor(sColorBlack);
                } else {
                    tv2.setVisibility(View.VISIBLE);
                    tv4.setVisibility(View.VISIBLE);
                    tv1.setTextColor(sColorBlack);
                    tv2.setTextColor(sColorBlack);
                    tv3.setTextColor(sColorBlack);
                    tv4.setTextColor(sColorBlack);
                }
                downarrow.setColorFilter(0xFF000000);
            } else {
                tv1.setTextColor(sColorBlack);
                tv2.setTextColor(sColorBlack);
                tv3.setTextColor(sColorBlack);
                tv4.setTextColor(sColorBlack);
                downarrow.setColorFilter(0xFF000000);
            }
            boolean modified = false;
            final View tree_frameView = rowView.findViewById(R.id.tree_frame);
            for (TreeNode<Tree.DataHolder> child : treeNode.children) {
                if (child.mVisible) {
                    modified = true;
                    break;
                }
            }
            // Without visible children, the tree frame and the thumbnail stop responding to taps.
            // With visible children, both call toggleCollapse for this row.
            if (!modified) {
                togglearrow.setImageResource(R.drawable.expand_none);
                tree_frameView.setOnClickListener(null);
                tree_frameView.setFocusable(false);
                tree_frameView.setFocusableInTouchMode(false);

                iv.setOnClickListener(null);
                iv.setFocusable(false);
                iv.setFocusableInTouchMode(false);
                iv.setClickable(false);
            } else {
                final Boolean isCollapsed = SP.getDef().getLongBooleanMap("COLLAPSE_MAP").get(card.pointId);
                if (isCollapsed != null && !isCollapsed) {
                    togglearrow.setImageResource(R.drawable.expand_subpoints);
                } else {
                    togglearrow.setImageResource(R.drawable.expand_subsegments);
                }
                View.OnClickListener toggleArrowList = new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        toggleCollapse(rowView);
                    }
                };
                tree_frameView.setOnClickListener(toggleArrowList);
                iv.setOnClickListener(toggleArrowList);
                iv.setClickable(true);
            }
            if (card.type == TreeCardTypeEnum.TRACKS) {
                mCardView.setBackgroundColor(sColorWhite);
            } else if (card.type == TreeCardTypeEnum.USERS) {
                mCardView.setBackgroundColor(sColorUser);
            } else if (card.type == TreeCardTypeEnum.TOWNS) {
                // Town size factor computed as in getCardFromCursor: 0.5 plus tsize.
                final double townsize = 0.5 + ((card.tsize == null) ? 0 : card.tsize);

                final TextView townAcessPointLabel = (TextView) rowView.findViewById(R.id.tap_prefix_label);
                final Spinner townAccessPointSpinner = (Spinner) rowView.findViewById(R.id.tap_spinner);
                final View townAccessPointRv = rowView.findViewById(R.id.tap_rv);
                final ImageView townAccessPointIv = (ImageView) rowView.findViewById(R.id.tap_icon);
                final TextView townAccessPointTv = (TextView) rowView.findViewById(R.id.tap_title);
                final View townAccessDirectionsRow = rowView.findViewById(R.id.tap_directions_row);
                final TextView townAccessDirectionsTv = (TextView) rowView.findViewById(R.id.tap_directions);

                // Off-trail towns are those whose distance exceeds 100000 × townsize; with tsize
                // null, the threshold is 50000. They get the dark card and the "Access via"
                // controls, while all other towns are treated as on trail.
                if (card.mainmilesfromtraile5 > 1000 * 100 * townsize) {
                    mCardView.setBackgroundColor(sColorDarkBlue);
                    final List<Tree.TownAccessPoint> tapList = new ArrayList<>();
                    tapList.addAll(((Tree.TownDataHolder) treeNode.mValue).mTownAccessPoints);
                    // With more than one access point, a spinner offers the choice. It is
                    // preselected to the holder's current point, and that point's directions are
                    // shown when it has any.
                    if (tapList.size() > 1) {
                        final TownAccessSpinnerAdapter tasp = new TownAccessSpinnerAdapter(mActivityContext, tapList);
                        townAccessPointSpinner.setAdapter(tasp);
                        loop:
                        for (int i = 0, l = tapList.size(); i < l; i++) {
                            final Tree.TownAccessPoint tap = tapList.get(i);
                            if (tap.mPointId == ((Tree.TownDataHolder) treeNode.mValue).mSelectedTownAccessPoint.mPointId) {
                                townAccessPointSpinner.setSelection(i);
                                if (!tap.mTownAccessDirections.isEmpty()) {
                                    townAccessDirectionsRow.setVisibility(View.VISIBLE);
                                    townAccessDirectionsTv.setText("(" + tap.mTownAccessDirections + ")");
                                } else {
                                    townAccessDirectionsRow.setVisibility(View.GONE);
                                }
                                break loop;
                            }
                        }
                        // The spinner background is tinted white on a new drawable built from the
                        // background's constant state. setBackground exists only from API 16, so
                        // older versions use setBackgroundDrawable.
                        final Drawable newSpinnerDd = townAccessPointSpinner.getBackground().getConstantState().newDrawable();
                        newSpinnerDd.setColorFilter(mActivityContext.getResources().getColor(R.color.white_0xffffffff), PorterDuff.Mode.SRC_ATOP);
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            townAccessPointSpinner.setBackground(newSpinnerDd);
                        } else {
                            townAccessPointSpinner.setBackgroundDrawable(newSpinnerDd);
                        }
                        townAccessPointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                                final Tree.TownAccessPoint newTap = tasp.getItem(i);
                                Map<Long, Long> currTapSelected = SP.getDef().getLongLongMap("selectedAccessPointForTown");
                                Long currSelectedTapId = currTapSelected.get(card.pointId);
                                // A choice that differs from the id stored for this town under
                                // selectedAccessPointForTown is saved and copied into the holder.
                                // Its directions are shown and fragment 1 is told to reload.
                                // Reselecting the stored id only refreshes the spinner adapter.
                                if (currSelectedTapId == null || currSelectedTapId != newTap.mPointId) {
                                    // Save to SP
                                    currTapSelected.put(card.pointId, newTap.mPointId);
                                    SP.getDef().edit().putLongLongMap("selectedAccessPointForTown", currTapSelected).apply();
                                    ((Tree.TownDataHolder) card.treeNode.mValue).mSelectedTownAccessPoint = newTap;
                                    if (!newTap.mTownAccessDirections.isEmpty()) {
                                        townAccessDirectionsRow.setVisibility(View.VISIBLE);
                                        townAccessDirectionsTv.setText("(" + newTap.mTownAccessDirections + ")");
                                    } else {
                                        townAccessDirectionsRow.setVisibility(View.GONE);
                                    }
                                    EventBus.getDefault().post(new EventForceReloadFragment(1, null));
                                }
                                tasp.notifyDataSetChanged();
                            }

                            @Override
                            public final void onNothingSelected(final AdapterView<?> adapterView) {  }
                        });
                        townAccessPointSpinner.setVisibility(View.VISIBLE);
                        townAccessPointRv.setVisibility(View.GONE);
                    } else {
                        // With a single access point, the static row shows its icon, title and
                        // directions. With none, the row is shown but its views are not set here.
                        townAccessPointSpinner.setVisibility(View.GONE);
                        townAccessPointSpinner.setAdapter(null);

                        townAccessPointRv.setVisibility(View.VISIBLE);

                        if (tapList.size() > 0) {
                            townAccessPointIv.setImageResource(tapList.get(0).mSmallIconRes);
                            townAccessPointTv.setText(tapList.get(0).mPointTitle);
                            if (!tapList.get(0).mTownAccessDirections.isEmpty()) {
                                townAccessDirectionsRow.setVisibility(View.VISIBLE);
                                townAccessDirectionsTv.setText("(" + tapList.get(0).mTownAccessDirections + ")");
                            } else {
                                townAccessDirectionsRow.setVisibility(View.GONE);
                            }
                        }
                    }
                    townAcessPointLabel.setText("Access via: ");
                } else {
                    // On-trail towns use the town color and hide every access-point control.
                    mCardView.setBackgroundColor(sColorTown);
                    townAccessPointSpinner.setAdapter(null);
                    townAccessPointSpinner.setVisibility(View.GONE);
                    townAccessPointRv.setVisibility(View.GONE);
                    townAcessPointLabel.setText("On Trail");
                    townAccessDirectionsRow.setVisibility(View.GONE);
                }
            } else if (card.type == TreeCardTypeEnum.POINTS) {
                // Points whose distance from the trail exceeds 10000 get the gray off-trail card,
                // and all others get white.
                if (card.mainmilesfromtraile5 > 100 * 100) {
                    mCardView.setBackgroundColor(sColorOffTrail);
                } else {
                    mCardView.setBackgroundColor(sColorWhite);
                }
            }

            if (card.type == TreeCardTypeEnum.USERS) {
                // User thumbnails are loaded by FeedThumbnail for the user's id.
                new FeedThumbnail().loadImage(iv, card.pointId);
            }
        }
    }

    /**
     * Shared axis styling: axis line and grid lines on, text size 10 and a light sans-serif
     * typeface. Callers that want no grid lines must turn them off after this call, since it
     * enables them.
     */
    private static void setAxisStyle(AxisBase axis) {
        axis.setDrawAxisLine(true);
        axis.setDrawGridLines(true);
        axis.setTextSize(10f);
        axis.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    @Override
    public final Optional<Integer> findPosition(long itemId, Optional<Long> version) {
        if (mCursor == null) {
            return Optional.absent();
        }

        if (mCursor != null) {
            final Tree tree = ((CursorWTree) mCursor).mTree;

            TreeNode<Tree.DataHolder> treenode = null;
            if (tree.mRoot == null) {
                treenode = null;
            } else {
                treenode = tree.findNodeWithId(itemId, tree.mRoot);
            }
            if (treenode != null) {
                final Map<Long, Boolean> m = SP.getDef().getLongBooleanMap("COLLAPSE_MAP");
                // Walks upward from the node and stops at a child of the root. Any ancestor with
                // no entry or with true is rewritten as false. For example, a point under a track
                // under a segment expands both the track and the segment.
                while (true) {
                    if (treenode == null || treenode.mParent == null || treenode.mParent == ((CursorWTree) mCursor).mTree.mRoot) {
                        break;
                    }

                    final Boolean isCollapsed = m.get(treenode.mParent.mValue.mId);
                    if (isCollapsed == null || isCollapsed) {
                        //Expand this
                        m.put(treenode.mParent.mValue.mId, false);
                    }

                    treenode = treenode.mParent;
                }
                SP.getDef().edit().putLongBooleanMap("COLLAPSE_MAP", m).apply();

                // The new cursor comes from the tree's current filter with the updated collapse
                // map, and the fragment uses it to move the list.
                final TreeResult treeResult = tree.getFilteredCursor();
                final CursorWTree newCursor = new CursorWTree(treeResult.mCursor, tree, treeResult.mNumSearchResults);

                mSimpleRecyclerViewFragment.setListPositionToMatchNewCursor(newCursor);
            }
        }

        Cursor c = mCursor;
        if (mCursor instanceof CursorWrapper) {
            c = ((CursorWrapper) mCursor).getWrappedCursor();
        }
        //noinspection SynchronizeOnNonFinalField
        synchronized (c) {
            // Compares each row's node id with itemId and returns the first matching position. The
            // cursor is left on that row, or past the end when nothing matches.
            mCursor.moveToFirst();

            if (!mCursor.isAfterLast()) {
                do {
                    // Find position of filtered item

                    if (((MatrixCursor<Tree.DataHolder, TreeNode>) ((CursorWTree) mCursor).getWrappedCursor()).get(0).mValue.mId == itemId) {
                        return Optional.of(mCursor.getPosition());
                    }

                } while (mCursor.moveToNext());
            }
        }

        // Can't find it in the list
        return Optional.absent();
    }

}
