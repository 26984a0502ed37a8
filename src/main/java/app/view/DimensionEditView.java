/*
 * Displays one plan item with one of its dimension lines and lets one end of that line be marked.
 * draw paints the item when it is in view, then the dimension line, then a half-transparent
 * highlight at the chosen end. setHighlightedSide and clearHighlight pick that end, and
 * getSnapPoints leaves it out, so only the other end is offered for snapping. Hit-testing runs the
 * shared HitResult search over the whole project with this view's own filter, and the view frames
 * itself on the item's bounds.
 */
package app.view;

import app.util.DoubleList;

import dimensions.DimensionLine;
import dimensions.DimensionPoint;

import editing.PointerEvent;

import annotation.PlanCanvas;

import hittest.HitFilter;
import hittest.HitResult;

import items.PlanItem;

import java.util.ArrayList;
import java.util.List;

import model.PlanPoint;
import app.collision.Project;
import model.SnapSource;

import plan.Bounds;
import plan.PlanEditor;
import plan.PlanSettings;
import plan.ViewOptions;
import annotation.ViewTransform;

import snapping.SnapPoint;

/**
 * Shows a single item together with one of its dimension lines, optionally
 * highlighting one end of the line.
 */
public class DimensionEditView extends PlanView {
    /**
     * Scratch coordinate list that draw refills with a single x, y pair each time a side is
     * highlighted.
     */
    private DoubleList highlightPoints = new DoubleList(2);
    /**
     * Filter owned by this view, so modifier-based narrowing here does not touch the editor's
     * filter.
     */
    private final HitFilter hitFilter = new HitFilter();
    /**
     * NONE, LEFT (the line's start) or RIGHT (its end); both draw and getSnapPoints read it.
     */
    private Side highlightedSide = Side.NONE;
    private final Project project;
    private final PlanEditor editor;
    private final PlanItem item;
    private final DimensionLine dimension;
    private final ViewOptions options;
    private final ViewTransform transform;

    public DimensionEditView(Project project, PlanEditor editor, PlanItem item, DimensionLine dimension, ViewOptions options) {
        super(options);
        this.project = project;
        this.editor = editor;
        this.item = item;
        this.dimension = dimension;
        this.options = options;
        transform = new ViewTransform();
    }

    /**
     * Labels are left out of the search and dimensions included; the event's modifiers narrow this
     * view's filter before it is passed on.
     */
    @Override
    public HitResult hitTest(int x, int y, HitResult.EventType type, PointerEvent event, SnapSource source) {
        ViewTransform transform = this.transform;
        if (transform == null) {
            return null;
        }
        PlanPoint point = transform.toPlan(x, y);
        return HitResult.find(project, point, editor.getHitRadius(), editor.viewBounds, type, false, true, source, hitFilter.forModifiers(event.getModifiers()), event.isTouch());
    }

    /**
     * The view is framed on the edited item alone, whatever the argument.
     */
    @Override
    public Bounds getBounds(boolean all) {
        return item.bounds;
    }

    @Override
    public List getSnapPoints() {
        // LEFT drops the start point and RIGHT drops the end point; with NONE both ends are
        // returned, at most two entries.
        List points = new ArrayList<>(2);
        if (highlightedSide != Side.LEFT) {
            points.add(new SnapPoint(dimension.start.getX(), dimension.start.getY()));
        }
        if (highlightedSide != Side.RIGHT) {
            points.add(new SnapPoint(dimension.end.getX(), dimension.end.getY()));
        }
        return points;
    }

    @Override
    public SnapSource getSnapSource() {
        return item;
    }

    @Override
    public ViewTransform getTransform() {
        return transform;
    }

    @Override
    public int getBackgroundColor() {
        return -1;
    }

    /**
     * Returns true for every argument.
     */
    @Override
    public boolean acceptsSelection(boolean selectable) {
        return true;
    }

    @Override
    public void draw(PlanCanvas canvas) {
        if (item.isAlwaysDrawn() || item.isVisibleIn(editor.viewBounds)) {
            item.draw(canvas, options);
        }
        DimensionLine dimension = this.dimension;
        if (dimension != null) {
            dimension.draw(canvas, options, editor.viewBounds);
        }
        // The highlight is a one-point polyline drawn with the editor's highlight routine at half
        // alpha, and alpha goes back to 1 afterwards so later drawing is opaque.
        if (highlightedSide != Side.NONE) {
            highlightPoints.clear();
            DimensionPoint end;
            if (highlightedSide == Side.LEFT) {
                end = this.dimension.start;
            } else {
                end = this.dimension.end;
            }
            highlightPoints.add(end.getX());
            highlightPoints.add(end.getY());
            canvas.setColor(PlanSettings.highlightColor);
            canvas.setAlpha(0.5F);
            editor.drawHighlightPolyline(canvas, transform, highlightPoints);
            canvas.setAlpha(1.0F);
        }
        canvas.flush();
    }

    /**
     * Always refuses: the snap source stays the item returned by getSnapSource.
     */
    @Override
    public boolean setSnapSource(SnapSource source) {
        return false;
    }

    public void setHighlightedSide(Side highlightedSide) {
        this.highlightedSide = highlightedSide;
    }

    public void clearHighlight() {
        highlightedSide = Side.NONE;
    }

    public enum Side {
        NONE,
        LEFT,
        RIGHT
    }
}
