/*
 * Builds the 3D scene of one level without GL and checks it by measurement: flat fills the shared
 * project with a room, a door and a table, and build asks LayerRenderer for the level's SceneNode
 * and runs a SceneRenderTask on it, optionally with a StyleTool and a DrawCallback that receives
 * every part. The tests then sum triangle areas from the parts' position lists, parse the OBJ text
 * an ObjWriter writes, and drive a StyleTool through the Screen stub to paint surfaces with undo
 * and redo. flat has to run before build, because the level is only added to the project there.
 */
package app.render.torus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.collision.Bounds;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall2;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;
import app.style.StyleTool;
import app.tools.Measure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The 3D scene of a level as the 3D view builds it (no GL), its OBJ export and material painting. */
@RunWith(RobolectricTestRunner.class)
public class SceneBuildTest {

    /**
     * Area cut out of each wall face by the door: its width 90 times its height 200.
     */
    private static final double OPENING = 90 * 200;
    /**
     * Area the reveal adds to one face: two jambs 200 high and a head 90 wide, each lining half of
     * the 20 cm wall, 490 x 10 = 4900.
     */
    private static final double REVEAL_HALF = (200 + 200 + 90) * 10;

    private final Project project = new Project();
    /**
     * The level is tied to the project here but only added to it, as the current level, in flat.
     */
    private final Level ground = new Level(0, "Ground", project, 250);
    private Room room;
    private Wall2 doorWall;
    private Connector door;
    private Furniture table;

    /** A 400 x 400 room with 20 cm walls, a 90 x 200 door 150 cm along its first wall and a table. */
    private void flat() {
        project.setTitle("Flat");
        project.addLevel(ground, true);
        room = Room.createRectangle(0, 0, ground, 20);
        ground.addRoom(room);
        doorWall = room.edges.get(0);
        // The door is 90 wide, 150 along the wall and 200 high, matching OPENING and REVEAL_HALF.
        door = new Connector(Bounds.DEFAULT.nextId(), Connector.Kind.DOOR, doorWall, 90, 150, 200, 0, 0);
        doorWall.getChildren().add(door, doorWall);
        table = Furniture.Type.TABLE.create(ground.furniture, null, 200, 200);
    }

    private SceneNode build(StyleTool tool, DrawCallback writer) {
        // Only the ground level's id is requested, and its node is taken from the returned map.
        SceneNode node = (SceneNode) LayerRenderer.buildLayers(project, Collections.singleton(ground.getId())).get(ground.getId());
        // The task runs on the test thread, so the node is complete when run returns.
        new SceneRenderTask(project, ground, node, tool, node.isActive(), writer).run();
        // A finished node has no label left and is marked ready; otherwise the build did not
        // complete.
        assertNull(node.label);
        assertTrue(node.ready);
        return node;
    }

    private static List<SceneBuilder.MeshPart> parts(SceneNode node, Class<?> type, int owner) {
        // Collects the parts of node.shapes that are of the given class and belong to the model
        // element with the given id.
        List<SceneBuilder.MeshPart> found = new ArrayList<>();
        for (Object o : node.shapes) {
            SceneBuilder.MeshPart p = (SceneBuilder.MeshPart) o;
            if (type.isInstance(p) && p.getOwnerId() == owner) {
                found.add(p);
            }
        }
        return found;
    }

    private static ObjWriter objWriter(StringBuilder obj) {
        // The sink appends floats and text to one builder, and the name "Flat" gives the first
        // line "mtllib Flat.mtl" checked below.
        return new ObjWriter("Flat", new ObjWriter.TextSink() {
            @Override
            public void writeFloat(float value) {
                obj.append(value);
            }

            @Override
            public void writeText(String text) {
                obj.append(text);
            }
        });
    }

    private static SceneBuilder.MeshPart part(SceneNode node, Class<?> type, int owner) {
        List<SceneBuilder.MeshPart> found = parts(node, type, owner);
        // Exactly one matching part is expected; the message names the class and owner when that
        // fails.
        assertEquals(type.getSimpleName() + " of " + owner, 1, found.size());
        return found.get(0);
    }

    /** The area of a part's triangles. */
    private static double area(SceneBuilder.MeshPart part) {
        double sum = 0;
        // Positions are stored flat, three numbers per vertex and nine per triangle, and each
        // triangle adds half the length of the cross product of two of its edges; for (0,0,0),
        // (10,0,0), (0,10,0) the cross product is (0,0,100), so 50. The i + 8 bound leaves out a
        // trailing incomplete triangle.
        for (int i = 0; i + 8 < part.positions.size(); i += 9) {
            double ax = part.positions.get(i + 3) - part.positions.get(i), ay = part.positions.get(i + 4) - part.positions.get(i + 1), az = part.positions.get(i + 5) - part.positions.get(i + 2);
            double bx = part.positions.get(i + 6) - part.positions.get(i), by = part.positions.get(i + 7) - part.positions.get(i + 1), bz = part.positions.get(i + 8) - part.positions.get(i + 2);
            double cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx;
            sum += Math.sqrt(cx * cx + cy * cy + cz * cz) / 2;
        }
        return sum;
    }

    @Test
    public void sceneOfRoomWithDoorAndTableExportsAsObj() {
        flat();
        SceneNode node = build(null, null);
        // the door leaves its opening in both faces of its wall, each face lining half the 20 cm reveal
        // (two jambs and the head); the other walls are whole rectangles
        assertEquals(400 * 250 - OPENING + REVEAL_HALF, area(part(node, SceneBuilder.RoomWallMesh.class, doorWall.getId())), 1);
        // The outer face runs 440 long, the 400 of the room plus the 20 cm wall at each end.
        assertEquals(440 * 250 - OPENING + REVEAL_HALF, area(part(node, SceneBuilder.ExteriorWallMesh.class, doorWall.getId())), 1);
        for (Wall2 wall : room.edges.subList(1, 4)) {
            // Six vertices are two triangles, one undivided rectangle.
            assertEquals(6, part(node, SceneBuilder.RoomWallMesh.class, wall.getId()).getVertexCount());
            assertEquals(440 * 250, area(part(node, SceneBuilder.ExteriorWallMesh.class, wall.getId())), 1);
        }
        assertEquals(400 * 400, area(part(node, SceneBuilder.CeilingMesh.class, room.getId())), 1);
        // Vertices come in whole triangles, which the face count of the OBJ relies on.
        assertEquals(0, node.count % 3);

        StringBuilder obj = new StringBuilder();
        ObjWriter writer = objWriter(obj);
        // The scene is built a second time with the writer, and its vertex count is compared with
        // node.count from this build.
        build(null, writer);
        int v = 0, vn = 0, f = 0;
        List<String> groups = new ArrayList<>();
        List<String> materials = new ArrayList<>();
        // Lines are counted by their OBJ prefix: vertices, normals, faces, group names and the
        // materials they use.
        String[] lines = obj.toString().split("\n");
        assertEquals("mtllib Flat.mtl", lines[0]);
        for (String line : lines) {
            if (line.startsWith("v ")) v++;
            else if (line.startsWith("vn ")) vn++;
            else if (line.startsWith("f ")) f++;
            else if (line.startsWith("g ")) groups.add(line.substring(2));
            else if (line.startsWith("usemtl ")) materials.add(line.substring(7));
        }
        // every vertex of the scene is written with its normal, and every three make a face
        assertEquals(node.count, v);
        assertEquals(node.count, vn);
        assertEquals(node.count / 3, f);
        assertTrue(groups.contains("door" + door.getId()));
        assertTrue(groups.contains("shape" + table.getId()));
        assertTrue(groups.contains("floor room" + room.getId()));
        for (Wall2 wall : room.edges) {
            assertTrue(groups.contains("wall" + wall.getId() + " room" + room.getId()));
            assertTrue(groups.contains("wall" + wall.getId() + " exterior"));
        }
        // Each material a group uses must be defined in the material text the writer builds.
        String mtl = writer.getMaterialText();
        for (String material : materials) {
            assertTrue(material, mtl.contains("newmtl " + material + "\n"));
        }
    }

    @Test
    public void loweredCeilingIsMovedDownNotCopied() {
        flat();
        // A ceiling lowered by 30 sits at 250 - 30 = 220.
        room.setLoweredCeiling(30);
        SceneBuilder.MeshPart ceiling = part(build(null, null), SceneBuilder.CeilingMesh.class, room.getId());
        assertEquals(400 * 400, area(ceiling), 1);
        // Index 1 of each vertex is the height, so every vertex of the single ceiling part has to
        // be at 220, with the area still 400 x 400.
        for (int i = 1; i < ceiling.positions.size(); i += 3) {
            assertEquals(220, ceiling.positions.get(i), 0.01);
        }
    }

    @Test
    public void stairRailingBalustersTakeTheStairsThirdColour() {
        flat();
        Furniture stairs = Furniture.Type.STAIRS.create(ground.furniture, null, 100, 200);
        // Index 2 is the stairs' third colour, the one the balusters are expected to take.
        stairs.setPoint(2, 0xff00ff);
        StringBuilder obj = new StringBuilder();
        ObjWriter writer = objWriter(obj);
        // glass parts are written as plain ones, so that their colours show too
        build(null, (part, glass) -> writer.apply(part, false));
        // The material is named by the colour's hex digits, so this line shows a part drawn in the
        // third colour.
        assertTrue(obj.toString().contains("usemtl ff00ff\n"));
    }

    @Test
    public void doorBetweenTwoRoomsOpensBothRoomsWalls() {
        flat();
        // a second room south of the first: its first wall lies on the far side of the door's wall
        Room next = Room.createRectangle(0, -420, ground, 20);
        ground.addRoom(next);
        Wall2 shared = null;
        for (Wall2 wall : next.edges) {
            // Picks the edge of the new room running along y = -20, the face opposite the door's
            // wall at y = 0.
            if (Math.abs(wall.getY1() + 20) < 1e-6 && Math.abs(wall.getY2() + 20) < 1e-6) {
                shared = wall;
            }
        }
        assertNotNull(shared);
        SceneNode node = build(null, null);
        // the opening and half the reveal in each room's face
        assertEquals(400 * 250 - OPENING + REVEAL_HALF, area(part(node, SceneBuilder.RoomWallMesh.class, doorWall.getId())), 1);
        // Both faces lose the opening and each gains half the reveal, so the two areas match.
        assertEquals(400 * 250 - OPENING + REVEAL_HALF, area(part(node, SceneBuilder.RoomWallMesh.class, shared.getId())), 1);
    }

    /** The 3D view's side of the style tool: rays straight through the plane z = 0 (the wall at plan y = 0). */
    private static final class Screen implements Resources2.ChangeListener, StyleTool.Listener {
        int refreshes;

        @Override
        public void setColors(int[] colors) {
        }

        @Override
        public void refresh() {
            refreshes++;
        }

        @Override
        public void onLevelChanged(Level l, SceneBuilder.MeshPart mesh) {
        }

        @Override
        public void onPartUpdated(Level l, SceneBuilder.MeshPart mesh) {
        }

        @Override
        public void onPartSelected(SceneBuilder.MeshPart level) {
        }

        @Override
        public float[] toWorld(float x, float y, float z) {
            // x and y are kept and only the depth changes between z = 0 and any other z, so the
            // ray made from two such points runs straight along z through the wall plane.
            return new float[] {x, y, z == 0 ? 100 : -100, 1};
        }

        @Override
        public float[] toLocal(float x, float y, float z) {
            // Drops the depth and keeps x and y, so the points given to drag are read as
            // coordinates on the wall.
            return new float[] {x, y, 0, 1};
        }

        @Override
        public void mapVector(float[] world, float[] local) {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public int resolveCode(int group, String elev) {
            return 0;
        }
    }

    private StyleTool styleTool(Screen screen) {
        // The stub serves as the tool's change listener, and the purchase manager comes from the
        // app's own preferences.
        StyleTool tool = new StyleTool(screen, null, null, project,
                PurchaseManager.getInstance(PrefsStore.getInstance(RuntimeEnvironment.getApplication())));
        // The stub also maps the tool's touches, through toWorld and toLocal above.
        tool.setTouchTarget(screen);
        return tool;
    }

    @Test
    public void paintingASurfaceWithUndoAndRedo() {
        flat();
        Screen screen = new Screen();
        StyleTool tool = styleTool(screen);
        SceneNode node = build(tool, null);
        SceneBuilder.MeshPart outside = part(node, SceneBuilder.ExteriorWallMesh.class, doorWall.getId());
        int before = outside.getColor();
        // The exterior part's colour is the one stored at index 1 of the wall, its outer side.
        assertEquals(before, doorWall.getPointIndex(1));
        assertFalse(tool.canUndo());

        assertTrue(tool.select(outside));
        // true means the colour changed and an undo step was recorded.
        assertTrue(tool.applyColor(0x336699));
        // the part and the wall's outer side take the colour; one undo step
        assertEquals(0x336699, outside.getColor());
        assertEquals(0x336699, doorWall.getPointIndex(1));
        // The same colour again changes nothing, so it returns false and adds no step.
        assertFalse(tool.applyColor(0x336699));
        assertTrue(tool.canUndo());
        assertFalse(tool.canRedo());
        // One descriptor per applied colour: "0", the wall id, the index of the side and the
        // colour.
        assertArrayEquals(new String[] {"0:" + doorWall.getId() + ":1:" + 0x336699}, tool.getStyleDescriptors(true));

        tool.undo();
        assertEquals(before, outside.getColor());
        assertEquals(before, doorWall.getPointIndex(1));
        assertFalse(tool.canUndo());
        assertTrue(tool.canRedo());
        // After the undo the applied colour no longer shows among the descriptors.
        assertEquals(0, tool.getStyleDescriptors(true).length);

        tool.redo();
        assertEquals(0x336699, doorWall.getPointIndex(1));
        assertTrue(tool.canUndo());
        assertFalse(tool.canRedo());

        // a scene built again (a level shown again) gets the applied colour from the tool
        doorWall.setPoint(1, before);
        // The wall's colour is reset first, so the rebuilt part can only have the new colour from
        // the tool.
        SceneNode again = build(tool, null);
        assertEquals(0x336699, part(again, SceneBuilder.ExteriorWallMesh.class, doorWall.getId()).getColor());

        // a new colour after an undo replaces the step that could be redone
        tool.undo();
        // After the undo there is a step to redo; painting the ceiling afterwards discards it.
        tool.select(part(again, SceneBuilder.CeilingMesh.class, room.getId()));
        assertTrue(tool.applyColor(0xffeedd));
        assertFalse(tool.canRedo());
        assertEquals(1, tool.getStyleDescriptors(false).length);
        // The ceiling's colour is stored at index 1 of the room.
        assertEquals(0xffeedd, room.getPointIndex(1));
    }

    @Test
    public void paintingAnAreaOfAWallWithUndo() {
        flat();
        Screen screen = new Screen();
        StyleTool tool = styleTool(screen);
        SceneNode node = build(tool, null);
        SceneBuilder.MeshPart inside = part(node, SceneBuilder.RoomWallMesh.class, doorWall.getId());
        tool.select(inside);
        // the area tool: a colour, then a stroke over the wall (x along it, y up), then done
        tool.setMode(2);
        tool.onColorPicked(new Measure.IntMeasure(0xcc0000));
        // The stroke goes round a 100 x 130 rectangle and ends where it began, closing the
        // outline.
        float[][] stroke = {{20, 20}, {120, 20}, {120, 150}, {20, 150}, {20, 20}};
        for (float[] p : stroke) {
            assertTrue(tool.drag(p[0], p[1]));
        }
        // commit turns the stroke into a single path on the wall, in the picked colour.
        tool.commit();
        List paths = doorWall.getPaths(false);
        assertNotNull(paths);
        assertEquals(1, paths.size());
        app.collision.Path painted = (app.collision.Path) paths.get(0);
        assertEquals(0xcc0000, painted.color);
        assertTrue(tool.canUndo());
        // outside the area modes a drag moves the camera, not the tool
        assertFalse(tool.drag(50, 50));

        tool.undo();
        // After the undo the wall may keep an empty list or none, so both are accepted.
        assertTrue(doorWall.getPaths(false) == null || doorWall.getPaths(false).isEmpty());
        tool.redo();
        assertEquals(1, doorWall.getPaths(false).size());
    }
}
