/*
 * Inserts two points, Spring and Saddle, with tags and mappings to trail 3, selects that trail,
 * opens the map search, types a prefix and waits for the suggestion list to show before reading
 * its adapter.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map's search lists the point whose name holds the typed query. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentSearchTest {


    @Test
    public void typedQueryListsMatchingPoint() throws Exception {
        SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        // Saddle does not contain the typed text, so it shows that the search filters; only Spring
        // should be listed.
        db.execSQL("INSERT INTO points (id, version, name, late6, lone6, eleme2) VALUES (11, 1, 'Spring', 47000000, -121000000, 0),"
                + " (12, 1, 'Saddle', 47100000, -121100000, 0)");
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (11, 1, 'w', 'p:1'), (12, 1, 'n', 'x:1')");
        db.execSQL("INSERT INTO selector_map VALUES (11, 1, 3), (12, 1, 3)");
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the map search; the map fragment is then found under tag 0.
        activity.onClickSearchMap(null);
        GoogleMapFragment map = (GoogleMapFragment) activity.getFragmentManager().findFragmentByTag("0");
        map.mSearchView.mSearchSrcTextView.setText("Spri");
        // The suggestions are filled after typing, so the test waits until the list becomes
        // visible.
        DetailPages.await(() -> map.mSearchView.mSuggestionsListView.getVisibility() == View.VISIBLE);

        ListAdapter suggestions = map.mSearchView.getAdapter();
        assertEquals(1, suggestions.getCount());
        // A null convert view makes the adapter build a fresh row for position 0.
        View row = suggestions.getView(0, null, map.mSearchView.mSuggestionsListView);
        assertTrue(((TextView) row.findViewById(R.id.text1)).getText().toString().contains("Spring"));
    }
}
