/*
 * Turns touch, mouse-scroll and key input into camera moves on a SceneHost, and draws the scene
 * through a Renderer3d that redraws only on request. initRenderer must run once, before any input
 * arrives or any save method is called, because it creates the controller and renderer that every
 * other method uses. Touch handling keeps the previous pointer centroid and spread in lastTouch
 * and compares them with currentTouch on each move. Two fingers or the secondary button pinch and
 * pan; one finger rotates. Camera pose and visible layer ids round-trip through a Bundle or Intent
 * back into initRenderer.
 */
package com.ml.planik.android.activity.tour3d;

import app.math.MathUtil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.ml.planik.android.R;

import app.collision.Level;
import app.collision.Project;
import app.render.torus.LayerRenderer;
import app.style.StyleTool;

public class MyGLSurfaceView extends GLSurfaceView {

    private final GestureDetector gestureDetector;
    private final int maxPinchSpan;
    /**
     * Float.MAX_VALUE marks that there is no previous two-finger angle, so the first twist event
     * contributes no rotation.
     */
    private float lastAngle = Float.MAX_VALUE;
    private Renderer3d renderer;
    /**
     * Multiplier that turns a pan delta, taken as a fraction of the view size, into the units
     * passed to pinch.
     */
    static final float SCALE_MAX = 10;
    private SceneHost cameraController;

    protected final float[] lastTouch = new float[3];                   // Last touch center
    protected final float[] currentTouch = new float[3];
    /**
     * Set by updateRotation on every touch event and read by moveCamera within the same event.
     */
    private float rotationDelta;
    /**
     * Counts single-finger move events still to be ignored after a pinch or scroll, so lifting
     * fingers unevenly does not start a rotation.
     */
    private int skipFrames;

    private final int clearColor;

    public MyGLSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Requests an OpenGL ES 2.0 context; it must be set before setRenderer is called.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new EglConfigChooser());

        final Resources resources = context.getResources();
        maxPinchSpan = resources.getDimensionPixelSize(R.dimen.max_pinch_span);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                // Returns true only when the tap hits something, so renderer must already exist
                // when a tap arrives.
                final Object id = renderer.pickAt(e.getX(), e.getY());
                return id != null;
            }
        });
        clearColor = ContextCompat.getColor(context, R.color.background);
    }

    /**
     * Averages the pointer positions into result[0..1] and stores their mean absolute spread in
     * result[2]. For pointers at (0,0) and (100,0) the centroid is (50,0), dx = (50+50)/2 = 50, dy
     * = 0, so the spread is 50. Returns false with result zeroed when no pointer is usable or a
     * sum is not finite.
     */
    private static boolean computeTouchCentroid(final MotionEvent event, final float[] result) {
        result[0] = result[1] = result[2] = 0;
        final int pointerCount = event.getPointerCount();
        if (pointerCount == 0)
            return false;
        final int offset;
        {
            final int t = event.getAction();
            // Action 6 is ACTION_POINTER_UP; the lifting pointer is left out so the centroid does
            // not jump when a finger leaves.
            offset = (t & ((1 << 8) - 1)) == 6 ? event.getActionIndex() : -1;
        }
        final int nUsedPointers = pointerCount - (offset >= 0 ? 1 : 0);
        if (nUsedPointers == 0)
            return false;
        for (int i = 0; i < pointerCount; i++) {
            if (i == offset)
                continue;
            result[0] += event.getX(i);
            result[1] += event.getY(i);
        }
        if (!MathUtil.isFinite(result[0]) || !MathUtil.isFinite(result[1])) {
            result[0] = result[1] = 0;
            return false;
        }

        result[0] /= nUsedPointers;
        result[1] /= nUsedPointers;
        float dx = 0, dy = 0;
        for (int i = 0; i < pointerCount; i++) {
            if (i == offset)
                continue;
            dx += Math.abs(event.getX(i) - result[0]);
            dy += Math.abs(event.getY(i) - result[1]);
        }
        dx /= nUsedPointers;
        dy /= nUsedPointers;
        final float dist = (float) Math.sqrt(dx * dx + dy * dy);
        result[2] = dist;
        return true;
    }

    private boolean isSecondaryButton(final MotionEvent event) {
        // Exact equality, so a secondary press combined with another button does not count.
        return event.getButtonState() == MotionEvent.BUTTON_SECONDARY;
    }


    /**
     * Computes the twist between two fingers since the last event, scaled by how far apart the
     * fingers are. Any other event resets lastAngle, so each new two-finger sequence starts at
     * zero.
     */
    private void updateRotation(final MotionEvent event) {
        float r = 0;
        final int action = event.getAction() & ((1 << 8) - 1);
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
            final float dy = event.getY(0) - event.getY(1);
            final float dx = event.getX(0) - event.getX(1);
            // Map dist between 0.5 and 1 times maxPinchSpan to scale 0...1 for rotating
            double factor = (Math.sqrt(dx * dx + dy * dy) / maxPinchSpan - 0.5) * 2;
            // With maxPinchSpan 400 and fingers 300 apart, factor = (0.75 − 0.5) × 2 = 0.5. Spans
            // of 200 or less give no rotation, and spans of 400 or more give full rotation.
            if (factor < 0) {
                factor = 0;
            }
            if (factor > 1) {
                factor = 1;
            }
            final float a = (float) Math.atan2(dy, dx);
            if (lastAngle < Float.MAX_VALUE) {
                r = (float) MathUtil.angleDifference(a, lastAngle);
            }
            r *= (float) factor;
            lastAngle = a;
        } else {
            lastAngle = Float.MAX_VALUE;
        }
        rotationDelta = r;
    }

    private void moveCamera(final float dx, final float dy, float scale) {
        final int width = getWidth();
        // Returns before layout, when a zero width or height would divide by zero.
        if (width == 0) {
            return;
        }
        final int height = getHeight();
        if (height == 0) {
            return;
        }
        // Maps the centroid to −1..1 with the sign flipped: x = 0 gives 1 and x = width gives −1.
        // Dividing by projectionMatrix[0] and [5] undoes the projection's x and y scale.
        final float sx = 1F - currentTouch[0] / width * 2;
        final float sy = 1F - currentTouch[1] / height * 2;
        cameraController.pinch(dx / width * SCALE_MAX, dy / height * SCALE_MAX, scale, sx / renderer.projectionMatrix[0], sy / renderer.projectionMatrix[5], rotationDelta);
        skipFrames = 5; // Ignore the next few single-finger moves
    }

    /**
     * Restores camera and visible layers from a Bundle written by saveState if its "stored" flag
     * is set, and otherwise from the Intent extras, which may be absent. Returns the renderer's
     * scene.
     */
    LayerRenderer initRenderer(
                              final Project project,
                              final Intent intent,
                              final Bundle savedInstanceState,
                              final LayerRenderer.RenderCallback mapRenderCallback,
                              final Renderer3d.RenderCallback imageRenderCallback,
                              final StyleTool styleTool) {
        final CameraState state;
        final String visible;
        final boolean stored = savedInstanceState != null && savedInstanceState.getBoolean("stored", false);
        if (stored) {
            final float x = savedInstanceState.getFloat("x");
            final float y = savedInstanceState.getFloat("y");
            final float z = savedInstanceState.getFloat("z");
            final float pitch = savedInstanceState.getFloat("pitch");
            final float yaw = savedInstanceState.getFloat("yaw");
            state = new CameraState(x, y, z, pitch, yaw);
            visible = savedInstanceState.getString("visible");
        } else {
            final float[] fields = intent == null ? null : intent.getFloatArrayExtra("camera");
            state = new CameraState(fields, project.getCurrentLevel());
            visible = intent == null ? null : intent.getStringExtra("visible");
        }

        cameraController = new SceneHost(state, this, styleTool);

        renderer = new Renderer3d(project, cameraController, mapRenderCallback, imageRenderCallback, styleTool, visible, clearColor);
        setRenderer(renderer);
        // Frames are drawn only after requestRender, so every camera change must trigger one.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        return renderer.getScene();
    }

    void saveToIntent(final Intent intent) {
        // Order x, y, z, pitch, yaw; initRenderer hands this array back to CameraState together
        // with the current level.
        final float[] ar = {cameraController.state.x, cameraController.state.y, cameraController.state.z, cameraController.state.pitch, cameraController.state.yaw};
        intent.putExtra("camera", ar);
        final String visible = renderer.getScene().getVisibleLayerIds();
        intent.putExtra("visible", visible);
    }

    void saveState(final Bundle outState) {
        outState.putFloat("x", cameraController.state.x);
        outState.putFloat("y", cameraController.state.y);
        outState.putFloat("z", cameraController.state.z);
        outState.putFloat("pitch", cameraController.state.pitch);
        outState.putFloat("yaw", cameraController.state.yaw);
        final String visible = renderer.getScene().getVisibleLayerIds();
        outState.putString("visible", visible);
        // This flag makes initRenderer prefer these Bundle values over the Intent.
        outState.putBoolean("stored", true);
    }

    boolean applyTransform(final Level crs) {
        // Redraws only when setFromLevel reports that it applied the level.
        boolean ret = cameraController.state.setFromLevel(crs);
        if (ret) {
            requestRender();
        }
        return ret;
    }

    void loadFromUri(final boolean isMap, final Uri uri) {
        renderer.requestExport(isMap, uri);
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            // Mouse-wheel scroll zooms toward the cursor, using the same normalized,
            // projection-scaled offset as moveCamera.
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                final float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                final float sx = 1F - event.getX() / getWidth() * 2;
                final float sy = 1F - event.getY() / getHeight() * 2;

                cameraController.zoomAndPan(v, sx / renderer.projectionMatrix[0], sy / renderer.projectionMatrix[5]);
                skipFrames = 5; // Ignore the next few single-finger moves
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Up/W and down/S call zoom with opposite signs. Left/A and right/D fling horizontally by
        // ±2, and R/PageUp and F/PageDown fling vertically. Any other key returns false, which
        // leaves it unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_W: {
                cameraController.zoom(1);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_S: {
                cameraController.zoom(-1);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_A: {
                cameraController.fling(2, 0);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_D: {
                cameraController.fling(-2, 0);
                return true;
            }
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_PAGE_UP: {
                cameraController.fling(0, 2);
                return true;
            }
            case KeyEvent.KEYCODE_F:
            case KeyEvent.KEYCODE_PAGE_DOWN: {
                cameraController.fling(0, -2);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the renderer to redraw once the GL surface pauses.
        renderer.requestRedraw();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Runs first so rotationDelta is current before moveCamera reads it in the move branch.
        updateRotation(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & ((1 << 8) - 1)) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops any running camera animation and resets movement, then records
                // where the touch points in the scene.
                cameraController.stopAnimating();
                cameraController.reset();
                cameraController.setTouchDirection(renderer, event.getX(), event.getY());
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (event.getPointerCount() == 2) {
                    // When one finger stays down and one leaves, reset camera
                    // movement
                    cameraController.reset();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() < 2) {
                    // Runs only when the last finger lifts, letting the controller continue or
                    // finish motion from the gesture.
                    cameraController.updateAnimation();
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                if (computeTouchCentroid(event, currentTouch)) {
                    // Multi-touch || touch with secondary button
                    if (event.getPointerCount() > 1 || isSecondaryButton(event)) {
                        if (!MathUtil.isFinite(currentTouch[2]) || !MathUtil.isFinite(lastTouch[2])) {
                            cameraController.log("onM: " + currentTouch[2] + ", " + lastTouch[2]);
                        }
                        // Scale is the ratio of spreads: going from 100 to 120 gives 1.2. A zero
                        // previous spread gives 1 to avoid dividing by zero.
                        moveCamera(currentTouch[0] - lastTouch[0], currentTouch[1] - lastTouch[1], MathUtil.isZero(lastTouch[2]) ? 1 : currentTouch[2] / lastTouch[2]);
                    } else {
                        if (skipFrames > 0) {
                            skipFrames--;
                        } else {
                            // Touch rotate
                            final int size = Math.max(getWidth(), getHeight());
                            // Normalized by the larger view side: a 96 px drag on a 1080×1920 view
                            // gives 0.05.
                            final float dx = (currentTouch[0] - lastTouch[0]) / size;
                            final float dy = (currentTouch[1] - lastTouch[1]) / size;
                            if (!MathUtil.isFinite(dx) || !MathUtil.isFinite(dy)) {
                                cameraController.log("onT: " + currentTouch[0] + ", " + currentTouch[1] + ", " + lastTouch[0] + ", " + lastTouch[1] + ", " + size);
                            }
                            // Before layout, size is 0 and the deltas are not finite, so the
                            // rotation is skipped.
                            if (size > 0) {
                                cameraController.rotate(dx, dy, currentTouch[0], currentTouch[1]);
                            }
                        }
                    }
                }
                break;
            }
        }
        // Updated after every event, including down and pointer-up, so the next move measures from
        // the current finger set. Returning true keeps the view receiving the rest of the gesture.
        computeTouchCentroid(event, lastTouch);
        return true;
    }

}
