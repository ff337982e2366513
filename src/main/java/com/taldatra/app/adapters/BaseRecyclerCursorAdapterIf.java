package com.taldatra.app.adapters;

import android.database.Cursor;

/**
 * Defines an interface which describes the cursor change interactions for a recyler view adapter
 *
 */
public interface BaseRecyclerCursorAdapterIf {

    /**
     * Swaps the rows the adapter shows; an implementation may close the cursor it replaces.
     */
    public void setCursor(Cursor aCursor);

}
