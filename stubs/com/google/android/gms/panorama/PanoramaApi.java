// Stand-in for Google Play Services (panorama): there is no panorama viewer here, so every image
// is answered as "not a panorama": a successful result without a viewer intent.
package com.google.android.gms.panorama;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface PanoramaApi {
    PendingResult<PanoramaResult> loadPanoramaInfo(GoogleApiClient client, Uri uri);

    interface PanoramaResult extends Result {
        /** The intent that opens the panorama viewer; null when the image is not a panorama. */
        Intent getViewerIntent();
    }

    final class StandIn implements PanoramaApi {
        @Override
        public PendingResult<PanoramaResult> loadPanoramaInfo(GoogleApiClient client, Uri uri) {
            return new PendingResult<PanoramaResult>(new PanoramaResult() {
                @Override
                public Status getStatus() {
                    return new Status(CommonStatusCodes.SUCCESS);
                }

                @Override
                public Intent getViewerIntent() {
                    return null;
                }
            });
        }
    }
}
