/*
 * Defines the common base for editable diagram elements and the ChangeLog that defers their side
 * effects. Subclasses report points, hit tests and solved positions. attach registers deferred
 * work in a ChangeLog, and applyChanges later replays that work against a level, grouped by kind.
 * The static point helpers all write into one two-slot array, so a returned array is valid only
 * until the next point call, and callers must copy any values they keep.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import annotation.BoundingBox;
import app.collision.Connector;
import app.collision.EditorFactory;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.dimension.Track;
import app.collision.Selectable;
import app.layer.Overlappable;
import app.tools.PreferenceStore;

public abstract class Element {
    /**
     * The one buffer that point reuses; it holds whichever coordinates were written last.
     */
    private static final double[] scratchPoint = new double[2];

    /**
     * Both methods return the shared point buffer. To hold a primary and a secondary point at
     * once, the caller must copy the first before asking for the second.
     */
    protected static final PointFactory pointFactory = new PointFactory() {
        @Override
        public double[] primaryPoint(double x, double y) {
            return point(x, y);
        }

        @Override
        public double[] secondaryPoint(double x, double y) {
            return point(x, y);
        }
    };

    /**
     * Starts as true; setEnabled changes it and returns this so calls can be chained.
     */
    protected boolean enabled = true;

    /**
     * Computes edge samples for each connector and stops at the first one with either end
     * identical to the target. An empty collection gives false. The collection is raw, so an
     * element that is not a Connector throws ClassCastException.
     */
    protected static boolean hasConnection(Collection connectors, Overlappable target, Project project, Level level) {
        for (Iterator iterator = connectors.iterator(); iterator.hasNext(); ) {
            Connector.EdgeSamples edges = ((Connector) iterator.next()).computeSamples(project, level);
            if (edges.getFirst() == target || edges.getSecond() == target) {
                return true;
            }
        }

        return false;
    }

    // Returns a shared buffer that is overwritten on every call.
    protected static double[] point(double x, double y) {
        double[] ref = scratchPoint;
        ref[0] = x;
        ref[1] = y;
        return ref;
    }

    public abstract void update(Level level);

    public abstract boolean isHitBy(Overlappable shape, Project project, Level level);

    public abstract double[] getPoints();

    /**
     * Moves the point along (dx, dy) scaled by weight. For example, (10, 20) with delta (2, -4)
     * and weight 0.5 gives (11, 18). The result lives in the shared buffer.
     */
    public double[] offsetPoint(double x, double y, double dx, double dy, double weight) {
        return point(x + dx * weight, y + weight * dy);
    }

    /**
     * Zero unless a subclass overrides it.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * Registers deferred work in the log and returns an element. emptyElement returns null here,
     * and RenderFrame returns itself.
     */
    public abstract Element attach(Project project, ChangeLog log, PreferenceStore preferenceStore);

    public abstract Point resolvePosition(double paddingX, double paddingY, BoundingBox shape);

    public abstract void setState(int stateX, boolean stateY);

    public void drawOverlay(Dimension dimension, Track track0, Track track1, BoundsBox boundsBox) {
    }

    public void setHighlighted(boolean enabled) {
    }

    public Element setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public interface PointFactory {
        double[] primaryPoint(double x, double y);

        double[] secondaryPoint(double x, double y);
    }

    /**
     * The corners start at the start points of the two tracks. The has flags stay false until
     * setStart or setEnd overwrites a corner.
     */
    public static final class BoundsBox {
        public boolean hasStart;
        public boolean hasEnd;
        public double startX;
        public double startY;
        public double endX;
        public double endY;

        public BoundsBox(Track track0, Track track1) {
            this.startX = track0.startX;
            this.startY = track0.startY;
            this.endX = track1.startX;
            this.endY = track1.startY;
        }

        /**
         * Returns this so setEnd can follow in the same expression; setEnd itself returns nothing.
         */
        BoundsBox setStart(double x, double y) {
            this.hasStart = true;
            this.startX = x;
            this.startY = y;
            return this;
        }

        void setEnd(double x, double y) {
            this.hasEnd = true;
            this.endX = x;
            this.endY = y;
        }
    }

    /**
     * Collects a room's outline area into a bounding box that ChangeLog reads during its DOORS
     * pass.
     */
    public static class BoundsTracker {
        final BoundingBox bounds = new BoundingBox();
        private final Room owner;

        public BoundsTracker(Room room) {
            this.owner = room;
        }

        /**
         * Grows the box without clearing it, so it keeps covering every outline included since the
         * last reset.
         */
        private void syncBounds() {
            this.bounds.includeBox(this.owner.getOutlineArea());
        }

        /**
         * Clears first so that only the present outline remains. If the room then moves and
         * syncBounds runs, the box spans both the old and the new outline.
         */
        void resetBounds() {
            this.bounds.reset();
            this.bounds.includeBox(this.owner.getOutlineArea());
        }
    }

    /**
     * Queues work by kind. changeKinds records which kinds are present and changesByKind holds
     * their entries. DOORS and the two dimension kinds use lists, which keep duplicates in
     * insertion order. EDGE, WALL and WALL_AREA use sets, which drop duplicates.
     */
    public static class ChangeLog {
        private final Set changeKinds = new HashSet();
        private final Map changesByKind = new HashMap();

        /**
         * Kinds run in HashSet iteration order, not in enum or insertion order. Nothing is cleared
         * afterwards, so calling this again repeats every queued entry.
         */
        public void applyChanges(Project project, Level level) {
            for (Iterator iterator = this.changeKinds.iterator(); iterator.hasNext(); ) {
                ChangeKind kind = (ChangeKind) iterator.next();
                Iterator iter;
                switch (kind) {
                    case DOORS:
                        for (iter = ((List) this.changesByKind.get(kind)).iterator(); iter.hasNext(); ) {
                            BoundsTracker tracker = (BoundsTracker) iter.next();
                            // The bounds are widened before the connectors read them, so the
                            // connectors see the room's old and current outline together.
                            tracker.syncBounds();
                            // Every connector on the level receives each tracker's bounds, not
                            // only connectors touching that room.
                            for (Iterator iterator2 = level.edges.items().iterator(); iterator2.hasNext(); ) {
                                ((Connector) iterator2.next()).updateBounds(tracker.bounds, project, level);
                            }
                        }
                        break;
                    case DIMS:
                        for (iter = ((List) this.changesByKind.get(kind)).iterator(); iter.hasNext(); ) {
                            DimensionEntry entry = (DimensionEntry) iter.next();
                            level.notifyAfterChange(entry.source, entry.measure);
                        }
                        break;
                    case DIMS_MULTI:
                        for (iter = ((List) this.changesByKind.get(kind)).iterator(); iter.hasNext(); ) {
                            MultiDimensionEntry entry1 = (MultiDimensionEntry) iter.next();
                            level.notifyAfterChange(entry1.source, entry1.targets);
                        }
                        break;
                    case EDGE:
                        for (iter = ((Set) this.changesByKind.get(kind)).iterator(); iter.hasNext(); ) {
                            ((Shape) iter.next()).reset();
                        }
                        break;
                    case WALL:
                        for (iter = ((Set) this.changesByKind.get(kind)).iterator(); iter.hasNext(); ) {
                            ((Wall) iter.next()).updateGeometry();
                        }
                        break;
                    case WALL_AREA:
                        for (iter = ((Set) this.changesByKind.get(kind)).iterator(); iter.hasNext(); ) {
                            ((ElementBatch) iter.next()).refresh();
                        }
                        break;
                    default:
                        // Reached only by an enum constant that has no case above.
                        throw new IllegalStateException();
                }
            }
        }

        /**
         * Marks the kind as present and creates its list on first use. The targets collection is
         * stored by reference.
         */
        public void addMultiDimension(EditorFactory owner, Collection targets) {
            this.changeKinds.add(ChangeKind.DIMS_MULTI);
            List list = (List) this.changesByKind.get(ChangeKind.DIMS_MULTI);
            if (list == null) {
                this.changesByKind.put(ChangeKind.DIMS_MULTI, list = new ArrayList());
            }

            list.add(new MultiDimensionEntry(owner, targets));
        }

        public void addDimension(EditorFactory owner, Sentinel measure) {
            this.changeKinds.add(ChangeKind.DIMS);
            List list = (List) this.changesByKind.get(ChangeKind.DIMS);
            if (list == null) {
                this.changesByKind.put(ChangeKind.DIMS, list = new ArrayList());
            }

            list.add(new DimensionEntry(owner, measure));
        }

        void addDoors(BoundsTracker tracker) {
            this.changeKinds.add(ChangeKind.DOORS);
            List list = (List) this.changesByKind.get(ChangeKind.DOORS);
            if (list == null) {
                this.changesByKind.put(ChangeKind.DOORS, list = new ArrayList());
            }

            list.add(tracker);
        }

        /**
         * Stored in a set, so an edge added twice is reset once per apply.
         */
        void addEdge(Shape edge) {
            this.changeKinds.add(ChangeKind.EDGE);
            Set set = (Set) this.changesByKind.get(ChangeKind.EDGE);
            if (set == null) {
                this.changesByKind.put(ChangeKind.EDGE, set = new HashSet());
            }

            set.add(edge);
        }

        void addWall(Wall wall) {
            this.changeKinds.add(ChangeKind.WALL);
            Set set = (Set) this.changesByKind.get(ChangeKind.WALL);
            if (set == null) {
                this.changesByKind.put(ChangeKind.WALL, set = new HashSet());
            }

            set.add(wall);
        }

        void addWallArea(ElementBatch area) {
            this.changeKinds.add(ChangeKind.WALL_AREA);
            Set set = (Set) this.changesByKind.get(ChangeKind.WALL_AREA);
            if (set == null) {
                this.changesByKind.put(ChangeKind.WALL_AREA, set = new HashSet());
            }

            set.add(area);
        }

        /**
         * Pairs a position source with the single measure passed to notifyAfterChange.
         */
        private static class DimensionEntry {
            private final EditorFactory source;
            private final Sentinel measure;

            public DimensionEntry(EditorFactory source, Sentinel measure) {
                this.measure = measure;
                this.source = source;
            }
        }

        private enum ChangeKind {
            DOORS, DIMS, DIMS_MULTI, EDGE, WALL, WALL_AREA;

            private ChangeKind() {
            }
        }

        /**
         * Pairs a position source with the collection of targets that are notified in one call.
         */
        private static class MultiDimensionEntry {
            private final EditorFactory source;
            private final Collection targets;

            public MultiDimensionEntry(EditorFactory source, Collection targets) {
                this.targets = targets;
                this.source = source;
            }
        }
    }
}
