/*
 * Holds the interaction state of a plan view and paints each frame from it. That state covers the
 * selected, hovered and highlighted items, a guide overlay, active tools and the view transform
 * held by a swappable AnimatedView. paint runs refreshView, which lets the Painter rebuild the
 * transform and viewBounds. It then draws the view state, overlay guide lines and markers, the
 * selection outlines, the renderers, a grid and the tools, in that order. Selection changes go
 * through selectAt so that the view state's model stays in step. Redraw requests are dropped while
 * the view state is animating. paint and refreshView call host methods, so a host must be attached
 * with attachHost before painting.
 */
package annotation;

import app.math.MathUtil;

import app.tools.ActionItem;
import app.tools.PlanController;

import java.util.List;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Point;
import app.collision.Positioned;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Vector2;
import app.collision.Wall2;
import app.collision.WallDimensionLines;

import app.dimension.Dimension;

import app.drawing.GraphicsSurface;
import app.drawing.GraphicsSurface.DisplayView;
import app.drawing.GraphicsSurface.PathBuilder;

import app.furniture.Furniture;
import app.furniture.PolygonRegion;

import app.label.StyledLabel;

import app.render.Renderer;

import app.view.AnimatedView;
import app.view.ZoomViewState;

import app.action.Action;
import app.action.LabelLayer;
import app.tools.EditorTool;

import app.util.DoubleList;

public final class PlanCanvas
{
	/**
	 * Each constant carries a fill color, a stroke width and a stroke color, in constructor order.
	 */
	public enum PlanColor
	{
		BACKGROUND(0xE8F0F3, 1, 0xFFFFFF), WALLFILL(0x7B7569, 1, 0xDDDDDD), WALLOUTLINE(0x111111, 2, 0x000000),
		FLOORFILL(0x000000, 1, 0xFFFFFF), WINDOWFILL(0xFFFFFF, 1, 0xFFFFFF), DOOROUTLINE(0x000000, 2, 0x000000), SHAPE(0x000000, 1, 0x000000),
		SHAPEFILL(0xFFFFFF, 1, 0xFFFFFF);

		public final int fillColor;
		public final int strokeWidth;
		public final int strokeColor;

		PlanColor(int fillColor, int strokeWidth, int strokeColor)
		{
			this.fillColor = fillColor;
			this.strokeWidth = strokeWidth;
			this.strokeColor = strokeColor;
		}
	}

	/**
	 * Starts true so the first refreshView fits the view to its bounds. refreshView clears it once
	 * a fit is done, and markFitNeeded sets it again.
	 */
	private boolean needsFit = true;
	/**
	 * Only controls antialiasing in paint, together with view.isReady().
	 */
	private boolean zoomEnabled = true;

	/**
	 * Reset at the start of each paint and filled by Painter.updateTransform in refreshView.
	 * drawLayers skips labels outside it.
	 */
	public final BoundingBox viewBounds = new BoundingBox();
	/**
	 * Fallback bounds used when the view state's frame bounds are null or empty. setLayer updates
	 * it from the level's bounding area.
	 */
	private BoundingBox lastBounds;
	/**
	 * Set by zoomToBounds and used by the next fit in refreshView in place of the frame bounds,
	 * then cleared.
	 */
	private BoundingBox pendingBounds;

	public final DisplayView view;
	public final Project model;
	private final boolean compact;

	public PlanController host;
	private final Painter settings;

	/**
	 * Being static, this one buffer is shared by every PlanCanvas instance.
	 */
	private static final DoubleList scratchPath = new DoubleList(20); // reused outline buffer for drawItem
	public Level currentLayer;
	public Level.Outline floorType;
	private Selectable selectedItem;
	/**
	 * Set together with selectedItem in selectAt. paint circles the first two values of its
	 * bounds.
	 */
	private Extent selectedHandle;
	private Selectable hoverItem;
	/**
	 * Set only by focusLongestSegment and cleared on every selection. It is drawn after the hover
	 * outline with its own value.
	 */
	private Selectable highlightItem;
	public boolean showHandles;

	public final LabelLayer labelLayer = new LabelLayer();

	/**
	 * Its children become guide lines across the viewport and its list becomes sector markers.
	 * requestRedraw(true) clears it.
	 */
	private Point overlay;

	public ArrowRenderer[] tools;

	/**
	 * fitView passes this as the animation callback only for animated fits with legacyRefreshWalls
	 * set. It redraws and puts the host into a fresh ActionItem mode.
	 */
	private final Runnable repaintAction = new Runnable()
	{
		public void run()
		{
			requestRedraw(true);
			host.setMode(new ActionItem());
		}
	};

	/**
	 * View transform and animation helper for interaction state.
	 */
	public AnimatedView viewState;
	/**
	 * Fallback used when setViewState receives null.
	 */
	private final AnimatedView defaultViewState;

	public PlanCanvas(DisplayView view, Project model, Painter settings)
	{
		this.view = view;
		this.settings = settings;
		this.model = model;
		this.compact = settings.isCompact();
		defaultViewState = new AnimatedView(this, model, settings);
		setViewState(defaultViewState);
	}

	/**
	 * Draws in two passes: a 3.0 solid stroke in the accent color, then a 1.0 stroke with a 5,5
	 * segment pattern after setAlpha(0). drawSegment uses the same scheme.
	 */
	private static void drawMarker(GraphicsSurface surface, Sector sector, int size)
	{
		surface.setAlpha(AppSettings.accentColor);
		surface.drawSegments(3.0f, true);
		surface.drawShape(sector, size);
		surface.setAlpha(0);
		surface.drawSegments(1.0f, true, 5, 5);
		surface.drawShape(sector, size);
	}

	/**
	 * The item writes its outline into scratchPath for this layer and transform. drawPath then
	 * chooses the drawing by how many values were written.
	 */
	private void drawItem(GraphicsSurface surface, Level layer, Selectable item)
	{
		ViewTransform vt = getTransform();
		scratchPath.clear();
		item.collectPoints(model, layer, vt, scratchPath);
		drawPath(surface, vt, scratchPath);
	}

	/**
	 * Must run after refreshView has filled viewBounds, since labels outside the bounds and empty
	 * labels are skipped.
	 */
	public static void drawLayers(List<StyledLabel> layers, GraphicsSurface surface, Painter settings, Level currentLayer, BoundingBox viewBounds)
	{
		for (StyledLabel diagram : layers) if (!diagram.isEmpty() && diagram.intersects(viewBounds)) diagram.renderLabel(surface, settings, AppSettings.layoutMode, currentLayer);
	}

	private static void drawSegment(GraphicsSurface surface, double x0, double y0, double x1, double y1)
	{
		surface.setAlpha(AppSettings.accentColor);
		surface.drawSegments(3.0f, true);
		surface.fillRect(x0, y0, x1, y1);
		surface.setAlpha(0);
		surface.drawSegments(1.0f, true, 5, 5);
		surface.fillRect(x0, y0, x1, y1);
	}

	public void setTool(ArrowRenderer tool)
	{
		applyTools(new ArrowRenderer[] { tool }, null);
	}

	public void setTools(ArrowRenderer[] tools)
	{
		applyTools(tools, null);
	}

	/**
	 * A null dims argument clears the model's active dimensions, and setTool, setTools and
	 * clearTools always pass null.
	 */
	public void applyTools(ArrowRenderer[] tools, Dimension[] dims)
	{
		this.tools = tools;
		model.setActiveDimensions(dims);
	}
	/**
	 * If the selected item's kind is switched off in AppSettings, or the model is read-only while
	 * something is selected, the host is asked to clear the selection instead of redrawing.
	 */
	public void checkRedraw()
	{
		if ((!AppSettings.furnitureEnabled && selectedItem instanceof Furniture) || (!AppSettings.labelsEnabled && selectedItem instanceof StyledLabel) || (!AppSettings.dimensionsEnabled && selectedItem instanceof Dimension) || (!AppSettings.wallDimensionsEnabled && selectedItem instanceof WallDimensionLines) || (model.isReadOnly() && selectedItem != null)) host.selectAction(null, false);
		else requestRedraw(true);
	}

	public void fitView(boolean immediate, boolean legacyRefreshWalls)
	{
		viewState.animate(immediate, this, legacyRefreshWalls && !immediate ? repaintAction : null);
	}

	public void setOverlay(Point overlay)
	{
		this.overlay = overlay;
	}

	/**
	 * Returns whether the view state reported a change. Hover and highlight are cleared in every
	 * case, but a redraw happens only on a change or when force is set.
	 */
	public boolean selectAt(Selectable selectable, Extent handle, boolean force)
	{
		boolean changed = viewState.setModel(selectable);
		selectedItem = selectable;
		selectedHandle = handle;
		highlightItem = hoverItem = null;
		if (changed || force) requestRedraw(true);
		return changed;
	}

	public boolean selectItem(Selectable s, boolean force)
	{
		return selectAt(s, null, force);
	}

	public void setFocusMode(boolean focus)
	{
		// flip is true when the new setting differs from the old one. PolygonRegion points are
		// reset only when focus is switched on.
		boolean flip = settings.isFocusMode() ^ focus;
		settings.setFocusMode(focus);
		if (flip && focus)
		{
			for (Furniture r : model.getCurrentLevel().attachments.getItems())
			{
				if (r instanceof PolygonRegion) ((PolygonRegion) r).resetPoints();
			}
		}
	}

	/**
	 * Every swap, including back to the default, clears the selection through selectItem.
	 */
	public void setViewState(AnimatedView view)
	{
		viewState = view == null ? defaultViewState : view;
		selectItem(null, false);
	}

	/**
	 * When activeLayerChanged is set, the selection, tools and active dimensions are cleared. A
	 * null level clears floorType but keeps lastBounds.
	 */
	public void setLayer(Level level, boolean activeLayerChanged)
	{
		currentLayer = level;
		if (activeLayerChanged)
		{
			selectItem(null, false);
			tools = null;
			model.setActiveDimensions(null);
		}
		if (level == null)
		{
			floorType = null;
			return;
		}
		BoundingBox levelExtent = level.getBoundingArea();
		if (levelExtent != null) lastBounds = levelExtent;
		floorType = level.computeRanges();
	}

	public void setHighlight(Selectable s)
	{
		if (s == selectedItem) s = null;
		// eq is true when the hover target changes, and only then is a redraw requested. The
		// selected item itself is never hovered.
		boolean eq = hoverItem != s;
		hoverItem = s;
		if (eq) requestRedraw(true);
	}

	public void setZoomLevel(int level)
	{
		// A negative level restores the default view state, and any other level creates a new
		// ZoomViewState. Nothing happens when the level equals the view state's priority.
		if (getZoomLevel() == level) return;
		setViewState(level >= 0 ? new ZoomViewState(null, this, null, model) : null);
	}

	public void refreshView()
	{
		// The flag is true only when wall dimensions are on, a fit is due, the canvas is not
		// compact and no pendingBounds are waiting.
		BoundingBox bounds = viewState.beginFrame(AppSettings.wallDimensionsEnabled && needsFit && !compact && pendingBounds == null);
		if (bounds == null || bounds.isEmpty()) bounds = lastBounds;
		if (needsFit && (bounds != null || pendingBounds != null))
		{
			// pendingBounds take priority over the frame bounds. The fit sets the view state's
			// speed from Painter.fitScale and uses up both needsFit and pendingBounds.
			BoundingBox source = pendingBounds == null ? bounds : pendingBounds;
			viewState.setSpeed(settings.fitScale(this, source));
			needsFit = false;
			pendingBounds = null;
		}
		if (bounds == null)
		{
			// With no bounds at all, the transform is built for the box from (0,0) to (400,400).
			bounds = new BoundingBox();
			bounds.include(0, 0);
			bounds.include(400, 400);
		}

		this.settings.updateTransform(getTransform(), view.getWidth(), view.getHeight(), viewState.getOffsetX(), viewState.getOffsetY() + viewState.easedValue(), host.overrideCursor(bounds), viewState.getSpeed(), this.viewBounds);
		// Copies the resulting scale back into the speed, so the next frame starts from the scale
		// actually applied.
		viewState.setSpeed(getTransform().scale);
	}

	public void centerOn(double x, double y)
	{
		// The transform is refreshed first so the point's screen position is current. The offset
		// then moves by that position's distance from the view center. For example, with an
		// 800-wide view and the point at screen x 500, the x offset drops by 100.
		refreshView();
		Point vecTemp = getTransform().toScreenShared(x, y);
		viewState.setOffset(viewState.getOffsetX() - (vecTemp.x - (view.getWidth() / 2)), viewState.getOffsetY() - (vecTemp.y - (view.getHeight() / 2)));
	}

	public void zoomToBounds(BoundingBox bounds, double sizeRaw)
	{
		markFitNeeded();
		pendingBounds = new BoundingBox(bounds);
		// The margin is the shorter side times sizeRaw: a 10×4 box with sizeRaw 0.5 grows by 2.
		// The refreshView inside centerOn then fits to this box, because needsFit was just set.
		pendingBounds.expand(Math.min(bounds.getWidth(), bounds.getHeight()) * sizeRaw);
		centerOn(bounds.getCenterX(), bounds.getCenterY());
	}

	public void clearHighlight()
	{
		highlightItem = null;
	}

	public void drawPath(GraphicsSurface surface, ViewTransform t, DoubleList edges)
	{
		if (edges.isEmpty()) return;
		// A single pair draws a circle 10 screen pixels across, since its size is divided by the
		// scale (at scale 2 it spans 5 model units). Two pairs draw a rectangle between them. More
		// pairs build a path.
		if (edges.size() <= 2) surface.drawArc(edges.get(0) - 5 / t.scale, edges.get(1) - 5 / t.scale, 10 / t.scale, 10 / t.scale, true);
		else
			if (edges.size() <= 4)
			{
				surface.drawSegments(10.0f, true);
				surface.fillRect(edges.get(0), edges.get(1), edges.get(2), edges.get(3));
			}
			else
			{
				PathBuilder path = surface.getPath();
				boolean first = true;
				boolean ok = true;
				for (int x = 0; x < edges.size();)
				{
					double edgeX = edges.get(x++);
					// Double.MAX_VALUE starts a new contour, -Double.MAX_VALUE marks the current one as open
					if (edgeX == Double.MAX_VALUE)
					{
						// A contour flagged open by the -Double.MAX_VALUE marker is left unclosed,
						// and the flag is reset for the new contour. Any other contour is closed
						// before the moveTo.
						if (!ok) ok = true;
						else path.close();
						edgeX = edges.get(x++);
						double edgeY = edges.get(x++);
						path.moveTo(edgeX, edgeY);
						continue;
					}
					if (edgeX == -Double.MAX_VALUE)
					{
						ok = false;
						continue;
					}
					double edgeY = edges.get(x++);
					if (first)
					{
						path.moveTo(edgeX, edgeY);
						first = false;
						continue;
					}
					path.lineTo(edgeX, edgeY);
				}
				// The last contour is closed unless a marker flagged it as open.
				if (ok) path.close();
				surface.drawSegments(10.0f, true);

				surface.applyPath(path);
			}
	}

	/**
	 * Gaps are measured between consecutive children in iteration order, and the tail gap runs
	 * from the last end offset to the wall length. For example, a 10-long wall with one opening
	 * from 3 to 5 has gaps of 3 and 5, so the midpoint 7.5 is chosen.
	 */
	public void focusLongestSegment(int width)
	{
		// find the longest wall stretch between openings
		Wall2 longest = null;
		selectedItem = null;
		selectedHandle = null;
		double largest = -Double.MAX_VALUE;
		double toDo = 0;
		for (Room r : model.getCurrentLevel().rooms)
		{
			for (Wall2 w : r.edges)
			{
				double last = 0.0;

				for (Connector hole : w.getChildren().items())
				{
					double subLargest = hole.getPosition() - last;
					if (subLargest > largest)
					{
						largest = subLargest;
						toDo = (last + hole.getPosition()) / 2;
						longest = w;
					}
					last = hole.getEndOffset();
				}
				double subLargest = w.getLength() - last;
				if (subLargest > largest)
				{
					largest = subLargest;
					toDo = last + subLargest / 2;
					longest = w;
				}
			}
		}
		if (longest == null) return;

		Vector2 vec = longest.getDirection();
		double jitterX = longest.start.posX + vec.unitX * toDo;
		double jitterY = longest.start.posY + toDo * vec.unitY;
		highlightItem = longest;
		// The speed is set before refreshView, so the centering below uses the new scale.
		viewState.setSpeed(2.0);

		refreshView();
		// The target is raised by half of width screen pixels, converted to model units.
		centerOn(jitterX, jitterY - getTransform().toModel(width) / 2);
	}

	/**
	 * Resolves a picking request using the active view state; null in read-only mode or without a host.
	 */
	public Action createTooltip(int px, int py, Action.ToolEvent hoverTarget, Selectable level)
	{
		return model.isReadOnly() || host == null ? null : viewState.pickAt(px, py, hoverTarget, host, level);
	}

	public BoundingBox getLastBounds()
	{
		return lastBounds;
	}

	public Selectable getSelectedItem()
	{
		return selectedItem;
	}

	public double getHalfCell()
	{
		return AppSettings.width * 0.5;
	}

	public double getHalfCellPixels()
	{
		return getTransform().toModel(AppSettings.width * 0.5);
	}

	public Painter getPainter()
	{
		return settings;
	}

	public ViewTransform getTransform()
	{
		return viewState.getTransform();
	}

	public int getZoomLevel()
	{
		return viewState.getPriority();
	}

	public void paint(GraphicsSurface surface)
	{
		surface.setAntiAlias(zoomEnabled && view.isReady());
		AppSettings.scale = Double.MAX_VALUE;
		Level currentLayer = model.getCurrentLevel();
		// With no current level, the frame is neither cleared nor drawn.
		if (currentLayer == null) return;
		viewBounds.reset();

		refreshView();
		ViewTransform vt = getTransform();
		surface.setRotation(1);

		// The pick radius is surface.getColor() / 10 converted to model units, and touchTolerance
		// is that same length.
		Project.pickRadiusSquared = Math.pow(vt.toModel(surface.getColor() / 10), 2);
		Project.touchTolerance = Math.sqrt(Project.pickRadiusSquared);
		surface.clearCanvas();
		vt.apply(surface);
		viewState.draw(surface);
		surface.setStrokeWidth(1.0f);

		// render overlay
		if (overlay != null && overlay.children != null)
		{
			int width = view.getWidth();
			int height = view.getHeight();
			Point center = vt.toScreenShared(overlay.x, overlay.y);
			double x1 = center.x, y1 = center.y;

			for (Positioned p : overlay.children)
			{
				if (p == null) continue;

				Point vec = vt.toScreenShared(p.getX(), p.getY());

				// offsets of the target from the center:
				double slope = vec.y - y1;
				double slope2 = vec.x - x1;

				// A zero x offset gives a vertical line and a zero y offset a horizontal one. Both
				// are handled here because the slope m below would be infinite or zero.
				if (MathUtil.isZero(slope2))
				{ // vertical
					drawSegment(surface, x1, 0, x1, height);
					continue;
				}
				else
					if (MathUtil.isZero(slope))
					{ // horizontal
						drawSegment(surface, 0, y1, width, y1);
						continue;
					}

				// calculate the line equation: y = mx + c:
				double m = slope / slope2;
				double c = y1 - m * x1;

				// calculate where the line intersects the edges of the viewport
				double[] coords = new double[4];
				int count = 0;

				// y for x=0
				double xResult = c;
				// The line is tested at x=0, x=width, y=0 and y=height, keeping at most two hits
				// and drawing only if exactly two were found. For example, center (100,100) and
				// child (200,150) in a 400×300 view give m=0.5 and c=50, so the segment runs from
				// (0,50) to (400,250).
				if (xResult >= 0 && xResult < height)
				{
					coords[count++] = 0;
					coords[count++] = xResult;
				}

				xResult = m * width + c;
				if (xResult >= 0 && xResult < height)
				{
					coords[count++] = width;
					coords[count++] = xResult;
				}
				if (count < 4)
				{
					xResult = -c / m;
					if (xResult >= 0 && xResult < width)
					{
						coords[count++] = xResult;
						coords[count++] = 0;
					}
				}
				if (count < 4)
				{
					xResult = height / m - c / m;
					if (xResult >= 0 && xResult < width)
					{
						coords[count++] = xResult;
						coords[count++] = height;
					}
				}
				if (count == 4) drawSegment(surface, coords[0], coords[1], coords[2], coords[3]);
			}
		}
		surface.drawSegments(1.0f, true);

		// overlay markers
		surface.clearCanvas();
		vt.apply(surface);
		if (overlay != null && overlay.list != null)
		{
			// Marker size is half of surface.getColor(), converted to model units.
			int size = (int) vt.toModel(surface.getColor() * 0.5);
			for (Sector p : (List<Sector>) overlay.list)
				drawMarker(surface, p, size);
		}
		// The surface is restored only when the host allows it.
		if (host.isAllowed(surface, vt, settings)) surface.restore();

		Selectable selectedLayer = viewState.getModel();
		showHandles = selectedLayer != null && view.isReady();
		if (selectedLayer != null || hoverItem != null || highlightItem != null)
		{

			surface.clearCanvas();
			vt.apply(surface);
			surface.setAlpha(AppSettings.highlightColor);

			surface.setStrokeWidth(0.5f);
			if (selectedLayer != null)
			{
				drawItem(surface, currentLayer, selectedLayer);
			}
			if (selectedHandle != null)
			{
				double[] area = selectedHandle.getBounds();
				// The circle is 20 screen pixels across, centered on the handle's first two bound
				// values.
				surface.drawArc(area[0] - 10 / vt.scale, area[1] - 10 / vt.scale, 20 / vt.scale, 20 / vt.scale, false);
			}
			if (hoverItem != null) drawItem(surface, currentLayer, hoverItem);

			if (highlightItem != null)
			{
				surface.setAlpha(0xFF4CB4DD);
				drawItem(surface, currentLayer, highlightItem);
			}

			surface.setStrokeWidth(1.0f);
			surface.restore();
			// Renderers draw only when the view state says to animate and the host's mode is null
			// or repeatable.
			if (selectedLayer != null && viewState.shouldAnimate(view.isReady()))
			{
				final EditorTool action = host.getMode();
				if (action == null || action.isRepeatable())
				{
					List<Renderer> items = viewState.getItems();
					if (items != null) for (Renderer r : items)
						r.render(surface, this);
				}
			}
		}
		host.onUpdate(false);

		// A positive value turns on a grid. Its step starts at defaultDuration in screen pixels
		// and doubles until the larger view side holds at most that many cells. For example, a
		// 1000-pixel view, a step of 20 and a value of 10 end at a step of 160.
		int alignmentMode = AppSettings.getPriority(settings);
		if (alignmentMode > 0)
		{
			Point diff = vt.toScreenShared(0, 0);
			diff.translate(-settings.getOriginX(), -settings.getOriginY());
			double metrics = vt.scaleLength(AppSettings.defaultDuration);
			double toDo = metrics;
			double width = Math.max(view.getWidth(), view.getHeight());
			if (width > 0 && toDo > 0)
			{
				while (width / toDo > alignmentMode)
					toDo *= 2;

				// The modulo, made non-negative, gives the grid's phase within one cell, so the
				// lines stay fixed to the model origin while panning.
				double w = diff.x % toDo;
				if (w < 0) w += toDo;

				double k = diff.y % toDo;
				if (k < 0) k += toDo;
				// In mode 2 the step is halved until at least four cells fit, keeping the phase
				// inside the smaller cell. The result is saved in model units.
				if (AppSettings.mode == 2)
				{
					while (width / toDo < 4)
					{
						toDo /= 2;
						if (w > toDo) w -= toDo;
						if (k > toDo) k -= toDo;
					}
					AppSettings.customDuration = vt.toModel(toDo);
				}
				surface.setStrokeWidth(0.25f);
				surface.setAlpha(0x444444);
				surface.drawSegments(1.0f, false);
				surface.drawCurve(view.getWidth(), view.getHeight(), w, k, toDo, settings.getOriginX(), settings.getOriginY());
				surface.setStrokeWidth(1.0f);
			}
			// The Painter gets the spacing in model units, or 0 when the grid is off.
			settings.setGridSpacing(vt.toModel(toDo));
		}
		else settings.setGridSpacing(0.0);
		// The measures the tools show for the edited item, drawn in screen space like the grid.
		if (tools != null) for (ArrowRenderer tool : tools) if (tool != null) tool.prepare(surface, settings, vt, this);
		settings.drawOverlay(surface, this);
		settings.finishFrame();
	}

	public void clearTools()
	{
		applyTools(null, null);
	}

	public void requestRedraw(boolean legacyRefreshWalls)
	{
		// A true argument also discards the overlay. While the view state animates, the request is
		// dropped.
		if (legacyRefreshWalls) overlay = null;

		if (viewState.isAnimating()) return;

		view.refresh(legacyRefreshWalls);
	}

	public void requestRedrawNow()
	{
		if (viewState.isAnimating()) return;

		view.redraw();
	}

	public void markFitNeeded()
	{
		needsFit = true;
	}

	/**
	 * Keeps the model point under (originX, originY) at that screen position after scaling, then
	 * shifts it by the delta. With zoom 2 and a zero delta, the point under the cursor stays put.
	 */
	public void zoomAt(float zoom, float originX, float originY, float deltaX, float deltaY)
	{
		ViewTransform vt = getTransform();
		if (vt == null) return;

		Point mid = vt.toWorld(originX, originY);
		viewState.setSpeed(viewState.getSpeed() * zoom);
		refreshView();
		Point last = vt.toScreenPoint(mid);
		viewState.setOffset(viewState.getOffsetX() + deltaX - last.x, viewState.getOffsetY() + deltaY - last.y);
		refreshView();
	}

	public void setZoomEnabled(boolean value)
	{
		zoomEnabled = value;
	}

	public void attachHost(PlanController host)
	{
		this.host = host;
		// A level with no rooms is zoomed to its collected bounds with no margin.
		if (model.getCurrentLevel().rooms.isEmpty()) zoomToBounds(model.getCurrentLevel().collectBounds(true, true, true, AppSettings.layoutMode), 0);
	}

	/**
	 * Reveals an item in the view.
	 */
	public void revealItem(Selectable item, boolean preferFloor)
	{
		view.reveal(item, preferFloor);
	}
}
