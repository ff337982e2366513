/*
 * Tells the user the stored storage root was removed, showing the old path kept in preferences
 * beside the current default mount. Choosing redownload adopts the default mount as the new root,
 * wipes the master database and starts a sync before opening MainActivity; exit only closes the
 * screen.
 */
package com.taldatra.app.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.filesystem.MountPoint;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;

public class RootMountNotAccessibleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_root_mount_not_accessible);

        // Empty when the preference was never written, which leaves the label blank.
        CharSequence removed = SP.getDef().getString("STORAGE_ROOT_REMOVED", "");

        CharSequence mountPath = Mounts.getDefaultMount(MyApplication.getInstance().getApplicationContext()).getPrettyString();


        ((TextView) findViewById(R.id.root_removed_path)).setText(removed);
        ((TextView) findViewById(R.id.root_new_path)).setText(mountPath);
    }

    public void exit(View view) {
        finish();
    }

    public void redownload(View view) {

        MountPoint mount = Mounts.getDefaultMount(MyApplication.getInstance());

        // commit writes synchronously and drops the removed marker, so the new root is saved
        // before the database reset and the sync that follow.
        SP.getDef().edit().remove("STORAGE_ROOT_REMOVED").putString("STORAGE_ROOT", mount.path).commit();

        MasterProvider masterProvider = (MasterProvider) getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
        masterProvider.resetDatabase();

        SyncUtils.TriggerRefresh();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
