package com.ml.planik.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ml.planik.android.activity.plan.LengthEditor;
import com.ml.planik.model.Plan;
import com.ml.planik.model.Plan.Unit;
import com.ml.planik.model.constraint.ValueConstraint;

import pl.planmieszkania.android.R;

/**
 * Preference that can be edited and displayed in units.
 */
public class LengthPreference extends DialogPreference implements LengthEditor.LengthEditorListener {

    /**
     * Whole, non-negative values, plain unit formatting, no icon and no rounding.
     */
    public static class DefaultLengthFormat implements LengthFormat {

        @Override
        public boolean allowsFraction() {
            return false;
        }

        @Override
        public boolean allowsNegative() {
            return false;
        }

        @Override
        public String formatValue(double value, Unit units, Context c) {
            return units.format(value, true);
        }

        @Override
        public int getIconResource() {
            // 0 means no icon resource.
            return 0;
        }

        @Override
        public int getWidgetLayout() {
            // 0 keeps the default widget layout; see setFormat.
            return 0;
        }

        @Override
        public boolean onIconClick(LengthPreference lengthPreference) {
            return false;
        }

        @Override
        public double roundValue(double value) {
            return value;
        }

        @Override
        public boolean showsIconFor(double value) {
            return false;
        }
    }

    /** Preference format options. */
    public interface LengthFormat {

        boolean allowsFraction();

        boolean allowsNegative();

        /** Called to generate summary. */
        String formatValue(double value, Unit units, Context context);

        int getIconResource();

        /** Optional widget layout resource */
        int getWidgetLayout();

        /** Called when size icon clicked (if configured); return true to show value. */
        boolean onIconClick(LengthPreference lengthPreference);

        double roundValue(double value);

        /** Optional icon to show. */
        boolean showsIconFor(double value);
    }

    public static interface LengthListener {

        void onEditorCreated(LengthEditor editor);

        void onUnitsSelected(Unit selected, LengthPreference preference);
    }

    private LengthEditor editor;
    private int dialogResult;
    private double value;
    private Plan.Unit units;
    private boolean abbreviated;
    private Context context;
    private LengthFormat format;
    private LengthListener editorListener;
    private ValueConstraint valueConstraint;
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

    public void setValueConstraint(ValueConstraint valueConstraint) {
        this.valueConstraint = valueConstraint;
        // The constraint's format must be a LengthFormat or this cast fails; a null constraint
        // clears the format.
        setFormat(valueConstraint != null ? (LengthFormat) valueConstraint.getFormat() : null);
    }

    private void initUnits(Context context) {
        // Units are read once from the "units" preference, centimetres by default; later changes
        // arrive through onUnitsChanged.
        final String unitName = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "units", Unit.CM.code);
        units = Plan.Unit.fromCode(unitName);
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
        return format == null ? (abbreviated ? units.formatShort(value, true) : units.format(value, true))
                : format.formatValue(value, units, context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The icon lives in the format's widget layout, so it is only handled when such a layout
        // is set.
        if (format != null && format.getWidgetLayout() != 0) {
            final ImageView img = (ImageView) view.findViewById(R.id.iconPreferenceImage);
            if (format.showsIconFor(value)) {
                img.setImageResource(format.getIconResource());
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row is redrawn only when the format asks for it.
                        if (format.onIconClick(LengthPreference.this)) {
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
        editor = new LengthEditor(context, view, LengthPreference.this);
        editor.setup(units, abbreviated, format != null && format.allowsFraction(), format != null && format.allowsNegative());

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
            editor.commit("ok");
            if (valueConstraint != null) {
                ValueConstraint.ConstraintResult result = valueConstraint.apply(value);
                value = (Double) result.value;
                if (!result.valid) {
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

    // -------------------LengthEditorListener----------------- //

    @Override
    public double getValue(boolean rounding) {
        // Rounding exists only through a format; with none the value is returned as is.
        return rounding && format != null ? format.roundValue(value) : value;
    }

    @Override
    public double setValue(double newValue) {
        // Kept at float precision, the same as persistFloat stores; the caller gets back its own
        // unnarrowed value.
        value = (float) newValue;
        return newValue;
    }

    @Override
    public void onEditingStarted() {
    }

    @Override
    public void onEditingFinished() {
    }

    @Override
    public void onUnitsChanged(Unit selected, boolean fromOptionsList) {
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

    public void setFormat(LengthFormat lengthFormat) {
        this.format = lengthFormat;
        final int w;
        if (format != null) {
            w = format.getWidgetLayout();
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
