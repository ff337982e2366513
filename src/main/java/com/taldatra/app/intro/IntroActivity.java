/*
 * Runs the first-launch introduction as a pager whose button labels, map badge and swipe lock
 * change per page, or forwards straight to another activity when preferences show the intro was
 * seen or storage is unavailable. onCreate wires two page listeners: the pager's blends the
 * background colour, and the indicator's sets the buttons and, on page 4, asks for location and
 * storage permissions. moveNext and moveSkip step through the pages, with branches that depend on
 * the intro_show_selectable_maps resource. The chosen trail arrives through the IabActivity
 * callbacks, and it survives recreation through Icepick along with the account-page flag.
 */
package com.taldatra.app.intro;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.github.calreren.viewpagerindicator2.PageIndicator;
import com.github.calreren.viewpagerindicator2.UnderlinePageIndicator;
import com.taldatra.app.R;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.CroutonUtil;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.NonSwipeableViewPager;
import com.taldatra.hamp.type.Selector;

import de.keyboardsurfer.android.widget.crouton.Style;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntroActivity extends FragmentActivity implements IabActivity {

    private NonSwipeableViewPager mPager;
    public IntroFragmentAdapter mAdapter;
    private PageIndicator mIndicator;
    private ArgbEvaluator mArgbEvaluator;
    private IabHandler mIabHandler = null;
    /**
     * Saved and restored by IntroActivity$$Icepick; set to true once a trail selection is
     * confirmed.
     */
    @State boolean mCreateAccountFragmentOn = false;
    /**
     * Filled by setActiveTrail; moveNext will not leave page 5 while it is null.
     */
    @State public Selector mTrailPagerSelectedSelector = null;
    /**
     * Static and replaced by every new instance in attachBaseContext, so it holds a Handler on the
     * main looper from the most recently created activity.
     */
    public static Handler sUiHandler = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        sUiHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the @State fields before anything reads them; on first launch the Bundle is
        // null and the defaults stay.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Registered before the routing branches, so the unconditional unregister in onDestroy
        // still matches when this activity finishes at once.
        EventBus.getDefault().register(this);
        // Order matters: a recorded storage-root removal wins over the intro-seen flag, and the
        // intro UI is built only when neither applies. The storage key is tested by presence
        // alone, whatever its value.
        if (SP.getDef().contains("STORAGE_ROOT_REMOVED")) {
            Intent RootMountNotAccessibleActivityIntent = new Intent(this, RootMountNotAccessibleActivity.class);
            startActivity(RootMountNotAccessibleActivityIntent);
            finish();
        } else if (SP.getDef().getBoolean("INTRO_SEEN", false)) {
            Intent MaintenanceActivityIntent = new Intent(this, MaintenanceActivity.class);
            startActivity(MaintenanceActivityIntent);
            finish();
        } else {
            setContentView(R.layout.activity_intro);
            mAdapter = new IntroFragmentAdapter(IntroActivity.this);
            mPager = (NonSwipeableViewPager) findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            // Keeps up to six pages on each side alive, so once created, every page from 0 to 6
            // keeps its view while the user moves between them.
            mPager.setOffscreenPageLimit(6);
            mArgbEvaluator = new ArgbEvaluator();
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrolled(int position,
                                                 float positionOffset,
                                                 int positionOffsetPixels) {
                    // The last page has no following colour, so blending is skipped there;
                    // mutedColors needs an entry for each index up to getCount() - 1. Example:
                    // position 1 at offset 0.5 paints the colour halfway between mutedColors[1]
                    // and mutedColors[2].
                    if (position < (mAdapter.getCount() - 1)) {
                        final int colorUpdate = (Integer)mArgbEvaluator.evaluate(
                                positionOffset,
                                Constant.mutedColors[position],
                                Constant.mutedColors[position + 1]);
                        mPager.setBackgroundColor(colorUpdate);
                    }
                }
                @Override
                public final void onPageSelected(int position) {}
                @Override
                public final void onPageScrollStateChanged(int state) {}
            });

            mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator2);
            mIndicator.setViewPager(mPager);
            ((UnderlinePageIndicator) mIndicator).setFades(false);
            // The indicator is bound to mPager, so this listener hears each page selection and
            // sets that page's buttons, badge and swipe lock.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0){}
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {}
                @Override
                public void onPageSelected(int arg0) {
                    // Pages 0 to 3 are plain intro pages: Skip and Next both show, the badge is
                    // visible and swiping is allowed.
                    if (arg0 < 4) {
                        ((Button) findViewById(R.id.skip))
                                .setText("Skip");
                        ((Button) findViewById(R.id.skip))
                                .setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.next))
                                .setText("Next");
                        ((Button) findViewById(R.id.next))
                                .setVisibility(View.VISIBLE);
                        findViewById(R.id.mapBadge).setVisibility(View.VISIBLE);
                        mPager.setAllowSwipe(true);
                    } else if (arg0 == 4) {
                        ((Button) findViewById(R.id.skip))
                                .setVisibility(View.GONE);
                        ((Button) findViewById(R.id.next))
                                .setText("Next");
                        ((Button) findViewById(R.id.next))
                                .setVisibility(View.VISIBLE);
                        findViewById(R.id.mapBadge).setVisibility(View.GONE);
                        mPager.setAllowSwipe(true);

                        // Page 4 checks both permissions each time it is selected, so any already
                        // granted drop out of the request.
                        final List<String> permissionItems = new ArrayList<>();

                        permissionItems.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissionItems.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        boolean permissionNeeded = false;
                        final List<String> missingPermissions = new ArrayList<>();
                        for (String permission : permissionItems)
                            if (ContextCompat.checkSelfPermission(IntroActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                                permissionNeeded = true;
                                missingPermissions.add(permission);
                            }

                        // At most one rationale dialog is shown, with storage taking precedence
                        // over location, and its Allow button then requests every missing
                        // permission; when no rationale is due, the missing permissions are
                        // requested at once.
                        if (permissionNeeded && !missingPermissions.isEmpty()) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showRationale(R.string.permission_storage_rationale);
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showRationale(R.string.permission_location_rationale);
                            } else {
                                // The array holds only the missing permissions; showRationale uses
                                // the same request code.
                                ActivityCompat.requestPermissions(IntroActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), 14321);
                            }
                        }
                    } else if (arg0 == 5) {
                        ((Button) findViewById(R.id.skip))
                                .setText("Back");
                        ((Button) findViewById(R.id.skip))
                                .setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.next))
                                .setText("Select");
                        ((Button) findViewById(R.id.next))
                                .setVisibility(View.VISIBLE);
                        // On page 5 the skip button reads Back and the next button reads Select;
                        // swiping is locked, so the user leaves this page and page 6 only through
                        // moveNext and moveSkip.
                        findViewById(R.id.mapBadge).setVisibility(View.VISIBLE);
                        mPager.setAllowSwipe(false);
                    } else if (arg0 == 6) {
                        ((Button) findViewById(R.id.skip))
                                .setText("Back");
                        ((Button) findViewById(R.id.skip))
                                .setVisibility(View.GONE);
                        ((Button) findViewById(R.id.next))
                                .setText("Skip");
                        ((Button) findViewById(R.id.next))
                                .setVisibility(View.VISIBLE);
                        // On page 6 only the next button shows, labelled Skip, and moveNext opens
                        // the disclaimer from here.
                        findViewById(R.id.mapBadge).setVisibility(View.GONE);
                        mPager.setAllowSwipe(false);
                    }
                }
            });

            // Both run only when the intro is actually shown, not on the redirect paths.
            SyncUtils.TriggerRefresh();
            NetworkUtil.setNetworkStateReceiver(true);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // mIabHandler is created only by initializeIab, so it can still be null here.
        if(this.mIabHandler != null) {
            this.mIabHandler.disposeWhenFinished();
        }
    }

    // next button
    public void moveNext(View view){
        // With selectable maps, page 5 is the trail picker: earlier pages advance one step, page 5
        // passes the chosen selector to the billing handler or posts an alert, and later pages
        // open the disclaimer.
        if (getResources().getBoolean(R.bool.intro_show_selectable_maps)) {
            if (mPager.getCurrentItem() < 5) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            } else if (mPager.getCurrentItem() == 5) {
                if (mTrailPagerSelectedSelector == null) {
                    // The event comes back to onEvent, which this activity registered for in
                    // onCreate, and shows as an alert crouton.
                    EventBus.getDefault().post(new EventCrouton("No trail selected",
                            Style.ALERT));
                } else {
                    this.mIabHandler.handleTrailClick(mTrailPagerSelectedSelector);
                }
            } else if ((mPager.getCurrentItem() > 5)) {
                Intent DisclaimerActivityIntent = new Intent(this, DisclaimerActivity.class);
                startActivity(DisclaimerActivityIntent);
                finish();
                // Called right after startActivity and finish so the switch to the disclaimer
                // fades instead of using the default transition.
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        } else {
            // Without selectable maps, Next stops at page 4 and there activates the trail with a
            // null selector; page 5 ignores Next.
            if (mPager.getCurrentItem() < 4) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            } else if (mPager.getCurrentItem() == 4) {
                ConfirmSelectedTrailDialog.activateTrail(null, IntroActivity.this);
            } else if (mPager.getCurrentItem() == 5) {
            } else if ((mPager.getCurrentItem() > 5)) {
                Intent DisclaimerActivityIntent = new Intent(this, DisclaimerActivity.class);
                startActivity(DisclaimerActivityIntent);
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }
    }
    // skip button
    public void moveSkip(View view){
        // With selectable maps, any page before 5 jumps to the picker, page 5 goes back to 4 (its
        // button reads Back) and page 6 goes back one page to 5.
        if (getResources().getBoolean(R.bool.intro_show_selectable_maps)) {
            if (mPager.getCurrentItem() < 5) {
                mPager.setCurrentItem(5, true);
            } else if (mPager.getCurrentItem() == 5) {
                mPager.setCurrentItem(4, true);
            } else if (mPager.getCurrentItem() == 6) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        } else {
            // Without selectable maps, every page before 5 lands on page 4, including page 4
            // itself, and page 6 goes back two pages to 4, passing over page 5.
            if (mPager.getCurrentItem() < 5) {
                mPager.setCurrentItem(4, true);
            } else if (mPager.getCurrentItem() == 5) {
                // none
            } else if (mPager.getCurrentItem() == 6) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 2, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the @State fields next to the framework's own state so onCreate can restore them
        // after recreation.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Delivery runs on the main thread so the crouton can touch views; sticky = true also lets an
     * event sent with postSticky before registration reach this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventCrouton event) {
        CroutonUtil.showCrouton(IntroActivity.this, event);
    }

    /**
     * Measures the navigation bar as the gap between the real display size and the usable size,
     * using height for rotations 0 and 2 and width for 1 and 3. Example: a real height of 1920 and
     * a usable height of 1794 in portrait give 126. Below API 17, where getRealMetrics is not
     * available, it returns 0.
     */
    final int getSoftButtonsBarHeight() {
        int softButtonHeight = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int rot = windowManager.getDefaultDisplay().getRotation();
            DisplayMetrics metrics = new DisplayMetrics();
            if (rot == 0 || rot == 2) {
                // One metrics object is filled twice, so each reading is copied into an int before
                // the second fill overwrites it.
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int usableHeight = metrics.heightPixels;
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int realHeight = metrics.heightPixels;
                if (realHeight > usableHeight)
                    softButtonHeight = realHeight - usableHeight;
                else
                    softButtonHeight = 0;
            } else if (rot == 1 || rot == 3) {
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int usableWidth = metrics.widthPixels;
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int realWidth = metrics.widthPixels;
                if (realWidth > usableWidth)
                    softButtonHeight = realWidth - usableWidth;
                else
                    softButtonHeight = 0;
            }
        }
        return softButtonHeight;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and the result then stays 0. IntroFragment halves this value to place its
     * spacers.
     */
    final int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public final void trailSelectionConfirmed() {
        // The flag is set through the adapter's mIntroActivity reference, and the adapter is told
        // its data changed so the pager asks for its pages again before moving.
        mAdapter.mIntroActivity.mCreateAccountFragmentOn = true;
        mAdapter.notifyDataSetChanged();
        // With selectable maps the pager steps one page forward from the picker; otherwise it
        // jumps to page 6 with no animation.
        if (getResources().getBoolean(R.bool.intro_show_selectable_maps)) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        } else {
            mPager.setCurrentItem(6, false);
        }
        SyncUtils.TriggerRefresh();
    }

    @Override
    public final Activity getActivity() {
        return IntroActivity.this;
    }

    @Override
    public final void setActiveTrail(Selector trailSelector) {
        // Only stores the selector; moveNext reads it on page 5, and Icepick keeps it across
        // recreation.
        this.mTrailPagerSelectedSelector = trailSelector;
    }

    @Override
    public final void initializeIab() {
        // The handler is not part of saved state, so after recreation it stays null until this
        // runs again; onDestroy disposes it.
        this.mIabHandler = new IabHandler(IntroActivity.this);
    }

    @Override
    public final IabHandler getIabHandler() {
        return this.mIabHandler;
    }

    /**
     * Shows the given rationale text with Allow and Deny buttons. Allow checks both permissions
     * again when clicked and requests only those still missing, under the same request code as the
     * direct request; Deny just closes the dialog.
     */
    private void showRationale(final int rationale_res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setMessage(rationale_res);
        builder.setPositiveButton(R.string.permission_button_allow, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                final List<String> permissionItems = new ArrayList<>();
                permissionItems.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissionItems.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                boolean permissionNeeded = false;
                final List<String> missingPermissions = new ArrayList<String>();
                for (String permission : permissionItems)
                    if (ContextCompat.checkSelfPermission(IntroActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded = true;
                        missingPermissions.add(permission);
                    }

                // rationale was already shown, so request directly
                if (permissionNeeded && !missingPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(IntroActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), 14321);
                }
            }
        });
        builder.setNegativeButton(R.string.permission_button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
