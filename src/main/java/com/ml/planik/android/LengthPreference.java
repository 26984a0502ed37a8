package com.ml.planik.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ml.planik.android.activity.plan.CalculatorKeypad;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothPermissions;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothService;
import com.ml.planik.android.activity.plan.bluetooth.DevicesDialog;

import app.collision.Project;
import app.form.Formula;

import pl.planmieszkania.android.R;

/**
 * Preference that can be edited and displayed in units.
 */
public class LengthPreference extends DialogPreference implements CalculatorKeypad.CalculatorListener {

    /**
     * Non-negative values (zero included), plain unit formatting, no icon and no rounding.
     */
    public static class DefaultBehavior implements Behavior {

        @Override
        public boolean allowsZero() {
            return true;
        }

        @Override
        public boolean allowsNegative() {
            return false;
        }

        @Override
        public String format(double value, Project.LayoutMode units, Context c) {
            return units.format(value);
        }

        @Override
        public int getIcon() {
            // 0 means no icon resource.
            return 0;
        }

        @Override
        public int getLayoutResource() {
            // 0 keeps the default widget layout; see setFormat.
            return 0;
        }

        @Override
        public boolean reset(LengthPreference lengthPreference) {
            return false;
        }

        @Override
        public double toEditValue(double value) {
            return value;
        }

        @Override
        public boolean isCustom(double value) {
            return false;
        }
    }

    /** Preference format options. */
    public interface Behavior {

        /** Whether 0 may be entered. */
        boolean allowsZero();

        boolean allowsNegative();

        /** Called to generate summary. */
        String format(double value, Project.LayoutMode units, Context context);

        int getIcon();

        /** Optional widget layout resource (with the icon iconPreferenceImage). */
        int getLayoutResource();

        /** Called when the icon is clicked (if configured); return true to show the value again. */
        boolean reset(LengthPreference lengthPreference);

        /** The value the editor starts from. */
        double toEditValue(double value);

        /** Whether the value is set by the user, which shows the icon. */
        boolean isCustom(double value);
    }

    public static interface LengthListener {

        void onEditorCreated(CalculatorKeypad editor);

        void onUnitsSelected(Project.LayoutMode selected, LengthPreference preference);
    }

    private CalculatorKeypad editor;
    private int dialogResult;
    /** Set when the keypad committed a value since the dialog opened. */
    private boolean committed;
    private double value;
    private Project.LayoutMode units;
    private boolean abbreviated;
    private Context context;
    private Behavior format;
    private LengthListener editorListener;
    private Formula valueConstraint;
    /**
     * -1 is used when no default is declared, matching onGetDefaultValue.
     */
    private double defaultValue = -1;

    /**
     * @see DialogPreference#DialogPreference(android.content.Context,
     *      android.util.AttributeSet)
     */
    public LengthPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUnits(context);
    }

    /**
     * @see DialogPreference#DialogPreference(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public LengthPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUnits(context);
    }

    /**
     * @see DialogPreference#DialogPreference(android.content.Context,
     *      android.util.AttributeSet)
     */
    public LengthPreference(Context context) {
        super(context, null);
        initUnits(context);
    }

    /**
     * @see DialogPreference#DialogPreference(android.content.Context,
     *      android.util.AttributeSet, int, int)
     */
    @TargetApi(21)
    public LengthPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUnits(context);
    }

    public void setValueConstraint(Formula valueConstraint) {
        this.valueConstraint = valueConstraint;
        // The constraint's settings must be a Behavior or this cast fails; a null constraint
        // clears the format.
        setFormat(valueConstraint != null ? (Behavior) valueConstraint.toSettings() : null);
    }

    private void initUnits(Context context) {
        // Units are read once from the "units" preference, centimetres by default; later changes
        // arrive through onUnitsChanged.
        final String unitName = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "units", Project.LayoutMode.CM.key);
        units = Project.LayoutMode.fromKey(unitName, false);
        this.context = context;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        return array.getFloat(index, -1);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Only a declared default is kept here; a persisted value is reread in getSummary.
        if (!restorePersistedValue) {
            this.defaultValue = ((Float) defaultValue).floatValue();
        }
    }

    @Override
    public CharSequence getSummary() {
        if (isPersistent()) {
            // Reread the stored value on every summary, so value follows storage; non-persistent
            // preferences keep the value in memory.
            value = getPersistedFloat((float) defaultValue);
        }
        return format == null ? (abbreviated ? units.formatFraction(value) : units.format(value))
                : format.format(value, units, context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The icon lives in the format's widget layout, so it is only handled when such a layout
        // is set.
        if (format != null && format.getLayoutResource() != 0) {
            final ImageView img = (ImageView) view.findViewById(R.id.iconPreferenceImage);
            if (format.isCustom(value)) {
                img.setImageResource(format.getIcon());
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row is redrawn only when the format asks for it.
                        if (format.reset(LengthPreference.this)) {
                            notifyChanged();
                        }
                    }
                });
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Reset on every open so closing with back or an outside tap counts as cancel.
        dialogResult = DialogInterface.BUTTON_NEGATIVE;
        committed = false;
        editor = new CalculatorKeypad(context, view, LengthPreference.this, false);
        editor.open(units, abbreviated, format == null || format.allowsZero(), format != null && format.allowsNegative());

        // notify listener after editor was created (invoked with null in onDismiss or onDialogClosed)
        if (editorListener != null) {
            editorListener.onEditorCreated(editor);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Recorded before super, because onDismiss reads it.
        dialogResult = which;
        super.onClick(dialog, which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // OK first flushes the editor's pending input into value, then lets the constraint adjust
        // and validate it. An invalid value skips super.onDismiss and the null notice below.
        if (dialogResult == DialogInterface.BUTTON_POSITIVE) {
            // apply last change
            editor.handleKey("ok");
            if (valueConstraint != null) {
                Formula.Result result = valueConstraint.apply(value);
                value = (Double) result.value;
                if (!result.success) {
                    // constraint failed; don't dismiss it (and call super onDismiss)
                    return;
                }
            }
        }
        super.onDismiss(dialog);
        // notify listener after editor was destroyed
        if (editorListener != null) {
            // With onDialogClosed this may tell the listener null twice; listeners must accept
            // repeats.
            editorListener.onEditorCreated(null);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Stored as a float, so precision beyond float is lost.
            persistFloat((float) value);
            notifyChanged();
        }
        // notify listener after editor was destroyed
        if (editorListener != null) {
            editorListener.onEditorCreated(null);
        }
    }

    // -------------------CalculatorListener----------------- //

    @Override
    public double getCurrentValue(boolean rounding) {
        // Rounding exists only through a format; with none the value is returned as is.
        return rounding && format != null ? format.toEditValue(value) : value;
    }

    @Override
    public double adjustValue(double newValue) {
        // Kept at float precision, the same as persistFloat stores; the caller gets back its own
        // unnarrowed value.
        value = (float) newValue;
        committed = true;
        return newValue;
    }

    /**
     * The keypad's OK (after it committed a value) closes the dialog like the dialog's OK button,
     * its Cancel like the Cancel button.
     */
    @Override
    public void cancel() {
        final Dialog dialog = getDialog();
        final boolean ok = committed;
        committed = false;
        if (dialog != null && dialog.isShowing()) {
            onClick(dialog, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            dialog.dismiss();
        }
    }

    /**
     * As the editor's keypad: the connected meter measures, and its reading comes through the
     * screen's Bluetooth receiver (setValue on the editor); without one, the meters to choose from.
     */
    @Override
    public void onBluetooth() {
        final Activity activity = (Activity) context;
        activity.bindService(new Intent(activity, BluetoothService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BluetoothService.LocalBinder meter = (BluetoothService.LocalBinder) service;
                if (meter.isConnected()) {
                    meter.startMeasurement();
                } else {
                    // started, so that the service keeps the meter picked once this screen lets it go
                    activity.startService(new Intent(activity, BluetoothService.class));
                    BluetoothPermissions.requestPermissions(activity);
                    new DevicesDialog(activity, meter).show();
                }
                activity.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** The stored length (centimetres, or the raw number for RAW units). */
    public double getLength() {
        return isPersistent() ? getPersistedFloat((float) value) : value;
    }

    /** Sets the length, stores it when persistent, and refreshes the summary. */
    public void setLength(double length) {
        value = (float) length;
        persistFloat((float) length);
        notifyChanged();
    }

    @Override
    public void onUnitChanged(Project.LayoutMode selected, boolean fromOptionsList) {
        units = selected;
        // Redraws the summary in the new units; the listener is told only when the user picked
        // from the options list.
        notifyChanged();
        if (editorListener != null && fromOptionsList) {
            editorListener.onUnitsSelected(selected, this);
        }
    }

    public void setEditorListener(LengthListener editorListener) {
        this.editorListener = editorListener;
    }

    public void setFormat(Behavior lengthFormat) {
        this.format = lengthFormat;
        final int w;
        if (format != null) {
            w = format.getLayoutResource();
        } else {
            w = 0;
        }
        // 0 leaves the current widget layout; clearing the format does not remove one set earlier.
        if (w != 0) {
            setWidgetLayoutResource(w);
        }
    }

    public void setAbbreviated(boolean abbreviated) {
        this.abbreviated = abbreviated;
    }
}
