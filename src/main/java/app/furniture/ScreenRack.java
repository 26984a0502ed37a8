/*
 * Models a rack with an arched top, evenly spaced cross bars, four posts, and rails and bars
 * between them, drawn in 3D by buildGeometry and as a 2D outline by layoutContent. Every 3D part
 * is rendered by reconfiguring the single outerStrip of the render context, so each part first
 * sets the sizes, flags and control points it needs. computeCurve gives the arch height at a
 * fraction of the width. computeStep gives the cross-bar spacing that both methods use, so the 3D
 * bars and their outlines share the same positions.
 */
package app.furniture;

import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import annotation.Painter;

public class ScreenRack extends Furniture {
    public ScreenRack(int id) {
        super(id);
    }

    private double computeStep() {
        // The width less 28 (13 at each side plus the 2-wide bar) is split into round(remaining /
        // 30) steps, at least one. Width 200: 172 / 30 ≈ 5.73 rounds to 6, giving a step of ≈
        // 28.67. Width 40: 12 / 30 rounds to 0, forced to 1, giving a step of 12.
        int count = (int) Math.round((getOffsetX() - 13 - 13 - 2) / 30);
        if (count == 0) {
            count = 1;
        }

        return (getOffsetX() - 13 - 13 - 2) / count;
    }

    // Height of a circular arc at a position from 0 to 1: 0 at both ends, 20 in the middle
    private static double computeCurve(double position) {
        // edge is 0.8, the circle height where offset is ±0.6. Subtracting it and multiplying by
        // 100 (÷0.4, ×2, ×20) maps the range 0.8..1 onto 0..20. At position 0.25: offset is -0.3,
        // sqrt(0.91) ≈ 0.954, result ≈ 15.4.
        double edge = Math.sqrt(0.64);
        double offset = (position * 2.0 - 1.0) * 0.6;
        return (Math.sqrt(1.0 - offset * offset) - edge) / 0.4 * 2.0 * 20.0;
    }

    @Override
    public double computeBottom() {
        return 0.0;
    }

    @Override
    public double computeTop() {
        return 215.0;
    }

    @Override
    public double getDefaultDepth() {
        return 70.0;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double height) {
        context.outerStrip.setDepth(1.7);
        context.outerStrip.setHeight(5.6);
        context.outerStrip.setWidth(getOffsetX() / 11.0);
        // previous starts at -1 but is never drawn. Segment 0 only records its curve height, and
        // each later segment spans from the previous height to its own.
        double previous = -1.0;

        for (int segment = 0; segment <= 11; ++segment) {
            // Segment 1 turns on the fifth face flag and segment 11 the sixth; the rest get
            // neither. Segment 0 draws nothing, so its flags are overwritten before use.
            if (segment == 1) {
                context.outerStrip.setFaceFlags(true, true, true, true, true, false);
            } else if (segment == 11) {
                context.outerStrip.setFaceFlags(true, true, true, true, false, true);
            } else {
                context.outerStrip.setFaceFlags(true, true, true, true, false, false);
            }

            double current = computeCurve((double) segment / 11.0);
            if (segment > 0) {
                // Even control points take the previous height and odd ones the current height, so
                // each piece of width offsetX/11 slopes along the arch. Each piece is placed at
                // extent × (segment - 1), once at near 10 and once at far 10.
                context.outerStrip.setControlPoint(0.0, previous, 0.0, 0);
                context.outerStrip.setControlPoint(0.0, previous, 0.0, 2);
                context.outerStrip.setControlPoint(0.0, previous, 0.0, 4);
                context.outerStrip.setControlPoint(0.0, previous, 0.0, 6);
                context.outerStrip.setControlPoint(0.0, current, 0.0, 1);
                context.outerStrip.setControlPoint(0.0, current, 0.0, 3);
                context.outerStrip.setControlPoint(0.0, current, 0.0, 5);
                context.outerStrip.setControlPoint(0.0, current, 0.0, 7);
                context.outerStrip.render(stack.copyTop().alignNear(10.0).alignBottom(22.0).alignLeft(context.outerStrip.getExtentX() * (double) (segment - 1)));
                context.outerStrip.render(stack.copyTop().alignFar(10.0).alignBottom(22.0).alignLeft(context.outerStrip.getExtentX() * (double) (segment - 1)));
            }

            previous = current;
        }

        // The cross bars are 2 wide and span the full depth, with control points 0 and 1 pulled to
        // -3 and 4 and 5 to +3 on the third axis.
        context.outerStrip.setPairFlags(true, true, true);
        context.outerStrip.setWidth(2.0);
        context.outerStrip.setHeight(5.6);
        context.outerStrip.setDepth(getOffsetY());
        context.outerStrip.clearControlPoints();
        context.outerStrip.setControlPoint(0.0, 0.0, -3.0, 0);
        context.outerStrip.setControlPoint(0.0, 0.0, -3.0, 1);
        context.outerStrip.setControlPoint(0.0, 0.0, 3.0, 4);
        context.outerStrip.setControlPoint(0.0, 0.0, 3.0, 5);
        double step = this.computeStep();
        double position = 13.0;

        // Bars start at 13 and advance by computeStep until reaching the width. The 1000-pass cap
        // ends the loop when the step is zero or negative, which happens for widths of 28 or less;
        // width 20 gives a step of -8. Width 200 places seven bars, at 13, 41.67, up to 185.
        for (int count = 0; count < 1000 && position < getOffsetX(); position += step) {
            // 1 + position is the bar's center, so each bar drops by the arch height at that
            // point.
            double curve = computeCurve((1.0 + position) / getOffsetX());
            context.outerStrip.render(stack.copyTop().alignLeft(position).alignBottom(20.0 - curve));
            ++count;
        }

        // The posts span 15 to 19 from each side, so their tops follow the arch from startCurve to
        // endCurve. Their height works out to height - 22.5 + startCurve, and control points 3 and
        // 7 (left) or 2 and 6 (right) add the rise endCurve - startCurve.
        double startCurve = computeCurve(15.0 / getOffsetX());
        double endCurve = computeCurve(19.0 / getOffsetX());
        context.outerStrip.clearControlPoints();
        context.outerStrip.setWidth(4.0);
        context.outerStrip.setDepth(4.0);
        context.outerStrip.setHeight(height - 27.6 + startCurve + 5.6 - 0.5);
        context.outerStrip.setControlPoint(0.0, endCurve - startCurve, 0.0, 3);
        context.outerStrip.setControlPoint(0.0, endCurve - startCurve, 0.0, 7);
        context.outerStrip.render(stack.copyTop().alignTop(0.0).alignLeft(15.0).alignNear(9.0));
        context.outerStrip.render(stack.copyTop().alignTop(0.0).alignLeft(15.0).alignFar(9.0));
        context.outerStrip.clearControlPoints();
        context.outerStrip.setControlPoint(0.0, endCurve - startCurve, 0.0, 2);
        context.outerStrip.setControlPoint(0.0, endCurve - startCurve, 0.0, 6);
        context.outerStrip.render(stack.copyTop().alignTop(0.0).alignRight(15.0).alignNear(9.0));
        context.outerStrip.render(stack.copyTop().alignTop(0.0).alignRight(15.0).alignFar(9.0));
        context.outerStrip.clearControlPoints();
        // Four rails 2.5 square run along the depth, shortened by 24, at 27 from the top and 30
        // from the bottom, on both sides.
        context.outerStrip.setPairFlags(false, true, true);
        context.outerStrip.setWidth(2.5);
        context.outerStrip.setHeight(2.5);
        context.outerStrip.setDepth(getOffsetY() - 10.0 - 10.0 - 2.0 - 2.0);
        context.outerStrip.render(stack.copyTop().alignTop(27.0).alignLeft(15.75).alignFar(12.0));
        context.outerStrip.render(stack.copyTop().alignTop(27.0).alignRight(15.75).alignFar(12.0));
        context.outerStrip.render(stack.copyTop().alignBottom(30.0).alignLeft(15.75).alignFar(12.0));
        context.outerStrip.render(stack.copyTop().alignBottom(30.0).alignRight(15.75).alignFar(12.0));
        double barWidth = 1.3;
        double barHeight = 1.7;
        context.outerStrip.setWidth(barWidth);
        context.outerStrip.setHeight(barHeight);
        // postHeight is the gap between the rails: height minus 30, 27 and both 2.5 rail sizes.
        // The span is cut into pitches of about 13.7, and bars - 1 bars are placed from 29.5, just
        // below the top rail. Height 215 gives postHeight 153, span 154.7, 11 pitches of ≈ 14.06,
        // and 10 bars. Nothing is drawn when the rounding gives 1 or less.
        double postHeight = height - 30.0 - 27.0 - 2.5 - 2.5;
        double span = postHeight + barHeight;
        int bars = (int) Math.round(span / 13.7);
        if (bars > 1) {
            double pitch = span / bars;
            double gap = pitch - barHeight;

            for (int bar = 0; bar < bars - 1; ++bar) {
                context.outerStrip.render(stack.copyTop().alignTop(29.5 + bar * pitch + gap).alignLeft(16.0).alignFar(12.0));
                context.outerStrip.render(stack.copyTop().alignTop(29.5 + bar * pitch + gap).alignRight(16.0).alignFar(12.0));
            }
        }

        // The rungs reuse the 1.7 bar size as their depth and stand postHeight tall from 29.5.
        // They are spread across the depth less 26 in the same way as the bars, counted from far
        // 13.
        context.outerStrip.setDepth(barHeight);
        context.outerStrip.setHeight(postHeight);
        context.outerStrip.setPairFlags(true, false, true);
        span = getOffsetY() - 10.0 - 10.0 - 2.0 - 4.0 + barHeight;
        int rungs = (int) Math.round(span / 13.7);
        if (rungs > 1) {
            double pitch = span / rungs;
            double gap = pitch - barHeight;

            for (int rung = 0; rung < rungs - 1; ++rung) {
                context.outerStrip.render(stack.copyTop().alignTop(29.5).alignLeft(16.700000000000003).alignFar(13.0 + rung * pitch + gap));
                context.outerStrip.render(stack.copyTop().alignTop(29.5).alignRight(16.700000000000003).alignFar(13.0 + rung * pitch + gap));
            }
        }

    }

    @Override
    protected void layoutContent(Painter painter) {
        // Legs left
        setPoint(labelPoint, 15.75, 0.0, 0.0, 11.7, 0.0, 0.0);
        setPoint(pointA, 18.25, 0.0, 0.0, 11.7, 0.0, 0.0);
        setPoint(pointB, 18.25, 0.0, 0.0, -11.7, 0.0, 1.0);
        setPoint(pointC, 15.75, 0.0, 0.0, -11.7, 0.0, 1.0);
        // Each leg is a rectangle committed as one shape. Its long sides, labelPoint to pointC and
        // pointA to pointB, are then added again as pairs. The right leg repeats this with the
        // third argument set to 1.0 and negated offsets.
        addMarkerPoint(labelPoint, true);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        this.commitShapes();
        addPoint(labelPoint);
        addPendingPoint(pointC);
        addPoint(pointA);
        addPendingPoint(pointB);
        // Legs right
        setPoint(labelPoint, -15.75, 0.0, 1.0, 11.7, 0.0, 0.0);
        setPoint(pointA, -18.25, 0.0, 1.0, 11.7, 0.0, 0.0);
        setPoint(pointB, -18.25, 0.0, 1.0, -11.7, 0.0, 1.0);
        setPoint(pointC, -15.75, 0.0, 1.0, -11.7, 0.0, 1.0);
        addMarkerPoint(labelPoint, true);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        this.commitShapes();
        addPoint(labelPoint);
        addPendingPoint(pointC);
        addPoint(pointA);
        addPendingPoint(pointB);
        // Linker Strich
        setPoint(labelPoint, 0.0, 0.0, 0.0, 10.0, 0.0, 0.0);
        setPoint(pointA, 0.0, 0.0, 1.0, 10.0, 0.0, 0.0);
        setPoint(pointB, 0.0, 0.0, 1.0, 11.7, 0.0, 0.0);
        setPoint(pointC, 0.0, 0.0, 0.0, 11.7, 0.0, 0.0);
        addMarkerPoint(labelPoint, true);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        this.commitShapes();
        addPoint(labelPoint);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        this.commitShapes();
        // Rechter Strich
        setPoint(labelPoint, 0.0, 0.0, 0.0, -10.0, 0.0, 1.0);
        setPoint(pointA, 0.0, 0.0, 1.0, -10.0, 0.0, 1.0);
        setPoint(pointB, 0.0, 0.0, 1.0, -11.7, 0.0, 1.0);
        setPoint(pointC, 0.0, 0.0, 0.0, -11.7, 0.0, 1.0);
        addMarkerPoint(labelPoint, true);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        this.commitShapes();
        addPoint(labelPoint);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        this.commitShapes();
        // Querverstrebung
        double step = computeStep();
        double position = 13.0;

        for (int count = 0; count < 1000 && position < getOffsetX(); position += step) {
            setPoint(labelPoint, position, 0.0, 0.0, 0.0, 0.0, 0.0);
            setPoint(pointA, position + 2.0, 0.0, 0.0, 0.0, 0.0, 0.0);
            setPoint(pointB, position + 2.0, 0.0, 0.0, 0.0, 0.0, 1.0);
            setPoint(pointC, position, 0.0, 0.0, 0.0, 0.0, 1.0);
            addMarkerPoint(labelPoint, true);
            addPendingPoint(pointA);
            addPendingPoint(pointB);
            addPendingPoint(pointC);
            this.commitShapes();
            addPoint(labelPoint);
            addPendingPoint(pointA);
            addPendingPoint(pointB);
            addPendingPoint(pointC);
            this.commitShapes();
            ++count;
        }

    }

    protected double getSpacing() {
        return 30.0;
    }

    protected double getMargin() {
        return 50.0;
    }
}
