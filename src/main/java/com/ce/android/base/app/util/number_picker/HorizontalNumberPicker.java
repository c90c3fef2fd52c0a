package com.ce.android.base.app.util.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;

/**
 * Quantity picker laid out in a row: a minus button, the value and a plus button. The value stays
 * between the minimum and the maximum; each button is disabled at its end of the range.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private final Button minusButton;
    private final Button plusButton;
    private final TextView valueText;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        minusButton = new Button(context);
        minusButton.setId(R.id.number_picker_minus);
        minusButton.setText(R.string.number_picker_minus_text);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is disabled at the minimum, and setValue clamps as well.
                setValue(value - 1);
            }
        });
        addView(minusButton);

        valueText = new TextView(context);
        valueText.setId(R.id.number_picker_value);
        valueText.setGravity(Gravity.CENTER);
        valueText.setMinEms(2);
        addView(valueText);

        plusButton = new Button(context);
        plusButton.setId(R.id.number_picker_plus);
        plusButton.setText(R.string.number_picker_plus_text);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at the maximum, so value + 1 is never taken from
                // Integer.MAX_VALUE and cannot wrap.
                setValue(value + 1);
            }
        });
        addView(plusButton);

        // This runs after all three views exist, since setValue uses them. It shows 0 and disables
        // the minus button.
        setValue(value);
    }

    /**
     * Sets the lowest value; a value below it is raised to it.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // The current value is clamped again against the new bound.
        setValue(value);
    }

    /**
     * Sets the highest value; a value above it is lowered to it.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    /**
     * Shows the value, kept within the range.
     */
    public void setValue(int value) {
        // Clamps into the range: 12 with a range of 1..10 gives 10. If minValue exceeds maxValue,
        // minValue wins and both buttons are disabled.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        valueText.setText(String.valueOf(this.value));
        minusButton.setEnabled(this.value > minValue);
        plusButton.setEnabled(this.value < maxValue);
    }

    /**
     * The value shown.
     */
    public int getValue() {
        return value;
    }
}
