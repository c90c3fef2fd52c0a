// A plain stand-in for the input-mask library's MaskedTextChangedListener, which is not served.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * MaskedTextChangedListener
 * <p/>
 * Leaves the typed text as it is (no mask characters are inserted) and reports the digits typed
 * so far to the value listener, with whether they fill the mask's digit slots ("[000]").
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Told the extracted value after each change of the field.
     */
    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final int digitSlots;
    private final TextWatcher listener;
    private final ValueListener valueListener;

    /**
     * Creates the listener for the field; the format's digit slots are "0" inside brackets.
     */
    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.digitSlots = format.replaceAll("\\[([0-9]*)\\]|[^\\[]", "$1").length();
        // The autocomplete flag and the field are ignored here.
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.afterTextChanged(s);
        }
        if (valueListener != null) {
            String digits = s.toString().replaceAll("[^0-9]", "");
            // Extra digits still count as filled; the library keeps no characters beyond the mask.
            valueListener.onTextChanged(digits.length() >= digitSlots, digits);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Nothing to show on focus: the stand-in prints no mask.
    }
}
