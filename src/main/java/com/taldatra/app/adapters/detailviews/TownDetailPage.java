/*
 * Shows and edits one town on a page of the bottom-sheet pager. setUI fills in the title,
 * rich-text description, coordinates, elevation, the town's points grouped by attribute and the
 * presets from a loaded FullTownDetail. setUIFromTransition can clear the page or prefill
 * coordinates before loading. getSaveTargetTask works the other way: it builds a relation from the
 * fields, validates it, and either returns a SaveTownTask or posts a crouton and returns null.
 * Coordinates appear in a text view and an edit field that the edit mode swaps between, and the
 * edit field's tag holds the last position that was set.
 */
package com.taldatra.app.adapters.detailviews;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetData;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.OptionalKnownDetailData;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.asynctasks.SaveTargetTask;
import com.taldatra.app.asynctasks.SaveTownTask;
import com.taldatra.app.asynctasks.SaveTownTaskInput;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.loaders.BaseFullDetail;
import com.taldatra.app.loaders.FullTownDetail;
import com.taldatra.app.mileagecalc.LatLngE6;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventRefreshVersionsPopup;
import com.taldatra.app.util.Exceptions.CoordinateFormatException;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Validator;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Relation;
import com.taldatra.hamp.type.Tag;
import com.onegravity.rteditor.api.format.RTFormat;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/** The page of a town: a relation tagged type=town, whose name, description and position are tags, and its points */
public final class TownDetailPage extends MyBottomSheetPageBase {

	/**
	 * Shown only while editing. Its R.id.TAG_MAP_COORDINATES tag holds the LatLngE6 last set,
	 * which getSaveTargetTask compares against the text.
	 */
	private EditText mEditCoordinates;
	private TextView mTvCoordinates;
	/**
	 * Rebuilt on each setUI and emptied while loading.
	 */
	private LinearLayout mTownContents;

	public TownDetailPage(LayoutInflater inflater, BottomSheetViewPagerWithLoading viewPager, int pageHash) {
		super(inflater, viewPager, pageHash);
	}

	@Override
	public int layoutRes() {
		return R.layout.page_base_town;
	}

	@Override
	public int getNameMaxLength() {
		// A trimmed name of 28 characters fails the save check with LEN_TOO_LONG.
		return 27;
	}

	/**
	 * Records which field failed, so the catch in getSaveTargetTask can pick a message by error
	 * code and field.
	 */
	private static HAMPUserException userError(HAMPErrorCode errorCode, String parameter) {
		HAMPUserException e = new HAMPUserException(errorCode);
		e.parameter = parameter;
		return e;
	}

	@Override
	public SaveTargetTask getSaveTargetTask() {
		try {
			// The loaded town, or null on a page that has nothing loaded.
			final Relation olderTown = mBaseFullDetail != null ? ((FullTownDetail) mBaseFullDetail).mTown : null;
			// Edits a deep copy so that the loaded relation stays unchanged for the no-change
			// comparison further down.
			final Relation town = olderTown != null ? olderTown.deepCopy() : new Relation();
			// A new relation may have no tag set yet.
			if (!town.isSetTags()) town.tags = new HashSet<Tag>();
			TagUtils.overwriteTag(town.tags, "type", "town");
			final String name = mTitle.getText().toString().trim();
			final String description = mRTEditText.getText(RTFormat.HTML);
			TagUtils.overwriteTag(town.tags, "name", name);
			TagUtils.overwriteTag(town.tags, "description", description);

			// the position is parsed again when its text was edited or the town is new
			final String stringCoords = mEditCoordinates.getText().toString();
			// Without a parse, the late6 and lone6 tags copied from the loaded town stay as they
			// are.
			final LatLngE6 tagCoords = (LatLngE6) mEditCoordinates.getTag(R.id.TAG_MAP_COORDINATES);
			// Coordinates are parsed for a new town (id 0), when no position was ever set, or when
			// the text differs from the string of the stored position.
			final boolean coordsChanged = town.id == 0 || tagCoords == null
					|| !Coordinates.convertLatLngToString(tagCoords).equals(stringCoords);
			if (coordsChanged) {
				// Empty text on that path fails with DATA_REQUIRED for Town.late6, which leads to
				// the coordinates message.
				if (TextUtils.isEmpty(stringCoords)) throw userError(HAMPErrorCode.DATA_REQUIRED, "Town.late6");
				// A parse error is caught at the end and its own message is posted.
				final LatLng ll = Coordinates.convertStringToLatLng(stringCoords);
				// Degrees are multiplied by 1E06 and truncated toward zero: -0.1234567 gives
				// -123456.
				TagUtils.overwriteTag(town.tags, "late6", String.valueOf((int) (ll.latitude * 1E06)));
				TagUtils.overwriteTag(town.tags, "lone6", String.valueOf((int) (ll.longitude * 1E06)));
			}
			// Preset tags are written before validation, so validateTags checks them too.
			if (mPresetView != null) mPresetView.saveContents(town.tags);

			// The name checks run in order on the trimmed name: empty, shorter than 3, then longer
			// than getNameMaxLength(). For example, "Al" fails with LEN_TOO_SHORT.
			if (TextUtils.isEmpty(name)) throw userError(HAMPErrorCode.DATA_REQUIRED, "Town.name");
			if (name.length() < 3) throw userError(HAMPErrorCode.LEN_TOO_SHORT, "Town.name");
			if (name.length() > getNameMaxLength()) throw userError(HAMPErrorCode.LEN_TOO_LONG, "Town.name");
			Validator.validateStringText(description, "Town.description");
			Validator.validateResources(town.resources);
			Validator.validateTags(town.tags);
			// Applies only to an existing town: when tags and resources match in any order,
			// nothing is saved and the page leaves edit mode instead.
			if (olderTown != null && Validator.tagListsMatchInAnyOrder(olderTown.tags, town.tags)
					&& Validator.resourceListsMatchInAnyOrder(olderTown.resources, town.resources)) {
				throw new HAMPUserException(HAMPErrorCode.PUT_WITH_NO_CHANGE);
			}
			// Tells the save task whether the position was parsed again.
			return new SaveTownTask(new SaveTownTaskInput(this, town, coordsChanged));
		} catch (final HAMPUserException e) {
			// On no change, the keyboard closes, the stored edit state becomes NOT_EDITING and the
			// overridden version is cleared.
			if (e.errorCode == HAMPErrorCode.PUT_WITH_NO_CHANGE) {
				Keyboard.close(getActivity());
				SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING).apply();
				setOverriddenVersion(Optional.<Long>absent());
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Town.late6")) {
				EventBus.getDefault().post(new EventCrouton("Please enter coordinates ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Town.name")) {
				EventBus.getDefault().post(new EventCrouton("Please enter a town name ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Town.name")) {
				EventBus.getDefault().post(new EventCrouton("Town name is too short ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Town.name")) {
				EventBus.getDefault().post(new EventCrouton("Town name is too long ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Town.description")) {
				EventBus.getDefault().post(new EventCrouton("Please enter a town description ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Town.description")) {
				EventBus.getDefault().post(new EventCrouton("Description is too long ...", Style.ALERT));
			} else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Town.description")) {
				EventBus.getDefault().post(new EventCrouton("Description is malformed ...", Style.ALERT));
			} else {
				EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT));
			}
		} catch (CoordinateFormatException | IllegalArgumentException e) {
			EventBus.getDefault().post(new EventCrouton(e.getMessage(), Style.ALERT, 5000));
		}
		// Returned after any caught error, including the no-change case.
		return null;
	}

	@Override
	public DetailTypeEnum getPageType() {
		return DetailTypeEnum.TOWN;
	}

	@Override
	public int getTitleHintId() {
		return R.string.detail_town_title_hint;
	}

	@Override
	public int getDescriptionHintId() {
		return R.string.detail_town_description_hint;
	}

	@Override
	protected void initializeUI() {
		super.initializeUI();
		mEditCoordinates = (EditText) mInflatedView.findViewById(R.id.editTextCoordinates);
		mTvCoordinates = (TextView) mInflatedView.findViewById(R.id.textViewCoordinates);
		mTownContents = (LinearLayout) mInflatedView.findViewById(R.id.town_contents);
		if (mPresetView != null) {
			mPresetView.loadTownPresets();
			mPresetView.setRowLayoutResource(R.layout.segment_preset_row);
		}
		// The page starts out not editing, so the coordinates text view is the one shown.
		setMyEditMode(EditState.NOT_EDITING);
	}

	@Override
	public void setMyEditMode(EditState editState) {
		super.setMyEditMode(editState);
		// Only EDITING_OBJECT shows the edit field; every other state shows the text view.
		final boolean editing = editState == EditState.EDITING_OBJECT;
		mEditCoordinates.setVisibility(editing ? View.VISIBLE : View.GONE);
		mTvCoordinates.setVisibility(editing ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setUILoading() {
		super.setUILoading();
		mTvCoordinates.setText("");
		mEditCoordinates.setText("");
		mTownContents.removeAllViews();
	}

	@Override
	public void setUIFromTransition(ScreenTransition screenTransition) {
		super.setUIFromTransition(screenTransition);
		// An object id of 0 opens the page for a new town, so the fields are cleared.
		if (screenTransition.mObject_id.isPresent() && screenTransition.mObject_id.get() == 0) {
			setUICleared();
		}
		final OptionalKnownDetailData optional = screenTransition.mOptionalKnownDetailData;
		// Prefills only when both values are nonzero, so a position with a latitude of exactly 0
		// is not prefilled.
		if (optional != null && optional.late6 != 0 && optional.lone6 != 0) {
			setCoordinates(optional.late6, optional.lone6);
		}
	}

	/**
	 * Puts the same string in both views and stores the position as the tag, so text left
	 * untouched compares equal when saving.
	 */
	private void setCoordinates(int late6, int lone6) {
		final String coordinates = Coordinates.convertLatLngToString(late6, lone6);
		mTvCoordinates.setText(coordinates);
		mEditCoordinates.setText(coordinates);
		mEditCoordinates.setTag(R.id.TAG_MAP_COORDINATES, new LatLngE6(late6, lone6));
	}

	@Override
	public void setUI(BottomSheetData bottomSheetData) {
		super.setUI(bottomSheetData);
		final BaseFullDetail d = (BaseFullDetail) bottomSheetData;
		// Missing data, or a detail with no wrapped object, leaves the page cleared.
		if (d == null || d.getTarget().mWrappedThriftObject == null) {
			setUICleared();
			return;
		}
		final BottomSheetPagerAdapterWithLoading adp = (BottomSheetPagerAdapterWithLoading) mViewPagerRef.get().getAdapter();
		// When the pager now shows another id at this position, the loaded result is dropped.
		if (adp != null && adp.getIdAtPosition(mPosition) != d.getId()) {
			return; // no longer displayed
		}
		final FullTownDetail townDetail = (FullTownDetail) d;
		final Relation town = townDetail.mTown;

		// A missing name shows as an empty title.
		mTitle.setText(TagUtils.getStringByKey(town.tags, "name").or(""));
		final String description = TagUtils.getStringByKey(town.tags, "description").orNull();
		// An empty description opens an empty rich editor, HTML opens in the rich editor, and
		// plain text is converted to spans.
		if (TextUtils.isEmpty(description)) {
			mRTEditText.setRichTextEditing(true, "");
		} else if (TextUtils.isHTML(description)) {
			mRTEditText.setRichTextEditing(true, description);
		} else {
			mRTEditText.setText(SpanStringConverter.stringToSpanned(description));
		}
		final Optional<Integer> late6 = TagUtils.getIntByKey(town.tags, "late6");
		final Optional<Integer> lone6 = TagUtils.getIntByKey(town.tags, "lone6");
		// The coordinates are set only when both tags are present.
		if (late6.isPresent() && lone6.isPresent()) {
			setCoordinates(late6.get(), lone6.get());
		}
		final Optional<Integer> eleme2 = TagUtils.getIntByKey(town.tags, "eleme2");
		// The elevation is blank when the eleme2 tag is missing.
		mElevation.setText(eleme2.isPresent() ? Coordinates.eleme2ToFeet(eleme2.get()) : "");

		// the town's points, under the attribute each one offers
		mTownContents.removeAllViews();
		if (townDetail.mTownContents != null) {
			// Each attribute gets a header with its small icon, followed by one row per point.
			for (final Map.Entry<Attribute, List<Point>> entry : townDetail.mTownContents.entrySet()) {
				final TextView header = new TextView(mTownContents.getContext());
				header.setText(entry.getKey().mName);
				header.setCompoundDrawablesWithIntrinsicBounds(entry.getKey().mIconResourceSmall, 0, 0, 0);
				mTownContents.addView(header);
				for (final Point child : entry.getValue()) {
					final TextView row = new TextView(mTownContents.getContext());
					row.setText(child.name);
					// Rows are indented by the header's left compound padding, so the point names
					// line up with the header text after the icon.
					row.setPadding(header.getCompoundPaddingLeft(), 0, 0, 0);
					mTownContents.addView(row);
				}
			}
		}

		if (mPresetView != null) {
			// The presets receive every track and town from the pager before their rows are
			// loaded.
			mPresetView.setAllTracks(((MyBottomSheetViewPager) mViewPagerRef.get()).getAllTracks());
			mPresetView.setAllTowns(((MyBottomSheetViewPager) mViewPagerRef.get()).getAllTowns());
			mPresetView.loadRows(town.tags);
		}
		// Posts the displayed id after the page is filled.
		EventBus.getDefault().post(new EventRefreshVersionsPopup(displayedId()));
	}
}
