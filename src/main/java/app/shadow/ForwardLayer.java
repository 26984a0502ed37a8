/*
 * Moves a furniture item straight to the first two coordinates given to apply, with no snapping;
 * reset and prepare do nothing, and apply always returns null rather than a solved point.
 */
package app.shadow;

import annotation.BoundingBox;

import app.collision.Level;
import app.collision.Point;
import app.collision.Project;

import app.furniture.Furniture;

public class ForwardLayer implements Layer {

    private Furniture body;

    public ForwardLayer(Furniture furniture) {
        this.body = furniture;
    }

    @Override
    public void reset(Level level) {
    }

    @Override
    public void prepare(Project ratio, Level level) {
    }

    @Override
    public Point apply(
        double w,
        double z,
        double w1,
        double z1,
        Level level,
        Project ratio,
        BoundingBox flipX
    ) {
        body.setPosition(w, z);
        return null;
    }
}
