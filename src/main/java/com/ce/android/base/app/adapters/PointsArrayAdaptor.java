/*
 * Shows a loyalty points history as rows of date, description and points. Each row's view is built
 * once, stored in a SparseArray by position and returned on later calls for that position, so
 * convertView is never reused. Only the alternating background is set on every call. The layout
 * follows the app theme, with a card layout when the theme name is CARD.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PointsArrayAdaptor extends BaseAdapter {
    private static final String TAG = "PointsArrayAdaptor";
    private Context context;
    private List<PointHistory> pointHistories;
    /**
     * Built views keyed by position; entries are never removed, so a row keeps the contents it was
     * first built with.
     */
    private SparseArray<View> itemMap;
    /**
     * Two row backgrounds: transparent for even positions, the alternate loyalty color for odd
     * ones.
     */
    private int[] colors;

    public PointsArrayAdaptor(Context context, int textViewResourceId, List<PointHistory> pointEvents) {
        this.context = context;
        this.pointHistories = pointEvents;
        itemMap = new SparseArray<>();
        this.colors = new int[] { context.getResources().getColor(R.color.transparent), context.getResources().getColor(R.color.loyalty_screen_alternate_color) };
    }

    @Override
    public PointHistory getItem(int position) { return pointHistories.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A cached view is returned as it is, so the text below is filled only the first time a
        // position is shown.
        if (itemMap.get(position) != null) {
            view = itemMap.get(position);
        } else {
            Log.d(TAG, "Creating new View");
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                view = View.inflate(context, R.layout.points_list_item_card, null);
            } else {
                view = View.inflate(context, R.layout.points_list_item, null);
            }

            TextView transactionDate = (TextView) view.findViewById(R.id.pointTransactionDate);
            CommonUtils.setTextViewStyle(context, transactionDate, TextViewUtils.TextViewTypes.LABELS);

            TextView transactionDescription = (TextView) view.findViewById(R.id.pointTransactionDescription);
            CommonUtils.setTextViewStyle(context, transactionDescription, TextViewUtils.TextViewTypes.LABELS);

            TextView amount = (TextView) view.findViewById(R.id.pointAmount);
            CommonUtils.setTextViewStyle(context, amount, TextViewUtils.TextViewTypes.LABELS);

            // Only the first ten characters, the yyyy-MM-dd part, are parsed and then shown as
            // MM/dd/yy. The transaction date must have at least ten characters, and only
            // ParseException is caught.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yy", Locale.US);

            Date date = null;
            try {
                date = dateFormat.parse(getItem(position).getTransactionDate().substring(0,10));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing fails, date is null and the date text is left blank.
            transactionDate.setText(date != null ? dateFormat1.format(date) : "");

            // The offer title is used when it is present and not empty; otherwise the plain
            // description is shown.
            if(getItem(position).getOfferTitle() != null && getItem(position).getOfferTitle().length() > 0){
                transactionDescription.setText(getItem(position).getOfferTitle());
            } else {
                transactionDescription.setText(getItem(position).getDescription());
            }
            // Expired transactions still show their original points, marked with a trailing
            // asterisk.
            if(getItem(position).getLoyaltyTransactionStatus() != null && getItem(position).getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")){
                amount.setText(getItem(position).getOriginalPoints() + "*");
            } else {
                amount.setText(String.valueOf(getItem(position).getOriginalPoints()));
            }

            itemMap.put(position, view);
        }

        // Set on every call, including for cached views; position 3 gives 3 % 2 = 1, the second
        // color.
        view.setBackgroundColor(this.colors[position % this.colors.length]);

        return view;
    }

    @Override
    public int getCount() { return pointHistories.size(); }
}
