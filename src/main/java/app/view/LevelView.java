/*
 * Draws one level of a project onto a PlanCanvas and resolves pointer hits on it. draw paints back
 * to front: the active shape under see-through walls, floors and walls (with openings and cutters
 * cut out when walls are transparent), windows, corner markers, the preview outline, items merged
 * with fixtures by elevation, highlights, guides, deferred items, labels, dimensions and overlays.
 * hitTest asks HitResult.find first and falls back to the level dimension group. getBounds frames
 * either the selection or the whole level, and getSnapPoints delegates to the source last stored
 * by setSnapSource.
 */
package app.view;

import drawing.Outline;
import drawing.PathBuilder;

import app.action.Action;
import editing.DimensionLayoutAction;
import editing.PointerEvent;

import dimensions.DimensionLine;

import app.geometry.PathList;

import annotation.PlanCanvas;

import hittest.HitResult;

import items.EditableShape;
import items.OutlinedItem;
import items.PlanItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.math.ClipperUtils;

import model.Corner;
import model.DimensionGroup;
import model.Fixture;
import model.Guide;
import model.Highlight;
import app.collision.Level;
import model.Opening;
import model.PlanPoint;
import app.collision.Project;
import model.SnapSource;
import model.Structure;
import app.diagram.Vertex;
import model.WallCutter;

import plan.Bounds;
import plan.PlanEditor;
import plan.PlanOverlay;
import plan.PlanSettings;
import plan.ViewOptions;
import annotation.ViewTransform;

/**
 * Renders and hit-tests the current level of the project.
 */
public class LevelView extends PlanView {
    /**
     * Stored by setSnapSource; getSnapPoints and getSnapSource read it as is, so a source has to
     * be stored before snap points are requested.
     */
    private SnapSource snapSource;
    /**
     * Scratch list rebuilt at the start of each draw: fixtures whose placement is non-empty and
     * intersects the view bounds, in level.fixtures order, which the item/fixture merge walks in
     * sequence.
     */
    private final List fixturesInView = new ArrayList<>(20);
    /**
     * Scratch list of draw-pass-2 items, collected during the item pass and drawn after highlights
     * and guides so they sit above them; cleared on each draw.
     */
    private final List deferredItems = new ArrayList<>(20);
    private final Project project;
    private final PlanEditor editor;
    private final ViewOptions options;
    private final ViewTransform transform;

    public LevelView(PlanEditor editor, Project project, ViewOptions options) {
        super(options);
        this.project = project;
        this.editor = editor;
        this.options = options;
        boolean selectionVisible = PlanSettings.isSelectionVisible(options, project);
        Bounds bounds = project.getLevel().computeBounds(PlanSettings.dimensionLevel, selectionVisible, PlanSettings.showLabels, PlanSettings.showTerrain);
        // An empty level gets a box from (0, 0) to (400, 400).
        if (bounds.isEmpty()) {
            bounds.add(0.0, 0.0);
            bounds.add(400.0, 400.0);
        }
        transform = new ViewTransform();
    }

    /**
     * Runs the generic search first, with labels and dimensions included only when their settings
     * are on, using the editor's filter narrowed by the event's modifiers; only if that finds
     * nothing are the level dimension lines checked.
     */
    @Override
    public HitResult hitTest(int x, int y, HitResult.EventType type, PointerEvent event, SnapSource source) {
        ViewTransform transform = this.transform;
        if (transform == null) {
            return null;
        }
        PlanPoint point = transform.toPlan(x, y);
        Project project = this.project;
        double radius = this.editor.getHitRadius();
        PlanEditor editor = this.editor;
        HitResult hit = HitResult.find(project, point, radius, editor.viewBounds, type, PlanSettings.showLabels, PlanSettings.showDimensions, source, editor.hitFilter.forModifiers(event.getModifiers()), event.isTouch());
        if (hit != null) {
            return hit;
        }
        // Level dimensions are tested only when they are shown and the DIM_LEVEL kind is enabled
        // in the editor's filter.
        if (PlanSettings.dimensionLevel && this.editor.hitFilter.isEnabled(HitResult.Kind.DIM_LEVEL)) {
            // Squared distances avoid square roots: a radius of 6 gives 36, so a point 5 units
            // from a line's start (25) counts as a hit.
            double radiusSq = Math.pow(this.editor.getHitRadius(), 2.0);
            for (DimensionLine line : (List<DimensionLine>) this.project.getLevel().levelDimensions.getLines()) {
                // A line is hit when the point is strictly within the radius of its start, its
                // end, or either end of its label line; otherwise the next line is tried.
                if (!(line.start.distanceSq(point) < radiusSq) && !(line.end.distanceSq(point) < radiusSq) && !(line.labelLine.distanceSqToStart(point) < radiusSq) && !(line.labelLine.distanceSqToEnd(point) < radiusSq)) {
                    continue;
                }
                // MOVE returns a hit without actions, and CLICK offers STANDARD and SPACES layout
                // actions, both on the whole level dimension group; any other event type skips the
                // line, so the loop ends and null is returned.
                switch (type) {
                    case MOVE:
                        {
                            HitResult.Kind kind = HitResult.Kind.DIM_LEVEL;
                            DimensionGroup group = this.project.getLevel().levelDimensions;
                            Action[] actions = new Action[0];
                            return new HitResult(0.0, kind, group, actions);
                        }
                    case CLICK:
                        {
                            HitResult.Kind kind = HitResult.Kind.DIM_LEVEL;
                            DimensionGroup group = this.project.getLevel().levelDimensions;
                            DimensionGroup standardTarget = this.project.getLevel().levelDimensions;
                            DimensionLayoutAction.Mode standard = DimensionLayoutAction.Mode.STANDARD;
                            DimensionLayoutAction standardLayout = new DimensionLayoutAction(standardTarget, standard);
                            DimensionGroup spacesTarget = this.project.getLevel().levelDimensions;
                            DimensionLayoutAction.Mode spaces = DimensionLayoutAction.Mode.SPACES;
                            Action[] actions = {standardLayout, new DimensionLayoutAction(spacesTarget, spaces)};
                            return new HitResult(0.0, kind, group, actions);
                        }
                    default:
                        continue;
                }
            }
        }
        return null;
    }

    /**
     * In interactive views with all false, the selection is framed and null means nothing is
     * selected; otherwise the whole level is measured, with dimensions included when all is true
     * or when dimension editing runs with level dimensions on, and padding added.
     */
    @Override
    public Bounds getBounds(boolean all) {
        if (!all && options.isInteractive()) {
            Bounds bounds = project.getLevel().getSelectionBounds();
            if (bounds == null) {
                return null;
            }
            // With level dimensions on, the group's extent is added to the selection bounds
            // instead of the padding.
            if (PlanSettings.dimensionLevel) {
                project.getLevel().levelDimensions.getLines();
                project.getLevel().levelDimensions.addTo(bounds);
            } else {
                bounds.inflate(options.getPadding());
            }
            return bounds;
        }
        boolean includeDimensions = all || options.isDimensionEditing() && PlanSettings.dimensionLevel;
        Bounds bounds = project.getLevel().computeBounds(includeDimensions, PlanSettings.isSelectionVisible(options, project), PlanSettings.showLabels, PlanSettings.showTerrain);
        bounds.inflate(options.getPadding());
        return bounds;
    }

    /**
     * The current snap source computes the points from the project, the current level and the
     * editor's hit radius.
     */
    @Override
    public List getSnapPoints() {
        SnapSource source = snapSource;
        Project project = this.project;
        return source.getSnapPoints(project, project.getLevel(), editor.getHitRadius());
    }

    @Override
    public SnapSource getSnapSource() {
        return snapSource;
    }

    @Override
    public ViewTransform getTransform() {
        return transform;
    }

    @Override
    public int getBackgroundColor() {
        return -1;
    }

    /**
     * Passes the argument straight back, unlike DimensionEditView, which accepts every selection.
     */
    @Override
    public boolean acceptsSelection(boolean selectable) {
        return selectable;
    }

    /**
     * The order of the steps below is the stacking order on the canvas: each later step paints
     * over the earlier ones.
     */
    @Override
    public void draw(PlanCanvas canvas) {
        Level level = project.getLevel();
        Bounds viewBounds = editor.viewBounds;
        List items = level.items.getDrawOrder();
        boolean selectionVisible = PlanSettings.isSelectionVisible(options, project);
        // With see-through walls the active shape is drawn first, beneath everything else
        if ((options.isPrinting() || PlanSettings.transparentWalls) && selectionVisible) {
            // The active item is cast to EditableShape, so an active item has to be one. The
            // preview flag is on only for this draw and then reset; selectionVisible becomes false
            // so the item pass and later steps skip the active item instead of drawing it twice.
            PlanItem active = level.items.active;
            if (active != null && active.isVisibleIn(viewBounds)) {
                EditableShape shape = (EditableShape) level.items.active;
                shape.setPreview(true);
                shape.draw(canvas, options);
                shape.setPreview(false);
                selectionVisible = false;
            }
        }
        // Each fixture is placed here only to decide visibility; place is called again whenever a
        // fixture is drawn below.
        fixturesInView.clear();
        for (Fixture fixture : (List<Fixture>) level.fixtures.getAll()) {
            Fixture.Placement placement = fixture.place(project, level);
            if (!placement.isEmpty() && viewBounds.intersects(placement.bounds)) {
                fixturesInView.add(fixture);
            }
        }
        int openingColor = options.getOpeningColor(project);
        canvas.setColor(openingColor);
        // The transparent branch needs a non-zero wallTransparency and either printing or
        // transparentWalls. Alpha is 1 - transparency / 100, so 25 gives 0.75, and the level
        // boundary is first filled in the opening color at that alpha.
        if (PlanSettings.wallTransparency != 0.0 && (options.isPrinting() || PlanSettings.transparentWalls)) {
            canvas.setAlpha(1.0F - (float) PlanSettings.wallTransparency / 100.0F);
            canvas.fill(level.getBoundary().buildPath(canvas).path);
            // Openings of all structures are gathered, so an opening overlapping a neighbouring
            // structure's bounds is cut from that structure too.
            List openings = new ArrayList<>();
            for (Structure structure : (List<Structure>) level.structures) {
                openings.addAll(structure.openings);
            }
            PathList cutouts = new PathList();
            for (Structure structure : (List<Structure>) level.structures) {
                if (viewBounds.intersects(structure.getBounds())) {
                    Bounds structureBounds = structure.computeBounds(project, level);
                    // The cutout list is reused and cleared per structure, so cutouts from one
                    // structure never reach the next.
                    cutouts.clear();
                    for (Opening opening : (List<Opening>) openings) {
                        if (opening.computeBounds(project, level).intersects(structureBounds)) {
                            cutouts.addAll(opening.getCutouts());
                        }
                    }
                    for (WallCutter cutter : (List<WallCutter>) level.items.cutters) {
                        if (cutter.intersects(structureBounds)) {
                            cutouts.add(cutter.getCutout());
                        }
                    }
                    canvas.setColor(options.getWallColor(structure));
                    // The tag marks the wall path with the structure's id and is reset to null
                    // afterwards, so later fills carry no tag.
                    canvas.setTag(structure.getId());
                    // Without cutouts the wall path is filled directly; otherwise the wall polygon
                    // minus all cutouts is computed with ClipperUtils and filled on the walls
                    // layer.
                    if (cutouts.isEmpty()) {
                        canvas.fill(structure.walls.buildPath(canvas).path);
                    } else {
                        // Cut the openings out of the walls
                        PathList walls = new PathList();
                        walls.add(structure.walls.getPolygon());
                        PathBuilder builder = new PathBuilder(canvas, 0, false, PlanCanvas.Layer.WALLS);
                        ClipperUtils.addPaths(builder, ClipperUtils.difference(walls, cutouts));
                        canvas.fill(builder.path);
                    }
                    canvas.setTag(null);
                }
            }
            // Only window fixtures are filled here in the fixture color; all fixtures in view are
            // drawn as items later.
            canvas.setColor(options.getFixtureColor());
            for (Fixture fixture : (List<Fixture>) fixturesInView) {
                if (fixture.getType() == Fixture.Type.WINDOW) {
                    canvas.setTag(fixture.getId());
                    canvas.fill(fixture.place(project, level).buildPath(canvas).path);
                    canvas.setTag(null);
                }
            }
            // Restores full opacity before the remaining steps, which are drawn opaque.
            canvas.setAlpha(1.0F);
        } else {
            // Opaque branch: floors of structures that are not hidden and are in view, then walls,
            // then cutter outlines in the opening color, then windows, then every structure's
            // opening outlines with a stroke width of 3.
            for (Structure structure : (List<Structure>) level.structures) {
                if (!structure.isFloorHidden() && viewBounds.intersects(structure.getFloorBounds())) {
                    canvas.fill(structure.buildFloor(canvas).path);
                }
            }
            for (Structure structure : (List<Structure>) level.structures) {
                if (viewBounds.intersects(structure.getBounds())) {
                    canvas.setTag(structure.getId());
                    canvas.setColor(options.getWallColor(structure));
                    canvas.fill(structure.walls.buildPath(canvas).path);
                    canvas.setTag(null);
                }
            }
            if (!level.items.cutters.isEmpty()) {
                canvas.setColor(openingColor);
                for (WallCutter cutter : (List<WallCutter>) level.items.cutters) {
                    canvas.fill(cutter.buildOutline(canvas).path);
                }
            }
            canvas.setColor(options.getFixtureColor());
            for (Fixture fixture : (List<Fixture>) fixturesInView) {
                if (fixture.getType() == Fixture.Type.WINDOW) {
                    canvas.setTag(fixture.getId());
                    canvas.fill(fixture.place(project, level).buildPath(canvas).path);
                    canvas.setTag(null);
                }
            }
            canvas.setStroke(3.0F, true);
            canvas.setColor(openingColor);
            Iterator iterator = level.structures.iterator();
            while (iterator.hasNext()) {
                for (Opening opening : (List<Opening>) ((Structure) iterator.next()).openings) {
                    canvas.fill(opening.buildOutline(canvas).path);
                }
            }
        }
        if (options.showBoundary()) {
            canvas.setStroke(3.0F, true);
            canvas.setColor(options.getBoundaryColor());
            canvas.stroke(level.getBoundary().buildPath(canvas).path);
        }
        // Corner markers appear on screen only, never in print.
        if (!options.isPrinting()) {
            canvas.setColor(-16777216);
            for (Corner corner : (Iterable<Corner>) level.getCorners()) {
                // Only corners whose vertex cosine is below -0.996, or that are flagged, get a
                // marker.
                if (corner.vertex.getCosine() < -0.996 || corner.isFlagged()) {
                    Vertex vertex = corner.vertex;
                    double x = vertex.x;
                    double scale = this.transform.scale;
                    // Sizes are divided by the view scale to stay at 8 screen units at any zoom:
                    // at scale 2 the square is 4 plan units wide, centred on the vertex.
                    canvas.drawRect(x - 4.0 / scale, vertex.y - 4.0 / scale, 8.0 / scale, 8.0 / scale, true);
                }
            }
        }
        // The preview's outline is stroked solid, then the outlines of its visible items are
        // stroked with a 5/5 dash; each preview item is cast to OutlinedItem, and items with
        // hidden or null outlines are skipped.
        if (PlanSettings.showItems && editor.preview != null) {
            canvas.setStroke(1.0F, true);
            canvas.setColor(0);
            canvas.stroke(editor.preview.content.outline.buildPath(canvas).path);
            canvas.setStroke(1.0F, true, 5.0F, 5.0F);
            for (PlanItem item : (List<PlanItem>) editor.preview.content.items) {
                if (item.isVisibleIn(viewBounds)) {
                    OutlinedItem outlined = (OutlinedItem) item;
                    if (!outlined.isOutlineVisible()) {
                        continue;
                    }
                    Outline outline = outlined.getOutline();
                    if (outline != null) {
                        outline.draw(canvas, options);
                    }
                }
            }
        }
        // Resets the stroke width to 1 before items are drawn.
        canvas.setStroke(1.0F, true);
        this.deferredItems.clear();
        // If the selection has not been drawn yet, an active shape with zero lift is drawn now,
        // below all other items, and marked as drawn. A lifted shape keeps selectionVisible true
        // and is drawn in its place in the item order instead.
        if (selectionVisible) {
            PlanItem active = level.items.active;
            if (active != null) {
                EditableShape shape = (EditableShape) active;
                if (shape.getLift() == 0.0F) {
                    if (shape.isVisibleIn(viewBounds)) {
                        shape.draw(canvas, options);
                    }
                    selectionVisible = false;
                }
            }
        }
        drawItems: {
            // With no fixtures in view, items are drawn in draw order: pass 1 now, pass 2
            // deferred, any other pass not drawn here.
            if (fixturesInView.isEmpty()) {
                if (PlanSettings.showItems) {
                    for (PlanItem item : (List<PlanItem>) items) {
                        // Skips the active item once the selection has been drawn, and any item
                        // that is not always drawn and lies outside the view.
                        if (!selectionVisible && item.isActive() || !item.isAlwaysDrawn() && !item.isVisibleIn(viewBounds)) {
                            continue;
                        }
                        int pass = item.getDrawPass(project);
                        if (pass == 1) {
                            canvas.setTag(item.getId());
                            item.draw(canvas, options);
                            canvas.setStroke(1.0F, true);
                            canvas.setTag(null);
                            continue;
                        }
                        if (pass == 2) {
                            this.deferredItems.add(item);
                        }
                    }
                }
            } else {
                if (PlanSettings.showItems) {
                    // Merge items and fixtures in order of elevation
                    int itemIndex = 0;
                    int fixtureIndex = 0;
                    while (true) {
                        PlanItem item;
                        if (itemIndex < items.size()) {
                            item = (PlanItem) items.get(itemIndex);
                        } else {
                            item = null;
                        }
                        if (item != null) {
                            if (!selectionVisible && item.isActive() || !item.isAlwaysDrawn() && !item.isVisibleIn(viewBounds)) {
                                itemIndex++;
                                continue;
                            }
                            int pass = item.getDrawPass(project);
                            if (pass != 1) {
                                if (pass == 2) {
                                    this.deferredItems.add(item);
                                }
                                itemIndex++;
                                continue;
                            }
                        }
                        Fixture fixture;
                        if (fixtureIndex < fixturesInView.size()) {
                            fixture = (Fixture) fixturesInView.get(fixtureIndex);
                        } else {
                            fixture = null;
                        }
                        // The merge ends only when both lists are used up.
                        if (item == null && fixture == null) {
                            break drawItems;
                        }
                        if (item != null && (fixture == null || item.getElevation() <= fixture.getElevation())) {
                            canvas.setTag(item.getId());
                            item.draw(canvas, options);
                            canvas.setTag(null);
                            itemIndex++;
                        } else if (item == null || fixture.getElevation() < item.getElevation()) {
                            canvas.setTag(fixture.getId());
                            fixture.place(project, level).item.draw(canvas, options);
                            canvas.setTag(null);
                            fixtureIndex++;
                        }
                        canvas.setStroke(1.0F, true);
                    }
                }
                // This loop runs whether or not showItems is set and draws every fixture in view
                // over the items drawn so far.
                for (Fixture fixture : (List<Fixture>) fixturesInView) {
                    canvas.setTag(fixture.getId());
                    fixture.place(project, level).item.draw(canvas, options);
                    canvas.setTag(null);
                    canvas.setStroke(1.0F, true);
                }
            }
        }
        // Highlights of structures in view are filled over the items and fixtures.
        for (Structure structure : (List<Structure>) level.structures) {
            if (viewBounds.intersects(structure.getBounds())) {
                List highlights = structure.getHighlights(false);
                if (highlights != null) {
                    for (Highlight highlight : (List<Highlight>) highlights) {
                        canvas.setColor(highlight.color | 0x80000000);
                        canvas.fill(highlight.buildPath(canvas).path);
                    }
                }
            }
        }
        // Guides are drawn with a stroke width of 5 and only when the level has any.
        if (!level.guides.isEmpty()) {
            canvas.setStroke(5.0F, false);
            for (Guide guide : (Set<Guide>) level.guides) {
                guide.draw(canvas);
            }
        }
        // Level-wide highlights come after the structure highlights, so they sit above them.
        List highlights = level.getHighlights(false);
        if (highlights != null) {
            for (Highlight highlight : (List<Highlight>) highlights) {
                canvas.setColor(highlight.color | 0x80000000);
                canvas.fill(highlight.buildPath(canvas).path);
            }
        }
        // Deferred pass-2 items are drawn here, above highlights and guides, with the stroke reset
        // after each one.
        for (PlanItem item : (List<PlanItem>) this.deferredItems) {
            canvas.setTag(item.getId());
            item.draw(canvas, options);
            canvas.setTag(null);
            canvas.setStroke(1.0F, true);
        }
        // With items hidden the item pass never ran, so an active item whose selection has not yet
        // been drawn is drawn here if it is in view.
        if (!PlanSettings.showItems && selectionVisible) {
            PlanItem active = level.items.active;
            if (active != null && active.isVisibleIn(viewBounds)) {
                level.items.active.draw(canvas, options);
            }
        }
        canvas.setAlpha(1.0F);
        // Labels go over all geometry: structures first, then items with a non-zero draw pass,
        // then terrain, each given the view bounds.
        if (PlanSettings.showLabels) {
            for (Structure structure : (List<Structure>) level.structures) {
                PlanEditor.drawLabels(structure.getLabels(), canvas, options, level, viewBounds);
            }
            for (PlanItem item : (List<PlanItem>) level.items.getAll()) {
                if (item.getDrawPass(project) != 0) {
                    PlanEditor.drawLabels(item.getLabels(), canvas, options, level, viewBounds);
                }
            }
            PlanEditor.drawLabels(level.terrain.getLabels(), canvas, options, level, viewBounds);
        }
        // The dashed selection rectangle appears only while a selection is in progress, a
        // rectangle exists and the options allow it.
        if (project.isSelecting() && editor.selectionRect != null && options.showSelectionRect()) {
            canvas.setStroke(1.0F, true, 5.0F, 5.0F);
            canvas.setColor(0);
            canvas.stroke(editor.selectionRect.buildPath(canvas).path);
        }
        if (PlanSettings.showDimensions) {
            for (DimensionLine line : (List<DimensionLine>) level.dimensions) {
                line.draw(canvas, options, viewBounds);
            }
        }
        // Temporary dimensions are drawn in interactive views only.
        if (project.getTemporaryDimensions() != null && options.isInteractive()) {
            DimensionLine[] lines = project.getTemporaryDimensions();
            for (DimensionLine line : lines) {
                line.draw(canvas, options, viewBounds);
            }
        }
        // Level dimensions are drawn only while dimension editing runs with level dimensions on.
        if (PlanSettings.dimensionLevel && options.isDimensionEditing()) {
            for (DimensionLine line : (List<DimensionLine>) level.levelDimensions.getLines()) {
                line.draw(canvas, options, viewBounds);
            }
        }
        canvas.flush();
        // Overlays draw last, after the flush, each receiving this view's transform and the
        // editor.
        if (editor.overlays != null) {
            canvas.setStroke(1.0F, false);
            PlanOverlay[] overlays = editor.overlays;
            for (PlanOverlay overlay : overlays) {
                overlay.draw(canvas, options, this.transform, editor);
            }
        }
    }

    /**
     * Reports a change only when a different object is stored, comparing by identity: storing the
     * same source twice returns true, then false.
     */
    @Override
    public boolean setSnapSource(SnapSource source) {
        boolean changed = snapSource != source;
        snapSource = source;
        return changed;
    }
}
