/*
 * Dialog button handler that opens the shop for the product chosen by its owner, passing 1102 when
 * the owner keeps settings and 1101 otherwise.
 */
package export;

import android.content.DialogInterface;

import app.math.PurchaseManager.Product;

import com.ml.planik.android.ShopActivity;

class ShopPurchaseListener implements DialogInterface.OnClickListener {
	final ExportFormatListener owner;
	final Product product;

	ShopPurchaseListener(ExportFormatListener owner, Product product) {
		this.owner = owner;
		this.product = product;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShopActivity.launch(owner.activity, product, (owner.keepSettings ? 1102 : 1101));
	}
}
