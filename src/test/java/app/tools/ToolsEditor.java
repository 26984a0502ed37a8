package app.tools;

import android.content.Intent;
import android.os.Looper;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.helpers.PlanDatabase;
import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plan editor as the app opens it (a plan stored in PlanDatabase, PlanMieszkaniaActivity with its
 * projectId), and the pointer calls its plan view (DrawView) makes on the PlanController, in world
 * coordinates.
 */
final class ToolsEditor {

    final ActivityController<PlanMieszkaniaActivity> screen;
    final PlanMieszkaniaActivity activity;
    final DrawView view;
    final PlanController c;
    final Project p;

    private ToolsEditor(ActivityController<PlanMieszkaniaActivity> screen) {
        this.screen = screen;
        activity = screen.get();
        view = activity.findViewById(com.ml.planik.android.R.id.planView);
        c = view.getCanvas().host;
        p = view.getCanvas().model;
    }

    /** Opens a plan of one empty level 250 high; the editor starts its room tool on it. */
    static ToolsEditor open() {
        Project project = new Project();
        project.addLevel(new Level(0, "Ground", project, 250), true);
        return open(project);
    }

    static ToolsEditor open(Project project) {
        return open(project, null);
    }

    /** Opens the plan with the given products unlocked first (test code only: comma-separated keys). */
    static ToolsEditor open(Project project, String products) {
        com.ml.planik.android.AppStatics.reset();
        if (products != null) {
            app.math.PurchaseManager.getInstance(app.helpers.PrefsStore.getInstance(RuntimeEnvironment.getApplication()))
                    .redeemCoupons(products, null, true, true);
        }
        long id = PlanDatabase.getInstance().open(RuntimeEnvironment.getApplication()).insertNewPlan(project);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanMieszkaniaActivity.class).putExtra("projectId", id);
        ToolsEditor editor = new ToolsEditor(Robolectric.buildActivity(PlanMieszkaniaActivity.class, intent).setup());
        editor.idle();
        return editor;
    }

    /** Opens a plan with one room (the editor's default room tool on an empty level), nothing selected. */
    static ToolsEditor withRoom() {
        ToolsEditor e = open();
        e.c.selectAction(null, false);
        return e;
    }

    /** The same, with the given products unlocked. */
    static ToolsEditor withRoom(String products) {
        Project project = new Project();
        project.addLevel(new Level(0, "Ground", project, 250), true);
        ToolsEditor e = open(project, products);
        e.c.selectAction(null, false);
        return e;
    }

    /** Opens a plan with one room and a hatched rectangle at (200, 200) in it, the rectangle selected. */
    static ToolsEditor withSelectedItem() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        level.addRoom(Room.createRectangle(0, 0, level, 37));
        app.furniture.Furniture.Type.RECTANGLE_HATCH.create(level.furniture, null, 200, 200);
        ToolsEditor e = open(project);
        e.tap(200, 200);
        return e;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper while work on other threads goes on, until done (at most two minutes). */
    void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    Level level() {
        return p.getCurrentLevel();
    }

    Room room(int i) {
        return level().rooms.get(i);
    }

    /** The screen point of a plan point, as the next frame of the plan view will show it. */
    android.graphics.PointF screen(double x, double y) {
        frame();
        app.collision.Point s = view.getCanvas().getTransform().toScreen(x, y);
        return new android.graphics.PointF((float) s.x, (float) s.y);
    }

    /** Draws one frame of the plan view, as the screen does before each touch (it sets the pick and snap radius from the zoom). */
    void frame() {
        view.draw(new android.graphics.Canvas());
    }

    private long downTime;

    private void touch(int action, android.graphics.PointF s) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, downTime + 10, action, s.x, s.y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger tap on the plan view at a plan point: selects what lies there, or hands it to the running tool. */
    void tap(double x, double y) {
        // a pause first, so that two taps are not taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        downTime = android.os.SystemClock.uptimeMillis();
        android.graphics.PointF s = screen(x, y);
        touch(android.view.MotionEvent.ACTION_DOWN, s);
        touch(android.view.MotionEvent.ACTION_UP, s);
        idle();
    }

    /**
     * A finger drag on the plan view from one plan point to another. The finger follows the plan
     * points: each move goes to where the point is on the screen at that moment (a tool may scroll
     * the view meanwhile), about a pixel at a time.
     */
    void drag(double x0, double y0, double x1, double y1) {
        stroke(x0, y0, x1, y1);
    }

    /** A finger stroke on the plan view through the given plan points (x, y pairs). */
    void stroke(double... xy) {
        stroke(Duration.ZERO, xy);
    }

    /** The same stroke, the finger first held still on its first point for the given time (a long press takes 500 ms). */
    void stroke(Duration hold, double... xy) {
        downTime = android.os.SystemClock.uptimeMillis();
        touch(android.view.MotionEvent.ACTION_DOWN, screen(xy[0], xy[1]));
        if (!hold.isZero()) shadowOf(Looper.getMainLooper()).idleFor(hold);
        for (int k = 2; k < xy.length; k += 2) {
            android.graphics.PointF a = screen(xy[k - 2], xy[k - 1]);
            android.graphics.PointF b = screen(xy[k], xy[k + 1]);
            int n = (int) Math.max(8, Math.hypot(b.x - a.x, b.y - a.y));
            for (int i = 1; i <= n; i++) {
                double t = (double) i / n;
                touch(android.view.MotionEvent.ACTION_MOVE, screen(xy[k - 2] + (xy[k] - xy[k - 2]) * t, xy[k - 1] + (xy[k + 1] - xy[k - 1]) * t));
            }
        }
        touch(android.view.MotionEvent.ACTION_UP, screen(xy[xy.length - 2], xy[xy.length - 1]));
        idle();
    }

    /** The plan point under a screen point of the plan view. */
    app.collision.Point world(double px, double py) {
        frame();
        app.collision.Point w = view.getCanvas().getTransform().toWorld(px, py);
        return new app.collision.Point(w.x, w.y);
    }

    /** Presses the button of the bottom toolbar (the editor's fixed buttons) that is labelled with the string. */
    void pressBottom(int label) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.ml.planik.android.R.id.bottomList);
        java.util.List<?> items = (java.util.List<?>) get(list.getAdapter(), "items");
        for (int pos = 0; pos < items.size(); pos++) {
            if (((EditorTool) items.get(pos)).getLayer() == label) {
                int w = android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY);
                int h = android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY);
                list.measure(w, h);
                list.layout(0, 0, 20000, 300);
                list.findViewHolderForAdapterPosition(pos).itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no bottom button " + label);
    }

    /** Presses a button of the selection's toolbar (the tools the selected item offers). */
    void press(EditorTool tool) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.ml.planik.android.R.id.actionList);
        java.util.List<?> items = (java.util.List<?>) get(list.getAdapter(), "items");
        int pos = items.indexOf(tool);
        if (pos < 0) {
            throw new AssertionError(tool + " is not on the toolbar");
        }
        int w = android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY);
        int h = android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 20000, 300);
        android.view.View button = list.findViewHolderForAdapterPosition(pos).itemView;
        // as a user sees it: shown, with a label
        if (!button.isShown() || ((android.widget.TextView) button.findViewById(com.ml.planik.android.R.id.title)).getText().length() == 0) {
            throw new AssertionError(tool + " is not shown with a label");
        }
        button.performClick();
        idle();
    }

    /** The toolbar tool of the given class that the current selection offers. */
    <T extends EditorTool> T offered(Class<T> type) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.ml.planik.android.R.id.actionList);
        for (Object t : (java.util.List<?>) get(list.getAdapter(), "items")) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the toolbar");
    }

    /** The toolbar tool of the given class and label (getLayer) that the current selection offers. */
    <T extends EditorTool> T offered(Class<T> type, int label) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.ml.planik.android.R.id.actionList);
        for (Object t : (java.util.List<?>) get(list.getAdapter(), "items")) {
            if (type.isInstance(t) && ((EditorTool) t).getLayer() == label) {
                return type.cast(t);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + label + " on the toolbar");
    }

    /** Selects the tool of the given class on the toolbar of the current selection. */
    void press(Class<? extends EditorTool> type) {
        press(offered(type));
    }

    /** Taps a button of the selection panel (first_button / second_button: the item's values), which opens the keypad. */
    void panelButton(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types on the calculator keypad: each argument is a key's tag ("1", "dot", "feet", "ok", ...). */
    void keys(String... tags) {
        android.view.View pad = activity.findViewById(com.ml.planik.android.R.id.calculatorPanel);
        for (String tag : tags) {
            android.view.View key = pad.findViewWithTag(tag);
            if (key == null) {
                throw new AssertionError("no key " + tag);
            }
            key.performClick();
        }
        idle();
    }

    /** The text the keypad shows. */
    String keypadText() {
        android.view.View pad = activity.findViewById(com.ml.planik.android.R.id.calculatorPanel);
        return ((android.widget.EditText) pad.findViewById(com.ml.planik.android.R.id.editText)).getText().toString();
    }

    /** The dialog shown last, answered by typing text into its field and pressing OK. */
    static void answerText(String text) {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.EditText field = findEdit(d.getWindow().getDecorView());
        field.setText(text);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static android.widget.EditText findEdit(android.view.View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Picks a colour in the plan view's colour popup: pasted from the clipboard, as its paste button does. */
    void pickColour(int rgb) {
        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(android.content.ClipData.newPlainText("colour", String.format("%06x", rgb)));
        view.colorPicker.getView().findViewById(com.ml.planik.android.R.id.paste_button).performClick();
        idle();
    }

    /** Opens the selection's properties (the panel's button), sets rows (key, then a Double for a length or number row or a String for a text row) and comes back with OK. */
    void properties(Object... rows) {
        activity.findViewById(com.ml.planik.android.R.id.selected_element_action).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        com.ml.planik.android.properties.PropertiesActivity page = Robolectric.buildActivity(
                com.ml.planik.android.properties.PropertiesActivity.class, request.intent).setup().get();
        for (int i = 0; i < rows.length; i += 2) {
            android.preference.Preference row = page.findPreference((String) rows[i]);
            if (row instanceof com.ml.planik.android.LengthPreference) {
                ((com.ml.planik.android.LengthPreference) row).setLength((Double) rows[i + 1]);
            } else {
                ((android.preference.EditTextPreference) row).setText((String) rows[i + 1]);
            }
        }
        page.onBackPressed();
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(page).getResultIntent());
        idle();
    }

    /** The list dialog shown last, answered by picking the entry at the given index. */
    static void answerChoice(int index) {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(index);
        android.widget.Button ok = d.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        if (ok != null && ok.getVisibility() == android.view.View.VISIBLE) {
            ok.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A field of the object, declared by its class or a superclass. */
    static Object get(Object o, String name) {
        for (Class<?> type = o.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Drags a catalog row out of the symbol list and drops it on the plan at a plan point. */
    void dropFromCatalog(app.catalog.FurnitureCategory category, int index, double x, double y) {
        com.ml.planik.android.activity.plan.SymbolListView list = activity.findViewById(com.ml.planik.android.R.id.symbolList);
        list.openCategory(category);
        Object row = list.getRows().get(index + 1);
        try {
            java.lang.reflect.Method drop = row.getClass().getDeclaredMethod("onDrop", PlanController.class, double.class, double.class);
            drop.setAccessible(true);
            drop.invoke(row, c, x, y);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Taps the first catalog row of the category that lists an item of the given class. */
    void catalog(app.catalog.FurnitureCategory category, Class<?> itemType) {
        catalog(category, itemType, 0);
    }

    /** Taps the nth (from 0) catalog row of the category that lists an item of the given class. */
    void catalog(app.catalog.FurnitureCategory category, Class<?> itemType, int nth) {
        com.ml.planik.android.activity.plan.SymbolListView list = activity.findViewById(com.ml.planik.android.R.id.symbolList);
        list.openCategory(category);
        for (int i = 1; i < list.getRows().size(); i++) {
            if (itemType.isInstance(get(list.getRows().get(i), "item")) && nth-- == 0) {
                catalog(category, i - 1);
                return;
            }
        }
        throw new AssertionError("no " + itemType.getSimpleName() + " in " + category);
    }

    /** Taps the catalog row (symbol list) of the given category and index, as the user picks a tool there. */
    void catalog(app.catalog.FurnitureCategory category, int index) {
        com.ml.planik.android.activity.plan.SymbolListView list = activity.findViewById(com.ml.planik.android.R.id.symbolList);
        list.openCategory(category);
        Object row = list.getRows().get(index + 1);
        try {
            Field f = row.getClass().getSuperclass().getDeclaredField("clickHandler");
            f.setAccessible(true);
            Object handler = f.get(row);
            java.lang.reflect.Method apply = handler.getClass().getMethod("apply", PlanController.class,
                    com.ml.planik.android.activity.plan.SlidingContainer.class);
            apply.setAccessible(true);
            apply.invoke(handler, c, activity.findViewById(com.ml.planik.android.R.id.slidingContainer));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
