// Stand-in for Google Play Services (appinvite): app invitations. The invitation intent carries
// what was set; there is no invitation screen here, so ids come only from a result intent.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent with no checks on the values given, whereas the library's builder rejects, for
 * example, call-to-action texts of the wrong length.
 */
public final class AppInviteInvitation {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {}

    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK && result != null && result.hasExtra(EXTRA_INVITATION_IDS)) {
            return result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        }
        return new String[0];
    }

    public static final class IntentBuilder {
        private final Intent mIntent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(CharSequence title) {
            mIntent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            mIntent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            mIntent.putExtra("deepLink", deepLink);
            return this;
        }

        public IntentBuilder setCustomImage(Uri imageUri) {
            mIntent.putExtra("customImage", imageUri);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            mIntent.putExtra("callToActionText", callToActionText);
            return this;
        }

        public Intent build() {
            return new Intent(mIntent);
        }
    }
}
