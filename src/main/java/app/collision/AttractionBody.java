/*
 * Keeps a cached set of walls lying nearly parallel and close to one wall (the body), so that
 * dragging the body drags those walls along with it. refreshAttractions fills the map of walls to
 * Anchor records, moveTo moves the body and re-places each attracted wall from its anchor, and
 * render places the grab marker whose position distanceFrom measures against. buildLayout wraps
 * the current attractions into an AttractionState drag tool, which splits walls from neighbours
 * that are not moving, re-applies room offsets on each update and invalidates the moved walls. The
 * cache is rebuilt only after setActive has been called since the last refresh.
 */
package app.collision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import app.outline.Outline;
import app.outline.WallChainOutline;
import annotation.BoundingBox;
import annotation.MarkerIcons;
import annotation.PlanCanvas;
import app.diagram.AbstractDragTool;
import app.diagram.Element;
import app.diagram.ElementBatch;
import app.diagram.FloorAreaProvider;
import app.diagram.RayTracer;
import app.diagram.RoomSelectTool;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import app.render.MarkerDrawer;
import app.render.Renderer;
import app.tools.PreferenceStore;

public class AttractionBody extends NullRenderer implements Renderer, Selectable.PlanListener {
	/**
	 * Shared by every instance and by both refreshAttractions and moveTo, so a result written here
	 * must be read before the next geometry call.
	 */
	private static final double[] scratch = new double[2];
	private static final Point scratchPoint = new Point(0, 0);
	private final int STATE_OFF = 0;
	private final int STATE_ON = 1;
	private final int STATE_IDLE = 2;
	/**
	 * Written only by render and read by distanceFrom, so before the first render the target is
	 * the origin.
	 */
	double targetX;
	double targetY;
	/**
	 * Unit direction of the body as of the last refresh; moveTo and render keep using it until the
	 * next refresh.
	 */
	private double unitX;
	private double unitY;
	/**
	 * Maps each attracted Wall2 to its Anchor; the key set also feeds the drag tool's filter and
	 * its wall splitting.
	 */
	private final Map attracted = new HashMap();
	private final Wall2 body;
	/**
	 * STATE_OFF means the attractions are cached; STATE_ON and STATE_IDLE, set by setActive, both
	 * force a rebuild on the next query, and STATE_ON also switches off the handles of attracted
	 * walls.
	 */
	private int mode = STATE_IDLE;
	
	AttractionBody (Wall2 body) {
		this.body = body;
	}
	
	// Collects the parallel walls that overlap the body and remembers their offsets
	private void refreshAttractions () {
		if (mode == STATE_OFF) {
			return;
		}
		// Handles switched off during an earlier active refresh are switched off again here before
		// the map is cleared.
		if (mode == STATE_ON) {
			Iterator it = attracted.keySet().iterator();
			while (it.hasNext()) {
				Wall2 keyWall = (Wall2) it.next();
				keyWall.handle.setActive(false);
			}
		}
		attracted.clear();
		// A locked body gets no attractions, and mode is left unchanged, so every later query
		// rebuilds again.
		if (body.isLocked()) {
			return;
		}
		double lengthBody = MathUtil.length(body.deltaX, body.deltaY);
		unitX = body.deltaX / lengthBody;
		unitY = body.deltaY / lengthBody;
		BoundingBox bodyBox = body.toSegment(null);
		Iterator itRoom = body.getPlan().getLayer().rooms.iterator();
		while (itRoom.hasNext()) {
			Room room = (Room) itRoom.next();
			// Rooms are first screened by their outline, with a 0.1 margin, before their edges are
			// tested one by one.
			if (room.getOutlineArea().intersectsWithMargin(bodyBox, 0.1)) {
				Iterator it = room.edges.iterator();
				while (it.hasNext()) {
					Wall2 line = (Wall2) it.next();
					if (line != body && line.toSegment(null).intersectsWithMargin(bodyBox, 0.1)) {
						// The normalised dot product is the cosine between the two walls, so the
						// 0.95 test keeps walls within about 18 degrees of parallel or
						// antiparallel; for example, perpendicular walls give 0 and are skipped.
						double dot = unitX * line.deltaX + unitY * line.deltaY;
						dot /= MathUtil.length(line.deltaX, line.deltaY);
						// The square of the summed thicknesses is the bound isInteracting compares
						// each endpoint's projection result against; thicknesses of 2 and 3 give
						// 25.
						double distance = MathUtil.square(body.getThickness() + line.getThickness());
						if ((dot < -0.95 || dot > 0.95) && isInteracting(line, body, distance)) {
							double middleX = line.start.posX;
							double middleY = line.start.posY;
							// A point one unit from the wall's start along the body's
							// perpendicular, so the call finds where that perpendicular meets the
							// body's line.
							double unitX2 = middleX - unitY;
							double unitY2 = middleY + unitX;
							MathUtil.intersectSegments(AttractionBody.scratch, middleX, middleY, unitX2, unitY2, body.start.posX, body.start.posY, body.end.posX, body.end.posY, false, 0);
							// The offset runs from that foot point to the wall's start; with a
							// horizontal body on y = 0 and a wall starting at (4, 5), the foot is
							// (4, 0) and the offset is (0, 5).
							attracted.put(line, new Anchor(line, line.start.posX - AttractionBody.scratch[0], line.start.posY - AttractionBody.scratch[1]));
							if (mode == STATE_ON) {
								line.handle.setActive(false);
							}
						}
					}
				}
			}
		}
		// Marks the result as cached until setActive is called again.
		mode = STATE_OFF;
	}
	
	/**
	 * Both endpoints of line1 are projected onto line2; the pair interacts only if at least one
	 * endpoint is within minDistance, the projected parameter range overlaps the open interval 0
	 * to 1, and the two lines are not collinear.
	 */
	private static boolean isInteracting (Wall2 line1, Wall2 line2, double minDistance) {
		MathUtil.projectOntoSegment(line1.start.posX, line1.start.posY, line2.start.posX, line2.start.posY, line2.end.posX, line2.end.posY, false, scratchPoint);
		double min = scratchPoint.w;
		double max = scratchPoint.w;
		double distance1 = scratchPoint.z;
		MathUtil.projectOntoSegment(line1.end.posX, line1.end.posY, line2.start.posX, line2.start.posY, line2.end.posX, line2.end.posY, false, scratchPoint);
		if (distance1 > minDistance && scratchPoint.z > minDistance) {
			return false;
		}
		if (scratchPoint.w < min) {
			min = scratchPoint.w;
		} else {
			max = scratchPoint.w;
		}
		if (min >= 1 || max <= 0) {
			return false;
		}
		return !MathUtil.isCollinear(line1.start.posX, line1.start.posY, line1.end.posX, line1.end.posY, line2.start.posX, line2.start.posY);
	}

	@Override
	public void moveTo (Object user, double posX, double posY) {
		moveTo((Void) user, posX, posY);
	}
	
	public void moveTo (Void user, double posX, double posY) {
		body.moveTo(posX, posY);
		Iterator it = attracted.values().iterator();
		while (it.hasNext()) {
			Anchor params = (Anchor) it.next();
			// Each attracted wall slides along the body's perpendicular through its original
			// start: with unit (1, 0), anchor start (4, 5) and offset (0, 5), moving to (3, 2)
			// gives foot (4, 2) and a new wall position of (4, 7), keeping the 5-unit gap.
			MathUtil.intersectSegments(AttractionBody.scratch, params.originX, params.originY, params.originX - unitY, params.originY + unitX, posX, posY, posX + unitX, posY + unitY, false, 0);
			params.body.moveTo(AttractionBody.scratch[0] + params.offsetX, AttractionBody.scratch[1] + params.offsetY);
		}
	}
	private static final class Anchor {
		private final Wall2 body;
		private final double originX;
		private final double originY;
		private final double offsetX;
		private final double offsetY;

		private Anchor (Wall2 body, double offsetX, double offsetY) {
			this.body = body;
			originX = body.start.posX;
			originY = body.start.posY;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}
	
	/**
	 * Returns Double.MAX_VALUE when nothing is attracted, so the marker is never picked in that
	 * case.
	 */
	public double distanceFrom (Point position) {
		refreshAttractions();
		if (attracted.isEmpty()) {
			return Double.MAX_VALUE;
		}
		return MathUtil.length(position.x - targetX, position.y - targetY);
	}
	
	public void setActive (boolean active) {
		mode = active ? STATE_ON : STATE_IDLE;
	}

	@Override
	public void render (GraphicsSurface graphics, PlanCanvas canvas) {
		double centerX = body.start.posX + body.end.posX;
		centerX /= 2.0;
		double centerY = body.start.posY + body.end.posY;
		centerY /= 2.0;
		// The marker sits twice the half-cell pixel size from the wall's midpoint, on the
		// perpendicular (unitY, -unitX); a half cell of 5 puts it 10 away.
		double distance = canvas.getHalfCellPixels();
		distance *= 4.0;
		distance /= 2.0;
		targetX = centerX + unitY * distance;
		targetY = centerY - unitX * distance;
		MarkerDrawer.drawMarker(graphics, canvas.getTransform(), true, targetX, targetY, centerX, centerY, MarkerIcons.getShapeIcon(MathUtil.angleOf(unitX, unitY) % Math.PI, false, 0.0, Math.PI));
	}
	
	/**
	 * Gathers every affected room mapped to PointUtil.toPoint of that room, and every moving wall
	 * plus its previous and next neighbours, into a set so that shared neighbours appear once.
	 */
	public Element buildLayout (Project env) {
		Map plans = new HashMap();
		Set shapes = new HashSet();
		Iterator itAnchor = attracted.keySet().iterator();
		while (itAnchor.hasNext()) {
			Wall2 keyWall = (Wall2) itAnchor.next();
			plans.put(keyWall.getPlan(), PointUtil.toPoint(keyWall.getPlan()));
			shapes.add(keyWall);
			shapes.add(keyWall.getPrevWall());
			shapes.add(keyWall.getNextWall());
		}
		plans.put(body.getPlan(), PointUtil.toPoint(body.getPlan()));
		shapes.add(body);
		shapes.add(body.getPrevWall());
		shapes.add(body.getNextWall());
		List targets = new ArrayList(plans.size());
		Iterator itHandle = plans.keySet().iterator();
		while (itHandle.hasNext()) {
			Room plan = (Room) itHandle.next();
			targets.add(new Element.BoundsTracker(plan));
		}
		return new AttractionState(new ElementBatch(env, attracted.keySet()), targets, plans, shapes);
	}
	
	public boolean hasAttractions () {
		refreshAttractions();
		return !attracted.isEmpty();
	}

	/**
	 * Drag tool built from one snapshot of the attractions; its outline, room offsets and wall set
	 * are fixed at construction.
	 */
	private final class AttractionState extends AbstractDragTool {
		private final Outline stepper;
		private final Map offsets;
		private final Set bodies;
		
		private AttractionState (ElementBatch handle, Collection plans, Map rooms, Set shapes) {
			super(AttractionBody.this, null, handle, plans);
			stepper = new WallChainOutline((Wall2[]) shapes.toArray(new Wall2[shapes.size()]));
			offsets = rooms;
			bodies = shapes;
		}
		
		/**
		 * Splits the wall from each neighbour at an endpoint whose neighbour is not in the given
		 * set, so moving it does not drag that neighbour.
		 */
		private void updateLinkedBodies (Wall2 body, Set shapes) {
			if (!shapes.contains(body.getPrevWall())) {
				body.start.splitWall(body);
			}
			if (!shapes.contains(body.getNextWall())) {
				body.end.splitWall(body);
			}
		}

		@Override
		protected RayTracer createFilter (Project env, Level selection) {
			return RoomSelectTool.createTargetFilter(env, selection, body, attracted.keySet());
		}
		
		@Override
		protected Outline getShape () {
			return stepper;
		}

		/**
		 * Returns true when any affected room's floor area is below 1.0 or any wall in the set
		 * intersects a wall of the current level.
		 */
		@Override
		protected boolean isActive (Project env) {
			Iterator itOffset = offsets.keySet().iterator();
			while (itOffset.hasNext()) {
				Room plan = (Room) itOffset.next();
				if (plan.getFloorArea() < 1.0) {
					return true;
				}
			}
			Iterator itLine = bodies.iterator();
			while (itLine.hasNext()) {
				Wall2 line = (Wall2) itLine.next();
				Iterator itWall = env.getCurrentLevel().encodeCoordinates().iterator();
				while (itWall.hasNext()) {
					Wall2 keyWall = (Wall2) itWall.next();
					if (keyWall.intersects(line)) {
						return true;
					}
				}
			}
			return false;
		}
		
		@Override
		public Element attach (Project env, Element.ChangeLog cl, PreferenceStore ps) {
			super.attach(env, cl, ps);
			// The moving walls are registered with the change log before any splitting changes
			// their connections.
			cl.addMultiDimension(new FloorAreaProvider(bodies), bodies);
			// The key set passed in never holds the body itself, so the body splits from a
			// neighbour unless that neighbour is also attracted.
			updateLinkedBodies(body, attracted.keySet());
			Iterator itLine = attracted.keySet().iterator();
			while (itLine.hasNext()) {
				Wall2 line = (Wall2) itLine.next();
				updateLinkedBodies(line, attracted.keySet());
			}
			return this;
		}
		
		@Override
		public void update (Level selection) {
			double lastX;
			double lastY;
			// When the previous wall has collapsed, the drawer is run once with snapping disabled
			// and a box holding only the origin.
			if (body.getPrevWall().isDegenerate()) {
				BoundingBox fallback = new BoundingBox();
				fallback.include(0.0, 0.0);
				drawer.enabled = false;
				lastX = body.getX3();
				lastY = body.getY3();
				double posX = body.start.posX;
				double posY = body.start.posY;
				drawer.solve(lastX, lastY, posX, posY, fallback);
			}
			for (Iterator itOffset = offsets.keySet().iterator(); itOffset.hasNext();) {
				Room plan = (Room) itOffset.next();
				// Each room is reset before its stored offset is applied again, so offsets do not
				// add up across updates.
				plan.reset();
				double[] offset = (double[]) offsets.get(plan);
				if (offset != null) {
					selection.wallLayer.applyMove(plan, offset);
				}
			}
			Set shapes = new HashSet();
			shapes.add(body);
			shapes.add(body.getPrevWall());
			shapes.add(body.getNextWall());
			Iterator itLine = attracted.values().iterator();
			while (itLine.hasNext()) {
				Anchor params = (Anchor) itLine.next();
				shapes.add(params.body);
				shapes.add(params.body.getPrevWall());
				shapes.add(params.body.getNextWall());
			}
			// Rebuilt each update from the body, every attracted wall and their neighbours.
			selection.wallLayer.invalidateFor((Shape[]) shapes.toArray(new Wall2[shapes.size()]));
		}
		
		@Override
		protected double getAnchorX () {
			return body.getX3();
		}

		@Override
		protected double getAnchorY () {
			return body.getY3();
		}
	}
}
