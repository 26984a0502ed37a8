package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.catalog.DescriptionItem;
import app.catalog.FurnitureCategory;
import app.label.StyledLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Labels: placed from the catalog, their text typed in the room-name dialog, and their toolbar commands. */
@RunWith(RobolectricTestRunner.class)
public class ToolsLabelsTest {

    /** Places a label of the catalog's first label style in the editor's room and names it. */
    private static StyledLabel place(ToolsEditor e, String text) {
        e.catalog(FurnitureCategory.ANNOTATION, DescriptionItem.class);
        // the new label stands at the centre of the view; a tap drops it there and asks for its text
        StyledLabel label = e.level().labels.getItems().get(e.level().labels.getItems().size() - 1);
        e.tap(label.getX(), label.getY());
        ToolsEditor.answerText(text);
        return label;
    }

    @Test
    public void placeLabelInRoom() {
        ToolsEditor e = ToolsEditor.withRoom();
        StyledLabel label = place(e, "Kitchen");
        assertEquals("Kitchen", label.getText());
        // dropped inside the room, it belongs to the room
        assertTrue(e.room(0).labels.contains(label));
        assertSame(label, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void editLabelText() {
        ToolsEditor e = ToolsEditor.withRoom();
        StyledLabel label = place(e, "Kitchen");
        e.press(TextEditAction.class);
        ToolsEditor.answerText("Bath");
        assertEquals("Bath", label.getText());
    }

    @Test
    public void labelInfo() {
        ToolsEditor e = ToolsEditor.withRoom();
        place(e, "Hall");
        e.press(ObjectInfoAction.class);
        assertEquals("Hall", e.p.getLabelText());
    }

    @Test
    public void lockLabelAndSelectRoom() {
        ToolsEditor e = ToolsEditor.withRoom();
        StyledLabel label = place(e, "Hall");
        e.press(GroupTool.class);
        assertTrue(label.isLabelLocked());
        assertSame(e.room(0), e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void makeMainLabel() {
        ToolsEditor e = ToolsEditor.withRoom();
        place(e, "Hall");
        StyledLabel second = place(e, "Second");
        e.press(LockTool.class);
        assertTrue(second.isPrimary());
    }

    @Test
    public void alignmentCycles() {
        ToolsEditor e = ToolsEditor.withRoom();
        StyledLabel label = place(e, "Hall");
        int order = label.getOrder();
        e.press(CycleStateAction.class);
        assertEquals((order + 1) % 3, label.getOrder());
    }

    @Test
    public void removeLabel() {
        ToolsEditor e = ToolsEditor.withRoom();
        StyledLabel label = place(e, "Hall");
        e.press(ResetAction.class);
        assertFalse(e.room(0).labels.contains(label));
        assertFalse(e.level().labels.getItems().contains(label));
    }

    @Test
    public void copyNumberedLabelWithBracketInText() {
        ToolsEditor e = ToolsEditor.withRoom();
        StyledLabel label = place(e, "Room (");
        // numbered labels (BC2E) come from plan files; their copy gets the next free number
        label.setStyle(StyledLabel.Style.BC2E);
        e.press(DimensionAddTool.class);
        // the copy is selected
        StyledLabel copy = (StyledLabel) e.view.getCanvas().getSelectedItem();
        assertNotSame(label, copy);
        assertEquals("Room (01", copy.getText());
    }
}
