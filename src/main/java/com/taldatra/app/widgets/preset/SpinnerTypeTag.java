/*
 * Builds spinner options from four parallel resources and exposes each option's name and encoding
 * through MultiSpinnerObject. loadSpinnerTypeOptions reads a flag string, a name array, a typed
 * array of icon references and an encoding array. It then pairs them by index into immutable tags.
 * mName and mEncoding are package-visible so the preset adapters can read them directly.
 */
package com.taldatra.app.widgets.preset;

import android.content.res.TypedArray;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.widgets.MultiSpinnerObject;

/**
 * Describes tags used for spinners.
 */
public final class SpinnerTypeTag implements MultiSpinnerObject {
    
    private final boolean mIsMultiChoice;
    
    final String mName;

    private final int mIcon;

    final String mEncoding;

    private SpinnerTypeTag(boolean isMultiChoice, String name,
            int icon, String encoding) {
        mIsMultiChoice = isMultiChoice;
        mName = name;
        mIcon = icon;
        mEncoding = encoding;
    }
    
    /* (non-Javadoc)
     * @see com.taldatra.app.widgets.MultiSpinnerObject#getName()
     */
    @Override
    public final String getName() {
        return mName;
    }
    
    /* (non-Javadoc)
     * @see com.taldatra.app.widgets.MultiSpinnerObject#getEncoding()
     */
    @Override
    public final String getEncoding() {
        return mEncoding;
    }

    /**
     * The icon array's length decides how many tags are made, so the name and encoding arrays must
     * be at least that long or indexing them throws. The single flag applies to every tag, and
     * only the exact string "1" marks them multi-choice.
     */
    static SpinnerTypeTag[] loadSpinnerTypeOptions(int allowedIsMultiChoices, int allowedNamesId,
            int allowedIconsId, int allowedEncodingsId) {
        
        
        String isMultiChoices = MyApplication.getInstance().getResources().getString(allowedIsMultiChoices);
        
        final String[] allowedNames = MyApplication.getInstance().getResources().getStringArray(allowedNamesId);

        final TypedArray icons = MyApplication.getInstance().getResources().obtainTypedArray(allowedIconsId);
        
        final String[] allowedValues = MyApplication.getInstance().getResources().getStringArray(allowedEncodingsId);

        final int[] allowedIcons = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            // An entry that is not a resource reference yields -1 here.
            final int id = icons.getResourceId(i, -1);
            allowedIcons[i] = id;
        }

        final int size = icons.length();
        final SpinnerTypeTag[] ret = new SpinnerTypeTag[size];

        for (int i = 0; i < size; i++) {
            ret[i] = new SpinnerTypeTag("1".equals(isMultiChoices), allowedNames[i],
                       allowedIcons[i], allowedValues[i]);
        }
        // Recycled only after the icon ids have been copied out.
        icons.recycle();

        return ret;
    }
}
