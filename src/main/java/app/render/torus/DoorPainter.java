/*
 * Draws a door into a wall opening with the renderer's strip builders. drawDoor resolves the
 * opening's placement and draws the reveal faces between the two wall surfaces, once at each of
 * two depths. It then sets up the door face and hands a transform centred on the opening, together
 * with this painter, to the placement's sprite. drawTrim, measureOpening and drawRecess read the
 * renderer, opening, placement, transform and depth fields that drawDoor stores, so they only work
 * once drawDoor has run for the same door. drawRecess also reads the strip size and inner sizes
 * that measureOpening leaves behind. drawLatch takes its renderer and transform as arguments but
 * still reads the stored opening.
 */
package app.render.torus;

import android.opengl.Matrix;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.math.MathUtil;

public class DoorPainter {

   /**
    * placement is set on every drawDoor call, renderer and opening only when the placement is not
    * empty; every later draw step reads them.
    */
   private RenderContext renderer;
   private Connector opening;
   private Connector.EdgeSamples placement;
   /**
    * Smaller and larger of the two wall depths measured at the opening's ends; drawTrim uses their
    * difference to reach the deeper side.
    */
   private double minDist;
   private double maxDist;
   private final float[] modelMatrix = new float[16];
   private final float[] mvpMatrix = new float[16];
   /**
    * Transform stack for the current door: drawDoor resets it to each pass's placement, and the
    * helpers copy or push its top to place each part.
    */
   private MatrixStack transform = new MatrixStack();
   public final double wallMargin = 12.0;
   public final double trimMargin = 12.0;
   private final double innerMarginX = 12.0;
   private final double innerMarginY = 30.0;
   /**
    * Size left inside the recess margins, set by measureOpening for drawRecess.
    */
   private double innerWidth;
   private double innerHeight;

   /**
    * Draws a flat w by h rectangle with innerStrip, offset by (dx, dy) from a copy of the top
    * transform.
    */
   private void drawRect(double w, double h, double dx, double dy) {
      this.renderer.innerStrip.setWidth(w);
      this.renderer.innerStrip.setHeight(h);
      this.renderer.innerStrip.setIndex(15658751, 0);
      this.renderer.innerStrip.setIndex(13421823, 1);
      this.renderer.innerStrip.render(this.transform.copyTop().translate(dx, dy, 0));
   }

   /**
    * Samples the whole half circle; see arcPoints.
    */
   public static double[] fullArcPoints() {
      return arcPoints(0, 1);
   }

   // Samples a half-circle arc between the normalized positions minT and maxT as (x, y) pairs.
   public static double[] arcPoints(double minT, double maxT) {
      // Converts each bound to the fraction of a half turn whose point lies there: with x = 0.5 -
      // 0.5 cos(pi a), a0 gives x = minT and a1 gives x = maxT.
      double a0 = Math.acos(1 - minT * 2) / Math.PI;
      double a1 = Math.acos(1 - maxT * 2) / Math.PI;
      double da = a1 - a0;
      double dt = maxT - minT;
      // About 33 samples over the full arc, in proportion to the span, and never fewer than 3.
      int n = Math.max((int)(33 * dt), 3);
      // The arc's own ends are left out: d gains a step when a1 is at the full half turn, and the
      // samples shift one step when a0 is at zero. For the full arc n = 33 and d = 34, so the
      // angles run from pi/34 to 33pi/34 and the corners at 0 and pi are not repeated.
      int d = a1 >= 0.9999 ? n+1: n;
      int offset = a0 < 0.0001 ? 1 : 0;
      double[] arr = new double[2*n];
      int k = 0;
      for (int i = 0; i < n; i++) {
         double angle = Math.PI*(a0 + (i+offset)*da/d);
         // x is rescaled so the span minT..maxT maps to 0..1; y is the arc's height, reaching 1 at
         // the middle.
         arr[k++] = (0.5 - 0.5*Math.cos(angle) -minT)/dt;
         arr[k++] = Math.sin(angle);
      }
      return arr;
   }

   public void drawDoor(RenderContext renderer, Shape shape, Connector connector, Project project, Level level, float[] viewProj, SceneBuilder.MeshPart face, SceneBuilder.MeshPart mainFrame, SceneBuilder.MeshPart lnFc, SceneBuilder.MeshPart rnFc, SceneBuilder.MeshPart lnTr, SceneBuilder.MeshPart rnTr, SceneBuilder.MeshPart smL, SceneBuilder.MeshPart smR, SceneBuilder.MeshPart tpL, SceneBuilder.MeshPart tpR) {
      // An empty placement draws nothing and leaves renderer and opening from the previous door in
      // place.
      this.placement = connector.resolveSprite(project, level);
      if (this.placement.isEmpty()) {
         return;
      }
      this.renderer = renderer;
      this.opening = connector;
      // The door starts at the opening's position along the host's frame.
      double edgeOffset = connector.getPosition();
      renderer.outerStrip.reset();
      renderer.outerStrip.setVisible(true);
      renderer.outerStrip.setWidth(this.placement.sprite.getDoorWidth());
      renderer.outerStrip.setHeight(connector.getTop() - connector.getBottom());
      // These are the depths between the two wall faces at the start (widthA) and the end (widthB)
      // of the opening. The thinner one sets the face depth, and the difference is pushed into
      // control points later.
      double widthA = MathUtil.length(this.placement.startPoints[0] - this.placement.endPoints[0], this.placement.startPoints[1] - this.placement.endPoints[1]);
      double widthB = MathUtil.length(this.placement.startPoints[2] - this.placement.endPoints[2], this.placement.startPoints[3] - this.placement.endPoints[3]);
      // Example: depths 20 and 24 give minDist 20 and maxDist 24; the reveal faces are 20 deep and
      // the end at 24 gets a -4 offset below.
      this.minDist = Math.min(widthA, widthB);
      this.maxDist = Math.max(widthA, widthB);
      renderer.outerStrip.fillIndices(-1);
      // With no depth at either end there are no reveal faces, only the door face below.
      if (this.maxDist > 0.0) {
         boolean startSide;
         boolean topSide;
         boolean endSide;
         // An arched opening draws one outline face from cached points instead of running the hole
         // and neighbour checks.
         if (connector.curved) {
            startSide = true;
            endSide = false;
            topSide = false;
            renderer.outerStrip.setFaceFlags(false, false, true, false, false, false);
            double maxZ = this.opening.getTop();
            double minZ = this.opening.getBottom();
            // f is the arch's share of the opening height, taken at the door width, and topMargin
            // the share below it. Example: a 210 high opening whose heightAt gives 30 has f about
            // 0.143 and topMargin about 0.857.
            float f = (float)this.opening.heightAt(placement.sprite.getDoorWidth()) / (float)(maxZ - minZ);
            float topMargin = 1.0F - f;
            double[] arr = fullArcPoints();
            int k = arr.length / 2;
            // Outline points (x, y, and two control values each) of the arched top.
            float[] v = new float[(k + (topMargin > 0.0F ? 4 : 2)) * 4];
            int i = 0;
            v[i++] = 0.0F;
            v[i++] = 0.0F;
            v[i++] = 0.0F;
            v[i++] = 0.0F;
            if (topMargin > 0.0F) {
               v[i++] = 0.0F;
               v[i++] = topMargin;
               v[i++] = 0.0F;
               v[i++] = -1.0F;
            }

            // j steps twice per point, once here and once in the body; each sample is scaled and
            // raised so the arch starts at topMargin and peaks at 1.
            for(int j = 0; j < arr.length; ++j) {
               v[i++] = (float)arr[j++];
               v[i++] = (float)arr[j] * f + topMargin;
               v[i++] = 2.0F;
               v[i++] = -2.0F;
            }

            if (topMargin > 0.0F) {
               v[i++] = 1.0F;
               v[i++] = topMargin;
               v[i++] = 1.0F;
               v[i++] = 0.0F;
            }

            v[i++] = 1.0F;
            v[i++] = 0.0F;
            v[i++] = 0.0F;
            v[i++] = 0.0F;
            // 4 is the number of values per point in v.
            renderer.outerStrip.setCachedPoints(4, v);
         } else {
            boolean checkTrim = true;
            boolean checkFrame = true;
            boolean checkLatch = true;
            Wall wall;
            // Side faces are skipped where the hole reaches the wall's edges.
            if (this.opening.getKind() == Connector.Kind.HOLE) {
               if (shape instanceof Wall) {
                  wall = (Wall)shape;
                  double height = wall.getHeight();
                  // A wall with height 0 takes its parent's height.
                  if (height == 0.0) {
                     height = wall.getParent().getHeight();
                  }

                  // Within 0.001, an opening counts as reaching the top, the start or the end of
                  // its wall.
                  checkTrim = !(this.opening.getTop() >= height - 0.001);
                  checkFrame = !(this.opening.getPosition() < 0.001);
                  checkLatch = !(this.opening.getEndOffset() > wall.getLength() - 0.001);
               } else if (shape instanceof Wall2) {
                  Wall2 ramp = (Wall2)shape;
                  double h = ramp.getHeight();
                  checkTrim = !(this.opening.getTop() >= h - 0.001);
                  // On a Wall2 a start or end face is skipped only when the opening reaches that
                  // end and the joint there has getSweepAngle at or above the threshold.
                  checkFrame = !(this.opening.getPosition() < 0.001) || !(ramp.start.getSweepAngle() >= 4.7092473877311);
                  checkLatch = !(this.opening.getEndOffset() > ramp.getLength() - 0.001) || !(ramp.end.getSweepAngle() >= 4.7092473877311);
               }
            }

            // Side faces are also skipped where an adjacent opening covers them.
            Connector neighbor;
            if (checkFrame) {
               neighbor = shape.getChildren().findPrevious(this.opening);
               // A neighbour counts when it ends within 0.01 of where this opening starts and its
               // vertical span covers this one's.
               if (neighbor != null && Math.abs(neighbor.getEndOffset() - this.opening.getPosition()) < 0.01 && this.opening.getTop() <= neighbor.getTop() && this.opening.getBottom() >= neighbor.getBottom()) {
                  checkFrame = false;
               }
            }

            if (checkLatch) {
               neighbor = shape.getChildren().findNext(this.opening);
               if (neighbor != null && Math.abs(this.opening.getEndOffset() - neighbor.getPosition()) < 0.01 && this.opening.getTop() <= neighbor.getTop() && this.opening.getBottom() >= neighbor.getBottom()) {
                  checkLatch = false;
               }
            }

            // startSide takes checkTrim and topSide takes checkFrame: the three flags gate the
            // third, fifth and sixth face renders below, in that order.
            startSide = checkTrim;
            topSide = checkFrame;
            endSide = checkLatch;
         }

         // The first reveal pass uses zero control points, so both ends get the same depth, half
         // of minDist.
         renderer.outerStrip.setControlPoint(0.0, 0.0, 0.0, 4);
         renderer.outerStrip.setControlPoint(0.0, 0.0, 0.0, 6);
         renderer.outerStrip.setControlPoint(0.0, 0.0, 0.0, 5);
         renderer.outerStrip.setControlPoint(0.0, 0.0, 0.0, 7);
         renderer.outerStrip.setDepth(this.minDist / 2.0);
         // getExtentY is read after setDepth and decides both whether this pass runs and its z
         // placement.
         if (renderer.outerStrip.getExtentY() > 0.0) {
            Matrix.setIdentityM(this.modelMatrix, 0);
            // Centres the strip on the door: x at edgeOffset plus half the door width, y halfway
            // between bottom and top, z back by half the Y extent.
            Matrix.translateM(this.modelMatrix, 0, (float)((double)this.placement.sprite.getDoorWidth() / 2.0 + edgeOffset), (float)((double)this.opening.getTop() + (double)this.opening.getBottom()) / 2.0F, -(float)renderer.outerStrip.getExtentY() / 2.0F);
            Matrix.multiplyMM(this.mvpMatrix, 0, viewProj, 0, this.modelMatrix, 0);
            this.transform.reset(this.mvpMatrix, this.placement.sprite.getDoorWidth(), this.opening.getTop() - this.opening.getBottom(), renderer.outerStrip.getExtentY(), level.getHeight(), level.getAbsoluteHeight());
            if (startSide) {
               renderer.outerStrip.setFaceFlags(false, false, true, false, false, false);
               // Pens follow the opening's side: for side 1 or 2 both passes use that side's pens,
               // while any other side gives left pens here and right pens in the second pass.
               renderer.outerStrip.setPen(this.opening.side == 2 ? tpR : tpL);
               renderer.outerStrip.render(this.transform);
            }

            // The fourth face is drawn in every pass.
            renderer.outerStrip.setFaceFlags(false, false, false, true, false, false);
            renderer.outerStrip.setPen(this.opening.side == 2 ? smR : smL);
            renderer.outerStrip.render(this.transform);
            if (topSide) {
               renderer.outerStrip.setFaceFlags(false, false, false, false, true, false);
               renderer.outerStrip.setPen(this.opening.side == 2 ? rnFc : lnFc);
               renderer.outerStrip.render(this.transform);
            }

            if (endSide) {
               renderer.outerStrip.setFaceFlags(false, false, false, false, false, true);
               renderer.outerStrip.setPen(this.opening.side == 2 ? rnTr : lnTr);
               renderer.outerStrip.render(this.transform);
            }
         }

         // The second pass offsets the ends by their depth difference: with depths 20 and 24,
         // points 4 and 6 stay at 0 and points 5 and 7 get -4.
         renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthA, 4);
         renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthA, 6);
         renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthB, 5);
         renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthB, 7);
         Matrix.setIdentityM(this.modelMatrix, 0);
         // Its z mirrors the first pass's z across the middle of minDist, at -minDist / 2.
         Matrix.translateM(this.modelMatrix, 0, (float)((double)this.placement.sprite.getDoorWidth() / 2.0 + edgeOffset), (float)((double)this.opening.getTop() + (double)this.opening.getBottom()) / 2.0F, -(float)this.minDist + (float)renderer.outerStrip.getExtentY() / 2.0F);
         Matrix.multiplyMM(this.mvpMatrix, 0, viewProj, 0, this.modelMatrix, 0);
         this.transform.reset(this.mvpMatrix, this.placement.sprite.getDoorWidth(), this.opening.getTop() - this.opening.getBottom(), this.minDist, level.getHeight(), level.getAbsoluteHeight());
         if (startSide) {
            renderer.outerStrip.setFaceFlags(false, false, true, false, false, false);
            renderer.outerStrip.setPen(this.opening.side == 1 ? tpL : tpR);
            renderer.outerStrip.render(this.transform);
         }

         renderer.outerStrip.setFaceFlags(false, false, false, true, false, false);
         renderer.outerStrip.setPen(this.opening.side == 1 ? smL : smR);
         renderer.outerStrip.render(this.transform);
         if (topSide) {
            renderer.outerStrip.setFaceFlags(false, false, false, false, true, false);
            renderer.outerStrip.setPen(this.opening.side == 1 ? lnFc : rnFc);
            renderer.outerStrip.render(this.transform);
         }

         if (endSide) {
            renderer.outerStrip.setFaceFlags(false, false, false, false, false, true);
            renderer.outerStrip.setPen(this.opening.side == 1 ? lnTr : rnTr);
            renderer.outerStrip.render(this.transform);
         }
      }

      // Both mesh parts are tagged with the same label: door plus the opening's id.
      face.addLabel("door" + this.opening.getId());
      mainFrame.addLabel("door" + this.opening.getId());
      renderer.outerStrip.setPen(face);
      // The door face takes the full thinner depth and the same end offsets as the second pass,
      // centred at z = -minDist / 2.
      renderer.outerStrip.setDepth(this.minDist);
      renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthA, 4);
      renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthA, 6);
      renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthB, 5);
      renderer.outerStrip.setControlPoint(0.0, 0.0, this.minDist - widthB, 7);
      Matrix.setIdentityM(this.modelMatrix, 0);
      Matrix.translateM(this.modelMatrix, 0, (float)(edgeOffset + (double)this.placement.sprite.getDoorWidth() / 2.0), (float)((double)this.opening.getTop() + (double)this.opening.getBottom()) / 2.0F, -(float)this.minDist / 2.0F);
      Matrix.multiplyMM(this.mvpMatrix, 0, viewProj, 0, this.modelMatrix, 0);
      this.transform.reset(this.mvpMatrix, this.placement.sprite.getDoorWidth(), this.opening.getTop() - this.opening.getBottom(), this.minDist, level.getHeight(), level.getAbsoluteHeight());
      // Mirroring comes after the reset, so it applies only to this door's sprite drawing.
      if (this.placement.sprite.isReversedX()) {
         this.transform.mirrorX();
      }

      if (this.placement.sprite.isReversedY()) {
         this.transform.mirrorY();
      }

      // The sprite receives this painter with the transform; the trim, latch and recess helpers
      // depend on the fields set above.
      this.placement.sprite.drawInto(this.renderer, this.transform, this);
   }

   public void drawTrim(boolean dimmed, double width, double size, boolean showFrame, boolean showSide, double rise, boolean showBottom) {

      // The trim depth is capped at 5; see clampDepth.
      double desiredWidth = this.clampDepth(width);
      this.transform.push();
      // Bounds come from the strip's current settings before it is reset for the trim.
      this.transform.setBounds(this.renderer.outerStrip);
      this.renderer.outerStrip.reset();
      this.renderer.outerStrip.fillIndices(this.opening.getPointIndex(0));
      this.renderer.outerStrip.setWidth(size);
      // Two posts, size wide and size shorter than the opening, hang from the top at the left and
      // right edges; then a full-width bar, size high, sits at the bottom.
      this.renderer.outerStrip.setHeight(this.opening.getTop() - this.opening.getBottom() - size);
      this.renderer.outerStrip.setDepth(desiredWidth);
      this.renderer.outerStrip.setEdge(false, 2);
      this.renderer.outerStrip.setEdge(false, 5);
      this.renderer.outerStrip.setEdge(false, 4);
      this.renderer.outerStrip.render(this.transform.copyTop().alignTop(0.0).alignLeft(0.0));
      this.renderer.outerStrip.setEdge(true, 2);
      this.renderer.outerStrip.setEdge(false, 3);
      this.renderer.outerStrip.render(this.transform.copyTop().alignTop(0.0).alignRight(0.0));
      this.renderer.outerStrip.setWidth(this.placement.sprite.getDoorWidth());
      this.renderer.outerStrip.setHeight(size);
      this.renderer.outerStrip.setEdge(false, 2);
      this.renderer.outerStrip.setEdge(true, 5);
      this.renderer.outerStrip.render(this.transform.copyTop().alignBottom(0.0));
      // A dimmed trim adds a top bar between the posts: door width less both posts.
      if (dimmed) {
         this.renderer.outerStrip.setWidth(this.placement.sprite.getDoorWidth() - size - size);
         this.renderer.outerStrip.setEdge(false, 5);
         this.renderer.outerStrip.setEdge(true, 4);
         this.renderer.outerStrip.render(this.transform.copyTop().alignTop(0.0));
      }

      // The side and bottom pieces are 4 wider than the door.
      this.renderer.outerStrip.setWidth(this.placement.sprite.getDoorWidth() + 4.0);
      // isInner means the host is visible and the placement is closed: its far side lies on a
      // wall of another room.
      boolean isOpen = this.placement.getWalls().isEmpty();
      boolean isInner = this.placement.wall.isVisible() && !isOpen;
      double gap;
      if (showSide) {
         this.renderer.outerStrip.setHeight(3.0);
         // gap centres the trim in the thinner depth. Example: minDist 20 and width 8 give a depth
         // of 5 and a gap of 7.5; with maxDist 24, an inner placement adds 4 to rise.
         gap = (this.minDist - desiredWidth) / 2.0;
         if (gap < 0.0) {
            gap = 0.0;
         }

         if (isInner) {
            rise += this.maxDist - this.minDist;
         }

         this.renderer.outerStrip.setDepth(gap + rise);
         // isInner picks which of the first two faces is drawn; the other four are drawn in every
         // case.
         this.renderer.outerStrip.setFaceFlags(!isInner, isInner, true, true, true, true);
         this.renderer.outerStrip.fillIndices(this.opening.getPointIndex(2));
         this.transform.copyTop().alignTop(-2.0);
         // An inner placement aligns the piece to the near side, an outer one to the far side,
         // each shifted by -rise.
         if (isInner) {
            this.transform.alignNear(-rise);
         } else {
            this.transform.alignFar(-rise);
         }
         this.renderer.outerStrip.render(this.transform);
      }

      // Since isInner already needs a visible wall, this holds whenever the placement is open or
      // inner.
      if (showBottom && (isOpen || isInner && this.placement.wall.isVisible() || !isInner && isOpen)) {
         this.renderer.outerStrip.setHeight(0.5);
         gap = (this.minDist - desiredWidth) / 2.0;
         if (gap < 0.0) {
            gap = 0.0;
         }

         double depth;
         if (!isInner) {
            // An outer bottom spans the depth difference plus 4; an inner one only 4.
            depth = this.maxDist - this.minDist + 4.0;
         } else {
            depth = 4.0;
         }

         this.renderer.outerStrip.setDepth(gap + depth);
         this.renderer.outerStrip.setFaceFlags(isInner, !isInner, true, true, true, true);
         this.renderer.outerStrip.fillIndices(this.opening.getPointIndex(3));
         this.transform.copyTop().alignTop(0.0);
         if (isInner) {
            this.transform.alignFar(-depth);
         } else {
            this.transform.alignNear(-depth);
         }
         // Tilted by 5, with the sign chosen by isInner, about a point gap / 2 - 2 from the centre
         // in z.
         this.renderer.outerStrip.render(this.transform.rotateX(isInner ? 5.0 : -5.0, 0.0, isInner ? -gap / 2.0 + 2.0 : gap / 2.0 - 2.0));
      }

      if (showFrame) {
         // The frame is the door opening less the trim size on every side, drawn with innerStrip.
         this.drawRect((double)this.placement.sprite.getDoorWidth() - size - size, this.opening.getTop() - this.opening.getBottom() - size - size, 0.0, 0.0);
      }

   }

   /**
    * right puts the pieces near the left edge, and otherwise near the right edge.
    */
   public void drawLatch(RenderContext renderer, MatrixStack transform, double width, boolean dimmed, boolean right) {
      renderer.outerStrip.reset();
      renderer.outerStrip.fillIndices(this.opening.getPointIndex(4));
      renderer.outerStrip.setWidth(5.0);
      renderer.outerStrip.setHeight(20.0);
      // The body is 5 by 20, one deeper than width, and 4 in from the edge.
      renderer.outerStrip.setDepth(width + 1.0);
      if (right) {
         renderer.outerStrip.render(transform.copyTop().alignLeft(4.0));
      } else {
         renderer.outerStrip.render(transform.copyTop().alignRight(4.0));
      }

      // Only an undimmed latch gets extra pieces: a 1 by 1 piece width + 6 deep, 6 in from the
      // edge and 5 up, then two 10 wide, 2 deep pieces at z = 6 and -6.
      if (!dimmed) {
         renderer.outerStrip.setWidth(1.0);
         renderer.outerStrip.setHeight(1.0);
         renderer.outerStrip.setDepth(width + 3.0 + 3.0);
         renderer.outerStrip.setEdge(false, 0);
         renderer.outerStrip.setEdge(false, 1);
         if (right) {
            renderer.outerStrip.render(transform.copyTop().alignLeft(6.0).translate(0.0, 5.0, 0.0));
         } else {
            renderer.outerStrip.render(transform.copyTop().alignRight(6.0).translate(0.0, 5.0, 0.0));
         }

         renderer.outerStrip.setWidth(10.0);
         renderer.outerStrip.setDepth(2.0);
         renderer.outerStrip.setHeight(1.0);
         renderer.outerStrip.setEdge(true, 0);
         renderer.outerStrip.setEdge(true, 1);
         if (right) {
            renderer.outerStrip.render(transform.copyTop().alignLeft(6.0).translate(0.0, 5.0, 6.0));
            renderer.outerStrip.render(transform.copyTop().alignLeft(6.0).translate(0.0, 5.0, -6.0));
         } else {
            renderer.outerStrip.render(transform.copyTop().alignRight(6.0).translate(0.0, 5.0, 6.0));
            renderer.outerStrip.render(transform.copyTop().alignRight(6.0).translate(0.0, 5.0, -6.0));
         }

      }
   }

   /**
    * Widths below 5 pass through unchanged.
    */
   public double clampDepth(double width) {
      double desiredWidth = Math.min(5.0, width);
      return desiredWidth;
   }

   /**
    * Sets the strip to the given size and derives the recess interior, leaving 12 on each side and
    * 12 plus 30 across the thickness. Example: an extent of 90 and a thickness of 100 give 66 by
    * 58. Pair flags are set only when a style is asked for and both sizes are positive.
    */
   public void measureOpening(double width, double height, double depth, int recessStyle) {
      this.renderer.outerStrip.reset();
      this.renderer.outerStrip.fillIndices(this.opening.getPointIndex(1));
      this.renderer.outerStrip.setWidth(width);
      this.renderer.outerStrip.setHeight(height);
      this.renderer.outerStrip.setDepth(depth);
      this.innerWidth = this.renderer.outerStrip.getExtentX() - 12.0 - 12.0;
      this.innerHeight = this.renderer.outerStrip.getThickness() - 12.0 - 30.0;
      if (recessStyle != 0 && this.innerWidth > 0.0 && this.innerHeight > 0.0) {
         this.renderer.outerStrip.setPairFlags(false, true, true);
      }

   }

   /**
    * Reads the strip's size and the inner sizes that measureOpening left behind, so it must come
    * after that call.
    */
   public void drawRecess(int recessStyle) {
      double width = this.renderer.outerStrip.getExtentX();
      double depth = this.renderer.outerStrip.getThickness();
      this.transform.setBounds(this.renderer.outerStrip);
      this.transform.pushBounds(this.renderer.outerStrip);
      // Only style 1 with positive inner sizes draws anything.
      if (recessStyle != 0 && this.innerWidth > 0.0 && this.innerHeight > 0.0) {
         if (recessStyle == 1) {
            // When the strip still has the size measureOpening gave it, the offsets come to 0 in x
            // and 9 in y: 12 + (W - 24) / 2 - W / 2 = 0 and 30 + (D - 42) / 2 - D / 2 = 9.
            this.drawRect(this.innerWidth, this.innerHeight, 12.0 + this.innerWidth / 2.0 - width / 2.0, 30.0 + this.innerHeight / 2.0 - depth / 2.0);
            this.renderer.outerStrip.setPairFlags(true, false, false);
            // Four margin pieces follow: 12 wide at left and right, innerWidth wide at the bottom
            // (12 high) and the top (30 high). Then comes the inner panel, set 12 in from the
            // bottom and left.
            this.renderer.outerStrip.setWidth(12.0);
            this.renderer.outerStrip.render(this.transform.copyTop().alignLeft(0.0));
            this.renderer.outerStrip.setWidth(12.0);
            this.renderer.outerStrip.render(this.transform.copyTop().alignRight(0.0));
            this.renderer.outerStrip.setWidth(this.innerWidth);
            this.renderer.outerStrip.setHeight(12.0);
            this.renderer.outerStrip.render(this.transform.copyTop().alignBottom(0.0));
            this.renderer.outerStrip.setHeight(30.0);
            this.renderer.outerStrip.render(this.transform.copyTop().alignTop(0.0));
            this.renderer.outerStrip.setPairFlags(false, true, true);
            this.renderer.outerStrip.setVisible(true);
            this.renderer.outerStrip.setHeight(this.innerHeight);
            this.renderer.outerStrip.render(this.transform.copyTop().alignBottom(12.0).alignLeft(12.0));
         }
      }

   }
}
