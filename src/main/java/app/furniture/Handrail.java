/*
 * Builds a handrail piece both as 3D geometry and as a 2D plan symbol, with a fixed height range
 * of 0 to 220. drawInto renders two vertical posts from the shared outer strip, an optional panel
 * between them when the connector has one, and two sets of rounded caps from the cap strip, all
 * sized from the connector's top-to-bottom length and offsetX. layoutContent picks between a
 * single dashed line for narrow pieces and a full outline plus two anchor points for wider ones.
 * getAnchorPoint and layoutContent share endPoint and the reused labelPoint and pointA to pointC
 * scratch points, so the order of their setPoint calls decides which coordinates each point holds.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.export.dxf.DxfWriter;
import app.math.MathUtil;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public final class Handrail extends BaseSprite
{
   /**
    * Scratch point reused by getAnchorPoint, so each call overwrites it rather than allocating.
    */
   private final LayoutPoint endPoint = new LayoutPoint();
   /**
    * Shared dash pattern for both dashed plan lines.
    */
   private final static float[] dashPattern = {7, 7};

   public Handrail(Connector mainPoint, Connector.EdgeSamples secondaryPoints)
   {
      super(mainPoint, secondaryPoints);

      size = 12;
      gap = 4;
      inset = 2;
      maxLength = 50;
      colors = new int[]{0xffffff};
   }

   @Override
   public double computeTop()
   {
      return 220;
   }

   @Override
   public double computeBottom()
   {
      return 0;
   }

   @Override
   protected Furniture.LayoutPoint getAnchorPoint()
   {
      // Always (2, 0, 0, -50): the same spot where the left L-shaped guide in layoutContent
      // starts.
      return setPoint(endPoint, 2, 0, 0, -50, 0, 0);
   }


   @Override
   public void drawInto(RenderContext context, MatrixStack matrixStack, DoorPainter surface)
   {
      matrixStack.pushBounds(context.outerStrip);
      matrixStack.setBounds(context.outerStrip);

      // Vertical span of the connector; the posts, panel and cap offset all grow with it.
      double l = connector.getTop()-connector.getBottom();

      context.outerStrip.reset();
      context.outerStrip.fillIndices(connector.getPointIndex(0));
      context.outerStrip.setWidth(4);
      context.outerStrip.setDepth(4);
      context.outerStrip.setHeight(l+20);

      // Edge 5 is turned off only when the connector starts above zero, while edge 4 is always
      // off.
      if (!MathUtil.isZero(connector.getBottom()))
         context.outerStrip.setEdge(false, 5);
      context.outerStrip.setEdge(false, 4);
      // Two identical posts, 5 units in from the left and right sides and 4 units back from the
      // far face.
      context.outerStrip.render(matrixStack.copyTop().alignLeft(-5).alignFar(-4).alignTop(0));
      context.outerStrip.render(matrixStack.copyTop().alignRight(-5).alignFar(-4).alignTop(0));

      // The panel spans the full offsetX width and is 5 units shorter than the posts (l+15 against
      // l+20).
      if (connector.hasPanel)
      {
         context.outerStrip.fillIndices(connector.getPointIndex(1));
         context.outerStrip.setFaceFlags(true,true,true,false,false,false);
         context.outerStrip.setWidth(offsetX);
         context.outerStrip.setDepth(2);
         context.outerStrip.setHeight(l+15);
         context.outerStrip.render(matrixStack.copyTop().alignFar(-3).alignTop(0));
      }

      context.capStrip.reset();
      context.capStrip.fillIndices(connector.getPointIndex(1));
      context.capStrip.setSegments(8);
      context.capStrip.setRadiusX(15);
      context.capStrip.setRadiusY(15);
      context.capStrip.setThickness(offsetX+2);
      context.capStrip.setEdge(false, 0);
      context.capStrip.setEdge(false, 1);
      // The arc is turned 90 degrees about Z and then moved l/2+20 along x, so its offset follows
      // the post length.
      context.capStrip.draw(matrixStack.copyTop().alignFar(-20).rotateZ(90,0,0).translate(l/2+20,0,0));

      // The second cap set reuses capStrip with new indices, 11 segments, radius 20 and both edges
      // turned on.
      matrixStack.pushBounds(context.capStrip);
      context.capStrip.fillIndices(connector.getPointIndex(0));
      context.capStrip.setSegments(11);
      context.capStrip.setRadiusX(20);
      context.capStrip.setRadiusY(20);
      context.capStrip.setThickness(4);
      context.capStrip.setEdge(true, 0);
      context.capStrip.setEdge(true, 1);
      // The two caps sit just outside the body at plus and minus offsetX/2+3, for example at plus
      // and minus 18 when offsetX is 30.
      context.capStrip.draw(
            matrixStack.copyTop().translate(0,getOffsetX()/2+3,0));
      context.capStrip.draw(
            matrixStack.copyTop().translate(0,-getOffsetX()/2-3,0));
   }

   @Override
   protected void layoutContent(Painter painter)
   {
      // Pieces narrower than 28 get only a dashed line and return early, so no anchors are added
      // for them.
      if (offsetX < 28)
      {
         addCurve(setPoint(labelPoint, 0, 0, 0, 0, 0, 0),
               setPoint(pointA, 0, 0, 1, 0, 0, 0),
               -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
         return;
      }
      else
      {
         // The same twelve-point outline is drawn twice, first with marker flag true and then
         // false.
         addMarkerPoint(setPoint(labelPoint,2, 0, 0,-8, 0, 0), true);
         addPendingPoint(setPoint(labelPoint,8, 0, 0,-8, 0, 0));
         addPendingPoint(setPoint(labelPoint,8, 0, 0,-20, 0, 0));
         addPendingPoint(setPoint(labelPoint,-12, 0, 1,-20, 0, 0));
         addPendingPoint(setPoint(labelPoint,-12, 0, 1,-18, 0, 0));
         addPendingPoint(setPoint(labelPoint,-2, 0, 1,-18, 0, 0));
         addPendingPoint(setPoint(labelPoint,-2, 0, 1,-28, 0, 0));
         addPendingPoint(setPoint(labelPoint,-12, 0, 1,-28, 0, 0));
         addPendingPoint(setPoint(labelPoint,-12, 0, 1,-26, 0, 0));
         addPendingPoint(setPoint(labelPoint,8, 0, 0,-26, 0, 0));
         addPendingPoint(setPoint(labelPoint,8, 0, 0,-38, 0, 0));
         addPendingPoint(setPoint(labelPoint,2, 0, 0,-38, 0, 0));

         // The second pass also stores three of its corners in pointA (8,0,0,-20), pointB
         // (-12,0,1,-20) and pointC (-12,0,1,-26) for the connecting segments below.
         addMarkerPoint(setPoint(labelPoint,2, 0, 0,-8, 0, 0), false);
         addPendingPoint(setPoint(labelPoint,8, 0, 0,-8, 0, 0));
         addPendingPoint(setPoint(pointA,8, 0, 0,-20, 0, 0));
         addPendingPoint(setPoint(pointB,-12, 0, 1,-20, 0, 0));
         addPendingPoint(setPoint(labelPoint,-12, 0, 1,-18, 0, 0));
         addPendingPoint(setPoint(labelPoint,-2, 0, 1,-18, 0, 0));
         addPendingPoint(setPoint(labelPoint,-2, 0, 1,-28, 0, 0));
         addPendingPoint(setPoint(labelPoint,-12, 0, 1,-28, 0, 0));
         addPendingPoint(setPoint(pointC,-12, 0, 1,-26, 0, 0));
         addPendingPoint(setPoint(labelPoint,8, 0, 0,-26, 0, 0));
         addPendingPoint(setPoint(labelPoint, 8, 0, 0, -38, 0, 0));
         addPendingPoint(setPoint(labelPoint, 2, 0, 0, -38, 0, 0));

         // These segments depend on pointA to pointC still holding the values from the second
         // outline, so they must come before the dashed curve, which overwrites pointA.
         addPoint(pointA);
         addPendingPoint(setPoint(labelPoint, 8, 0, 0, -26, 0, 0));

         addPoint(pointB);
         addPendingPoint(pointC);

         // Short crossbars at -23, halfway between the -20 and -26 steps of each column.
         addPoint(setPoint(labelPoint,8, 0, 0,-23, 0, 0));
         addPendingPoint(setPoint(labelPoint,2, 0, 0,-23, 0, 0));

         addPoint(setPoint(labelPoint,-12, 0, 1,-23, 0, 0));
         addPendingPoint(setPoint(labelPoint,-2, 0, 1,-23, 0, 0));

         // Two mirrored L-shaped guides run from -50 up to 4, then sideways to 14 and -14.
         addPoint(setPoint(labelPoint, 2, 0, 0, -50, 0, 0));
         addPendingPoint(setPoint(labelPoint, 2, 0, 0, 4, 0, 0));
         addPendingPoint(setPoint(labelPoint, 14, 0, 0, 4, 0, 0));

         addPoint(setPoint(labelPoint,-2, 0, 1,-50, 0, 0));
         addPendingPoint(setPoint(labelPoint,-2, 0, 1,4, 0, 0));
         addPendingPoint(setPoint(labelPoint,-14, 0, 1,4, 0, 0));

         addCurve(setPoint(labelPoint, 4, 0, 0, 0, 0, 0),
               setPoint(pointA, -4, 0, 1,0, 0, 0),
               -1, dashPattern, DxfWriter.LineStyle.DASHED, 0);
      }

      // Called only to fill endPoint before it is copied into the anchors.
      getAnchorPoint();

      samples.anchors.add(endPoint.toPoint());
      // Mirror of endPoint on the other side, so the two anchors are (2,0,0,-50) and (-2,0,1,-50).
      setPoint(labelPoint, -2, 0, 1, -50, 0, 0);
      samples.anchors.add(labelPoint.toPoint());
   }

   private final double inset;
   private final double size;
   private final double gap;
   private final double maxLength;
}
