/*
 * Loads a small preview bitmap and the rotation of an image behind a content Uri, reading through
 * the application's ContentResolver. readSubsampledBitmapFromUri opens the stream twice. The first
 * pass reads only the image bounds, which calculateInSampleSize turns into a power-of-two
 * reduction factor, and the second pass decodes the reduced bitmap. getExifOrientation reads the
 * EXIF orientation tag and, when it is missing, converts the media store's degree column into EXIF
 * codes.
 */
package com.taldatra.app.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.ExifInterface;

import com.taldatra.app.activity.MyApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Reads sub-sampled bitmaps and EXIF orientation from content Uris.
 */
public final class ExifUtil {

	public static Bitmap readSubsampledBitmapFromUri(Uri imageUri) throws IOException {
	    Bitmap thumb = null;
	    Options options = new BitmapFactory.Options();
	
	    InputStream istr = MyApplication.getInstance().getContentResolver().openInputStream(imageUri);
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
	    // allocating pixels. This consumes the stream, so it is reopened before the real decode.
	    BitmapFactory.decodeStream(istr, null, options);
	    if (istr != null) {
	        istr.close();
	    }
	    options.inSampleSize = calculateInSampleSize(options);
	    options.inJustDecodeBounds = false;
	
	    istr = MyApplication.getInstance().getContentResolver().openInputStream(imageUri);
	    thumb = BitmapFactory.decodeStream(istr, null, options);
	    if (istr != null) {
	        istr.close();
	    }
	    return thumb;
	}


	/**
	 * Targets 160 px in each direction. For a 1000x800 image the halves are 500x400, which doubles
	 * the factor to 2. At 2 the halves are 250 and 200, still at least 160, so it doubles to 4. At
	 * 4 they are 125 and 100, below 160, so the loop stops and a 250x200 bitmap is decoded.
	 */
	private static int calculateInSampleSize(Options options) {
	    int reqHeight = 160;
	    int reqWidth = 160;
		// Raw height and width of image
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Images no larger than 160 in either dimension keep a factor of 1. The same happens when
	    // one side exceeds 160 but its half does not.
	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}	
	

	
	public static int getExifOrientation(Uri source) throws IOException, IllegalArgumentException  {
        InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(source);
        // ExifInterface parses the tags directly from the opened content stream.
        ExifInterface exif = new ExifInterface(in);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        if (orientation == 0) {
        	// no EXIF orientation; fall back to the content resolver's orientation column
	    	String [] CONTENT_ORIENTATION = new String[] {
	    		MediaStore.Images.ImageColumns.ORIENTATION
	    	};
	    	Cursor cursor = MyApplication.getInstance().getContentResolver().query(source, CONTENT_ORIENTATION, null, null, null);
	    	if (cursor != null) {
	    		try {
	    			if (cursor.moveToFirst()) {
	    				orientation = cursor.getInt(0);
	    				// Converts media store degrees into EXIF orientation codes: 90 becomes 6,
	    				// 180 becomes 3 and 270 becomes 8. Any other value, including 0, becomes
	    				// 0.
	    				switch (orientation) {
							case 90:  orientation = 6; break;
							case 180: orientation = 3; break;
							case 270: orientation = 8; break;
							default:  orientation = 0; break;
	    				}
	    			}
	    		} finally {
					cursor.close();
				}
	    	}
        }
        // The stream opened for the EXIF read is closed only after the cursor fallback has run.
        if (in != null) {
        	in.close();
        }
        return orientation;
    }
}
