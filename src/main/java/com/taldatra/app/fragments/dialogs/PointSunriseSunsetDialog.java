/*
 * Shows civil-twilight and official sunrise and sunset times for one named point on a date picked
 * from a calendar. showDialog stores the name, location and timezone in static fields and builds
 * one SunriseSunsetCalculator from them; it must run before the fragment creates its dialog.
 * onCreateDialog binds the views, selects today and fills in the times. After that, each date
 * selection or TODAY press runs computeAndShowResult again.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldatra.app.R;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.Zenith;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class PointSunriseSunsetDialog extends DialogFragment {
    private static String mPointName = null;
    private static Location mLocation = null;
    private static String mTimezone = null;
    /**
     * Shared by all instances and replaced on each showDialog call.
     */
    private static SunriseSunsetCalculator mSunriseSunsetCalculator = null;
    private TextView mName = null;
    private TextView mSunriseTwilightTv = null;
    private TextView mSunriseOfficialTv = null;
    private TextView mSunsetOfficialTv = null;
    private TextView mSunsetTwilightTv = null;
    private MaterialCalendarView mCalendarView = null;

    public PointSunriseSunsetDialog() {
        setRetainInstance(true);
    }

    /**
     * Recomputes all four times for the calendar's selected date. It needs mCalendarView and
     * mSunriseSunsetCalculator to be set already.
     */
    private void computeAndShowResult() {
        CalendarDay date = mCalendarView.getSelectedDate();
        Calendar dateToCalculate = Calendar.getInstance();
        // Year, month and day go straight into Calendar.set, so the month must follow Calendar's
        // numbering; the time of day is left at the current time.
        dateToCalculate.set(date.getYear(), date.getMonth(), date.getDay());

        Calendar officialSunrise = mSunriseSunsetCalculator.getOfficialSunriseCalendarForDate(dateToCalculate);
        Calendar officialSunset = mSunriseSunsetCalculator.getOfficialSunsetCalendarForDate(dateToCalculate);
        // Civil sunrise and sunset fill the twilight fields.
        Calendar twilightSunrise = mSunriseSunsetCalculator.getCivilSunriseCalendarForDate(dateToCalculate);
        Calendar twilightSunset = mSunriseSunsetCalculator.getCivilSunsetCalendarForDate(dateToCalculate);

        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        // Formatting in the returned calendar's zone shows the point's local time, for example
        // "6:42 AM", instead of the device's.
        sdf.setTimeZone(officialSunrise.getTimeZone()); // the point's zone
        mSunriseTwilightTv.setText(sdf.format(twilightSunrise.getTime()));
        mSunriseOfficialTv.setText(sdf.format(officialSunrise.getTime()));
        mSunsetOfficialTv.setText(sdf.format(officialSunset.getTime()));
        mSunsetTwilightTv.setText(sdf.format(twilightSunset.getTime()));
    }

    private void setCalendarToToday() {
        // The selected date drives the calculation, and the current date moves the displayed month
        // to today.
        mCalendarView.setSelectedDate(Calendar.getInstance());
        mCalendarView.setCurrentDate(Calendar.getInstance());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sunrise_sunset, null);
        mName = (TextView) v.findViewById(R.id.place_name_tv);
        mSunriseTwilightTv = (TextView) v.findViewById(R.id.data_twilight_sunrise_time_tv);
        mSunriseOfficialTv = (TextView) v.findViewById(R.id.data_official_sunrise_time_tv);
        mSunsetOfficialTv = (TextView) v.findViewById(R.id.data_official_sunset_time_tv);
        mSunsetTwilightTv = (TextView) v.findViewById(R.id.data_twilight_sunset_time_tv);
        mCalendarView = (MaterialCalendarView) v.findViewById(R.id.calendarView);

        mName.setText(mPointName);
        // The listener recomputes on every date the user selects.
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public final void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                PointSunriseSunsetDialog.this.computeAndShowResult();
            }
        });
        setCalendarToToday();
        // Called directly so the times are filled in before the dialog is first shown.
        computeAndShowResult();

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v).setCancelable(true).setPositiveButton("CLOSE", null).setNegativeButton("TODAY", null).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PointSunriseSunsetDialog.this.dismiss();
                    }
                });
                // Replacing the TODAY button's click handler keeps the dialog open; it only resets
                // the date and recomputes.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PointSunriseSunsetDialog.this.setCalendarToToday();
                        PointSunriseSunsetDialog.this.computeAndShowResult();
                    }
                });
            }
        });
        return dialog;
    }

    public static void showDialog(Activity activity, String name, Location location, String timezone) {
        mPointName = name;
        mLocation = location;
        mTimezone = timezone;
        // The calculator is built before the fragment is shown, since onCreateDialog computes
        // results right away.
        mSunriseSunsetCalculator = new SunriseSunsetCalculator(mLocation, mTimezone);
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any earlier instance under this tag is removed in the same transaction that shows the
        // new one.
        Fragment prev = fm.findFragmentByTag("point_sunrise_sunset");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = new PointSunriseSunsetDialog();
        newFragment.show(ft, "point_sunrise_sunset");
    }
}
