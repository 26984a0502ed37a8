/*
 * Sets the distance between two points on a dimension track to a value the user enters, moving the
 * elements attached at one point and stretching the wall end to follow. handleSelection creates
 * the change log and a toolbar action. It then calls alignBetween to build one Element per
 * selected item of the first point, retrying with the points in reverse order if that fails. Each
 * canSnapTo offsets those elements from the second point along the unit direction by the entered
 * length, moves the recorded wall end through snapEnds, applies the change log and chooses the
 * next point pair to prompt for. All these steps share the two Track fields, the direction, the
 * element list and the recorded wall end, so handleSelection must succeed before canSnapTo is
 * used.
 */
package app.tools;

import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Project;
import app.collision.Selectable;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.dimension.Dimension;
import app.dimension.LineElement;
import app.dimension.Track;
import app.dimension.TrackElement;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import app.layer.Overlappable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WallAlignTool extends PointerTool {

    /**
     * Elements built by alignBetween, sorted so the highest priority comes first; the first one
     * supplies the reference point for snapEnds.
     */
    private final List trackers = new ArrayList(3);
    /**
     * Created fresh in each handleSelection, filled as elements attach, and applied to the project
     * on every canSnapTo.
     */
    private Element.ChangeLog changeLog;
    /**
     * Unit vector from the second point's centre to the first point's centre, recomputed by
     * updateDirection whenever the points change.
     */
    private double dirX;
    private double dirY;
    /**
     * Wall end that snapEnds moves, either plan.horizontalSide or plan.verticalSide; it is null
     * while the projection matches neither end.
     */
    private LineElement activeEnd;
    private PreferenceStore view;

    private final Dimension plan;
    private Track firstPoint;
    private Track secondPoint;

    public WallAlignTool(Dimension plan, Track firstPoint, Track secondPoint) {
        this.plan = plan;
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
    }

    /**
     * Shared by all instances and overwritten by every projectOntoSegment call in snapEnds, so it
     * holds the last projection rather than the origin.
     */
    private static final Point origin = new Point(0, 0);

    /**
     * Projects the point onto the wall line. The first run records which wall end
     * the projection lies on; later runs move that end to the projection.
     */
    private void snapEnds(double x, double y, boolean firstRun) {
        plan.prepare();
        double startX = plan.getStartX(3);
        double endX = plan.getEndX(3);
        double startY = plan.getStartY(3);
        double endY = plan.getEndY(3);
        Point hit = origin;
        MathUtil.projectOntoSegment(x, y, startX, startY, endX, endY, false, hit);

        if (firstRun) {
            // Each end is matched when both coordinates lie within MathUtil.isZero tolerance of
            // the projection.
            if (MathUtil.isZero(hit.x - plan.horizontalSide.getX()) && MathUtil.isZero(hit.y - plan.horizontalSide.getY())) {
                activeEnd = plan.horizontalSide;
            } else if (MathUtil.isZero(hit.x - plan.verticalSide.getX()) && MathUtil.isZero(hit.y - plan.verticalSide.getY())) {
                activeEnd = plan.verticalSide;
            } else {
                activeEnd = null;
            }
        } else {
            // With no recorded end, a projection beyond the segment picks one. If hit.w is above
            // 1.00001, the side nearer the segment's end point is taken; if it is below -1e-5, the
            // side nearer its start. Inside that range nothing moves.
            if (activeEnd == null) {
                if (hit.w > 1.00001) {
                    activeEnd = (MathUtil.squaredLength(endX - plan.verticalSide.getX(), endY - plan.verticalSide.getY())
                            < MathUtil.squaredLength(endX - plan.horizontalSide.getX(), endY - plan.horizontalSide.getY())) ? plan.verticalSide : plan.horizontalSide;
                } else if (hit.w < -1.0E-5) {
                    activeEnd = (MathUtil.squaredLength(startX - plan.horizontalSide.getX(), startY - plan.horizontalSide.getY())
                            < MathUtil.squaredLength(startX - plan.verticalSide.getX(), startY - plan.verticalSide.getY())) ? plan.horizontalSide : plan.verticalSide;
                }
            }

            if (activeEnd != null) {
                activeEnd.moveEndpoint(new LineElement.EndpointSolver(activeEnd), hit.x, hit.y);
                // The wall has moved, so its segment is read again and the point is re-projected
                // to keep hit in step with the new geometry.
                startX = plan.getStartX(3);
                endX = plan.getEndX(3);
                MathUtil.projectOntoSegment(x, y, startX, plan.getStartY(3), endX, plan.getEndY(3), false, hit);
            }
        }
    }

    /**
     * Does nothing if either point is null, leaving the current pair in place. Otherwise both
     * points refresh their selection from the plan before the direction is recomputed.
     */
    private void setPoints(Track firstPoint, Track secondPoint) {
        if ((firstPoint == null) || (secondPoint == null)) {
            return;
        }
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
        firstPoint.updateSelection(plan);
        secondPoint.updateSelection(plan);
        updateDirection();
    }

    /**
     * Returns false when the second point has nothing selected, when any element cannot be
     * created, or when no element results. The map pairs each new element with the item it came
     * from.
     */
    private boolean alignBetween(Track firstPoint, Track secondPoint, Project project) {
        setPoints(firstPoint, secondPoint);
        updateDirection();

        Map<Element, Overlappable> optimized = new HashMap(3);
        if (secondPoint.getSelected().isEmpty()) {
            return false;
        }
        nextSelected:
        for (Overlappable current : firstPoint.getSelected()) {
            // An item already hit by a placed element is skipped, and a new element drops any
            // earlier entries whose item it hits. As a result, overlapping items end up
            // represented by the latest element.
            for (Element alreadyAnchored : optimized.keySet()) {
                if (alreadyAnchored.isHitBy(current, project, project.getCurrentLevel())) {
                    continue nextSelected;
                }
            }
            
            Element currentTrack = current.createElement(secondPoint.getSelected(), 
                false, plan, firstPoint, ElementFactory.factory);

            if (currentTrack == null) {
                return false;
            }

            Iterator<Map.Entry<Element, Overlappable>> iter = optimized.entrySet().iterator();
            while (iter.hasNext()) {
                Overlappable listed = iter.next().getValue();
                if (currentTrack.isHitBy(listed, project, project.getCurrentLevel())) {
                    iter.remove();
                }
            }

            currentTrack.attach(project, changeLog, view);
            currentTrack.setState(7, false);
            optimized.put(currentTrack, current);
        }

        trackers.clear();
        trackers.addAll(optimized.keySet());
        // Sorts by descending priority: for priorities 3 and 5 the comparator returns the sign of
        // 3 - 5, so 5 comes first.
        Collections.sort(trackers, new Comparator() {

            public int byPriority(Element o1, Element o2) {
                return (int) Math.signum(o2.getPriority() - o1.getPriority());
            }

            public int compare(Object o1, Object o2) {
                return byPriority((Element) o1, (Element) o2);
            }
        });

        if (trackers.isEmpty()) {
            return false;
        }

        double[] reference = ((Element) trackers.get(0)).getPoints();
        snapEnds(reference[0], reference[1], true);
        return true;
    }

    /**
     * Finds the track whose start lies nearest the box's end, then re-pairs the points around it
     * using its neighbours in plan.segments. It returns a prompt on one point, valued at the
     * distance between the two weights. With no tracks it returns null.
     */
    private TrackElement pickBestPoint(Element.BoundsBox box) {
        TrackElement newPrompt = null;
        double snapDist = Double.MAX_VALUE;
        Track nearest = null;

        for (Track next : plan.segments.keySet()) {
            double dist = MathUtil.distance(next.startX, next.startY, box.endX, box.endY);
            if (dist < snapDist) {
                snapDist = dist;
                nearest = next;
            }
        }

        if (nearest == null) {
            return null;
        }

        // When the box has a start or an end, the neighbour whose start is nearer the box start
        // becomes the first point. Otherwise the higher neighbour is used when the first weight
        // exceeds the second, and the lower one in the other case. If that neighbour is missing,
        // the other one is used with the pair's order swapped.
        if (box.hasStart || box.hasEnd) {
            Track alignFirst = plan.segments.higherKey(nearest);
            Track alignSecond = plan.segments.lowerKey(nearest);
            setPoints(nearerPoint(alignFirst, alignSecond, box.startX, box.startY), nearest);
            Track selection = firstPoint;
            newPrompt = new TrackElement(selection, Math.abs(selection.weight - secondPoint.weight), plan);
        } else if (firstPoint.weight > secondPoint.weight) {
            Track preceding = plan.segments.higherKey(nearest);
            if (preceding == null) {
                preceding = plan.segments.lowerKey(nearest);
                setPoints(nearest, preceding);
            } else {
                setPoints(preceding, nearest);
            }
            Track selection = firstPoint;
            if (selection != null) {
                newPrompt = new TrackElement(selection, Math.abs(selection.weight - secondPoint.weight), plan);
            }
        } else {
            Track preceding = plan.segments.lowerKey(nearest);
            if (preceding == null) {
                preceding = plan.segments.higherKey(nearest);
                setPoints(nearest, preceding);
            } else {
                setPoints(preceding, nearest);
            }
            Track selection = secondPoint;
            if (selection != null) {
                newPrompt = new TrackElement(selection, Math.abs(firstPoint.weight - selection.weight), plan);
            }
        }
        return newPrompt;
    }

    /**
     * The two centres must differ, since equal centres give a zero length and a NaN direction. For
     * example, centres (3, 4) and (0, 0) give (0.6, 0.8).
     */
    private void updateDirection() {
        double dx = firstPoint.centerX - secondPoint.centerX;
        double dy = firstPoint.centerY - secondPoint.centerY;
        double length = MathUtil.length(dx, dy);
        dirX = dx / length;
        dirY = dy / length;
    }

    /**
     * A null point yields the other one; when the distances are equal, the second point is
     * returned.
     */
    private static Track nearerPoint(Track firstPoint, Track secondPoint, double startX, double startY) {
        if (firstPoint == null) {
            return secondPoint;
        }
        if (secondPoint == null) {
            return firstPoint;
        }
        return (MathUtil.squaredLength(firstPoint.startX - startX, firstPoint.startY - startY)
                < MathUtil.squaredLength(secondPoint.startX - startX, secondPoint.startY - startY))
                ? firstPoint : secondPoint;
    }

    /**
     * Accepts only points on the base segment (index 0) whose distance from its start lies between
     * the two points' weights.
     */
    private boolean withinSnapRange(double modelX, double modelY) {
        double fx = plan.getStartX(0);
        double lx = plan.getEndX(0);
        double fy = plan.getStartY(0);
        double ly = plan.getEndY(0);
        if (!MathUtil.isOnSegment(modelX, modelY, fx, fy, lx, ly)) {
            return false;
        }

        double scalar = MathUtil.distance(fx, fy, modelX, modelY);
        return MathUtil.isBetween(scalar, secondPoint.weight, firstPoint.weight);
    }
    
    @Override
    public boolean handleSelection(PlanController controller, Project project, Level levelSet, PlanCanvas view, Action[] rtnPendingAction) {
        changeLog = new Element.ChangeLog();
        this.view = controller.activity;
        
        // The toolbar action selects the plan's own action, or a new midpoint handle when the plan
        // has none.
        rtnPendingAction[0] = Action.create(Action.ActionMode.ONLY_TOOLBAR, new NullRenderer(), new ActionItem() {
            @Override
            public boolean handleSelection(PlanController controller, Project project, Level levelSet, PlanCanvas view, Action[] rtnPendingAction) {
                Action anchor = plan.getAction();
                controller.selectAction(anchor == null ? createMidpointHandle() : anchor, true);
                return true;
            }
        });
        updateDirection();

        // Tries the pair in both orders. When neither order yields elements it redraws fully and
        // returns true; otherwise it returns false.
        if (!alignBetween(firstPoint, secondPoint, project)) {
            if (!alignBetween(secondPoint, firstPoint, project)) {
                view.requestRedraw(true);
                return true;
            }
        }
        view.requestRedraw(false);
        return false;
    }

    @Override
    public Action.ActionMode[] getFilter() {
        return new Action.ActionMode[] { Action.ActionMode.DIM_LABEL };
    }

    @Override
    public boolean isModal() {
        return false;
    }

    public double getLength() {
        return Math.abs(firstPoint.weight - secondPoint.weight);
    }

    /**
     * Walks the tracks in key order, keeping the previous weight (starting at -1), and wraps the
     * first track whose interval contains the midpoint. For example, weights 2 and 8 give a
     * midpoint of 5, and tracks weighted 4 then 6 select the one at 6. Returns null if no interval
     * matches.
     */
    public Action createMidpointHandle() {
        double midpoint = (firstPoint.weight + secondPoint.weight) / 2.0;
        double lastWeight = -1.0;
        for (Track seg : plan.segments.keySet()) {
            if (MathUtil.isBetween(midpoint, lastWeight, seg.weight)) {
                seg.dirty = true;
                return new Action(0.0, Action.ActionMode.DIM_LABEL,
                        new TrackElement(seg, Math.abs(firstPoint.weight - secondPoint.weight), this.plan));
            }
            lastWeight = seg.weight;
        }
        return null;
    }

    @Override
    public void updateSelection(Level levelSet, PlanController controller) {
        Iterator<Element> iter = trackers.iterator();
        while (iter.hasNext()) {
            iter.next().update(levelSet);
        }
    }

    @Override
    public EditorTool.FinishState finishStep(Project project, Level levelSet, PlanCanvas view, PlanController controller, Action action) {
        // A TrackElement target must have a neighbour, and the midpoint of both centres must be
        // within snap range; otherwise the step ends unhandled. When it passes, the pair is
        // re-aligned in reverse order; on failure a message is shown and the alignment runs again.
        // Any other target keeps the tool running.
        if (action == null) {
            return EditorTool.FinishState.NOTFINISHED_HANDLED;
        }
        Selectable target = action.target;
        if (target instanceof TrackElement) {
            Track midpointTrack = ((TrackElement) target).track;
            Track neighbor = plan.findNeighbor(midpointTrack);
            if (neighbor == null) {
                return EditorTool.FinishState.FINISHED_NOTHANDLED;
            }
            if (!withinSnapRange((midpointTrack.centerX + neighbor.centerX) / 2.0, (midpointTrack.centerY + neighbor.centerY) / 2.0)) {
                return EditorTool.FinishState.FINISHED_NOTHANDLED;
            }
            
            if (firstPoint.getSelected() != null) {
                if (!alignBetween(secondPoint, firstPoint, project)) {
                    controller.showMessage(R.string.msg_wall_intersects_others, true);
                    alignBetween(secondPoint, firstPoint, project);
                }
                view.requestRedraw(true);
            }
        }
        return EditorTool.FinishState.NOTFINISHED_HANDLED;
    }

    @Override
    public boolean canSnapTo(Project project, Level levelSet, PlanCanvas view, PlanController controller, Measure measure) {
        // Clamps the entered length to at least 0.01, so -3 becomes 0.01, and does nothing when
        // the length already matches the current distance.
        double length = measure.toDouble();
        if (length < 0.01) {
            length = 0.01;
        }
        if (MathUtil.isZero(length - Math.abs(firstPoint.weight - secondPoint.weight))) {
            return false;
        }

        Element.BoundsBox box = new Element.BoundsBox(firstPoint, secondPoint);
        Iterator<Element> iter = trackers.iterator();
        while (iter.hasNext()) {
            Element current = iter.next();
            // Each element is placed length units from the second point's start along the
            // direction, then resolved against the view bounds.
            double[] vector = current.offsetPoint(secondPoint.startX, secondPoint.startY,
                    dirX, dirY, length);
            current.resolvePosition(vector[0], vector[1], view.viewBounds);
            current.drawOverlay(plan, firstPoint, secondPoint, box);
        }

        // Requires at least one element, which a successful alignBetween guarantees.
        double[] reference = ((Element) trackers.get(0)).getPoints();
        snapEnds(reference[0], reference[1], false);
        changeLog.applyChanges(project, levelSet);
        // Returns true only when no further prompt remains.
        TrackElement newPrompt = pickBestPoint(box);
        view.selectItem(newPrompt, false);
        view.requestRedraw(newPrompt == null);
        return newPrompt == null;
    }

    @Override
    public boolean paintOverlay(GraphicsSurface canvas, ViewTransform view, Painter painter) {
        double fx = plan.getStartX(0);
        double lx = plan.getEndX(0);
        double fy = plan.getStartY(0);
        double ly = plan.getEndY(0);
        // Weights are divided by the base segment's length to get a fraction along it. Example:
        // a length of 10 puts a weight of 5 halfway between the ends.
        double side = MathUtil.distance(fx, fy, lx, ly);

        double startPercent = secondPoint.weight / side;
        double fromX = (startPercent * lx) + ((1 - startPercent) * fx);
        double fromY = (startPercent * ly) + ((1 - startPercent) * fy);
        double endPercent = firstPoint.weight / side;
        double toX = (endPercent * lx) + ((1 - endPercent) * fx);
        double toY = (endPercent * ly) + ((1 - endPercent) * fy);
        // Unit vector from the start to the tip; equal weights give a zero length here.
        double deltaX = toX - fromX;
        double deltaY = toY - fromY;
        double length = MathUtil.length(deltaX, deltaY);
        deltaX = deltaX / length;
        deltaY = deltaY / length;

        canvas.setAlpha(255 << 16);
        canvas.drawPolyline(3, true, false);

        double scale = view.toModel(canvas.getColor() / 100);
        canvas.drawEllipse(fromX, fromY, (scale * 4.0),
                (scale * 4.0), true);

        GraphicsSurface.PathBuilder nupath = canvas.getPath();
        // The arrowhead length is 25 scale units, capped at 70% of the arrow; with scale 1 and
        // length 20 it is 14. The triangle's tip sits at the end point, and its base corners lie
        // that far back, offset sideways by 0.3 of that length.
        double slope = scale * 25.0;
        if (slope > (length * 0.7)) {
            slope = length * 0.7;
        }
        nupath.moveTo(toX, toY);
        nupath.lineTo((toX - (deltaX * slope) - (deltaY * slope * 0.3)),
                (toY - (deltaY * slope) + (deltaX * slope * 0.3)));
        nupath.lineTo((toX - (deltaX * slope) + (deltaY * slope * 0.3)),
                (toY - (deltaY * slope) - (deltaX * slope * 0.3)));
        nupath.close();
        canvas.applyPath(nupath);

        // The shaft runs from the start point to the base of the arrowhead.
        canvas.fillRect(fromX, fromY,
                (toX - (deltaX * slope)),
                (toY - (deltaY * slope)));
        return true;
    }

    @Override
    public EditorTool.SnapMode getSnapMode() {
        // Returns DOOR when one connector appears in both points' selections and
        // ResizeWallAction.isDoor accepts it; otherwise returns YES.
        Iterator<Overlappable> iter = secondPoint.getSelected().iterator();
        while (iter.hasNext()) {
            Overlappable selected = iter.next();
            if (selected instanceof Connector.Graph) {
                Connector door = ((Connector.Graph) selected).getConnector();
                Iterator<Overlappable> subiter = firstPoint.getSelected().iterator();
                while (subiter.hasNext()) {
                    Overlappable rhs = subiter.next();
                    if (rhs instanceof Connector.Graph) {
                        if (door == ((Connector.Graph) rhs).getConnector()) {
                            if (ResizeWallAction.isDoor(door)) {
                                return EditorTool.SnapMode.DOOR;
                            }
                        }
                    }
                }
            }
        }
        return EditorTool.SnapMode.YES;
    }
}
