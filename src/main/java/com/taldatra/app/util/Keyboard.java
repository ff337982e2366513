/*
 * Shows and hides the soft keyboard through InputMethodManager, obtained from the application
 * instance or the given activity. ClosedNotifier wraps an OnKeyboardClosed callback as a Runnable,
 * so the callback can be posted and invoked later.
 */
package com.taldatra.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taldatra.app.activity.MyApplication;

public final class Keyboard {

	public static interface OnKeyboardClosed {
		void onKeyboardClosed();
	}

	public static void open(View view) {
		InputMethodManager manager = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// Passes no flags, and any exception from the input manager is swallowed so callers
			// never see a failure.
			manager.showSoftInput(view, 0);	
		} catch (Exception ignored) {}
	}
	
	public static void close(Activity activity) {
		if (activity != null) {
			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard by the window token of the currently focused view. When
				// nothing has focus, nothing happens.
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	
	public static void close(View view) {
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception ignored) {}
		}
	}

	public static final class ClosedNotifier implements Runnable {

		final Keyboard.OnKeyboardClosed callback;
		
		public ClosedNotifier(Keyboard.OnKeyboardClosed cb) {
			callback = cb;
		}
		
		@Override
		public void run() {
			callback.onKeyboardClosed();
		}
	}
}
