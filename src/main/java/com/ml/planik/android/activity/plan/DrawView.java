/*
 * An Android view that draws a floor plan and turns touch, stylus, hover, mouse-wheel and
 * zoom-button input into calls on a PlanController. loadPlan must run first: it creates the
 * PlanCanvas that painting, input and applySettings depend on, and touches are ignored until then.
 * Touch handling remembers the tool it started on a press in pressTool, and isDrawing/isIdle
 * compare the controller's mode against it to tell the view's own pan or handle drag from a tool
 * the user chose elsewhere. canvasMode and drawingCache together decide whether onDraw repaints
 * the whole plan or copies a captured bitmap, and scaleOffsetX/Y carry pinch corrections into drag
 * and release coordinates.
 */
package com.ml.planik.android.activity.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import android.app.Activity;
import android.graphics.BitmapFactory;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Selectable;
import app.drawing.GraphicsSurface.DisplayView;
import app.furniture.SymbolGroup;
import app.helpers.Sized;
import app.tools.DefaultColorTool;
import app.tools.EditorTool;
import app.tools.Measure;
import app.tools.PanTool;
import app.tools.PlanController;
import colors.ColorDialogs;
import com.ml.planik.view.colorpicker.ColorPickerPopup;
import com.ml.planik.view.colorpicker.HsvPicker;

import java.util.List;

import pl.planmieszkania.android.R;

/**
 * UI to draw plan
 * (the on-screen view of the editor). It paints the project through its PlanCanvas and hands
 * touches to the PlanController: a press on the selection's handles starts the tool that drags
 * them, any other press pans the view, a tap selects, a pinch zooms.
 */
public final class DrawView extends View implements DialogInterface.OnClickListener,
		ZoomButtonsController.OnZoomListener, DisplayView {

	/**
	 * Fed touch events only while zoomButtons is null, so pinching and the zoom buttons never work
	 * at the same time.
	 */
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Set when a pinch begins and cleared on the final up or cancel; while it is set, taps are
	 * ignored and a press never starts a handle tool.
	 */
	private boolean panning = false;
	/**
	 * Built lazily in onDraw with the current theme, and cleared by applySettings so the next
	 * frame picks up a new theme.
	 */
	private Sized drawer;
	private final Paint paint = new Paint();
	private PlanController planListener;
	private PlanCanvas planCanvas;
	/**
	 * Created on the first colour request that displays the picker, then reused for all later
	 * ones.
	 */
	public ColorPickerPopup colorPicker;
	public final Context context;
	public String label = "";
	/**
	 * Grows only in SCRIBBLE mode and is emptied only by clearScribble, so strokes from separate
	 * gestures join into one path.
	 */
	private Path scribblePath = new Path();
	/**
	 * Replaced on every ACTION_DOWN with a pan tool anchored at the press position relative to the
	 * view offset.
	 */
	EditorTool dragPoint;
	/** The tool this view started on the last press: the pan (dragPoint) or a handle's drag tool. */
	private EditorTool pressTool;
	/** How the view is drawn: straight from the plan (QUICK), or from a captured bitmap (CACHE). */
	enum CanvasModeType {
		/**
		 * SCRIBBLE also overlays the hand-drawn path and keeps the first bitmap it captures.
		 */
		QUICK, CACHE, SCRIBBLE
	}
	/**
	 * Pinch start and the mouse wheel switch this to QUICK; onZoom leaves it as CACHE once it
	 * returns.
	 */
	private CanvasModeType canvasMode = CanvasModeType.CACHE;
	/**
	 * A virtual pointer in view pixels, moved by the deltas of the tracked pointer and re-derived
	 * from the view offset during a pinch.
	 */
	private float viewX, viewY;
	/** Offset between the touch point and the scroll position. */
	private float grabOffsetX, grabOffsetY;
	/**
	 * Last position of the tracked pointer, used to compute per-move deltas.
	 */
	private float lastTouchX, lastTouchY;
	/**
	 * World distance added up across pinches and added to drag and release coordinates; cleared
	 * when a handle tool starts and on release.
	 */
	private double scaleOffsetX, scaleOffsetY;
	/**
	 * Id of the pointer whose movement drives the drag; -1 after the gesture ends, which makes
	 * later moves return early.
	 */
	private int pointerId;
	private ZoomButtonsController zoomButtons;
	/**
	 * Non-null exactly while at least one handle is active; releaseHandles uses it both as that
	 * flag and for the hit radius.
	 */
	private Bitmap cursorBitmap;
	/** Vertical offset of the handles. */
	private int captureOffset;
	private Toast toast;
	/** Set of handles to be visible. */
	private boolean handleActive[] = new boolean[2];
	/**
	 * Relative position of the handle (0..1), with 0 on the left, 1 on the
	 * right.
	 */
	private float handlePosition[] = new float[2];
	private String themeName;
	private boolean stylusMode;
	private List<EditorTool> choices;
	private float scribbleWidth;
	/**
	 * onDraw copies this bitmap only while the view is no larger than cachedWidth × cachedHeight,
	 * the size recorded when it was captured.
	 */
	private Bitmap drawingCache;
	private int cachedWidth;
	private int cachedHeight;
	private boolean inputEnabled = true;

	/**
	 * Creates both gesture detectors, adds zoom buttons on devices without multitouch, and draws
	 * in software on API 11 and later.
	 */
	@SuppressLint("NewApi")
	public DrawView(final Context context, final AttributeSet set) {
		super(context, set);
		this.context = context;
		setFocusable(true);

		scribbleWidth = context.getResources().getDimension(R.dimen.scribble);

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					// The previous focus point, kept so zoomAt can pan by how far the fingers
					// moved as well as scale.
					private float focusX, focusY;
					private double planStartX;
					private double planStartY;

					@Override
					public boolean onScale(final ScaleGestureDetector detector) {
						// Scales by this step's factor and moves the old focus to the new one, so
						// the plan follows the fingers.
						planCanvas.zoomAt(detector.getScaleFactor(), focusX, focusY,
								detector.getFocusX(), detector.getFocusY());
						focusX = detector.getFocusX();
						focusY = detector.getFocusY();

						// Keeps the virtual pointer at the same distance from the view offset as
						// at the press, so the grabbed plan point stays under it.
						viewX = (float) planCanvas.viewState.getOffsetX() + grabOffsetX;
						viewY = (float) planCanvas.viewState.getOffsetY() + grabOffsetY;

						onCanvasAction(false);

						return true;
					}

					@Override
					public boolean onScaleBegin(
							final ScaleGestureDetector detector) {
						// The world point under the virtual pointer when the pinch starts,
						// compared with the one at the end.
						Point point = planCanvas.getTransform().toWorld(viewX, viewY);
						planStartX = point.x;
						planStartY = point.y;
						canvasMode = CanvasModeType.QUICK;

						panning = true;

						focusX = detector.getFocusX();
						focusY = detector.getFocusY();
						return super.onScaleBegin(detector);
					}

					@Override
					public void onScaleEnd(final ScaleGestureDetector detector) {
						// Adds how far the world point under the virtual pointer shifted to
						// scaleOffset; for example, start (10, 5) and end (12, 4) add (-2, +1), so
						// a later drag still lands where the finger grabbed.
						Point point = planCanvas.getTransform().toWorld(viewX, viewY);
						scaleOffsetX += planStartX - point.x;
						scaleOffsetY += planStartY - point.y;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(final MotionEvent e) {
						// A long press counts as a tap unless the controller is busy (a drag of the
						// selection that the press started is).
						if (isIdle() && pressTool == dragPoint) {
							onSingleTapUp(e);
						}
					}

					@Override
					public boolean onSingleTapUp(final MotionEvent e) {
						// The gesture detector reports the tap before onTouchEvent clears panning
						// on up, so a tap that ends a pinch is ignored here.
						if (panning || planCanvas == null
								|| planCanvas.viewState.isAnimating()) {
							return false;
						}

						float x = e.getX();
						float y = e.getY();

						if (DrawView.this.acceptsEvent(e)) {
							// The tap is offered to the controller first as a PRESS with no
							// target; only if the controller does not consume it and no user tool
							// runs does it become a selection, closing an open colour picker
							// first.
							final Action clickEvent = planCanvas.createTooltip((int) x,
									(int) y, Action.ToolEvent.PRESS,
									null);
							if (!planListener.applyAction(clickEvent) && isIdle()) {
								if (colorPicker != null
										&& colorPicker.isShowing()) {

									colorPicker.dismiss();
								}
								planListener.selectAction(clickEvent, false);
							}
						}

						return true;
					}
				});
		// Without multitouch there is no pinch, so zoom buttons are used instead.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {

			zoomButtons = new ZoomButtonsController(this);
			zoomButtons.setOnZoomListener(this);
			zoomButtons.getZoomControls();
		}

		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Enables or disables touch input.
	 */
	public void setInputEnabled(boolean inputEnabled) {
		// While false, onTouchEvent rejects every event before any detector sees it.
		this.inputEnabled = inputEnabled;
	}

	/**
	 * Zooms about the view centre with an unmoving focus, so only the scale changes; canvasMode is
	 * QUICK only for the duration of the redraw request.
	 */
	@Override
	public void onZoom(final boolean zoomIn) {
		// The two factors are inverses: zooming in and then out restores the original scale.
		planCanvas.zoomAt(zoomIn ? 1.2f : 1 / 1.2f, getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, getHeight() / 2f);

		canvasMode = CanvasModeType.QUICK;
		planCanvas.requestRedraw(true);
		canvasMode = CanvasModeType.CACHE;
	}

	@Override
	public void onVisibilityChanged(final boolean visible) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (zoomButtons != null) {
			zoomButtons.setVisible(false);
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		planListener.setMode(choices.get(which));
	}

	/**
	 * Loads a plan into DrawView.
	 * 
	 * @param controller
	 *            listener used for callbacks
	 * @param plan
	 *            to be loaded.
	 */
	public void loadPlan(final PlanController controller, Project plan) {
		// Replaces any earlier canvas; the first layer shown is the lower level when the plan has
		// one, otherwise the current level.
		planListener = controller;
		planCanvas = new PlanCanvas(this, plan, new Painter.Settings());

		planCanvas.setLayer(plan.hasLowerLevel() ? plan.getLowerLevel() : plan.getCurrentLevel(), false);

		planCanvas.attachHost(controller);
		refresh(true);

	}

	/** Applies configuration and redraws the canvas */
	public void applySettings(final boolean zoom, final boolean pan,
			final String inputMode, final String theme, final boolean handle,
			final boolean useCache, final boolean highlightSelection) {
		// Requires loadPlan to have run. Both "stylus" and "stylus_nohover" turn on stylus mode,
		// which filters input in acceptsEvent and shrinks the handles.
		this.planCanvas.setZoomEnabled(zoom);
		stylusMode =
				"stylus".equals(inputMode) || "stylus_nohover".equals(inputMode);
		this.themeName = theme;
		this.drawer = null;

		planCanvas.model.invalidateLayout();

		// 20 dp for stylus, 32 dp
		// otherwise; at density 2 that is 64 px and a handle radius of 32.
		int iconSize =
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, stylusMode ? 20 : 32,
						getResources().getDisplayMetrics());

		// A static shared setting, so it affects every user of AppSettings, not just this view.
		AppSettings.width = iconSize;
	}

	/**
	 * Applies canvasMode: SCRIBBLE captures one bitmap and keeps reusing it, QUICK drops the cache
	 * and repaints in full, and CACHE only captures when fast is true and never invalidates. fast
	 * has no effect in the other two modes.
	 */
	private void onCanvasAction(boolean fast) {
		switch (canvasMode) {
		case SCRIBBLE:
			if (drawingCache == null) {
				setDrawingCacheEnabled(true);
				drawingCache = getDrawingCache();
			}
			invalidate();
			break;

		case QUICK:
			drawingCache = null;
			setDrawingCacheEnabled(false);
			invalidate();
			break;

		case CACHE:
			drawingCache = null;
			setDrawingCacheEnabled(fast);
			if (fast) {
				drawingCache = getDrawingCache();
			}
			cachedWidth = getWidth();
			cachedHeight = getHeight();
			break;
		}
	}

	@SuppressLint("NewApi")
	private boolean acceptsEvent(MotionEvent event) {
		if (stylusMode) {
			if (Build.VERSION.SDK_INT >= 14) {
				return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
						|| event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE;
			} else if (event.getMetaState() != 0x200) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (planCanvas != null && !isDrawing()) {
			if (event.getX() < 1 && event.getY() < 1) {
				planCanvas.setHighlight(null);
			} else if (!(planCanvas.getSelectedItem() instanceof SymbolGroup)) {
				final int action = event.getAction() & MotionEvent.ACTION_MASK;

				if (action == MotionEvent.ACTION_HOVER_ENTER
						|| action == MotionEvent.ACTION_HOVER_MOVE) {
					Action evt =
							planCanvas.createTooltip((int) event.getX(),
									(int) event.getY(),
									Action.ToolEvent.MOVE, null);
					planCanvas.setHighlight(evt != null ? evt.target : null);
				}
			}
		}
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_SCROLL:
				float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				planCanvas.zoomAt(1 + (value / 10), event.getX(),
						event.getY(), event.getX(), event.getY());
				canvasMode = CanvasModeType.QUICK;
				onCanvasAction(true);
				return true;
			}
		}
		return super.onGenericMotionEvent(event);
	}

	/**
	 * Hides every active handle whose circle contains the point; for example, width 1000, position
	 * 0.36, height 800, captureOffset 100 and a 64 px bitmap give centre (360, 450) and radius 32,
	 * so a touch at (380, 460) with 20² + 10² = 500 < 1024 hides it.
	 */
	private void releaseHandles(final float x, final float y) {
		if (cursorBitmap != null) { // Handles available

			int mProgressY =
					getHeight() / 2 + captureOffset / 2;

			int capRadius = cursorBitmap.getWidth() / 2;
			int capRadius2 = capRadius * capRadius;

			for (int i = 0; i < handleActive.length; i++) {
				if (handleActive[i]) {
					float dx = x - handlePosition[i] * getWidth();
					float dy = y - mProgressY;
					if (dx * dx + dy * dy < capRadius2) {
						handleActive[i] = false;
					}
				}
			}
		}
	}

	/**
	 * Shows the zoom buttons of a device without multitouch. Where the platform can't show them
	 * (no window for them), pinching takes over.
	 */
	private void showZoomButtons() {
		try {
			zoomButtons.setVisible(true);
		} catch (RuntimeException e) {
			// With the controller gone, onTouchEvent feeds the scale detector from the next event
			// on and stops retrying.
			zoomButtons = null;
		}
	}

	/** Interpret touch events */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Detectors see the event first, then the action switch updates pointer state and tools,
		// and finally the scribble path is extended. Every event that passes these checks is
		// consumed.
		if (!inputEnabled) { // input has been locked
			return false;
		}
		if (planCanvas == null) {
			return false;
		}
		// Exceptions from the scale detector are swallowed, so a bad event only skips pinch
		// handling.
		if (zoomButtons == null) {
			try {
				scaleDetector.onTouchEvent(event);
			} catch (Exception e) {
				// ignored
			}
		} else {
			showZoomButtons();
		}
		gestureDetector.onTouchEvent(event);
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Keep the parent from intercepting the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);

			final float x = event.getX();
			final float y = event.getY();

			// Touching a handle dismisses it.
			releaseHandles(x, y);
			// the view as the next frame will show it, for the hit test and the tools
			planCanvas.refreshView();

			dragPoint =
					new PanTool(
							(int) x - (int) planCanvas.viewState.getOffsetX(),
							(int) y - (int) planCanvas.viewState.getOffsetY());

			// Each gesture restarts the virtual pointer at the touch, dropping drift from the
			// previous one.
			viewX = x;
			lastTouchX = x;
			viewY = y;
			lastTouchY = y;
			grabOffsetX = (float) (x - planCanvas.viewState.getOffsetX());
			grabOffsetY = (float) (y - planCanvas.viewState.getOffsetY());

			// A press picks a tool only when no user tool runs: the first editor tool offered by a
			// hit on the selection, unless panning, or else the pan. Recording it in pressTool
			// lets isDrawing and isIdle treat it as the view's own.
			if (!isDrawing()) {
				boolean forceDrop = true;
				if (acceptsEvent(event) && planCanvas.getSelectedItem() != null) {
					Action hit =
							planCanvas.createTooltip((int) x, (int) y,
									Action.ToolEvent.PRESS,
									planCanvas.getSelectedItem());

					if (hit != null && !panning && hit.editorTools != null
							&& hit.editorTools.length > 0
							&& hit.editorTools[0] != null) {

						planListener.setMode(pressTool = hit.editorTools[0]);
						scaleOffsetY = 0;
						scaleOffsetX = 0;
						forceDrop = false;
					}
				}
				if (forceDrop) {
					planListener.setMode(pressTool = dragPoint);
				}
			}
			// Press and an initial drag go to the same point. The second conversion uses the
			// transform as it stands after onPress. Both are skipped mid-pinch or before a
			// transform exists.
			if (planCanvas.getTransform() != null
					&& !scaleDetector.isInProgress()) {
				Point point =
						planCanvas.getTransform().toWorld(event.getX(),
								event.getY());
				planListener.onPress(point.x, point.y, (int) event.getX(),
						(int) event.getY());
				point =
						planCanvas.getTransform().toWorld(event.getX(),
								event.getY());
				planListener.onDrag(point.x, point.y, (int) event.getX(),
						(int) event.getY());
			}
			pointerId = event.getPointerId(0);
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {
			final float contextMenuX =
					event.getX(event.getActionIndex());
			final float contextMenuY =
					event.getY(event.getActionIndex());

			// A second finger on a handle also dismisses it; it has no other effect here.
			releaseHandles(contextMenuX, contextMenuY);

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// A missing index, such as after pointerId was reset to -1, ends the event before any
			// state changes.
			final int pointerIndex = event.findPointerIndex(pointerId);
			if (pointerIndex < 0) {
				return true;
			}

			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);

			// Moves during a pinch change neither the drag nor the offset, but lastTouch still
			// updates below, so the first move after the pinch does not jump.
			if (!scaleDetector.isInProgress()) {
				final float dx = x - lastTouchX;
				final float dy = y - lastTouchY;
				viewX += dx;
				viewY += dy;

				// One finger drags in world space, corrected by scaleOffset; more fingers pan the
				// view offset directly by the same delta.
				if (event.getPointerCount() == 1) {
					if (planCanvas.getTransform() != null) {
						Point p =
								planCanvas.getTransform().toWorld(
										viewX,
										viewY);
						planListener.onDrag(p.x + scaleOffsetX, p.y
								+ scaleOffsetY, (int) viewX, (int) viewY);
					}
				} else {
					planCanvas.viewState.setOffset(planCanvas.viewState.getOffsetX()
							+ dx, planCanvas.viewState.getOffsetY() + dy);
					onCanvasAction(false);
				}
			}

			lastTouchX = x;
			lastTouchY = y;

			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Release goes to the world point plus the pinch correction, or to (0, 0) plus it when
			// no transform exists. Every per-gesture offset is then reset.
			pointerId = -1;
			Point p;
			if (planCanvas.getTransform() == null) {
				p = new Point(0, 0);
			} else {
				p =
						planCanvas.getTransform().toWorld(event.getX(),
								event.getY());
			}
			planListener.onRelease(p.x + scaleOffsetX, p.y
					+ scaleOffsetY);
			scaleOffsetX = 0;
			scaleOffsetY = 0;
			panning = false;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {

			// The lifted pointer's index comes from the action bits. If it was the tracked one,
			// tracking moves to index 1 when index 0 lifted, otherwise to index 0.
			final int pointerIndex =
					(action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

			final int pointerId = event.getPointerId(pointerIndex);

			if (pointerId == this.pointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = event.getX(newPointerIndex);
				lastTouchY = event.getY(newPointerIndex);
				this.pointerId = event.getPointerId(newPointerIndex);
			}
			// After a pinch, and only if no user tool runs, the mode returns to the pan tool made
			// on the press.
			if (panning
					&& !isDrawing()) {

				planListener.setMode(pressTool = dragPoint);
			}
			break;
		}
		}

		// The path starts at the first point with moveTo; each DOWN and MOVE then adds a segment
		// and refreshes through onCanvasAction.
		if (canvasMode == CanvasModeType.SCRIBBLE && !scaleDetector.isInProgress()) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {

				if (scribblePath.isEmpty()) {
					scribblePath.moveTo(event.getX(), event.getY());
				}
				scribblePath.lineTo(event.getX(), event.getY());
				onCanvasAction(false);
				break;
			}
			}
		}

		return true;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		if (planCanvas == null) {
			return;
		}
		if (drawingCache == null
				|| cachedHeight < getHeight() || cachedWidth < getWidth()
				|| drawingCache.isRecycled()) {

			if (drawer == null) {
				drawer = new Sized(paint, null,
						this.context, themeName);
			}

			drawer.setCanvas(canvas);
			planCanvas.paint(drawer);
		} else {
			canvas.drawBitmap(drawingCache, 0, 0, paint);
		}

		// Draw any hand drawings
		if (canvasMode == CanvasModeType.SCRIBBLE) {
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(scribbleWidth);
			canvas.drawPath(scribblePath, paint);
		}

		// Draw cursors

		if (this.cursorBitmap != null) {

			// The top edge that centres the bitmap on the same point releaseHandles tests against;
			// the bitmap is square, so width and height agree.
			final int mProgressY =
					getHeight() / 2 + captureOffset / 2 - cursorBitmap.getHeight()
							/ 2;

			for (int i = 0; i < handleActive.length; i++) {
				if (this.handleActive[i]) {
					canvas.drawBitmap(cursorBitmap, this.handlePosition[i]
							* getWidth() - this.cursorBitmap.getWidth() / 2, mProgressY, paint);
				}
			}
		}
	}

	/**
	 * Brings the item into sight: centres the view on it, or (preferFloor) opens the level it is
	 * on.
	 */
	@Override
	public void reveal(Selectable item, boolean preferFloor) {
		// With preferFloor, a level opens through setTime and the view does not move; any other
		// item is centred on the bounding box of its points.
		Level level = item instanceof Level.LevelAdapter ? ((Level.LevelAdapter) item).level : null;
		if (preferFloor && level != null) {
			planListener.setTime(level.getId(), true);
			return;
		}
		app.util.DoubleList points = new app.util.DoubleList(8);
		item.collectPoints(planCanvas.model, planCanvas.model.getCurrentLevel(), planCanvas.getTransform(), points);
		// Points arrive as flat x, y pairs; with fewer than two values nothing happens, and an odd
		// trailing value is skipped by the loop bound.
		if (points.size() >= 2) {
			BoundingBox box = new BoundingBox();
			for (int i = 0; i + 1 < points.size(); i += 2) {
				box.include(points.get(i), points.get(i + 1));
			}
			planCanvas.centerOn(box.getCenterX(), box.getCenterY());
			refresh(true);
		}
	}

	@Override
	public PlanCanvas getCanvas() {
		return planCanvas;
	}

	@Override
	public boolean isReady() {
		// Needs a loaded plan and a laid-out, non-empty view.
		return planCanvas != null && getWidth() > 0 && getHeight() > 0;
	}

	@Override
	public void redraw() {
		// Drops the cache so the next frame repaints the plan; invalidate must be called on the UI
		// thread.
		drawingCache = null;
		invalidate();
	}

	@Override
	public void refresh(boolean mode) {
		// Same as redraw, but postInvalidate can be called from any thread.
		drawingCache = null;
		postInvalidate();
	}

	/** True while a tool runs that this view did not start itself on the last press. */
	private boolean isDrawing() {
		// For any controller mode, this is exactly the negation of isIdle.
		return planListener.getMode() != null && planListener.getMode() != pressTool;
	}

	/** No tool of the user runs: taps select. */
	private boolean isIdle() {
		return planListener.getMode() == null || planListener.getMode() == pressTool;
	}

	public void clearScribble() {
		// The next DOWN or MOVE in SCRIBBLE mode starts a fresh path with moveTo.
		scribblePath.reset();
	}

	/**
	 * Colour stops open the colour dialog, which needs the context to be an Activity. Otherwise
	 * display shows the popup and false hides it.
	 */
	@Override
	public void applyColor(boolean display, int[] stops, int value,
			final PlanController controller) {
		if (stops != null) {
			ColorDialogs.show((Activity) context, stops, value, controller);
		} else if (display) {

			if (colorPicker == null) {
				// The listener keeps the controller passed on the first call, and later calls
				// reuse this same popup.
				colorPicker =
						new ColorPickerPopup(this.context,
								DrawView.this, new
								HsvPicker.SelectionListener() {
									@Override
									public void onColorSelected(int color) {
										controller.onColorPicked(new Measure.IntMeasure(color));
									}

									@Override
									public void onDismissed() {
										// Closing the popup cancels the controller only while a
										// DefaultColorTool is active.
										if (controller.getMode() instanceof DefaultColorTool) {
											controller.onCancel();
										}
									}
								});
			}

			colorPicker.show(value, 85, 0);
		} else {
			if (colorPicker != null && colorPicker.isShowing()) {
				colorPicker.dismiss();
			}
		}
	}

	/**
	 * Modes for touch interface
	 * 
	 */
	public enum TouchMode {
		/**
		 * MOVE, ZOOM and SELECT_EDGE show handles, EXIT and NONE hide them, and SELECT_FINGER and
		 * CONTEXT_FINGER leave them as they are.
		 */
		NONE, MOVE, ZOOM, SELECT_FINGER, CONTEXT_FINGER, SELECT_EDGE, EXIT
	}

	/**
	 * Changes touch mode, drawing appropriate cursor
	 */
	public void setMode(final TouchMode mode, int offset) {
		// Requires a loaded plan. MOVE and ZOOM cancel the running tool and clear the selection;
		// ZOOM places two handles at 0.36 and 0.64 of the width, for example 360 and 640 px on a
		// 1000 px view.
		captureOffset = offset;

		switch (mode) {
		case MOVE:
			planListener.onCancel();
			planListener.selectAction(null, false);
			handleActive[0] = true;
			handleActive[1] = false;
			handlePosition[0] = .5f;
			break;

		case ZOOM:
			planListener.onCancel();
			planListener.selectAction(null, false);
			handleActive[0] = true;
			handleActive[1] = true;
			handlePosition[0] = .36f;
			handlePosition[1] = .64f;
			break;

		case SELECT_EDGE:
			planListener.selectAction(null, false);
			handleActive[0] = true;
			handleActive[1] = false;
			handlePosition[0] = .5f;
			break;

		case EXIT:
			planListener.selectAction(null, false);
			// fall through
		case NONE:
			handleActive[0] = handleActive[1] = false;
			break;
		}

		// The handle bitmap is loaded once while any handle is visible and recycled as soon as
		// none is.
		if (handleActive[0] || handleActive[1]) {
			if (cursorBitmap == null) {
				final int drawableId = R.drawable.circle;

				int scribbleHandleWidth =
						(int) getResources().getDimension(
								R.dimen.circle);

				cursorBitmap =
						loadBitmap(getResources(), drawableId,
								scribbleHandleWidth,
								scribbleHandleWidth);
			}
		} else {
			if (cursorBitmap != null) {
				cursorBitmap.recycle();
			}
			cursorBitmap = null;
		}

		planCanvas.requestRedraw(true);
	}

	/** A drawable as a bitmap of the given size. */
	private static Bitmap loadBitmap(android.content.res.Resources resources, int drawableId, int width, int height) {
		// The decoded drawable is scaled with filtering to exactly width × height.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, drawableId), width, height, true);
	}

	/** Gets capture distance scale from preferences. */
	public double getCaptureScale() {
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(this.context);

		// Returns 150 when nothing is stored; the value is kept as a float, so it reads back at
		// float precision.
		return prefs.getFloat("captureScale", 150f);
	}

	/** Stores capture distance scale into preferences. */
	public void setCaptureScale(double captureScale) {
		SharedPreferences.Editor e =
				PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
		e.putFloat("captureScale", (float) captureScale);
		// commit writes synchronously, so a following getCaptureScale sees the new value.
		e.commit();
	}

	/** Displays a message to the user. */
	@Override
	public void showMessage(int messageKey, boolean longDuration,
			String... args) {
		// Cancelling the previous toast keeps messages from queueing up. With args the resource
		// string is formatted with them, otherwise it is shown by id.
		if (toast != null) {
			toast.cancel();
		}

		if (args != null && args.length > 0) {
			toast =
					Toast.makeText(
							context,
							this.context.getResources().getString(
									messageKey, (Object[]) args),
							longDuration ? Toast.LENGTH_LONG
									: Toast.LENGTH_SHORT);
		} else {
			toast =
					Toast.makeText(context, messageKey,
							longDuration ? Toast.LENGTH_LONG
									: Toast.LENGTH_SHORT);
		}

		toast.show();
	}
}
