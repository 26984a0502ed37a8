/*
 * Creates one instance of each strip builder over the same two mesh parts and a single Geometry,
 * and defines StripBuilder, the base these builders share. A StripBuilder keeps per-triangle state
 * in two slots selected by cursor. Each slot holds three vertex entries spread across positions,
 * normals and colors, plus tangents, bitangents and extras for the shaded paths. It also holds a
 * visibility flag that flips winding, colour indices and edge flags. Subclasses fill the current
 * slot and call one of the emit methods, which skip degenerate triangles and send the three
 * vertices through Geometry to a pen. push copies slot 0 into slot 1, so a caller can change state
 * temporarily and return to it with pop.
 */
package app.render.torus;

import java.util.Arrays;

import app.math.FloatMath;

/**
 * Owns one builder per mesh piece. All of them write into the same two mesh parts and share one
 * Geometry.
 */
public class RenderContext
{
	
	public final StrokeRenderer outerStrip;
	public final ClippedSurfaceLayer endCapStrip;
	public final TorusSurface capStrip;
	public final ArcShape bottomStrip;
	public final SurfaceBuilder topStrip;
	public final BoxGeometry innerStrip;
	public final FlatSurfaceBuilder sideStrip;
	public final PathExtruder pathExtruder;
	public final MirroredMesh lidStrip;
	/**
	 * The one Geometry passed to every builder, so any vertex-emission state it keeps is shared by
	 * all of them.
	 */
	public final Geometry sharedState;
	
	/**
	 * Every builder receives the same two parts in the same order and the same Geometry.
	 */
	RenderContext (SceneBuilder.MeshPart part1, SceneBuilder.MeshPart part2) {
		this.sharedState = new Geometry();
		this.outerStrip = new StrokeRenderer(part1, part2, sharedState);
		this.endCapStrip = new ClippedSurfaceLayer(part1, part2, sharedState);
		this.capStrip = new TorusSurface (part1, part2, sharedState);
		this.bottomStrip = new ArcShape (part1, part2, sharedState);
		this.topStrip = new SurfaceBuilder (part1, part2, sharedState);
		this.innerStrip = new BoxGeometry (part1, part2, sharedState);
		this.sideStrip = new FlatSurfaceBuilder (part1, part2, sharedState);
		this.pathExtruder = new PathExtruder (part1, part2, sharedState);
		this.lidStrip = new MirroredMesh (part1, part2, sharedState);
	}
	
	/**
	 * Resets only the current slot of five builders; innerStrip, sideStrip, pathExtruder and
	 * lidStrip keep their visibility, indices and edge flags.
	 */
	void resetBuilders() {
		this.outerStrip.reset();
		this.capStrip.reset();
		this.bottomStrip.reset();
		this.endCapStrip.reset();
		this.topStrip.reset();
	}
	/**
	 * Base for the builders: subclasses report size through the extent and thickness getters and
	 * emit triangles from the current slot.
	 */
	public static abstract class StripBuilder
	{
		/**
		 * Active slot index: 0 after construction and 1 after push, since every per-slot array has
		 * exactly two rows.
		 */
		protected int cursor;
		/**
		 * One row per slot and one column per triangle vertex; column k here, with normals[k] and
		 * colors[k], forms one vertex handed to Geometry.
		 */
		protected final float[][] positions;
		protected final float[][] normals;
		protected final float[][] colors;
		protected final float[][] tangents;
		protected final float[][] bitangents;
		protected final float[][] extras;
		/**
		 * Per-slot flag; when true, the first two vertices are swapped on emit, which reverses the
		 * winding.
		 */
		protected final boolean[] visible;
		protected SceneBuilder.MeshPart pen;
		protected SceneBuilder.MeshPart altPen;
		/**
		 * Per-slot colour indices, geometryCount wide; setColor and fillIndices overwrite every
		 * entry of the current row.
		 */
		protected final int[][] indices;
		protected final boolean[][] edgeFlags;
		protected final Geometry context;
		
		StripBuilder (SceneBuilder.MeshPart pen, SceneBuilder.MeshPart pen2, int geometryCount, Geometry context)
		{
			this.positions = new float[2][3];
			this.normals = new float[2][3];
			this.colors = new float[2][3];
			this.tangents = new float[2][3];
			this.bitangents = new float[2][3];
			this.extras = new float[2][3];
			// Initial cursor is 0.
			this.visible = new boolean[2];
			this.pen = pen;
			this.altPen = pen2;
			this.indices = new int[2][geometryCount];
			this.edgeFlags = new boolean[2][geometryCount];
			this.context = context;
		}
		
		/**
		 * Truncates value*255 to an int and shifts it into place; 1.0 at shift 16 gives 0xFF0000.
		 * Values outside 0..1 set bits outside the channel's byte.
		 */
		protected int packColorChannel (float value, int shift)
		{
			return ((int)(value * 255)) << shift;
		}
		
		public abstract double getExtentY ();
		
		public abstract double getThickness ();
		
		public abstract double getExtentX ();
		
		protected boolean isDegenerate ()
		{
			// The triangle is degenerate if any two of its vertices coincide.
			if ( (this.positions[this.cursor][0] == this.positions[this.cursor][1]
					&& this.normals[this.cursor][0] == this.normals[this.cursor][1] && this.colors[this.cursor][0] == this.colors[this.cursor][1])
					|| (this.positions[this.cursor][0] == this.positions[this.cursor][2]
							&& this.normals[this.cursor][0] == this.normals[this.cursor][2] && this.colors[this.cursor][0] == this.colors[this.cursor][2])
					|| (this.positions[this.cursor][1] == this.positions[this.cursor][2]
							&& this.normals[this.cursor][1] == this.normals[this.cursor][2] && this.colors[this.cursor][1] == this.colors[this.cursor][2]))
				return true;
			return false;
		}
		
		/**
		 * Only moves the cursor back; slot 0 still holds what it had before push, and the edits
		 * made in slot 1 stop being used.
		 */
		public void pop ()
		{
			--this.cursor;
		}
		
		/**
		 * Copies every per-slot array from the current row into the next. With two rows this works
		 * only from cursor 0; a second push without a pop runs past the ends of the arrays.
		 */
		public void push ()
		{
			int from = this.cursor;
			int to = ++this.cursor;
			System.arraycopy(this.positions[from], 0, this.positions[to], 0, this.positions[to].length);
			System.arraycopy(this.normals[this.cursor - 1], 0, this.normals[this.cursor], 0, this.normals[this.cursor].length);
			System.arraycopy(this.colors[this.cursor - 1], 0, this.colors[this.cursor], 0, this.colors[this.cursor].length);
			System.arraycopy(this.tangents[this.cursor - 1], 0, this.tangents[this.cursor], 0, this.tangents[this.cursor].length);
			System.arraycopy(this.bitangents[this.cursor - 1], 0, this.bitangents[this.cursor], 0, this.bitangents[this.cursor].length);
			System.arraycopy(this.extras[this.cursor - 1], 0, this.extras[this.cursor], 0, this.extras[this.cursor].length);
			System.arraycopy(this.indices[this.cursor - 1], 0, this.indices[this.cursor], 0, this.indices[this.cursor].length);
			System.arraycopy(this.edgeFlags[this.cursor - 1], 0, this.edgeFlags[this.cursor], 0, this.edgeFlags[this.cursor].length);
			this.visible[this.cursor] = this.visible[this.cursor - 1];
		}
		
		/**
		 * -1 means no colour change; any other index goes to both pens.
		 */
		protected void setFillColor (int index)
		{
			if (index != -1) {
				this.pen.setColor (index);
				this.altPen.setColor (index);
			}
		}
		
		/**
		 * Emits the current triangle to pen, or returns false with no output when it is
		 * degenerate. Winding: visible false with mirrored false gives order 0,1,2; visible true
		 * gives 1,0,2; mirrored true inverts either case, so the order depends on visible XOR
		 * mirrored. Vertex 2 is always last.
		 */
		protected boolean emitFace (float[] mmatrix, boolean fanStart, boolean mirrored)
		{
			if (this.isDegenerate())
				return false;
			int front = this.visible[this.cursor] ? 1 : 0;
			int back = (front ^ 1) ^ (mirrored ? 1 : 0);
			int frontR = front ^ (mirrored ? 1 : 0);
			// With fanStart set, a face-normal record from FloatMath.faceNormal goes first; its
			// vertex order follows visible only and ignores mirrored.
			if (fanStart) {
				this.pen.addVertexArray(FloatMath.faceNormal
				(	this.positions[this.cursor][front], this.normals[this.cursor][front], this.colors[this.cursor][front],
					this.positions[this.cursor][front ^ 1], this.normals[this.cursor][front ^ 1], this.colors[this.cursor][front ^ 1],
					this.positions[this.cursor][2], this.normals[this.cursor][2], this.colors[this.cursor][2], mmatrix));
			}
			this.context.emitVertex (this.positions[this.cursor][frontR], this.normals[this.cursor][frontR], this.colors[this.cursor][frontR], this.pen, mmatrix);
			this.context.emitVertex (this.positions[this.cursor][back], this.normals[this.cursor][back], this.colors[this.cursor][back], this.pen, mmatrix);
			this.context.emitVertex (this.positions[this.cursor][2], this.normals[this.cursor][2], this.colors[this.cursor][2], this.pen, mmatrix);
			return true;
		}
		
		/**
		 * Same selection and order as emitFace, but writes to altPen when shared is true and to
		 * pen otherwise.
		 */
		protected boolean emitFaceWithPen (float[] mmatrix, boolean fanStart, boolean mirrored, boolean shared)
		{
			if (this.isDegenerate())
				return false;
			SceneBuilder.MeshPart part = shared ? this.altPen : this.pen;
			int front = this.visible[this.cursor] ? 1 : 0;
			int back = (front ^ 1) ^ (mirrored ? 1 : 0);
			int frontR = front ^ (mirrored ? 1 : 0);
			if (fanStart) {
				part.addVertexArray(FloatMath.faceNormal
				(	this.positions[this.cursor][front], this.normals[this.cursor][front], this.colors[this.cursor][front],
					this.positions[this.cursor][front ^ 1], this.normals[this.cursor][front ^ 1], this.colors[this.cursor][front ^ 1],
					this.positions[this.cursor][2], this.normals[this.cursor][2], this.colors[this.cursor][2], mmatrix));
			}
			this.context.emitVertex (this.positions[this.cursor][frontR], this.normals[this.cursor][frontR], this.colors[this.cursor][frontR], part, mmatrix);
			this.context.emitVertex (this.positions[this.cursor][back], this.normals[this.cursor][back], this.colors[this.cursor][back], part, mmatrix);
			this.context.emitVertex (this.positions[this.cursor][2], this.normals[this.cursor][2], this.colors[this.cursor][2], part, mmatrix);
			return true;
		}
		
		/**
		 * Position, normal and colour of the first two vertices follow visible XOR fanStart, while
		 * tangent, bitangent and extras follow visible XOR mirrored, so the two groups swap
		 * independently. With visible false, fanStart true and mirrored false, the first emitted
		 * vertex takes position 1 with tangent 0. back selects altPen instead of pen.
		 */
		protected void emitShaded (float[] mmatrix, boolean fanStart, boolean mirrored, boolean back)
		{
			if (this.isDegenerate())
				return;
			int front = this.visible[this.cursor] ? 1 : 0;
			int backV = (front ^ 1) ^ (mirrored ? 1 : 0);
			int frontV = front ^ (mirrored ? 1 : 0);
			int frontV2 = front ^ (fanStart ? 1 : 0);
			int backV2 = (front ^ (fanStart ? 1 : 0)) ^ 1;
			this.context.emitShadedVertex (this.positions[this.cursor][frontV2], this.normals[this.cursor][frontV2], this.colors[this.cursor][frontV2],
					this.tangents[this.cursor][frontV], this.bitangents[this.cursor][frontV], this.extras[this.cursor][frontV], back ? this.altPen : this.pen, mmatrix);
			this.context.emitShadedVertex (this.positions[this.cursor][backV2], this.normals[this.cursor][backV2], this.colors[this.cursor][backV2],
					this.tangents[this.cursor][backV], this.bitangents[this.cursor][backV], this.extras[this.cursor][backV], back ? this.altPen : this.pen, mmatrix);
			this.context.emitShadedVertex (this.positions[this.cursor][2], this.normals[this.cursor][2], this.colors[this.cursor][2], this.tangents[this.cursor][2], this.bitangents[this.cursor][2],
					this.extras[this.cursor][2], back ? this.altPen : this.pen, mmatrix);
		}
		
		/**
		 * Same vertex selection as emitShaded, but tangent, bitangent and extras are each
		 * multiplied by scale; degenerate triangles produce nothing.
		 */
		protected void emitScaled (float[] mmatrix, boolean fanStart, boolean mirrored, float scale, boolean back)
		{
			if (this.isDegenerate())
				return;
			int front = this.visible[this.cursor] ? 1 : 0;
			int backV = (front ^ 1) ^ (mirrored ? 1 : 0);
			int frontV = front ^ (mirrored ? 1 : 0);
			int frontV2 = front ^ (fanStart ? 1 : 0);
			int backV2 = (front ^ (fanStart ? 1 : 0)) ^ 1;
			this.context.emitScaledVertex(this.positions[this.cursor][frontV2], this.normals[this.cursor][frontV2], this.colors[this.cursor][frontV2],
					this.tangents[this.cursor][frontV] * scale, this.bitangents[this.cursor][frontV] * scale, this.extras[this.cursor][frontV] * scale, back ? this.altPen : this.pen, mmatrix);
			this.context.emitScaledVertex(this.positions[this.cursor][backV2], this.normals[this.cursor][backV2], this.colors[this.cursor][backV2],
					this.tangents[this.cursor][backV] * scale, this.bitangents[this.cursor][backV] * scale, this.extras[this.cursor][backV] * scale, back ? this.altPen : this.pen, mmatrix);
			this.context.emitScaledVertex(this.positions[this.cursor][2], this.normals[this.cursor][2], this.colors[this.cursor][2],
					this.tangents[this.cursor][2] * scale, this.bitangents[this.cursor][2] * scale, this.extras[this.cursor][2] * scale, back ? this.altPen : this.pen, mmatrix);
		}
		
		/**
		 * Touches only the current slot: hides it, zeroes its indices and sets all its edge flags.
		 */
		public void reset ()
		{
			this.visible[this.cursor] = false;
			java.util.Arrays.fill(this.indices[this.cursor], 0);
			java.util.Arrays.fill(this.edgeFlags[this.cursor], true);
		}
		
		/**
		 * r 1, g 0.5, b 0 packs to 0xFF7F00 (0.5*255 = 127.5 truncates to 127), and that value
		 * fills every index.
		 */
		public void setColor (float r, float g, float b)
		{
			this.fillIndices(this.packColorChannel(r, 16) | this.packColorChannel(g, 8) | this.packColorChannel(b, 0));
		}
		
		public void fillIndices (int value)
		{
			Arrays.fill(this.indices[this.cursor], value);
		}
		
		/**
		 * offset must be below the geometryCount given at construction.
		 */
		public void setIndex (int value, int offset)
		{
			this.indices[this.cursor][offset] = value;
		}
		
		/**
		 * Replaces only pen; altPen keeps its part.
		 */
		public void setPen (SceneBuilder.MeshPart pen)
		{
			this.pen = pen;
		}
		
		public void setVisible (boolean value)
		{
			this.visible[this.cursor] = value;
		}
		
		public void setEdge (boolean value, int offset)
		{
			this.edgeFlags[this.cursor][offset] = value;
		}
	}
}
