/*
 * ScrollView whose height is capped at a settable maximum. onMeasure clamps the height spec size,
 * switches it to AT_MOST, writes the same value into the layout params, and then measures as
 * usual.
 */
package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewMaxHeight extends ScrollView {

	/**
	 * Value of maxHeight that turns the cap off.
	 */
	public static int NO_LIMIT = -1;

	private int maxHeight = NO_LIMIT;

	public ScrollViewMaxHeight(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (maxHeight != NO_LIMIT && measuredHeight > maxHeight) {
				measuredHeight = maxHeight;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
			// If this throws, for example with no layout params, the error is printed and
			// super.onMeasure runs in finally with whatever spec was reached. With a spec of 800
			// and a maximum of 500, the result is AT_MOST 500.
			getLayoutParams().height = measuredHeight;
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setMaxHeight(final int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
