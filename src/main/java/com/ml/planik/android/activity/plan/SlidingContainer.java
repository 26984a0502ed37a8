/*
 * Slides its first child to the right out of view and back, and animates the move with handler
 * messages every 16 ms. Each step adds a velocity of 8 dp to a float position and shifts the child
 * by the change. At either end applyHidden stops the animation, saves the state under
 * "symbolListHidden" and shows the handle only while the child is hidden. slideIn and slideOut set
 * the direction before startAnimation; called in the other direction mid-animation, they jump to
 * the end instead. setListener must run before any animation ends or setVisible is called, since
 * both use the handle.
 */
package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.tools.PlanController;

import java.lang.ref.WeakReference;

/**
 * Container that slides its first child horizontally out of view and back, remembering in the preferences whether it is hidden.
 */
public final class SlidingContainer extends ViewGroup implements PlanController.ActionHandler {
	/**
	 * Holds the container weakly, so queued messages do not keep it alive; message 1000 runs one
	 * animation step.
	 */
	private static class SlidingHandler extends Handler {
		private WeakReference containerRef;

		public SlidingHandler(final SlidingContainer container) {
			containerRef = new WeakReference<SlidingContainer>(container);
		}

		@Override
		public void handleMessage(final Message msg) {
			final SlidingContainer container = (SlidingContainer) containerRef.get();
			if (container == null) {
				return;
			}
			if (msg.what == 1000) {
				container.animateStep();
			}
		}
	};

	private static final int DELAY = 16;

	/**
	 * Horizontal offset of the first child. 0 when it is fully shown, positive while it is slid out.
	 */
	private int offset;
	/**
	 * Pixels per step, signed: negative slides back into view and positive slides out.
	 */
	private float velocity;
	private float position;
	private int direction;
	/**
	 * Stays -1 until the first measure, which is when the saved hidden state is applied to offset.
	 */
	private int contentWidth = -1;
	private float density;
	private ImageView handle;
	private boolean animating = false;
	private Handler handler = new SlidingHandler(this);
	private boolean hidden = false;
	private Context context;

	public SlidingContainer(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingContainer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.density = getResources().getDisplayMetrics().density;
		hidden = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("symbolListHidden", false);
	}

	private void applyHidden(boolean hidden) {
		animating = false;
		this.hidden = hidden;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("symbolListHidden", hidden);
		editor.apply();
		handle.setVisibility(hidden ? VISIBLE : GONE);
	}

	/**
	 * The offset is clamped to the range 0 to contentWidth - 1, so one pixel column of the hidden
	 * child stays on screen. For example, at density 2 the step is 16 px, and with a width of 300
	 * the offset stops at 299. applyHidden clears animating, so no further message is posted after
	 * the end step.
	 */
	private void animateStep() {
		position += velocity;
		int newOffset = (int) position;
		if (velocity < 0) {
			if (newOffset <= 0) {
				applyHidden(false);
				newOffset = 0;
			}
		} else {
			if (newOffset >= contentWidth - 1) {
				applyHidden(true);
				newOffset = contentWidth - 1;
			}
		}
		final int diff = newOffset - offset;
		offset = newOffset;
		getChildAt(0).offsetLeftAndRight(diff);
		getChildAt(0).invalidate();

		if (!animating) {
			return;
		}
		handler.sendEmptyMessageDelayed(1000, DELAY);
	}

	@Override
	public void slideIn() {
		// Reversing a slide-out sets position 0 and velocity -1, so the next step yields -1 and
		// ends shown at offset 0.
		if (isAnimating() && velocity > 0) {
			position = 0;
			velocity = -1;
			return;
		}
		if (hidden) {
			direction = -1;
		} else {
			return;
		}
		startAnimation(0);
	}

	@Override
	public boolean slideOut() {
		// Reversing a slide-in puts position at the far edge with velocity 1, so the next step
		// ends hidden.
		if (isAnimating() && velocity < 0) {
			position = contentWidth - 1;
			velocity = 1;
			return true;
		}
		if (!hidden) {
			direction = 1;
		} else {
			return false;
		}
		// Sliding out begins after 200 ms; sliding in begins at once.
		startAnimation(200);
		return true;
	}

	public void startAnimation(final int delay) {
		if (isAnimating()) {
			return;
		}
		// Only the sign of direction counts. For example, direction -25 from setOffset still gives
		// -8 dp per step.
		velocity = (direction > 0 ? 1 : -1) * 8 * density;
		position = offset;
		animating = true;
		handler.sendEmptyMessageDelayed(1000, delay);
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isShifted() {
		return offset > 0;
	}

	public boolean isFirstChildVisible() {
		return getChildAt(0).getVisibility() == VISIBLE;
	}

	/**
	 * While animating, all touches are taken from children and consumed.
	 */
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return animating;
	}

	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// The child is laid out at the full container width, shifted right by offset.
		getChildAt(0).layout(offset, 0, r - l + offset, b - t);
	}

	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
		final int w1 = getChildAt(0).getMeasuredWidth();
		// Only the first measure applies the saved state: a hidden or invisible child starts at
		// width - 1, matching the end of a slide-out.
		if (contentWidth == -1) {
			if (hidden || !isFirstChildVisible()) {
				offset = w1 - 1;
			}
		}
		contentWidth = w1;
		setMeasuredDimension(w1, MeasureSpec.getSize(heightMeasureSpec));
	}

	public boolean onTouchEvent(final MotionEvent event) {
		return isAnimating();
	}

	public void setListener(final ImageView button) {
		this.handle = button;
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (hidden) {
					button.setVisibility(GONE);
					slideIn();
				}
			}
		});
		button.setVisibility(hidden ? VISIBLE : GONE);
	}

	public void setOffset(final int offsetDiff) {
		// Clamped so offset never drops below 0. For example, offset 10 with a diff of -25 moves
		// by -10. The stored direction lets a following startAnimation continue the way the drag
		// went.
		final int realOffsetDiff = offset + offsetDiff < 0 ? -offset : offsetDiff;
		offset += realOffsetDiff;
		getChildAt(0).offsetLeftAndRight(realOffsetDiff);
		invalidate();
		direction = realOffsetDiff;
	}

	/**
	 * Offset is reset without moving the child, so it takes effect at the next layout. The handle
	 * shows only when the child is visible and hidden.
	 */
	public void setVisible(final boolean visible) {
		if (visible && !hidden) {
			offset = 0;
		}
		getChildAt(0).setVisibility(visible ? VISIBLE : GONE);
		handle.setVisibility(visible && hidden ? VISIBLE : GONE);
	}
}
