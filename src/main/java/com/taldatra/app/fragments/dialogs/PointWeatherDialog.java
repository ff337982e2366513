/*
 * Shows a dialog with a swipe-to-refresh list of forecast days for one map location. showDialog
 * removes any dialog already tagged "point_weather", puts the name and coordinates into the
 * arguments, and shows a new instance. onCreateDialog reads those arguments back and builds the
 * list. It then either reuses days it already holds or starts a TenDayForecastHandler fetch. The
 * fetch's onPostExecute swaps the progress view for the list or the error view, refills days and
 * creates or notifies the adapter. The point name and coordinates also live in static fields, so
 * every instance sees the most recently set values.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.R;
import com.taldatra.app.adapters.WeatherAdapter;
import com.taldatra.app.weather.Day;
import com.taldatra.app.weather.TenDayForecastHandler;

import java.util.ArrayList;

public final class PointWeatherDialog extends DialogFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private WeatherAdapter mWeatherAdapter;

    /**
     * The adapter is built from this reference, and onPostExecute clears and refills it in place
     * rather than assigning a new list.
     */
    private ArrayList<Day> days;

    private View mProgress;
    private View mError;

    private static String mPointName = null;
    private static LatLng mLatLng = null;

    /**
     * A retained instance keeps fields such as days and mWeatherAdapter across configuration
     * changes, which is why onCreateDialog checks them before fetching again.
     */
    public PointWeatherDialog() {
        setRetainInstance(true);
    }

    public static void showDialog(Activity ctx, String pointName, LatLng latlng) {
        mPointName = pointName;
        mLatLng = latlng;

        FragmentManager fm = ctx.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The old fragment is removed in the same transaction that adds the new one, so repeated
        // calls leave a single dialog under the tag.
        final Fragment prev = fm.findFragmentByTag("point_weather");
        if (prev != null) {
            ft.remove(prev);
        }

        final PointWeatherDialog dialog = new PointWeatherDialog();
        final Bundle args = new Bundle();
        args.putString("point_name", pointName);
        args.putDouble("latitude", latlng.latitude);
        args.putDouble("longitude", latlng.longitude);
        dialog.setArguments(args);
        dialog.show(ft, "point_weather");
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // When arguments are present they overwrite the static fields, so a dialog recreated by
        // the framework uses its own name and coordinates.
        final Bundle args = getArguments();
        if (args != null) {
            mPointName = args.getString("point_name");
            mLatLng = new LatLng(args.getDouble("latitude"), args.getDouble("longitude"));
        }

        final View title = LayoutInflater.from(getActivity()).inflate(R.layout.v_weather, null);

        mProgress = title.findViewById(android.R.id.progress);
        mRecyclerView = (RecyclerView)title.findViewById(R.id.rv);
        mError = title.findViewById(R.id.vError);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // This empty adapter lets the RecyclerView lay out before any data arrives;
        // initializeAdapter or the restore branch replaces it.
        mRecyclerView.setAdapter(new WeatherAdapter(getActivity(), new ArrayList<Day>(), null));

        // On restore, a saved list replaces the retained days, and a retained non-empty list
        // survives when the bundle holds none.
        if (null != savedInstanceState) {
            final ArrayList<Day> savedDays = savedInstanceState.getParcelableArrayList("SAVED_DAYS");
            if (savedDays != null)
                days = savedDays;
            else if (days == null)
                days = new ArrayList<>();

            if (mWeatherAdapter == null) {
                initializeAdapter();
            } else {
                mRecyclerView.setAdapter(mWeatherAdapter);
                mWeatherAdapter.notifyDataSetChanged();
            }
        }

        // A fetch starts only when there is nothing to show. With retained data the spinner is
        // hidden straight away and no network call is made.
        if (days == null || days.size() == 0) {
            initializeData();
        } else {
            mProgress.setVisibility(View.GONE);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout)title.findViewById(R.id.swiperefresh);
        // Each pull starts a fresh fetch; the spinner is stopped at the end of onPostExecute.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                initializeData();
                initializeAdapter();

                mRecyclerView.refreshDrawableState();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(title)
                .setCancelable(true)
                .setPositiveButton("CLOSE", null)
                .create();

        // The button is looked up in onShow because AlertDialog creates its buttons only when the
        // dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(final DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    private void initializeData() {
        if (days == null)
            days = new ArrayList<>();

        new TenDayForecastHandler() {
            @Override
            protected final void onPostExecute(final Object result) {
                final ArrayList<Day> result_conv = (ArrayList<Day>)result;
                mProgress.setVisibility(View.GONE);

                // On a null or empty result the list is hidden and the error view is shown. The
                // old days stay in the list, so a failed refresh keeps the previous five entries
                // stored but out of sight.
                if (result_conv != null && !result_conv.isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mError.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mError.setVisibility(View.VISIBLE);
                }

                if (result_conv != null && !result_conv.isEmpty()) {
                    days.clear();
                    days.addAll(result_conv);
                }

                if (mWeatherAdapter == null)
                    initializeAdapter();
                else
                    mWeatherAdapter.notifyDataSetChanged();

                mSwipeRefreshLayout.setRefreshing(false);
            }
        }.execute(mLatLng);
    }

    /**
     * Creates the adapter at most once. Later calls do nothing, so afterwards changes to days
     * reach the screen only through notifyDataSetChanged.
     */
    private void initializeAdapter() {
        if (mWeatherAdapter == null) {
            mWeatherAdapter = new WeatherAdapter(getActivity(), days, mPointName);
            mRecyclerView.setAdapter(mWeatherAdapter);
        }
    }
}
