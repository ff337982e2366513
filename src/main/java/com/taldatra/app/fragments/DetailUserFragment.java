/*
 * Shows one hiker's page. The user loader, kept on the activity's LoaderManager, fills the name,
 * photo and flag menu and then restarts the check-in cursor loader, whose rows fill the list and
 * the location pager. The listeners share the fragment's state: mFullUserDetail, the three popup
 * menus (each null while not shown) and mCurrentAnimator for the photo zoom. Event bus events
 * reload the hiker or show a newly picked hiker's name at once. On one's own page, the share menu
 * and the friends token view write who may see one's location, through tasks on the user-input
 * writer thread group.
 */
package com.taldatra.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.adapters.UserLocationMileageTextViewPagerAdapter;
import com.taldatra.app.adapters.autocomplete.HikerCompletionViewAdapter;
import com.taldatra.app.asynctasks.DeleteCrumbTask;
import com.taldatra.app.asynctasks.SaveFlagTask;
import com.taldatra.app.asynctasks.SaveFlagTaskIf;
import com.taldatra.app.asynctasks.SaveShareLocationWithTask;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.ItemTokenView;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.loaders.DetailUserLoader;
import com.taldatra.app.loaders.FullUserDetail;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.SharingLocationOnOff;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadGroup;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.treecards.junctions.FeedThumbnail;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A hiker's page (fragment 12): name, photo (tap to zoom, flag), where they were last seen on the
 * trail, their check-ins, and on one's own page who may see one's location.
 */
public class DetailUserFragment extends PersistentFragment implements LoaderManager.LoaderCallbacks, SaveFlagTaskIf {

    /**
     * Two loader ids: the hiker's details run on the activity's LoaderManager and the check-ins on
     * the fragment's; onLoadFinished tells their results apart by these ids.
     */
    private static final int LOADER_ID_USER = 8, LOADER_ID_CRUMBS = 9;

    /**
     * Last hiker details loaded; null until the user loader first finishes, and read by the
     * check-in list and the share menu.
     */
    FullUserDetail mFullUserDetail = null;
    /**
     * The photo's flag menu, built once in onActivityCreated; its checked items set the flag
     * button's colour in updateUI.
     */
    PopupMenu mFlagPopupMenu = null;
    /**
     * Non-null only while the check-in menu is showing; showPostMenu opens no second menu until a
     * dismiss or item click clears it.
     */
    PopupMenu mPostPopupMenu = null;
    /**
     * Non-null only while the share menu is showing; it is cleared the same way as the check-in
     * menu.
     */
    PopupMenu mSharePopupMenu = null;
    /**
     * The running zoom animation, if any; each zoom cancels it before starting, and end listeners
     * set it back to null.
     */
    public Animator mCurrentAnimator = null;
    /**
     * Scroll offset saved by saveState and restored by resumeState; it is set to 0 when another
     * hiker is shown.
     */
    private int mScrollY = 0;
    /**
     * Flag choices per resource id, keyed by vote type value (-1 for a null vote type) and written
     * through setCurrentFlag.
     */
    private final Map<Long, Map<Integer, Boolean>> mCurrentFlags = new HashMap<>();
    /**
     * SaveFlagTasks still running; the tasks add and remove themselves through the SaveFlagTaskIf
     * calls.
     */
    private final List<SaveFlagTask> mSaveFlagTaskQueue = new ArrayList<>();

    /** Saves the friends list typed while sharing with some friends */
    final View.OnClickListener mOnClickSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The typed tokens are saved as the friends list. The token view then leaves edit
            // mode, so setUserUI may refill it and the edit button opens the menu again instead of
            // saving.
            final ItemTokenView hikers = (ItemTokenView) getView().findViewById(R.id.AutoCompleteTextView_Hikers);
            saveShareLocationWith(SharingLocationOnOff.FRIENDS, hikers.getCurrentTokens());
            hikers.setFocusable(false);
            hikers.setFocusableInTouchMode(false);
            ((ImageView) getView().findViewById(R.id.EditButton)).setImageResource(android.R.drawable.ic_menu_share);
        }
    };

    // starts saving a flag on the user's photo on the user-input writer thread group
    static void saveFlag(DetailUserFragment fragment, MenuItem item, VoteType voteType, long resourceId, long resourceVersion) {
        new SaveFlagTask(fragment, item, voteType, resourceId, resourceVersion)
                .executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
    }

    // stores who may see my location (a null list keeps the friends list); check-ins are written unless it is nobody
    static void saveShareLocationWith(SharingLocationOnOff sharingLocationOnOff, List<Item> friends) {
        // The on/off preference is written at once with apply: true for ANYONE and FRIENDS, false
        // for NOBODY. The sharing itself is stored by the background task.
        SP.getDef().edit().putBoolean("SELECTED_LOCATION_SHARING_ONOFF", sharingLocationOnOff != SharingLocationOnOff.NOBODY).apply();
        new SaveShareLocationWithTask(sharingLocationOnOff, friends)
                .executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
    }

    private boolean isMe() {
        // Compares the stored DETAIL_USER_ACTIVE_ID with the stored id; the share controls and
        // check-in deletion are offered only when this is true.
        return SP.getDef().getLong("DETAIL_USER_ACTIVE_ID", -1) == SP.getDef().getLong("id", -1);
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_detail_user;
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_detail_user;
    }

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        // An EventForceReloadFragment whose mWhich is 12 reloads this page.
        return 12;
    }

    @Override
    public final void prepareActionBar() {
        // Does nothing before the view exists, since the toolbar lives in the fragment's own
        // layout.
        if (getView() == null) {
            return;
        }
        final Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        // Clearing first keeps menu items left from an earlier use of the toolbar from staying.
        toolbar.getMenu().clear();
        toolbar.setTitle(titleResourceId());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final View view = getView();
        view.findViewById(R.id.thumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomThumbnailToFull();
            }
        });
        final View flagButton = view.findViewById(R.id.flag_button);
        // The flag menu is created once here; its items get their click listeners later, in
        // setUserUI, once the photo's resource is known.
        mFlagPopupMenu = new PopupMenu(getActivity(), flagButton);
        mFlagPopupMenu.inflate(R.menu.menu_flag);
        Utils.setPopupIconsEnabled(mFlagPopupMenu);
        flagButton.setOnClickListener(new ShowFlagMenuListener(this));
        view.findViewById(R.id.EditButton).setOnClickListener(new ShowShareMenuListener(this));
        // the friends list is focusable only while edited (TokenCompleteTextView makes itself focusable on API 26+)
        view.findViewById(R.id.AutoCompleteTextView_Hikers).setFocusable(false);

        // The pager shows Not shared until check-ins load, and its indicator moves it on one page
        // per tap.
        final ViewPager locationPager = (ViewPager) view.findViewById(R.id.detail_view_pager_halfmi);
        final UserLocationMileageTextViewPagerAdapter adapter =
                new UserLocationMileageTextViewPagerAdapter(locationPager, new NotSharedList(this));
        locationPager.setAdapter(adapter);
        view.findViewById(R.id.detail_view_pager_halfmi_presence_indicator)
                .setOnClickListener(new NextLocationPageListener(this, locationPager, adapter));

        prepareActionBar();
        try {
            // register throws EventBusException when this object is already registered; it is
            // caught so the page still builds.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        // MainActivity keeps the hiker's loader with the activity, and restarts it for each hiker shown
        getActivity().getLoaderManager().restartLoader(LOADER_ID_USER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters so the event bus no longer delivers events to this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Any id other than the user loader's gets the check-in query.
        if (id == LOADER_ID_USER) {
            return new DetailUserLoader(getActivity());
        }
        // the hiker's check-ins, newest first, with their mileage on the selected trail
        final long selectorId = SP.getDef().getLong("SELECTED_TRAIL", 3);
        // The hiker's histories lead through crumbs_map to crumbs. Only a crumb's highest version
        // counts, and deleted crumbs are dropped. The LEFT JOIN keeps check-ins with no mileage on
        // the selected trail, whose mileage columns are then null. GROUP BY c.id keeps one row per
        // check-in when several history rows lead to it.
        final String sql = "SELECT c.id _id, c.tm tm, c.late6 late6, c.lone6 lone6,"
                + " m.mileagee5 mainmileagee5, m.milesfromtraile5 mainmilesfromtraile5, m.bearingfromtraile6 mainbearingfromtraile6"
                + " FROM histories h"
                + " JOIN crumbs_map cm ON (cm.history_id=h.id AND cm.history_version=h.version)"
                + " JOIN crumbs c ON (c.id=cm.crumb_id AND c.version=cm.crumb_version)"
                + " LEFT JOIN mileages m ON (m.target_id=c.id AND m.target_version=c.version AND m.isextratrack=0 AND m.selector_id=" + selectorId + ")"
                + " WHERE h.user_id=" + SP.getDef().getLong("DETAIL_USER_ACTIVE_ID", -1)
                + " AND c.version=(SELECT MAX(version) FROM crumbs WHERE id=c.id) AND c.deleted=0"
                + " GROUP BY c.id ORDER BY c.tm DESC";
        // The raw SQL reaches the content provider as the rawquery parameter of the base URI.
        final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Results that arrive after the view is gone are dropped.
        if (getView() == null) {
            return;
        }
        if (loader.getId() == LOADER_ID_USER) {
            mFullUserDetail = (FullUserDetail) data;
            setUserUI();
            // Check-ins load only after the hiker, so setCrumbsUI can already use mFullUserDetail
            // to choose between None posted yet and Not shared. The restart also rereads
            // DETAIL_USER_ACTIVE_ID for the new hiker.
            getLoaderManager().restartLoader(LOADER_ID_CRUMBS, null, this);
        } else if (loader.getId() == LOADER_ID_CRUMBS) {
            setCrumbsUI((Cursor) data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void setUserUI() {
        final View view = getView();
        final FullUserDetail detail = mFullUserDetail;
        // Nothing is shown until the loader has found the hiker.
        if (detail == null || detail.mUser == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.name)).setText(detail.mUser.displayname);
        new FeedThumbnail().loadImage((ImageView) view.findViewById(R.id.thumbnail), detail.mUser.id);

        // my votes on the hiker's photo check the flag menu
        long resId = 0, resVersion = 0;
        // Only the hiker's first resource is flagged; with no resources, flags are saved against
        // resource id and version 0.
        if (detail.mUser.getResourcesSize() > 0) {
            final Resource res = detail.mUser.getResourcesIterator().next();
            resId = res.id;
            resVersion = res.version;
        }
        // Each flag item gets a listener bound to its vote type and the photo. It is checked when
        // any of the votes in mMyVotes has that type and a value above 0.
        for (int i = 0; i < mFlagPopupMenu.getMenu().size(); i++) {
            final MenuItem mi = mFlagPopupMenu.getMenu().getItem(i);
            final VoteType voteType = Utils.menuItemIdToVoteType(mi.getItemId());
            mi.setOnMenuItemClickListener(new FlagMenuItemClickListener(this, voteType, resId, resVersion));
            boolean voted = false;
            for (final Vote vote : detail.mMyVotes) {
                voted |= vote.vote_type == voteType && vote.value > 0;
            }
            mi.setChecked(voted);
        }
        // Repaints the flag button from the items just checked.
        updateUI();

        // who may see my location: on my own page only
        final boolean me = isMe();
        final TextView shareText = (TextView) view.findViewById(R.id.share_location_text);
        final ItemTokenView hikers = (ItemTokenView) view.findViewById(R.id.AutoCompleteTextView_Hikers);
        shareText.setVisibility(me ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.EditButton).setVisibility(me ? View.VISIBLE : View.GONE);
        // The friends list shows only on one's own page, and only when sharing with some friends.
        final boolean friends = me && detail.mSharingLocationOnOff == SharingLocationOnOff.FRIENDS;
        hikers.setVisibility(friends ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ChangeSinceText).setVisibility(friends ? View.VISIBLE : View.GONE);
        if (me) {
            shareText.setText(detail.mSharingLocationOnOff == SharingLocationOnOff.ANYONE ? "Sharing my location with anyone"
                    : friends ? "Sharing my location with some friends" : "Sharing my location with nobody");
        }
        // The token view is refilled only while it is not focusable, that is, not being edited, so
        // a reload does not wipe names being typed. The new adapter offers every user in mAllUsers
        // for completion.
        if (friends && !hikers.isFocusable()) {
            hikers.setAdapter(new HikerCompletionViewAdapter(getActivity(), detail.mAllUsers, hikers));
            hikers.clearAllTokens();
            for (final Item friend : detail.mSharingLocationWith) {
                hikers.addObject(friend);
            }
        }
    }

    private void setCrumbsUI(Cursor cursor) {
        final View view = getView();
        final LinearLayout crumbs = (LinearLayout) view.findViewById(R.id.detail_user_crumbs);
        crumbs.removeAllViews();
        // Check-ins count as shared when the page is one's own or the hiker is among those sharing
        // with the user.
        boolean shared = isMe();
        if (mFullUserDetail != null && mFullUserDetail.mUser != null) {
            for (final Item hiker : mFullUserDetail.mOthersSharingWithMe) {
                shared |= hiker.mId == mFullUserDetail.mUser.id;
            }
        }
        final List<CharSequence> location;
        // No rows give a one-page pager: None posted yet if shared, otherwise Not shared.
        if (cursor == null || !cursor.moveToFirst()) {
            location = shared ? new NonePostedYetList(this) : new NotSharedList(this);
        } else {
            // With rows, the pager gets two pages from the newest check-in: its age and mileage,
            // then its coordinates from late6 and lone6. The list gets one tappable row per
            // check-in, tagged with its id for deletion.
            location = new ArrayList<>();
            location.add(crumbText(cursor));
            location.add(Coordinates.convertLatLngToString(cursor.getInt(cursor.getColumnIndexOrThrow("late6")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("lone6"))));
            do {
                final TextView row = new TextView(getActivity());
                row.setPadding(0, 8, 0, 8);
                row.setText(crumbText(cursor));
                row.setTag(R.id.delete_hiker_post, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                row.setOnClickListener(new ShowPostMenuListener(this));
                crumbs.addView(row);
            } while (cursor.moveToNext());
        }
        final ViewPager locationPager = (ViewPager) view.findViewById(R.id.detail_view_pager_halfmi);
        ((UserLocationMileageTextViewPagerAdapter) locationPager.getAdapter()).setList(location);
        // The page-turning indicator shows only when there is more than one page, which happens
        // only when check-ins exist.
        view.findViewById(R.id.detail_view_pager_halfmi_presence_indicator)
                .setVisibility(location.size() > 1 ? View.VISIBLE : View.GONE);
    }

    // when and where a check-in was
    private CharSequence crumbText(Cursor cursor) {
        // The age is the current time minus the check-in's tm, in milliseconds; the not_uploaded
        // string is also passed to prettyMsecAge.
        final String age = Strings.prettyMsecAge(System.currentTimeMillis() - cursor.getLong(cursor.getColumnIndexOrThrow("tm")),
                getResources().getString(R.string.not_uploaded));
        // A null mileage means the check-in has none on the selected trail, so only its age is
        // shown; otherwise the text is the age, then "at", then the formatted Trail mileage.
        if (cursor.isNull(cursor.getColumnIndexOrThrow("mainmileagee5"))) {
            return age;
        }
        return age + " at " + MileageFormatter.getInstance().toString(cursor, "Trail");
    }

    // the menu of a check-in: delete it, on my own page
    void showPostMenu(View anchor) {
        // Only one check-in menu at a time; mPostPopupMenu is cleared by the menu's dismiss or
        // item click listener.
        if (mPostPopupMenu != null) {
            return;
        }
        mPostPopupMenu = new PopupMenu(getActivity(), anchor);
        mPostPopupMenu.inflate(R.menu.menu_hiker_post);
        // Delete is offered only on one's own page.
        mPostPopupMenu.getMenu().findItem(R.id.menuDelete).setVisible(isMe());
        mPostPopupMenu.setOnMenuItemClickListener(new PostMenuItemClickListener(this, anchor));
        mPostPopupMenu.setOnDismissListener(new PostMenuDismissListener(this));
        mPostPopupMenu.show();
    }

    // the share-with menu of my own page; while the friends list is edited, the button saves it
    void showShareMenu() {
        final View editButton = getView().findViewById(R.id.EditButton);
        // While the friends list is focusable it is being edited, so the button saves it instead
        // of opening the menu.
        if (getView().findViewById(R.id.AutoCompleteTextView_Hikers).isFocusable()) {
            mOnClickSaveListener.onClick(editButton);
            return;
        }
        if (mSharePopupMenu != null) {
            return;
        }
        mSharePopupMenu = new PopupMenu(getActivity(), editButton);
        mSharePopupMenu.inflate(R.menu.menu_share_location);
        if (mFullUserDetail != null) {
            // The current sharing mode is checked in the menu; before the details load, nothing is
            // checked.
            final int checked = mFullUserDetail.mSharingLocationOnOff == SharingLocationOnOff.ANYONE ? R.id.menuShareWithAnyone
                    : mFullUserDetail.mSharingLocationOnOff == SharingLocationOnOff.FRIENDS ? R.id.menuShareWithSomeFriends
                    : R.id.menuShareWithNobody;
            mSharePopupMenu.getMenu().findItem(checked).setChecked(true);
        }
        mSharePopupMenu.setOnMenuItemClickListener(new ShareMenuItemClickListener(this));
        mSharePopupMenu.setOnDismissListener(new ShareMenuDismissListener(this));
        mSharePopupMenu.show();
    }

    /** Grows the hiker's photo from its thumbnail to the whole screen */
    public void zoomThumbnailToFull() {
        // Cancelling a running zoom first runs its listeners, so their view changes happen before
        // the new zoom starts.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        final ImageView thumb = (ImageView) aq.id(R.id.thumbnail).getView();
        final View full = aq.id(R.id.ll_image_full).getView();
        ((ImageView) aq.id(R.id.iv_image_large).getView()).setImageDrawable(thumb.getDrawable());
        full.setVisibility(View.VISIBLE);
        // The full view grows from the ratio of the two widths: a 120 px thumbnail in a 1080 px
        // wide view starts at 120/1080, about 0.11. A view not yet laid out (width 0) starts from
        // 0 instead of dividing by zero.
        final float startScale = full.getWidth() == 0 ? 0f : (float) thumb.getWidth() / full.getWidth();
        final AnimatorSet set = new AnimatorSet();
        // Both scales, the fade-in and the toolbar colour change from theme primary to black run
        // together for 300 ms.
        set.play(ObjectAnimator.ofFloat(full, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(full, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(full, View.ALPHA, 0f, 1f))
                .with(toolbarColorAnimator(getResources().getColor(R.color.theme_default_primary), Color.BLACK));
        set.setDuration(300);
        // ZoomToFullEndListener swaps the thumbnail container for the full controls when the set
        // ends or is cancelled.
        set.addListener(new ZoomToFullEndListener(this));
        set.start();
        mCurrentAnimator = set;
    }

    /** Shrinks the hiker's photo back to its thumbnail */
    public void zoomFullToThumbnailWorker() {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        final View full = aq.id(R.id.ll_image_full).getView();
        // The containers are swapped back at once, before the fade runs.
        aq.id(R.id.GridVarTwoItemFullControlContainer).visibility(View.INVISIBLE);
        aq.id(R.id.GridVarTwoItemThumbImageContainer).visibility(View.VISIBLE);
        final AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(full, View.ALPHA, 1f, 0f))
                .with(toolbarColorAnimator(Color.BLACK, getResources().getColor(R.color.theme_default_primary)));
        set.setDuration(300);
        // At the end the full view is hidden and its alpha reset to 1, so it is opaque when next
        // shown.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                full.setVisibility(View.GONE);
                full.setAlpha(1f);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    private ValueAnimator toolbarColorAnimator(int from, int to) {
        // ArgbEvaluator blends the two colours channel by channel, and each frame sets the toolbar
        // background.
        final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(new ToolbarColorUpdateListener(this, getView().findViewById(R.id.toolbar)));
        return animator;
    }

    @Override
    protected final void saveState() {
        if (getView() != null) {
            // Keeps the scroll offset while the page is not shown.
            mScrollY = getView().findViewById(R.id.scroll).getScrollY();
        }
    }

    @Override
    protected final void resumeState() {
        if (getView() != null) {
            // Posted so the scroll runs after the view has been laid out again.
            getView().post(new RestoreScrollRunnable(this, mScrollY));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventForceReloadFragment ev) {
        // Only reload requests for fragment 12 count, and only while the fragment is attached to
        // an activity.
        if (ev.mWhich == fragmentNumber() && getActivity() != null) {
            getActivity().getLoaderManager().restartLoader(LOADER_ID_USER, null, this);
        }
    }

    // another hiker is shown: their name at once, from the top of the page
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventDetailUserReloadUser ev) {
        // The sticky event is removed so it is not delivered again at the next registration.
        EventBus.getDefault().removeStickyEvent(ev);
        if (getView() != null && ev.mDisplayName != null) {
            ((TextView) getView().findViewById(R.id.name)).setText(ev.mDisplayName);
            // A new hiker is shown from the top, because resumeState will scroll to 0.
            mScrollY = 0;
        }
    }

    @Override
    public void removeSaveFlagTaskFromQueue(SaveFlagTask saveFlagTask) {
        mSaveFlagTaskQueue.remove(saveFlagTask);
    }

    @Override
    public void addSaveFlagTaskToQueue(SaveFlagTask saveFlagTask) {
        mSaveFlagTaskQueue.add(saveFlagTask);
    }

    @Override
    public void setCurrentFlag(long resourceId, VoteType voteType, boolean checked) {
        // Creates the per-resource map the first time a flag is set for that resource.
        if (!mCurrentFlags.containsKey(resourceId)) {
            mCurrentFlags.put(resourceId, new HashMap<Integer, Boolean>());
        }
        mCurrentFlags.get(resourceId).put(voteType == null ? -1 : voteType.getValue(), checked);
    }

    // the flag button is red while any flag of mine is set
    @Override
    public void updateUI() {
        // The button is red while any flag item is checked and plain otherwise.
        boolean flagged = false;
        for (int i = 0; i < mFlagPopupMenu.getMenu().size(); i++) {
            flagged |= mFlagPopupMenu.getMenu().getItem(i).isChecked();
        }
        final ImageView flagButton = (ImageView) getView().findViewById(R.id.flag_button);
        if (flagged) {
            flagButton.setColorFilter(Color.RED);
        } else {
            flagButton.clearColorFilter();
        }
    }

    static final class ShowFlagMenuListener implements View.OnClickListener {
        final DetailUserFragment fragment;

        ShowFlagMenuListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(final View v) {
            // The menu built in onActivityCreated is reused on every tap.
            fragment.mFlagPopupMenu.show();
        }
    }

    static final class FlagMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
        final DetailUserFragment fragment;
        final VoteType voteType;
        final long resourceId;
        final long resourceVersion;

        FlagMenuItemClickListener(DetailUserFragment fragment, VoteType voteType, long resourceId, long resourceVersion) {
            this.fragment = fragment;
            this.voteType = voteType;
            this.resourceId = resourceId;
            this.resourceVersion = resourceVersion;
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // Signed-out users get the login dialog first, and the flag is saved only after a
            // successful login; signed-in users save at once.
            if (!Utils.isUserLoggedIn()) {
                LocalLoginDialog.showLoginDialog(fragment.getActivity(),
                        "You need to be signed in to flag photos...",
                        new LoginSuccessCallback() {
                            @Override
                            public void loginSuccess() {
                                DetailUserFragment.saveFlag(fragment, item, voteType, resourceId, resourceVersion);
                            }
                        });
            }
            else {
                DetailUserFragment.saveFlag(fragment, item, voteType, resourceId, resourceVersion);
            }
            // Returning true marks the click as handled.
            return true;
        }
    }

    static final class ShowShareMenuListener implements View.OnClickListener {
        final DetailUserFragment fragment;

        ShowShareMenuListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(final View v) {

            fragment.showShareMenu();
        }
    }

    static final class NextLocationPageListener implements View.OnClickListener {
        final DetailUserFragment fragment;
        final ViewPager viewPager;
        final UserLocationMileageTextViewPagerAdapter adapter;

        NextLocationPageListener(DetailUserFragment fragment, ViewPager viewPager, UserLocationMileageTextViewPagerAdapter adapter) {
            this.fragment = fragment;
            this.viewPager = viewPager;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            final int iCurIndex = viewPager.getCurrentItem();
            final int iPageCount = adapter.getCount();

            // Advance to the next page, wrapping around to the first.
            final int iCurrentShowIndex = (iCurIndex + 1) >= iPageCount ? 0 : iCurIndex + 1;

            // With 2 pages, index 1 plus 1 reaches the count, so the pager wraps to 0; with one
            // page it stays on 0.
            viewPager.setCurrentItem(iCurrentShowIndex);
        }
    }

    static final class ShowPostMenuListener implements View.OnClickListener {
        final DetailUserFragment fragment;

        ShowPostMenuListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showPostMenu(v);
        }
    }

    static final class NotSharedList extends ArrayList<CharSequence> {
        final DetailUserFragment fragment;

        {
            // The instance initializer gives the list its one page as soon as it is built.
            add("Not shared");
        }

        NotSharedList(DetailUserFragment fragment) {
            this.fragment = fragment;
        }
    }

    static final class NonePostedYetList extends ArrayList<CharSequence> {
        final DetailUserFragment fragment;

        {
            add("None posted yet");
        }

        NonePostedYetList(DetailUserFragment fragment) {
            this.fragment = fragment;
        }
    }

    static final class RestoreScrollRunnable implements Runnable {
        final DetailUserFragment fragment;
        final int scrollY;

        RestoreScrollRunnable(DetailUserFragment fragment, int scrollY) {
            this.fragment = fragment;
            this.scrollY = scrollY;
        }

        @Override
        public void run() {
            View view = fragment.getView();
            final View scrollView = view.findViewById(R.id.scroll);

            scrollView.scrollTo(0, scrollY);
        }
    }

    static final class PostMenuDismissListener implements PopupMenu.OnDismissListener {
        final DetailUserFragment fragment;

        PostMenuDismissListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

            // Marks the post popup menu as no longer showing.
            fragment.mPostPopupMenu = null;

        }
    }

    static final class PostMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final DetailUserFragment fragment;
        final View anchor;

        PostMenuItemClickListener(DetailUserFragment fragment, View anchor) {
            this.fragment = fragment;
            this.anchor = anchor;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // View does nothing here; the menu closes either way.
            if (item.getItemId() == R.id.menuView) {}
            else {
                if (item.getItemId() == R.id.menuDelete) {

                    // The crumb id was stored on the row's tag in setCrumbsUI; the deletion runs
                    // on the user-input writer thread group.
                    final long crumb_id = (Long) anchor.getTag(R.id.delete_hiker_post);
                    new DeleteCrumbTask(crumb_id)
                            .executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);

                }
            }
            // Marks the post popup menu as no longer showing.
            fragment.mPostPopupMenu = null;
            return true;
        }
    }

    static final class ShareMenuDismissListener implements PopupMenu.OnDismissListener {
        final DetailUserFragment fragment;

        ShareMenuDismissListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

            // Marks the share popup menu as no longer showing.
            fragment.mSharePopupMenu = null;

        }
    }

    static final class ShareMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final DetailUserFragment fragment;

        ShareMenuItemClickListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            final ItemTokenView hikersTokenView = ((ItemTokenView) fragment.getView()
                    .findViewById(R.id.AutoCompleteTextView_Hikers));

            if (item.getItemId() == R.id.menuShareWithAnyone) {

                // Anyone ends any editing of the friends list and saves the mode with a null list,
                // which keeps the stored friends.
                hikersTokenView.setFocusable(false);
                hikersTokenView.setFocusableInTouchMode(false);

                DetailUserFragment.saveShareLocationWith(
                        SharingLocationOnOff.ANYONE,
                        null);
            }
            else {
                if (item.getItemId() == R.id.menuShareWithSomeFriends) {

                    // If the page already shares with friends, the list is opened for editing at
                    // once, with the cursor after the last token.
                    if (fragment.mFullUserDetail != null
                            && fragment.mFullUserDetail.mSharingLocationOnOff == SharingLocationOnOff.FRIENDS) {

                        hikersTokenView.setFocusable(true);
                        hikersTokenView.setFocusableInTouchMode(true);
                        hikersTokenView.requestFocus();
                        hikersTokenView.setSelection(hikersTokenView.getText().length());
                    }


                    // The mode is saved as FRIENDS with a null list, which keeps the stored
                    // friends. The edit button then shows the save icon and the list becomes
                    // focusable, so the next tap on the button or on ChangeSinceText saves the
                    // list through mOnClickSaveListener.
                    DetailUserFragment.saveShareLocationWith(
                            SharingLocationOnOff.FRIENDS,
                            null);
                    final ImageView editButton = ((ImageView) fragment.getView()
                            .findViewById(R.id.EditButton));
                    editButton.setImageResource(R.drawable.ic_save_white_24dp);

                    hikersTokenView.setFocusable(true);
                    hikersTokenView.setFocusableInTouchMode(true);

                    final View changeSinceText = fragment.getView()
                            .findViewById(R.id.ChangeSinceText);
                    changeSinceText.setOnClickListener(fragment.mOnClickSaveListener);
                }
                else {
                    if (item.getItemId() == R.id.menuShareWithNobody) {

                        // Nobody, like Anyone, ends editing before saving the mode with a null
                        // list.
                        hikersTokenView.setFocusable(false);
                        hikersTokenView.setFocusableInTouchMode(false);

                        DetailUserFragment.saveShareLocationWith(
                                SharingLocationOnOff.NOBODY,
                                null);
                    }
                }
            }
            // Marks the share popup menu as no longer showing.
            fragment.mSharePopupMenu = null;
            return true;
        }
    }

    static final class ToolbarColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final DetailUserFragment fragment;
        final View toolbar;

        ToolbarColorUpdateListener(DetailUserFragment fragment, View toolbar) {
            this.fragment = fragment;
            this.toolbar = toolbar;
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator valueAnimator) {
            // The animated value is an Integer ARGB colour produced by the ArgbEvaluator.
            toolbar.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
        }
    }

    static final class ZoomToFullEndListener extends AnimatorListenerAdapter {
        final DetailUserFragment fragment;

        ZoomToFullEndListener(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Ending and cancelling both leave the full view shown with its controls, so a
            // cancelled zoom still looks fully zoomed.
            fragment.mCurrentAnimator = null;

            // Hide the thumbnail and show the zoomed-in view.
            fragment.aq.id(R.id.GridVarTwoItemThumbImageContainer).visibility(View.INVISIBLE);
            fragment.aq.id(R.id.GridVarTwoItemFullControlContainer).visibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            fragment.mCurrentAnimator = null;

            // Hide the thumbnail and show the zoomed-in view.
            fragment.aq.id(R.id.GridVarTwoItemThumbImageContainer).visibility(View.INVISIBLE);
            fragment.aq.id(R.id.GridVarTwoItemFullControlContainer).visibility(View.VISIBLE);
        }
    }

    public static final class ZoomFullToThumbnailRunnable implements Runnable {
        final DetailUserFragment fragment;

        public ZoomFullToThumbnailRunnable(DetailUserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {

            // Lets the shrink be posted or run as a Runnable.
            fragment.zoomFullToThumbnailWorker();
        }
    }
}
