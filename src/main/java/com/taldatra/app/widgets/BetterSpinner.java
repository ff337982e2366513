/*
 * Filters spinner selections so that only those following a tap reach the app's listener.
 * performClick raises the shared mUserActionOnSpinner flag, and the wrapping AdapterView listener
 * passes on one selection and lowers the flag again.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * A spinner whose listener hears only the user's choices: a selection made in code
 * (programmaticallySetPosition, or setSelection after clearing mUserActionOnSpinner) is not reported.
 */
public class BetterSpinner extends AppCompatSpinner {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public boolean mUserActionOnSpinner = false;

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        mUserActionOnSpinner = true;
        return super.performClick();
    }

    /**
     * Replaces any AdapterView listener set earlier; a selection arriving with the flag down, such
     * as the one Android reports after the first layout, is dropped.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mUserActionOnSpinner) {
                    mUserActionOnSpinner = false;
                    listener.onItemSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Lowers the flag first, so a tap that opened the popup but chose nothing cannot let this
     * selection through; false jumps to the item without animating.
     */
    public void programmaticallySetPosition(int position) {
        mUserActionOnSpinner = false;
        setSelection(position, false);
    }
}
