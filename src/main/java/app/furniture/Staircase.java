/*
 * Models a staircase or landing for a floor plan. It holds tread, headroom, winder and railing
 * settings, writes them to an attribute map and reads them back, and derives a 2D plan outline
 * (buildOutline) and 3D step and rail geometry (buildGeometry) from its depth offsetY, its width
 * and the winder depths windStart and windEnd. Staircases form a chain through prevStairs and
 * nextStairs. tryConnectNext and tryConnectPrev each set one side of a link, roll it back if it
 * would close a cycle, and take the winder depth for that side. Nearly every derived count goes
 * through countSteps. The cached plan symbols and DXF lines are dropped by reset, setBottom and
 * setTop, so a change that alters the shape must reach one of these.
 */
package app.furniture;

import annotation.BoundingBox;
import annotation.CachedGeometry;
import annotation.Painter;
import app.collision.ConstraintBuilder;
import app.collision.Selectable;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.export.dxf.LineListElement;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.math.ClipperUtils;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.StrokeRenderer;
import app.shadow.Layer;
import app.shadow.LinkResolver;
import app.shadow.ShadowLayer;
import app.tools.PlanController;
import app.tools.PreferenceStore;
import app.util.DoubleList;
import app.geometry.Contour;
import railing.BalusterLayout;

import E.cfi.GOCJvb;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import app.support.BtOF.bfnpvUhTqxRcs;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.QwI.NNujbpGFMOmviq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import o.Df.JZNNDNfRYl;

public class Staircase extends Furniture implements Placeable {
	/**
	 * Scratch point paired with labelPoint to hold the far end of each outline segment while it is
	 * turned into plan coordinates; it is overwritten for every segment.
	 */
	private final LayoutPoint endPoint = new LayoutPoint();

	/**
	 * prev is the piece whose top should meet this piece's bottom, as apply checks; next is the
	 * piece whose bottom should meet this top.
	 */
	public Staircase prevStairs, nextStairs;
	/**
	 * Created on the first railing draw and reused for every later rail and winder edge; layout is
	 * called again before each use.
	 */
	private BalusterLayout winder;
	/**
	 * When true, snapToTread rounds the depth so the straight flight holds a whole number of
	 * treads.
	 */
	private boolean fixed;
	/**
	 * Ids read by loadProperties and resolved to objects only in linkNeighbours; putAttributes
	 * writes the ids of the live links instead.
	 */
	private int prevId;
	private int nextId;
	/**
	 * Side the start winder turns to; it picks the arc mirroring and which rail carries the winder
	 * edge.
	 */
	private boolean windStartLeft;
	private boolean windEndLeft;
	/**
	 * A landing makes countSteps return 0, so it gets no treads and buildGeometry draws it as one
	 * block.
	 */
	private boolean landing;
	/**
	 * Plan depth of one tread and the divisor in countSteps.
	 */
	private double treadWidth = 25;
	/**
	 * Clear height required below the ceiling; computeTreadOffset uses it to find where the plan
	 * symbol is cut.
	 */
	private double headroom = 204;
	/**
	 * Depth taken by the winder at the far end (windStart, at offsetY) and at the near end
	 * (windEnd, at 0); the straight flight is offsetY - windStart - windEnd.
	 */
	private double windStart;
	private double windEnd;
	/**
	 * Four colors addressed as point indices 10 to 13 through getPointIndex and setPoint;
	 * putAttributes skips entries still at the default.
	 */
	private int sectionColors[] = new int[] {0xDEE5C3, 0xDEE5C3, 0xDEE5C3, 0xDEE5C3};
	private boolean hiddenOnUpperFloor = false;
	private boolean railLeft = true;
	private boolean railRight = true;
	private double railingHeight = 100;
	/**
	 * Zero raises the rail top by one riser height ys in buildGeometry.
	 */
	private int railBase = 0;
	/**
	 * Lazily built DXF line list; null means it must be rebuilt.
	 */
	private LineListElement shapeCache;

	/**
	 * Reshapes one strip box into a winder wedge. It finds the corner of the extent rectangle
	 * equal to (xIn, yIn), then walks the corners forward, or backward when mirror is set. Each
	 * visited corner moves onto the original position of the corner before it, until it reaches
	 * the corner whose edge holds (xOut, yOut), where MathUtil.cross is zero; that corner moves
	 * onto the out point. Example: in (0,0), no mirror, out (x, Y) on edge 2-3. Corner 1 moves to
	 * (0,0) and corner 2 moves to (x, Y), which leaves the triangle (0,0), (x, Y), (0, Y).
	 */
	private static void drawRailEnd(final StrokeRenderer r, double xIn, double yIn, double xOut, double yOut, boolean mirror) {
		final double ex[] = {0, r.getExtentX(), r.getExtentX(), 0};
		final double ey[] = {0, 0, r.getExtentY(), r.getExtentY()};
		int i = 0;
		int li = 0;
		int ti;
		for (; i < 4; i++) {
			if (MathUtil.isZero(xIn - ex[i]) && MathUtil.isZero(yIn - ey[i]))
				break;
		}
		for (int step = 0; step < 4; step++) {
			ti = (mirror ? (i - 1 >= 0 ? i - 1 : 3) : (i + 1 < 4 ? i + 1 : 0));
			if (step > 0) {
				final boolean isOuter = MathUtil.isZero(MathUtil.cross(xOut, yOut, ex[i], ey[i], ex[ti], ey[ti]));
				final double tx = (isOuter ? xOut : ex[li]), ty = (isOuter ? yOut : ey[li]);
				// Control points are offsets from the corner's own position, so the target minus
				// the corner is passed, and it is passed for both strip vertices that EDGE_ORDER
				// maps to corner i.
				r.setControlPoint(tx - ex[i], 0, ty - ey[i], EDGE_ORDER[2 * i]);
				r.setControlPoint(tx - ex[i], 0, ty - ey[i], EDGE_ORDER[2 * i + 1]);
				if (isOuter)
					break;
			}
			li = i;
			i = ti;
		}
	}

	/**
	 * Two strip vertex indices for each rectangle corner i, at entries 2i and 2i+1, so both
	 * vertices at that corner get the same offset.
	 */
	private static final int EDGE_ORDER[] = new int[] {4, 6, 5, 7, 1, 3, 0, 2};

	/**
	 * A null-tolerant step along the chain, so hasCycle can move two steps at once without
	 * checking in between.
	 */
	private static Staircase neighbor(Staircase s, boolean forward) {
		if (s == null)
			return null;
		else
			return (forward ? s.nextStairs : s.prevStairs);
	}

	/**
	 * Example: treadWidth 25, no winders, length 130 gives 5 steps, so 125. If no whole tread
	 * fits, or the piece is a landing, steps is 0 and the length is kept.
	 */
	private double snapToTread(double length) {
		if (fixed) {
			int steps = countSteps(length - windStart - windEnd);
			if (steps != 0)
				length = treadWidth * steps + windStart + windEnd;
		}
		return length;
	}

	/**
	 * Draws one straight rail bar, 4 wide and 2 high, whose depth is the height argument, so that
	 * argument is the run length along the stair. It starts at pos on the far axis and sits on the
	 * left or right face. A nonzero shiftInner lifts vertices 4 to 7, so the bar slopes by that
	 * amount over its run. Balusters follow from the shared winder layout. Bars shorter than 3 get
	 * none.
	 */
	private void drawRailing(RenderContext context, MatrixStack stack,
			boolean rightFace, double shiftInner, double y, double pos, double height,
			double railHeight, boolean isLast, boolean windAtEnd, double heightOffset, double slopeHeight) {

		context.outerStrip.fillIndices(getPointIndex(1));
		context.outerStrip.clearControlPoints();
		context.outerStrip.setWidth(4);
		context.outerStrip.setHeight(2);
		context.outerStrip.setDepth(height);
		context.outerStrip.setPairFlags(true, true, true);

		if (shiftInner != 0) {
			context.outerStrip.setControlPoint(0, shiftInner, 0, 6);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 7);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 5);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 4);
		}

		stack.copyTop().alignFar(pos).alignTop(y);
		if (rightFace) {
			stack.alignLeft(0);
		} else {
			stack.alignRight(0);
		}

		context.outerStrip.render(stack);

		if (height < 3) {
			return;
		}

		// Lazy creation shared with drawWindEdge; both call layout before drawing, so neither
		// depends on the other's earlier layout.
		if (winder == null)
			winder = new BalusterLayout(this);
		winder.layout(height, 3, 1,
			(!isLast && !windAtEnd ? 0 : 3),
			shiftInner, false, slopeHeight);
		winder.setupStrip(context.outerStrip, false, true);
		// Regular balusters are drawn with the first strip setup; the strip is then reconfigured
		// for the heavier start and end posts.
		for (int i = winder.count() - 1; i >= 0; i--) {
			final double wx = pos + winder.offsetX(i), wy = y + winder.offsetY(i);
			winder.draw(1.0, context, stack, rightFace, true, 1.5, wx, wy,
					railHeight - heightOffset + winder.height(i));
		}
		winder.setupStrip(context.outerStrip, true, true);

		if (winder.hasStart()) {
			winder.draw(3.0, context, stack, rightFace, true, 0.5, pos + winder.startX(), y + winder.startY(),
							railHeight - heightOffset + winder.startHeight());
		}
		// The end post is skipped when a winder continues this rail and this is not the last
		// segment.
		if ((isLast || !windAtEnd) && winder.hasEnd()) {
			winder.draw(3.0, context, stack, rightFace, true, 0.5, pos + winder.endX(), y + winder.endY(),
							railHeight - heightOffset + winder.endHeight());
		}
	}

	/**
	 * Splits a w by h corner region into wedges radiating from its origin corner. It walks a
	 * quarter ellipse with half-axes w/2 and h/2 in 5-degree steps from 90 down to 0 and adds up
	 * the chord lengths. Each time stepLen is used up, it casts a ray from the origin through that
	 * arc point onto the side x = w or y = h, chosen by comparing the ray's slope with the
	 * diagonal h/w, and appends the hit point, mirrored if asked. At most sectionCount - 1 points
	 * are added, because found starts at 1. Nothing is added when fewer than 2 sections fit.
	 */
	private void collectArcPoints(double w, double h, DoubleList e, boolean mirrorX, boolean mirrorY) {
		final double clen = computeStepLength(w, h);
		final int sectionCount = countSteps(clen);
		if (sectionCount < 2)
			return;
		final double rcl = h / w;
		final double stepLen = clen / sectionCount;
		final double ep[] = new double[2];
		double px = 0, py = 0, rl = 0;
		int found = 1;
		for (int deg = 90; deg >= 0; deg -= 5) {
			final double ang = Math.toRadians(deg);
			double
				rx = Math.cos(ang) * w * 0.5,
				ry = Math.sin(ang) * h * 0.5;
			if (deg < 90) {
				final double
					stx = rx - px,
					sty = ry - py,
					stc = Math.sqrt(stx * stx + sty * sty);
				rl += stc;
				if (rl >= stepLen) {
					// The point is pulled back along the last chord by the overshoot. Example:
					// overshoot 2 on a chord of 8 gives factor 0.25, so the point moves back a
					// quarter of the chord.
					final double factor = (rl - stepLen) / stc;
					rx -= stx * factor;
					ry -= sty * factor;
					if (ry / rx < rcl)
						MathUtil.intersectSegments(ep, 0, 0, rx, ry, w, 0, w, h, false, 0);
					else
						MathUtil.intersectSegments(ep, 0, 0, rx, ry, 0, h, w, h, false, 0);
					e.add(mirrorX ? w - ep[0] : ep[0]);
					e.add(mirrorY ? h - ep[1] : ep[1]);
					found++;
					if (found >= sectionCount)
						return;
					rl = 0;
				}
			}
			px = rx;
			py = ry;
		}
	}

	/**
	 * Returns how much of the depth, from the far end, the plan symbol covers before the stair
	 * passes into the headroom zone below the ceiling. Pieces wholly below that zone or wholly
	 * above the floor line return the full depth, and the symbol rebuild then draws nothing.
	 * Example: bottom 0, top 280, 14 flight steps, no winders, level height 300, ceiling 20. mfoot
	 * is 280 and mroom is 76; dh is 20, fullTop is 0, ce = min(14, round(3.8)) = 4, and the result
	 * is 80.
	 */
	private double computeTreadOffset() {
		final double mfoot = getLevel().getHeight() - getLevel().getCeilingThickness();
		final double mroom = mfoot - headroom;
		if (getTop() < mroom)
			return getOffsetY();
		if (getBottom() > mfoot)
			return getOffsetY();
		final int startTreads = ((windStart > 0)
				? countSteps(computeStepLength(offsetX, windStart))
				: 0);
		final int endTreads = ((windEnd > 0)
				? countSteps(computeStepLength(offsetX, windEnd))
				: 0);
		final int e = getStepCount();
		// The rise is shared evenly among flight and winder treads, so dh is one riser height.
		final double dh = (getTop() - getBottom()) / (e + startTreads + endTreads);
		final double fullTop = getBottom() + startTreads * dh;
		final boolean clip = (fullTop < mroom);
		final double ce = (clip
				? Math.min(e, (int) Math.round((mroom - fullTop) / dh))
				: 0);
		return (clip ? windStart : 0) + (clip ? dh * ce : 0);
	}

	/**
	 * Plan length used to count winder treads: a quarter of MathUtil.length(mx / 2, wL / 2), plus
	 * the leftover flight depth. When both winders exist around a flight shorter than one tread,
	 * the average of that flight and one tread is added instead.
	 */
	private double computeStepLength(double mx, double wL) {
		double clen = getFreeDepth();
		if (hasBothWinds() && getInnerLength() < treadWidth)
			clen = (getInnerLength() + treadWidth) / 2;
		return MathUtil.length(mx / 2, wL / 2) / 4 + clen;
	}

	private double getInnerLength() {
		return offsetY - windStart - windEnd;
	}

	/**
	 * With no winders, a piece too short for a full tread still counts one step; with winders the
	 * count may be 0.
	 */
	private int getStepCount() {
		final int stepCount = countSteps(offsetY - windStart - windEnd);
		return (stepCount < 1 && MathUtil.isZero(windStart) && MathUtil.isZero(windEnd) ? 1 : stepCount);
	}

	private boolean hasBothWinds() {
		return windStart > 0 && windEnd > 0;
	}

	/**
	 * Floyd's tortoise-and-hare walk along next or previous links. It ends false as soon as either
	 * pointer runs off the chain and true when they meet inside a loop.
	 */
	private boolean hasCycle(boolean next) {
		Staircase slow = this, fast = this;
		for (;;) {
			slow = neighbor(slow, next);
			fast = neighbor(neighbor(fast, next), next);
			if (slow == null || fast == null)
				return false;
			if (slow == fast)
				return true;
		}
	}

	public void setLanding(boolean landing) {
		this.landing = landing;
	}

	/**
	 * Set/clear the "next" connected staircase. Mutual connections are left
	 * as the responsibility of the caller.
	 */
	public boolean tryConnectNext(double windEnd, boolean startLeft, Staircase target) {
		// A non-landing with more than one tread is refused if both winders together would exceed
		// its depth. The new link is set tentatively and restored if it creates a cycle. Only
		// after that are the winder depth and side stored and the caches reset. A null target with
		// windEnd 0 is how apply disconnects.
		if (!landing && countSteps(offsetY) > 1 && offsetY - windEnd - windStart < 0)
			return false;
		final Staircase oldTarget = nextStairs;
		nextStairs = target;
		if (hasCycle(true)) {
			nextStairs = oldTarget;
			return false;
		}
		this.windEnd = windEnd;
		windEndLeft = startLeft;
		reset();
		return true;
	}

	/**
	 * Set/clear the "previous" connected staircase. Mutual connections are
	 * left as the responsibility of the caller.
	 */
	public boolean tryConnectPrev(double windStart, boolean startLeft, Staircase other) {
		// Mirror of tryConnectNext for the far end: the same depth check, the same cycle rollback
		// on the previous chain, and the same reset on success.
		if (!landing && countSteps(offsetY) > 1 && offsetY - windStart - windEnd < 0)
			return false;
		final Staircase oldTarget = prevStairs;
		prevStairs = other;
		if (hasCycle(false)) {
			prevStairs = oldTarget;
			return false;
		}
		this.windStart = windStart;
		windStartLeft = startLeft;
		reset();
		return true;
	}

	/**
	 * Truncates toward zero, so 130 / 25 gives 5 and a partial tread is dropped; landings always
	 * give 0.
	 */
	private int countSteps(double depth) {
		return (landing ? 0 : (int) (depth / treadWidth));
	}

	/**
	 * Nonzero only when no whole tread fits in the flight; the winder treads are then stretched by
	 * this leftover depth.
	 */
	private double getFreeDepth() {
		return (getStepCount() == 0 ? offsetY - windStart - windEnd : 0);
	}

	/**
	 * Builds a four-corner contour over the part of the symbol from the far end to depth d,
	 * tagging each corner with this id and an index 0 to 3 before links are propagated. It adds
	 * nothing when d covers the whole depth. mw keeps the corners just inside the edges.
	 */
	private final CachedGeometry symbols = new CachedGeometry(GraphicsSurface.LayerKind.SYMBOLS) {
		@Override
		protected void rebuild(Contour e) {
			final double d = computeTreadOffset();
			if (d >= getOffsetY())
				return;
			final double mw = 0.005;
			final int id = getId();
			Point pt = setPoint(labelPoint, -mw, 0, 0, -mw, 0, 0).toPoint();
			e.add(ClipperUtils.newPointWithFlags(pt.x, pt.y, id, 0));
			pt = setPoint(labelPoint, mw, 0, 1, -mw, 0, 0).toPoint();
			e.add(ClipperUtils.newPointWithFlags(pt.x, pt.y, id, 1));
			setPoint(labelPoint, mw, 0, 1, -d + mw, 0, 1);
			pt = labelPoint.toPoint();
			e.add(ClipperUtils.newPointWithFlags(pt.x, pt.y, id, 2));
			setPoint(labelPoint, -mw, 0, 0, -d + mw, 0, 1);
			pt = labelPoint.toPoint();
			e.add(ClipperUtils.newPointWithFlags(pt.x, pt.y, id, 3));
			ConstraintBuilder.propagateLinks(e);
		}
	};

	public Staircase(int id) {
		super(id);
	}

	/**
	 * Draws the rail that runs across the full width at a winder end, 4 deep and 2 high.
	 * shiftInner lifts either the inner vertex set (2, 0, 6, 4) or the outer one (3, 1, 7, 5), so
	 * the bar slopes with the winder. Balusters then follow the same two-pass pattern as
	 * drawRailing, and widths under 3 get none.
	 */
	private void drawWindEdge(RenderContext context, MatrixStack stack, boolean inner, boolean facingLeft, double shiftInner,
			double y, double end, boolean useNextWinder, boolean useLastWinder) {
		context.outerStrip.fillIndices(getPointIndex(1));
		context.outerStrip.clearControlPoints();
		context.outerStrip.setWidth(getWidth());
		context.outerStrip.setHeight(2);
		context.outerStrip.setDepth(4);
		context.outerStrip.setPairFlags(true, true, true);

		if (inner && shiftInner != 0) {
			context.outerStrip.setControlPoint(0, shiftInner, 0, 2);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 0);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 6);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 4);
		}
		if (!inner && shiftInner != 0) {
			context.outerStrip.setControlPoint(0, shiftInner, 0, 3);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 1);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 7);
			context.outerStrip.setControlPoint(0, shiftInner, 0, 5);
		}

		stack.copyTop().alignLeft(0).alignTop(y);
		if (facingLeft)
			stack.alignFar(0);
		else
			stack.alignNear(0);

		context.outerStrip.render(stack);

		if (getWidth() < 3)
			return;

		if (winder == null)
			winder = new BalusterLayout(this);
		winder.layout(getWidth(), 3, 1, (!useNextWinder && !useLastWinder ? 0 : 3), shiftInner, true, 0);
		winder.setupStrip(context.outerStrip, false, false);
		for (int i = winder.count() - 1; i >= 0; i--) {
			final double wx = winder.offsetX(i), wy = winder.offsetY(i) + y;
			winder.draw(1.0, context, stack, inner, facingLeft, wx, 1.5, wy,
					y - end + winder.height(i));
		}
		winder.setupStrip(context.outerStrip, true, false);

		if (winder.hasStart()) {
			winder.draw(3.0, context, stack, inner, facingLeft, winder.startX(), 0.5, winder.startY() + y,
				y - end + winder.startHeight());
		}
		// The end post is drawn unless only the last-winder flag is set.
		if ((useNextWinder || !useLastWinder) && winder.hasEnd()) {
			winder.draw(3.0, context, stack, inner, facingLeft, winder.endX(), 0.5, winder.endY() + y,
				y - end + winder.endHeight());
		}
	}

	@Override
	public void loadStyle(PreferenceStore store, Level old) {
		treadWidth = store.getFloat("defTreadWidth:", 25.0F);
		hiddenOnUpperFloor = store.getBoolean("defStairsHiddenOnUpperFloor", false);
	}

	@Override
	protected void applyLegacyDefaults(Map attr) {
		// Projects below that version keep rail colors under rCol and rColBal; these become point
		// colors 1 and 2, with fallbacks when absent.
		if (Project.version < 132) {
			setPoint(1, MathUtil.parseColor((String) attr.get("rCol"), 0x888888));
			setPoint(2, MathUtil.parseColor((String) attr.get("rColBal"), 0xDDDDDD));
		}
	}

	/**
	 * Booleans are stored as "1", so any other value reads as false. Zero from a missing number is
	 * replaced by a default, and a railing height of 2 or less becomes 100. Winder depths are
	 * restored directly, without the checks in tryConnectNext and tryConnectPrev; the links
	 * themselves come later in linkNeighbours.
	 */
	@Override
	protected void loadProperties(Map attr) {
		fixed = "1".equals(attr.get("fixed"));
		treadWidth = MathUtil.parseDouble((String) attr.get("tread"));
		if (treadWidth == 0)
			treadWidth = 30;
		headroom = MathUtil.parseDouble((String) attr.get("headroom"));
		if (headroom == 0)
			headroom = 204;
		landing = "1".equals(attr.get("landing"));
		windStart = MathUtil.parseDouble((String) attr.get(NNujbpGFMOmviq.xhDPSwwDrvQksUW));
		windStartLeft = "1".equals(attr.get("windStartLeft"));
		windEnd = MathUtil.parseDouble((String) attr.get("windEnd"));
		windEndLeft = "1".equals(attr.get("windEndLeft"));
		prevId = MathUtil.parseInt((String) attr.get(bfnpvUhTqxRcs.XqgLvMXaIEmbpkj));
		nextId = MathUtil.parseInt((String) attr.get("nextId"));
		for (int i = 0; i < sectionColors.length; i++)
			sectionColors[i] = MathUtil.parseColor((String) attr.get("sc" + i), 0xDEE5C3);
		hiddenOnUpperFloor = "1".equals(attr.get("hou"));
		railLeft = "1".equals(attr.get("rLeft"));
		railRight = "1".equals(attr.get("rRight"));
		railingHeight = MathUtil.parseDouble((String) attr.get("rHeight"));
		if (railingHeight <= 2)
			railingHeight = 100;
		railBase = MathUtil.parseInt((String) attr.get("rBase"));
	}

	@Override
	public void linkNeighbours(Level old, Map m, boolean copy) {
		final Object pv = m.get(prevId);
		if (pv instanceof Staircase)
			prevStairs = (Staircase) pv;
		final Object nv = m.get(nextId);
		if (nv instanceof Staircase)
			nextStairs = (Staircase) nv;
	}

	@Override
	public void putAttributes(Map attr) {
		super.putAttributes(attr);
		attr.put("fixed", fixed ? "1" : "");
		attr.put("tread", MathUtil.formatDouble(treadWidth));
		attr.put(JZNNDNfRYl.mpfPsJhlT, MathUtil.formatDouble(headroom));
		attr.put("landing", landing ? "1" : "");
		attr.put("windStart", MathUtil.formatDouble(windStart));
		attr.put("windStartLeft", windStartLeft ? "1" : "");
		attr.put("windEnd", MathUtil.formatDouble(windEnd));
		attr.put(RkZFcjZwAyY.XMgpwwiaq, windEndLeft ? "1" : "");
		if (prevStairs != null)
			attr.put("prevId", MathUtil.formatInt(prevStairs.getId()));
		if (nextStairs != null)
			attr.put("nextId", MathUtil.formatInt(nextStairs.getId()));
		for (int i = 0; i < sectionColors.length; i++) {
			if (sectionColors[i] != 0xDEE5C3)
				attr.put("sc" + i, MathUtil.formatColor(sectionColors[i]));
		}
		attr.put("hou", hiddenOnUpperFloor ? "1" : "");
		attr.put("rLeft", railLeft ? "1" : "");
		attr.put("rRight", railRight ? "1" : "");
		attr.put("rHeight", MathUtil.formatDouble(railingHeight));
		attr.put("rBase", MathUtil.formatInt(railBase));
	}

	@Override
	public boolean isMounted() {
		return !hiddenOnUpperFloor;
	}

	@Override
	public double getLength() {
		return offsetY;
	}

	@Override
	public double getMinHeight() {
		return 5;
	}

	@Override
	public CachedGeometry getGeometry() {
		return symbols;
	}

	@Override
	public void reset() {
		super.reset();
		symbols.invalidate();
		shapeCache = null;
	}

	@Override
	public LineListElement getDxfElement() {
		if (shapeCache == null) {
			shapeCache = new LineListElement(0);
			final DoubleList e = buildOutline(getOffsetY() - computeTreadOffset(), true);
			for (int i = 0; i < e.size(); i += 4) {
				setPoint(labelPoint, e.get(i), 0, 0, e.get(i + 1), 0, 0);
				setPoint(endPoint, e.get(i + 2), 0, 0, e.get(i + 3), 0, 0);
				{ Point a = labelPoint.toPoint(); double ax = a.x, ay = a.y; Point b = endPoint.toPoint(); shapeCache.addPoints(ax, ay, b.x, b.y); }
			}
		}
		return shapeCache;
	}

	@Override
	public double computeBottom() {
		return 0;
	}

	@Override
	public double computeTop() {
		return 250;
	}

	@Override
	public void setBottom(double value) {
		super.setBottom(value);
		symbols.invalidate();
		shapeCache = null;
	}

	@Override
	public void setTop(double value) {
		super.setTop(value);
		symbols.invalidate();
		shapeCache = null;
	}

	public void invalidateSymbols() {
		symbols.invalidate();
	}

	@Override
	public double getMinDepth() {
		return 40;
	}

	@Override
	public double getMaxDepth() {
		return 1000;
	}

	@Override
	public double getMinWidth() {
		return 30;
	}

	@Override
	public double getMaxWidth() {
		return 900;
	}

	@Override
	public Placeable.MountType getType() {
		return Placeable.MountType.CEILING;
	}

	@Override
	public boolean isClosedAt(int point) {
		if (point == 0)
			return true;
		return railLeft || railRight;
	}

	@Override
	public Contour getContour() {
		return null;
	}

	@Override
	public void buildGeometry(RenderContext c, MatrixStack m, double offset) {
		// Winders are left out for landings and stairs with at most one step
		final boolean single = (landing || countSteps(offsetY) <= 1);
		final double windStart = (single ? 0 : this.windStart), windEnd = (single ? 0 : this.windEnd);
		// A single piece is drawn as one step spanning its whole depth.
		final int stepCount = (single ? 1 : getStepCount());

		// Draw steps
		final double freeDepth = getFreeDepth();
		final DoubleList ws;
		final int wss;
		if (windStart > 0) {
			ws = new DoubleList(6);
			collectArcPoints(offsetX, windStart, ws, !windStartLeft, false);
			// Start-winder treads are the arc points plus the full first block drawn before them.
			wss = ws.size() / 2 + 1;
		} else {
			ws = null;
			wss = 0;
		}
		final DoubleList we;
		int wse;
		if (windEnd > 0) {
			we = new DoubleList(6);
			collectArcPoints(offsetX, windEnd, we, !windEndLeft, true);
			// The end winder gets one extra tread unless both winders wrap a flight shorter than a
			// tread; countRisers subtracts one in that same case.
			wse = we.size() / 2;
			if (!hasBothWinds() || !(getInnerLength() < treadWidth))
				wse++;
		} else {
			we = null;
			wse = 0;
		}
		// Riser height: the total rise divided among all treads. Example: offset 280, 10 flight
		// steps, 2 start and 2 end winder treads give 14 risers of 20.
		final double ys = offset / (stepCount + wss + wse);
		final double dy = (getOffsetY() - windStart - windEnd) / stepCount;
		double zp = 0;
		c.outerStrip.setWidth(getWidth());
		c.outerStrip.setHeight(ys);

		// The start winder is drawn as a full block of depth windStart and then one wedge per arc
		// point, each raised by one riser. The last wedge is pushed back by the free depth, and it
		// keeps its edge unless more treads follow.
		if (ws != null) {
			c.outerStrip.setDepth(windStart);
			c.outerStrip.render(m.copyTop().alignTop(0).alignFar(0));
			zp += ys;

			for (int i = 0, last = ws.size(); i < last; i += 2) {
				if (i == last - 2) {
					c.outerStrip.setControlPoint(0, 0, -freeDepth, 4);
					c.outerStrip.setControlPoint(0, 0, -freeDepth, 5);
					c.outerStrip.setControlPoint(0, 0, -freeDepth, 6);
					c.outerStrip.setControlPoint(0, 0, -freeDepth, 7);
					if (stepCount > 0 || wse > 0) {
						// Not last winder
						c.outerStrip.setEdge(false, 1);
					}
				}
				drawRailEnd(c.outerStrip, (windStartLeft ? 0 : getWidth()), 0, ws.get(i), ws.get(i + 1),
						windStartLeft);
				c.outerStrip.render(m.copyTop().alignTop(zp).alignFar(0));
				zp += ys;
				c.outerStrip.clearControlPoints();
			}
		}

		c.outerStrip.setDepth(dy);
		c.outerStrip.setHeight(ys);

		// With both winders and no flight treads, the end winder starts one riser lower so it does
		// not leave an empty step.
		if (stepCount == 0 && hasBothWinds())
			zp -= ys;

		double stepPos = windStart;
		// Each flight step is rendered twice: first its top face only, then the other faces with
		// vertices 0 and 1 lowered by one riser, so the riser closes against the step below. The
		// first step is not lowered when no start winder precedes it.
		for (int i = 0; i < stepCount; i++) {
			c.outerStrip.setFaceFlags(true, false, false, false, false, false);
			c.outerStrip.clearControlPoints();
			c.outerStrip.render(m.copyTop().alignTop(zp).alignFar(stepPos));
			c.outerStrip.setFaceFlags(false, false, true, false, true, true);
			c.outerStrip.setEdge(i == stepCount - 1 && we == null, 1);
			c.outerStrip.setEdge(i == 0 && ws == null, 5);
			final boolean center = (i > 0 || ws != null);
			c.outerStrip.setControlPoint(0, (center ? -ys : 0), 0, 0);
			c.outerStrip.setControlPoint(0, (center ? -ys : 0), 0, 1);
			c.outerStrip.render(m.copyTop().alignTop(zp).alignFar(stepPos));
			stepPos += c.outerStrip.getExtentY();
			zp += ys;
		}

		// Connect steps
		c.outerStrip.setFaceFlags(false, false, false, true, false, false);
		c.outerStrip.clearControlPoints();
		final int connectCount = (ws == null ? stepCount - 1 : stepCount);
		c.outerStrip.setDepth(dy * connectCount);
		final double connectHeight = connectCount * ys;
		c.outerStrip.setHeight(connectHeight);
		c.outerStrip.setControlPoint(0, connectHeight, 0, 4);
		c.outerStrip.setControlPoint(0, connectHeight, 0, 5);
		c.outerStrip.render(m.copyTop()
			.alignFar(ws == null ? dy : windStart)
			.alignTop(zp - (connectCount + 1) * ys));
		c.outerStrip.clearControlPoints();

		// Draw ends
		if (we != null) {
			// The first end-winder block is stretched back over the short flight, or over the
			// leftover depth, so no gap opens before it.
			final double we_ex = (hasBothWinds() && getInnerLength() < treadWidth
					? getInnerLength()
					: freeDepth);
			c.outerStrip.setControlPoint(0, -ys, we_ex, 0);
			c.outerStrip.setControlPoint(0, -ys, we_ex, 1);
			c.outerStrip.setControlPoint(0, 0, we_ex, 2);
			c.outerStrip.setControlPoint(0, 0, we_ex, 3);
			c.outerStrip.setFaceFlags(stepCount != 0 || wss <= 0, true, true, true, true, true);
			c.outerStrip.setHeight(ys);
			c.outerStrip.setDepth(windEnd);
			c.outerStrip.render(m.copyTop().alignTop(zp).alignNear(0));
			c.outerStrip.setEdge(false, 5);
			c.outerStrip.setEdge(true, 0);
			c.outerStrip.clearControlPoints();
			zp += ys;

			// End-winder wedges are drawn from the last arc point backward, each one riser higher.
			for (int i = we.size() - 2; i >= 0; i -= 2) {
				drawRailEnd(c.outerStrip, windEndLeft ? 0 : getWidth(), windEnd, we.get(i), we.get(i + 1),
						windEndLeft);
				c.outerStrip.render(m.copyTop().alignTop(zp).alignNear(0));
				c.outerStrip.clearControlPoints();
				zp += ys;
			}
		}

		// Settings
		final double startWinderDepth = (wss) * ys;
		final double endWinderDepth = (wse) * ys;
		// Rail rise across a winder edge, scaled by the share of the winder path that runs across
		// the width.
		final double hypo = getWidth() * startWinderDepth / (getWidth() + windStart);
		final double hypo2 = getWidth() * endWinderDepth / (getWidth() + windEnd);
		final double pos = (single ? 0 : offset - startWinderDepth - endWinderDepth);
		final double railY = railingHeight - 2 + ((railBase != 0) ? 0 : ys);

		// Draw rails
		c.outerStrip.reset();
		// Winder edge rail at the far end, drawn on the side opposite the turn and only when that
		// side has a rail.
		if (((railLeft && !windStartLeft) || (railRight && windStartLeft)) && this.windStart != 0) {
			drawWindEdge(c, m, !windStartLeft, true, hypo, railY, 0, false, true);
			drawRailing(c, m, !windStartLeft, startWinderDepth - hypo, hypo + railY, 0, windStart,
				railY, false, false, 0, 0);
		}
		// Left side
		if (railLeft) {
			final double start = (!windStartLeft && single ? 0 : this.windStart);
			final double length = offsetY - start - (!windEndLeft && single ? 0 : this.windEnd);
			final double last = (landing ? 0 : offset - startWinderDepth - endWinderDepth);
			// Flat part
			drawRailing(c, m, true, last, startWinderDepth + railY, start, length, railY,
				nextStairs == null || (!nextStairs.railLeft && this.windEnd == 0),
				!windEndLeft && this.windEnd != 0, 0, last);
		}
		// Right side
		if (railRight) {
			final double start = (windStartLeft && single ? 0 : this.windStart);
			final double length = offsetY - start - (windEndLeft && single ? 0 : this.windEnd);
			final double last = (landing ? 0 : offset - startWinderDepth - endWinderDepth);
			// Flat part
			drawRailing(c, m, false, last, startWinderDepth + railY, start, length, railY,
				nextStairs == null || (!nextStairs.railRight && this.windEnd == 0),
				windEndLeft && this.windEnd != 0, 0, last);
		}
		// Winder edge rail at the near end; its end post is kept when no next piece continues the
		// rail on that side.
		if (((railLeft && !windEndLeft) || (railRight && windEndLeft)) && this.windEnd != 0) {
			final double endPos = startWinderDepth + pos;
			drawWindEdge(c, m, windEndLeft,
				false,
				hypo2,
				endPos + endWinderDepth - hypo2 + railY, endPos,
				nextStairs == null || (windEndLeft && !nextStairs.railRight) || (!windEndLeft && !nextStairs.railLeft),
				false);
			drawRailing(c, m, !windEndLeft, endWinderDepth - hypo2, endPos + railY, getOffsetY() - windEnd, windEnd,
				railY, false, true, 0, 0);
		}
	}

	@Override
	protected void layoutContent(Painter p) {
		addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, true);
		addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, false);

		commitShapes();
		final DoubleList e = buildOutline(getOffsetY(), false);
		for (int i = 0; i < e.size(); i += 4)
			setOutline(setPoint(labelPoint, e.get(i), 0, 0, e.get(i + 1), 0, 0),
					setPoint(endPoint, e.get(i + 2), 0, 0, e.get(i + 3), 0, 0));

		// Connect rails
		if (railLeft) {
			if (windStart > 0) {
				if (windStartLeft) {
					addPoint(setPoint(labelPoint, 0, 0, 0, -windStart + 4, 0, 1));
					addPendingPoint(setPoint(labelPoint, 4, 0, 0, -windStart + 4, 0, 1));
				} else {
					addPoint(setPoint(labelPoint, 0, 0, 1, -4, 0, 1));
					addPendingPoint(setPoint(labelPoint, 4, 0, 0, -4, 0, 1));
				}
			} else {
				addPoint(setPoint(labelPoint, 4, 0, 0, 0, 0, 1));
			}
			if (windEnd > 0) {
				if (windEndLeft) {
					addPendingPoint(setPoint(labelPoint, 4, 0, 0, windEnd - 4, 0, 0));
					addPendingPoint(setPoint(labelPoint, 0, 0, 0, windEnd - 4, 0, 0));
				} else {
					addPendingPoint(setPoint(labelPoint, 4, 0, 0, 4, 0, 0));
					addPendingPoint(setPoint(labelPoint, 0, 0, 1, 4, 0, 0));
				}
			} else {
				addPendingPoint(setPoint(labelPoint, 4, 0, 0, 0, 0, 0));
			}
		}
		// Right side
		if (railRight) {
			if (windStart > 0) {
				if (!windStartLeft) {
					addPoint(setPoint(labelPoint, 0, 0, 1, -windStart + 4, 0, 1));
					addPendingPoint(setPoint(labelPoint, -4, 0, 1, -windStart + 4, 0, 1));
				} else {
					addPoint(setPoint(labelPoint, 0, 0, 0, -4, 0, 1));
					addPendingPoint(setPoint(labelPoint, -4, 0, 1, -4, 0, 1));
				}
			} else {
				addPoint(setPoint(labelPoint, -4, 0, 1, 0, 0, 1));
			}
			if (windEnd > 0) {
				if (!windEndLeft) {
					addPendingPoint(setPoint(labelPoint, -4, 0, 1, windEnd - 4, 0, 0));
					addPendingPoint(setPoint(labelPoint, 0, 0, 1, windEnd - 4, 0, 0));
				} else {
					addPendingPoint(setPoint(labelPoint, -4, 0, 1, 4, 0, 0));
					addPendingPoint(setPoint(labelPoint, 0, 0, 0, 4, 0, 0));
				}
			} else {
				addPendingPoint(setPoint(labelPoint, -4, 0, 1, 0, 0, 0));
			}
		}
	}

	/**
	 * Returns plan segments as flat groups of x1, y1, x2, y2, with y running from 0 at the near
	 * end to offsetY at the far end. Only parts below off are kept. Example: offsetY 300, 10
	 * steps, no winders gives tread lines at 30 to 270, nine of them; with off 220 only 30 to 210
	 * are kept, seven of them.
	 */
	private DoubleList buildOutline(double off, final boolean withNeighbours) {
		final DoubleList e = new DoubleList();
		final double width = getWidth();
		final double pos = getOffsetY();
		final int stepCount = getStepCount();
		if (stepCount > 0) {
			final double dy = (offsetY - windStart - windEnd) / stepCount;
			// Last wind
			if (windEnd > 0 && windEnd <= off) {
				e.add(0);
				e.add(windEnd);
				e.add(width);
				e.add(windEnd);
			}
			// First wind
			if (windStart > 0 && off >= pos) {
				e.add(0);
				e.add(pos - windStart);
				e.add(width);
				e.add(pos - windStart);
			}
			if (dy > 0)
				for (double tr = windEnd + dy; tr < offsetY - windStart - 0.001; tr += dy)
					if (tr < off) {
						e.add(0);
						e.add(tr);
						e.add(width);
						e.add(tr);
					}
		}
		if (withNeighbours) {
			// Previous staircase
			if (prevStairs != null && windStart == 0 && prevStairs.windEnd > 0
					&& off >= pos && prevStairs.computeTreadOffset() < prevStairs.getOffsetY()) {
				e.add(0);
				e.add(pos);
				e.add(width);
				e.add(pos);
			}
			// Next staircase
			if (nextStairs != null && windEnd == 0 && off > 0) {
				e.add(0);
				e.add(0);
				e.add(width);
				e.add(0);
			}
		}

		// Start winder: a half-width center line into the turn, then rays from the outer far
		// corner to each arc point, flipped so y counts from the far end.
		if (windStart > 0 && off >= pos) {
			e.add(width / 2);
			e.add(pos - windStart / 2);
			e.add(windStartLeft ? 0 : width);
			e.add(pos - windStart / 2);
			final DoubleList endList = new DoubleList(6);
			collectArcPoints(offsetX, windStart, endList, !windStartLeft, true);
			for (int i = 0; i < endList.size();) {
				final double x = endList.get(i++);
				final double y = endList.get(i++);
				e.add(windStartLeft ? 0 : width);
				e.add(pos - windStart);
				e.add(x);
				e.add(pos - y);
			}
		}
		if (windEnd > 0 && windEnd <= off) {
			e.add(width / 2);
			e.add(windEnd / 2);
			e.add(windEndLeft ? 0 : width);
			e.add(windEnd / 2);
			final DoubleList endList = new DoubleList(6);
			collectArcPoints(offsetX, windEnd, endList, false, false);
			for (int i = 0; i < endList.size();) {
				final double x = endList.get(i++);
				final double y = endList.get(i++);
				e.add(windEndLeft ? 0 : width);
				e.add(windEnd);
				e.add(windEndLeft ? x : width - x);
				e.add(windEnd - y);
			}
		}
		// A center walking line runs from the middle of the start winder to the middle of the end
		// winder, each end clamped to off; nothing is added if both ends are equal.
		final double lineStart = Math.min(off, pos - windStart / 2);
		final double lineEnd = Math.min(off, windEnd / 2);
		if (lineStart != lineEnd) {
			e.add(width / 2);
			e.add(lineStart);
			e.add(width / 2);
			e.add(lineEnd);
		}

		// Arrowhead at the near end of the walking line, drawn only at the top of a chain.
		if (nextStairs == null && off > 0) {
			e.add(width / 2 - 10);
			e.add(15);
			e.add(width / 2);
			e.add(lineEnd);
			e.add(10 + width / 2);
			e.add(15);
			e.add(width / 2);
			e.add(lineEnd);
		}
		return e;
	}

	@Override
	protected void copyFrom(Furniture old) {
		if (old instanceof Staircase) {
			final Staircase s = (Staircase) old;
			fixed = s.fixed;
			treadWidth = s.treadWidth;
			headroom = s.headroom;
			landing = s.landing;
			System.arraycopy(s.sectionColors, 0, sectionColors, 0, sectionColors.length);
			hiddenOnUpperFloor = s.hiddenOnUpperFloor;
			railLeft = s.railLeft;
			railRight = s.railRight;
			railingHeight = s.railingHeight;
			railBase = s.railBase;
		}
	}

	@Override
	public void addProperties(ArrayList list) {
		if (landing == false) {
			list.add(new Widget(PropertyType.LENGTH, RkZFcjZwAyY.pjsdlnPml, treadWidth, R.string.fTreadWidth,
				new Formula.NumericRange(5.0, 5000.0)));
			list.add(new Widget(PropertyType.BOOL, "fixed", fixed, R.string.fFixed, new Formula.Identity()));
		}
		list.add(new Widget(PropertyType.LENGTH, "headroom", headroom, R.string.fHeadroom,
			new Formula.NumericRange(5.0, 1000.0)));
		list.add(new Widget(PropertyType.BOOL, "hideOnUpper", !hiddenOnUpperFloor, R.string.fHiddenOnUpperFloor,
			new Formula.Identity()));
		list.add(new Widget(PropertyType.BOOL, "railLeft", railLeft, R.string.fRailLeft, new Formula.Identity()));
		list.add(new Widget(PropertyType.BOOL, "railRight", railRight, R.string.fRailRight, new Formula.Identity()));
		list.add(new Widget(PropertyType.LENGTH, "railingHeight", railingHeight, R.string.fRailingHeight,
			new Formula.NumericRange(4.0, 4000.0)));
		list.add(new Widget(PropertyType.CHOICE, "railBase", String.valueOf(railBase), R.string.fRailBase,
			new Formula.Choice(R.array.pRailBase, R.array.pRailBaseValues)));
		list.add(new Widget(PropertyType.NUMBER, "transparency", opacity * 100.0F, R.string.transparency,
				Formula.FormattedRange.percent(0.0, 95.0)));
	}

	@Override
	public void applyProperties(List map, Level old, PlanController actions) {
		for (Widget i : (List<Widget>) map) {
			final Object newValue = i.value;
			if ("tread".equals(i.title)) {
				if ((double) newValue != treadWidth)
					reset();
				treadWidth = (double) newValue;
				actions.activity.putFloat("defTreadWidth:", (float) treadWidth);
			} else if (GOCJvb.AGNe.equals(i.title)) {
				fixed = (boolean) newValue;
			} else if ("headroom".equals(i.title)) {
				headroom = (double) newValue;
			} else if ("hideOnUpper".equals(i.title)) {
				hiddenOnUpperFloor = !(boolean) newValue;
				actions.activity.putBoolean("defStairsHiddenOnUpperFloor", hiddenOnUpperFloor);
			} else if ("railLeft".equals(i.title)) {
				if ((boolean) newValue != railLeft)
					reset();
				railLeft = (boolean) newValue;
			} else if ("railRight".equals(i.title)) {
				if ((boolean) newValue != railRight)
					reset();
				railRight = (boolean) newValue;
			} else if ("railingHeight".equals(i.title)) {
				railingHeight = (double) newValue;
			} else if ("railBase".equals(i.title)) {
				railBase = Integer.parseInt((String) newValue);
			} else if ("transparency".equals(i.title)) {
				setOpacity((float) (((double) newValue) / 100));
			}
		}
		double len = snapToTread(offsetY);
		if (!MathUtil.isZero(len - offsetY)) {
			if (isMoveLocked()) {
				fixed = false;
				actions.showMessage(R.string.msgStairsCannotStick, true);
			} else
				setDepth(len);
			reset();
		}
	}

	/**
	 * Depth edits pass through snapToTread, so a fixed staircase only takes whole-tread depths.
	 */
	protected void onDepthChanged(double height) {
		super.onDepthChanged(snapToTread(height));
	}

	public void mirror() {
		// Rails are swapped so each one stays on the same physical side after the mirror.
		super.mirror();
		boolean b = railLeft;
		railLeft = railRight;
		railRight = b;
	}

	@Override
	public int getPointCount() {
		return 3;
	}

	@Override
	public int getPointIndex(int point) {
		// Indices 10 to 13 address sectionColors; lower indices go to the base class.
		return (point < 10 ? super.getPointIndex(point) : sectionColors[point - 10]);
	}

	@Override
	public void setPoint(int point, int value) {
		if (point < 10)
			super.setPoint(point, value);
		else
			sectionColors[point - 10] = value;
	}

	@Override
	public String getPointName(int point) {
		switch (point) {
			case 2:
				return Resources2.strings.getString(R.string.fRailColor);
			case 1:
				return Resources2.strings.getString(R.string.fStairsTreadColor);
			default:
				return Resources2.strings.getString(R.string.fRailMainColor);
		}
	}

	/**
	 * Flight steps plus winder treads, less one when both winders wrap a flight shorter than a
	 * tread, which matches wse in buildGeometry. A landing counts as one riser.
	 */
	public int countRisers() {
		if (landing)
			return 1;
		int e = getStepCount();
		if (windStart > 0)
			e += countSteps(computeStepLength(offsetX, windStart));
		if (windEnd > 0) {
			e += countSteps(computeStepLength(offsetX, windEnd));
			if (hasBothWinds() && getInnerLength() < treadWidth)
				e--;
		}
		return e;
	}

	@Override
	public int getTitleResId() {
		return (landing ? R.string.fixLanding : R.string.fixStaircase);
	}

	@Override
	public Layer createHelper() {
		final LinkResolver ow = new LinkResolver(this);
		// After the base shift, the piece is refreshed before the link constraints are reapplied,
		// so they see the new position.
		return new ShadowLayer(this) {
			@Override
			public Point apply(double deltaX, double deltaY, double deltaZ, double deltaW,
					Level oldState, Project p, BoundingBox b) {
				final Point shift = super.apply(deltaX, deltaY, deltaZ, deltaW, oldState, p, b);
				Staircase.this.refresh();
				ow.applyConstraints(oldState, b, false);
				return shift;
			}
		};
	}

	@Override
	public void apply(Level old, Selectable.ActionType type) {
		// A move breaks a link on each side whose heights no longer meet within 0.001, clearing
		// both ends. A delete detaches the neighbours. Any other action reapplies the constraints.
		if (type == Selectable.ActionType.MOVE) {
			if (prevStairs != null && Math
					.abs(prevStairs.getTop() - getBottom()) > 0.001) {
				prevStairs.tryConnectNext(0, false, null);
				tryConnectPrev(0, false, null);
			}
			if (nextStairs != null && Math.abs(nextStairs.getBottom() - getTop()) > 0.001) {
				nextStairs.tryConnectPrev(0, false, null);
				tryConnectNext(0, false, null);
			}
		} else if (type == Selectable.ActionType.DELETE_FURNITURE) {
			if (prevStairs != null)
				prevStairs.tryConnectNext(0, false, null);
			if (nextStairs != null)
				nextStairs.tryConnectPrev(0, false, null);
			if (isMounted())
				symbols.invalidate();
		} else {
			new LinkResolver(this).applyConstraints(old, null, true);
		}
	}

	/**
	 * For type 0, returns 1 or 2 by the turn side of the winder at the connection, checking this
	 * piece's own winder before the neighbour's and the previous link before the next one. For
	 * other types, returns 2 when there is a previous link and 1 when there is only a next one.
	 * Returns 0 otherwise.
	 */
	protected int getConnectionType(int type) {
		if (type == 0) {
			if (prevStairs != null) {
				if (windStart > 0)
					return (windStartLeft ? 2 : 1);
				else if (prevStairs.windEnd > 0)
					return (!prevStairs.windEndLeft ? 2 : 1);
			}
			if (nextStairs != null) {
				if (windEnd > 0)
					return (windEndLeft ? 2 : 1);
				else if (nextStairs.windStart > 0)
					return (!nextStairs.windStartLeft ? 2 : 1);
			}
		} else {
			if (prevStairs != null)
				return 2;
			else if (nextStairs != null)
				return 1;
		}
		return 0;
	}

}
