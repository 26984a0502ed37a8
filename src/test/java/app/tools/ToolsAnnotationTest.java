package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import app.catalog.FurnitureCategory;
import app.catalog.PreferenceItem;
import app.collision.Path;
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
        SymbolListView list = e.activity.findViewById(R.id.symbolList);
        list.openCategory(category);
        for (int i = 1; i < list.getRows().size(); i++) {
            Object item = ToolsEditor.get(list.getRows().get(i), "item");
            if (item instanceof PreferenceItem && ((PreferenceItem) item).getLabelRes() == label) {
                e.catalog(category, i - 1);
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + category);
    }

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
        List<Furniture> all = e.level().attachments.getItems();
        return all.get(all.size() - 1);
    }

    private static void sense(SensorManager sm, int type, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(type), values).build());
    }

    @Test
    public void northArrowTurnsWithCompass() throws Exception {
        com.ml.planik.android.AppStatics.set(Class.forName("com.ml.planik.android.activity.plan.OrientationListener"), "instance", null);
        ToolsEditor e = ToolsEditor.withRoom();
        SensorManager sm = (SensorManager) e.activity.getSystemService(Context.SENSOR_SERVICE);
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
        assertEquals(0, Math.IEEEremainder(east - north + Math.PI / 2, 2 * Math.PI), 1e-3);
    }

    @Test
    public void verifyTagShowsName() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.room(0).setTag("Kitchen");
        tool(e, FurnitureCategory.TOOLS, R.string.title_furniture_properties);
        e.tap(200, 200);
        assertEquals("Name: Kitchen", ShadowToast.getTextOfLatestToast());
        assertTrue(e.c.getMode() instanceof InfoTool);
    }

    @Test
    public void jumpToObjectsByName() {
        ToolsEditor e = ToolsEditor.withRoom();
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
        e.c.selectAction(null, false);
        tool(e, FurnitureCategory.TOOLS, R.string.title_menu_furniture);
        android.widget.ListAdapter names = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(2, names.getCount());
        assertEquals("cot B", names.getItem(1).toString());
        ToolsEditor.answerChoice(1);
        assertSame(b, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void nearestObjectFindsItemInRoom() {
        ToolsEditor e = ToolsEditor.withRoom();
        Furniture cot = place(e, FurnitureCategory.BEDROOM, 2, 100, 100);
        e.c.selectAction(null, false);
        tool(e, FurnitureCategory.TOOLS, R.string.title_menu_closest);
        assertSame(cot, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void deleteUnmarkedKeepsLocked() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.dropFromCatalog(FurnitureCategory.RTK, 1, 100, 100);
        e.dropFromCatalog(FurnitureCategory.RTK, 1, 300, 300);
        List<Furniture> markers = items(e, HeatmapMarker.class);
        assertEquals(2, markers.size());
        markers.get(1).setMoveLocked(true);
        tool(e, FurnitureCategory.TOOLS, R.string.title_furniture_delete_unmarked);
        assertEquals(markers.subList(1, 2), items(e, HeatmapMarker.class));
    }

    @Test
    public void heatmapRadiusOnAllMoisturePoints() {
        ToolsEditor e = ToolsEditor.withRoom("rtk");
        // one point placed in the room (the room holds it), one outside
        place(e, FurnitureCategory.RTK, 1, 100, 100);
        place(e, FurnitureCategory.RTK, 2, 600, 100);
        tool(e, FurnitureCategory.TOOLS, R.string.title_action_heatmap_radius);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (String key : new String[] {"8", "0"}) {
            d.getWindow().getDecorView().findViewWithTag(key).performClick();
        }
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        e.idle();
        List<Furniture> markers = items(e, HeatmapMarker.class);
        assertEquals(2, markers.size());
        for (Furniture m : markers) {
            assertEquals(80, ((HeatmapMarker) m).getSize(), 1e-6);
        }
    }

    private static void collect(View v, List<PickerItem> out) {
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
        swatches.get(1).performClick();
        e.idle();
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
        PolygonItem line = (PolygonItem) lines.get(0);
        assertEquals(1000, line.getPointAbs(0)[0], 10);
        assertEquals(1300, line.getPointAbs(1)[0], 10);
        assertEquals(1000, line.getPointAbs(1)[1], 10);
        assertSame(line, e.view.getCanvas().getSelectedItem());
    }
}
