/*
 * Builds the nav drawer's header row from the default shared preferences: the display name, the
 * profile picture, and either a mileage string or stored coordinates with the age of the last
 * location. A preference listener marks the picture stale when "id" or "image" change and
 * refreshes the shared distance unit, and the next getView call redraws from those values.
 * Clicking the header posts a sticky event for the user's own details. Once initial sync is
 * complete, a one-time tool-tip is added to the header after a one-second delay.
 */
package com.taldatra.app.adapters.navdrawer;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Events.EventDetailUserReloadUser;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.format.MileageFormatter;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.util.pictures.ProfilePictures;

import org.greenrobot.eventbus.EventBus;

public final class NavDrawerHeaderItem implements NavDrawerItem {
	/**
	 * Set by the preference listener and cleared by getView, so the picture is decoded again only
	 * once per change instead of on every redraw.
	 */
	boolean reloadProfileImage = false;
	/**
	 * Static, so every header shares one unit, re-read whenever "SELECTED_DISTANCE" changes.
	 */
	static DistanceUnits sDistanceUnits;

	public NavDrawerHeaderItem() {
		SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);
		sDistanceUnits = DistanceUnits.findByValue(SP.getDef().getInt(
				"SELECTED_DISTANCE",
				Constants.DEFAULT_DISTANCE.intValue()));
	}

	/**
	 * Only records what changed; the redraw for "id" and "image" comes from the adapter's own
	 * listener on the same keys calling notifyDataSetChanged, which runs getView again.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public final void onSharedPreferenceChanged(SharedPreferences sp,
				String key) {
			if (key.equals("id")) {
				reloadProfileImage = true;
			}
			if (key.equals("image")) {
				reloadProfileImage = true;
			}
			if (key.equals("SELECTED_DISTANCE")) {
				sDistanceUnits = DistanceUnits.findByValue(SP.getDef().getInt(
						"SELECTED_DISTANCE",
						Constants.DEFAULT_DISTANCE.intValue()));
			}
		}
	};

	@Override
	public final int getViewType() {
		// HEADER_ITEM is 2, so this returns 1; ListView needs types from 0 to getViewTypeCount() -
		// 1, which is 0 to 1 here.
		return NavDrawerListAdapter.RowType.HEADER_ITEM - 1;
	}

	private static void doReloadProfileImage(View vList) {
		ImageView iv = (ImageView) vList.findViewById(R.id.nav_header_image);
		// Uses the stored own id, or -1 when "id" is unset.
		Bitmap b = ProfilePictures.getInstance().getCircleCenterCrop(
				SP.getDef().getLong("id", -1), ProfilePictures.Size.FULL);
		iv.setImageDrawable(new BitmapDrawable(MyApplication.getInstance()
				.getResources(), b));
	}

	// Header row showing the user's own name, photo and last location
	@Override
	public final View getView(LayoutInflater mInflater, View vList) {
		// A recycled header already shows a picture, so only a fresh inflate loads one here; later
		// calls reload it only when the flag is set.
		if (vList == null) {
			vList = mInflater.inflate(R.layout.nav_drawer_header, null);
			doReloadProfileImage(vList);
		}

		if (reloadProfileImage) {
			reloadProfileImage = false;
			doReloadProfileImage(vList);
		}

		TextView tv_nav_header_text1, tv_nav_header_text1_2, tv_nav_header_text2;
		tv_nav_header_text1 = (TextView) vList.findViewById(R.id.tv_nav_header_text1);
		tv_nav_header_text1_2 = (TextView) vList.findViewById(R.id.tv_nav_header_text1_2);
		tv_nav_header_text2 = (TextView) vList.findViewById(R.id.tv_nav_header_text2);

		tv_nav_header_text1.setText(SP.getDef().getString("displayname", "Me"));
		String pretty_ago = Strings.prettyMsecAge(System.currentTimeMillis()
				- SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0), 5, "never");
		// Mileage text wins over raw coordinates; coordinates are used only when both latitude and
		// longitude keys exist, otherwise the row says the location is unknown and the age line is
		// removed from layout.
		if (SP.getDef().contains("LAST_ME_MILEAGE_MILESE5_MAIN")) {
			tv_nav_header_text1_2.setText(MileageFormatter.getInstance().meToString());
			tv_nav_header_text2.setText(pretty_ago);
			tv_nav_header_text2.setVisibility(View.VISIBLE);
		} else if (SP.getDef().contains("LAST_ME_LOCATION_LATE6")
				&& SP.getDef().contains("LAST_ME_LOCATION_LONE6")) {
			int late6 = SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0);
			int lone6 = SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0);
			String loc = Coordinates.convertLatLngToString(late6, lone6);
			tv_nav_header_text1_2.setText(loc);
			tv_nav_header_text2.setText(pretty_ago);
			tv_nav_header_text2.setVisibility(View.VISIBLE);
		} else {
			tv_nav_header_text1_2.setText("Last location: Unknown");
			tv_nav_header_text2.setText("");
			tv_nav_header_text2.setVisibility(View.GONE);
		}

		// Clicking the header hides the tool-tip and opens the user's own details:
		final View itemView = vList;
		vList.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// mToolTipView is non-null only after the delayed runnable has inflated the
				// tool-tip, so before that a click just posts the event.
				if (mToolTipView != null) {
					View toolTip_container = mToolTipView
							.findViewById(R.id.toolTip_container);

					if (toolTip_container != null) {
						toolTip_container.setVisibility(View.GONE);
					}
				}

				// Sticky, so EventBus keeps the latest one for subscribers that register later; it
				// carries the own id (-1 if unset) and the display name.
				EventBus.getDefault()
						.postSticky(
								new EventDetailUserReloadUser(SP.getDef().getLong(
										"id", -1), SP.getDef().getString("displayname",
										"Me"), Optional.<Integer> absent(),
										Optional.<Integer> absent()));
			}
		});

		// Show the tool-tip only once, after the initial sync has completed:
		InitialSyncState initial_sync_state = InitialSyncState.findByValue(SP
				.getDef().getInt("INITIAL_SYNC_STATE",
						InitialSyncState.NOT_STARTED));
		if (initial_sync_state == InitialSyncState.COMPLETE
				&& !SP.getDef().getBoolean("TOOLTIP_2_SEEN", false)
				&& (mToolTipView == null)) {
			MainActivity.sUiHandler.postDelayed(new Runnable() {
				public void run() {
					// getView can run several times within the one-second delay and each call may
					// post a runnable, so only the first to run inflates.
					if (mToolTipView != null) {
						return;
					}
					// With attachToRoot true, inflate returns the root, so mToolTipView becomes
					// the header view itself with the tool-tip layout added as its child.
					mToolTipView = LayoutInflater
							.from(MyApplication.getInstance()).inflate(
									R.layout.nav_drawer_tooltip, (ViewGroup) itemView,
									true);
					// Marked seen as soon as it appears, not on dismissal, so it is not shown
					// again on later launches even if never tapped.
					SP.getDef().edit().putBoolean("TOOLTIP_2_SEEN", true)
							.apply();

					final View toolTip_container = itemView
							.findViewById(R.id.toolTip_container);
					Button btn_dismiss_toolTip = (Button) mToolTipView
							.findViewById(R.id.btn_dismiss_toolTip);
					btn_dismiss_toolTip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toolTip_container
									.animate()
									.alpha(0.0f)
									.setDuration(250L)
									.setListener(new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animation) {
										}

										@Override
										public void onAnimationRepeat(Animator animation) {
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											toolTip_container.setVisibility(View.GONE);
										}

										@Override
										public void onAnimationCancel(Animator animation) {
										}
									}).start();
						}
					});

					// Fade the tool-tip in:
					toolTip_container.setAlpha(0.0f);
					toolTip_container.animate().alpha(1.0f).setDuration(1000L).start();

					// Catch-all, any click on tool-tip window dismisses it:
					toolTip_container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toolTip_container
									.animate()
									.alpha(0.0f)
									.setDuration(250L)
									.setListener(new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animation) {
										}

										@Override
										public void onAnimationRepeat(Animator animation) {
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											toolTip_container.setVisibility(View.GONE);
										}

										@Override
										public void onAnimationCancel(Animator animation) {
										}
									}).start();
						}
					});
				}
			}, 1000L);
		}

		return vList;
	}

	/**
	 * Once set it stays non-null, which keeps this item from scheduling the tool-tip again.
	 */
	View mToolTipView = null;
}
