/*
 * Builds four dimension lines for one level, on the top, bottom, left and right of its rooms,
 * marking where walls begin and end along each edge, and keeps them until a setting change clears
 * them. computeDimensionLines gathers the room bounds and projects the ends of each qualifying
 * wall onto a horizontal and a vertical axis through the corner of those bounds. It then sweeps
 * each axis to place the marks. The handlers for text size, ignore structure and walls-only write
 * to the shared Project, clear the cached lines of every level's ceilingLayer, and store the value
 * as a preference. An empty cache is the signal to recompute; collectPoints and addBoundsTo read
 * only what is cached.
 */
package app.collision;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.ViewTransform;
import app.action.Action;
import app.dimension.Dimension;
import app.math.MathUtil;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.SelectionModel;
import app.util.DoubleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Computes and caches auto-generated dimension lines for walls in a level.
 */
public final class WallDimensionLines extends NullRenderer implements Layer2, Configurable, SelectionModel.SelectionListener, Indexed {

    /**
     * Cache of Dimension objects built by computeDimensionLines; an empty list means not yet
     * computed, so a level that yields no lines is recomputed on every call.
     */
    private final List dimensionLines;
    /**
     * Union of room outlines (wall boxes for balconies), reset and rebuilt on each computation and
     * also used to place the lines just outside the rooms.
     */
    private final BoundingBox outlineArea;
    private final Level planController;
    /**
     * Union of the boxes returned by each room's createEditor; if it is still empty after the room
     * pass, there is nothing to dimension.
     */
    private final BoundingBox wallArea;

    WallDimensionLines(Level planController) {
        this.dimensionLines = new ArrayList(4);
        this.wallArea = new BoundingBox();
        this.outlineArea = new BoundingBox();
        this.planController = planController;
    }

    @Override
    public EditorTool newPainter(Layer2 selection, int editIndex) {
        return null;
    }

    /**
     * The value is an index into ParamKind.FONT_SIZE.values; the size itself, not the index, is
     * stored on the Project and under "defDimText". Lines are cleared on every level because the
     * size sets their offsets.
     */
    @Override
    public void selectOption(int value, PreferenceStore context) {
        ParamKind fontSizeParam = ParamKind.FONT_SIZE;
        int newFontSize = fontSizeParam.values[value];
        Project building = this.planController.building;
        // Only a real change clears the caches; selecting the same size again keeps them.
        if (building.dimensionTextSize != newFontSize) {
            Iterator levelsIter = building.getLevels().iterator();
            while (levelsIter.hasNext()) {
                ((Level) levelsIter.next()).ceilingLayer.clearDimensionLines();
            }
        }
        this.planController.building.dimensionTextSize = newFontSize;
        context.putInt("defDimText", newFontSize);
    }

    @Override
    public void setHorizontal(boolean shown, PreferenceStore store) {
    }

    @Override
    public boolean canSelect(Selectable other) {
        if (other == this) {
            return true;
        }
        return false;
    }

    @Override
    public int getSlotCount() {
        return -1;
    }

    @Override
    public boolean isIgnoreStructure() {
        return this.planController.building.ignoreStructure;
    }

    @Override
    public Layer2.Handle openSession(Project project, PreferenceStore pref, int index) {
        return null;
    }

    @Override
    public boolean isIgnoreDoors() {
        return this.planController.building.onlyWalls;
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    /**
     * Extends bb only by the cached lines; if computeDimensionLines has not run since the last
     * clear, bb is left unchanged.
     */
    public void addBoundsTo(BoundingBox bb) {
        Iterator iter = this.dimensionLines.iterator();
        while (iter.hasNext()) {
            ((Dimension) iter.next()).extendBounds(bb);
        }
    }

    /**
     * The value goes to the Project's onlyWalls flag, which computeDimensionLines passes on as
     * wallsOnly. Every level's cached lines are dropped so each one recomputes with it, and the
     * preference is stored as 1 or 0.
     */
    @Override
    public void setIgnoreDoors(boolean value, PreferenceStore prefs) {
        Project building = this.planController.building;
        building.onlyWalls = value;
        Iterator iter = building.getLevels().iterator();
        while (iter.hasNext()) {
            ((Level) iter.next()).ceilingLayer.clearDimensionLines();
        }
        prefs.putInt("defLevelDimOnlyWalls", value ? 1 : 0);
    }

    /**
     * Emptying the list is what makes the next computeDimensionLines call rebuild.
     */
    public void clearDimensionLines() {
        if (!this.dimensionLines.isEmpty()) {
            this.dimensionLines.clear();
        }
    }

    @Override
    public int getSelectedOption() {
        // Inverse of selectOption: finds the position of the current size in
        // ParamKind.FONT_SIZE.values.
        return MathUtil.indexOf(ParamKind.FONT_SIZE.values, this.planController.building.dimensionTextSize);
    }

    /**
     * Returns the cached list, building it first when it is empty. The returned list is the field
     * itself, so a later clear also empties it for callers.
     */
    public List computeDimensionLines() {
        // Check if we already have cached dimension lines
        if (!this.dimensionLines.isEmpty()) {
            return this.dimensionLines;
        }
        
        // Reset our working areas
        this.wallArea.reset();
        this.outlineArea.reset();
        
        // Process all rooms to find wall and outline bounds
        Iterator roomIter = this.planController.rooms.iterator();
        while (roomIter.hasNext()) {
            Room room = (Room) roomIter.next();
            // The box returned by createEditor is treated as the room's wall extent.
            BoundingBox wallBox = room.createEditor(this.planController.building, this.planController);
            this.wallArea.includeBox(wallBox);
            
            // Use full outline for non-balcony rooms, wall box for balconies
            BoundingBox outlineBox = (room.isBalcony()) ? wallBox : room.getOutlineArea();
            this.outlineArea.includeBox(outlineBox);
        }
        
        // If no areas, return empty list
        if (this.wallArea.isEmpty()) {
            // The empty list is returned and left empty, so the next call tries again.
            return this.dimensionLines;
        }
        
        // Choose which bounding box to use for dimensioning
        BoundingBox mainBounds = AppSettings.snapEnabled ? this.outlineArea : this.wallArea;
        WallIntersections horizontalBundle = new WallIntersections(
            mainBounds.getMinX(), mainBounds.getMinY(),
            mainBounds.getMinX() + mainBounds.getWidth(), mainBounds.getMinY()
        );
        WallIntersections verticalBundle = new WallIntersections(
            mainBounds.getMinX(), mainBounds.getMinY(),
            mainBounds.getMinX(), mainBounds.getMinY() + mainBounds.getHeight()
        );
        
        // Collect wall intersections for dimensioning
        if (!this.planController.building.ignoreStructure) {
            // Each wall that passes all three checks goes into both bundles, so its ends are
            // projected onto both axes.
            Iterator wallIter = this.planController.encodeCoordinates().iterator();
            while (wallIter.hasNext()) {
                Wall2 wall = (Wall2) wallIter.next();
                if (!wall.computeRanges() && !wall.isDegenerate() && !wall.isDimensioned()) {
                    horizontalBundle.addWall(wall, this.planController);
                    verticalBundle.addWall(wall, this.planController);
                }
            }
        } else if (AppSettings.snapEnabled) {
            // If ignoring structure but snap is enabled, add the wall area edges
            horizontalBundle.addSegment(
                this.wallArea.getMinX(), this.wallArea.getMinY(),
                this.wallArea.getMinX() + this.wallArea.getWidth(), this.wallArea.getMinY()
            );
            verticalBundle.addSegment(
                this.wallArea.getMinX(), this.wallArea.getMinY(),
                this.wallArea.getMinX(), this.wallArea.getMinY() + this.wallArea.getHeight()
            );
        }
        
        // Create dimension lines with offsets based on font size
        int fontSize = this.planController.building.dimensionTextSize;
        // Example: a size of 10 gives a textOffset of 9 and an axisOffset of 20.
        double textOffset = fontSize * 0.9;
        double axisOffset = fontSize * 2;
        
        // Horizontal dimensions (top and bottom)
        double topY = this.outlineArea.getMinY() - mainBounds.getMinY();
        // topY is the outline's top measured from the axis; with snapping on, the axis lies on the
        // outline, so topY is 0. The top line sits textOffset above the outline and the bottom
        // line textOffset below it. With size 10 and an outline height of 300, they fall at -9 and
        // 309. Sides 1 and -1 flip which walls count as in front.
        horizontalBundle.addDimensionLine(
            1, this.dimensionLines,
            0, -axisOffset, 0, topY - textOffset,
            fontSize, this.planController.building.onlyWalls
        );
        horizontalBundle.addDimensionLine(
            -1, this.dimensionLines,
            0, axisOffset, 0, topY + this.outlineArea.getHeight() + textOffset,
            fontSize, this.planController.building.onlyWalls
        );
        
        // Vertical dimensions (left and right)
        double leftX = this.outlineArea.getMinX() - mainBounds.getMinX();
        // Mirrors the horizontal pair using leftX: the left line sits textOffset left of the
        // outline and the right line textOffset past its width.
        verticalBundle.addDimensionLine(
            -1, this.dimensionLines,
            -axisOffset, 0, leftX - textOffset, 0,
            fontSize, this.planController.building.onlyWalls
        );
        verticalBundle.addDimensionLine(
            1, this.dimensionLines,
            axisOffset, 0, leftX + this.outlineArea.getWidth() + textOffset, 0,
            fontSize, this.planController.building.onlyWalls
        );
        
        return this.dimensionLines;
    }

    @Override
    public boolean isSelected(int index) {
        return false;
    }

    @Override
    public Project.LayoutMode getItem(int index) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getTitleId() {
        return 2131887134;
    }

    @Override
    public int getIndex() {
        // Returns the size itself, not its position in the option list as getSelectedOption does.
        return this.planController.building.dimensionTextSize;
    }

    @Override
    public void setIgnoreStructure(boolean value, PreferenceStore prefs) {
        Project building = this.planController.building;
        building.ignoreStructure = value;
        Iterator iter = building.getLevels().iterator();
        while (iter.hasNext()) {
            ((Level) iter.next()).ceilingLayer.clearDimensionLines();
        }
        prefs.putInt("defLevelDimIgnoreStructure", value ? 1 : 0);
    }

    @Override
    public String[] getOptionNames() {
        return ParamKind.FONT_SIZE.getLabels();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public Action getState() {
        return null;
    }

    @Override
    public Layer2.LockState getStatus(int index) {
        return null;
    }

    @Override
    public double getValue(int index) {
        return 0.0;
    }

    /**
     * Takes the argument as a size and stores it directly; it clears the caches as selectOption
     * does but writes no preference.
     */
    @Override
    public void setIndex(int index) {
        Project building = this.planController.building;
        if (building.dimensionTextSize != index) {
            Iterator iter = building.getLevels().iterator();
            while (iter.hasNext()) {
                ((Level) iter.next()).ceilingLayer.clearDimensionLines();
            }
        }
        this.planController.building.dimensionTextSize = index;
    }

    /**
     * Concatenates the points of each cached dimension into indices, with Double.MAX_VALUE between
     * consecutive dimensions as a separator and none before the first or after the last.
     */
    @Override
    public void collectPoints(Project project, Level controller, ViewTransform transform, DoubleList indices) {
        boolean isFirst = true;
        Iterator iter = this.dimensionLines.iterator();
        while (iter.hasNext()) {
            Dimension dim = (Dimension) iter.next();
            if (!isFirst) {
                indices.add(Double.MAX_VALUE);
            }
            isFirst = false;
            dim.collectPoints(project, controller, transform, indices);
        }
    }

    /**
     * Holds one axis, given by an origin and a delta vector, together with the projected ends of
     * walls on it. addWall and addSegment each add a linked pair of end points. addDimensionLine
     * builds a Dimension beside the axis and sweeps the sorted points to place its marks. Sorting
     * is lazy: adding points clears the sorted flag, and the next sweep sorts.
     */
    private static final class WallIntersections {

        private boolean sorted;
        /**
         * Two entries per wall, each linked to its partner through next; kept in insertion order
         * until a sweep sorts them.
         */
        List segments;
        private final double originX;
        private final double originY;
        private final double deltaX;
        private final double deltaY;
        private final double lengthSquared;
        /**
         * Orders by distance along the axis; at equal distance an opening end (isAhead) comes
         * first, so a wall starting where another ends is active before the old one is removed.
         */
        private static final Comparator angleComparator = new Comparator() {

            public int compareSegments(IntersectionSegment a, IntersectionSegment b) {
                if (a.distance < b.distance) {
                    return -1;
                }
                if (a.distance > b.distance) {
                    return 1;
                }
                if (a.isAhead()) {
                    if (b.isAhead()) {
                        return 0;
                    }
                    return -1;
                } else if (b.isAhead()) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(Object a, Object b) {
                return this.compareSegments((IntersectionSegment) a, (IntersectionSegment) b);
            }
        };

        WallIntersections(double x1, double y1, double x2, double y2) {
            this.segments = new ArrayList();
            this.originX = x1;
            this.originY = y1;
            this.deltaX = x2 - x1;
            this.deltaY = y2 - y1;
            this.lengthSquared = MathUtil.squaredLength(this.deltaX, this.deltaY);
        }

        /**
         * True when some active wall starts within 0.05 of d1 and ends within 0.05 of d2, meaning
         * a single wall spans the gap between two marks. Active entries are opening ends, so
         * distance is the start and next.distance is the end.
         */
        private boolean hasSegmentNear(Set activeSegments, double d1, double d2) {
            Iterator iter = activeSegments.iterator();
            IntersectionSegment seg;
            do {
                if (!iter.hasNext()) {
                    return false;
                }
                seg = (IntersectionSegment) iter.next();
            } while (Math.abs(seg.distance - d1) > 0.05 || Math.abs(seg.next.distance - d2) > 0.05);
            return true;
        }

        /**
         * Walks the end points in axis order while tracking the walls whose span covers the
         * current position. A point gets a mark when no active wall lies further toward the sign
         * side there and it is at least 0.05 past the last accepted point. Trace: walls 0–10 and
         * 10–20 at one offset sort as 0, 10 (start), 10 (end), 20, giving marks at 0, 10 and 20;
         * the second 10 is under 0.05 away and is skipped.
         */
        private void addDimensionsAlong(double sign, Dimension targetDimension,
                                        double offsetX, double offsetY, boolean hideZeroDims) {
            if (!this.sorted) {
                Collections.sort(this.segments, angleComparator);
                this.sorted = true;
            }
            Set activeSegments = new HashSet();
            IntersectionSegment last = null;  // previous accepted segment
            IntersectionSegment pending = null;  // segment whose mark is deferred
            for (int i = 0; i < this.segments.size(); i++) {
                IntersectionSegment seg = (IntersectionSegment) this.segments.get(i);
                // Multiplying by sign makes "in front" mean toward the line's own side for both
                // lines of a bundle.
                double segOffset = seg.offset * sign;
                boolean blocked = false;
                // Check whether an active segment lies in front of this one
                Iterator iter = activeSegments.iterator();
                while (iter.hasNext()) {
                    IntersectionSegment active = (IntersectionSegment) iter.next();
                    // offsetAt interpolates the active wall's offset at this point's distance; a
                    // lead of more than 1e-9 puts that wall in front and hides the point.
                    if (active.offsetAt(seg.distance) * sign - segOffset > 1.0E-9) {
                        blocked = true;
                    } else {
                        blocked = false;
                    }
                    if (blocked) {
                        break;
                    }
                }
                // A point nearer than 0.05 to the last accepted one gets no mark, but it still
                // updates the active set below.
                if (!blocked && (last == null || seg.distance - last.distance >= 0.05)) {
                    // With hideZeroDims, a point that no single active wall joins to the last mark
                    // is held as pending instead of marked.
                    if (hideZeroDims && last != null && !this.hasSegmentNear(activeSegments, last.distance, seg.distance)) {
                        pending = seg;  // no active segment spans the gap from the last mark
                    } else {
                        // A deferred point is added, disabled, just before the next enabled mark
                        // so that marks stay in axis order.
                        if (pending != null) {
                            targetDimension.addSegmentAt(pending.x + offsetX, pending.y + offsetY).setEnabled(false);  // add deferred mark
                        }
                        targetDimension.addSegmentAt(seg.x + offsetX, seg.y + offsetY);
                        pending = null;
                    }
                    last = seg;
                }
                // Opening ends enter the set; a closing end removes its partner, which is the
                // entry that was added.
                if (seg.isAhead()) {
                    activeSegments.add(seg);
                } else {
                    activeSegments.remove(seg.next);
                }
            }
            // A point still deferred when the sweep ends is added disabled.
            if (pending != null) {
                targetDimension.addSegmentAt(pending.x + offsetX, pending.y + offsetY).setEnabled(false);
            }
        }

        /**
         * t is the dot product over the squared length, and the foot is origin plus t times delta.
         * offset is the cross product, signed by side and scaled by the axis length. Example:
         * origin (0,0), delta (10,0) and point (4,3) give t 0.4, foot (4,0), distance 4 and offset
         * -30. A zero-length axis makes t 0/0, which is NaN.
         */
        private IntersectionSegment projectOntoLine(double x, double y, boolean visible) {
            double segDx = this.originX;
            double dx = this.deltaX;
            double segDy = this.originY;
            double dy = this.deltaY;
            double dot = (x - segDx) * dx + (y - segDy) * dy;
            double t = dot / this.lengthSquared;
            double projX = t * dx;
            double projY = t * dy;
            double offset = (segDy - y) * dx - (segDx - x) * dy;
            return new IntersectionSegment(segDx, segDy, projX, projY, offset, visible);
        }

        private IntersectionSegment projectPointOnLine(WallJoint vertex) {
            return this.projectOntoLine(vertex.posX, vertex.posY, true);
        }

        /**
         * Works like addWall but on raw coordinates; pairs with a non-finite distance or two equal
         * distances are dropped, since linkTo divides by their difference.
         */
        void addSegment(double x1, double y1, double x2, double y2) {
            IntersectionSegment smallerInt = this.projectOntoLine(x1, y1, true);
            if (!MathUtil.isFinite(smallerInt.distance)) {
                return;
            }
            IntersectionSegment biggerInt = this.projectOntoLine(x2, y2, true);
            if (!MathUtil.isFinite(biggerInt.distance)) {
                return;
            }
            if (!MathUtil.isFinite(smallerInt.distance) || !MathUtil.isFinite(biggerInt.distance) || MathUtil.isZero(smallerInt.distance - biggerInt.distance)) {
                return;
            }
            smallerInt.linkTo(biggerInt);
            biggerInt.linkTo(smallerInt);
            this.segments.add(smallerInt);
            this.segments.add(biggerInt);
            this.sorted = false;
        }

        /**
         * A wall perpendicular to the axis projects both ends to one distance and is dropped,
         * which also keeps linkTo from dividing by zero.
         */
        void addWall(Wall2 wall, Level level) {
            IntersectionSegment start = this.projectPointOnLine(wall.start);
            if (!MathUtil.isFinite(start.distance)) {
                return;
            }
            IntersectionSegment smallerInt = start;
            IntersectionSegment end = this.projectPointOnLine(wall.end);
            if (!MathUtil.isFinite(end.distance)) {
                return;
            }
            IntersectionSegment biggerInt = end;
            if (MathUtil.isZero(smallerInt.distance - biggerInt.distance)) {
                return;
            }
            smallerInt.linkTo(biggerInt);
            biggerInt.linkTo(smallerInt);
            this.segments.add(smallerInt);
            this.segments.add(biggerInt);
            this.sorted = false;
        }

        /**
         * The Dimension spans the axis shifted by (lineOffX, lineOffY), and marks are placed at
         * the projected points with the same shift; dimOffX, dimOffY and fontSize are passed to
         * the Dimension.
         */
        void addDimensionLine(double side, List output, double dimOffX, double dimOffY,
                              double lineOffX, double lineOffY, int fontSize, boolean wallsOnly) {
            Dimension dim = new Dimension(
                this.originX + lineOffX,
                this.originY + lineOffY,
                this.originX + this.deltaX + lineOffX,
                this.originY + this.deltaY + lineOffY,
                dimOffX, dimOffY, fontSize
            );
            this.addDimensionsAlong(side, dim, lineOffX, lineOffY, wallsOnly);
            output.add(dim);
        }

        /**
         * One projected wall end: its distance along the axis, its signed offset from the axis,
         * its foot point x/y, and its partner end.
         */
        private static final class IntersectionSegment {

            IntersectionSegment next;
            final double distance;
            private double slope;
            final double offset;
            final double x;
            final double y;
            final boolean visible;

            public IntersectionSegment(double startX, double startY, double deltaX, double deltaY,
                                       double offset, boolean visible) {
                // computeLength returns the nonzero component unchanged when the other is zero, so
                // on the horizontal and vertical axes built here the distance keeps its sign;
                // otherwise it is an unsigned length.
                this.distance = this.computeLength(deltaX, deltaY);
                this.offset = offset;
                this.x = startX + deltaX;
                this.y = startY + deltaY;
                this.visible = visible;
            }

            private double computeLength(double u, double w) {
                if (MathUtil.isZero(u)) {
                    return w;
                }
                if (MathUtil.isZero(w)) {
                    return u;
                }
                return Math.sqrt(u * u + w * w);
            }

            /**
             * Linear interpolation of the wall's offset at distance d, using the slope set by
             * linkTo. Example: ends at distance 0 with offset 10 and distance 10 with offset 30
             * give a slope of 2 and offsetAt(5) = 20.
             */
            double offsetAt(double d) {
                return (d - this.distance) * this.slope + this.offset;
            }

            /**
             * True for the end nearer the axis origin, which opens the wall during the sweep; it
             * needs linkTo to have run first.
             */
            boolean isAhead() {
                return this.distance < this.next.distance;
            }

            /**
             * Called on both ends so each one knows its partner; slope is the change in offset per
             * unit of distance, undefined for equal distances, which the callers exclude.
             */
            void linkTo(IntersectionSegment other) {
                this.next = other;
                this.slope = (other.offset - this.offset) / (other.distance - this.distance);
            }
        }
    }
}
