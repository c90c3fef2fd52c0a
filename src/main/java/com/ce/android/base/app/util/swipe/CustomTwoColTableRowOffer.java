package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CustomTwoColTableRow;

/**
 * Label and value row of an offer's saving in a totals table: the value is shown as a deduction,
 * e.g. addRow("Offer", "2.00") shows "-$2.00", in the applied offer colour.
 */
public class CustomTwoColTableRowOffer extends CustomTwoColTableRow {

    public CustomTwoColTableRowOffer(Context context) {
        super(context);
        hidePriceMark();
        ((TextView) findViewById(R.id.value)).setTextColor(context.getResources().getColor(R.color.applied_offer_color));
    }

    /**
     * Shows the label and the saved amount.
     */
    @Override
    public void addRow(String label, String value) {
        // The "-$" is added here, so callers pass the bare amount, e.g. "2.00".
        super.addRow(label, "-$" + value);
    }
}
