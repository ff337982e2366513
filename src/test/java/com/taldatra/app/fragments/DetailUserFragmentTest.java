package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.SharingLocationOnOff;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.SP;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** J13, J14: my page (fragment 12) shows my name and my check-in; the share-with menu saves whom I share my location with. */
@RunWith(RobolectricTestRunner.class)
public class DetailUserFragmentTest {
    private static final long ME = 5;


    @Test
    public void pageShowsNameAndCrumbsAndShareMenuSavesTheChoice() throws Exception {
        SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 0, 'Alice')");
        db.execSQL("INSERT INTO histories (id, version, user_id, user_version) VALUES (50, 1, " + ME + ", 1)");
        db.execSQL("INSERT INTO crumbs (id, version, late6, lone6, tm) VALUES (60, 1, 47000000, -121000000, " + (System.currentTimeMillis() - 3600000) + ")");
        db.execSQL("INSERT INTO crumbs_map VALUES (50, 1, 0, 60, 1)");
        SP.getDef().edit().putLong("id", ME).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().postSticky(new EventDetailUserReloadUser(ME, "Alice", Optional.<Integer>absent(), Optional.<Integer>absent()));
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("12") != null
                && activity.getFragmentManager().findFragmentByTag("12").getView() != null
                && ((ViewGroup) activity.getFragmentManager().findFragmentByTag("12").getView().findViewById(R.id.detail_user_crumbs)).getChildCount() > 0);
        View page = activity.getFragmentManager().findFragmentByTag("12").getView();
        assertEquals("Alice", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.detail_user_crumbs)).getChildCount());

        page.findViewById(R.id.EditButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuShareWithNobody, 0);
        String sql = "SELECT v FROM tags WHERE target_id=" + ME + " AND k='sharing_location_onoff'";
        DetailPages.await(() -> {
            try (Cursor c = db.rawQuery(sql, null)) {
                return c.moveToFirst();
            }
        });
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(String.valueOf(SharingLocationOnOff.NOBODY.mValue), c.getString(0));
        }
    }
}
