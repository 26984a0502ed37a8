/*
 * Draws a box-shaped stroke element, but when its transformed top face is level it subtracts
 * matching profile segment outlines from that face. render falls back to the inherited drawing in
 * three cases: the front value is non-zero, the top corners differ in height, or no segment from
 * setClipping overlaps the face at the cut height. Otherwise the clipped region goes to
 * ShadowCaster as a cap, and each outer ring gets vertical wall triangles through emitFaceWithPen.
 */
package app.render.torus;

import android.opengl.Matrix;

import annotation.BoundingBox;

import app.math.ClipperUtils;
import app.math.FloatMath;
import app.math.MathUtil;

import app.geometry.Contour;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.geometry.Ring;

import java.util.List;

/**
 * A stroke renderer that, when the top face lies level, clips it against the
 * overlapping profile segments and draws walls along the clipped outline.
 */
public class ClippedSurfaceLayer extends StrokeRenderer {

    private final BoundingBox bounds = new BoundingBox();
    private double cutHeight;
    private List clipSegments;

    ClippedSurfaceLayer(SceneBuilder.MeshPart drawable, SceneBuilder.MeshPart cap, Geometry geometry) {
        super(drawable, cap, geometry);
    }

    /**
     * Must be called before a level face is rendered, because render iterates the list without a
     * null check.
     */
    void setClipping(List segments, double height) {
        clipSegments = segments;
        cutHeight = height;
    }

    @Override
    public void render(MatrixStack matrixStack) {
        if (hasNonZeroFront()) {
            super.render(matrixStack);
            return;
        }

        float[] matrix = matrixStack.getMatrix();
        final float halfX = (float) width[cursor] / 2;
        final float bottom = (float) height[cursor] / 2;
        final float halfZ = (float) depth[cursor] / 2;

        bounds.reset();
        Contour clip = new Contour(4);

        // transform the four top corners and check that they share one height
        float[] pos = FloatMath.transform(matrix, halfX, bottom, halfZ, true);
        float py0 = pos[1];
        clip.add(ClipperUtils.toPoint(pos[0], pos[2]));
        bounds.include(pos[0], pos[2]);

        pos = FloatMath.transform(matrix, halfX, bottom, -halfZ, true);
        // py1 is true when the second corner's height differs from the first. The chain that
        // follows makes flat true only when all four heights match py0 within MathUtil.isZero.
        boolean py1 = !MathUtil.isZero(py0 - pos[1]);
        clip.add(ClipperUtils.toPoint(pos[0], pos[2]));
        bounds.include(pos[0], pos[2]);

        pos = FloatMath.transform(matrix, -halfX, bottom, -halfZ, true);
        boolean py2 = !py1 && MathUtil.isZero(py0 - pos[1]);
        clip.add(ClipperUtils.toPoint(pos[0], pos[2]));
        bounds.include(pos[0], pos[2]);

        pos = FloatMath.transform(matrix, -halfX, bottom, halfZ, true);
        boolean flat = py2 && MathUtil.isZero(py0 - pos[1]);
        clip.add(ClipperUtils.toPoint(pos[0], pos[2]));
        bounds.include(pos[0], pos[2]);

        if (!flat) {
            super.render(matrixStack);
            return;
        }

        // clip against segments:
        PathList intersect = new PathList();
        for (Object el : clipSegments) {
            ProfileSegment seg = (ProfileSegment) el;
            // pos still holds the fourth corner here, which is level with py0. Example: a face at
            // 3.0 with cutHeight 1.0 tests 2.0 against each segment's height range.
            if (seg.overlaps(pos[1] - cutHeight, bounds)) {
                intersect.add(seg.getPoints());
            }
        }

        if (intersect.isEmpty()) {
            super.render(matrixStack);
            return;
        }

        float[] mtx = new float[16];
        Matrix.setIdentityM(mtx, 0);
        // hh is the full element height. The cap is placed that far below the top and rotated 90
        // degrees about x, which maps the mesh's 2D (x, y) onto x and z.
        float hh = bottom * 2;
        Matrix.translateM(mtx, 0, 0, py0 - hh, 0);
        Matrix.rotateM(mtx, 0, 90, 1, 0, 0);

        setFillColor(indices[cursor][4]);
        Mesh mesh = ClipperUtils.differenceTree(clip, intersect);
        if (edgeFlags[cursor][4] || edgeFlags[cursor][5]) {
            ShadowCaster.renderRegion(flag ? altPen : pen, flag ? altPen : pen, mesh, hh, mtx, false, context, 0.0);
        }

        Matrix.setIdentityM(mtx, 0);
        Matrix.translateM(mtx, 0, 0, py0, 0);

        double[] p0 = new double[2];
        double[] p1 = new double[2];
        // Holes are skipped, so walls follow outer boundaries only.
        for (Ring ring : (List<Ring>) mesh.getRings()) {
            if (ring.isHole()) {
                continue;
            }

            List points = ring.getPoints();
            // two triangles per outline edge, spanning from the top down by hh
            for (int i = 0, prev = points.size() - 1; i < points.size(); prev = i++) {
                // prev starts at the last point so the closing edge is included: four points give
                // four edges and eight triangles. The positions, normals and colors slots take x,
                // the vertical offset (0 at the top, -hh at the bottom) and z.
                ClipperUtils.toDoubles((PathPoint.Point) points.get(i), p0);
                ClipperUtils.toDoubles((PathPoint.Point) points.get(prev), p1);
                positions[cursor][0] = (float) p0[0];
                normals[cursor][0] = 0.0f;
                colors[cursor][0] = (float) p0[1];
                positions[cursor][1] = (float) p0[0];
                normals[cursor][1] = -hh;
                colors[cursor][1] = (float) p0[1];
                positions[cursor][2] = (float) p1[0];
                normals[cursor][2] = 0.0f;
                colors[cursor][2] = (float) p1[1];
                emitFaceWithPen(mtx, true, false, flag);

                // The second triangle closes the quad: bottom of p0, bottom of p1, top of p1.
                positions[cursor][0] = (float) p0[0];
                normals[cursor][0] = -hh;
                colors[cursor][0] = (float) p0[1];
                positions[cursor][1] = (float) p1[0];
                normals[cursor][1] = -hh;
                colors[cursor][1] = (float) p1[1];
                positions[cursor][2] = (float) p1[0];
                normals[cursor][2] = 0.0f;
                colors[cursor][2] = (float) p1[1];
                emitFaceWithPen(mtx, false, false, flag);
            }
        }
    }
}
