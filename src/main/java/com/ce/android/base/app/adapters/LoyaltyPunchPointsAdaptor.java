package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the punch history: each row shows the date of the entry and its offer title,
 * or its description when it has no offer title.
 */
public class LoyaltyPunchPointsAdaptor extends BaseAdapter {

    private final Context context;
    private final List<PointHistory> pointHistories;

    /**
     * The adapter shows the given list as it changes; call notifyDataSetChanged after adding to it.
     */
    public LoyaltyPunchPointsAdaptor(Context context, List<PointHistory> pointHistories) {
        this.context = context;
        this.pointHistories = pointHistories;
    }

    @Override
    public int getCount() {
        return pointHistories.size();
    }

    @Override
    public PointHistory getItem(int position) {
        // Returns the entry itself; it is not copied.
        return pointHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.loyalty_punch_points_list_item, null);
            // Styles are set only when the row is inflated; a recycled row keeps them.
            CommonUtils.setTextViewStyle(context, (TextView) view.findViewById(R.id.punchHistoryDate), TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(context, (TextView) view.findViewById(R.id.punchHistoryDescription), TextViewUtils.TextViewTypes.LABELS);
        }
        PointHistory pointHistory = getItem(position);
        ((TextView) view.findViewById(R.id.punchHistoryDate)).setText(formatDate(pointHistory.getTransactionDate()));
        String title = pointHistory.getOfferTitle();
        ((TextView) view.findViewById(R.id.punchHistoryDescription)).setText(
                title != null && title.length() > 0 ? title : pointHistory.getDescription());
        return view;
    }

    /**
     * Shows the yyyy-MM-dd start of the date as MM/dd/yy, or the date as it came when it has no
     * such start.
     */
    private static String formatDate(String transactionDate) {
        // Null or anything shorter than ten characters is returned unchanged.
        if (transactionDate == null || transactionDate.length() < 10) {
            return transactionDate;
        }
        try {
            // Only the first ten characters are parsed, so any time or zone after them is dropped.
            // Locale.US keeps the output digits ASCII on any device. The parser is lenient by
            // default, so month 13 rolls into the next year instead of throwing.
            return new SimpleDateFormat("MM/dd/yy", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(transactionDate.substring(0, 10)));
        } catch (ParseException e) {
            // A start that does not parse is shown as it came.
            return transactionDate;
        }
    }
}
