/*
 * A clickable span in comment-card text that opens a material date picker. The picker is preset to
 * the card's observed date, else its commit time, else today. The chosen date goes to the listener
 * given at construction. The span is drawn in the app's link color with no underline.
 */
package com.taldatra.app.widgets.links;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.lists.CommentsAdapter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public final class DatePickerDialogClickableSpan extends ClickableSpan {

	public DatePickerDialogClickableSpan(
			CommentsAdapter.CommentCursorCard card,
			DatePickerDialog.OnDateSetListener onDateSetListener,
			Activity activity) {
		super();

		mCard = card;
		mOnDateSetListener = onDateSetListener;
		mActivity = activity;
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		// super sets the default link styling first, so the color and underline lines after it
		// override it.
		super.updateDrawState(ds);
		ds.setColor(MyApplication
				.getInstance()
				.getResources()
				.getColor(
						R.color.link_clickspan_color));
		ds.setUnderlineText(false);
	}

	@Override
	public final void onClick(View widget) {

		Calendar now = Calendar.getInstance();
		// Both fields are used as epoch milliseconds, and dateObserved takes precedence when both
		// are set.
		if (mCard.dateObserved != null) {
			now.setTimeInMillis(mCard.dateObserved);
		} else if (mCard.committime != null) {
			now.setTimeInMillis(mCard.committime);
		}

		DatePickerDialog dpd = DatePickerDialog.newInstance(mOnDateSetListener,
				now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		FragmentManager fm = mActivity.getFragmentManager();

		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Any picker already shown under the same tag is removed in the same transaction, so
		// repeated taps leave only one dialog.
		Fragment prev = fm.findFragmentByTag("Datepickerdialog");
		if (prev != null)
			fragmentTransaction.remove(prev);

		dpd.vibrate(false);
		// The current moment becomes the latest selectable date, so future dates cannot be chosen.
		dpd.setMaxDate(Calendar.getInstance());
		dpd.show(fragmentTransaction, "Datepickerdialog");
	}

	private CommentsAdapter.CommentCursorCard mCard;
	private DatePickerDialog.OnDateSetListener mOnDateSetListener;
	private Activity mActivity;

}
