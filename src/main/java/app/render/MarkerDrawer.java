/*
 * Draws a bitmap marker at a plan position and, when an end point is set, issues drawing calls on
 * the surface using the center and end points. Each constructor turns a source object (point,
 * angle, wall endpoint, joint, connector, wall, furniture piece) into a center, an optional end
 * point and an icon, and stores them. The render method passes these fields, together with the
 * canvas transform, to drawMarker, which converts model coordinates to screen pixels and then
 * draws. The static drawMarker can also be called directly with raw coordinates.
 */
package app.render;

import annotation.MarkerIcons;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.collision.Connector;
import app.collision.Point;
import app.collision.Vector2;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.drawing.GraphicsSurface;
import app.drawing.GraphicsSurface.PixelBuffer;
import app.furniture.Furniture;

/**
 * A Renderer that draws a marker icon at a point and, optionally, a segment to an end point.
 */
public class MarkerDrawer implements Renderer {


    private final PixelBuffer icon; // Bitmap image.
    private final double centerX, centerY; // Model coordinates.
    private final double endX, endY; // End point of a segment from the center; endX is Double.MAX_VALUE when there is none.
    private final boolean useProjection;

    public MarkerDrawer(double centerX, double centerY) {
        // Uses the default icon with no end point, so render draws the marker alone.
        this(centerX, centerY, MarkerIcons.getDefaultIcon(false), Double.MAX_VALUE, 0, true);
    }

    public MarkerDrawer(double centerX, double centerY, double angle) {
        // Java's % keeps the sign of the dividend, so an angle of 4.0 becomes about 0.858, while a
        // negative angle stays in (-π, 0].
        this(centerX, centerY,
                MarkerIcons.getShapeIcon((angle % Math.PI), false, 0, Math.PI),
                Double.MAX_VALUE, 0, true);
    }

    public MarkerDrawer(double centerX, double centerY, double endX, double endY) {
        this(centerX, centerY, MarkerIcons.getRotatedIcon(false), endX, endY, true);
    }

    private MarkerDrawer(double centerX, double centerY, PixelBuffer icon, double endX, double endY, boolean useProjection) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.icon = icon;
        this.endX = endX;
        this.endY = endY;
        this.useProjection = useProjection;
    }

    public MarkerDrawer(Wall.WallEndpoint endpoint) {
        // Delegates to the two-argument constructor, so it gets the default icon and no end point.
        this(endpoint.getX(), endpoint.getY());
    }

    public MarkerDrawer(WallJoint joint) {
        this(joint.posX, joint.posY);
    }

    public MarkerDrawer(Connector.Graph link) {
        final double[] center = link.getCenter();
        centerX = center[0];
        centerY = center[1];
        icon = MarkerIcons.getShapeIcon(link.getShape().getDirection().angle() % Math.PI, false, Math.PI/2, 3*Math.PI/2);
        useProjection = true;
        endX = Double.MAX_VALUE;
        endY = 0;
    }

    public MarkerDrawer(Wall2 wall) {
        // The center is the wall's midpoint: start (0,0) and end (4,2) give (2,1).
        this((wall.start.posX + wall.end.posX)/2, (wall.start.posY + wall.end.posY)/2,
                MarkerIcons.getShapeIcon(new Vector2(wall).angle() % Math.PI, false, 0, Math.PI),
                Double.MAX_VALUE, 0, true);
    }

    public MarkerDrawer(Furniture.PieceView pc, double scale) {
        // Filled with center x, center y, end x, end y and angle.
        final double[] center = new double[5];
        pc.fillMarkerGeometry(center, scale, true);
        centerX = center[0];
        centerY = center[1];
        endX = center[2];
        endY = center[3];
        // The fifth array value is passed as is, without the % π reduction that the other angle
        // constructors apply.
        icon = MarkerIcons.getShapeIcon(center[4], false, 0, Math.PI);
        useProjection = true;
    }

    @Override
    public void render(GraphicsSurface graphicsSurface, PlanCanvas planCanvas) {
        drawMarker(graphicsSurface, planCanvas.getTransform(), useProjection, centerX, centerY, endX, endY, icon);
    }

    /**
     * With projectToScreen false, the given coordinates are used directly as screen pixels.
     */
    public static void drawMarker(GraphicsSurface graphicsSurface, ViewTransform viewTransform, boolean projectToScreen, double centerX, double centerY, double endX, double endY, PixelBuffer icon) {

        // Project to screen coordinates.
        double cX = centerX;
        double cY = centerY;
        double eX = endX;
        double eY = endY;
        if(projectToScreen) {
            // x and y are copied out before the next toScreenShared call, so the center values are
            // kept even if the same Point instance is returned for the end point.
            final Point center = viewTransform.toScreenShared(centerX, centerY);
            cX = center.x; cY = center.y;
            // Skips projecting the sentinel: a projected Double.MAX_VALUE would come back as some
            // other value, and the later check would then draw a segment that was never requested.
            if(endX != Double.MAX_VALUE) {
                final Point end = viewTransform.toScreenShared(endX, endY);
                eX = end.x; eY = end.y;
            }
        }

        // Draw marker.
        if(icon != null)
            graphicsSurface.drawPoint(icon, (int) cX - icon.getWidth()/2, (int) cY - icon.getHeight()/2);

        // Draw segment.
        if(eX != Double.MAX_VALUE) {
            // Only reached when an end point was given, using the projected center and end
            // coordinates. The icon above is centered by casting before subtracting half its size:
            // a 16×16 icon at (100.7, 50.2) is drawn at (92, 42).
            graphicsSurface.drawSegments(1.0F, true, 5.0F, 5.0F);
            graphicsSurface.setAlpha(0);
            graphicsSurface.fillRect(cX, cY, eX, eY);
        }
    }
}
