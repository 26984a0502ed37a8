/*
 * Rescales a model sheet from a known distance. A dimension line is drawn across the sheet, the
 * user drags its ends onto a feature of known size and enters that size. The entered value divided
 * by the line's drawn length becomes scaleFactor, which the line's unit format uses to show scaled
 * values. handleSelection must run first, because it stores the view and level and builds the line
 * and its selection handle. updateSelection removes the line and multiplies the sheet's offsets by
 * the factor.
 */
package app.tools;

import app.action.Action;
import annotation.AppSettings;
import annotation.Painter;
import annotation.PlanCanvas;
import app.collision.Layer2;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Project;
import app.dimension.Dimension;
import app.dimension.LineElement;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.ModelItem;
import app.math.MathUtil;
import app.view.SelectionView;

public final class ScaleTool extends PointerTool {
    private Dimension scaleLine;
    private PlanCanvas view;
    private Level page;
    /**
     * Captured from canTriggerAction at selection; decides whether updateSelection triggers the
     * action.
     */
    private boolean modified;
    private SelectionView handle;
    /**
     * scaleFactor is 1 until a length is entered. baseLength is the drawn length at the last
     * entry, and is used to notice whether the line was moved afterwards.
     */
    private double scaleFactor, baseLength, offsetX, offsetY;
    /**
     * Line element being dragged, or null when no drag is under way; hitOffset and offsetX/Y are
     * set together with it.
     */
    private LineElement hitObject;
    private LineElement.EndpointSolver hitOffset;
    private final ModelItem sheet;

    public ScaleTool(ModelItem sheet) {this.sheet = sheet;}

    private void buildScaleLine() {
        // The line is centred on the sheet and reaches 0.4 times getOffsetX on each side; for
        // example, an offset of 100 with the center x at 50 puts the ends at x 10 and 90.
        double mx = sheet.getCenterX(), my = sheet.getCenterY(), s = sheet.getOffsetX() * 0.4;
        scaleLine = new Dimension(0, mx - s, my, mx + s, my, null, null, new Dimension.UnitFormat() {
            public double axisX() {return 0;}
            public double axisY() {return 0;}
            // Formatting and conversion both multiply by the current scaleFactor, so the label
            // follows a new factor without the line being rebuilt.
            public String format(double value) {return AppSettings.layoutMode.format(scaleFactor * value);}
            public double convert(double value) {return value * scaleFactor;}
        }, Dimension.AttachMode.MARKER, (int) (Math.max(sheet.getOffsetX(), sheet.getOffsetY()) / 30));
        page.dimensions.add(scaleLine);
        view.zoomToBounds(sheet.bounds, 0);
        view.requestRedraw(false);
    }

    @Override public boolean canSnapTo(Project s, Level p, PlanCanvas v, PlanController c, Measure m) {
        // getLength is the drawn length of the line. The factor is the entered length over the
        // drawn length; for example, 5 over 2 gives 2.5.
        baseLength = scaleLine.getLength();
        scaleFactor = m.toDouble() / baseLength;
        v.requestRedraw(false);
        return false;
    }

    @Override public boolean canStretch(Project s, Level p, PlanCanvas v, double x, double y,
                                         int viewX, int viewY) {
        if (hitObject != null) {
            // The grabbed endpoint follows the pointer at the offset recorded on press, so it does
            // not jump to the pointer.
            hitObject.moveEndpoint(hitOffset, x + offsetX, y + offsetY);
            v.requestRedraw(false);
            return false;
        }
        return super.canStretch(s, p, v, x, y, viewX, viewY);
    }

    @Override public boolean isOwnedBy(PlanController controller) {
        // Resets the factor to 1 and clears the selection.
        scaleFactor = 1;
        controller.selectAction(null, true);
        return true;
    }

    @Override public boolean isHitAt(Project settings, Level plan, PlanCanvas view,
                                      double x, double y, int viewX, int viewY) {
        // A press on a line element starts an endpoint drag; the handle side is LEFT for a
        // secondary element and RIGHT otherwise.
        Action selected = view.createTooltip(viewX, viewY, Action.ToolEvent.PRESS, null);
        if (selected != null && selected.target instanceof LineElement) {
            hitObject = (LineElement) selected.target;
            handle.setSide(hitObject.secondary ? SelectionView.Side.LEFT : SelectionView.Side.RIGHT);
            view.fitView(true, false);
            hitOffset = new LineElement.EndpointSolver(hitObject);
            offsetX = hitObject.getX() - x;
            offsetY = hitObject.getY() - y;
            return false;
        } else hitObject = null;
        // Any other press clears both drag fields before the pointer behavior runs.
        hitOffset = null;
        return super.isHitAt(settings, plan, view, x, y, viewX, viewY);
    }

    @Override public boolean checkRoomHit(PlanController controller, Project settings, Level plan,
                                           PlanCanvas view, double x, double y) {
        // Every release restores the view fit and clears the handle side; a release that ends a
        // drag is consumed.
        view.fitView(false, false);
        handle.clearSide();
        if (hitObject != null) {
            hitObject = null;
            return false;
        } else return super.checkRoomHit(controller, settings, plan, view, x, y);
    }

    @Override public EditorTool.FinishState finishStep(Project settings, Level plan,
                                         PlanCanvas view, PlanController controller, Action s) {
        return EditorTool.FinishState.NOTFINISHED_HANDLED;
    }

    @Override public boolean acceptsAction(PointerAction s) {return true;}
    @Override public boolean acceptsButton(int button) {return true;}
    @Override public boolean usesGrid() {return true;}
    @Override public Action.ActionMode[] getFilter() {return new Action.ActionMode[] {Action.ActionMode.DIM_POINT};}
    @Override public int getPriority() {return 2131231084;}
    @Override public boolean isClosable() {return false;}
    @Override public int getLayer() {return 2131886197;}
    @Override public boolean isRepeatable() {return true;}
    @Override public void updateSelection(Level plan, PlanController controller) {
        // Applies the scale: the line is dropped from the level, then the sheet's offsets are
        // multiplied by scaleFactor, so a factor of 2.5 turns offsets 40 by 20 into 100 by 50. The
        // sheet is then reset and refreshed.
        plan.dimensions.remove(scaleLine);
        sheet.setOffset(sheet.getOffsetX() * scaleFactor, sheet.getOffsetY() * scaleFactor);
        sheet.reset();
        sheet.refresh();
        view.setViewState(null);
        if (modified) controller.triggerAction();
    }

    /**
     * Single-value target for the background action: its value is the line's scaled length, and
     * opening an edit session throws.
     */
    private class ScaleTarget extends NullRenderer implements Layer2 {
        public int getCount() {return 1;}
        public double getValue(int index) {return scaleFactor * scaleLine.getLength();}
        public LockState getStatus(int index) {return LockState.OK;}
        public Project.LayoutMode getItem(int index) {return null;}
        public boolean isSelected(int index) {return false;}
        public Layer2.Handle openSession(Project settings, PreferenceStore intents, int index) {
            throw new IllegalStateException();
        }
        public int getSlotCount() {return -1;}
        public EditorTool newPainter(Layer2 f, int index) {return null;}
        public boolean isReady() {return true;}
        public Action getState() {return null;}
    }

    @Override public boolean handleSelection(PlanController controller, Project settings, Level plan,
                                             PlanCanvas view, Action[] actions) {
        this.view = view;
        page = plan;
        scaleFactor = 1;
        // The action's filter asks for confirmation when the line has been moved since the last
        // length was entered.
        actions[0] = new Action(0, Action.ActionMode.BACKGROUND, new ScaleTarget(), new ActionItem() {
            @Override public boolean handleSelection(PlanController s, Project settings,
                                                     Level plan, PlanCanvas view,
                                                     Action[] actions) {
                s.notifyHost();
                return true;
            }

            @Override public boolean applyFilters(PlanController s, Action[] actions) {
                double radius = scaleLine.getLength();
                // A length unchanged within MathUtil.isZero lets the action through at once.
                if (MathUtil.isZero(radius - baseLength)) return true;
                Resources2.dialogs.showConfirm(2131886199, 2131886200, 2131886201,
                        new GameListener.Callback() {
                            @Override public void onResult(Object result) {
                                onConfirmed((Boolean) result);
                            }

                            public void onConfirmed(Boolean result) {
                                // On confirm, the new length becomes the base and a fresh
                                // ActionItem mode is set; on decline or cancel, the first panel
                                // tab is shown.
                                if (result) {
                                    baseLength = radius;
                                    s.setMode(new ActionItem());
                                } else onCancel();
                            }

                            @Override public void onCancel() {s.setPanelTab(0);}
                        });
                return false;
            }
        });
        // view and page must be set above before buildScaleLine uses them, and the handle needs
        // the line that it builds.
        buildScaleLine();
        handle = new SelectionView(settings, view, sheet, scaleLine, new Painter.Settings());
        view.setViewState(handle);
        view.zoomToBounds(sheet.bounds, 0);
        modified = controller.canTriggerAction();
        return false;
    }
}
