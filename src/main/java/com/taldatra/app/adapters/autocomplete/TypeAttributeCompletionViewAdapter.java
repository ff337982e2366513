/*
 * Dropdown adapter for attribute/flag pairs in an attribute token view. Filtering hides pairs the
 * view already holds, as judged by containsRegardlessOfCheckmark, and matches only the attribute
 * name. Each row shows the attribute's large icon left of its name, with the typed fragment
 * highlighted, and a checkbox bound to the pair's flag. Toggling the checkbox replaces the pair in
 * the adapter's list with one that carries the new flag, at the same position.
 */
package com.taldatra.app.adapters.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.autocomplete.AttributeTokenView;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.List;
import java.util.Locale;

public final class TypeAttributeCompletionViewAdapter extends FilteredArrayAdapter<Pair<Attribute, Boolean>> {
    private AttributeTokenView mCompletionView;
    private LayoutInflater mLayoutInflater;

    @Override
    protected final boolean keepObject(Pair<Attribute, Boolean> pair, String filterPrefixLowercase) {
        if (filterPrefixLowercase == null) {
            // With no prefix, only the token-view check applies.
            return !mCompletionView.containsRegardlessOfCheckmark(pair);
        } else {
            String filterPrefixLowercaseTrimmed = filterPrefixLowercase.toString().toLowerCase(Locale.US);
            // Unlike the Item adapters, only the name is searched here, not a description.
            return pair.first.mName.toLowerCase(Locale.US).contains(filterPrefixLowercaseTrimmed) &&
                    !mCompletionView.containsRegardlessOfCheckmark(pair);
        }
    }

    public TypeAttributeCompletionViewAdapter(Context c, List<Pair<Attribute, Boolean>> attributes, AttributeTokenView completionView) {
        super(c, R.layout.custom_attribute_name_dropdown, attributes);
        mCompletionView = completionView;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a reused row still carries the previous row's checkbox listener.
        // It is cleared before setChecked below, so restoring the state cannot fire it and replace
        // the wrong pair. A null flag shows as unchecked.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.custom_attribute_name_dropdown, parent, false);
        }


        ((CheckBox) convertView.findViewById(R.id.attribute_checkbox)).setOnCheckedChangeListener(null);
        ((CheckBox) convertView.findViewById(R.id.attribute_checkbox)).setChecked(Boolean.TRUE.equals(getItem(position).second));
        ((CheckBox) convertView.findViewById(R.id.attribute_checkbox)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Pair is immutable, so the entry is swapped: the pair is removed and a
                        // new one is inserted at the position captured when the row was bound.
                        // ArrayAdapter's remove and insert notify the list by default, which
                        // redraws the dropdown.
                        Pair<Attribute, Boolean> attr = getItem(position);
                        remove(attr);
                        attr = new Pair<>(attr.first, isChecked);
                        insert(attr, position);
                    }
                });


        Pair<Attribute, Boolean> attr = getItem(position);
        // Same last-fragment rule as the Item adapter: "tent, wat" leaves "wat".
        String inputLower = mCompletionView.getText().toString().toLowerCase(Locale.US).replaceAll(".*,\\s*", "");

        String attrLower = attr.first.mName.toLowerCase(Locale.US);
        int start = attrLower.indexOf(inputLower);
        int end = start + inputLower.length();
        // When there is no match, the plain name is shown. Either way, the name view then gets the
        // attribute's large icon as its left drawable.
        if (start < 0 || end > attrLower.length()) {
            ((TextView) convertView.findViewById(R.id.name_view)).setText(attr.first.mName);
        } else {
            SpannableString hilighter = new SpannableString(attr.first.mName);
            // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take on the styling,
            // unlike the EXCLUSIVE_EXCLUSIVE spans in the Item adapter.
            hilighter.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            hilighter.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) convertView.findViewById(R.id.name_view)).setText(hilighter);
        }

        ((TextView) convertView.findViewById(R.id.name_view)).setCompoundDrawablesWithIntrinsicBounds(attr.first.mIconResourceLarge, 0, 0, 0);

        return convertView;
    }


}
