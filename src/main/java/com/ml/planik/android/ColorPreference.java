package com.ml.planik.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ml.planik.android.picker.ColorSwatch;
import com.ml.planik.android.picker.PickerPalette;
import com.ml.planik.android.picker.drawable.SwatchDrawables;
import com.ml.planik.view.ColorSet;

import pl.planmieszkania.android.R;

/**
 * Preference that allows selecting colors.
 */
public class ColorPreference extends DialogPreference {

    /**
     * Created lazily in onBindDialogView; the swatch listener relies on it being set before any
     * swatch can be tapped.
     */
    private PickerPalette palette;
    private int selectedColor;
    /**
     * Colors offered in the dialog, in palette order.
     */
    private int[] colors = ColorSet.LABEL.colors;
    /**
     * A tap only records the choice and rebuilds the palette so the selected mark moves; nothing
     * is stored until the dialog closes with OK.
     */
    private ColorSwatch.SwatchListener<Integer> colorListener = new ColorSwatch.SwatchListener<Integer>() {
        @Override
        public void onSwatchSelected(Integer color) {
            ColorPreference.this.selectedColor = color;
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

    /**
     * Every constructor runs this, so the preference row always uses the color widget layout.
     */
    private void initWidget() {
        setWidgetLayoutResource(R.layout.preference_widget_color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // -1 means no color chosen yet; that case shows an outline swatch instead of a filled one.
        int color = getPersistedInt(-1);
        ImageView img = (ImageView) view.findViewById(R.id.colorPreferenceImage);
        if (color == -1) {
            img.setImageResource(R.drawable.picker_swatch_outline);
        } else {
            img.setImageDrawable(SwatchDrawables.getColoredDrawable(getContext(), R.drawable.picker_swatch, color));
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Reread the stored color on every open, so a choice made in a cancelled dialog does not
        // carry over.
        selectedColor = getPersistedInt(-1);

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
                // The swatch whose color equals selectedColor is drawn as selected; rebuild()
                // recreates swatches to reflect a new choice.
                return new ColorSwatch(getContext(), color, color == selectedColor, colorListener) {
                    @Override
                    protected void setValue(Object color) {
                        showColor((Integer) color);
                    }

                    protected void showColor(Integer color) {
                        if (color == -1) {
                            imageView.setImageResource(R.drawable.picker_swatch_outline);
                        } else {
                            imageView.setImageDrawable(SwatchDrawables.getColoredDrawable(getContext(),
                                    R.drawable.picker_swatch, color));
                        }
                    }
                };
            }
        });
        palette.rebuild();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel drops selectedColor; only OK stores it and refreshes the row.
        if (positiveResult) {
            persistInt(selectedColor);
            notifyChanged();
        }
    }
}
