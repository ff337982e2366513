/*
 * Inserts a point through the content resolver and queries it back by id. It then checks the
 * version the provider's database has reached and that the database file lies under the
 * STORAGE_ROOT preference. One test thus covers writing, reading and the database's creation.
 */
package com.taldatra.app.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.taldatra.app.util.SP;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The master database is made on the storage root by its migrations and serves the app's records. */
@RunWith(RobolectricTestRunner.class)
public class MasterProviderTest {

    @Test
    public void pointInsertedThroughTheProviderReadsBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues point = new ContentValues();
        // A negative id, -2, is the key the query below selects by.
        point.put("id", -2L);
        point.put("version", 1L);
        point.put("name", "Spring");
        point.put("late6", 47000000);
        resolver.insert(MasterContract.Points.CONTENT_URI, point);

        // The id is passed as a selection argument, and try-with-resources closes the cursor even
        // when an assertion fails.
        try (Cursor c = resolver.query(MasterContract.Points.CONTENT_URI, new String[]{"name", "late6"}, "id=?",
                new String[]{"-2"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Spring", c.getString(0));
            assertEquals(47000000, c.getInt(1));
        }
        // The local provider instance is reached through a client for the same authority.
        MasterProvider provider = (MasterProvider) resolver
                .acquireContentProviderClient(MasterContract.AUTHORITY).getLocalContentProvider();
        // 36 is the schema version the migrations must reach; a new migration raises it and this
        // number with it.
        assertEquals(36, provider.getDatabase().getVersion());
        // The file name Data.hb is joined to the storage root read from preferences.
        assertTrue(new File(SP.getDef().getString("STORAGE_ROOT", null), "Data.hb").exists());
    }
}
