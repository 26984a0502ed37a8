/*
 * Draws dark gradient bands over the top and bottom edges of a vertical scroll view, but only
 * where more content lies past that edge. After the children draw, dispatchDraw places one reused
 * Rect in scrolled canvas coordinates for each band and draws the matching GradientDrawable there.
 */
package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

/**
 * Vertical scroll-view with fading effect at the top/bottom
 */
public class FadingScrollView extends ScrollView {
	private Rect fadeBounds = new Rect();
	private GradientDrawable startFade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x80000000, 0x00000000 });
	private GradientDrawable endFade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0x80000000, 0x00000000 });
	private final int fadeLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

	public FadingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Padding to cope with top and bottom edges
		int padding = 0;

		// Start Fade
		final int scrollY = getScrollY();
		// setEmpty sets left to zero, so once right is the width, both bands span the full width
		// of the view.
		fadeBounds.setEmpty();
		fadeBounds.right = this.getMeasuredWidth();
		if (scrollY != 0) {
			// If fadeLength is 15 pixels and scrollY is 5, fadePadding is 10, so the band spans -5
			// to 10. Only 5 pixels show until the view has scrolled a full fadeLength.
			int fadePadding = padding + Math.max(0, fadeLength - scrollY);
			fadeBounds.top = scrollY - fadePadding;
			fadeBounds.bottom = scrollY + fadeLength - fadePadding;
			startFade.setBounds(fadeBounds);
			startFade.draw(canvas);
		}

		// End Fade
		int scrollHeight = computeVerticalScrollRange();

		if (this.getMeasuredHeight() + scrollY < scrollHeight) {
			// If 4 pixels of content are hidden below, fadePadding is 11, which pushes the band
			// down so that only 4 pixels stay visible.
			int fadePadding = padding + Math.max(0, fadeLength
					- (scrollHeight - scrollY - this.getMeasuredHeight()));
			fadeBounds.top = this.getMeasuredHeight() + scrollY - fadeLength
					+ fadePadding;
			fadeBounds.bottom = scrollY + this.getMeasuredHeight() + fadePadding;
			endFade.setBounds(fadeBounds);
			endFade.draw(canvas);
		}
	}
}
