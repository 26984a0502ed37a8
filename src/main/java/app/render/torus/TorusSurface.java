/*
 * Builds a tessellated elliptic disc or ring of given thickness on a builder inherited from
 * RenderContext.StripBuilder: setters store radii, thickness and segment count, and draw emits
 * triangles for a side wall and two flat caps. Each triangle is staged by writing x, height and z
 * of three vertex slots into the inherited positions, normals and colors arrays at row cursor,
 * then calling emitShaded or emitFace, so the slots are overwritten between emits. edgeFlags and
 * indices at the same cursor decide which parts are drawn and with which fill colour. reset zeroes
 * the dimensions, so draw emits nothing until a positive thickness is set.
 */
package app.render.torus;

import app.math.FloatMath;

public class TorusSurface extends RenderContext.StripBuilder {
    private double radiusX;
    private double radiusY;
    private double startRadius;
    private double endRadius;
    private double thickness;
    /**
     * Number of angular steps around the ellipse; the constructor sets 10 and reset leaves it
     * unchanged.
     */
    private int segments;

    TorusSurface(SceneBuilder.MeshPart face, SceneBuilder.MeshPart outline, Geometry context) {
        super(face, outline, 3, context);
        this.segments = 10;
        // reset runs after segments is assigned and never touches it, so the default of 10
        // survives; the override also calls super.reset.
        this.reset();
    }

    @Override
    public double getThickness() {
        return this.thickness;
    }

    @Override
    public double getExtentX() {
        // Full width along x, so radiusX 1.5 gives an extent of 3.0.
        return 2.0 * this.radiusX;
    }

    @Override
    public double getExtentY() {
        // Full extent along the axis radiusY spans, which draw places on z; radiusY 2.0 gives 4.0.
        return 2.0 * this.radiusY;
    }

    @Override
    public void reset() {
        // The inherited state is cleared first, then the dimensions; segments keeps whatever was
        // last set.
        super.reset();
        this.radiusX = 0.0;
        this.radiusY = 0.0;
        this.startRadius = 0.0;
        this.endRadius = 0.0;
        this.thickness = 0.0;
    }

    public void draw(MatrixStack stack) {
        // A zero or negative thickness, including the zeroed state after reset, skips every part,
        // so no vertices or faces are emitted.
        if (this.thickness <= 0.0) {
            return;
        }
        float[] matrix = stack.getMatrix();
        // This translation is subtracted from every transformed point below, so the extra
        // per-vertex data and pen vertices are offsets from the position the stack places the
        // shape at.
        float[] origin = FloatMath.getTranslation(matrix);
        float ox = origin[0];
        float oy = origin[1];
        float oz = origin[2];
        // When visible is set for the current cursor, yScale flips the sign of the wall's
        // transformed points and of the cap centre heights; the coordinates written to positions,
        // normals and colors never use it.
        double yScale = this.visible[this.cursor] ? -1.0 : 1.0;
        boolean invert = stack.isMirrored();

        int last;
        // Side wall: two triangles per segment.
        if (this.edgeFlags[this.cursor][2]) {
            this.setFillColor(this.indices[this.cursor][2]);
            // Starting last at segments - 1 makes the first step join angle 0 to the final angle,
            // closing the loop; with 10 segments step 0 pairs 0° with 324°.
            last = this.segments - 1;

            for(int i = 0; i < this.segments; ++i) {
                // Angles step by 2π/segments, which is 36° for the default 10.
                double angle = (double)i * 2.0 * Math.PI / (double)this.segments;
                double prevAngle = (double)last * 2.0 * Math.PI / (double)this.segments;
                double cosValue = Math.cos(angle);
                double sinValue = Math.sin(angle);
                // The transformed point puts radiusY on the cosine term and radiusX on the sine
                // term, both scaled by yScale; its offset from the origin goes into tangents,
                // bitangents and extras for the vertex at this angle.
                float[] point = this.context.transformPoint(matrix, this.radiusY * yScale * cosValue, 0.0, this.radiusX * yScale * sinValue, true);
                float dx = point[0] - ox;
                float dy = point[1] - oy;
                float dz = point[2] - oz;
                double prevCos = Math.cos(prevAngle);
                double prevSin = Math.sin(prevAngle);
                float[] prevPoint = this.context.transformPoint(matrix, this.radiusY * yScale * prevCos, 0.0, this.radiusX * yScale * prevSin, true);
                float pdx = prevPoint[0] - ox;
                float pdy = prevPoint[1] - oy;
                float pdz = prevPoint[2] - oz;
                // Each slot takes x in positions, height in normals and z in colors; this first
                // triangle runs previous bottom, previous top, current top.
                this.positions[this.cursor][0] = (float)(this.radiusX * prevCos);
                this.normals[this.cursor][0] = (float)(-this.thickness / 2.0);
                this.colors[this.cursor][0] = (float)(this.radiusY * prevSin);
                this.tangents[this.cursor][0] = pdx;
                this.bitangents[this.cursor][0] = pdy;
                this.extras[this.cursor][0] = pdz;
                this.positions[this.cursor][1] = (float)(this.radiusX * prevCos);
                this.normals[this.cursor][1] = (float)(this.thickness / 2.0);
                this.colors[this.cursor][1] = (float)(this.radiusY * prevSin);
                this.tangents[this.cursor][1] = pdx;
                this.bitangents[this.cursor][1] = pdy;
                this.extras[this.cursor][1] = pdz;
                this.positions[this.cursor][2] = (float)(this.radiusX * cosValue);
                this.normals[this.cursor][2] = (float)(this.thickness / 2.0);
                this.colors[this.cursor][2] = (float)(this.radiusY * sinValue);
                this.tangents[this.cursor][2] = dx;
                this.bitangents[this.cursor][2] = dy;
                this.extras[this.cursor][2] = dz;
                this.emitShaded(matrix, invert, false, false);
                // The second triangle, current top, current bottom, previous bottom, completes the
                // quad between the two angles, so each segment spans the full height from
                // -thickness/2 to +thickness/2.
                this.positions[this.cursor][0] = (float)(this.radiusX * cosValue);
                this.normals[this.cursor][0] = (float)(this.thickness / 2.0);
                this.colors[this.cursor][0] = (float)(this.radiusY * sinValue);
                this.tangents[this.cursor][0] = dx;
                this.bitangents[this.cursor][0] = dy;
                this.extras[this.cursor][0] = dz;
                this.positions[this.cursor][1] = (float)(this.radiusX * cosValue);
                this.normals[this.cursor][1] = (float)(-this.thickness / 2.0);
                this.colors[this.cursor][1] = (float)(this.radiusY * sinValue);
                this.tangents[this.cursor][1] = dx;
                this.bitangents[this.cursor][1] = dy;
                this.extras[this.cursor][1] = dz;
                this.positions[this.cursor][2] = (float)(this.radiusX * prevCos);
                this.normals[this.cursor][2] = (float)(-this.thickness / 2.0);
                this.colors[this.cursor][2] = (float)(this.radiusY * prevSin);
                this.tangents[this.cursor][2] = pdx;
                this.bitangents[this.cursor][2] = pdy;
                this.extras[this.cursor][2] = pdz;
                this.emitShaded(matrix, invert, false, false);
                // last trails i so the next step reuses this angle as its previous edge.
                last = i;
            }
        }

        // Cap at +thickness/2.
        if (this.edgeFlags[this.cursor][0]) {
            this.setFillColor(this.indices[this.cursor][0]);
            // One pen vertex at the transformed point (0, yScale, 0), relative to the origin, is
            // added per cap before its triangles.
            float[] point = this.context.transformPoint(matrix, 0.0, yScale, 0.0, false);
            this.pen.addVertex(point[0] - ox, point[1] - oy, point[2] - oz);
            last = this.segments - 1;

            for(int i = 0; i < this.segments; ++i) {
                double angle = (double)i * 2.0 * Math.PI / (double)this.segments;
                double prevAngle = (double)last * 2.0 * Math.PI / (double)this.segments;
                double cosValue = Math.cos(angle);
                double sinValue = Math.sin(angle);
                double prevCos = Math.cos(prevAngle);
                double prevSin = Math.sin(prevAngle);
                // A positive startRadius opens a hole: the quad between the inner ellipse
                // (startRadius on x, endRadius on z) and the outer one is split into two
                // triangles; otherwise each step is one fan triangle from the centre. Only
                // startRadius is tested, so endRadius 0 with startRadius positive still takes this
                // branch.
                if (this.startRadius > 0.0) {
                    this.positions[this.cursor][0] = (float)(this.startRadius * cosValue);
                    this.normals[this.cursor][0] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][0] = (float)(this.endRadius * sinValue);
                    this.positions[this.cursor][1] = (float)(this.radiusX * cosValue);
                    this.normals[this.cursor][1] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][1] = (float)(this.radiusY * sinValue);
                    this.positions[this.cursor][2] = (float)(this.radiusX * prevCos);
                    this.normals[this.cursor][2] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][2] = (float)(this.radiusY * prevSin);
                    this.emitFace(matrix, false, invert);
                    this.positions[this.cursor][0] = (float)(this.startRadius * cosValue);
                    this.normals[this.cursor][0] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][0] = (float)(this.endRadius * sinValue);
                    this.positions[this.cursor][1] = (float)(this.radiusX * prevCos);
                    this.normals[this.cursor][1] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][1] = (float)(this.radiusY * prevSin);
                    this.positions[this.cursor][2] = (float)(this.startRadius * prevCos);
                    this.normals[this.cursor][2] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][2] = (float)(this.endRadius * prevSin);
                    this.emitFace(matrix, false, invert);
                } else {
                    // Fan apex at the cap centre (0, thickness/2, 0), followed by the current and
                    // then the previous outer point.
                    this.positions[this.cursor][0] = 0.0F;
                    this.normals[this.cursor][0] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][0] = 0.0F;
                    this.positions[this.cursor][1] = (float)(this.radiusX * cosValue);
                    this.normals[this.cursor][1] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][1] = (float)(this.radiusY * sinValue);
                    this.positions[this.cursor][2] = (float)(this.radiusX * prevCos);
                    this.normals[this.cursor][2] = (float)(this.thickness / 2.0);
                    this.colors[this.cursor][2] = (float)(this.radiusY * prevSin);
                    this.emitFace(matrix, false, invert);
                }

                last = i;
            }
        }

        // Cap at -thickness/2.
        if (this.edgeFlags[this.cursor][1]) {
            this.setFillColor(this.indices[this.cursor][1]);
            // Same centre vertex as the top cap but at -yScale.
            float[] point = this.context.transformPoint(matrix, 0.0, -yScale, 0.0, false);
            this.pen.addVertex(point[0] - ox, point[1] - oy, point[2] - oz);
            last = this.segments - 1;

            for(int i = 0; i < this.segments; ++i) {
                double angle = (double)i * 2.0 * Math.PI / (double)this.segments;
                double prevAngle = (double)last * 2.0 * Math.PI / (double)this.segments;
                double cosValue = Math.cos(angle);
                double sinValue = Math.sin(angle);
                double prevCos = Math.cos(prevAngle);
                double prevSin = Math.sin(prevAngle);
                if (this.startRadius > 0.0) {
                    // Outer points are listed previous before current, the reverse of the top cap,
                    // so the bottom cap's triangles have the opposite winding.
                    this.positions[this.cursor][0] = (float)(this.startRadius * cosValue);
                    this.normals[this.cursor][0] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][0] = (float)(this.endRadius * sinValue);
                    this.positions[this.cursor][1] = (float)(this.radiusX * prevCos);
                    this.normals[this.cursor][1] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][1] = (float)(this.radiusY * prevSin);
                    this.positions[this.cursor][2] = (float)(this.radiusX * cosValue);
                    this.normals[this.cursor][2] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][2] = (float)(this.radiusY * sinValue);
                    this.emitFace(matrix, false, invert);
                    this.positions[this.cursor][0] = (float)(this.startRadius * cosValue);
                    this.normals[this.cursor][0] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][0] = (float)(this.endRadius * sinValue);
                    this.positions[this.cursor][1] = (float)(this.startRadius * prevCos);
                    this.normals[this.cursor][1] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][1] = (float)(this.endRadius * prevSin);
                    this.positions[this.cursor][2] = (float)(this.radiusX * prevCos);
                    this.normals[this.cursor][2] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][2] = (float)(prevSin * this.radiusY);
                    this.emitFace(matrix, false, invert);
                } else {
                    // Fan apex at (0, -thickness/2, 0) with previous before current, reversed from
                    // the top cap's fan.
                    this.positions[this.cursor][0] = 0.0F;
                    this.normals[this.cursor][0] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][0] = 0.0F;
                    this.positions[this.cursor][1] = (float)(this.radiusX * prevCos);
                    this.normals[this.cursor][1] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][1] = (float)(this.radiusY * prevSin);
                    this.positions[this.cursor][2] = (float)(this.radiusX * cosValue);
                    this.normals[this.cursor][2] = (float)(-this.thickness / 2.0);
                    this.colors[this.cursor][2] = (float)(this.radiusY * sinValue);
                    this.emitFace(matrix, false, invert);
                }

                last = i;
            }
        }

    }

    /**
     * Full wall height; draw puts the caps at plus and minus half of it, so 2.0 places them at 1.0
     * and -1.0.
     */
    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    public void setRadiusX(double radiusX) {
        // Outer half-extent on x for the wall and both caps.
        this.radiusX = radiusX;
    }

    public void setRadiusY(double radiusY) {
        // Outer half-extent on z for vertex coordinates; the wall's transformed points use it on
        // the cosine term.
        this.radiusY = radiusY;
    }

    /**
     * The x radius of the hole in the caps; 0 (the default) closes them.
     */
    public void setStartRadius(double startRadius) {
        // Negative values also close the caps, since draw opens a hole only when this is above 0.
        this.startRadius = startRadius;
    }

    /**
     * The z radius of the hole in the caps.
     */
    public void setEndRadius(double endRadius) {
        // Read only when startRadius is positive.
        this.endRadius = endRadius;
    }

    public void setSegments(int segments) {
        // Not checked here; draw divides 2π by it, and zero or a negative count makes every loop
        // run no times, leaving only the cap centre vertices.
        this.segments = segments;
    }
}
