/*
 * Turns touch gestures into camera motion for a CameraState and controls the GLSurfaceView's
 * render mode. Five channels are tracked, each with its own velocity, last update time and
 * low-pass sums: 0 to 2 move along the camera's X, Y and view axes through pan, while 3 and 4
 * change yaw and pitch through orbit. Gestures feed velocities or smoothed steps. updateAnimation
 * switches to continuous rendering while a recently fed channel still moves, and updateView spends
 * the decaying velocities on the camera and writes the view matrix. All state changes happen under
 * this object's monitor, and setRenderer must be called before any method that queries the
 * renderer.
 */
package com.ml.planik.android.activity.tour3d;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawing.Resources2;
import app.render.torus.LayerRenderer;
import app.style.StyleTool;

final class SceneHost {
	private final StyleTool tool;
	final CameraState state;
	private LayerRenderer renderer;
	/**
	 * Set to +1 or −1 by setTouchDirection; it signs drag input in orbit mode.
	 */
	private float direction = 1;

	private final GLSurfaceView view;
	private boolean animating = false;
	/**
	 * Per channel: velocity in units per second, time of the last update in ms (0 means idle), and
	 * the raw and smoothed input sums used by lowpass.
	 */
	private final float[] velocity = new float[5];
	private final long[] lastTime = new long[5];
	private final float[] rawSum = new float[5];
	private final float[] smoothed = new float[5];

	private final List messages = new ArrayList<String>();

	SceneHost(final CameraState state, final GLSurfaceView view, final StyleTool tool) {
		this.state = state;
		this.view = view;
		this.tool = tool;
	}

	/** Decay the velocity of a channel and return the distance moved since the last call. */
	private float getDiff(final int index, final long now) {
		if (lastTime[index] == 0) {
			// Not moving yet.
			return 0;
		}
		// dt is in seconds, and velocity is multiplied by 1 − min(1, 2·dt) before it is spent. At
		// 16 ms per frame it keeps 96.8%; after half a second or more it drops to 0.
		final float dt = (now - lastTime[index]) / 1000f;
		if (Float.isNaN(dt) || Float.isNaN(velocity[index])) {
			log("getDiff " + now + " " + lastTime[index] + " ; " + index + "  " + velocity[index] + "  " + dt);
		}
		final float a = Math.min(1f, 2 * dt);
		// Velocity drops to 0 exponentially.
		velocity[index] *= (1f - a);
		final float result = velocity[index];
		lastTime[index] = now;
		return result * dt;
	}

	private boolean isSettled(final int index) {
		// Pan and zoom channels count as stopped below 0.02, rotation channels below 0.005.
		return Math.abs(velocity[index]) < (index < 3 ? 0.02 : 0.005);
	}

	/**
	 * Smooth input on 5 data channels. Add to smoothed sum. Update velocity.
	 *
	 * @param curr
	 *            current value
	 * @param tau
	 *            fraction of the difference taken over
	 * @param index
	 *            of channel
	 * @param peak
	 *            limit of the velocity relative to the step
	 * @param now
	 *            current time in milliseconds
	 * @return added to sum
	 */
	private float lowpass(final float curr, final float tau, final int index, final float peak, final long now) {
		rawSum[index] += curr;
		// Each call moves smoothed a tau fraction toward the running raw sum, so one input keeps
		// paying out over later calls: with tau 0.4, an input of 10 yields 4, then 2.4 with no
		// further input.
		final float diff = (float) (rawSum[index] - smoothed[index]);
		final float addSum = tau * diff;
		// Exponential moving average
		smoothed[index] += addSum;
		if (now <= 0 || Float.isNaN(curr) || Float.isNaN(addSum) || Float.isNaN(velocity[index]) || Float.isNaN(tau)) {
			log("lowpass " + now + " " + lastTime[index] + " ; " + index + "  " + curr + "  " + addSum + "  " + rawSum[index]
					+ "  " + smoothed[index] + "  " + tau);
		}
		// Velocity is the step per millisecond times 1000, or 0 if the channel was idle or the
		// clock did not advance. It is then capped at peak times the step: a step of 4 after 5 ms
		// gives 800, capped to 400 with peak 100.
		velocity[index] = lastTime[index] > 0 && lastTime[index] < now ? addSum / (now - lastTime[index]) * 1000 : 0f;

		if (velocity[index] > 0 && velocity[index] > peak * addSum) {
			velocity[index] = peak * addSum;
		} else if (velocity[index] < 0 && velocity[index] < peak * addSum) {
			velocity[index] = peak * addSum;
		}

		lastTime[index] = now;
		return addSum;
	}

	/** Drag. */
	void rotate(final float dx, final float dy, final float x, final float y) {
		synchronized (this) {
			// A drag the tool handles does not move the camera.
			if (tool.drag(x, y)) {
				return;
			}
			// In orbit mode the drag is inverted and signed by direction, so rotation follows the
			// touch side chosen by setTouchDirection.
			final float tdx = state.isMovementAllowed() ? dx : -dx * direction;
			final float tdy = state.isMovementAllowed() ? dy : -dy * direction;
			stopAnimating();
			// Pan and zoom inertia is cleared; rotation goes through lowpass on channels 3 and 4,
			// which also leaves a velocity and a time there for later inertia.
			velocity[2] = velocity[1] = velocity[0] = 0;
			final long now = System.currentTimeMillis();
			state.orbit(lowpass(tdx, 0.4f, 3, 100f, now), lowpass(tdy, 0.4f, 4, 100f, now));
			view.requestRender();
		}
	}

	/** Add velocity. */
	void fling(final float dx, final float dy) {
		synchronized (this) {
			// When hitTest is true at the camera position, the push is scaled to 0.4.
			final float multiplier = renderer.hitTest(state.x, state.y, state.z) ? 0.4f : 1f;
			final long now = System.currentTimeMillis();
			// A velocity in the opposite direction is dropped.
			velocity[0] = (velocity[0] * dx >= 0 ? velocity[0] : 0f) + dx * multiplier;
			lastTime[0] = now;
			velocity[1] = (velocity[1] * dy >= 0 ? velocity[1] : 0f) + dy * multiplier;
			lastTime[1] = now;
			// Only an idle host starts animating here; a running animation picks up the added
			// velocity on its next frame.
			if (!animating) {
				updateAnimation();
				view.requestRender();
			}
		}
	}

	void zoom(float amount) {
		synchronized (this) {
			if (amount < -19.0f / 2) { // Upper scale limit, log would return zero/under zero otherwise
				amount = -19.0f / 2; // Keep camera from flipping on wrong zoom
			}
			// speed is 25·ln(amount/10 + 1): an amount of 10 gives about 17.3, 0 gives 0, and the
			// −9.5 floor gives about −74.9.
			final float speed = (float) Math.log((amount) / 10f + 1f) * 25;
			final float multiplier;
			if (renderer.hitTest(state.x, state.y, state.z)) {
				multiplier = 0.4f;
			} else {
				multiplier = 1f;
			}
			if (Float.isNaN(speed)) {
				log("Add zoom " + speed + " " + amount);
			}
			velocity[2] += speed * multiplier;
			lastTime[2] = System.currentTimeMillis();

			if (!animating) {
				updateAnimation();
				view.requestRender();
			}
		}
	}

	void zoomAndPan(float amount, final float dx, final float dy) {
		synchronized (this) {
			if (amount < -19.0f / 2) { // Upper scale limit, log would return zero/under zero otherwise
				amount = -19.0f / 2; // Keep camera from flipping on wrong zoom
			}
			final float speed = (float) Math.log((amount) / 10f + 1f) * 25;
			final float multiplier;
			if (renderer.hitTest(state.x, state.y, state.z)) {
				multiplier = 0.4f;
			} else {
				multiplier = 1f;
			}
			final long now = System.currentTimeMillis();
			// Pan velocity is scaled by the same zoom speed, so sideways drift grows with the
			// zoom.
			velocity[0] += dx * (speed * multiplier);
			lastTime[0] = now;
			velocity[1] += dy * (speed * multiplier);
			lastTime[1] = now;
			velocity[2] += speed * multiplier;
			lastTime[2] = now;

			if (!animating) {
				updateAnimation();
				view.requestRender();
			}
		}
	}

	public void log(final String string) {
		if (messages.size() > 10) {
			return;
		}
		messages.add(string);
	}

	String getLog() {
		if (messages.isEmpty()) {
			// The state's log is returned only when this host has none of its own.
			return state.getLog();
		} else {
			final StringBuilder sb = new StringBuilder();
			for (final Object o : messages) {
				final String l = (String) o;
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(l);
			}
			return sb.toString();
		}
	}

	synchronized void pinch(final float movex, final float movey, float scale, final float centralx,
			final float centraly, final float angle) {
		stopAnimating();

		// scale is clamped to 0.5–1.5 and turned into 4·ln(scale), which ranges from about −2.77
		// to 1.62.
		if (scale > 1.5) {
			scale = 1.5f;
		}
		if (scale < 0.5) {
			scale = 0.5f;
		}
		final float zoom = (float) Math.log(scale) * 4;
		final float multiplier;
		if (renderer.hitTest(state.x, state.y, state.z)) {
			multiplier = 0.4f;
		} else {
			multiplier = 1f;
		}
		final long now = System.currentTimeMillis();
		// Adding zoom times the pinch center to the pan makes zooming move toward that center; yaw
		// uses a slower tau of 0.2 and a peak of 20.
		final float dx = lowpass(zoom * centralx * multiplier + movex * multiplier, 0.4f, 0, 100f, now);
		final float dy = lowpass(zoom * centraly * multiplier + movey * multiplier, 0.4f, 1, 100f, now);
		final float dz = lowpass(zoom * multiplier, 0.4f, 2, 100f, now);
		final float dyaw = lowpass(angle * 2f, 0.2f, 3, 20f, now);
		// Clearing channel 4's time keeps it idle, so neither getDiff nor updateAnimation moves
		// pitch from this gesture.
		lastTime[4] = 0;
		state.pan(dx, dy, dz, dyaw);
		// A forced recenter recomputes the focus even when the bounds' center is unchanged,
		// because the camera itself moved.
		state.setCenter(renderer.getBounds(), true);

		// AND I EVEN DO NOT CALL UPDATEANIMATION
		view.requestRender();
	}

	/** Called to update camera. */
	void updateView(final float[] view) {
		// Here view is the matrix to fill, not the GLSurfaceView field it shadows.
		synchronized (this) {
			// Update camera
			state.setCenter(renderer.getBounds(), false);

			// Update animation velocity
			boolean wantAnimate = false;
			// Animation stops only when every channel is settled.
			for (int i = velocity.length - 1; i >= 0; i--) {
				wantAnimate = !isSettled(i);
				if (wantAnimate) {
					break;
				}
			}
			if (!wantAnimate) {
				stopAnimating();
			}
			if (animating) {
				final long now = System.currentTimeMillis();
				// Channels 0–2 feed pan with yaw unchanged and channels 3–4 feed orbit; getDiff
				// gives 0 for idle channels.
				state.pan(getDiff(0, now), getDiff(1, now), getDiff(2, now), 0);
				state.orbit(getDiff(3, now), getDiff(4, now));
			}
			// Update view
			state.lookAt(view);
		}
	}

	void reset() {
		synchronized (this) {
			// Clears the low-pass sums so the next gesture starts without leftover input.
			Arrays.fill(rawSum, 0);
			Arrays.fill(smoothed, 0);
			updateState();
		}
	}

	void redraw() {
		view.requestRender();
	}

	public void setRenderer(final LayerRenderer renderer) {
		this.renderer = renderer;
	}

	void stopAnimating() {
		synchronized (this) {
			if (animating) {
				animating = false;
				view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				// Clearing the times marks every channel idle, so getDiff returns 0 and lowpass's
				// next velocity is 0.
				Arrays.fill(lastTime, 0L);
			}
		}
	}

	void updateAnimation() {
		synchronized (this) {
			if (tool.commit()) {
				// The tool handled it.
				return;
			}
			final long now = System.currentTimeMillis();
			for (int i = velocity.length - 1; i >= 0; i--) {
				// A channel counts only if it was fed within the last 200 ms and is still
				// unsettled.
				if (now - lastTime[i] < 200 && !isSettled(i)) {
					animating = true;
					view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
					return;
				}
			}
			animating = false;
			Arrays.fill(lastTime, 0L);
		}
	}

	void updateState() {
		synchronized (this) {
			state.updateInside(renderer);
		}
	}

	void setTouchDirection(final Resources2.ChangeListener listener, final float x, final float y) {
		synchronized (this) {
			if (state.pitch < 0.25) { // Camera looks nearly level or up.
				direction = 1;
			} else {
				final float[] focus = state.focus;
				// Otherwise the focus is mapped by listener.toLocal; a touch with a larger y than
				// that point gives +1, and a smaller or equal one gives −1.
				final float[] t = listener.toLocal(focus[0], focus[1], focus[2]);
				direction = y > t[1] ? 1 : -1;
			}
		}
	}
}
