/*
 * Exercises the storage and file helpers under Robolectric. Mounts must pick the app's external
 * files directory as its root, report it writable, and sum the bytes of files under a folder,
 * nested ones included. ExifUtil must read a rotation written into a JPEG's EXIF data and decode a
 * thumbnail at half size. Utils must give the known MD5 of "abc" and the map tile numbers of a
 * point given in E6 degrees.
 */
package com.taldatra.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.androidmapsextensions.impl.MutablePair;
import com.google.common.io.BaseEncoding;
import com.taldatra.app.filesystem.Mounts;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage root the app starts on, the space its files use, a photo's EXIF orientation and thumbnail, hashes and tiles. */
@RunWith(RobolectricTestRunner.class)
public class StorageHelpersTest {

    @Test
    public void storageRootIsTheWritableDefaultMountAndItsFilesAreCounted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String root = Mounts.getRoot();
        // The default mount's path and the external files directory must both equal the root.
        assertEquals(Mounts.getDefaultMount(app).path, root);
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), root);
        assertTrue(Mounts.verifyMountWritable(new File(root)));

        final File photos = new File(root, "test_photos/2017");
        photos.mkdirs();
        Files.write(new File(photos.getParentFile(), "a").toPath(), new byte[3]);
        Files.write(new File(photos, "b").toPath(), new byte[5]);
        // File a holds 3 bytes in test_photos, and b holds 5 bytes in its 2017 subfolder. Counting
        // from test_photos gives 3 + 5 = 8, so subfolders are included.
        assertEquals(8, Mounts.getUsedSpace(photos.getParent()));
    }

    @Test
    public void photoGivesItsExifOrientationAndASubsampledThumbnail() throws Exception {
        final File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes writes the tag into the file, so the orientation below is read from disk.
        exif.saveAttributes();

        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ExifUtil.getExifOrientation(Uri.fromFile(jpeg)));
        final Bitmap thumb = ExifUtil.readSubsampledBitmapFromUri(Uri.fromFile(jpeg));
        // The 800 by 600 bitmap comes back as 400 by 300, half on each side, and the 90-degree tag
        // does not swap width and height.
        assertEquals(400, thumb.getWidth());
        assertEquals(300, thumb.getHeight());
    }

    @Test
    public void md5AndTileNumbers() {
        // The expected hex string is the well-known MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                BaseEncoding.base16().lowerCase().encode(Utils.computeMD5("abc".getBytes(StandardCharsets.US_ASCII))));
        final MutablePair<Integer, Integer> tile = new MutablePair<>(0, 0);
        // The inputs are E6 degrees, 47.6062 and -122.3321, at zoom 12, which has 4096 tiles per
        // side.
        Utils.getTileNumber(47606200, -122332100, 12, tile); // Seattle
        // The expected values match the standard web-map tile formula: x = floor((-122.3321 + 180)
        // / 360 × 4096) = floor(656.1) = 656.
        assertEquals(656, (int) tile.first);
        // y = floor((1 − ln(tan φ + sec φ) / π) / 2 × 4096) for φ = 47.6062°. Since ln(1.0954 +
        // 1.4832) ≈ 0.9472, this gives (1 − 0.3015) / 2 × 4096 ≈ 1430.5, which floors to 1430.
        assertEquals(1430, (int) tile.second);
    }
}
