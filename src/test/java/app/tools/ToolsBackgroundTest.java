package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import app.catalog.FurnitureCategory;
import app.catalog.PreferenceItem;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.furniture.Furniture;
import app.furniture.ModelItem;
import app.helpers.Storage;
import com.ml.planik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A background image: taken with the camera from the editor's photo button or the Structure symbols'
 * background image row (the camera's answer is a file it wrote), then scaled, rotated, mirrored and
 * removed from its toolbar; image files no plan uses removed from that row.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsBackgroundTest {

    /** Takes an 800 x 600 photo through the photo button; the camera app answers with the file. */
    static ModelItem takePhoto(ToolsEditor e) throws Exception {
        return takePhoto(e, () -> e.pressBottom(R.string.command_take_photo));
    }

    /** Takes the photo through the chooser that start opens (a camera app installed). */
    static ModelItem takePhoto(ToolsEditor e, Runnable start) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Camera";
        shadowOf(e.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        start.run();
        Intent chooser = shadowOf(e.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
                Storage.getImageDir(e.activity));
        shadowOf(e.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        e.idleUntil(() -> e.level().attachments.item != null);
        return (ModelItem) e.level().attachments.item;
    }

    /** The Structure symbols' background image row, and the entry picked in the list it opens. */
    static void resources(ToolsEditor e, int entry) {
        // the second of its two tool rows (the first draws walls)
        e.catalog(FurnitureCategory.STRUCTURE, PreferenceItem.class, 1);
        assertEquals(e.activity.getString(R.string.title_manage_resources),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ToolsEditor.answerChoice(entry);
    }

    @Test
    public void importPhoto() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        ModelItem image = takePhoto(e);
        assertNotNull(image);
        assertEquals(1000, image.getOffsetX(), 1e-6);
        assertEquals(750, image.getOffsetY(), 1e-6);
        assertTrue(e.offered(ScaleTool.class) != null);
    }

    @Test
    public void importFromResourcesUnpaid() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom();
        ModelItem image = takePhoto(e, () -> resources(e, 0));
        assertNotNull(image);
        assertEquals(1000, image.getOffsetX(), 1e-6);
    }

    @Test
    public void removeUnusedImages() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom();
        // an image just imported counts as used: the open plan is saved first
        ModelItem image = takePhoto(e, () -> resources(e, 0));
        File unused = Storage.getImageFile(e.activity, "unused");
        java.nio.file.Files.write(unused.toPath(), new byte[4096]);
        resources(e, 1);
        e.idleUntil(() -> !unused.exists());
        assertFalse(unused.exists());
        assertTrue(Storage.getImageFile(e.activity, image.getUrl()).exists());
        assertEquals("Removed 4KB", ShadowToast.getTextOfLatestToast());
    }

    /** The image stays the level's background when dragged into a room and out, and in the plan opened again, each level with its own. */
    @Test
    public void imageStaysTheLevelsBackground() throws Exception {
        Project project = new Project();
        Level ground = project.addLevel(new Level(0, "Ground", project, 250), true);
        ground.addRoom(Room.createRectangle(0, 0, ground, 37));
        ground.addRoom(Room.createRectangle(600, 0, ground, 37));
        Level upstairs = project.addLevel(new Level(1, "1st floor", project, 250), true);
        Furniture.Type.TEXTURE_RECT.create(upstairs.furniture, "upstairs.png", 500, 200);
        project.levelAt(0);
        ToolsEditor e = ToolsEditor.open(project, "polygon");
        ModelItem image = takePhoto(e);
        // its centre dragged into the second room, then out of the rooms
        e.drag(image.getCenterX(), image.getCenterY(), 820, 180);
        assertSame(e.level().furniture, image.getParent());
        e.drag(820, 180, 1500, 300);
        assertSame(image, e.level().attachments.item);
        e.tap(700, 450);

        // the plan left and opened again
        e.screen.pause().stop();
        ToolsEditor again = ToolsEditor.open(e.p);
        assertEquals("upstairs.png", ((ModelItem) again.p.getLevel(1).attachments.item).getUrl());
        ModelItem reopened = (ModelItem) again.level().attachments.item;
        assertEquals(image.getUrl(), reopened.getUrl());
        again.tap(1500, 300);
        // importing once more replaces the picture of the image that is there and offers its tools
        String url = reopened.getUrl();
        takePhoto(again, () -> resources(again, 0));
        again.idleUntil(() -> !url.equals(reopened.getUrl()));
        assertNotEquals(url, reopened.getUrl());
        assertSame(reopened, again.level().attachments.item);
        assertNotNull(again.offered(ScaleTool.class));
    }

    /** Over the image the plan stays tappable (room, wall, item, label); the Structure symbols' background image row reaches the image's tools. */
    @Test
    public void planOverTheImageStaysTappable() throws Exception {
        Project project = new Project();
        Level level = project.addLevel(new Level(0, "Ground", project, 250), true);
        level.addRoom(Room.createRectangle(0, 0, level, 37));
        Furniture.Type.RECTANGLE_HATCH.create(level.furniture, null, 300, 300);
        app.label.StyledLabel label = new app.label.StyledLabel(level.labels, false, false, true, null);
        label.setText("Hall");
        label.setPosition(100, 300);
        level.labels.getItems().add(label);
        ToolsEditor e = ToolsEditor.open(project, "polygon");
        Furniture table = e.level().attachments.getItems().get(0);
        ModelItem image = takePhoto(e);
        e.tap(200, 100);
        assertSame(e.room(0), e.view.getCanvas().getSelectedItem());
        e.tap(0, 200);
        assertSame(e.room(0).edges.get(3), e.view.getCanvas().getSelectedItem());
        e.tap(300, 300);
        assertSame(table, e.view.getCanvas().getSelectedItem());
        e.tap(100, 300);
        assertEquals("Hall", ((app.label.StyledLabel) e.view.getCanvas().getSelectedItem()).getText());
        e.catalog(FurnitureCategory.STRUCTURE, PreferenceItem.class, 1);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertSame(image, e.view.getCanvas().getSelectedItem());
        assertNotNull(e.offered(ScaleTool.class));
    }

    @Test
    public void calibrateScale() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        ModelItem image = takePhoto(e);
        e.press(ScaleTool.class);
        // the reference line spans 0.8 of the image width: 800; it is 400 long in reality
        e.panelButton(R.id.first_button);
        e.keys("4", "0", "0", "ok");
        e.press(ActionItem.class);
        assertEquals(500, image.getOffsetX(), 1e-6);
        assertEquals(375, image.getOffsetY(), 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateImage() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        ModelItem image = takePhoto(e);
        double angle = image.getAngle();
        e.press(PivotRotateTool.class);
        // the rotation handle stands below the centre of the view; it is dragged a quarter turn round it
        int w = e.view.getWidth(), h = e.view.getHeight();
        app.collision.Point centre = e.world(w / 2.0, h / 2.0);
        app.collision.Point handle = e.world(w / 2.0, h * 3 / 4.0);
        double r = handle.y - centre.y;
        e.drag(handle.x, handle.y, centre.x - r, centre.y);
        double a = image.getAngle();
        assertNotEquals(angle, a, 0.1);
        // the picture turns with its frame: it lies along the turned width, not along the plan's x
        e.c.selectAction(null, false);
        assertTrue(pictureAt(e, image.getCenterX() + 400 * Math.cos(a), image.getCenterY() + 400 * Math.sin(a)));
        assertFalse(pictureAt(e, image.getCenterX() + 400, image.getCenterY()));
    }

    /** Whether the plan view, drawn on white, shows the (black, translucent) photo at a plan point outside the rooms. */
    private static boolean pictureAt(ToolsEditor e, double x, double y) {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(e.view.getWidth(), e.view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xffffffff);
        e.view.draw(new android.graphics.Canvas(shot));
        android.graphics.PointF p = e.screen(x, y);
        return (shot.getPixel((int) p.x, (int) p.y) & 0xff) < 0xf0;
    }

    @Test
    public void mirrorImage() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        ModelItem image = takePhoto(e);
        boolean mirrored = image.isReversedX();
        e.press(MirrorTool.class);
        assertNotEquals(mirrored, image.isReversedX());
    }

    @Test
    public void removeImage() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        takePhoto(e);
        e.press(DeleteFurnitureAction.class);
        assertNull(e.level().attachments.item);
    }

    /** Under native graphics (the start's mode) the photo is read, and the project list draws the plan's preview with it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoInListPreviewUnderNativeGraphics() throws Exception {
        ToolsEditor e = ToolsEditor.withRoom("polygon");
        assertNotNull(takePhoto(e));
        e.screen.pause().stop();
        android.preference.PreferenceManager.getDefaultSharedPreferences(e.activity).edit().putBoolean("eulaAccepted", true).commit();
        shadowOf(e.activity.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(e.activity, com.ml.planik.android.sync.SyncService.class),
                Robolectric.buildService(com.ml.planik.android.sync.SyncService.class).create().get().onBind(new Intent()));
        com.ml.planik.android.activity.list.ListActivity list =
                Robolectric.buildActivity(com.ml.planik.android.activity.list.ListActivity.class).setup().get();
        e.idle();
        android.widget.ListView projects = list.findViewById(R.id.projectList);
        android.widget.ImageView preview = projects.getAdapter().getView(0, null, projects).findViewById(R.id.preview);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap());
    }
}
