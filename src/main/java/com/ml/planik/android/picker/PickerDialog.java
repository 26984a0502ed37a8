package com.ml.planik.android.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

/**
 * A dialog of picker tiles laid out by a {@link PickerPalette}. Subclasses give the tiles and the
 * listener that handles a tap (and usually dismisses the dialog); Cancel, back or a tap outside
 * end in {@link #onCancelled()}.
 */
public abstract class PickerDialog {
    private static final int MAX_COLUMNS = 4;

    protected abstract PickerItem.PickerItemListener createListener(AlertDialog dialog);

    protected abstract int getItemCount();

    protected abstract void onCancelled();

    /** The tile of item index, size pixels square. */
    protected abstract View createItemView(int index, int size, PickerItem.PickerItemListener listener);

    public AlertDialog show(Activity activity, int titleId) {
        final PickerPalette palette = new PickerPalette(activity);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(palette);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onCancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onCancelled();
                    }
                })
                .create();
        final PickerItem.PickerItemListener listener = createListener(dialog);
        final int count = getItemCount();
        palette.configure(true, Math.max(1, Math.min(MAX_COLUMNS, count)), new PickerPalette.SwatchProvider() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public View getView(int index, int swatchSize) {
                return createItemView(index, swatchSize, listener);
            }
        });
        palette.rebuild();
        dialog.show();
        return dialog;
    }
}
