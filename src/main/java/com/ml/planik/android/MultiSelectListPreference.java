/*
 * Turns a single-choice ListPreference into a multi-choice one by storing the chosen entry values,
 * joined with "|", in its single string value. A boolean array, checked, mirrors which entry
 * values appear in that string. It is rebuilt from the stored value whenever the entries, entry
 * values or value change, and before the summary or the dialog uses it. The dialog toggles checked
 * in place. Only a positive close joins the checked values in entry order and saves them, and only
 * if the change listener accepts.
 */
package com.ml.planik.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import app.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Multi-select preference, stored as {@value #SPLIT} separated list in a ListPreference.
 */
public class MultiSelectListPreference extends ListPreference {
    private static final String SPLIT = "|";

    public static String[] splitValues(String value) {
        // The pipe is escaped because split takes a regular expression; when MathUtil.isEmpty
        // reports the value empty, no items are returned.
        return MathUtil.isEmpty(value) ? new String[] { } : value.split("\\" + SPLIT);
    }

    /** The stored values as a set, e.g. "a|b" gives {"a", "b"}. */
    public static Set<String> parseValues(String value) {
        return new HashSet<String>(Arrays.asList(splitValues(value)));
    }

    /**
     * Puts SPLIT only between values, so ("a", "b") gives "a|b" and no values give an empty
     * string.
     */
    public static String joinValues(CharSequence... values) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            if (i < values.length - 1) {
                sb.append(SPLIT);
            }
        }
        return sb.toString();
    }

    /**
     * Indexed like getEntryValues; updateCheckedState replaces the whole array each time instead
     * of updating it.
     */
    private boolean[] checked;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreference(Context context) {
        super(context);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        updateCheckedState();
    }

    @Override
    public void setEntryValues(CharSequence[] entryValues) {
        super.setEntryValues(entryValues);
        updateCheckedState();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        updateCheckedState();
    }

    @Override
    public CharSequence getSummary() {
        // Recomputing first keeps the summary in step with the stored value. Entries must be no
        // longer than entry values, since checked is sized by the latter.
        updateCheckedState();
        final StringBuilder sb = new StringBuilder();
        final CharSequence[] entries = getEntries();
        for (int i = 0; i < entries.length; i++) {
            if (checked[i]) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(entries[i]);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        updateCheckedState();
        // The dialog writes into the same checked array. A cancelled dialog leaves its toggles
        // there until the next updateCheckedState rebuilds the array from the stored value.
        builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if (positiveResult) {
            final CharSequence[] entryValues = getEntryValues();
            final ArrayList<CharSequence> values = new ArrayList<CharSequence>();
            for (int i = 0; i < entryValues.length; i++) {
                // Walking the entry values makes the saved order follow the entry list, not the
                // order of taps.
                if (checked[i]) {
                    values.add(entryValues[i]);
                }
            }
            final String value = MultiSelectListPreference.joinValues(values.toArray(new CharSequence[values.size()]));
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    private void updateCheckedState() {
        final CharSequence[] entryValues = getEntryValues();
        // A null value leaves every entry unchecked, and stored values that match no entry value
        // are ignored.
        checked = new boolean[entryValues.length];
        final String value = getValue();
        if (value != null) {
            final Set<String> values = MultiSelectListPreference.parseValues(value);
            for (int i = 0; i < entryValues.length; i++) {
                checked[i] = values.contains(entryValues[i]);
            }
        }
    }
}
