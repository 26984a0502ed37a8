package app.shadow;

import annotation.BoundingBox;

import app.collision.Level;
import app.collision.Point;
import app.collision.Project;

/**
 * How a dragged piece of furniture follows the pointer: straight (ForwardLayer) or snapping to
 * walls, pillars and other pieces (ShadowLayer).
 */
public interface Layer {
    /** Forgets what was gathered for the level. */
    void reset(Level level);

    /** Gathers what the piece can snap to, before a drag. */
    void prepare(Project project, Level level);

    /**
     * Moves the piece for the pointer at (w, z), starting from (w1, z1), within the visible area.
     *
     * @return the snap point shown to the user, or null
     */
    Point apply(double w, double z, double w1, double z1, Level level, Project project, BoundingBox visible);
}
