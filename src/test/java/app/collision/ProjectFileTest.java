/*
 * Round-trips the plan model through its file format: save writes a Project into memory with
 * PlanWriter and load parses those bytes into a fresh Project with FloorplanLoader, so each test
 * builds a project, passes it through both and compares what comes back. Beside the round trips,
 * the tests check that a rectangle room gets its area from its walls, the clipper's union,
 * difference and intersection of two overlapping squares, id allocation, importing a file into a
 * plan against reading it in whole, and switching the current level. Each test builds its own
 * Project, so no state is shared between them.
 */
package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.dimension.Dimension;
import app.furniture.Cabinet;
import app.furniture.Furniture;
import app.furniture.Staircase;
import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.label.StyledLabel;
import app.tools.FloorplanLoader;
import app.tools.PlanWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The plan model: a project saved by the app's writer and read back by its loader, and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFileTest {

    private static byte[] save(Project project) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bytes are left as written; projectSavedAndReadBackEqual inflates them before
        // comparing, so the writer's output has to be a deflate stream.
        PlanWriter.write(project, out);
        return out.toByteArray();
    }

    private static Project load(byte[] data) {
        Project project = new Project();
        // A parse that reports false fails the test at once, rather than leaving a half-filled
        // project for the assertions to trip over.
        assertTrue(FloorplanLoader.parseStream(new ByteArrayInputStream(data), project, new Bounds()));
        return project;
    }

    @Test
    public void projectSavedAndReadBackEqual() {
        Project project = new Project();
        project.setTitle("Two floors");
        Level ground = new Level(0, "Ground", project, 250);
        project.addLevel(ground, true);
        Level upper = new Level(1, "Upper", project, 260);
        project.addLevel(upper, false);
        // The ground level is made current explicitly because the assertions below reach it
        // through getCurrentLevel of the project read back.
        project.setCurrentLevel(ground.getId());

        Room room = Room.createRectangle(0, 0, ground, 250);
        ground.addRoom(room);
        Wall2 wall = room.edges.get(0);
        // The door is 90 long and placed 150 along the wall, which readDoor.getLength and
        // getPosition check after the round trip.
        Connector door = new Connector(Bounds.DEFAULT.nextId(), Connector.Kind.DOOR, wall, 90, 150, 200, 0, 0);
        wall.getChildren().add(door, wall);
        Furniture table = Furniture.Type.TABLE.create(ground.furniture, null, 200, 200);
        StyledLabel label = new StyledLabel(ground.labels, false, false, true, null);
        label.setText("Kitchen");
        ground.labels.getItems().add(label);
        ground.dimensions.add(new Dimension(0, -50, 400, -50, project, ground, app.dimension.ValueFormatter.instance, Dimension.AttachMode.DIMENSION, 14));

        byte[] saved = save(project);
        Project read = load(saved);

        assertEquals("Two floors", read.getTitle());
        assertEquals(2, read.getLevelCount());
        Level readGround = read.getCurrentLevel();
        assertEquals("Ground", readGround.getDescription());
        assertEquals(1, readGround.getRoomCount());
        Room readRoom = readGround.rooms.get(0);
        // The area is compared with a tolerance because it is recomputed from the wall coordinates
        // read back.
        assertEquals(room.edges.size(), readRoom.edges.size());
        assertEquals(room.getFloorArea(), readRoom.getFloorArea(), 1e-6);
        Connector readDoor = readRoom.edges.get(0).getChildren().first();
        assertSame(Connector.Kind.DOOR, readDoor.getKind());
        assertEquals(150, readDoor.getPosition(), 1e-6);
        assertEquals(90, readDoor.getLength(), 1e-6);
        assertEquals(1, readGround.furniture.items.size());
        Furniture readTable = readGround.furniture.items.get(0);
        // Comparing classes checks that the loader rebuilt the same furniture type, not just some
        // item at the same place.
        assertEquals(table.getClass(), readTable.getClass());
        assertEquals(200, readTable.getX(), 1e-6);
        assertEquals("Kitchen", readGround.labels.getItems().get(0).getText());
        assertEquals(1, readGround.dimensions.size());
        // written again, the project is the same file
        assertEquals(new String(inflate(saved)), new String(inflate(save(read))));
    }

    private static byte[] inflate(byte[] data) {
        // Decompresses a saved file so two saves compare as text; the stream is in memory, so an
        // IOException can only come from bad data and is turned into a test failure.
        try (java.util.zip.InflaterInputStream in = new java.util.zip.InflaterInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cabinetFrontStyleSavedAndReadBack() {
        Project project = new Project();
        Level level = new Level(0, "Kitchen", project, 250);
        project.addLevel(level, true);
        // one door instead of the default two
        Cabinet cabinet = (Cabinet) Furniture.Type.CABINET.create(level.furniture, null, 200, 200);
        cabinet.setFrontStyle(1);
        assertTrue(cabinet.isDoor());

        // The cabinet is the level's only furniture, so index 0 finds it in the loaded copy.
        Cabinet read = (Cabinet) load(save(project)).getCurrentLevel().furniture.items.get(0);
        assertTrue("front style read back", read.isDoor());
    }

    @Test
    public void roomAreaFollowsItsWalls() {
        Project project = new Project();
        Level level = new Level(0, "L", project, 250);
        project.addLevel(level, true);
        Room room = Room.createRectangle(0, 0, level, 250);
        level.addRoom(room);
        // the unit square becomes a 400 x 400 room
        assertEquals(400 * 400, Math.abs(room.getFloorArea()), 1e-6);
        // The rectangle is built from exactly four edges.
        assertEquals(4, room.edges.size());
    }

    private static Contour square(long x, long y, long size) {
        // Four corners of an axis-aligned square of side size, starting at (x, y) and going round
        // in order.
        Contour c = new Contour();
        c.add(new PathPoint.Point(x, y));
        c.add(new PathPoint.Point(x + size, y));
        c.add(new PathPoint.Point(x + size, y + size));
        c.add(new PathPoint.Point(x, y + size));
        return c;
    }

    /**
     * The subject square spans x 0..10 and the clip square x 5..15, both over y 0..10, so they
     * overlap in a 5 x 10 strip: union 150, difference 50, intersection 50.
     */
    private static double area(Clipper.ClipOp op) {
        Clipper clipper = new ClipperImpl();
        clipper.addPath(square(0, 0, 10), Clipper.ClipRole.SUBJECT, true);
        clipper.addPath(square(5, 0, 10), Clipper.ClipRole.CLIP, true);
        PathList out = new PathList();
        clipper.execute(op, out, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);
        double sum = 0;
        for (Contour c : out) {
            sum += c.getArea();
        }
        // The sum's sign depends on the winding the clipper gives its output, so the absolute
        // value is taken.
        return Math.abs(sum);
    }

    @Test
    public void clippingUnionDifferenceIntersection() {
        assertEquals(150, area(Clipper.ClipOp.UNION), 1e-9);
        assertEquals(50, area(Clipper.ClipOp.DIFFERENCE), 1e-9);
        assertEquals(50, area(Clipper.ClipOp.INTERSECTION), 1e-9);
    }

    @Test
    public void idsAreUniqueAndFileIdsKept() {
        Bounds ids = new Bounds();
        int a = ids.nextId();
        int b = ids.nextId();
        assertNotEquals(a, b);

        Project project = new Project();
        Level level = new Level(0, "L", project, 250);
        project.addLevel(level, true);
        Project read = load(save(project));
        // A level's id survives the save and load, so references to it in the file stay valid.
        assertEquals(level.getId(), read.getCurrentLevel().getId());
    }

    /** A level of two stairs joined in one flight, as a plan file. */
    private static byte[] stairsFile(String title) {
        Project project = new Project();
        project.setTitle(title);
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        Staircase a = (Staircase) Furniture.Type.STAIRS.create(level.furniture, null, 100, 100);
        Staircase b = (Staircase) Furniture.Type.STAIRS.create(level.furniture, null, 100, 300);
        a.setLanding(true);
        b.setLanding(true);
        // The two stairs have to be linked both ways (next from a, prev from b) for the file to
        // hold one flight.
        assertTrue(a.tryConnectNext(0, false, b) && b.tryConnectPrev(0, false, a));
        return save(project);
    }

    private static Staircase stairs(Level level, int i) {
        return (Staircase) level.furniture.items.get(i);
    }

    @Test
    public void importAddsLevelsWholeReadReplaces() {
        // the plan and the file hold the same ids
        byte[] file = stairsFile("Second");
        Project plan = load(file);
        plan.setTitle("Base");
        // With false the file is added to the plan rather than replacing it: the title stays, and
        // the file's level arrives beside the one already there although both carry the same ids.
        assertTrue(FloorplanLoader.parseStreamInto(new ByteArrayInputStream(file), plan, new Bounds.Loader(), false));
        assertEquals("Base", plan.getTitle());
        assertEquals(2, plan.getLevelCount());
        // each flight stays joined within its own level
        for (Level level : plan) {
            // Checked per level, so the imported copy's stairs point at each other and not at the
            // stairs of the first level.
            assertSame(stairs(level, 1), stairs(level, 0).nextStairs);
            assertSame(stairs(level, 0), stairs(level, 1).prevStairs);
        }
        assertNotEquals(plan.getLevel(0).getId(), plan.getLevel(1).getId());
        // a file read in whole (as undo does) replaces the plan
        assertTrue(FloorplanLoader.parseStream(new ByteArrayInputStream(file), plan, new Bounds()));
        assertEquals("Second", plan.getTitle());
        assertEquals(1, plan.getLevelCount());
    }

    @Test
    public void levelSwitching() {
        Project project = new Project();
        Level first = new Level(0, "First", project, 250);
        Level second = new Level(1, "Second", project, 250);
        project.addLevel(first, true);
        project.addLevel(second, true);
        // addLevel with true makes the added level current, so the second one is current here.
        assertSame(second, project.getCurrentLevel());
        project.setCurrentLevel(first.getId());
        assertSame(first, project.getCurrentLevel());
        assertSame(second, project.findLevel(second.getId()));
    }
}
