/*
 * Lets the user choose where a new detail of a given type starts: at the current map camera center
 * or at the last stored own location. Either button resets the DETAIL_* preferences with id,
 * version and DETAIL_MP of 0 and the chosen type. It then posts an event to show the regular
 * fragment, posts a sticky EventAddPointAt with coordinates in micro-degrees, and dismisses. The
 * type can only be set through the private constructor that showDialog calls, and the retained
 * instance keeps it across recreation.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventAddPointAt;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import org.greenrobot.eventbus.EventBus;

public final class GpsOrCenterOfMapDialog extends DialogFragment
{
    /**
     * The detail type chosen by the caller. It is written to DETAIL_TYPE and carried in the
     * add-point event.
     */
    private final DetailTypeEnum mType;

    private GpsOrCenterOfMapDialog(final DetailTypeEnum type)
    {
        super();
        setRetainInstance(true);
        mType = type;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        //noinspection InflateParams
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dia_gps_or_center_of_map, null);

        view.findViewById(R.id.map_center_pin).setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // The map fragment is looked up under the tag "0". If it is absent, both
                // coordinates stay 0.
                GoogleMapFragment gf = (GoogleMapFragment) getFragmentManager().findFragmentByTag("0");
                int late6 = 0;
                int lone6 = 0;

                if (gf != null)
                {
                    //to E6
                    late6 = (int) (gf.mMapView.getExtendedMap().getCameraPosition().target.latitude * 1E6);
                    lone6 = (int) (gf.mMapView.getExtendedMap().getCameraPosition().target.longitude * 1E6);
                }

                // apply() updates the in-memory preferences before it returns, so anything reading
                // DETAIL_* after the events below already sees id 0 and the new type.
                SP.getDef().edit()
                        .putLong("DETAIL_ID", 0)
                        .putLong("DETAIL_VERSION", 0)
                        .putInt("DETAIL_TYPE", mType.mValue)
                        .putBoolean("DETAIL_ISLASTVERSION", true)
                        .putLong("DETAIL_MP", 0)
                        .apply();

                // The point event is sticky, so a subscriber that registers after this post, for
                // example once the requested fragment is shown, still receives the coordinates.
                EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 0, Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
                EventBus.getDefault().postSticky(new EventAddPointAt(late6, lone6, mType));

                //hide
                dismiss();
            }
        });

        view.findViewById(R.id.my_current_location_pin).setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // The last own location is stored in micro-degrees. If none was stored, the
                // defaults give 0,0.
                int late6 = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
                int lone6 = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);

                // This is the same reset as the map-center button. The two handlers differ only in
                // where the coordinates come from.
                SP.getDef().edit()
                        .putLong("DETAIL_ID", 0)
                        .putLong("DETAIL_VERSION", 0)
                        .putInt("DETAIL_TYPE", mType.mValue)
                        .putBoolean("DETAIL_ISLASTVERSION", true)
                        .putLong("DETAIL_MP", 0)
                        .apply();

                EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 0, Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
                EventBus.getDefault().postSticky(new EventAddPointAt(late6, lone6, mType));

                //hide
                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(true)
                .create();
    }

    public static void showDialog(@NonNull final Activity activity, @NonNull final DetailTypeEnum type)
    {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces an earlier gps-or-center dialog in the same transaction that shows the new one.
        Fragment prev = fm.findFragmentByTag("dialog_gps_or_center");
        if (prev != null)
        {
            ft.remove(prev);
        }

        GpsOrCenterOfMapDialog gpsOrCenterOfMapDialog = new GpsOrCenterOfMapDialog(type);
        gpsOrCenterOfMapDialog.show(ft, "dialog_gps_or_center");
    }
}
