package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * TimePickerAdaptor
 * <p/>
 * List of the order times of the time picker: a header row per day followed by that day's times.
 * Only time rows can be picked; the selected time is checked.
 */
public class TimePickerAdaptor extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * One time that can be picked. itemDate is null for "as soon as possible"; a preset time
     * made without the picker has only its date, and an empty title.
     */
    public static class TimePickerItem {
        public Calendar itemDate;
        /**
         * Defaults to empty, so a preset item without a title never matches through a null title.
         */
        public String itemTitle = "";
        public String displayTitle;
    }

    /**
     * One day of the picker with its times.
     */
    public static class TimePickerHeaderItem {
        public String headerTitle;
        public List<TimePickerItem> items = new ArrayList<>();
    }

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Flattened rows: each header is followed directly by its own times, in the given order.
     */
    private final List<Object> rows = new ArrayList<>();
    private final TimePickerItem selectedItem;

    /**
     * Creates the list of the given days; selectedItem (may be null) is shown checked.
     */
    public TimePickerAdaptor(Context context, List<TimePickerHeaderItem> headerItems, TimePickerItem selectedItem) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedItem = selectedItem;
        // headerItems must not be null. The rows are built once here, so later changes to the
        // headers or their item lists are not shown.
        for (TimePickerHeaderItem headerItem : headerItems) {
            rows.add(headerItem);
            rows.addAll(headerItem.items);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list hand back a convertView of the same layout as the row being
        // bound.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not a header is treated as a TimePickerItem.
        return rows.get(position) instanceof TimePickerHeaderItem ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so they can be neither clicked nor selected.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_HEADER) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.time_picker_header_item, parent, false);
            }
            TextView headerTextView = (TextView) convertView.findViewById(R.id.time_picker_header_title);
            headerTextView.setText(((TimePickerHeaderItem) rows.get(position)).headerTitle);
            CommonUtils.setTextViewStyle(context, headerTextView, TextViewUtils.TextViewTypes.LABELS);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.time_picker_item, parent, false);
            }
            TimePickerItem item = (TimePickerItem) rows.get(position);
            CheckedTextView itemTextView = (CheckedTextView) convertView.findViewById(R.id.time_picker_item_title);
            // The row shows itemTitle; displayTitle is not used here.
            itemTextView.setText(item.itemTitle);
            itemTextView.setChecked(isSelected(item));
            CommonUtils.setTextViewStyle(context, itemTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
        return convertView;
    }

    /**
     * The selected time matches by its date, or by its title when it has none (as soon as
     * possible).
     */
    private boolean isSelected(TimePickerItem item) {
        if (selectedItem == null) {
            return false;
        }
        // When either date is null, they match only if both are null and the titles are equal
        // ignoring case. A null item title never matches.
        if (selectedItem.itemDate == null || item.itemDate == null) {
            return selectedItem.itemDate == null && item.itemDate == null
                    && item.itemTitle != null && item.itemTitle.equalsIgnoreCase(selectedItem.itemTitle);
        }
        // Compared by instant, so two Calendar objects for the same moment match even in different
        // zones.
        return selectedItem.itemDate.getTimeInMillis() == item.itemDate.getTimeInMillis();
    }
}
