/*
 * Writes a three-point GPX file to the cache, signs in with the track privileges, and opens the
 * new-track page from the map. A "filename" preset row is added, its picker's result is fed back
 * as the file's URI, and the row shows the file's name. Pressing Back saves the page, and the
 * database is polled until the track row appears dirty and its three points are stored.
 */
package com.taldatra.app.adapters.detailviews;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.widgets.BetterSpinner;
import com.taldatra.app.widgets.preset.PresetDropDownSpinnerAdapter;
import com.taldatra.hamp.type.PrivilegeType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** "Add track", a GPX file picked in the track's "filename" row reaches the row and the save: the track and its path points are stored dirty. */
@RunWith(RobolectricTestRunner.class)
public class AddTrackFromGpxTest {

    @Test
    public void pickedGpxBecomesTheNewTracksPath() throws Exception {
        // A file in the cache dir gives a file URI that can be handed back as the picker's result
        // below.
        File gpx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ridge.gpx");
        // All points share one longitude and step north by 0.01 degrees, which the final query
        // checks.
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
                + "<trkpt lat=\"45.0\" lon=\"-120.0\"><ele>1000</ele></trkpt>"
                + "<trkpt lat=\"45.01\" lon=\"-120.0\"><ele>1100</ele></trkpt>"
                + "<trkpt lat=\"45.02\" lon=\"-120.0\"><ele>1200</ele></trkpt>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        // Without these privileges the add-track page cannot be used.
        DetailPages.signIn(PrivilegeType.NEW_TRACK, PrivilegeType.EDIT_TRACK_TAGS);
        MainActivity activity = DetailPages.start();
        activity.onClickActionAddTrack(null);
        DetailPages.settle();
        // The new-track page is the map bottom sheet's selected page after the add action.
        MyBottomSheetPageBase page = (MyBottomSheetPageBase) DetailPages.map(activity).mApi.getSelectedPage();
        DetailPages.typeTitle(page, "Ridge Loop");
        DetailPages.typeDescription(page, "Along the ridge");

        // a new row, its kind chosen as "filename", then its "Select file ..." starts the picker
        page.mPresetView.findViewById(R.id.addButton).performClick();
        // The add button appends, so the last child is the new row.
        View row = page.mPresetView.mContainerView.getChildAt(page.mPresetView.mContainerView.getChildCount() - 1);
        BetterSpinner kind = (BetterSpinner) row.findViewById(R.id.spinnerInputView);
        PresetDropDownSpinnerAdapter kinds = (PresetDropDownSpinnerAdapter) kind.getAdapter();
        // Steps through the spinner's entries until the one keyed "filename" is found.
        int filename = 0;
        while (!"filename".equals(kinds.getItem(filename).mKey)) filename++;
        kind.performClick();
        kind.setSelection(filename);
        DetailPages.settle();
        row.findViewById(R.id.textView).performClick();
        // The picker is expected to be started for a result with request code 12349.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12349, picker.requestCode);
        // Answers that request as if the user had picked the GPX file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        DetailPages.settle();
        assertEquals("ridge.gpx", ((TextView) row.findViewById(R.id.textView)).getText().toString());

        // Back saves the new track.
        activity.onBackPressed();
        String saved = "SELECT COUNT(*) FROM tracks WHERE name='Ridge Loop' AND dirty=1";
        // The save finishes later, so the count is polled; on failure the assertion message lists
        // the croutons shown.
        await(() -> count(saved) == 1);
        assertEquals(DetailPages.croutons().toString(), 1, count(saved));
        // Each latitude times a million: 45.01 gives 45010000, so all three points must be stored.
        assertEquals(3, count("SELECT COUNT(*) FROM path_points WHERE late6 IN (45000000, 45010000, 45020000)"));
    }
}
