/*
 * Reads the paid order back out of the OrderManager singleton: the order number, the location and
 * the fulfil time, labelled as delivery or pickup by the stored order type. The layout's own title
 * bar replaces the framework action bar, and its back image is hidden. That leaves Done and the
 * system back key as the only exits, and both end in onBackPressed, which clears OrderManager.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * OrderConfirmationActivity
 * <p/>
 * Shown once an order is paid (the cart opens it): the order number, the store and the pickup or
 * delivery time that the payment returned into OrderManager. Done, or back, closes the order and
 * returns to the main screen.
 */
public class OrderConfirmationActivity extends CustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        if (getActionBar() != null) {
            // The framework action bar is hidden; the title is set on the layout's own bar below.
            getActionBar().hide();
        }
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.order_confirmation_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);
        // The bar's back image is hidden, so the only ways out are Done and the system back key.
        findViewById(R.id.action_bar_back_image_button).setVisibility(View.GONE);

        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        TextView orderNumberTextView = (TextView) findViewById(R.id.order_confirmation_number);
        // The order number is formatted into the string resource's argument.
        orderNumberTextView.setText(getString(R.string.order_confirmation_number_text, orderManager.getOrderNumber()));
        CommonUtils.setTextViewStyle(getApplicationContext(), orderNumberTextView, TextViewUtils.TextViewTypes.TITLE);

        TextView locationTextView = (TextView) findViewById(R.id.order_confirmation_location);
        locationTextView.setText(orderManager.getOrderLocation());
        CommonUtils.setTextViewStyle(getApplicationContext(), locationTextView, TextViewUtils.TextViewTypes.LABELS);

        TextView timeTextView = (TextView) findViewById(R.id.order_confirmation_time);
        // Only a delivery type gets the delivery wording; pickup, any other type and null all get
        // the pickup wording.
        int timeText = orderManager.getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                ? R.string.order_confirmation_delivery_time_text : R.string.order_confirmation_pickup_time_text;
        timeTextView.setText(getString(timeText, CommonUtils.formatterDateTime(orderManager.getOrderFulfillTime())));
        CommonUtils.setTextViewStyle(getApplicationContext(), timeTextView, TextViewUtils.TextViewTypes.LABELS);

        Button doneButton = (Button) findViewById(R.id.order_confirmation_done_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done goes through onBackPressed, so it closes the order exactly as the back key
                // does.
                onBackPressed();
            }
        });
    }

    /**
     * Closes the paid order and shows the main screen, above which nothing of the order stays.
     */
    @Override
    public void onBackPressed() {
        // OrderManager is cleared before MainActivity starts, so the main screen finds no order
        // left over.
        OrderManager.getOrderManagerInstance().clearInstance();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity, finishing every screen
        // above it, instead of starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The back transition runs after super.finish, which includes the finish from
        // onBackPressed.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
