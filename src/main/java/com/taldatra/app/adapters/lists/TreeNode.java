package com.taldatra.app.adapters.lists;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A node of the trail list's tree, holding a value (a {@link Tree.DataHolder}; null at the root).
 * Its level is its depth below the root: the root's children are at level 1.
 */
public class TreeNode<T> extends TreeNodeBase {

    private static final AtomicLong sNextId = new AtomicLong();

    /** tells nodes apart, also nodes holding the same object */
    public final long mId = sNextId.incrementAndGet();
    public final T mValue;
    public TreeNode<T> mParent;

    public TreeNode(final T value) {
        mValue = value;
    }

    public final void addChild(final TreeNode<T> child) {
        addChild(child, children.size());
    }

    public final void addChild(final TreeNode<T> child, final int index) {
        child.mParent = this;
        children.add(index, child);
    }

    public final TreeNode<T> getChildAt(final int index) {
        return children.get(index);
    }

    /** @return the number of children */
    public final int size() {
        return children.size();
    }

    public final int getLevel() {
        int level = 0;
        for (TreeNode<T> n = mParent; n != null; n = n.mParent) {
            level++;
        }
        return level;
    }
}
