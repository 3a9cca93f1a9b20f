// Stand-in for jaaksi pickerview's TimePicker: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.widget.PickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hour and/or minute wheels (type bits 8 = hour, 16 = minute) on the range's first day, limited to
 * the range [start, end]; starts at the current time, held inside the range.
 */
public class TimePicker extends BasePicker {
    public static final int TYPE_HOUR = 0x08;
    public static final int TYPE_MINUTE = 0x10;

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private final OnTimeSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final PickerView hourView;
    private final PickerView minuteView;
    private final boolean sameDay;
    private final int firstHour;
    private final int lastHour;
    private int firstMinute;

    private TimePicker(Builder b) {
        super(b.context);
        listener = b.listener;
        start.setTimeInMillis(b.startMillis);
        end.setTimeInMillis(Math.max(b.startMillis, b.endMillis));
        sameDay = start.get(Calendar.YEAR) == end.get(Calendar.YEAR)
                && start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR);
        firstHour = start.get(Calendar.HOUR_OF_DAY);
        lastHour = sameDay ? end.get(Calendar.HOUR_OF_DAY) : 23;
        long now = Math.min(Math.max(System.currentTimeMillis(), b.startMillis), end.getTimeInMillis());
        Calendar initial = Calendar.getInstance();
        initial.setTimeInMillis(now);

        // Only the hour and minute bits are read, so any other type bit adds no wheel, where the
        // library's TimePicker also has year, month and day wheels.
        hourView = (b.type & TYPE_HOUR) != 0 ? addPicker() : null;
        minuteView = (b.type & TYPE_MINUTE) != 0 ? addPicker() : null;
        if (hourView != null) {
            String[] hours = new String[lastHour - firstHour + 1];
            for (int i = 0; i < hours.length; i++) hours[i] = String.format(Locale.getDefault(), "%02d时", firstHour + i);
            hourView.setItems(hours, initial.get(Calendar.HOUR_OF_DAY) - firstHour);
            hourView.setOnValueChangedListener((p, o, n) -> fillMinutes(firstMinute + (minuteView == null ? 0 : minuteView.getValue())));
        }
        fillMinutes(initial.get(Calendar.MINUTE));
    }

    private int hour() {
        return hourView == null ? firstHour : firstHour + hourView.getValue();
    }

    /** Minutes of the chosen hour that lie in the range; keeps minute selected where it can. */
    private void fillMinutes(int minute) {
        int h = hour();
        firstMinute = h == firstHour ? start.get(Calendar.MINUTE) : 0;
        int lastMinute = sameDay && h == lastHour ? end.get(Calendar.MINUTE) : 59;
        if (minuteView == null) return;
        String[] minutes = new String[Math.max(0, lastMinute - firstMinute + 1)];
        for (int i = 0; i < minutes.length; i++) minutes[i] = String.format(Locale.getDefault(), "%02d分", firstMinute + i);
        minuteView.setItems(minutes, minute - firstMinute);
    }

    @Override
    protected void onConfirm() {
        Calendar c = (Calendar) start.clone();
        c.set(Calendar.HOUR_OF_DAY, hour());
        c.set(Calendar.MINUTE, minuteView == null ? 0 : firstMinute + minuteView.getValue());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        listener.onTimeSelect(this, c.getTime());
    }

    public static class Builder {
        private final Context context;
        private final int type;
        private final OnTimeSelectListener listener;
        private long startMillis;
        private long endMillis;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            this.context = context;
            this.type = type;
            this.listener = listener;
        }

        /** The selectable range, in epoch milliseconds. */
        public Builder setRangDate(long startDate, long endDate) {
            startMillis = startDate;
            endMillis = endDate;
            return this;
        }

        public TimePicker create() {
            return new TimePicker(this);
        }
    }
}
