/*
 * Sets the kind of an existing connector, or inserts a new opening into a host shape. With a
 * connector, only its kind changes, then it is selected and the canvas redrawn. With a hit point
 * and host, a connector is created at the hit's distance from the host origin, centred there and
 * clamped into the gap between its neighbours, then added and selected. Priority and layer ids
 * depend on the kind; any other kind gives 0.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Shape;
import app.math.MathUtil;

public final class OpeningTool extends BaseTool {

    private final Connector.Kind kind;
    private final Connector      level;
    private final Point          point;
    private final Shape          floor;

    public OpeningTool(Connector level, Connector.Kind kind) {
        this.level = level;
        this.kind  = kind;
        this.floor = null;
        this.point = null;
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        Point hit = this.point;
        Shape host = this.floor;
        // An existing connector takes this branch and returns before the insertion path.
        if (level != null) {
            level.setKind(this.kind);
            ctx.selectAction(Action.forConnector(level, 0.0), false);
            canvas.requestRedraw(true);
            return true;
        }
        if (hit != null && host != null) {
            // The new opening's place along the host is the straight distance from the host origin
            // to the hit point.
            double local = MathUtil.distanceBetween(hit, host.getOrigin());
            Connector op = Connector.create(this.kind, host, local, ctx.activity);
            Connector prevOp = host.getChildren().findPrevious(op);
            Connector nextOp = host.getChildren().findNext(op);
            // The free gap runs from the end of the previous opening, or 0, to the start of the
            // next opening, or the host length.
            double min = prevOp == null ? 0.0 : prevOp.getPosition() + prevOp.getLength();
            double max = nextOp == null ? host.getLength() : nextOp.getPosition();
            // The start is moved back by half the length to centre the opening on its position,
            // then raised to min if it falls before the gap.
            double pos = op.getPosition() - op.getLength() / 2.0;
            double start = pos < min ? min : pos;
            op.setPosition(start);
            // The length is cut so the opening ends at max. Example: host length 300, no
            // neighbours, position 290 and length 80 give a start of 250; 250 + 80 = 330 exceeds
            // 300, so the length becomes 50.
            op.setLength(op.getLength() + start > max ? max - start : op.getLength());
            host.getChildren().add(op, host);
            host.reset();
            ctx.selectAction(Action.forConnector(op, 0.0), false);
        }
        return true;
    }

    @Override
    public int getPriority() {
        switch (this.kind) {
            case DOOR:    return 2131230933;
            case WINDOW:  return 2131230935;
            case HOLE:    return 2131230934;
            default:      return 0;
        }
    }

    @Override
    public int getLayer() {
        switch (this.kind) {
            case DOOR:   return 2131886184;
            case WINDOW: return 2131886188;
            case HOLE:   return 2131886186;
            default:     return 0;
        }
    }

}
