/*
 * Floor-mounted table type whose 3D geometry, DXF element and height queries are stubs returning
 * null, 0 or false; in plan it is a dashed rectangle with both diagonals. Besides the base point
 * values it keeps four colors, reached through point indices 10 to 13 in setPoint and
 * getPointIndex, stored under keys sc0 to sc3 and copied between instances of the same type.
 * getContour turns the outline into a four-corner contour tagged with the value of point 0.
 */
package app.furniture;

import annotation.CachedGeometry;
import app.collision.ConstraintBuilder;
import app.collision.Point;
import app.export.dxf.DxfWriter;
import app.export.dxf.LineListElement;
import app.geometry.Contour;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import annotation.Painter;
import java.util.Map;

public class ColoredFloorTable extends Furniture implements Placeable {
    private final LayoutPoint workNearLeft = new LayoutPoint();
    /**
     * Four colors, one per index 10 to 13; every entry starts at the same default, which
     * saveProperties leaves out and loadProperties passes as the fallback.
     */
    private int[] colors = {14607811, 14607811, 14607811, 14607811};
    public static final float[] dashPattern = new float[]{7, 7};

    public ColoredFloorTable(int index) {
        super(index);
    }

    @Override
    public CachedGeometry getGeometry() {
        return null;
    }

    @Override
    public void setPoint(int pointIndex, int colorValue) {
        // indices from 10 on address the per-side colors
        if (pointIndex < 10) {
            super.setPoint(pointIndex, colorValue);
        } else {
            // Only indices 10 to 13 land inside colors; getPointIndex reads the same slots back.
            colors[pointIndex - 10] = colorValue;
        }
    }

    @Override
    public LineListElement getDxfElement() {
        return null;
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double computeTop() {
        return 0;
    }

    @Override
    public double getPadding() {
        return 0;
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 0;
    }

    @Override
    public double getMinHeight() {
        return 0;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack matrixStack, double height) {
    }

    @Override
    public boolean isMounted() {
        return false;
    }

    @Override
    protected void loadProperties(Map map) {
        for (int i = 0; i < colors.length; i++) {
            // Keys sc0 to sc3 match those written by saveProperties; the second argument is the
            // fallback handed to parseColor.
            colors[i] = MathUtil.parseColor((String)(map.get("sc" + i)), 14607811);
        }
    }

    @Override
    protected void copyFrom(Furniture furniture) {
        if (furniture instanceof ColoredFloorTable) {
            // Colors are copied only from another ColoredFloorTable; any other source leaves them
            // unchanged.
            System.arraycopy(((ColoredFloorTable)furniture).colors, 0, colors, 0, colors.length);
        }
    }

    @Override
    public Contour getContour() {
        Contour contour = new Contour();
        int color = getPointIndex(0);
        // Every setPoint call overwrites workNearLeft, so each corner is converted with toPoint
        // before the next one is placed. On both axes the offset is negative where the fraction
        // argument is 0 and positive where it is 1.
        Point point0 = setPoint(workNearLeft, -0.005, 0, 0, -0.005, 0, 0).toPoint();
        // The value of point 0 and the corner number 0 to 3 are carried as flags on each contour
        // point.
        contour.add(ClipperUtils.newPointWithFlags(point0.x, point0.y, color, 0));
        Point point1 = setPoint(workNearLeft, 0.005, 0, 1, -0.005, 0, 0).toPoint();
        contour.add(ClipperUtils.newPointWithFlags(point1.x, point1.y, color, 1));
        Point point2 = setPoint(workNearLeft, 0.005, 0, 1, 0.005, 0, 1).toPoint();
        contour.add(ClipperUtils.newPointWithFlags(point2.x, point2.y, color, 2));
        Point point3 = setPoint(workNearLeft, -0.005, 0, 0, 0.005, 0, 1).toPoint();
        contour.add(ClipperUtils.newPointWithFlags(point3.x, point3.y, color, 3));
        // Links are propagated only after all four corners are in the contour.
        ConstraintBuilder.propagateLinks(contour);
        return contour;
    }

    @Override
    protected void layoutContent(Painter mirroredPainter) {
        // Four dashed edges N-O-P-Q-N, then the two diagonals N-P and Q-O.
        addCurve(pointN, pointO, -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
        addCurve(pointO, pointP, -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
        addCurve(pointP, pointQ, -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
        addCurve(pointQ, pointN, -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
        addCurve(pointN, pointP, -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
        addCurve(pointQ, pointO, -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
    }

    @Override
    public Placeable.MountType getType() {
        return Placeable.MountType.FLOOR;
    }

    @Override
    public int getPointIndex(int pointIndex) {
        if (pointIndex < 10) {
            return super.getPointIndex(pointIndex);
        } else {
            return colors[pointIndex - 10];
        }
    }

    @Override
    public void saveProperties(Map map) {
        super.saveProperties(map);
        for (int i = 0; i < colors.length; i++) {
            // Default colors are skipped, so a map without sc keys gets them back through the
            // fallback in loadProperties.
            if (colors[i] != 14607811) {
                map.put("sc" + i, MathUtil.formatColor(colors[i]));
            }
        }
    }

    public void onLoad() {
    }
}
