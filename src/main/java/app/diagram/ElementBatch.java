/*
 * Groups connectors taken from shapes, a room's edges, a joint's two ends, a single shape or a
 * single connector, and resets every wall those connectors touch. Each constructor fills items and
 * then builds seen: the walls sampled by each connector on the project's current level. refresh
 * samples again before resetting, while release resets the walls from the last sampling. Because
 * seen is a set, a wall reached by several connectors is reset once per call.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.collision.Connector;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall2;
import app.collision.WallJoint;

public final class ElementBatch {
    private final Set seen = new HashSet();
    private final Project editor;
    private final List items;

    private ElementBatch(Project editor, int capacity) {
        this.editor = editor;
        this.items = new ArrayList(capacity);
    }

    public ElementBatch(Project editor, Collection shapes) {
        // Capacity is the sum of the shapes' child counts, used only to size the list.
        this(editor, countSegments(shapes));
        Iterator iterator = shapes.iterator();

        while (iterator.hasNext()) {
            Shape shape = (Shape) iterator.next();
            this.items.addAll(shape.getChildren().items());
        }

        this.rebuildSet();
    }

    public ElementBatch(Project editor, Room room) {
        this(editor, countSegments(room.edges));
        Iterator iterator = room.edges.iterator();

        while (iterator.hasNext()) {
            Wall2 edge = (Wall2) iterator.next();
            this.items.addAll(edge.getChildren().items());
        }

        this.rebuildSet();
    }

    ElementBatch(Project editor, WallJoint joint) {
        this(editor, joint.start.getChildren().size() + joint.end.getChildren().size());
        this.items.addAll(joint.start.getChildren().items());
        this.items.addAll(joint.end.getChildren().items());
        this.rebuildSet();
    }

    ElementBatch(Project editor, Connector connector) {
        this(editor, 1);
        this.items.add(connector);
        this.rebuildSet();
    }

    ElementBatch(Project editor, Shape shape) {
        this(editor, shape.getChildren().size());
        this.items.addAll(shape.getChildren().items());
        this.rebuildSet();
    }

    private void updateAll() {
        Iterator iterator = this.seen.iterator();

        while (iterator.hasNext()) {
            Shape shape = (Shape) iterator.next();
            shape.reset();
        }

    }

    private static int countSegments(Collection shapes) {
        int count = 0;

        Shape shape;
        // The count grows in the update clause after the body assigns shape; an empty collection
        // gives 0.
        for (Iterator iterator = shapes.iterator(); iterator.hasNext(); count += shape.getChildren().size()) {
            shape = (Shape) iterator.next();
        }

        return count;
    }

    private void rebuildSet() {
        // Clearing first drops walls that no connector touches any more.
        this.seen.clear();
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            // Every item must be a Connector, or the cast fails.
            Connector connector = (Connector) iterator.next();
            this.seen.addAll(connector.computeSamples(this.editor, this.editor.getCurrentLevel()).getWalls());
        }

    }

    public void refresh() {
        this.rebuildSet();
        this.updateAll();
    }

    public void release() {
        // No new sampling, so walls touched only since the last rebuild are not reset.
        this.updateAll();
    }
}
