/*
 * Turns each cart OrderItem into a list row, picking the card or plain layout from the brand theme
 * and filling in the image, title, price, quantity, first applied offer and a list of option
 * lines. Money values are stored in thousandths and divided by 1000 before they are formatted with
 * two decimals. Option lines are built as HTML strings by getAllSubItemOptionsText, which calls
 * itself for deeper options, and by getSubOptionOfferText. Both read the shared
 * optionsTitleCounter field to choose the indentation. The remove, edit and instructions controls
 * pass the row's item to a listener that can be set after construction.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own reference to the list given to the constructor, and getCount and getItem read that
 * reference directly, so changes to that list show on the next redraw.
 */
public class ViewOrderItemArrayAdapter extends ArrayAdapter<OrderItem> {
    private Context context;
    private List<OrderItem> orderItems;
    /**
     * Nesting depth used to choose indentation for option and offer lines;
     * getAllSubItemOptionsText raises it before a nested call and each call sets it back to 0 when
     * it returns.
     */
    private int optionsTitleCounter;
    /**
     * Stays null until setViewOrderItemAdapterListener is called; every click handler checks for
     * null, so clicks before then do nothing.
     */
    private ViewOrderItemAdapterListener viewOrderItemAdapterListener = null;

    /**
     * Interface to speak with the activity
     */
    public interface ViewOrderItemAdapterListener {
        /**
         * Each callback gets the OrderItem of the row whose control was tapped.
         */
        public void onDeleteButtonClicked(OrderItem orderItem);
        public void onEditButtonClicked(OrderItem orderItem);
        public void onInstructionsClicked(OrderItem orderItem);
    }

    /**
     *
     * @param context Context
     * @param orderItems OrderItem List
     */
    public ViewOrderItemArrayAdapter(Context context,
                                     List<OrderItem> orderItems) {
        // The layout resource id passed to the superclass is 0 because getView inflates its own
        // layouts.
        super(context, 0, orderItems);
        this.context = context;
        this.orderItems = orderItems;

        // Called once per adapter construction, before any row is drawn.
        ImageRefreshTimeManager.getInstance().reset();

    }

    public void setViewOrderItemAdapterListener(ViewOrderItemAdapterListener viewOrderItemAdapterListener) {
        this.viewOrderItemAdapterListener = viewOrderItemAdapterListener;
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    public OrderItem getItem(int i) {
        return orderItems.get(i);
    }

    public long getItemId(int i) {
        // The id is the position, so ids shift when items are removed.
        return i;
    }

    /**
     * Rebinds every field and click handler on each call, so a recycled view never keeps data or
     * handlers from an earlier item.
     */
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {

        final OrderItem orderItem = getItem(position);

        // If we're given a view to reuse, we use it
        View view = convertView;


        // else, create a new view
        if (view == null) {
            // The theme name is matched against "CARD" ignoring case; any other theme gets the
            // plain row layout. The layout is chosen only when a view is inflated, so recycled
            // views keep theirs.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
                view = LayoutInflater.from(context).inflate(R.layout.order_cart_order_item_card, parent, false);
            else
                view = LayoutInflater.from(context).inflate(R.layout.order_cart_order_item, parent, false);
        }



        ImageView imgItemImage = (ImageView)view.findViewById(R.id.item_image);
        View divider = view.findViewById(R.id.divider);

        RelativeLayout appliedOfferLayout = (RelativeLayout) view.findViewById(R.id.applied_offer_layout);
        TextView appliedOfferTitle = (TextView) view.findViewById(R.id.applied_offer_item_title);
        CommonUtils.setTextViewStyle(context, appliedOfferTitle, TextViewUtils.TextViewTypes.LABELS);
        TextView appliedOfferPrice = (TextView) view.findViewById(R.id.reduced_price);
        CommonUtils.setTextViewStyle(context, appliedOfferPrice, TextViewUtils.TextViewTypes.PRICE);

        // Only the first discount in the list is shown. When the offer row is visible the divider
        // is hidden, and when it is not the divider is shown.
        if(orderItem.getItemDiscounts() != null && !orderItem.getItemDiscounts().isEmpty() && orderItem.getItemDiscounts().get(0) != null) {
            appliedOfferTitle.setText(orderItem.getItemDiscounts().get(0).getDescription());

            // Stored in thousandths: an applied discount of 1250 becomes 1.25 and is shown as
            // "($1.25)".
            double discount = (double) orderItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
            appliedOfferPrice.setText("($"+ CommonUtils.getLocale("#0.00").format(discount) + ")");
            appliedOfferLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
         }else{
            appliedOfferLayout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }


        //Image handling
        DisplayInfo displayInfo = orderItem.getDisplayInfo();
        // True when the item has no usable small image. It is used later to decide whether the
        // option scroll area is hidden when there are no options.
        boolean showSubDetailsOnly = false;
        if (displayInfo != null
                && displayInfo.getSmallImage() != null
                && displayInfo.getSmallImage().size() > 0
                && displayInfo.getSmallImage().get(0) != null) {


            imgItemImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(CommonUtils
                    .generateImageUri(displayInfo
                            .getSmallImage()
                            .get(0)), imgItemImage);
            showSubDetailsOnly = false;
        } else {
            imgItemImage.setVisibility(View.GONE);
            showSubDetailsOnly = true;
        }
        //Title
        TextView title = (TextView) view.findViewById(R.id.order_cart_order_item_title);
        CommonUtils.setTextViewStyle(context, title, TextViewUtils.TextViewTypes.TITLE);
        title.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        // A missing DisplayInfo gives an empty title instead of the previous item's title on a
        // recycled view.
        title.setText(displayInfo != null ? displayInfo.getTitle() : "");

        LinearLayout onlOrderItemSubList = (LinearLayout) view.findViewById(R.id.order_item_sub_list);
        // A reused view still holds the option rows of its previous item
        onlOrderItemSubList.removeAllViews();
        //Price
        TextView itemPrice = (TextView) view.findViewById(R.id.item_price);

        double itemPriceVal =0.0;
        // The pre-discount subtotal is used only when it is positive; otherwise the unit price is
        // shown. For example, a subtotal of 0 with a unit price of 4500 shows "$4.50".
        if(orderItem.getItemTotal()!=null && orderItem.getItemTotal().getPreDiscountSubtotal() >0) {
            itemPriceVal  = (double) orderItem.getItemTotal().getPreDiscountSubtotal() / 1000.0;
        }
        else
            itemPriceVal  = (double) orderItem.getUnitPrice() / 1000.0;
        CommonUtils.setTextViewStyle(context, itemPrice, TextViewUtils.TextViewTypes.PRICE);
        itemPrice.setText("$"+String.format(CommonUtils.getLocale(), "%.2f", itemPriceVal));
        //Quantity
        ((TextView) view.findViewById(R.id.lbl_quantity)).setText(String.valueOf(orderItem.getQuantity()));

        //Remove
        ((ImageView) view.findViewById(R.id.img_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewOrderItemAdapterListener!=null)
                    viewOrderItemAdapterListener.onDeleteButtonClicked(orderItem);
            }
        });


        TextView editAction = (TextView) view.findViewById(R.id.lbl_edit);
        CommonUtils.setTextViewStyle(context, editAction, TextViewUtils.TextViewTypes.LABELS);
        editAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewOrderItemAdapterListener!=null)
                    viewOrderItemAdapterListener.onEditButtonClicked(orderItem);

            }
        });


        ImageView instructions = (ImageView) view.findViewById(R.id.lbl_instructions_image);

        // Only visibility depends on the config; the click handler below is attached in both
        // cases.
        if(AppConfigs.showItemInstructions()){
            instructions.setVisibility(View.VISIBLE);
        }else{
            instructions.setVisibility(View.GONE);
        }

        instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewOrderItemAdapterListener!=null)
                    viewOrderItemAdapterListener.onInstructionsClicked(orderItem);

            }
        });

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.order_item_sub_scroll_view);
        // A null options list leaves the scroll area as it is unless there is also no image. An
        // empty, non-null list shows the area with no lines.
        if(orderItem.getOptions()!=null) {
            scrollView.setVisibility(View.VISIBLE);
            ArrayList<OrderSubItem> subItems = (ArrayList<OrderSubItem>) orderItem.getOptions();
            int subItemCount = subItems.size();
            if(subItemCount>0) {
                // Lets the inner ScrollView scroll inside the scrolling list by asking the parent
                // not to take over the touch gesture.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    // Setting on Touch Listener for handling the touch inside ScrollView
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves the event unconsumed, so the ScrollView still
                        // handles the scroll itself.
                        return false;
                    }
                });
            }
            for(int k=0; k<subItemCount; k++ ) {
                OrderSubItem subItem = subItems.get(k);
                // The "- " prefix counts toward the 50-character limit used below.
                String subOrderItemTitle = "- "+subItem.getDisplayInfoTitle();
                String  optionPriceText ="";
                String  offerPriceText ="";
                // Options with a zero or negative price get no price suffix; 1500 becomes "
                // (+1.50)".
                if(subItem.getUnitPrice()>0) {
                    double optionPrice = (double) subItem.getUnitPrice() / 1000.0;
                    optionPriceText = " (+" + CommonUtils.getLocale("#0.00").format(optionPrice) + ")";
                }
                // The label text comes from a string resource followed by the first discount, for
                // example " (-0.75)" for 750.
                if(subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty()) {
                     double offerPrice = (double) subItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                     offerPriceText = context.getString(R.string.order_summery_item_options_discount_text) +
                             " (-" + CommonUtils.getLocale("#0.00").format(offerPrice) + ")";
                }
                // Options that have their own nested options get their bullet lines appended and
                // the LABELS style. Options without nested options use the SHORT_DESCRIPTION
                // style.
                if(subItem.getOptions()!=null && subItem.getOptions().size()>0){
                    String optionText = getAllSubItemOptionsText(subItem.getOptions());
                    final TextView subDetails = new TextView(context);
                    subDetails.setEllipsize(TextUtils.TruncateAt.END);
                    int size = context.getResources().getInteger(R.integer.view_cart_item_toppings_text_size);
                    subDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                    subDetails.setTextColor(context.getResources().getColor(R.color.sub_text_color));
                    CommonUtils.setTextViewStyle(context, subDetails, TextViewUtils.TextViewTypes.LABELS);
                    onlOrderItemSubList.addView(subDetails);

                    // A prefixed title over 50 characters is cut to its first 50 characters, then
                    // "... " is added before the price, offer and nested text.
                    if(subOrderItemTitle.length()>50)
                        subDetails.setText(
                                Html.fromHtml(subOrderItemTitle.substring(0,50)+"... "
                                        +optionPriceText+getSubOptionOfferText(offerPriceText)
                                        +optionText));
                    else
                        subDetails.setText(Html.fromHtml(subOrderItemTitle+" "+optionPriceText+ getSubOptionOfferText(offerPriceText)
                                +optionText));
                }else {
                    final TextView subDetails = new TextView(context);
                    subDetails.setEllipsize(TextUtils.TruncateAt.END);
                    int size = context.getResources().getInteger(R.integer.view_cart_item_toppings_text_size);
                    subDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

                    // Uses the same 50-character cut as the branch above but adds no nested option
                    // text.
                    if(subOrderItemTitle.length()>50)
                        subDetails.setText(
                                Html.fromHtml(subOrderItemTitle.substring(0,50)+"... "
                                        +optionPriceText +getSubOptionOfferText(offerPriceText)));
                    else
                        subDetails.setText(Html.fromHtml(subOrderItemTitle+" "+optionPriceText
                                + getSubOptionOfferText(offerPriceText)));
                    subDetails.setTextColor(context.getResources().getColor(R.color.sub_text_color));
                    CommonUtils.setTextViewStyle(context, subDetails, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    onlOrderItemSubList.addView(subDetails);
                }
            }
        }else {
            // When an image is shown, the scroll area's visibility is not changed here.
            if(showSubDetailsOnly) {
                scrollView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Returns an empty string unchanged, so callers can append the result whether or not a
     * discount exists.
     */
    private String getSubOptionOfferText(String offerPriceText) {
        if(offerPriceText.isEmpty()){
            return offerPriceText;
        }

        // Puts the offer on a new line indented by one more em space than the current depth, up to
        // five for depth 4 or more. At depth 0 the result is "<Br>&emsp;<font color=…>- " followed
        // by the text.
        if(optionsTitleCounter==0)
            offerPriceText = "<Br>&emsp;<font color="+context.getResources().getColor(R.color.applied_offer_color)+">- "+offerPriceText+"</font>";
        else if(optionsTitleCounter==1)
            offerPriceText = "<Br>&emsp;&emsp;<font color="+context.getResources().getColor(R.color.applied_offer_color)+">- "+offerPriceText+"</font>";
        else if(optionsTitleCounter==2)
            offerPriceText = "<Br>&emsp;&emsp;&emsp;<font color="+context.getResources().getColor(R.color.applied_offer_color)+">- "+offerPriceText+"</font>";
        else if(optionsTitleCounter==3)
            offerPriceText = "<Br>&emsp;&emsp;&emsp;&emsp;<font color="+context.getResources().getColor(R.color.applied_offer_color)+">- "+offerPriceText+"</font>";
        else
            offerPriceText = "<Br>&emsp;&emsp;&emsp;&emsp;&emsp;<font color="+context.getResources().getColor(R.color.applied_offer_color)+">- "+offerPriceText+"</font>";

        return offerPriceText;
    }

    /**
     * Builds one "<br>" bullet line per option, adding the price suffix and the offer line.
     * Options that have their own options are followed by their recursively built lines.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> subItems) {
        String  optionPriceText ="";
        String  offerPriceText ="";
        String optionText = "";
        for(int k=0; k<subItems.size(); k++ ) {
            OrderSubItem checkOption = subItems.get(k);
            // Reset for each option so one option's price or offer is never carried into the next
            // line.
            optionPriceText = "";
            offerPriceText = "";
            if (checkOption.getUnitPrice() > 0) {
                double optionPrice = (double) checkOption.getUnitPrice() / 1000.0;
                optionPriceText = " (+" + CommonUtils.getLocale("#0.00").format(optionPrice) + ")";
            }
            if (checkOption.getItemDiscounts() != null && !checkOption.getItemDiscounts().isEmpty()) {
                double offerPrice = (double) checkOption.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                offerPriceText = context.getString(R.string.order_summery_item_options_discount_text) +
                        " (-" + CommonUtils.getLocale("#0.00").format(offerPrice) + ")";
            }
            // The number of tab characters before the bullet follows the depth, from one at depth
            // 0 up to five at depth 4 or more.
            if(optionsTitleCounter==0) {
                optionText = optionText + "<br>\t \u2022 " + checkOption.getDisplayInfoTitle() + optionPriceText +
                        getSubOptionOfferText(offerPriceText);
            }
            else if(optionsTitleCounter==1) {
                optionText = optionText + "<br>\t\t \u2022 " + checkOption.getDisplayInfoTitle() + optionPriceText +
                        getSubOptionOfferText(offerPriceText);
            }
            else if(optionsTitleCounter==2) {
                optionText = optionText + "<br>\t\t\t \u2022 " + checkOption.getDisplayInfoTitle() + optionPriceText +
                        getSubOptionOfferText(offerPriceText);
            }
            else if(optionsTitleCounter==3) {
                optionText = optionText + "<br>\t\t\t\t \u2022 " + checkOption.getDisplayInfoTitle() + optionPriceText +
                        getSubOptionOfferText(offerPriceText);
            }else {
                optionText = optionText + "<br>\t\t\t\t\t \u2022 " + checkOption.getDisplayInfoTitle() + optionPriceText +
                        getSubOptionOfferText(offerPriceText);
            }

            // The depth is raised before the nested call so its lines and offers get the next
            // indentation. Because the nested call sets the counter to 0 when it ends, later
            // siblings in this loop are built at depth 0.
            if(checkOption.getOptions()!=null && !checkOption.getOptions().isEmpty()){
                optionsTitleCounter++;
                optionText = optionText + getAllSubItemOptionsText(checkOption.getOptions());
            }
        }

        // Leaves the counter at 0 so the next getSubOptionOfferText call in getView starts at
        // depth 0.
        optionsTitleCounter=0;
        return optionText;
    }
}
