/*
 * Drives an unpaid user from the plan editor into the 3D view and checks the free-tier treatment
 * there, then redeems the full version and rebuilds the same view to see it removed. A plan is
 * saved to the database first so the editor has a project id to open. The editor's request to show
 * 3D is caught as an intent and replayed to build the 3D activity directly. PurchaseManager is
 * reached through getInstance on each call, so the coupon redeemed mid-test is seen by the second
 * build.
 */
package com.ml.planik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import com.google.android.gms.ads.AdView;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.android.activity.tour3d.Tour3dActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The 3D view for unpaid users: a banner ad, no screenshots, the model export behind the demo notice whose
 * purchase button buys the full version; none of it once paid. (The editor's export gate: export.ExportGateTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTour3dTest {

    /**
     * Application context, fetched again after each reset.
     */
    private android.content.Context app;

    @Before
    public void resetSingletons() throws Exception {
        // Static state is reset before the context is taken, so each test starts from the same
        // state.
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Looked up on every call rather than kept in a field, so it always uses the instance
     * getInstance returns after the reset.
     */
    private PurchaseManager purchases() {
        return PurchaseManager.getInstance(PrefsStore.getInstance(app));
    }

    @Test
    public void threeDimensionalViewShowsAdsAndGatesModelExport() {
        // The 3D view needs a device that reports OpenGL ES 2.0. reqGlEsVersion keeps the major
        // version in its upper 16 bits, so 0x20000 reads as 2.0.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // A one-level project with a single rectangular room, stored so that the editor can open
        // it by its row id.
        Project project = new Project();
        Level level = new Level(0, "Ground", project, 250);
        project.addLevel(level, true);
        level.addRoom(Room.createRectangle(0, 0, level, 250));
        long id = PlanDatabase.getInstance().open(app).insertNewPlan(project);
        PlanMieszkaniaActivity editor = Robolectric.buildActivity(PlanMieszkaniaActivity.class,
                new Intent(app, PlanMieszkaniaActivity.class).putExtra("projectId", id)).setup().get();
        // show3d starts the 3D view for a result. Robolectric does not launch it, so the test
        // takes that intent and builds the activity itself.
        editor.show3d();
        Intent open3d = shadowOf(editor).getNextStartedActivityForResult().intent;
        Tour3dActivity view = Robolectric.buildActivity(Tour3dActivity.class, open3d).setup().get();
        // Half a second of main-looper time lets the work posted during setup run before the
        // banner is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup banner = view.findViewById(R.id.banner_layout);
        // Unpaid: the banner layout holds an AdView, which has one child of its own.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(1, ((ViewGroup) banner.getChildAt(0)).getChildCount());
        // FLAG_SECURE on the window blocks screenshots of the view.
        assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // the drawer's "share", 3D model: the demo notice, whose purchase button buys the full version at once
        ListView drawer = view.findViewById(R.id.list);
        // Position 0 of the drawer opens a dialog listing what can be shared.
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view);
        // Position 1 of that dialog's list is the 3D model export, which shows the demo notice to
        // an unpaid user.
        items.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_demo), shadowOf(demo).getMessage().toString());
        demo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(view).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The product extra carries the product's key string, and the purchase flag tells the shop
        // to start buying it at once.
        assertEquals(PurchaseManager.Product.FULL.key, shop.getStringExtra("product"));
        assertTrue(shop.getBooleanExtra("purchase", false));

        // paid: no ads, no secure flag
        purchases().redeemCoupons(PurchaseManager.Product.FULL.key, "test", false, false);
        // Built from the same intent as before, so the purchase state is the only difference from
        // the first view.
        Tour3dActivity paid = Robolectric.buildActivity(Tour3dActivity.class, open3d).setup().get();
        // Paid: the banner layout stays empty, and the secure flag is cleared so screenshots are
        // allowed again.
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.banner_layout)).getChildCount());
        assertEquals(0, paid.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
