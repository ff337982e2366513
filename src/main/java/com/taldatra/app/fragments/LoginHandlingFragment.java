/*
 * Contract for a login host: activity access, launching for a result, and a success hook.
 */
package com.taldatra.app.fragments;

import android.app.Activity;
import android.content.Intent;

public interface LoginHandlingFragment {

    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);

    void onSuccess();

}
