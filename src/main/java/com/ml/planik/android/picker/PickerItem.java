package com.ml.planik.android.picker;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One tile of a picker (a colour swatch, a pattern preview): shows its item through
 * {@link #setValue(Object)} in {@link #imageView} and reports a tap to its listener. The current
 * choice is drawn with a frame.
 */
public abstract class PickerItem extends FrameLayout implements View.OnClickListener {

    /** Told which item was tapped. */
    public interface PickerItemListener {
        void onSelected(Object item);
    }

    private static final int SELECTED_FRAME_COLOR = 0xff1976d2;

    protected final ImageView imageView;
    private final Object item;
    private final PickerItemListener listener;

    public PickerItem(Context context, Object item, boolean selected, PickerItemListener listener) {
        super(context);
        this.item = item;
        this.listener = listener;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (selected) {
            int frame = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
            setPadding(frame, frame, frame, frame);
            setBackgroundColor(SELECTED_FRAME_COLOR);
        }
        setOnClickListener(this);
        setValue(item);
    }

    /** Shows the item in imageView. */
    protected abstract void setValue(Object item);

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSelected(item);
        }
    }
}
