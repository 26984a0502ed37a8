package railing;

import app.furniture.Staircase;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.StrokeRenderer;
import app.util.DoubleList;

/**
 * Where the balusters of a staircase's railing stand: evenly spaced along a run, with a post at
 * either end. Positions are along the run (x), across it (y) and the rise of the rail above its
 * start at each baluster.
 */
public final class BalusterLayout {
    /**
     * Width of a baluster and of an end post, in plan units.
     */
    private static final double BALUSTER = 2.0d;
    private static final double POST = 4.0d;

    private final Staircase stairs;
    private final DoubleList xs = new DoubleList();
    private final DoubleList heights = new DoubleList();
    private boolean start;
    private double startX;
    private double startHeight;
    private boolean end;
    private double endX;
    private double endHeight;
    private double size = BALUSTER;

    public BalusterLayout(Staircase stairs) {
        this.stairs = stairs;
    }

    /**
     * Spreads balusters along a run of the given length. gapUnits times 4 is the widest gap
     * allowed between them, and at least minCount stand on the run. endInset keeps the first and
     * last ones that far from the ends (a winder there takes the end post's place); shift moves
     * the whole run. On a level run the rail does not rise; otherwise it rises by rise over the
     * length.
     */
    public void layout(double length, int gapUnits, int minCount, int endInset, double shift, boolean level, double rise) {
        this.xs.clear();
        this.heights.clear();
        double usable = Math.max(0.0d, length - 2 * endInset);
        double gap = Math.max(1, gapUnits) * 4.0d;
        int count = Math.max(minCount, (int) Math.floor(usable / gap));
        double step = usable / (count + 1);
        for (int i = 0; i < count; i++) {
            double x = endInset + step * (i + 1);
            this.xs.add(shift + x);
            this.heights.add(level || length <= 0.0d ? 0.0d : rise * x / length);
        }
        this.start = endInset == 0;
        this.startX = shift;
        this.startHeight = 0.0d;
        this.end = true;
        this.endX = shift + length;
        this.endHeight = level ? 0.0d : rise;
    }

    public int count() {
        return this.xs.size();
    }

    public double offsetX(int i) {
        return this.xs.get(i);
    }

    public double offsetY(int i) {
        return 0.0d;
    }

    public double height(int i) {
        return this.heights.get(i);
    }

    public boolean hasStart() {
        return this.start;
    }

    public double startX() {
        return this.startX;
    }

    public double startY() {
        return 0.0d;
    }

    public double startHeight() {
        return this.startHeight;
    }

    public boolean hasEnd() {
        return this.end;
    }

    public double endX() {
        return this.endX;
    }

    public double endY() {
        return 0.0d;
    }

    public double endHeight() {
        return this.endHeight;
    }

    /**
     * Sizes the strip for end posts (post) or balusters, in the staircase's third colour. A
     * sloped strip keeps its top level with the rail.
     */
    public void setupStrip(StrokeRenderer strip, boolean post, boolean sloped) {
        this.size = post ? POST : BALUSTER;
        strip.reset();
        strip.fillIndices(this.stairs.getPointIndex(2));
        strip.setWidth(this.size);
        strip.setDepth(this.size);
        strip.setFlag(sloped);
    }

    /**
     * Draws one baluster or post of the strip set up last: across (from the side the rail runs
     * on) and along (from the near or far end) place it in plan, base is the elevation of its foot
     * and top the elevation its top reaches. scale multiplies its thickness.
     */
    public void draw(double scale, RenderContext context, MatrixStack stack, boolean rightFace, boolean farEnd,
                     double across, double along, double base, double top) {
        StrokeRenderer strip = context.outerStrip;
        strip.setWidth(this.size * scale);
        strip.setDepth(this.size * scale);
        strip.setHeight(Math.max(0.0d, top - base));
        MatrixStack m = stack.copyTop();
        m = rightFace ? m.alignRight(across) : m.alignLeft(across);
        m = farEnd ? m.alignFar(along) : m.alignNear(along);
        strip.render(m.translate(0.0d, base, 0.0d));
    }
}
