package com.taldatra.app.util;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.util.Events.EventCrouton;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

public final class CroutonUtil {
	private static EventCrouton mThrottledEventShown = null;
	private static long mLastThrottledEventShownTime;

	/**
	 * Show a crouton on the activity.
	 *
	 * @param activity The activity
	 * @param event    The crouton event to show
	 */
	public static void showCrouton(Activity activity, EventCrouton event) {
		// Alerts are reported to Analytics as non-fatal exceptions before throttling, so even an
		// alert dropped below is still reported.
		if(event.mStyle == Style.ALERT) {
			MyApplication.getInstance().getDefaultTracker().send(
					new HitBuilders.ExceptionBuilder()
							.setDescription(event.mText + (event.mException != null ? event.mException.toString() : ""))
							.setFatal(false).build());
		}
		if(event.mException != null) {
			event.mException.printStackTrace();
		}

		// Only events with mThrottled set read or update the stored last event. Other events are
		// always shown.
		if(event.mThrottled) {

			// Some events should not be shown too often to the user, so the text
			// and time of the last throttled event are kept and an event with the
			// same text received within the interval is dropped.
			long now = System.currentTimeMillis();
			if(mThrottledEventShown != null) {
				boolean areSameEvent = mThrottledEventShown == null ? false : event.mText.equals(mThrottledEventShown.mText);
				// Events are compared by text alone; style and duration are ignored.
				if(areSameEvent) {
					long timeDiff = now - mLastThrottledEventShownTime;
					// 3000 * 1000 = 3,000,000 ms, which is 50 minutes.
					if(timeDiff < 3000 * 1000) {
						// Same text as the last shown event within 3000k millis, so don't show it
						return;
					} else {
						mThrottledEventShown = event;
						mLastThrottledEventShownTime = now;
					}
				} else {
					mThrottledEventShown = event;
					mLastThrottledEventShownTime = now;
				}
			} else {
				mThrottledEventShown = event;
				mLastThrottledEventShownTime = now;
			}
		}

		// These defaults equal the ALERT look, so any style not matched below is shown as a
		// warning.
		int backgroundColorResId = R.color.card_warning;
		int iconDrawableResId = R.drawable.ic_warning_white_24dp;
		int textColorResId = R.color.white;
		if(event.mStyle == Style.INFO) {
			backgroundColorResId = R.color.card_info_background;
			iconDrawableResId = R.drawable.ic_info_outline_white_24dp;
			textColorResId = R.color.black;
		} else if(event.mStyle == Style.CONFIRM) {
			backgroundColorResId = R.color.card_good_background;
			iconDrawableResId = R.drawable.ic_check_white_24dp;
			textColorResId = R.color.black;
		} else if(event.mStyle == Style.ALERT) {
			backgroundColorResId = R.color.card_warning;
			iconDrawableResId = R.drawable.ic_warning_white_24dp;
			textColorResId = R.color.white;
		}
		View customView = ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.crouton_custom_view, null);

		// Find the card and set bg
		CardView croutonCard = (CardView) customView.findViewById(R.id.crouton_card);
		croutonCard.setCardBackgroundColor(activity.getResources().getColor(backgroundColorResId));
		// Set up the icon
		ImageView image = (ImageView) customView.findViewById(R.id.crouton_image);
		image.setImageResource(iconDrawableResId);
		// Set up text
		TextView text = (TextView) customView.findViewById(R.id.crouton_text);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(event.mText);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(textColorResId)), 0, event.mText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannableStringBuilder);

		// Select the parent view the crouton is attached to
		int layoutParentContainer = R.id.map_wrapper;

		// Fragment 0 uses the hidden wrapper. Otherwise later matches override earlier ones:
		// bottom_sheet, then l_root, then map_button_wrapper, then map_wrapper.
		int activeFragment = SP.getDef().getInt("ACTIVE_FRAGMENT", 0);

		SP.getDef().getInt("BOTTOM_SHEET_STATE", 6);

		if(activeFragment == 0) {
			layoutParentContainer = R.id.main_hidden_crouton_wrapper;
		} else {
			if(activity.findViewById(R.id.map_button_wrapper) != null) {
				layoutParentContainer = R.id.map_button_wrapper;
			}
			if(activity.findViewById(R.id.l_root) != null) {
				layoutParentContainer = R.id.l_root;
			}
			// The fragment is looked up by its number written as a tag string.
			if(activity.getFragmentManager().findFragmentByTag(String.valueOf(activeFragment)) != null
					&& activity.findViewById(R.id.bottom_sheet) != null) {
				layoutParentContainer = R.id.bottom_sheet;
			}
		}

		// Cancel all Croutons currently displayed
		Crouton.cancelAllCroutons();
		// Cancelling first leaves at most one crouton on screen.
		Crouton crouton = Crouton.make(activity, customView, (ViewGroup) activity.findViewById(layoutParentContainer));
		// An explicit duration wins; otherwise the shared all_croutons_duration resource is used.
		if(event.mDurationMsec.isPresent()) {
			crouton.setConfiguration(new Configuration.Builder().setDuration(event.mDurationMsec.get()).build());
		} else {
			crouton.setConfiguration(new Configuration.Builder().setDuration(activity.getResources().getInteger(R.integer.all_croutons_duration)).build());
		}
		crouton.show();
		// Make sure the sticky event is removed
		EventBus.getDefault().removeStickyEvent(event);
	}

}
