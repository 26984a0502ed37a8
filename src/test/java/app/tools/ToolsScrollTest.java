package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.action.Action;
import app.catalog.DescriptionItem;
import app.catalog.FurnitureCategory;
import app.collision.Point;
import app.collision.Wall2;
import app.label.StyledLabel;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.FadingHorizontalScrollView;
import com.ml.planik.android.activity.plan.FadingScrollView;
import com.ml.planik.android.activity.plan.ScrollViewMaxHeight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What scrolls in the editor when it has no room: the room name dialog's template buttons, and the
 * selection panel's values and the copy-in-a-row dialog (with a fade at each edge where more lies).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsScrollTest {

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** Where the view's fade (its field startFade or endFade) was last drawn. */
    private static android.graphics.Rect fade(View view, String name) {
        return ((Drawable) ToolsEditor.get(view, name)).getBounds();
    }

    @Test
    public void templateButtonsScroll() {
        ToolsEditor e = ToolsEditor.withRoom();
        e.catalog(FurnitureCategory.ANNOTATION, DescriptionItem.class);
        StyledLabel label = e.level().labels.getItems().get(e.level().labels.getItems().size() - 1);
        e.tap(label.getX(), label.getY());
        View buttons = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttons);
        ScrollViewMaxHeight scroll = (ScrollViewMaxHeight) buttons.getParent();
        scroll.measure(exactly(400), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.AT_MOST));
        // the buttons keep to the room left under the name and scroll
        assertEquals(150, scroll.getLayoutParams().height);
        scroll.layout(0, 0, 400, 150);
        assertTrue(scroll.canScrollVertically(1));
    }

    @Test
    public void selectionValuesScroll() {
        ToolsEditor e = ToolsEditor.withRoom();
        Wall2 wall = e.room(0).edges.get(0);
        e.c.selectAction(Action.ofEdge(wall, new Point(wall.start.posX, wall.start.posY)), false);
        e.idle();
        FadingHorizontalScrollView row = e.activity.findViewById(R.id.selection_second_row);
        row.measure(exactly(60), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 60, row.getMeasuredHeight());
        row.draw(new Canvas());
        // the values go on to the right: a fade along the right edge; scrolled, one along the left
        assertEquals(60, fade(row, "endFade").right);
        row.scrollTo(40, 0);
        row.draw(new Canvas());
        assertEquals(40, fade(row, "startFade").left);
        // left with the wall's tool running: no meter readings for it in the tests after
        e.screen.pause();
    }

    @Test
    public void copyInRowDialogScrolls() {
        ToolsEditor e = ToolsEditor.withSelectedItem();
        e.press(FurnitureCopyTool.class);
        View spinner = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.furniture_arrange_level);
        FadingScrollView scroll = (FadingScrollView) spinner.getParent().getParent();
        scroll.measure(exactly(400), exactly(150));
        scroll.layout(0, 0, 400, 150);
        scroll.draw(new Canvas());
        // more of the form below: a fade along the bottom edge; scrolled down, one along the top
        assertEquals(150, fade(scroll, "endFade").bottom);
        scroll.scrollTo(0, 100);
        scroll.draw(new Canvas());
        assertEquals(100, fade(scroll, "startFade").top);
    }
}
