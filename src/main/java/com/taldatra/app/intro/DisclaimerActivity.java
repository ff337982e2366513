/*
 * Shows an HTML disclaimer in a WebView and, on agreement, stores an INTRO_SEEN flag in the
 * default preferences and moves on to MaintenanceActivity. Once the flag is stored, later launches
 * call agree right away, so the user passes straight through without tapping.
 */
package com.taldatra.app.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taldatra.app.R;
import com.taldatra.app.util.SP;

public class DisclaimerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // agree ignores its View argument, so passing null is enough here.
        if (SP.getDef().getBoolean("INTRO_SEEN", false))
            agree(null);

        setContentView(R.layout.a_disclaimer);
        ((WebView) findViewById(R.id.disclaimer)).loadData(getString(R.string.disclaimer), "text/html", "utf-8");
        ((WebView) findViewById(R.id.disclaimer)).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ((WebView) findViewById(R.id.disclaimer)).setVerticalScrollBarEnabled(false);
    }
    public void agree(View view) {
        // commit writes synchronously, so the flag is already saved before the next activity
        // starts.
        SP.getDef().edit().putBoolean("INTRO_SEEN", true).commit();
        Intent intent = new Intent(this, MaintenanceActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
    /**
     * Closes the screen without saving the flag, so the disclaimer is shown again next time.
     */
    public void disagree(View view) {
        finish();
    }
}
