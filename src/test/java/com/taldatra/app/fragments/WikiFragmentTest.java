/*
 * Seeds selector 3 with a wiki resource, opens fragment 6 through the EventBus and checks the page
 * as HTML and as read-only. It then turns editing on through the activity's action handlers,
 * appends text and saves, which must write version 2 as a dirty row. Next it picks version 1 again
 * from the versions popup. The second test feeds a finished load to a fragment that has no view,
 * calling onLoadFinishedAfterDrawerClose directly.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.loaders.FullSelectorDetail;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.hamp.type.Selector;
import com.onegravity.rteditor.api.format.RTFormat;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trail wiki (fragment 6) shows the trail's wiki page; edited and saved, it becomes the selector's new version, listed with the old one, which can be shown again. */
@RunWith(RobolectricTestRunner.class)
public class WikiFragmentTest {

    @Test
    public void wikiShowsThePageAndSavesAnEditAsANewVersion() throws Exception {
        DetailPages.signIn();
        DetailPages.db().execSQL("INSERT INTO selectors (id, version, changeset_id, shortname, longname) VALUES (3, 1, 1, 'PCT', 'Pacific Crest Trail')");
        DetailPages.db().execSQL("INSERT INTO resources (id, version, changeset_id, owner_id, mime, sizebytes, data, data_version) VALUES (500, 1, 1, 5, 'taldatra/selector_wiki', 18, CAST('Water at mile three' AS BLOB), 1)");
        // Ties wiki resource 500 to version 1 of selector 3.
        DetailPages.db().execSQL("INSERT INTO resource_map (target_id, target_version, resource_id, resource_version) VALUES (3, 1, 500, 1)");
        // The changeset and user rows back the changeset_id 1 that the selector and resource name.
        DetailPages.db().execSQL("INSERT INTO changesets (id, user_id, createtime, committime) VALUES (1, 5, 1000, 2000)");
        DetailPages.db().execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (5, 1, 1, 'Alice')");

        MainActivity activity = DetailPages.start();
        // Type REGULAR and the number 6, with the three optional arguments left absent.
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 6,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        // wiki() gives null until the fragment is added, and the editor is set later still, so all
        // three conditions are polled in this order.
        DetailPages.await(() -> wiki(activity) != null && wiki(activity).mRTEditText != null
                && wiki(activity).mRTEditText.getText().toString().contains("mile three"));
        WikiFragment wiki = wiki(activity);
        assertEquals("<p dir=\"ltr\">Water at mile three</p>", wiki.mRTEditText.getText(RTFormat.HTML).trim());
        // The page is read-only until edit mode is turned on.
        assertFalse(wiki.mRTEditText.isFocusable());

        activity.onClickActionEditWiki(null);
        DetailPages.await(() -> wiki.mRTEditText.isFocusable());
        assertTrue(wiki.mRTEditText.isFocusable());
        // Appends in place to the editor's own Editable, so the save reads the changed text.
        wiki.mRTEditText.getText().append(", and at mile nine");
        activity.onClickActionSaveWiki(null);
        // Two rows in the versions cursor means the old version and the saved one.
        DetailPages.await(() -> wiki.getVersionsCursor().getCount() == 2);
        // count() reads the first column, so this checks that the new version's dirty value is 1.
        assertEquals(1, DetailPages.count("SELECT dirty FROM selectors WHERE id=3 AND version=2"));
        // The join matches both resource id and version, and only the mapping to version 2 must
        // carry the added text.
        assertEquals(1, DetailPages.count("SELECT COUNT(*) FROM resource_map m JOIN resources r ON (r.id=m.resource_id AND r.version=m.resource_version)"
                + " WHERE m.target_id=3 AND m.target_version=2 AND CAST(r.data AS TEXT) LIKE '%at mile nine%'"));
        assertFalse(wiki.mRTEditText.isFocusable());

        activity.onClickActionVersions(null);
        ListView versions = wiki.getVersionsHandler().mListPopupWindowVersions.getListView();
        assertEquals(2, versions.getAdapter().getCount());
        // Row 1 of the popup, which the wait below confirms is version 1.
        versions.getAdapter().getView(1, null, versions).performClick();
        DetailPages.await(() -> wiki.getTargetVersion() == 1);
        assertEquals("Water at mile three", wiki.mRTEditText.getText().toString().trim());
    }

    /** A load that ends before the wiki has its view is kept, its versions still readable (the loader delivers it again). */
    @Test
    public void loadBeforeTheViewKeepsItsVersionsOpen() {
        WikiFragment wiki = new WikiFragment();
        Selector trail = new Selector();
        trail.id = 3;
        // A null loader and an empty versions cursor with only id and version columns.
        wiki.onLoadFinishedAfterDrawerClose(null, new FullSelectorDetail(trail, new MatrixCursor(new String[] {"id", "version"})));
        assertFalse(wiki.getVersionsCursor().isClosed());
    }

    private static WikiFragment wiki(MainActivity activity) {
        // Looked up by the tag "6", the same number the test posts to show the fragment.
        return (WikiFragment) activity.getFragmentManager().findFragmentByTag("6");
    }
}
