/*
 * Shows a confirmation dialog for a chosen trail selector, where the user also picks whether
 * downloads may use mobile data and which storage mount to use. Both choices are saved to shared
 * preferences as soon as a spinner changes. showDialog() must run first: it stores the handler and
 * selector in static fields that onCreateDialog() and activateTrail() read, then replaces any
 * dialog already shown under the same tag. Pressing DOWNLOAD dismisses the dialog and calls
 * activateTrail(). That method saves the trail's settings, marks the initial sync as on hold,
 * starts SyncService and runs NukeDatabaseTask.
 */
package com.taldatra.app.intro;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.asynctasks.NukeDatabaseTask;
import com.taldatra.app.filesystem.MountPoint;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Selector;

import java.util.List;

/**
 * Show the selected trail
 */
public final class ConfirmSelectedTrailDialog extends DialogFragment {

    /**
     * Static, so every instance and the static activateTrail() see the values from the last
     * showDialog() call.
     */
    private static IabHandler mIabHandler = null;
    private static Selector mSelector = null;

    public ConfirmSelectedTrailDialog() {
        super();
        // Retaining the instance keeps this fragment across configuration changes instead of
        // creating a new one.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Without a selector no dialog is built, and the fragment is left with no dialog to show.
        if (mSelector == null) return null;

        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_selected_trail, null);

        // Name of the trail
        ((TextView) v.findViewById(R.id.selector_name)).setText(mSelector.longname);

        final AppCompatSpinner spinnerAllow3G =
                (AppCompatSpinner) v.findViewById(R.id.spinner_allow_3g);
        final String[] s3g = new String[] {
                "WiFi + Mobile", "WiFi Only"
        };
        final ArrayAdapter<String> adp3g =
                new ArrayAdapter<>(getActivity(), R.layout.spinner_item, s3g);
        adp3g.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerAllow3G.setAdapter(adp3g);
        spinnerAllow3G.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    final AdapterView<?> adapterView, final View view, final int i, final long l) {
                boolean allow3G;
                // The choice is recognised by its label, so this text must match the entry in s3g
                // exactly; position 0 means mobile data is allowed.
                if ("WiFi + Mobile".equals(s3g[i])) {
                    allow3G = true;
                } else {
                    allow3G = false;
                }
                SP.getDef().edit().putBoolean("DOWNLOAD_OVER_3G", allow3G).apply();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // The stored flag defaults to true, so a first run preselects "WiFi + Mobile"; setting the
        // selection may also fire the listener above, which writes the same value back.
        if (SP.getDef().getBoolean("DOWNLOAD_OVER_3G", true)) {
            spinnerAllow3G.setSelection(0);
        } else {
            spinnerAllow3G.setSelection(1);
        }

        // Device storage: list all mount points the data can be stored on.
        final List<MountPoint> dirs =
                Mounts.getAllMounts(MyApplication.getInstance().getApplicationContext());
        final Spinner spinnerStorageDir =
                (Spinner) v.findViewById(R.id.spinner_storage_dir);
        // Labels are built in the same order as dirs, so a spinner position indexes dirs directly
        // in the listener below.
        final CharSequence[] d = Lists.transform(dirs, new Function<MountPoint, CharSequence>() {
            @Override
            public CharSequence apply(MountPoint mountPoint) {
                return mountPoint.getPrettyString();
            }
        }).toArray(new CharSequence[dirs.size()]);

        // set initial selection
        String selectedStorageDir = Mounts.getRoot();
        // Stays -1 when no mount's path equals the current root; if several paths match, the last
        // one wins because the loop does not break.
        int storageDirPosition = -1;
        for (int i = 0; i < dirs.size(); i++) {
            if (dirs.get(i).path.equals(selectedStorageDir)) {
                storageDirPosition = i;
            }
        }


        final ArrayAdapter<CharSequence> adp =
                new ArrayAdapter<>(getActivity(), R.layout.dialog_choose_storage_dir_spinner_item, d);
        adp.setDropDownViewResource(R.layout.dialog_choose_storage_dir_spinner_item_dropdown);
        spinnerStorageDir.setAdapter(adp);
        spinnerStorageDir.setSelection(storageDirPosition, false);
        spinnerStorageDir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // Stores the chosen mount's path, not its display label, under STORAGE_ROOT.
                SP.getDef().edit().putString("STORAGE_ROOT", dirs.get(i).path).apply();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {}
        });

        // Both buttons get null listeners here and their real ones in onShow, because getButton
        // returns the buttons only once the dialog is showing; a listener set on the button
        // replaces the dialog's own dismiss on click, which is why each listener calls dismiss()
        // itself.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v).setCancelable(true)
                .setPositiveButton("DOWNLOAD", null)
                .setNegativeButton("CANCEL", null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface d) {

                dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                ConfirmSelectedTrailDialog.this.dismiss();
                                // The handler's activity is fetched at click time from the static
                                // field set by showDialog().
                                activateTrail(dialog, mIabHandler.getIabActivity());
                            }
                        });

                dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Politely dismiss the dialog.
                                ConfirmSelectedTrailDialog.this.dismiss();
                            }
                        });
            }
        });

        return dialog;
    }

    public static void showDialog(final IabHandler handler,
                                  final Selector selector) {

        mIabHandler = handler;
        mSelector = selector;

        // DialogFragment.show() will take care of adding the fragment
        // to a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        final android.app.FragmentManager fm = mIabHandler.getIabActivity()
                .getActivity()
                .getFragmentManager();
        // Removing the previous dialog and showing the new one share this one transaction, which
        // show() adds the fragment to and commits.
        final android.app.FragmentTransaction ft = fm.beginTransaction();
        final android.app.Fragment prev = fm.findFragmentByTag("confirm_selected_trail_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        new ConfirmSelectedTrailDialog().show(ft, "confirm_selected_trail_dialog");
    }

    /**
     * Activate the selected selector.
     * Stores the selector's settings in SP, starts the sync service and clears the database.
     */
    public static void activateTrail(final DialogInterface dialog,
                                     final IabActivity iabActivity) {

        // Values of the selector; the optional ones may be absent.
        final long initialSelectorId;
        final String initialSelectorShortname;
        final String initialSelectorLongname;
        final Optional<Integer> initialMapLatE6;
        final Optional<Integer> initialMapLonE6;
        final Optional<Float> initialZoom;
        final Optional<Boolean> isMainlineCircular;
        final Optional<Integer> initialWalkIsClockwise;
        final Optional<Integer> showLocationFooterOnFeed;
        final Optional<Long> initialWalkStartId;
        final Optional<Long> initialWalkEndId;

        // With quick setup the values come from resources, otherwise from the selector's tags.
        final Activity a = iabActivity.getActivity();
        // Quick setup applies when doNotUseQuickSetup is false, and then every value comes from
        // resources and every Optional is present; otherwise the id and names come from the
        // selector and the rest from its tags, any of which may be absent.
        if (!a.getResources().getBoolean(R.bool.doNotUseQuickSetup)) {
            initialSelectorId =
                    Long.parseLong(a.getResources().getString(R.string.initialSelectorId));
            initialSelectorShortname = a.getResources().getString(R.string.initialSelectorShortname);
            initialSelectorLongname = a.getResources().getString(R.string.initialSelectorLongname);
            initialMapLatE6 = Optional.of(a.getResources().getInteger(R.integer.initialMapLatE6));
            initialMapLonE6 = Optional.of(a.getResources().getInteger(R.integer.initialMapLonE6));
            initialZoom = Optional.of((float) a.getResources().getInteger(R.integer.initialZoom));
            isMainlineCircular =
                    Optional.of(a.getResources().getBoolean(R.bool.isMainlineCircular));
            // The resource boolean becomes 1 or 0 to match the integer tag form; for example, true
            // becomes 1 and later selects "Clockwise".
            initialWalkIsClockwise =
                    Optional.of(a.getResources().getBoolean(R.bool.initialWalkIsClockwise) ? 1 : 0);
            showLocationFooterOnFeed =
                    Optional.of(a.getResources().getInteger(R.integer.showLocationFooterOnFeed));
            initialWalkStartId =
                    Optional.of(Long.parseLong(a.getResources().getString(R.string.initialWalkStartId)));
            initialWalkEndId =
                    Optional.of(Long.parseLong(a.getResources().getString(R.string.initialWalkEndId)));
        } else {
            // mSelector is read in this branch and again for NukeDatabaseTask, so showDialog()
            // must have set it.
            initialSelectorId = mSelector.id;
            initialSelectorShortname = mSelector.shortname;
            initialSelectorLongname = mSelector.longname;
            initialMapLatE6 = TagUtils.getIntByKey(mSelector.tags, "initialMapLatE6");
            initialMapLonE6 = TagUtils.getIntByKey(mSelector.tags, "initialMapLonE6");
            initialZoom = TagUtils.getFloatByKey(mSelector.tags, "initialZoom");
            isMainlineCircular = TagUtils.getBoolByKey(mSelector.tags, "isMainlineCircular");
            initialWalkIsClockwise = TagUtils.getIntByKey(mSelector.tags, "initialWalkIsClockwise");
            showLocationFooterOnFeed = TagUtils.getIntByKey(mSelector.tags, "showLocationFooterOnFeed");
            initialWalkStartId = TagUtils.getLongByKey(mSelector.tags, "initialWalkStartId");
            initialWalkEndId = TagUtils.getLongByKey(mSelector.tags, "initialWalkEndId");
        }

        // Make the chosen trail the current trail.
        final SP.Editor e = SP.getDef().edit()
                .putLong("SELECTED_TRAIL", initialSelectorId);

        e.putString("SELECTED_SELECTOR_SHORTNAME", initialSelectorShortname);

        // Set Defaults
        if (initialMapLatE6.isPresent() && initialMapLonE6.isPresent() && initialZoom.isPresent()) {
            // Map center and zoom are saved only together; if any one of them is missing, the
            // previously saved view is left as it is.
            e.putInt("LAST_MAP_CENTER_LATE6", initialMapLatE6.get());
            e.putInt("LAST_MAP_CENTER_LONE6", initialMapLonE6.get());
            e.putFloat("LAST_MAP_ZOOM", initialZoom.get());
        }

        // A missing value counts as not circular, so this key is rewritten on every activation.
        if (isMainlineCircular.isPresent() && isMainlineCircular.get()) {
            e.putBoolean("IS_MAINLINE_CIRCULAR", true);
        } else {
            e.putBoolean("IS_MAINLINE_CIRCULAR", false);
        }

        if (initialWalkIsClockwise.isPresent()) {
            // Any value other than 1, for example 0, gives "Anti-Clockwise"; when the value is
            // absent, the stored direction is kept.
            e.putString("SELECTED_CIRCLE_DIRECTION",
                    initialWalkIsClockwise.get() == 1 ? "Clockwise" : "Anti-Clockwise");
        }

        // The footer shows unless the value is present and exactly 0, so for example 2 still shows
        // it.
        boolean bShowLocationFooterOnFeed = true;
        if (showLocationFooterOnFeed.isPresent() && showLocationFooterOnFeed.get() == 0) {
            bShowLocationFooterOnFeed = false;
        }
        e.putBoolean("SHOW_LOCATION_FOOTER_ON_FEED", bShowLocationFooterOnFeed);

        // Start and end towns of the initial walk, if known.
        if (initialWalkStartId.isPresent() && initialWalkEndId.isPresent()) {
            // Start and end towns are stored only as a pair; otherwise both ids are removed so
            // that no half-set walk remains.
            e.putLong("SELECTED_START_TOWN_ID", initialWalkStartId.get());
            e.putLong("SELECTED_END_TOWN_ID", initialWalkEndId.get());
        } else {
            e.remove("SELECTED_START_TOWN_ID");
            e.remove("SELECTED_END_TOWN_ID");
        }

        // Town names are cleared in every case, including when new town ids were just stored
        // above.
        e.remove("SELECTED_START_TOWN_NAME");
        e.remove("SELECTED_END_TOWN_NAME");

        e.remove("WALK_COMPUTED"); // the default walk ID just changed.

        e.putString("SELECTED_SELECTOR_LONGNAME", initialSelectorLongname);

        // mark the initial sync as on hold
        // until the database maintenance is done.
        e.putInt("INITIAL_SYNC_STATE",
                InitialSyncState.ON_HOLD_FOR_DB_MAINTENANCE);
        // apply() saves all these edits as one change and updates the in-memory preferences at
        // once, before the sync service is started below.
        e.apply();

        // start the syncservice for the initial sync.
        final Intent intent =
                new Intent(MyApplication.getInstance(), SyncService.class);
        intent.putExtra("type", 1);
        MyApplication.getInstance().startService(intent);

        // clear the database for a fresh start.
        new NukeDatabaseTask(dialog, iabActivity, mSelector)
                .executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
    }
}
