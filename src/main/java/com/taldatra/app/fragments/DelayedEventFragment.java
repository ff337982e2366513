/*
 * Holds back loader results while the host activity's drawer or this fragment's own enter or exit
 * animation is running, and delivers them through onLoadFinishedAfterDrawerClose once a matching
 * animation-finished event arrives. onLoadFinished either delivers a result at once or queues it
 * with the one animation type it must wait for. onEvent runs on the main thread and releases every
 * queued result whose type matches the finished animation. The fragment receives events only
 * between registering with the default EventBus in onActivityCreated and unregistering in
 * onDestroy.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.DependentEvent;
import com.taldatra.app.util.Events.EventAnimationFinished;
import com.taldatra.app.util.Events.EventOnLoadFinished;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class will delay onLoadFinished callback until an
 * {@link com.taldatra.app.util.Events.EventAnimationFinished} event is called
 * and calls an abstract method onLoadFinishedAfterDrawerClose().
 *
 * Classes that extend this class can assume their drawer is not visible when
 * onLoadFinishedAfterDrawerClose is called.
 */
public abstract class DelayedEventFragment<D> extends PersistentFragment
        implements LoaderManager.LoaderCallbacks<D> {

    /**
     * Pending results in arrival order, each tagged with the animation it waits for; an entry
     * leaves only when a matching event is handled.
     */
    private List<DependentEvent> mDependentEventStack =
            new ArrayList<>(10);

    /**
     * Receives each result exactly once, either directly from onLoadFinished or later from onEvent
     * on the main thread.
     */
    protected abstract void onLoadFinishedAfterDrawerClose(Loader<D> loader, D data);

    /**
     * Delivers the load results that were waiting for the finished animation type.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventAnimationFinished ev) {

        // An explicit iterator is used so matched entries can be removed during traversal without
        // a ConcurrentModificationException.
        for (Iterator<DependentEvent> iterator = mDependentEventStack.iterator(); iterator.hasNext();) {
            DependentEvent e = iterator.next();

            // The three branches together mean the entry waits on the same type as ev, one of
            // DRAWER, FRAGMENT_ENTER or FRAGMENT_EXIT; e.g. an entry queued for DRAWER stays
            // queued when a FRAGMENT_ENTER event arrives.
            if (((e.getDependency() instanceof EventAnimationFinished
                    && ((EventAnimationFinished) e.getDependency()).mAnimationType == EventAnimationFinished.AnimationType.DRAWER
                    && ev.mAnimationType == EventAnimationFinished.AnimationType.DRAWER)
                    || (e.getDependency() instanceof EventAnimationFinished
                    && ((EventAnimationFinished) e.getDependency()).mAnimationType == EventAnimationFinished.AnimationType.FRAGMENT_ENTER
                    && ev.mAnimationType == EventAnimationFinished.AnimationType.FRAGMENT_ENTER)
                    || (e.getDependency() instanceof EventAnimationFinished
                    && ((EventAnimationFinished) e.getDependency()).mAnimationType == EventAnimationFinished.AnimationType.FRAGMENT_EXIT
                    && ev.mAnimationType == EventAnimationFinished.AnimationType.FRAGMENT_EXIT)
                    ) &&
                    e instanceof EventOnLoadFinished) {
                final D data = ((EventOnLoadFinished<D>) e).mData;
                final Loader<D> loader = ((EventOnLoadFinished<D>) e).mLoader;
                int animationType = EventAnimationFinished.AnimationType.FRAGMENT_ENTER;

                // Delivery comes before removal, and every matching entry is released in queue
                // order within one pass.
                onLoadFinishedAfterDrawerClose(loader, data);
                iterator.remove();
            }
        }
    }

    private void addToDependentEventStack(final DependentEvent ev) {
        mDependentEventStack.add(ev);
    }

    @Override
    public final void onLoadFinished(Loader<D> loader, D data) {
        // getActivity is null once detached, and then the drawer counts as not animating;
        // otherwise the host must be a MainActivity for the cast.
        final Activity ma = getActivity();
        final boolean isDrawerAnimating =
                ma != null && ((MainActivity) ma).isDrawerAnimating();

        // Only one wait type is chosen, by priority: drawer, then exit, then enter; a result
        // arriving while the drawer animates and the fragment enters waits for DRAWER only.
        if (isDrawerAnimating) {
            addToDependentEventStack(
                    new EventOnLoadFinished<>(loader, data,
                        new EventAnimationFinished(
                                EventAnimationFinished.AnimationType.DRAWER))
            );
        }
        else if (mIsFragmentAnimatingExit) {
            addToDependentEventStack(
                    new EventOnLoadFinished<>(loader, data,
                            new EventAnimationFinished(
                                    EventAnimationFinished.AnimationType.FRAGMENT_EXIT))
            );
        }
        else if (mIsFragmentAnimatingEnter) {
            addToDependentEventStack(
                    new EventOnLoadFinished<>(loader, data,
                            new EventAnimationFinished(
                                    EventAnimationFinished.AnimationType.FRAGMENT_ENTER))
            );
        } else {
            // With no animation running, the result goes straight to the subclass.
            onLoadFinishedAfterDrawerClose(loader, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A registration failure is only printed, so the fragment still runs but would never
            // receive the events that release queued results.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
