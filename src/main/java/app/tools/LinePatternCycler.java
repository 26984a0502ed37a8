/*
 * Advances a marker's line pattern to the next enum value whose annotation flag is clear, wrapping
 * past the end, then saves that value's code under "defLinePattern" and asks the view to redraw.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Marker;

/**
 * Switches a marker to its next line pattern that is not hidden and stores it as the default.
 */
public final class LinePatternCycler extends BaseTool {

    private final Marker target;

    private LinePatternCycler(Marker target) {
        this.target = target;
    }

    /**
     * Markers without line pattern support get null instead of a tool.
     */
    public static LinePatternCycler create(final Marker item) {
        return item.supportsLinePattern() ? new LinePatternCycler(item) : null;
    }

    @Override
    public boolean handleSelection(final PlanController controller, final Project params, final Level model, final PlanCanvas view, final Action[] actions) {
        final Marker.LinePattern[] patterns = Marker.LinePattern.values();
        int index = 0;
        // A linear search for the current pattern; if it is not found, index ends at
        // patterns.length and the wrap below restarts at the first value.
        while (index < patterns.length && this.target.getLinePattern() != patterns[index]) {
            ++index;
        }
        // Advances at least once and keeps going past flagged values; with three values where the
        // second is flagged, the first leads to the third and the third wraps to the first.
        do {
            index++;
            if (index >= patterns.length) {
                index = 0;
            }
        } while (patterns[index].annotation);
        this.target.setLinePattern(patterns[index]);
        controller.activity.putInt("defLinePattern", patterns[index].code);
        view.requestRedraw(true);
        return true;
    }

    @Override
    public int getPriority() {
        return R.drawable.ic_draw_line;
    }

    @Override
    public int getLayer() {
        return R.string.tool_line_pattern;
    }
}
