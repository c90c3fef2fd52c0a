/*
 * Shows a user's past orders as an expandable list and starts a "reorder" (copy order) from any of
 * them. Each order is one group: the header row shows the order name, total, how long ago it
 * closed and its status, and the single child row lists the price breakdown, card payments and
 * items. A click on the child's reorder button records the order, its position and its id in
 * fields, shows a progress dialog and calls the copy order service. If that service is not bound
 * yet, the application is asked to bind it, and the connection listener later repeats the request
 * with the stored id. The copied order, or the original order when the user chooses to pick a
 * location after an error, is passed to the OrderHistoryAdaptorListener, and other failures show a
 * custom alert dialog.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.ServiceConnectionsHolder.ServiceConnectionsHolderListener;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.CustomTwoColTableRowOffer;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CopyOrderListener;
import com.ce.sdk.services.order.CopyOrderService;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class OrdersHistoryArrayAdaptor extends BaseExpandableListAdapter {

    /**
     * Holder kept as the row view's tag; group views fill only the header fields and child views
     * only the summary fields, so the other set stays null for that view.
     */
    private static class ViewHolder {
        TextView orderName;
        TextView orderPrice;
        ImageView indicatorImageView;
        LinearLayout headerParent;
        TextView orderDate;
        TextView orderStatus;
        LinearLayout orderItemsView;
        View custom_divider;
        /**
         * Replaced with a new adapter on every child bind, so it only holds the items of the order
         * last bound into this view.
         */
        OrderHistoryItemArrayAdapter orderHistoryItemArrayAdapter;
        LinearLayout orderSummary;
        LinearLayout paymentSummary;
        /**
         * These holder and text view references are looked up again during each child bind, and
         * only when the matching block is shown, not when the view is inflated.
         */
        View orderIdHolder;
        TextView orderIdTextView;
        TextView orderIdCaptionTextView;
        View storeNameHolder;
        TextView storeNameTextView;
        TextView storeNameCaptionTextView;
        View orderTimeHolder;
        TextView orderTimeTextView;
        TextView orderTimeCaptionTextView;
        Button reorderButton;
    }

    /**
     * Used to inflate views, build dialogs, reach the fragment manager for alerts and, after an OK
     * or DISMISS alert, to call onBackPressed.
     */
    private Activity context = null;
    /**
     * One group per order; getGroup and getChild both index this list by group position.
     */
    private List<Order> expandableListDetail = null;
    private LayoutInflater layoutInflater;
    /**
     * Id of the order from the last reorder click; onServiceConnected reads it again when the copy
     * service finishes binding later, so it must be set before copyOrder asks for a bind.
     */
    private String orderId = "";
    // Position of the group whose reorder button was clicked
    private int position = 0;
    // order to be copied
    private Order selectedOrder = null;
    // Progress dialog
    private ProgressDialog progressDialog = null;
    // Copy order(re-order) service
    private CopyOrderService copyOrderService = null;

    // Order item listener
    private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = null;

    /**
     * Receives reorder outcomes; while it is null, successful copies and the SHOW_LOCATIONS choice
     * are dropped without effect.
     */
    private OrderHistoryAdaptorListener orderHistoryAdaptorListener = null;


    /**
     * showLocation is false when order is the newly copied order, and true when it is the
     * originally selected order after the user picked SHOW_LOCATIONS from an error alert.
     */
    public interface OrderHistoryAdaptorListener {
        public void onReorderButtonClicked(int position, Order order, boolean showLocation);
    }

    /**
     * Custom alert dialog listener object
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        /**
         * This will trigger when an item in the dialog clicked.
         */
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialogType dialogType) {
            // RETRY only closes the progress dialog and sends no new request; SHOW_LOCATIONS hands
            // the selected order on without closing anything; DISMISS falls through to OK, which
            // closes the dialog and backs out of the activity. Other button events are ignored.
            switch (buttonEvent) {
                case RETRY:
                    stopProgressDialog();
                    break;
                case SHOW_LOCATIONS:
                    if(orderHistoryAdaptorListener != null){
                        // position and selectedOrder come from the most recent reorder click.
                        orderHistoryAdaptorListener.onReorderButtonClicked(position, selectedOrder, true);
                    }
                    break;
                case DISMISS:
                case OK:
                    stopProgressDialog();
                    context.onBackPressed();
                    break;

            }

        }
    };



    /**
     * Copy Order(Re-Order) service listener
     */
    private CopyOrderListener copyOrderListener = new CopyOrderListener() {
        /**
         * This will trigger when service copy order service finished.
         */
        @Override
        public void onCopyOrderRequestServiceSuccess(Order copiedOrder) {
            // The progress dialog closes before the listener runs, and the copied order, not
            // selectedOrder, is handed on.
            stopProgressDialog();
            if(orderHistoryAdaptorListener != null){
                orderHistoryAdaptorListener.onReorderButtonClicked(position, copiedOrder, false);
            }
        }

        /**
         * This will trigger when copy order service finished with error.
         */
        @Override
        public void onCopyOrderRequestServiceError(IncentivioException incentivioException) {
            // A 404 status is shown as an "item not available" alert; any other status, or a null
            // exception, gets the generic error alert.
            if (incentivioException != null && incentivioException.getStatusCode() == 404) {
                CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_ITEM_ERROR, context.getResources().getString(R.string.item_not_available_message));
            } else {
                CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
            stopProgressDialog();
        }
    };

    /**
     * Finishes a reorder that had to wait for binding: copyOrder asks the application to bind the
     * copy service, and once it connects this listener attaches the copy listener and runs
     * copyOrder again with the stored orderId. Connections of any other service id are ignored.
     */
    private ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolderListener() {

        @Override
        public void onServiceConnected(int serviceId) {
            if (serviceId == Constants.COPY_ORDER_SERVICE) {
                // copyOrder then checks the network and the service connection again before
                // sending the request.
                copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();
                if (copyOrderService != null) {
                    copyOrderService.setCopyOrderListener(copyOrderListener);
                    copyOrder(orderId);
                }
            }

        }

        // Disconnection is ignored, so copyOrderService keeps its last reference until copyOrder
        // fetches it again.
        @Override
        public void onServiceDisconnected(int serviceId) {
        }
    };


    /**
     * The item listener is passed to each child's OrderHistoryItemArrayAdapter; the reorder
     * outcome listener is set separately through setOrderHistoryAdaptorListener.
     */
    public OrdersHistoryArrayAdaptor(Activity context, List<Order> expandableListDetail, OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener) {
        this.context = context;
        this.expandableListDetail = expandableListDetail;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderHistoryItemAdapterListener = orderHistoryItemAdapterListener;
    }

    public void setOrderHistoryAdaptorListener(OrderHistoryAdaptorListener orderHistoryAdaptorListener){
        this.orderHistoryAdaptorListener = orderHistoryAdaptorListener;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Each group has exactly one child, so the child object is the whole order and
        // expandedListPosition is ignored.
        return expandableListDetail.get(listPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Each group's single child always reports id 1.
        return 1;
    }

    /**
     * Rebuilds the order summary, payment summary and item rows of a recycled or new child view on
     * every call, then binds the reorder button to this order.
     */
    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            // The theme's enum name is compared case-insensitively with "CARD" to pick the card
            // layout; a recycled view keeps whichever layout it was first inflated with.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_child_card, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_child, null);
            }
            holder = new ViewHolder();
            holder.orderItemsView = (LinearLayout) convertView.findViewById(R.id.order_item_view);
            holder.orderSummary = (LinearLayout) convertView.findViewById(R.id.order_summary);
            holder.paymentSummary = (LinearLayout) convertView.findViewById(R.id.order_payment);
            holder.reorderButton = (Button) convertView.findViewById(R.id.order_history_reorder_button);

            // Button styling is applied only at inflation, since a recycled view already has it.
            CommonUtils.setTextViewStyle(context, holder.reorderButton, TextViewUtils.TextViewTypes.BUTTON);

            convertView.setTag(holder);
        }

        final Order order = expandableListDetail.get(listPosition);
        // The holder is read from the tag on both paths, so a fresh view and a recycled view are
        // handled the same way below.
        holder = (ViewHolder) convertView.getTag();

        // Rows are only appended below, so without this clear a recycled view would keep the rows
        // of the order it showed before.
        holder.orderSummary.removeAllViews();

        OrderTotal orderTotal = order.getOrderTotal();

        // This formatter is used for tax and charge amounts, while subtotal, tip, discount and
        // total use String.format with "%.2f" and the app locale.
        NumberFormat mNumberFormat = CommonUtils.getLocale("#0.00");



        // With no order total the whole price breakdown is skipped, as are the order id, store
        // name and fulfil time blocks, which are all handled inside this branch.
        if (orderTotal != null) {
            CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(context);
            customTwoColTableRow.addRow(context.getString(R.string.text_subtotal), String.format(CommonUtils.getLocale(), "%.2f", orderTotal.getDisplaySubtotal()));
            holder.orderSummary.addView(customTwoColTableRow);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The 10 dp left margin indents the tax, charge and tip rows under the subtotal; the
            // same LayoutParams object is shared by all of them.
            lp.setMargins(CommonUtils.dpToPx(10, context), 0, 0, 0);

            // Makes sure the charges heading is added once, just before the first tax or charge
            // row, and never when both lists add nothing; for example two taxes and one charge
            // give heading, tax, tax, charge.
            boolean isTextAdded = false;
            if (orderTotal.getTaxSummary() != null) {
                // getTaxes is iterated directly, so a non-null tax summary must carry a non-null
                // list; the same holds for getCharges below.
                for (Tax tax : orderTotal.getTaxSummary().getTaxes()) {
                    CustomTwoColTableRow taxTableRow = new CustomTwoColTableRow(context);
                    taxTableRow.addRow(tax.getTaxDescription(), mNumberFormat.format(tax.getDisplayTaxAmountApplied()));

                    if(!isTextAdded){
                        addChargersText(holder);
                        isTextAdded = true;
                    }


                    holder.orderSummary.addView(taxTableRow, lp);
                }
            }
            if (orderTotal.getChargeSummary() != null) {
                for (Charge charge : orderTotal.getChargeSummary().getCharges()) {
                    CustomTwoColTableRow chargeTableRow = new CustomTwoColTableRow(context);
                    chargeTableRow.addRow(charge.getChargeDescription(), mNumberFormat.format(charge.getDisplayChargeApplied()));

                    if(!isTextAdded){
                        addChargersText(holder);
                        isTextAdded = true;
                    }

                    holder.orderSummary.addView(chargeTableRow, lp);
                }
            }

            // The tip row is always built but added only when the gratuity is above zero, so a
            // zero or negative tip shows no row.
            double orderGratuity = orderTotal.getDisplayGratuity();
            CustomTwoColTableRow chargeTableRow = new CustomTwoColTableRow(context);
            chargeTableRow.addRow(context.getString(R.string.order_cart_tip_label_text), String.format(CommonUtils.getLocale(), "%.2f", orderGratuity));
            if (orderGratuity > 0) {
                holder.orderSummary.addView(chargeTableRow, lp);
            }

            double orderOfferAmount = orderTotal.getDisplayTotalDiscountApplied();

            // The discount uses the offer row type and is added without the indent, and only when
            // the discount is above zero.
            CustomTwoColTableRowOffer offerTableRow = new CustomTwoColTableRowOffer(context);
            offerTableRow.addRow(context.getString(R.string.order_cart_offer_label_text), String.format(CommonUtils.getLocale(), "%.2f", orderOfferAmount));
            if (orderOfferAmount > 0) {
                holder.orderSummary.addView(offerTableRow);
            }


            // The total row is added whenever an order total exists, even when it is zero.
            CustomTwoColTableRow orderTotalTableRow = new CustomTwoColTableRow(context);
            orderTotalTableRow.addRow(context.getString(R.string.text_ordertotal), String.format(CommonUtils.getLocale(), "%.2f", orderTotal.getDisplayTotal()));
            holder.orderSummary.addView(orderTotalTableRow);



            // When the brand enables it, order_id_block is used without a null check, so the child
            // layout must contain it; the label and text views are checked for null.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderIdShowInHistory()) {
                holder.orderIdHolder = convertView.findViewById(R.id.order_id_block);

                String orderName = order.getOrderNumber();
                if (orderName != null) {
                    holder.orderIdHolder.setVisibility(View.VISIBLE);
                    holder.orderIdCaptionTextView = (TextView) convertView.findViewById(R.id.order_id_label);
                    if (holder.orderIdCaptionTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.orderIdCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                    }
                    holder.orderIdTextView = (TextView) convertView.findViewById(R.id.order_id_text);
                    if (holder.orderIdTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.orderIdTextView, TextViewUtils.TextViewTypes.PRICE);
                        holder.orderIdTextView.setText(order.getOrderNumber());
                    }
                } else {
                    holder.orderIdHolder.setVisibility(View.GONE);
                }
            }

            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameShowInHistory()) {
                holder.storeNameHolder = convertView.findViewById(R.id.store_name_block);
                if (order.getLocationName() != null) {
                    holder.storeNameHolder.setVisibility(View.VISIBLE);
                    holder.storeNameCaptionTextView = (TextView) convertView.findViewById(R.id.store_name_label);
                    if (holder.storeNameCaptionTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.storeNameCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                    }
                    holder.storeNameTextView = (TextView) convertView.findViewById(R.id.store_name);
                    convertView.setTag(holder);
                    if (holder.storeNameTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.storeNameTextView, TextViewUtils.TextViewTypes.LABELS);
                        holder.storeNameTextView.setText(order.getLocationName());
                    }
                } else {
                    holder.storeNameHolder.setVisibility(View.GONE);
                }
            }

            // Unlike the order id and store name, the fulfil time block is handled without a brand
            // flag, so the child layout must contain order_time_block.
            holder.orderTimeHolder = convertView.findViewById(R.id.order_time_block);

            if (order.getOrderFulfillTime() != null) {
                holder.orderTimeCaptionTextView = (TextView) convertView.findViewById(R.id.order_time_label);
                if (holder.orderTimeCaptionTextView != null) {
                    CommonUtils.setTextViewStyle(context, holder.orderTimeCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                }

                holder.orderTimeHolder.setVisibility(View.VISIBLE);

                holder.orderTimeTextView = (TextView) convertView.findViewById(R.id.order_time_text);
                if (holder.orderTimeTextView != null) {
                    CommonUtils.setTextViewStyle(context, holder.orderTimeTextView, TextViewUtils.TextViewTypes.LABELS);
                    holder.orderTimeTextView.setText(CommonUtils.formatterDateTime(order.getOrderFulfillTime()));
                }
            } else {
                holder.orderTimeHolder.setVisibility(View.GONE);
            }


        }

        // Only the first check's payments are read; the section is shown only when that check
        // exists and has at least one payment, and every other case hides it.
        holder.paymentSummary.removeAllViews();
        if (order.getChecks() != null) {
            if (!order.getChecks().isEmpty()) {
                if (order.getChecks().get(0).getPayments() != null) {
                    if (!order.getChecks().get(0).getPayments().isEmpty()) {
                        holder.paymentSummary.setVisibility(View.VISIBLE);

                        addPaymentText(holder);

                        // Same 10 dp indent as the charge rows, in a separate LayoutParams object.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        lp.setMargins(CommonUtils.dpToPx(10, context), 0, 0, 0);

                        for (int i = 0; i < order.getChecks().get(0).getPayments().size(); i++) {

                            // Each payment with both a card type and last four digits adds two
                            // rows, the number masked like "xxxx xxxx xxxx 1234" for last four
                            // "1234". Any payment missing either value hides the whole section,
                            // even if earlier payments added rows, and later valid payments do not
                            // show it again.
                            if (order.getChecks().get(0).getPayments().get(i).getCardType() != null && order.getChecks().get(0).getPayments().get(i).getLastFour() != null) {
                                CustomTwoColTableRow cardTypeTableRow = new CustomTwoColTableRow(context);
                                cardTypeTableRow.hidePriceMark();
                                cardTypeTableRow.addRow(context.getString(R.string.order_histrory_crad_type), order.getChecks().get(0).getPayments().get(i).getCardType());
                                holder.paymentSummary.addView(cardTypeTableRow, lp);

                                CustomTwoColTableRow cardLastFourTableRow = new CustomTwoColTableRow(context);
                                cardLastFourTableRow.hidePriceMark();
                                cardLastFourTableRow.addRow(context.getString(R.string.order_histrory_crad_no), "xxxx xxxx xxxx " + order.getChecks().get(0).getPayments().get(i).getLastFour());
                                holder.paymentSummary.addView(cardLastFourTableRow, lp);
                            } else {
                                holder.paymentSummary.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        holder.paymentSummary.setVisibility(View.GONE);
                    }
                } else {
                    holder.paymentSummary.setVisibility(View.GONE);
                }
            } else {
                holder.paymentSummary.setVisibility(View.GONE);
            }

        } else {
            holder.paymentSummary.setVisibility(View.GONE);
        }


        // The cast requires getOrderItems to return an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<OrderItem> products = (ArrayList<OrderItem>) order.getOrderItems();
        if (products != null) {
            holder.orderItemsView.setVisibility(View.VISIBLE);
            // Items are drawn into a plain LinearLayout through a new item adapter on each bind,
            // not through a nested scrolling list.
            holder.orderHistoryItemArrayAdapter = new OrderHistoryItemArrayAdapter(context, products, orderHistoryItemAdapterListener);
            generateOrderItemsView(holder.orderHistoryItemArrayAdapter, holder.orderItemsView);
        } else {
            holder.orderItemsView.setVisibility(View.GONE);
        }

        // The order and position are stored on the button under resource-id keys, so the click
        // handler reads the values of the row most recently bound into this recycled view.
        holder.reorderButton.setTag(R.string.view_tag_key_order, order);
        holder.reorderButton.setTag(R.string.view_tag_key_position, listPosition);
        holder.reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order order = (Order) v.getTag(R.string.view_tag_key_order);
                // The click writes the shared fields that onServiceConnected and the alert dialog
                // handlers read later; the tag holds an Integer that is unboxed here.
                position = (int) v.getTag(R.string.view_tag_key_position);
                selectedOrder = order;
                orderId = order.getOrderId();
                copyOrder(orderId);
            }
        });

        return convertView;
    }

    /**
     * Inflates the charges heading with no parent, styles it as a title with upper case following
     * the app setting, and appends it to the order summary.
     */
    private void addChargersText(ViewHolder holder) {
        View spacingTextView = context.getLayoutInflater().inflate(R.layout.view_chagrges_text,null);
        TextView chargeText = (TextView)spacingTextView.findViewById(R.id.charges);
        CommonUtils.setTextViewStyle(context, chargeText, TextViewUtils.TextViewTypes.TITLE);
        chargeText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        holder.orderSummary.addView(spacingTextView);
    }

    /**
     * Same pattern as addChargersText for the payments heading, which is appended before the first
     * card row.
     */
    private void addPaymentText(ViewHolder holder){
        View spacingTextView = context.getLayoutInflater().inflate(R.layout.view_payment_text,null);
        TextView chargeText = (TextView)spacingTextView.findViewById(R.id.payment);
        CommonUtils.setTextViewStyle(context, chargeText, TextViewUtils.TextViewTypes.TITLE);
        chargeText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        holder.paymentSummary.addView(spacingTextView);
    }

    /**
     * Always one child per group, which holds the full details of that order.
     */
    public int getChildrenCount(int listPosition) {
        return 1;
    }

    @Override
    public Order getGroup(int listPosition) {
        return expandableListDetail.get(listPosition);
    }

    public int getGroupCount() {
        return this.expandableListDetail.size();
    }

    /**
     * The group id is simply its position in the list.
     */
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * Fills a header row with the order's name, total, relative closed time and status, and styles
     * it by whether the group is expanded.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_header_card, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_header, null);
            }

            holder = new ViewHolder();

            holder.orderName = (TextView) convertView.findViewById(R.id.order_id);
            // The underline flag is ORed in so the view's other paint flags are kept.
            holder.orderName.setPaintFlags(holder.orderName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            CommonUtils.setTextViewStyle(context, holder.orderName, TextViewUtils.TextViewTypes.TITLE);
            holder.orderName.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

            holder.orderPrice = (TextView) convertView.findViewById(R.id.price);
            holder.orderDate = (TextView) convertView.findViewById(R.id.date);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.status);

            CommonUtils.setTextViewStyle(context, holder.orderPrice, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
            CommonUtils.setTextViewStyle(context, holder.orderDate, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
            CommonUtils.setTextViewStyle(context, holder.orderStatus, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);

            holder.headerParent = (LinearLayout) convertView.findViewById(R.id.header_parent);
            holder.indicatorImageView = (ImageView) convertView.findViewById(R.id.order_history_indicator);
            holder.custom_divider = convertView.findViewById(R.id.custom_divider);
            convertView.setTag(holder);
        }

        final Order order = getGroup(listPosition);
        holder = (ViewHolder) convertView.getTag();
        // Only some header layouts have a divider; it is hidden while expanded, when the child row
        // follows directly, and shown while collapsed.
        if (holder.custom_divider != null) {
            if (isExpanded) {
                holder.custom_divider.setVisibility(View.GONE);
            } else {
                holder.custom_divider.setVisibility(View.VISIBLE);
            }
        }
        holder.indicatorImageView.setImageResource(isExpanded ? R.drawable.indicator_up : R.drawable.indicator_down);
        String orderName;
        // When both customer names are present the title is the localized "order for" text
        // followed by first and last name, upper-cased if the brand says so; otherwise the order's
        // own name is used.
        if (order.getCustomer() != null) {
            if (order.getCustomer().getFirstName() != null && order.getCustomer().getLastName() != null) {

                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled()) {
                    orderName = context.getString(R.string.order_for) + " " + order.getCustomer().getFirstName().toUpperCase() + " " + order.getCustomer().getLastName().toUpperCase();
                } else {
                    orderName = context.getString(R.string.order_for) + " " + order.getCustomer().getFirstName() + " " + order.getCustomer().getLastName();
                }
            }
            else{
                orderName = order.getOrderName();
            }
        }
        else{
            orderName = order.getOrderName();
        }
        holder.orderName.setText(orderName);

        String orderPriceString = "";
        OrderTotal orderTotal = order.getOrderTotal();
        // The total is written with a literal "$" prefix, so 12.5 becomes "$12.50" in a locale
        // that uses a period; with no order total the text is not updated and a recycled view
        // keeps its previous price.
        if (orderTotal != null) {
            double orderPrice = orderTotal.getDisplayTotal();
            orderPriceString = "$" + String.format(CommonUtils.getLocale(), "%.2f", orderPrice);
            holder.orderPrice.setText(orderPriceString);
        }

        // The closed time string is turned into a phrase relative to now by getClosedDate.
        String orderDate = order.getClosedTime();
        orderDate = getClosedDate(orderDate);


        holder.orderDate.setText(orderDate);

        // A status of "CLOSED" in any case is shown with a localized string, and any other status
        // as its toString; getStatus must not return null here.
        if(order.getStatus().toString().equalsIgnoreCase("CLOSED")) {
            holder.orderStatus.setText(context.getResources().getString(R.string.msg_order_status_closed));
        } else {
            holder.orderStatus.setText(order.getStatus().toString());
        }
        if (isExpanded) {
            holder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.order_history_item_bg));
        } else {
            holder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.white_page_background_color));
        }

        // The listener is passed to the shared holder on every header bind; a group's reorder
        // button lives in its expanded child, so its header has been bound before that button can
        // be clicked.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        return convertView;
    }

    /**
     * Parses the closed time with CommonUtils.getDate, then formats it to "yyyy-MM-dd'T'HH:mm:ss"
     * and parses it back in the default time zone, which gives the same instant with milliseconds
     * dropped. If that parse fails, closedDate keeps its initial value of now, so the phrase
     * describes the current moment.
     */
    private String getClosedDate(String orderDate) {

        // Parsing date string to Date object
        Date date = CommonUtils.getDate(orderDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        Date closedDate = new Date();
        try {
            closedDate = formatter.parse(formatter.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // PrettyTime measures against the current time in the app locale; a close three hours ago
        // gives a phrase like "3 hours ago" in English.
        String closedTime = new PrettyTime(new Date(), CommonUtils.getLocale()).format(closedDate);

        return closedTime;
    }


    /**
     * True, with group ids equal to positions and every child id fixed at 1.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Children cannot be selected, so the reorder button is the only interaction inside a child
     * row.
     */
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return false;
    }

    /**
     * function is used to create list view of order items in Past orders
     */
    private void generateOrderItemsView(ListAdapter adapter, LinearLayout container) {
        // A null adapter leaves the container as it was; otherwise old rows are removed without
        // requesting a layout pass and every item gets a newly created view, since no convertView
        // is passed.
        if (adapter != null) {
            int count = adapter.getCount();
            container.removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                container.addView(adapter.getView(i, null, container));
            }
        }
    }

    /**
     * Re-order function, call re-order service
     */
    private void copyOrder(String orderId) {

        // Show progress dialog
        showProgressDialog();

        // The progress dialog is already showing here, so each path must close it later: the copy
        // callbacks do, and the no-internet alert does through its button handlers.
        if (CommonUtils.isConnectionAvailable(context)) {
            // Check for copy order service connected or not
            if (ServiceConnectionsHolder.getInstance().isCopyOrderServiceConnected()) {

                // The service is fetched again on each call and the listener attached again before
                // the request, so callbacks always reach this adapter's copyOrderListener.
                copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();

                // If it is not null, set listener and request the copy
                if (copyOrderService != null && orderId != null) {
                    copyOrderService.setCopyOrderListener(copyOrderListener);
                    copyOrderService.copyOrder(orderId);
                }

            } else {
                // If copy order service is not connected, bind to that service (id 21)
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.COPY_ORDER_SERVICE);
            }

        } else {
            // If internet is not available, display error message.
            CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Function to show progress dialog
     */
    private void showProgressDialog() {
        // Show progress dialog
        if (progressDialog == null) {
            // A dialog is created only when none exists, so the second copyOrder call made after a
            // service bind does not stack another dialog; it cannot be cancelled and closes only
            // through stopProgressDialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(context.getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Function to stop progress dialog
     */
    private void stopProgressDialog() {
        // Clearing the field after dismissing lets the next showProgressDialog build a new dialog;
        // a dialog that exists but is not showing is left in place.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
