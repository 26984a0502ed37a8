/*
 * Finds objects on all levels whose names are in a chosen set and steps through them one at a
 * time. Without a name set, handleSelection collects candidate names and shows a multi-choice
 * dialog; a non-empty choice installs a fresh instance holding that set. With a set, it scans
 * furniture, connectors and rooms level by level through matchTarget. matchTarget keeps a
 * three-slot window of recent matches and the levels they came from. handleSelection then zooms to
 * the chosen match and offers new instances, anchored on it, for the previous and next match.
 */
package app.tools;

import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.NamedPoint;
import app.collision.NullRenderer;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.math.MathUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Steps through objects whose name is in the chosen set of names.
 */
public class NameFilterAction extends BaseTool {
    /**
     * Match the search steps away from; null starts from the beginning of the scan.
     */
    private final NamedPoint anchor;
    /**
     * With an anchor, true seeks the match after it and false the match before it.
     */
    private final boolean primary;
    private Level previousSheet;
    private Level currentSheet;
    /**
     * Names a target must carry; null means the choice dialog is shown first.
     */
    private Set allowedNames;
    /**
     * Sliding window over matches in scan order: currentTarget is the one chosen, and the other
     * two are its neighbors.
     */
    private NamedPoint olderTarget, currentTarget, newerTarget;

    /**
     * Sentinel pushed into the window after the scan; it bypasses the name check, and its getters
     * return neutral values.
     */
    private static final NamedPoint EMPTY = new NamedPoint() {
        public @Override String getName() {
            return "";
        }

        public @Override double getLength() {
            return 0;
        }

        public @Override double getArea() {
            return 0;
        }
    };

    public NameFilterAction(NamedPoint anchor, boolean primary, Set allowedNames) {
        this.anchor = anchor;
        this.primary = primary;
        this.allowedNames = allowedNames;
    }

    /**
     * Builds the selection action that fits the found object's type, and returns null for any
     * other type.
     */
    private Action createResultMarker() {
        if (currentTarget instanceof Furniture) {
            return Action.forFurniture(((Furniture) currentTarget), 0);
        } else if (currentTarget instanceof Connector) {
            return Action.forConnector((Connector) currentTarget, 0);
        } else if (currentTarget instanceof Room) {
            return Action.forRoom((Room) currentTarget);
        }
        return null;
    }

    private boolean matchTarget(NamedPoint thisTarget, Level sourceSheet) {
        String myName = thisTarget.getName();
        // A non-matching object leaves the window untouched, while EMPTY skips the check so it can
        // always shift the window.
        if (thisTarget != EMPTY && (myName == null || !allowedNames.contains(myName))) return false;

        // Shifts the window by one slot and moves each level along with its object, so
        // previousSheet stays the level of currentTarget.
        olderTarget = currentTarget;
        currentTarget = newerTarget;
        newerTarget = thisTarget;
        previousSheet = currentSheet;
        currentSheet = sourceSheet;

        // Decides whether the scan can stop. With anchor null and primary true, a lone match X
        // returns false; the first EMPTY then shifts X into currentTarget and returns true,
        // leaving newerTarget as EMPTY, so no next step is offered.
        if (anchor == null) {
            if (primary) return currentTarget != null;
            return olderTarget != null && currentTarget != null;
        } else if (primary) {
            // The previous slot holds the anchor, so currentTarget is the match right after it.
            return olderTarget == anchor;
        } else {
            // The newest slot holds the anchor, so currentTarget is the match right before it.
            return newerTarget == anchor;
        }
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level sheet, PlanCanvas canvas, Action[] reference) {
        if (allowedNames == null) {
            // Collect all unique names so the user can select a filter.
            Set<String> set = new HashSet<>();
            for (Level sheet2 : project.getLevels()) {
                for (Furniture item : sheet2.furniture.getAll()) {
                    // Furniture counts only when it is visible and hasChildMatching holds; the set
                    // drops names repeated across levels.
                    if (!item.isHidden() && item.hasChildMatching()) set.add(item.getName());
                }
                for (Connector edge : sheet2.edges.items()) {
                    if (!MathUtil.isBlank(edge.getName())) set.add(edge.getName());
                }
                for (Room room : sheet2.rooms) {
                    if (room.hasTag()) set.add(room.getName());
                }
            }
            // Sorted so the dialog lists names in alphabetical order.
            List<String> allNames = new ArrayList<>(set);
            Collections.sort(allNames);
            Resources2.dialogs.showMultiChoice(Resources2.strings.getString(R.string.cap_jump_choose),
                    allNames, new GameListener.Callback() {
                        @Override
                        public void onCancel() {
                            controller.onRelease(0.0, 0.0);
                        }

                        @Override
                        public void onResult(Object value) {
                            filterBy((Set) value);
                        }

                        public void filterBy(Set o) {
                            // An empty choice is handled the same as a cancel.
                            if (o.isEmpty()) {
                                onCancel();
                            } else {
                                // The new instance has a name set, so its handleSelection goes
                                // straight to the search.
                                controller.setMode(new NameFilterAction(null, true, o));
                            }
                        }
                    });
            return false;
        }

        // The window is cleared on each run because the fields persist between runs of the same
        // instance.
        newerTarget = null;
        currentTarget = null;
        olderTarget = null;
        currentSheet = null;
        previousSheet = null;

        // Linear search.
        boolean foundTarget = false;
        matchTarget:
        for (Level level : project.getLevels()) {
            for (Furniture item : level.furniture.getAll()) {
                // The loop breaks as soon as matchTarget returns true, so |= acts as a plain
                // assignment; the label leaves the inner loop and the level loop together.
                if (foundTarget |= matchTarget(item, level)) break matchTarget;
            }
            for (Connector edge : level.edges.items()) {
                if (foundTarget |= matchTarget(edge, level)) break matchTarget;
            }
            for (Room room : level.rooms) {
                if (foundTarget |= matchTarget(room, level)) break matchTarget;
            }
        }
        // Feed empty entries so the last matches shift into place.
        if (!foundTarget) foundTarget |= matchTarget(EMPTY, null);
        if (!foundTarget) matchTarget(EMPTY, null);

        if (currentTarget != null && currentTarget != EMPTY) {
            // Switches the canvas to the match's level when that level is not the one passed in,
            // then notifies the host.
            if (previousSheet != sheet) {
                canvas.setLayer(project.setCurrentLevel(previousSheet.getId()), false);
                controller.notifyHost();
            }
            // Furniture is framed by its center point, while connectors and rooms are framed by
            // their editor bounds on their own level.
            BoundingBox bb = new BoundingBox();
            if (currentTarget instanceof Furniture) {
                bb.include(((Furniture) currentTarget).getCenterX(), ((Furniture) currentTarget).getCenterY());
            } else if (currentTarget instanceof Connector) {
                bb.includeBox(((Connector) currentTarget).createEditor(project, previousSheet));
            } else if (currentTarget instanceof Room) {
                bb.includeBox(((Room) currentTarget).createEditor(project, previousSheet));
            }
            canvas.zoomToBounds(bb, 1.5);


            // Offer previous/next navigation alongside the found object.
            List<EditorTool> feed = new ArrayList<>(2);
            // Only a real older match gives a previous step; EMPTY does not count.
            if (olderTarget != null && olderTarget != EMPTY) {
                feed.add(new NameFilterAction(currentTarget, false, allowedNames));
            }
            if (newerTarget != null && newerTarget != EMPTY) {
                feed.add(new NameFilterAction(currentTarget, true, allowedNames));
            }
            controller.showMessage(R.string.msg_filter_name, false, currentTarget.getName());
            // With no neighbors the result is selected at once; otherwise the object is
            // highlighted and a navigation menu is built.
            if (feed.isEmpty()) controller.selectAction(createResultMarker(), true);
            else {
                canvas.selectItem((Selectable) currentTarget, false);
                // The menu's first entry reselects this result and is followed by the previous and
                // next entries.
                feed.add(0, new ActionItem() {
                    @Override
                    public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] reference) {
                        context.selectAction(NameFilterAction.this.createResultMarker(), true);
                        return true;
                    }
                });
                // The menu reaches the caller through reference[0].
                reference[0] = Action.create(Action.ActionMode.NOTHING, new NullRenderer(),
                        feed.toArray(new EditorTool[feed.size()]));
                canvas.requestRedraw(true);
            }
        } else {
            controller.showMessage(R.string.msg_filter_no_more, false);
        }

        return true;
    }

    @Override
    public boolean acceptsAction(EditorTool.PointerAction pointerAction) {
        return false;
    }

    @Override
    public int getPriority() {
        return primary ? 2131230848 : 2131230847;
    }

    @Override
    public int getLayer() {
        return primary ? R.string.link_name_filter : R.string.link_name_unfilter;
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
