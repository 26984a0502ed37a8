package app.view;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;

import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.dimension.Dimension;
import app.dimension.LineElement;
import app.dimension.VertexHandle;
import app.drawing.GraphicsSurface;
import app.export.dxf.OutlinePath;
import app.furniture.Furniture;
import app.furniture.ModelItem;
import app.furniture.PolygonItem;
import app.label.StyledLabel;
import app.math.MathUtil;
import app.render.Renderer;
import app.tools.AngleTool;
import app.tools.DimensionEditTool;
import app.tools.EdgeTool;
import app.tools.EditorTool;
import app.tools.ImageOverlayTool;
import app.tools.ItemPlacementTool;
import app.tools.LabelTool;
import app.tools.NorthArrowRotateTool;
import app.tools.PlanController;
import app.tools.RotateAngleAction;
import app.tools.RotateDragTool;
import app.tools.SelectionTool;
import app.tools.ShapeDrawTool;
import app.tools.ShapeMoveTool;
import app.tools.WallDrawTool;
import app.tools.WallTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A view state of the plan canvas: the zoom (speed) and pan offset of the view, the selected
 * item whose handles are shown, hit tests of those handles, and the drawing of the plan. This
 * class is the default state, which draws the current level: the level below dashed, floors,
 * walls, wall markings, openings, furniture, labels and dimensions. Other states (a zoomed view,
 * the scale calibration) extend it.
 */
public class AnimatedView {
	/** Length of the slide animation of animate, in milliseconds. */
	private static final double ANIMATION_MS = 250.0;

	protected final PlanCanvas canvas;
	protected final Project project;
	protected final Painter painter;
	private final ViewTransform transform = new ViewTransform();

	private double speed = 1.0;
	private double offsetX;
	private double offsetY;
	private Selectable model;

	private long animationStart;
	private double animationDistance;
	private boolean animating;
	private Runnable onAnimationDone;

	public AnimatedView(PlanCanvas canvas, Project project, Painter painter) {
		this.canvas = canvas;
		this.project = project;
		this.painter = painter;
	}

	// ---- view transform

	public ViewTransform getTransform() {
		return transform;
	}

	/** The zoom: output pixels per model unit. */
	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		if (speed > 0 && !Double.isInfinite(speed)) this.speed = speed;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	/** Sets the pan offset of the view, in output pixels. */
	public void setOffset(double x, double y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * The view mode number: -1 for this default state; other states count up from 0.
	 */
	public int getPriority() {
		return -1;
	}

	/**
	 * The area to fit the view to at the start of a frame: the current level with its labels and,
	 * when asked, the wall dimensions around it. Null when there is no level.
	 */
	public BoundingBox beginFrame(boolean withWallDimensions) {
		Level level = project.getCurrentLevel();
		if (level == null) return null;
		BoundingBox bounds = level.collectBounds(withWallDimensions, AppSettings.isVisible(painter, project), true, AppSettings.layoutMode);
		return bounds == null ? null : new BoundingBox(bounds);
	}

	// ---- animation

	/**
	 * Fits the view again: at once, or sliding in over a quarter second. onDone runs when the
	 * view is in place.
	 */
	public void animate(boolean immediate, PlanCanvas canvas, Runnable onDone) {
		canvas.markFitNeeded();
		if (immediate || !AppSettings.animated) {
			animating = false;
			canvas.requestRedraw(false);
			if (onDone != null) onDone.run();
			return;
		}
		animationStart = System.nanoTime();
		animationDistance = canvas.view.getHeight() / 8.0;
		onAnimationDone = onDone;
		animating = true;
		canvas.requestRedraw(false);
	}

	public boolean isAnimating() {
		if (animating && elapsed() >= 1.0) {
			animating = false;
			Runnable done = onAnimationDone;
			onAnimationDone = null;
			if (done != null) done.run();
		}
		return animating;
	}

	private double elapsed() {
		return (System.nanoTime() - animationStart) / 1e6 / ANIMATION_MS;
	}

	/**
	 * The vertical shift of the sliding view, in output pixels: from the start distance to 0 with
	 * an ease-out curve; 0 when the view is not animating.
	 */
	public double easedValue() {
		if (!isAnimating()) return 0.0;
		double t = Math.min(1.0, elapsed());
		double eased = 1.0 - (1.0 - t) * (1.0 - t);
		return animationDistance * (1.0 - eased);
	}

	// ---- selection

	public Selectable getModel() {
		return model;
	}

	/**
	 * @return true when the selected item changed
	 */
	public boolean setModel(Selectable model) {
		boolean changed = this.model != model;
		this.model = model;
		return changed;
	}

	/**
	 * Whether the selection's handles are drawn: in an active view, when nothing animates.
	 */
	public boolean shouldAnimate(boolean active) {
		return active && model != null && !isAnimating();
	}

	/**
	 * The handles of the selected item (markers), or null.
	 */
	public List<Renderer> getItems() {
		Level level = project.getCurrentLevel();
		if (model == null || level == null) return null;
		List drawables = model.getDrawables(project, level, Math.sqrt(Project.pickRadiusSquared));
		if (drawables == null) return null;
		List<Renderer> items = new ArrayList<>();
		for (Object o : drawables) if (o instanceof Renderer) items.add((Renderer) o);
		return items;
	}

	/**
	 * The action under the screen point. With a selected item (a press on the plan): what its
	 * handles or its body start there (editorTools[0] is the tool that drags them), or null. With
	 * no selected item (a tap, or a hover for MOVE): the nearest thing under the point, as the
	 * selection of it with its tools: furniture first (not the level's background image, which
	 * lies under the plan), then labels, dimensions, openings, corners,
	 * walls, pillars and rooms; a PRESS on nothing gives the level. Only kinds the running tool's
	 * filter accepts (canvas.labelLayer) are picked, within Project.pickRadiusSquared (handles:
	 * within their icon).
	 */
	public Action pickAt(int px, int py, Action.ToolEvent event, PlanController host, Selectable level) {
		canvas.labelLayer.setFilter(host == null ? null : host.getFilter());
		Level current = project.getCurrentLevel();
		if (current == null) return null;
		Point p = transform.toWorld(px, py);
		double radius = Math.sqrt(Project.pickRadiusSquared);
		double handleRadius = Math.max(radius, transform.toModel(AppSettings.width / 2.0));
		if (level != null) return pickHandle(level, current, p, event, radius, handleRadius);
		Action.ToolFilterBase filter = host == null ? null : host.getModeCursor();
		double[] kind = new double[1];
		// the handles of a dimension being adjusted: the running tool's filter names them
		if (filter != null && accepts(Action.ActionMode.O)) {
			for (Dimension d : current.dimensions) {
				for (VertexHandle handle : new VertexHandle[] { d.markerA, d.markerB, d.markerC }) {
					if (handle != null && filter.matches(handle) && handle.minDistance(p) <= handleRadius) {
						return new Action(handle.minDistance(p), Action.ActionMode.O, handle);
					}
				}
			}
		}
		// furniture, the topmost first
		if (AppSettings.furnitureEnabled && accepts(Action.ActionMode.FURNITURE)) {
			List<Furniture> items = current.attachments.getItems();
			for (int i = items.size() - 1; i >= 0; i--) {
				Furniture f = items.get(i);
				if (f.isHidden() || f instanceof ModelItem && !((ModelItem) f).isSelectable()) continue;
				double d = f.distanceTo(p.x, p.y, kind);
				if (d > radius) continue;
				if (filter != null && (f = filter.transform(f)) == null) continue;
				return Action.forFurniture(f, d);
			}
		}
		if (AppSettings.labelsEnabled && accepts(Action.ActionMode.LABEL)) {
			for (Room room : current.rooms) {
				for (StyledLabel label : room.labels) {
					if (label.hitTest(p.x, p.y, radius)) return Action.forLabel(label, current);
				}
			}
			for (StyledLabel label : current.labels.getItems()) {
				if (label.hitTest(p.x, p.y, radius)) return Action.forLabel(label, current);
			}
		}
		if (AppSettings.dimensionsEnabled && accepts(Action.ActionMode.DIM)) {
			Dimension best = null;
			double bestDistance = radius;
			for (Dimension d : current.dimensions) {
				double distance = distanceTo(d, p);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = d;
				}
			}
			if (best != null) return Action.forDimension(best, bestDistance);
		}
		if (accepts(Action.ActionMode.DOOR)) {
			for (Connector c : current.edges.items()) {
				Furniture symbol = c.resolveSprite(project, current).sprite;
				if (symbol == null) continue;
				double d = symbol.distanceTo(p.x, p.y, kind);
				if (d <= radius) return Action.forConnector(c, d);
			}
		}
		if (accepts(Action.ActionMode.CORNER)) {
			for (Room room : current.rooms) {
				for (WallJoint corner : room.corners) {
					double d = MathUtil.distance(p.x, p.y, corner.posX, corner.posY);
					if (d <= radius) return Action.forJoint(corner, d);
				}
			}
		}
		if (accepts(Action.ActionMode.EDGE)) {
			Wall2 best = null;
			double bestDistance = Double.MAX_VALUE;
			for (Room room : current.rooms) {
				boolean inside = room.isInsideCorners(p.x, p.y);
				for (Wall2 wall : room.edges) {
					if (wall.isDegenerate()) continue;
					double d = distanceTo(wall, p);
					// the wall band lies outside the room's corners, the pick radius on both sides
					if (d <= radius || !inside && d <= wall.getThickness() + radius) {
						if (d < bestDistance) {
							bestDistance = d;
							best = wall;
						}
					}
				}
			}
			if (best != null) return Action.ofEdge(best, p);
		}
		if (accepts(Action.ActionMode.WALL)) {
			for (Room room : current.rooms) {
				for (Wall pillar : room.pillars) {
					if (pillar.containsPoint(p.x, p.y)) return Action.forWall(pillar);
				}
			}
		}
		if (accepts(Action.ActionMode.ROOM)) {
			for (int i = current.rooms.size() - 1; i >= 0; i--) {
				Room room = current.rooms.get(i);
				if (room.isInsideCorners(p.x, p.y)) return Action.forRoom(room);
			}
		}
		if (event == Action.ToolEvent.PRESS && accepts(Action.ActionMode.LEVEL)) return Action.forLevel(current);
		return null;
	}

	private boolean accepts(Action.ActionMode mode) {
		return canvas.labelLayer.accepts(mode);
	}

	/** Distance from the point to a wall's line between its ends (beyond an end, to that end). */
	private static double distanceTo(Wall2 wall, Point p) {
		return Math.sqrt(MathUtil.squaredDistanceToSegment(p.x, p.y, wall.start.posX, wall.start.posY, wall.end.posX, wall.end.posY));
	}

	/** Distance from the point to a dimension line: its end markers and its sides. */
	private static double distanceTo(Dimension dimension, Point p) {
		double best = Double.MAX_VALUE;
		for (VertexHandle handle : new VertexHandle[] { dimension.markerA, dimension.markerB, dimension.markerC }) {
			if (handle != null) best = Math.min(best, handle.minDistance(p));
		}
		for (LineElement side : new LineElement[] { dimension.horizontalSide, dimension.verticalSide }) {
			if (side != null) best = Math.min(best, side.distanceToLine(p));
		}
		return best;
	}

	/**
	 * The handle of the selected item under the point, or its body: the action holding the tool
	 * that drags it. Null when the point misses the item.
	 */
	protected Action pickHandle(Selectable selected, Level level, Point p, Action.ToolEvent event, double radius, double handleRadius) {
		boolean press = event == Action.ToolEvent.PRESS;
		if (selected instanceof Dimension) {
			if (!accepts(Action.ActionMode.DIM_POINT)) return null;
			return pickDimension((Dimension) selected, p, press, handleRadius);
		}
		if (selected instanceof Room) {
			Room room = (Room) selected;
			// the turning handle below the room (drawn while its rotation is not locked); a corner
			// or wall handle wins only when it lies nearer
			Action turn = null;
			if (!room.isRotateLocked() && accepts(Action.ActionMode.ROOM)) {
				BoundingBox box = room.createEditor(project, level);
				double d = MathUtil.distance(p.x, p.y, box.getCenterX(), box.getCenterY() + box.getHeight() / 2.0 + radius * 4.0);
				if (d <= handleRadius) turn = new Action(d, Action.ActionMode.ROOM, room, press ? new NorthArrowRotateTool(room, p) : null);
			}
			double reach = turn == null ? handleRadius : turn.distance;
			if (accepts(Action.ActionMode.CORNER)) {
				for (WallJoint corner : room.corners) {
					if (corner.isJoinable()) continue;
					double d = MathUtil.distance(p.x, p.y, corner.posX, corner.posY);
					if (d <= reach) return new Action(d, Action.ActionMode.CORNER, corner, press ? new AngleTool(corner, p) : null);
				}
			}
			if (accepts(Action.ActionMode.EDGE)) {
				for (Wall2 wall : room.edges) {
					if (wall.isDegenerate() || wall.isMoveLocked()) continue;
					double d = MathUtil.distance(p.x, p.y, (wall.start.posX + wall.end.posX) / 2, (wall.start.posY + wall.end.posY) / 2);
					if (d <= reach) return new Action(d, Action.ActionMode.EDGE, wall, press ? new SelectionTool(wall, false, p) : null);
				}
			}
			if (turn != null) return turn;
			if (accepts(Action.ActionMode.ROOM) && room.isInsideCorners(p.x, p.y)) {
				return new Action(0, Action.ActionMode.ROOM, room, press ? new WallDrawTool(room, p) : null);
			}
			return null;
		}
		if (selected instanceof Wall2) {
			Wall2 wall = (Wall2) selected;
			for (WallJoint joint : new WallJoint[] { wall.start, wall.end }) {
				if (joint.isJoinable() || !accepts(Action.ActionMode.CORNER)) continue;
				double d = MathUtil.distance(p.x, p.y, joint.posX, joint.posY);
				if (d <= handleRadius) return new Action(d, Action.ActionMode.CORNER, joint, press ? new AngleTool(joint, p) : null);
			}
			if (wall.isMoveLocked() || !accepts(Action.ActionMode.EDGE)) return null;
			double d = distanceTo(wall, p);
			if (d <= Math.max(handleRadius, wall.getThickness() + radius)) return new Action(d, Action.ActionMode.EDGE, wall, press ? new SelectionTool(wall, false, p) : null);
			return null;
		}
		if (selected instanceof WallJoint) {
			WallJoint joint = (WallJoint) selected;
			double d = MathUtil.distance(p.x, p.y, joint.posX, joint.posY);
			if (d > handleRadius || !accepts(Action.ActionMode.CORNER)) return null;
			return new Action(d, Action.ActionMode.CORNER, joint, press ? new AngleTool(joint, p) : null);
		}
		if (selected instanceof Wall) {
			Wall pillar = (Wall) selected;
			if (!accepts(Action.ActionMode.WALL) || pillar.getDrawables(project, level, radius).isEmpty()) return null;
			for (Wall.WallEndpoint end : pillar.endpoints) {
				double d = MathUtil.distance(p.x, p.y, end.getX(), end.getY());
				if (d <= handleRadius) return new Action(d, Action.ActionMode.WALL, pillar, press ? new ShapeMoveTool(pillar, end, p) : null);
			}
			return null;
		}
		if (selected instanceof Furniture) {
			Furniture f = (Furniture) selected;
			if (f instanceof PolygonItem) {
				Action handle = ((PolygonItem) f).findHandleAt(event, p.x, p.y, handleRadius, canvas.labelLayer, transform.scale);
				if (handle != null) return handle;
			}
			if (f.isRotatable() && !f.isRotateLocked() && accepts(Action.ActionMode.FURNITURE_HANDLE)) {
				Point h = f.getRotateHandle(radius);
				double d = MathUtil.distance(p.x, p.y, h.x, h.y);
				if (d <= handleRadius) return new Action(d, Action.ActionMode.FURNITURE_HANDLE, f, press ? new RotateAngleAction(f, p) : null);
			}
			if (f.isResizable() && !f.isSizeLocked() && accepts(Action.ActionMode.FURNITURE_EDGE)) {
				double[] marker = new double[5];
				for (Furniture.PieceView piece : f.pieces) {
					piece.fillMarkerGeometry(marker, radius, true);
					double d = MathUtil.distance(p.x, p.y, marker[0], marker[1]);
					if (d <= handleRadius) return new Action(d, Action.ActionMode.FURNITURE_EDGE, piece, press ? new ImageOverlayTool(piece, p) : null);
				}
			}
			if (f.isMoveLocked() || !accepts(Action.ActionMode.FURNITURE)) return null;
			double d = f.distanceTo(p.x, p.y, new double[1]);
			if (d <= radius) return new Action(d, Action.ActionMode.FURNITURE, f, press ? new ItemPlacementTool(f, p) : null);
			return null;
		}
		if (selected instanceof StyledLabel) {
			StyledLabel label = (StyledLabel) selected;
			if (!accepts(Action.ActionMode.LABEL)) return null;
			// the drawables are empty for a label not (yet) placed in a layer
			if (!label.isRotateLocked() && !label.getDrawables(project, level, radius).isEmpty() && label.hitsRotateHandle(p.x, p.y, handleRadius)) {
				return new Action(0, Action.ActionMode.LABEL, label, press ? new RotateDragTool(label, p) : null);
			}
			if (!label.isMoveLocked() && label.handle.distanceToHandle(p.x, p.y) <= handleRadius) {
				return new Action(0, Action.ActionMode.LABEL, label, press ? new DimensionEditTool(label.handle, p) : null);
			}
			if (!label.isMoveLocked() && label.hitTest(p.x, p.y, radius)) {
				return new Action(0, Action.ActionMode.LABEL, label, press ? new LabelTool(label, p) : null);
			}
			return null;
		}
		if (selected instanceof Connector) {
			Connector opening = (Connector) selected;
			Furniture symbol = opening.resolveSprite(project, level).sprite;
			if (symbol == null || !accepts(Action.ActionMode.DOOR)) return null;
			double d = symbol.distanceTo(p.x, p.y, new double[1]);
			if (d <= radius) return new Action(d, Action.ActionMode.DOOR, opening, press ? new WallTool(opening, p) : null);
			return null;
		}
		return null;
	}

	/**
	 * The handle of a selected dimension under the point: an end of its dimension line (markerA),
	 * dragged by EdgeTool, or one of its end points, dragged by ShapeDrawTool; the nearest wins.
	 */
	protected Action pickDimension(Dimension dimension, Point p, boolean press, double handleRadius) {
		Selectable best = null;
		double bestDistance = handleRadius;
		double d0 = dimension.markerA.minDistance(p);
		if (d0 <= bestDistance) {
			best = dimension.markerA;
			bestDistance = d0;
		}
		for (LineElement side : new LineElement[] { dimension.horizontalSide, dimension.verticalSide }) {
			double d = side.distanceToLine(p);
			if (d < bestDistance) {
				bestDistance = d;
				best = side;
			}
		}
		if (best == null) return null;
		EditorTool tool = null;
		if (press) tool = best instanceof LineElement ? new ShapeDrawTool((LineElement) best, p) : new EdgeTool((VertexHandle) best, p);
		return new Action(0, Action.ActionMode.DIM_POINT, best, tool);
	}

	// ---- drawing

	/**
	 * Draws the plan in model coordinates: the canvas has saved the surface state and applied the
	 * view transform, and this restores the state when done, so later overlays draw in output
	 * coordinates.
	 */
	public void draw(GraphicsSurface g) {
		try {
			drawPlan(g);
		} finally {
			g.restore();
		}
	}

	/** Draws the plan of the current level in model coordinates. */
	protected void drawPlan(GraphicsSurface g) {
		Level level = project.getCurrentLevel();
		if (level == null) return;
		BoundingBox visible = canvas.viewBounds;
		drawLowerLevel(g, level);
		drawFloors(g, level);
		drawWalls(g, level);
		drawOpenings(g, level);
		if (AppSettings.furnitureEnabled) drawFurniture(g, level);
		if (AppSettings.labelsEnabled) drawLabels(g, level, visible);
		if (AppSettings.dimensionsEnabled && painter.showsDimensions()) drawDimensions(g, level, visible);
		g.setStrokeWidth(1.0f);
	}

	private int color(PlanCanvas.PlanColor color, boolean fill) {
		if (painter.isMonochrome()) return color.strokeColor;
		return fill ? painter.fillColor(color.fillColor) : painter.strokeColor(color.fillColor);
	}

	/** The walls of the level below (the canvas's reference level), dashed. */
	protected void drawLowerLevel(GraphicsSurface g, Level level) {
		if (canvas.floorType == null || canvas.currentLayer == null || canvas.currentLayer == level || !painter.drawsLowerLevel()) return;
		OutlinePath lower = canvas.floorType.getClip(g);
		if (lower == null || lower.output == null) return;
		g.setAlpha(painter.strokeColor(0x888888));
		g.drawSegments(1.0f, true, 6.0f, 4.0f);
		g.setPath(lower.output);
		g.drawSegments(1.0f, true);
	}

	protected void drawFloors(GraphicsSurface g, Level level) {
		for (Room room : level.rooms) {
			OutlinePath floor = room.getFloorShape(g);
			if (floor == null || floor.output == null) continue;
			int c = room.floor != 0 ? room.floor : PlanCanvas.PlanColor.SHAPEFILL.fillColor;
			g.setAlpha(painter.fillColor(c));
			g.applyPath(floor.output);
		}
	}

	/** The wall band of the level (room outlines with their openings cut out), with pillars. */
	protected void drawWalls(GraphicsSurface g, Level level) {
		OutlinePath walls = level.computeRanges().getClip(g);
		if (walls == null || walls.output == null) return;
		g.setAlpha(color(PlanCanvas.PlanColor.WALLFILL, true));
		g.applyPath(walls.output);
		g.setAlpha(color(PlanCanvas.PlanColor.WALLOUTLINE, false));
		g.drawSegments(PlanCanvas.PlanColor.WALLOUTLINE.strokeWidth, true);
		g.setPath(walls.output);
		g.drawSegments(1.0f, true);
		// wall markings and highlights
		for (Object o : level.dependents) {
			if (o instanceof app.collision.Painter) ((app.collision.Painter) o).paint(g);
		}
	}

	/** Door and window symbols. */
	protected void drawOpenings(GraphicsSurface g, Level level) {
		for (Connector connector : level.edges.items()) {
			Furniture symbol = connector.resolveSprite(project, level).sprite;
			if (symbol != null && !symbol.isHidden()) symbol.render(g, painter);
		}
	}

	protected void drawFurniture(GraphicsSurface g, Level level) {
		for (Furniture f : level.attachments.getItems()) {
			if (!f.isHidden()) f.render(g, painter);
		}
	}

	protected void drawLabels(GraphicsSurface g, Level level, BoundingBox visible) {
		for (Room room : level.rooms) PlanCanvas.drawLayers(room.labels, g, painter, level, visible);
		PlanCanvas.drawLayers(level.labels.getItems(), g, painter, level, visible);
	}

	protected void drawDimensions(GraphicsSurface g, Level level, BoundingBox visible) {
		g.setAlpha(painter.strokeColor(0));
		for (Dimension d : level.dimensions) d.draw(g, painter, visible);
		if (AppSettings.wallDimensionsEnabled && !painter.isCompact()) {
			List lines = level.ceilingLayer.computeDimensionLines();
			for (Object o : lines == null ? Collections.emptyList() : lines) {
				if (o instanceof Dimension) ((Dimension) o).draw(g, painter, visible);
			}
		}
	}
}
