/*
 * Checks rooms, walls and pillars as the editor's gestures change them. Most tests start from
 * ToolsEditor.withRoom, a 400 x 400 room at the origin; the others build a Project from Level and
 * Room.createRectangle and open the editor on it. Each test acts through taps, drags and strokes
 * in plan coordinates and presses toolbar tools by class. It then reads back edges, corners,
 * pillars, floor areas and bounding boxes. arc and handleRadius give the finger path that turns a
 * room by its handle, and twoRoomsAndItems gives the layout for the level-wide mirror and copy
 * tests.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.catalog.FurnitureCategory;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.furniture.Furniture;
import app.furniture.ShapeView;
import com.ml.planik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rooms and walls, as the editor draws and changes them (catalog rows, taps and drags on the plan, toolbar and panel buttons). */
@RunWith(RobolectricTestRunner.class)
public class ToolsRoomsTest {

    @Test
    public void roomsFromTheShapes() {
        ToolsEditor e = ToolsEditor.withRoom();
        // Expected edge counts and floor areas for catalog rows 0 to 3, matched by index. Row 0
        // gives a four-edged room of 160000.
        int[] edges = {4, 6, 8, 8};
        double[] area = {160000, 120000, 144000, 128000};
        for (int i = 0; i < 4; i++) {
            e.catalog(FurnitureCategory.STRUCTURE, i);
            // the new room follows the finger, centred on it, and a tap drops it there
            e.tap(1000 + 600 * i, 200);
            Room r = e.room(i + 1);
            assertEquals(edges[i], r.edges.size());
            assertEquals(area[i], r.getFloorArea(), 1);
        }
        // Row 0's room is 400 wide and centred on the tap at x = 1000, so it starts at 1000 - 200
        // = 800.
        assertEquals(800, e.room(1).createEditor(e.p, e.level()).getMinX(), 5);
        assertEquals(160000, e.room(0).getFloorArea(), 1);
    }

    @Test
    public void traceOutline() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.catalog(FurnitureCategory.STRUCTURE, 4);
        // The row 4 stroke goes round an uneven square of about 300 and ends where it began at
        // (800, 0), which closes it into a second room. The area check allows 20% for the
        // unevenness.
        e.stroke(800, 0, 1100, 5, 1105, 300, 795, 302, 800, 0);
        assertEquals(2, e.level().getRoomCount());
        Room r = e.room(1);
        assertEquals(4, r.edges.size());
        assertEquals(300 * 300, r.getFloorArea(), 300 * 300 * 0.2);
    }

    @Test
    public void drawWallInsideRoom() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.catalog(FurnitureCategory.STRUCTURE, 4);
        // The same row 4 stroke, drawn inside room 0 and left open, adds a free-standing wall to
        // the room's pillars instead of a new room. It is 200 long, 12 thick and selected.
        e.stroke(100, 200, 300, 202);
        Room r = e.room(0);
        assertEquals(1, r.pillars.size());
        Wall w = r.pillars.get(0);
        assertEquals(200, w.getLength(), 10);
        assertEquals(12, w.getThickness(), 1e-9);
        assertSame(w, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void moveWallOfRoom() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.tap(200, 200);
        assertSame(e.room(0), e.view.getCanvas().getSelectedItem());
        // Dragging the right wall from x = 400 to 500 widens the room to about 500 x 400, within
        // one 10-wide strip.
        e.drag(400, 200, 500, 200);
        assertEquals(500 * 400, e.room(0).getFloorArea(), 10 * 400);
    }

    @Test
    public void dragCorner() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.tap(200, 200);
        // With the room selected, a drag from its corner at (400, 400) moves only corners index 1,
        // to x of about 500, and keeps its y.
        e.drag(400, 400, 500, 400);
        WallJoint corner = e.room(0).corners.get(1);
        assertEquals(500, corner.posX, 10);
        assertEquals(400, corner.posY, 1e-3);
        // the other corners stay
        assertEquals(400, e.room(0).corners.get(0).posX, 1e-9);
    }

    @Test
    public void wallsInOneLineAreTappedApart() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.catalog(FurnitureCategory.STRUCTURE, 0);
        // Row 0 dropped at (800, 200) gives a room over 600..1000 whose top wall lies on the same
        // line as room 0's top wall at 0..400. The tap at (800, 0) must pick the new room's wall.
        e.tap(800, 200);
        e.tap(800, 0);
        Wall2 top = (Wall2) e.view.getCanvas().getSelectedItem();
        assertSame(e.room(1), top.getPlan());
        e.drag(800, 0, 800, 100);
        // Moving that wall down 100 must shrink room 1 below 400 x 350 and leave room 0 at 160000.
        assertTrue(e.room(1).getFloorArea() < 400 * 350);
        assertEquals(160000, e.room(0).getFloorArea(), 1);
        // beyond a wall's end, along its line, is no wall; a selected wall is not dragged from there
        e.tap(1000, 520);
        assertTrue(e.view.getCanvas().getSelectedItem() instanceof Level.LevelAdapter);
        // This selects room 1's right wall at x = 1000. A drag starting at y = 520, past that
        // wall's end, must then leave room 1's area unchanged.
        e.tap(1000, 200);
        double area = e.room(1).getFloorArea();
        e.drag(1000, 520, 1100, 520);
        assertEquals(area, e.room(1).getFloorArea(), 1);
    }

    @Test
    public void moveRoom() {
        ToolsEditor e = ToolsEditor.withRoom();
        // The item is dropped at (300, 300) inside room 0 and kept. The tap at (100, 100) then
        // selects the room, and the drag moves the room by (100, 50).
        e.dropFromCatalog(FurnitureCategory.BEDROOM, 0, 300, 300);
        e.tap(300, 300);
        Furniture item = (Furniture) e.view.getCanvas().getSelectedItem();
        e.tap(100, 100);
        e.drag(200, 200, 300, 250);
        Wall2 first = e.room(0).edges.get(0);
        // The first edge started at the origin, so after the move its start sits near (100, 50)
        // and the area stays 160000.
        assertEquals(100, first.start.posX, 10);
        assertEquals(50, first.start.posY, 10);
        assertEquals(160000, e.room(0).getFloorArea(), 1);
        // the room's item moves with it: a tap at the item's new place picks it
        e.tap(300 + first.start.posX, 300 + first.start.posY);
        assertSame(item, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void pressHeldOnTheSelectionDragsIt() {
        ToolsEditor e = ToolsEditor.withSelectedItem();
        Furniture item = (Furniture) e.view.getCanvas().getSelectedItem();
        e.tap(100, 100);
        // held past the long press on the selected room, over the item, then dragged: the room moves and stays selected
        e.stroke(java.time.Duration.ofMillis(800), 200, 200, 300, 200);
        assertSame(e.room(0), e.view.getCanvas().getSelectedItem());
        assertTrue(e.room(0).edges.get(0).start.posX > 50);
        // with nothing selected a long press selects, as a tap does
        e.c.selectAction(null, false);
        e.stroke(java.time.Duration.ofMillis(800), 200, 200);
        assertSame(item, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void splitAndJoinWall() {
        ToolsEditor e = ToolsEditor.withRoom();
        // A tap 10 above the top wall picks that wall. PointTool then splits it near x = 150,
        // which gives 5 edges and selects the new joint.
        e.tap(150, -10);
        e.press(PointTool.class);
        assertEquals(5, e.room(0).edges.size());
        WallJoint joint = (WallJoint) e.view.getCanvas().getSelectedItem();
        assertEquals(150, joint.posX, 5);
        // the two parts of the split wall still span the 400-wide wall, no longer
        assertEquals(400, e.room(0).edges.get(0).deltaX + e.room(0).edges.get(1).deltaX, 1);
        // ModifyLabelAction on the selected joint removes it again, back to 4 edges and the full
        // 160000.
        e.press(ModifyLabelAction.class);
        assertEquals(4, e.room(0).edges.size());
        assertEquals(160000, e.room(0).getFloorArea(), 1);
    }

    @Test
    public void resizeWallByTypedLength() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.tap(200, -10);
        // With the top wall picked, the panel's first button starts ResizeWallAction. The typed 5,
        // 0, 0 and ok set the wall's length to 500.
        e.panelButton(R.id.first_button);
        assertTrue(e.c.getMode() instanceof ResizeWallAction);
        e.keys("5", "0", "0", "ok");
        assertEquals(500, e.room(0).edges.get(0).getLength(), 1e-6);
    }

    @Test
    public void typedPillarThicknessIsKeptForTheNextPillar() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.catalog(FurnitureCategory.STRUCTURE, 4);
        e.stroke(100, 200, 300, 200);
        // For the pillar just drawn, the second button opens ResizeWallAction on its thickness.
        // The typed 20 replaces the 12 seen in drawWallInsideRoom, and the next row 4 pillar is
        // expected to start at 20.
        e.panelButton(R.id.second_button);
        assertTrue(e.c.getMode() instanceof ResizeWallAction);
        e.keys("2", "0", "ok");
        assertEquals(20, e.room(0).pillars.get(0).getThickness(), 1e-6);
        e.catalog(FurnitureCategory.STRUCTURE, 4);
        e.stroke(100, 100, 300, 100);
        assertEquals(20, e.room(0).pillars.get(1).getThickness(), 1e-6);
    }

    @Test
    public void deleteRoomAndPillar() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.catalog(FurnitureCategory.STRUCTURE, 4);
        e.stroke(100, 200, 300, 200);
        // The drawn pillar is selected after its stroke, so RemoveItemAction removes it.
        // AddItemAction on the tapped room then removes the room, leaving the level with none.
        e.press(RemoveItemAction.class);
        assertTrue(e.room(0).pillars.isEmpty());
        e.tap(200, 200);
        e.press(AddItemAction.class);
        assertEquals(0, e.level().getRoomCount());
    }

    @Test
    public void balconyFlag() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.tap(200, 200);
        // ToggleOpenAction on the selected room sets both the balcony flag and the flag that
        // leaves its area out.
        e.press(ToggleOpenAction.class);
        assertTrue(e.room(0).isBalcony());
        assertTrue(e.room(0).isIgnoreArea());
    }

    @Test
    public void pillarDroppedFromTheList() {
        ToolsEditor e = ToolsEditor.withRoom();
        // A row 4 pillar dropped from the list, not drawn, is centred on the drop point and is 300
        // long. Its y centre may shift by up to half the 12 thickness.
        e.dropFromCatalog(FurnitureCategory.STRUCTURE, 4, 200, 200);
        e.tap(200, 200);
        Room r = e.room(0);
        assertEquals(1, r.pillars.size());
        annotation.BoundingBox box = r.pillars.get(0).createEditor(e.p, e.level());
        assertEquals(200, box.getCenterX(), 1e-6);
        assertEquals(200, box.getCenterY(), 12 / 2.0);
        assertEquals(300, box.getWidth(), 1e-6);
    }

    @Test
    public void copyRoomToAnotherLevel() {
        Project project = new Project();
        // Ground is added as the current level and gets the one room; Upper starts empty.
        project.addLevel(new Level(0, "Ground", project, 250), true);
        project.addLevel(new Level(1, "Upper", project, 250), false);
        Level ground = project.levelAt(0);
        project.setCurrentLevel(ground.getId());
        ground.addRoom(Room.createRectangle(0, 0, ground, 37));
        ToolsEditor e = ToolsEditor.open(project);
        e.tap(200, 200);
        // MovePieceTool asks for a level. Answering choice 0 copies the room to Upper, and Ground
        // keeps its own.
        e.press(MovePieceTool.class);
        ToolsEditor.answerChoice(0);
        Level upper = e.p.levelAt(1);
        assertEquals(1, upper.getRoomCount());
        assertEquals(160000, upper.rooms.get(0).getFloorArea(), 1);
        assertEquals(1, e.p.levelAt(0).getRoomCount());
    }

    /** Plan points along an arc around (cx, cy), from one angle to another, for a finger stroke. */
    private static double[] arc(double cx, double cy, double r, double from, double to) {
        // Ten points, so t runs from `from` at i = 0 to `to` at i = 9 in nine equal steps, stored
        // as x, y pairs.
        double[] xy = new double[20];
        for (int i = 0; i < 10; i++) {
            double t = from + (to - from) * i / 9;
            xy[2 * i] = cx + r * Math.cos(t);
            xy[2 * i + 1] = cy + r * Math.sin(t);
        }
        return xy;
    }

    /** Where the turning handle of the selected 400 x 400 room at the origin lies: four touch radii below it. */
    private static double handleRadius(ToolsEditor e) {
        // The editor is framed first. The distance is then 200, from the centre to the room's
        // edge, plus four pick radii from the static pickRadiusSquared.
        e.frame();
        return 200 + 4 * Math.sqrt(Project.pickRadiusSquared);
    }

    @Test
    public void turnRoomByItsHandleWithTheNorthArrow() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        level.addRoom(Room.createRectangle(0, 0, level, 37));
        // The north arrow is parsed at (600, 200), outside the room, and attached to the level. It
        // lives in the level's furniture, not in the room.
        ShapeView arrow = (ShapeView) Furniture.Type.PARSED.create(level.furniture, "general.northArrow", 600, 200);
        arrow.refresh();
        ItemPlacementTool.attach(arrow, level);
        ToolsEditor e = ToolsEditor.open(project);
        e.tap(200, 200);
        // the handle dragged an eighth of a turn around the room's centre
        e.stroke(arc(200, 200, handleRadius(e), Math.PI / 2, Math.PI / 4));
        Wall2 first = e.room(0).edges.get(0);
        double turn = Math.atan2(first.deltaY, first.deltaX);
        assertTrue(turn < -Math.PI / 8);
        annotation.BoundingBox box = e.room(0).createEditor(e.p, e.level());
        assertEquals(200, box.getCenterX(), 1e-6);
        assertEquals(200, box.getCenterY(), 1e-6);
        // the level's one north arrow turns along with its one room
        Furniture turned = (Furniture) e.level().furniture.items.get(0);
        // IEEEremainder by 2 pi brings the difference into -pi..pi, so the arrow's angle needs to
        // match the room's turn only up to whole turns.
        assertEquals(0, Math.IEEEremainder(turned.getAngle() - turn, 2 * Math.PI), 1e-6);
    }

    @Test
    public void lockRoomTurning() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.tap(200, 200);
        // This is the ModeToggleTool offered with the rotate string. After it, the same arc stroke
        // must leave the top wall level, with deltaY 0.
        e.press(e.offered(ModeToggleTool.class, R.string.dimension_visibility_rotate));
        assertTrue(e.room(0).isRotateLocked());
        // the turning handle is gone: a drag where it was turns nothing
        e.tap(200, 200);
        e.stroke(arc(200, 200, handleRadius(e), Math.PI / 2, Math.PI / 4));
        assertEquals(0, e.room(0).edges.get(0).deltaY, 1e-9);
    }

    /** A level with rooms at 0..400 and 600..1000, an item at (100, 200) in the first and one at (500, 700) outside. */
    private static Level twoRoomsAndItems() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        Room room = Room.createRectangle(0, 0, level, 37);
        level.addRoom(room);
        level.addRoom(Room.createRectangle(600, 0, level, 37));
        Furniture.Type.RECTANGLE_HATCH.create(room, null, 100, 200);
        Furniture.Type.RECTANGLE_HATCH.create(level.furniture, null, 500, 700);
        return level;
    }

    @Test
    public void joinMirrorsItemsInAndOutOfRoomsOnce() {
        ToolsEditor e = ToolsEditor.open(twoRoomsAndItems().building);
        Furniture inRoom = (Furniture) e.room(0).getChildren().iterator().next();
        Furniture outside = e.level().furniture.items.get(0);
        assertEquals(100, inRoom.getCenterX(), 1e-6);
        assertEquals(500, outside.getCenterX(), 1e-6);
        // The mirror line is the x centre of the level's bounds, taken before the join. Each
        // item's x is then expected at 2 * mirror - x, e.g. 100 goes to 2 * mirror - 100.
        double mirror = e.level().collectBounds(true, true, true, annotation.AppSettings.layoutMode).getCenterX();
        // nothing under the finger: the level is selected, and its toolbar joins
        e.tap(300, 1500);
        e.press(WallJoinAction.class);
        assertEquals(2 * mirror - 100, inRoom.getCenterX(), 1e-6);
        assertEquals(2 * mirror - 500, outside.getCenterX(), 1e-6);
        // undo brings all back
        e.pressBottom(R.string.confirmation_dialog);
        // The x values are sorted so the check does not depend on the order in which attachments
        // lists the items. Undo must give back 100 and 500.
        java.util.List<Double> xs = new java.util.ArrayList<>();
        for (Furniture f : e.level().attachments.getItems()) {
            xs.add(f.getCenterX());
        }
        java.util.Collections.sort(xs);
        assertEquals("[100.0, 500.0]", xs.toString());
    }

    @Test
    public void copyLevelKeepsEachItemWhereItStands() {
        Level level = twoRoomsAndItems();
        // (50, 100) in the room at 600..1000
        Furniture.Type.RECTANGLE_HATCH.create(level.rooms.get(1), null, 50, 100);
        ToolsEditor e = ToolsEditor.open(level.building);
        // nothing under the finger: the level is selected, and its toolbar copies it
        e.tap(300, 1500);
        // PasteTool on the selected level adds a copy as level 1 and makes it current. Each item
        // of the copy is expected at its original x,y, compared as sorted strings.
        e.press(PasteTool.class);
        assertEquals(2, e.p.getLevels().size());
        assertSame(e.p.getLevel(1), e.level());
        java.util.List<String> at = new java.util.ArrayList<>();
        for (Furniture f : e.level().attachments.getItems()) {
            at.add(f.getCenterX() + "," + f.getCenterY());
        }
        java.util.Collections.sort(at);
        assertEquals("[100.0,200.0, 500.0,700.0, 650.0,100.0]", at.toString());
        assertEquals(600, e.room(1).createEditor(e.p, e.level()).getMinX(), 1e-6);
    }

    @Test
    public void turnAndMoveAllRoomsOfTheLevel() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        level.addRoom(Room.createRectangle(0, 0, level, 37));
        level.addRoom(Room.createRectangle(600, 0, level, 37));
        ToolsEditor e = ToolsEditor.open(project);
        // nothing under the finger: the level is selected, and its toolbar starts the tool
        e.tap(300, 800);
        e.press(SnapDragTool.class);
        // the tool's handles on the screen: its centre drags every room, the one below it turns them
        EditorTool tool = e.c.getMode();
        // The tool's handles are read from its private centerX, centerY and bottomY screen fields.
        // world turns them into plan points.
        int x = (Integer) ToolsEditor.get(tool, "centerX");
        app.collision.Point centre = e.world(x, (Integer) ToolsEditor.get(tool, "centerY"));
        app.collision.Point below = e.world(x, (Integer) ToolsEditor.get(tool, "bottomY"));
        // Dragging the centre handle by (100, 50) moves both rooms, so their minima become (100,
        // 50) and (700, 50).
        e.drag(centre.x, centre.y, centre.x + 100, centre.y + 50);
        for (int i = 0; i < 2; i++) {
            annotation.BoundingBox box = e.room(i).createEditor(e.p, e.level());
            assertEquals(100 + 600 * i, box.getMinX(), 1e-3);
            assertEquals(50, box.getMinY(), 1e-3);
        }
        // The arc's radius reaches the lower handle, and the sweep turns both rooms by pi/4. A 400
        // square turned by pi/4 has a box 400 * sqrt(2), about 565.7, wide.
        e.stroke(arc(centre.x, centre.y, below.y - centre.y, Math.PI / 2, Math.PI / 4));
        annotation.BoundingBox a = e.room(0).createEditor(e.p, e.level());
        annotation.BoundingBox b = e.room(1).createEditor(e.p, e.level());
        assertEquals(400 * Math.sqrt(2), a.getWidth(), 1e-6);
        assertEquals(400 * Math.sqrt(2), b.getWidth(), 1e-6);
        // turned together: the rooms keep their distance
        assertEquals(600, Math.hypot(b.getCenterX() - a.getCenterX(), b.getCenterY() - a.getCenterY()), 1e-6);
    }
}
