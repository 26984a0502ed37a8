/*
 * Catalog entry for a predefined wall outline. A tap asks the Shape constant's factory for an
 * editor tool and installs it on the controller. The row shows the shape's label resource and
 * passes the icon resource through writeFlag, unchecked. Each Shape constant bundles an icon, a
 * label and a factory lambda.
 */
package app.catalog;

import app.tools.EditorTool;
import app.tools.PlanController;
import app.tools.WallDrawTool;

public class ShapeItem extends BaseItem {

    private final Shape shape;

    ShapeItem(Shape shape) {
        // Has no name or title of its own; the label comes from the shape.
        super(null, 0);
        this.shape = shape;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        EditorTool mode = shape.createShape(modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeResource(shape.labelRes);
        writer.writeFlag(shape.iconRes, false);
    }

    /**
     * Outlines are point lists that run in order around the shape, with every coordinate between 0
     * and 1. Every factory ignores the tap coordinates.
     */
    public enum Shape {

        /**
         * SQUARE is the only shape that passes no outline.
         */
        SQUARE(R.drawable.sb_square, R.string.shape_rect, (modelX, modelY) -> new WallDrawTool(null, 0)),
         /**
          * L: the quarter with x from 0.5 to 1 and y from 0 to 0.5 is cut out of the unit square.
          */
         L(R.drawable.sb_l, R.string.shape_l, (modelX, modelY) -> new WallDrawTool(new double[][] {
                 { 0, 0 },
                 { 0.5, 0 },
                 { 0.5, 0.5 },
                 { 1, 0.5 },
                 { 1, 1 },
                 { 0, 1 }
         }, 0.25)),
         /**
          * U: a notch with x from 0.4 to 0.6 and y from 0 to 0.5 is cut into the y = 0 edge.
          */
         U(R.drawable.sb_u, R.string.shape_u, (modelX, modelY) -> new WallDrawTool(new double[][] {
                 { 0, 0 },
                 { 0.4, 0 },
                 { 0.4, 0.5 },
                 { 0.6, 0.5 },
                 { 0.6, 0 },
                 { 1, 0 },
                 { 1, 1 },
                 { 0, 1 }
         }, 0.25)),
         /**
          * T: a full-width bar for y from 0 to 0.5, plus a stem with x from 0.2 to 0.8 that
          * reaches y = 1. Unlike L and U, it passes 0 as the second argument.
          */
         T(R.drawable.sb_t, R.string.shape_t, (modelX, modelY) -> new WallDrawTool(new double[][] {
                 { 0, 0 },
                 { 1, 0 },
                 { 1, 0.5 },
                 { 0.8, 0.5 },
                 { 0.8, 1 },
                 { 0.2, 1 },
                 { 0.2, 0.5 },
                 { 0, 0.5 }
         }, 0));

        final int iconRes;
        final int labelRes;
        final ShapeFactory factory;

        Shape(int iconRes, int labelRes, ShapeFactory factory) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.factory = factory;
        }

        EditorTool createShape(double modelX, double modelY) {
            return factory.create(modelX, modelY);
        }


        private interface ShapeFactory {
            EditorTool create(double modelX, double modelY);
        }
    }

}
