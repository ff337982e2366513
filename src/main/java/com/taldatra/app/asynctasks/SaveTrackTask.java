/*
 * Saves a track in the background, first replacing its path with points read from a GPX file when
 * one is named. saveTrack checks for a "filename" tag; when present, parseGpxData turns the file
 * at that URI into a path with cumulative mainline mileage, the tag is dropped, and the track is
 * written as one content-provider batch. onPreExecute resets the shared edit-state preference.
 * When the detail page shows this track, onPostExecute moves the page and its preferences to the
 * saved version and refreshes feeds.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.gpx.GPXParser;
import com.taldatra.app.gpx.domain.Gpx;
import com.taldatra.app.gpx.domain.TrackPoint;
import com.taldatra.app.gpx.domain.TrackSegment;
import com.taldatra.app.hampclientwrappers.TrackWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventReloadFeed;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Path;
import com.taldatra.hamp.type.PathPoint;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.Track;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.greenrobot.eventbus.EventBus;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public final class SaveTrackTask extends ThreadPoolAsyncTask implements SaveTargetTask {
	private final SaveTrackTaskInput mInput;
	private EditState mPriorEditState = EditState.NOT_EDITING;
	
	public SaveTrackTask(final SaveTrackTaskInput input) {
		super();
		mInput = input;
	}

	@Override
	public final boolean isRunning() {
		// Pending and running both count, so a task queued but not yet started still reports its
		// target.
		return getStatus() == AsyncTask.Status.PENDING || getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override
	public final long getTargetId() {
		return mInput.mTrack.id;
	}
	
	@Override
	protected final void onPreExecute() {
		// Runs before the save; onPostExecute reads the state again to tell whether editing began
		// meanwhile.
		SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING.mValue).apply();
	}

	@Override
    protected final SaveTrackTaskResult doInBackground(final Object... params) {
		return saveTrack();
    }
	
	@Override
	protected final void onPostExecute(final Object input) {
		final SaveTrackTaskResult result = (SaveTrackTaskResult)input;
		if (result.mSaveSucceeded) {
			if (result.mSaveSucceeded) {
				// Unlike the town task, only a page showing exactly this track's id is updated,
				// and no marker or map event is posted.
				if (mInput.mPage != null && result.mTrack != null && mInput.mPage.displayedId() == result.mTrack.id) {
					final String succmsg = SP.getDef().getLong("DETAIL_ID", 0) != 0 ? "Thank you! Edit saved." : "Thank you! New point saved.";
					MainActivity.getSnackbarHandler().showSnackBar(succmsg);

					// Only move the detail view to the saved version if it showed no version or the one just before it.
					final long priorVersion = SP.getDef().getLong("DETAIL_VERSION", 0);
					// E.g. a page on version 2 follows the saved version 3; no DETAIL_TYPE is
					// written here, so the stored type stays as it was.
					if (priorVersion == 0 || priorVersion == result.mTrack.version - 1) {
			    		SP.getDef().edit()
			    			.putLong("DETAIL_ID", result.mTrack.id)
			    			.putLong("DETAIL_VERSION", result.mTrack.version)
			    			.putBoolean("DETAIL_ISLASTVERSION", true)
			    			.apply();
	
						// Any state other than the reset value means editing began during the
						// save, so the page keeps its current content.
						if (SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING.mValue) == EditState.NOT_EDITING.mValue) {
							mInput.mPage.setOverriddenVersion(Optional.absent());
							mInput.mPage.reload();
						}
					}
				}
				
				// Refresh feeds.
				EventBus.getDefault().post(new EventReloadFeed());
			}
		}
	}

	/**
	 * Returns null after posting an alert when the file has no track, more than one track, or
	 * cannot be parsed; otherwise returns a new track holding the built path.
	 */
	private static Track parseGpxData(final Uri intentData) {
        final GPXParser par = new GPXParser();
        Track track = null;
        try {
            final Gpx src = par.parseDocument(par.getDocument(intentData));

            // Only files with exactly one track are supported.
            if (src.mTracks == null || src.mTracks.isEmpty()) {
                EventBus.getDefault().post(new EventCrouton("No GPX tracks found in file.", Style.ALERT));
            } else if (src.mTracks.size() > 1) {
                EventBus.getDefault().post(new EventCrouton("GPX file must contain only one track.", Style.ALERT));
            } else {
                final com.taldatra.app.gpx.domain.Track downstreamTrack = src.mTracks.get(0);
                // Only the path of this track is used by saveTrack; the track's own id and version
                // are discarded.
                track = new Track().setId(0).setVersion(1);
                track.path = new Path().setId(0).setVersion(1);
                // NaN marks that no point has been seen yet, so the first point gets mileage 0 and
                // each later point adds the distance from its predecessor.
                double mainlineMileage = Double.NaN;
                int late6 = 0;
                int lone6 = 0;
                // Points from all segments are chained in order, so the running total continues
                // across segment boundaries without resetting.
                for (final TrackSegment ts : downstreamTrack.mTrackSegments) {
                    for (final TrackPoint pt : ts.mTrackPoints) {
                        final int lateOther = pt.mLate6;
                        final int loneOther = pt.mLone6;
                        final int eleme2 = pt.mEleme2;
                        final int zlfo = pt.mZlfo;
                        if (Double.isNaN(mainlineMileage)) {
                            mainlineMileage = 0.0;
                        } else {
                            mainlineMileage += MileageCalculator.distanceMilesSpherical(late6, lone6, lateOther, loneOther);
                        }
                        // Remember this point for the next distance step.
                        late6 = lateOther;
                        lone6 = loneOther;
                        // Mileage is stored scaled by 100000 and truncated by the int cast, e.g. a
                        // running total of 1.234567 becomes 123456.
                        final PathPoint sink = new PathPoint()
                            .setId(0)
                            .setVersion().setLate6(late6)
                            .setLone6(lone6)
                            .setEleme2(eleme2)
                            .setMainlinemileagee5((int)(mainlineMileage * 100000.0))
                            .setZlfo(zlfo)
                            ;
                        track.path.addToPathpoints(sink);
                    }
                }

                // The point count covers every segment; this confirm crouton is posted before the
                // track is written.
                final String msg = new StringBuilder().append("Parsed track with ").append(track.path.getPathpointsSize()).append(" points.").toString();
                EventBus.getDefault().post(new EventCrouton(msg, Style.CONFIRM));
            }
        } catch (final XmlPullParserException|IOException|ParserConfigurationException|SAXException e) {
            // Any read or XML failure leaves track null, which saveTrack turns into a failed
            // result.
            EventBus.getDefault().post(new EventCrouton(new StringBuilder().append("Error parsing GPX: ").append(e).toString(), Style.ALERT));
        }
        return track;
    }
	
	private SaveTrackTaskResult saveTrack() {
	    final SaveTrackTaskInput input = mInput;
        try {
            // A filename tag holds the URI of a GPX file whose contents must be parsed into the track's path before saving.
            final Optional<String> fn = TagUtils.getStringByKey(input.mTrack.tags, "filename");
            if (fn.isPresent()) {
                EventBus.getDefault().post(new EventCrouton("Saving track ...", Style.INFO));
                final Track added = parseGpxData(Uri.parse(fn.get()));
                // A null track aborts before anything is written; parseGpxData has already posted
                // its own alert.
                if (added == null) {
                    return new SaveTrackTaskResult(null, input.mTrack.id, input.mTrack.version, false);
                } else {
                    // Only the parsed path replaces the track's path; its tags and ids stay as
                    // given.
                    input.mTrack.path = added.path;
                    // Every "filename" tag is removed so the written track carries none, and a
                    // later save of this object writes the existing path instead of parsing the
                    // file again.
                    for (final Iterator<Tag> it = input.mTrack.tags.iterator(); it.hasNext(); ) {
                        final Tag t = it.next();
                        if (t.k.equals("filename")) {
                            it.remove();
                        }
                    }
                }
            }
                
            final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
            final TrackWrapper w = new TrackWrapper(input.mTrack);
            // The track returned by write supplies the id and version reported back.
            final Track written = w.write(oplist, WriteParams.USER_META_ONLY);
            if (Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD)) {
                return new SaveTrackTaskResult(written, written.id, written.version, true);
            }
        } catch (OperationApplicationException|RemoteException e) {
            // Write failures are only logged and fall through to the failure result.
            e.printStackTrace();
        }

        // A failed result has a null track, so onPostExecute skips all UI work.
        return new SaveTrackTaskResult(null, input.mTrack.id, input.mTrack.version, false);
    }
}
