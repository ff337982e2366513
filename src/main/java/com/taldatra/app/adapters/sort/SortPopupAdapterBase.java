/*
 * Renders sort choices as rows of a popup list and keeps the tapped choice in default shared
 * preferences. Subclasses pass parallel arrays of titles, icons and sort values plus a preference
 * key and default. getView highlights the row matching the stored value, and a tap saves its value
 * and refreshes the list so the highlight follows.
 */
package com.taldatra.app.adapters.sort;

import android.graphics.Color;
import com.taldatra.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.Enums.SortEnum;
import com.taldatra.app.util.SP;

public abstract class SortPopupAdapterBase extends BaseAdapter implements ListAdapter {
    private final MainActivity mActivityContext;
    private final int[] mTitleres;
    private final int[] mIconres;
    private final SortEnum[] mSortEnum;
    private final String mSortTypeSPkey;
    private final SortEnum mSortTypeDefault;

    public SortPopupAdapterBase(MainActivity context, int[] titleres, int[] iconres, SortEnum[] enums, String sortTypeSPkey, SortEnum sortTypeDefault) {
        mActivityContext = context;
        mTitleres = titleres;
        mIconres = iconres;
        mSortEnum = enums;
        mSortTypeSPkey = sortTypeSPkey;
        mSortTypeDefault = sortTypeDefault;

        // Rows index all three arrays by the same position, so a length mismatch is refused with
        // IllegalArgumentException.
        if (mTitleres.length != mIconres.length || mTitleres.length != mSortEnum.length) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int getCount() {
        return mTitleres.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object; getItemId returns the position itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Only a null view is inflated; a recycled row is reused, so every part below is reset on
        // each bind.
        if (v == null) {
            v = mActivityContext.getLayoutInflater().inflate(R.layout.sort_popup_item, parent, false);
        }
        final int titleres = mTitleres[position];
        final int iconres = mIconres[position];
        final SortEnum sortEnum = mSortEnum[position];
        final ImageView icon = (ImageView) v.findViewById(com.taldatra.app.R.id.icon);
        final TextView text = (TextView) v.findViewById(R.id.text);
        // The stored choice, or the default when none is saved, is compared with this row's value:
        // a match gets a white background, other rows light grey.
        if (SortEnum.findByValue(SP.getDef().getInt(mSortTypeSPkey, mSortTypeDefault)) == sortEnum)
            v.setBackgroundColor(Color.WHITE);
        else
            v.setBackgroundColor(0xffe9e9e9);
        icon.setImageResource(iconres);
        text.setText(mActivityContext.getResources().getString(titleres));
        // The listener is replaced on each bind so a recycled view captures this position's value;
        // notifyDataSetChanged then reruns getView to move the highlight.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SP.getDef().edit()
                        .putInt(mSortTypeSPkey, sortEnum)
                        .apply();
                notifyDataSetChanged();
            }
        });
        return v;
    }
}
