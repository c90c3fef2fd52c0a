/*
 * Shows one store and sends the user on to directions, the dialer, or the store's menu or
 * ordering. onCreate reads the store and three mode flags from the extras, closes at once if no
 * store is given, then fills the texts and decides which buttons are shown. The button handlers
 * read the same fields, and every outward intent goes through startOutside, which turns a missing
 * handler into a toast. The overridden startActivity and finish add the up and back transitions
 * around each move.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoreAddress;
import com.ce.sdk.domain.stores.TimeSlot;

/**
 * One store's details (extra "location.store"): name, address, description, pickup hours and
 * phone, with buttons for directions, a call, and, in menu mode, the store's menu or ordering.
 */
public class StoreDetailActivity extends Activity {

    private static final String TAG = StoreDetailActivity.class.getSimpleName();

    /**
     * Set once in onCreate from the extras and read later by the button handlers, with openMenu
     * passing the flags on.
     */
    private Store store;
    private boolean isTypeMenu;
    private boolean hasOrderCapability;
    private boolean isMenuButtonAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        Intent intent = getIntent();
        // The extra keys read here are the same ones openMenu writes when it passes the store
        // onward.
        store = intent.getParcelableExtra("location.store");
        isTypeMenu = intent.getBooleanExtra("intent_extra_store_fragment_is_type_menu", false);
        hasOrderCapability = intent.getBooleanExtra("intent_extra_store_has_order_capability", false);
        isMenuButtonAvailable = intent.getBooleanExtra("intent_extra_store_menu_button_available", false);

        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        // Everything below reads store, so a missing extra closes the screen before any of it
        // runs.
        if (store == null) {
            Log.v(TAG, "No store given.");
            finish();
            return;
        }
        // The first display-info entry overrides the store's own title whenever the list is
        // non-empty. The description below uses the same rule.
        String title = store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty() ? store.getDisplayInfo().get(0).getTitle() : store.getTitle();
        actionBarTitle.setText(title);

        TextView titleTextView = (TextView) findViewById(R.id.store_detail_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        titleTextView.setText(title);

        TextView addressTextView = (TextView) findViewById(R.id.store_detail_address_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), addressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        StoreAddress address = store.getAddress();
        if (address != null) {
            // A second street line is added after a newline only when it is non-null, so "1 Main
            // St" and "Suite 4" show as two lines. A null address leaves the text view as the
            // layout set it.
            addressTextView.setText(address.getStreetAddress2() != null
                    ? address.getStreetAddress1() + "\n" + address.getStreetAddress2() : address.getStreetAddress1());
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.store_detail_description_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        String description = store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()
                ? store.getDisplayInfo().get(0).getShortDescription() : store.getShortDescription();
        descriptionTextView.setText(description);
        // The description view is hidden rather than left as an empty gap.
        descriptionTextView.setVisibility(CommonUtils.isStringEmpty(description) ? View.GONE : View.VISIBLE);

        TextView hoursTextView = (TextView) findViewById(R.id.store_detail_hours_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), hoursTextView, TextViewUtils.TextViewTypes.LABELS);
        hoursTextView.setText(getPickupHours());

        TextView phoneTextView = (TextView) findViewById(R.id.store_detail_phone_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), phoneTextView, TextViewUtils.TextViewTypes.LABELS);
        phoneTextView.setText(store.getPhoneNumber());

        Button directionButton = (Button) findViewById(R.id.store_detail_direction_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), directionButton, TextViewUtils.TextViewTypes.BUTTON);
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirections();
            }
        });

        Button callButton = (Button) findViewById(R.id.store_detail_call_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), callButton, TextViewUtils.TextViewTypes.BUTTON);
        // The listener is still attached below, but a hidden button cannot be clicked.
        if (CommonUtils.isStringEmpty(store.getPhoneNumber())
                || IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
            callButton.setVisibility(View.GONE);
        }
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialer();
            }
        });

        Button menuButton = (Button) findViewById(R.id.store_detail_menu_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), menuButton, TextViewUtils.TextViewTypes.BUTTON);
        // The button shows only in menu mode when the store takes orders or the menu button is
        // allowed. For example, menu mode with no order capability but the menu button allowed
        // shows the plain menu label, and an order-capable store shows the menu-and-orders label.
        if (isTypeMenu && (hasOrderCapability || isMenuButtonAvailable)) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setText(hasOrderCapability ? R.string.store_menu_and_orders_btn_text : R.string.store_menu_btn_text);
        } else {
            menuButton.setVisibility(View.GONE);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    /**
     * The pickup hours one day a line, e.g. "Monday 09:00:00 - 17:00:00".
     */
    private String getPickupHours() {
        // A newline goes before every entry except the first, so there is no trailing newline. A
        // day with two slots gives two lines, each starting with that day. A null hours list, or
        // days whose slots are all null, give an empty string.
        StringBuilder hours = new StringBuilder();
        if (store.getPickupOrderHours() != null) {
            for (OrderHours orderHours : store.getPickupOrderHours()) {
                if (orderHours.getTimeSlots() == null) {
                    continue;
                }
                for (TimeSlot timeSlot : orderHours.getTimeSlots()) {
                    if (hours.length() > 0) {
                        hours.append('\n');
                    }
                    hours.append(orderHours.getDayOfWeek()).append(' ')
                            .append(timeSlot.getStartTime()).append(" - ").append(timeSlot.getEndTime());
                }
            }
        }
        return hours.toString();
    }

    /**
     * Opens a route from the current location (or the default one) to the store.
     */
    private void openDirections() {
        // The app's default location stands in when no current fix is available.
        Location lastLocation = LocationUtil.getInstance().getCurrentLocation();
        if (lastLocation == null) {
            lastLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
        // saddr and daddr each take a "latitude,longitude" pair: the start point, then the store.
        String uriString = "http://maps.google.com/maps?saddr=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude()
                + "&daddr=" + store.getLatitude() + "," + store.getLongitude();
        startOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
    }

    /**
     * Opens the dialer with the store's number; the user places the call there.
     */
    private void openDialer() {
        // On a device without telephony a toast shows and no intent is sent.
        if (!CommonUtils.isTelephonyEnabled(this)) {
            Toast.makeText(this, R.string.custom_dialog_alert_no_phone_services_message, Toast.LENGTH_LONG).show();
            return;
        }
        startOutside(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getPhoneNumber())));
    }

    /**
     * All three outward intents go through here. The overridden startActivity throws from super
     * before it reaches its animation, so a failed start gets the toast and no transition.
     */
    private void startOutside(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v(TAG, "Nothing handles " + intent + ": " + e.getMessage());
            Toast.makeText(this, R.string.unable_to_load_the_activity_error_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens ordering for a store that takes orders, otherwise its menu.
     */
    private void openMenu() {
        // No component is set, so the brand's action string alone decides which activity handles
        // the intent.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location.store", store);
        IBrandProperties brand = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
        if (hasOrderCapability) {
            intent.setAction(brand.getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
            bundle.putBoolean("intent_extra_store_fragment_is_type_menu", isTypeMenu);
            bundle.putBoolean("intent_extra_store_has_order_capability", true);
            // Order state left from an earlier store is cleared before ordering opens.
            OrderManager.getOrderManagerInstance().clearInstance();
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            // After the clear above, the order type starts again from the brand's default order
            // method.
            OrderManager.getOrderManagerInstance().setOrderType(brand.getDefaultOrderMethod());
        } else {
            intent.setAction(brand.getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
            bundle.putBoolean("intent_extra_store_has_order_capability", false);
            // On the menu-only path the target gets the menu-button flag instead of the menu-mode
            // flag.
            bundle.putBoolean("intent_extra_store_menu_button_available", isMenuButtonAvailable);
        }
        intent.putExtras(bundle);
        startOutside(intent);
    }

    /**
     * Every start from this screen, including the ones through startOutside, gets the up
     * transition after it is launched.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        // Every close, including the one for a missing store, gets the back transition.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
