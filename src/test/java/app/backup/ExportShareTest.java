/*
 * Runs the project list under Robolectric against one stored plan with two rooms and one
 * background image, and checks what its sharing and cache-cleaning tasks produce. Setup builds the
 * plan, writes a five-byte image file, lays it under the plan and inserts the plan so that its
 * database id can be named in a context-menu click. Each test starts the list activity, triggers
 * one action, then waits with idleUntil, which both sleeps the test thread and advances the main
 * looper, because the tasks work off the main thread and post their results back. Both share tests
 * decode the same layout: a version byte, an int, the image length and bytes, then UTF-8 JSON
 * naming the images.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ContextMenu;
import android.widget.AdapterView;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.furniture.Furniture;
import app.helpers.PlanDatabase;
import app.helpers.Storage;
import app.tools.FloorplanLoader;


import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.sync.SyncService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import serversim.WebService;

/** Sharing from the project list: a project file (a project's e-mail entry) and the background images. */
@RunWith(RobolectricTestRunner.class)
public class ExportShareTest {
    private Application app;
    private WebService server;
    private Project project;
    /**
     * Row id returned by insertNewPlan; the e-mail test hands it to the list as the id of the
     * clicked row.
     */
    private long projectId;

    @Before
    public void storeProject() throws Exception {
        AppStatics.reset();
        // the list's services: the web service stand-in and the sync service
        app = RuntimeEnvironment.getApplication();
        server = new WebService(0, null).start();
        // commit, unlike apply, writes synchronously, so the server address is stored before any
        // activity is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serverAddress", server.getAddress())
                .putBoolean("eulaAccepted", true).commit();
        Intent sync = new Intent(app, SyncService.class);
        // Robolectric does not bind real services; this registers the binder of a created
        // SyncService so that a bindService call for that component receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                Robolectric.buildService(SyncService.class, sync).create().get().onBind(sync));

        project = ListActivity.createProject(app, 0);
        project.setTitle("Flat");
        Level level = project.getCurrentLevel();
        level.addRoom(Room.createRectangle(0, 0, level, 20));
        level.addRoom(Room.createRectangle(420, 0, level, 20));
        // a background image laid under the plan
        assertTrue(Storage.hasStoragePermission(app));
        // Bytes 1 to 5: the share tests expect an image length of 5 and a last image byte of 5.
        Files.write(Storage.getImageFile(app, "scan.png").toPath(), new byte[] {1, 2, 3, 4, 5});
        // The plan refers to the image only by this file name, which the share tests then expect
        // in the JSON images list.
        Furniture.Type.TEXTURE_RECT.create(level.furniture, "scan.png", 400, 200);
        projectId = PlanDatabase.getInstance().open(app).insertNewPlan(project);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list's tasks run on other threads and report through the main looper. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 120 seconds; each round gives the worker threads 25 ms of real time, then
        // runs 50 ms of main-looper time so their posted results are delivered.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a task finishing in the last round
        // still passes and only a real timeout fails here.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for an activity with the given action to start (Robolectric keeps one record of the starts of all activities). */
    private static Intent started(Activity activity, String action) throws InterruptedException {
        // A one-slot array lets the lambda keep the match, since a lambda cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each call removes the next recorded start, so starts with other actions are consumed
            // and no later call can see them.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void projectFileIsWrittenAndShared() throws Exception {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Item id 6 is the e-mail entry; getMenuInfo is overridden because the list reads the
        // clicked row's id from it, here the stored plan.
        RoboMenuItem email = new RoboMenuItem(6) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, projectId);
            }
        };
        list.onContextItemSelected(email);
        // The list wraps its ACTION_SEND intent in a chooser, which carries it as EXTRA_INTENT.
        Intent send = started(list, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/octet-stream", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("pl.planmieszkania.android.fileprovider", uri.getAuthority());
        assertEquals("Flat.fpc", uri.getLastPathSegment());

        // the file: the images the project uses (block version 1, each with its length), then the project as JSON
        byte[] fpc = Files.readAllBytes(new File(list.getCacheDir(), "Flat.fpc").toPath());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(fpc));
        assertEquals(1, in.readByte());
        assertEquals(1, in.readInt());
        assertEquals(5, in.readLong());
        // Skipping the five image bytes leaves only the JSON in the stream.
        in.skipBytes(5);
        JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("scan.png", json.getJSONArray("images").getString(0));
        Project read = new Project();
        // The data field holds the plan in Base64 (flag 0 is the default encoding); parsing it
        // back shows that the title and both rooms were saved.
        assertTrue(FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(json.getString("data"), 0)), read, new Bounds()));
        assertEquals("Flat", read.getTitle());
        assertEquals(2, read.getCurrentLevel().rooms.size());
    }

    @Test
    public void backgroundsAreWrittenToThePickedFile() throws Exception {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        list.shareBackgrounds();
        // a background exists: the user is asked where to save them
        assertEquals("backgrounds.fpc", started(list, Intent.ACTION_CREATE_DOCUMENT).getStringExtra(Intent.EXTRA_TITLE));
        // the document the user picks
        Uri document = Uri.parse("content://documents/backgrounds.fpc");
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        // The shadow resolver will hand target to the list when it opens the picked URI for
        // writing.
        shadowOf(list.getContentResolver()).registerOutputStream(document, target);
        // Delivers the picked document as if the picker had returned it; 1046 has to match the
        // request code the list started the picker with.
        shadowOf(list).callOnActivityResult(1046, Activity.RESULT_OK, new Intent().setData(document));
        // ISO-8859-1 maps each byte to one char, so the binary head decodes without error; the
        // wait ends once the output ends with "]}", the close of the JSON.
        idleUntil(() -> new String(target.toByteArray(), StandardCharsets.ISO_8859_1).endsWith("]}"));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(target.toByteArray()));
        assertEquals(1, in.readByte());
        assertEquals(1, in.readInt());
        assertEquals(5, in.readLong());
        byte[] image = new byte[5];
        in.readFully(image);
        assertEquals(5, image[4]);
        JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("scan.png", json.getJSONArray("images").getString(0));
    }

    @Test
    public void cancelledCacheCleanKeepsUsedImages() throws Exception {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        CacheCleanTask clean = new CacheCleanTask(list);
        // the progress dialog is cancelled before any plan is scanned
        clean.attach(list);
        ShadowDialog.getLatestDialog().cancel();
        // Runs the cancel's main-thread work before the background step starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The background step runs directly on the test thread, so the check below runs only after
        // it has finished.
        clean.doInBackground(new Void[0]);
        assertTrue("used image kept", Storage.getImageFile(app, "scan.png").exists());
    }
}
