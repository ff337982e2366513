/*
 * Defines the natural ordering of tree nodes whose value is a Tree.PointDataHolder, using that
 * holder's mSingleAttributeForInTownSorting. Sorting a list of these nodes ranks them by that
 * field: its nullness first, then whether it is present, then its Boolean flag, and finally the
 * attribute's mK value.
 */
package com.taldatra.app.adapters.lists;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Attribute;

public final class TownPointNode extends TreeNode implements Comparable {

    /**
     * Ranks in stages. A non-null Optional comes before a null one, a present value before an
     * absent one, and a pair whose Boolean is true before one whose Boolean is false. Otherwise
     * the attributes' mK values are compared. For example, a present pair flagged true returns -1
     * against a present pair flagged false, so it sorts first. Two nulls, or two absent values,
     * compare as 0.
     */
    @Override
    public final int compareTo(@NonNull final Object o) {
        // The cast throws ClassCastException when o is not a TownPointNode, and both nodes' values
        // must be Tree.PointDataHolder instances for the casts below.
        final TownPointNode hpn = (TownPointNode) o;
        final Optional<Pair<Attribute, Boolean>> mySorted = ((Tree.PointDataHolder) mValue).mSingleAttributeForInTownSorting;
        final Optional<Pair<Attribute, Boolean>> hpnSorted = ((Tree.PointDataHolder) hpn.mValue).mSingleAttributeForInTownSorting;
        if (mySorted == null && hpnSorted == null) {
            return 0;
        }
        else if (mySorted != null && hpnSorted == null) {
            return -1;
        }
        else if (mySorted == null && hpnSorted != null) {
            return 1;
        }
        else if (!mySorted.isPresent() && !hpnSorted.isPresent()) {
            return 0;
        }
        else if (!mySorted.isPresent() && hpnSorted.isPresent()) {
            return 1;
        }
        else if (mySorted.isPresent() && !hpnSorted.isPresent()) {
            return -1;
        }
        else if (mySorted.get().second && !hpnSorted.get().second) {
            return -1;
        }
        else if (!mySorted.get().second && hpnSorted.get().second) {
            return 1;
        }
        else {
            final int ret = mySorted.get().first.mK.compareTo(hpnSorted.get().first.mK);
            return ret;
        }
    }

    public TownPointNode(@NonNull final Object value) {
        super(value);
    }
}
