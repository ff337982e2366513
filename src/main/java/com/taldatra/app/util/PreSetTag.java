package com.taldatra.app.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;

/**
 * A preset tag: a key that an object's tag rows offer, with how its row looks and who may see and
 * edit it. The presets of a kind of object come from resource arrays, one entry per preset, in the
 * order rows are shown.
 */
public final class PreSetTag {

    public final String mKey;
    public final String mName;
    public final int mIcon;
    public final String mHint;
    /** an {@link android.text.InputType}, or 987 for a signed whole number */
    public final int mInputType;
    public final int mMaxRowsOfThisType;
    /** the {@link com.taldatra.hamp.type.PrivilegeType} value needed to see the row, 0 for none */
    public final int mPrivilegeTypeToSee;
    /** the {@link com.taldatra.hamp.type.PrivilegeType} value needed to edit the row, 0 for none */
    public final int mPrivilegeTypeToEdit;

    private PreSetTag(final String key, final String name, final int icon, final String hint, final int inputType,
                      final int maxRowsOfThisType, final int privilegeTypeToSee, final int privilegeTypeToEdit) {
        mKey = key;
        mName = name;
        mIcon = icon;
        mHint = hint;
        mInputType = inputType;
        mMaxRowsOfThisType = maxRowsOfThisType;
        mPrivilegeTypeToSee = privilegeTypeToSee;
        mPrivilegeTypeToEdit = privilegeTypeToEdit;
    }

    /**
     * @param valuesId array of preset values (not read: rows start empty)
     * @param hintsId string-array of input hints
     * @param iconsId array of drawables
     * @param keysId string-array of tag keys
     * @param inputTypesId integer-array of input types
     * @param namesId string-array of row titles
     * @param maxRowsId integer-array of how many rows of the key an object may have
     * @param privilegesToSeeId integer-array of privileges needed to see the row (0 for none)
     * @param privilegesToEditId integer-array of privileges needed to edit the row (0 for none)
     */
    public static PreSetTag[] loadPreSetTags(final int valuesId, final int hintsId, final int iconsId, final int keysId,
                                             final int inputTypesId, final int namesId, final int maxRowsId,
                                             final int privilegesToSeeId, final int privilegesToEditId) {
        final Resources res = MyApplication.getInstance().getResources();
        final String[] keys = res.getStringArray(keysId);
        final String[] names = res.getStringArray(namesId);
        final TypedArray icons = res.obtainTypedArray(iconsId);
        final String[] hints = res.getStringArray(hintsId);
        final int[] inputTypes = res.getIntArray(inputTypesId);
        final int[] maxRows = res.getIntArray(maxRowsId);
        final int[] privilegesToSee = res.getIntArray(privilegesToSeeId);
        final int[] privilegesToEdit = res.getIntArray(privilegesToEditId);

        final PreSetTag[] ret = new PreSetTag[keys.length];
        for (int i = 0; i < keys.length; i++) {
            ret[i] = new PreSetTag(keys[i], names[i], icons.getResourceId(i, 0), hints[i], inputTypes[i],
                    maxRows[i], privilegesToSee[i], privilegesToEdit[i]);
        }
        icons.recycle();
        return ret;
    }

    /** @return the presets of a photo's metadata */
    public static PreSetTag[] loadPreSetTagsPhotoMeta() {
        return loadPreSetTags(R.array.allowed_photometa_values, R.array.allowed_photometa_hints,
                R.array.allowed_photometa_icons, R.array.allowed_photometa_keys, R.array.allowed_photometa_input_types,
                R.array.allowed_photometa_names, R.array.allowed_photometa_max_rows,
                R.array.privilege_type_to_see_photometa, R.array.privilege_type_to_edit_photometa);
    }
}
