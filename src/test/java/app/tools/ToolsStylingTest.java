/*
 * Checks styling tools on a selected room, item or line. Each test selects with a tap, presses a
 * tool class and answers its dialog or picker. It then reads the changed style from the model and,
 * for tools that set a default, from the default shared preferences. findPickerItem walks the
 * picker dialog's view tree to find a pattern other than the current one.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.catalog.FurnitureCategory;
import app.catalog.SectionItem;
import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.label.StyledLabel;
import com.ml.planik.android.picker.PickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Styling from the selection's toolbar: colours, the format painter, hatches, line patterns, clear. */
@RunWith(RobolectricTestRunner.class)
public class ToolsStylingTest {

    @Test
    public void floorColourBecomesDefault() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.tap(200, 200);
        e.press(DefaultColorTool.class);
        // a room has a floor and a ceiling colour: the first is picked, then the colour
        ToolsEditor.answerChoice(0);
        e.pickColour(0xff0000);
        // getPointIndex(0) is expected to hold the floor colour just picked.
        assertEquals(0xff0000, e.room(0).getPointIndex(0));
        // The stored default is read only after the picker is dismissed and the main looper has
        // run.
        e.view.colorPicker.dismiss();
        e.idle();
        assertEquals(0xff0000, PreferenceManager.getDefaultSharedPreferences(e.activity).getInt("defRoomColor", 0));
    }

    @Test
    public void formatPainterCopiesColours() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        Room a = Room.createRectangle(0, 0, level, 37);
        Room b = Room.createRectangle(600, 0, level, 37);
        level.addRoom(a);
        level.addRoom(b);
        a.setPoint(0, 0x123456);
        b.setPoint(0, 0xabcdef);
        ToolsEditor e = ToolsEditor.open(project);
        // Room a is the source: it is selected first, and the painter then puts its colours on
        // room b at the tap (800, 200).
        e.tap(200, 200);
        e.press(FormatPainterTool.class);
        e.tap(800, 200);
        assertEquals(0x123456, e.room(1).getPointIndex(0));
        // a second tap on it puts its own colours back
        e.tap(800, 200);
        assertEquals(0xabcdef, e.room(1).getPointIndex(0));
    }

    @Test
    public void hatchPicked() {
        ToolsEditor e = ToolsEditor.withSelectedItem();
        Furniture item = (Furniture) e.view.getCanvas().getSelectedItem();
        HatchStyle before = item.getHatch();
        e.press(HatchTool.class);
        // The chosen pattern differs from the current hatch, so the click must change it. The new
        // hatch's code must then also be the stored defHatch.
        PickerItem choice = findPickerItem(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), before);
        choice.performClick();
        e.idle();
        assertNotEquals(before, item.getHatch());
        assertEquals(item.getHatch().code, PreferenceManager.getDefaultSharedPreferences(e.activity).getString("defHatch", null));
    }

    /** A pattern of the picker other than the current one. */
    private static PickerItem findPickerItem(View v, HatchStyle not) {
        // Returns the first PickerItem, depth first, whose private item field is not the excluded
        // style, compared by reference. It returns null when the tree holds none.
        if (v instanceof PickerItem && ToolsEditor.get(v, "item") != not) {
            return (PickerItem) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PickerItem p = findPickerItem(((ViewGroup) v).getChildAt(i), not);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void linePatternCycles() {
        ToolsEditor e = ToolsEditor.withRoom("rtk");
        e.catalog(FurnitureCategory.RTK, SectionItem.class);
        // The SectionItem from the RTK catalog is added last to the level's furniture, as a
        // Marker.
        Marker line = (Marker) e.level().furniture.items.get(e.level().furniture.items.size() - 1);
        e.tap(line.getCenterX(), line.getCenterY());
        Marker.LinePattern before = line.getLinePattern();
        e.press(LinePatternCycler.class);
        assertNotEquals(before, line.getLinePattern());
        // The cycler must move to a pattern that is not an annotation pattern and store its code
        // as defLinePattern.
        assertFalse(line.getLinePattern().annotation);
        assertEquals(line.getLinePattern().code, PreferenceManager.getDefaultSharedPreferences(e.activity).getInt("defLinePattern", -1));
    }

    @Test
    public void clearUnlocksRoomLabels() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        Room room = Room.createRectangle(0, 0, level, 37);
        level.addRoom(room);
        StyledLabel label = new StyledLabel(room, false, false, true, null);
        label.setText("Hall");
        label.setLabelLocked(true);
        // The label goes into the room's items locked. ClearAction on the room, selected by the
        // tap at (100, 300), must unlock it.
        room.getItems().add(label);
        ToolsEditor e = ToolsEditor.open(project);
        e.tap(100, 300);
        e.press(ClearAction.class);
        assertFalse(e.room(0).labels.get(0).isLabelLocked());
    }
}
