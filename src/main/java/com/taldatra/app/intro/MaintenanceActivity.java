/*
 * Decides at launch whether map maintenance needs the user's consent. It reads the stored
 * maintenance state. For a never-updated install, or for a state already past the start, it starts
 * MaintenanceService unless the work is complete and goes straight to MainActivity. Otherwise it
 * shows a prompt whose two handlers either skip the service or start it before moving on.
 */
package com.taldatra.app.intro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.services.maintenance.MaintenanceService;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;

public class MaintenanceActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing preference counts as NOT_PERFORMED.
        MapMaintenanceState mapMaintenanceState = MapMaintenanceState.findByValue(SP.getDef().getInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.NOT_PERFORMED.mValue));

        // On a fresh install (never updated) maintenance runs without asking
        boolean onboarded = false;
        if (mapMaintenanceState == MapMaintenanceState.NOT_PERFORMED) {
            try {
                long first = MyApplication.getInstance().getPackageManager()
                        .getPackageInfo(getPackageName(), 0).firstInstallTime;
                long last = MyApplication.getInstance().getPackageManager()
                        .getPackageInfo(getPackageName(), 0).lastUpdateTime;
                // An install time not earlier than the last update time means the app was never
                // updated, for example when both times are equal on a fresh install; if the
                // package lookup fails, the flag stays false and the prompt is shown.
                if (first >= last) {
                    onboarded = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }


        if (onboarded || mapMaintenanceState == MapMaintenanceState.COMPLETED || mapMaintenanceState == MapMaintenanceState.IN_PROGRESS || mapMaintenanceState == MapMaintenanceState.PAUSED || mapMaintenanceState == MapMaintenanceState.ERROR) {

            // A completed run needs no service; IN_PROGRESS, PAUSED and ERROR start it again, as
            // does a fresh install.
            if (mapMaintenanceState != MapMaintenanceState.COMPLETED) {
                startService();
            }

            // Start home activity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            // close this activity
            finish();

            // Custom transition into the home activity
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            setContentView(R.layout.activity_maintenance);
        }


    }

    /**
     * Takes a View so it can serve as a layout click handler; nothing here changes the stored
     * state, so the prompt can appear again on a later launch.
     */
    public void notnow(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // close this activity
        finish();

        // Custom transition into the home activity
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void upgradenow(View view) {
        startService();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // close this activity
        finish();

        // Custom transition into the home activity
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Static and built on the application context, so it can be called without an activity
     * instance; the "type" extra is always 0 here.
     */
    public static void startService() {
        Intent intent = new Intent(MyApplication.getInstance(), MaintenanceService.class);
        intent.putExtra("type", 0);
        MyApplication.getInstance().startService(intent);
    }

}
