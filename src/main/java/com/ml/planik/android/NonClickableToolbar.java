/*
 * A toolbar that lets touches pass through it and records, in a public field, the top
 * system-window inset it receives, without consuming those insets.
 */
package com.ml.planik.android;

import android.content.Context;
import android.graphics.Rect;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Toolbar disabling its click and touch abilities.
 */
public class NonClickableToolbar extends Toolbar {
    
    /**
     * Top inset last passed to fitSystemWindows.
     */
    public int offset;

    public NonClickableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonClickableToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unconsumed, so it goes on to the views behind the
        // toolbar.
        return false;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        offset = insets.top;
        super.fitSystemWindows(insets);
        // Returning false after storing the top inset leaves the insets unconsumed for other
        // views.
        return false;
    }
}
