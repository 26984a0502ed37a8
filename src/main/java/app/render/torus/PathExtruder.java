/*
 * Extrudes a flat outline, stored as interleaved x,y doubles, into a slab of the set thickness and
 * writes its triangles into the builder's mesh parts. setPath or setPathWithExtents must run first
 * to supply the path, thickness and centring offsets. setObstacles must also run before extrude,
 * because extrude iterates the obstacle list. extrude transforms each vertex by the stack's matrix
 * and subtracts the obstacle outlines that overlap the layer from the footprint. It hands the
 * remaining region to ShadowCaster.renderRegion with depth 2r, then emits two wall triangles for
 * each edge of every closed ring.
 */
package app.render.torus;

import android.opengl.Matrix;

import app.geometry.Contour;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.geometry.Ring;
import annotation.BoundingBox;
import app.math.ClipperUtils;
import app.furniture.Furniture;
import app.math.FloatMath;
import app.util.DoubleList;

import java.util.Iterator;
import java.util.List;

public class PathExtruder extends RenderContext.StripBuilder
{
	/**
	 * Interleaved x,y pairs: even indices are x and odd indices are y, so the size must be even.
	 */
	private DoubleList path;
	private double thickness;
	private double threshold;
	private List obstacles;
	private double extentX;
	private double extentY;
	/**
	 * Centre of the path, subtracted in extrude so the outline sits around the origin before the
	 * matrix is applied.
	 */
	private double offsetX;
	private double offsetY;
	
	PathExtruder (SceneBuilder.MeshPart pen1, SceneBuilder.MeshPart pen2, Geometry context)
	{
		super (pen1, pen2, 1, context);
	}
	
	/**
	 * Appends x then y, the interleaved order that setPath and extrude read back.
	 */
	public static final void appendExtents (Furniture.LayoutPoint e, DoubleList out)
	{
		out.add(e.getX());
		out.add(e.getY());
	}
	
	@Override
	public double getExtentY ()
	{
		return this.extentY;
	}
	
	@Override
	public double getThickness ()
	{
		return this.thickness;
	}
	
	@Override
	public double getExtentX ()
	{
		return this.extentX;
	}
	
	public void extrude (MatrixStack stack)
	{
		float[] matrix = stack.getMatrix();
		// Half the thickness; every vertex is placed at this local height before it is
		// transformed.
		float r = (float)this.getThickness() / 2f;
		float y = 0f;
		BoundingBox bounds = new BoundingBox();
		Contour contour = new Contour(this.path.size() / 2);
		
		// Transform each path vertex and record its footprint in the xz plane.
		for (int i = 0; i < this.path.size(); i += 2)
		{
			float[] tempFloat = FloatMath.transform(matrix, this.path.get(i) - this.offsetX, r,
					this.path.get(i + 1) - this.offsetY, true);
			contour.add(ClipperUtils.toPoint(tempFloat[0], tempFloat[2]));
			bounds.include(tempFloat[0], tempFloat[2]);
			// y ends as the height of the last transformed vertex and serves as the layer height
			// below; for an empty path it stays 0 and the contour is empty.
			y = tempFloat[1];
		}
		
		PathList obstaclePaths = new PathList();
		Iterator obstacleIter = this.obstacles.iterator();
		while (obstacleIter.hasNext())
		{
			ProfileSegment p = (ProfileSegment) obstacleIter.next();
			// Only obstacles that pass the overlap test, at height y lowered by threshold and
			// within the footprint bounds, are subtracted.
			if (p.overlaps(y - this.threshold, bounds))
				obstaclePaths.add(p.getPoints());
		}
		
		// Move to the bottom of the layer and rotate 90 degrees about the x axis.
		float[] translation = new float[16];
		Matrix.setIdentityM(translation, 0);
		Matrix.translateM(translation, 0, 0, y - 2 * r, 0);
		Matrix.rotateM(translation, 0, 90, 1, 0, 0);
		
		// The builder was created with one geometry slot, so index 0 is the only colour entry; -1
		// leaves the pens' colour as it is.
		this.setFillColor (this.indices[this.cursor][0]);
		Mesh m = ClipperUtils.differenceTree (contour, obstaclePaths);
		ShadowCaster.renderRegion(this.pen, this.pen, m, 2 * r, translation,
				false, this.context, 0);
		
		// Emit the side walls of each outline.
		Matrix.setIdentityM(translation, 0);
		// Translate to layer height.
		Matrix.translateM(translation, 0, 0, y, 0);
		double[] A = new double[2];
		double[] B = new double[2];
		Iterator pathsIter = m.getRings().iterator();
		
		while (pathsIter.hasNext())
		{
			Ring path_ = (Ring) pathsIter.next();
			// Open rings have no closing edge, so they get no walls.
			if (path_.isOpen())
				continue;
			List points = path_.getPoints();
			// j starts at the last point and then trails i, giving edges (last,0), (0,1), ...;
			// with 3 points the edges are (2,0), (0,1), (1,2).
			for (int i = 0, j = points.size () - 1 ; i < points.size() ; j = i++)
			{
				ClipperUtils.toDoubles ((PathPoint.Point) points.get (i), A);
				ClipperUtils.toDoubles ((PathPoint.Point) points.get (j), B);
				// Vertex k is (positions[k], normals[k], colors[k]), here x, height offset and z;
				// this triangle joins A at layer height, A at -2r and B at layer height.
				this.positions[this.cursor][0] = (float)A[0];
				this.positions[this.cursor][1] = (float)A[0];
				this.positions[this.cursor][2] = (float)B[0];
				this.normals[this.cursor][0] = 0;
				this.normals[this.cursor][1] = (float)(-2 * r);
				this.normals[this.cursor][2] = 0;
				this.colors[this.cursor][0] = (float)A[1];
				this.colors[this.cursor][1] = (float)A[1];
				this.colors[this.cursor][2] = (float)B[1];
				this.emitFace (translation, true, /* flip */false);
				// The second triangle (A at -2r, B at -2r, B at layer height) completes the wall
				// quad; fanStart is false, so no face-normal record precedes it.
				this.positions[this.cursor][0] = (float)A[0];
				this.positions[this.cursor][1] = (float)B[0];
				this.positions[this.cursor][2] = (float)B[0];
				this.normals[this.cursor][0] = (float)(-2 * r);
				this.normals[this.cursor][1] = (float)(-2 * r);
				this.normals[this.cursor][2] = 0;
				this.colors[this.cursor][0] = (float)A[1];
				this.colors[this.cursor][1] = (float)B[1];
				this.colors[this.cursor][2] = (float)B[1];
				this.emitFace (translation, false, /* flip */false);
			}
		}
	}
	
	void setObstacles (List obstacles, double threshold)
	{
		this.obstacles = obstacles;
		this.threshold = threshold;
	}
	
	public void setPath (DoubleList p, double thickness)
	{
		this.path = p;
		this.thickness = thickness;
		// Bounding box of all pairs gives the extents and centre; x from 2 to 6 gives extentX 4
		// and offsetX 4.
		BoundingBox b = new BoundingBox();
		for (int i = 0; i < p.size(); i += 2)
			b.include(p.get(i), p
					.get(i + 1));
		this.extentX = b.getWidth();
		this.extentY = b.getHeight();
		this.offsetX = b.getCenterX();
		this.offsetY = b.getCenterY();
	}
	
	public void setPathWithExtents (DoubleList p, double extentX, double extentY, double thickness)
	{
		this.path = p;
		this.extentX = extentX;
		this.extentY = extentY;
		this.thickness = thickness;
		// Offsets are half the given extents, so the path is taken to start at 0; extentX 10 gives
		// offsetX 5, and x=0 maps to -5.
		this.offsetX = extentX / 2f;
		this.offsetY = extentY / 2f;
	}
}
