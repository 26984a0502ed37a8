/*
 * Represents a floor-plan region whose outline is built around the furniture origin from the
 * level's edge segments. buildOutline mirrors and rotates those segments, closes them with an
 * enclosing box, and clips them through PolygonOps. It can then cut the result to a wedge between
 * angle 0 and maxAngle and, in mode 0, bend it onto a circle. The vertices are kept in points
 * relative to the furniture's top-left corner; layoutContent draws them, buildGeometry extrudes
 * them, and intersects uses them in mode 2. Changing mode or maxAngle, or cloning, clears points
 * and calls invalidate. Width and depth are tied together except in mode 1.
 */
package app.furniture;

import com.google.android.material.stateful.Qj.EVOM;

import app.action.Action;
import app.collision.Selectable.ActionType;
import app.collision.Level;
import app.collision.XmlNode;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.report.PolygonOps;
import app.tools.PlanController;
import app.tools.PreferenceStore;
import app.util.DoubleList;
import annotation.BoundingBox;
import annotation.Painter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolygonRegion
extends Furniture
{
    /**
     * Reused scratch point for setPoint calls, so layout and bounds code do not allocate a new
     * point for each vertex.
     */
    private final LayoutPoint tmpPoint = new LayoutPoint();
    private static final double MAX_ANGLE = 2 * Math.PI;
    
    /**
     * Region style, read from and saved under "st". Mode 0 adds circular clamping, mode 2 clips
     * without the size rectangle and hit-tests against outline bounds, and only mode 1 lets width
     * and depth differ.
     */
    private int mode;
    /**
     * Wedge angle in radians, stored that way under "ma". The property sheet shows it in degrees.
     */
    private double maxAngle;
    /**
     * Flattened x,y pairs of the outline, relative to the furniture's top-left corner.
     */
    private final DoubleList points;
    /**
     * Cached bounds of points, used only by intersects in mode 2. An empty box means the bounds
     * have not been computed yet.
     */
    private final BoundingBox path;

    public PolygonRegion(int floorIndex)
    {
        super(floorIndex);
        mode = 0;
        maxAngle = MAX_ANGLE;
        points = new DoubleList();
        path = new BoundingBox();
    }

    /**
     * Shifts atan2's range of -π..π onto 0..2π. For example, the vector (0,-1) gives 3π/2 instead
     * of -π/2, so buildOutline can compare the result with maxAngle directly.
     */
    private static double normalizeAngle(double dx, double dy)
    {
        double result = Math.atan2(dy, dx);

        if(result < 0)
        {
            result += MAX_ANGLE;
        }

        return result;
    }
    
    /**
     * Intersects segment a→b with the ray from c through d in parametric form. It returns ua, the
     * fraction along a→b, and writes the hit into result. It returns -1 when the lines are
     * parallel, when the hit lies off the segment, or when it lies behind c (ub < 0).
     */
    private static double rayIntersection(double[] result,
        double ax, double ay, double bx, double by,
        double cx, double cy, double dx, double dy)
    {
        double denominator = (by - ay) * (dx - cx) - (bx - ax) * (dy - cy);

        if(MathUtil.isZero(denominator)) return -1;

        double ua = ((cy - ay) * (dx - cx) - (cx - ax) * (dy - cy))
            / denominator;

        if(ua < 0 || ua > 1) return -1;

        double ub = ((cy - ay) * (bx - ax) - (cx - ax) * (by - ay))
            / denominator;

        if(ub < 0) return -1;

        result[0] = ax + ua * (bx - ax);
        result[1] = ay + ua * (by - ay);
        return ua;
    }
    
    /**
     * True when maxAngle is below the fixed threshold, which switches buildOutline into wedge
     * cutting.
     */
    private boolean hasLimitedAngle()
    {
        return maxAngle < 6.280043714525997;
    }
    
    /**
     * Rebuilds points in world coordinates around the furniture origin and converts to local
     * coordinates only at the end. rangeList is emptied and reused as the output list of the later
     * stages.
     */
    private void buildOutline()
    {
        // A missing level or an empty segment set falls back to the square below.
        double[][][] ranges = (getLevel() == null)?
            null: getLevel().computeRanges().getEdgeSegments();
        double[] vertices;
        
        if(ranges == null || ranges.length == 0)
        {
            // Generate a bounding square surrounding the furniture.
            double radius = 1.42 * Math.max(getWidth(), getDepth());
            double centerX = getCenterX(), centerY = getCenterY();
            
            // With width 100 and depth 60 the radius is 142, giving a 284-unit square around the
            // center, listed as four edges in order.
            ranges = new double[][][]
            {
                new double[][] {
                    new double[] {
                        centerX - radius,
                        centerY - radius
                    }, new double[] {
                        centerX + radius,
                        centerY - radius
                    }
                },
                new double[][] {
                    new double[] {
                        centerX + radius,
                        centerY - radius
                    }, new double[] {
                        centerX + radius,
                        centerY + radius
                    }
                },
                new double[][] {
                    new double[] {
                        centerX + radius,
                        centerY + radius
                    }, new double[] {
                        centerX - radius,
                        centerY + radius
                    }
                },
                new double[][] {
                    new double[] {
                        centerX - radius,
                        centerY + radius
                    }, new double[] {
                        centerX - radius,
                        centerY - radius
                    }
                }
            };
        }
        
        // The origin, not getCenterX/getCenterY, is the pivot for mirroring, rotating, the
        // clipping rectangle and the final local conversion.
        vertices = new double[2];
        getOrigin(vertices);
        double angle = -getAngle(),
            centerX = vertices[0],
            centerY = vertices[1],
            maxX = centerX,
            maxY = centerY,
            minX = centerX,
            minY = centerY;
        boolean rotate = !MathUtil.isZero(angle),
            flipped = isReversedX();
        // Mirrors x about the origin as x' = 2·originX − x, so with origin 50 a point at 70 maps
        // to 30.
        double flipX = 2 * vertices[0];

        // Mirroring x reverses the turning direction, so the rotation sign flips back to
        // getAngle().
        if(flipped) angle = -angle;
        
        List<double[][]> output = new ArrayList<double[][]>(
            ranges.length);
        
        for(double[][] r2: ranges)
        {
            double[] p1 = new double[]
            {
                flipped? flipX - r2[0][0]: r2[0][0],
                r2[0][1]
            };
            double[] p2 = new double[]
            {
                flipped? flipX - r2[1][0]: r2[1][0],
                r2[1][1]
            };
            
            // Bounds come from the mirrored but unrotated points. The box built from them is
            // rotated afterwards in the same way.
            if(p1[0] < minX) minX = p1[0];
            if(p1[1] < minY) minY = p1[1];
            if(p1[0] > maxX) maxX = p1[0];
            if(p1[1] > maxY) maxY = p1[1];
            if(p2[0] < minX) minX = p2[0];
            if(p2[1] < minY) minY = p2[1];
            if(p2[0] > maxX) maxX = p2[0];
            if(p2[1] > maxY) maxY = p2[1];
            
            if(rotate)
            {
                MathUtil.rotatePoint(p1, centerX, centerY, angle);
                MathUtil.rotatePoint(p2, centerX, centerY, angle);
            }
    
            output.add(new double[][] { p1, p2 });
        }

        // Growing the box by one unit on each side keeps it strictly outside every segment
        // endpoint.
        minX--;
        minY--;
        maxX++;
        maxY++;

        double[] p1 = new double[] { minX, minY },
            p2 = new double[] { maxX, minY },
            p3 = new double[] { maxX, maxY },
            p4 = new double[] { minX, maxY };

        if(rotate)
        {
            MathUtil.rotatePoint(p1, centerX, centerY, angle);
            MathUtil.rotatePoint(p2, centerX, centerY, angle);
            MathUtil.rotatePoint(p3, centerX, centerY, angle);
            MathUtil.rotatePoint(p4, centerX, centerY, angle);
        }

        // The four box edges enclose the segment set even when the level's segments leave gaps.
        output.add(new double[][] { p1, p2 });
        output.add(new double[][] { p2, p3 });
        output.add(new double[][] { p3, p4 });
        output.add(new double[][] { p4, p1 });

        double halfWidth = getWidth() / 2, halfDepth = getDepth() / 2;
        // Mode 2 passes the segments alone. Every other mode also passes the furniture's
        // width×depth rectangle centered on the origin.
        List<double[]> rangeList = (mode == 2)?
            PolygonOps.clipSegments(vertices, output):
            PolygonOps.clipSegmentsBounded(vertices, output,
                new double[] { centerX - halfWidth,
                centerY - halfDepth },
                new double[] { centerX + halfWidth,
                centerY + halfDepth });
        
        // The extra capacity leaves room for the ray-hit points added by the wedge cut.
        List<double[]> result = new ArrayList<double[]>(
            rangeList.size() + 10);
        
        if(hasLimitedAngle())
        {
            // Keep only the part of the outline between angle 0 and maxAngle.
            double rayX = centerX + 1, rayY = centerY, ray2X, ray2Y,
                intersect, intersect2;
            boolean start = false;

            ray2X = centerX + Math.cos(maxAngle);
            ray2Y = centerY + Math.sin(maxAngle);
            p1 = new double[2];
            p2 = new double[2];

            // Starting from the last point makes the loop also visit the closing edge from last to
            // first.
            double[] p0 = rangeList.get(rangeList.size() - 1);

            for(double[] next: rangeList)
            {
                intersect = rayIntersection(p1, p0[0],
                    p0[1], next[0], next[1],
                    centerX, centerY, rayX, rayY);
                intersect2 = rayIntersection(p2, p0[0],
                    p0[1], next[0], next[1],
                    centerX, centerY, ray2X, ray2Y);

                // rayIntersection returns -1 on a miss, so any value above -0.5 is a hit parameter
                // in 0..1.
                boolean first = (intersect > -0.5);
                boolean last = (intersect2 > -0.5);

                // An edge crossed by both rays gets the origin inserted between the two hits,
                // ordered along the edge, which closes the wedge's apex there.
                if(first && last)
                {
                    if(intersect < intersect2)
                    {
                        result.add(new double[] { p1[0], p1[1] });
                        result.add(new double[] { vertices[0], vertices[1] });
                        result.add(new double[] { p2[0], p2[1] });
                    }
                    else
                    {
                        result.add(new double[] { p2[0], p2[1] });
                        result.add(new double[] { vertices[0], vertices[1] });
                        result.add(new double[] { p1[0], p1[1] });
                    }

                    start = true;
                }
                else if(first)
                {
                    result.add(new double[] { p1[0], p1[1] });
                }
                else if(last)
                {
                    result.add(new double[] { p2[0], p2[1] });
                }

                // Vertices whose angle about the origin lies within 0..maxAngle belong to the
                // wedge. normalizeAngle never returns a negative value, so only the upper limit
                // filters.
                double a = normalizeAngle(next[0] - centerX,
                    next[1] - centerY);

                if(a >= 0 && a <= maxAngle)
                {
                    result.add(next);
                }

                p0 = next;
            }

            rangeList.clear();

            // If no edge hit both rays, the apex was never added, so the origin is appended to
            // close the wedge.
            if(!start)
            {
                result.add(new double[] { vertices[0], vertices[1] });
            }
        }
        else
        {
            result.addAll(rangeList);
            rangeList.clear();
        }
        
        if(mode == 0)
        {
            // Clamp the outline to a circle of radius halfWidth.
            double halfSize = halfWidth, size2 = halfSize * halfSize,
                step = getWidth() / 40;
            double dx, dy, dab, px, py, s1, s2;
            // Starting from the last point means the closing edge is processed too.
            double[] p0 = result.get(result.size() - 1);
            boolean inside, wasInside = (MathUtil.squaredLength(
                p0[0] - centerX, p0[1] - centerY) <= size2);
            int steps;

            for(double[] next: result)
            {
                inside = (MathUtil.squaredLength(next[0] - centerX,
                    next[1] - centerY) <= size2);

                // Subdivide segments leaving the circle so they follow its arc.
                if(!wasInside || !inside)
                {
                    // Solves |p0 + s·(next−p0) − c|² = r² as a·s² + b·s + (|p0−c|² − r²) = 0. dx
                    // and dy are reused to hold a and b.
                    dx = p0[0] - centerX;
                    dy = p0[1] - centerY;
                    dab = dx * dx + dy * dy;

                    px = next[0] - p0[0];
                    py = next[1] - p0[1];

                    dx = px * px + py * py;// a
                    dy = 2 * (px * (p0[0] - centerX)
                        + py * (p0[1] - centerY));// b
                    double det = dy * dy - 4 * dx * (dab - size2);

                    // A negative discriminant means the edge's line misses the circle, so the edge
                    // lies wholly outside. It is split into short pieces that the later projection
                    // bends into an arc; a length-10 edge with step 2 gets steps 6 and 5 interior
                    // points.
                    if(det < 0)
                    {
                        steps = (int)(Math.sqrt(dx) / step) + 1;

                        for(int i = 1; i < steps; i++)
                        {
                            s1 = (double)i / steps;
                            rangeList.add(new double[] {
                                p0[0] + px * s1, p0[1] + py * s1
                            });
                        }
                    }
                    else
                    {
                        dx *= 2;// 2a
                        det = Math.sqrt(det);
                        // s1 is the entry parameter and dab the exit parameter along the edge.
                        // Each one inside 0..1 marks a real crossing.
                        s1 = (-dy - det) / dx;

                        boolean intersect1 = (s1 >= 0 && s1 <= 1);
                        
                        dab = (-dy + det) / dx;

                        boolean intersect2 = (dab >= 0 && dab <= 1);

                        // Adds points from p0 up to and including the entry point. The part inside
                        // the circle stays a straight chord.
                        if(intersect1)
                        {
                            steps = 1 + (int)(MathUtil.length(s1 * px,
                                s1 * py) / step);

                            for(int i = 1; i <= steps; i++)
                            {
                                s2 = ((double)i / steps) * s1;
                                rangeList.add(new double[] {
                                    p0[0] + px * s2, p0[1] + py * s2
                                });
                            }
                        }
                        
                        // Adds points from the exit point toward next, excluding next, which is
                        // appended after this block.
                        if(intersect2)
                        {
                            s1 = 1 - dab;
                            steps = 1 + (int)(MathUtil.length(s1 * px,
                                s1 * py) / step);

                            for(int i = 0; i < steps; i++)
                            {
                                s2 = ((double)i / steps) * s1;
                                rangeList.add(new double[] {
                                    p0[0] + dab * px + px * s2,
                                    p0[1] + dab * py + py * s2
                                });
                            }
                        }

                        // If both roots lie outside 0..1 while an endpoint is outside, the edge
                        // lies wholly outside, so it is subdivided like the miss case.
                        if(!intersect1 && !intersect2)
                        {
                            steps = 1 + (int)(Math.sqrt(px * px + py * py)
                                / step);

                            for(int i = 1; i < steps; i++)
                            {
                                s1 = (double)i / steps;
                                rangeList.add(new double[] {
                                    p0[0] + px * s1, p0[1] + py * s1
                                });
                            }
                        }
                    }
                }

                // next follows its subdivision points, which keeps the list in path order.
                rangeList.add(next);
                p0 = next;
                wasInside = inside;
            }

            // Each point beyond radius halfSize is pulled radially onto the circle. With halfSize
            // 40, a point 60 units right of the origin moves to 40 units right.
            for(double[] point: rangeList)
            {
                dx = point[0] - centerX;
                dy = point[1] - centerY;
                dab = dx * dx + dy * dy;

                if(dab > size2)
                {
                    dab = Math.sqrt(dab);
                    point[0] = centerX + dx / dab * halfSize;
                    point[1] = centerY + dy / dab * halfSize;
                }
            }
        }
        else rangeList.addAll(result);

        // Resetting path makes intersects recompute its bounds from the new points.
        path.reset();
        points.clear();
        points.ensureCapacity(2 * rangeList.size());

        for(double[] p: rangeList)
        {
            // Converts to coordinates relative to the top-left corner. With origin (500,300),
            // width 80 and depth 60, the point (520,300) becomes (60,30).
            points.add(p[0] - centerX + halfWidth);
            points.add(p[1] - centerY + halfDepth);
        }
    }
    
    public boolean usesLimitedAngle()
    {
        return hasLimitedAngle();
    }
    
    @Override
    public double computeBottom()
    {
        return 299;
    }
    
    @Override
    public double computeTop()
    {
        return 300;
    }
    
    @Override
    public void loadStyle(PreferenceStore preferenceStore, Level level)
    {
        // A fixed opacity and a fixed colour for point 0 are applied whatever the preferences and
        // level hold.
        opacity = 0.4f;
        setPoint(0, 0x84cfd8);
    }
    
    public boolean isFillable()
    {
        return true;
    }
    
    public boolean hasSpecialOutline()
    {
        // Rotation alone also counts, because it changes the outline that buildOutline produces.
        return hasLimitedAngle() || getAngle() != 0;
    }

    public double getSnapSize()
    {
        return 1;
    }

    @Override
    public boolean intersects(BoundingBox boundingBox)
    {
        // Outside mode 2, hit testing uses the inherited bounds.
        if(mode != 2)
        {
            return super.intersects(boundingBox);
        }

        // With no outline yet, the region reports an intersection with every box.
        if(points.isEmpty()) return true;
        // Bounds of the local points are computed once and cached in path until buildOutline
        // resets it. Each corner passes through setPoint into tmpPoint before it is included.
        if(path.isEmpty())
        {
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE,
                maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, x, y;

            for(int i = 0; i < points.size();)
            {
                x = points.get(i++);
                y = points.get(i++);

                if(x < minX) minX = x;
                if(y < minY) minY = y;
                if(x > maxX) maxX = x;
                if(y > maxY) maxY = y;
            }

            setPoint(tmpPoint, minX, 0, 0, minY, 0, 0);
            path.includePoint(tmpPoint.toPoint());
            setPoint(tmpPoint, maxX, 0, 0, minY, 0, 0);
            path.includePoint(tmpPoint.toPoint());
            setPoint(tmpPoint, maxX, 0, 0, maxY, 0, 0);
            path.includePoint(tmpPoint.toPoint());
            setPoint(tmpPoint, minX, 0, 0, maxY, 0, 0);
            path.includePoint(tmpPoint.toPoint());
        }

        return boundingBox.intersects(path);
    }

    @Override
    public void buildGeometry(RenderContext renderContext,
        MatrixStack matrixStack, double height)
    {
        matrixStack.setBounds(renderContext.pathExtruder);

        // The extruder gets the colour index of point 0, the local outline with width, depth and
        // height, and then a copy of the current matrix.
        renderContext.pathExtruder.setIndex(getPointIndex(0), 0);
        renderContext.pathExtruder.setPathWithExtents(points, getWidth(), getDepth(),
            height);
        renderContext.pathExtruder.extrude(matrixStack.copyTop());
    }
    
    @Override
    protected void loadProperties(Map<String, String> properties)
    {
        // Reads the outline plus the mode and angle written by saveProperties. maxAngle stays in
        // radians.
        PolygonItem.parseCoords(properties.get("coords"), points);
        mode = MathUtil.parseInt(properties.get("st"));
        maxAngle = MathUtil.parseDouble(properties.get("ma"));
    }
    
    @Override
    protected void copyFrom(Furniture furniture)
    {
        // Only mode and maxAngle are copied; points are left untouched.
        if(!(furniture instanceof PolygonRegion)) return;

        PolygonRegion shape = (PolygonRegion)furniture;

        mode = shape.mode;
        maxAngle = shape.maxAngle;
    }
    
    @Override
    public double distanceTo(double x, double y, double[] outPlanePoint)
    {
        // Writes the fixed value into outPlanePoint[0] and returns the squared distance to the
        // center rather than the plain distance.
        outPlanePoint[0] = 30001;
        return MathUtil.squaredLength(getCenterX() - x,
            getCenterY() - y);
    }
    
    @Override
    protected void layoutContent(Painter painter)
    {
        // The outline is rebuilt only in focus mode; otherwise the stored points are drawn as they
        // are.
        if(painter.isFocusMode())
        {
            buildOutline();
        }

        int index;

        // Point 0 starts a marker shape in colour 0. The remaining points are queued as pending
        // points and committed together.
        for(int i = 0; i < points.size(); i += 2)
        {
            setPoint(tmpPoint, points.get(i), 0, 0, points.get(i + 1),
                0, 0);

            if(i == 0)
            {
                index = painter.resolveColor(colors[0]);
                addMarkerPointShape(tmpPoint, true, index, true);
            }
            else
            {
                addPendingPoint(tmpPoint);
            }
        }
        
        // Shapes are committed only when an outline exists.
        if(!points.isEmpty()) commitShapes();
        
        addBarShape(setPoint(tmpPoint, 0, 0, 0.5, 0, 0, 0.5), 5, true, 0,
            null, true);
    }
    
    @Override
    public void addProperties(ArrayList<Widget> widgets)
    {
        // The type choice holds mode as a string, which applyProperties parses back with
        // Integer.parseInt.
        widgets.add(new Widget(PropertyType.CHOICE, "type",
            String.valueOf(mode), R.string.type,
            new Formula.Choice(R.array.regionTypes,
            R.array.regionTypeValues)));
        // maxAngle is shown in degrees from 0.5 to 360 and converted back to radians on apply.
        // Transparency is opacity as a percentage, capped at 90.
        widgets.add(new Widget(PropertyType.NUMBER, "maxAngle",
            Double.valueOf(Math.toDegrees(maxAngle)), R.string.max_angle,
            Formula.FormattedRange.degrees(0.5, 360)));
        widgets.add(new Widget(PropertyType.NUMBER, "transparency",
            Float.valueOf(opacity * 100), R.string.transparency,
            Formula.FormattedRange.percent(0, 90)));
    }
    
    @Override
    public void applyProperties(List<Widget> widgets, Level level,
        PlanController controller)
    {
        // hadLimitedAngle records the wedge state before any widget changes it.
        boolean resize = false, hadLimitedAngle = hasLimitedAngle();

        for(Widget widget: widgets)
        {
            if("maxAngle".equals(widget.title))
            {
                double newAngle = Math.toRadians(
                    (double)widget.value);

                // Only a change beyond MathUtil.isZero's tolerance marks the outline for clearing.
                resize |= !MathUtil.isZero(newAngle - maxAngle);
                maxAngle = newAngle;
            }
            else if("type".equals(widget.title))
            {
                int mode1 = Integer.parseInt((String)widget.value);

                resize |= (mode != mode1);
                mode = mode1;

                // A type change squares the region on its smaller side. Width 100 and depth 60
                // call onWidthChanged(60), which leaves 60 by 60.
                if(getWidth() < getDepth())
                {
                    onDepthChanged(getWidth());
                }
                else
                {
                    onWidthChanged(getDepth());
                }
            }
            else if("transparency".equals(widget.title))
            {
                // A transparency of 40 becomes opacity 0.4.
                setOpacity((float)((double)widget.value / 100));
            }
        }

        // Clearing points and invalidating drops the old outline after a mode or angle change.
        if(resize)
        {
            points.clear();
            invalidate();
        }

        // When the wedge is switched on or off, the furniture's action is selected again through
        // the controller.
        if(hasLimitedAngle() ^ hadLimitedAngle)
        {
            controller.selectAction(Action.forFurniture(this, 0),
                false);
        }
    }
    
    @Override
    protected void onWidthChanged(double size)
    {
        // Outside mode 1 the depth follows the width. It is set through super, so onDepthChanged's
        // own linking does not call back into this method.
        super.onWidthChanged(size);

        if(mode != 1) super.onDepthChanged(size);
    }

    /**
     * Returns 2 in mode 1, the only mode where width and depth are set independently, and 1
     * otherwise.
     */
    public int getCount()
    {
        return mode == 1? 2: 1;
    }
    
    @Override
    public void apply(Level selection, ActionType actionType)
    {
        // After a clone, the points are cleared and invalidate is called, so the clone starts
        // without an outline.
        if(actionType == ActionType.CLONE_FURNITURE)
        {
            points.clear();
            invalidate();
        }
    }
    
    @Override
    protected void onDepthChanged(double size)
    {
        // Mirror of onWidthChanged: outside mode 1, the width is set to the same size through
        // super.
        super.onDepthChanged(size);

        if(mode != 1) super.onWidthChanged(size);
    }
    
    @Override
    public void saveProperties(Map<String, String> map)
    {
        super.saveProperties(map);
        map.put("st", MathUtil.formatInt(mode));
        map.put("ma", MathUtil.formatDouble(maxAngle));
        map.put(EVOM.MVWzRZ, XmlNode.joinValues(points));
    }
    
    /**
     * The same clearing step used after property changes, exposed to callers.
     */
    public void resetPoints()
    {
        points.clear();
        invalidate();
    }
}
