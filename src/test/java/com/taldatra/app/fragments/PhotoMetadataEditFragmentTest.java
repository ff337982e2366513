package com.taldatra.app.fragments;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.PreSetTag;
import com.taldatra.app.widgets.MultiSpinner;
import com.taldatra.app.widgets.MultiSpinnerObject;
import com.taldatra.app.widgets.preset.PresetView;
import com.taldatra.hamp.type.PrivilegeType;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo's metadata dialog opens the editor; its date row opens the date picker; the managing agency changed there is saved on back as a new dirty version of the photo, and the photo page shows it again. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMetadataEditFragmentTest {

    @Test
    public void editPhotoMetadataSavesOnBack() throws Exception {
        // The editing privilege is granted before the activity starts.
        DetailPages.signIn(PrivilegeType.EDIT_PHOTO_METADATA);
        DetailPages.insertPoint(42, "Cold Spring", "water");
        DetailPages.insertPhoto(42, 100);
        // Photo 100's version 1 carries agency BLM; the save is checked as version 2.
        DetailPages.db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (100, 1, 'ma', 'BLM')");
        // Bound as a parameter; the date is a millisecond timestamp.
        DetailPages.db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (100, 1, 'meta:date', ?)", new Object[] {System.currentTimeMillis()});
        // a tag with an empty value (as the editor saves an agency list with nothing ticked): the photo page must still open
        DetailPages.db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (100, 1, 'meta:description', '')");
        MainActivity activity = DetailPages.start();
        DetailPages.open(DetailPages.map(activity), 42, DetailTypeEnum.POINT);
        DetailPhotoFragment photo = DetailPages.openPhoto(activity, 100);

        photo.getView().findViewById(R.id.pencil_button).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("photo_metadata_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("photo_metadata_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The editor appears asynchronously; row() returns null until its rows exist.
        await(() -> activity.getActiveFragment() instanceof PhotoMetadataEditFragment && row(activity, "ma") != null);

        // the agency picker: tick the first agency and close the list (the spinner's own dialog listeners)
        MultiSpinner agencies = (MultiSpinner) row(activity, "ma").findViewById(R.id.textMultiSpinnerInputView);
        // Ticks the first agency through the spinner's own dialog listener; onCancel then closes
        // the list.
        agencies.onClick(null, 0, true);
        agencies.onCancel(null);
        StringBuilder picked = new StringBuilder();
        // The ticked items' encodings, joined by commas, form the value the save is expected to
        // store under 'ma'.
        for (MultiSpinnerObject o : agencies.getAllSelectedItems()) picked.append(picked.length() == 0 ? "" : ",").append(o.getEncoding());
        assertFalse(picked.toString().isEmpty());

        // "Date taken": its row opens the date picker; the day chosen there shows in the row
        row(activity, "meta:date").findViewById(R.id.textView).performClick();
        // The row should then show day 1 of the current month in "MMMM dd, yyyy" form.
        DetailPages.pickDay(activity, 1);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(first.getTime()),
                ((TextView) row(activity, "meta:date").findViewById(R.id.textView)).getText().toString());

        activity.onBackPressed();
        // The save is a new version 2, left dirty for upload, joined to its 'ma' tag by id and
        // version.
        String saved = "SELECT COUNT(*) FROM resources r JOIN tags t ON t.target_id=r.id AND t.target_version=r.version WHERE r.id=100 AND r.version=2 AND r.dirty=1 AND t.k='ma' AND t.v='" + picked + "'";
        await(() -> count(saved) == 1);
        assertEquals(1, count(saved));
    }

    /** The editor's preset row for the key. */
    private static View row(MainActivity activity, String key) {
        // The view is null while the editor's view does not exist yet; the loop then returns null.
        View editor = ((PhotoMetadataEditFragment) activity.getActiveFragment()).getView();
        ViewGroup rows = editor == null ? null : ((PresetView) editor.findViewById(R.id.presetView)).mContainerView;
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by the PreSetTag stored under prest_tag_tag; rows without one are
            // skipped.
            if (row.getTag(R.id.prest_tag_tag) != null && key.equals(((PreSetTag) row.getTag(R.id.prest_tag_tag)).mKey)) {
                return row;
            }
        }
        return null;
    }
}
