/*
 * Builds an autocomplete picker over points, tracks and town relations that belong to the selected
 * trail, and reports the first chosen token through an RTManager link-picker callback.
 * onCreateDialog runs one raw SQL query per allowed type through the app's content provider and
 * turns each row into an Item. It then wires the token view into an AlertDialog pinned to the top
 * of the screen. clickSelect, run by the Select button, reads the tokens from the showing dialog,
 * reports an id/type pair, the Item or null, then closes the keyboard and dismisses. The
 * no-argument constructor leaves the type set empty, so no query runs and the list is empty.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.autocomplete.LinkCompletionViewAdapter;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.LinkTokenView;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Tag;
import com.onegravity.rteditor.RTManager;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ItemPickerDialog extends DialogFragment
{
    /**
     * Each type in this set adds one query to onCreateDialog. When the set is empty, nothing is
     * offered.
     */
    private Set<FilterableOfferTypeEnum> mAllowedTypes = new HashSet<FilterableOfferTypeEnum>();
    private String mTitle = null;
    private RTManager.LinkPickerCallback mLinkPickerCallback = null;
    /**
     * When true the callback receives Pair(id, type value); when false it receives the Item
     * itself.
     */
    private boolean mReturnPairOnly = true;

    public ItemPickerDialog()
    {
        super();
    }

    public ItemPickerDialog(@NonNull final Set<FilterableOfferTypeEnum> allowedTypes, final String title, final RTManager.LinkPickerCallback linkPickerCallback, final boolean returnPairOnly)
    {
        super();

        mAllowedTypes = allowedTypes;
        mTitle = title;
        mLinkPickerCallback = linkPickerCallback;
        mReturnPairOnly = returnPairOnly;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dia_item_picker, null);

        Cursor c;

        List<Item> alist = new ArrayList<Item>();

        // The trail id that restricts every query through selector_map. It defaults to 3 when
        // SELECTED_TRAIL was never stored.
        long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);

        if (mAllowedTypes.contains(FilterableOfferTypeEnum.POINTS))
        {
            // The inner query keeps the highest version of each point id, and in SQLite the bare
            // deleted column comes from that max-version row. The LEFT JOIN together with HAVING
            // sm.selector_id keeps only points mapped to the trail. Tag keys and values are
            // concatenated into two parallel strings joined by the record separator. Points with a
            // mileage_marker key are dropped, and so are untagged points, because NOT LIKE on a
            // NULL tagsk is not true.
            String sql = "SELECT id, name, description, group_concat(tags.k, '" + Constants.RECORD_SEPARATOR_STRING + "') tagsk, group_concat(tags.v, '" + Constants.RECORD_SEPARATOR_STRING + "') tagsv" +
                    " FROM (SELECT id, MAX(version) version, name, description FROM points GROUP BY id HAVING deleted=0) pmax" +
                    " LEFT JOIN selector_map sm ON (sm.target_id=pmax.id AND sm.target_version=pmax.version AND sm.selector_id=" + selector_id + ")" +
                    " LEFT JOIN tags ON (tags.target_id=pmax.id AND tags.target_version=pmax.version)" +
                    " GROUP BY id" +
                    " HAVING tagsk NOT LIKE '%mileage_marker%' AND sm.selector_id=" + selector_id +
                    " ORDER BY name ASC";

            // The SQL travels as the rawquery query parameter, and appendQueryParameter
            // URL-encodes it.
            Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();

            try
            {
                c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

                if (c != null)
                {
                    try
                    {
                        // moveToFirst returns false on an empty result, so no Item is created and
                        // the close in finally still runs.
                        if (!c.isClosed() && c.moveToFirst())
                        {
                            do
                            {
                                long id = c.getLong(c.getColumnIndexOrThrow("id"));
                                String name = c.getString(c.getColumnIndexOrThrow("name"));
                                String description = c.getString(c.getColumnIndexOrThrow("description"));
                                String tagsk = c.getString(c.getColumnIndexOrThrow("tagsk"));
                                String tagsv = c.getString(c.getColumnIndexOrThrow("tagsv"));

                                // Splits the two concatenated strings back into a list of Tag
                                // objects for the item.
                                List<Tag> tags = Attributes.getInstance().getTags(tagsk, tagsv);
                                Item i = new Item(id, name, description, tags, FilterableOfferTypeEnum.POINTS);

                                alist.add(i);
                            }
                            while (c.moveToNext());
                        }
                    }
                    finally
                    {
                        c.close();
                    }
                }
            }
            catch (SQLException ex)
            {
                //ignored: a failed query leaves these items out of the list
            }
        }

        if (mAllowedTypes.contains(FilterableOfferTypeEnum.TRACKS))
        {
            // Same shape as the points query but without the mileage_marker filter, so tracks with
            // no tags are kept.
            String sql = "SELECT id, name, description, group_concat(tags.k, '" + Constants.RECORD_SEPARATOR_STRING + "') tagsk, group_concat(tags.v, '" + Constants.RECORD_SEPARATOR_STRING + "') tagsv" +
                    " FROM (SELECT id, MAX(version) version, name, description FROM tracks GROUP BY id HAVING deleted=0) pmax" +
                    " LEFT JOIN selector_map sm ON (sm.target_id=pmax.id AND sm.target_version=pmax.version AND sm.selector_id=" + selector_id + ")" +
                    " LEFT JOIN tags ON (tags.target_id=pmax.id AND tags.target_version=pmax.version)" +
                    " GROUP BY id" +
                    " HAVING sm.selector_id=" + selector_id +
                    " ORDER BY name ASC";

            Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();

            try
            {
                c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

                if (c != null)
                {
                    try
                    {
                        if (!c.isClosed() && c.moveToFirst())
                        {
                            do
                            {
                                long id = c.getLong(c.getColumnIndexOrThrow("id"));
                                String name = c.getString(c.getColumnIndexOrThrow("name"));
                                String description = c.getString(c.getColumnIndexOrThrow("description"));
                                String tagsk = c.getString(c.getColumnIndexOrThrow("tagsk"));
                                String tagsv = c.getString(c.getColumnIndexOrThrow("tagsv"));

                                // tagsk and tagsv are null for an untagged track, because
                                // group_concat over no joined rows yields NULL.
                                List<Tag> tags = Attributes.getInstance().getTags(tagsk, tagsv);
                                Item i = new Item(id, name, description, tags, FilterableOfferTypeEnum.TRACKS);

                                alist.add(i);
                            }
                            while (c.moveToNext());
                        }
                    }
                    finally
                    {
                        c.close();
                    }
                }
            }
            catch (SQLException ex)
            {
                //ignored: a failed query leaves these items out of the list
            }
        }

        if (mAllowedTypes.contains(FilterableOfferTypeEnum.TOWNS))
        {
            //relations
            //class towns:
            //type
            //name
            //description
            String sql =
                    "SELECT" +
                    " id," +
                    " (SELECT v FROM tags WHERE target_id=rmax.id AND tags.target_version=rmax.version AND tags.k='name') name," +
                    " (SELECT v FROM tags WHERE target_id=rmax.id AND tags.target_version=rmax.version AND tags.k='description') description," +
                    " (SELECT v FROM tags WHERE target_id=rmax.id AND tags.target_version=rmax.version AND tags.k='type' AND tags.v='town') type" +
                    " FROM (SELECT id, MAX(version) version FROM relations GROUP BY id HAVING deleted=0) rmax" +
                    " LEFT JOIN selector_map sm ON (sm.target_id=rmax.id AND sm.target_version=rmax.version AND sm.selector_id=" + selector_id + ")" +
                    " WHERE sm.selector_id=" + selector_id +
                    " AND type='town'" +
                    " ORDER BY name ASC";

            Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();

            try
            {
                c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

                if (c != null)
                {
                    try
                    {
                        if (!c.isClosed() && c.moveToFirst())
                        {
                            do
                            {
                                long id = c.getLong(c.getColumnIndexOrThrow("id"));
                                String name = c.getString(c.getColumnIndexOrThrow("name"));
                                String description = c.getString(c.getColumnIndexOrThrow("description"));

                                // Towns carry no tag list, so the Item gets null tags.
                                Item i = new Item(id, name, description, null, FilterableOfferTypeEnum.TOWNS);

                                alist.add(i);
                            }
                            while (c.moveToNext());
                        }
                    }
                    finally
                    {
                        c.close();
                    }
                }
            }
            catch (SQLException ex)
            {
                //ignored: a failed query leaves these items out of the list
            }
        }

        final LinkTokenView completionView = (LinkTokenView) view.findViewById(R.id.tokens);

        FilteredArrayAdapter<Item> completionAdapter = new LinkCompletionViewAdapter(getActivity(), alist, completionView);

        completionView.setAdapter(completionAdapter);
        // Turns off best-guess completion, so leftover typed text is not automatically turned into
        // the top suggestion.
        completionView.performBestGuess(false);
        // The token view serves as its own token listener and click listener.
        completionView.setTokenListener(completionView);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        completionView.setOnClickListener(completionView);
        // Blocks adding the same Item twice. clickSelect still uses only the first token.
        completionView.allowDuplicates(false);
        completionView.allowCollapse(false);
        completionView.setPrefix("");

        AlertDialog filterByAttributeDialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(view)
                .setNegativeButton("Cancel", new Dialog.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the keyboard, because the AlertDialog button
                        // dismisses the dialog itself.
                        Keyboard.close(view);
                    }
                })
                .setPositiveButton("Select", new Dialog.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        clickSelect();
                    }
                })
                .create();

        completionView.setDialog(this);

        Window window = filterByAttributeDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pins the dialog to the top, removes the dim, and resizes the window for the keyboard so
        // the suggestions stay above it.
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
        window.setDimAmount(0);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return filterByAttributeDialog;
    }

    /**
     * Must run while the dialog is showing, since the token view is found through getDialog().
     */
    public final void clickSelect()
    {
        LinkTokenView completionView = (LinkTokenView) getDialog().findViewById(R.id.tokens);

        List<Item> tkns = completionView.getCurrentTokens();

        if (tkns.size() > 0)
        {
            // Only the first token counts, even when several were entered.
            long selectedId = tkns.get(0).mId;
            int selectedType = tkns.get(0).mFilterableOfferTypeEnum.mValue;

            if (mLinkPickerCallback != null)
            {
                if (mReturnPairOnly)
                {
                    mLinkPickerCallback.linkPickerTargetSelected(new Pair<Long,Integer>(selectedId, selectedType));
                }
                else
                {
                    mLinkPickerCallback.linkPickerTargetSelected(tkns.get(0));
                }
            }
        }
        else if (mLinkPickerCallback != null)
        {
            // With no tokens the callback still receives null, so the caller learns that nothing
            // was picked.
            mLinkPickerCallback.linkPickerTargetSelected(null);
        }

        Keyboard.close(completionView);
        dismiss();
    }
}
