/*
 * Drives the plan editor through ToolsEditor to check doors and windows on the top wall of a
 * 400-wide room. place puts an opening from a DOORS catalog row onto that wall and returns the
 * wall's newest child. Each test then acts on that opening with a toolbar tool or a drag. It reads
 * back the wall's children, the opening's kind, position and length, and the canvas selection.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.catalog.FurnitureCategory;
import app.collision.Connector;
import app.collision.Wall2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Doors and windows: placed from the catalog onto a wall, then changed from their toolbar and by dragging. */
@RunWith(RobolectricTestRunner.class)
public class ToolsOpeningsTest {

    /** The top wall of the editor's first room, (0,0)-(400,0). */
    private static Wall2 top(ToolsEditor e) {
        return e.room(0).edges.get(0);
    }

    /** Picks the opening kind in the DOORS category and drags it onto the top wall at x. */
    private static Connector place(ToolsEditor e, int kindRow, double x) {
        e.catalog(FurnitureCategory.DOORS, kindRow);
        // The drag starts 600 below the wall and ends on its line at y = 0. The new opening is
        // expected as the wall's last child, hence index size - 1.
        e.drag(x, 600, x, 0);
        return top(e).getChildren().items().get(top(e).getChildren().size() - 1);
    }

    @Test
    public void insertDoorIntoWall() {
        ToolsEditor e = ToolsEditor.withRoom();
        Connector door = place(e, 0, 200);
        assertEquals(1, top(e).getChildren().size());
        assertSame(Connector.Kind.DOOR, door.getKind());
        // The opening's middle is its start position plus half its length. For a drop at x = 200
        // it must land within 10 of 200.
        assertEquals(200, door.getPosition() + door.getLength() / 2, 10);
        assertSame(door, e.view.getCanvas().getSelectedItem());
    }

    @Test
    public void doubleGarageDoorTitledAfterAnotherSelection() {
        ToolsEditor e = ToolsEditor.withRoom();
        // The room is selected first, so the panel already shows a name. The check below is that
        // the new opening's title replaces it.
        e.tap(200, 200);
        place(e, 5, 200);
        assertSame(Connector.Kind.DOUBLE_GARAGE_DOOR, ((Connector) e.view.getCanvas().getSelectedItem()).getKind());
        assertEquals("Double garage door",
                ((android.widget.TextView) e.activity.findViewById(com.ml.planik.android.R.id.selected_element_name)).getText().toString());
    }

    @Test
    public void changeDoorToWindow() {
        ToolsEditor e = ToolsEditor.withRoom();
        Connector door = place(e, 0, 200);
        for (OpeningTool t : new OpeningTool[] {e.offered(OpeningTool.class)}) {
            e.press(t);
        }
        assertNotEquals(Connector.Kind.DOOR, door.getKind());
    }

    @Test
    public void dragDoorAlongWall() {
        ToolsEditor e = ToolsEditor.withRoom();
        Connector door = place(e, 0, 150);
        double before = door.getPosition();
        e.drag(150, 0, 250, 0);
        // A drag of 100 along the wall should move the door by about 100, within 25, and keep it
        // on the same wall.
        assertEquals(before + 100, door.getPosition(), 25);
        assertSame(top(e), door.getShape());
    }

    @Test
    public void flipDoor() {
        ToolsEditor e = ToolsEditor.withRoom();
        Connector door = place(e, 0, 200);
        // a drag from the door towards each side of the wall opens it to that side
        e.press(DoorFlipTool.class);
        e.drag(200, 0, 200, -100);
        boolean outside = door.mirrored;
        e.press(DoorFlipTool.class);
        e.drag(200, 0, 200, 100);
        assertNotEquals(outside, door.mirrored);
    }

    @Test
    public void deleteOpening() {
        ToolsEditor e = ToolsEditor.withRoom();
        place(e, 1, 200);
        e.press(DeleteItemAction.class);
        assertEquals(0, top(e).getChildren().size());
    }

    @Test
    public void windowsInARow() {
        ToolsEditor e = ToolsEditor.withRoom();
        Connector window = place(e, 1, 100);
        e.press(SnapToNeighborTool.class);
        List<Connector> all = top(e).getChildren().items();
        assertEquals(2, all.size());
        // Each window must start at or after the previous one's end, counting from 0. So the
        // snapped copy may not overlap its neighbour, and by the last check it may not run past
        // the wall's length.
        double end = 0;
        for (Connector c : all) {
            assertSame(Connector.Kind.WINDOW, c.getKind());
            assertEquals(window.getLength(), c.getLength(), 1e-9);
            assertTrue(c.getPosition() >= end);
            end = c.getEndOffset();
        }
        assertTrue(end <= top(e).getLength());
    }
}
