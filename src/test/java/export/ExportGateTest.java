/*
 * Drives the plan editor through the ExportEditor helpers and checks the paid-access gate on
 * exports. Choosing a paid format must export nothing and show a dialog whose message is the
 * pro-version string. Its positive button starts ShopActivity for a result, with a product key and
 * request code. Its neutral button shares a PNG instead. The second test checks
 * ImageRenderer.isAllowed directly, before and after coupons for BASIC and FULL are redeemed.
 */
package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import com.ml.planik.android.R;
import com.ml.planik.android.ShopActivity;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import export.ImageRenderer.ExportFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The paid-access gate in front of the editor's exports (the billing stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportGateTest {

    /**
     * Reads the dialog Robolectric recorded last, so it must be called after the choice that opens
     * it; an earlier call would check an older dialog or none.
     */
    private static AlertDialog gate(PlanMieszkaniaActivity editor) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.pro_version_required), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void assertShop(PlanMieszkaniaActivity editor, PurchaseManager.Product product, int request) {
        // Consumes the next recorded start-for-result, so each call checks one shop launch; the
        // request code tells share (1101) from save (1102).
        ShadowActivity.IntentForResult shop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(product.key, shop.intent.getStringExtra("product"));
        assertEquals(request, shop.requestCode);
    }

    @Test
    public void unpaidExportStopsAtTheShopOrGivesTheFreeImage() throws Exception {
        PlanMieszkaniaActivity editor = ExportEditor.open(ExportEditor.sampleProject());

        // a PDF needs the full version: nothing is exported, the shop is offered
        ExportEditor.choose(editor, R.id.plan_menu_share, ExportFormat.PDF);
        // A started activity here would mean the PDF got past the gate.
        assertNull(shadowOf(editor).getNextStartedActivity());
        gate(editor).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExportEditor.idle();
        assertShop(editor, PurchaseManager.Product.FULL, 1101);

        // "continue anyway" shares the reduced free image instead
        ExportEditor.choose(editor, R.id.plan_menu_share, ExportFormat.PDF);
        gate(editor).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ExportEditor.idle();
        byte[] png = ExportEditor.shared(editor, "image/png");
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The free image has a fixed width of 800 pixels, whatever size the PDF would have had.
        assertEquals(800, image.getWidth());

        // saving a JPEG needs a purchase: the basic version is offered, for the save request
        ExportEditor.choose(editor, R.id.plan_menu_save, ExportFormat.IMAGE_JPEG);
        gate(editor).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExportEditor.idle();
        assertShop(editor, PurchaseManager.Product.BASIC, 1102);
    }

    @Test
    public void formatsAllowedByPurchase() {
        // The assertions that follow expect nothing bought yet, so the reset comes before the
        // manager is fetched.
        ExportEditor.reset();
        PurchaseManager pm = PurchaseManager.getInstance(PrefsStore.getInstance(RuntimeEnvironment.getApplication()));
        // IMAGE_FREE passes with a null manager, while IMAGE with null fails, so null counts as
        // nothing bought; JSON is allowed without a purchase.
        assertTrue(ImageRenderer.isAllowed(ExportFormat.IMAGE_FREE, null));
        assertTrue(ImageRenderer.isAllowed(ExportFormat.JSON, pm));
        assertFalse(ImageRenderer.isAllowed(ExportFormat.IMAGE_PNG, pm));
        assertFalse(ImageRenderer.isAllowed(ExportFormat.IMAGE, null));

        // BASIC unlocks JPEG but none of PDF, DXF, SVG or CSV; each format's name is the failure
        // message.
        pm.redeemCoupons(PurchaseManager.Product.BASIC.key, "test", false, false);
        assertTrue(ImageRenderer.isAllowed(ExportFormat.IMAGE_JPEG, pm));
        for (ExportFormat f : new ExportFormat[] {ExportFormat.PDF, ExportFormat.DXF, ExportFormat.SVG, ExportFormat.CSV}) {
            assertFalse(f.name(), ImageRenderer.isAllowed(f, pm));
        }

        pm.redeemCoupons(PurchaseManager.Product.FULL.key, "test", false, false);
        // Covers every enum constant, so a format added later must be allowed by FULL or this loop
        // fails.
        for (ExportFormat f : ExportFormat.values()) {
            assertTrue(f.name(), ImageRenderer.isAllowed(f, pm));
        }
    }
}
