/*
 * Edits a date held as epoch milliseconds through a date-picker dialog. onBindDialogView loads the
 * picker from getDate, and onDialogClosed writes the picked day back through setDate only on a
 * positive close that the change listener accepts. getDate reads the persisted long and falls back
 * to the in-memory field.
 */
package com.ml.planik.android;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Preference that edits a date (epoch milliseconds) with a date picker; the summary shows the
 * date. Stored as a long when persistent.
 */
public class DatePreference extends DialogPreference {
    private long date = System.currentTimeMillis();
    private DatePicker picker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePreference(Context context) {
        super(context, null);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new DatePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDate());
        // Calendar months count from zero, as DatePicker's do, so the month passes through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && picker != null) {
            // The time of day of the old date is kept.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(getDate());
            c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            // A change listener that returns false vetoes the new date, and nothing is stored.
            if (callChangeListener(c.getTimeInMillis())) {
                setDate(c.getTimeInMillis());
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        return DateFormat.getDateInstance().format(new Date(getDate()));
    }

    public Long getDate() {
        return getPersistedLong(date);
    }

    public void setDate(Long date) {
        // A null date resets to now; notifyChanged then lets the summary show the new date.
        this.date = date == null ? System.currentTimeMillis() : date;
        persistLong(this.date);
        notifyChanged();
    }
}
