/*
 * Drives the user symbol library end to end under Robolectric. Entries come from UserLibraryItems
 * or from the editor's symbol list. They are then listed, shared, deleted, reordered, renamed and
 * imported in UserLibActivity. Each outcome is checked in the database rows that titles() reads,
 * in the list adapter, and in the toasts or dialogs shown. Sharing writes a deflated XML file that
 * later imports read back, so several tests share, empty the library and import again. Background
 * work is awaited by pumping the main looper until a condition holds.
 */
package com.ml.planik.android.activity.userlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.catalog.FurnitureCategory;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import com.ml.planik.android.R;
import com.ml.planik.android.ShopActivity;
import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.android.activity.plan.SymbolListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The user symbol library: a selection saved from the editor's symbol list and placed again from it;
 * list, share (.fpl), delete, import in UserLibActivity; the free-slot limit; bad files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserLibTest {

    /**
     * The Robolectric application, used as the context for the database and string resources, and
     * for the cache directory where the test files are written.
     */
    private Context app;

    @Before
    public void resetSingletons() throws Exception {
        // the app's singletons outlive a test; each test has a fresh database and preferences
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a chair at model point (200, 200) on the only level of a new project; this is the
     * item the tests save into the library.
     */
    private static Furniture chair() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        return Furniture.Type.CHAIR.create(level.furniture, null, 200, 200);
    }

    /**
     * Pumps the main looper every 20 ms until done holds or two minutes pass, sleeping between
     * rounds so work on other threads can progress. The last idle delivers anything posted
     * meanwhile, and the assertion fails the test on timeout.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects the library titles in the order the database query returns them, reading column 2
     * as the title; the reorder test compares this order with the expected list order.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        Cursor c = PlanDatabase.getInstance().open(app).queryUserLibrary();
        while (c.moveToNext()) {
            titles.add(c.getString(2));
        }
        c.close();
        return titles;
    }

    /** Shares the library from the activity's menu into a document the user picks, kept in f. */
    private static void share(UserLibActivity activity, File f) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_user_library));
        // The menu starts a create-document request, and its intent is needed so the result is
        // delivered to that same request.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // Any content URI serves here, because the next line registers f's stream for it in the
        // shadow resolver, so whatever the activity writes lands in f.
        Uri document = Uri.parse("content://com.example.documents/document/" + f.getName());
        shadowOf(activity.getContentResolver()).registerOutputStream(document, new FileOutputStream(f));
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        // The write completes asynchronously. inflate gives an empty string while the file is
        // still partial, so polling goes on until the closing root tag is there.
        idleUntil(() -> inflate(f).endsWith("</userlibrary>"));
    }

    /** Imports a library file from the activity's menu, as the system file picker returns it. */
    private static void importFile(UserLibActivity activity, File f) {
        // Cleared first so the waits that follow see only this import's toast or dialog.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.import_user_library));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A file URI stands as the picker's answer.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /**
     * Decompresses the whole deflate stream into UTF-8 text; any failure, including a partial or
     * missing file, yields an empty string instead of an exception.
     */
    private static String inflate(File f) {
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(Files.readAllBytes(f.toPath())))) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True once a toast has been shown since the last ShadowToast.reset().
     */
    private static boolean toastShown() {
        return ShadowToast.getLatestToast() != null;
    }

    @Test
    public void symbolSavedSharedDeletedAndImportedAgain() throws Exception {
        UserLibraryItems.add(app, chair(), "Chair");
        UserLibActivity activity = Robolectric.buildActivity(UserLibActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The one entry added before the activity started is its only row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chair", ((TextView) row.findViewById(R.id.title)).getText().toString());
        ImageView image = row.findViewById(R.id.image);
        // The row's thumbnail is set asynchronously, so the image stays empty until loading ends.
        idleUntil(() -> image.getDrawable() != null);

        File f = new File(app.getCacheDir(), "userlibrary.fpl");
        share(activity, f);
        String xml = inflate(f);
        // Shared content starts with the versioned root element, and each entry carries its model
        // as CDATA under its title.
        assertTrue(xml, xml.startsWith("<userlibrary version="));
        assertTrue(xml, xml.contains("<entry title=\"Chair\"><![CDATA[<"));

        // delete from the row's context menu, confirmed in the dialog
        contextItem(activity, list, 0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button performs the delete; the idle lets the list refresh before its count
        // is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        importFile(activity, f);
        // An import ends with a toast; success means the entry is back both in the list and in the
        // database.
        idleUntil(UserLibTest::toastShown);
        assertEquals(app.getString(R.string.userlib_import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("Chair"), titles());
        View back = list.getAdapter().getView(0, null, list);
        ImageView backImage = back.findViewById(R.id.image);
        idleUntil(() -> backImage.getDrawable() != null);

        // the same file again, as the app's own file picker returns it, adds nothing
        ShadowToast.reset();
        // This path takes the file from the "file" extra instead of the data URI; since Chair is
        // already present, the titles stay at one entry.
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().putExtra("file", f.getPath()));
        idleUntil(UserLibTest::toastShown);
        assertEquals(List.of("Chair"), titles());
    }

    @Test
    public void entryTwiceInFileImportedOnce() throws Exception {
        UserLibraryItems.add(app, chair(), "Chair");
        UserLibActivity activity = Robolectric.buildActivity(UserLibActivity.class).setup().get();
        File one = new File(app.getCacheDir(), "one.fpl");
        share(activity, one);
        String xml = inflate(one);
        // Cuts out the first entry, from its opening tag through its closing tag. The document is
        // then written back with that entry doubled, deflated the way share wrote it.
        String entry = xml.substring(xml.indexOf("<entry"), xml.indexOf("</entry>") + "</entry>".length());
        File twice = new File(app.getCacheDir(), "twice.fpl");
        try (DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(twice))) {
            out.write(xml.replace(entry, entry + entry).getBytes("UTF-8"));
        }
        // emptied from the row's context menu, then the file with the entry twice imported
        contextItem(activity, activity.findViewById(R.id.list), 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles().isEmpty());
        importFile(activity, twice);
        idleUntil(UserLibTest::toastShown);
        // Two identical entries in one file give a single row.
        assertEquals(List.of("Chair"), titles());
    }

    /** Picks an item of a row's context menu. */
    private static void contextItem(UserLibActivity activity, ListView list, int position, int itemId) {
        // A freshly built row view takes the place of the long-pressed one.
        View row = list.getAdapter().getView(position, null, list);
        // No long press happens, so the menu info the activity reads is built here from the row's
        // position and adapter id.
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        // The anonymous RoboMenuItem hands back that info, as a real context menu item would.
        activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Runs what the action posted, such as the list refresh, before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entriesReorderedAndRenamedFromContextMenu() throws Exception {
        for (String title : new String[] {"A", "B", "C"}) {
            UserLibraryItems.add(app, chair(), title);
        }
        UserLibActivity activity = Robolectric.buildActivity(UserLibActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // the newest first
        assertEquals(List.of("C", "B", "A"), titles());
        // Item 3 on row 0 moves that entry one place down: C, B, A becomes B, C, A.
        contextItem(activity, list, 0, 3);
        assertEquals(List.of("B", "C", "A"), titles());
        // fast moves stop at the ends
        contextItem(activity, list, 2, 6);
        assertEquals(List.of("A", "B", "C"), titles());
        // Item 5 on row 0 moves that entry to the bottom: A, B, C becomes B, C, A.
        contextItem(activity, list, 0, 5);
        assertEquals(List.of("B", "C", "A"), titles());
        // Item 4 on row 1 moves that entry one place up: B, C, A becomes C, B, A.
        contextItem(activity, list, 1, 4);
        assertEquals(List.of("C", "B", "A"), titles());

        // Item 2 opens a rename dialog whose view is the text field.
        contextItem(activity, list, 1, 2);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Bee");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("C", "Bee", "A"), titles());
        // The new name is shown by a row view rebuilt from the adapter, not only stored in the
        // database.
        assertEquals("Bee", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());
        activity.finish();
        // Finishing after these edits reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unpaidLibraryKeepsThreeEntriesUntilPaid() throws Exception {
        for (String title : new String[] {"A", "B", "C", "D"}) {
            UserLibraryItems.add(app, chair(), title);
        }
        UserLibActivity activity = Robolectric.buildActivity(UserLibActivity.class).setup().get();
        File f = new File(app.getCacheDir(), "four.fpl");
        // Shared while all four entries exist, so the file holds four. The rows are then deleted
        // directly in the database, leaving every free slot unused.
        share(activity, f);
        PlanDatabase database = PlanDatabase.getInstance().open(app);
        Cursor c = database.queryUserLibrary();
        while (c.moveToNext()) {
            database.deleteUserLibrary(c.getLong(0));
        }
        c.close();

        // unpaid: three free slots, then the purchase prompt leading to the shop's full version
        importFile(activity, f);
        // The import stops at the limit: three rows are written and the purchase prompt opens.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(3, titles().size());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_limitation_desc), shadowOf(prompt).getMessage().toString());
        // Emptied so that the next started activity read after the click is the one the prompt
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the file pickers started before
        }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is asked for the full-version product.
        assertEquals(PurchaseManager.Product.FULL.key, shop.getStringExtra("product"));
        // All three free slots are now taken.
        assertEquals(0, UserLibActivity.getFreeSlots(app));

        // paid (set from test code alone): the fourth entry comes in
        PurchaseManager.getInstance(PrefsStore.getInstance(app)).redeemCoupons(PurchaseManager.Product.FULL.key, "test", false, false);
        // Re-importing the same file adds only D, because the three entries already present are
        // not added again; the total is four, not seven.
        importFile(activity, f);
        idleUntil(UserLibTest::toastShown);
        assertEquals(app.getString(R.string.userlib_import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(4, titles().size());
        assertTrue(titles().contains("D"));
    }

    @Test
    public void malformedLibraryFilesRefused() throws Exception {
        UserLibActivity activity = Robolectric.buildActivity(UserLibActivity.class).setup().get();
        File plain = new File(app.getCacheDir(), "plain.fpl");
        // Written without compression, unlike the files share produces.
        Files.write(plain.toPath(), "<userlibrary version=\"150\"><entry title=\"X\">".getBytes("UTF-8"));
        File broken = new File(app.getCacheDir(), "broken.fpl");
        // Deflated, but cut off inside the entry's CDATA.
        try (DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(broken))) {
            out.write("<userlibrary version=\"150\"><entry title=\"X\"><![CDATA[<shape".getBytes("UTF-8"));
        }
        for (File f : new File[] {plain, broken}) {
            importFile(activity, f);
            idleUntil(UserLibTest::toastShown);
            // Each refused file ends with the failure toast and adds no row.
            assertEquals(app.getString(R.string.userlib_import_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(titles().isEmpty());
        }
        // a file picked with the app's own file picker comes as a "file" extra
        ShadowToast.reset();
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().putExtra("file", plain.getPath()));
        idleUntil(UserLibTest::toastShown);
        assertEquals(app.getString(R.string.userlib_import_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(titles().contains("X"));
    }

    private static void tap(View v, float x, float y) {
        // The down and up events share one down time and one point, so together they form a single
        // tap.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // past the double-tap time, so that the next tap is a tap of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the symbol list's row with this label. */
    private static void tapRow(SymbolListView list, String label) {
        // Measures and lays out the list at 400 by 2000 pixels so its rows are attached with
        // bounds before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.symbol_row_label)).getText().toString().equals(label)) {
                // Taps the row's centre in the list's coordinates, since row bounds are relative
                // to the list.
                tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                return;
            }
        }
        // Only rows laid out within the 2000-pixel height can be found.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void selectionSavedFromEditorAndPlacedFromSymbolList() {
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        Furniture.Type.CHAIR.create(level.furniture, null, 200, 200);
        // The stored plan's id goes in the "projectId" extra so the editor opens this project.
        long id = PlanDatabase.getInstance().open(app).insertNewPlan(project);
        PlanMieszkaniaActivity activity = Robolectric.buildActivity(PlanMieszkaniaActivity.class,
                new Intent(app, PlanMieszkaniaActivity.class).putExtra("projectId", id)).setup().get();
        // Lets the editor finish its posted loading before the plan view is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DrawView view = activity.findViewById(R.id.planView);
        view.getCanvas().host.selectAction(null, false);
        view.getCanvas().refreshView();
        // The chair was created at model point (200, 200); the canvas transform gives where it
        // appears on screen.
        app.collision.Point chair = view.getCanvas().getTransform().toScreen(200, 200);
        tap(view, (float) chair.x, (float) chair.y);
        assertTrue(view.getCanvas().getSelectedItem() instanceof Furniture);

        // the symbol list's user library: "add the selected item", named in a dialog
        SymbolListView list = activity.findViewById(R.id.symbolList);
        list.openCategory(FurnitureCategory.USERLIB);
        tapRow(list, app.getString(R.string.userlib_add_selection));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name dialog is prefilled with the selected item's name.
        assertEquals("Chair", ((EditText) shadowOf(dialog).getView()).getText().toString());
        ((EditText) shadowOf(dialog).getView()).setText("My chair");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("My chair"), titles());

        // the new entry is listed; a tap places a copy on the plan
        Level current = view.getCanvas().model.getCurrentLevel();
        // Only the chair the plan was saved with.
        assertEquals(1, current.furniture.items.size());
        tapRow(list, "My chair");
        assertEquals(2, current.furniture.items.size());
        // The placed copy is appended after the original, has the same class and takes the entry's
        // title as its name.
        Furniture placed = current.furniture.items.get(1);
        assertEquals(current.furniture.items.get(0).getClass(), placed.getClass());
        assertEquals("My chair", placed.getName());

        // "manage" opens the library screen
        tapRow(list, app.getString(R.string.user_library));
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLibActivity.class.getName(), manage.getComponent().getClassName());
    }
}
