/*
 * A span that links text to a point, track or town by id. On click it checks whether the hosting
 * widget is focusable. If not, and the shared-preference detail edit state is NOT_EDITING, it
 * posts an EventDetailReload on EventBus to open the target's detail. If it is focusable, it looks
 * up the point's name on a background thread and posts an EventCrouton saying "Link to" that name.
 */
package com.taldatra.app.widgets.links;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

public final class LinkClickableSpan extends ClickableSpan {

	/**
	 * Integer codes that choose the link colors in updateDrawState.
	 */
	public static final class BgColor {
		protected BgColor() {
		}

		public static final int LIGHT_BACKGROUND = 1;
		public static final int DARK_BACKGROUND = 2;
	}

	public LinkClickableSpan(long id, FilterableOfferTypeEnum targetType) {
		super();

		mId = id;
		mTargetType = targetType;

		// mBgColor is final and set only here, so every instance draws with the light-background
		// style.
		mBgColor = BgColor.LIGHT_BACKGROUND;
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		// super.updateDrawState is not called, so the default link color and underline are not
		// applied. The light style only sets blue, and the dark style adds yellow with an
		// underline.
		if (mBgColor == BgColor.LIGHT_BACKGROUND) {
			ds.setColor(Color.BLUE);
		} else if (mBgColor == BgColor.DARK_BACKGROUND) {
			ds.setColor(Color.YELLOW);
			ds.setUnderlineText(true);
		}
	}

	@Override
	public final void onClick(View widget) {
		if (widget.isFocusable() == false) {
			// A missing preference defaults to NOT_EDITING, so navigation proceeds unless an edit
			// state has been stored.
			int editState = SP.getDef().getInt(
					"DETAIL_EDIT_STATE", EditState.NOT_EDITING);
			if (EditState.findByValue(editState) == EditState.NOT_EDITING) {
				// Point reloads use the longer EventDetailReload constructor, and target types
				// other than these three do nothing.
				if (mTargetType == FilterableOfferTypeEnum.POINTS) {
					EventBus.getDefault()
							.post(new EventDetailReload(DetailTypeEnum.POINT,
									EventDetailReload.Type.LINK, null, null,
									Optional.<Integer> absent(),
									Optional.<Integer> absent(), null, null, null,
									null, mId, Optional.<Long> absent(),
									Optional.<Boolean> absent()));
				} else if (mTargetType == FilterableOfferTypeEnum.TRACKS) {
					EventBus.getDefault()
							.post(new EventDetailReload(DetailTypeEnum.TRACK,
									EventDetailReload.Type.LINK, null, null,
									null, mId, Optional.<Long> absent(),
									Optional.<Boolean> absent(), true, true));
				} else if (mTargetType == FilterableOfferTypeEnum.TOWNS) {
					EventBus.getDefault()
							.post(new EventDetailReload(DetailTypeEnum.TOWN,
									EventDetailReload.Type.LINK, null, null,
									null, mId, Optional.<Long> absent(),
									Optional.<Boolean> absent(), true, true));
				}
			}
		} else {
			// Show a crouton with the name of the linked point
			new ThreadPoolAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Always queries the points table, whatever mTargetType is. In SQLite a bare
					// column next to MAX() comes from the row with the highest version, so the
					// name is taken from the latest version of the point.
					String sqlString = "SELECT name, MAX(version) FROM points WHERE id="
							+ mId;
					String name = "";

					Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon()
							.appendQueryParameter("rawquery", sqlString)
							.build();
					// try-with-resources closes the cursor, and a null cursor is skipped. The
					// crouton is posted only when a row is found.
					try (Cursor c = MyApplication.getInstance()
							.getContentResolver()
							.query(uri, null, null, null, null)) {
						if (c != null && !c.isClosed() && c.moveToFirst()) {
							name = c.getString(c.getColumnIndexOrThrow("name"));
							EventCrouton e = new EventCrouton("Link to " + name,
									Style.INFO);
							EventBus.getDefault().post(e);
						}
					}
					return null;
				}
			}.executeOnThreadGroup(
					com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
		}
	}

	private final long mId;
	private final FilterableOfferTypeEnum mTargetType;
	private final int mBgColor;
}
