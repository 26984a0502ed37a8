/*
 * Builds a scaled mesh from a Material profile and streams its triangles through the inherited
 * strip builder, optionally mirrored or rotated. The size setters fill width, height and depth
 * arrays, keyed by the inherited cursor, along with base copies. setProfile must be called before
 * the size setters and draw, since both read the profile. draw walks the profile's index list and
 * scales each corner by the base half-sizes. It passes each position and normal through every
 * VertexModifier in turn, reading each result back from tmpVertex, and then emits the triangle.
 */
package app.render.torus;

import java.util.ArrayList;
import java.util.List;

public class MirroredMesh extends RenderContext.StripBuilder {

   private Material profile;
   /**
    * Per-mesh copy of the profile's group colors, so setIndex can recolor a group without touching
    * the profile's array.
    */
   private int[] vertexIndices;
   /**
    * Optional per-group flag, indexed like vertexIndices; a missing or short array means no group
    * is drawn double-sided.
    */
   private boolean[] flips;
   private List<VertexModifier> modifiers;
   /**
    * Scratch output that VertexModifier.modify writes into; draw reads it straight after each
    * call, so it holds one result at a time.
    */
   protected final float[] tmpVertex = new float[3];
   protected final double[] widths = new double[2];
   protected final double[] heights = new double[2];
   protected final double[] depths = new double[2];
   /**
    * Base sizes keep the values last set directly; clearModifiers restores the current sizes from
    * them, and draw scales by them.
    */
   protected final double[] baseWidths = new double[2];
   protected final double[] baseHeights = new double[2];
   protected final double[] baseDepths = new double[2];

   MirroredMesh(SceneBuilder.MeshPart sideA, SceneBuilder.MeshPart sideB, Geometry renderer) {
      super(sideA, sideB, 1, renderer);
   }

   public void setHeight(double value) {
      this.heights[this.cursor] = value;
      this.baseHeights[this.cursor] = value;
   }

   /**
    * Keeps the profile's proportions: with profile width 2, height 4 and depth 1, size 8 gives
    * width 4, height 8 and depth 2.
    */
   public void setSizeFromHeight(double size) {
      this.setWidth(size / this.profile.getHeight() * this.profile.getWidth());
      this.setHeight(size);
      this.setDepth(size / this.profile.getHeight() * this.profile.getDepth());
   }

   public void setProfile(Material profile) {
      this.profile = profile;
      int n = profile.getVertexIndices().length;
      // The buffer is only reallocated when it is too small, so a larger earlier buffer is reused.
      if (this.vertexIndices == null || this.vertexIndices.length < n) {
         this.vertexIndices = new int[n];
      }

      System.arraycopy(profile.getVertexIndices(), 0, this.vertexIndices, 0, n);
      // Modifiers are dropped with the old profile, but unlike clearModifiers the sizes are not
      // restored here.
      if (this.modifiers != null) {
         this.modifiers.clear();
      }

   }

   // Replaces all modifiers by the given one.
   public void setModifier(VertexModifier modifier) {
      if (this.modifiers == null) {
         this.modifiers = new ArrayList<>();
      } else {
         // clearModifiers restores the base sizes first, so begin (for example the width/depth
         // swap of rotateRight) applies to fresh sizes rather than stacking.
         this.clearModifiers();
      }

      this.modifiers.add(modifier);
      modifier.begin(this);
   }

   public void setWidth(double value) {
      this.widths[this.cursor] = value;
      this.baseWidths[this.cursor] = value;
   }

   public void setSizeFromWidth(double size) {
      this.setWidth(size);
      this.setHeight(size / this.profile.getWidth() * this.profile.getHeight());
      this.setDepth(size / this.profile.getWidth() * this.profile.getDepth());
   }

   /**
    * Depth is exposed as the Y extent, so after rotateRight.begin this returns the former width.
    */
   @Override
   public double getExtentY() {
      return this.depths[this.cursor];
   }

   @Override
   public double getThickness() {
      return this.heights[this.cursor];
   }

   @Override
   public double getExtentX() {
      return this.widths[this.cursor];
   }

   @Override
   public void setIndex(int color, int i) {
      // Without profile group colors the index i is ignored and the superclass fill color is set
      // instead.
      if (this.profile.getVertexIndices() == null) {
         super.fillIndices(color);
      } else {
         this.vertexIndices[i] = color;
      }

   }

   public void addModifier(VertexModifier modifier) {
      if (this.modifiers == null) {
         this.modifiers = new ArrayList<>();
      }

      this.modifiers.add(modifier);
      // Unlike setModifier, begin runs on sizes already changed by earlier modifiers, so two
      // rotateRight entries swap width and depth twice and cancel out.
      modifier.begin(this);
   }

   public void draw(MatrixStack transform) {
      float[] matrix = transform.getMatrix();
      boolean mirrored = transform.isMirrored();
      // Each active modifier flips handedness, so mirrorX alone turns an unmirrored transform into
      // a mirrored one, while mirrorX plus mirrorZ cancel out.
      if (this.modifiers != null) {
         for (VertexModifier mod : this.modifiers) {
            if (mod.isActive()) {
               mirrored = !mirrored;
            }
         }
      }

      float dw = (float)this.baseWidths[this.cursor] / 2.0F;
      float dh = (float)this.baseHeights[this.cursor] / 2.0F;
      float dd = (float)this.baseDepths[this.cursor] / 2.0F;
      // A zero or negative base size in any axis skips drawing entirely.
      if (!(dw <= 0.0F) && !(dh <= 0.0F) && !(dd <= 0.0F)) {
         float[] vertices = this.profile.getVertices();
         float[] normals = this.profile.getNormals();
         short[] indexList = this.profile.getIndexList();
         boolean flipTriangles = false;
         // The slot's first index is the color until the first group token appears.
         int color = this.indices[this.cursor][0];
         this.setFillColor(color);
         int i = 0;

         // Negative entries switch the color group; the others are vertex/normal index pairs.
         while(i < indexList.length) {
            int token = indexList[i];
            if (token < 0) {
               // Token -1 selects group 0, -3 selects group 2; the flip flag resets with each
               // group.
               int idx = -token - 1;
               color = this.vertexIndices[idx];
               this.setFillColor(color);
               flipTriangles = false;
               if (this.flips != null && this.flips.length > idx) {
                  flipTriangles = this.flips[idx];
               }

               ++i;
            } else {
               for(int j = 0; j < 3; ++j) {
                  // Positions and normals are packed xyz triples, so pair (5, 2) reads vertex
                  // floats 15 to 17 and normal floats 6 to 8; each corner consumes two entries.
                  int vIndex = indexList[i++] * 3;
                  int nIndex = indexList[i++] * 3;
                  // A profile coordinate of 1 lands at half the size, so profile coordinates from
                  // -1 to 1 span the full width, height and depth.
                  float x = vertices[vIndex + 0] * dw;
                  float y = vertices[vIndex + 1] * dh;
                  float z = vertices[vIndex + 2] * dd;
                  float tx = normals[nIndex + 0];
                  float ty = normals[nIndex + 1];
                  float tz = normals[nIndex + 2];
                  if (this.modifiers != null) {
                     for (VertexModifier mod : this.modifiers) {
                        mod.modify(this, x, y, z);
                        x = this.tmpVertex[0];
                        y = this.tmpVertex[1];
                        z = this.tmpVertex[2];
                        // Normals go through the same modifier as positions, so mirrors and the
                        // quarter turn keep them consistent with the geometry.
                        mod.modify(this, tx, ty, tz);
                        tx = this.tmpVertex[0];
                        ty = this.tmpVertex[1];
                        tz = this.tmpVertex[2];
                     }
                  }

                  // The corner's three position and three normal components are stored at slot j
                  // of the six inherited per-cursor arrays before the triangle is emitted.
                  this.positions[this.cursor][j] = x;
                  this.normals[this.cursor][j] = y;
                  this.colors[this.cursor][j] = z;
                  this.tangents[this.cursor][j] = tx;
                  this.bitangents[this.cursor][j] = ty;
                  this.extras[this.cursor][j] = tz;
               }

               this.emitScaled(matrix, mirrored, mirrored, 1.0F, false);
               if (flipTriangles) {
                  // Flipped groups emit the triangle a second time, with the mirror flags inverted
                  // and a scale of -1.
                  this.emitScaled(matrix, !mirrored, !mirrored, -1.0F, false);
               }
            }
         }

      }
   }

   public void clearModifiers() {
      if (this.modifiers != null) {
         this.modifiers.clear();
         // Only runs when a modifier list exists, so sizes changed without any modifier list stay
         // as they are.
         System.arraycopy(this.baseWidths, 0, this.widths, 0, this.baseWidths.length);
         System.arraycopy(this.baseHeights, 0, this.heights, 0, this.baseHeights.length);
         System.arraycopy(this.baseDepths, 0, this.depths, 0, this.baseDepths.length);
      }
   }

   public double getScaledDepth() {
      // The profile ratio times the current depth; a ratio of 0.5 with depth 4 gives 2.
      return this.profile.numY() / this.profile.denY() * this.getExtentY();
   }

   public double getScaledWidth() {
      return this.profile.numX() / this.profile.denX() * this.getExtentX();
   }

   public void setFlips(boolean[] value) {
      this.flips = value;
   }

   /**
    * Proportions follow the profile's depth: profile depth 2, width 4 and size 6 give width 12.
    */
   public void setUniformSize(double size) {
      this.setWidth(size / this.profile.getDepth() * this.profile.getWidth());
      this.setHeight(size / this.profile.getDepth() * this.profile.getHeight());
      this.setDepth(size);
   }

   public void setDepth(double value) {
      this.depths[this.cursor] = value;
      this.baseDepths[this.cursor] = value;
   }

   public interface VertexModifier {
      boolean isActive();

      void modify(MirroredMesh mesh, float x, float y, float z);

      void begin(MirroredMesh mesh);
   }

   public static enum MirrorMode implements VertexModifier {
      mirrorX(true) {
         @Override
         public void modify(MirroredMesh mesh, float x, float y, float z) {
            // Mirrors negate one axis and are active, so they count toward the handedness flip in
            // draw.
            mesh.tmpVertex[0] = -x;
            mesh.tmpVertex[1] = y;
            mesh.tmpVertex[2] = z;
         }

         @Override
         public void begin(MirroredMesh mesh) {
         }
      },
      mirrorZ(true) {
         @Override
         public void modify(MirroredMesh mesh, float x, float y, float z) {
            mesh.tmpVertex[0] = x;
            mesh.tmpVertex[1] = y;
            mesh.tmpVertex[2] = -z;
         }

         @Override
         public void begin(MirroredMesh mesh) {
         }
      },
      /**
       * A quarter turn keeps handedness, so it is inactive; it maps (1, y, 0) to (0, y, 1).
       */
      rotateRight(false) {
         @Override
         public void modify(MirroredMesh mesh, float x, float y, float z) {
            mesh.tmpVertex[0] = -z;
            mesh.tmpVertex[1] = y;
            mesh.tmpVertex[2] = x;
         }

         // Swaps width and depth for the quarter turn.
         @Override
         public void begin(MirroredMesh mesh) {
            double width = mesh.getExtentX();
            double depth = mesh.getExtentY();
            mesh.widths[mesh.cursor] = depth;
            mesh.depths[mesh.cursor] = width;
         }
      };

      boolean enabled;

      private MirrorMode(boolean enabled) {
         this.enabled = enabled;
      }

      @Override
      public boolean isActive() {
         return this.enabled;
      }
   }
}
