/*
 * Builds and drives the navigation drawer that sits beside the switched fragments. Row 0 of the
 * drawer list is a header, so each drawer row is the fragment number plus one, and loadState,
 * showFragment, onBackPressed and the click listener all shift by one to keep the checked row in
 * step with the fragment on screen. Whether the drawer is open and which fragment is active are
 * stored in the SP default preferences between runs. Back presses are routed by the type and state
 * of the active fragment, and drawer taps wait until the close animation ends before switching
 * fragment.
 */
package com.taldatra.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.adapters.navdrawer.NavDrawerHeaderItem;
import com.taldatra.app.adapters.navdrawer.NavDrawerItem;
import com.taldatra.app.adapters.navdrawer.NavDrawerListAdapter;
import com.taldatra.app.adapters.navdrawer.NavDrawerListItem;
import com.taldatra.app.asynctasks.SaveResourcesableTask;
import com.taldatra.app.asynctasks.SaveResourcesableTaskInput;
import com.taldatra.app.fragments.DetailPhotoFragment;
import com.taldatra.app.fragments.DetailUserFragment;
import com.taldatra.app.fragments.DetailUserFragment.ZoomFullToThumbnailRunnable;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.IfBaseFragment;
import com.taldatra.app.fragments.PhotoMetadataEditFragment;
import com.taldatra.app.fragments.handlers.EditHandlingFragment;
import com.taldatra.app.fragments.resupply.ResupplyOrderFragment;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventAnimationFinished;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.Validator;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.materialsearchview.MaterialSearchView;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;

/**
 * The activity which holds the navigation drawer and all fragments
 */
public class DrawerActivity extends FragmentSwitchingActivity {
    /**
     * Opens and closes the panel mDrawerLL; its isDrawerOpen checks decide what back and home
     * presses do throughout the class.
     */
    public DrawerLayout mDrawerLayout;
    /**
     * mDrawerLL and mDrawerList come from the same view id, so the panel being opened and closed
     * is the list itself, once typed as View and once as ListView.
     */
    public View mDrawerLL;
    private ListView mDrawerList;
    private CustomActionBarDrawerToggle mDrawerToggle;
    /**
     * Written by the toggle's onDrawerStateChanged on every drawer state change; starts as idle.
     */
    public int mDrawerState = DrawerLayout.STATE_IDLE;
    private NavDrawerListAdapter adapter;

    /**
     * Restores the selected drawer item and whether the drawer is open.
     */
    @Override
    public final void loadState() {
            // The stored value is a zero-based fragment number, and its row is one higher because
            // of the header. getCount() minus one is the number of nav items, so with 12 items a
            // stored 0 to 11 selects rows 1 to 12, and anything larger leaves the selection alone.
            int selectedFragment = SP.getDef().getInt("ACTIVE_FRAGMENT", 0);
            if (selectedFragment < mDrawerList.getCount() - 1) {
                mDrawerList.setSelection(selectedFragment+1);
                mDrawerList.setItemChecked(selectedFragment+1, true);
                // Resets the list's own scroll offset after the selection has moved the visible
                // rows.
                mDrawerList.scrollTo(0, 0);
            }
            //now if sliding menu is to be open, open it now
            if (SP.getDef().getBoolean("SLIDING_MENU_OPEN", false)) mDrawerLayout.openDrawer(mDrawerLL);
            else mDrawerLayout.closeDrawer(mDrawerLL);
        // The drawer is restored before the superclass restores its own state.
        super.loadState();
    }

    /**
     * Saves whether the drawer is open.
     */
    @Override
    public final void saveState() {
        //save whether slidingmenu is open or not
        SP.getDef().edit().putBoolean("SLIDING_MENU_OPEN", mDrawerLayout.isDrawerOpen(mDrawerLL)).apply();
        super.saveState();
    }

    /**
     * Looks up the drawer views with findViewById, so the layout must already be in place once
     * super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The titles array sets the loop length, and the icon, height, icon size, text size and
        // divider arrays are read at the same index, so each must have at least as many entries as
        // there are titles.
        final String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        final TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        final String[] navLayoutHeights = getResources().getStringArray(R.array.nav_drawer_layout_heights);
        final String[] navLayoutIconSizes = getResources().getStringArray(R.array.nav_drawer_layout_icon_size);
        final String[] navLayoutTextSizes = getResources().getStringArray(R.array.nav_drawer_layout_text_size);
        final String[] navLayoutShowDivider = getResources().getStringArray(R.array.nav_drawer_layout_show_divider);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLL = findViewById(R.id.left_drawer);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Setting the nav drawer list adapter
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
        //add the header
        navDrawerItems.add(new NavDrawerHeaderItem());
        //add nav items now
        for (int i = 0; i < navMenuTitles.length; i++) {
            // A missing icon gives -1 from getResourceId. The size strings must parse as floats or
            // a NumberFormatException is thrown. Any divider value above 0 turns the divider on,
            // so "1" shows it and "0" hides it.
            navDrawerItems.add(new NavDrawerListItem(navMenuTitles[i],navMenuIcons.getResourceId(i, -1), Float.parseFloat(navLayoutHeights[i]), Float.parseFloat(navLayoutIconSizes[i]), Float.parseFloat(navLayoutTextSizes[i]), Integer.parseInt(navLayoutShowDivider[i])>0));
        }
        // Recycle the typed array
        navMenuIcons.recycle();
        adapter = new NavDrawerListAdapter(DrawerActivity.this,navDrawerItems);
        mDrawerList.setAdapter(adapter);
        // Setting on click listener on list item in the drawer menu
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerList.smoothScrollToPosition(0);
        //select item indicating current screen
        for (int i=0;i<mDrawerList.getAdapter().getCount();i++) {
            if (i==0) continue;
            if (mActiveFragment != null && i-1 == mActiveFragment.fragmentNumber()) {
                mDrawerList.setSelection(i);
                mDrawerList.scrollTo(0, 0);
            }
        }
        //set up the drawer toggle
        mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawerLayout);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                onBackPressed();
            }
        });
        mDrawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // refresh the up indicator from the theme unless a custom one is set, then sync the toggle
        ActionBarDrawerToggle thisDrawerToggle = (ActionBarDrawerToggle)mDrawerToggle;
        // The toggle reloads its configuration-dependent resources first, and syncState then
        // redraws the indicator for the current drawer position.
        thisDrawerToggle.onConfigurationChanged(newConfig);
        thisDrawerToggle.syncState();
    }

    /**
     * The superclass performs the switch. Here only the indicator and the checked row are updated:
     * a fragment with level above 0 shows the back arrow instead of the drawer icon.
     */
    @Override
    public final IfBaseFragment showFragment(ScreenTransition st) {
        IfBaseFragment nextFrag = super.showFragment(st);
        //if its a page within another page show the back arrow instead of the drawer indicator
        if (nextFrag.fragmentLevel()>0) mDrawerToggle.setDrawerIndicatorEnabled(false);
        else mDrawerToggle.setDrawerIndicatorEnabled(true);
        // BACK transitions leave the row as it is, because onBackPressed checks the previous
        // entry's row itself before navigating back. Otherwise fragment 5 checks row 6, provided
        // it lies within the nav items.
        if (st.mType != ScreenTransition.Type.BACK &&
                st.mWhichFragment < mDrawerList.getCount()-1) {
            mDrawerList.setSelection(st.mWhichFragment + 1);
            mDrawerList.setItemChecked(st.mWhichFragment + 1, true);
        }

        return nextFrag;
    }

    @Override
    public void onBackPressed() {
        final MaterialSearchView searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // The handlers are checked in order and the first match consumes the press; an open,
        // visible search view is closed before anything else.
        if (searchView!=null && searchView.mIsSearchOpen && searchView.mSearchLayout.getVisibility() == View.VISIBLE) { // If open, close the search.
            searchView.closeSearch(true);
            return;
        }
        // When the full-size image of a user detail is showing, any running animation is cancelled
        // first. A zoomed image is animated back to scale 1 over 200 ms, and the shrink to the
        // thumbnail is posted after the same 200 ms so it starts once the zoom reset ends; an
        // unzoomed image shrinks at once.
        if (mActiveFragment instanceof DetailUserFragment && ((DetailUserFragment) mActiveFragment).aq.id(R.id.ll_image_full).getView().getVisibility() == View.VISIBLE) {
            final DetailUserFragment dUF = ((DetailUserFragment) mActiveFragment);
            if (dUF.mCurrentAnimator != null) dUF.mCurrentAnimator.cancel();
            if (((PhotoView) ((DetailUserFragment) mActiveFragment).aq.id(R.id.iv_image_large).getView()).getScale() != 1) {
                final PhotoView photoView = ((PhotoView) ((DetailUserFragment) mActiveFragment).aq.id(R.id.iv_image_large).getView());
                photoView.setZoomTransitionDuration(200);
                photoView.setScale(1f, true);
                photoView.postDelayed(new ZoomFullToThumbnailRunnable(dUF), 200);
            } else dUF.zoomFullToThumbnailWorker();
        } else if (mActiveFragment instanceof PhotoMetadataEditFragment) {
            // On editing screens the first back press only closes an open drawer; a press with the
            // drawer already closed saves and hides the keyboard.
            if (closeDrawerIfOpen()) { /* the drawer was open and is now closing */ }
            else {
                ((PhotoMetadataEditFragment) mActiveFragment).save();
                Keyboard.close(DrawerActivity.this);
            }
        } else if (mActiveFragment instanceof EditHandlingFragment && ((EditHandlingFragment)mActiveFragment).getEditState() ==  EditState.EDITING_OBJECT) {
            if (closeDrawerIfOpen()) { /* the drawer was open and is now closing */ }
            else {
                ((EditHandlingFragment)mActiveFragment).getEditHandler().save();
                Keyboard.close(DrawerActivity.this);
            }
        } else if (mActiveFragment instanceof GoogleMapFragment && ((GoogleMapFragment)mActiveFragment).getEditState() == EditState.EDITING_REPORT) {
            if (closeDrawerIfOpen()) { /* the drawer was open and is now closing */ }
            else {
                //get the comments adapter of the selected bottom sheet page
                final CommentsAdapter adapter = (CommentsAdapter) ((MyBottomSheetPageBase)((GoogleMapFragment)mActiveFragment).mApi.getSelectedPage()).mCommentsRecyclerView.getAdapter();
                if (adapter != null) {
                    //get our report
                    CommentsAdapter.CommentCursorCard report = null;
                    for (int i = 0; i < adapter.mInternalCommentsCursorCardList.size(); i++) {
                        if (adapter.mInternalCommentsCursorCardList.get(i).editable) {
                            report = adapter.mInternalCommentsCursorCardList.get(i);
                            break;
                        }
                    }
                    if (report != null) {//get the values out of the input field
                        //get its id
                        long objectId = report.comment_id;
                        final EditText editText = report.edit_text;
                        if (editText != null) {
                            String reportText = Strings.trim(editText.getText().toString());
                            // A report that is just a single space after trimming is treated as
                            // empty.
                            if (reportText.equals(" ")) //a lone space counts as empty
                                reportText = "";

                            report.text = reportText;
                            // The card leaves edit mode before validation; if validation fails,
                            // the catch block marks it editable again.
                            report.editable = false;
                            if (reportText.length() == 0) { //an empty report is discarded
                                EventBus.getDefault().post(new EventCrouton("Report discarded...", Style.INFO));
                                // Only a card that did not come from the cursor, meaning a new
                                // one, is removed from the list, and only then is the stored edit
                                // state reset. A card from the cursor stays with empty text and
                                // stops editing.
                                if (!report.fromCursor) {
                                    editText.clearFocus();
                                    //the new report is empty, remove it from the list
                                    adapter.mInternalCommentsCursorCardList.remove(report);
                                    SP.getDef().edit().putInt(adapter.mEditHandlingFragment.getSPEditState(), EditState.NOT_EDITING).apply();
                                }
                            } else {
                                try {
                                    // Throws HAMPUserException for text the validator rejects,
                                    // which jumps to the catch below without building or saving
                                    // anything.
                                    Validator.validateStringText(reportText, "Field Report");
                                    EventBus.getDefault().post(new EventCrouton("Saving report...", Style.INFO));
                                    report.text = reportText;//set reports text
                                    //build the comment resource
                                    final byte[] byteBody = report.text.toString().getBytes();
                                            Data data = new Data().setBody(byteBody).setBodyHash(Utils.computeMD5(byteBody)).setSize(byteBody.length);
                                            // The card's id, version and owner are copied so the
                                            // built resource lines up with the stored resource
                                            // carrying the same id.
                                            Resource resource = new Resource().setId(report.comment_id).setVersion(report.comment_version).setOwner_id(report.owner_id);
                                            resource.mime = "taldatra/comment";
                                            resource.full = data;
                                            // The observed date and the reporter name become tags,
                                            // replacing an existing tag through overwriteTag when
                                            // the resource already has tags and appended
                                            // otherwise.
                                            if (report.dateObserved != null) {
                                                Tag tag = new Tag();
                                                //add tag
                                                tag.k = "date_observed";
                                                tag.v = report.dateObserved.toString();
                                                if (resource.isSetTags()) TagUtils.overwriteTag(resource.tags, tag);
                                                else resource.addToTags(tag);
                                            }
                                            if (!TextUtils.isEmpty(report.reporterName)) {
                                                //add the reporter name as a tag too, if it was set
                                                Tag tag = new Tag();
                                                //add tag
                                                tag.k = "reporter_name";
                                                tag.v = report.reporterName.toString();
                                                if (resource.isSetTags()) TagUtils.overwriteTag(resource.tags, tag);
                                                else resource.addToTags(tag);
                                            }
                                            // update the page's target with the report and save it, unless the stored report is unchanged
                                            MyBottomSheetPageBase bottomSheetPage = adapter.mBottomSheetPageBase;
                                            long targetId = report.target_id;
                                            if (bottomSheetPage.mBaseFullDetail != null) {
                                                bottomSheetPage.mBaseFullDetail.getTarget();
                                                // Only a page whose target id equals the report's
                                                // target id is updated; otherwise nothing is saved.
                                                if (bottomSheetPage.mBaseFullDetail.getTarget().getId() == targetId) {
                                                    boolean found = false;
                                                    Iterator<Resource> iterator = bottomSheetPage.mBaseFullDetail.getTarget().getResources().iterator();
                                                    // Walks the target's resources. A match with
                                                    // identical body bytes and the same tags in any
                                                    // order breaks out with no save. A changed match
                                                    // takes the new body and tags, and the walk runs on
                                                    // to the end. At the end the resource is added if no
                                                    // match was found, and the whole target is queued
                                                    // for writing on the user-input DB writer thread
                                                    // group.
                                                    while (true) {
                                                        if (!iterator.hasNext()) {
                                                            if (!found) bottomSheetPage.mBaseFullDetail.getTarget().addToResources(resource);
                                                            SaveResourcesableTaskInput input = new SaveResourcesableTaskInput(bottomSheetPage.mBaseFullDetail.getTarget(), objectId);
                                                            new SaveResourcesableTask(input).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER, new SaveResourcesableTaskInput[0]);
                                                            break;
                                                        }
                                                        Resource existing = iterator.next();
                                                        if (existing.id == objectId) {
                                                            found = true;
                                                            if (Arrays.equals(existing.full.getBody(), resource.full.getBody())
                                                                    && Utils.compareListsRegardlessOfOrder(existing.tags, resource.tags)) {
                                                                break;
                                                            }
                                                            existing.full = resource.full;
                                                            existing.tags = resource.tags;
                                                        }
                                                    }
                                                }
                                            }
                                } catch (HAMPUserException e) {
                                    // A rejected report stays editable so the user can correct it,
                                    // and an alert crouton is posted.
                                    e.printStackTrace();
                                    report.editable = true;
                                    EventBus.getDefault().post(new EventCrouton("Report could not be saved...", Style.ALERT));
                                }
                            }
                            // The list is refreshed after every outcome, so removed or re-enabled
                            // cards redraw.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                Keyboard.close(DrawerActivity.this);//hide keyboard.
            }
        } else if (mActiveFragment instanceof ResupplyOrderFragment) {
            // The resupply screen's page index lives in preferences. Back steps it down, so page 2
            // becomes 1, and only on page 0 does it navigate back.
            int activePage = SP.getDef().getInt("RESUPPLY_ORDER_ACTIVE_PAGE", 0);
            if (activePage>0) SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", activePage-1).apply();
            else {
                ScreenTransition.Builder st = ScreenTransition.builder();
                st.type = ScreenTransition.Type.BACK;
                showFragment(st.build());
            }
        }else if (mActiveFragment instanceof GoogleMapFragment) {
            //if something is selected hide the bottom sheet, otherwise clear the selection
            if (((GoogleMapFragment) mActiveFragment).mApi.getSelectedId().isPresent() && ((GoogleMapFragment) mActiveFragment).mApi.getSelectedId().get() != 0)
                ((GoogleMapFragment) mActiveFragment).mApi.setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
            else ((GoogleMapFragment) mActiveFragment).mApi.clearSelection();
            //hide keyboard
            Keyboard.close(DrawerActivity.this);
        } else {
            //close the keyboard
            Keyboard.close(DrawerActivity.this);
            //if sliding menu present, just close
            if (mActiveFragment instanceof DetailPhotoFragment) {
                // On the photo detail, an open drawer is closed first. Otherwise, when the back
                // stack is not empty and backStackPeekFragmentNumber returns 0, the fragment's own
                // exit handles the press and the generic path below is skipped.
                if (closeDrawerIfOpen()) {
                    return;
                }
                else {
                    if (mBackStack.size() > 0 && backStackPeekFragmentNumber() == 0) {
                        ((DetailPhotoFragment) mActiveFragment).exit();
                        return;
                    }
                }
            }
            //if last one on the history stack...
            //  ...and drawer menu is open, let the default back handling run
            //  ...and drawer menu isn't open, open it
            if (mBackStack.size() <= 1) {
                // With one entry or none on the stack, the first press opens the drawer and a
                // press with the drawer open goes to the superclass back handling.
                if (mDrawerLayout.isDrawerOpen(mDrawerLL))
                    super.onBackPressed();
                else mDrawerLayout.openDrawer(mDrawerLL);
            } else {
                // The top entry is the current screen, so size minus 2 is where back leads. Its
                // row is checked here because showFragment skips row selection for BACK; a
                // negative number or one past the nav items is skipped.
                final int fragmentNumber = mBackStack.get(mBackStack.size()-2).mWhichFragment;
                if (fragmentNumber>=0 && fragmentNumber<mDrawerList.getCount()-1) {
                    mDrawerList.setSelection(fragmentNumber + 1);
                    mDrawerList.setItemChecked(fragmentNumber + 1, true);
                }
                ScreenTransition.Builder st = ScreenTransition.builder();
                st.type = ScreenTransition.Type.BACK;
                showFragment(st.build());
            }
        }
    }

    /**
     * Close the navigation drawer if it is open.
     *
     * @return Whether the navigation drawer was open and has been closed.
     */
    protected final boolean closeDrawerIfOpen() {
        // Lets the back handlers spend one press just on closing the drawer.
        final boolean open = mDrawerLayout.isDrawerOpen(mDrawerLL);
        if (open) {
            mDrawerLayout.closeDrawer(mDrawerLL);
            return true;
        }
        return false;
    }

    /**
     * Determines what action to take when an item is selected in the options menu
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //if drawer indicator is disabled, call onBackPressed if they hit home
        if (!mDrawerToggle.isDrawerIndicatorEnabled() && item.getItemId() == android.R.id.home) {
            // With the indicator off, a page nested at level above 0 is showing, so home acts as
            // back.
            onBackPressed();
            return true;
        }
        // Activate the navigation drawer toggle
        if (mDrawerToggle.isDrawerIndicatorEnabled()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The keyboard is hidden before the drawer toggles so it does not stay over
                    // the drawer.
                    Keyboard.close(DrawerActivity.this);
                    if (mDrawerLayout.isDrawerOpen(mDrawerLL))
                        mDrawerLayout.closeDrawer(mDrawerLL);
                    else
                        mDrawerLayout.openDrawer(mDrawerLL);
                    return true;
                default:
            }
        }
        // Any item not handled above falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Custom overriding of DrawerToggle to handle SupportActionBar
     */
    public final class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * Create a new ActionBarDrawerToggle
         *
         * @param mActivity      The Activity hosting the drawer.
         * @param mDrawerLayout  The DrawerLayout to manage
         */
        public CustomActionBarDrawerToggle(final Activity mActivity, final DrawerLayout mDrawerLayout) {
            // The two strings are the accessibility descriptions announced when the drawer opens
            // and closes.
            super(mActivity, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        }

        @Override
        public final void onDrawerStateChanged(final int newState) {
            // The options menu is rebuilt on every drawer state change, so menu code can read the
            // current mDrawerState.
            mDrawerState = newState;
            invalidateOptionsMenu();
        }

        /**
         * Called when a drawer has settled in a completely closed state.
         */
        @Override
        public final void onDrawerClosed(final View drawerView) {
            DrawerActivity.this.getDelegate().getSupportActionBar();
            invalidateOptionsMenu();
            // Subscribers on the default EventBus learn that the drawer has fully closed once the
            // animation settles.
            EventBus.getDefault().post(new EventAnimationFinished(EventAnimationFinished.AnimationType.DRAWER));
        }

        /**
         * Called when a drawer has settled in a completely open state.
         * The drawer is interactive at this point.
         *
         * @param drawerView Drawer view that is now open.
         */
        @Override
        public final void onDrawerOpened(final View drawerView) {
            DrawerActivity.this.getDelegate().getSupportActionBar();
            invalidateOptionsMenu();
            // An open drawer hides any keyboard left up by the content behind it.
            Keyboard.close(drawerView);
        }
    }

    /**
     * Slide menu item click listener
     */
    private final class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Position minus one is the fragment number, and the header row ignores taps.
            if (position == 0) return; //position 0 is the header
            //close drawer if it is the current screen
            if (position-1 == mActiveFragment.fragmentNumber())
                mDrawerLayout.closeDrawer(mDrawerLL);
            else {
                // The about and invite entries open something other than a fragment, and the
                // drawer is still closed at the end.
                if (position-1 == 11) {//about
                    Utils.showAbout((Activity) view.getContext());
                } else if (position-1 == 4) {//invite others
                    //invite
                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                            .setMessage(getString(R.string.invitation_message))
                            .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                            .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                            .setCallToActionText(getString(R.string.invitation_cta))
                            .build();
                    // The invitation result comes back through onActivityResult under this request
                    // code.
                    startActivityForResult(intent, 9871);
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null)
                        fragmentManager.findFragmentByTag(String.valueOf(position - 1));
                    //close the drawer and show the fragment once the close animation has finished
                    mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                        @Override
                        public final void onDrawerSlide(View drawerView, float slideOffset) {
                        }

                        @Override
                        public final void onDrawerOpened(View drawerView) {
                        }

                        @Override
                        public final void onDrawerStateChanged(int newState) {
                        }

                        @Override
                        public final void onDrawerClosed(final View drawerView) {
                            //remove this one-shot listener
                            mDrawerLayout.removeDrawerListener(this);
                            //create it
                            ScreenTransition.Builder st = ScreenTransition.builder();
                            st.type = ScreenTransition.Type.DIRECT;
                            // Opens the tapped fragment directly; position is final, so the
                            // listener can read it after the click has returned.
                            showFragment(st.whichFragment(position - 1).build());
                        }
                    });
                }
                mDrawerLayout.closeDrawer(mDrawerLL);
            }
        }
    }
}
