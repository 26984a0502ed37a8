/*
 * Models a box-shaped storage unit that has either open shelves or stacked drawer fronts, and
 * optionally four wheels. Its three settings (spacing, drawers and wheels) move through
 * loadProperties and putAttributes as the "spacing", "dr" and "wh" option keys, through the editor
 * via addProperties and applyProperties, and through copyFrom and setOptions. layoutContent draws
 * the plan footprint from the corner points pointQ to pointN and adds a small mark for drawer
 * units. buildGeometry stacks strips for the plinth, back, bottom, top, sides, shelves or drawers,
 * and wheels, all from getOffsetX, getOffsetY and the given height.
 */
package app.furniture;

import app.collision.Level;
import app.drawing.Resources2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import annotation.Painter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StairFlight extends Furniture
{
   /**
    * Target vertical pitch between shelves or drawers, never below 4 once loaded or edited.
    */
   private double spacing = 30;
   private boolean drawers;
   private boolean wheels;

   public StairFlight(int itemCode)
   {
      super(itemCode);
   }

   @Override
   public double computeTop()
   {
      return 200;
   }

   @Override
   public double computeBottom()
   {
      return 0;
   }

   @Override
   public double getMinHeight()
   {
      return 15;
   }

   @Override
   public int getTitleResId()
   {
      // Three titles: drawers with wheels, drawers only, and everything else, so wheels without
      // drawers shares the plain title.
      return drawers ? wheels ? 2131886577 : 2131886335 : 2131886334;
   }

   @Override
   protected void layoutContent(Painter painter)
   {
      addMarkerPoint(pointQ, true);

      addPendingPoint(pointP);
      addPendingPoint(pointO);
      addPendingPoint(pointN);
      // The first closed footprint is committed as a shape before the same four corners are traced
      // again as a closed polyline back to pointQ.
      commitShapes();

      addPoint(pointQ);
      addPendingPoint(pointP);
      addPendingPoint(pointO);
      addPendingPoint(pointN);
      addPendingPoint(pointQ);

      // Only drawer units get the small four-point mark, spanning -5 to 5 on the first coordinate.
      if (drawers)
      {
         addPoint(setPoint(labelPoint, -5, 0, .5, 0, 0, 1));
         addPendingPoint(setPoint(labelPoint, -5, 0, .5, 2, 0, 1));
         addPendingPoint(setPoint(labelPoint, 5, 0, .5, 2, 0, 1));
         addPendingPoint(setPoint(labelPoint, 5, 0, .5, 0, 0, 1));

      }
   }

   @Override
   protected void loadProperties(Map optionMap)
   {
      spacing = MathUtil.parseDouble((String)optionMap.get("spacing"));
      // The lower bound keeps the h/spacing divisions in buildGeometry well away from zero or huge
      // counts.
      if (spacing < 4)
         spacing = 4;

      // A flag is set only by the exact string "1"; a missing key or "" leaves it false, which
      // matches what putAttributes writes.
      drawers = "1".equals(optionMap.get("dr"));
      wheels = "1".equals(optionMap.get("wh"));
   }

   @Override
   public void addProperties(ArrayList attributeWidgetList)
   {
      attributeWidgetList.add(new Widget(
            PropertyType.LENGTH,
            "spacing",
            spacing, drawers ? 2131886337 : 2131886336,
            new Formula.NumericRange(4, 9999)));
   }

   @Override
   public void applyProperties(List attributeWidgets, Level level, PlanController controller)
   {
      // copy attributes from the attributeWidgets to the model:
      for (Widget w : (List<Widget>) attributeWidgets)
      {
         if ("spacing".equals(w.title))
         {
            // Only spacing is editable here; the drawer and wheel flags change only through
            // setOptions, loadProperties or copyFrom.
            spacing = (Double)w.value;
         }
      }
   }

   @Override
   protected void copyFrom(Furniture source)
   {
      // Copying from any other furniture type leaves all three settings unchanged.
      if (source instanceof StairFlight)
      {
         StairFlight sep = (StairFlight)source;
         spacing = sep.spacing;
         drawers = sep.drawers;
         wheels = sep.wheels;
      }
   }

   public void setOptions(boolean shelves, boolean wheels)
   {
      this.drawers = shelves;
      this.wheels = wheels;

      // Switching options resets spacing to its default, 15 for drawers and 30 for shelves, which
      // discards any edited value.
      spacing = drawers ? 15 : 30;
   }

   @Override
   public void putAttributes(Map optionMap2)
   {
      super.putAttributes(optionMap2);

      optionMap2.put("spacing", MathUtil.formatDouble(spacing));
      optionMap2.put("dr", drawers ? "1" : "");
      optionMap2.put("wh", wheels ? "1" : "");
   }

   @Override
   public void buildGeometry(RenderContext context, MatrixStack matrixStack, double actualHeight)
   {
      // With wheels, the sides are shortened by the 6.5-unit wheel height and the inner parts are
      // raised by the same amount.
      final double bottomRailHeight = wheels ? 6.5 : 0;
      // The inner parts are raised by 6.5 with wheels; without wheels by 0 if the unit starts
      // above floor level, otherwise by 10 for a plinth.
      final double topRailHeight = wheels ? bottomRailHeight : getBottom() > 0 ? 0 : 10;

      // Inner width between the two 2-unit side panels.
      double stripWidth = getOffsetX() - 2 - 2;

      context.outerStrip.setWidth(stripWidth);

      // base strip when there are no wheels:
      if (topRailHeight > 0 && !wheels)
      {
         context.outerStrip.setDepth(getOffsetY() - 10);
         context.outerStrip.setHeight(topRailHeight);
         context.outerStrip.setFaceFlags(true, true, false, true, false, false);
         context.outerStrip.render(matrixStack.copyTop().alignTopNear(0, 0));
      }

      // vertical "rails" close to the wall:
      context.outerStrip.setHeight(actualHeight-2-2-topRailHeight);
      context.outerStrip.setDepth(0.5);
      context.outerStrip.setPairFlags(true, false, false);
      context.outerStrip.render(matrixStack.copyTop().alignNear(0).alignBottom(2));

      // horizontal rail at the bottom:

      context.outerStrip.setHeight(2);
      context.outerStrip.setDepth(getOffsetY());
      context.outerStrip.setPairFlags(true, true, false);
      // Heights are measured from the centre, so the 2-unit bottom panel sits just above the
      // raise; with height 100 and raise 10 it sits at -39, covering 10 to 12 above the base.
      context.outerStrip.render(matrixStack.copyTop().translate(0, -actualHeight/2+1+topRailHeight, 0));

      // top rail
      context.endCapStrip.setWidth(getOffsetX() - 2 - 2);
      context.endCapStrip.setDepth(getOffsetY());
      context.endCapStrip.setHeight(2);
      matrixStack.setBounds(context.endCapStrip);
      // The top panel fills the last 2 units of the height.
      context.endCapStrip.render(matrixStack.copyTop().translate(0, (actualHeight/2)-1, 0));

      // side rails:

      matrixStack.setBounds(context.outerStrip);
      context.outerStrip.setHeight(actualHeight-bottomRailHeight);
      context.outerStrip.setWidth(2);
      context.outerStrip.setDepth(getOffsetY());
      context.outerStrip.setPairFlags(true, true, true);
      // The sides sit at plus and minus offsetX/2-1, so their outer faces line up with the full
      // width.
      context.outerStrip.render(matrixStack.copyTop().alignBottom(0).translate(-getOffsetX()/2+1, 0, 0));
      context.outerStrip.render(matrixStack.copyTop().alignBottom(0).translate(getOffsetX()/2-1, 0, 0));

      double h = actualHeight-2;

      // horizontal divisions:
      if (drawers)
      {
         // For a unit 100 high on the floor with spacing 15: h = 98-2-10-0.2 = 85.8, 85.8/15
         // rounds to 6 drawers, each 14.1 high with a 0.2 gap.
         h = h - 2 - topRailHeight - 0.2;
         int num = (int) Math.round(h / spacing);
         // At least one drawer front is drawn even when the height is less than half the spacing.
         if (num == 0)
            num = 1;

         double height = h / num - 0.2;

         context.outerStrip.setWidth(getOffsetX() - 2 - 2 - 0.4);
         context.outerStrip.setHeight(height);
         context.outerStrip.setDepth(2);
         context.outerStrip.setPairFlags(true, true, true);

         for (int i = 0; i < num; i++)
         {
            context.outerStrip.render(matrixStack.copyTop().alignFar(0).
                  alignBottom(2.2 + i * h / num));
         }

         // drawer handles:

         context.outerStrip.setWidth(10);
         context.outerStrip.setHeight(0.5);
         context.outerStrip.setDepth(2);
         context.outerStrip.fillIndices(0x888888);
         context.outerStrip.setEdge(false, 1);

         for (int i = 0; i < num; i++)
         {
            // Handles sit 2 in front of the far face, which is the depth of the front, and halfway
            // up each front.
            context.outerStrip.render(matrixStack.copyTop().alignFar(-2).
                  alignBottom(2.2 + i * h / num + height/ 2));
         }
      }
      else
      {
         h -= topRailHeight;
         // For height 100, raise 10 and spacing 30: h = 88 and num = 3, giving shelves at about
         // 29.3 and 58.7.
         int num = (int)Math.round(h / spacing);

         // shelves:
         context.outerStrip.setWidth(getOffsetX() - 2 - 2);
         context.outerStrip.setHeight(2);
         context.outerStrip.setDepth(getOffsetY() - .5);
         context.outerStrip.setFaceFlags(true, false, true, true, false, false);

         // Starting at 1 draws num-1 inner shelves, so none appear when num is 0 or 1.
         for (int i = 1; i < num; i++)
            context.outerStrip.render(matrixStack.copyTop().alignFar(0).
                  alignBottom(i * h / num));
      }

      if (wheels)
      {
         Material wheel = Resources2.materials.get("StorageWheel");

         // four wheels:
         {
            context.lidStrip.setProfile(wheel);
            context.lidStrip.setUniformSize(bottomRailHeight);
            matrixStack.setBounds(context.lidStrip);
            context.lidStrip.draw(matrixStack.copyTop().alignTop(0).
                  alignLeft(2).alignFar(0));
            context.lidStrip.draw(matrixStack.copyTop().alignTop(0).
                  alignRight(2).alignFar(0));
            // The near pair of wheels is the Z-mirrored copy of the far pair.
            context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorZ);
            context.lidStrip.draw(matrixStack.copyTop().alignTop(0).
                  alignLeft(2).alignNear(0));
            context.lidStrip.draw(matrixStack.copyTop().alignTop(0).
                  alignRight(2).alignNear(0));
         }
      }
   }
}
