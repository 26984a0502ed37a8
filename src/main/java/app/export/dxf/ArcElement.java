/*
 * Keeps one circle's center and radius and either writes it to DXF or draws it on a graphics
 * surface. writeEntities emits a solid hatch only when the circle is filled and style is 0, and a
 * plain outline circle otherwise. render first sets the alpha from style, then draws the ellipse.
 * For filled circles, the optional group chosen through setGroup controls the border marker and
 * the fill.
 */
package app.export.dxf;

import java.io.IOException;

import annotation.Painter;

import app.collision.Level;
import app.collision.Project;
import app.collision.HatchStyle;
import app.drawing.GraphicsSurface;

/**
 * Renders a circle, optionally filled.
 */
public class ArcElement implements DxfElement {
    private final boolean solid;
    private final int style;
    private float centerX;
    private float centerY;
    private float radius;
    private boolean filled;
    private HatchStyle group;

    /**
     * Coordinates and radius are narrowed from double to float here, so callers lose double
     * precision.
     */
    public ArcElement(int style, double centerX, double centerY, double radius, boolean filled, boolean solid) {
        this.style = style;
        this.centerX = (float) centerX;
        this.centerY = (float) centerY;
        this.radius = (float) radius;
        this.filled = filled;
        this.solid = solid;
    }

    public void setGroup(HatchStyle group) {
        this.group = group;
    }

    @Override
    public boolean writeEntities(DxfWriter pw, Project.LayoutMode options, Level activeFloor) throws IOException {
        if (filled && this.style == 0) {
            pw.writeHatch(GraphicsSurface.LayerKind.SYMBOLS, centerX, centerY, radius);
        } else {
            pw.writeCircle(GraphicsSurface.LayerKind.SYMBOLS, centerX, centerY, radius);
        }
        // Always reports true, whichever entity was written.
        return true;
    }

    @Override
    public void render(GraphicsSurface g2, Painter context) {
        // When solid, the raw style value is itself used as alpha; otherwise it is a key for the
        // painter's fill or stroke color.
        g2.setAlpha(solid ? this.style : (filled ? context.fillColor(this.style)
                : context.strokeColor(this.style)));
        if (filled) {
            if (group != null) {
                if (group.bordered) {
                    // The symbol marker from the group's image applies only to this ellipse and is
                    // reset to null right after, so later shapes are unaffected.
                    g2.placeMarker(g2.createSymbolMarker(group.imageFile, this.style), 1.0);
                    g2.drawEllipse(centerX, centerY, radius, radius, group.filled);
                    g2.placeMarker(null, 1.0);
                } else if (group.filled) {
                    g2.drawEllipse(centerX, centerY, radius, radius, group.filled);
                }
            } else {
                g2.drawEllipse(centerX, centerY, radius, radius, true);
            }
        } else {
            g2.drawEllipse(centerX, centerY, radius, radius, false);
        }
    }
}
