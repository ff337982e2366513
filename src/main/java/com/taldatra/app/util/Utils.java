/*
 * Static helpers used across the app: SQL string quoting, mapping menu ids to votes, sync and
 * login checks read from the SP default preferences, recursive file copy and delete,
 * order-insensitive equality for collections of model objects, MD5 hashing, the changelog and
 * about dialogs, and batched ContentResolver writes followed by change notifications.
 * applyBatchAndNotify is the public entry for writes and passes the actual apply step to
 * applyBatchAndNotifyWorker. Both use the same rules to pick which aggregate notification URIs to
 * fire. Failures in the sync check and in batch writes are reported by posting EventCrouton events
 * on the default EventBus. The preference keys INITIAL_SYNC_STATE, id and CHANGELOG_SHOWN_VERSION
 * are the shared state these helpers read and write.
 */
package com.taldatra.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidmapsextensions.impl.MutablePair;
import com.google.common.base.Function;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.ChangelogDialogMaterialFragment;
import com.taldatra.app.hampclientwrappers.ComparatorWrapper;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.Track;
import com.taldatra.hamp.type.UserLocationHistory;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Final holder of static helpers with no instance state; its only field is the shared function
 * below.
 */
@SuppressWarnings("AccessStaticViaInstance")
public final class Utils {
    
    /**
     * Guava Function that wraps its argument in a new ComparatorWrapper; it keeps no state, so one
     * shared instance serves every caller.
     */
    private static final Function<Object, ComparatorWrapper> cw_generator_function = new Function<Object, ComparatorWrapper>() {
        @Override
        public ComparatorWrapper apply(Object o) {
            return new ComparatorWrapper(o);
        }
    };
    
    /**
     * Doubles every single quote so the string can sit inside a single-quoted SQL literal, e.g.
     * O'Brien becomes O''Brien. The input must be non-null because indexOf is called on it
     * directly.
     */
    public static String escapeForSql(String sql_str) {
        StringBuilder sb = new StringBuilder();
        // Fast path: when there is no quote, the input is copied unchanged and the per-character
        // loop is skipped.
        if (sql_str.indexOf('\'') != -1) {
            int n = sql_str.length();
            for (int i = 0; i < n; ++i) {
                char c = sql_str.charAt(i);
                // The extra quote goes in before the original one, and the two together form the
                // escaped pair.
                if (c == '\'')
                    sb.append('\'');
                sb.append(c);
            }
        } else
            sb.append(sql_str);
        return sb.toString();
    }
    
    /**
     * Maps a trail-card flag menu item id to its VoteType. An id that matches none of the five
     * flag items gives null, so callers must check the result before using it.
     */
    public static VoteType menuItemIdToVoteType(int menu_id) {
        final VoteType vote_type;
        if (menu_id == R.id.menuitem_ontrailcard_flagaccurate) {
            vote_type = VoteType.VOTE_ACCURATE;
        } else if (menu_id == R.id.menuitem_ontrailcard_flaginaccurate) {
            vote_type = VoteType.VOTE_INACCURATE;
        } else if (menu_id == R.id.menuitem_ontrailcard_flaghelpful) {
            vote_type = VoteType.VOTE_HELPFUL;
        } else if (menu_id == R.id.menuitem_ontrailcard_flagredundant) {
            vote_type = VoteType.VOTE_REDUNDANT;
        } else if (menu_id == R.id.menuitem_ontrailcard_flagspam) {
            vote_type = VoteType.VOTE_SPAM;
        } else {
            vote_type = null;
        }
        return vote_type;
    }
    
    /**
     * Returns true when the stored initial sync state is anything other than COMPLETE, and in that
     * case also posts an alert crouton. Once sync has finished it returns false silently, so an
     * edit action can be guarded with a single if.
     */
    public static boolean initialSyncNotCompleteWhileAttemptingEdit() {
        boolean not_complete;
        int initial_sync_state = SP.getDef().getInt("INITIAL_SYNC_STATE",
            InitialSyncState.NOT_STARTED);
        // The state is kept as an int in preferences and compared against the enum's mValue. A
        // missing key falls back to the NOT_STARTED default and so counts as incomplete.
        if (initial_sync_state != InitialSyncState.COMPLETE.mValue) {
            not_complete = true;
            EventBus.getDefault().post(new EventCrouton("Please wait until initial sync completes before editing data.", Style.ALERT));
        } else {
            not_complete = false;
        }
        return not_complete;
    }
    
    /**
     * A stored user id of -1, or no id at all, means nobody is logged in; any other value,
     * including 0, counts as logged in.
     */
    public static boolean isUserLoggedIn() {
        return SP.getDef().getLong("id", -1L) != -1L;
    }
    
    /**
     * Deletes depth first, removing children before their directory, because File.delete only
     * removes an empty directory. It returns false once any deletion fails, which can leave the
     * tree partly deleted.
     */
    public static boolean deleteFileOrDirectory(File file) {
        boolean success = true;
        if (file.isDirectory()) {
            // The &= keeps success false once any child fails, and the break skips the remaining
            // children.
            for (File child : file.listFiles()) {
                if ((success &= deleteFileOrDirectory(child)) == false)
                    break;
            }
        }
        // Because of short-circuiting, the file or directory itself is deleted only when every
        // child was removed.
        return success && file.delete();
    }
    
    /**
     * Recursively mirrors source into target: directories are recreated and walked, and plain
     * files are copied byte for byte. It throws a bare IOException when a needed directory cannot
     * be created and passes on any IOException from copying; whatever was copied so far stays in
     * place.
     */
    public static void copyDirectory(File source_location, File target_location) throws IOException {
        if (source_location.isDirectory()) {
            // An existing target directory is reused, so copying into it merges with its contents
            // and may overwrite them.
            if (!target_location.exists() && !target_location.mkdirs()) {
                throw new IOException();
            }
            
            // list() returns null when the directory cannot be read; the target directory is then
            // created but left empty.
            String list[] = source_location.list();
            
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    File dir1 = new File(source_location, list[i]);
                    File dir2 = new File(target_location, list[i]);
                    copyDirectory(dir1, dir2);
                }
            }
        } else {
            File parent = target_location.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException();
            }
            copyFile(source_location, target_location);
        }
    }
    
    /**
     * Streams the file through a 1024-byte buffer. FileOutputStream truncates any existing target
     * first, and try-with-resources closes both streams even when a read or write throws.
     */
    private static void copyFile(File source_location, File target_location) throws IOException {
        try (InputStream in = new FileInputStream(source_location);
             OutputStream out = new FileOutputStream(target_location))
        {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
    

    /**
     * Tells whether two collections hold matching elements in any order, using a type-specific
     * equality for each supported element type. Null and empty collections count as the same, so
     * null against an empty list is true. The sizes must match, and then every element of list_a
     * must match some element of list_b. Matched elements are not set aside, so [1, 1, 2] against
     * [1, 2, 2] also returns true. The cost grows with the product of the two sizes.
     */
    public static <T> boolean compareListsRegardlessOfOrder(Collection<T> list_a, Collection<T> list_b) {
        boolean a_present = list_a != null && list_a.size() > 0;
        boolean b_present = list_b != null && list_b.size() > 0;
        // Settles null, empty and mixed null/empty pairs before any element is touched, so the
        // later branch only sees two non-empty collections.
        if (!a_present && !b_present) {
            return true;
        } else if ((a_present && !b_present) ||
                   (!a_present && b_present))
        {
            return false;
        } else {
            if (list_a.size() != list_b.size()) {
                return false;
            } else {
                List<ComparatorWrapper> a = new ArrayList<>();
                List<ComparatorWrapper> b = new ArrayList<>();
                for (T i : list_a) {
                    a.add(new ComparatorWrapper(i));
                }
                for (T i : list_b) {
                    b.add(new ComparatorWrapper(i));
                }
                // For each element of a, b is scanned up to its first equal element. A single
                // element without a match is enough to return false.
                for (ComparatorWrapper i: a) {
                    // try to find item i in list b
                    boolean found_it = false;
                    for (ComparatorWrapper j: b) {
                        boolean equals;
                        // Equality depends on the runtime types of both wrapped objects. Only two
                        // objects of the same listed type are compared; a pair of differing or
                        // unlisted types raises IllegalStateException.
                        if (i.mObj instanceof Tag &&
                            j.mObj instanceof Tag)
                        {
                            equals = ((Tag) i.mObj).equals(((Tag) j.mObj));
                        } else if (i.mObj instanceof Resource &&
                                   j.mObj instanceof Resource)
                        {
                            equals = ResourceWrapper.compareResources((Resource) i.mObj, (Resource) j.mObj);
                        } else if (i.mObj instanceof Crumb &&
                                   j.mObj instanceof Crumb)
                        {
                            final Crumb crumb_a = (Crumb) i.mObj;
                            final Crumb crumb_b = (Crumb) j.mObj;
                            // Crumbs are compared field by field and the check stops at the first
                            // difference: id, version, late6, lone6, eleme2, mainlinemileagee5,
                            // time, speed, bearing, accuracym, then satellites.
                            if (crumb_a != null && crumb_b != null) {
                                if (crumb_a.id != crumb_b.id) {
                                    equals = false;
                                } else if (crumb_a.version != crumb_b.version) {
                                    equals = false;
                                } else if (crumb_a.late6 != crumb_b.late6) {
                                    equals = false;
                                } else if (crumb_a.lone6 != crumb_b.lone6) {
                                    equals = false;
                                } else if (crumb_a.eleme2 != crumb_b.eleme2) {
                                    equals = false;
                                } else if (crumb_a.mainlinemileagee5 != crumb_b.mainlinemileagee5) {
                                    equals = false;
                                } else if (crumb_a.time != crumb_b.time) {
                                    equals = false;
                                } else if (crumb_a.speed != crumb_b.speed) {
                                    equals = false;
                                } else if (crumb_a.bearing != crumb_b.bearing) {
                                    equals = false;
                                } else if (crumb_a.accuracym != crumb_b.accuracym) {
                                    equals = false;
                                } else if (crumb_a.satellites != crumb_b.satellites) {
                                    equals = false;
                                } else {
                                    // The provider only matters when at least one crumb has it
                                    // set. Set on one crumb but not the other means unequal, set
                                    // on both means the strings must be equal, and set on neither
                                    // skips it. Both paths then compare mileages, zlfo and deleted
                                    // in the same way.
                                    boolean a_has_provider = crumb_a.isSetProvider();
                                    boolean b_has_provider = crumb_b.isSetProvider();
                                    if (a_has_provider || b_has_provider) {
                                        if (!a_has_provider || !b_has_provider) {
                                            equals = false;
                                        } else {
                                            if (!crumb_a.provider.equals(crumb_b.provider)) {
                                                equals = false;
                                            } else {
                                                // Recursive call: the two crumbs' mileages lists go
                                                // through this same method, so they are matched
                                                // through the Mileage branch below regardless of
                                                // order.
                                                if (!compareListsRegardlessOfOrder(crumb_a.mileages, crumb_b.mileages)) {
                                                    equals = false;
                                                } else {
                                                    if (crumb_a.zlfo != crumb_b.zlfo) {
                                                        equals = false;
                                                    } else if (crumb_a.deleted != crumb_b.deleted) {
                                                        equals = false;
                                                    } else {
                                                        equals = true;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (!compareListsRegardlessOfOrder(crumb_a.mileages, crumb_b.mileages)) {
                                            equals = false;
                                        } else {
                                            if (crumb_a.zlfo != crumb_b.zlfo) {
                                                equals = false;
                                            } else if (crumb_a.deleted != crumb_b.deleted) {
                                                equals = false;
                                            } else {
                                                equals = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                equals = false;
                            }
                        } else if (i.mObj instanceof Vote &&
                                   j.mObj instanceof Vote)
                        {
                            equals = ((Vote) i.mObj).equals((Vote) j.mObj);
                        } else if (i.mObj instanceof Mileage &&
                                   j.mObj instanceof Mileage)
                        {
                            equals = ((Mileage) i.mObj).equals((Mileage) j.mObj);
                        } else if (i.mObj instanceof Long &&
                                   j.mObj instanceof Long)
                        {
                            equals = ((Long) i.mObj).equals((Long) j.mObj);
                        } else if (i.mObj instanceof Track &&
                                   j.mObj instanceof Track)
                        {
                            equals = ((Track) i.mObj).equals((Track) j.mObj);
                        } else if (i.mObj instanceof Item &&
                                   j.mObj instanceof Item)
                        {
                            equals = ((Item) i.mObj).equals((Item) j.mObj);
                        } else if (i.mObj instanceof UserLocationHistory &&
                                   j.mObj instanceof UserLocationHistory)
                        {
                            equals = ((UserLocationHistory) i.mObj).equals((UserLocationHistory) j.mObj);
                        } else {
                            // Reached for mismatched or unsupported element types, e.g. a Tag in
                            // one list against a Long in the other. The message shows a's object
                            // and b's wrapper.
                            throw new IllegalStateException("a=" + i.mObj
                                + " b=" + j);
                        }
                        if (equals) {
                            found_it = true;
                            break;
                        }
                    }
                    // No element of b matched i, so the collections differ.
                    if (!found_it) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
    
    /**
     * Accepts only the exact strings image/gif, image/jpeg and image/png. Null, other image types,
     * and strings with parameters or different case all return false.
     */
    public static boolean isImageMime(final String mime) {
        return "image/gif".equals(mime) ||
               "image/jpeg".equals(mime) ||
               "image/png".equals(mime);
    }
    
    /**
     * Returns the 16-byte MD5 digest of the whole array, or null when the platform offers no MD5
     * implementation; callers must handle the null.
     */
    public static byte[] computeMD5(byte[] b) {
        byte[] md5 = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(b);
            md5 = m.digest();
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        return md5;
    }
    
    /**
     * Reads versionName for the activity's own package from the package manager and returns "!"
     * when the package cannot be found.
     */
    public static String getVersionName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String pkg_name = activity.getPackageName();
        String version_name;
        try {
            version_name = pm.getPackageInfo(pkg_name, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version_name = "!";
        }
        return version_name;
    }


    public static void showChangelog(Activity activity) {
        showChangelog(activity, false);
    }

    /**
     * Shows the changelog dialog when force is true or when the stored CHANGELOG_SHOWN_VERSION
     * differs from the current version name. Without force it therefore appears once per new
     * version, including on first run, when the stored empty default never equals a real version
     * name.
     */
    public static void showChangelog(Activity activity, boolean force) {
        String last_version_changelog_shown = SP.getDef().getString("CHANGELOG_SHOWN_VERSION", "");
        String current_version = getVersionName(activity);
        boolean show;
        if (force) {
            show = true;
        } else {
            if (last_version_changelog_shown.equals(current_version)) {
                show = false;
            } else {
                show = true;
            }
        }
        // The version is saved before the dialog is shown, so it counts as seen even if the user
        // dismisses the dialog at once.
        if (show) {
            // save last version
            SP.getDef().edit().putString("CHANGELOG_SHOWN_VERSION", current_version).apply();
            // Create the fragment and show it as a dialog.
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any earlier changelog dialog found by tag is removed in the same transaction.
            // DialogFragment.show then adds the new one under that tag and commits, so only one is
            // on screen.
            Fragment prev = fm.findFragmentByTag("changelog_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            (new ChangelogDialogMaterialFragment()).show(ft, "changelog_dialog");
        }
    }
    
    /**
     * Replaces any open about dialog with a new one. Unlike the changelog, this transaction goes
     * on the back stack, so Back pops the dialog.
     */
    public static void showAbout(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_about");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        new AboutDialog().show(ft, "dialog_about");
    }
    
    /**
     * About dialog built as an AlertDialog around R.layout.dialog_about. It shows a version title
     * and an HTML body with clickable links, plus a Send Feedback button that composes an email
     * and an OK button that closes it.
     */
    public static final class AboutDialog extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Same lookup as getVersionName, but the fallback shown to the user here is "N/A".
            PackageManager pm = getActivity().getPackageManager();
            String pkg_name = getActivity().getPackageName();
            String version_name;
            try {
                version_name = pm.getPackageInfo(pkg_name, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version_name = "N/A";
            }
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null parent because the AlertDialog supplies the container; the lint
            // warning for that is suppressed.
            @SuppressLint("InflateParams")
            View rootView = inflater.inflate(R.layout.dialog_about, null);
            TextView textView = (TextView) rootView.findViewById(R.id.versionInfo);
            String s = getString(R.string.title_about, version_name);
            // Both strings are resources holding HTML markup rendered with Html.fromHtml; the
            // title string takes the version name as its format argument.
            textView.setText(Html.fromHtml(s));
            textView = (TextView) rootView.findViewById(R.id.aboutBody);
            s = getString(R.string.about_body);
            textView.setText(Html.fromHtml(s));
            // LinkMovementMethod makes links inside the body HTML respond to taps.
            textView.setMovementMethod(new LinkMovementMethod());
            return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(
                    "Send Feedback",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final Context context = AboutDialog.this.getActivity();
                            // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                            // The recipient and subject come from string resources.
                            final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", context.getString(R.string.mail_support_feedback_to), null)
                            );
                            emailIntent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                context.getString(R.string.mail_support_feedback_subject)
                            );
                            // The message body carries environment details from
                            // EnvironmentInfoUtil, one value per line, between two dashed
                            // separator lines.
                            final StringBuilder sb = new StringBuilder();
                            sb.append("----------\n");
                            sb.append(String.format(
                                            "%s%n" +
                                            "%s%n" +
                                            "%s%n" +
                                            "%s%n" +
                                            "%s%n" +
                                            "%s%n" +
                                            "%s%n" +
                                            "%s %n",
                                            EnvironmentInfoUtil.getCountry(context),
                                            EnvironmentInfoUtil.getBrandInfo(),
                                            EnvironmentInfoUtil.getModelInfo(),
                                            EnvironmentInfoUtil.getDeviceInfo(),
                                            EnvironmentInfoUtil.getScreenResolution(context),
                                            EnvironmentInfoUtil.getAndroidVersion(),
                                            EnvironmentInfoUtil.getPackageNameInfo(context),
                                            EnvironmentInfoUtil.getAppVersionInfo(context),
                                            EnvironmentInfoUtil.getLocale(context),
                                            EnvironmentInfoUtil.getGooglePlayVersion(context)));
                            sb.append("----------\n");
                        	emailIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                sb.toString()
                            );
                            // createChooser asks the user to pick the mail app each time rather
                            // than using a default.
                            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                        }
                    }
                )
                .setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // OK only closes the dialog.
                            dialog.dismiss();
                        }
                    }
                )
            .create();
        }
    }
    

    
    /**
     * Applies the batch through the ContentResolver under MasterContract.AUTHORITY. Unless params
     * is THIS_THREAD_NO_NOTIFY, it then notifies observers and empties oplist. Any exception
     * during apply is caught and shown as an alert crouton, so callers get false instead of an
     * exception; on failure no notification is sent and oplist is kept.
     */
    private static boolean applyBatchAndNotifyWorker(ArrayList<ContentProviderOperation> oplist, ApplyBatchParams params)
        throws RemoteException, OperationApplicationException
    {
        ContentProviderResult[] result_list = null;
        boolean success = false;
        try {
            ContentResolver r = MyApplication.getInstance().getContentResolver();
            // result_list stays null when applyBatch throws, and the check below uses that to skip
            // notifications.
            result_list = r.applyBatch(MasterContract.AUTHORITY, oplist);
            success = true;
        } catch (SQLiteFullException e) {
            EventBus.getDefault().post(new EventCrouton("No space on device!", Style.ALERT));
        } catch (SQLException e) {
            EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
        } catch (Exception e) {
            EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
        }
        // Notifications are sent only when the batch actually ran and notifying was not turned
        // off.
        if (params != ApplyBatchParams.THIS_THREAD_NO_NOTIFY &&
            result_list != null)
        {
            Set<Uri> all_uris_to_notify = new HashSet<>();
            Set<Uri> root_uris_in_op = new HashSet<>();
            // ContentProviderResult carries a uri for insert operations, so the rows the batch
            // created are notified directly.
            for (int i = 0; i < result_list.length; ++i) {
                ContentProviderResult result = result_list[i];
                // notify any uris in the result list.
                if (result.uri != null) {
                    all_uris_to_notify.add(result.uri);
                }
            }
            // Each operation also adds the URIs that MasterProvider lists for its target, and
            // records its table's root URI without an id, which drives the aggregate choices
            // below.
            for (ContentProviderOperation op : oplist) {
                Uri uri = op.getUri();
                all_uris_to_notify.addAll(MasterProvider.urisToNotify(uri));
                root_uris_in_op.add(MasterProvider.urisWithoutIdToNotify(uri));
            }
            // Aggregate URIs: touching Tracks or Users fires the tracks notification, Points or
            // Users fires browse, and any of the eight tables listed further down fires feed. For
            // example, a batch that only inserts Votes adds just FEED_NOTIFICATION_URI, while one
            // that updates Users adds all three.
            if (root_uris_in_op.contains(MasterContract.Tracks.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Users.CONTENT_URI))
            {
                all_uris_to_notify.add(MasterContract.TRACKS_NOTIFICATION_URI);
            }
            if (root_uris_in_op.contains(MasterContract.Points.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Users.CONTENT_URI))
            {
                all_uris_to_notify.add(MasterContract.BROWSE_NOTIFICATION_URI);
            }
            if (root_uris_in_op.contains(MasterContract.Points.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Users.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Tracks.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Crumbs.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.CrumbsMap.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Votes.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Resources.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.ResourceMap.CONTENT_URI))
            {
                all_uris_to_notify.add(MasterContract.FEED_NOTIFICATION_URI);
            }
            // now notify them
            MasterProvider.notifyAll(all_uris_to_notify);
            // now clear them for next batch.
            oplist.clear();
        }
        // oplist is cleared above only on the notify path. success is true only when applyBatch
        // returned without an exception.
        return success;
    }
    
    /**
     * Fires a change for a single point's row URI. The null observer means every registered
     * observer is told, and false requests no network sync. The relation, selector and track
     * helpers below work the same way on their own tables.
     */
    public static void notifyPoint(long point_id) {
        MyApplication.getInstance().getContentResolver().notifyChange(
            ContentUris.withAppendedId(MasterContract.Points.CONTENT_URI, point_id), null, false);
    }
    
    public static void notifyRelation(long relation_id) {
        MyApplication.getInstance().getContentResolver().notifyChange(
            ContentUris.withAppendedId(MasterContract.Relations.CONTENT_URI, relation_id), null, false);
    }
    
    public static void notifySelector(long selector_id) {
        MyApplication.getInstance().getContentResolver().notifyChange(
            ContentUris.withAppendedId(MasterContract.Selectors.CONTENT_URI, selector_id), null, false);
    }
    
    public static void notifyTrack(long track_id) {
        MyApplication.getInstance().getContentResolver().notifyChange(
            ContentUris.withAppendedId(MasterContract.Tracks.CONTENT_URI, track_id), null, false);
    }
    
    /**
     * Dispatches on params, and every branch runs on the calling thread. THIS_THREAD_NO_NOTIFY
     * applies without notifying, THIS_THREAD applies and notifies, and THIS_THREAD_NOTIFY_ONLY
     * sends the notifications oplist would cause without applying anything. Any other value does
     * nothing and returns true.
     */
    public static boolean applyBatchAndNotify(
        final ArrayList<ContentProviderOperation> oplist,
        final ApplyBatchParams params) throws RemoteException, OperationApplicationException
    {
        boolean success = true;
        if (params == ApplyBatchParams.THIS_THREAD_NO_NOTIFY) {
            success = applyBatchAndNotifyWorker(oplist, params);
        } else if (params == ApplyBatchParams.THIS_THREAD) {
            success = applyBatchAndNotifyWorker(oplist, params);
        } else if (params == ApplyBatchParams.THIS_THREAD_NOTIFY_ONLY) {
            // Uses the same URI rules as the worker, but nothing has been applied, so there are no
            // result URIs and only URIs derived from the operations are notified.
            Set<Uri> all_uris_to_notify = new HashSet<>();
            Set<Uri> root_uris_in_op = new HashSet<>();
            for (ContentProviderOperation op : oplist) {
                Uri uri = op.getUri();
                all_uris_to_notify.addAll(
                    MasterProvider.urisToNotify(uri));
                root_uris_in_op.add(
                    MasterProvider.urisWithoutIdToNotify(uri));
            }
            if (root_uris_in_op.contains(MasterContract.Tracks.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Users.CONTENT_URI))
            {
                all_uris_to_notify.add(MasterContract.TRACKS_NOTIFICATION_URI);
            }
            if (root_uris_in_op.contains(MasterContract.Points.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Users.CONTENT_URI))
            {
                all_uris_to_notify.add(MasterContract.BROWSE_NOTIFICATION_URI);
            }
            if (root_uris_in_op.contains(MasterContract.Points.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Users.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Tracks.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Crumbs.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.CrumbsMap.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Votes.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.Resources.CONTENT_URI) ||
                root_uris_in_op.contains(MasterContract.ResourceMap.CONTENT_URI))
            {
                all_uris_to_notify.add(MasterContract.FEED_NOTIFICATION_URI);
            }
            // oplist is cleared after notifying, so the same operations are not announced again if
            // the list is passed back in.
            MasterProvider.notifyAll(all_uris_to_notify);
            // now clear them for next batch.
            oplist.clear();
        }
        // For NOTIFY_ONLY, success stays true because no write was attempted.
        return success;
    }
    
    /**
     * Makes a PopupMenu show its item icons by reaching its private mPopup helper through
     * reflection and calling setForceShowIcon(true) on it. Any failure, such as the field or
     * method not existing on a given platform build, is printed and ignored, and the menu is left
     * without icons.
     */
    public static void setPopupIconsEnabled(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    // getMethod only finds public methods, including inherited ones, on the
                    // helper's class.
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Converts a position given in micro-degrees to the x and y tile indices of the Web Mercator
     * tile grid at the given zoom, writing them into res.first and res.second. Because it is
     * static synchronized, calls are serialised on the Utils class. Worked example: late6 0, lone6
     * 0, zoom 1 gives x = floor(180 * 2 / 360) = 1 and y = floor((1 - ln(0 + 1) / pi) / 2 * 2) =
     * 1, so tile (1, 1).
     */
    public static synchronized void getTileNumber(
        final int late6,
        final int lone6,
        final int zoom,
        final MutablePair<Integer, Integer> res)
    {
        // Micro-degrees to degrees, e.g. 47123456 becomes 47.123456.
        double lat = late6 * 1e-6, lon = lone6 * 1e-6;
        // The grid has 2^zoom tiles along each axis.
        double pow2zoom = Math.pow(2, zoom);
        double lat_rad = lat / 360 * 2 * Math.PI;
        // Longitude -180 maps to column 0 and +180 to 2^zoom, so each column spans 360 / 2^zoom
        // degrees.
        int xtile = (int) Math.floor((lon + 180) * pow2zoom / 360);
        // Mercator projection: ln(tan + sec) of the latitude, scaled so that the north edge is row
        // 0 and rows grow southward.
        int ytile = (int) Math.floor((1 - Math.log(Math.tan(lat_rad) + 1 / Math.cos(lat_rad)) / Math.PI) / 2 * pow2zoom);
        res.first = xtile;
        res.second = ytile;
    }
    

}
