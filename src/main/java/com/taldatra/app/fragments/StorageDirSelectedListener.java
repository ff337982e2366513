/*
 * Handles a selection in the storage-directory spinner by offering to move the app data from the
 * current root to the chosen path. Choosing the current root does nothing. If the chosen entry's
 * free bytes are fewer than the space the data uses now, an alert is posted and the spinner is put
 * back. Otherwise a dialog asks for confirmation: Yes starts MoveAppDataTask, No puts the spinner
 * back. paths, bytesFree and dirs are read at the same position, so they must be parallel lists.
 */
package com.taldatra.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.asynctasks.MoveAppDataTask;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadGroup;
import com.taldatra.app.util.format.Strings;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// asks to move the app data when another storage directory is selected
final class StorageDirSelectedListener implements AdapterView.OnItemSelectedListener {
  /**
   * Passed to MoveAppDataTask, while outerFragment supplies the activity that hosts the dialog.
   */
  final SettingsFragment settingsFragment;
  /**
   * Raw lists: bytesFree entries are cast to Long and paths entries to String.
   */
  final List dirs;
  final List paths;
  final SettingsFragment outerFragment;
  final List bytesFree;
  final Spinner spinnerStorageDir;

  StorageDirSelectedListener(final SettingsFragment outerfragment, final List paths, final List bytesFree, final List dirs, final Spinner spinnerStorageDir, final SettingsFragment settingsFragment) {
    this.outerFragment = outerfragment;
    this.paths = paths;
    this.bytesFree = bytesFree;
    this.dirs = dirs;
    this.spinnerStorageDir = spinnerStorageDir;
    this.settingsFragment = settingsFragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
    final String selectedStorageDir = Mounts.getRoot();
    // Selecting the entry that already is the root takes this empty branch, which is also where a
    // reverted selection lands if it fires the listener again.
    if ((paths.get(position)).equals(selectedStorageDir)) {
    } else {
      // Used space is measured at the STORAGE_ROOT preference, or at the default mount's path when
      // that is unset; for example, 2 GB free against 3 GB used is rejected.
      if ((Long) bytesFree.get(position) < Mounts.getUsedSpace(SP.getDef().getString("STORAGE_ROOT", Mounts.getDefaultMount(MyApplication.getInstance().getApplicationContext()).path))) {
        // not enough free space on the selected directory
        EventBus.getDefault().post(new EventCrouton("Not enough free space ...", Style.ALERT));
        // Finds the last index whose path equals the current root; it stays -1 if none matches.
        int oldPos = -1;
        for (int i = 0; i < dirs.size(); i++) {
          if ((paths.get(i)).equals(selectedStorageDir)) {
            oldPos = i;
          }
        }
        // false means the reverted selection is not animated.
        spinnerStorageDir.setSelection(oldPos, false);
        return;
      }
      // The same used-space figure, formatted for the confirmation message; the dialog is not
      // cancelable, so only Yes or No close it.
      String spaceText = Strings.prettyBytes(Mounts.getUsedSpace(SP.getDef().getString("STORAGE_ROOT", Mounts.getDefaultMount(MyApplication.getInstance().getApplicationContext()).path)));

      // are you sure you want X GB to be moved
      // from old data dir to new data dir?
      (new AlertDialog.Builder(outerFragment.getActivity())).setMessage("Move " + spaceText + " of app data to " + dirs.get(position) + "? It might take a while ...").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        // Moves from the current root to the chosen path; the task receives the dialog and the
        // spinner.
        public void onClick(final DialogInterface dialog, final int id) {
          final File from = new File(selectedStorageDir);
          final File to = new File((String) paths.get(position));
          (new MoveAppDataTask(from, to, settingsFragment, dialog, spinnerStorageDir)).executeOnThreadGroup(ThreadGroup.USERINPUT_DB_WRITER);
        }
      }).setNegativeButton("No", new DialogInterface.OnClickListener() {
        // Same revert as the low-space case, then the dialog is closed.
        public void onClick(final DialogInterface dialog, final int id) {
          int oldPos = -1;
          for (int i = 0; i < dirs.size(); i++) {
            if ((paths.get(i)).equals(selectedStorageDir)) {
              oldPos = i;
            }
          }
          spinnerStorageDir.setSelection(oldPos, false);
          dialog.cancel();
        }
      }).create().show();

    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
