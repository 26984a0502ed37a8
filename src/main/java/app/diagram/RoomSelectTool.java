/*
 * Drags one wall of a room, with its wall chain, using a solver that snaps to parallel barriers.
 * The solver stops when the floor area drops below 1 or when a chain wall intersects a wall of the
 * current level. attach splits the wall at both joints, registers the tracker, dimensions and
 * overlay with the change log, captures the room's outline while enabled, and builds the filter
 * and solver. resolvePosition, setState and update all depend on that setup. Each solve starts
 * from the wall's X3/Y3 point, and update then re-applies the captured outline.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.PointUtil;
import app.collision.Project;
import app.collision.Room;
import app.collision.Solver;
import app.collision.Wall2;
import app.dimension.Dimension;
import app.dimension.Track;
import app.layer.Overlappable;
import app.math.MathUtil;
import app.outline.Outline;
import app.outline.WallChainOutline;
import app.tools.PreferenceStore;

/**
 * Tool element that moves a wall of a room.
 */
public final class RoomSelectTool extends Element {

	private final Wall2 room;
	private final Dimension frame;
	private final Track anchor;
	private Solver drawer;
	private ElementBatch overlay;
	private BoundsTracker handle;
	private double[] outline;
	/**
	 * Shared by every instance, and getPoints returns this array itself, so its contents change on
	 * the next call.
	 */
	private static final double[] rotatedPoint = new double[2];


	RoomSelectTool(Wall2 room, Dimension frame, Track anchor) {
		this.room = room;
		this.frame = frame;
		this.anchor = anchor;
	}


	@Override
	public void update(Level level) {
		// re-solve the wall from its start joint when the previous wall is degenerate
		if (room.getPrevWall().isDegenerate()) {
			// The box holds only the origin. The solver's enabled flag is cleared, then the solver
			// moves the wall from its X3/Y3 point to its start joint.
			final BoundingBox drawer = new BoundingBox();
			drawer.include(0, 0);
			this.drawer.enabled = false;
			this.drawer.solve(
				room.getX3(),
				room.getY3(),
				room.start.posX,
				room.start.posY,
				drawer
			);
		}

		// The plan is reset before the captured outline is applied. The wall and both of its
		// neighbours are invalidated together, since they share joints with the moved wall.
		room.getPlan().reset();
		if (outline != null) {
			level.wallLayer.applyMove(room.getPlan(), outline);
		}
		level.wallLayer.invalidateFor(room, room.getPrevWall(), room.getNextWall());
	}


	@Override
	public boolean isHitBy(Overlappable rect, Project project, Level level) {
		return false;
	}


	@Override
	public double[] getPoints() {
		// With a frame and an anchor, returns where the wall's start-to-end segment meets a line
		// through the anchor start running along the frame's first extent; for example, extent
		// (100, 0) with the anchor at (0, 50) gives the wall's crossing with y = 50.
		if ((frame != null) && (anchor != null)) {
			final double extentX = frame.getEndX(0) - frame.getStartX(0);
			final double extentY = frame.getEndY(0) - frame.getStartY(0);
			MathUtil.intersectSegments(
				rotatedPoint,
				room.start.posX, room.start.posY, room.end.posX, room.end.posY,
				anchor.startX, anchor.startY, anchor.startX + extentX, anchor.startY + extentY,
				false,
				0
			);
			return rotatedPoint;
		} else {
			return point(room.getX3(), room.getY3());
		}
	}


	@Override
	public RoomSelectTool attach(
		Project project,
		ChangeLog changeLog,
		PreferenceStore reporter
	) {
		final Level level = project.getCurrentLevel();
		overlay = new ElementBatch(project, room);
		handle = new BoundsTracker(room.getPlan());
		changeLog.addDoors(handle);
		room.start.splitWall(room);
		room.end.splitWall(room);

		// add structure handles
		final Collection handles = new ArrayList<>();
		// The raw collection mixes each chain wall with the items of that wall's children, and all
		// of them are registered as handles of one multi-dimension.
		for (final Wall2 wall : room.getChain()) {
			handles.add(wall);
			handles.addAll(wall.getChildren().items());
		}
		final List<Wall2> chain = Arrays.asList(room.getChain());
		final FloorAreaProvider fragment = new FloorAreaProvider(chain);
		changeLog.addMultiDimension(fragment, handles);
		changeLog.addWallArea(overlay);

		// The outline is captured only while the inherited enabled flag is set; otherwise outline
		// stays null and update skips applying a move.
		if (enabled) {
			outline = PointUtil.toPoint(room.getPlan());
		}
		final RayTracer constraint = createTargetFilter(project, level, room, null);
		drawer = createDrawer(room, constraint, project, chain);
		return this;
	}


	@Override
	public Point resolvePosition(double pointerX, double pointerY, BoundingBox listener) {
		overlay.release();
		handle.resetBounds();
		return drawer.solve(room.getX3(), room.getY3(), pointerX, pointerY, listener);
	}


	/**
	 * phase becomes the solver's iteration limit and blocking becomes its enabled flag; drawer
	 * must already exist, so attach runs first.
	 */
	@Override
	public void setState(int phase, boolean blocking) {
		drawer.maxIterations = phase;
		drawer.enabled = blocking;
	}


	@Override
	public void setHighlighted(boolean enabled) {
		drawer.dirty = enabled;
	}


	public static RayTracer createTargetFilter(
			Project project,
			Level level,
			final Wall2 room,
			Set<Wall2> toDelete
		) {
			// Without snapping there is no filter, and the solver gets null.
			if (!project.isSnapEnabled()) {
				return null;
			}

			final BaseSelector filter = new BaseSelector(project) {
				@Override
				public boolean accepts(Barrier event) {
					// 1. accept parallel orientations only
					final double diffX = event.getX2() - event.getX1();
					final double diffY = event.getY2() - event.getY1();
					if (!MathUtil.isParallel(diffX, diffY, room.deltaX, room.deltaY)) {
						return false;
					}

					// 2. mode 7 accepts every parallel barrier
					if (state.depth == 7) {
						return true;
					}
					switch (event.getKind()) {
						case 9:
						case 7:
						case 6:
							return matches(event, room);

						case 10:
							return true;

						default:
							// reject barriers overlapping the wall
							return !overlapsSegment(event, room);
					}
				}


				@Override
				protected void prepareBarriers(BarrierVisitor visitor) {
					// The depth is set before each group is added: 3 for other layers' items, 1
					// for adjacent handles and layer 7 items, and 0 for the plan's linked shapes.
					state.setDepth(3);
					addOtherLayerItems(visitor, true, null);
					state.setDepth(1);
					addAdjacentHandles(visitor, null);
					addLayerItems(visitor, 7);
					state.setDepth(0);
					addLinkedShapes(visitor, room.getPlan());
				}
			};
			// The dragged wall, walls close to it in any room of this level, handles of the plan's
			// edges, close walls on previous levels and any walls in toDelete are excluded as snap
			// targets.
			filter.exclude(room);

			// exclude adjacent walls
			for (final Room roomShape : level.rooms) {
				for (final Wall2 wall : roomShape.edges) {
					if (room != wall & wall.isCloseTo(room)) {
						filter.exclude(wall);
					}
				}
			}

			// exclude handles of the room's walls
			for (final Wall2 wall : room.getPlan().edges) {
				filter.exclude(wall.handles);
			}

			// exclude close walls of all previous levels
			if (project.hasLowerLevel()) {
				for (final Level target : project.getLevels()) {
					if (!target.isPrevious()) {
						continue;
					}
					for (final Room roomShape : target.rooms) {
						for (final Wall2 wall : roomShape.edges) {
							if (wall.isCloseTo(room)) {
								filter.exclude(wall);
							}
						}
					}
				}
			}

			if (toDelete != null) {
				for (final Wall2 wall : toDelete) {
					filter.exclude(wall);
				}
			}

			return filter;
		}


	private static Solver createDrawer(final Wall2 room, RayTracer guard, final Project project, final List<Wall2> floorWalls) {
		// The payload is null; applyPosition casts it to Void before passing it to dragTo.
		final Solver solver = new Solver(null, guard) {

			private final Room planRoom = room.getPlan();
			private final Outline shape = new WallChainOutline(room.getChain());

			@Override
			protected void applyPosition(Object alerter, double deltaX, double deltaY) {
				room.dragTo((Void) alerter, deltaX, deltaY);
			}

			@Override
			public Outline createStepper() {
				return this.shape;
			}

			@Override
			public boolean isTerminal() {
				// While the dirty flag, which setHighlighted sets, is on, the solver is never told
				// to stop.
				if (this.dirty) {
					return false;
				}
				// room cannot be zero-size
				if ((this.planRoom != null) && (this.planRoom.getFloorArea() < 1)) {
					return true;
				}
				// terminate if a moved wall intersects a wall of the current level
				for (final Wall2 floorWall : floorWalls) {
					// Every chain wall is checked against every wall the current level returns
					// from encodeCoordinates, so the cost grows with both counts.
					for (final Wall2 levelWall : project.getCurrentLevel().encodeCoordinates()) {
						if (levelWall.intersects(floorWall)) {
							return true;
						}
					}
				}
				return false;
			}

		};

		return solver;
	}
}
