package com.taldatra.app.fragments;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.widgets.treecards.junctions.PdfBitmapRenderer;
import com.taldatra.hamp.type.IdVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo picked from the point page's camera button becomes a dirty resource of the point, with a 160 px thumbnail and its EXIF orientation, its original copied to resources/ (a PDF takes the same path, but the page then previews it with PdfRenderer, which this host lacks). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerFragmentTest {

    @Test
    public void addPhotoToPoint() throws Exception {
        DetailPages.signIn();
        DetailPages.insertPoint(42, "Cold Spring", "water");
        MainActivity activity = DetailPages.start();
        GoogleMapFragment map = DetailPages.map(activity);
        DetailPages.open(map, 42, DetailTypeEnum.POINT);
        File jpg = new File(activity.getExternalFilesDir(null), "spring.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        pick(map, jpg);
        assertEquals(1, count("SELECT COUNT(*) FROM resource_map WHERE target_id=42 AND target_version=(SELECT MAX(version) FROM points WHERE id=42 AND dirty=1)"));
        assertEquals(1, count("SELECT COUNT(*) FROM tags t JOIN resources r ON t.target_id=r.id WHERE r.mime='image/jpeg' AND t.k='exif:orientation'"));
        try (Cursor c = DetailPages.db().rawQuery("SELECT id, data_version, mime FROM resources ORDER BY mime", null)) {
            c.moveToFirst();
            assertArrayEquals(Files.readAllBytes(jpg.toPath()), copy(c));
            byte[] preview = Files.readAllBytes(ResourceWrapper.getFile(false, new IdVersion().setId(c.getLong(0)).setVersion(c.getLong(1)), c.getString(2)).toPath());
            assertEquals(160, BitmapFactory.decodeByteArray(preview, 0, preview.length).getWidth());
        }
    }

    /** A PDF preview view that the pager reuses for another PDF no longer waits for the first one's page. */
    @Test
    public void reusedPdfPreviewLeavesTheEarlierRender() {
        ImageView preview = new ImageView(MyApplication.getInstance());
        long id = System.nanoTime(); // PDFs that no earlier run of the process rendered
        IdVersion first = new IdVersion().setId(id).setVersion(1);
        PdfBitmapRenderer.getInstance().loadPdf(preview, first, PdfBitmapRenderer.LOAD_ON_THREAD.WORKER);
        PdfBitmapRenderer.getInstance().loadPdf(preview, new IdVersion().setId(id + 1).setVersion(1), PdfBitmapRenderer.LOAD_ON_THREAD.WORKER);
        assertFalse(PdfBitmapRenderer.sPdfLoaders.get(first).mImageViewSet.contains(preview));
    }

    /** The camera button, then the file the chooser returns; the app's "Photo Added." shows once its copy is written. */
    private static void pick(GoogleMapFragment map, File file) throws Exception {
        String mime = "image/jpeg";
        map.getView().findViewById(R.id.fab_add_photo).performClick();
        map.onActivityResult(12345, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> MainActivity.getSnackbarHandler().mSnackbar != null);
        assertEquals(1, count("SELECT COUNT(*) FROM resources WHERE dirty=1 AND mime='" + mime + "'"));
    }

    private static byte[] copy(Cursor c) throws Exception {
        return Files.readAllBytes(ResourceWrapper.getFile(true, new IdVersion().setId(c.getLong(0)).setVersion(c.getLong(1)), c.getString(2)).toPath());
    }
}
