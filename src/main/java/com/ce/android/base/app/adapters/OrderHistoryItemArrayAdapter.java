/*
 * Turns each OrderItem of a past order into one list row showing an image, a title with quantity,
 * a price, a scrollable list of option lines and an instructions button. getView inflates a row or
 * reuses a recycled one through its ViewHolder, then fills it. For options it builds one string
 * per top-level option and passes the strings to a RecyclerView adapter. Nested options and
 * discounts are turned into HTML-like line markup by getAllSubItemOptionsText, which calls itself
 * for deeper levels, and by getSubOptionOfferText. Both read the shared optionsTitleCounter field
 * as the depth that picks the indentation. Taps on the instructions button are forwarded to the
 * OrderHistoryItemAdapterListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter for order history item cell
 */
public class OrderHistoryItemArrayAdapter extends ArrayAdapter<OrderItem> {

    /**
     * The same list is given to the ArrayAdapter superclass, so getCount and getItem here read the
     * list the superclass holds.
     */
    private List<OrderItem> orderItems;
    private Context context;
    // Nesting depth of the sub options currently being rendered, used for indentation
    private int optionsTitleCounter;
    /**
     * May be null; the instructions click handler checks for null before calling it.
     */
    private OrderHistoryItemAdapterListener orderHistoryItemAdapterListener;


    /**
     * constructor
     */
    OrderHistoryItemArrayAdapter(Context context, List<OrderItem> orderItems, OrderHistoryItemAdapterListener orderHistoryItemAdapterListener) {
        // The resource id is 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0, orderItems);
        this.context = context;
        this.orderItems = orderItems;
        this.orderHistoryItemAdapterListener = orderHistoryItemAdapterListener;
        // Resets the shared ImageRefreshTimeManager singleton each time an adapter is created.
        ImageRefreshTimeManager.getInstance().reset();
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int i) {
        return orderItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderItem orderItem = getItem(position);

        View rootView;
        // A new row is inflated, its views are looked up once and the title and price styles are
        // applied; a recycled row skips all of this and reuses the holder stored in its tag.
        if (convertView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.order_history_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.itemImage = rootView.findViewById(R.id.item_image);
            holder.loadingLayout = rootView.findViewById(R.id.loading_layout);
            holder.orderItemTitle = rootView.findViewById(R.id.order_history_item_title);
            CommonUtils.setTextViewStyle(context, holder.orderItemTitle, TextViewUtils.TextViewTypes.TITLE);
            // Whether titles are shown in capitals depends on an app-wide setting read through
            // CommonUtils.
            holder.orderItemTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

            holder.orderItemPrice = rootView.findViewById(R.id.item_price);
            CommonUtils.setTextViewStyle(context, holder.orderItemPrice, TextViewUtils.TextViewTypes.PRICE);

            holder.imageFrameView = rootView.findViewById(R.id.sub_item_image_frame);
            holder.subItemRecyclerView = rootView.findViewById(R.id.rv_order_item_sub_list);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
        }
        // Every row is created by the branch above, so the tag always holds a ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) rootView.getTag();

        final DisplayInfo displayInfo = orderItem.getDisplayInfo();
        // When displayInfo is null, the image frame and title are left as the row last showed
        // them.
        if (displayInfo != null) {
            if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0) {
                viewHolder.imageFrameView.setVisibility(View.VISIBLE);
                // Only the first small image is loaded. The loading layout is hidden once loading
                // completes or fails.
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), viewHolder.itemImage, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        viewHolder.loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        viewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                viewHolder.imageFrameView.setVisibility(View.GONE);
            }
            if (displayInfo.getTitle() != null) {
                // With a quantity above 1, a title longer than 45 characters is cut. For example,
                // a 50-character title with quantity 2 shows its first 45 characters plus "...
                // (2)". A quantity of 1 or less shows the full title.
                if (orderItem.getQuantity() > 1) {
                    if (displayInfo.getTitle().length() > 45) {
                        viewHolder.orderItemTitle.setText(displayInfo.getTitle().substring(0, 45) + "... (" + orderItem.getQuantity() + ")");
                    } else {
                        viewHolder.orderItemTitle.setText(displayInfo.getTitle() + " (" + orderItem.getQuantity() + ")");
                    }
                } else {
                    viewHolder.orderItemTitle.setText(displayInfo.getTitle());
                }
            }
        }
        // Unit prices and discounts are given in thousandths
        double displaySubTotal;
        // The pre-discount subtotal is used as is when it is positive. Otherwise the unit price is
        // divided by 1000, so 12500 becomes 12.5 and is shown as "$12.50" with the app locale.
        if (orderItem.getItemTotal() != null && orderItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
            displaySubTotal = orderItem.getItemTotal().getDisplayPreDiscountSubtotal();
        } else {
            displaySubTotal = (double) orderItem.getUnitPrice() / 1000;
        }
        viewHolder.orderItemPrice.setText("$" + String.format(CommonUtils.getLocale(), "%.2f", displaySubTotal));

        if (orderItem.getOptions() != null) {

            // Holds one display string per top-level option, in option order.
            List<String> subItemList = new ArrayList<>();
            for (int i = 0; i < orderItem.getOptions().size(); i++) {
                OrderSubItem orderSubItem = orderItem.getOptions().get(i);
                // The "- " prefix counts toward the 50-character cut below.
                String itemTitle = "- " + orderSubItem.getDisplayInfoTitle();
                String priceStr = "";
                String priceDiscountStr = "";
                // A unit price of 1500 gives " (+1.50)" using the "#0.00" pattern. A price of zero
                // or less adds no price text.
                if (orderSubItem.getUnitPrice() > 0) {
                    priceStr = " (+" + CommonUtils.getLocale("#0.00").format((double) orderSubItem.getUnitPrice() / 1000) + ")";
                }
                // Only the first discount in the list is shown, converted from thousandths the
                // same way as prices.
                if (orderSubItem.getItemDiscounts() != null && !orderSubItem.getItemDiscounts().isEmpty()) {
                    String discountAmount = CommonUtils.getLocale("#0.00")
                            .format((double) orderSubItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000);
                    priceDiscountStr = context.getString(R.string.order_summery_item_options_discount_text) + " (-" + discountAmount + ")";
                }
                // An option that has its own options gets the text for those nested lines appended
                // after its price and discount.
                if (orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0) {
                    String allSubItemOptionsText = getAllSubItemOptionsText(orderSubItem.getOptions());
                    // A title over 50 characters keeps its first 50 and gets "... " added, e.g. a
                    // 60-character title loses its last 10.
                    if (itemTitle.length() > 50) {
                        subItemList.add(itemTitle.substring(0, 50) + "... " + priceStr + getSubOptionOfferText(priceDiscountStr) + allSubItemOptionsText);
                    } else {
                        subItemList.add(itemTitle + " " + priceStr + getSubOptionOfferText(priceDiscountStr) + allSubItemOptionsText);
                    }
                } else {
                    if (itemTitle.length() > 50) {
                        subItemList.add(itemTitle.substring(0, 50) + "... " + priceStr + getSubOptionOfferText(priceDiscountStr));
                    } else {
                        subItemList.add(itemTitle + " " + priceStr + getSubOptionOfferText(priceDiscountStr));
                    }
                }
            }

            if (!subItemList.isEmpty()) {
                if (subItemList.size() > 0) {
                    // Asks the parent not to intercept touches so the nested list can scroll
                    // inside the row. Returning false leaves the event for the RecyclerView to
                    // handle.
                    viewHolder.subItemRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                }

                // A new layout manager and adapter are created each time the row is bound.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                viewHolder.subItemRecyclerView.setLayoutManager(mLayoutManager);
                viewHolder.subItemRecyclerView.setItemAnimator(new DefaultItemAnimator());
                OrderSubItemRecyclerViewAdaptor orderSubItemRecyclerViewAdaptor = new OrderSubItemRecyclerViewAdaptor(context, subItemList);
                viewHolder.subItemRecyclerView.setAdapter(orderSubItemRecyclerViewAdaptor);
            }

        }

        // This view is looked up on every bind rather than being cached in the ViewHolder.
        ImageView instructionsBtn = rootView.findViewById(R.id.lbl_instructions);
        // The button shows only for a non-empty instructions value; otherwise it is hidden, so a
        // recycled row does not keep a previous item's button.
        if (orderItem.getItemInstructions() != null && !orderItem.getItemInstructions().isEmpty()) {
            instructionsBtn.setVisibility(View.VISIBLE);
            instructionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (orderHistoryItemAdapterListener != null) {
                        orderHistoryItemAdapterListener.onInstructionsClicked(orderItem);
                    }
                }
            });
        } else {
            instructionsBtn.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Returns an empty string for empty input. Otherwise it returns a line break, then em-space
     * indentation one step deeper than optionsTitleCounter (depth 0 gives one, depth 4 or more
     * gives five), then the discount text inside a font tag coloured with the applied-offer
     * colour.
     */
    private String getSubOptionOfferText(String priceDiscountStr) {
        String sTitle = "";
        if (priceDiscountStr.isEmpty()) {
            return priceDiscountStr;
        }
        if (optionsTitleCounter == 0) {
            sTitle += "<Br>&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + priceDiscountStr + "</font>";
        } else if (optionsTitleCounter == 1) {
            sTitle += "<Br>&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + priceDiscountStr + "</font>";
        } else if (optionsTitleCounter == 2) {
            sTitle += "<Br>&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + priceDiscountStr + "</font>";
        } else if (optionsTitleCounter == 3) {
            sTitle += "<Br>&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + priceDiscountStr + "</font>";
        } else {
            sTitle += "<Br>&emsp;&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + priceDiscountStr + "</font>";
        }
        return sTitle;

    }

    /**
     * Builds one bullet line per sub-option, indented with tabs by optionsTitleCounter, followed
     * by its price and discount text. For each sub-option that has options of its own, it then
     * recurses into them.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> allSubOptionsItemList) {

        String optionsStr = "";
        String priceStr = "";
        String priceDiscountStr = "";
        for (int j = 0; j < allSubOptionsItemList.size(); j++) {
            OrderSubItem subItem = allSubOptionsItemList.get(j);
            // Both strings are cleared for each option, so a price or discount from the previous
            // option does not carry over.
            priceStr = "";
            priceDiscountStr = "";
            if (subItem.getUnitPrice() > 0) {
                priceStr = " (+" + CommonUtils.getLocale("#0.00").format((double) subItem.getUnitPrice() / 1000) + ")";
            }
            if (subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty()) {
                String discountAmount = CommonUtils.getLocale("#0.00")
                        .format((double) subItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000);
                priceDiscountStr = context.getString(R.string.order_summery_item_options_discount_text) + " (-" + discountAmount + ")";
            }
            if (optionsTitleCounter == 0) {
                optionsStr += "<br>\t \u2022 " + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(priceDiscountStr);
            } else if (optionsTitleCounter == 1) {
                optionsStr += "<br>\t\t \u2022 " + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(priceDiscountStr);
            } else if (optionsTitleCounter == 2) {
                optionsStr += "<br>\t\t\t \u2022 " + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(priceDiscountStr);
            } else if (optionsTitleCounter == 3) {
                optionsStr += "<br>\t\t\t\t \u2022 " + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(priceDiscountStr);
            } else {
                optionsStr += "<br>\t\t\t\t\t \u2022 " + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(priceDiscountStr);
            }
            if (subItem.getOptions() != null && !subItem.getOptions().isEmpty()) {
                // The counter is raised before recursing, so the child lines use deeper
                // indentation. The recursive call sets it back to 0 before returning.
                optionsTitleCounter++;
                optionsStr += getAllSubItemOptionsText(subItem.getOptions());
            }

        }
        // Sets the depth to 0 so the next top-level call starts without indentation.
        optionsTitleCounter = 0;
        return optionsStr;
    }

    /**
     * Caches the row's views so they are found only once per inflated row.
     */
    private static class ViewHolder {
        ImageView itemImage;
        LinearLayout loadingLayout;
        AutofitTextView orderItemTitle;
        TextView orderItemPrice;
        FrameLayout imageFrameView;
        RecyclerView subItemRecyclerView;
    }

    /**
     * Lets the screen that owns the list react when the instructions button of an item is tapped.
     */
    public interface OrderHistoryItemAdapterListener {
        void onInstructionsClicked(OrderItem orderItem);
    }
}
