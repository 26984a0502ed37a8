/*
 * Computes a bounding box around a fixed group of walls. The box covers each wall's two endpoints
 * plus both points of every contour segment whose half index matches one of the walls' ids. The
 * ids are collected once in the constructor, and createEditor rebuilds the box into a single
 * reused instance on each call.
 */
package app.diagram;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import annotation.BoundingBox;
import app.collision.ConstraintBuilder;
import app.collision.EditorFactory;
import app.collision.Level;
import app.collision.Project;
import app.collision.Wall2;
import app.geometry.Contour;
import app.geometry.PathPoint;
import app.math.ClipperUtils;

public final class FloorAreaProvider implements EditorFactory {
    private final Set wallKeys;
    private final Collection walls;
    private final BoundingBox bounds;
    /**
     * Takes each contour point converted to doubles before that point is added to the box.
     */
    private final double[] scratch;

    public FloorAreaProvider(Collection walls) {
        this.wallKeys = new HashSet();
        this.bounds = new BoundingBox();
        this.scratch = new double[2];
        this.walls = walls;

        Iterator it = walls.iterator();
        while (it.hasNext()) {
            Wall2 wall = (Wall2) it.next();
            this.wallKeys.add(wall.getId());
        }
    }

    @Override
    public BoundingBox createEditor(Project project, Level level) {
        // The same box object is returned on every call, so it is cleared first. A caller still
        // holding it from an earlier call sees it change.
        this.bounds.reset();

        Iterator it = this.walls.iterator();
        while (it.hasNext()) {
            Wall2 wall = (Wall2) it.next();
            this.bounds.include(wall.start.posX, wall.start.posY);
            this.bounds.include(wall.end.posX, wall.end.posY);

            Iterator cIt = wall.getPlan().getOutline().iterator();
            while (cIt.hasNext()) {
                Contour contour = (Contour) cIt.next();
                // Starts from the last point so that the closing segment, from the last point back
                // to the first, is tested like the others.
                PathPoint.Point previous = (PathPoint.Point) contour.get(contour.size() - 1);

                PathPoint.Point current;
                for (Iterator pIt = contour.iterator(); pIt.hasNext(); previous = current) {
                    current = (PathPoint.Point) pIt.next();
                    if (this.wallKeys.contains(ConstraintBuilder.halfIndex(previous, current))) {
                        ClipperUtils.toDoubles(previous, this.scratch);
                        this.bounds.includeArray(this.scratch);
                        ClipperUtils.toDoubles(current, this.scratch);
                        this.bounds.includeArray(this.scratch);
                    }
                }
            }
        }

        return this.bounds;
    }
}
