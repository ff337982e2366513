/*
 * Builds and maintains the settings screen, where spinners, a display-name dialog and a profile
 * photo picker each write their choice straight into the default preferences from SP.getDef().
 * Four loaders fill parts of the screen in the background: ids 21 and 22 read the start and end
 * town names, 23 reads the storage space used and 24 lists the mounts. A preference-change
 * listener built in onActivityCreated reacts to later preference writes by restarting the town
 * loaders, toggling the direction picker and calling recomputeMileages, which keeps a single
 * static mileage task running. onActivityCreated must run before refresh and onActivityResult,
 * because both dereference the login handler it creates. A picked photo goes from
 * processPickedPhoto through a background task that shrinks it to a thumbnail and then
 * saveNewPhoto, which writes it as the user's only live image resource and copies the original
 * file.
 */
package com.taldatra.app.fragments;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.asynctasks.ComputeWalkMileagesTask;
import com.taldatra.app.asynctasks.ComputeWalkMileagesTaskInput;
import com.taldatra.app.asynctasks.FailureCallback;
import com.taldatra.app.asynctasks.SaveDisplaynameTask;
import com.taldatra.app.asynctasks.SuccessCallback;
import com.taldatra.app.filesystem.MountPoint;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.handlers.LoginHandler;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.hampclientwrappers.WriteType;
import com.taldatra.app.loaders.CursorLoaderNoObserver;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.Events.EventShowProfilePhotoPicker;
import com.taldatra.app.util.ExifUtil;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.util.pictures.ProfilePictures;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.IdVersion;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.User;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own loader callback for ids 21 to 24; onCreateLoader builds each cursor and
 * onLoadFinishedAfterDrawerClose routes each result to its view by loader id, so both methods must
 * agree on the column order of each id.
 */
public class SettingsFragment extends PhotoPickerFragment<Cursor> implements LoaderManager.LoaderCallbacks<Cursor>, LoginHandlingFragment {

    public ProgressDialog mMoveToSDCardProgressDialog = null;

    /**
     * Created in onActivityCreated; refresh reads its mSignInButton and onActivityResult forwards
     * to it, so both fail if called before that point.
     */
    private LoginHandler mLoginHandler;

    // Shows the cached start town name and reloads it
    static void showStartTown(SettingsFragment fragment) {
        // The getView() check lets this static helper run while no view exists; in that case only
        // the restart below happens, and a name is shown only if one was cached by an earlier load
        // of loader 21.
        if (SP.getDef().contains("SELECTED_START_TOWN_NAME") && fragment.getView() != null) {
            ((TextView) fragment.getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_start_icon))
                    .setText(SP.getDef().getString("SELECTED_START_TOWN_NAME", "Loading ..."));
        }
        // restartLoader drops any earlier result and goes back through onCreateLoader, and the new
        // name arrives in onLoadFinishedAfterDrawerClose, which also writes it back to
        // SELECTED_START_TOWN_NAME.
        fragment.getLoaderManager().restartLoader(21, null, fragment);
    }

    // Shows the cached end town name and reloads it
    static void showEndTown(SettingsFragment fragment) {
        if (SP.getDef().contains("SELECTED_END_TOWN_NAME") && fragment.getView() != null) {
            ((TextView) fragment.getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_end_icon))
                    .setText(SP.getDef().getString("SELECTED_END_TOWN_NAME", "Loading ..."));
        }
        // Same flow as showStartTown but for loader 22, whose result is cached under
        // SELECTED_END_TOWN_NAME.
        fragment.getLoaderManager().restartLoader(22, null, fragment);
    }

    //**************** LOADERS BEG
    @Override
    protected final void onLoadFinishedAfterDrawerClose(Loader<Cursor> loader, Cursor _cursor) {
        final Cursor cursor = ((Cursor)_cursor);
        // Loader 24 yields one row per mount with columns prettyString, path and bytesfree, read
        // here by index 0, 1 and 2 in the order onCreateLoader declared them.
        if (loader.getId() == 24) {
            // Three parallel lists where the same index describes the same mount; the selection
            // listener relies on that alignment to map a spinner position back to a path and free
            // size.
            List<CharSequence> storageDirsPretty = new ArrayList<CharSequence>();
            List<String> storageDirsPathString = new ArrayList<String>();
            List<Long> storageDirsSize = new ArrayList<Long>();
            // A null, closed or empty cursor leaves all three lists empty, so the spinner is given
            // an adapter with no entries.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                new StringBuilder("onLoadFinished STORAGE DIRS cursor count=").append(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                            storageDirsPretty.add(cursor.getString(0));
                            storageDirsPathString.add(cursor.getString(1));
                            storageDirsSize.add(cursor.getLong(2));
                    } while (cursor.moveToNext());
                }
            }
            final Spinner spinnerDir = (Spinner) getView().findViewById(R.id.fragment_settings_dash_section_spinner);

            // toArray copies into the pre-sized array, giving the adapter a fixed CharSequence
            // array in the cursor's row order.
            CharSequence [] storageDirsPretty_array = new CharSequence[storageDirsPretty.size()];
            storageDirsPretty_array = storageDirsPretty.toArray(storageDirsPretty_array);
            final String currentMount = Mounts.getRoot();
            // Finds the mount whose path equals the current root; the last match wins and the
            // index stays -1 when none matches. With paths ["/a", "/b"] and root "/b" the index
            // ends as 1.
            int userSelectedDirIndex = -1;
            for (int i=0;i<storageDirsPathString.size();i++) {
                if (storageDirsPathString.get(i).equals(currentMount)) {
                    userSelectedDirIndex = i;
                }
            }
            ArrayAdapter<CharSequence> adp1=new ArrayAdapter<CharSequence>(this.getActivity(),R.layout.spinner_item,storageDirsPretty_array);
            adp1.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerDir.setAdapter(adp1);
            spinnerDir.setSelection(userSelectedDirIndex, false);
            // The listener receives the spinner plus all three lists so a later pick can be turned
            // back into its path, free bytes and display label.
            spinnerDir.setOnItemSelectedListener(new StorageDirSelectedListener(this, storageDirsPathString, storageDirsSize, storageDirsPretty, spinnerDir, this));
        } else if (loader.getId() == 23){
            if (getView() != null ) {
                TextView storageUsedText = (TextView)getView().findViewById(R.id.fragment_settings_dash_section_textview_storageused);
                if (storageUsedText != null) {
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        storageUsedText.setText(cursor.getString(0));
                    }
                }
            }

        } else if (loader.getId() == 21 || loader.getId() == 22) {
            if (getView() != null) {
                AutofitTextView startAutofitTextView = null;
                if (loader.getId() == 21) {
                    startAutofitTextView = (AutofitTextView )(getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_start_icon));
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Caching the name lets showStartTown and the preference listener show it
                        // straight away on the next reload, before the new cursor arrives.
                        SP.getDef().edit().putString("SELECTED_START_TOWN_NAME",cursor.getString(0)).apply();
                    }
                } else if (loader.getId() == 22) {
                    startAutofitTextView = (AutofitTextView)(getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_end_icon));
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        SP.getDef().edit().putString("SELECTED_END_TOWN_NAME",cursor.getString(0)).apply();
                    }
                }
                if (startAutofitTextView != null) {
                    // An empty result, from a failed read or a relation with no name tag, shows a
                    // downloading message instead of a name.
                    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                        startAutofitTextView.setText("Downloading ....");
                    } else {
                        cursor.moveToFirst();
                        startAutofitTextView.setText(cursor.getString(0));
                    }
                    // A new layout pass is requested so the auto-fitting text view measures again
                    // for the new text length.
                    startAutofitTextView.requestLayout();
                }
            }
        }

    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    //**************** LOADERS END

    @Override
    public void onSuccess() {
    }

    @Override
    public int titleResourceId() {
        return R.string.title_fragment_settings;
    }

    @Override
    public int layoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void resumeState() {

    }

    @Override
    public int fragmentLevel() {
        return 1;
    }

    @Override
    public int fragmentNumber() {
        return 8;
    }

    @Override
    public void prepareActionBar() {
        // Returns quietly when the view or toolbar is missing, so it can be called at any point in
        // the lifecycle.
        if (getView() == null)
            return;
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_toolbar);
        if (toolbar == null)
            return;
        // The menu is cleared before inflating, so repeated calls do not stack duplicate menu
        // items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_settings);
        toolbar.setTitle(R.string.title_fragment_settings);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        // The back arrow behaves like the system back key by calling the activity's onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsFragment) SettingsFragment.this).getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass sees the result first and then the login handler gets the request code
        // and data; resultCode is not passed to the login handler.
        mLoginHandler.passOnActivityResult(requestCode, data);
    }

    /**
     * Static so one mileage task is shared by all instances; recomputeMileages cancels the stored
     * task before it starts a new one.
     */
    public static ComputeWalkMileagesTask mComputeWalkMileagesTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come before refresh runs in onStart, since refresh reads mSignInButton from this
        // handler; the success callback does nothing here.
        mLoginHandler = new LoginHandler(this, new LoginSuccessCallback() {
            @Override
            public void loginSuccess() {}
        });

        // initLoader reuses a loader that already exists for the id and redelivers its last
        // result; only missing ids go through onCreateLoader.
        getLoaderManager().initLoader(21, null, this);
        getLoaderManager().initLoader(22, null, this);
        getLoaderManager().initLoader(23, null, this);
        getLoaderManager().initLoader(24, null, this);
        // One listener handles every preference key and branches by key name, so each key has its
        // own refresh duty.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Either the user id or the stored image blob changing makes the profile picture
                // decode again from the "image" blob into a circular bitmap.
                if (key.equals("id") || key.equals("image")) {
                    ImageView iv = ((ImageView) (getView().findViewById(R.id.fragment_settings_card_section_preferences_profile_image_photo)));
                    byte[] imageAsBytes = SP.getDef().getBlob("image");
                    Bitmap b = null;
                    if (imageAsBytes != null) {
                        ProfilePictures.getInstance();
                        b = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, ProfilePictures.getOptionsMutable());
                    }
                    ProfilePictures.getInstance();
                    b = ProfilePictures.circularizeInPlace(b);
                    iv.setImageDrawable(new BitmapDrawable(getActivity().getResources(), b));
                } else if (key.equals("SELECTED_COORDINATES")) {
                } else if (key.equals("SELECTED_START_TOWN_ID")) {
                    if (SP.getDef().contains("SELECTED_START_TOWN_NAME") && getView() != null) {
                        ((TextView)getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_start_icon)).setText(SP.getDef().getString("SELECTED_START_TOWN_NAME", "Loading ..."));
                    }
                    getLoaderManager().restartLoader(21, null, ((SettingsFragment)SettingsFragment.this));
                    recomputeMileages();
                } else if (key.equals("SELECTED_SELECTOR_LONGNAME")) {
                    reloadTrailName();
                    if (SP.getDef().contains("SELECTED_START_TOWN_NAME") && getView() != null) {
                        ((TextView) getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_start_icon)).setText(SP.getDef().getString("SELECTED_START_TOWN_NAME", "Loading ..."));
                    }
                    getLoaderManager().restartLoader(21, null, ((SettingsFragment)SettingsFragment.this));
                    if (SP.getDef().contains("SELECTED_END_TOWN_NAME") && getView() != null) {
                        ((TextView) getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_end_icon)).setText(SP.getDef().getString("SELECTED_END_TOWN_NAME", "Loading ..."));
                    }
                    getLoaderManager().restartLoader(22, null, ((SettingsFragment)SettingsFragment.this));
                    recomputeMileages();
                } else if (key.equals("SELECTED_END_TOWN_ID")) {
                    if (SP.getDef().contains("SELECTED_END_TOWN_NAME") && getView() != null) {
                        ((TextView)getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_end_icon)).setText(SP.getDef().getString("SELECTED_END_TOWN_NAME", "Loading ..."));
                    }

                    getLoaderManager().restartLoader(22, null, ((SettingsFragment)SettingsFragment.this));

                } else if (key.equals("SELECTED_CIRCLE_DIRECTION")) {
                    recomputeMileages();
                } else if (key.equals("IS_MAINLINE_CIRCULAR")) {
                if (getView() == null) return;
                    ViewGroup directionHolderViewGroup = ((ViewGroup)getView().findViewById(R.id.fragment_settings_section_general_viewgroup_mainline_direction));
                    if (directionHolderViewGroup != null) {
                        {

                            boolean _IS_MAINLINE_CIRCULAR = SP.getDef().getBoolean("IS_MAINLINE_CIRCULAR", false);
                            if (_IS_MAINLINE_CIRCULAR) {
                                directionHolderViewGroup.setVisibility(View.VISIBLE);
                            } else {
                                directionHolderViewGroup.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        };
        if (getActivity() != null) {
            LoaderManager loaderManager = null;
            // When the activity holds a fragment tagged "8", loaders 21 and 22 are flagged as
            // having changed content; a started loader then loads again, while a stopped one keeps
            // the flag until it restarts.
            DelayedEventFragment currentDelayedEventFragment = (DelayedEventFragment) getActivity().getFragmentManager().findFragmentByTag("8");
            loaderManager = getLoaderManager();
            if (currentDelayedEventFragment != null && loaderManager != null) {
                Loader<Cursor> cl;
                cl = loaderManager.getLoader(21);
                if (cl != null)
                    cl.onContentChanged();
                cl = loaderManager.getLoader(22);
                if (cl != null)
                    cl.onContentChanged();
            }
        }
        // The trail label and the toolbar are set up before the superclass call, which comes last.
        reloadTrailName();
        prepareActionBar();
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Needs a non-null view; a missing SELECTED_SELECTOR_LONGNAME leaves the label empty.
     */
    private void reloadTrailName() {
        String trailName = SP.getDef().getString("SELECTED_SELECTOR_LONGNAME", "");
        ((TextView)getView().findViewById(R.id.fragment_learn_card_section_slt_longname)).setText(trailName);
    }

    /**
     * Static, so preference changes can trigger it with no fragment instance; it cancels any
     * running task with interruption before starting a new one.
     */
    public static void recomputeMileages() {
        if (mComputeWalkMileagesTask != null) {
            mComputeWalkMileagesTask.cancel(true);
            mComputeWalkMileagesTask = null;
        }
        // Direction stays absent unless the mainline is circular and the stored direction is not
        // "Clockwise". A circular trail set to "Anti-Clockwise" gives Optional.of(false), and a
        // non-circular trail gives absent whatever direction is stored.
        Optional<Boolean> direction = Optional.absent();
        if (SP.getDef().getBoolean("IS_MAINLINE_CIRCULAR", false)) {
            if (!"Clockwise".equals(SP.getDef().getString("SELECTED_CIRCLE_DIRECTION", "Clockwise"))) {
                direction = Optional.of(false);
            }
        }
        // The listed defaults are used when the trail or town keys were never stored.
        ComputeWalkMileagesTaskInput cwmti = new ComputeWalkMileagesTaskInput(
                SP.getDef().getLong("SELECTED_TRAIL", 3L),
                SP.getDef().getLong("SELECTED_START_TOWN_ID", 1635L),
                SP.getDef().getLong("SELECTED_END_TOWN_ID", 1635L),
                direction);
        mComputeWalkMileagesTask = new ComputeWalkMileagesTask(cwmti);
        // Runs on the CLUSTERER thread group; the task is stored so the next call can cancel it.
        mComputeWalkMileagesTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.CLUSTERER, new Void[0]);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unknown ids leave this null, so only ids 21 to 24 get a loader; each one is built on the
        // application instance rather than the activity.
        CursorLoaderNoObserver cursorLoader = null;
        if (id == 24) {
            cursorLoader = new CursorLoaderNoObserver(MyApplication.getInstance()) {
                @Override
                public Cursor loadInBackground() {
                    // A null mount list still returns an empty cursor with the three columns, so
                    // the spinner code in the id 24 branch gets a cursor with no rows.
                    List<MountPoint> mps = Mounts.getAllMounts(MyApplication.getInstance().getApplicationContext());
                    MatrixCursor ret = new MatrixCursor(new String[]{"prettyString", "path", "bytesfree"});
                    if (mps != null) {
                        for (MountPoint mp : mps) {
                            ret.addRow(new Object[]{mp.getPrettyString(), mp.path, mp.bytesFree});
                        }
                    }
                    return ret;
                }
            };
        } else if (id == 23) {
            cursorLoader = new CursorLoaderNoObserver(MyApplication.getInstance()) {
                @Override
                public Cursor loadInBackground() {
                    MatrixCursor ret = new MatrixCursor(new String[]{"used"});
                    MountPoint defaultMount = Mounts.getDefaultMount(MyApplication.getInstance().getApplicationContext());
                    String current = null;
                    // STORAGE_ROOT wins when set, then the default mount; with neither, no row is
                    // added and the used-space text is left as is.
                    if (SP.getDef().getString("STORAGE_ROOT", null) != null) {
                        current = Strings.prettyBytes(Mounts.getUsedSpace(SP.getDef().getString("STORAGE_ROOT", null)));
                    } else if (defaultMount != null) {
                        current = Strings.prettyBytes(Mounts.getUsedSpace(defaultMount.path));
                    }
                    if (current != null) {
                        ret.addRow(new String[]{current});
                    }
                    return ret;
                }
            };
        } else if ((id == 21 || id == 22)) {
            // The button text is cleared as the loader is created, before any result arrives.
            if (getView() != null) {
                TextView tv = null;
                if (id == 21) {
                    tv = (TextView)(getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_start_icon));
                } else if (id == 22) {
                    tv = (TextView)(getView().findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_end_icon));
                }
                if (tv != null) {
                    tv.setText("");
                }
            }
            cursorLoader = new CursorLoaderNoObserver(MyApplication.getInstance()) {
                @Override
                public Cursor loadInBackground() {
                    MatrixCursor ret = new MatrixCursor(
                            new String[]{
                                    "name"
                            });
                    String selectedNodeField = null;
                    // getId() here is the loader's own id, because the anonymous loader's
                    // inherited method shadows the fragment's, which lets one body serve both ids.
                    if (getId() == 21) {
                        selectedNodeField = "SELECTED_START_TOWN_ID";
                    } else if (getId() == 22) {
                        selectedNodeField = "SELECTED_END_TOWN_ID";
                    }
                    // Falls back to the listed id when the preference is missing; this local
                    // shadows the onCreateLoader parameter.
                    long id = SP.getDef().getLong(selectedNodeField, 1635L);
                    try {
                        // A relation that is not found, has no "name" tag or throws SQLException
                        // gives an empty cursor, which onLoadFinishedAfterDrawerClose shows as a
                        // downloading message.
                        final Relation node = new RelationWrapper().read(id, Optional.absent(), false, false, ReadType.USER);
                        if (node != null) {
                            Optional<String> name = TagUtils.getStringByKey(node.tags, "name");
                            if (name.isPresent()) {
                                ret.addRow(new String[]{name.get()});
                            }
                        }
                    } catch (SQLException e) {
                    }
                    return ret;
                }
            };
        }
        return cursorLoader;
    }

    /**
     * EventBus delivers this on the main thread; the handler goes straight to
     * showPhotoPickerHavePermissions with no permission check of its own.
     */
    @Subscribe(sticky=false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventShowProfilePhotoPicker ev) {
        showPhotoPickerHavePermissions();
    }

    /**
     * Rebuilds every control from the stored preferences; onStart calls it, so each start re-reads
     * them, and it returns early when there is no view.
     */
    public final void refresh() {
        if (getView() == null)
            return;

        // A logged-in user sees the display-name and profile-image sections; anyone else sees only
        // the register section.
        if (Utils.isUserLoggedIn()) {
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_preferences_register)).setVisibility(View.GONE);
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_register_displayname_holder)).setVisibility(View.VISIBLE);
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_preferences_profile_image_holder)).setVisibility(View.VISIBLE);
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_preferences_profile_image_prompt)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_preferences_register)).setVisibility(View.VISIBLE);
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_register_displayname_holder)).setVisibility(View.GONE);
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_preferences_profile_image_holder)).setVisibility(View.GONE);
            ((RelativeLayout)getView().findViewById(R.id.fragment_settings_card_section_preferences_profile_image_prompt)).setVisibility(View.GONE);
        }

        View pickerSection = getView().findViewById(R.id.fragment_settings_section_general_viewgroup_trail_select);
        // A boolean resource, not a preference, decides whether the trail picker section shows.
        if (!getActivity().getResources().getBoolean(R.bool.intro_show_selectable_maps))
            pickerSection.setVisibility(View.GONE);
        else
            pickerSection.setVisibility(View.VISIBLE);

        final ViewGroup directionHolderViewGroup = ((ViewGroup)getView().findViewById(R.id.fragment_settings_section_general_viewgroup_mainline_direction));
        {

            boolean _IS_MAINLINE_CIRCULAR = SP.getDef().getBoolean("IS_MAINLINE_CIRCULAR", false);
            if (_IS_MAINLINE_CIRCULAR) {
                directionHolderViewGroup.setVisibility(View.VISIBLE);
            } else {
                directionHolderViewGroup.setVisibility(View.GONE);
            }
        }

        final AppCompatSpinner spinnerDownloadOver3G = (AppCompatSpinner)getView().findViewById(R.id.fragment_settings_general_download_over_3g_spinner);
        final String [] allow3GOptions = {"WiFi + Mobile" , "WiFi Only"};
        ArrayAdapter<String> adp1=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, allow3GOptions);
        adp1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDownloadOver3G.setAdapter(adp1);
        spinnerDownloadOver3G.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 ("WiFi + Mobile") stores true and position 1 stores false; the
                // listener is attached before setSelection, so the first selection may store the
                // value just read.
                SP.getDef().edit().putBoolean("DOWNLOAD_OVER_3G", "WiFi + Mobile".equals(allow3GOptions[position])).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A missing DOWNLOAD_OVER_3G counts as true, so position 0 is selected.
        if (SP.getDef().getBoolean("DOWNLOAD_OVER_3G", true)) {
            spinnerDownloadOver3G.setSelection(0);
        } else {
            spinnerDownloadOver3G.setSelection(1);
        }

        //SIGN IN
        {
            // removeAllViews runs first because refresh repeats on every start and the same button
            // instance cannot be added to a parent while it still has one.
            RelativeLayout viewGroup = (RelativeLayout) getView().findViewById(R.id.fragment_settings_card_section_register_button);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mLoginHandler.mSignInButton.setLayoutParams(params);
            viewGroup.removeAllViews();
            viewGroup.addView(mLoginHandler.mSignInButton);
        }






        //DIRECTION
        {
            // List order sets the spinner positions: 0 is "Clockwise" and 1 is "Anti-Clockwise",
            // matching the listener below.
            final List<String> list = new ArrayList<String>();
            list.add("Clockwise");
            list.add("Anti-Clockwise");
            Spinner spinner_direction = (Spinner) getView().findViewById(R.id.fragment_settings_section_select_spinner_direction);

            final ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_direction, list);

            spinner_direction.setAdapter(adp);

            ((ArrayAdapter<String>) spinner_direction.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item_direction);

            // Any stored value other than "Clockwise" selects position 1.
            String direction = SP.getDef().getString("SELECTED_CIRCLE_DIRECTION", "Clockwise");
            if ("Clockwise".equals(direction)) {
                spinner_direction.setSelection(0);
            } else {
                spinner_direction.setSelection(1);
            }

            spinner_direction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> a, View image, int i, long l) {
                    // Stores the label text itself; the preference listener handles
                    // SELECTED_CIRCLE_DIRECTION by recomputing mileages.
                    if (i == 0) {
                        SP.getDef().edit().putString("SELECTED_CIRCLE_DIRECTION", "Clockwise").apply();
                    } else {
                        SP.getDef().edit().putString("SELECTED_CIRCLE_DIRECTION", "Anti-Clockwise").apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterview) {

                }
            });
        }





        // NAME
        final TextView displayNameEditText = (TextView) getView().findViewById(R.id.fragment_settings_card_section_register_displayname);
        // A missing name shows "Me", the same default the dialog below compares against.
        displayNameEditText.setText(SP.getDef().getString("displayname", "Me"));
        displayNameEditText.setPaintFlags(displayNameEditText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The whole holder row opens the dialog, not only the underlined text.
        getView().findViewById(R.id.fragment_settings_card_section_register_displayname_holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is filled from the current label with the cursor at the end, so typing
                // appends to the old name.
                final EditText a = (EditText)((LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext_displayname, null);
                a.setText(displayNameEditText.getText());
                a.setSelection(displayNameEditText.getText().length());
                a.requestFocus();
                a.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Simulated tap so the keyboard opens on the field
                        MotionEvent motionEvent = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                                Integer.MAX_VALUE,
                                Integer.MAX_VALUE, 0);

                        // A down event followed by an up event makes one complete tap on the
                        // field.
                        a.dispatchTouchEvent(motionEvent);

                        motionEvent = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                                Integer.MAX_VALUE,
                                Integer.MAX_VALUE, 0);
                        a.dispatchTouchEvent(motionEvent);
                    }
                }, 200);
                final AlertDialog dialog = new AlertDialog.Builder(((SettingsFragment)SettingsFragment.this).getActivity())
                    .setTitle("Pick a Display Name:")
                    .setView(a)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    new StringBuilder("new=" ).append(a.getText().toString()).append( " old=").append(SP.getDef().getString("displayname", "Me"));
                                    // The save task runs only when the new text differs from the
                                    // stored name; on success it stores the name, updates the
                                    // label, reloads fragment 1 and triggers a sync. An unchanged
                                    // name only closes the keyboard.
                                    if (!SP.getDef().getString("displayname", "Me").equals(a.getText().toString())) {
                                        new SaveDisplaynameTask(a.getText().toString(), new SuccessCallback() {
                                            @Override
                                            public void onSuccess() {
                                                SP.getDef().edit().putString("displayname", a.getText().toString()).apply();
                                                displayNameEditText.setText(a.getText().toString());
                                                EventBus.getDefault().post(new EventForceReloadFragment(1, null));
                                                SyncUtils.TriggerRefresh();
                                            }
                                        }, new FailureCallback() {
                                        }).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER, new Void[0]);
                                    }
                                    Keyboard.close(a);
                                }
                            }

                        )
                    .

                            setNegativeButton("Cancel",

            new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog,int whichButton){
                    Keyboard.close(a);
                }
            }

            ).

            create(

            );
            // Dismissal closes the keyboard for both the field and the activity, covering a back
            // press as well as the two buttons.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Keyboard.close(a);
                    Keyboard.close(getActivity());
                }
            });
                dialog.show ();
            }
        });
        // Every change to the label's text, including the setText calls in this method and in the
        // save callback, is written to "displayname".
        displayNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                SP.getDef().edit().putString("displayname", s.toString()).apply();
            }
        });
        displayNameEditText.setText(SP.getDef().getString("displayname", "Me"));
        //ProfileImage(s)
        {
            // Same decoding as the preference listener: the stored blob, if any, is decoded as
            // mutable and made circular before display.
            ImageView iv = ((ImageView) (getView().findViewById(R.id.fragment_settings_card_section_preferences_profile_image_photo)));
            byte[] imageAsBytes = SP.getDef().getBlob("image");
            Bitmap b = null;
            if (imageAsBytes != null) {
                ProfilePictures.getInstance();
                b = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, ProfilePictures.getOptionsMutable());
            }
            ProfilePictures.getInstance();
            b = ProfilePictures.circularizeInPlace(b);
            iv.setImageDrawable(new BitmapDrawable(getActivity().getResources(), b));
        }


		 /* COORDINATES */
            Spinner spinnerCoordinateField = (Spinner)getView().findViewById(R.id.fragment_settings_card_section_preferences_coordinates_spinner);
            // Array order gives positions 0, 1 and 2, which the selection loop below searches by
            // string.
            final String [] coords = {"DD:MM:SS.SSSS" , "DD:MM.MMMMM", "DD.DDDDDD" };
            ArrayAdapter<String> adp=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, coords);
            adp.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerCoordinateField.setAdapter(adp);
            spinnerCoordinateField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Writes only when the mapped int differs from the stored one, so restoring
                    // the current selection causes no preference write.
                    if (SP.getDef().getInt("SELECTED_COORDINATES", 2) != Coordinates.coordinateFormatToInt(coords[position])) {
                        SP.getDef().edit().putInt("SELECTED_COORDINATES", Coordinates.coordinateFormatToInt(coords[position])).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            String toSelect = "";
            // Only 2, 1 and 0 are known, mapped to "DD:MM:SS.SSSS", "DD:MM.MMMMM" and "DD.DDDDDD";
            // any other stored value throws IllegalStateException out of refresh. With 1 stored,
            // the loop below finds index 1.
            int selectedCoordinates = SP.getDef().getInt("SELECTED_COORDINATES", 2);
            if (selectedCoordinates == 2) {
                toSelect = "DD:MM:SS.SSSS";
            } else if (selectedCoordinates == 1) {
                toSelect = "DD:MM.MMMMM";
            } else if (selectedCoordinates == 0) {
                toSelect = "DD.DDDDDD";
            } else {
                throw new IllegalStateException("Unknown format");
            }
            int selection = -1;
            for (int i=0;i<spinnerCoordinateField.getCount();i++) {
                if (spinnerCoordinateField.getItemAtPosition(i).equals(toSelect)) {
                    selection = i;
                }
            }

            spinnerCoordinateField.setSelection(selection);





        /* DISTANCES */
            Spinner spinnerDistanceField = (Spinner)getView().findViewById(R.id.fragment_settings_card_section_preferences_distance_spinner);
            final String [] dist = {"Miles" , "Kilometers" };
            ArrayAdapter<String> adp4=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, dist);
            adp4.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerDistanceField.setAdapter(adp4);
            spinnerDistanceField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the DistanceUnits int constant, not the label, so the label text only
                    // matters inside this fragment.
                    if (dist[position].equals("Miles")) {
                        SP.getDef().edit().putInt("SELECTED_DISTANCE", DistanceUnits.MILES).apply();
                    } else if (dist[position].equals("Kilometers")) {
                        SP.getDef().edit().putInt("SELECTED_DISTANCE", DistanceUnits.KM).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A stored value that matches neither unit leaves toSelect1 empty and selection1 at 0,
            // which selects "Miles".
            DistanceUnits o = DistanceUnits.findByValue(SP.getDef().getInt("SELECTED_DISTANCE", Constants.DEFAULT_DISTANCE.intValue()));
            String toSelect1 = "";
            if (o == DistanceUnits.MILES) {
                toSelect1 = "Miles";
            } else if (o == DistanceUnits.KM) {
                toSelect1 = "Kilometers";
            }
            int selection1 = 0;
            for (int i = 0; i < spinnerDistanceField.getCount(); i++) {
                if (spinnerDistanceField.getItemAtPosition(i).equals(toSelect1)) {
                    selection1 = i;
                }
            }
            spinnerDistanceField.setSelection(selection1);





            /* ELEVATION */
            Spinner spinnerElevationField = (Spinner)getView().findViewById(R.id.fragment_settings_card_section_preferences_elevation_spinner);
            final String [] dist2 = {"Feet" , "Meters" };
            ArrayAdapter<String> adp2=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, dist2);
            adp2.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerElevationField.setAdapter(adp2);
            spinnerElevationField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The label string itself is stored, so the labels here must match
                    // SELECTED_ELEVATION values saved earlier for the selection loop to find them.
                    if (!SP.getDef().getString("SELECTED_ELEVATION", "Feet").equals(dist2[position])) {
                        SP.getDef().edit().putString("SELECTED_ELEVATION", dist2[position]).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A missing preference reads as "Feet", which is index 0.
            String toSelect2 = SP.getDef().getString("SELECTED_ELEVATION", "Feet");
            int selection2 = -1;
            for (int i=0;i<spinnerElevationField.getCount();i++) {
                if (spinnerElevationField.getItemAtPosition(i).equals(toSelect2)) {
                    selection2 = i;
                }
            }
            spinnerElevationField.setSelection(selection2);







            /* TEMPERATURE */
            Spinner spinnerTemperatureField = (Spinner)getView().findViewById(R.id.fragment_settings_card_section_preferences_temperature_spinner);
            final String [] dist3 = {"°F" , "°C" };
            ArrayAdapter<String> adp3=new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, dist3);
            adp3.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerTemperatureField.setAdapter(adp3);
            spinnerTemperatureField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the label including its degree sign, so the exact characters must
                    // match saved SELECTED_TEMPERATURE values.
                    if (!SP.getDef().getString("SELECTED_TEMPERATURE", "°F").equals(dist3[position])) {
                        SP.getDef().edit().putString("SELECTED_TEMPERATURE", dist3[position]).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A missing preference reads as "°F", which is index 0.
            String toSelect3 = SP.getDef().getString("SELECTED_TEMPERATURE", "°F");
            int selection3 = -1;
            for (int i=0;i<spinnerTemperatureField.getCount();i++) {
                if (spinnerTemperatureField.getItemAtPosition(i).equals(toSelect3)) {
                    selection3 = i;
                }
            }
            spinnerTemperatureField.setSelection(selection3);
            PackageManager manager = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            // Shows "N/A" if the package manager cannot find this package.
            String version = "N/A";
            try {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException exception) {
            }
            ((TextView) getView().findViewById(R.id.fragment_settings_card_section_info_version)).setText("Version: " + version);
    }

    @Override
    public void onStart ()
    {
        super.onStart();
        // The view exists by onStart, so refresh can build all the controls.
        refresh();
    }

    @Override
    protected int getSelectPictureRequestCode() {
        return 12343;
    }

    @Override
    protected void processPickedPhoto(Uri uriOriginal) {
        // Local task class: onPreExecute shows a notice on the UI thread, doInBackground decodes
        // and saves off it, and onPostExecute reloads if the save reported success.
        final class ProcessPhoto extends ThreadPoolAsyncTask<Uri, Void, Optional<Boolean>> {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().postSticky(new EventCrouton("Processing photo ...", Style.INFO));
            }

            @Override
            protected Optional<Boolean> doInBackground(Uri... uriOriginals) {
                // Every path that returns early returns this absent value, which onPostExecute
                // reads as no reload.
                final Optional<Boolean> ret = Optional.absent();
                Uri uriOriginal = uriOriginals[0];
                if (uriOriginal != null) {
                        /* detect file extension */
                    String fileExtension = null;
                    // content URIs get their extension from the resolver's MIME type; file URIs
                    // get it from the path; any other scheme is rejected with a sticky notice.
                    if ("content".equals(uriOriginal.getScheme())) {
                        String mimetype = MyApplication.getInstance().getContentResolver().getType(uriOriginal);
                        fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                    } else if ("file".equals(uriOriginal.getScheme())) {
                        File file = new File(uriOriginal.getPath());
                        final Uri uri = Uri.fromFile(file);
                        String filepath = uri.toString();
                        fileExtension = MimeTypeMap.getFileExtensionFromUrl(filepath);
                    } else {
                        EventBus.getDefault().postSticky(new EventCrouton("This file type cannot be uploaded.", Style.ALERT));
                        return ret;
                    }
                    // Only jpg, jpeg, png and gif are accepted, compared without case, so "JPG"
                    // passes.
                    if ("jpg".equalsIgnoreCase(fileExtension) ||
                            "jpeg".equalsIgnoreCase(fileExtension) ||
                            "png".equalsIgnoreCase(fileExtension) ||
                            "gif".equalsIgnoreCase(fileExtension)) {
                        try {
                            Bitmap b = ExifUtil.readSubsampledBitmapFromUri(uriOriginal);
                            // A null bitmap posts a notice and falls through to return absent.
                            if (b == null) {
                                EventBus.getDefault().post(new EventCrouton("Disc full or format not recognized ...", Style.ALERT));
                            } else {
                                        /* resize bitmap */
                                int bitmapWidth = b.getWidth();
                                int bitmapHeight = b.getHeight();
                                int desiredWidth = bitmapWidth;
                                int desiredHeight = bitmapHeight;
                                // Shrinks so the longer side is 160 pixels and keeps the aspect
                                // ratio. 800x600 becomes 160x120, 600x800 becomes 120x160,
                                // 1000x1000 becomes 160x160, and 100x50 is left as it is.
                                if (bitmapWidth > 160 || bitmapHeight > 160) {
                                    desiredWidth = 160;
                                    desiredHeight = 160;
                                    if (bitmapHeight > bitmapWidth) {
                                        desiredWidth = (int) (160.0 * (((double)bitmapWidth/(double)bitmapHeight)));
                                    } else if (bitmapWidth > bitmapHeight) {
                                        desiredHeight = (int) (160.0 * (((double)bitmapHeight/(double)bitmapWidth)));
                                    }
                                }
                                    Bitmap thumbsmall = Bitmap.createScaledBitmap(b, desiredWidth, desiredHeight, true);
                                        /* write profile pic resource */
                                    final ByteArrayOutputStream bosThumb = new ByteArrayOutputStream();
                                    // The thumbnail is compressed as JPEG at quality 80; its bytes
                                    // become the preview body, with an MD5 hash of those same
                                    // bytes.
                                    thumbsmall.compress(Bitmap.CompressFormat.JPEG, 80, bosThumb);
                                    bosThumb.flush();
                                    final byte [] bArrayThumb = bosThumb.toByteArray();
                                    final Data dataThumb = new Data().setBody(bArrayThumb).setBodyHash(Utils.computeMD5(bArrayThumb));
                                    final Resource res = new Resource();
                                    res.mime = "image/jpeg";
                                    res.preview = dataThumb;
                                    {
                                        // The orientation read from the original file is stored as
                                        // a tag on the new resource.
                                        final Tag t = new Tag();
                                        t.k = "exif:orientation";
                                        t.v = String.valueOf(ExifUtil.getExifOrientation(uriOriginal));
                                        res.addToTags(t);
                                    }
                                    // Only file-scheme sources get an author tag, taken from the
                                    // stored user id or -1 when none is stored.
                                    if ("file".equals(uriOriginal.getScheme())) {
                                        final Tag t = new Tag();
                                        t.k = "meta:author_id";
                                        t.v = String.valueOf(SP.getDef().getLong("id", -1));
                                        res.addToTags(t);
                                    }
                                    // saveNewPhoto's result is passed straight to onPostExecute.
                                    Optional<Boolean> _saveNewPhotoRet = saveNewPhoto(res, uriOriginal);
                                    return _saveNewPhotoRet;
                            }
                        } catch (IOException e) {
                            // The exception itself is handed to the notice, and the task returns
                            // absent.
                            EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
                        }
                    } else {
                        EventBus.getDefault().postSticky(new EventCrouton("This file type cannot be uploaded.", Style.ALERT));
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Optional<Boolean> result) {
                // Only Optional.of(true) reloads fragment 1 and triggers a sync; absent and false
                // do nothing.
                if (result.isPresent()) {
                    if (result.get()) {
                        EventBus.getDefault().post(new EventForceReloadFragment(1, null));
                        SyncUtils.TriggerRefresh();
                    }
                }
            }
        }
        // Runs on the USERINPUT_DB_WRITER thread group with the picked URI as its single
        // parameter.
        new ProcessPhoto().executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER, new Uri[]{uriOriginal});
    }

    /**
     * Returns absent when the user cannot be read, and otherwise Optional.of(success) for the
     * batch write, even if copying the original file fails afterwards.
     */
    protected static Optional<Boolean> saveNewPhoto(Resource resource, Uri originalUri) {
        final User user = new UserWrapper().read(SP.getDef().getLong("id", -1), Optional.absent(), true, true, ReadType.USER);
        if (user == null) {
            return Optional.absent();
        } else {
            { /* mark all current profile photos deleted */
                // Soft delete: each live image resource (deleted == 0) gets its version raised by
                // one and a deletion timestamp, so after the write the new resource is the only
                // live image.
                if (user.isSetResources()) {
                    for (Resource r : user.resources) {
                        if (Utils.isImageMime(r.mime)) {
                            if (r.deleted == 0) {
                                r.setVersion(r.version + 1L);
                                r.setDeleted(System.currentTimeMillis());
                            }
                        }
                    }
                }
            }
            // A user with no resource set gets an empty one, so the new resource can still be
            // added.
            if (user.resources == null) {
                user.resources = new HashSet<Resource>();
            }
            user.resources.add(resource);
            final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
            WriteParams.Builder builder = WriteParams.builder();
            builder.writeType = WriteType.USER;
            builder.forceWriteResources = false;
            builder.isResultOfUpload = false;
            WriteParams writeParams = builder.build();
            // write fills oplist with the operations and returns the written user; nothing reaches
            // the provider until the batch below is applied.
            final User userWritten = new UserWrapper(user).write(oplist, writeParams);
            boolean success = false;
            try {
                // The batch is applied on the calling thread; a RemoteException or
                // OperationApplicationException posts a notice and leaves success false.
                success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
            } catch (RemoteException e) {
                EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT));
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT));
                e.printStackTrace();
            }
            if (success) {
                // Storing the preview bytes under "image" is the change that the preference
                // listener's "image" branch redraws the profile picture from.
                SP.getDef().edit().putBlob("image", resource.preview.getBody()).apply();
                if (userWritten.resources != null) {
                    // the resource with the lowest id receives the original file
                    Resource r = null;
                    for (Resource rr : userWritten.resources) {
                        if (r == null) {
                            r = rr;
                        } else if (rr.id < r.id) {
                            r = rr;
                        }
                    }
                    try {
                        InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(originalUri);
                        // The target file is keyed by that resource's id, data version and MIME
                        // type.
                        File f = ResourceWrapper.getFile(true, new IdVersion().setId(r.id).setVersion(r.data_version), r.mime);
                        FileOutputStream out = new FileOutputStream(f);
                        if (in != null) {
                            // Copies in 16 KiB chunks until read returns -1; a null stream leaves
                            // the created file empty.
                            byte[] buf = new byte[16384];
                            int len;
                            while ((len = in.read(buf, 0, 16384)) != -1)
                                out.write(buf, 0, len);
                        }
                        if (in != null) in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return Optional.of(success);
        }
    }

}
