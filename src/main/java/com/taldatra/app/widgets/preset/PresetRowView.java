/*
 * Hosts one preset row whose child views hold typed text, tokens, or a value chosen from one of
 * two spinners, and decides whether the row holds nothing. The constructors only forward to
 * RelativeLayout. isEmpty looks up the child views by id on every call, so they must exist in the
 * row's hierarchy by then.
 */
package com.taldatra.app.widgets.preset;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.taldatra.app.R;
import com.taldatra.app.autocomplete.ItemTokenView;
import com.taldatra.app.widgets.BetterSpinner;
import com.taldatra.app.widgets.MultiSpinner;

/**
 * This view represents a preset row with a name field, a token field
 * and value spinners.
 */
public class PresetRowView extends RelativeLayout {

    public PresetRowView(Context context) {
        super(context);
    }

    public PresetRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresetRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PresetRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * @return true if no text and no value.
     */
    public final boolean isEmpty()
    {
        
        EditText et
                = (EditText) this.findViewById(R.id.textInputView);
        ItemTokenView etTokenView
                = (ItemTokenView) this.findViewById(R.id.textTokenInputView);
        BetterSpinner spinnerValue
                = (BetterSpinner) this.findViewById(R.id.textSpinnerInputView);
        MultiSpinner spinnerMultiValue
                = (MultiSpinner) this.findViewById(R.id.textMultiSpinnerInputView);

        // The row counts as empty only when neither spinner is shown, the text field is present
        // and blank, the token view is present with no tokens, and no value is stored as a view
        // tag under text_spinner_value. Any visible spinner makes the row non-empty even when no
        // value has been picked.
        return spinnerValue.getVisibility() != View.VISIBLE &&
                spinnerMultiValue.getVisibility() != View.VISIBLE &&
                et != null && TextUtils.isEmpty(et.getText().toString())
                && etTokenView != null && etTokenView.getCurrentTokens().size() == 0
                && this.getTag(R.id.text_spinner_value) == null
                && this.getTag(R.id.text_spinner_value) == null;
        
    }



}
