/*
 * Flips one lock flag on a DimensionSettings target each time the tool is chosen, with the
 * ToggleMode enum binding each mode to its getter, setter and title string. The icon follows the
 * flag's current state, and targets that are also EditorFactory objects are reported to the level
 * after the change.
 */
package app.tools;

import app.action.Action;
import app.collision.DimensionSettings;
import app.collision.EditorFactory;
import app.collision.Level;
import app.collision.Project;
import annotation.PlanCanvas;
import app.dimension.Sentinel;

public final class ModeToggleTool extends BaseTool {
    private final ToggleMode mode;
    private final DimensionSettings target;

    public ModeToggleTool(final DimensionSettings target, final ToggleMode mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public boolean handleSelection(final PlanController controller,
                     final Project model,
                     final Level level,
                     final PlanCanvas view,
                     final Action[] result) {

        // Reads the current flag and writes its negation, so each selection turns the lock on or
        // off in turn.
        this.mode.setValue(this.target, !this.mode.isSet(this.target));
        if (this.target instanceof EditorFactory) {
            // Only targets that are also editor factories are reported to the level; the Sentinel
            // argument is passed only when the target is one, and null otherwise.
            level.notifyAfterChange((EditorFactory) this.target, (target instanceof Sentinel) ? (Sentinel) this.target: null);
        }
        view.requestRedraw(true);

        return true;
    }

    @Override
    public int getPriority() {
        // Returns the alternate icon while the flag is set, so the button shows the current lock
        // state.
        return (this.mode.isSet(this.target)) ? R.drawable.dimension_switch_alt: R.drawable.dimension_switch;
    }

    @Override
    public int getLayer() {
        // The title string resource of the mode.
        return this.mode.titleResId;
    }

    @Override
    public boolean isModal() {
        return true;
    }
    
    /**
     * Each constant overrides isSet and setValue to reach its own flag on the target.
     */
    public enum ToggleMode {
        MOVE(R.string.dimension_visibility_move) {
            @Override
            boolean isSet(final DimensionSettings target) {
                return target.isMoveLocked();
            }

            @Override
            void setValue(final DimensionSettings target, final boolean value) {
                target.setMoveLocked(value);
            }
        }, SIZE(R.string.dimension_visibility_size) {
            @Override
            boolean isSet(final DimensionSettings target) {
                return target.isLocked();
            }

            @Override
            void setValue(final DimensionSettings target, final boolean value) {
                target.setLocked(value);
            }
        }, ROTATE(R.string.dimension_visibility_rotate) {
            @Override
            boolean isSet(final DimensionSettings target) {
                return target.isRotateLocked();
            }

            @Override
            void setValue(final DimensionSettings target, final boolean value) {
                target.setRotateLocked(value);
            }
        }, LENGTH(2131886258) {
            @Override
            boolean isSet(final DimensionSettings target) {
                return target.isLocked();
            }

            @Override
            void setValue(final DimensionSettings target, final boolean value) {
                target.setLocked(value);
            }
        };
        private final int titleResId;

        ToggleMode(final int titleId) {
            this.titleResId = titleId;
        }

        abstract boolean isSet(DimensionSettings target);

        abstract void setValue(DimensionSettings target, boolean value);
    }
}
