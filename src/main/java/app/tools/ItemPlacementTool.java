/*
 * Places a new furniture item, or moves an existing one, by dragging. handleSelection builds the
 * item when none was supplied, then sizes and styles it and creates a layer helper. dragTo moves
 * the item through that helper and refreshes level dimensions on each step. onDragStart reparents
 * the item to a room or to the level's furniture and applies the move. A persistent tool hands the
 * item to the selection and clears it, so the next handleSelection builds a fresh one.
 */
package app.tools;

import app.action.Action;
import annotation.AppSettings;
import annotation.PlanCanvas;
import app.collision.Selectable.ActionType;
import app.collision.Level;
import app.collision.Point;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.ReparentHelper;
import app.collision.Room;
import app.dimension.Dimension;
import app.furniture.CurveShape;
import app.furniture.Furniture;
import app.furniture.NumberedLabel;
import app.furniture.Marker;
import app.shadow.Layer;
import app.shadow.LayerHook;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ItemPlacementTool extends DragAction {

    /**
     * These five creation inputs are set only by the creation constructors. The item constructors
     * leave them all null.
     */
    private final Furniture.Type                 factory;
    private final LayerHook                         hook;
    private final Marker.LineStyle              symbolFactory;
    private final Marker.LinePattern               symbolStyle;
    private final String                            label;
    private final boolean                           persistent;
    /**
     * Given by the item constructors, otherwise built in handleSelection. It is set back to null
     * after each persistent drop.
     */
    private Furniture                               item = null;
    /**
     * Created from the item in each handleSelection. dragTo and onDragStart read it, so they
     * depend on handleSelection having run first.
     */
    private Layer                                   renderer;

    public ItemPlacementTool(Furniture.Type factory, String label,
                             Marker.LineStyle symbolFactory, Marker.LinePattern symbolStyle,
                             double startX, double startY) {
        this(factory, null, label, symbolFactory, symbolStyle, startX, startY);
    }

    /**
     * Both coordinate pairs passed to the base are the start point. Tools built this way are
     * always persistent.
     */
    public ItemPlacementTool(
                             Furniture.Type factory,
                             LayerHook hook,
                             String label,
                             Marker.LineStyle symbolFactory,
                             Marker.LinePattern symbolStyle,
                             double startX,
                             double startY) {
        super(startX, startY, startX, startY);
        this.factory       = factory;
        this.hook          = hook;
        this.label         = label;
        this.symbolFactory = symbolFactory;
        this.symbolStyle   = symbolStyle;
        this.persistent    = true;
    }

    /**
     * The base gets the given base point and the item's current centre.
     */
    public ItemPlacementTool(Furniture item, double basePointX, double basePointY, boolean persistent) {
        super(basePointX, basePointY, item.getCenterX(), item.getCenterY());
        this.item          = item;
        this.factory       = null;
        this.hook          = null;
        this.label         = null;
        this.symbolFactory = null;
        this.symbolStyle   = null;
        this.persistent    = persistent;
    }

    /**
     * Moving an existing item at a point is never persistent, so the same item stays held after
     * the drop.
     */
    public ItemPlacementTool(Furniture item, Point point) {
        this(item, point.x, point.y,  false);
    }

    /**
     * With every creation input null, handleSelection falls through to building a CurveShape.
     */
    public static ItemPlacementTool createPlaceholder(double x, double y) {
        return new ItemPlacementTool(null, null, null, null, null, x, y);
    }

    public static void attach(Furniture item, Level level) {
        attachToFloor(item, level, Collections.emptySet());
    }

    /**
     * Only an item that is shown and anchored looks for a room. The first room in level order that
     * is not excluded and contains the item's centre becomes the parent. In every other case the
     * parent is the level's furniture container.
     */
    public static void attachToFloor(Furniture item, Level level,
            Set excluded) {
        double x = item.getCenterX();
        double y = item.getCenterY();
        PositionedItem newParent = level.furniture;
        if (!item.isHidden() && item.isAnchored()) {
            for (Room rm : (List<Room>) level.rooms) {
                if (!excluded.contains(rm) && rm.isInsideRoom(x, y)) {
                    newParent = rm;
                    break;
                }
            }
        }
        ReparentHelper.reparent(item, newParent);
    }

        @Override
        public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        // Precedence is line style, then line pattern, then type factory, then a curve shape when
        // none is set.
        if (this.item == null) {
            if (this.symbolFactory != null) {
                this.item = new Marker(gcl.furniture, ctx.activity, this.symbolFactory);
            } else if (this.symbolStyle != null) {
                this.item = new Marker(gcl.furniture, this.symbolStyle);
            } else if (this.factory != null) {
                this.item = this.factory.create(gcl.furniture, this.label, 0.0, 0.0);
            } else {
                this.item = new CurveShape(gcl.furniture, ctx.activity);
            }
            // The position is set before the first refresh, so any stored size below is applied to
            // an item already at the start point.
            this.item.setPosition(getStartX(), getStartY());
            this.item.refresh();
            String sym = this.item.getCommand();
            if (sym != null) {
                // A stored size is looked up per item command, with -1 passed alongside each key.
                // The item is resized only when both values read back above zero; a width of 80
                // with a height of -1 keeps the created size.
                double w = ctx.activity.getFloat(
                        "defSymbolWidth:" + sym, -1.0F);
                double d = ctx.activity.getFloat(
                        "defSymbolHeight:" + sym, -1.0F);
                if (w > 0.0 && d > 0.0) {
                    this.item.setSize(w, d);
                    this.item.reset();
                    this.item.refresh();
                }
            }
            // The style is loaded after sizing. The hook runs last and may change the item, so the
            // item is refreshed again.
            this.item.loadStyle(ctx.activity, gcl);
            if (this.hook != null) {
                this.hook.onBody(this.item);
                this.item.refresh();
            }
        }
        if (this.persistent) {
            resetThreshold();
        }
        this.renderer = this.item.createHelper();
        this.renderer.prepare(project, gcl);
        // Returning false matches the other drag tools in this package, which return true from
        // handleSelection only when they finish at once.
        return false;
    }

    @Override
    protected boolean onDragStart(PlanController ctx, Project project, Level gcl,
                                PlanCanvas canvas) {
        // The item is attached before the move is applied, so its parent is chosen from its final
        // centre.
        attach(this.item, gcl);
        this.item.apply(gcl, ActionType.MOVE_FURNITURE);
        // selAction keeps the item reference because a persistent tool clears the field just
        // below. The label check and properties mode still need it.
        Furniture selAction = this.item;
        if (this.persistent) {
            ctx.selectAction(Action.forFurniture(selAction, 0.0), false);
            this.item = null;
        }
        this.renderer.reset(gcl);
        // Only numbered labels built from a type factory open their properties mode, and only when
        // AppSettings.skipIntro is set. Moved items have a null factory and never do.
        if (selAction instanceof NumberedLabel) {
            if (this.factory != null && AppSettings.skipIntro) {
                ctx.setMode(ItemProperties.ofFurniture(selAction));
            }
        }
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public void dragTo(Project project, Level gcl, PlanCanvas canvas,
                       double startX, double startY, double dragDX, double dragDY) {
        // The target is the start point plus the drag delta. The helper's result is drawn as the
        // canvas overlay.
        Point sz = this.renderer.apply(startX + dragDX, startY + dragDY, startX, startY, gcl, project, canvas.viewBounds);
        canvas.setOverlay(sz);
        this.item.refresh();
        // Every dimension on the level is checked against the item's new bounds on each drag step.
        for (Dimension dim : (List<Dimension>) gcl.dimensions) {
            dim.updateOnHit(this.item.bounds, this.item);
        }
        canvas.requestRedraw(false);
    }

    @Override
    public boolean isModal() {
        return this.item.isAllChildrenReady();
    }

}
