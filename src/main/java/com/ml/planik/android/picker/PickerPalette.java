/*
 * Lays out the swatches of a SwatchProvider as a table with a fixed number of columns, in snake
 * order: even rows run left to right and odd rows right to left, so the order runs on from the end
 * of one row to the start of the next. configure() sets the provider, column count and swatch
 * size, and must run before rebuild(), which reads all three and replaces every row.
 */
package com.ml.planik.android.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import pl.planmieszkania.android.R;

/**
 * A palette of swatches laid out in rows.
 */
public class PickerPalette extends TableLayout {

    private int swatchSize;
    private int swatchMargin;
    private SwatchProvider listener;
    private int columns;

    public PickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPalette(Context context) {
        super(context);
    }

    /**
     * Picks the large or small swatch size and margin from resources; the same size and margin are
     * used for swatches and placeholders, so every cell comes out the same size.
     */
    public void configure(boolean big, int columnCount, SwatchProvider listener) {
        this.listener = listener;
        columns = columnCount;
        Resources res = getResources();
        if (big) {
            swatchSize = res.getDimensionPixelSize(R.dimen.picker_swatch_large);
            swatchMargin = res.getDimensionPixelSize(R.dimen.picker_swatch_margins_large);
        } else {
            swatchSize = res.getDimensionPixelSize(R.dimen.picker_swatch_small);
            swatchMargin = res.getDimensionPixelSize(R.dimen.picker_swatch_margins_small);
        }
    }

    private TableRow createRow() {
        TableRow row = new TableRow(getContext());
        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        return row;
    }

    /**
     * Each call throws the old rows away and asks the provider again for every swatch, passing it
     * the pixel size so the view can draw to fit.
     */
    public void rebuild() {
        removeAllViews();

        int rowCount = 0;
        int columnCount = 0;
        TableRow row = createRow();

        int count = listener.getCount();
        for (int pos = 0; pos < count; pos++) {
            View swatch = listener.getView(pos, swatchSize);

            TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
            params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
            swatch.setLayoutParams(params);
            addToRow(row, swatch, rowCount);
            columnCount += 1;
            // A row is added to the table only once it holds `columns` views; with 3 columns and 7
            // swatches this gives rows 0-1-2, 5-4-3 and 6 plus two placeholders.
            if (columnCount == columns) {
                addView(row);
                rowCount++;
                row = createRow();
                columnCount = 0;
            }
        }

        // Placeholders keep the last row as wide as the others; on an odd row they are inserted at
        // index 0, so with 3 columns and 5 swatches the second row reads placeholder, 4, 3.
        if (columnCount > 0) {
            // Finish off the row by adding empty views
            while (columnCount != columns) {
                addToRow(row, createPlaceholder(), rowCount);
                columnCount++;
            }
            addView(row);
        }
    }

    // odd rows are filled right to left
    private static void addToRow(TableRow row, View view, int row2) {
        // Inserting at index 0 puts each new view in front of those already in the row, which
        // reverses the order of an odd row.
        if (row2 % 2 == 0) {
            row.addView(view);
        } else {
            row.addView(view, 0);
        }
    }

    private ImageView createPlaceholder() {
        ImageView placeholder = new ImageView(getContext());
        final TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        placeholder.setLayoutParams(params);
        return placeholder;
    }

    public interface SwatchProvider {
        int getCount();

        View getView(int index, int swatchSize);
    }
}
