package com.taldatra.app.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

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

        setContentView(2130968862);

        CharSequence removed = SP.getDef().getString("STORAGE_ROOT_REMOVED", "");

        CharSequence mountPath = Mounts.getDefaultMount(MyApplication.getInstance().getApplicationContext()).getPrettyString();


        ((TextView) findViewById(2131886612)).setText(removed);
        ((TextView) findViewById(2131886862)).setText(mountPath);
    }

    public void exit(View view) {
        finish();
    }

    public void redownload(View view) {

        MountPoint mount = Mounts.getDefaultMount(MyApplication.getInstance());

        SP.getDef().edit().remove("STORAGE_ROOT_REMOVED").putString("STORAGE_ROOT", mount.path).commit();

        MasterProvider masterProvider = (MasterProvider) getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
        masterProvider.resetDatabase();

        SyncUtils.TriggerRefresh();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
