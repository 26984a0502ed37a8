/*
 * Represents a polygon item whose outline comes from its stored point list, read as consecutive
 * pairs. Copies go through the private constructor, which shifts the copied position and then
 * recomputes with reset and refresh. The saved properties are tagged with the name polygonshape.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.XmlNode;
import app.diagram.RayTracer;
import java.util.Map;

public class PolygonBody extends PolygonItem {

    private PolygonBody(int id, PositionedItem parent, PolygonBody source, double dx, double dy) {
      super(id, source, parent);
      // The position is shifted before reset and refresh, so the recomputed state reflects the new
      // place.
      this.position.x += dx;
      this.position.y += dy;
      this.reset();
      this.refresh();
   }

    public PolygonBody(PositionedItem parent, Map properties, Bounds bounds) {
        super(XmlNode.parseId(properties, bounds), parent, 1, properties);
    }

    @Override
    public double computeBottom() {
        return 249.0;
    }

    @Override
    public double computeTop() {
        return 250.0;
    }
    
    public boolean isSensor() {
        return false;
    }

    public boolean isDynamic() {
        return false;
    }

    @Override
    public double getMinHeight() {
        return 0.0;
    }

   @Override
   protected Furniture copy(PositionedItem parent, double dx, double dy, Bounds bounds) {
   return new PolygonBody(bounds.nextId(), parent, this, dx, dy);
}

    @Override
    protected void layoutContent(Painter painter) {
        // Points are read in pairs (0,1), (2,3) and so on, each pair passed to placeAtCorner. With
        // six entries, last is 5 and the loop visits 2 and 4. An unpaired fifth entry is skipped,
        // because index must stay below last. At least two entries are needed for the first pair.
        int last = this.points.size() - 1;
        this.addPoint(this.placeAtCorner(this.labelPoint, this.points.get(0), this.points.get(1)));

        for (int index = 2; index < last; index += 2) {
            this.addPendingPoint(this.placeAtCorner(this.labelPoint, this.points.get(index), this.points.get(index + 1)));
        }

        this.commitShapes();
    }

    public void updateShape() {
        this.reversePoints();
        this.refresh();
    }

    @Override
    public void saveProperties(Map properties) {
        super.saveProperties(properties);
        // The name is put after the superclass call, so it replaces any name entry the superclass
        // wrote.
        properties.put("name", "polygonshape");
    }

    @Override
    public RayTracer createPlanBehavior(Project project, Level level, PointHandle handle) {
        return new RayTracer();
    }

    @Override
    protected boolean usesCustomBounds() {
        return true;
    }
}
