/*
 * Runs the shop and the terms screen's ad removal offer against the real billing client, which
 * finds no store under Robolectric. Each purchase attempt here ends in the billing_unavailable
 * toast, and the user stays on the free tier. Paid states are then set through redeemCoupons, and
 * the same screens are rebuilt to see how they show ownership. The billing client answers from its
 * own thread, so idleUntil alternates draining the main looper with short sleeps until a condition
 * holds. texts flattens a view tree into its strings in depth-first order, so rows can be checked
 * by position.
 */
package com.ml.planik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The shop and the ad removal offer, on the real billing client that finds no store here: unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Application context, fetched again after each reset.
     */
    private android.content.Context app;

    @Before
    public void resetSingletons() throws Exception {
        // Static state is reset before the context is taken, so a purchase redeemed in one test
        // does not carry into the next.
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Looked up on every call, so it always uses the instance available after the reset.
     */
    private PurchaseManager purchases() {
        return PurchaseManager.getInstance(PrefsStore.getInstance(app));
    }

    /** The billing client answers from its own thread. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds, before the final assertion gives up.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first. Buttons are TextViews, so their labels are collected too, and other leaf views
     * add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void shopListsProductsAndRefusedPurchaseLeavesUnpaid() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The shop is started for a result with request code 1101, which is why the intent is read
        // with getNextStartedActivityForResult.
        ShopActivity.start(caller, PurchaseManager.Product.FULL, 1101);
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        // the shop asks the store at once; there is none here
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());

        List<String> texts = new ArrayList<>();
        texts(shop.findViewById(R.id.shop_list), texts);
        assertEquals(app.getString(R.string.shop_status_free), texts.get(1));
        // the product asked for first, then the others sold, each with its price and a buy button
        assertEquals("Full version  US$9.99", texts.get(2));
        // Each product row gives three strings: its title with price, one more text, and its
        // button. Rows therefore start at 2, 5 and 8, and the first row's button is at 4.
        assertEquals("No ads  US$1.99", texts.get(5));
        assertEquals("Basic  US$2.99", texts.get(8));
        assertEquals(app.getString(R.string.shop_buy), texts.get(4));

        LinearLayout list = shop.findViewById(R.id.shop_list);
        // Child 2 of the list is the full version's row, and its child 1 is the buy button.
        Button buyFull = (Button) ((ViewGroup) list.getChildAt(2)).getChildAt(1);
        // Cleared so that the toast from opening the shop does not end the wait at once.
        ShadowToast.reset();
        buyFull.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(purchases().hasPaidAccess());
        assertTrue(purchases().isFreeTier());
        shop.finish();
        // Closing the shop without a purchase returns RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());

        // once paid (set from test code alone) the shop shows it and answers OK
        purchases().redeemCoupons(PurchaseManager.Product.FULL.key, "test", false, false);
        // Rebuilt from the same intent, so only the purchase state differs.
        ShopActivity paid = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        texts.clear();
        texts(paid.findViewById(R.id.shop_list), texts);
        assertEquals(app.getString(R.string.shop_status_paid, app.getString(R.string.shop_product_full)), texts.get(1));
        // The first row's button position now holds the owned label instead of the buy label.
        assertEquals(app.getString(R.string.shop_owned), texts.get(4));
        paid.finish();
        // With the product owned, closing the shop returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    @Test
    public void removeAdsFromTermsScreenRefusedThenFullVersionOffered() throws Exception {
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        View removeAds = eula.findViewById(R.id.disable_ads_button);
        // Unpaid, so the terms screen shows the remove-ads button.
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        removeAds.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's message has the no-ads price formatted into it.
        assertEquals(app.getString(R.string.shop_remove_ads_message, "US$1.99"), shadowOf(offer).getMessage().toString());
        ShadowToast.reset();
        // The positive button tries to buy ad removal, which fails here without a store.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(purchases().isFreeTier());

        removeAds.performClick();
        // The neutral button instead opens the shop on the full version.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(eula).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(PurchaseManager.Product.FULL.key, shop.getStringExtra("product"));

        // with ads removed the offer goes away
        purchases().redeemCoupons(PurchaseManager.Product.NOADS.key, "test", false, false);
        // refreshAdStatus reads the purchase state again. The button becomes INVISIBLE rather than
        // GONE, so it keeps its place in the layout.
        eula.refreshAdStatus();
        assertEquals(View.INVISIBLE, removeAds.getVisibility());
    }
}
