/*
 * Turns a traced polyline into line markers between consecutive points, snapping each point to
 * nearby segments of the level where possible. checkRoomHit cleans the traced points held by
 * WallTracer, builds a SegmentIndex and asks findBestSnap for a SnapTarget for each point. A first
 * pass links pairs whose two ends both snapped, walking linked segments until a connection is not
 * blocked. A second pass links the remaining pairs, using the raw point for an end that did not
 * snap. The line style comes from the constructor or, when absent, from a stored setting.
 */
package app.tools;

import annotation.AppSettings;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.diagram.LayoutBuilder.Segment;
import app.furniture.Marker;
import app.furniture.PolygonItem;
import app.math.MathUtil;
import app.shadow.SegmentIndex;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects neighboring traced points with markers, snapping the ends
 * to nearby segments where possible.
 */
public class PolylineConnectAction extends WallTracer {
    /**
     * Pattern used when the stored setting is missing.
     */
    private static final Marker.LinePattern DEF_FAIL_PATTERN = Marker.LinePattern.SOLID;

    /**
     * Both are null when built with the callback-only constructor.
     */
    private final Marker.LinePattern linePattern;
    private final Action.ActionMode annotationType;

    /**
     * Construct an action which will connect neighboring endpoints with
     * connectors.
     * @param cb Connector callback
     */
    public PolylineConnectAction(Callback cb) {
        super(cb);
        this.linePattern = null;
        this.annotationType = null;
    }

    /**
     * Construct an action which will connect neighboring endpoints with
     * connectors displayed with a given style.
     * @param cb Connector callback
     */
    public PolylineConnectAction(Callback cb, Marker.LinePattern linePattern, Action.ActionMode annotationType) {
        super(cb);
        this.linePattern = linePattern;
        this.annotationType = annotationType;
    }

    /**
     * When no style was fixed, the marker is built with the activity and the pattern read in
     * checkRoomHit; otherwise the fixed pattern is used and the argument is ignored.
     */
    private Marker createMarker(Level sheet, PlanController controller, Marker.LinePattern linePattern) {
        if (this.linePattern == null) {
            return new Marker(sheet.furniture,
                    controller.activity, linePattern);
        } else {
            return new Marker(sheet.furniture, this.linePattern);
        }
    }

    /**
     * Where one end of a connection lands: at the start of a segment, at a fractional offset along
     * it, or at a projected neighbor hit, each evaluated on one of the segment's links.
     */
    static private class SnapTarget {
        /**
         * Shared by every instance, so the values are copied out right after each projection.
         */
        private static final double[] SCRATCH = new double[2];

        private final Segment source;
        private final double offset;
        private final SegmentIndex.HitDistance snapPoint;

        // Value updated by computePosition.
        private int currentIndex;

        private SnapTarget(Segment s) {
            this.source = s;
            this.offset = 0;
            this.snapPoint = null;
        }

        private SnapTarget(Segment s, double offset) {
            this.source = s;
            this.offset = offset;
            this.snapPoint = null;
        }

        private SnapTarget(Segment s, SegmentIndex.HitDistance sd) {
            this.source = s;
            this.offset = sd.distance;
            this.snapPoint = sd;
        }

        void computePosition(int index, double[] output) {
            this.currentIndex = index;
            Segment target = source.links.get(index);
            if (snapPoint == null) {
                // The offset is a fraction of the segment vector; a start of (2,3) with dx 10, dy
                // 0 and offset 0.5 gives (7,3).
                output[0] = target.getX1() + offset * target.getDx();
                output[1] = target.getY1() + offset * target.getDy();
            } else {
                // Moving along a [prespecified] line.
                Segment clone = source.links.get(index);
                // The stored hit projects itself onto the chosen link.
                snapPoint.projectOnto(clone, index, SCRATCH);
                output[0] = SCRATCH[0];
                output[1] = SCRATCH[1];
            }
        }

        void applyTo(PolygonItem.PointHandle onto) {
            Segment target = source.links.get(currentIndex);
            if (snapPoint == null) {
                onto.dragTo(null, target.getX1() +
                        offset * target.getDx(), target.getY1() +
                        offset * target.getDy());
            } else {
                // Moving along a [prespecified] line.
                Segment clone = source.links.get(currentIndex);
                snapPoint.projectOnto(clone, currentIndex, SCRATCH);
                onto.dragTo(null, SCRATCH[0], SCRATCH[1]);
            }
        }

        int size() {
            return source.links.size();
        }
    }

    private static final Point ORIGIN = new Point(0, 0);

    /**
     * Returns the best snap within maxDistance of the point, or null when no candidate qualifies.
     */
    static SnapTarget findBestSnap(
            SegmentIndex index, double[] endPoint,
            double maxDistance) {
        double lowDistance = maxDistance;
        double lowJointDistance = maxDistance;
        SnapTarget target = null;

        for (Segment candidate : index.nodes) {
            double distance = MathUtil.distance(endPoint[0], endPoint[1],
                    candidate.getX1(), candidate.getY1());
            // Being close to a segment start wins directly; because of <=, a later start at equal
            // distance replaces an earlier one.
            if (distance <= lowDistance) {
                target = new SnapTarget(candidate);
                lowDistance = distance;
            } else {
                // Project the endpoint onto the candidate segment.
                if (!MathUtil.projectOntoSegment(endPoint[0], endPoint[1],
                        candidate.getX1(), candidate.getY1(),
                        candidate.getX2(), candidate.getY2(),
                        true, ORIGIN)) continue;
                // The negated test also rejects NaN.
                if (!(ORIGIN.z < lowDistance)) continue;

                // Prefer a neighboring hit close to the projected position.
                SegmentIndex.HitDistance target_hd = null;
                double length = MathUtil.length(candidate.getDx(),
                        candidate.getDy());
                double maxFraction = lowJointDistance / length;
                // Among the neighbor hits, the one whose distance lies closest to the projected
                // offset is kept, bounded by maxFraction.
                for (SegmentIndex.HitDistance hd : index.getNeighbors(candidate)) {
                    double offsetSquared = Math.pow(hd.distance - ORIGIN.w, 2);
                    if (offsetSquared < maxFraction) {
                        maxFraction = offsetSquared;
                        target_hd = hd;
                    }
                }
                // Without a neighbor hit, the plain projected offset is kept if it beats the joint
                // bound.
                if (target_hd == null) {
                    if (ORIGIN.z < lowJointDistance) {
                        target = new SnapTarget(candidate, ORIGIN.w);
                        lowJointDistance = ORIGIN.z;
                    }
                    continue;
                }
                double hitDistance = maxFraction * length;
                if (!(hitDistance < lowDistance)) continue;
                target = new SnapTarget(candidate, target_hd);
                lowDistance = hitDistance;
            }
            // After each candidate the joint bound drops to 0, so maxFraction and the fallback
            // above start from maxDistance only for the first candidate.
            lowJointDistance = 0;
        }

        return target;
    }

    public @Override boolean checkRoomHit(PlanController controller, Project f, Level sheet,
                                          PlanCanvas svc, double x, double y) {
        SegmentIndex index = new SegmentIndex(f, sheet, null);
        // With a squared pick radius of 4, the snap radius is 16 and the grid precision is 3.
        double radius = Project.pickRadiusSquared * 4;
        double precision = Math.sqrt(Project.pickRadiusSquared) * 1.5;

        // Cleans the traced points before snapping; with autoRefresh they are also snapped to the
        // grid, and sharp corners are removed a second time.
        removeSharpCorners(false, -0.8);
        alignAxes(false);
        removeClosePoints(100, false);
        if (AppSettings.autoRefresh) {
            snapToGrid(precision);
            removeSharpCorners(false, -0.8);
        }

        // One entry per point, in the same order; an entry is null where nothing lay within the
        // radius.
        SnapTarget[] endPoints = new SnapTarget[points.size()];
        int ipos = 0;
        for (double[] endPoint : points) {
            SnapTarget target = findBestSnap(index, endPoint,
                    radius);
            endPoints[ipos++] = target;
        }

        List<PolygonItem> results = new ArrayList<>();
        // Uses the fixed pattern if there is one, otherwise the stored default, with SOLID's code
        // as the fallback.
        Marker.LinePattern linePattern = this.linePattern == null ? Marker.LinePattern.fromCode(
                controller.activity.getInt("defLinePattern",
                        DEF_FAIL_PATTERN.code)) : this.linePattern;
        // Example: an interior snap of 10 gives 25.
        double minDepth = Math.pow(f.getInteriorSnap() / 2.0, 2);
        double[] cornerTmp0 = new double[2];
        double[] cornerTmp = new double[2];
        // Connect the pairs where both ends snapped first.
        for (int i = 1; i < points.size(); ++i) {
            double[] p1 = points.get(i - 1);
            double[] p2 = points.get(i);
            // Consecutive points at the same spot produce no marker.
            if (MathUtil.isZero(p1[0] - p2[0]) &&
                    MathUtil.isZero(p1[1] - p2[1]))
                continue;
            SnapTarget a = endPoints[i - 1];
            SnapTarget b = endPoints[i];
            if (a == null || b == null) continue;

            // Walk the linked segments while the connection is accepted.
            Marker m = createMarker(sheet, controller, linePattern);
            results.add(m);
            // Only link indexes that both ends have are tried.
            int end = Math.min(a.size(), b.size());
            for (int j = 0; j < end; ++j) {
                a.computePosition(j, cornerTmp0);
                b.computePosition(j, cornerTmp);
                // A blocked connection moves on to the next link, and the first unblocked one is
                // kept; if every link is blocked, the last computed positions remain. The markers
                // made so far, including this one, are handed to the check.
                if (SegmentIndex.isBlocked(cornerTmp0[0], cornerTmp0[1],
                        cornerTmp[0], cornerTmp[1],
                        sheet, minDepth, results)) continue;
                break;
            }
            m.newPointHandle(0).dragTo(null, cornerTmp0[0], cornerTmp0[1]);
            m.newPointHandle(1).dragTo(null, cornerTmp[0], cornerTmp[1]);
            ItemPlacementTool.attach(m, sheet);
        }
        // Connect the remaining pairs, using the raw point where an end did not snap.
        for (int i = 1; i < points.size(); ++i) {
            double[] p1 = points.get(i - 1);
            double[] p2 = points.get(i);
            if (MathUtil.isZero(p1[0] - p2[0]) &&
                    MathUtil.isZero(p1[1] - p2[1]))
                continue;
            SnapTarget a = endPoints[i - 1];
            SnapTarget b = endPoints[i];
            // Pairs whose two ends snapped were handled in the first pass.
            if (a != null && b != null) continue;
            PolygonItem m = createMarker(sheet, controller, linePattern);
            // From here on, results only feeds the count below, so two entries are enough to rule
            // out a single selection.
            if (results.size() < 2) {
                results.add(m);
            }
            PolygonItem.PointHandle handleA = m.newPointHandle(0);
            PolygonItem.PointHandle handleB = m.newPointHandle(1);
            // A snapped end takes its SnapTarget position at the link index it last computed.
            if (a != null) {
                a.applyTo(m.newPointHandle(0));
            } else {
                handleA.dragTo(null, p1[0], p1[1]);
            }
            if (b != null) {
                b.applyTo(m.newPointHandle(1));
            } else {
                handleB.dragTo(null, p2[0], p2[1]);
            }
            ItemPlacementTool.attach(m, sheet);
        }

        // Select the new item only if exactly one was recorded.
        Action rotatable = results.size() != 1 ? null :
                Action.forFurniture(results.get(0), 0);
        controller.selectAction(rotatable, false);
        svc.requestRedraw(true);

        return true;
    }

    @Override protected Action.ActionMode getMode() {
        return annotationType== null ?
                Action.ActionMode.DRAWING_ANNOTATION : annotationType;
    }
}
