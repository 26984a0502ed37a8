/*
 * Lets the user recolour one colour slot of a selected element and remembers the chosen colour as
 * a default for that kind of element. With no slot given, handleSelection collects the slots for
 * which isClosedAt holds. If there is exactly one it uses it; if there are several it shows a
 * picker, and the choice installs a new instance of this tool for that slot. Once a slot is set,
 * the colour control is primed from it and each canSnapTo writes the incoming value straight into
 * the slot. updateSelection then stores the value under the key from defaultColorKey and applies
 * SET_COLOR, but only if the value differs from the starting one.
 */
package app.tools;

import android.content.pm.wA.dDVrUfjwNbNFWt;
import annotation.IconType;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Polyline;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Wall2;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.HatchedRectangle;
import app.furniture.Marker;
import app.furniture.NumberedLabel;
import app.label.StyledLabel;

/**
 * Sets the colour of one of an element's colour slots and stores the chosen
 * colour as the default for that kind of element.
 */
public final class DefaultColorTool extends PointerTool {

    /**
     * Picks the key by instance checks in the order written, so an element matching several checks
     * gets the first key. For a Room, index 0 gives the room key and any other index the ceiling
     * key. A StyledLabel index above 1, and any unlisted kind, give null, which makes
     * updateSelection skip storing. For a Wall2, index 0 and any index outside 1 to 4 fall to the
     * default edge key.
     */
    public static String defaultColorKey(Polyline shape, int index) {
        if (shape instanceof Room) {
            return ((index == 0) ? "defRoomColor" : "defCeilingColor");
        }
        if (shape instanceof Marker) {
            return "defLineColor";
        }
        if (shape instanceof StyledLabel) {
            if (index == 0) {
                return "defLabelColor";
            } else if (index == 1) {
                return "defLabelBackground";
            } else {
                return null;
            }
        }
        if (shape instanceof HatchedRectangle) {
            return "defRectangleHatchColor";
        }
        if (shape instanceof NumberedLabel) {
            return "defNumCircleColor";
        }
        if ((shape instanceof Level.LevelAdapter) || (shape instanceof Level)) {
            return ((index == 0) ? "defLevelColorTop" : "defLevelColorBottom");
        }
        if (shape instanceof Wall2) {
            switch (index) {
                case 1:
                    return "defEdgeColorOut";
                case 2:
                    return "defEdgeColorOutCorner";
                case 3:
                    return "defEdgeColorOutSep";
                case 4:
                    return dDVrUfjwNbNFWt.uECPUsANXpA;
                default:
                    return "defEdgeColorIn";
            }
        }
        return null;
    }

    /**
     * Slot value at construction, or -1000 when no slot was given; updateSelection compares
     * currentValue with it to decide whether anything changed.
     */
    private final int originalValue;

    private int currentValue;

    /**
     * -1 means no slot is chosen yet; handleSelection may resolve it and updateSelection sets it
     * back to -1.
     */
    private int index;
    private final Selectable target;
    private boolean active;

    public DefaultColorTool(Selectable target) {
        this(target, -1);
    }

    private DefaultColorTool(Selectable target, int index) {
        this.target = target;
        this.index = index;
        originalValue = (index < 0) ? -1000 : target.getPointIndex(index);
        currentValue = originalValue;
    }

    /**
     * Starts from the point count and subtracts one for each point where isClosedAt is false, so
     * the result is the number of points where it holds. For four points with only 0 and 2 closed
     * it returns 2. handleSelection sizes its slot array with it, so that array fills exactly.
     */
    public static int countSelected(Polyline shape) {
        int count = shape.getPointCount();
        for (int c = (count - 1); c >= 0; c--) {
            if (!shape.isClosedAt(c)) {
                count--;
            }
        }
        return count;
    }

    /**
     * True when the current slot's type is not colorable; this makes checkRoomHit succeed at once
     * and is what canSnapTo returns.
     */
    private boolean isUnlocked() {
        IconType raw = target.getPointType(index);
        return !raw.colorable;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean allowsDrag() {
        return true;
    }

    @Override
    public boolean handleSelection(PlanController context, Project project, Level levelSet, final PlanCanvas view, Action[] rtnPendingAction) {
        active = false;
        if (index < 0) {
            if (target != null) {
                final int found = countSelected(target);
                int counter = 0;
                int[] slots = new int[found];
                for (int i = 0; i < target.getPointCount(); i++) {
                    if (target.isClosedAt(i)) {
                        slots[counter] = i;
                        counter++;
                    }
                }
                
                // The picker's callback builds a separate tool for the chosen slot, so this
                // instance keeps index -1 and falls through to return true. With no closed slot at
                // all, index also stays -1.
                if (found > 1) {
                    Resources2.dialogs.showItemPicker(slots, target, new GameListener.Callback<Integer>() {

                        @Override
                        public void onResult(Integer helper) {
                            context.setMode(new DefaultColorTool(target, helper));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (found == 1) {
                    index = slots[0];
                }
            }
        }
        
        if (index >= 0) {
            active = true;

            IconType patternType = target.getPointType(index);
            if (patternType == IconType.NONE) {
                return true;
            }

            // A colorable slot primes the colour control with the slot's value. Otherwise the
            // control is first called with false and 0, then given the type's default colours
            // together with the slot's value.
            if (patternType.colorable) {
                context.getView().applyColor(true, null, target.getPointIndex(index), context);
            } else {
                context.getView().applyColor(false, null, 0, context);
                context.getView().applyColor(true, patternType.defaultColors, target.getPointIndex(index), context);
            }
            view.requestRedraw(true);
            return false;
        }
        return true;
    }

    @Override
    public boolean acceptsAction(EditorTool.PointerAction action) {
        return active;
    }

    @Override
    public boolean checkRoomHit(PlanController controller, Project project, Level levelSet, PlanCanvas view, double precisionX, double precisionY) {
        if (isUnlocked()) {
            return true;
        }
        return super.checkRoomHit(controller, project, levelSet, view, precisionX, precisionY);
    }

    @Override
    public int getPriority() {
        return 2131231056;
    }

    @Override
    public int getLayer() {
        return 2131886207;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public void updateSelection(Level levelSet, PlanController context) {
        // The values differ only once canSnapTo has run with a new value; without a change the
        // tool just drops its active flag. In both cases the slot index is cleared afterwards.
        if (currentValue != originalValue) {
            final String valueKey = defaultColorKey(target, index);
            if (valueKey != null) {
                context.activity.putInt(valueKey, currentValue);
            }
            target.apply(levelSet, Selectable.ActionType.SET_COLOR);
        } else {
            active = false;
        }
        index = -1;
    }

    @Override
    public boolean canSnapTo(Project project, Level levelSet, PlanCanvas view, PlanController controller, Measure measure) {
        // Writes each value into the slot as it arrives, so the element shows the colour before
        // updateSelection stores it as a default.
        currentValue = measure.toInt();
        target.setPoint(index, currentValue);
        boolean allowScroll = isUnlocked();
        view.requestRedraw(allowScroll);
        return allowScroll;
    }
}
