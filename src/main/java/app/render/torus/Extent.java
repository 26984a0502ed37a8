package app.render.torus;

import app.collision.Level;
import app.collision.Wall;
import app.math.FloatMath;
import app.math.MathUtil;

/**
 * Closes the box of a free-standing wall (pillar) whose two long faces ShadowCaster.drawSurface
 * draws: the two end faces become paintable parts (sides 1 and 3) and the top goes into the
 * level's section mesh. The pillar runs from its start point along (deltaX, deltaY); its far
 * face lies its thickness away, on the side opposite the local z axis of Geometry.buildTransform.
 */
class Extent {
    private final SceneBuilder builder;
    private final Level level;
    private final double base;
    private final ShadowCaster caster;
    private final float[] identity = new float[16];

    /**
     * @param base the height the pillars of the room stand on (level origin plus room offset)
     */
    Extent(SceneBuilder builder, Level level, double base, ShadowCaster caster) {
        this.builder = builder;
        this.level = level;
        this.base = base;
        this.caster = caster;
        android.opengl.Matrix.setIdentityM(identity, 0);
    }

    /**
     * Adds the end faces and the top of the pillar. Heights follow the long faces: a height of 0
     * or the room's full height reaches the top of the level, and the far end is lowered by the
     * slope (a percentage of the length).
     */
    void addWall(Wall wall, SceneBuilder.SectionMesh section) {
        double length = wall.getLength();
        double thickness = Math.max(0.1, wall.getThickness());
        if (length < 0.01) {
            return;
        }
        double roomHeight = level.getHeight() - (base - level.getAbsoluteHeight());
        double h0 = wall.getHeight();
        if (MathUtil.isZero(h0) || MathUtil.isZero(h0 - roomHeight)) {
            h0 = roomHeight;
        }
        double h1 = h0 - wall.getSlopeLimit() * length / 100;
        double x0 = wall.getAngle(), y0 = wall.getDepth();
        double ux = wall.getDeltaX() / length, uy = wall.getDeltaY() / length;
        double x1 = x0 + wall.getDeltaX(), y1 = y0 + wall.getDeltaY();
        // the far face: local z in plan is (-uy, ux); the far face is at local z = -thickness
        double ox = uy * thickness, oy = -ux * thickness;

        SceneBuilder.InteriorWallMesh start = new SceneBuilder.InteriorWallMesh(wall, 1);
        builder.addPart(start);
        caster.drawBarrier(x0 + ox, y0 + oy, x0, y0, h0, start, base, false);
        SceneBuilder.InteriorWallMesh end = new SceneBuilder.InteriorWallMesh(wall, 3);
        builder.addPart(end);
        caster.drawBarrier(x1, y1, x1 + ox, y1 + oy, h1, end, base, false);

        // top: (x0, y0) (x1, y1) (x1 + o) (x0 + o), facing up
        float[][] top = {
                {(float) x0, (float) (base + h0), (float) y0},
                {(float) x1, (float) (base + h1), (float) y1},
                {(float) (x1 + ox), (float) (base + h1), (float) (y1 + oy)},
                {(float) (x0 + ox), (float) (base + h0), (float) (y0 + oy)}};
        float[] n = FloatMath.faceNormal(top[0][0], top[0][1], top[0][2], top[1][0], top[1][1], top[1][2],
                top[2][0], top[2][1], top[2][2], identity);
        // wind the quad so that its normal points up
        int[] order = n[1] >= 0 ? new int[] {0, 1, 2, 0, 2, 3} : new int[] {0, 2, 1, 0, 3, 2};
        section.addVertex(0, 1, 0);
        for (int i : order) {
            section.extendBounds(top[i]);
        }
    }
}
