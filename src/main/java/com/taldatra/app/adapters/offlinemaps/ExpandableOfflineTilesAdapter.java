/*
 * Shows offline map downloads as an expandable list: each parent is a region for one SKU, and each
 * child is a download card built from one cursor row. setCursor groups the rows by SKU and merges
 * them into the shared region list, then asks the base adapter to rebuild. Binding shows the
 * title, a padlock for purchase state and a thumbnail loaded through Glide. Tapping a card opens a
 * popup menu, which either inserts a queued Downloads row and starts DownloadService, or sends a
 * cancel intent straight to it. EventBus registration follows the RecyclerView's attachment, and
 * expanding one region collapses the others.
 */
package com.taldatra.app.adapters.offlinemaps;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.bumptech.glide.Glide;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapterIf;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.intro.IabActivity;
import com.taldatra.app.intro.IabHandler;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.UrlPattern;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.services.download.services.DownloadConstants;
import com.taldatra.app.services.download.services.DownloadService;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventCancelAllMapDownloads;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableOfflineTilesAdapter extends ExpandableRecyclerAdapter implements BaseRecyclerCursorAdapterIf {
    /**
     * Comes from the hosting activity, which must be an IabActivity. It answers whether a SKU is
     * purchased and starts purchase flows for the padlock, the space-used text and new rows.
     */
    final IabHandler mIabHandler;
    /**
     * Filled with the default display's metrics in the constructor.
     */
    private final DisplayMetrics dm = new DisplayMetrics();
    private final SimpleRecyclerViewFragment<Cursor> mSimpleRecyclerViewFragment;
    /**
     * This is the only parent view type. Child types from getChildViewType are always 3 or more,
     * so isParentViewType can tell the two apart by value alone.
     */
    private final int PARENT_NORMAL = 1;
    /**
     * Holds the adapter positions of parents whose holders were expanded when last bound;
     * onBindParentViewHolder adds and removes entries.
     */
    Set<Integer> expandedParents;
    /**
     * Non-null while a card menu is on screen. showCardMenu opens a menu only when this is null,
     * and CardMenuDismissListener resets it, so at most one card menu shows at a time.
     */
    PopupMenu mPopupMenu = null;
    final Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * This is the same list handed to the base adapter. setCursor changes it in place and then
     * calls notifyParentDataSetChanged so the base adapter picks up the changes.
     */
    private List<MapRegion> mMapRegionList;
    private View mToolTipView = null;
    /**
     * Registers with EventBus whenever the RecyclerView is attached to a window, guarded by
     * isRegistered so the registration from the constructor is not repeated. It unregisters on
     * detach, so cancel-all events only reach this adapter while its list is attached.
     */
    private final View.OnAttachStateChangeListener mEventBusAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (!EventBus.getDefault().isRegistered(ExpandableOfflineTilesAdapter.this)) {
                EventBus.getDefault().register(ExpandableOfflineTilesAdapter.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            EventBus.getDefault().unregister(ExpandableOfflineTilesAdapter.this);
        }
    };

    // Shows the card's popup menu unless one is already open.
    static void showCardMenu(ExpandableOfflineTilesAdapter adapter, SyncCard card, View anchor) {
        if (adapter.mPopupMenu == null) {
            adapter.mPopupMenu = new PopupMenu(adapter.mActivity, anchor);
            adapter.mPopupMenu.inflate(R.menu.map_cards_popup_menu);
            // Item visibility depends on the card's download status, so it is set before show().
            enableDisableMenuItems(card, adapter.mPopupMenu);
            Utils.setPopupIconsEnabled(adapter.mPopupMenu);
            adapter.mPopupMenu.setOnMenuItemClickListener(new CardMenuItemClickListener(adapter, card));
            // Clearing mPopupMenu on dismiss is what lets the next click open a new menu.
            adapter.mPopupMenu.setOnDismissListener(new CardMenuDismissListener(adapter));
            adapter.mPopupMenu.show();
        }
    }

    /**
     * The activity is cast to IabActivity, so any other activity type fails here with a
     * ClassCastException. The adapter registers on EventBus right away rather than waiting for
     * attachment.
     */
    public ExpandableOfflineTilesAdapter(Activity activityContext, List<MapRegion> mapRegionList, SimpleRecyclerViewFragment simpleRecyclerViewFragment) {
        super(mapRegionList);
        expandedParents = new HashSet<>();
        mActivity = activityContext;
        mIabHandler = ((IabActivity) mActivity).getIabHandler();
        mMapRegionList = mapRegionList;
        mInflater = LayoutInflater.from(activityContext);
        mSimpleRecyclerViewFragment = simpleRecyclerViewFragment;
        setHasStableIds(false);
        // After each full data-change notification, the fragment rechecks whether the adapter is
        // empty.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mSimpleRecyclerViewFragment.checkAdapterIsEmpty();
            }
        });
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        EventBus.getDefault().register(this);

        // dont allow two expanded parents simultanously
        ExpandCollapseListener mExpandCollapseListener = new ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                // Every other parent position, up to the region count, gets a collapse posted 200
                // ms later on the UI handler. This runs whether or not that parent is currently
                // expanded.
                for (int i = 0; i < mMapRegionList.size(); i++) {
                    if (i != parentPosition) {
                        final int j = i;
                        MainActivity.sUiHandler.postDelayed(new Runnable() {
                            public void run() {
                                ExpandableOfflineTilesAdapter.this.collapseParent(j);
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onParentCollapsed(int parentPosition) {
            }
        };
        setExpandCollapseListener(mExpandCollapseListener);
    }

    @Override
    public void setCursor(Cursor cursor) {
        if (cursor != null) {
            List<String> sorted_skus = new ArrayList<>();
            Map<String, List<MapChild>> sku_to_children = new HashMap<>();
            Map<String, String> sku_to_title = new HashMap<>();
            Map<String, String> sku_to_subtitle = new HashMap<>();

            if (cursor != null &&
                    !cursor.isClosed() &&
                    cursor.moveToFirst()) {
                do {
                    String sku = cursor.getString(cursor.getColumnIndexOrThrow("sku"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String subtitle = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    // A list rather than a set keeps the first-seen order. For example, rows with
                    // SKUs A, B, A give the order [A, B].
                    if (!sorted_skus.contains(sku)) {
                        sorted_skus.add(sku);
                    }
                    SyncCard card = getCardFromCursor(cursor);

                    // Purchase state is read per row. All rows with the same SKU therefore agree,
                    // and each card's text tells whether its download is speed-limited.
                    if (mIabHandler.isSkuPurchased(sku)) {
                        card.isPurchased = true;
                    } else {
                        card.isPurchased = false;
                    }

                    card.sku = sku;

                    if (card.isPurchased) {
                        card.spaceUsed = "(This download is full-speed unlimited.)";
                    } else {
                        card.spaceUsed = "(This download is free but speed-limited. Tap to unlock unlimited full-speed map downloads.)";
                    }

                    MapChild child = new MapChild(card, card.resourceId, card.resourceVersion, card.text1, card.text2, card.spaceUsed);

                    if (!sku_to_children.containsKey(sku)) {
                        sku_to_children.put(sku, new ArrayList<MapChild>());
                    }
                    sku_to_children.get(sku).add(child);

                    // put overwrites, so when a SKU spans several rows, its title and subtitle
                    // come from the last of those rows.
                    sku_to_title.put(sku, title);
                    sku_to_subtitle.put(sku, subtitle);
                } while (cursor.moveToNext());
            }

            for (String sku : sorted_skus) {
                // does mapregion exist already with "sku" ?
                boolean exists = false;
                // A matching region keeps its list position and object; only its name, subtitle
                // and child list are replaced.
                for (MapRegion existingMapRegion : mMapRegionList) {
                    if (!existingMapRegion.mSku.equals(sku)) {
                        continue;
                    }

                    existingMapRegion.mName = sku_to_title.get(sku);
                    existingMapRegion.mSubtitle = sku_to_subtitle.get(sku);
                    existingMapRegion.mMapChildren = sku_to_children.get(sku);
                    exists = true;
                    break;
                }

                if (!exists) {
                    MapRegion mapRegion = new MapRegion(sku, sku_to_title.get(sku), sku_to_subtitle.get(sku), sku_to_children.get(sku));
                    mMapRegionList.add(mapRegion);
                }

            }

            // remove entries from mMapRegionList that no longer exist in the sorted_skus
            for (Iterator<MapRegion> iterator = mMapRegionList.iterator(); iterator.hasNext(); ) {
                MapRegion existingMapRegion = iterator.next();
                boolean remove = true;
                for (String sku : sorted_skus) {
                    if (existingMapRegion.mSku.equals(sku)) {
                        remove = false;
                        break;
                    }
                }
                if (remove) {
                    // Removal goes through the iterator because the list is being walked at the
                    // same time.
                    iterator.remove();
                }
            }
            // Passes true to keep expansion state while the base adapter rebuilds its flattened
            // list from the updated regions.
            notifyParentDataSetChanged(true);

        } else {
            // Each check guards against an absent fragment, RecyclerView or pool, so clearing the
            // views is skipped when any of them is missing.
            mMapRegionList.clear();
            if (mSimpleRecyclerViewFragment != null) {
                if (mSimpleRecyclerViewFragment.getRecyclerView() != null) {
                    if (mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                        mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
                    }
                }
            }
            notifyParentDataSetChanged(true);
        }
    }

    @Override
    public int getParentViewType(int parentPosition) {
        return PARENT_NORMAL;
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        // Each child position gets its own view type, and every value is at least 3. For example,
        // with 4 regions, parent 1 and child 2 give 3 + 2 + 1·4 = 9.
        return 3 + ((childPosition) + (parentPosition * mMapRegionList.size()));
    }

    @Override
    public boolean isParentViewType(int viewType) {
        return viewType == PARENT_NORMAL;
    }

    @Override
    public final ParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_map_region, viewGroup, false);
        return new MapRegionViewHolder(view);
    }

    @Override
    public final ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_map_child, viewGroup, false);

        // The listeners are attached once per created view and read the card from the view's tag
        // at click time. This way a recycled view acts on whatever card onBindChildViewHolder last
        // set.
        view.setOnClickListener(new CardClickListener(this));

        view.setOnLongClickListener(new CardLongClickListener(this));

        return new MapChildViewHolder(view);
    }

    @Override
    public final void onBindParentViewHolder(ParentViewHolder parentViewHolder, final int i, Parent parent) {
        MapRegionViewHolder mapRegionViewHolder = (MapRegionViewHolder) parentViewHolder;
        final MapRegion mapRegion = (MapRegion) parent;
        // Records this position's expanded state as of this bind.
        if (mapRegionViewHolder.isExpanded()) {
            expandedParents.add(i);
        } else {
            expandedParents.remove(i);
        }
        mapRegionViewHolder.mTitleTextView.setText(mapRegion.mName);
        mapRegionViewHolder.mSubTitleTextView.setText(mapRegion.mSubtitle);
        ImageView mPadlockImageView = mapRegionViewHolder.mPadlockImageView;
        // The padlock is opened or closed from live purchase state for the region's SKU, and a tap
        // on it starts a purchase for that SKU.
        boolean isSkuPurchased = mIabHandler.isSkuPurchased(mapRegion.mSku);
        if (isSkuPurchased) {
            mPadlockImageView.setImageResource(R.drawable.ic_padlock_open);
        } else {
            mPadlockImageView.setImageResource(R.drawable.ic_padlock_closed);
        }
        mPadlockImageView.setOnClickListener(new PadlockClickListener(this, mapRegion));
    }

    @Override
    public final void onBindChildViewHolder(ChildViewHolder childViewHolder, int parentPosition, int childPosition, final Object obj) {
        MapChildViewHolder mcvh = (MapChildViewHolder) childViewHolder;
        final MapChild child = (MapChild) obj;

        // The thumbnail is reloaded only when the holder last showed a different resource id, so
        // rebinding the same child skips Glide. The file is <root>/resources/<id>.<version>.hb;
        // for example, id 42 with version 3 gives 42.3.hb.
        if (mcvh.mExistingThumbnailResourceId != child.mThumbResId) {
            mcvh.mExistingThumbnailResourceId = child.mThumbResId;
            String root = Mounts.getRoot();
            File filesdir = new File(root, "/resources/");
            File f = new File(filesdir, child.mThumbResId + "." + child.mThumbResVersion + ".hb");

            Uri uri = Uri.fromFile(f);
            Glide.with(MyApplication.getInstance())
                    .load(uri)
                    .placeholder(R.drawable.trail)
                    .into(mcvh.mImageView);
        }

        mcvh.mTextView1.setText(child.mText1);
        mcvh.mTextView2.setText(child.mText2);
        mcvh.mTextViewSpaceUsed.setText(child.mSpaceUsed);
        // The card is stored as the view's tag so the click listeners can find it.
        mcvh.mCardView.setTag(child.mSyncCard);

        // Tapping the speed-limit text starts a purchase for the card's SKU.
        mcvh.mTextViewSpaceUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncCard card = child.mSyncCard;
                mIabHandler.attemptSkuPurchase(card.sku);
            }
        });
    }

    /**
     * Maps the three card menu items to actions. It returns true only for those ids, so any other
     * item is left unhandled.
     */
    boolean doOnMenuItemClicked(SyncCard card, MenuItem menuItem) {
        boolean retval = false;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_download_map) {
            performAction(card, ActionType.Download);
            retval = true;
        } else if (itemId == R.id.action_delete_map) {
            performAction(card, ActionType.Delete);
            retval = true;
        } else if (itemId == R.id.action_cancel) {
            performAction(card, ActionType.Cancel);
            retval = true;
        }
        return retval;
    }

    /**
     * Cancel sends DownloadService an intent of type 4 carrying the selected trail, the map id and
     * the SKU. Download and Delete instead insert a Downloads row with status 190, which
     * getCardFromCursor shows as queued, and then start the service with type 2. The selected
     * trail comes from the default preferences and falls back to 3.
     */
    private void performAction(SyncCard sc, int actionType) {
        if (actionType == ActionType.Cancel) {
            Intent downloadIntent = new Intent(MyApplication.getInstance(), DownloadService.class);
            downloadIntent.putExtra("type", 4);
            downloadIntent.putExtra("selector_id",
                    SP.getDef().getLong("SELECTED_TRAIL", 3L));
            downloadIntent.putExtra("map_id", sc.id);
            downloadIntent.putExtra("sku", sc.sku);
            MyApplication.getInstance().startService(downloadIntent);
        } else {
            long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);

            // If serialization throws, the exception is printed and the object stays empty, so
            // "post" still gets written.
            JSONObject jo = new JSONObject();
            try {
                jo.put("offlinemaplayer", sc.oml.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ContentValues cv = new ContentValues();
            cv.put("selector_id", selector_id);

            cv.put("map_id", sc.id);
            cv.put("sku", sc.sku);
            // Download is stored as 0, and Delete, the only other action that reaches this branch,
            // as 1. getCardFromCursor and enableDisableMenuItems read the same column.
            cv.put("downloadordelete", actionType == ActionType.Download ? 0 : 1);
            boolean isPurchased = mIabHandler.isSkuPurchased(sc.sku);
            cv.put("is_purchased", isPurchased);

            cv.put("post", jo.toString());
            cv.put("status", 190);
            Uri uri = MasterContract.Downloads.CONTENT_URI;
            ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
            ContentProviderOperation.Builder cpo = ContentProviderOperation.newInsert(uri).withValues(cv);
            oplist.add(cpo.build());
            // A failed insert is only printed; the service is still started afterwards.
            try {
                Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
            } catch (RemoteException | OperationApplicationException |
                    SQLException e) {
                e.printStackTrace();
            }

            Intent downloadIntent = new Intent(MyApplication.getInstance(), DownloadService.class);
            downloadIntent.putExtra("type", 2);
            MyApplication.getInstance().startService(downloadIntent);
        }
    }

    /**
     * Statuses 1931, 200, 1941 and 0 count as not downloading, which shows Download and Delete and
     * hides Cancel; any other status does the reverse. Cancel's title comes from downloadordelete.
     * For example, status 192 with downloadordelete 1 shows only "Cancel delete" together with any
     * other menu items, which are always visible.
     */
    static void enableDisableMenuItems(SyncCard sc, PopupMenu popupMenu) {
        boolean downloading = true;
        if (sc.downloadstatus == 1931 ||
                sc.downloadstatus == 200 ||
                sc.downloadstatus == 1941 ||
                sc.downloadstatus == 0) {
            downloading = false;
        }

        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            MenuItem mi = popupMenu.getMenu().getItem(i);
            if (mi.getItemId() == R.id.action_download_map) {
                mi.setVisible(!downloading);
            } else if (mi.getItemId() == R.id.action_cancel) {
                mi.setVisible(downloading);
                if (sc.downloadordelete == 0) {
                    mi.setTitle("Cancel download");
                } else if (sc.downloadordelete == 1) {
                    mi.setTitle("Cancel delete");
                }
            } else if (mi.getItemId() == R.id.action_delete_map) {
                mi.setVisible(!downloading);
            } else {
                mi.setVisible(true);
            }
        }
    }

    /**
     * Builds a card from the current cursor row without moving the cursor. getColumnIndexOrThrow
     * makes a missing column raise IllegalArgumentException. The card's display text comes from
     * its status, and its OfflineMapLayer from the tag columns.
     */
    public static SyncCard getCardFromCursor(Cursor cursor) {
        SyncCard card = new SyncCard();
        card.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        card.resourceId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_id"));
        card.resourceVersion = cursor.getLong(cursor.getColumnIndexOrThrow("resource_version"));
        card.downloadstatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));

        card.downloadedcount = cursor.getLong(cursor.getColumnIndexOrThrow("downloadedcount"));
        card.totalcount = cursor.getLong(cursor.getColumnIndexOrThrow("totalcount"));
        card.percentprogress = cursor.getDouble(cursor.getColumnIndexOrThrow("percent"));
        card.speedbytespersec = cursor.getInt(cursor.getColumnIndexOrThrow("speed"));
        card.downloadordelete = cursor.getInt(cursor.getColumnIndexOrThrow("downloadordelete"));

        card.text1 = cursor.getString(cursor.getColumnIndexOrThrow("longname"));

        String statusString = "";
        if (card.downloadstatus == 192) {
            if (card.downloadordelete == 0) {
                statusString = "Downloading";
            } else if (card.downloadordelete == 1) {
                statusString = "Deleting";
            }
        }

        // For status 200 the word depends on downloadordelete. Any other status replaces what was
        // set above with DownloadConstants.statusToString.
        if (card.downloadstatus == 200) {
            if (card.downloadordelete == 0) {
                statusString = "Downloaded";
            } else if (card.downloadordelete == 1) {
                statusString = "Deleted";
            }
        } else {
            statusString = DownloadConstants.statusToString(card.downloadstatus);
        }
        // Example: with status 200, a download, 120 of 120 tiles and 99.7 percent, the text is
        // "Downloaded: 120/120 (99%)", because the cast to int truncates the percentage.
        card.text2 = statusString +
                ": " +
                card.downloadedcount +
                "/" +
                card.totalcount +
                " (" +
                (int) card.percentprogress +
                "%" +
                ")";

        // Statuses 0, 190, 191 and 1941 replace the progress text built above: 0 gives an empty
        // line, 190 and 191 give queued or preparing text for the operation, and 1941 gives the
        // plain status string.
        if (card.downloadstatus == 0) {
            card.text2 = "";
        } else if (card.downloadstatus == 190) {
            if (card.downloadordelete == 0) {
                card.text2 = "Download queued ...";
            } else if (card.downloadordelete == 1) {
                card.text2 = "Delete queued ...";
            }
        }

        if (card.downloadstatus == 191) {
            if (card.downloadordelete == 0) {
                card.text2 = "Preparing download ...";
            } else if (card.downloadordelete == 1) {
                card.text2 = "Preparing delete ...";
            }
        } else if (card.downloadstatus == 1941) {
            card.text2 = DownloadConstants.statusToString(card.downloadstatus);
        }

        // Overlay layers are keyed by zIndex so that several URL patterns with the same zIndex
        // share one layer.
        Map<Integer, OfflineOverlayLayer> offlineOverlayLayers = new HashMap();

        String title = cursor.getString(cursor.getColumnIndexOrThrow("shortname"));
        // These defaults hold unless a minZoom or maxZoom tag overrides them.
        int minZoom = 5;
        int maxZoom = 15;

        {
            String ks = cursor.getString(cursor.getColumnIndexOrThrow("tagsk"));
            String vs = cursor.getString(cursor.getColumnIndexOrThrow("tagsv"));

            // Keys and values are parallel lists separated by the U+001F control character, with
            // surrounding whitespace trimmed. Key i pairs with value i.
            String[] keys_l = ks.split("\\s*\u001f\\s*");
            String[] values_l = vs.split("\\s*\u001f\\s*");

            // Unequal counts would misalign the key/value pairs, so the whole card fails with an
            // exception.
            if (keys_l.length != values_l.length) {
                throw new IllegalStateException("ks and vs length does not match! keys_l=" + keys_l + " values_l=" + values_l);
            }

            for (int i = 0; i < keys_l.length; i++) {
                if ("minZoom".equals(keys_l[i])) {
                    minZoom = Integer.parseInt(values_l[i]);
                } else if ("maxZoom".equals(keys_l[i])) {
                    maxZoom = Integer.parseInt(values_l[i]);
                } else if (keys_l[i].matches("zIndex\\:([0-9]+)&url\\:([0-9]+)(\\<\\=?)z(\\<\\=?)([0-9]+)&fn\\:([a-zA-Z0-9_]+)&alpha\\:([0-9]+)&size\\:([0-9]+)")) {
                    Pattern p = Pattern.compile("zIndex\\:([0-9]+)&url\\:([0-9]+)(\\<\\=?)z(\\<\\=?)([0-9]+)&fn\\:([a-zA-Z0-9_]+)&alpha\\:([0-9]+)&size\\:([0-9]+)");
                    Matcher m = p.matcher(keys_l[i]);
                    if (m.find()) {
                        // Integer.decode reads a number with a leading zero as octal, so "010"
                        // gives 8 and "08" throws NumberFormatException.
                        int zIndex = Integer.decode(m.group(1));
                        int pminZoom = Integer.decode(m.group(2));
                        boolean isMinZoomInclusive = m.group(3).equals("<=");
                        boolean isMaxZoomInclusive = m.group(4).equals("<=");
                        int pmaxZoom = Integer.decode(m.group(5));
                        String fn = m.group(6);
                        int alpha = Integer.decode(m.group(7));
                        int size = Integer.decode(m.group(8));
                        String baseUrl = values_l[i];

                        if (!offlineOverlayLayers.containsKey(zIndex)) {
                            offlineOverlayLayers.put(zIndex, new OfflineOverlayLayer(zIndex, new HashSet<UrlPattern>()));
                        }
                        offlineOverlayLayers.get(zIndex).mUrlPatternSet.add(new UrlPattern(pminZoom, isMinZoomInclusive, pmaxZoom, isMaxZoomInclusive, fn, alpha, size, baseUrl));
                    }
                } else if (keys_l[i].matches("url\\:([0-9]+)(\\<\\=?)z(\\<\\=?)([0-9]+)")) {
                    Pattern p = Pattern.compile("url\\:([0-9]+)(\\<\\=?)z(\\<\\=?)([0-9]+)");
                    Matcher m = p.matcher(keys_l[i]);
                    if (m.find()) {
                        String fn = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
                        int pminZoom = Integer.decode(m.group(1));
                        boolean isMinZoomInclusive = m.group(2).equals("<=");
                        boolean isMaxZoomInclusive = m.group(3).equals("<=");
                        int pmaxZoom = Integer.decode(m.group(4));
                        String baseUrl = values_l[i];
                        if (!offlineOverlayLayers.containsKey(0)) {
                            offlineOverlayLayers.put(0, new OfflineOverlayLayer(0, new HashSet<UrlPattern>()));
                        }
                        offlineOverlayLayers.get(0).mUrlPatternSet.add(new UrlPattern(pminZoom, isMinZoomInclusive, pmaxZoom, isMaxZoomInclusive, fn, 255, 256, baseUrl));
                    }
                }
            }
        }
        // The layer takes the card's id, the resolved zoom range, the row's short name and every
        // collected overlay layer, in whatever order the map's values come back.
        card.oml = new OfflineMapLayer(
                card.id,
                minZoom,
                maxZoom,
                null,
                title,
                offlineOverlayLayers.values(),
                false);

        return card;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // From here on, EventBus registration follows the RecyclerView's window attachment.
        recyclerView.addOnAttachStateChangeListener(mEventBusAttachListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(mEventBusAttachListener);
        // Removing the listener and unregistering together means no events arrive after the
        // adapter leaves the RecyclerView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = false)
    public void onEvent(EventCancelAllMapDownloads ev) {
        for (Iterator<MapRegion> iterator = mMapRegionList.iterator(); iterator.hasNext(); ) {
            MapRegion existingMapRegion = iterator.next();
            for (MapChild mapChild : existingMapRegion.mMapChildren) {
                SyncCard sc = mapChild.mSyncCard;
                Intent downloadIntent = new Intent(MyApplication.getInstance(), DownloadService.class);
                downloadIntent.putExtra("type", 4);
                downloadIntent.putExtra("selector_id",
                        SP.getDef().getLong("SELECTED_TRAIL", 3L));
                downloadIntent.putExtra("map_id", sc.id);
                downloadIntent.putExtra("sku", sc.sku);
                MyApplication.getInstance().startService(downloadIntent);
            }
        }
    }

    /**
     * Holds the values of one row as read from the cursor. It is shared by the child, the view tag
     * and the menu listeners, so each action uses the values from the most recent bind.
     */
    public static final class SyncCard {
        long id;
        public OfflineMapLayer oml;
        long resourceId;
        long resourceVersion;
        int downloadstatus;
        int downloadordelete;
        long downloadedcount;
        long totalcount;
        double percentprogress;
        int speedbytespersec;
        String text1;
        String text2;
        String sku;
        String spaceUsed;
        boolean isPurchased = false;
    }

    /**
     * These action codes are compared only for equality in performAction.
     */
    private static final class ActionType {
        public static final int Download = 1;
        public static final int Delete = 1 << 1;
        public static final int Cancel = 3;

        protected ActionType() {
        }
    }

    /**
     * Forwards a menu choice to doOnMenuItemClicked with the card the menu was opened for.
     */
    static final class CardMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final ExpandableOfflineTilesAdapter adapter;
        final ExpandableOfflineTilesAdapter.SyncCard card;

        CardMenuItemClickListener(final ExpandableOfflineTilesAdapter adapter, final ExpandableOfflineTilesAdapter.SyncCard card) {
            this.adapter = adapter;
            this.card = card;
        }

        @Override
        public final boolean onMenuItemClick(final MenuItem item) {
            return this.adapter.doOnMenuItemClicked(this.card, item);
        }
    }

    /**
     * Resets the adapter's menu reference so another card menu can open.
     */
    static final class CardMenuDismissListener implements PopupMenu.OnDismissListener {
        final ExpandableOfflineTilesAdapter adapter;

        CardMenuDismissListener(final ExpandableOfflineTilesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onDismiss(final PopupMenu popupMenu) {
            this.adapter.mPopupMenu = null;
        }
    }

    static final class CardClickListener implements View.OnClickListener {
        final ExpandableOfflineTilesAdapter adapter;

        CardClickListener(final ExpandableOfflineTilesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(final View view) {
            // A view without a card tag is ignored.
            final ExpandableOfflineTilesAdapter.SyncCard card = (ExpandableOfflineTilesAdapter.SyncCard)view.getTag();
            if (card != null) {
                ExpandableOfflineTilesAdapter.showCardMenu(this.adapter, card, view);
            }
        }
    }

    static final class CardLongClickListener implements View.OnLongClickListener {
        final ExpandableOfflineTilesAdapter adapter;

        CardLongClickListener(final ExpandableOfflineTilesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onLongClick(final View view) {
            final ExpandableOfflineTilesAdapter.SyncCard card = (ExpandableOfflineTilesAdapter.SyncCard)view.getTag();
            if (card != null) {
                ExpandableOfflineTilesAdapter.showCardMenu(this.adapter, card, view);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    static final class PadlockClickListener implements View.OnClickListener {
        final ExpandableOfflineTilesAdapter adapter;
        final MapRegion mapRegion;

        PadlockClickListener(final ExpandableOfflineTilesAdapter adapter, final MapRegion mapRegion) {
            this.adapter = adapter;
            this.mapRegion = mapRegion;
        }

        @Override
        public final void onClick(final View view) {
            // Starts a purchase for the region's SKU whether or not it is already purchased.
            this.adapter.mIabHandler.attemptSkuPurchase(this.mapRegion.mSku);
        }
    }
}
