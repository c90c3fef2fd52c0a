/*
 * Inflates a single label/value row styled as a label and a price, with the value prefixed by a
 * dollar sign unless hidePriceMark was called.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomTwoColTableRow extends LinearLayout {
  
  TextView label;
  TextView value;
  Context context;
  boolean shouldShowPriceMark;
  
  public CustomTwoColTableRow(Context context) {
    super(context);
    this.context = context;
    shouldShowPriceMark = true;
    LayoutInflater.from(context).inflate(R.layout.custom_two_col_table_row, this);
    initView();
  }
  
  private void initView(){
    label = ((TextView) findViewById(R.id.label));
    CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
    value = ((TextView) findViewById(R.id.value));
    CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
  }
  
  /**
   * Reads the flag at call time, so hidePriceMark must come first; e.g. addRow("Tax", "1.20")
   * shows "$1.20" by default and "1.20" after hiding.
   */
  public void addRow(String label, String value) {
    this.label.setText(label);
    if(shouldShowPriceMark) {
      this.value.setText("$" + value);
    }
    else {
      this.value.setText(value);
    }
  }
  
  public void hidePriceMark() {
    shouldShowPriceMark = false;
  }
}
