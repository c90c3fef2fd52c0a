package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Label and value row of an offer's saving in a totals table: the value is shown as a deduction,
 * e.g. addRow("Offer", "2.00") shows "-$2.00", in the applied offer colour.
 */
public class CustomTwoColTableRowOffer extends LinearLayout {

    private final TextView label;
    private final TextView value;

    public CustomTwoColTableRowOffer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_two_col_table_row, this);
        label = (TextView) findViewById(R.id.label);
        CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
        value = (TextView) findViewById(R.id.value);
        CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
        value.setTextColor(context.getResources().getColor(R.color.applied_offer_color));
    }

    /**
     * Shows the label and the saved amount.
     */
    public void addRow(String label, String value) {
        this.label.setText(label);
        this.value.setText("-$" + value);
    }
}
