/*
 * Robolectric tests that drive the plan editor through ToolsEditor, the way a user would: they
 * open catalog rows, tap and drag at plan coordinates and answer dialogs, then check the level's
 * attachments, the selection, the visible level and the view. The private helpers do the shared
 * work. tool finds a catalog row by its label, place drops and places an item, items filters the
 * attachments and sense feeds sensor events. heatAt reads the rendered heat-map image from
 * BitmapCache and must wait for the background renderer before reading any pixel. Each test builds
 * its own editor, but the sensor listener and the bitmap cache live in static fields.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import app.catalog.FurnitureCategory;
import app.catalog.PreferenceItem;
import app.collision.BitmapCache;
import app.collision.Level;
import app.collision.Path;
import app.collision.Project;
import app.collision.Room;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.furniture.HeatmapMarker;
import app.furniture.Marker;
import app.furniture.PolygonItem;
import app.furniture.ShapeView;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.SymbolListView;
import com.ml.planik.android.picker.PickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Annotation and inspection tools, from the catalog's TOOLS and ANNOTATION rows and the selection's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ToolsAnnotationTest {

    /** Taps the catalog row of a tool entry (a PreferenceItem) labelled with the string. */
    private static void tool(ToolsEditor e, FurnitureCategory category, int label) {
        // Looks up the rows of the category's list so each row's attached item can be matched
        // against the label resource.
        SymbolListView list = e.activity.findViewById(R.id.symbolList);
        list.openCategory(category);
        // Row 0 is skipped, and a match at row i opens catalog entry i - 1, so the list rows sit
        // one ahead of the catalog's indices. For example, a match at row 3 opens entry 2.
        for (int i = 1; i < list.getRows().size(); i++) {
            Object item = ToolsEditor.get(list.getRows().get(i), "item");
            if (item instanceof PreferenceItem && ((PreferenceItem) item).getLabelRes() == label) {
                e.catalog(category, i - 1);
                return;
            }
        }
        // The test fails loudly if no PreferenceItem carries the label, instead of tapping
        // nothing.
        throw new AssertionError("no row " + label + " in " + category);
    }

    /**
     * Collects the current level's attachments that are instances of type, subclasses included, in
     * the level's own order.
     */
    private static List<Furniture> items(ToolsEditor e, Class<?> type) {
        List<Furniture> found = new ArrayList<>();
        for (Furniture f : e.level().attachments.getItems()) {
            if (type.isInstance(f)) {
                found.add(f);
            }
        }
        return found;
    }

    /** Drops a catalog row on the plan and places it there with a tap, as the user does. */
    private static Furniture place(ToolsEditor e, FurnitureCategory category, int index, double x, double y) {
        e.dropFromCatalog(category, index, x, y);
        e.tap(x, y);
        // The last attachment is returned as the placed item. If the tap added nothing, this gives
        // back whatever was last before, and an empty list throws.
        List<Furniture> all = e.level().attachments.getItems();
        return all.get(all.size() - 1);
    }

    private static void sense(SensorManager sm, int type, float... values) {
        // Builds an event for the default sensor of that type and sends it to every listener
        // registered on the shadow manager. The sensor has to be added to the shadow first.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(type), values).build());
    }

    @Test
    public void northArrowTurnsWithCompass() throws Exception {
        // Clears the listener's static instance field by reflection, so this test starts without a
        // listener left over from another test in the same process.
        com.ml.planik.android.AppStatics.set(Class.forName("com.ml.planik.android.activity.plan.OrientationListener"), "instance", null);
        ToolsEditor e = ToolsEditor.withRoom();
        SensorManager sm = (SensorManager) e.activity.getSystemService(Context.SENSOR_SERVICE);
        // Both accelerometer and magnetometer are registered before the arrow is placed, so a
        // heading can be computed from gravity and the magnetic field together.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        e.tap(200, -10);
        e.press(NorthArrowTool.class);
        List<Furniture> arrows = items(e, ShapeView.class);
        assertEquals(1, arrows.size());
        assertEquals("general.northArrow", arrows.get(0).getCommand());
        // the phone lies flat along the wall, pointing north, then east: the arrow turns back a quarter
        sense(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        double north = arrows.get(0).getAngle();
        sense(sm, Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        double east = arrows.get(0).getAngle();
        // In the first reading the field points along the device's +y, and in the second along -x,
        // so the device has turned from north to east. The arrow must then turn back by π/2. For
        // north = 0 and east = -π/2 (or 3π/2), the remainder of east - north + π/2 modulo 2π is 0.
        assertEquals(0, Math.IEEEremainder(east - north + Math.PI / 2, 2 * Math.PI), 1e-3);
    }

    @Test
    public void verifyTagShowsName() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.room(0).setTag("Kitchen");
        tool(e, FurnitureCategory.TOOLS, R.string.title_furniture_properties);
        // The properties row switches the editor to InfoTool. A tap inside the room then shows its
        // tag as a toast, and the mode stays active afterwards.
        e.tap(200, 200);
        assertEquals("Name: Kitchen", ShadowToast.getTextOfLatestToast());
        assertTrue(e.c.getMode() instanceof InfoTool);
    }

    @Test
    public void panelNamesNamedItemsAndSymbolsOfFiles() {
        Project project = new Project();
        Level level = project.addLevel(new Level(0, "Ground", project, 250), true);
        // A parsed symbol takes its panel title from the catalog, while the hatch rectangle has no
        // command and gets a custom name later.
        Furniture.Type.PARSED.create(level.furniture, "general.trashcan", 200, 200);
        Furniture.Type.RECTANGLE_HATCH.create(level.furniture, null, 800, 200);
        ToolsEditor e = ToolsEditor.open(project);
        android.widget.TextView title = e.activity.findViewById(R.id.selected_element_name);
        e.tap(200, 200);
        assertEquals("Trash can", title.getText().toString());
        e.tap(800, 200);
        e.properties("customName", "Oak table");
        // Tapping away and back makes the panel title be set again from the stored item, not from
        // the property edit that was just made.
        e.tap(200, 200);
        e.tap(800, 200);
        assertEquals("Oak table", ((Furniture) e.view.getCanvas().getSelectedItem()).getCustomName());
        assertEquals("Oak table", title.getText().toString());
    }

    @Test
    public void jumpToObjectsByName() {
        ToolsEditor e = ToolsEditor.withRoom();
        // Each STRUCTURE row 0 plus a tap adds another room, so rooms 0, 1 and 2 exist when the
        // tags are set.
        e.catalog(FurnitureCategory.STRUCTURE, 0);
        e.tap(1000, 200);
        e.catalog(FurnitureCategory.STRUCTURE, 0);
        e.tap(1600, 200);
        e.room(0).setTag("Kitchen");
        e.room(1).setTag("Bath");
        e.room(2).setTag("Kitchen");
        tool(e, FurnitureCategory.TOOLS, R.string.title_menu_furniture);
        // the names offered are sorted: Bath, Kitchen
        ToolsEditor.answerChoice(1);
        assertSame(e.room(0), e.view.getCanvas().getSelectedItem());
        // The offered NameFilterAction moves on to the next room with the same name, which is room
        // 2.
        e.press(e.offered(NameFilterAction.class));
        assertSame(e.room(2), e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void jumpToItemsInRoomByName() {
        ToolsEditor e = ToolsEditor.withRoom();
        Furniture a = place(e, FurnitureCategory.BEDROOM, 2, 100, 100);
        Furniture b = place(e, FurnitureCategory.BEDROOM, 2, 300, 300);
        a.setName("cot A");
        b.setName("cot B");
        // Clears the selection before the name search is opened.
        e.c.selectAction(null, false);
        tool(e, FurnitureCategory.TOOLS, R.string.title_menu_furniture);
        android.widget.ListAdapter names = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // Both cot names are offered, and index 1 is "cot B", so answering 1 selects b.
        assertEquals(2, names.getCount());
        assertEquals("cot B", names.getItem(1).toString());
        ToolsEditor.answerChoice(1);
        assertSame(b, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void jumpByNameShowsTheLevelOfEachItem() {
        Project project = new Project();
        Level ground = project.addLevel(new Level(0, "Ground floor", project, 250), false);
        Level first = project.addLevel(new Level(1, "1st floor", project, 250), true);
        // below, in a room away from the origin: (200, 200) in the room is (3000, 3000) on the plan
        Room room = Room.createRectangle(2800, 2800, ground, 37);
        ground.addRoom(room);
        Furniture.Type.RECTANGLE_HATCH.create(room, null, 200, 200).setName("cot");
        Furniture.Type.RECTANGLE_HATCH.create(first.furniture, null, 200, 200).setName("cot");
        ToolsEditor e = ToolsEditor.open(project);
        // The levels are fetched again from the editor's project, and the assertions compare
        // against these rather than the ones built above.
        ground = e.p.getLevel(0);
        first = e.p.getLevel(1);
        Furniture below = ground.attachments.getItems().get(0);
        Furniture above = first.attachments.getItems().get(0);
        assertSame(first, e.level());
        e.c.selectAction(null, false);
        tool(e, FurnitureCategory.TOOLS, R.string.title_menu_furniture);
        // the one name offered comes ticked
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        e.idle();
        // the first match is on the ground floor: that level is shown, the item in the middle of the view
        assertSame(ground, e.level());
        assertSame(below, e.view.getCanvas().getSelectedItem());
        assertEquals("Ground floor", e.activity.getSupportActionBar().getSubtitle());
        android.graphics.PointF middle = e.screen(3000, 3000);
        // The plan point (3000, 3000) must land within 2 pixels of the view's centre on each axis.
        assertEquals(e.view.getWidth() / 2f, middle.x, 2);
        assertEquals(e.view.getHeight() / 2f, middle.y, 2);
        // The next match lies on the other level, so the editor switches to it and changes the
        // subtitle too.
        e.press(e.offered(NameFilterAction.class));
        assertSame(first, e.level());
        assertSame(above, e.view.getCanvas().getSelectedItem());
        assertEquals("1st floor", e.activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void nearestObjectFindsItemInRoom() {
        Project project = new Project();
        Level level = project.addLevel(new Level(0, "Ground", project, 250), true);
        level.addRoom(Room.createRectangle(600, 0, level, 37));
        ToolsEditor e = ToolsEditor.open(project);
        // the room spans 600..1000: the level's centre lies near the cot in it, the others far off
        Furniture cot = place(e, FurnitureCategory.BEDROOM, 2, 800, 200);
        // The other two cots are about 1300 units either side of the room, far from the level's
        // centre.
        place(e, FurnitureCategory.BEDROOM, 2, 2100, 200);
        place(e, FurnitureCategory.BEDROOM, 2, -500, 200);
        assertSame(e.room(0), cot.getParent());
        e.c.selectAction(null, false);
        // The closest row selects the cot inside the room and centres the view on its position.
        tool(e, FurnitureCategory.TOOLS, R.string.title_menu_closest);
        assertSame(cot, e.view.getCanvas().getSelectedItem());
        // in the middle of the view
        android.graphics.PointF middle = e.screen(800, 200);
        assertEquals(e.view.getWidth() / 2f, middle.x, 2);
        assertEquals(e.view.getHeight() / 2f, middle.y, 2);
    }

    @Test
    public void deleteUnmarkedKeepsLocked() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.dropFromCatalog(FurnitureCategory.RTK, 1, 100, 100);
        e.dropFromCatalog(FurnitureCategory.RTK, 1, 300, 300);
        List<Furniture> markers = items(e, HeatmapMarker.class);
        assertEquals(2, markers.size());
        // Only the second marker is locked against moving.
        markers.get(1).setMoveLocked(true);
        tool(e, FurnitureCategory.TOOLS, R.string.title_furniture_delete_unmarked);
        // After deleting unmarked items, only the locked marker is left: the expected list is the
        // one-element slice holding markers[1].
        assertEquals(markers.subList(1, 2), items(e, HeatmapMarker.class));
    }

    /** The TOOLS row that sets the radius of every heat point, answered with 80 on its keypad. */
    private static void radiusOfAllPointsTo80(ToolsEditor e) {
        tool(e, FurnitureCategory.TOOLS, R.string.title_action_heatmap_radius);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (String key : new String[] {"8", "0"}) {
            // Keypad keys are found by their view tags in the dialog's window and pressed in
            // order, entering 80.
            d.getWindow().getDecorView().findViewWithTag(key).performClick();
        }
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the OK button finishes before the test checks
        // the markers.
        e.idle();
    }

    @Test
    public void heatmapRadiusOnAllMoisturePoints() {
        ToolsEditor e = ToolsEditor.withRoom("rtk");
        // one point placed in the room (the room holds it), one outside
        place(e, FurnitureCategory.RTK, 1, 100, 100);
        // The second point is placed at x 600, outside the room, and still receives the radius.
        place(e, FurnitureCategory.RTK, 2, 600, 100);
        radiusOfAllPointsTo80(e);
        List<Furniture> markers = items(e, HeatmapMarker.class);
        assertEquals(2, markers.size());
        for (Furniture m : markers) {
            assertEquals(80, ((HeatmapMarker) m).getSize(), 1e-6);
        }
    }

    /**
     * The heat map's colour at a plan point, once the renderer (a background thread) has drawn it.
     * The placeholder draws its image mirrored, so the image's first column is the area's right edge.
     */
    private static int heatAt(ToolsEditor e, Furniture area, double x, double y) throws InterruptedException {
        e.idleUntil(() -> (Boolean) ToolsEditor.get(area, "ready"));
        // idleUntil can return without the condition holding, so the ready flag is asserted before
        // the image is read.
        assertTrue("rendered", (Boolean) ToolsEditor.get(area, "ready"));
        GraphicsSurface.PixelBuffer image = BitmapCache.loadBitmap((String) ToolsEditor.get(area, "cacheKey"), null);
        // The column counts from the area's right edge because the image is mirrored. For an area
        // spanning -100..1100 (width 1200), x = 100 gives (1100 - 100) / 1200 = 0.833 of the image
        // width, which is column 1000 in a 1200-pixel-wide image.
        int column = (int) ((area.bounds.getMinX() + area.bounds.getWidth() - x) / area.bounds.getWidth() * image.getWidth());
        int row = (int) ((y - area.bounds.getMinY()) / area.bounds.getHeight() * image.getHeight());
        // Pixels are stored row by row, so the index is row times width plus column.
        return image.getPixels()[row * image.getWidth() + column];
    }

    /** A heat map area placed in the room, its sides dragged out to cover (-100, -100)..(1100, 500). */
    private static Furniture heatMapArea(ToolsEditor e) {
        Furniture area = place(e, FurnitureCategory.RTK, 0, 300, 300);
        // The drags start at x 350 and 250 and y 250 and 350, the area's sides as it was placed at
        // (300, 300). Each drag moves one side out to its final edge.
        e.drag(350, 300, 1100, 300);
        e.drag(250, 300, -100, 300);
        e.drag(500, 250, 500, -100);
        e.drag(500, 350, 500, 500);
        return area;
    }

    @Test
    public void heatMapFollowsItsPoints() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("rtk");
        Furniture area = heatMapArea(e);
        assertTrue(area.getParent() instanceof app.collision.Room);
        place(e, FurnitureCategory.RTK, 1, 100, 100);
        place(e, FurnitureCategory.RTK, 2, 800, 200);
        // the point outside the room: half the value, twice the radius
        e.properties("value", 50.0, "size", 300.0);
        int full = heatAt(e, area, 100, 100);
        assertTrue(Integer.toHexString(full), Color.alpha(full) > 235 && Color.red(full) == 255 && Color.blue(full) < 10);
        int half = heatAt(e, area, 800, 200);
        // Half the value gives about half opacity (128 ± 6) in green, while the full point above
        // is opaque red.
        assertEquals(128, Color.alpha(half), 6);
        assertTrue(Integer.toHexString(half), Color.green(half) == 255 && Color.red(half) < 40 && Color.blue(half) < 40);
        // beyond every radius: nothing
        assertEquals(0, heatAt(e, area, 1050, 450));
        // (400, 100) is 300 units from the first point and about 412 from the second.
        assertEquals(0, heatAt(e, area, 400, 100));
    }

    @Test
    public void heatMapRedrawnWhenPointsChange() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("rtk");
        Furniture area = heatMapArea(e);
        Furniture point = place(e, FurnitureCategory.RTK, 1, 100, 100);
        // With the default radius, a spot 100 units from the point is coloured.
        assertTrue(heatAt(e, area, 200, 100) != 0);
        e.c.selectAction(null, false);
        radiusOfAllPointsTo80(e);
        // At radius 80 the spot 100 units away is clear, while one 50 units away is still
        // coloured.
        assertEquals(0, heatAt(e, area, 200, 100));
        assertTrue(heatAt(e, area, 150, 100) != 0);
        // the point moved by (150, 200): the first of the finger's five steps only passes the touch slop
        e.tap(100, 100);
        // Advances the main looper by 500 ms after selecting the point, before the drag begins.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The finger goes 5/4 of the wanted offset, to (287.5, 350), so the point itself moves by
        // (150, 200) and ends near x 250.
        android.graphics.PointF from = e.screen(100, 100), to = e.screen(100 + 150 * 5 / 4.0, 100 + 200 * 5 / 4.0);
        com.ml.planik.android.activity.plan.EditorScreen.drag(e.view, from.x, from.y, to.x, to.y);
        assertEquals(250, point.getCenterX(), 15);
        assertEquals(0, heatAt(e, area, 100, 100));
        assertTrue(Color.alpha(heatAt(e, area, point.getCenterX(), point.getCenterY())) > 235);
        // the area deleted: its image goes too
        String key = (String) ToolsEditor.get(area, "cacheKey");
        e.tap(1000, 450);
        assertSame(area, e.view.getCanvas().getSelectedItem());
        e.press(DeleteFurnitureAction.class);
        // Reads the static LruCache in BitmapCache by reflection and expects no image left under
        // the area's key.
        assertNull(((android.util.LruCache<String, ?>) com.ml.planik.android.AppStatics.get(BitmapCache.class, "bitmapCache")).get(key));
    }

    private static void collect(View v, List<PickerItem> out) {
        // Depth-first walk in layout order. The children of a PickerItem are not searched.
        if (v instanceof PickerItem) {
            out.add((PickerItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void polygonAreaInRoom() {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        tool(e, FurnitureCategory.ANNOTATION, R.string.drawing_room_cross);
        // the colour of the area is picked first
        List<PickerItem> swatches = new ArrayList<>();
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), swatches);
        // The second swatch is picked, so the path should carry the marking's default colour at
        // index 1.
        swatches.get(1).performClick();
        e.idle();
        // The stroke closes the square by returning to its starting corner.
        e.stroke(100, 100, 300, 100, 300, 300, 100, 300, 100, 100);
        List<?> paths = e.room(0).getPaths(true);
        assertEquals(1, paths.size());
        assertEquals(annotation.IconType.POLYGON_MARKING.defaultColors[1], ((Path) paths.get(0)).color);
    }

    @Test
    public void polylineDrawsLine() {
        ToolsEditor e = ToolsEditor.withRoom();
        tool(e, FurnitureCategory.ANNOTATION, R.string.key_line);
        e.stroke(1000, 1000, 1300, 1000);
        List<Furniture> lines = items(e, Marker.class);
        assertEquals(1, lines.size());
        // The line is found as a Marker and read as a PolygonItem, whose absolute points are
        // compared with the stroke's ends within 10 units.
        PolygonItem line = (PolygonItem) lines.get(0);
        assertEquals(1000, line.getPointAbs(0)[0], 10);
        assertEquals(1300, line.getPointAbs(1)[0], 10);
        assertEquals(1000, line.getPointAbs(1)[1], 10);
        assertSame(line, e.view.getCanvas().getSelectedItem());
    }
}
