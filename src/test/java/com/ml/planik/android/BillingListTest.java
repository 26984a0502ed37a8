/*
 * Runs the project list and the API activity under Robolectric against a WebService instance and
 * checks what an unpaid user sees. It also checks how the server's refusals withdraw or deny
 * products. setUp clears the app's static state through AppStatics, starts the server, stores its
 * address in preferences and binds SyncService; tearDown stops the server. Results from other
 * threads are awaited with idleUntil. Analytics hits are read from the log tag GAv4, and purchases
 * through PurchaseManager over PrefsStore.
 */
package com.ml.planik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import com.google.android.gms.ads.AdView;
import com.ml.planik.android.activity.api.ApiActivity;
import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import serversim.WebService;

/**
 * Billing on the project list and the API: banner and donate button for unpaid users, analytics hits,
 * coupons and licences checked with the server stand-in (which refuses them), the partner licence.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingListTest {

    private android.app.Application app;
    private WebService server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the application and its preferences are used, so nothing an
        // earlier test's app left is reused.
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        server = new WebService(0, null).start();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes the preferences synchronously, so the activities started later read the
        // server address and eulaAccepted.
        prefs.edit().putString("serverAddress", server.getAddress()).putBoolean("eulaAccepted", true).commit();
        Intent sync = new Intent(app, SyncService.class);
        // bindService for SyncService is answered with the binder of a service built and created
        // here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                Robolectric.buildService(SyncService.class, sync).create().get().onBind(sync));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PurchaseManager purchases() {
        return PurchaseManager.getInstance(PrefsStore.getInstance(app));
    }

    /** Work done on other threads (server, store) is reported through the main looper. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 120 s, running the main looper's queued tasks and sleeping 20 ms between
        // checks. The final idle and assert turn a timeout into a failure.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static ActivityController<ListActivity> openList() {
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
        // the banner and the donate button come 500 ms after the start, the ad a little later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        return hits;
    }

    /**
     * True when one string contains every part, e.g. "free list projects" with parts free, list
     * and projects. With no parts any string matches, and an empty list gives false.
     */
    private static boolean anyContains(List<String> list, String... parts) {
        for (String s : list) {
            boolean all = true;
            for (String p : parts) {
                all &= s.contains(p);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unpaidListShowsBannerAndDonateUntilAdsRemoved() {
        ActivityController<ListActivity> controller = openList();
        ListActivity list = controller.get();
        ViewGroup ads = list.findViewById(R.id.adList);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The banner's AdView must hold one child view.
        assertEquals(1, ((ViewGroup) ads.getChildAt(0)).getChildCount());
        View donate = list.findViewById(R.id.buttonDonate);
        assertEquals(View.VISIBLE, donate.getVisibility());

        // analytics: the screen and the list's counts as a free user
        List<String> hits = hits();
        assertTrue(hits.toString(), anyContains(hits, "Activity start: " + ListActivity.class.getName()));
        // The free user's projects count and display count on the list must each appear together
        // in one hit.
        assertTrue(hits.toString(), anyContains(hits, "free", "list", "projects"));
        assertTrue(hits.toString(), anyContains(hits, "free", "list", "display"));

        donate.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.shop_remove_ads_title),
                shadowOf(offer).getTitle().toString());
        assertTrue(anyContains(hits(), "iap", "support"));
        offer.dismiss();

        // ads removed (set from test code alone): banner and button go when the list comes back
        purchases().redeemCoupons(PurchaseManager.Product.NOADS.key, "test", false, false);
        // Pausing and resuming makes the list read the new purchase state. The AdView must be
        // removed, not only hidden, and the donate button must go.
        controller.pause().resume();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, donate.getVisibility());
    }

    @Test
    public void couponsAndAccountLicenceRefusedByServer() throws Exception {
        // a server coupon due for its check is withdrawn at the start when the server refuses it
        purchases().redeemCoupons(PurchaseManager.Product.POLYGON.key, "OLD-CODE", true, true);
        // A verification time of 0 makes the coupon due for its server check when the list starts.
        prefs.edit().putLong("productVerified_" + PurchaseManager.Product.POLYGON.key, 0).commit();
        assertTrue(purchases().isPolygonEnabled());
        ListActivity list = openList().get();
        // The check ends off the main thread, so the test waits until polygon is disabled.
        idleUntil(() -> !purchases().isPolygonEnabled());

        // a code that is none of the built-in ones goes to the server: refused, nothing unlocked
        list.showCouponDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("NOT-A-CODE");
        ShadowToast.reset();
        // The positive button sends the code. The coupon error toast comes back asynchronously,
        // and afterwards no plan level or product may be recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.list_create_coupon_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, purchases().getPlanLevel());
        assertEquals(0, purchases().toJsonObject().getJSONObject("products").length());

        // the licence of a Google account picked in the dialog: refused
        list.showCouponDialog();
        // The neutral button starts an account picker for a result. The test answers it with an
        // authAccount extra, and the licence check must end with the licence error toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        ShadowToast.reset();
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("authAccount", "user@example.com"));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.list_license_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, purchases().toJsonObject().getJSONObject("products").length());
    }

    @Test
    public void partnerLicenceRefusedByServer() throws Exception {
        Intent call = new Intent("net.floorplancreator.action.new").setClass(app, ApiActivity.class);
        ActivityController<ApiActivity> controller = Robolectric.buildActivity(ApiActivity.class, call);
        // The calling package is set on the activity before setup runs it.
        shadowOf(controller.get()).setCallingPackage("com.example.partner");
        controller.setup();
        ApiActivity api = controller.get();
        // Without a UserId extra the API activity finishes at once, with the error "Missing UserId
        // value".
        assertTrue(api.isFinishing());
        assertEquals("Missing UserId value", shadowOf(api).getResultIntent().getStringExtra("error"));

        controller = Robolectric.buildActivity(ApiActivity.class, new Intent(call).putExtra("UserId", "user@example.com"));
        shadowOf(controller.get()).setCallingPackage("com.example.partner");
        controller.setup();
        ApiActivity refused = controller.get();
        // With a UserId the licence goes to the server. The activity must finish cancelled with
        // "No license", polygon must stay off, and gpLic must be stored as "ko".
        idleUntil(refused::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertEquals("No license", shadowOf(refused).getResultIntent().getStringExtra("error"));
        assertFalse(purchases().isPolygonEnabled());
        assertEquals("ko", prefs.getString("gpLic", null));
    }
}
