package com.taldatra.app.adapters.lists;

/**
 * Orders nodes by the mMainmileagee5 of their Tree.PointDataHolder values; any other value type
 * makes the cast throw ClassCastException.
 */
public final class SegmentPointNode extends TreeNode implements Comparable {

    @Override
    public final int compareTo(Object other) {
        SegmentPointNode other1 = (SegmentPointNode) other;
        return Integer.compare(((Tree.PointDataHolder)mValue).mMainmileagee5, ((Tree.PointDataHolder)other1.mValue).mMainmileagee5);
    }

    public SegmentPointNode(Object value) {
        super(value);
    }
}
