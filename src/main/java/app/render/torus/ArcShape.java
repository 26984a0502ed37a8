/*
 * Builds the triangles of a flat elliptical arc or ring slab of a given thickness. buildArcPath
 * samples the ellipse into outer points, optional inner points set in by the gap, and unit
 * normals. render turns those points into side walls, end caps, top and bottom band faces, and
 * lids fanned from the centre. The five shape fields are filled by the setters, zeroed by reset
 * and read by render. Each triangle is posed by writing vertex slots 0 to 2 of the per-cursor
 * arrays inherited from StripBuilder and then calling emitShaded or emitFace with the stack's
 * matrix.
 */
package app.render.torus;

import app.math.FloatMath;
import app.math.MathUtil;
import app.util.DoubleList;

/**
 * Arc slab centred on the origin: the x,y outline sweeps from angle 0 to the set angle, and the
 * slab spans from minus to plus half the thickness across it.
 */
public class ArcShape extends RenderContext.StripBuilder {

   /**
    * Ellipse radius along x; doubled for getExtentX.
    */
   private double halfWidth;
   /**
    * Ellipse radius along y; doubled for getExtentY.
    */
   private double halfHeight;
   /**
    * Full slab thickness; render spreads vertices from -thickness/2 to +thickness/2 and draws
    * nothing when it is zero or negative.
    */
   private double thickness;
   /**
    * Sweep in radians, measured from angle 0 toward +y; a value equal to 2π within MathUtil.isZero
    * counts as a closed loop.
    */
   private double angle;
   /**
    * Radial width of the band between the outer edge and the inner edge; zero means a solid wedge.
    */
   private double gap;

   ArcShape(SceneBuilder.MeshPart p0, SceneBuilder.MeshPart p1, Geometry geometry) {
      super(p0, p1, 3, geometry);
   }

   @Override
   public double getThickness() { return thickness; }
   @Override
   public double getExtentX() { return (halfWidth * 2d); }
   @Override
   public double getExtentY() { return (halfHeight * 2d); }

   /**
    * Draws the parts selected by edgeFlags[cursor]: index 2 gives the side walls, index 0 the lid
    * at +thickness/2 and index 1 the lid at -thickness/2. The matching indices[cursor] entries set
    * the fill colour of each part.
    */
   public void render(MatrixStack q) {
      if (thickness <= 0d)
         return;

      // Half thickness; every vertex gets +hth or -hth in the normals slot, so each quad spans the
      // full thickness.
      float hth = (float)(thickness / 2d);

      float[] qmat = q.getMatrix();
      float[] ctc = FloatMath.getTranslation(qmat);
      float tcx = ctc[0];
      float tcy = ctc[1];
      float tcz = ctc[2];

      // Walls transform their normals scaled by -1 when visible[cursor] is set and by +1
      // otherwise.
      double sY = (visible[cursor] ? -1.0 : 1.0);
      boolean nx = q.isMirrored();

      double[][] apath = buildArcPath(halfWidth, halfHeight, angle, gap, true);
      // True only for a full 2π sweep; end caps are then skipped, and the inner wall too when both
      // lids are on.
      boolean cched = MathUtil.isZero(angle - (2.0d * Math.PI));
      // Inset for the back-facing lid copies, e.g. thickness 1 and gap 2 give min(2, 0.2) = 0.2,
      // so the +hth copy sits at 0.5 - 0.2 = 0.3.
      float ecapZfg = (float)Math.min(gap, thickness/5.0);

      // Outer wall: each pair of neighbouring outer points becomes a quad of two triangles
      // spanning -hth..+hth.
      if (edgeFlags[cursor][2]) {
         setFillColor(indices[cursor][2]);
         for (int i = 0; i < (apath[0].length - 2); i += 2) {
            float fj0x = (float)apath[0][i];
            float fj0y = (float)apath[0][i + 1];
            float fj1x = (float)apath[0][i + 2];
            float fj1y = (float)apath[0][i + 3];
            double d0 = apath[2][i];
            double d1 = apath[2][i + 1];
            double d2 = apath[2][i + 2];
            double d3 = apath[2][i + 3];
            // Each path normal (nx, ny) is placed in the x,z plane with y = 0, and the matrix
            // translation is subtracted afterwards so only the transformed direction remains.
            float[] xz = FloatMath.transform(qmat, (sY * d0), 0.0, (sY * d1), true);
            float fj0xn = xz[0] - tcx;
            float fj0yn = xz[1] - tcy;
            float fj0zn = xz[2] - tcz;
            xz = FloatMath.transform(qmat, (sY * d2), 0.0, (sY * d3), true);
            float fj1xn = xz[0] - tcx;
            float fj1yn = xz[1] - tcy;
            float fj1zn = xz[2] - tcz;


            // Slot layout used throughout: positions takes the path x, normals the offset across
            // the thickness, colors the path y, and tangents, bitangents and extras the three
            // components of the transformed normal.
            positions[cursor][0] = fj0x;
            normals[cursor][0] = -hth;
            colors[cursor][0] = fj0y;
            tangents[cursor][0] = fj0xn;
            bitangents[cursor][0] = fj0yn;
            extras[cursor][0] = fj0zn;

            positions[cursor][1] = fj0x;
            normals[cursor][1] = hth;
            colors[cursor][1] = fj0y;
            tangents[cursor][1] = fj0xn;
            bitangents[cursor][1] = fj0yn;
            extras[cursor][1] = fj0zn;

            positions[cursor][2] = fj1x;
            normals[cursor][2] = hth;
            colors[cursor][2] = fj1y;
            tangents[cursor][2] = fj1xn;
            bitangents[cursor][2] = fj1yn;
            extras[cursor][2] = fj1zn;
            emitShaded(qmat, nx, false, false);

            positions[cursor][0] = fj1x;
            normals[cursor][0] = hth;
            colors[cursor][0] = fj1y;
            tangents[cursor][0] = fj1xn;
            bitangents[cursor][0] = fj1yn;
            extras[cursor][0] = fj1zn;

            positions[cursor][1] = fj1x;
            normals[cursor][1] = -hth;
            colors[cursor][1] = fj1y;
            tangents[cursor][1] = fj1xn;
            bitangents[cursor][1] = fj1yn;
            extras[cursor][1] = fj1zn;

            positions[cursor][2] = fj0x;
            normals[cursor][2] = -hth;
            colors[cursor][2] = fj0y;
            tangents[cursor][2] = fj0xn;
            bitangents[cursor][2] = fj0yn;
            extras[cursor][2] = fj0zn;
            emitShaded(qmat, nx, false, false);
         }

         // With a closed loop and both lids present the inner wall is not drawn.
         boolean lapClosed = edgeFlags[cursor][0] && edgeFlags[cursor][1];
         if (cched && lapClosed)
            ;
         else {
            // Without an inner path the second wall is drawn again on the outer points.
            double[] path = (apath[1] != null ? apath[1] : apath[0]);
            for (int i = 0; i < (path.length - 2); i += 2) {
               float fj0x = (float)path[i];
               float fj0y = (float)path[i + 1];
               float fj1x = (float)path[i + 2];
               float fj1y = (float)path[i + 3];
               // apath[2] holds the normals of the outer points; inner points share their
               // parameter and so their normal direction, and the same indices are used here.
               double d0 = apath[2][i];
               double d1 = apath[2][i + 1];
               double d2 = apath[2][i + 2];
               double d3 = apath[2][i + 3];
               float[] xz = FloatMath.transform(qmat, (sY * d0), 0.0, (sY * d1), true);
               // Normal reversed (translation minus transformed point) so this wall faces the
               // opposite way to the outer one.
               float fj0xn = tcx - xz[0];
               float fj0yn = tcy - xz[1];
               float fj0zn = tcz - xz[2];
               xz = FloatMath.transform(qmat, (sY * d2), 0.0, (sY * d3), true);
               float fj1xn = tcx - xz[0];
               float fj1yn = tcy - xz[1];
               float fj1zn = tcz - xz[2];

               // Vertices start from the second point here, the reverse of the outer wall's order,
               // to match the flipped normal.
               positions[cursor][0] = fj1x;
               normals[cursor][0] = -hth;
               colors[cursor][0] = fj1y;
               tangents[cursor][0] = fj1xn;
               bitangents[cursor][0] = fj1yn;
               extras[cursor][0] = fj1zn;

               positions[cursor][1] = fj1x;
               normals[cursor][1] = hth;
               colors[cursor][1] = fj1y;
               tangents[cursor][1] = fj1xn;
               bitangents[cursor][1] = fj1yn;
               extras[cursor][1] = fj1zn;

               positions[cursor][2] = fj0x;
               normals[cursor][2] = hth;
               colors[cursor][2] = fj0y;
               tangents[cursor][2] = fj0xn;
               bitangents[cursor][2] = fj0yn;
               extras[cursor][2] = fj0zn;
               emitShaded(qmat, nx, false, false);

               positions[cursor][0] = fj0x;
               normals[cursor][0] = hth;
               colors[cursor][0] = fj0y;
               tangents[cursor][0] = fj0xn;
               bitangents[cursor][0] = fj0yn;
               extras[cursor][0] = fj0zn;

               positions[cursor][1] = fj0x;
               normals[cursor][1] = -hth;
               colors[cursor][1] = fj0y;
               tangents[cursor][1] = fj0xn;
               bitangents[cursor][1] = fj0yn;
               extras[cursor][1] = fj0zn;

               positions[cursor][2] = fj1x;
               normals[cursor][2] = -hth;
               colors[cursor][2] = fj1y;
               tangents[cursor][2] = fj1xn;
               bitangents[cursor][2] = fj1yn;
               extras[cursor][2] = fj1zn;
               emitShaded(qmat, nx, false, false);
            }
         }
      }

      // End caps join the first and last outer points to the inner edge, or to the centre (0,0)
      // when there is none (gap dropped as too large, or a solid wedge with a lid).
      if (!cched && (!MathUtil.isZero(gap) || edgeFlags[cursor][0] || edgeFlags[cursor][1])) {
         // Each cap is two triangles joining the first outer point, then the last one, to the
         // matching inner point or to the origin, across the full thickness.
         setFillColor(indices[cursor][2]);
         positions[cursor][0] = (apath[1] != null ? (float)apath[1][0] : 0f);
         normals[cursor][0] = hth;
         colors[cursor][0] = (apath[1] != null ? (float)apath[1][1] : 0f);

         positions[cursor][1] = (float)apath[0][0];
         normals[cursor][1] = hth;
         colors[cursor][1] = (float)apath[0][1];

         positions[cursor][2] = (apath[1] != null ? (float)apath[1][0] : 0f);
         normals[cursor][2] = -hth;
         colors[cursor][2] = (apath[1] != null ? (float)apath[1][1] : 0f);
         emitFace(qmat, true, nx);

         positions[cursor][0] = (float)apath[0][0];
         normals[cursor][0] = -hth;
         colors[cursor][0] = (float)apath[0][1];

         positions[cursor][1] = (apath[1] != null ? (float)apath[1][0] : 0f);
         normals[cursor][1] = -hth;
         colors[cursor][1] = (apath[1] != null ? (float)apath[1][1] : 0f);

         positions[cursor][2] = (float)apath[0][0];
         normals[cursor][2] = hth;
         colors[cursor][2] = (float)apath[0][1];
         emitFace(qmat, false, nx);

         // Indices of the last x,y pair of the outer path, e.g. a 10-entry path gives i = 8 and j
         // = 9; the inner path has the same length.
         int i = (apath[0].length - 2);
         int j = (apath[0].length - 1);
         positions[cursor][0] = (apath[1] != null ? (float)apath[1][i] : 0f);
         normals[cursor][0] = -hth;
         colors[cursor][0] = (apath[1] != null ? (float)apath[1][j] : 0f);

         positions[cursor][1] = (float)apath[0][i];
         normals[cursor][1] = hth;
         colors[cursor][1] = (float)apath[0][j];

         positions[cursor][2] = (apath[1] != null ? (float)apath[1][i] : 0f);
         normals[cursor][2] = hth;
         colors[cursor][2] = (apath[1] != null ? (float)apath[1][j] : 0f);
         emitFace(qmat, true, nx);

         positions[cursor][0] = (float)apath[0][i];
         normals[cursor][0] = hth;
         colors[cursor][0] = (float)apath[0][j];

         positions[cursor][1] = (apath[1] != null ? (float)apath[1][i] : 0f);
         normals[cursor][1] = -hth;
         colors[cursor][1] = (apath[1] != null ? (float)apath[1][j] : 0f);

         positions[cursor][2] = (float)apath[0][i];
         normals[cursor][2] = -hth;
         colors[cursor][2] = (float)apath[0][j];
         emitFace(qmat, false, nx);
      }

      // Band faces between the outer and inner points, or the origin when the gap was dropped: the
      // first loop fills +hth with colour index 0, the second fills -hth with colour index 1.
      if (!MathUtil.isZero(gap)) {
         setFillColor(indices[cursor][0]);
         for (int i = 0; i < (apath[0].length - 2); i += 2) {
            double x0 = apath[0][i];
            double y0 = apath[0][i + 1];
            double x1 = apath[0][i + 2];
            double y1 = apath[0][i + 3];

            double ix0 = (apath[1] != null ? apath[1][i] : 0.0);
            double iy0 = (apath[1] != null ? apath[1][i + 1] : 0.0);
            double ix1 = (apath[1] != null ? apath[1][i + 2] : 0.0);
            double iy1 = (apath[1] != null ? apath[1][i + 3] : 0.0);

            positions[cursor][0] = (float)x0;
            normals[cursor][0] = hth;
            colors[cursor][0] = (float)y0;

            positions[cursor][1] = (float)ix0;
            normals[cursor][1] = hth;
            colors[cursor][1] = (float)iy0;

            positions[cursor][2] = (float)x1;
            normals[cursor][2] = hth;
            colors[cursor][2] = (float)y1;
            // The flag passed to emitFace is true only for the first triangle of each run.
            emitFace(qmat, (i == 0 ? true : false), nx);

            positions[cursor][0] = (float)x1;
            normals[cursor][0] = hth;
            colors[cursor][0] = (float)y1;

            positions[cursor][1] = (float)ix0;
            normals[cursor][1] = hth;
            colors[cursor][1] = (float)iy0;

            positions[cursor][2] = (float)ix1;
            normals[cursor][2] = hth;
            colors[cursor][2] = (float)iy1;
            emitFace(qmat, false, nx);
         }

         setFillColor(indices[cursor][1]);
         for (int i = 0; i < (apath[0].length - 2); i += 2) {
            double x0 = apath[0][i];
            double y0 = apath[0][i + 1];
            double x1 = apath[0][i + 2];
            double y1 = apath[0][i + 3];

            double ix0 = (apath[1] != null ? apath[1][i] : 0.0);
            double iy0 = (apath[1] != null ? apath[1][i + 1] : 0.0);
            double ix1 = (apath[1] != null ? apath[1][i + 2] : 0.0);
            double iy1 = (apath[1] != null ? apath[1][i + 3] : 0.0);

            // Slots are filled 2, 1, 0 here, the reverse of the +hth band, so the lower face winds
            // the other way.
            positions[cursor][2] = (float)x0;
            normals[cursor][2] = -hth;
            colors[cursor][2] = (float)y0;

            positions[cursor][1] = (float)ix0;
            normals[cursor][1] = -hth;
            colors[cursor][1] = (float)iy0;

            positions[cursor][0] = (float)x1;
            normals[cursor][0] = -hth;
            colors[cursor][0] = (float)y1;
            emitFace(qmat, (i == 0 ? true : false), nx);

            positions[cursor][2] = (float)x1;
            normals[cursor][2] = -hth;
            colors[cursor][2] = (float)y1;

            positions[cursor][1] = (float)ix0;
            normals[cursor][1] = -hth;
            colors[cursor][1] = (float)iy0;

            positions[cursor][0] = (float)ix1;
            normals[cursor][0] = -hth;
            colors[cursor][0] = (float)iy1;
            emitFace(qmat, false, nx);
         }
      }

      // Lids fan from the origin over the inner edge when there is one, otherwise over the outer
      // edge.
      double[] leftPath = (apath[1] != null ? apath[1] : apath[0]);

      // Top lid at +hth, one triangle per path segment with the third vertex at the origin.
      if (edgeFlags[cursor][0]) {
         setFillColor(indices[cursor][0]);
         for (int i = 0; i < (leftPath.length - 2); i += 2) {
            positions[cursor][0] = (float)leftPath[i + 2];
            normals[cursor][0] = hth;
            colors[cursor][0] = (float)leftPath[i + 3];

            positions[cursor][1] = (float)leftPath[i];
            normals[cursor][1] = hth;
            colors[cursor][1] = (float)leftPath[i + 1];

            positions[cursor][2] = 0f;
            normals[cursor][2] = hth;
            colors[cursor][2] = 0f;

            emitFace(qmat, (i == 0 ? true : false), nx);
         }

         // A second copy with the opposite winding, inset by ecapZfg toward the middle; it is left
         // out only when the loop is closed and the bottom lid is also drawn.
         if (!cched || !edgeFlags[cursor][1])
         for (int i = 0; i < (leftPath.length - 2); i += 2) {
            positions[cursor][0] = (float)leftPath[i];
            normals[cursor][0] = hth - ecapZfg;
            colors[cursor][0] = (float)leftPath[i + 1];

            positions[cursor][1] = (float)leftPath[i + 2];
            normals[cursor][1] = hth - ecapZfg;
            colors[cursor][1] = (float)leftPath[i + 3];

            positions[cursor][2] = 0f;
            normals[cursor][2] = hth - ecapZfg;
            colors[cursor][2] = 0f;

            emitFace(qmat, (i == 0 ? true : false), nx);
         }
      }

      // Bottom lid at -hth, wound opposite to the top lid.
      if (edgeFlags[cursor][1]) {
         setFillColor(indices[cursor][1]);
         for (int i = 0; i < (leftPath.length - 2); i += 2) {
            positions[cursor][0] = (float)leftPath[i];
            normals[cursor][0] = -hth;
            colors[cursor][0] = (float)leftPath[i + 1];

            positions[cursor][1] = (float)leftPath[i + 2];
            normals[cursor][1] = -hth;
            colors[cursor][1] = (float)leftPath[i + 3];

            positions[cursor][2] = 0f;
            normals[cursor][2] = -hth;
            colors[cursor][2] = 0f;

            emitFace(qmat, (i == 0 ? true : false), nx);
         }

         // Inset copy of the bottom lid, moved up by ecapZfg; left out only for a closed loop that
         // also has a top lid.
         if (!cched || !edgeFlags[cursor][0])
         for (int i = 0; i < (leftPath.length - 2); i += 2) {
            positions[cursor][0] = (float)leftPath[i + 2];
            normals[cursor][0] = -hth + ecapZfg;
            colors[cursor][0] = (float)leftPath[i + 3];

            positions[cursor][1] = (float)leftPath[i];
            normals[cursor][1] = -hth + ecapZfg;
            colors[cursor][1] = (float)leftPath[i + 1];

            positions[cursor][2] = 0f;
            normals[cursor][2] = -hth + ecapZfg;
            colors[cursor][2] = 0f;

            emitFace(qmat, (i == 0 ? true : false), nx);
         }
      }
   }

   /**
    * Samples the arc from angle 0 to angleRange. It returns [0] the outer x,y pairs, [1] the inner
    * x,y pairs or null without a gap, and [2] unit normal pairs or null when normals is false. All
    * non-null arrays have the same length.
    */
   public static double[][] buildArcPath(double xRadius, double yRadius, double angleRange, double gap, boolean normals) {
      // The gap is used only when it is non-zero and below the smaller radius by more than 1%,
      // e.g. radii 10 and 10 with gap 2 keep it (10 > 2.02), while radius 1 with gap 1 drops it
      // and yields a full wedge.
      boolean hasGap = (!MathUtil.isZero(gap) && Math.min(xRadius, yRadius) > 1.01 * gap);
      // With a gap the ellipse is sampled at the shrunk radii and pushed out along its normals, so
      // the outer edge is a curve offset by the gap rather than the exact outer ellipse.
      double innerX = xRadius - (hasGap ? gap : 0d);
      double innerY = yRadius - (hasGap ? gap : 0d);
      // Lists start sized for 66 entries and grow as needed.
      DoubleList alx = new DoubleList(64 + 1 + 1);
      DoubleList alxi = (hasGap ? new DoubleList(64 + 1 + 1) : null);
      DoubleList alxz = (normals ? new DoubleList(64 + 1 + 1) : null);
      // squared spacing limit between points, taken from the full radii
      double pcpdist = Math.pow(Math.min(xRadius, yRadius) * 0.2, 2.0);
      double lx = 0d;
      double ly = 0d;
      // Starting one step before zero makes the first sample land on angle 0, since the first step
      // is always 0.15.
      double pz = -0.15;
      boolean last = false;
      while (!last) {
         // Each new point first tries a 0.15 rad step from the previous angle.
         double inc = 0.15;
         double z, x, y, xn, yn, xni, yni;
         // halve the step until the next point is close enough to the previous one
         while (true) {
            z = pz + inc;
            double sin = Math.sin(z);
            double cos = Math.cos(z);
            x = (cos * innerX);
            y = (sin * innerY);
            if (hasGap || normals) {
               // (cos·innerY, sin·innerX) is the outward normal of the ellipse with radii innerX,
               // innerY at parameter z; it is normalised to unit length below.
               xn = cos * innerY;
               yn = sin * innerX;
               double hypd = MathUtil.length(xn, yn);
               xn /= hypd;
               yn /= hypd;
               if (hasGap) {
                  // Outer point = inner point + unit normal × gap, e.g. radius 8 at z = 0 gives
                  // (8,0) + (1,0)·2 = (10,0).
                  xni = x + xn * gap;
                  yni = y + yn * gap;
               }
               else {
                  xni = x;
                  yni = y;
               }
            }
            else {
               xni = x;
               yni = y;
               xn = yn = 0d;
            }

            // The step is halved while the squared chord to the previous point is at least
            // pcpdist. The first point, the final point and steps under 0.0001 are never halved.
            // For a circle a 0.15 step gives a chord of about 0.15·r, under the 0.2·r limit, so no
            // halving happens. For radii 10 and 1 near z = π/2 the chord is about 10·inc, so it
            // halves three times to 0.01875, where the squared chord of about 0.035 is under 0.04.
            if (!alx.isEmpty() && !last && !(inc < 0.0001) && !(MathUtil.squaredLength((xni - lx), (yni - ly)) < pcpdist)) {
               inc = inc * 0.5;
               continue;
            }
            // Stops once the step stays within the sweep; the last point always stops here.
            if (last || !(z > angleRange))
               break;
            // stepped past the end: place the final point on the end angle
            pz = angleRange - inc;
            last = true;
         }
         // The offset (outer) point goes into [0] and also becomes the reference for the next
         // spacing test.
         alx.add(xni);
         alx.add(yni);
         if (hasGap) {
            alxi.add(x);
            alxi.add(y);
         }
         if (normals) {
            alxz.add(xn);
            alxz.add(yn);
         }
         lx = xni;
         ly = yni;
         pz = z;
      }

      // Each list is flattened to a plain array in the fixed [outer, inner, normals] order that
      // render indexes by.
      double[][] result = new double[3][];
      result[0] = alx.toArray();
      result[1] = (hasGap ? alxi.toArray() : null);
      result[2] = (normals ? alxz.toArray() : null);
      return result;
   }

   @Override
   public void reset() {
      super.reset();

      angle = 0d;
      gap = 0d;
      halfHeight = 0d;
      halfWidth = 0d;
      thickness = 0d;
   }

   public void setAngle(double angle) { this.angle = angle; }
   public void setThickness(double tck) { this.thickness = tck; }
   public void setHalfWidth(double x) { halfWidth = x; }
   public void setHalfHeight(double y) { halfHeight = y; }
   /**
    * A gap that is not below the smaller half-radius by more than 1% is ignored by buildArcPath,
    * and render then fills to the centre.
    */
   public void setGap(double gap) { this.gap = gap; }
}
