/*
 * Shows a list of key/value rows, one per Tag, inside a FrameLayout, and lets the user add, edit
 * and delete them. Each row's key comes from a preset list that one of the load*Presets methods
 * puts into mPreSetTags, filtered by PrivilegeManager. A load method must run before rows are
 * built, because every offer, order and save step iterates mPreSetTags. Callers then pass tags to
 * loadRows, switch modes with setEditMode, and read results back through getContents or
 * saveContents. Rows keep their state as view tags, which replaceInputType and setVisibilities use
 * to turn each row into a text field, token field, choice spinner or date, color or file picker.
 */
package com.taldatra.app.widgets.preset;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.autocomplete.ItemCompletionViewAdapter;
import com.taldatra.app.adapters.autocomplete.TrackCompletionViewAdapter;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.ItemTokenView;
import com.taldatra.app.fragments.dialogs.ColorPickerDialog;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventDetailReload;
import com.taldatra.app.util.PreSetTag;
import com.taldatra.app.util.PrivilegeManager;
import com.taldatra.app.widgets.BetterSpinner;
import com.taldatra.app.widgets.MultiSpinner;
import com.taldatra.app.widgets.MultiSpinnerObject;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hamp.type.Tag;
import com.tokenautocomplete.TokenCompleteTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PresetView extends FrameLayout {

    /**
     * Active preset list. Its order sets the order of rows after loadRows and of the keys offered
     * in each row's chooser. It stays null until a load*Presets method runs.
     */
    protected PreSetTag[] mPreSetTags;

    /**
     * Option lists for the choice-type keys. Each is loaded once in the constructor and shared by
     * every row. getSpinnerTypeTagsForKey picks one by key, and mYesNoTags is the fallback.
     */
    protected SpinnerTypeTag[] mTrackTypeTags;
    protected SpinnerTypeTag[] mToiletTypeTags;
    protected SpinnerTypeTag[] mCampfireTypeTags;
    protected SpinnerTypeTag[] mYesNoTags;
    protected SpinnerTypeTag[] mFoodStorageTypeTags;
    protected SpinnerTypeTag[] mStockRestraintTypeTags;
    protected SpinnerTypeTag[] mAgencyTypeTags;
    protected SpinnerTypeTag[] mAccessTypeTags;

    /**
     * The last SavedState created by onSaveInstanceState or received by onRestoreInstanceState.
     */
    private SavedState mSavedState;

    private Button mAddButton;
    public LinearLayout mContainerView;

    /**
     * Tags whose preset the current user lacks the see-privilege for. loadRows refills this list
     * and never shows these tags. saveContents appends them again so an edit does not drop them.
     */
    private List<Tag> mInvisibleTags = new ArrayList<>();

    /**
     * Attached to every row by setVisibilities in NOT_EDITING mode and removed in editing mode.
     * Rows configured before a new listener is set keep the old one until setVisibilities runs
     * again.
     */
    private View.OnClickListener mOnRowClickListener;

    /**
     * Current mode. replaceInputType makes rows editable only when this is EDITING_OBJECT, and the
     * add and delete buttons follow it.
     */
    private EditState mEditState = EditState.NOT_EDITING;

    /**
     * Layout inflated for each row; it must be set before any row is created. The inflated root is
     * cast to PresetRowView in the delete handler, setVisibilities and haveEmptyRowOrMaxLimitHit,
     * so it must be that type and contain the ids looked up below.
     */
    protected int mRowLayoutResource;

    /**
     * The context passed to the constructor. It is cast to Activity for the token adapters, the
     * date picker and the color picker, so those paths need an Activity context. getActivity
     * instead unwraps ContextWrappers.
     */
    private Context activityContext;

    private ListAdapter mAdapter;

    /**
     * The row most recently marked empty by setAddRemoveButtonsRowAdded. When a different row
     * becomes empty, this one is removed from the container, and the mark is cleared once the row
     * is filled.
     */
    private View mExclusiveEmptyView;

    /**
     * Items by id for jx rows. loadRow turns stored comma-separated ids into tokens, and
     * replaceInputType feeds all values to the completion adapter. While it is null, jx rows get
     * no token setup at all.
     */
    private Map<Long, Item> mAllTracks;

    /**
     * Items by id for ta rows, used exactly like mAllTracks is for jx rows.
     */
    private Map<Long, Item> mAllTowns;

    public PresetView(Context context) {
        this(context, null, 0);
    }

    public PresetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        activityContext = context;

        // Each option list is read from four resources: a string flag, then the names, icons and
        // encoded values arrays.
        mTrackTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_track_types_is_multichoice, R.array.allowed_track_types_names, R.array.allowed_track_types_icons, R.array.allowed_track_types_values);
        mToiletTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_toilet_types_is_multichoice, R.array.allowed_toilet_types_names, R.array.allowed_toilet_types_icons, R.array.allowed_toilet_types_values);
        mCampfireTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_campfire_type_names_is_multichoice, R.array.allowed_campfire_type_names, R.array.allowed_campfire_type_icons, R.array.allowed_campfire_type_values);
        mYesNoTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_yes_no_is_multichoice, R.array.allowed_yes_no_names, R.array.allowed_yes_no_icons, R.array.allowed_yes_no_values);
        mFoodStorageTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_foodstorage_type_is_multichoice,
                R.array.allowed_foodstorage_type_names,
                R.array.allowed_foodstorage_type_icons,
                R.array.allowed_foodstorage_type_values);
        mStockRestraintTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_stockrestraint_type_is_multichoice,
                R.array.allowed_stockrestraint_type_names,
                R.array.allowed_stockrestraint_type_icons,
                R.array.allowed_stockrestraint_type_values);
        mAgencyTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_agency_type_is_multichoice,
                R.array.allowed_agency_type_names,
                R.array.allowed_agency_type_icons,
                R.array.allowed_agency_type_values);
        mAccessTypeTags = SpinnerTypeTag.loadSpinnerTypeOptions(R.string.allowed_access_type_is_multichoice,
                R.array.allowed_access_type_names,
                R.array.allowed_access_type_icons,
                R.array.allowed_access_type_values);

        // Inflating with attachToRoot true makes view_preset's children children of this view, so
        // the findViewById calls below find containerView and addButton.
        LayoutInflater mInflater = LayoutInflater.from(activityContext);
        mInflater.inflate(R.layout.view_preset, this, true);

        mContainerView = (LinearLayout) findViewById(R.id.containerView);
        mAddButton = (Button) findViewById(R.id.addButton);

        // Tapping add appends a blank row and hides the button. setAddRemoveButtonsRowFilled or a
        // delete shows it again. The new row only offers keys still under their row limit.
        mAddButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inflateEditRowProgramatically();
                mAddButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Presets the user may see, in preset order. A see-privilege of 0 means none is needed; any
     * other value goes through PrivilegeType.findByValue and is checked with PrivilegeManager.
     * loadRow uses this list instead of the row-limited one so a row holding an existing value can
     * still select its key after that key's limit is reached.
     */
    public List<PreSetTag> getAllVisiblePresetTagsToOffer() {

        List<PreSetTag> ret = new ArrayList<>();

        for (PreSetTag preSetTag : mPreSetTags) {
            if (preSetTag.mPrivilegeTypeToSee == 0
                    || PrivilegeManager.getInstance().havePrivilege(PrivilegeType.findByValue(preSetTag.mPrivilegeTypeToSee))) {

                ret.add(preSetTag);
            }
        }

        return ret;
    }

    /**
     * Same see-filter as above, plus the edit-privilege check, where 0 again means no privilege is
     * required. A preset must pass both to be returned.
     */
    public List<PreSetTag> getAllVisibleAndEditablePresetTagsToOffer() {

        List<PreSetTag> ret = new ArrayList<>();

        for (PreSetTag preSetTag : mPreSetTags) {
            if (preSetTag.mPrivilegeTypeToSee == 0
                    || PrivilegeManager.getInstance().havePrivilege(PrivilegeType.findByValue(preSetTag.mPrivilegeTypeToSee))) {

                if (preSetTag.mPrivilegeTypeToEdit == 0
                        || PrivilegeManager.getInstance().havePrivilege(PrivilegeType.findByValue(preSetTag.mPrivilegeTypeToEdit))) {

                    ret.add(preSetTag);
                }
            }
        }

        return ret;
    }

    /**
     * Keys a new or empty row may pick. Only the edit-privilege is checked here, not the
     * see-privilege. Each key's current rows are counted from getContents against
     * mMaxRowsOfThisType. Example: with a max of 1 and one filled row for that key, the count is
     * 1, 1 < 1 fails and the key is left out. The whole list is rebuilt on every call.
     */
    public List<PreSetTag> getPresetTagsToOffer() {
        List<Tag> existingList = getContents();
        List<PreSetTag> ret = new ArrayList<>();

        for (PreSetTag preSetTag : mPreSetTags) {
            if (preSetTag.mPrivilegeTypeToEdit == 0
                    || PrivilegeManager.getInstance().havePrivilege(PrivilegeType.findByValue(preSetTag.mPrivilegeTypeToEdit))) {
                int maxRowsOfThisType = preSetTag.mMaxRowsOfThisType;

                int existingRowsOfThisType = 0;

                for (Tag tag : existingList) {
                    // Matching is by key only. Rows that getContents skips, such as a text row
                    // with blank text, are not counted, so a blank row does not use up its key.
                    if (preSetTag.mKey.equals(tag.k)) {
                        existingRowsOfThisType++;
                    }
                }

                if (existingRowsOfThisType < maxRowsOfThisType){
                    ret.add(preSetTag);
                }
            }
        }

        return ret;
    }

    /**
     * Each load method replaces mPreSetTags from nine parallel resource arrays: values, hints,
     * icons, keys, input types, names, max rows, see-privilege and edit-privilege. Rows already
     * inflated keep the offer lists their adapters were given.
     */
    public final void loadPoiPresets() {
        mPreSetTags = PreSetTag.loadPreSetTags(
                R.array.allowed_poi_values,
                R.array.allowed_poi_hints,
                R.array.allowed_poi_icons,
                R.array.allowed_poi_keys,
                R.array.allowed_poi_input_types,
                R.array.allowed_poi_names,
                R.array.allowed_poi_max_rows,
                R.array.privilege_type_to_see_poi,
                R.array.privilege_type_to_edit_poi);
    }


    /**
     * Town presets, built from the same nine-array layout as loadPoiPresets.
     */
    public final void loadTownPresets() {
        mPreSetTags = PreSetTag.loadPreSetTags(
                R.array.allowed_town_values,
                R.array.allowed_town_hints,
                R.array.allowed_town_icons,
                R.array.allowed_town_keys,
                R.array.allowed_town_input_types,
                R.array.allowed_town_names,
                R.array.allowed_town_max_rows,
                R.array.privilege_type_to_see_town,
                R.array.privilege_type_to_edit_town);
    }


    /**
     * Track presets, built from the same nine-array layout as loadPoiPresets.
     */
    public final void loadTrackPresets() {
        mPreSetTags = PreSetTag.loadPreSetTags(
                R.array.allowed_track_values,
                R.array.allowed_track_hints,
                R.array.allowed_track_icons,
                R.array.allowed_track_keys,
                R.array.allowed_track_input_types,
                R.array.allowed_track_names,
                R.array.allowed_track_max_rows,
                R.array.privilege_type_to_see_track,
                R.array.privilege_type_to_edit_track);
    }

    /**
     * Photo metadata presets come from PreSetTag's own loader instead of the nine resource arrays.
     */
    public final void loadPhotoMetaPresets() {
        mPreSetTags = PreSetTag.loadPreSetTagsPhotoMeta();
    }

    /**
     * Selector presets, built from the same nine-array layout as loadPoiPresets.
     */
    public final void loadSelectorPresets() {
        mPreSetTags = PreSetTag.loadPreSetTags(
                R.array.allowed_selector_values,
                R.array.allowed_selector_hints,
                R.array.allowed_selector_icons,
                R.array.allowed_selector_keys,
                R.array.allowed_selector_input_types,
                R.array.allowed_selector_names,
                R.array.allowed_selector_max_rows,
                R.array.privilege_type_to_see_selector,
                R.array.privilege_type_to_edit_selector);
    }

    /**
     * Rewrites the caller's collection in place, so it must support Iterator.remove and add; null
     * does nothing. Tags whose key has a preset are removed. Then the rows are appended in
     * on-screen order, then the hidden tags kept by loadRows. Tags without a preset stay where
     * they were. Example: with presets for name only, [name=A, x=1] and one row name=B gives [x=1,
     * name=B].
     */
    public final void saveContents(Collection<Tag> tags) {
        if (tags != null) {

            // First, remove all tags that have a preset
            Iterator<Tag> it = tags.iterator();
            while (it.hasNext()) {
                Tag tag = it.next();
                boolean presetable = false;
                for (PreSetTag tag1 : mPreSetTags) {
                    if (tag1.mKey.equals(tag.k)) {
                        presetable = true;
                        break;
                    }
                }
                if (presetable) {
                    it.remove();
                }
            }

            // Now we re-add our list so that the order is now the same as
            // in the row-view.
            for (Tag tag : getContents()) {
                tags.add(tag);
            }

            // Finally, re-add the ones we couldn't show due to privilege
            for (Tag tag : mInvisibleTags) {
                tags.add(tag);
            }
        }
    }

    /**
     * Builds one Tag per row from that row's widgets, in container order. Rows lacking the key
     * spinner or text input, or with no preset selected, are skipped. The value's format depends
     * on the key kind, and loadRow reads each format back.
     */
    public List<Tag> getContents() {
        List<Tag> ret = new ArrayList<>();

        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            View rowView = mContainerView.getChildAt(i);
            if (rowView == null) {
                continue;
            }
            EditText inputView = (EditText) rowView.findViewById(R.id.textInputView);
            ItemTokenView etTokenView = (ItemTokenView) rowView.findViewById(R.id.textTokenInputView);
            BetterSpinner spinnerValue = (BetterSpinner) rowView.findViewById(R.id.textSpinnerInputView);
            MultiSpinner spinnerMultiValue = (MultiSpinner) rowView.findViewById(R.id.textMultiSpinnerInputView);

            BetterSpinner spinnerCategory = (BetterSpinner) rowView.findViewById(R.id.spinnerInputView);

            if (spinnerCategory == null || inputView == null) {
                continue;
            }

            PreSetTag t = (PreSetTag) spinnerCategory.getSelectedItem();

            if (t == null) {
                continue;
            }

            // Text rows with empty text and no tokens are dropped. Filename, spinner,
            // multi-spinner and color rows are always kept, so they can produce an empty value.
            if ("filename".equals(t.mKey)
                    || isSpinnerType(t.mKey)
                    || isMultiSpinnerType(t.mKey)
                    || ("color".equals(t.mKey))
                    || !TextUtils.isEmpty(inputView.getText().toString())
                    || etTokenView.getCurrentTokens().size() != 0) {

                String sanitizedVal = "";
                // Token rows store their items' ids joined by commas. Tokens with ids 4 and 9 give
                // "4,9", which loadRow splits and reads back with Long.parseLong.
                if ("jx".equals(t.mKey) || "ta".equals(t.mKey)) {
                    //Sanitization not needed since no free text
                    List<Item> tokens = etTokenView.getCurrentTokens();
                    for (int j = 0; j < tokens.size(); j++) {
                        Item item = tokens.get(j);
                        if (j != 0) {
                            sanitizedVal = sanitizedVal + ",";
                        }

                        sanitizedVal = sanitizedVal + item.mId;

                    }
                } else if ("color".equals(t.mKey)) {
                    // The color int is read from the row tag set by the color picker or loadRow
                    // and written as signed decimal text. With nothing picked, the value stays
                    // empty.
                    Object tag = rowView.getTag(R.id.picked_color_tag);

                    if (tag != null) {
                        sanitizedVal = String.valueOf((int) tag);
                    }
                } else if (isDateType(t.mKey)) {
                    // The text field holds a date in the MMMM dd, yyyy pattern, written there by
                    // loadRow or the date picker with the same pattern and default locale. It is
                    // turned back into epoch milliseconds as text. Text that does not parse leaves
                    // the value empty.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                    try {
                        sanitizedVal =  String.valueOf(dateFormat.parse(inputView.getText().toString()).getTime());
                    } catch (ParseException e) {
                        //Invalid dates are just ignored
                    }
                } else if ("filename".equals(t.mKey)) {
                    // The picked Uri is stored in full via toString. loadRow and setPickedFile put
                    // a Uri back under the same view tag.
                    Object tag = rowView.getTag(R.id.filename_uri_tag);

                    if (tag != null) {
                        Uri filename = (Uri) tag;
                        sanitizedVal = filename.toString();
                    }
                } else if (isSpinnerType(t.mKey)) {
                    // Single-choice rows store the selected option's mEncoding; with no selection
                    // the value stays empty.
                    SpinnerTypeTag spinnerTypeTag = (SpinnerTypeTag) spinnerValue.getSelectedItem();
                    if (spinnerTypeTag != null) {
                        sanitizedVal = spinnerTypeTag.mEncoding;
                    }
                } else if (isMultiSpinnerType(t.mKey)) {
                    sanitizedVal = "";

                    // The selected options' encodings are joined by commas with no spaces.
                    // Selecting a and b gives "a,b"; selecting nothing gives an empty string.
                    List<MultiSpinnerObject> items = spinnerMultiValue.getAllSelectedItems();
                    if (!items.isEmpty()) {
                        for (int j = 0; j < items.size(); j++) {
                            sanitizedVal = sanitizedVal + items.get(j).getEncoding();
                            if (j != items.size() - 1) {
                                sanitizedVal = sanitizedVal + ",";
                            }
                        }
                    }
                } else {
                    //Replace control characters and line/paragraph separators with a space
                    sanitizedVal = inputView.getText().toString().replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]+", " ");
                }

                // Each kept row becomes a new Tag with the preset key as k and the value built
                // above as v. The object returned by setDeleted(0L) is what gets collected.
                Tag tag = new Tag();
                tag.k = t.mKey;
                tag.v = sanitizedVal;

                Tag tag1 = tag.setDeleted(0L);

                ret.add(tag1);
            }
        }

        return ret;
    }

    /**
     * Only takes effect on a row when setVisibilities next runs for it in NOT_EDITING mode, for
     * example through setEditMode.
     */
    public void setOnRowClickListener(View.OnClickListener onClickListener) {
        this.mOnRowClickListener = onClickListener;
    }

    /**
     * Listens for a tap on a row, told the row's position (-1 if it is not one of the rows).
     */
    public interface OnRowClickListener {
        void onClick(int presetID);
    }

    /**
     * The position is looked up when the click happens, so rows removed earlier are accounted for.
     */
    public void setOnRowClickListener(final OnRowClickListener onRowClickListener) {
        setOnRowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowView) {
                onRowClickListener.onClick(mContainerView.indexOfChild(rowView));
            }
        });
    }

    /**
     * Marks the row chosen last (SP.KEY.SELECTOR_ID) as the checked one.
     */
    public void updateCheckIcons() {
        // With the default -1, i == chosen never holds and every row is deactivated. A stored
        // index past the last row also activates none.
        final int chosen = SP.getDef().getInt(SP.KEY.SELECTOR_ID, -1);
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            mContainerView.getChildAt(i).setActivated(i == chosen);
        }
    }

    public void setRowLayoutResource(int mRowLayoutResource) {
        this.mRowLayoutResource = mRowLayoutResource;
    }

    public void setAdapter(ListAdapter adapter) {
        this.mAdapter = adapter;
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Row contents are not part of this state object; only the superclass state and SavedState's
     * two fields are carried.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        mSavedState = new SavedState(superState);
        return mSavedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not produced by this class goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        mSavedState = (SavedState) state;

        super.onRestoreInstanceState(mSavedState.getSuperState());
    }


    public void setAllTracks(Map<Long, Item> allTracks) {
        this.mAllTracks = allTracks;
    }

    public void setAllTowns(Map<Long, Item> allTowns) {
        this.mAllTowns = allTowns;
    }

    /**
     * Rebuilds the rows to match the given tags. Empty values are skipped, tags without a preset
     * are not shown, and tags the user may not see go into mInvisibleTags. The rest are sorted
     * into preset order, the row count is trimmed or grown to match, and loadRow fills row i with
     * the i-th tag. Existing rows are reused, not recreated.
     */
    public final void loadRows(Collection<Tag> tags) {
        List<Tag> cleanTags = new ArrayList<>();
        // Cleared first so hidden tags from an earlier load are not saved twice by saveContents.
        mInvisibleTags.clear();

        if (tags != null) {
            // Keep only non-empty tags that have a preset; hidden ones are kept aside
            for (Tag tag : tags) {
                if (TextUtils.isEmpty(tag.v)) {
                    continue; // avoid displaying empty ones
                }

                boolean presetable = false;
                for (int i = 0; i < mPreSetTags.length; i++) {
                    if (mPreSetTags[i].mKey.equals(tag.k)) {
                        // A matching preset whose see-privilege the user lacks sends the tag to
                        // mInvisibleTags and breaks out with presetable still false, so the tag is
                        // not shown.
                        if (mPreSetTags[i].mPrivilegeTypeToSee != 0) {
                            if (!PrivilegeManager.getInstance().havePrivilege(PrivilegeType.findByValue(mPreSetTags[i].mPrivilegeTypeToSee))) {
                                mInvisibleTags.add(tag);
                                break;
                            }
                        }
                        presetable = true;
                        break;
                    }
                }
                if (presetable) {
                    cleanTags.add(tag);
                }
            }
        }

        // Sort them as they have to be in the order of the presets
        Collections.sort(cleanTags, new PresetOrderComparator());

        // One row per shown tag. Surplus rows are removed from the end first, then missing rows
        // are appended, so afterwards the container holds exactly wantedRows children at indexes 0
        // to wantedRows-1.
        int wantedRows = cleanTags.size();

        for (int i = mContainerView.getChildCount() - 1; i >= wantedRows; i--) {
            View rowView = mContainerView.getChildAt(i);
            if (rowView != null) {
                mContainerView.removeView(rowView);
            }
        }

        // inflateEditRowProgramatically always appends at the end, so new rows follow the reused
        // ones.
        for (int i = mContainerView.getChildCount(); i < wantedRows; i++) {
            inflateEditRowProgramatically();
        }

        // pos is both the index in the sorted tag list and the child index in the container.
        int pos = 0;
        for (Tag tag : cleanTags) {
            loadRow(tag, pos++);
        }
    }

    /**
     * Shows one stored tag in the row at pos. It selects the tag's key in the key spinner, puts
     * the value into the widget or view tag that key kind uses, and sets the read-only text in
     * textView. Last, replaceInputType configures the widgets for the current mode. That call also
     * resets tag_tag to the same key with an empty value.
     */
    private void loadRow(final Tag tag, int pos) {
        View rowView = mContainerView.getChildAt(pos);

        rowView.setTag(R.id.tag_tag, tag);

        BetterSpinner spinnerCategory = (BetterSpinner) rowView.findViewById(R.id.spinnerInputView);

        // This is the see-filtered list, not the row-limited one, so the key of an existing value
        // is found even when its row limit is already reached.
        List<PreSetTag> allVisiblePresetTags = getAllVisiblePresetTagsToOffer();

        int spinnerPos = -1;

        PresetDropDownSpinnerAdapter adapter = (PresetDropDownSpinnerAdapter) spinnerCategory.getAdapter();
        adapter.setPreSetTagsToOffer(allVisiblePresetTags);

        for (int i = 0; i < allVisiblePresetTags.size(); i++) {
            if (allVisiblePresetTags.get(i).mKey.equals(tag.k)) {
                spinnerPos = i;
                break;
            }
        }

        // spinnerPos stays -1 only when the key is absent from the visible list; the spinner's
        // selection is then left unchanged.
        if (spinnerPos >= 0) {
            spinnerCategory.mUserActionOnSpinner = false;
            spinnerCategory.setSelection(spinnerPos, true);
        }

        if ("jx".equals(tag.k)) {
            if (mAllTracks != null) {
                //Value, not just free text needs to be handled here
                ItemTokenView etTokenView = (ItemTokenView) rowView.findViewById(R.id.textTokenInputView);
                etTokenView.clearAllTokens();

                // The stored value is split on commas and each id is looked up in mAllTracks; ids
                // missing from the map add no token. Long.parseLong throws NumberFormatException
                // on a non-numeric id, and it is not caught here. Example: "4,9" with both ids
                // known adds token 4, the text "and ", then token 9.
                String[] ids = tag.v.split(",");
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        long idl = Long.parseLong(ids[i]);
                        Item item = mAllTracks.get(idl);
                        if (item != null) {
                            etTokenView.addObject(item);

                            if (i < ids.length - 1) {
                                etTokenView.appendText("and ");
                            }
                        }
                    }
                }
            }
        } else if ("ta".equals(tag.k)) {
            // Same as the jx branch, with ids resolved through mAllTowns.
            if (mAllTowns != null) {
                //Value, not just free text needs to be handled here
                ItemTokenView etTokenView = (ItemTokenView) rowView.findViewById(R.id.textTokenInputView);
                etTokenView.clearAllTokens();

                String[] ids = tag.v.split(",");
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        long idl = Long.parseLong(ids[i]);
                        Item item = mAllTowns.get(idl);
                        if (item != null) {
                            etTokenView.addObject(item);

                            if (i < ids.length - 1) {
                                etTokenView.appendText("and ");
                            }
                        }
                    }
                }
            }
        } else if ("color".equals(tag.k)) {
            // Integer.parseInt reads the signed decimal text written by getContents. The int is
            // kept on the row so getContents can write it back unchanged.
            Integer color = Integer.parseInt(tag.v);
            rowView.setTag(R.id.picked_color_tag, color);
        } else if (isDateType(tag.k)) {
            // A numeric value is read as epoch milliseconds. It is formatted for the text field
            // and also saved in unix_time_date_tag so the date picker opens on that day. A value
            // that does not parse as a long is shown as it is.
            String dateFormatted;
            try {
                long time = Long.parseLong(tag.v);

                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                dateFormatted = sdf.format(new Date(time));

                rowView.setTag(R.id.unix_time_date_tag, time);
            } catch (NumberFormatException exc) {
                //Not a timestamp? Show the raw value
                dateFormatted = tag.v;
            }

            EditText et = (EditText) rowView.findViewById(R.id.textInputView);
            et.setText(dateFormatted);
        } else if ("filename".equals(tag.k)) {
            // Stored as a Uri, the same form setPickedFile uses, so getContents handles both
            // alike.
            rowView.setTag(R.id.filename_uri_tag, Uri.parse(tag.v));
        } else if (isSpinnerType(tag.k)) {
            // Spinner and multi-spinner rows only park the raw value on the row. replaceInputType,
            // called at the end of this method, reads it to preselect the matching options.
            rowView.setTag(R.id.text_spinner_value, tag.v);
        } else if (isMultiSpinnerType(tag.k)) {
            rowView.setTag(R.id.text_spinner_value, tag.v);
        } else {
            EditText et = (EditText) rowView.findViewById(R.id.textInputView);
            et.setText(tag.v);
        }

        // The icon and its tag come from the visible preset at spinnerPos. Tapping the icon posts
        // an EventCrouton carrying the preset's name.
        ImageView icon = (ImageView) rowView.findViewById(R.id.iconView);
        icon.setImageResource(allVisiblePresetTags.get(spinnerPos).mIcon);
        icon.setTag(allVisiblePresetTags.get(spinnerPos).mName);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String) v.getTag();
                EventBus.getDefault().post(new EventCrouton(name, Style.INFO));
            }
        });
        // textView holds the read-only form of the value, shown outside editing and for
        // dialog-driven keys. Each key kind formats it differently below.
        TextView tv = (TextView) rowView.findViewById(R.id.textView);
        if ("addr:full".equals(tag.k)) {
            Paint paint = new Paint(tv.getPaint());
            // The width is measured with a copy of the TextView's paint, so it uses the same text
            // size and typeface as the view.
            float textWidth = paint.measureText(tag.v);

            // Width available for the text: screen width minus 62dp and 16dp
            float viewWidth = ((MainActivity.sConfiguration.screenWidthDp - 62 - 16) * MainActivity.sDensity);

            if (textWidth > viewWidth) {
                //Move a trailing "City, ST 12345" part onto its own line
                String splitString = tag.v.replaceAll(", *([A-Za-z ]+, [A-Z]+ [0-9]+)$", System.getProperty("line.separator") + "$1");

                tv.setText(splitString);
            } else {
                tv.setText(tag.v);
            }
        } else if ("color".equals(tag.k)) {
            // The fixed label is coloured with the stored int over its whole length.
            SpannableStringBuilder ssb = new SpannableStringBuilder("Track color");
            ssb.setSpan(new ForegroundColorSpan(Integer.parseInt(tag.v)), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(ssb);
        } else if ("filename".equals(tag.k)) {
            // fileUriToDisplayName returns null for schemes other than content and file, or when
            // no name is found, which leaves the text empty.
            tv.setText(fileUriToDisplayName(Uri.parse(tag.v)));
        } else if (isDateType(tag.k)) {
            String dateFormatted;
            try {
                long time = Long.parseLong(tag.v);

                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                dateFormatted = sdf.format(new Date(time));
            } catch (NumberFormatException exc) {
                //Not a timestamp? Show the raw value
                dateFormatted = tag.v;

            }
            tv.setText(dateFormatted);
        } else if (isSpinnerType(tag.k)) {
            // The stored encoding is matched against the key's option list and that option's name
            // is shown. With no match, the text is not set.
            for (SpinnerTypeTag stt : getSpinnerTypeTagsForKey(tag.k)) {
                if (stt.mEncoding.equals(tag.v)) {
                    tv.setText(stt.mName);
                    break;
                }
            }
        } else if (isMultiSpinnerType(tag.k)) {
            String tvText = "";
            // Names are listed in option-list order, not stored order. A stored "b, a" over
            // options a then b shows a's name, then ", ", then b's name. trimResults lets spaces
            // after commas still match.
            List<String> splitVs = Splitter.on(",").trimResults().splitToList(tag.v);
            for (SpinnerTypeTag stt : getSpinnerTypeTagsForKey(tag.k)) {
                if (splitVs.contains(stt.mEncoding)) {
                    if (!com.taldatra.app.util.TextUtils.isEmpty(tvText)) {
                        tvText = tvText + ", ";
                    }
                    tvText = tvText + stt.mName;
                }
            }
            tv.setText(tvText);
        } else if ("ce".equals(tag.k)) {
            // ce values are shown inside fixed wording; the stored value itself is unchanged.
            tv.setText("No fires above " + tag.v + "ft");
        } else {
            tv.setText(tag.v);
        }

        // A row with a value hides the key chooser and shows the icon; an empty row does the
        // reverse.
        if (!TextUtils.isEmpty(tag.v)) {
            spinnerCategory.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        } else {
            spinnerCategory.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        }

        // The edit flag comes from the current mode. replaceInputType overwrites the tag_tag set
        // above with the same key and an empty value.
        replaceInputType(allVisiblePresetTags.get(spinnerPos), rowView, (mEditState == EditState.EDITING_OBJECT));
    }

    /**
     * Creates one row from mRowLayoutResource and gives its key spinner the keys still under their
     * limit. It wires the icon, key changes and the delete button, applies the current mode with
     * no key, and appends the row to the container. The row is returned so callers such as
     * loadRows can fill it.
     */
    public final View inflateEditRowProgramatically() {
        // Index 0 is used only when the container is empty; otherwise the row goes at
        // getChildCount(). Either way the row ends up last.
        final int childIndex = 0;
        // Inflated with a null parent, so the layout root's own layout_ attributes are ignored and
        // addView supplies default layout params.
        final View rowView = LayoutInflater.from(activityContext).inflate(mRowLayoutResource, null);

        final View deleteButton = rowView.findViewById(R.id.deleteButton);

        final BetterSpinner spinner = (BetterSpinner) rowView.findViewById(R.id.spinnerInputView);

        // The offer list is computed before this row is added, so the new row does not count
        // against any key's limit.
        final PresetDropDownSpinnerAdapter adapter = new PresetDropDownSpinnerAdapter(activityContext, spinner, getPresetTagsToOffer());

        spinner.setAdapter(adapter);

        // Whenever at least one key is offered, the first one is preselected.
        if (adapter.getCount() > 0) {
            spinner.programmaticallySetPosition(0);
        }

        // On each key choice the row's widgets are rebuilt for the new key and the icon and its
        // hint name are updated. A position past the adapter's count is ignored.
        spinner.setOnItemSelectedListener(new BetterSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position < adapter.getCount()) {
                    replaceInputType(adapter.getItem(position), rowView, (mEditState == EditState.EDITING_OBJECT));

                    ImageView icon = (ImageView) rowView.findViewById(R.id.iconView);
                    icon.setImageResource(adapter.getItem(position).mIcon);
                    icon.setTag(adapter.getItem(position).mName);
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = (String) v.getTag();
                            EventBus.getDefault().post(new EventCrouton(name, Style.INFO));
                        }
                    });
                    if (isSpinnerType(adapter.getItem(position).mKey) || isMultiSpinnerType(adapter.getItem(position).mKey)) {
                        // Spinner rows count as filled as soon as the type is chosen
                        setAddRemoveButtonsRowFilled(rowView);
                    }
                }
            }
        });

        ImageView icon = (ImageView) rowView.findViewById(R.id.iconView);
        // The initial icon comes from the preselected key. With nothing offered, resource id 0
        // leaves the icon blank.
        if (spinner.getSelectedItemPosition() >= 0 && spinner.getSelectedItemPosition() < adapter.getCount()) {
            icon.setImageResource(adapter.getItem(spinner.getSelectedItemPosition()).mIcon);
            icon.setTag(adapter.getItem(spinner.getSelectedItemPosition()).mName);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = (String) v.getTag();
                    EventBus.getDefault().post(new EventCrouton(name, Style.INFO));
                }
            });

        } else {
            icon.setImageResource(0);
        }

        // The row is found through the button's parent, so deleteButton must be a direct child of
        // the row root. After removal, add reappears only if no empty row is left and some key is
        // still offered. Every empty row's key list is then rebuilt, since the deleted row may
        // have freed a key's limit.
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rowView = (View) v.getParent();
                mContainerView.removeView(rowView);
                if (!haveEmptyRowOrMaxLimitHit()) {
                    mAddButton.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                    PresetRowView preSetRowView = ((PresetRowView) mContainerView.getChildAt(i));
                    if (preSetRowView.isEmpty()) {
                        BetterSpinner spinner = (BetterSpinner) preSetRowView.findViewById(R.id.spinnerInputView);
                        PresetDropDownSpinnerAdapter adapter = (PresetDropDownSpinnerAdapter) spinner.getAdapter();

                        // Read before the adapter list changes, so the selection can be found
                        // again by key in the new list.
                        PreSetTag previousSelectedPreSetTag = (PreSetTag) spinner.getSelectedItem();

                        List<PreSetTag> presetTagsToOffer = getPresetTagsToOffer();
                        adapter.setPreSetTagsToOffer(presetTagsToOffer);

                        boolean found = false;

                        // Example: an empty row showing key B at position 2 of [A, x, B] moves to
                        // position 1 of [A, B] after x runs out of rows.
                        for (int i1 = 0, presetTagsToOfferSize = presetTagsToOffer.size(); i1 < presetTagsToOfferSize; i1++) {
                            PreSetTag preSetTag = presetTagsToOffer.get(i1);
                            if (preSetTag.mKey.equals(previousSelectedPreSetTag.mKey)) {
                                //Previous selection is still offered, keep it
                                spinner.programmaticallySetPosition(i1);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            //Previous selection no longer offered, fall back to the first one
                            spinner.programmaticallySetPosition(0);
                        }
                    }
                }
            }
        });


        // With a null key, setVisibilities takes its last branch, so in editing mode the row shows
        // the plain text input and the delete button.
        setVisibilities(rowView, mEditState, null);

        mContainerView.addView(rowView, mContainerView.getChildCount() != 0 ? mContainerView.getChildCount() : childIndex);

        return rowView;
    }

    /**
     * Reconfigures a row for the given preset. It resets the row's tag to that key with an empty
     * value, sets the hint and input type, and builds the key's widget: token field, single or
     * multi choice spinner, or text watcher. It then sets focus and visibility for the mode and,
     * when editable, wires the date, color or file pickers or requests focus. It runs on every key
     * choice and from loadRow.
     */
    private void replaceInputType(final PreSetTag preSetTag, final View rowView, final boolean editable) {
        //Get current preset stuff
        final int inputType = preSetTag.mInputType;
        final String inputHint = preSetTag.mHint;
        final String key = preSetTag.mKey;

        //Update row to change key
        Tag tag = new Tag();
        tag.k = key;
        tag.v = "";

        Tag tag1 = tag.setDeleted(0L);
        // prest_tag_tag keeps the whole preset on the row, while tag_tag only carries the key and
        // an empty value.
        rowView.setTag(R.id.tag_tag, tag1);
        rowView.setTag(R.id.prest_tag_tag, preSetTag);

        final EditText et = (EditText) rowView.findViewById(R.id.textInputView);
        final ItemTokenView etTokenView = (ItemTokenView) rowView.findViewById(R.id.textTokenInputView);
        final BetterSpinner spinnerValue = (BetterSpinner) rowView.findViewById(R.id.textSpinnerInputView);
        final MultiSpinner spinnerMultiValue = (MultiSpinner) rowView.findViewById(R.id.textMultiSpinnerInputView);
        final TextView tv = (TextView) rowView.findViewById(R.id.textView);

        et.setHint(inputHint);

        // The value 987 is not passed to setInputType. It selects a number field whose key
        // listener accepts digits and a minus sign.
        if (inputType == 987) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        } else {
            et.setInputType(inputType);
        }

        etTokenView.setHint(inputHint);

        if ("jx".equals(key)) {
            if (mAllTracks != null) {
                // Suggestions come from a new TrackCompletionViewAdapter over every track item.
                ItemCompletionViewAdapter hadp = new TrackCompletionViewAdapter((Activity) activityContext, Lists.newArrayList(mAllTracks.values()), etTokenView);

                etTokenView.performBestGuess(false);

                // Tapping a token while the field is unfocused posts EventDetailReload for a TRACK
                // with that item's id.
                etTokenView.setUnfocusedTokenClickListener(new ItemTokenView.UnfocusedTokenClickListener() {

                    @Override
                    public void onClick(View anchor, Object token) {
                        Item track = (Item) token;
                        EventBus.getDefault().post(new EventDetailReload(
                                DetailTypeEnum.TRACK,
                                EventDetailReload.Type.REGULAR,
                                null, null, null, track.mId,
                                Optional.absent(),
                                Optional.absent(),
                                true,true));
                    }
                });

                // Token adds and removes only count while the field has focus, so tokens put in by
                // code leave the buttons alone. No tokens marks the row as the empty row; any
                // token marks it filled.
                etTokenView.setTokenListener(new TokenCompleteTextView.TokenListener() {
                    @Override
                    public void onTokenAdded(Object token) {
                        if (!etTokenView.isFocused()) {
                            //Ignore actions from non-focused tokenView a.k.a. pre-selected token views
                            return;
                        }
                        if (etTokenView.getCurrentTokens().size() == 0) {
                            setAddRemoveButtonsRowAdded(rowView);
                        } else {
                            setAddRemoveButtonsRowFilled(rowView);
                        }
                        Tag tag = new Tag();
                        tag.k = key;
                        tag.v = "";

                        Tag tag1 = tag.setDeleted(0L);

                        rowView.setTag(R.id.tag_tag, tag1);
                    }

                    @Override
                    public void onTokenRemoved(Object token) {
                        if (!etTokenView.isFocused()) {
                            //Ignore actions from non-focused tokenView a.k.a. pre-selected token views
                            return;
                        }
                        if (etTokenView.getCurrentTokens().size() == 0) {
                            setAddRemoveButtonsRowAdded(rowView);
                        } else {
                            setAddRemoveButtonsRowFilled(rowView);
                        }
                        Tag tag = new Tag();
                        tag.k = key;
                        tag.v = "";

                        Tag tag1 = tag.setDeleted(0L);

                        rowView.setTag(R.id.tag_tag, tag1);
                    }
                });

                // Tapping selects a token, duplicates are refused, and the drop-down is placed at
                // preset_row_dropdown_anchor inside the row.
                etTokenView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                etTokenView.setOnClickListener(etTokenView);
                etTokenView.allowDuplicates(false);
                etTokenView.allowCollapse(false);
                etTokenView.setPrefix("");
                etTokenView.setDropDownAnchor(R.id.preset_row_dropdown_anchor);
                etTokenView.setAdapter(hadp);

                etTokenView.clearAllTokens();
            }
        } else if ("ta".equals(key)) {
            // Same setup as jx, backed by mAllTowns. Token taps post EventDetailReload for a TOWN.
            if (mAllTowns != null) {
                ItemCompletionViewAdapter hadp = new TrackCompletionViewAdapter((Activity) activityContext, Lists.newArrayList(mAllTowns.values()), etTokenView);

                etTokenView.performBestGuess(false);

                etTokenView.setUnfocusedTokenClickListener(new ItemTokenView.UnfocusedTokenClickListener() {

                    @Override
                    public void onClick(View anchor, Object token) {
                        Item town = (Item) token;
                        EventBus.getDefault().post(new EventDetailReload(
                                DetailTypeEnum.TOWN,
                                EventDetailReload.Type.REGULAR,
                                null, null, null, town.mId,
                                Optional.absent(),
                                Optional.absent(),
                                true,true));
                    }
                });

                etTokenView.setTokenListener(new TokenCompleteTextView.TokenListener() {
                    @Override
                    public void onTokenAdded(Object token) {
                        if (!etTokenView.isFocused()) {
                            //Ignore actions from non-focused tokenView a.k.a. pre-selected token views
                            return;
                        }
                        if (etTokenView.getCurrentTokens().size() == 0) {
                            setAddRemoveButtonsRowAdded(rowView);
                        } else {
                            setAddRemoveButtonsRowFilled(rowView);
                        }
                        Tag tag = new Tag();
                        tag.k = key;
                        tag.v = "";

                        Tag tag1 = tag.setDeleted(0L);

                        rowView.setTag(R.id.tag_tag, tag1);
                    }

                    @Override
                    public void onTokenRemoved(Object token) {
                        if (!etTokenView.isFocused()) {
                            //Ignore actions from non-focused tokenView a.k.a. pre-selected token views
                            return;
                        }
                        if (etTokenView.getCurrentTokens().size() == 0) {
                            setAddRemoveButtonsRowAdded(rowView);
                        } else {
                            setAddRemoveButtonsRowFilled(rowView);
                        }
                        Tag tag = new Tag();
                        tag.k = key;
                        tag.v = "";

                        Tag tag1 = tag.setDeleted(0L);

                        rowView.setTag(R.id.tag_tag, tag1);
                    }
                });

                etTokenView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                etTokenView.setOnClickListener(etTokenView);
                etTokenView.allowDuplicates(false);
                etTokenView.allowCollapse(false);
                etTokenView.setPrefix("");
                etTokenView.setDropDownAnchor(R.id.preset_row_dropdown_anchor);
                etTokenView.setAdapter(hadp);

                etTokenView.clearAllTokens();
            }

        } else if (isSpinnerType(key)) {
            // The value parked by loadRow under text_spinner_value picks the preselected option by
            // encoding. With nothing parked or no match, the adapter's default selection stays.
            String tagValue = (String) rowView.getTag(R.id.text_spinner_value);

            final SpinnerTypeTag[] spinnerTypeTags = getSpinnerTypeTagsForKey(key);
            PresetValueSpinnerAdapter adapter = new PresetValueSpinnerAdapter(activityContext, spinnerValue, spinnerTypeTags);
            spinnerValue.setAdapter(adapter);

            if (adapter.getCount() > 0) {
                for (int i = 0; i < spinnerTypeTags.length; i++) {
                    if (tagValue != null && spinnerTypeTags[i].mEncoding.equals(tagValue)) {
                        spinnerValue.setSelection(i);
                        break;
                    }
                }
            }

            // Each choice updates the read-only text and the parked encoding, so a later
            // replaceInputType on this row preselects the same option.
            spinnerValue.setOnItemSelectedListener(new BetterSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    SpinnerTypeTag stt = (SpinnerTypeTag) spinnerValue.getAdapter().getItem(position);

                    tv.setText(stt.mName);
                    rowView.setTag(R.id.text_spinner_value, stt.mEncoding);
                }
            });
        } else if (isMultiSpinnerType(key)) {

            final SpinnerTypeTag[] spinnerTypeTags = getSpinnerTypeTagsForKey(key);

            String tags = (String) rowView.getTag(R.id.text_spinner_value);

            // Marks each option whose encoding appears in the parked value. Parked "a,c" over
            // options a, b, c gives true, false, true.
            boolean[] isChecked = new boolean[spinnerTypeTags.length];

            List<String> splitVs = new ArrayList<>();
            if (tags != null) {
                splitVs = Splitter.on(",").trimResults().splitToList(tags);
            }

            for (int i = 0; i < spinnerTypeTags.length; i++) {
                SpinnerTypeTag stt = spinnerTypeTags[i];
                if (splitVs.contains(stt.mEncoding)) {
                    isChecked[i] = true;
                } else {
                    isChecked[i] = false;
                }
            }

            // After each selection, textView gets the names joined by ", " and the parked value
            // gets the encodings joined by ",", the form loadRow parks and the next
            // replaceInputType reads.
            MultiSpinner.MultiSpinnerListener msl = new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected() {
                    String tag1 = "";
                    String sanitizedVal = "";

                    List<MultiSpinnerObject> items = spinnerMultiValue.getAllSelectedItems();
                    if (!items.isEmpty()) {
                        for (int j = 0; j < items.size(); j++) {
                            tag1 = tag1 + items.get(j).getEncoding();
                            sanitizedVal = sanitizedVal + items.get(j).getName();
                            if (j != items.size() - 1) {
                                tag1 = tag1 + ",";
                                sanitizedVal = sanitizedVal + ", ";
                            }
                        }
                    }

                    tv.setText(sanitizedVal);
                    rowView.setTag(R.id.text_spinner_value, tag1);
                }
            };

            spinnerMultiValue.setRowLayout(R.layout.multispinner_row);
            spinnerMultiValue.setItems(spinnerTypeTags, isChecked, "Select all that apply ...", msl);

        } else if (editable) {
            // For editable text rows, every edit mirrors the text into textView and moves the row
            // between empty and filled state, which drives the add button and the single empty
            // row.
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    tv.setText(s.toString());
                    if (s.toString().isEmpty()) {
                        setAddRemoveButtonsRowAdded(rowView);
                    } else {
                        setAddRemoveButtonsRowFilled(rowView);
                    }
                    Tag tag = new Tag();
                    tag.k = key;
                    tag.v = "";

                    Tag tag1 = tag.setDeleted(0L);

                    rowView.setTag(R.id.tag_tag, tag1);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // Token rows also watch the typed text. The focus check skips changes made while
        // unfocused, the same as for token events.
        if ("jx".equals(key) || "ta".equals(key)) {
            etTokenView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (!etTokenView.isFocused()) {
                        //Ignore actions from non-focused tokenView a.k.a. pre-selected token views
                        return;
                    }

                    if (s.toString().isEmpty()) {
                        setAddRemoveButtonsRowAdded(rowView);
                    } else {
                        setAddRemoveButtonsRowFilled(rowView);
                    }
                    Tag tag = new Tag();
                    tag.k = key;
                    tag.v = "";

                    Tag tag1 = tag.setDeleted(0L);

                    rowView.setTag(R.id.tag_tag, tag1);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // Read-only mode makes every input unfocusable. In editing, at most one input per key is
        // focusable. Date and color rows get none because they are edited through dialogs.
        if (!editable) {
            etTokenView.setFocusable(false);
            etTokenView.setFocusableInTouchMode(false);

            et.setFocusable(false);
            et.setFocusableInTouchMode(false);

            spinnerValue.setFocusable(false);
            spinnerValue.setFocusableInTouchMode(false);

            spinnerMultiValue.setFocusable(false);
            spinnerMultiValue.setFocusableInTouchMode(false);

        } else if ("jx".equals(key) || "ta".equals(key)) {
            etTokenView.setFocusable(true);
            etTokenView.setFocusableInTouchMode(true);

            spinnerValue.setFocusable(false);
            spinnerValue.setFocusableInTouchMode(false);

            spinnerMultiValue.setFocusable(false);
            spinnerMultiValue.setFocusableInTouchMode(false);

            et.setFocusable(false);
            et.setFocusableInTouchMode(false);

        } else if (isDateType(key) || "color".equals(key)) {
            etTokenView.setFocusable(false);
            etTokenView.setFocusableInTouchMode(false);

            spinnerValue.setFocusable(false);
            spinnerValue.setFocusableInTouchMode(false);

            spinnerMultiValue.setFocusable(false);
            spinnerMultiValue.setFocusableInTouchMode(false);

            et.setFocusable(false);
            et.setFocusableInTouchMode(false);

        } else if (isSpinnerType(key)) {
            etTokenView.setFocusable(false);
            etTokenView.setFocusableInTouchMode(false);

            spinnerValue.setFocusable(true);
            spinnerValue.setFocusableInTouchMode(true);

            spinnerMultiValue.setFocusable(false);
            spinnerMultiValue.setFocusableInTouchMode(false);

            et.setFocusable(false);
            et.setFocusableInTouchMode(false);

        } else if (isMultiSpinnerType(key)) {
            etTokenView.setFocusable(false);
            etTokenView.setFocusableInTouchMode(false);

            spinnerValue.setFocusable(false);
            spinnerValue.setFocusableInTouchMode(false);

            spinnerMultiValue.setFocusable(true);
            spinnerMultiValue.setFocusableInTouchMode(true);

            et.setFocusable(false);
            et.setFocusableInTouchMode(false);

        } else {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);

            etTokenView.setFocusable(false);
            etTokenView.setFocusableInTouchMode(false);

            spinnerValue.setFocusable(false);
            spinnerValue.setFocusableInTouchMode(false);

            spinnerMultiValue.setFocusable(false);
            spinnerMultiValue.setFocusableInTouchMode(false);
        }

        // The mode is taken from the editable flag, so visibility matches the focus settings made
        // above.
        setVisibilities(rowView, (editable ? EditState.EDITING_OBJECT : EditState.NOT_EDITING), key);

        if (editable) {
            if (isDateType(key)) {
                // Tapping the text opens a picker starting at the row's saved time, or today. The
                // picked date goes into both textView and the hidden text field, which is what
                // getContents parses, and its milliseconds go into unix_time_date_tag.
                tv.setTextColor(getResources().getColor(R.color.preset_date_text));
                //Let us show a date picker on a click
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Preselect in date picker, if present
                        Calendar now = Calendar.getInstance();
                        if (rowView.getTag(R.id.unix_time_date_tag) != null) {
                            long unixtime = (long) rowView.getTag(R.id.unix_time_date_tag);
                            now.setTimeInMillis(unixtime);
                        }

                        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                                                                @Override
                                                                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                                                                    Calendar date = Calendar.getInstance();
                                                                                    date.set(year, monthOfYear, dayOfMonth);
                                                                                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                                                                                    tv.setText("" + sdf.format(date.getTime()));
                                                                                    et.setText("" + sdf.format(date.getTime()));
                                                                                    tv.setTextColor(getResources().getColor(R.color.preset_date_text));

                                                                                    rowView.setTag(R.id.unix_time_date_tag, date.getTimeInMillis());
                                                                                }
                                                                            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)

                        );

                        FragmentManager fm = ((Activity) activityContext).getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // An earlier dialog with the same fragment tag is removed in the same
                        // transaction as the new show, so repeated taps leave one picker.
                        Fragment prev = fm.findFragmentByTag("Datepickerdialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }

                        dpd.show(ft, "Datepickerdialog");
                    }
                });
            } else if ("color".equals(key)) {
                // The prompt replaces any label loadRow set. The picker stores the chosen int on
                // the row, shows the coloured label and marks the row filled.
                tv.setText("Enter color ...");
                tv.setTextColor(getResources().getColor(R.color.preset_hint_text));

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ColorPickerDialog.showDialog((Activity) activityContext, new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int newColor) {
                                //Remember the picked color on the row
                                rowView.setTag(R.id.picked_color_tag, newColor);

                                SpannableStringBuilder ssb = new SpannableStringBuilder("Track color");
                                ssb.setSpan(new ForegroundColorSpan(newColor), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tv.setText(ssb);

                                setAddRemoveButtonsRowFilled(rowView);
                            }
                        });
                    }
                });
            } else if ("filename".equals(key)) {
                tv.setText("Select file ...");
                tv.setTextColor(getResources().getColor(R.color.preset_hint_text));

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any MIME type is allowed through a chooser. The result for request 12349
                        // must reach setPickedFile for the pick to land on this row. A second pick
                        // started before that result arrives replaces mFilePickRow.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setTypeAndNormalize("*/*");
                        intent = Intent.createChooser(intent, "Select File");

                        // getActivity unwraps context wrappers; with no Activity found, nothing is
                        // started. The found Activity is cast to MainActivity, so the picker only
                        // works under that activity.
                        Activity activity = getActivity();
                        if (activity != null) {
                            mFilePickRow = rowView;
                            ((com.taldatra.app.activity.MainActivity) activity).mFilePicker = PresetView.this;
                            activity.startActivityForResult(intent, 12349);
                        }
                    }
                });
            } else if ("jx".equals(key) || "ta".equals(key)) {
                etTokenView.requestFocus();
            } else if (isSpinnerType(key)) {
                spinnerValue.requestFocus();
            } else {
                et.requestFocus();
            }
        }
    }

    /**
     * Shows and hides a row's widgets by mode and key. Read-only mode shows the icon with textView
     * or the token field and attaches the row click listener. Editing shows the delete button and
     * the input the key uses, and shows the key chooser in place of the icon while the row is
     * empty. A null key takes the last branch, and any other EditState value changes nothing.
     */
    private void setVisibilities(final View rowView, EditState editState, final String key) {

        Spinner spinner = (Spinner) rowView.findViewById(R.id.spinnerInputView);
        final ImageView icon = (ImageView) rowView.findViewById(R.id.iconView);
        final EditText et = (EditText) rowView.findViewById(R.id.textInputView);
        final ItemTokenView etTokenView = (ItemTokenView) rowView.findViewById(R.id.textTokenInputView);
        Spinner spinnerValue = (Spinner) rowView.findViewById(R.id.textSpinnerInputView);
        Spinner spinnerMultiValue = (MultiSpinner) rowView.findViewById(R.id.textMultiSpinnerInputView);
        final TextView tv = (TextView) rowView.findViewById(R.id.textView);
        final View deleteButton = rowView.findViewById(R.id.deleteButton);

        if (EditState.NOT_EDITING == editState) {
            deleteButton.setVisibility(View.GONE);
            rowView.setOnClickListener(mOnRowClickListener);
            spinner.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            // Token rows keep the token field visible even when read-only, but unfocusable, so the
            // tokens remain on screen.
            if ("jx".equals(key) || "ta".equals(key)) {
                tv.setVisibility(GONE);
                et.setVisibility(GONE);
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);
                etTokenView.setVisibility(VISIBLE);
                etTokenView.setFocusable(false);
                etTokenView.setFocusableInTouchMode(false);

            } else if (isDateType(key) || "color".equals(key)) {
                tv.setVisibility(VISIBLE);
                et.setVisibility(GONE);
                etTokenView.setVisibility(GONE);
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);

            } else if (isSpinnerType(key)) {
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);
                tv.setVisibility(VISIBLE);
                et.setVisibility(GONE);
                etTokenView.setVisibility(GONE);

            } else if (isMultiSpinnerType(key)) {
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);
                tv.setVisibility(VISIBLE);
                et.setVisibility(GONE);
                etTokenView.setVisibility(GONE);

            } else {
                et.setVisibility(GONE);
                tv.setVisibility(VISIBLE);
                et.setFocusable(false);
                et.setFocusableInTouchMode(false);

                etTokenView.setVisibility(GONE);
                etTokenView.setFocusable(false);
                etTokenView.setFocusableInTouchMode(false);

                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);
            }

        } else if (EditState.EDITING_OBJECT == editState) {
            deleteButton.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(null); // We have to disable the row-click

            if ("jx".equals(key) || "ta".equals(key)) {
                // In editing, tapping the icon moves focus to the row's input.
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etTokenView.requestFocus();
                    }
                });

                tv.setVisibility(GONE);
                et.setVisibility(GONE);
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);
                etTokenView.setVisibility(VISIBLE);
                etTokenView.setFocusable(true);
                etTokenView.setFocusableInTouchMode(true);

            } else if (isDateType(key) || "color".equals(key) || "filename".equals(key)) {
                icon.setOnClickListener(null);

                tv.setVisibility(VISIBLE);
                et.setVisibility(GONE);
                etTokenView.setVisibility(GONE);
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);

            } else if (isSpinnerType(key)) {
                spinnerValue.setVisibility(VISIBLE);
                spinnerMultiValue.setVisibility(GONE);
                tv.setVisibility(GONE);
                et.setVisibility(GONE);
                etTokenView.setVisibility(GONE);

            } else if (isMultiSpinnerType(key)) {
                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(VISIBLE);
                tv.setVisibility(GONE);
                et.setVisibility(GONE);
                etTokenView.setVisibility(GONE);

            } else {
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et.requestFocus();
                    }
                });

                et.setVisibility(VISIBLE);
                tv.setVisibility(GONE);
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);

                etTokenView.setVisibility(GONE);
                etTokenView.setFocusable(false);
                etTokenView.setFocusableInTouchMode(false);

                spinnerValue.setVisibility(GONE);
                spinnerMultiValue.setVisibility(GONE);

                // Mirrors typed text into textView so the read-only display matches after leaving
                // edit mode.
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        tv.setText(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }

            // isEmpty is PresetRowView's own test. An empty row shows the key chooser so its key
            // can still be changed.
            if (((PresetRowView) rowView).isEmpty()) {
                spinner.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks rowView as the single empty row. A different row marked empty before is removed from
     * the container. The add button is hidden, and the key chooser gets a fresh offer list and is
     * shown in place of the icon.
     */
    private void setAddRemoveButtonsRowAdded(View rowView) {
        View deleteButton = rowView.findViewById(R.id.deleteButton);

        if (mExclusiveEmptyView != null && mExclusiveEmptyView != rowView) {
            mContainerView.removeView(mExclusiveEmptyView);
        }
        mExclusiveEmptyView = rowView;

        deleteButton.setVisibility(View.VISIBLE);
        mAddButton.setVisibility(View.GONE);

        ((PresetDropDownSpinnerAdapter) ((Spinner) rowView.findViewById(R.id.spinnerInputView)).getAdapter()).setPreSetTagsToOffer(getPresetTagsToOffer());
        (rowView.findViewById(R.id.spinnerInputView)).setVisibility(View.VISIBLE);
        (rowView.findViewById(R.id.iconView)).setVisibility(View.GONE);
    }

    /**
     * Clears the empty-row mark if it belongs to this row. In editing mode, add is shown again
     * when no empty row remains and some key is still offered. The key chooser is hidden, so the
     * key can no longer be changed.
     */
    private void setAddRemoveButtonsRowFilled(View rowView) {
        View deleteButton = rowView.findViewById(R.id.deleteButton);

        if (mExclusiveEmptyView == rowView) {
            mExclusiveEmptyView = null;
        }
        if (mEditState == EditState.EDITING_OBJECT && !haveEmptyRowOrMaxLimitHit()) {
            mAddButton.setVisibility(View.VISIBLE);
        }

        if (mEditState == EditState.EDITING_OBJECT) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        (rowView.findViewById(R.id.spinnerInputView)).setVisibility(View.GONE);
        (rowView.findViewById(R.id.iconView)).setVisibility(View.VISIBLE);
    }

    /**
     * True when nothing more should be added: no key is under its limit, or some row already
     * reports empty. Example: every key at its max gives true whatever the rows hold; one key free
     * and no empty row gives false, so add is shown.
     */
    private boolean haveEmptyRowOrMaxLimitHit() {
        if (!getPresetTagsToOffer().isEmpty()) {
            for (int i = 0; i < mContainerView.getChildCount(); i++) {
                PresetRowView preSetRowView = (PresetRowView) mContainerView.getChildAt(i);
                if (preSetRowView.isEmpty()) {
                    return true;
                }
            }
            return false;
        } else {
            //We hit the limit returning true
            return true;
        }
    }

    /**
     * Re-applies visibility to every row, keyed by the k stored in tag_tag; rows without that tag
     * get a null key. Input types and listeners built by replaceInputType stay as they were.
     * Entering edit mode shows add without checking for an empty row.
     */
    public void setEditMode(EditState editState) {
        mEditState = editState;

        if (editState == EditState.EDITING_OBJECT) {
            mAddButton.setVisibility(View.VISIBLE);
        } else {
            mAddButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            View rowView = mContainerView.getChildAt(i);
            if (rowView == null) {
                continue;
            }

            Tag tag = (Tag) rowView.getTag(R.id.tag_tag);

            setVisibilities(rowView, editState, (tag == null ? null : tag.k));

        }
    }

    /**
     * Walks the ContextWrapper chain until an Activity turns up, and returns null when the chain
     * ends without one.
     */
    Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Row that started the last file pick. setPickedFile writes into it, so a pick must have
     * started on some row before a result is delivered.
     */
    private View mFilePickRow;

    /** The file picked for the row whose "Select file ..." started the picker (request 12349). */
    public final void setPickedFile(Uri uri) {
        // The Uri goes into filename_uri_tag, which getContents reads, and its display name goes
        // into textView.
        mFilePickRow.setTag(R.id.filename_uri_tag, uri);
        ((TextView) mFilePickRow.findViewById(R.id.textView)).setText(fileUriToDisplayName(uri));
    }

    private static String fileUriToDisplayName(Uri uri) {
        String result = null;
        if (uri != null) {
            String uriString = uri.toString();
            if (uriString.startsWith("content://")) {
                try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
            } else if (uriString.startsWith("file://")) {
                File myFile = new File(uriString);
                result = myFile.getName();
            }
        }
        return result;
    }

    /**
     * Keys edited with a single-choice spinner. This set, isMultiSpinnerType and isDateType do not
     * overlap, and together they pick the branch for each key throughout this class.
     */
    private static boolean isSpinnerType(String key) {
        return "track_type".equals(key)
                || "cf".equals(key)
                || "cd".equals(key);
    }

    /**
     * Keys edited with a multi-choice spinner; their values are comma-joined encodings.
     */
    private static boolean isMultiSpinnerType(String key) {
        return "fs".equals(key)
                || "tt".equals(key)
                || "ma".equals(key)
                || "ac".equals(key)
                || "sr".equals(key);
    }

    /**
     * The only key edited through the date picker and stored as epoch milliseconds.
     */
    private static boolean isDateType(String key) {
        return "meta:date".equals(key);
    }

    /**
     * Maps a choice key to its option list. tt goes to mToiletTypeTags, ma to mAgencyTypeTags and
     * ac to mAccessTypeTags; cd and any unlisted key get mYesNoTags.
     */
    private SpinnerTypeTag[] getSpinnerTypeTagsForKey(String key) {
        return "track_type".equals(key) ? mTrackTypeTags :
                ("tt".equals(key) ? mToiletTypeTags : "cf".equals(key) ? mCampfireTypeTags : "cd".equals(key) ? mYesNoTags :
                        ("fs".equals(key) ? mFoodStorageTypeTags : "ma".equals(key) ? mAgencyTypeTags : "ac".equals(key) ? mAccessTypeTags :
                                "sr".equals(key) ? mStockRestraintTypeTags : mYesNoTags));
    }

    /**
     * Orders tags by their key's index in mPreSetTags. It returns -1 when tag1's key comes
     * strictly earlier, 0 for equal keys, and 1 otherwise. Example with presets [a, b]: (a, b)
     * gives -1, (b, a) gives 1, (a, a) gives 0. The key list is rebuilt on every call.
     */
    private final class PresetOrderComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            Tag tag1 = (Tag) object1;
            Tag tag2 = (Tag) object2;
            // Whether tag1's key comes before tag2's key in the preset order
            boolean before = false;
            if (tag1.k != null && tag2.k != null) {
                List<String> allPresetKeysInOrder = new ArrayList<>();
                for (PreSetTag tag : mPreSetTags) {
                    allPresetKeysInOrder.add(tag.mKey);
                }
                int i = allPresetKeysInOrder.indexOf(tag1.k);
                int j = allPresetKeysInOrder.indexOf(tag2.k);
                before = i >= 0 && j >= 0 && i < j;
            }
            return before ? -1 : (tag1.k.equals(tag2.k) ? 0 : 1);
        }
    }

    /**
     * Holds the superclass state plus query and isSearchOpen. Both are written and read in the
     * same order, a string then an int flag, which the two parcel methods must keep.
     */
    static class SavedState extends BaseSavedState {

        boolean isSearchOpen;

        String query;

        /**
         * The framework uses this creator to rebuild SavedState objects and arrays from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {


            @Override
            public SavedState createFromParcel(Parcel pParcel) {
                return new SavedState(pParcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them, after the superclass part; an
         * int of 1 means true.
         */
        private SavedState(Parcel in) {
            super(in);
            query = in.readString();
            isSearchOpen = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(query);
            out.writeInt(isSearchOpen ? 1 : 0);

        }
    }

}
