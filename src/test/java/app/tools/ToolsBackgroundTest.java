package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

import app.furniture.ModelItem;
import app.helpers.Storage;
import com.ml.planik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * A background image: taken with the camera from the editor's photo button (the camera's answer is
 * a file it wrote), then scaled, rotated, mirrored and removed from its toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsBackgroundTest {

    /** Takes an 800 x 600 photo through the photo button; the camera app answers with the file. */
    static ModelItem takePhoto(ToolsEditor e) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Camera";
        shadowOf(e.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        e.pressBottom(R.string.command_take_photo);
        Intent chooser = shadowOf(e.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
                Storage.getImageDir(e.activity));
        shadowOf(e.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 100 && e.level().attachments.item == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return (ModelItem) e.level().attachments.item;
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
        assertNotEquals(angle, image.getAngle(), 0.1);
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
