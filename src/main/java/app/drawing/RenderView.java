/*
 * Renders a project's current level once, at a fixed size, into an SvgCanvas owner, acting as the
 * display view that a PlanCanvas paints through. The constructor builds the canvas and points it
 * at the model's current level. refresh then rebuilds the derived geometry, paints into the owner,
 * calls the owner's finish and rebuilds the geometry again. Most interactive view callbacks do
 * nothing, and isReady always reports true.
 */
package app.drawing;

import annotation.Painter;
import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.dimension.Dimension;
import app.furniture.Furniture;
import app.math.Updatable;
import app.tools.PlanController;

import java.util.List;

public class RenderView implements GraphicsSurface.DisplayView {
    private final PlanCanvas canvas;
    private final SvgCanvas owner;
    private final int width;
    private final int height;

    public RenderView(SvgCanvas owner, int width, int height, Project model, Painter painter) {
        // The canvas receives this view before owner, width and height are assigned, so getWidth
        // and getHeight return 0 until the constructor body finishes.
        canvas = new PlanCanvas(this, model, painter);
        canvas.markFitNeeded();
        canvas.setLayer(model.getCurrentLevel(), false);
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
    }

    @Override
    public void applyColor(boolean fullRedraw, int[] buffer, int offset, PlanController controller) {
    }

    /**
     * Recomputes the derived geometry of the model's current level and of its dimensions.
     */
    public static void finishFrame(Project model) {
            // Only the current level is refreshed; other levels of the model keep their existing
            // derived state.
            Level level1 = model.getCurrentLevel();
            level1.refreshObjects();

            // The cast requires every item from wallFilter to be a Connector. Each item's points
            // are dropped (rebuilt on next use), and accepts always returns false.
            new Updatable() {
                @Override
                public boolean accepts(Object item) {
                    return process((Connector) item);
                }

                public boolean process(Connector wallPart) {
                    wallPart.reset();
                    return false;
                }
            }.notifyListener(level1.wallFilter);

            for (Furniture piece : (List<Furniture>) level1.attachments.getItems()) {
                piece.refresh();
            }
            // Active dimensions are optional: a null array skips the loop, and an empty array
            // leaves nothing to refresh.
            if (model.getActiveDimensions() != null) {
                Dimension[] dimensions = model.getActiveDimensions();
                for (Dimension dim : dimensions) {
                    dim.refreshTracks();
                }
            }
    }


    @Override
    public void refresh(boolean loaded) {
        // Geometry is recomputed before painting so the drawing uses current positions, and it is
        // recomputed again after the owner finishes.
        finishFrame(canvas.model);
        canvas.paint(owner);
        owner.finish();
        finishFrame(canvas.model);
    }

    @Override
    public void reveal(Selectable selectable, boolean lookThrough) {
    }

    @Override
    public void showMessage(int index, boolean defaultEntry, String... args) {
    }

    @Override
    public void redraw() {
    }

    @Override
    public PlanCanvas getCanvas() {
        return this.canvas;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }
}
