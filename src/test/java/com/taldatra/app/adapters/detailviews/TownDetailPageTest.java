/*
 * Seeds a town with one member point directly in the app database, requests the town's page
 * through an event and checks the sheet shows the town's name and the point's name. The town is
 * relation 100, whose type, name and position are tags; point 1 joins it through relation_members,
 * and the town is mapped to trail 3, which is also selected. The test polls until the selected
 * page is a TownDetailPage listing the point, then reads the title and the list again.
 */
package com.taldatra.app.adapters.detailviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A town's page on the map's bottom sheet shows its name and the points it holds. */
@RunWith(RobolectricTestRunner.class)
public class TownDetailPageTest {
    /**
     * Ids of the town relation and of its only member point.
     */
    private static final long TOWN = 100, CHILD = 1;


    /**
     * Reads the text of each child of town_contents, found from the title's parent view; every
     * child is cast to TextView, so the list must hold only text rows.
     */
    private static List<String> children(TownDetailPage page) {
        List<String> ret = new ArrayList<>();
        LinearLayout contents = (LinearLayout) ((View) page.mTitle.getParent()).findViewById(R.id.town_contents);
        for (int i = 0; i < contents.getChildCount(); i++) {
            ret.add(((TextView) contents.getChildAt(i)).getText().toString());
        }
        return ret;
    }

    @Test
    public void townPageShowsNameAndChildren() throws Exception {
        SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        // Only id and version are set on the relation; the rest of the town lives in tags.
        db.execSQL("INSERT INTO relations (id, version) VALUES (" + TOWN + ", 1)");
        for (String[] kv : new String[][] { {"type", "town"}, {"name", "Aville"}, {"late6", "47000000"}, {"lone6", "-121000000"} }) {
            db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (" + TOWN + ", 1, '" + kv[0] + "', '" + kv[1] + "')");
        }
        // Maps version 1 of the town to trail 3, as insertPoint does for points.
        db.execSQL("INSERT INTO selector_map VALUES (" + TOWN + ", 1, 3)");
        db.execSQL("INSERT INTO points (id, version, name, late6, lone6, eleme2) VALUES (" + CHILD + ", 1, 'Town Spring', 47000100, -121000100, 0)");
        // The same 'w' tag value insertPoint gives its points.
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (" + CHILD + ", 1, 'w', 'p:1')");
        // Sequence 0 makes the point the first and only member of version 1 of the town.
        db.execSQL("INSERT INTO relation_members (relation_id, relation_version, sequence_id, node_id) VALUES (" + TOWN + ", 1, 0, " + CHILD + ")");
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Names TOWN as the object to show, with "Aville" as its title.
        EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.TOWN, EventDetailReload.Type.REGULAR, "Aville",
                null, null, TOWN, Optional.<Long>absent(), Optional.of(true), true, true));
        GoogleMapFragment map = (GoogleMapFragment) activity.getFragmentManager().findFragmentByTag("0");
        // Polls on both conditions, since the page can be selected before its children have
        // loaded.
        DetailPages.await(() -> map.mApi.getSelectedPage() instanceof TownDetailPage
                && children((TownDetailPage) map.mApi.getSelectedPage()).contains("Town Spring"));

        TownDetailPage page = (TownDetailPage) map.mApi.getSelectedPage();
        assertEquals("Aville", page.mTitle.getText().toString());
        assertTrue(children(page).contains("Town Spring"));
    }
}
