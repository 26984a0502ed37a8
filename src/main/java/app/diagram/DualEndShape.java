/*
 * Moves a pair of linked endpoint elements so the span between them takes a requested length, then
 * has a subclass redraw. The constructor disables and attaches each non-null side and freezes the
 * segment's midpoint, endpoints and unit direction. update later proposes positions for one or
 * both sides from those frozen values, with the mode choosing which end stays put, and placeHandle
 * re-places the opposite side from wherever the first side actually landed. Subclasses supply
 * getLength, drawShape and beforeUpdate, and may reshape each proposed point in computePoint;
 * release hands each side the level.
 */
package app.diagram;

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import app.collision.Layer2;
import app.collision.Level;
import app.collision.Project;
import app.math.MathUtil;
import app.tools.PreferenceStore;

public abstract class DualEndShape implements Layer2.Handle {
    private final Element.ChangeLog owner;
    /**
     * Shared output buffer for computePoint; each result is consumed by resolvePosition right
     * away, before the next computePoint call overwrites it.
     */
    private final double[] scratch = new double[2];
    private final Element startSide;
    private final Element endSide;
    /**
     * 0 keeps the midpoint fixed, 1 keeps the end point fixed and 2 keeps the start point fixed;
     * with both sides present, any other value moves neither side but still applies changes and
     * redraws.
     */
    private final int endMode;
    /**
     * Unit vector from start to end, computed once from the constructor arguments and never
     * updated during later drags.
     */
    private final double dirX;
    private final double dirY;
    private final double midX, midY;
    private final double startX, startY;
    private final double endX, endY;

    public DualEndShape(Element.ChangeLog layer1, Project level, Element startSide,
            Element endSide, double startX, double startY, double endX, double endY, int endMode,
            PreferenceStore preferences) {
        this.owner = layer1;
        this.startSide = startSide;
        this.endSide = (Element) endSide;
        if (startSide != null) {
            startSide.setEnabled(false);
        }
        if (endSide != null) {
            endSide.setEnabled(false);
        }
        this.endMode = endMode;
        // Attach comes before setState because, for the Element kinds in this package, setState
        // writes into the solver that attach creates.
        if (startSide != null) {
            startSide.attach(level, layer1, preferences);
            startSide.setState(10, false);
        }
        if (endSide != null) {
            endSide.attach(level, layer1, preferences);
            endSide.setState(10, false);
        }

        // Example: start (0,0) and end (10,0) give midpoint (5,0), length 10 and direction (1,0).
        this.midX = (startX + endX) / 2.0D;
        this.midY = (startY + endY) / 2.0D;
        double length = MathUtil.distance(startX, startY, endX, endY);
        this.dirX = (endX - startX) / length;
        this.dirY = (endY - startY) / length;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * Re-places the side opposite the source at distance along the frozen direction from where the
     * source now is, going backwards when the source is the end side. The second side therefore
     * follows the first side's solved position. It is skipped when getLength already equals
     * distance, and it is only reached when both sides are non-null.
     */
    private void placeHandle(boolean useEnd, double distance) {
        if (MathUtil.isZero(this.getLength() - distance)) {
            return;
        }

        Element source = useEnd ? this.endSide : this.startSide;
        double[] origin = source.getPoints();
        double x = origin[0] + (useEnd ? -1 : 1) * this.dirX * distance;
        double y = origin[1] + (useEnd ? -1 : 1) * this.dirY * distance;
        this.computePoint(useEnd, distance, x, y, this.scratch);
        Element target = useEnd ? this.startSide : this.endSide;
        target.resolvePosition(this.scratch[0], this.scratch[1], (BoundingBox) null);
    }

    @Override
    public final void update(double distance, Project wall, Level level) {
        this.beforeUpdate();
        Element start = this.startSide;
        Element end = this.endSide;
        if (start != null && end != null) {
            int mode = this.endMode;
            // Example with start (0,0), end (10,0) and distance 4: mode 0 proposes start (3,0) and
            // end (7,0) around the fixed midpoint, mode 1 proposes start (6,0) against the fixed
            // end, and mode 2 proposes end (4,0) from the fixed start.
            if (mode == 0) {
                this.computePoint(true,
                        (this.getLength() + distance) / 2.0D,
                        this.midX - this.dirX * distance / 2.0D,
                        this.midY - this.dirY * distance / 2.0D,
                        this.scratch);
                start.resolvePosition(this.scratch[0], this.scratch[1],
                        (BoundingBox) null);
                this.computePoint(false, distance,
                        this.midX + this.dirX * distance / 2.0D,
                        this.midY + this.dirY * distance / 2.0D,
                        this.scratch);
                end.resolvePosition(this.scratch[0], this.scratch[1],
                        (BoundingBox) null);
                // Each side may have been moved elsewhere by its own solver, so each is re-placed
                // relative to the other: the end from the start first, then the start from the
                // end.
                this.placeHandle(false, distance);
                this.placeHandle(true, distance);
            } else if (mode == 1) {
                this.computePoint(true, distance, this.endX - this.dirX * distance, this.endY - this.dirY * distance, this.scratch);
                start.resolvePosition(this.scratch[0], this.scratch[1], (BoundingBox) null);
                this.placeHandle(false, distance);
            } else if (mode == 2) {
                this.computePoint(false, distance, this.startX + this.dirX * distance, this.startY + this.dirY * distance, this.scratch);
                end.resolvePosition(this.scratch[0], this.scratch[1],
                        (BoundingBox) null);
                this.placeHandle(true, distance);
            }
        } else if (start != null) {
            this.computePoint(true, distance, this.endX - this.dirX * distance, this.endY - this.dirY * distance, this.scratch);
            start.resolvePosition(this.scratch[0], this.scratch[1], (BoundingBox) null);
        } else if (this.endSide != null) {
            this.computePoint(false, distance, this.startX + this.dirX * distance, this.startY + this.dirY * distance, this.scratch);
            this.endSide.resolvePosition(this.scratch[0], this.scratch[1],
                    (BoundingBox) null);
        }

        // Changes are applied before drawing, so drawShape sees the sides in their moved
        // positions.
        this.owner.applyChanges(wall, level);
        this.drawShape(level);
    }

    @Override
    public void release(Level level) {
        if (this.startSide != null) {
            this.startSide.update(level);
        }

        if (this.endSide != null) {
            this.endSide.update(level);
        }

    }

    protected abstract double getLength();

    protected abstract void drawShape(Level level);

    /**
     * By default the proposed point is kept unchanged; an override can adjust it, knowing whether
     * it is for the start side and what distance was requested.
     */
    protected void computePoint(boolean isStart, double distance, double x,
            double y, double[] out) {
        out[0] = x;
        out[1] = y;
    }

    protected abstract void beforeUpdate();

    @Override
    public ArrowRenderer getStyle() {
        return null;
    }
}
