package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Keeps an amount field in the given format (e.g. "$,##0.00") while it is typed in: the digits
 * are read as cents, so typing 1, 2, 5, 0 shows "$12.50". The listener gets the formatted text
 * after each change, and getRawValue() the amount in thousandths (12500).
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private final DecimalFormat format;
    private final NumberTextWatcherListener listener;
    private double rawValue;
    private boolean formatting;

    public NumberTextWatcher(EditText editText, String pattern, NumberTextWatcherListener listener) {
        this.editText = editText;
        this.format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(CommonUtils.getLocale()));
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace() below calls afterTextChanged again on this watcher. The flag makes that
        // nested call return at once instead of formatting again.
        if (formatting) {
            return;
        }
        // Every non-digit, including the currency sign and separators of the previous formatted
        // text, is dropped, so the digits shift left as typed: "$1.25" followed by "0" reads as
        // 1250. Empty input gives 0 and shows the format of zero.
        String digits = s.toString().replaceAll("[^0-9]", "");
        // More than 15 digits would not fit a long exactly; the extra ones typed are dropped.
        if (digits.length() > 15) {
            digits = digits.substring(0, 15);
        }
        long cents = digits.isEmpty() ? 0 : Long.parseLong(digits);
        // Cents times 10 gives thousandths: 1250 becomes 12500.
        rawValue = cents * 10;
        String formatted = format.format(cents / 100.0);
        // The text is only rewritten when it differs from the formatted text, which also ends the
        // re-entry.
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // Puts the cursor at the end, so the next digit is appended after the last one.
            editText.setSelection(editText.getText().length());
        }
        // The listener is told after every change, even when the text already matched its format.
        if (listener != null) {
            listener.onTextChanged(formatted);
        }
    }

    /**
     * The amount shown, in thousandths of the currency unit.
     */
    public double getRawValue() {
        return rawValue;
    }

    /**
     * Told the formatted text after each change of the field.
     */
    public interface NumberTextWatcherListener {
        void onTextChanged(String valueInFormat);
    }
}
