package com.taldatra.app.adapters.lists;

import java.util.ArrayList;
import java.util.List;

/**
 * The links and flags of a {@link TreeNode} that do not depend on the type of its value, so that
 * they keep their types where the tree code uses nodes without a value type.
 */
abstract class TreeNodeBase implements Comparable {

    public final List<TreeNode> children = new ArrayList<>();
    /** whether the node passes the list's filters */
    public boolean mVisible = true;
    public boolean mCollapsed = true;
    public boolean mSelectable = true;

    /** Nodes of the plain kind keep their order; the point nodes of towns and segments sort themselves. */
    @Override
    public int compareTo(final Object other) {
        return 0;
    }
}
