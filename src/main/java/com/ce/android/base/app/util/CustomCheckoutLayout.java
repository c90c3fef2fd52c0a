/*
 * Shows an order summary bar with an item count, a dollar total and a cart image, filled from the
 * shared OrderManager instance. Layout mode decides the order of the count and the image inside
 * the cart row and, for check-out, the caption text. Values are pulled from OrderManager when the
 * view attaches to a window and again on each updateLayout call made after that.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomCheckoutLayout extends LinearLayout
{
  private ImageView          cartImageView;
  private LinearLayout       cartLinearLayout;
  private TextView           totalCountTextView;
  private TextView           totalValueTextView;
  private TextView           viewOrderCheckoutTextView;

  /**
   * Defaults to VIEW_ORDER, but the cart row children are only rearranged once setLayoutMode is
   * called; initialization leaves them in their inflated order.
   */
  private LayoutMode         layoutMode = LayoutMode.VIEW_ORDER;
  /**
   * Set in onAttachedToWindow and never cleared here, so after the first attach every updateLayout
   * call refreshes the values.
   */
  private boolean            isAttachedToWindow = false;

  public enum LayoutMode
  {
    CHECK_OUT, VIEW_ORDER

  }

  public void setLayoutMode(LayoutMode layoutMode)
  {
    this.layoutMode = layoutMode;
    updateCustomCheckoutLayout();
  }

  private void updateCustomCheckoutLayout()
  { 
    if (layoutMode == LayoutMode.CHECK_OUT)
    {
      // Clearing first is needed because addView throws when a child still has a parent, and it
      // lets the same two children be re-added in the new order.
      cartLinearLayout.removeAllViews();
      cartLinearLayout.addView(cartImageView);
      cartLinearLayout.addView(totalCountTextView);

      // Only this branch sets the caption; switching back to VIEW_ORDER leaves whatever caption
      // text was set last.
      viewOrderCheckoutTextView.setText(getResources().getText(R.string.check_out_text));
    }
    else
    {
      cartLinearLayout.removeAllViews();
      cartLinearLayout.addView(totalCountTextView);
      cartLinearLayout.addView(cartImageView);
    }
    
  }

  public void setTotalAmount(String totalAmount)
  {
    totalValueTextView.setText(totalAmount);
  }

  public void setItemCount(String itemCount)
  {
    totalCountTextView.setText(itemCount);
  }

  public CustomCheckoutLayout(Context context) {
    super(context);
    // Only inflates; the child view fields stay null here, which the null checks in
    // updateLayoutWithValues tolerate.
    LayoutInflater.from(context).inflate(R.layout.custom_checkout_layout, this);
  }

  public CustomCheckoutLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeCustomCheckoutLayout(context, attrs);

  }

  public CustomCheckoutLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initializeCustomCheckoutLayout(context, attrs);
  }

  private void initializeCustomCheckoutLayout(Context context, AttributeSet attrs)
  {
    // Child lookups below depend on this inflation, since the ids belong to
    // custom_checkout_layout.
    LayoutInflater.from(context).inflate(R.layout.custom_checkout_layout, this);

    cartLinearLayout = (LinearLayout) findViewById(R.id.custom_checkout_linear_layout_cart_layout);
    totalCountTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_count_text_view);
    viewOrderCheckoutTextView = (TextView) findViewById(R.id.custom_checkout_layout_view_order_checkout_text_view);
    totalValueTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_value_text_view);

    CommonUtils.setTextViewStyle(context, totalCountTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
    CommonUtils.setTextViewStyle(context, viewOrderCheckoutTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
    CommonUtils.setTextViewStyle(context, totalValueTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);

    cartImageView = (ImageView) findViewById(R.id.custom_checkout_layout_trolley_image_view);
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    isAttachedToWindow = true;
    updateLayoutWithValues();
  }

  /**
   * Lets callers refresh after the order changes; before the first attach it does nothing, because
   * onAttachedToWindow loads the values at that point anyway.
   */
  public void updateLayout()
  {
    if (isAttachedToWindow)
    {
      updateLayoutWithValues();
    }
  }

  private void updateLayoutWithValues()
  {
    String stringValue;
    if (totalCountTextView != null)
    {
      int totalCount = OrderManager.getOrderManagerInstance().getTotalItemCount();
      stringValue = totalCount + "";
      totalCountTextView.setText(stringValue);
    }

    if (totalValueTextView != null)
    {
      double totalAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
      // Zero or negative totals, e.g. -2.0, show as "$0.00"; positive totals are formatted with
      // the "#0.00" pattern and prefixed with a dollar sign.
      if (totalAmount > 0)
      {
        stringValue = "$" + CommonUtils.getLocale("#0.00").format(totalAmount);
      }
      else
      {
        stringValue = "$0.00";
      }
      totalValueTextView.setText(stringValue);
    }

  }
}
