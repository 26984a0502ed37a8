/*
 * Lays out children in rows from left to right, and wraps to a new row when the next child would
 * pass the inner width. onMeasure measures every visible child and counts the wraps. It stores the
 * tallest child height plus vertical spacing in lineHeight, and onLayout reuses that value as the
 * fixed step between rows, so measuring must come before layout. Each child needs
 * FlowLayoutParams: its horizontal spacing follows the child, and its vertical spacing is added to
 * the row height.
 */
package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children one after the other from left to right, starting a new line when the next child does not fit
 * into the available width.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Row step written by onMeasure and read by onLayout: the largest measured height plus
	 * verticalSpacing over all visible children, not per row.
	 */
	private int lineHeight;

	public FlowLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only FlowLayoutParams pass here, which the unchecked casts in onLayout and onMeasure rely
	 * on.
	 */
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams layoutParams) {
		return layoutParams instanceof FlowLayoutParams;
	}

	public static class FlowLayoutParams extends ViewGroup.LayoutParams {

		public final int horizontalSpacing;
		public final int verticalSpacing;

		public FlowLayoutParams(final int horizontalSpacing, final int verticalSpacing) {
			super(0, 0);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}

	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get one pixel of spacing in each direction.
		return new FlowLayoutParams(1, 1);
	}

	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int count = getChildCount();
		final int width = right - left - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				// Wrap test, for example with an inner width of 100, x at 70 and a child 40 wide:
				// 110 > 100, so the child starts the next row at paddingLeft, one lineHeight
				// lower.
				if (x + childWidth > width) {
					x = getPaddingLeft();
					y += lineHeight;
				}
				child.layout(x, y, x + childWidth, y + childHeight);
				x += childWidth + lp.horizontalSpacing;
			}
		}
	}

	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		final int count = getChildCount();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		// Children get an AT_MOST bound of the inner height only when this view is itself AT_MOST;
		// under EXACTLY or UNSPECIFIED their height is unbounded.
		final int childHeightMeasureSpec =
			MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		int rows = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), childHeightMeasureSpec);

				final int childWidth = child.getMeasuredWidth();
				// The maximum runs over all children, not per row, so every row uses the same
				// final height as in onLayout.
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.verticalSpacing);

				if (x + childWidth > widthSize) {
					x = getPaddingLeft();
					rows++;
				}
				x += childWidth + lp.horizontalSpacing;
			}
		}
		lineHeight = maxHeight;
		// y counts only the rows above the last one; the height below adds one more maxHeight for
		// the last row. For example, three rows of 30 give rows = 2, y = paddingTop + 60 and a
		// content height of paddingTop + 90.
		y += rows * maxHeight;

		int height;
		// UNSPECIFIED takes the content height, AT_MOST takes the content height capped at the
		// inner height, and EXACTLY takes the spec size unchanged.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = y + maxHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = y + maxHeight;
			if (height >= heightSize) {
				height = heightSize;
			}
		} else {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		// The reported width is the full width of the spec, whatever the spec
		// mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
}
