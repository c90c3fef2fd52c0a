package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerHeaderItem;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.TimeSlot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * TimePickerFragment
 * <p/>
 * Dialog listing the times an order can be fulfilled, grouped by day: the times the backend sent,
 * or, without them, times made from the store's hours, interval, processing time, first available
 * time and off days. "As soon as possible" comes first when supported. The choice, the built list
 * and a close without choice go to the target fragment (TimePickerFragmentListener).
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * Days of slots made from the store's hours when future dates are allowed; otherwise today only.
     */
    private static final int GENERATED_DAYS = 3;
    /**
     * Local time with no zone. A "yyyy-MM-dd" day key and an "HH:mm:ss" time, joined with 'T',
     * read in this form.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Callbacks of the picker to its target fragment.
     */
    public interface TimePickerFragmentListener {
        /**
         * The user picked a time.
         */
        void onTimeSelected(TimePickerItem selectedTimePickerItem);

        /**
         * The picker built its days, which can be handed to the next picker.
         */
        void onTimePickerListItemCreated(List<TimePickerHeaderItem> timePickerHeaderItems);

        /**
         * The picker was closed without a choice.
         */
        void onBackPressed();
    }

    /**
     * Only ORDER_TYPE_DELIVERY changes anything here. Every other value, including null, gets the
     * pickup title.
     */
    private OrdersBaseFragment.OrderType orderType;
    private boolean isAsapSupported;
    private boolean isEasyOrder;
    /**
     * True unless set, so the store's times are listed even when ASAP is offered.
     */
    private boolean isShowTimeSlots = true;
    private Map<String, String[]> orderAvailableTimes;
    private List<OrderHours> orderHours;
    private int availabilityInterval;
    private String firstAvailableTime;
    private List<String> offDays;
    private int processTime;
    /**
     * Null until it is built or handed in. Once set, onCreateView shows it as it is, so setters
     * called later no longer change the list.
     */
    private List<TimePickerHeaderItem> timePickerHeaderItems;
    private TimePickerItem selectedTimePickerItem;

    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    public void setIsAsapSupported(boolean isAsapSupported) {
        this.isAsapSupported = isAsapSupported;
    }

    public void setEasyOrder(boolean isEasyOrder) {
        this.isEasyOrder = isEasyOrder;
    }

    public void setIsShowTimeSlots(boolean isShowTimeSlots) {
        this.isShowTimeSlots = isShowTimeSlots;
    }

    /**
     * Times by day: "yyyy-MM-dd" to "HH:mm:ss" values.
     */
    public void setOrderAvailableTimes(Map<String, String[]> orderAvailableTimes) {
        this.orderAvailableTimes = orderAvailableTimes;
    }

    public void setOrderHours(List<OrderHours> orderHours) {
        this.orderHours = orderHours;
    }

    /**
     * Minutes between two generated times.
     */
    public void setAvailabilityInterval(int availabilityInterval) {
        this.availabilityInterval = availabilityInterval;
    }

    /**
     * First time the store can fulfil, "yyyy-MM-dd'T'HH:mm:ss".
     */
    public void setFirstAvailableTime(String firstAvailableTime) {
        this.firstAvailableTime = firstAvailableTime;
    }

    /**
     * Days of the week ("MONDAY") without orders.
     */
    public void setOffDays(List<String> offDays) {
        this.offDays = offDays;
    }

    /**
     * Minutes the store needs to prepare an order.
     */
    public void setProcessTime(int processTime) {
        this.processTime = processTime;
    }

    /**
     * Days built by an earlier picker, shown instead of building them again.
     */
    public void setTimePickerHeaderItems(List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    public void setSelectedTimePickerItem(TimePickerItem selectedTimePickerItem) {
        this.selectedTimePickerItem = selectedTimePickerItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog gets its content. The layout carries its own title
        // view instead of the window title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.time_picker_dialog_layout, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.time_picker_title);
        titleTextView.setText(orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                ? R.string.time_picker_delivery_title : R.string.time_picker_pickup_title);
        CommonUtils.setTextViewStyle(getActivity(), titleTextView, TextViewUtils.TextViewTypes.TITLE);

        // The days are built only once per instance. The listener gets them so a later picker can
        // be given the same list instead of building it again.
        if (timePickerHeaderItems == null) {
            timePickerHeaderItems = buildHeaderItems();
            if (getListener() != null) {
                getListener().onTimePickerListItemCreated(timePickerHeaderItems);
            }
        }

        final TimePickerAdaptor adaptor = new TimePickerAdaptor(getActivity(), timePickerHeaderItems, selectedTimePickerItem);
        ListView listView = (ListView) rootView.findViewById(R.id.time_picker_list);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimePickerItem item = (TimePickerItem) adaptor.getItem(position);
                // Read before dismiss(), so the callback goes to the target the picker had when
                // the row was tapped.
                TimePickerFragmentListener listener = getListener();
                dismiss();
                if (listener != null) {
                    listener.onTimeSelected(item);
                }
            }
        });

        rootView.findViewById(R.id.time_picker_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() does not call onCancel, so the close button has to send onBackPressed
                // itself. Back and a tap outside go through onCancel instead.
                TimePickerFragmentListener listener = getListener();
                dismiss();
                if (listener != null) {
                    listener.onBackPressed();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside closes the picker without a choice.
        if (getListener() != null) {
            getListener().onBackPressed();
        }
    }

    private TimePickerFragmentListener getListener() {
        Fragment target = getTargetFragment();
        // Null when there is no target or it does not implement the listener. Every callback is
        // then skipped.
        return target instanceof TimePickerFragmentListener ? (TimePickerFragmentListener) target : null;
    }

    /**
     * Builds the days of the picker: "as soon as possible" first when supported, then the times.
     * The store's times are left out when it shows no time slots and ASAP is offered. For an easy
     * order whose preset fixes the date (TODAY, FIXED) only that day is kept.
     */
    private List<TimePickerHeaderItem> buildHeaderItems() {
        List<TimePickerHeaderItem> headerItems = new ArrayList<>();
        if (isAsapSupported) {
            TimePickerHeaderItem asapHeader = new TimePickerHeaderItem();
            asapHeader.headerTitle = getString(R.string.time_picker_now_header);
            TimePickerItem asapItem = new TimePickerItem();
            // A null itemDate is what marks the ASAP item; every other item carries its time.
            asapItem.itemDate = null;
            asapItem.itemTitle = getString(R.string.time_picker_item_as_soon_as_possible_text);
            asapItem.displayTitle = getString(R.string.time_picker_item_as_soon_as_possible_text);
            asapHeader.items.add(asapItem);
            headerItems.add(asapHeader);
        }
        // The times are left out only when the store hides time slots and ASAP is there to choose.
        if (isShowTimeSlots || !isAsapSupported) {
            // The backend's times are used whenever it sent any. An empty map counts as none and
            // falls back to generated times.
            List<Calendar> times = orderAvailableTimes != null && !orderAvailableTimes.isEmpty()
                    ? getAvailableTimes() : getGeneratedTimes();
            TimePickerHeaderItem dayHeader = null;
            for (Calendar time : times) {
                if (!isDayAllowed(time)) {
                    continue;
                }
                String dayTitle = getDayTitle(time, getActivity());
                // A header starts at each change of day title. Times must come grouped by day: a
                // day that appears again after another day gets a second header.
                if (dayHeader == null || !dayHeader.headerTitle.equals(dayTitle)) {
                    dayHeader = new TimePickerHeaderItem();
                    dayHeader.headerTitle = dayTitle;
                    headerItems.add(dayHeader);
                }
                TimePickerItem item = new TimePickerItem();
                item.itemDate = time;
                item.itemTitle = getItemTitle(time);
                item.displayTitle = getItemDisplayTitle(time, getActivity());
                dayHeader.items.add(item);
            }
        }
        return headerItems;
    }

    /**
     * The backend's times, in its order of days.
     */
    private List<Calendar> getAvailableTimes() {
        List<Calendar> times = new ArrayList<>();
        // Days come in the map's iteration order.
        for (Map.Entry<String, String[]> day : orderAvailableTimes.entrySet()) {
            // A day without an array is skipped, and a time that does not parse is dropped.
            if (day.getValue() == null) {
                continue;
            }
            for (String time : day.getValue()) {
                Calendar calendar = getDate(day.getKey() + "T" + time);
                if (calendar != null) {
                    times.add(calendar);
                }
            }
        }
        return times;
    }

    /**
     * Times made from the store's hours: every interval within each time slot, from the first
     * available time (and not before the processing time from now), skipping off days.
     */
    private List<Calendar> getGeneratedTimes() {
        List<Calendar> times = new ArrayList<>();
        // The earliest time is now plus the processing time, or the first available time when that
        // is later. Example: now 11:50 with 20 minutes gives 12:10; a first available time of
        // 12:30 moves it to 12:30.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, processTime);
        Calendar first = firstAvailableTime != null ? getDate(firstAvailableTime) : null;
        if (first != null && first.after(earliest)) {
            earliest = first;
        }
        // Without store hours nothing is generated, whatever the other settings.
        if (orderHours == null) {
            return times;
        }
        // An interval of zero or less falls back to 15 minutes. Zero would also never move the
        // time past the slot's end.
        int interval = availabilityInterval > 0 ? availabilityInterval : 15;
        int days = AppConfigs.isFutureDates() ? GENERATED_DAYS : 1;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Days are counted from the day of the earliest time, not from today. Only the date part
        // of this calendar is used.
        Calendar day = (Calendar) earliest.clone();
        for (int d = 0; d < days; d++) {
            // Off days are matched exactly, so they must be in capitals. The store's day names are
            // matched ignoring case.
            String dayName = CommonUtils.getDayOfTheWeek(day.get(Calendar.DAY_OF_WEEK));
            if (offDays == null || !offDays.contains(dayName)) {
                for (OrderHours hours : orderHours) {
                    if (!dayName.equalsIgnoreCase(hours.getDayOfWeek()) || hours.getTimeSlots() == null) {
                        continue;
                    }
                    for (TimeSlot slot : hours.getTimeSlots()) {
                        // The slot's start and end are set on this day's date. The end is
                        // included. Example: 11:00–12:00 every 15 minutes gives 11:00 through
                        // 12:00, five times, less those before the earliest time. A slot whose end
                        // is before its start gives nothing.
                        Calendar time = getDate(dayFormat.format(day.getTime()) + "T" + slot.getStartTime());
                        Calendar end = getDate(dayFormat.format(day.getTime()) + "T" + slot.getEndTime());
                        while (time != null && end != null && !time.after(end)) {
                            if (!time.before(earliest)) {
                                // Cloned because time is moved forward in place on the next line.
                                times.add((Calendar) time.clone());
                            }
                            time.add(Calendar.MINUTE, interval);
                        }
                    }
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return times;
    }

    /**
     * An easy order whose preset fixes the day (TODAY or FIXED) keeps only that day.
     */
    private boolean isDayAllowed(Calendar time) {
        PresetOrderConfig preset = OrderManager.getOrderManagerInstance().getPresetOrderConfig();
        // Outside an easy order, or without a preset mode, every day is kept.
        if (!isEasyOrder || preset == null || preset.getDateSelectionMode() == null) {
            return true;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // TODAY compares against the device's date at the time of the call.
        if (preset.getDateSelectionMode().equals("TODAY")) {
            return dayFormat.format(time.getTime()).equals(dayFormat.format(Calendar.getInstance().getTime()));
        } else if (preset.getDateSelectionMode().equals("FIXED") && preset.getRequestedFulfillDate() != null) {
            // FIXED needs the requested date in the same "yyyy-MM-dd" form for the strings to
            // match. FIXED without a date, and any other mode, keeps every day.
            return dayFormat.format(time.getTime()).equals(preset.getRequestedFulfillDate());
        }
        return true;
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss"; null when it cannot.
     */
    public Calendar getDate(String dateTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Read in the device's time zone. The format is lenient, so an hour like 24:00:00
            // rolls into the next day.
            calendar.setTime(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The time of day of the item, e.g. "12:30 PM".
     */
    public String getItemTitle(Calendar calendar) {
        // US locale keeps "AM"/"PM" in English whatever the device's language.
        return new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime());
    }

    /**
     * The day and time of the item as shown in the order screens, e.g. "Today 12:30 PM".
     */
    public static String getItemDisplayTitle(Calendar calendar, Context context) {
        return getDayTitle(calendar, context) + " " + new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime());
    }

    /**
     * "Today", "Tomorrow" or the date, e.g. "Wed, Dec 16".
     */
    private static String getDayTitle(Calendar calendar, Context context) {
        // "Today" and "Tomorrow" are relative to the device's date at the time of the call.
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        if (isSameDay(calendar, today)) {
            return context.getString(R.string.time_picker_today);
        } else if (isSameDay(calendar, tomorrow)) {
            return context.getString(R.string.time_picker_tomorrow);
        }
        return new SimpleDateFormat("EEE, MMM d", Locale.US).format(calendar.getTime());
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Comparing year and day of year keeps the last day of December apart from the first day
        // of January.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
