/*
 * Turns and drags every room of a level together, feeding room corner points to a Solver.
 * Selection caches the level, layout mode, footer flag and snap settings and clears the per-drag
 * objects. onRotateBegin builds one pose handle per room plus one for the whole level, and
 * computeTargetAngle turns them all by the same angle. onAngleChanged captures start positions
 * into a SnapDragState and builds a Solver that moves rooms through moveBy; drawAngleGuide reads
 * that Solver, so it must come after onAngleChanged. The footer flag is cleared while working and
 * restored on the next room hit check.
 */
package app.tools;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Solver;
import app.collision.WallJoint;
import app.diagram.PaintFactory;
import app.math.MathUtil;
import layout.PoseLayout;

public class SnapDragTool extends RotateTool {

    /**
     * Remembers the room positions at the start of a drag and moves all rooms by an offset from there.
     */
    private static class SnapDragState extends NullRenderer implements Selectable.PlanListener {

        private final Level page;
        /**
         * Each room's position at capture time, as x,y pairs in room order.
         */
        private final double[] startPoints;
        /**
         * Every room's corners shifted by the capture offset, as x,y pairs in room then corner
         * order; the Solver reads its candidates from here.
         */
        private final double[] controlPoints;
        private PoseLayout handle;
        private double offsetX;
        private double offsetY;

        /**
         * Array sizes are fixed here from the current room and corner counts; capture refills them
         * but never resizes.
         */
        private SnapDragState(final Level page) {
            this.page = page;
            this.startPoints = new double[page.rooms.size() * 2];
            int points = 0;
            for (final Room item : page.rooms) {
                points += item.corners.size();
            }
            this.controlPoints = new double[points * 2];
        }

        private void capture(final double x, final double y) {
            int startIndex = 0;
            int controlIndex = 0;
            for (final Room item : this.page.rooms) {
                this.startPoints[startIndex++] = item.getX3();
                this.startPoints[startIndex++] = item.getY3();
                for (final WallJoint corner : item.corners) {
                    this.controlPoints[controlIndex++] = corner.posX + x;
                    this.controlPoints[controlIndex++] = corner.posY + y;
                }
            }
            this.handle = new PoseLayout(this.page);
            this.offsetX = x;
            this.offsetY = y;
        }

        @Override
        public void moveTo(final Object state, final double x, final double y) {
            // state must be null, the only value a Void can hold.
            this.moveBy((Void) state, x, y);
        }

        public void moveBy(final Void state, final double x, final double y) {
            // Moves are absolute from the captured start: start (10,5), offset (2,3) and
            // moveBy(1,-1) give a translation of (3,2) and put the room at (13,7).
            final double translateX = x + this.offsetX;
            final double translateY = y + this.offsetY;
            int startIndex = 0;
            for (final Room item : this.page.rooms) {
                item.setPosition(this.startPoints[startIndex++] + translateX, this.startPoints[startIndex++] + translateY);
            }
            // Connectors are reset after every room has moved, so they rebuild from the new
            // positions.
            for (final Connector connector : this.page.edges.items()) {
                connector.reset();
            }
            this.handle.translate(translateX, translateY, this.page);
        }
    }

    private PlanCanvas canvas;
    private PoseLayout baseHandle;
    private PoseLayout[] segmentHandles;
    /**
     * True only when snapping is on, the grid is visible and the view has a floor type; decides
     * whether the Solver gets a paint.
     */
    private boolean snapActive;
    private Solver snapper;
    /**
     * Footer flag as it was at selection, written back by checkRoomHit.
     */
    private boolean savedGuideFlag;
    /**
     * Layout mode captured at selection, used when collecting bounds for the pivot.
     */
    private Project.LayoutMode anchor;
    private Level document;
    private boolean snapEnabled;
    /**
     * Built on the first angle change after a selection and reused, so its arrays follow the room
     * counts at that moment.
     */
    private SnapDragState dragState;

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean handleSelection(final PlanController controller, final Project tool, final Level model, final PlanCanvas view,
            final Action[] action) {
        super.handleSelection(controller, tool, model, view, action);
        this.document = model;
        this.anchor = AppSettings.layoutMode;
        this.savedGuideFlag = AppSettings.showFooter;
        this.snapEnabled = tool.isSnapEnabled();
        this.snapActive = tool.isSnapEnabled() && tool.isGridVisible() && view.floorType != null;
        // Fills the first action slot with an entry whose own selection clears the controller's
        // current action.
        action[0] = new Action(0.0, Action.ActionMode.NOTHING, new NullRenderer(), new EditorTool[] { new ActionItem() {
            @Override
            public boolean handleSelection(final PlanController controller, final Project tool, final Level model, final PlanCanvas view,
                    final Action[] action) {
                controller.selectAction(null, false);
                return true;
            }
        } });
        this.canvas = view;
        // Drops the previous level's drag objects so the next rotate or drag rebuilds them for
        // this model.
        this.dragState = null;
        this.segmentHandles = null;
        this.baseHandle = null;
        this.snapper = null;
        view.requestRedraw(false);
        return false;
    }

    @Override
    public boolean acceptsAction(final EditorTool.PointerAction action) {
        return true;
    }

    @Override
    public boolean checkRoomHit(final PlanController controller, final Project tool, final Level model, final PlanCanvas view, final double x,
            final double y) {
        // Undoes the clearing done by onRotateBegin and onAngleChanged.
        AppSettings.showFooter = this.savedGuideFlag;
        return super.checkRoomHit(controller, tool, model, view, x, y);
    }

    @Override
    public int getPriority() {
        return R.drawable.ic_rotate;
    }

    @Override
    protected void onRotateBegin() {
        AppSettings.showFooter = false;
        // The array is allocated once per selection at the room count then, and refilled on every
        // rotate begin.
        if (this.segmentHandles == null) {
            this.segmentHandles = new PoseLayout[this.document.rooms.size()];
        }
        for (int index = 0; index < this.document.rooms.size(); index++) {
            this.segmentHandles[index] = new PoseLayout(this.document.rooms.get(index), false);
        }
        this.baseHandle = new PoseLayout(this.document);
    }

    @Override
    protected double computeTargetAngle(final double rawAngle, final double anchorX, final double anchorY, final double dragX, final double dragY) {
        final double resolvedAngle;
        // Picks the room snap angle nearest the raw angle: raw 0.82 with candidates 0.79 and 1.05
        // gives differences 0.03 and 0.23, so 0.79 wins.
        if (this.snapEnabled && this.segmentHandles.length != 0) {
            // pick the room snap angle closest to the raw angle
            double bestAngle = rawAngle;
            double bestDistance = Double.MAX_VALUE;
            for (final PoseLayout handle : this.segmentHandles) {
                final double candidate = handle.snapAngle(rawAngle);
                final double distance = MathUtil.angleDifference(rawAngle, candidate);
                // Strict comparison keeps the earlier room on a tie.
                if (distance < bestDistance) {
                    bestAngle = candidate;
                    bestDistance = distance;
                }
            }
            resolvedAngle = bestAngle;
        } else {
            // With no room handles, snapping falls back to plain quantizing, and without snapping
            // the raw angle is used.
            resolvedAngle = this.snapEnabled ? RotateAngleAction.quantizeAngle(rawAngle) : rawAngle;
        }
        // Every room handle and the level handle get the same drag offset and resolved angle, so
        // rooms turn as one group.
        for (final PoseLayout handle : this.segmentHandles) {
            handle.setOffset(dragX, dragY);
            handle.solveRotation(resolvedAngle);
        }
        this.baseHandle.setOffset(dragX, dragY);
        this.baseHandle.transformAll(resolvedAngle, this.document);
        return resolvedAngle;
    }

    @Override
    public int getLayer() {
        return R.string.tool_move_all_rooms;
    }

    @Override
    protected double getStartAngle() {
        return 0.0;
    }

    @Override
    protected void fillPivot(final double[] buffer, final boolean axisAligned) {
        // Axis-aligned pivots sit at the origin; otherwise the pivot is the centre of the level's
        // bounds.
        if (axisAligned) {
            buffer[1] = 0.0;
            buffer[0] = 0.0;
            return;
        }
        final BoundingBox model = this.document.collectBounds(true, true, true, this.anchor);
        buffer[0] = model.getCenterX();
        buffer[1] = model.getCenterY();
    }

    @Override
    protected boolean isAngleSnapEnabled(final Project views) {
        // Returns false for every project; this tool's own snapping happens in computeTargetAngle.
        return false;
    }

    @Override
    protected void drawAngleGuide(final double anchorX, final double anchorY, final double pointerX, final double pointerY) {
        // The pointer offset from the anchor is solved against the visible bounds and the result
        // shown as an overlay.
        this.canvas.setOverlay(this.snapper.solveAt(pointerX - anchorX, pointerY - anchorY, this.canvas.viewBounds));
    }

    @Override
    protected void onAngleChanged(final double snappedX, final double snappedY) {
        AppSettings.showFooter = false;
        // The state is created once and recaptured on each call, so each drag starts from the
        // rooms' current positions.
        if (this.dragState == null) {
            this.dragState = new SnapDragState(this.document);
        }
        this.dragState.capture(snappedX, snappedY);
        if (this.snapper == null) {
            // The Solver is built once per selection and reads dragState lazily, so it always sees
            // the latest capture.
            this.snapper = new Solver(null, this.snapActive ? PaintFactory.createSimplePaint(this.document) : null) {
                @Override
                public int candidateCount() {
                    // Candidates are room corners, one per x,y pair.
                    return SnapDragTool.this.dragState.controlPoints.length / 2;
                }

                @Override
                public double offsetX(final int index) {
                    return SnapDragTool.this.dragState.controlPoints[index * 2];
                }

                @Override
                public double offsetY(final int index) {
                    return SnapDragTool.this.dragState.controlPoints[index * 2 + 1];
                }

                @Override
                protected void applyPosition(final Object state, final double x, final double y) {
                    // Solved positions are applied through moveBy, shifting all rooms by the same
                    // offset.
                    this.moveDragState((Void) state, x, y);
                }

                protected void moveDragState(final Void state, final double x, final double y) {
                    SnapDragTool.this.dragState.moveBy(state, x, y);
                }
            };
        }
    }

    @Override
    public boolean isModal() {
        return false;
    }
}
