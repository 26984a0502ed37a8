package colors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.tools.Measure;

import com.ml.planik.android.R;
import com.ml.planik.android.picker.PickerDialog;
import com.ml.planik.android.picker.PickerItem;
import com.ml.planik.view.colorpicker.ColorPickerListener;

/**
 * Colour swatches: a swatch drawable of a colour, and a dialog that offers a fixed palette.
 */
public final class ColorDialogs {
    private ColorDialogs() {
    }

    /** The swatch drawable filled with the colour (RGB; -1 or a negative value: the empty outline). */
    public static Drawable createDrawable(Context context, int color) {
        if (color < 0) {
            return context.getResources().getDrawable(R.drawable.picker_swatch_outline, context.getTheme()).mutate();
        }
        Drawable d = context.getResources().getDrawable(R.drawable.picker_swatch, context.getTheme()).mutate();
        d.setColorFilter(new PorterDuffColorFilter(0xff000000 | color, PorterDuff.Mode.SRC_IN));
        return d;
    }

    /**
     * Lets the user pick one of colors; the one equal to selected is marked. The pick goes to
     * listener.onColorPicked, Cancel to listener.onCancel.
     */
    public static void show(final Activity activity, final int[] colors, final int selected, final ColorPickerListener listener) {
        new PickerDialog() {
            @Override
            protected PickerItem.PickerItemListener createListener(final AlertDialog dialog) {
                return new PickerItem.PickerItemListener() {
                    @Override
                    public void onSelected(Object item) {
                        dialog.dismiss();
                        listener.onColorPicked(new Measure.IntMeasure((Integer) item));
                    }
                };
            }

            @Override
            protected int getItemCount() {
                return colors.length;
            }

            @Override
            protected void onCancelled() {
                listener.onCancel();
            }

            @Override
            protected View createItemView(int index, int size, PickerItem.PickerItemListener itemListener) {
                final int color = colors[index];
                return new PickerItem(activity, color, color == selected, itemListener) {
                    @Override
                    protected void setValue(Object item) {
                        imageView.setImageDrawable(createDrawable(getContext(), (Integer) item));
                    }
                };
            }
        }.show(activity, R.string.colorpick_title);
    }
}
