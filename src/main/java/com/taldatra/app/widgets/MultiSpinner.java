/*
 * A spinner that shows a comma-joined summary of several checked items and, when tapped, opens a
 * dialog listing every item with a checkbox. setItems must run first: it stores the items, the
 * initial checks, the empty text and the listener, and installs a one-entry adapter holding the
 * summary. Rows in the dialog flip the shared selection array directly, so a change applies as
 * soon as a row is tapped. Both the OK button and a cancel go through onCancel, which rebuilds the
 * summary and notifies the listener.
 */
package com.taldatra.app.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import com.taldatra.app.R;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatra.app.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ForLoopWithMissingComponent", "NullableProblems", "WeakerAccess"})
public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnCancelListener,
        DialogInterface.OnMultiChoiceClickListener {
    private MultiSpinnerObject[] mItems;
    private boolean[] mSelected;
    private String mDefaultText;
    // Layout for the collapsed one-line summary; the dialog rows use mRowLayout.
    private int mCollapsedLayoutRes = R.layout.multispinner_collapsed;
    @LayoutRes
    private int mRowLayout;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        mSelected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // refresh text on spinner
        StringBuilder spinnerBuffer = new StringBuilder();
        boolean allUnselected = true;
        // Example: with items A, B and C, and A and C checked, the buffer becomes "A, C, " and the
        // trailing separator is cut to give "A, C". With nothing checked, the default text is
        // shown.
        for (int i = 0; i < mItems.length; i++) {
            if (mSelected[i]) {
                spinnerBuffer.append(mItems[i].getName());
                spinnerBuffer.append(", ");
                allUnselected = false;
            }
        }
        String spinnerText;
        if (allUnselected) {
            spinnerText = mDefaultText;
        } else {
            spinnerText = spinnerBuffer.toString();
            if (spinnerText.length() > 2) {
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), mCollapsedLayoutRes,
                new String[]{spinnerText});
        setAdapter(adapter);

        // Called on every close of the dialog, whether or not anything changed.
        mListener.onItemsSelected();
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        // Rows are rebuilt from mSelected each time the dialog opens.
        ArrayList<EachRow> list = new ArrayList<>();
        for (int i = 0; i < mItems.length; i++) {
            EachRow rd = new EachRow();
            MultiSpinnerObject p = mItems[i];
            rd.text = p.getName();
            rd.checkBool = mSelected[i];
            list.add(rd);
        }
        ListView listView = new ListView(getContext());
        MyAdapter adapter = new MyAdapter(getContext(), list);
        listView.setAdapter(adapter);
        builder1.setView(listView);
        builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Cancelling rather than dismissing makes OK run the same onCancel handler as a
                // back press.
                dialog.cancel();
            }
        });
        builder1.setOnCancelListener(this);
        builder1.show();
        // Returning true marks the click as handled, so the default spinner dropdown never opens.
        return true;
    }

    public void setRowLayout(int rowLayout) {
        mRowLayout = rowLayout;
    }

    public final void setItems(MultiSpinnerObject[] items, boolean[] isChecked,
                               String emptyText, MultiSpinnerListener listener) {
        // items shown on the spinner
        mItems = items;
        mDefaultText = emptyText;
        mListener = listener;
        // all selected item
        mSelected = new boolean[items.length];
        int i;
        for (i = 0; i < mSelected.length; i++) {
            mSelected[i] = false;
        }
        // isChecked is used only when its length matches items; otherwise every item starts
        // unchecked.
        if (items.length == isChecked.length) {
            for (i = 0; i < mSelected.length; i++) {
                mSelected[i] = isChecked[i];
            }
        }
        // names of the checked items, or the default text when nothing is checked
        String initialText = "";
        // Builds the same summary as onCancel, inserting the separator before each name after the
        // first.
        for (i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                if (!TextUtils.isEmpty(initialText)) {
                    initialText += ", ";
                }
                initialText += items[i].getName();
            }
        }
        if (TextUtils.isEmpty(initialText)) {
            initialText = emptyText;
        }
        // refresh text on spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), mCollapsedLayoutRes,
                new String[]{initialText});
        setAdapter(adapter);
    }

    public List<MultiSpinnerObject> getAllSelectedItems() {
        List<MultiSpinnerObject> ret = new ArrayList<>();
        // Selected items come back in their array order; the list is empty when none is checked.
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                ret.add(mItems[i]);
            }
        }
        return ret;
    }

    private MultiSpinnerListener mListener;

    public interface MultiSpinnerListener {
        void onItemsSelected();
    }

    final class MyAdapter extends ArrayAdapter {
        LayoutInflater inflater;
        ArrayList<EachRow> list;

        @Override
        public final Object getItem(final int i) {
            return getRow(i);
        }

        public MyAdapter(Context context, ArrayList<EachRow> objects) {
            // Resource id 0 is passed because getView inflates its rows itself.
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
            list = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Each newly inflated row gets one click listener, which reads the row position
                // from the holder tag at click time. The position therefore stays correct after
                // the view is recycled for another row.
                convertView = inflater.inflate(mRowLayout, null);
                ViewHolder holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.check = (CheckBox) convertView.findViewById(R.id.multi_spinner_check);
                holder.position = position;
                EachRow rowDat = list.get(position);
                holder.textView.setText(rowDat.text);
                holder.check.setChecked(rowDat.checkBool);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        EachRow rowDat = list.get(holder.position);
                        rowDat.checkBool = !rowDat.checkBool;
                        // The row's display state and the spinner's selection array are flipped
                        // together, keeping the dialog and mSelected in step.
                        mSelected[holder.position] = !mSelected[holder.position];
                        holder.check.setChecked(rowDat.checkBool);
                    }
                });
                convertView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                // A recycled view reuses its holder; updating holder.position here points its
                // click listener at the new row.
                EachRow lv = getRow(position);
                holder.textView.setText(lv.text);
                holder.check.setChecked(lv.checkBool);
                holder.position = position;
                convertView.setTag(holder);
            }
            return convertView;
        }

        private EachRow getRow(int position) {
            return (list.get(position));
        }

        private final class ViewHolder {
            CheckBox check;
            TextView textView;
            int position;
        }
    }

    private final class EachRow {
        String text;
        boolean checkBool;
    }
}
