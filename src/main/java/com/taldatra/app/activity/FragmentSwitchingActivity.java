/*
 * Shows one numbered fragment at a time in a single container and keeps its own stack of
 * BackStackEntry records instead of using the FragmentManager's back stack. EventBus handlers and
 * loadState turn requests into a ScreenTransition for showFragment. showFragment finds or creates
 * the fragment, using its number as the tag, and picks animations from the fragment levels. It
 * then hides or removes the other tagged fragments, updates mBackStack according to the transition
 * type, commits, and makes the fragment active. The stack is written to SP after each switch, on
 * pause and when saving instance state. onResumeFragments reads it back and shows its top entry
 * again.
 */
package com.taldatra.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.BackStackEntry;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.fragments.CompassFragment;
import com.taldatra.app.fragments.DetailPhotoFragment;
import com.taldatra.app.fragments.DetailUserFragment;
import com.taldatra.app.fragments.ElevProfileFragment;
import com.taldatra.app.fragments.FeedFragment;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.HelpFragment;
import com.taldatra.app.fragments.IfBaseFragment;
import com.taldatra.app.fragments.LicensesFragment;
import com.taldatra.app.fragments.NewSelectorFragment;
import com.taldatra.app.fragments.OfflineTilesFragment;
import com.taldatra.app.fragments.PhotoMetadataEditFragment;
import com.taldatra.app.fragments.SettingsFragment;
import com.taldatra.app.fragments.TreeFragment;
import com.taldatra.app.fragments.WikiFragment;
import com.taldatra.app.fragments.resupply.OrdersFragment;
import com.taldatra.app.fragments.resupply.ResupplyOrderFragment;
import com.taldatra.app.intro.CreateAccountFragment;
import com.taldatra.app.intro.MainFragmentTrailPicker;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowOnElevProfile;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentSwitchingActivity extends AppCompatActivity
{
    /**
     * Each entry records a fragment number, its level, a detail type and an object id and version;
     * the top entry is the screen currently shown.
     */
    protected final Stack<BackStackEntry> mBackStack  = new Stack<>();
    /**
     * Null until the first showFragment call, which is the only place that assigns it.
     */
    protected IfBaseFragment mActiveFragment;

    /**
     * Runs on the main thread; REGULAR becomes an INDIRECT transition and CAB a CAB transition to
     * fragment 0, the GoogleMapFragment in createFragment; any other type throws.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventShowOnMap ev)
    {
        ScreenTransition st;
        if (ev.mType == EventShowOnMap.Type.REGULAR)
        {
            ScreenTransition.Builder builder = ScreenTransition.builder();
            builder.type = ScreenTransition.Type.INDIRECT;
            st = builder.whichFragment(0).object_id(ev.mId).object_version(ev.mVersion).build();
        }
        else if (ev.mType == EventShowOnMap.Type.CAB)
        {
            ScreenTransition.Builder builder = ScreenTransition.builder();
            builder.type = ScreenTransition.Type.CAB;
            st = builder.whichFragment(0).object_id(ev.mId).object_version(ev.mVersion).build();
        }
        else
        {
            throw new IllegalArgumentException();
        }

        showFragment(st);
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventShowOnElevProfile ev)
    {
        ScreenTransition.Builder builder = ScreenTransition.builder();
        builder.type = ScreenTransition.Type.INDIRECT;
        // Fragment 2 is the ElevProfileFragment in createFragment.
        ScreenTransition st = builder.whichFragment(2).object_id(ev.mId).object_version(ev.mVersion).build();
        showFragment(st);
    }

    /**
     * Same mapping as the map event, plus RESTORE. The requested fragment number, bundle and
     * photoFragmentUnderneath are passed through.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventShowFragment ev)
    {
        ScreenTransition st;
        if (ev.mType == EventShowFragment.Type.REGULAR)
        {
            ScreenTransition.Builder builder = ScreenTransition.builder();
            builder.type = ScreenTransition.Type.INDIRECT;
            st = builder.whichFragment(ev.mWhich).object_id(ev.mObject_id)
                        .object_version(ev.mObject_version).bundle(ev.mBundle)
                        .photoFragmentUnderneath(ev.mPhotoFragmentUnderneath).build();
        }
        else if (ev.mType == EventShowFragment.Type.CAB)
        {
            ScreenTransition.Builder builder = ScreenTransition.builder();
            builder.type = ScreenTransition.Type.CAB;
            st = builder.whichFragment(ev.mWhich).object_id(ev.mObject_id)
                        .object_version(ev.mObject_version).bundle(ev.mBundle)
                        .photoFragmentUnderneath(ev.mPhotoFragmentUnderneath).build();
        }
        else if (ev.mType == EventShowFragment.Type.RESTORE)
        {
            ScreenTransition.Builder builder = ScreenTransition.builder();
            builder.type = ScreenTransition.Type.RESTORE;
            st = builder.whichFragment(ev.mWhich).object_id(ev.mObject_id)
                        .object_version(ev.mObject_version).bundle(ev.mBundle)
                        .photoFragmentUnderneath(ev.mPhotoFragmentUnderneath).build();
        }
        else
        {
            throw new IllegalArgumentException();
        }

        showFragment(st);
    }

    public final IfBaseFragment getActiveFragment()
    {
        return this.mActiveFragment;
    }

    /**
     * Returns the fragment number of the entry below the top of the backstack,
     * or -1 if there is none.
     */
    public final int backStackPeekFragmentNumber()
    {
        int ret = -1;
        if (this.mBackStack.size() >= 2)
        {
            // For a stack of fragments [0, 1, 3] with 3 on top, size 3 gives index 1, so 1 is
            // returned.
            ret = this.mBackStack.get(this.mBackStack.size() - 2).mWhichFragment;
        }
        return ret;
    }

    /**
     * Replaces the whole stack with the saved one and shows its top entry as RESTORE. showFragment
     * does not edit the stack for RESTORE, so the loaded stack stays as saved.
     */
    public void loadState()
    {
        this.mBackStack.clear();
        this.mBackStack.addAll(SP.getDef().getBackstack("backstack"));

        new StringBuilder("LOADED RESUME BACKSTACK: ").append(this.mBackStack);

        if (!this.mBackStack.isEmpty())
        {
            BackStackEntry e = this.mBackStack.peek();
            ScreenTransition.Builder builder = ScreenTransition.builder();
            builder.type = ScreenTransition.Type.RESTORE;
            ScreenTransition.Build stb = builder.whichFragment(e.mWhichFragment)
                                                .object_id(e.mObject_id).object_version(e.mObject_version);

            // Fragment 13 is DetailPhotoFragment. Passing the number below it as
            // photoFragmentUnderneath makes showFragment show the map fragment beneath the photo.
            if (e.mWhichFragment == 13 && this.mBackStack.size() >= 2)
            {
                BackStackEntry e2 = this.mBackStack.get(this.mBackStack.size() - 2);
                stb.photoFragmentUnderneath(Optional.of(e2.mWhichFragment));
            }

            ScreenTransition st = stb.build();

            showFragment(st);
        }
        else
        {
            /**
             * Nothing saved yet, show the map
             */
            ScreenTransition.Builder builder = ScreenTransition.builder();
            // On an empty stack the DIRECT branch in showFragment pops nothing and pushes one
            // entry for the map, so the stack becomes [0].
            builder.type = ScreenTransition.Type.DIRECT;
            ScreenTransition st = builder.whichFragment(0).build();
            showFragment(st);
        }
    }

    /**
     * Reads mActiveFragment.fragmentNumber(), so it needs an active fragment; showFragment sets
     * one before calling it.
     */
    public void saveState()
    {
        new StringBuilder("WROTE BACKSTACK ").append(this.mBackStack);
        SP.getDef().edit().putBackstack("backstack", this.mBackStack)
          .putInt("ACTIVE_FRAGMENT", this.mActiveFragment.fragmentNumber()).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_switching);
        FragmentManager fm = getFragmentManager();

        // Only fragment 0, the map, is added ahead of time.
        List<Integer> fragList = new ArrayList<Integer>()
        {{
            add(0);
        }};

        /**
         * Add the listed fragments hidden, if they are not there yet
         */
        for (int whichFragment : fragList)
        {
            // Tags are fragment numbers as strings, so fragments the FragmentManager restored
            // after recreation are found here and not added twice.
            Fragment frag = fm.findFragmentByTag(String.valueOf(whichFragment));
            if (frag == null)
            {
                frag = (Fragment) createFragment(whichFragment, null);

                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragment_container, frag, String.valueOf(whichFragment));
                // Added hidden; loadState in onResumeFragments decides what is shown.
                ft.hide(frag);
                ft.commit();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret;

        // Back is handled on key up: a first key-down starts tracking and is consumed, so a
        // repeating or canceled press never reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            event.startTracking();
            ret = true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
        {
            onBackPressed();
            ret = true;
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        // onResumeFragments runs after the fragments have been restored, so loadState can find
        // them by tag.
        this.loadState();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.saveState();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        this.saveState();
    }

    /**
     * Maps fragment numbers to classes. 4, 11 and any other unlisted number fall back to
     * TreeFragment, as 1 does.
     */
    private static IfBaseFragment createFragment(int position, Bundle bundle)
    {
        IfBaseFragment newFragment;
        switch (position)
        {
            case 0:
                newFragment = new GoogleMapFragment();
                break;
            case 1:
                newFragment = new TreeFragment();
                break;
            case 2:
                newFragment = new ElevProfileFragment();
                break;
            case 3:
                newFragment = new FeedFragment();
                break;
            case 5:
                newFragment = new OfflineTilesFragment();
                break;
            case 6:
                newFragment = new WikiFragment();
                break;
            case 7:
                newFragment = new OrdersFragment();
                break;
            case 8:
                newFragment = new SettingsFragment();
                break;
            case 9:
                newFragment = new CompassFragment();
                break;
            case 10:
                newFragment = new HelpFragment();
                break;
            case 12:
                newFragment = new DetailUserFragment();
                break;
            case 13:
                newFragment = new DetailPhotoFragment();
                break;
            case 14:
                newFragment = new CreateAccountFragment();
                break;
            case 15:
                newFragment = new LicensesFragment();
                break;
            case 16:
                newFragment = new MainFragmentTrailPicker();
                break;
            case 17:
                newFragment = new PhotoMetadataEditFragment();
                break;
            case 18:
                newFragment = new NewSelectorFragment();
                break;
            case 19:
                newFragment = new ResupplyOrderFragment();
                break;
            default:
                newFragment = new TreeFragment();
                break;
        }

        if (bundle != null)
        {
            ((Fragment) newFragment).setArguments(bundle);
        }

        return newFragment;
    }

    public IfBaseFragment showFragment(ScreenTransition st)
    {
        FragmentManager fm = this.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        int whichFragment;
        Optional<DetailTypeEnum> detailType;
        Bundle bundle = null;

        // BACK targets the entry below the top; its bundle is not reused, so bundle stays null.
        // With fewer than two entries this throws.
        if (st.mType == ScreenTransition.Type.BACK)
        {
            if (this.mBackStack.size() < 2)
            {
                throw new IllegalArgumentException();
            }
            BackStackEntry e = this.mBackStack.get(this.mBackStack.size() - 2);
            whichFragment = e.mWhichFragment;
            detailType = e.mDetailType;
        }
        else
        {
            whichFragment = st.mWhichFragment;
            detailType = st.mDetailType;
            bundle = st.mBundle;
        }

        // A fragment the manager still holds is reused as is, so the bundle only reaches newly
        // created fragments through createFragment.
        Fragment nextFrag = fm.findFragmentByTag(String.valueOf(whichFragment));

        boolean addNextFrag = false;
        if (nextFrag == null)
        {
            nextFrag = (Fragment) createFragment(whichFragment, bundle);
            addNextFrag = true;
        }

        // Workaround
        if (nextFrag instanceof GoogleMapFragment)
        {
            GoogleMapFragment fragment = (GoogleMapFragment) nextFrag;
            // mMapView is null until the map fragment has built its view.
            if (fragment.mMapView != null)
            {
                fragment.mMapView.setStartLoadingAfterMapReady();
            }
        }

        // The animation direction comes from the change in level; with no active fragment the old
        // level counts as 0.
        int oldLevel;
        if (this.mActiveFragment != null)
        {
            oldLevel = this.mActiveFragment.fragmentLevel();
        }
        else
        {
            oldLevel = 0;
        }
        int nextLevel = ((IfBaseFragment) nextFrag).fragmentLevel();

        if (whichFragment == 13 || whichFragment == 17)
        {
            // Photo detail and metadata edit are a special case
            ft.setCustomAnimations(R.anim.custom_slide_up_ease_in, R.anim.custom_slide_up_ease_in);
        }
        else
        {
            // For example, going from level 1 to level 2 slides forward, and going from level 2 to
            // level 1 slides back.
            if (nextLevel > oldLevel)
            {
                // Forward (backstack up)
                ft.setCustomAnimations(R.anim.custom_slide_right_ease_in, R.anim.custom_slide_right_ease_out);
            }
            else if (nextLevel < oldLevel)
            {
                // Backwards (backstack down)
                ft.setCustomAnimations(R.anim.custom_slide_right_back_ease_in, R.anim.custom_slide_right_back_ease_out);
            }
            else if (this.mActiveFragment instanceof GoogleMapFragment && nextFrag instanceof GoogleMapFragment)
            {
                // When we're transferring between 2 maps
                // The fragments remain the same, but the trail/point changed

                if (st.mType == ScreenTransition.Type.LINK)
                {
                    // so like a BACK animation
                    ft.setCustomAnimations(R.anim.custom_slide_right_back_ease_in, R.anim.custom_slide_right_back_ease_out);
                }
                else
                {
                    // forward animation
                    ft.setCustomAnimations(R.anim.custom_slide_right_ease_in, R.anim.custom_slide_right_ease_out);
                }
            }
            else
            {
                // Same level and not map to map: a scale animation.
                ft.setCustomAnimations(R.anim.scale_up, R.anim.scale_down);
            }
        }

        /**
         * No animation when leaving the photo detail for the map or the metadata edit,
         * or when showing the photo detail over the map
         */
        if ((this.mActiveFragment != null && this.mActiveFragment instanceof DetailPhotoFragment && (whichFragment == 0 || whichFragment == 17)) ||
            (this.mActiveFragment != null &&
             this.mActiveFragment instanceof GoogleMapFragment &&
             (whichFragment == 13)))
        {
            // This later call replaces any animations set above, so these cases get none.
            ft.setCustomAnimations(0, 0);
        }

        // Only on API level 19 and below.
        if (android.os.Build.VERSION.SDK_INT <= 19)
        {
            // Force a relayout of the map view on lower APIs

            if (whichFragment == 16)
            {
                Fragment mapFragment = fm.findFragmentByTag("0");

                if (mapFragment != null && mapFragment.getView() != null)
                {
                    View map = mapFragment.getView().findViewById(R.id.map);
                    if (map != null)
                    {
                        // Entering fragment 16, MainFragmentTrailPicker, shrinks the map view to 1
                        // by 1 px; leaving the picker restores MATCH_PARENT below.
                        map.getLayoutParams().height = 1;
                        map.getLayoutParams().width = 1;
                        map.invalidate();
                        map.requestLayout();
                    }
                }
            }
            else if (this.mActiveFragment != null && this.mActiveFragment instanceof MainFragmentTrailPicker)
            {
                Fragment mapFragment = fm.findFragmentByTag("0");

                if (mapFragment != null && mapFragment.getView() != null)
                {
                    View map = mapFragment.getView().findViewById(R.id.map);
                    if (map != null)
                    {
                        map.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        map.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        map.invalidate();
                        map.requestLayout();
                    }
                }
            }
        }

        // The map fragment always uses tag "0"
        if (whichFragment == 13 || whichFragment == 17)
        {
            // The photo detail and metadata edit draw over the map. The map is created if needed
            // and shown only when a fragment underneath is given.
            if (st.mPhotoFragmentUnderneath.isPresent())
            {
                Fragment mapFragment = fm.findFragmentByTag("0");
                if (mapFragment == null)
                {
                    mapFragment = (Fragment) createFragment(0, null);
                    ft.add(R.id.fragment_container, mapFragment, "0");
                    ft.show(mapFragment);
                }
                else
                {
                    ft.show(mapFragment);
                }
            }
        }
        else
        {
            // Any other target except the map itself makes sure a map fragment exists under tag
            // "0"; it is added here with no hide call.
            if (whichFragment != 0)
            {
                if (fm.findFragmentByTag("0") == null)
                {
                    // Add new map frag with tag "0"
                    Fragment mapFragment = (Fragment) createFragment(0, null);
                    ft.add(R.id.fragment_container, mapFragment, "0");
                }
            }
        }

        if (addNextFrag == true)
        {
            // New fragments are added under their number as tag, so later switches find and reuse
            // them.
            ft.add(R.id.fragment_container, nextFrag, String.valueOf(whichFragment));
        }

        if (this.mActiveFragment != nextFrag)
        {
            // The keyboard is closed only when the target differs from the current fragment.
            Keyboard.close(this);
        }

        // Show the new active fragment
        // Hide all other active fragments
        for (int i = 0; i <= 19; ++i)
        {
            Fragment f = fm.findFragmentByTag(String.valueOf(i));
            if (f != null && i != whichFragment)
            {
                if (i == 13 || i == 17 || i == 9)
                {
                    ft.remove(f); // must remove for onCreateView to be called again
                }
                else
                {
                    if ((whichFragment == 13 || whichFragment == 17) && i == 0)
                    {
                        // Don't hide the map under the photo detail or metadata edit
                    }
                    else
                    {
                        // The map is never hidden here
                        if (!f.isHidden() && i != 0)
                        {
                            ft.hide(f);
                        }
                    }
                }
            }
        }
        // Called even when the target is already visible.
        ft.show(nextFrag);

        if (st.mType == ScreenTransition.Type.INDIRECT || st.mType == ScreenTransition.Type.LINK)
        {
            // Pops entries whose level is strictly above the target's; equal levels stay. Levels
            // [0,1,2] with a target at level 1 become [0,1]. The push check further down still
            // runs for these types.
            while (this.mBackStack.size() > 0 && this.mBackStack.peek().mFragmentLevel > nextLevel)
            {
                this.mBackStack.pop();
            }
        }

        if (st.mType == ScreenTransition.Type.DIRECT)
        {
            // DIRECT pops every entry whose level is at or above the target's and then pushes the
            // target: levels [0,1,2] with a target at level 1 become [0] and then [0,1].
            while (this.mBackStack.empty() == false)
            {
                BackStackEntry top = this.mBackStack.peek();

                if (nextLevel <= top.mFragmentLevel)
                {
                    this.mBackStack.pop();
                }
                else
                {
                    break;
                }
            }

            this.mBackStack.push(new BackStackEntry(whichFragment, nextLevel, detailType, st.mObject_id,
                                                    st.mObject_version));
        }
        else if (st.mType == ScreenTransition.Type.BACK)
        {
            if (st.mType == ScreenTransition.Type.BACK && this.mBackStack.size() >= 2)
            {
                // Drops the current screen so the top becomes the entry being returned to; the
                // size check above already guarantees that an entry remains.
                this.mBackStack.pop();

                BackStackEntry e = this.mBackStack.peek();

                if (nextFrag instanceof GoogleMapFragment)
                {
                    // Store the detail of the entry we go back to, so the map reloads it
                    if (e.mObject_id.isPresent())
                    {
                        // Writes the returned-to entry's object id with version 0 and type POINT
                        // when no detail type is stored, so the map can load it on restart.
                        // restartLoader runs even when the entry has no id.
                        SP.getDef().edit()
                          .putLong("DETAIL_ID", e.mObject_id.get())
                          .putLong("DETAIL_VERSION", 0)
                          .putInt("DETAIL_TYPE",
                                  e.mDetailType.isPresent() ? e.mDetailType.get() : DetailTypeEnum.POINT)
                          .putBoolean("DETAIL_ISLASTVERSION", true)
                          .apply();
                    }

                    ((GoogleMapFragment) nextFrag).restartLoader();
                }
            }
        }
        else
        {
            /**
             * A restore doesn't re-edit the backstack
             */
            boolean b0 = disableOrganizeBackStack(st);
            // For CAB, b0 and b1 are both true; for RESTORE, b0 is false and b1 is true, so the
            // check below skips it; for INDIRECT and LINK, both are false, so they continue.
            boolean b1 = (st.mType == ScreenTransition.Type.CAB || st.mType == ScreenTransition.Type.RESTORE) ? true : false;

            if (b0 || !b1)
            {
                boolean isLink = st.mType == ScreenTransition.Type.LINK ? true : false;

                /**
                 * Add for a CAB or link transition, on an empty backstack,
                 * or for a new fragment on a higher level
                 */
                if (b0 || this.mBackStack.size() == 0 || isLink
                    || (!this.mBackStack.isEmpty()
                        && this.mBackStack.peek().mWhichFragment != ((IfBaseFragment) nextFrag).fragmentNumber()
                        && nextLevel > oldLevel))
                {

                    // Before any fragment has been active, these transition types leave the stack
                    // unchanged; only DIRECT pushes without this check.
                    if (this.mActiveFragment != null)
                    {
                        this.mBackStack.push(
                                new BackStackEntry(whichFragment, nextLevel, detailType, st.mObject_id,
                                                   st.mObject_version));
                    }
                }
            }
        }

        // Commits even after the state has been saved, where commit would throw; the transaction
        // runs later, not here.
        ft.commitAllowingStateLoss(); 

        // Only a fragment that has already built its view has a parent to tint; a fragment added
        // in this transaction has no view yet.
        if (nextFrag.getView() != null)
        {
            View parent = (View) nextFrag.getView().getParent();
            if (parent != null && parent instanceof View)
            {
                parent.setBackground(new ColorDrawable(this.getResources().getColor(((IfBaseFragment)
                                                                                             nextFrag).backgroundColor())));
            }
        }

        // Set before prepareActionBar and saveState, both of which rely on the new active
        // fragment.
        this.mActiveFragment = (IfBaseFragment) nextFrag;
        
        if (this.mActiveFragment.titleResourceId() != 0)
        {
            this.getDelegate().getSupportActionBar();
        }

        this.mActiveFragment.prepareActionBar();
        // Persisting after every switch keeps SP in step with the stack, even without a pause.
        this.saveState();

        return this.mActiveFragment;
    }

    /**
     * True for CAB and BACK; only CAB reaches the caller's branch, because BACK is handled before
     * it.
     */
    private static boolean disableOrganizeBackStack(ScreenTransition st)
    {
        boolean ret;

        if (st.mType == ScreenTransition.Type.CAB || st.mType == ScreenTransition.Type.BACK)
        {
            ret = true;
        }
        else
        {
            ret = false;
        }

        return ret;
    }
}
