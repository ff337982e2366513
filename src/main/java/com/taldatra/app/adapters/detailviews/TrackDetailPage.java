/*
 * Detail page for a track: shows its name, rich-text description and tag presets, and turns the
 * user's edits into a save task. getSaveTargetTask copies the loaded track, applies the edited
 * fields, validates them and returns a SaveTrackTask only if something changed. Validation
 * failures become alert events on the EventBus, and the method then returns null. setUI fills the
 * fields only while the adapter still places this detail's id at this page's position.
 */
package com.taldatra.app.adapters.detailviews;

import android.view.LayoutInflater;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetData;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.asynctasks.SaveTargetTask;
import com.taldatra.app.asynctasks.SaveTrackTask;
import com.taldatra.app.asynctasks.SaveTrackTaskInput;
import com.taldatra.app.loaders.BaseFullDetail;
import com.taldatra.app.loaders.FullTrackDetail;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventRefreshVersionsPopup;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Validator;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Track;
import com.onegravity.rteditor.api.format.RTFormat;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public final class TrackDetailPage extends MyBottomSheetPageBase {

  public TrackDetailPage(final LayoutInflater inflater, final BottomSheetViewPagerWithLoading pager, final int position) {
    super(inflater, pager, position);
  }

  @Override
  public int layoutRes() {
    return R.layout.track_detail_screen;
  }

  @Override
  protected int getNameMaxLength() {
    // Matches the 240-character upper bound checked on the trimmed name in getSaveTargetTask.
    return 240;
  }

  @Override
  public SaveTargetTask getSaveTargetTask() {
    SaveTargetTask task = null;
    try {
      final Track track;
      // Edits go onto a deep copy so the loaded track stays unchanged for the comparison below;
      // with nothing loaded, a new empty Track is built.
      if (mBaseFullDetail == null || ((FullTrackDetail) mBaseFullDetail).mTrack == null) {
        track = new Track();
      } else {
        track = ((FullTrackDetail) mBaseFullDetail).mTrack.deepCopy();
      }
      track.name = mTitle.getText().toString().trim();
      track.description = mRTEditText.getText(RTFormat.HTML);
      // Tags may be unset on the track, so a set is created for the preset view to write the
      // checked tags into.
      if (!track.isSetTags()) {
        track.tags = new HashSet<>();
      }
      mPresetView.saveContents(track.tags);
      // Checks run in order: name required, description required, then name length 3 to 240 on the
      // trimmed text. For example "  ab " trims to "ab", which has length 2 and gives
      // LEN_TOO_SHORT.
      if (TextUtils.isEmpty(track.name)) {
        final HAMPUserException e = new HAMPUserException(HAMPErrorCode.DATA_REQUIRED);
        e.parameter = "Track.name";
        throw e;
      }
      if (TextUtils.isEmpty(track.description)) {
        final HAMPUserException e = new HAMPUserException(HAMPErrorCode.DATA_REQUIRED);
        e.parameter = "Track.description";
        throw e;
      }
      final String name = track.name;
      if (name.length() < 3) {
        final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_SHORT);
        e.parameter = "Track.name";
        throw e;
      }
      if (name.length() > 240) {
        final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
        e.parameter = "Track.name";
        throw e;
      }
      Validator.validateStringText(track.description, "Track.description");
      Validator.validateResources(track.resources);
      Validator.validateTags(track.tags);
      // A task is made only when there is no loaded track or the edited copy differs from it; an
      // unchanged track raises PUT_WITH_NO_CHANGE, which is handled below.
      if(mBaseFullDetail == null || ((FullTrackDetail) mBaseFullDetail).mTrack == null || !Validator.tracksEqual(((FullTrackDetail) mBaseFullDetail).mTrack, track)) {
        final SaveTrackTaskInput saveViewTaskInput = new SaveTrackTaskInput(this, track);
        task = new SaveTrackTask(saveViewTaskInput);
      } else {
        throw new HAMPUserException(HAMPErrorCode.PUT_WITH_NO_CHANGE);
      }
    } catch (HAMPUserException e) {
      // No change is not treated as an error: the keyboard closes, the overridden version is
      // cleared, no alert is shown and the method returns null.
      if(e.errorCode == HAMPErrorCode.PUT_WITH_NO_CHANGE) {
        Keyboard.close(getActivity());
        setOverriddenVersion(Optional.absent());
      } else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Track.name")) {
        EventBus.getDefault().post(new EventCrouton("Please enter a track name ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Track.description")) {
        EventBus.getDefault().post(new EventCrouton("Please enter a track description ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Track.name")) {
        EventBus.getDefault().post(new EventCrouton("Track name is too short ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Track.name")) {
        EventBus.getDefault().post(new EventCrouton("Track name is too long ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Track.name")) {
        EventBus.getDefault().post(new EventCrouton("Track name is malformed ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Track.description")) {
        EventBus.getDefault().post(new EventCrouton("Description is too short ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Track.description")) {
        EventBus.getDefault().post(new EventCrouton("Description is too long ...", Style.ALERT));
      } else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Track.description")) {
        EventBus.getDefault().post(new EventCrouton("Description is malformed ...", Style.ALERT));
      } else {
        EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT));
      }
    } catch (IllegalArgumentException e) {
      // Argument errors show their own message with a duration of 5000 passed to the alert.
      EventBus.getDefault().post(new EventCrouton(e.getMessage(), Style.ALERT, 5000));
    }
    // Null means nothing is to be saved, either because validation failed or because nothing
    // changed.
    return task;
  }

  @Override public DetailTypeEnum getPageType() {
    return DetailTypeEnum.TRACK;
  }

  @Override
  public int getTitleHintId() {
    return R.string.detail_track_title_hint;
  }

  @Override
  public int getDescriptionHintId() {
    return R.string.detail_track_description_hint;
  }

  @Override
  protected void initializeUI() {
    super.initializeUI();
    if(mPresetView != null) {
      mPresetView.loadTrackPresets();
      mPresetView.setRowLayoutResource(R.layout.view_preset_grouped_checkbox_item);
    }
    // Calls the base version directly, so the page always starts out not editing.
    super.setMyEditMode(EditState.NOT_EDITING);
  }

  @Override
  public void setMyEditMode(EditState state) {
    super.setMyEditMode(state);
  }

  @Override
  public void setUILoading() {
    super.setUILoading();
  }

  @Override
  public void setUIFromTransition(final ScreenTransition st) {
    super.setUIFromTransition(st);
    // A transition carrying object id 0 leaves the page cleared after the base setup.
    if(st.mObject_id.isPresent() && st.mObject_id.get() == 0) {
      super.setUICleared();
    }
  }

  @Override
  public void setUICleared() {
    super.setUICleared();
  }

  @Override
  public void setUI(final BottomSheetData bsd) {
    super.setUI(bsd);
    // A null detail, or one with no wrapped object, clears the page instead of filling it.
    BaseFullDetail fd = (BaseFullDetail) bsd;
    if (fd == null) {
      super.setUICleared();
    } else {
      if(fd.getTarget().mWrappedThriftObject == null) {
        super.setUICleared();
      } else {
        BottomSheetPagerAdapterWithLoading sbvpa = (BottomSheetPagerAdapterWithLoading) mViewPagerRef.get().getAdapter();
        // The page may no longer be at the position of this detail, so it is filled only if the
        // adapter is missing or still maps this position to the detail's id.
        if(sbvpa == null || sbvpa.getIdAtPosition(mPosition) == fd.getId()) {
          Track track = ((FullTrackDetail) fd).mTrack;
          if (mTitle != null) {
            mTitle.setText(track.name);
          }
          if (mRTEditText != null) {
            String description = track.description;
            // An empty description opens an empty rich editor, HTML is loaded as HTML, and plain
            // text is converted into spanned text.
            if (TextUtils.isEmpty(description)) {
              mRTEditText.setRichTextEditing(true, "");
            } else {
              if (TextUtils.isHTML(description)) {
                mRTEditText.setRichTextEditing(true, description);
              } else {
                mRTEditText.setText(SpanStringConverter.stringToSpanned(description));
              }
            }
          }
          if (mPresetView != null) {
            // The preset view is given every track and town from the pager before it loads its
            // rows from this track's tags.
            mPresetView.setAllTracks(((MyBottomSheetViewPager) mViewPagerRef.get()).getAllTracks());
            mPresetView.setAllTowns(((MyBottomSheetViewPager) mViewPagerRef.get()).getAllTowns());
            mPresetView.loadRows(track.tags);
          }
          // Tells the versions popup to refresh for the id this page now shows.
          EventBus.getDefault().post(new EventRefreshVersionsPopup(displayedId()));
        }
      }
    }
  }
}
