/*
 * Creates a new dimension or drags an existing one, snapping it to six reference points. The first
 * constructor leaves the dimension to be built in handleSelection at the press point, while the
 * second takes an existing dimension. Either way, captureCoords records six positions in static
 * arrays. The solver from createDragHandler offers these positions as candidates through a shared
 * DimensionHandleFilter. Each onDrag solves the pointer position, which makes the solver call
 * restoreState with the snapshot and the solved point, and then shows the overlay.
 */
package app.tools;

import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Solver;
import app.diagram.Element;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.ValueFormatter;
import app.drawing.GraphicsSurface;

public final class DimensionTool extends DragAction {
	private Element.ChangeLog helperState = new Element.ChangeLog();
	private final boolean isNew;
	private Solver dragHandler;
	private Dimension dimension;
	/**
	 * Static and shared by every instance; captureCoords overwrites them, so they describe the
	 * dimension captured most recently. Slots 0-1 are the start and end of segment 0, 2-3 the
	 * horizontal and vertical sides, and 4-5 the two ends of markerB.
	 */
	private static final double[] xCoords = new double[6];
	private static final double[] yCoords = new double[6];

	private static Solver createDragHandler(Dimension dimension, RayTracer tracer) {
		// The state is saved once here, so each applyPosition restores from the same snapshot
		// rather than from the previous drag step.
		return new Solver(dimension.saveState(), tracer) {
			final DimensionTool.DimensionHandleFilter filter = new DimensionTool.DimensionHandleFilter();

			@Override
			public int candidateCount() {
				return 6;
			}

			@Override
			public Solver.Acceptor filterFor(int index) {
				// Returns one mutable filter reconfigured for the candidate index, so the result
				// is only valid until the next call.
				return this.filter.select(index);
			}

			@Override
			public double offsetX(int index) {
				return DimensionTool.xCoords[index];
			}

			@Override
			public double offsetY(int index) {
				return DimensionTool.yCoords[index];
			}

			@Override
			protected void applyPosition(Object state, double x, double y) {
				this.applyPoint((Dimension.DimensionState)state, x, y);
			}

			protected void applyPoint(Dimension.DimensionState state, double x, double y) {
				dimension.restoreState(state, x, y);
			}
		};
	}

	public static Dimension createDimension(double x, double y, Project project, Level level, PreferenceStore prefs) {
		// A new dimension runs 200 units horizontally, centred on the point: x = 50 gives -50 to
		// 150 at height y. markerA sits 40 units above the point and markerB on it. The text size
		// comes from the defDimText preference, or 15 if it is unset.
		Dimension dimension = new Dimension(x - 100.0D, y, x + 100.0D, y, project, level, ValueFormatter.instance, Dimension.AttachMode.DIMENSION, prefs.getInt("defDimText", 15));
		dimension.markerA.moveTo(null, x, y - 40.0D);
		dimension.markerB.moveTo(null, x, y);
		level.dimensions.add(dimension);
		// Captured after the markers are placed, so candidates 4 and 5 use markerB's final
		// position.
		captureCoords(dimension);
		return dimension;
	}

	private static void captureCoords(Dimension dimension) {
		xCoords[0] = dimension.getStartX(0);
		yCoords[0] = dimension.getStartY(0);
		xCoords[1] = dimension.getEndX(0);
		yCoords[1] = dimension.getEndY(0);
		xCoords[2] = dimension.horizontalSide.getX();
		yCoords[2] = dimension.horizontalSide.getY();
		xCoords[3] = dimension.verticalSide.getX();
		yCoords[3] = dimension.verticalSide.getY();
		xCoords[4] = dimension.markerB.getX1();
		yCoords[4] = dimension.markerB.getY1();
		xCoords[5] = dimension.markerB.getX2();
		yCoords[5] = dimension.markerB.getY2();
	}

	public DimensionTool(double x, double y) {
		super(x, y);
		this.isNew = true;
	}

	public DimensionTool(Dimension dimension, Point start) {
		super(start.x, start.y, 0.0D, 0.0D);
		this.dimension = dimension;
		captureCoords(dimension);
		this.isNew = false;
	}

	@Override
	public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
		if (this.dimension == null) {
			// Creates the dimension lazily on the first selection, at the tool's start point, then
			// calls resetThreshold.
			this.dimension = createDimension(this.getStartX(), this.getStartY(), project, level, controller.activity);
			this.resetThreshold();
		}

		// With snapping off, the solver gets no tracer.
		this.dragHandler = createDragHandler(this.dimension, project.isSnapEnabled() ? PaintFactory.createRelationPaint(project, level, this.dimension) : null);
		this.helperState.addDimension(this.dimension, this.dimension);
		return false;
	}

	@Override
	public boolean canStart(GraphicsSurface surface, ViewTransform transform, Painter painter) {
		this.dimension.drawHandles(surface);
		return true;
	}

	@Override
	public boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
		if (this.isNew) {
			// Only a dimension created by this tool selects its action here.
			controller.selectAction(Action.forDimension(this.dimension, 0.0D), false);
		}

		this.helperState.applyChanges(project, level);
		canvas.requestRedraw(true);
		return true;
	}

	@Override
	public void onDrag(Project project, Level level, PlanCanvas canvas, double x, double y) {
		Point overlay = this.dragHandler.solveAt(x, y, canvas.viewBounds);
		canvas.setOverlay(overlay);
		canvas.requestRedraw(false);
	}

	@Override
	public boolean isModal() {
		return true;
	}

	private static final class DimensionHandleFilter extends Solver.Acceptor {
		private int mode;

		private DimensionHandleFilter() {
		}

		@Override
		public boolean accepts(int index) {
			// mode is the candidate index set by select. The start and end candidates (0 and 1)
			// accept only index 3, the others (2-5) accept every index except 3, and a mode
			// outside 0-5 throws.
			switch(this.mode) {
			case 2:
			case 3:
			case 4:
			case 5:
				return index != 3;
			case 0:
			case 1:
				return index == 3;
			default:
				throw new IllegalStateException();
			}
		}

		private DimensionTool.DimensionHandleFilter select(int mode) {
			this.mode = mode;
			return this;
		}
	}
}
