package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import app.collision.Bounds;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall2;
import app.furniture.Furniture;
import app.helpers.ItemListAdapter;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;


import com.ml.planik.android.R;
import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The small project the export tests write (two rooms side by side, a door, a toilet symbol and a
 * moisture measuring point), opened in the plan editor as the app opens a stored plan, and the
 * editor's export menu.
 */
final class ExportEditor {
    static final String MEASUREMENT = "{\"material\":\"concrete\",\"method\":\"gann\",\"place\":\"floor\",\"depth\":4,"
            + "\"m\":[{\"sign\":\"A\",\"date\":1500000000000,\"digit\":42}]}";

    private ExportEditor() {
    }

    /** A new project as the project list creates it, with two 400 x 400 rooms, a door, a symbol and a measuring point. */
    static Project sampleProject() {
        Context context = RuntimeEnvironment.getApplication();
        Project p = ListActivity.createProject(context, 0);
        p.setTitle("Flat");
        Level level = p.getCurrentLevel();
        level.addRoom(Room.createRectangle(0, 0, level, 20));
        level.addRoom(Room.createRectangle(420, 0, level, 20));
        Wall2 wall = level.rooms.get(0).edges.get(0);
        wall.getChildren().add(new Connector(Bounds.DEFAULT.nextId(), Connector.Kind.DOOR, wall, 90, 150, 200, 0, 0), wall);
        Furniture.Type.PARSED.create(level.furniture, "bathroom.wc", 200, 200);
        Map<String, String> point = new HashMap<>();
        point.put("shape", "numberedCircle");
        point.put("x", "600");
        point.put("y", "200");
        point.put("data", MEASUREMENT);
        Furniture.Type.fromAttributes(level.furniture, point, Bounds.DEFAULT);
        return p;
    }

    /** Clears the singletons that outlive a test (plan store, undo history, billing state). */
    static void reset() {
        com.ml.planik.android.AppStatics.reset();
    }

    /** Stores the project and opens it in the editor, as the project list does. */
    static PlanMieszkaniaActivity open(Project project) {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        long id = PlanDatabase.getInstance().open(context).insertNewPlan(project);
        Intent intent = new Intent(context, PlanMieszkaniaActivity.class).putExtra("projectId", id);
        PlanMieszkaniaActivity activity = Robolectric.buildActivity(PlanMieszkaniaActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Unlocks the full version (test code only: the billing stand-in answers unpaid). */
    static void buyFullVersion() {
        PurchaseManager.getInstance(PrefsStore.getInstance(RuntimeEnvironment.getApplication()))
                .redeemCoupons(PurchaseManager.Product.FULL.key, "test", false, false);
    }

    /** Picks the format in the export list that the editor's menu item (share or save) opened. */
    static void choose(PlanMieszkaniaActivity activity, int menuItem, ImageRenderer.ExportFormat format) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).value == format) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(format + " is not offered");
    }

    /** The file the last share chooser offers (a file provider URI in the cache folder), checked to be of the type. */
    static byte[] shared(PlanMieszkaniaActivity activity, String mimeType) throws IOException {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mimeType, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("pl.planmieszkania.android.fileprovider", uri.getAuthority());
        assertEquals("cache", uri.getPathSegments().get(0));
        return Files.readAllBytes(new File(activity.getCacheDir(), uri.getLastPathSegment()).toPath());
    }

    /** Shares the plan in the format through the editor's menu and returns the file. */
    static byte[] export(PlanMieszkaniaActivity activity, ImageRenderer.ExportFormat format) throws IOException {
        choose(activity, R.id.plan_menu_share, format);
        return shared(activity, format.mimeType);
    }
}
