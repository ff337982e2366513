/*
 * Shows a snackbar over the activity's content view after cancelling all Croutons, so the two
 * kinds of message never overlap; the latest snackbar stays in mSnackbar.
 */
package com.taldatra.app.fragments.handlers;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public final class SnackbarHandler {
	private Activity mActivity;
	public Snackbar mSnackbar = null;

	public SnackbarHandler(Activity activity) {
		mActivity = activity;
	}

	public final void showSnackBar(final CharSequence txt) {	
		Crouton.cancelAllCroutons();
		// A duration of 0 is the value of Snackbar.LENGTH_LONG.
		mSnackbar = 
				Snackbar.make(mActivity.findViewById(android.R.id.content), txt, 0/*Snackbar.LENGTH_LONG*/)
				.setAction("UNDO", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
				
					}
				}).setCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						super.onDismissed(snackbar, event);						
					}
				});
			
				
			mSnackbar.show();
	}
}
