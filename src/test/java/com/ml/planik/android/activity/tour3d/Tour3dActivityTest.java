package com.ml.planik.android.activity.tour3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;


import app.collision.Bounds;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall2;
import app.furniture.Furniture;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.MathUtil;
import app.math.PurchaseManager;
import app.render.torus.SceneBuilder;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The 3D view as the editor opens it. Robolectric runs no GL thread: the test plays it, calling the
 * renderer's surface and frame callbacks (the GL calls themselves do nothing here).
 */
@RunWith(RobolectricTestRunner.class)
public class Tour3dActivityTest {

    private Context app;
    private PlanMieszkaniaActivity editor;
    private Project project;
    private Level upper;
    private Room room;
    private Connector door;
    private Furniture table;
    private ShadowActivity.IntentForResult open3d;
    private Tour3dActivity view;

    @Before
    public void reset() throws Exception {
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    /**
     * A new project as the project list makes it, with a room (20 cm walls), a door and a table on
     * its first level and an empty level above, opened in the editor; the editor's 3D button.
     */
    private void openFromEditor() {
        Project made = ListActivity.createProject(app, 0);
        Level ground = made.getCurrentLevel();
        Room rectangle = Room.createRectangle(0, 0, ground, 20);
        ground.addRoom(rectangle);
        Wall2 wall = rectangle.edges.get(0);
        wall.getChildren().add(new Connector(Bounds.DEFAULT.nextId(), Connector.Kind.DOOR, wall, 90, 150, 200, 0, 0), wall);
        Furniture.Type.TABLE.create(ground.furniture, null, 200, 200);
        made.addLevel(new Level(1, "Upper", made, 250), false);
        made.setCurrentLevel(ground.getId());
        long id = PlanDatabase.getInstance().open(app).insertNewPlan(made);
        editor = Robolectric.buildActivity(PlanMieszkaniaActivity.class,
                new Intent(app, PlanMieszkaniaActivity.class).putExtra("projectId", id)).setup().get();
        idle();
        DrawView plan = editor.findViewById(R.id.planView);
        project = plan.getCanvas().model;
        room = project.getCurrentLevel().rooms.get(0);
        door = room.edges.get(0).getChildren().first();
        table = project.getCurrentLevel().furniture.items.get(0);
        upper = project.getLevels().get(1);

        editor.show3d();
        open3d = shadowOf(editor).getNextStartedActivityForResult();
        view = Robolectric.buildActivity(Tour3dActivity.class, open3d.intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Draws frames, as the GL thread does, until the condition holds. */
    private static void frames(Renderer3d renderer, BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            renderer.onDrawFrame(null);
            idle();
            if (until.getAsBoolean()) {
                renderer.onDrawFrame(null); // the frame asked for at the change, drawn with it
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("not reached");
    }

    /** The camera the view hands back: x, y, z, pitch, yaw. */
    private static float[] camera(MyGLSurfaceView gl) {
        Intent state = new Intent();
        gl.saveToIntent(state);
        return state.getFloatArrayExtra("camera");
    }

    private static boolean loaded(Renderer3d renderer) {
        return renderer.getScene().draw(new float[16], new float[16]);
    }

    /** The renderer's surface callbacks, as the GL thread calls them, then frames until the scene is loaded. */
    private Renderer3d startGl() throws Exception {
        java.lang.reflect.Field f = MyGLSurfaceView.class.getDeclaredField("renderer");
        f.setAccessible(true);
        Renderer3d renderer = (Renderer3d) f.get(view.findViewById(R.id.glsurfaceview));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        frames(renderer, () -> loaded(renderer));
        return renderer;
    }

    /** Clicks a row of the drawer (0 share, 1 save, 2 focus, 3 camera, then the levels, top first). */
    private void drawer(int position) {
        ListView list = view.findViewById(R.id.list);
        if (position < 4) {
            list.performItemClick(null, position, position);
        } else {
            View row = list.getAdapter().getView(position, null, list);
            ((CheckBox) row.findViewById(R.id.tour3d_options_level_checkbox)).performClick();
        }
        idle();
    }

    /** Picks a row of the latest dialog's list ("image", "obj"). */
    private static void pickInDialog(int position) {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view);
        items.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void refusesWithoutOpenGlEs2() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(new ConfigurationInfo());
        Tour3dActivity refused = Robolectric.buildActivity(Tour3dActivity.class,
                new Intent(app, Tour3dActivity.class).putExtra("projectId", 1L).putExtra("level", 1)).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertEquals(1, shadowOf(refused).getResultIntent().getIntExtra("level", -1));
    }

    @Test
    public void opensFromTheEditorPaintsMovesAndReturnsToIt() throws Exception {
        openFromEditor();
        assertEquals(project.getCurrentLevel().getId(), open3d.intent.getIntExtra("level", -1));
        assertFalse(view.isFinishing());
        Renderer3d renderer = startGl();
        MyGLSurfaceView gl = view.findViewById(R.id.glsurfaceview);
        float[] camera = camera(gl);

        // a tap in the middle of the view picks the ceiling (the camera looks down from above the room)
        SceneBuilder.MeshPart ceiling = renderer.pickAt(240, 400);
        assertNotNull(ceiling);
        assertEquals(room.getId(), ceiling.getOwnerId());
        assertEquals(1, ceiling.getSide());
        // the colour picker's choice, then undo and redo from the menu
        view.onColorSelected(0x336699);
        assertEquals(0x336699, ceiling.getColor());
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        assertEquals(room.getPointIndex(1), ceiling.getColor());
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_redo));
        assertEquals(0x336699, ceiling.getColor());

        // the upper level shown from the drawer; the camera moved with the keyboard
        drawer(4);
        frames(renderer, () -> loaded(renderer));
        BooleanSupplier moved = () -> camera(gl)[2] != camera[2];
        gl.onKeyDown(KeyEvent.KEYCODE_W, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        frames(renderer, moved);
        // the drawer's "focus" puts the camera back over the level; then it moves again
        drawer(2);
        assertArrayEquals(camera, camera(gl), 0);
        gl.onKeyDown(KeyEvent.KEYCODE_W, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        frames(renderer, moved);

        // back first clears the selection; leaving hands the camera, the levels and the colours back
        view.onBackPressed();
        assertFalse(view.isFinishing());
        view.finish();
        Intent result = shadowOf(view).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        assertEquals(project.getCurrentLevel().getId(), result.getIntExtra("level", -1));
        float[] position = result.getFloatArrayExtra("camera");
        assertEquals(5, position.length);
        assertFalse(camera[2] == position[2]);
        assertEquals(2, result.getStringExtra("visible").split(",").length);
        assertTrue(result.getStringExtra("visible").contains(String.valueOf(upper.getId())));
        assertArrayEquals(new String[] {"0:" + room.getId() + ":1:" + 0x336699}, result.getStringArrayExtra("changes"));

        // the editor takes the colours into its plan and gives the camera back on the next visit
        int ceilingBefore = room.getPointIndex(1);
        assertTrue(ceilingBefore != 0x336699);
        shadowOf(editor).receiveResult(open3d.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(0x336699, room.getPointIndex(1));
        editor.show3d();
        Intent again = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertArrayEquals(position, again.getFloatArrayExtra("camera"), 0);
        assertEquals(result.getStringExtra("visible"), again.getStringExtra("visible"));
    }

    /** The entries of a zip file, as text. */
    private static Map<String, String> unzip(File file) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /** Save to file, 3D model, answered by the document picker with a file; the export runs. */
    private File saveModel(String name, Runnable gate) throws Exception {
        drawer(1);
        pickInDialog(1);
        gate.run();
        ShadowActivity.IntentForResult picker = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals(1003, picker.requestCode);
        File file = new File(app.getFilesDir(), name);
        shadowOf(view).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View busy = view.findViewById(R.id.progress_overlay);
        assertEquals(View.VISIBLE, busy.getVisibility());
        for (int i = 0; i < 400 && busy.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.GONE, busy.getVisibility());
        return file;
    }

    @Test
    public void exportsTheModelAsObjZipAndTheDemoPlanWhenUnpaid() throws Exception {
        openFromEditor();
        String base = app.getString(R.string.list_new_project);

        // unpaid: the demo notice's "try" button writes the demo plan, not the user's
        File demo = saveModel("demo.zip", () -> {
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.msg_demo), shadowOf(notice).getMessage().toString());
            notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
        });
        Map<String, String> demoZip = unzip(demo);
        assertEquals(2, demoZip.size());
        assertFalse(demoZip.containsKey(base + ".obj"));
        String demoObj = demoZip.get(MathUtil.sanitizeFileName(PlanDatabase.createDefaultPlan().getTitle()) + ".obj");
        assertTrue(demoObj.contains("\nv ") && demoObj.contains("\ng door"));

        PurchaseManager.getInstance(PrefsStore.getInstance(app)).redeemCoupons(PurchaseManager.Product.FULL.key, "test", false, false);
        // paid: no notice, straight to the document picker
        Map<String, String> zip = unzip(saveModel("flat.zip",
                () -> assertNotEquals(app.getString(R.string.msg_demo), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertEquals(2, zip.size());
        String obj = zip.get(base + ".obj");
        String mtl = zip.get(base + ".mtl");
        assertTrue(obj.startsWith("mtllib " + base + ".mtl\n"));
        for (Wall2 wall : room.edges) {
            assertTrue(obj.contains("g wall" + wall.getId() + " room" + room.getId() + "\n"));
            assertTrue(obj.contains("g wall" + wall.getId() + " exterior\n"));
        }
        assertTrue(obj.contains("g door" + door.getId() + "\n"));
        assertTrue(obj.contains("g shape" + table.getId() + "\n"));
        assertTrue(mtl.contains("newmtl "));
    }

    @Test
    public void sharesAJpegOfTheView() throws Exception {
        openFromEditor();
        PurchaseManager.getInstance(PrefsStore.getInstance(app)).redeemCoupons(PurchaseManager.Product.BASIC.key, "test", false, false);
        Renderer3d renderer = startGl();
        while (shadowOf(view).getNextStartedActivity() != null) {
            // the editor's start of this view
        }
        drawer(0);
        pickInDialog(0);
        File jpeg = new File(app.getCacheDir(), app.getString(R.string.list_new_project) + "_3d.jpg");
        frames(renderer, () -> shadowOf(view).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(jpeg)) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        assertEquals(View.GONE, view.findViewById(R.id.progress_overlay).getVisibility());
    }
}
