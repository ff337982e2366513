/*
 * Lets the user pick an ETA on a month calendar whose earliest selectable day is one week ahead,
 * and shows the ETA already stored. onActivityCreated sets up the calendar first and then starts
 * loader 32, an EtaLoader. When its Eta arrives, the calendar selects and scrolls to that day.
 * Both a loaded ETA and a user's pick are posted as EventEtaDatePicked carrying epoch
 * milliseconds, so subscribers get one kind of event however the date was set. A change to the
 * RESUPPLY_ORDER_ID preference forces loader 32 to load again.
 */
package com.taldatra.app.fragments.resupply;

import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.fragments.DelayedEventFragment;
import com.taldatra.app.fragments.resupply.loaders.Eta;
import com.taldatra.app.fragments.resupply.loaders.EtaLoader;
import com.taldatra.app.util.Events.EventEtaDatePicked;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public final class ResupplyEtaFragment extends DelayedEventFragment {
    @Override public final int titleResourceId() { return 0; }
    @Override protected final void resumeState() { }
    @Override protected final void saveState() { }
    @Override public final int layoutResourceId() { return R.layout.fragment_resupply_eta; }
    @Override public final int fragmentNumber() { return 0; }
    @Override public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final Loader<Eta> onCreateLoader(int id, Bundle args) {
        return new EtaLoader(getActivity());
    }

    @Override
    protected final void onLoadFinishedAfterDrawerClose(Loader loader, Object data) {
        // The data is cast without a check, relying on onCreateLoader yielding an Eta. A null
        // result, or a calendar view not yet assigned, leaves both the calendar and the bus
        // untouched.
        final Eta eta = (Eta) data;
        if(eta != null && mCalendarView != null) {
            // mEta goes into new Date(long), so it holds epoch milliseconds. Setting the current
            // date as well moves the displayed month to the selected day.
            mCalendarView.setSelectedDate(new Date(eta.mEta));
            mCalendarView.setCurrentDate(new Date(eta.mEta));
            EventBus.getDefault().post(new EventEtaDatePicked(eta.mEta));
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if(key.equals("RESUPPLY_ORDER_ID")) {
                    // 32 must match the id passed to initLoader in onActivityCreated. getLoader
                    // returns null until that call has run, and forceLoad then reloads even when a
                    // result is already held.
                    final Loader<Eta> l = getLoaderManager().getLoader(32);
                    if(l != null) {
                        l.forceLoad();
                    }
                }
            }
        };
    }

    private MaterialCalendarView mCalendarView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The calendar must be assigned before initLoader runs, because the load callback writes
        // into it.
        mCalendarView = (MaterialCalendarView) getView().findViewById(R.id.calendarView);
        mCalendarView.setArrowColor(mCalendarView.getResources().getColor(R.color.calendar_arrow));
        mCalendarView.setShowOtherDates(7);

        mCalendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.calendar_event), CalendarDay.today()));

        // earliest selectable date is one week from today
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year ends. For example, day 28 of a 30-day month
        // plus 7 gives day 5 of the next month, and that day becomes the minimum.
        calendar.add(Calendar.DATE, 7);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        mCalendarView.state().edit()
                .setMinimumDate(CalendarDay.from(year, month, day))
                .commit();
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public final void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
               // The picked day is turned into epoch milliseconds, the same unit the loaded ETA
               // uses.
               EventBus.getDefault().post(new EventEtaDatePicked(date.getDate().getTime()));
            }
        });
        // initLoader reuses a loader with id 32 if one already exists, otherwise it calls
        // onCreateLoader; its result then reaches onLoadFinishedAfterDrawerClose.
        getLoaderManager().initLoader(32, null, this);
    }

}
