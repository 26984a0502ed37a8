/*
 * Collects line segments as flat groups of four values (x1, y1, x2, y2) in one DoubleList. Each
 * group is exported as a DXF line on the symbols layer, either plain or with width and style, or
 * painted through fillRect. addPoints and addSegment each append exactly four values, which keeps
 * the list aligned for the read loops. clear empties it for reuse.
 */
package app.export.dxf;

import java.io.IOException;

import annotation.PlanCanvas;
import annotation.Painter;

import app.collision.Level;
import app.collision.Point;
import app.collision.Project;

import app.furniture.Furniture;

import app.drawing.GraphicsSurface;

import app.util.DoubleList;

/**
 * Renders lines from contained point pairs.
 */
public final class LineListElement implements DxfElement {
    private final DoubleList points = new DoubleList();
    /**
     * Used only as the stroke-color key in render; DXF output always goes to the SYMBOLS layer.
     */
    private final int layer;

    public LineListElement(PlanCanvas.PlanColor linePaint) {
        // Takes the plan color's fillColor as the key.
        this(linePaint.fillColor);
    }

    public LineListElement(int layer) {
        this.layer = layer;
    }

    public void addPoints(double x1, double y1, double x2, double y2) {
        points.add(x1);
        points.add(y1);
        points.add(x2);
        points.add(y2);
    }

    @Override
    public boolean writeEntities(DxfWriter pw, Project.LayoutMode options, Level activeFloor) throws IOException {
        // Each pass consumes one segment. For example, eight stored values give two writeLine
        // calls.
        for (int i = 0; i < points.size();) {
            pw.writeLine(GraphicsSurface.LayerKind.SYMBOLS,
                    points.get(i++),
                    points.get(i++),
                    points.get(i++),
                    points.get(i++));
        }
        return true;
    }

    public void addSegment(Furniture.LayoutPoint p1, Furniture.LayoutPoint p2) {
        // Only the x and y of each converted layout point are kept.
        Point center = p1.toPoint();
        points.add(center.x);
        points.add(center.y);
        center = p2.toPoint();
        points.add(center.x);
        points.add(center.y);
    }

    @Override
    public void render(GraphicsSurface g2, Painter context) {
        g2.setAlpha(context.strokeColor(layer));
        for (int i = 0; i < points.size(); ) {
            // The four stored values of a segment go to fillRect in the order they were added.
            g2.fillRect(points.get(i++),
                    points.get(i++),
                    points.get(i++),
                    points.get(i++));
        }
    }

    public void clear() {
        points.clear();
    }

    public boolean writeStyled(DxfWriter pw, Project.LayoutMode options, Level activeFloor,
                               double lineWidth, DxfWriter.LineStyle style) throws IOException {
        for (int i = 0; i < points.size();) {
            // Same segment walk as writeEntities, but every line carries the width, mapped to a
            // DXF lineweight, and the style's pattern.
            pw.writeStyledLine(GraphicsSurface.LayerKind.SYMBOLS,
                    points.get(i++),
                    points.get(i++),
                    points.get(i++),
                    points.get(i++),
                    lineWidth, style);
        }
        return true;
    }
}
