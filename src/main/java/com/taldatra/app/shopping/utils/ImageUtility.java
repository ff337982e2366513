/*
 * Loads a remote image into an ImageView after rewriting its URL so the server returns a size
 * variant that matches the space available. The larger of the requested width and height picks a
 * named suffix. That suffix is inserted into the file name in the URL path, and then the image is
 * scaled to fit the view.
 */
package com.taldatra.app.shopping.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.URI;

public final class ImageUtility {
    private static final String LOG_TAG = ImageUtility.class.getSimpleName();

    /**
     * Any exception while parsing or rebuilding the URL is swallowed, so a null input and an
     * unparsable URL both yield null.
     */
    private static String getSizedImageUrl(String featuredImageUrl, int imageTargetWidthPx, int imageTargetHeightPx) {
        String sizedImageUrl = null;

        if (featuredImageUrl != null) {
            try {
                String path = new URI(featuredImageUrl).getPath();

                String sizeSuffix = null;
                // Only the larger side counts. For example, 300 by 200 gives 300, which falls in
                // the 241..480 band and selects "_large". Anything over 1024 selects the biggest
                // suffix.
                int maxRelevantDimension = Math.max(imageTargetWidthPx, imageTargetHeightPx);

                // The size suffix is chosen by the larger of the two target dimensions.
                if (maxRelevantDimension <= 16) {
                    sizeSuffix = "_pico";
                } else if (maxRelevantDimension <= 32) {
                    sizeSuffix = "_icon";
                } else if (maxRelevantDimension <= 50) {
                    sizeSuffix = "_thumb";
                } else if (maxRelevantDimension <= 100) {
                    sizeSuffix = "_small";
                } else if (maxRelevantDimension <= 160) {
                    sizeSuffix = "_compact";
                } else if (maxRelevantDimension <= 240) {
                    sizeSuffix = "_medium";
                } else if (maxRelevantDimension <= 480) {
                    sizeSuffix = "_large";
                } else if (maxRelevantDimension <= 600) {
                    sizeSuffix = "_grande";
                } else if (maxRelevantDimension <= 1024) {
                    sizeSuffix = "_1024x1024";
                } else {
                    sizeSuffix = "_2048x2048";
                }

                // Insert the suffix before the file extension, or append it if there is none.
                int extensionSeparatorPos = path.lastIndexOf('.');
                // For example, "/img/shoe.jpg" becomes "/img/shoe_large.jpg", while "/img/shoe"
                // becomes "/img/shoe_large".
                if (-1 == extensionSeparatorPos) {
                    path = path + sizeSuffix;
                } else {
                    path = path.substring(0, extensionSeparatorPos) + sizeSuffix + path.substring(extensionSeparatorPos);
                }
                // Only the path is replaced; the scheme, host and query of the original URL are
                // kept.
                sizedImageUrl = Uri.parse(featuredImageUrl).buildUpon().path(path).toString();
            } catch (Exception ignored) {
            }
        }
        return sizedImageUrl;
    }

    public static void loadRemoteImageIntoViewWithoutSize(Picasso imageLoader, String imageSrc,
                                                                   ImageView imageView, int parentWidth,
                                                                   int parentHeight, Callback callback) {
        // The parent size only selects the URL variant. fit waits for the view's measured size,
        // and centerInside scales the image to lie wholly inside it. The URL handed to load is
        // null when the source is null or cannot be parsed.
        RequestCreator creator = imageLoader.load(getSizedImageUrl(imageSrc, parentWidth, parentHeight));
        creator.fit();
        creator.centerInside().into(imageView, callback);
    }

    private ImageUtility() {
    }
}
