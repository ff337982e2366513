/*
 * Base for the app's fragments: it inflates the layout a subclass names through
 * layoutResourceId(), binds an AQuery to it, and keeps mSPListener registered with the default
 * preferences from onActivityCreated until onDestroy. onCreateAnimator attaches listeners to enter
 * and exit animators. These listeners flip the animating flags, run the registered Runnable lists
 * and, 300 ms later, post an EventAnimationFinished on the default EventBus. Subclasses hook into
 * transitions by adding Runnables: the Always lists persist, while the OneShot lists are emptied
 * after each run.
 */
package com.taldatra.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.Events.EventAnimationFinished;
import com.taldatra.app.util.SP;
import com.taldatra.app.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements IfBaseFragment {
    public AQuery aq;
    /**
     * True from the start of an enter animation until its end. It is set only by the listener
     * attached in onCreateAnimator, so it stays false for a transition with no animator.
     */
    protected boolean mIsFragmentAnimatingEnter = false;
    protected boolean mIsFragmentAnimatingExit = false;
    /**
     * Lists whose names end in Always are kept and re-run on every matching animation end; those
     * ending in OneShot are cleared right after they run. Each list runs in insertion order, and
     * an entry added twice runs twice.
     */
    List<Runnable> mRunAfterUserExitToLeftAlways = new ArrayList<>();
    List<Runnable> mRunAfterUserExitToRightAlways = new ArrayList<>();
    List<Runnable> mRunAfterUserExitToLeftOneShot = new ArrayList<>();
    List<Runnable> mRunAfterUserExitToRightOneShot = new ArrayList<>();
    List<Runnable> mRunAfterUserExitAlways = new ArrayList<>();
    List<Runnable> mRunAfterFragmentEnteredOneShot = new ArrayList<>();
    List<Runnable> mRunAfterFragmentEnteredAlways = new ArrayList<>();
    /**
     * Registered in onActivityCreated, so a subclass must assign it before then. It is
     * unregistered in onDestroy, so it stays active while the fragment is hidden or its view is
     * rebuilt.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener mSPListener;

    public BaseFragment() {
        log(this + ": this() ");
    }

    // Lifecycle trace messages are built but not written anywhere.
    private static void log(String message) {
    }

    public final boolean isFragmentAnimatingExit() {
        return this.mIsFragmentAnimatingExit;
    }

    /**
     * Nothing in this class removes entries, so each call adds one more run per exit for the
     * fragment's lifetime.
     */
    public final void addRunAfterUserExitAlways(Runnable r) {
        this.mRunAfterUserExitAlways.add(r);
    }

    public final void addRunAfterFragmentEnteredAlways(Runnable r) {
        this.mRunAfterFragmentEnteredAlways.add(r);
    }

    @Override
    public int backgroundColor() {
        return R.color.fragment_background;
    }

    /**
     * Read when an enter animation ends to repaint the window's toolbar; override it to give a
     * fragment its own toolbar colour.
     */
    public int toolbarBackgroundColor() {
        return R.color.theme_default_primary;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log(this + ": onHiddenChanged(" + hidden + ") visible=" + isVisible());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log(this + ": onCreate()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log(this + ": onAttach(" + context + ")");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log(this + ": onActivityCreated()");
        SP.getDef().registerOnSharedPreferenceChangeListener(this.mSPListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        log(this + ": onCreateView()");
        setHasOptionsMenu(true);
        log(this + ": onCreateView - inflating layout");
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; attaching here as well would add it twice.
        View view = inflater.inflate(layoutResourceId(), container, false);
        log(this + ": onCreateView - inflated layout");
        // aq exists only from here on, so subclasses may use it in onActivityCreated and later,
        // but not before the view is created.
        this.aq = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log(this + ": onViewCreated()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log(this + ": onDestroyView()");
        SP.getDef().unregisterOnSharedPreferenceChangeListener(this.mSPListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log(this + ": onDetach()");
    }

    @Override
    public void onStart() {
        super.onStart();
        log(this + ": onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        log(this + ": onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        log(this + ": onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        log(this + ": onStop()");
    }

    @Override
    public void prepareActionBar() {
    }

    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnim) {
        // Prefers the framework's animator and otherwise inflates nextAnim. When both yield
        // nothing, null is returned, no listener is attached and no callback list runs for this
        // transition.
        Animator anim = super.onCreateAnimator(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        }
        if (anim != null && !enter) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    BaseFragment.this.mIsFragmentAnimatingExit = true;
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {
                    BaseFragment.this.mIsFragmentAnimatingExit = true;
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    BaseFragment.this.mIsFragmentAnimatingExit = false;
                    // The event is posted with a 300 ms delay, while the Runnables below run
                    // synchronously inside this callback, ahead of that post.
                    MainActivity.sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            EventBus.getDefault().post(new EventAnimationFinished(EventAnimationFinished.AnimationType.FRAGMENT_EXIT));
                        }
                    }, 300);
                    for (Runnable runnable : BaseFragment.this.mRunAfterUserExitAlways) {
                        runnable.run();
                    }
                    // The direction is chosen by which exit animator resource was used; any other
                    // exit animation runs only mRunAfterUserExitAlways.
                    if (nextAnim == R.animator.custom_slide_right_ease_out) {
                        for (Runnable runnable2 : BaseFragment.this.mRunAfterUserExitToLeftAlways) {
                            runnable2.run();
                        }
                        for (Runnable runnable2 : BaseFragment.this.mRunAfterUserExitToLeftOneShot) {
                            runnable2.run();
                        }
                        // Cleared after the loop, not inside it, because changing a list while it
                        // is iterated makes the ArrayList iterator throw
                        // ConcurrentModificationException. For the same reason, Runnables must not
                        // add to the list they are run from.
                        BaseFragment.this.mRunAfterUserExitToLeftOneShot.clear();
                    } else if (nextAnim == R.animator.custom_slide_right_back_ease_out) {
                        for (Runnable runnable3 : BaseFragment.this.mRunAfterUserExitToRightAlways) {
                            runnable3.run();
                        }
                        for (Runnable runnable3 : BaseFragment.this.mRunAfterUserExitToRightOneShot) {
                            runnable3.run();
                        }
                        BaseFragment.this.mRunAfterUserExitToRightOneShot.clear();
                    }
                }
            });
        } else if (anim != null && enter) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    BaseFragment.this.mIsFragmentAnimatingEnter = true;
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {
                    BaseFragment.this.mIsFragmentAnimatingEnter = true;
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    BaseFragment.this.mIsFragmentAnimatingEnter = false;
                    MainActivity.sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            EventBus.getDefault().post(new EventAnimationFinished(EventAnimationFinished.AnimationType.FRAGMENT_ENTER));
                        }
                    }, 300);
                    for (Runnable runnable : BaseFragment.this.mRunAfterFragmentEnteredAlways) {
                        runnable.run();
                    }
                    for (Runnable runnable2 : BaseFragment.this.mRunAfterFragmentEnteredOneShot) {
                        runnable2.run();
                    }
                    // One-shot entries run once per enter animation; anything added afterwards
                    // waits for the next one.
                    BaseFragment.this.mRunAfterFragmentEnteredOneShot.clear();
                    // The view can be gone by the time the animator ends, and then the toolbar
                    // repaint is skipped.
                    if (BaseFragment.this.getView() != null) {
                        // Searches from the root view, so it finds a toolbar anywhere in the
                        // window hierarchy rather than only inside this fragment's layout.
                        Toolbar toolbar = (Toolbar) BaseFragment.this.getView().getRootView().findViewById(com.taldatra.app.R.id.toolbar);
                        if (toolbar != null) {
                            toolbar.setBackgroundColor(BaseFragment.this.getResources().getColor(BaseFragment.this.toolbarBackgroundColor()));
                        }
                    }
                }
            });
        }
        return anim;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the hidden state under the key isHidden for whatever restores this fragment.
        outState.putBoolean("isHidden", isHidden());
    }
}
