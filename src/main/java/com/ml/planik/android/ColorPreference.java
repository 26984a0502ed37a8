/*
 * Lets the user pick one color from a fixed set of swatches in a dialog, and shows the chosen
 * color as a small swatch in the preference row. The dialog's palette asks a SwatchProvider for
 * one PickerItem per entry in colors. Tapping an item stores its color in selectedColor and
 * rebuilds the palette so the checked mark moves. Only a positive close copies selectedColor into
 * color and persists it, so cancelling leaves the stored value untouched. The value -1 means no
 * color and is drawn as an outline swatch.
 */
package com.ml.planik.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import annotation.IconType;

import colors.ColorDialogs;

import com.ml.planik.android.picker.PickerItem;
import com.ml.planik.android.picker.PickerPalette;

import pl.planmieszkania.android.R;

/**
 * Preference that allows selecting colors.
 */
public class ColorPreference extends DialogPreference {

    private PickerPalette palette;
    /**
     * Color highlighted in the open dialog; it is reset from the stored value each time the dialog
     * view is bound and written back only on a positive close.
     */
    private int selectedColor;
    /**
     * The color of a non-persistent preference (set through setColor); -1 for none.
     */
    private int color = -1;
    private int[] colors = IconType.LABEL.defaultColors;
    private PickerItem.PickerItemListener colorListener = new PickerItem.PickerItemListener() {
        @Override
        public void onSelected(Object color) {
            ColorPreference.this.selectedColor = (Integer) color;
            // Rebuilding recreates the swatches, so the one equal to the new selectedColor is
            // drawn checked and the previous one no longer is.
            palette.rebuild();
        }
    };

    @TargetApi(21)
    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWidget();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public ColorPreference(Context context) {
        super(context, null);
        initWidget();
    }

    private void initWidget() {
        setWidgetLayoutResource(R.layout.preference_widget_color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // When the preference is not persistent or nothing is stored yet, getPersistedInt falls
        // back to the color field, so a value from setColor still shows up here.
        int color = getPersistedInt(this.color);
        ImageView img = (ImageView) view.findViewById(R.id.colorPreferenceImage);
        if (color == -1) {
            img.setImageResource(R.drawable.picker_swatch_outline);
        } else {
            img.setImageDrawable(ColorDialogs.createDrawable(getContext(), color));
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Starting from the stored color makes the current choice appear checked; a stored color
        // that is not in colors leaves no swatch checked.
        selectedColor = getPersistedInt(color);

        // Initialize and rebuild the palette.
        palette = (PickerPalette) view.findViewById(R.id.pickerPalette);
        palette.configure(false, 3, new PickerPalette.SwatchProvider() {

            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public View getView(int position, int width) {
                final int color = colors[position];
                // Each swatch is checked when its color equals selectedColor, and it reports taps
                // to colorListener, which updates selectedColor and rebuilds the palette.
                return new PickerItem(getContext(), color, color == selectedColor, colorListener) {
                    @Override
                    protected void setValue(Object color) {
                        showColor((Integer) color);
                    }

                    protected void showColor(Integer color) {
                        if (color == -1) {
                            imageView.setImageResource(R.drawable.picker_swatch_outline);
                        } else {
                            imageView.setImageDrawable(ColorDialogs.createDrawable(getContext(), color));
                        }
                    }
                };
            }
        });
        palette.rebuild();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            color = selectedColor;
            persistInt(selectedColor);
            notifyChanged();
        }
    }

    /** Without a layout set for the dialog, the dialog is the palette itself. */
    @Override
    protected View onCreateDialogView() {
        if (getDialogLayoutResource() != 0) {
            return super.onCreateDialogView();
        }
        PickerPalette palette = new PickerPalette(getContext());
        // The id lets onBindDialogView find this palette with the same lookup it uses when the
        // palette comes from a layout.
        palette.setId(R.id.pickerPalette);
        return palette;
    }

    /** The chosen color (RGB), -1 for none. */
    public int getColor() {
        return getPersistedInt(color);
    }

    /**
     * Stores the color in the field as well as persisting it, so getColor and onBindView show it
     * even when the preference is not persistent.
     */
    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }
}
