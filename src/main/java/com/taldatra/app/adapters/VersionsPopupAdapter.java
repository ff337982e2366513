/*
 * Fills the rows of a version-history popup from a database cursor, one row per stored version of
 * an object. Each row shows the version number, the author's thumbnail, the author's name and how
 * long ago the version was committed. The row for the version now selected in the hosting fragment
 * is drawn white and the rest light gray. Tapping a row asks the host to load that version. A map
 * fragment gets a request through its API; any other host gets a stored preference. On the newest
 * row, and only while it is unpublished, a delete button starts a background task to discard that
 * version.
 */
package com.taldatra.app.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.asynctasks.DeleteVersionTask;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.WikiFragment;
import com.taldatra.app.fragments.handlers.VersionsHandlingFragment;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Version;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.treecards.junctions.FeedThumbnail;

/**
 * Populate the version history options popup window with version list entries.
 */
public final class VersionsPopupAdapter extends BaseAdapter implements ListAdapter {
    private Activity mActivityContext;
    private int mResource;
    private VersionsHandlingFragment mVhf = null;
    
    /**
     * Read on every call rather than cached. While it is null or closed the adapter reports one
     * row, and getView draws that row as a progress indicator instead of a version.
     */
    public Cursor mCursor = null;

    
    public VersionsPopupAdapter(Activity activityContext, VersionsHandlingFragment vhf, Cursor cursor) {
        mActivityContext = activityContext;
        mVhf = vhf;
        mCursor = cursor;
        mResource = R.layout.version_menu_item;
    }
    

    @Override
    public int getCount() {
        // A missing or closed cursor still gives a count of 1, so the popup has a row for the
        // spinner.
        if (mCursor == null || mCursor.isClosed()) {
            // There will always be at least one entry in the menu.
            return 1;
        }
        return mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        Version result = null;
        if (mCursor != null && ! mCursor.isClosed()) {
            // Moves the cursor to the requested row before reading. Each column lookup throws if
            // the query result lacks that column name.
            mCursor.moveToPosition(position);
            long id = mCursor.getLong(mCursor.getColumnIndexOrThrow("id"));
            long version = mCursor.getLong(mCursor.getColumnIndexOrThrow("version"));
            long committime = mCursor.getLong(mCursor.getColumnIndexOrThrow("committime"));
            String displayname = mCursor.getString(mCursor.getColumnIndexOrThrow("displayname"));
            long userId = mCursor.getLong(mCursor.getColumnIndexOrThrow("user_id"));
            result = new Version(id, version, committime, displayname, userId);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The id returned is the version number from the cursor, not the row id. It is 0 when
        // there is no open cursor.
        long result = 0L;
        if (mCursor != null && ! mCursor.isClosed()) {
            mCursor.moveToPosition(position);
            result = mCursor.getLong(mCursor.getColumnIndexOrThrow("version"));
        }
        return result;
    }

    @Override
    public final View getView (int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = mActivityContext.getLayoutInflater();
            convertView = inflater.inflate(mResource, parent, false);
        }
        
        // Cancel the progress bar if we have a real Cursor. 
        final View progressbar = convertView.findViewById(android.R.id.progress);
        final View entry = convertView.findViewById(R.id.version_selector_popup);
        // Both branches set both visibilities, because convertView may be a recycled row last used
        // in the other state.
        if (mCursor == null || mCursor.isClosed()) {
            progressbar.setVisibility(View.VISIBLE);
            entry.setVisibility(View.GONE);
            
        } else {
            progressbar.setVisibility(View.GONE);
            entry.setVisibility(View.VISIBLE);

            
            /*
             * Initialize the view with an immutable local copy of the Version data.
             */
            final Version v = (Version) getItem(position);
            
            // Display the version number
            final TextView tv_version = (TextView) convertView.findViewById(R.id.tv_version);
            tv_version.setText(String.valueOf(v.mObjectVersion) + " - ");
            
            
            // Profile photo
            final ImageView profilePhotoImageView = (ImageView)convertView.findViewById(R.id.photo);
            new FeedThumbnail().loadImage(profilePhotoImageView, v.mUserId);

            /*
             * Prepare the display name and timestamp.
             */
            final TextView displayNameTextView = (TextView) convertView.findViewById(R.id.text1);
            displayNameTextView.setText(v.mDisplayName);

            // Worked example: with the clock at 10,000 msec and a commit time of 4,000, an age of
            // 6,000 msec is formatted. For commit times of zero or below, the next checks
            // overwrite the formatted text.
            long timeEllapsedMsec = System.currentTimeMillis() - v.mCommittime;
            String message = Strings.prettyMsecAge(timeEllapsedMsec,
                    mActivityContext.getResources().getString(R.string.not_uploaded));
            // A negative commit time shows no timestamp. A zero commit time means the version is
            // still local and shows the not-uploaded label.
            if (v.mCommittime < 0) {
                message = "";
            } else if (v.mCommittime == 0) {
                message = mActivityContext.getResources().getString(R.string.not_uploaded);
            }
            final SpannableStringBuilder timeEllapsedText = new SpannableStringBuilder(message);
            // Render the timestamp in a smaller font.
            final RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.666f);
            // The span covers the whole message, so the timestamp renders at two thirds of the
            // normal text size.
            timeEllapsedText.setSpan(sizeSpan, 0, message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            final TextView lastModifyTextView = (TextView) convertView.findViewById(R.id.text2);
            lastModifyTextView.setText(timeEllapsedText);

            
            /*
             * Show the delete button option on the most recent change of an unpublished object. 
             */
            final boolean mostRecentItem = position == 0;
            final ImageView deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);
            // Show the discard button only on the most recent change of an unpublished object.
            if (mostRecentItem && v.mCommittime == 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete runs on the database-writer thread group, not on the UI
                        // thread. It is given the object id and version captured from this row.
                        new DeleteVersionTask(mActivityContext, mVhf, v.mObjectId, v.mObjectVersion)
                            .executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            
            
            /*
             * Toggle background colors.
             */
            // Determine if this view is the selected version.
            Optional<Long> selectedVersion = Optional.absent();
            // Map hosts may have no overridden version, which leaves the Optional absent. Wiki
            // hosts always supply a target version, so Guava's Optional.of throws if that version
            // is null.
            if (mVhf instanceof GoogleMapFragment) {
                selectedVersion = mVhf.getApi().getSelectedOverriddenVersion();
            } else if (mVhf instanceof WikiFragment) {
                selectedVersion = Optional.of(((WikiFragment) mVhf).getTargetVersion());
            }
            // Example: with selected version 3, the row holding version 3 turns white and every
            // other row is gray. With nothing selected, only position 0 is white.
            if ((! selectedVersion.isPresent() && mostRecentItem) || 
                (selectedVersion.isPresent() && v.mObjectVersion == selectedVersion.get())) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(0xFFE9E9E9);
            }
            

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle clicking for the popup window.

                    final DetailTypeEnum objectType = mVhf instanceof GoogleMapFragment ? mVhf.getApi().getSelectedPageType() : null;
                    // The position is read from the view tag when the tap happens, not from the
                    // captured position. The tag is rewritten at the end of every getView call, so
                    // a recycled row always carries its latest position.
                    int tag = (int) view.getTag(R.id.COOKIE_POSITION);
                    if (tag == 0) {
                        // Resurrect most recent version of object.    
                        if (mVhf instanceof GoogleMapFragment) {
                            mVhf.getApi().requestVersion(v.mObjectId, Optional.<Long>absent(), objectType);
                        } else {
                            // Storing 0 in the preference selects the most recent version for
                            // non-map hosts. Other rows store their own version number.
                            SP.getDef().edit().putLong("DETAIL_SELECTOR_ACTIVE_VERSION", 0).apply();
                        }
                    } else {
                        // Load specific version.
                        if (mVhf instanceof GoogleMapFragment) {
                            mVhf.getApi().requestVersion(v.mObjectId, Optional.of(v.mObjectVersion), objectType);
                        } else {
                            SP.getDef().edit().putLong("DETAIL_SELECTOR_ACTIVE_VERSION", v.mObjectVersion).apply();
                        }
                    }
                    // Redrawing all rows moves the white background to the newly chosen version.
                    notifyDataSetChanged();              // Update background highlighting.
                    mActivityContext.invalidateOptionsMenu();    // Update action toolbar.
                }
            });
            
        }

        // The tag is set in both the loading and loaded states, so every row the adapter hands out
        // carries its position.
        convertView.setTag(R.id.COOKIE_POSITION, position);
        return convertView;
    }
}
