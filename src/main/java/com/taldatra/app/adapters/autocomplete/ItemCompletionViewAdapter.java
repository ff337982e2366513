/*
 * Base class for token-autocomplete dropdowns over Items. keepObject drops items already placed as
 * tokens in the completion view and matches the typed text anywhere in an item's name or
 * description. getView highlights the typed fragment in the name and chooses an icon from the
 * item's offer type. Subclasses decide whether icons show and which layout rows use; getView
 * inflates that layout, not the resource passed to the constructor.
 */
package com.taldatra.app.adapters.autocomplete;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.adapters.lists.TracksAdapter;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.ItemTokenView;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public abstract class ItemCompletionViewAdapter extends FilteredArrayAdapter<Item> {
    /**
     * Supplies both the tokens already chosen, for filtering, and the raw typed text, for
     * highlighting.
     */
    private ItemTokenView mCompletionView;
    private LayoutInflater mLayoutInflater;
    /**
     * A single shared empty collection, passed as the second argument of
     * getSingleIconResourceLarge for every POINTS row.
     */
    private static final Collection<Integer> EMPTY_LIST = new ArrayList<>();

    @Override
    protected final boolean keepObject(Item item, String filterPrefixLowercase) {
        // With no prefix, every item is kept unless it is already a token.
        if (filterPrefixLowercase == null) {
            return !mCompletionView.contains(item);
        }
        String filterPrefixLowercaseTrimmed = filterPrefixLowercase.toString().toLowerCase(Locale.US);
        // This is a substring match, not a prefix match: "ter" keeps an item named "Waterfall".
        return (item.mName.toLowerCase(Locale.US).contains(filterPrefixLowercaseTrimmed) ||
                item.mDescription.toLowerCase(Locale.US).contains(filterPrefixLowercaseTrimmed)) &&
                !mCompletionView.contains(item);
    }

    public abstract boolean showIcon();

    public abstract int getDropdownLayoutRes();

    public ItemCompletionViewAdapter(Activity c, int resource, List<Item> hikers, ItemTokenView completionView) {
        super(c, resource, hikers);
        mCompletionView = completionView;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; a new one is inflated only when none is passed in.
            convertView = mLayoutInflater.inflate(getDropdownLayoutRes(), parent, false);
        }

        Item item = getItem(position);

        // The greedy pattern removes everything up to the last comma and the spaces after it. For
        // example, "Tent, Wat" becomes "wat", the fragment still being typed.
        String inputLower = mCompletionView.getText().toString().toLowerCase(Locale.US).replaceAll(".*,\\s*", "");

        String itemLower = item.mName.toLowerCase(Locale.US);
        // "waterfall".indexOf("wat") gives start 0 and end 3, so the first three letters are
        // underlined and bold. A miss gives -1, and the plain name is shown.
        int start = itemLower.indexOf(inputLower);
        int end = start + inputLower.length();
        if (start < 0 || end > itemLower.length()) {
            ((TextView) convertView.findViewById(R.id.name_view)).setText(item.mName);
        } else {
            SpannableString hilighter = new SpannableString(item.mName);
            hilighter.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hilighter.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) convertView.findViewById(R.id.name_view)).setText(hilighter);
        }

        ImageView iv = ((ImageView) convertView.findViewById(R.id.image_view));
        // The view is null when the subclass layout has no image_view.
        if (iv != null) {
            // Turning icons off uses GONE, so the row gives up the space. An offer type with no
            // icon uses INVISIBLE, which keeps names aligned with rows that do show an icon.
            if (showIcon()) {
                if (item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.POINTS) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(Attributes.getInstance().getSingleIconResourceLarge(item.mTags, EMPTY_LIST));
                } else if(item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.TRACKS) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageDrawable(TracksAdapter.getIconForTrack(item.mName));
                } else if(item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.TOWNS) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.ic_location_city_black);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            } else {
                iv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
