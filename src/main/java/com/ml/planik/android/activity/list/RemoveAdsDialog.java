package com.ml.planik.android.activity.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ml.planik.android.R;
import com.ml.planik.android.ShopActivity;

import app.math.PurchaseManager;
import app.purchase.BillingManager;

/**
 * Offers to buy ad removal (from the EULA screen and the list's donate button), or the full
 * version in the shop.
 */
public abstract class RemoveAdsDialog {

	/**
	 * @param billing the screen's billing manager, already loading purchases for it
	 * @param tracker may be null
	 */
	public static void show(final Activity activity, PurchaseManager purchaseManager, final BillingManager billing,
			final Tracker tracker) {
		final String price = purchaseManager.getPrice(PurchaseManager.Product.NOADS);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.shop_remove_ads_title)
				.setMessage(activity.getString(R.string.shop_remove_ads_message, price))
				.setPositiveButton(R.string.shop_buy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tracker != null) {
							tracker.send(new HitBuilders.EventBuilder().setCategory("iap").setAction("noads").build());
						}
						billing.purchaseProduct(PurchaseManager.Product.NOADS.key);
					}
				})
				.setNeutralButton(R.string.shop_remove_ads_full, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShopActivity.start(activity, PurchaseManager.Product.FULL, -1);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
