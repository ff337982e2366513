/*
 * Feeds a Spinner from a list of Tree.TownAccessPoint entries, showing each entry's title and
 * small icon both in the closed view and in the dropdown rows. While the list is empty, the closed
 * view shows a loading text and its parent is made unclickable, and getDropDownView refuses an
 * empty list by throwing.
 */
package com.taldatra.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.adapters.lists.Tree;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ListAdapter} displaying {@link Tree.TownAccessPoint}
 * objects.
 */
public final class TownAccessSpinnerAdapter extends BaseAdapter implements ListAdapter {

    private Activity mActivityContext;
    private int mResource;
    private int mDropDownViewResource;
    private List<Tree.TownAccessPoint> mTownAccessPointList = new ArrayList<>();

    public TownAccessSpinnerAdapter(final Activity context,
            final List<Tree.TownAccessPoint> list) {
        super();

        mActivityContext = context;
        mResource = R.layout.spinner_item_town_access;
        mDropDownViewResource = R.layout.spinner_dropdown_town_access;
        // Keeps the caller's list itself, not a copy, so later changes to it show once the adapter
        // is notified.
        mTownAccessPointList = list;
    }

    @Override
    public final View getView(final int position,
            final View convertView,
            final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            view = mActivityContext.getLayoutInflater().inflate(
                    mResource, null);
        }

        // The parent's clickability is reset on every bind, so it follows the list's current
        // emptiness.
        if (isEmpty()) {
            parent.setClickable(false);
            ((TextView) view.findViewById(R.id.text1)).setText("Loading ...");
        } else {
            parent.setClickable(true);

            Tree.TownAccessPoint tap = getItem(position);
            TextView tv = (TextView) view.findViewById(R.id.text1);
            String text;
            // getItem returns null past the end of the list; that shows an empty title and leaves
            // the icon as it was.
            if (tap != null) {
                text = tap.mPointTitle;
            } else {
                text = "";
            }
            tv.setText(text);

            final ImageView imageView =
                    (ImageView) view.findViewById(R.id.picture);
            if (tap != null) {
                imageView.setImageResource(tap.mSmallIconRes);
            }
        }

        return view;
    }

    @Override
    public final View getDropDownView(final int position,
            final View convertView,
            final ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = mActivityContext.getLayoutInflater().inflate(mDropDownViewResource, parent,
                    false);
        }

        // The view is inflated before this check, and no dropdown row is ever returned for an
        // empty list.
        if (isEmpty()) {
            throw new IllegalStateException("cannot expand empty spinner");
        }

        // Get the item
        Tree.TownAccessPoint tap = getItem(position);

        final TextView tv = (TextView) view.findViewById(R.id.text1);
        // Text and icon are set only if the dropdown layout has those ids.
        if (tv != null) {
            tv.setText(tap.mPointTitle);
        }

        final ImageView imageView =
                (ImageView) view.findViewById(R.id.picture);
        if (imageView != null)
            imageView.setImageResource(tap.mSmallIconRes);

        return view;
    }

    @Override
    public final boolean isEmpty() {
        return mTownAccessPointList.isEmpty();
    }

    @Override
    public final int getCount() {
        return mTownAccessPointList.size();
    }

    @Override
    public final Tree.TownAccessPoint getItem(int position) {
        // Positions at or past the end give null instead of an exception.
        if (isEmpty() || position >= mTownAccessPointList.size())
            return null;
        return mTownAccessPointList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the ID, so IDs are not stable across list changes.
        return position;
    }
}
