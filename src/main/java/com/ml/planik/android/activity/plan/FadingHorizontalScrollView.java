/*
 * Draws dark gradient bands over the left and right edges of a horizontal scroll view, but only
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
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll-view with fading effect at the start and end
 */
public class FadingHorizontalScrollView extends HorizontalScrollView {
	private Rect fadeBounds = new Rect();
	/**
	 * Each band fades from translucent black at the view edge to fully transparent inward.
	 */
	private GradientDrawable startFade = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x80000000, 0x00000000 });
	private GradientDrawable endFade = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x80000000, 0x00000000 });
	private final int fadeLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

	public FadingHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Padding to cope with left and right edges
		int padding = 0;

		// Start Fade
		final int scrollX = getScrollX();
		fadeBounds.setEmpty();
		fadeBounds.bottom = this.getMeasuredHeight(); // extend to bottom

		if (scrollX != 0) {
			// Near the start, the band slides partly off-screen so that it grows in as the user
			// scrolls. If fadeLength is 15 pixels and scrollX is 5, fadePadding is 10, so the band
			// spans -5 to 10 and 5 pixels show.
			int fadePadding = padding + Math.max(0, fadeLength - scrollX);
			fadeBounds.left = scrollX - fadePadding;
			fadeBounds.right = scrollX + fadeLength - fadePadding;
			startFade.setBounds(fadeBounds);
			startFade.draw(canvas);
		}

		// End Fade
		int scrollWidth = computeHorizontalScrollRange();

		if (this.getMeasuredWidth() + scrollX < scrollWidth) {
			// The end band eases in the same way, based on how much content is still hidden past
			// the right edge.
			int fadePadding = padding + Math.max(0, fadeLength
					- (scrollWidth - scrollX - this.getMeasuredWidth()));
			fadeBounds.left = this.getMeasuredWidth() + scrollX - fadeLength
					+ fadePadding;
			fadeBounds.right = scrollX + this.getMeasuredWidth() + fadePadding;
			endFade.setBounds(fadeBounds);
			endFade.draw(canvas);
		}
	}
}
