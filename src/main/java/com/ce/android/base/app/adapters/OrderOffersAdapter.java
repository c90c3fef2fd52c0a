/*
 * Shows a single-choice list of order offers and lets the user set how much of a points or balance
 * offer to apply. Each row's offer type is also its view type: text rows get a plain description
 * layout, and every other type shares one layout with a radio button, an image and a seek bar
 * panel. The adapter holds one selected row plus selectedPoints and selectedAmount.
 * setSelectedPosition moves the selection and rebinds, the bar and amount field listeners write
 * back into those values, and callers read them through the getters. Bar limits come from the
 * order manager's pre-discount subtotal, kept in thousandths, set against each offer's discount,
 * points cost and balance.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xw.repo.BubbleSeekBar;

import java.text.NumberFormat;
import java.util.List;

public class OrderOffersAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; row order and each offer's type drive both the selection and
     * the view types.
     */
    private List<OrderOffer> orderOffers;
    private LayoutInflater inflater;
    /**
     * Index into orderOffers of the chosen row; it starts at the last row ("not now") unless the
     * constructor finds the used balance.
     */
    private int selectedPosition = 0;
    /**
     * Points chosen on the variable-points row; the bar listener writes it, and each bind uses it
     * to restore the bar and savings text.
     */
    private int selectedPoints = 0;
    /**
     * Amount chosen on the variable-amount row, in whole currency units; set by the constructor or
     * parsed from the amount field.
     */
    private double selectedAmount = 0;
    /**
     * Savings and amounts are shown with two decimals and at least one integer digit.
     */
    private NumberFormat formatter = CommonUtils.getLocale("#0.00");
    /**
     * Lets the first amount-field callback skip parsing, so the amount restored by the constructor
     * is not overwritten by the field's first text. It is shared by the whole adapter, not kept
     * per row.
     */
    private boolean isFirstTime = true;

    /**
     * Offer type codes as returned by getOfferType; they are used directly as view types, so each
     * must stay below getViewTypeCount.
     */
    public static final int NOT_NOW = 1;
    public static final int TEXT = 2;
    public static final int OFFER = 3;
    public static final int POINTS = 4;
    public static final int AMOUNT = 5;

    public OrderOffersAdapter(Context context, List<OrderOffer> list, String usedBalanceId, int balanceUsed) {
        this.context = context;
        this.orderOffers = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // An empty list gives -1 here, so no row shows as selected.
        selectedPosition = list.size() - 1;

        if(usedBalanceId != null){
            for ( int i = 0; i < list.size(); i++ ){
                // The id match ignores case, and the first matching offer wins because of the
                // break below.
                if( list.get(i).getOfferId() != null && list.get(i).getOfferId().equalsIgnoreCase(usedBalanceId)) {
                    selectedPosition = i;
                    if (list.get(i).isVariablePoints()) {
                        // Integer division keeps only whole discounts: balanceUsed 2500, discount
                        // 1000 and points cost 50 give (2500 / 1000) * 50 = 2 * 50 = 100 points.
                        selectedPoints = (balanceUsed / list.get(i).getDiscountAmount()) * list.get(i).getPointsCost();
                    } else if ( list.get(i).isVariableAmount() ){
                        // Thousandths to whole units, so 2500 becomes 2.5.
                        selectedAmount = (double)balanceUsed/1000;
                    }
                    break;
                }
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Ignores a repeat of the current row and any text row, so a description line can never be
     * chosen. The index must lie within the list, or get throws. selectedPoints and selectedAmount
     * keep their values when the selection moves; notifyDataSetChanged rebinds the visible rows so
     * the radio buttons and the seek bar panel follow the new row.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(selectedPosition != this.selectedPosition && orderOffers.get(selectedPosition).getOfferType() != TEXT) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPoints() {
        return selectedPoints;
    }

    public double getSelectedAmount() {
        return selectedAmount;
    }

    @Override
    public int getViewTypeCount() {
        // Offer types run from 1 to 5, and Android needs every view type to be below this count,
        // so 6 covers them all with slot 0 unused.
        return 6;
    }

    @Override
    public int getCount() {
        return orderOffers.size();
    }

    @Override
    public Object getItem(int position) {
        return orderOffers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the offer type, a convertView only ever comes from a row of the
        // same type, so it always has the layout the bind switch below expects.
        return orderOffers.get(position).getOfferType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        int offerType = getItemViewType(position);

        // Seek bar listeners are added only when a view is first built; they read the row's
        // current position from the holder, and the bar's limits are set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            switch(offerType) {
                case NOT_NOW:
                case OFFER:
                case POINTS:
                case AMOUNT:
                    // Inflated without a parent, so no parent layout params are applied to the
                    // row's root.
                    view = inflater.inflate(R.layout.order_offer_item, null);
                    holder.applicableOffersTitleTextView = (TextView) view.findViewById(R.id.order_offer_title);
                    holder.offerImage = (SquareImageView) view.findViewById(R.id.apply_offer_image);
                    holder.imageLoadingLayout = (LinearLayout) view.findViewById(R.id.image_loading_layout);
                    holder.imageLayout = (FrameLayout) view.findViewById(R.id.image_layout);
                    holder.selectOfferButton = (RadioButton) view.findViewById(R.id.order_offer_radio_button);
                    holder.pointsLayout = (LinearLayout) view.findViewById(R.id.points_layout);
                    holder.bubbleSeekBar = (BubbleSeekBar) view.findViewById(R.id.points_bar);
                    holder.pointsUsedTextView = (TextView) view.findViewById(R.id.points_used);
                    holder.valueEditText = (EditText) view.findViewById(R.id.value_editText);
                    holder.amountSavedTextView = (TextView) view.findViewById(R.id.amount_saved);

                    CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    CommonUtils.setTextViewStyle(context, holder.valueEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                    CommonUtils.setTextViewStyle(context, holder.pointsUsedTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    CommonUtils.setTextViewStyle(context, holder.amountSavedTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

                    // Which listeners get attached depends on the offer at the position the view
                    // is first built for; a recycled view keeps those listeners.
                    if(orderOffers.get(position).isVariablePoints()){
                        setPointsBarLimits(holder, position);
                        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                                // The raw progress is stored as the chosen points and is read back
                                // through getSelectedPoints.
                                selectedPoints = progress;
                                holder.pointsUsedTextView.setText(progress + " " + context.getString(R.string.pointUsed));
                                // progress / the points cost is integer division, so only whole
                                // steps count toward the savings.
                                holder.amountSavedTextView.setText(formatter.format(((double)(progress / orderOffers.get(holder.position).getPointsCost())) * getStepAmount(holder.position)) + " " + context.getString(R.string.pointSaved));
                            }

                            @Override
                            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                            }

                            @Override
                            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                            }
                        });
                    } else if(orderOffers.get(position).isVariableAmount()){
                        setAmountBarLimits(holder, position);
                        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                                // The field is written only for moves made by the user; each such
                                // write goes through the field's watcher below, which then updates
                                // selectedAmount.
                                if(fromUser){
                                    holder.valueEditText.setText(formatter.format(progressFloat));
                                }
                            }

                            @Override
                            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                            }

                            @Override
                            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                            }
                        });

                        // The field text carries a dollar prefix, and the watcher strips it before
                        // parsing.
                        holder.valueEditText.addTextChangedListener(new NumberTextWatcher(holder.valueEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
                            @Override
                            public void onTextChanged(String value) {
                                try {
                                    // After the first call, each change is parsed from the field;
                                    // a parse failure lands in the catch and leaves the old amount
                                    // in place.
                                    if(!isFirstTime){
                                        selectedAmount = Double.parseDouble(value.replace("$", ""));
                                    }
                                    isFirstTime = false;
                                    // The limit is the smaller of the subtotal in units and the
                                    // offer's available balance.
                                    double maxValue = getMaxAmount(holder.position);
                                    if(selectedAmount <= maxValue){
                                        // A zero amount leaves the bar alone, and an equal
                                        // truncated value is skipped so the bar is not set to
                                        // where it already is.
                                        if(selectedAmount != 0 && getTruncatedValue(selectedAmount) != holder.bubbleSeekBar.getProgressFloat()){
                                            holder.bubbleSeekBar.setProgress(getTruncatedValue(selectedAmount));
                                        }
                                    } else {
                                        // Over the limit, the amount, bar and field all go back to
                                        // zero before the error dialog shows. The cast below needs
                                        // the adapter to have been built with an Activity context.
                                        selectedAmount = 0;
                                        holder.bubbleSeekBar.setProgress(getTruncatedValue(selectedAmount));
                                        holder.valueEditText.setText(formatter.format(selectedAmount));
                                        CommonUtils.displayAlertDialog(((Activity) context).getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                                "Your loyalty points can be applied for a maximum savings of $" + maxValue + ". Please enter a number between zero and $" + maxValue);
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }));
                    }
                    break;
                case TEXT:
                    view = inflater.inflate(R.layout.required_offers_description, null);
                    holder.applicableOffersTitleTextView = (TextView)view.findViewById(R.id.apply_offer_sub_title);
                    CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    break;
                default:
                    break;
            }
            // For TEXT rows the stored holder has only the title view set; all its other fields
            // stay null.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set on every bind, fresh or recycled, so listeners made for this view's first row act on
        // whichever row it shows now.
        holder.position = position;

        switch (offerType){
            // The not-now row has no image or points panel; only its title and radio state are
            // bound.
            case NOT_NOW:
                if(orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                holder.imageLayout.setVisibility(View.GONE);
                holder.pointsLayout.setVisibility(View.GONE);
                holder.selectOfferButton.setChecked((position == selectedPosition));
                break;
            case TEXT:
                holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                break;
            case OFFER:
                holder.imageLayout.setVisibility(View.VISIBLE);
                if(orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                // With an image name the image loader fills the view, and the loading layout is
                // hidden whether the load completes or fails. Without one, the launcher icon is
                // shown and the loading layout is hidden at once.
                if(orderOffers.get(position).getSmallImage() != null && orderOffers.get(position).getSmallImage().length() > 0 && !orderOffers.get(position).equals("")){
                    ImageLoader.getInstance().displayImage(
                            CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()), holder.offerImage,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.imageLoadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.imageLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                holder.pointsLayout.setVisibility(View.GONE);
                holder.selectOfferButton.setChecked((position == selectedPosition));
                break;
            case POINTS:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                if (orderOffers.get(position).getSmallImage() != null && orderOffers.get(position).getSmallImage().length() > 0 && !orderOffers.get(position).equals("")) {
                    ImageLoader.getInstance().displayImage(
                            CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()), holder.offerImage,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.imageLoadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.imageLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                // Only the selected points row shows its panel. Limits are set again on each bind
                // because they follow the current subtotal. Savings count whole steps only: 130
                // points at cost 50 with a 5.0 step amount gives (130 / 50) * 5.0 = 2 * 5.0 =
                // 10.00.
                if(position == selectedPosition){
                    setPointsBarLimits(holder, position);
                    holder.bubbleSeekBar.setProgress(selectedPoints);
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsUsedTextView.setText(selectedPoints + " " + context.getString(R.string.pointUsed));
                    holder.valueEditText.setVisibility(View.GONE);
                    int pointCost = orderOffers.get(position).getPointsCost();
                    double amount = getStepAmount(position);
                    holder.amountSavedTextView.setText(formatter.format(((double)(selectedPoints / pointCost)) * amount) + " " + context.getString(R.string.pointSaved));
                } else {
                    holder.pointsLayout.setVisibility(View.GONE);
                }
                holder.selectOfferButton.setChecked((position == selectedPosition));
                break;
            case AMOUNT:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                if (orderOffers.get(position).getSmallImage() != null && orderOffers.get(position).getSmallImage().length() > 0 && !orderOffers.get(position).equals("")) {
                    ImageLoader.getInstance().displayImage(
                            CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()), holder.offerImage,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.imageLoadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.imageLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                // The amount row reuses the same panel with the points text hidden and the amount
                // field shown. The bar gets the amount cut to one decimal, and the field gets it
                // with two decimals.
                if(position == selectedPosition){
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsUsedTextView.setVisibility(View.GONE);
                    setAmountBarLimits(holder, position);
                    holder.bubbleSeekBar.setProgress(getTruncatedValue(selectedAmount));
                    holder.valueEditText.setVisibility(View.VISIBLE);
                    holder.valueEditText.setText(formatter.format(selectedAmount));
                    // Only the label is shown here, since the amount itself is in the field.
                    holder.amountSavedTextView.setText(" " + context.getString(R.string.pointSaved));
                } else {
                    holder.pointsLayout.setVisibility(View.GONE);
                }
                holder.selectOfferButton.setChecked((position == selectedPosition));
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * The bar runs from 0 to sectionCount * pointCost, with one section for each affordable
     * discount; 2 sections at cost 50 give a 0 to 100 bar split at 50.
     */
    private void setPointsBarLimits(ViewHolder holder, int position){
        int pointCost = orderOffers.get(position).getPointsCost();
        int sectionCount = getSectionCount(position, pointCost);
        holder.bubbleSeekBar.getConfigBuilder()
                .max(sectionCount * pointCost)
                .min(0)
                .sectionCount(sectionCount)
                .seekStepSection()
                .autoAdjustSectionMark()
                .build();
    }

    /**
     * The amount bar works in floats from 0 to the truncated limit, so a limit of 8.57 gives a bar
     * maximum of 8.5.
     */
    private void setAmountBarLimits(ViewHolder holder, int position){
        holder.bubbleSeekBar.getConfigBuilder()
                .max(getMaxAmountTruncated(position))
                .min(0)
                .floatType()
                .showProgressInFloat()
                .build();
    }

    /**
     * The discount counts only if the pre-discount subtotal covers one whole discount; otherwise
     * the amount is 0 and no savings show.
     */
    private double getStepAmount(int position){
        double subTotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal();
        // Both sides are scaled the same way, so this tests subtotal >= discount: subtotal 12000
        // with discount 5000 returns 5.0, while subtotal 4000 returns 0.
        if((subTotal/1000) >= ((double)orderOffers.get(position).getDiscountAmount()/1000)){
            return (double)orderOffers.get(position).getDiscountAmount()/1000;
        }
        return 0;
    }

    // Subtotal and discount amounts are kept in thousandths of a currency unit.
    private int getSectionCount(int position, int pointCost){
        // Returns the lesser of the discounts the subtotal covers and those the available points
        // buy. For subtotal 12000, discount 5000 and cost 50, totalSteps is (int)(12.0 / 5.0) = 2,
        // then 2 * 50 = 100 points. With 80 available points the count is 80 / 50 = 1; with 200 it
        // is 100 / 50 = 2.
        double subTotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal();
        double amount = getStepAmount(position);

        int totalSteps = (int)((subTotal/1000) / amount);
        totalSteps = pointCost * totalSteps;

        int sectionCount;

        // Below one discount getStepAmount returned 0 and totalSteps goes unused; a single section
        // is used so the bar still has a range.
        if((subTotal/1000) < ((double)orderOffers.get(position).getDiscountAmount()/1000)){
            sectionCount = 1;
        } else {
            if(orderOffers.get(position).getAvailablePoints() < totalSteps){
                sectionCount =  orderOffers.get(position).getAvailablePoints()/pointCost;
            } else {
                sectionCount = totalSteps/pointCost;
            }
        }

        return sectionCount;
    }

    /**
     * Cuts to one decimal toward zero: 3.79 becomes 37.9, then 37, then 3.7.
     */
    private float getTruncatedValue(double value){
        return (float)(((long)(value * 10)) / 10.0);
    }

    /**
     * The available balance is compared in whole units: subtotal 8500 against a balance of 10
     * gives 8.5, then truncated for the bar.
     */
    private float getMaxAmountTruncated(int position){
        double subTotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal();
        double maxValue;
        if((subTotal/1000) < orderOffers.get(position).getAvailableBalance()){
            maxValue = (subTotal/1000);
        } else {
            maxValue = orderOffers.get(position).getAvailableBalance();
        }

        return getTruncatedValue(maxValue);
    }

    /**
     * This limit is not truncated and checks typed amounts, so with a limit of 8.57 the bar stops
     * at 8.5 while a typed 8.55 still passes.
     */
    private double getMaxAmount(int position){
        double subTotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal();
        double maxValue;
        if((subTotal/1000) < orderOffers.get(position).getAvailableBalance()){
            maxValue = (subTotal/1000);
        } else {
            maxValue = orderOffers.get(position).getAvailableBalance();
        }

        return maxValue;
    }


    /**
     * Keeps a row's views; position is rewritten on each bind and read by the listeners attached
     * when the view was built.
     */
    public static class ViewHolder {
        private TextView applicableOffersTitleTextView;
        private RadioButton selectOfferButton;
        private SquareImageView offerImage;
        private TextView pointsUsedTextView;
        private TextView amountSavedTextView;
        private LinearLayout imageLoadingLayout;
        private FrameLayout imageLayout;
        private LinearLayout pointsLayout;
        private BubbleSeekBar bubbleSeekBar;
        private EditText valueEditText;
        private int position;
    }
}
