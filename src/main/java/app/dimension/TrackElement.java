/*
 * Layer entry for one track's label. newPainter fetches and keeps the TrackHandles tool for the
 * track and dimension, which later feeds getState and getValue, while an optional ChildProvider
 * supplies primitives and a style. Its bounds are the track's computed label corners.
 */
package app.dimension;

import app.action.Action;
import app.collision.Layer2;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Project;
import annotation.ViewTransform;
import app.layer.TrackHandles;
import app.math.MathUtil;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.WallAlignTool;
import app.util.DoubleList;

/**
 * Layer entry for the label of a {@link Track}.
 */
public class TrackElement extends NullRenderer implements Layer2 {
    private WallAlignTool lock;
    public final Dimension model;
    public final Track track;
    public final double fallback;

    // ~ Type Declarations ------------------------------------------------------------------------

    public interface ChildProvider {
        public Dimension[] getChildren(Project d, Level l);

        public Action getStyle();
    }

    // ~ Instance Fields --------------------------------------------------------------------------

    private ChildProvider handler;

    // ~ Construction -----------------------------------------------------------------------------

    public TrackElement(Track track, double fallback, Dimension model) {
        this.track = track;
        this.fallback = fallback;
        this.model = model;
    }

    // ~ Public Methods ---------------------------------------------------------------------------

    @Override
    public EditorTool newPainter(Layer2 layer, int id) {
        // Stored in lock; until this runs, getValue returns fallback and getState relies on the
        // handler alone.
        lock = TrackHandles.handleFor(track, model);

        return lock;
    }

    @Override
    public int getSlotCount() {
        return -1;
    }

    @Override
    public Layer2.Handle openSession(Project d, PreferenceStore p, int value) {
        return null;
    }

    public void setHandler(ChildProvider h) {
        handler = h;
    }

    @Override
    public boolean isSelected(int state) {
        return false;
    }

    @Override
    public Project.LayoutMode getItem(int source) {
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Dimension[] getPrimitives(Project d, Level l) {
        // Null when no ChildProvider is set.
        return handler == null ? null : handler.getChildren(d, l);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Action getState() {
        // A set handler takes precedence; otherwise the stored tool's midpoint handle is used, or
        // null before newPainter has run.
        return handler != null ? handler.getStyle()
                : (lock == null ? null : lock.createMidpointHandle());
    }

    @Override
    public Layer2.LockState getStatus(int mode) {
        // OK whenever a handle exists; otherwise LOCKED when isLocked holds for this track and
        // dimension, else LOCKED_OTHER.
        if (TrackHandles.handleFor(track, model) != null) {
            return Layer2.LockState.OK;
        } else {
            return TrackHandles.isLocked(track, model) ? Layer2.LockState.LOCKED : Layer2.LockState.LOCKED_OTHER;
        }
    }

    @Override
    public double getValue(int mode) {
        if (lock != null) {
            double current = lock.getLength();

            // A NaN or infinite length from the tool falls back to the fixed value given at
            // construction.
            if (MathUtil.isFinite(current)) {
                return current;
            }
        }

        return fallback;
    }

    @Override
    public void collectPoints(Project d, Level r, ViewTransform t, DoubleList bounds) {
        // Adds eight values, x then y for each corner, as last computed by the track; corners that
        // were never computed are still zeros.
        double[] corners = track.corners;

        for (double corner : corners) {
            bounds.add(corner);
        }
    }
}
