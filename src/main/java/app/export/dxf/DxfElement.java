package app.export.dxf;

import java.io.IOException;

import annotation.Painter;

import app.collision.Level;
import app.collision.Project;

import app.drawing.GraphicsSurface;

/**
 * Object that can be plotted via {@link DxfWriter}.
 */
public interface DxfElement {
    /**
     * Plots object to DXF using the given writer.
     *
     * @param pw Stream to write to
     * @param options drawing options
     * @param activeFloor currently active level
     */
    boolean writeEntities(DxfWriter pw, Project.LayoutMode options, Level activeFloor) throws IOException;

    /**
     * Renders to generic graphics surface.
     * @param g2 target graphics surface
     * @param context rendering configuration
     */
    void render(GraphicsSurface g2, Painter context);
}
