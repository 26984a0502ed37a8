/*
 * Holds a camera's position (x, y, z) and its pitch and yaw, derives three unit axes from those
 * angles, and turns them into a view matrix. orbit and pan either move the camera freely or, when
 * isMovementAllowed is false, swing it around a focus point. setCenter places that focus where the
 * view ray meets the scene center's height, clamped into the scene bounds. orbit and pan change
 * the angles without refreshing the axes; lookAt refreshes them before building the matrix.
 */
package com.ml.planik.android.activity.tour3d;

import app.render.torus.RenderSettings;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Project;
import app.render.torus.LayerRenderer;

final class CameraState {
	float x, y, z;
	float pitch, yaw;
	/**
	 * center is the last scene center accepted by setCenter; delta receives computeDelta's output.
	 */
	private final float[] center = new float[3];
	final float[] focus = new float[3];
	private final float[] delta = new float[3];
	private final float[] axisX = new float[] { 1, 0, 0 };
	private final float[] axisY = new float[3];
	/**
	 * axisZ is the view direction and the target offset used by lookAt.
	 */
	float[] axisZ = new float[3];
	private final List messages = new ArrayList<String>();
	private boolean inside;

	CameraState(final float px, final float py, final float pz, final float pitch, final float yaw) {
		this.x = px;
		this.y = py;
		this.z = pz;
		this.yaw = yaw;
		this.pitch = pitch;
		updateAxes();
	}

	/**
	 * s holds x, y, z, pitch, yaw in that order; without it the camera is placed over the level,
	 * and if the level's bounds are empty all five stay 0.
	 */
	CameraState(final float[] s, final Level level) {
		if (s != null) {
			x = s[0];
			y = s[1];
			z = s[2];
			pitch = s[3];
			yaw = s[4];
		} else {
			setFromLevel(level);
		}
		updateAxes();
	}

	/**
	 * Keeps at most 11 diagnostic lines; later ones are dropped.
	 */
	private void log(final String s) {
		if (messages.size() > 10) {
			return;
		}
		messages.add(s);
	}

	/**
	 * Rotates (dx, dy, dz) by angle about the unit vector axisX using the Rodrigues rotation
	 * matrix, writing the result into delta; orbit uses it to tilt the camera's offset from the
	 * focus.
	 */
	private void computeDelta(final float dx, final float dy, final float dz, final float angle) {
		final float sx = (float) Math.sin(angle);
		final float cx = (float) Math.cos(angle);
		delta[0] = (cx + (1 - cx) * axisX[0] * axisX[0]) * dx + ((1 - cx) * axisX[0] * axisX[1] - sx * axisX[2]) * dy
				+ ((1 - cx) * axisX[0] * axisX[2] + sx * axisX[1]) * dz;
		delta[1] = ((1 - cx) * axisX[1] * axisX[0] + sx * axisX[2]) * dx + (cx + (1 - cx) * axisX[1] * axisX[1]) * dy
				+ ((1 - cx) * axisX[1] * axisX[2] - sx * axisX[0]) * dz;
		delta[2] = ((1 - cx) * axisX[2] * axisX[0] - sx * axisX[1]) * dx + ((1 - cx) * axisX[1] * axisX[2] + sx * axisX[0]) * dy
				+ (cx + (1 - cx) * axisX[2] * axisX[2]) * dz;
	}

	/**
	 * Turns (px, py, pz) by pitch about X, then by yaw about Y; for (0,0,1) this gives
	 * (cospitch·sinyaw, −sinpitch, cospitch·cosyaw), so positive pitch looks down and yaw π looks
	 * toward −z.
	 */
	private static void rotateVector(final float[] axis, final float px, final float py, final float pz, final float sinpitch,
			final float cospitch, final float sinyaw, final float cosyaw) {
		final double a = py * sinpitch + pz * cospitch;
		axis[0] = (float) (px * cosyaw + a * sinyaw);
		axis[1] = (float) (py * cospitch - pz * sinpitch);
		axis[2] = (float) (a * cosyaw - px * sinyaw);
	}

	private void rotateAroundFocus(final float dyaw) {
		final float sinyaw = (float) Math.sin(dyaw);
		final float cosyaw = (float) Math.cos(dyaw);
		// Both old coordinates are copied because x is overwritten before z is computed; only the
		// XZ plane turns and y is kept.
		final float xx = x, zz = z;
		x = focus[0] + (xx - focus[0]) * cosyaw - (zz - focus[2]) * sinyaw;
		z = focus[2] + (xx - focus[0]) * sinyaw + (zz - focus[2]) * cosyaw;
	}

	private void updateAxes() {
		final float sinpitch = (float) Math.sin(pitch);
		final float cospitch = (float) Math.cos(pitch);
		final float sinyaw = (float) Math.sin(yaw);
		final float cosyaw = (float) Math.cos(yaw);
		rotateVector(axisX, 1, 0, 0, sinpitch, cospitch, sinyaw, cosyaw);
		rotateVector(axisY, 0, 1, 0, sinpitch, cospitch, sinyaw, cosyaw);
		rotateVector(axisZ, 0, 0, 1, sinpitch, cospitch, sinyaw, cosyaw);
	}

	void orbit(final float dyaw, final float dpitch) {
		final float oyaw = yaw;
		final float opitch = pitch;
		// Inputs are scaled by π, so an input of 1 is a half turn.
		yaw = (float) (yaw + dyaw * Math.PI);
		pitch = (float) (pitch - dpitch * Math.PI);
		// Pitch is held within ±0.45π (about 81°), so axisZ never becomes vertical and parallel to
		// lookAt's fixed (0,1,0) up vector.
		if (pitch > 1.4137167f) {
			pitch = 1.4137167f;
		}
		if (pitch < -1.4137167f) {
			pitch = -1.4137167f;
		}
		// In orbit mode the offset from the focus is tilted by the pitch change around the
		// still-old axisX, then swung around the vertical line through the focus by the opposite
		// yaw change, so the focus stays in view.
		if (!isMovementAllowed()) {
			computeDelta(x - focus[0], y - focus[1], z - focus[2], pitch - opitch);
			if (delta[1] + focus[1] > 0.1) { // It ain't going into the ground...
				x = focus[0] + delta[0];
				y = focus[1] + delta[1];
				z = focus[2] + delta[2];
			} else {
				// A tilt that would put the camera at y 0.1 or lower is rejected by restoring the
				// old pitch.
				pitch = opitch;
			}

			rotateAroundFocus(oyaw - yaw);
		}
	}

	void lookAt(final float[] m) {
		// The axes are refreshed here because orbit and pan change the angles without doing so.
		updateAxes();
		Matrix.setLookAtM(m, 0, x, y, z, x + axisZ[0], y + axisZ[1], z + axisZ[2], 0, 1, 0);
	}

	String getLog() {
		if (messages.isEmpty()) {
			return null;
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

	public boolean isMovementAllowed() {
		// 0 depends on whether the camera is inside, 1 always allows movement.
		final int mode = RenderSettings.cameraControls;
		// Any mode other than 0 or 1 refuses movement.
		if (mode != 0) {
			return mode == 1;
		}
		return inside;
	}

	void pan(final float dx, final float dy, final float dz, final float dyaw) {
		// Moves along the axes as last computed: dx sideways, dy along axisY, dz along the view
		// direction.
		x += dx * axisX[0] + dy * axisY[0] + dz * axisZ[0];
		y += dx * axisX[1] + dy * axisY[1] + dz * axisZ[1];
		z += dx * axisX[2] + dy * axisY[2] + dz * axisZ[2];
		yaw += dyaw;
		// In orbit mode a yaw change also swings the position around the focus.
		if (!isMovementAllowed()) {
			if (dyaw != 0) {
				rotateAroundFocus(-dyaw);
			}
		}
		// It ain't going into the ground...
		if (y < 0.1) {
			y = 0.1f;
		}
	}

	/**
	 * Places the camera above the given level.
	 *
	 * @param level
	 *            the level to look at
	 * @return false if the level's bounds are empty
	 */
	boolean setFromLevel(final Level level) {
		BoundingBox bb = level.getBoundingArea();
		if (bb == null) {
			bb = level.collectBounds(false, false, false, Project.LayoutMode.CM);
		}
		if (bb.isEmpty()) {
			return false;
		}
		// The bounds' center X becomes x; z is the far Y edge plus 500 and y is 500 above the
		// level's top, all scaled by 0.01; yaw π and pitch 0.2π (36°) then look back toward −z and
		// down at the level.
		x = (float) bb.getCenterX() * 0.01f;
		y = (float) (level.getAbsoluteHeight() + level.getHeight() + 500.0) * 0.01f;
		z = (float) (bb.getCenterY() + bb.getHeight() / 2. + 500.0) * 0.01f;
		yaw = 3.1415927f;
		pitch = 0.62831855f;
		updateAxes();
		return true;
	}

	void setCenter(final float[] bounds, final boolean force) {
		// bounds is minX, maxX, minY, maxY, minZ, maxZ.
		if (Float.isNaN(bounds[0]) || Float.isNaN(bounds[1]) || Float.isNaN(bounds[2]) || Float.isNaN(bounds[3])
				|| Float.isNaN(bounds[4]) || Float.isNaN(bounds[5])) {
			log("setCenter " + force + "   " + bounds[0] + " , " + bounds[1] + " , " + bounds[2] + " , " + bounds[3] + " , "
					+ bounds[4] + " , " + bounds[5]);
		}

		final float cx = (bounds[0] + bounds[1]) / 2, cy = (bounds[2] + bounds[3]) / 2, cz = (bounds[4] + bounds[5]) / 2;
		// Unless forced, an unchanged center keeps the current focus, so repeated per-frame calls
		// don't move it.
		if (!force && cx == center[0] && cy == center[1] && cz == center[2]) {
			return;
		}
		center[0] = cx;
		center[1] = cy;
		center[2] = cz;
		// zoomTarget is the distance along the view ray to the center's height: camera y 5, cy 1
		// and axisZ[1] −0.5 give 8, putting the focus 8 units ahead at y 1; a level view puts the
		// focus at the camera.
		float zoomTarget = axisZ[1] == 0 ? 0 : (cy - y) / axisZ[1];
		if (Float.isNaN(zoomTarget)) {
			log("setCenter #2 " + zoomTarget + "  " + cy + " "+y+" "+axisZ[1]);
		}
		focus[0] = x + zoomTarget * axisZ[0];
		focus[1] = y + zoomTarget * axisZ[1];
		focus[2] = z + zoomTarget * axisZ[2];
		// Clamping into the box also catches a negative distance when the camera looks away from
		// the center's height.
		if (focus[0] < bounds[0]) {
			focus[0] = bounds[0];
		}
		if (focus[0] > bounds[1]) {
			focus[0] = bounds[1];
		}
		if (focus[1] < bounds[2]) {
			focus[1] = bounds[2];
		}
		if (focus[1] > bounds[3]) {
			focus[1] = bounds[3];
		}
		if (focus[2] < bounds[4]) {
			focus[2] = bounds[4];
		}
		if (focus[2] > bounds[5]) {
			focus[2] = bounds[5];
		}
	}

	void updateInside(final LayerRenderer renderer) {
		// Caches whether the camera sits inside the rendered geometry; isMovementAllowed reads it
		// in mode 0.
		inside = renderer.containsPoint(x, y, z);
	}
}
