/*
 * Base for the plan views: holds the zoom and offset set from outside and runs a reveal/hide
 * animation whose position moves between 0 and 1. animate starts or reverses a run and schedules
 * the first tick; the Animator then calls tick until the run ends. getAnimationOffset turns the
 * current position into a cosine-eased displacement. Views built with non-interactive options get
 * no animation handle, so animate jumps straight to the end and runs the finish callback at once.
 */
package app.view;

import editing.PointerEvent;

import java.util.List;

import model.SnapSource;

import graphics.Animator;
import annotation.PlanCanvas;

import hittest.HitResult;

import plan.Bounds;
import plan.PlanEditor;
import plan.ViewOptions;
import annotation.ViewTransform;

/**
 * Base class of the plan views. Holds zoom and offset and runs the
 * reveal/hide animation.
 */
public abstract class PlanView implements Animator.Client {
    /**
     * Global switch shared by every view: when set, animate always takes the immediate path.
     */
    public static boolean animationsDisabled;
    /**
     * Length of the current run as a part of the full 250 ms run; animate sets it to the distance
     * still to cover.
     */
    private double duration;
    private long startTime;
    /**
     * Set by animate from the editor; tick calls it on every frame, so tick relies on animate
     * having run first.
     */
    private PlanCanvas.AnimationCallback callback;
    private Runnable onFinished;
    private double zoom = 1.0;
    private double offsetX = 0.0;
    private double offsetY = 0.0;
    /**
     * Taken from the editor on each animate; getAnimationOffset scales by it.
     */
    private double distance = 0.0;
    /**
     * Position where the current run started, and 0 or 1 once a run ends; isRevealed reads it.
     */
    private double progress = 0.0;
    /**
     * Elapsed part of the current run, from 0 to 1; the live position is progress + fraction *
     * direction * duration.
     */
    private double fraction = 0.0;
    /**
     * +1 while revealing, -1 while hiding and 0 when idle; isAnimating tests it.
     */
    private double direction = 0.0;
    private final Animator.Handle animation;

    /**
     * Only interactive views register with the Animator scheduler; the null handle makes animate
     * skip animation.
     */
    public PlanView(ViewOptions options) {
        animation = options.isInteractive() ? Animator.scheduler.register(this) : null;
    }

    /**
     * Elapsed time is measured against duration * 250 ms: duration 0.5 gives a 125 ms run, and
     * 62.5 ms after the start fraction is 0.5. Until the run completes, each tick renders a frame
     * and asks for another tick after 16, the same delay animate uses.
     */
    @Override
    public void tick() {
        // duration is a fraction of the full 250 ms animation
        double elapsed = fraction = (System.nanoTime() - startTime) / 1E06 / (duration * 250.0);
        double full = 1.0;
        boolean fallback = false;
        // On completion progress snaps to 1 after a reveal or 0 after a hide, and the final frame
        // is flagged true only for a hide. direction returns to 0 so isAnimating turns false
        // before onFinished runs.
        if (elapsed >= 1.0) {
            double currentDirection = direction;
            progress = !(currentDirection > 0.0) ? 0.0 : full;
            fraction = 0.0;
            callback.onFrame(currentDirection < 0.0 ? true : fallback);
            direction = 0.0;
            Runnable onFinished = this.onFinished;
            if (onFinished != null) {
                onFinished.run();
            }
        } else {
            callback.onFrame(false);
            animation.schedule(16);
        }
    }

    public abstract HitResult hitTest(int x, int y, HitResult.EventType type, PointerEvent event, SnapSource source);

    public abstract Bounds getBounds(boolean all);

    public final double getOffsetX() {
        return offsetX;
    }

    public final double getOffsetY() {
        return offsetY;
    }

    public abstract List getSnapPoints();

    public abstract SnapSource getSnapSource();

    /**
     * Cosine easing on the position p: the offset is -distance * (1 - cos(pi * p)) * 2, so p 0
     * gives 0, p 0.5 gives -2 * distance and p 1 gives -4 * distance.
     */
    public final double getAnimationOffset() {
        return -distance * (1.0 - Math.cos((progress + fraction * direction * duration) * 3.141592653589793)) * 2.0;
    }

    public abstract ViewTransform getTransform();

    public final double getZoom() {
        return zoom;
    }

    public abstract int getBackgroundColor();

    public final boolean isAnimating() {
        return direction != 0.0;
    }

    public final boolean isRevealed() {
        return progress > 0.0;
    }

    public abstract boolean acceptsSelection(boolean selectable);

    public abstract void draw(PlanCanvas canvas);

    /**
     * Starts from the live position, so a reversal mid-run continues smoothly. Example: halfway
     * through a full reveal (progress 0, fraction 0.5, duration 1) the position is 0.5; hiding
     * then sets progress 0.5, direction -1 and duration 0.5, a 125 ms run back to 0.
     */
    public void animate(boolean reveal, PlanEditor editor, Runnable onFinished) {
        if (!animationsDisabled && animation != null) {
            distance = editor.getAnimationDistance();
            double current = progress + fraction * direction * duration;
            progress = current;
            fraction = 0.0;
            direction = reveal ? 1.0 : -1.0;
            duration = reveal ? 1.0 - current : current;
            startTime = System.nanoTime();
            callback = editor.animationCallback;
            this.onFinished = onFinished;
            animation.schedule(16);
            return;
        }
        // Without animation, progress jumps to the target and onFinished runs at once.
        progress = reveal ? 1.0 : 0.0;
        fraction = 0.0;
        if (onFinished != null) {
            onFinished.run();
        }
    }

    public abstract boolean setSnapSource(SnapSource source);

    /**
     * Stored only; this class does not use the zoom or offset itself.
     */
    public final void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public final void setOffset(double x, double offsetY) {
        offsetX = x;
        this.offsetY = offsetY;
    }
}
