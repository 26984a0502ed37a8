/*
 * Creates a new label at the touch point or drags an existing one, snapping by the label's
 * corners, and attaches it to a nearby attachment, a room or the level's label group.
 * handleSelection creates the label if needed and builds a Solver whose candidate offsets come
 * from the label's corners. onDragStart attaches and selects the label once, and for a new label
 * it opens a rename editor instead. onDrag moves the label through the solver. Other tools use
 * selectAt and selectWithin to attach a label after placing it.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Solver;
import app.diagram.PaintFactory;
import app.furniture.Furniture;
import app.label.MeasureLabel;
import app.label.StyledLabel;
import app.math.MathUtil;

import java.util.Collections;
import java.util.Set;

/**
 * Places a new label or drags an existing one, then attaches it to what lies under it.
 */
public final class LabelTool extends DragAction {
    /**
     * Style for a new label, or null when an existing label is dragged.
     */
    private final StyledLabel.Style listener;
    /**
     * True only for the new-label constructor; such labels open a text editor on drag start.
     */
    private final boolean renameMode;
    private Solver feedback;
    private StyledLabel label;
    /**
     * Makes onDragStart attach the label and open the editor at most once per tool.
     */
    private boolean done = false;

    public LabelTool(StyledLabel.Style listener, double xRaw, double yRaw) {
        // A new label's start point and anchor point are the same raw point.
        super(xRaw, yRaw, xRaw, yRaw);
        this.listener = listener;
        renameMode = true;
    }

    public LabelTool(StyledLabel label, Point touch) {
        super(touch, label.getX(), label.getY());
        this.label = label;
        this.listener = null;
        renameMode = false;
    }

    public static void selectAt(StyledLabel label, Level level, double halfCellWorld) {
        selectWithin(label, level, halfCellWorld, Collections.emptySet());
    }

    /** Attaches {@code label} to whatever is near, else to the storey's plain group. */
    public static void selectWithin(StyledLabel label, Level level, double halfCellWorld,
                                    Set directRooms) {
        // Distances are compared squared, so the half cell is squared once here; for example, 8
        // gives 64.
        double radius = halfCellWorld * halfCellWorld;
        // Labels whose style uses handles are attached by handle position, and others by origin
        // point.
        double[] bounds = label.getStyle().usesHandles
                ? label.getHandlePosition() : label.getOriginPoint();
        // Visible attachments come first, and the first one closer than the half cell wins; for
        // example, a distance of 7 gives 49 < 64.
        for (Furniture piece : level.attachments.getItems()) {
            if (piece.isHidden()) continue;
            if (Math.pow(piece.distanceTo(bounds[0], bounds[1], new double[1]), 2) < radius) {
                label.setParent(piece);
                return;
            }
        }
        for (Room room : level.rooms) {
            // Rooms in directRooms are skipped, and the first other room containing the point
            // takes the label.
            if (!directRooms.contains(room) && room.isInsideRoom(bounds[0], bounds[1])) {
                label.setParent(room);
                return;
            }
        }
        // With nothing near, the label joins the level's label group and is unlocked.
        label.setParent(level.labels);
        label.setLabelLocked(false);
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                   PlanCanvas canvas, Action[] carriedReading) {
        // A new label gets placeholder text and the style's defaults, is added to the level, and
        // is placed at the start point.
        if (label == null) {
            label = new StyledLabel(level.labels, true, true, true, controller.activity);
            label.setStyle(listener);
            label.setText("Abc");
            listener.loadDefaults(label, controller.activity);
            level.labels.getItems().add(label);
            label.setPosition(getStartX(), getStartY());
            resetThreshold();
        }
        final double[] corners = label.getCornerPoints();
        final double[] origin = label.getOriginPoint();
        // The origin's offset from the label position, or 0 without an origin, so that snap
        // candidates are relative to the position the solver sets.
        final double baseX = origin != null ? origin[0] - label.getX() : 0.0, baseY =
                origin != null ? origin[1] - label.getY() : 0.0;
        // Snapping paint is created only when the project has snapping enabled.
        feedback = new Solver(null,
                project.isSnapEnabled() ? PaintFactory.createLabelPaint(level, label) : null) {
            // Without corners there is only one candidate. Otherwise mode 0 is the base, and modes
            // 1 to 4 add the two corner points or their negatives. For example, corners {3,4,10,2}
            // with baseX 1 give 4 for mode 1 and -9 for mode 4.
            @Override public int candidateCount() { return corners == null ? 1 : 5; }

            @Override
            public double offsetX(int mode) {
                if (corners == null) return 0.0;
                switch (mode) {
                    case 1: return corners[0] + baseX;
                    case 2: return corners[2] + baseX;
                    case 3: return -corners[0] + baseX;
                    case 4: return -corners[2] + baseX;
                    default: return baseX;
                }
            }

            @Override
            public double offsetY(int mode) {
                if (corners == null) return 0.0;
                switch (mode) {
                    case 1: return corners[1] + baseY;
                    case 2: return corners[3] + baseY;
                    case 3: return -corners[1] + baseY;
                    case 4: return -corners[3] + baseY;
                    default: return baseY;
                }
            }

            @Override
            protected void applyPosition(Object owner, double x, double y) {
                // The owner is ignored; only x and y reach the label.
                moveTo((Void) owner, x, y);
            }

            protected void moveTo(Void owner, double x, double y) {
                label.setPosition(x, y);
            }
        };
        return false;
    }

    @Override
    public boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
        if (done) return true;
        done = true;
        selectAt(label, level, canvas.getHalfCellPixels());
        if (renameMode) {
            // The placeholder text is cleared before the rename editor opens.
            label.setText("");
            // Cancelling removes the label by clearing its parent and deselecting. Confirming
            // blank text removes it too, and any other text selects it.
            new TextEditAction(label, "renameLabel", 0, 2130903090, false,
                    new TextEditAction.TextCallback() {
                        @Override
                        public void onCancel(PlanController controller) {
                            label.setParent(null);
                            controller.selectAction(null, false);
                            canvas.requestRedraw(true);
                        }
                        @Override
                        public void onConfirm(String text, PlanController controller) {
                            if (MathUtil.isBlank(text)) {
                                label.setParent(null);
                                canvas.requestRedraw(true);
                            } else {
                                controller.selectAction(Action.forLabel(label, level), false);
                            }
                        }
                    }, MeasureLabel.VALUES).handleSelection(controller, project, level, canvas, null);
            return false;
        }
        // Selects the label only if it is not already the canvas selection.
        if (label != canvas.getSelectedItem())
            controller.selectAction(Action.forLabel(label, level), false);
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public void onDrag(Project project, Level level, PlanCanvas canvas, double xRaw, double yRaw) {
        // The solver snaps the raw point and sets the label position, and its result becomes the
        // canvas overlay.
        canvas.setOverlay(feedback.solveAt(xRaw, yRaw, canvas.viewBounds));
        canvas.requestRedraw(false);
    }

    @Override public boolean isModal() { return true; }
}
