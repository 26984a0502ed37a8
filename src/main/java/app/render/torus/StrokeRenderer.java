/*
 * Draws a box whose eight corners can each be shifted by a control offset, as up to six
 * two-triangle faces, and can swap its +y face for a curved strip built from cached profile data.
 * Callers set extents, corner offsets, face flags and cached points, then call render(). render()
 * reads the current cursor level of this state and of the inherited arrays, and hands each
 * triangle to the superclass emit methods. push() copies the current extents up one level. reset()
 * clears offsets, the extents at the cursor, cached points and the flag, and the constructor calls
 * it so a new instance starts empty.
 */
package app.render.torus;

import java.util.Arrays;

import app.math.FloatMath;

public class StrokeRenderer extends RenderContext.StripBuilder
{
   /**
    * Offsets added to the eight box corners, one array per axis. Corner i sits at +x when bit 0 of
    * i is set, +y when bit 1 is set and -z when bit 2 is set, and at the opposite sign otherwise.
    * For example, corner 5 is (+x, -y, -z) plus (ctrlX[5], ctrlY[5], ctrlZ[5]).
    */
   private final float[] ctrlX  = new float[8];
   private final float[] ctrlY  = new float[8];
   private final float[] ctrlZ  = new float[8];
   /**
    * Full extents per cursor level, which render() halves. Only indices 0 and 1 exist, so the
    * cursor must be 0 or 1 whenever these are read or written.
    */
   protected double[]    width  = new double[2];
   protected double[]    height = new double[2];
   protected double[]    depth  = new double[2];
   /**
    * Passed unchanged to every emit call in render(); cleared by reset().
    */
   protected boolean     flag   = false;

   /**
    * Cached curve data per face index, as set by setCachedPoints(). render() reads only slot 4,
    * where a non-null array replaces the flat +y face with a curved strip. The arrays are stored
    * by reference.
    */
   private final float[][] curPts = new float[6][];

   StrokeRenderer(SceneBuilder.MeshPart baseMeshPart, SceneBuilder.MeshPart curvedMeshPart, Geometry zeroPoint)
   {
      super(baseMeshPart, curvedMeshPart, 6, zeroPoint);
      // This runs after super() returns, by which time the field initializers have created the
      // arrays that reset() fills.
      this.reset();
   }

   /**
    * True when every element equals zero. An empty array gives true, -0.0f counts as zero and NaN
    * counts as non-zero.
    */
   private boolean isZero(float[] points)
   {
      for (float pt : points)
         if (pt != 0)
            return false;
      return true;
   }

   public void setHeight(double h)
   {
      // Writes only the current cursor level; push() copies it into the next level.
      this.height[this.cursor] = h;
   }

   public void setControlPoint(double x, double y, double z, int i)
   {
      // Narrows each coordinate to float. i must be 0 to 7, or the array store throws; see ctrlX
      // for the corner layout.
      this.ctrlX[i] = (float) x;
      this.ctrlY[i] = (float) y;
      this.ctrlZ[i] = (float) z;
   }

   public void setFlag(boolean flag)
   {
      this.flag = flag;
   }

   public void setPairFlags(boolean left, boolean top, boolean bottom)
   {
      // Sets the flags in pairs. left enables faces 0 and 1 (drawn by render() at +z and -z), top
      // enables 4 and 5 (+y and -y), and bottom enables 2 and 3 (-x and +x).
      boolean[] flags = this.edgeFlags[this.cursor];
      flags[1] = left;
      flags[0] = left;
      flags[5] = top;
      flags[4] = top;
      flags[3] = bottom;
      flags[2] = bottom;
   }

   public void setFaceFlags(boolean left, boolean right, boolean top, boolean bottom, boolean front, boolean back)
   {
      // Maps each argument to one face index tested in render(): left 0 (+z), right 1 (-z), front
      // 2 (-x), back 3 (+x), top 4 (+y), bottom 5 (-y).
      boolean[] flags = this.edgeFlags[this.cursor];
      flags[0] = left;
      flags[1] = right;
      flags[4] = top;
      flags[5] = bottom;
      flags[2] = front;
      flags[3] = back;
   }

   public void setWidth(double s)
   {
      this.width[this.cursor] = s;
   }

   /**
    * Returns the value set by setDepth(), which render() uses along z.
    */
   @Override
   public double getExtentY()
   {
      return this.depth[this.cursor];
   }

   /**
    * Returns the value set by setHeight(), which render() uses along y.
    */
   @Override
   public double getThickness()
   {
      return this.height[this.cursor];
   }

   @Override
   public double getExtentX()
   {
      return this.width[this.cursor];
   }

   @Override
   public void push()
   {
      // This relies on super.push() leaving the cursor at least 1, because the lines below copy
      // from cursor - 1. The new level starts with the same width, height and depth as the one
      // below it.
      super.push();
      this.width[this.cursor] = this.width[this.cursor - 1];
      this.height[this.cursor] = this.height[this.cursor - 1];
      this.depth[this.cursor] = this.depth[this.cursor - 1];
   }

   @Override
   public void reset()
   {
      // Only the current cursor level of width, height and depth is zeroed; the other level keeps
      // its values.
      super.reset();
      this.clearControlPoints();
      this.width[this.cursor] = this.height[this.cursor] = this.depth[this.cursor] = 0;
      Arrays.fill(this.curPts, null);
      this.flag = false;
   }

   public void render(MatrixStack stack)
   {
      // The matrix and the mirrored state are read once and reused for every triangle emitted
      // below.
      float[] mm = stack.getMatrix();
      boolean mirrored = stack.isMirrored();
      // Half extents: before offsets, corners lie at plus or minus these values. For example,
      // width 4 gives x = 2, so the box spans -2 to 2. The check below draws nothing if, say, x is
      // 0 or negative and every ctrlX is zero.
      float x = (float) this.width[this.cursor] / 2,
            y = (float) this.height[this.cursor] / 2,
            z = (float) this.depth[this.cursor] / 2;

      // Skip when an extent is flat and has no control point offsets
      if (!(x <= 0 && this.isZero(ctrlX)) && !(y <= 0 && this.isZero(ctrlY)) && !(z <= 0 && this.isZero(ctrlZ)))
      {
         // Each face is drawn only when its edge flag at the cursor is set, after setFillColor()
         // takes that face's entry from indices. Vertex k's x, y and z go into
         // positions[cursor][k], normals[cursor][k] and colors[cursor][k].
         if (this.edgeFlags[this.cursor][0])
         {
            // Face 0 is the +z side, made of corners 0 to 3; its two triangles share the diagonal
            // from corner 0 to corner 3.
            this.setFillColor(this.indices[this.cursor][0]);

            // Triangle 1
            this.positions[this.cursor][0] = x + ctrlX[3];
            this.normals[this.cursor][0] = y + ctrlY[3];
            this.colors[this.cursor][0] = z + ctrlZ[3];

            this.positions[this.cursor][1] = -x + ctrlX[0];
            this.normals[this.cursor][1] = -y + ctrlY[0];
            this.colors[this.cursor][1] = z + ctrlZ[0];

            this.positions[this.cursor][2] = x + ctrlX[1];
            this.normals[this.cursor][2] = -y + ctrlY[1];
            this.colors[this.cursor][2] = z + ctrlZ[1];

            // The first triangle of each flat face passes true. The second passes the negation of
            // what this call returns, so its argument depends on the first call's result.
            boolean inverted = this.emitFaceWithPen(mm, true, mirrored, flag);

            // Triangle 2
            this.positions[this.cursor][0] = -x + ctrlX[0];
            this.normals[this.cursor][0] = -y + ctrlY[0];
            this.colors[this.cursor][0] = z + ctrlZ[0];

            this.positions[this.cursor][1] = x + ctrlX[3];
            this.normals[this.cursor][1] = y + ctrlY[3];
            this.colors[this.cursor][1] = z + ctrlZ[3];

            this.positions[this.cursor][2] = -x + ctrlX[2];
            this.normals[this.cursor][2] = y + ctrlY[2];
            this.colors[this.cursor][2] = z + ctrlZ[2];

            this.emitFaceWithPen(mm, !inverted, mirrored, flag);
         }

         if (this.edgeFlags[this.cursor][1])
         {
            // Face 1 is the -z side, made of corners 4 to 7, split along the 5-6 diagonal.
            this.setFillColor(this.indices[this.cursor][1]);

            // Triangle 3
            this.positions[this.cursor][0] = -x + ctrlX[6];
            this.normals[this.cursor][0] = y + ctrlY[6];
            this.colors[this.cursor][0] = -z + ctrlZ[6];

            this.positions[this.cursor][1] = x + ctrlX[5];
            this.normals[this.cursor][1] = -y + ctrlY[5];
            this.colors[this.cursor][1] = -z + ctrlZ[5];

            this.positions[this.cursor][2] = -x + ctrlX[4];
            this.normals[this.cursor][2] = -y + ctrlY[4];
            this.colors[this.cursor][2] = -z + ctrlZ[4];

            boolean inverted = this.emitFaceWithPen(mm, true, mirrored, flag);

            // Triangle 4
            this.positions[this.cursor][0] = x + ctrlX[5];
            this.normals[this.cursor][0] = -y + ctrlY[5];
            this.colors[this.cursor][0] = -z + ctrlZ[5];

            this.positions[this.cursor][1] = -x + ctrlX[6];
            this.normals[this.cursor][1] = y + ctrlY[6];
            this.colors[this.cursor][1] = -z + ctrlZ[6];

            this.positions[this.cursor][2] = x + ctrlX[7];
            this.normals[this.cursor][2] = y + ctrlY[7];
            this.colors[this.cursor][2] = -z + ctrlZ[7];

            this.emitFaceWithPen(mm, !inverted, mirrored, flag);
         }

         if (this.edgeFlags[this.cursor][2])
         {
            // Face 2 is the -x side, made of corners 0, 2, 4 and 6, split along the 2-4 diagonal.
            this.setFillColor(this.indices[this.cursor][2]);

            // Triangle 5
            this.positions[this.cursor][0] = -x + ctrlX[2];
            this.normals[this.cursor][0] = y + ctrlY[2];
            this.colors[this.cursor][0] = z + ctrlZ[2];

            this.positions[this.cursor][1] = -x + ctrlX[4];
            this.normals[this.cursor][1] = -y + ctrlY[4];
            this.colors[this.cursor][1] = -z + ctrlZ[4];

            this.positions[this.cursor][2] = -x + ctrlX[0];
            this.normals[this.cursor][2] = -y + ctrlY[0];
            this.colors[this.cursor][2] = z + ctrlZ[0];

            boolean inverted = this.emitFaceWithPen(mm, true, mirrored, flag);

            // Triangle 6
            this.positions[this.cursor][0] = -x + ctrlX[4];
            this.normals[this.cursor][0] = -y + ctrlY[4];
            this.colors[this.cursor][0] = -z + ctrlZ[4];

            this.positions[this.cursor][1] = -x + ctrlX[2];
            this.normals[this.cursor][1] = y + ctrlY[2];
            this.colors[this.cursor][1] = z + ctrlZ[2];

            this.positions[this.cursor][2] = -x + ctrlX[6];
            this.normals[this.cursor][2] = y + ctrlY[6];
            this.colors[this.cursor][2] = -z + ctrlZ[6];

            this.emitFaceWithPen(mm, !inverted, mirrored, flag);
         }

         if (this.edgeFlags[this.cursor][3])
         {
            // Face 3 is the +x side, made of corners 1, 3, 5 and 7, split along the 1-7 diagonal.
            this.setFillColor(this.indices[this.cursor][3]);

            // Triangle 7
            this.positions[this.cursor][0] = x + ctrlX[7];
            this.normals[this.cursor][0] = y + ctrlY[7];
            this.colors[this.cursor][0] = -z + ctrlZ[7];

            this.positions[this.cursor][1] = x + ctrlX[1];
            this.normals[this.cursor][1] = -y + ctrlY[1];
            this.colors[this.cursor][1] = z + ctrlZ[1];

            this.positions[this.cursor][2] = x + ctrlX[5];
            this.normals[this.cursor][2] = -y + ctrlY[5];
            this.colors[this.cursor][2] = -z + ctrlZ[5];

            boolean inverted = this.emitFaceWithPen(mm, true, mirrored, flag);

            // Triangle 8
            this.positions[this.cursor][0] = x + ctrlX[1];
            this.normals[this.cursor][0] = -y + ctrlY[1];
            this.colors[this.cursor][0] = z + ctrlZ[1];

            this.positions[this.cursor][1] = x + ctrlX[7];
            this.normals[this.cursor][1] = y + ctrlY[7];
            this.colors[this.cursor][1] = -z + ctrlZ[7];

            this.positions[this.cursor][2] = x + ctrlX[3];
            this.normals[this.cursor][2] = y + ctrlY[3];
            this.colors[this.cursor][2] = z + ctrlZ[3];

            this.emitFaceWithPen(mm, !inverted, mirrored, flag);
         }

         if (this.edgeFlags[this.cursor][4])
         {
            // Face 4 is the +y side, made of corners 2, 3, 6 and 7; when flat, it is split along
            // the 2-7 diagonal.
            this.setFillColor(this.indices[this.cursor][4]);

            // Flat face unless cached curve points are set for it
            float[] arcData = this.curPts[4];
            if (arcData == null)
            {
               // Triangle 9
               this.positions[this.cursor][0] = x + ctrlX[7];
               this.normals[this.cursor][0] = y + ctrlY[7];
               this.colors[this.cursor][0] = -z + ctrlZ[7];

               this.positions[this.cursor][1] = -x + ctrlX[2];
               this.normals[this.cursor][1] = y + ctrlY[2];
               this.colors[this.cursor][1] = z + ctrlZ[2];

               this.positions[this.cursor][2] = x + ctrlX[3];
               this.normals[this.cursor][2] = y + ctrlY[3];
               this.colors[this.cursor][2] = z + ctrlZ[3];

               boolean inverted = this.emitFaceWithPen(mm, true, mirrored, flag);

               // Triangle 10
               this.positions[this.cursor][0] = -x + ctrlX[2];
               this.normals[this.cursor][0] = y + ctrlY[2];
               this.colors[this.cursor][0] = z + ctrlZ[2];

               this.positions[this.cursor][1] = x + ctrlX[7];
               this.normals[this.cursor][1] = y + ctrlY[7];
               this.colors[this.cursor][1] = -z + ctrlZ[7];

               this.positions[this.cursor][2] = -x + ctrlX[6];
               this.normals[this.cursor][2] = y + ctrlY[6];
               this.colors[this.cursor][2] = -z + ctrlZ[6];

               this.emitFaceWithPen(mm, !inverted, mirrored, flag);
            }

            else
            {
               // Build the curve points, two per entry of four floats
               int steps = arcData.length / 4;
               // arcData is read in entries of four floats. Element 0 places the point across x,
               // element 1 blends from the -y edge to the +y edge, and elements 2 and 3 pick
               // normal modes used further down. The length must be a multiple of four, or the
               // loop below reads or writes past an array end and throws.
               float[] ptBuffer = new float[steps * 6];
               int temp = 0;

               for (int i = 0; i < arcData.length; i += 4)
               {
                  float t1 = arcData[i], t = arcData[i + 1];
                  // d maps element 0 from the range 0..1 onto -x..x, and i1 weights the
                  // lower-numbered corner's offset. For example, x = 2 and t1 = 0.25 give d = -1
                  // and i1 = 0.75.
                  float d = x * (t1 * 2 - 1), i1 = 1 - t1;
                  // Along control points 2 and 3
                  float a1 = d + ctrlX[2] * i1 + ctrlX[3] * t1,
                        a2 = y + ctrlY[2] * i1 + ctrlY[3] * t1,
                        a3 = z + ctrlZ[2] * i1 + ctrlZ[3] * t1;
                  // Along control points 0 and 1
                  float d2 = d + ctrlX[0] * i1 + ctrlX[1] * t1,
                        i2 = -y + ctrlY[0] * i1 + ctrlY[1] * t1,
                        i3 = z + ctrlZ[0] * i1 + ctrlZ[1] * t1;
                  // Blend both by t
                  float it = 1 - t;
                  // This is the front (+z) point of the entry. t = 0 lands on the -y edge between
                  // corners 0 and 1, and t = 1 on the +y edge between corners 2 and 3. With all
                  // offsets zero, t1 = 0.5 and t = 1 give (0, y, z).
                  ptBuffer[temp] = d2 * it + a1 * t;
                  ptBuffer[temp + 1] = i2 * it + a2 * t;
                  ptBuffer[temp + 2] = i3 * it + a3 * t;

                  // Along control points 6 and 7
                  float b1 = d + ctrlX[6] * i1 + ctrlX[7] * t1,
                        b2 = y + ctrlY[6] * i1 + ctrlY[7] * t1,
                        b3 = -z + ctrlZ[6] * i1 + ctrlZ[7] * t1;
                  // Along control points 4 and 5
                  float c1 = d + ctrlX[4] * i1 + ctrlX[5] * t1,
                        c2 = -y + ctrlY[4] * i1 + ctrlY[5] * t1,
                        c3 = -z + i1 * ctrlZ[4] + t1 * ctrlZ[5];
                  // Blend both by t
                  ptBuffer[temp + 3] = c1 * it + b1 * t;
                  ptBuffer[temp + 4] = c2 * it + b2 * t;
                  ptBuffer[temp + 5] = c3 * it + b3 * t;
                  // Each entry fills six floats: the front point, then the back point on the -z
                  // side (corners 4 to 7, blended the same way). So entry k starts at index 6k.
                  temp += 6;
               }

               // One normal per segment between consecutive entries, three floats each; segment j,
               // between entries j and j+1, sits at 3j. A single-entry arcData gives no segments
               // and draws nothing, and an empty one makes this size negative so the allocation
               // throws.
               float[] normalBuffer = new float[(steps - 1) * 3];
               temp = 0;

               // Compute normals
               for (int i = 6; i < ptBuffer.length; i += 6)
               {
                  // Each normal comes from entry k's back point, entry k-1's front point and entry
                  // k's front point, with mm passed along. i starts at 6, so entry k-1 always
                  // exists.
                  float[] normal = FloatMath.faceNormal(
                     // Surrounding points
                     ptBuffer[i + 3], ptBuffer[i + 4], ptBuffer[i + 5],
                     ptBuffer[i - 6], ptBuffer[i - 5], ptBuffer[i - 4],
                     // Focused point
                     ptBuffer[i], ptBuffer[i + 1], ptBuffer[i + 2],
                     mm);
                  // Copy to buffer, negated so that the vector direction is right
                  normalBuffer[temp] = -normal[0];
                  normalBuffer[temp + 1] = -normal[1];
                  normalBuffer[temp + 2] = -normal[2];
                  temp += 3;
               }

               // pointer starts at entry 1 and normIndex at element 2 of entry 1. Each pass draws
               // the quad between entries k-1 and k, whose own normal is at temp = 3(k-1). For
               // example, three entries give pointer values 6 and 12, so two quads.
               int pointer = 6, normIndex = 6;
               temp = 0;

               while (pointer < ptBuffer.length)
               {
                  float f1, f2, f3, f4, f5, f6;

                  // Element 2 of entry k picks the normal for entry k's points, after truncation
                  // to int. 1 takes the next segment and -1 the previous one; 2 and -2 average
                  // this segment with the next or previous one; any other value uses this segment.
                  // Modes 1 and 2 on the last segment, or -1 and -2 on the first, index outside
                  // normalBuffer and throw.
                  switch ((int) arcData[normIndex])
                  {
                     case 2:
                        f1 = (normalBuffer[temp + 3] + normalBuffer[temp]) / 2;
                        f2 = (normalBuffer[temp + 4] + normalBuffer[temp + 1]) / 2;
                        f3 = (normalBuffer[temp + 5] + normalBuffer[temp + 2]) / 2;
                        break;
                     case 1:
                        f1 = normalBuffer[temp + 3];
                        f2 = normalBuffer[temp + 4];
                        f3 = normalBuffer[temp + 5];
                        break;
                     case -1:
                        f1 = normalBuffer[temp - 3];
                        f2 = normalBuffer[temp - 2];
                        f3 = normalBuffer[temp - 1];
                        break;
                     case -2:
                        f1 = (normalBuffer[temp - 3] + normalBuffer[temp]) / 2;
                        f2 = (normalBuffer[temp - 2] + normalBuffer[temp + 1]) / 2;
                        f3 = (normalBuffer[temp - 1] + normalBuffer[temp + 2]) / 2;
                        break;
                     default:
                        f1 = normalBuffer[temp];
                        f2 = normalBuffer[temp + 1];
                        f3 = normalBuffer[temp + 2];
                        break;
                  }

                  // Element 3 of entry k-1, at normIndex - 3 = 4(k-1) + 3, picks the normal for
                  // entry k-1's points with the same modes.
                  switch ((int) arcData[normIndex - 3])
                  {
                     case 2:
                        f4 = (normalBuffer[temp + 3] + normalBuffer[temp]) / 2;
                        f5 = (normalBuffer[temp + 4] + normalBuffer[temp + 1]) / 2;
                        f6 = (normalBuffer[temp + 5] + normalBuffer[temp + 2]) / 2;
                        break;
                     case 1:
                        f4 = normalBuffer[temp + 3];
                        f5 = normalBuffer[temp + 4];
                        f6 = normalBuffer[temp + 5];
                        break;
                     case -1:
                        f4 = normalBuffer[temp - 3];
                        f5 = normalBuffer[temp - 2];
                        f6 = normalBuffer[temp - 1];
                        break;
                     case -2:
                        f4 = (normalBuffer[temp - 3] + normalBuffer[temp]) / 2;
                        f5 = (normalBuffer[temp - 2] + normalBuffer[temp + 1]) / 2;
                        f6 = (normalBuffer[temp - 1] + normalBuffer[temp + 2]) / 2;
                        break;
                     default:
                        f4 = normalBuffer[temp];
                        f5 = normalBuffer[temp + 1];
                        f6 = normalBuffer[temp + 2];
                        break;
                  }

                  // First triangle: entry k's back point, entry k-1's front point and entry k's
                  // front point. Each vertex carries its entry's chosen normal in tangents,
                  // bitangents and extras.
                  this.positions[this.cursor][0] = ptBuffer[pointer + 3];
                  this.normals[this.cursor][0] = ptBuffer[pointer + 4];
                  this.colors[this.cursor][0] = ptBuffer[pointer + 5];
                  this.tangents[this.cursor][0] = f1;
                  this.bitangents[this.cursor][0] = f2;
                  this.extras[this.cursor][0] = f3;

                  this.positions[this.cursor][1] = ptBuffer[pointer - 6];
                  this.normals[this.cursor][1] = ptBuffer[pointer - 5];
                  this.colors[this.cursor][1] = ptBuffer[pointer - 4];
                  this.tangents[this.cursor][1] = f4;
                  this.bitangents[this.cursor][1] = f5;
                  this.extras[this.cursor][1] = f6;

                  this.positions[this.cursor][2] = ptBuffer[pointer];
                  this.normals[this.cursor][2] = ptBuffer[pointer + 1];
                  this.colors[this.cursor][2] = ptBuffer[pointer + 2];
                  this.tangents[this.cursor][2] = f1;
                  this.bitangents[this.cursor][2] = f2;
                  this.extras[this.cursor][2] = f3;
                  // Both triangles of every curved quad pass the fixed false here, unlike the flat
                  // faces, which alternate their argument.
                  this.emitShaded(mm, mirrored, false, this.flag);

                  // 2nd triangle
                  this.positions[this.cursor][0] = ptBuffer[pointer - 6];
                  this.normals[this.cursor][0] = ptBuffer[pointer - 5];
                  this.colors[this.cursor][0] = ptBuffer[pointer - 4];
                  this.tangents[this.cursor][0] = f4;
                  this.bitangents[this.cursor][0] = f5;
                  this.extras[this.cursor][0] = f6;

                  this.positions[this.cursor][1] = ptBuffer[pointer + 3];
                  this.normals[this.cursor][1] = ptBuffer[pointer + 4];
                  this.colors[this.cursor][1] = ptBuffer[pointer + 5];
                  this.tangents[this.cursor][1] = f1;
                  this.bitangents[this.cursor][1] = f2;
                  this.extras[this.cursor][1] = f3;

                  // Entry k-1's back point completes the quad; this triangle shares the edge from
                  // entry k's back point to entry k-1's front point with the first one.
                  this.positions[this.cursor][2] = ptBuffer[pointer - 3];
                  this.normals[this.cursor][2] = ptBuffer[pointer - 2];
                  this.colors[this.cursor][2] = ptBuffer[pointer - 1];
                  this.tangents[this.cursor][2] = f4;
                  this.bitangents[this.cursor][2] = f5;
                  this.extras[this.cursor][2] = f6;
                  this.emitShaded(mm, mirrored, false, this.flag);

                  // Advance one entry: six floats in ptBuffer, four in arcData and three in
                  // normalBuffer.
                  pointer += 6;
                  normIndex += 4;
                  temp += 3;
               }
            }
         }

         if (this.edgeFlags[this.cursor][5])
         {
            // Face 5 is the -y side, made of corners 0, 1, 4 and 5, split along the 1-4 diagonal.
            this.setFillColor(this.indices[this.cursor][5]);

            // Triangle 11
            this.positions[this.cursor][0] = x + ctrlX[1];
            this.normals[this.cursor][0] = -y + ctrlY[1];
            this.colors[this.cursor][0] = z + ctrlZ[1];

            this.positions[this.cursor][1] = -x + ctrlX[4];
            this.normals[this.cursor][1] = -y + ctrlY[4];
            this.colors[this.cursor][1] = -z + ctrlZ[4];

            this.positions[this.cursor][2] = x + ctrlX[5];
            this.normals[this.cursor][2] = -y + ctrlY[5];
            this.colors[this.cursor][2] = -z + ctrlZ[5];

            boolean inverted = this.emitFaceWithPen(mm, true, mirrored, flag);

            // Triangle 12
            this.positions[this.cursor][0] = -x + ctrlX[4];
            this.normals[this.cursor][0] = -y + ctrlY[4];
            this.colors[this.cursor][0] = -z + ctrlZ[4];

            this.positions[this.cursor][1] = x + ctrlX[1];
            this.normals[this.cursor][1] = -y + ctrlY[1];
            this.colors[this.cursor][1] = z + ctrlZ[1];

            this.positions[this.cursor][2] = -x + ctrlX[0];
            this.normals[this.cursor][2] = -y + ctrlY[0];
            this.colors[this.cursor][2] = z + ctrlZ[0];

            this.emitFaceWithPen(mm, !inverted, mirrored, flag);
         }
      }
   }

   public double getPreviousHeight()
   {
      // Reads the level below the cursor, so the cursor must be 1; at 0 the index is -1 and the
      // read throws.
      return this.height[this.cursor - 1];
   }

   protected boolean hasNonZeroFront()
   {
      // Checks every corner offset on all three axes and returns true at the first non-zero one;
      // NaN counts as non-zero.
      for (int i = 0; i < this.ctrlX.length; i++)
         if (this.ctrlX[i] != 0)
            return true;
      for (int i = 0; i < this.ctrlY.length; i++)
         if (this.ctrlY[i] != 0)
            return true;
      for (int i = 0; i < this.ctrlZ.length; i++)
         if (this.ctrlZ[i] != 0)
            return true;
      return false;
   }

   public void clearControlPoints()
   {
      // Extents, flags and cached points are left untouched; reset() calls this method.
      Arrays.fill(this.ctrlX, 0);
      Arrays.fill(this.ctrlY, 0);
      Arrays.fill(this.ctrlZ, 0);
   }

   public void setDepth(double d)
   {
      // Writes the current level only; render() halves this value for the z extent.
      this.depth[this.cursor] = d;
   }

   public void setCachedPoints(int i, float[] ptBuffer)
   {
      // i must be 0 to 5. Only slot 4 affects render(), and passing null there brings back the
      // flat +y face. render() reads the array as four floats per entry.
      this.curPts[i] = ptBuffer;
   }
}
