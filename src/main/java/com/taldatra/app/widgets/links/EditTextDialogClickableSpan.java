/*
 * A clickable span in comment-card text that opens an AlertDialog for editing a display name. The
 * dialog is prefilled with the card's reporter name, and the cursor is placed at the end. Ok hands
 * the field's text to OnTextSetListener. Any dismissal, whether by button, back or an outside
 * touch, closes the soft keyboard for both the field and the activity.
 */
package com.taldatra.app.widgets.links;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.taldatra.app.util.Keyboard;

/**
 * Wraps a String in a ClickableSpan that launches an editText AlertDialog. When
 * the dialog is confirmed, the result string is returned in a listener
 * interface.
 */
public final class EditTextDialogClickableSpan extends ClickableSpan {

	/**
	 * Only reporterName is read from the card.
	 */
	private CommentsAdapter.CommentCursorCard mCard;
	private OnTextSetListener mOnTextSetListener;

	public EditTextDialogClickableSpan(
			CommentsAdapter.CommentCursorCard card,
			OnTextSetListener onTextSetListener, Activity activity) {
		super();

		mCard = card;
		mOnTextSetListener = onTextSetListener;
		mActivity = activity;
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(MyApplication
				.getInstance()
				.getResources()
				.getColor(
						R.color.link_clickspan_color));
		ds.setUnderlineText(false);
	}

	public interface OnTextSetListener {
		public void onTextSet(String value);
	}

	@Override
	public final void onClick(View widget) {

		// A null reporter name gives an empty field rather than the text "null".
		String reporterName = "";
		if (mCard.reporterName != null) {
			reporterName = mCard.reporterName.toString();
		}

		final LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final EditText et = (EditText) layoutInflater.inflate(
				R.layout.edittext_message, null);
		et.setText(reporterName);
		et.setSelection(reporterName.length());
		et.requestFocus();
		// Runs 200 ms later on the field's UI queue, after show() at the end of onClick has put
		// the dialog up.
		et.postDelayed(new Runnable() {
			public final void run() {
				// Simulate a tap at the far end of the text field
				long downTime = SystemClock.uptimeMillis();
				long eventTime = SystemClock.uptimeMillis();

				int metaState = 0;
				// Integer.MAX_VALUE converted to float lies past any real field bounds. Down and
				// up events share one timestamp, so together they form a single instant tap.
				float x = Integer.MAX_VALUE;
				float y = Integer.MAX_VALUE;
				MotionEvent motionEvent = MotionEvent.obtain(downTime,
						eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
				et.dispatchTouchEvent(motionEvent);

				motionEvent = MotionEvent.obtain(downTime, eventTime,
						MotionEvent.ACTION_UP, x, y, metaState);
				et.dispatchTouchEvent(motionEvent);
			}
		}, 200);

		new AlertDialog.Builder(mActivity)
				.setTitle("Pick a Display Name:")
				.setView(et)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The keyboard is not closed here, because the dialog dismisses after the
						// button and the dismiss listener handles it.
						mOnTextSetListener.onTextSet(et.getText().toString());
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Closing here as well is repeated by the dismiss listener that
								// follows, which is harmless.
								Keyboard.close(et);
							}
						})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public final void onDismiss(DialogInterface dialog) {
						// Runs for every way the dialog can close, including Ok, Cancel and back.
						Keyboard.close(et);
						Keyboard.close(mActivity);
					}
				}).show();
	}

	/**
	 * Used for the inflater, the dialog's context and closing the keyboard.
	 */
	private Activity mActivity;
}
