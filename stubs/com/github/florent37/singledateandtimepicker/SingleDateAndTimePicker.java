// Stand-in for SingleDateAndTimePicker (com.github.florent37.singledateandtimepicker), a date and
// time wheel View that no registry serves. Written from the project's caller (ScheduleActivity);
// only the members it calls.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Three wheels in a row: day, hour, minute (in steps of setStepSizeMinutes). The picked date is
 * always kept within [min date, max date]; a pick outside moves the wheels back to the bound.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Days offered either side of the picked day while no bound is set. */
    private static final int OPEN_RANGE_DAYS = 365;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private Date minDate;
    private Date maxDate;
    private int stepMinutes = 1;
    /** The picked date, seconds cleared. */
    private final Calendar selected = Calendar.getInstance();
    /** Midnight of the first day on the day wheel. */
    private final Calendar firstDay = Calendar.getInstance();

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout here, whereas the library's picker reads its own
        // picker attributes, such as text colours and step size, from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayPicker = addWheel(context, 2f);
        hourPicker = addWheel(context, 1f);
        minutePicker = addWheel(context, 1f);
        dayPicker.setWrapSelectorWheel(false);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);

        // Hours are always shown 0 to 23 here, whereas the library's picker can show a 12-hour
        // wheel with an AM/PM wheel.
        String[] hours = new String[24];
        for (int h = 0; h < 24; h++) {
            hours[h] = String.format(Locale.getDefault(), "%02d", h);
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setDisplayedValues(hours);

        NumberPicker.OnValueChangeListener onPick = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
            }
        };
        dayPicker.setOnValueChangedListener(onPick);
        hourPicker.setOnValueChangedListener(onPick);
        minutePicker.setOnValueChangedListener(onPick);
        update(selected.getTime());
    }

    private NumberPicker addWheel(Context context, float weight) {
        NumberPicker wheel = new NumberPicker(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    public Date getDate() {
        return selected.getTime();
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        update(selected.getTime());
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        update(selected.getTime());
    }

    public void setStepSizeMinutes(int minutes) {
        this.stepMinutes = Math.max(1, Math.min(60, minutes));
        update(selected.getTime());
    }

    public void setDefaultDate(Date date) {
        update(date);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dayPicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
    }

    /** The wheels moved: take their date, then bound it. */
    private void readWheels() {
        Calendar c = (Calendar) firstDay.clone();
        c.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        c.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        c.set(Calendar.MINUTE, minutePicker.getValue() * stepMinutes);
        update(c.getTime());
    }

    /** Rounds the date to the step, keeps it within the bounds and sets the wheels to it. */
    private void update(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / stepMinutes * stepMinutes);
        // the bounds count to the minute, as the wheels do
        if (minDate != null && c.getTimeInMillis() / 60000 < minDate.getTime() / 60000) {
            c.setTime(minDate);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // up to the next step, so the bound is not crossed
            int over = c.get(Calendar.MINUTE) % stepMinutes;
            if (over != 0) {
                c.add(Calendar.MINUTE, stepMinutes - over);
            }
        }
        if (maxDate != null && c.getTimeInMillis() / 60000 > maxDate.getTime() / 60000) {
            c.setTime(maxDate);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / stepMinutes * stepMinutes);
        }
        selected.setTime(c.getTime());
        fillDays();

        dayPicker.setValue(daysBetween(firstDay, selected));
        hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
        String[] minutes = new String[60 / stepMinutes + (60 % stepMinutes == 0 ? 0 : 1)];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i * stepMinutes);
        }
        setValues(minutePicker, minutes);
        minutePicker.setValue(selected.get(Calendar.MINUTE) / stepMinutes);
    }

    /** The day wheel runs from the min date's day to the max date's day. */
    private void fillDays() {
        Calendar first = startOfDay(minDate != null ? minDate : selected.getTime());
        if (minDate == null) {
            first.add(Calendar.DAY_OF_MONTH, -OPEN_RANGE_DAYS);
        }
        Calendar last = startOfDay(maxDate != null ? maxDate : selected.getTime());
        if (maxDate == null) {
            last.add(Calendar.DAY_OF_MONTH, OPEN_RANGE_DAYS);
        }
        firstDay.setTime(first.getTime());
        int count = Math.max(1, daysBetween(first, last) + 1);
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        String[] days = new String[count];
        Calendar day = (Calendar) first.clone();
        for (int i = 0; i < count; i++) {
            days[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        setValues(dayPicker, days);
    }

    private static void setValues(NumberPicker wheel, String[] values) {
        // the old labels must go first, or a shorter range fails against them
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Whole calendar days from a's day to b's day; the rounding absorbs daylight saving shifts. */
    private static int daysBetween(Calendar a, Calendar b) {
        long from = startOfDay(a.getTime()).getTimeInMillis();
        long to = startOfDay(b.getTime()).getTimeInMillis();
        return (int) Math.round((to - from) / (double) DAY_MS);
    }
}
