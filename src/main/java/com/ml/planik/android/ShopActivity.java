package com.ml.planik.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.helpers.PrefsStore;
import app.math.PurchaseManager;
import app.math.PurchaseManager.Product;
import app.purchase.BillingManager;
import app.purchase.PurchaseListener;
import app.purchase.ReceiptDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop: the products sold in the store with their prices and a buy button each. Started for a
 * result, it answers RESULT_OK once the product it was opened for (or the full version) is
 * unlocked.
 */
public class ShopActivity extends Activity implements PurchaseListener.PurchaseView {

	private static final String EXTRA_PRODUCT = "product";
	private static final String EXTRA_PURCHASE = "purchase";

	private PurchaseManager purchaseManager;
	private BillingManager billing;
	private LinearLayout list;
	private final List<View> rows = new ArrayList<>();
	private Product requested;
	/** Product to buy as soon as the store's prices are in (startPurchase). */
	private String pendingPurchase;

	/** Opens the shop with the product on top; a negative request code starts it without a result. */
	public static void launch(Activity activity, Product product, int requestCode) {
		open(activity, product, requestCode, false);
	}

	/** Same as {@link #launch(Activity, Product, int)}. */
	public static void start(Activity activity, Product product, int requestCode) {
		open(activity, product, requestCode, false);
	}

	/** Opens the shop and starts buying the product at once. */
	public static void startPurchase(Activity activity, Product product, int requestCode) {
		open(activity, product, requestCode, true);
	}

	private static void open(Activity activity, Product product, int requestCode, boolean purchase) {
		final Intent intent = new Intent(activity, ShopActivity.class)
				.putExtra(EXTRA_PRODUCT, product == null ? null : product.key)
				.putExtra(EXTRA_PURCHASE, purchase);
		if (requestCode >= 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		list = (LinearLayout) findViewById(R.id.shop_list);
		purchaseManager = PurchaseManager.getInstance(PrefsStore.getInstance(this));
		requested = Product.fromKey(getIntent().getStringExtra(EXTRA_PRODUCT));
		if (savedInstanceState == null && requested != null && getIntent().getBooleanExtra(EXTRA_PURCHASE, false)) {
			pendingPurchase = requested.key;
		}
		showProductList();
		billing = new BillingManager(getApplication(), purchaseManager);
		billing.loadPurchases(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coupons and purchases may have changed the state while the shop was in the background.
		showProductList();
		billing.onResume();
	}

	@Override
	protected void onDestroy() {
		billing.release();
		super.onDestroy();
	}

	/** Fills the list: the requested product first, then the others sold in the store. */
	private void showProductList() {
		for (View row : rows) {
			list.removeView(row);
		}
		rows.clear();
		final List<Product> products = new ArrayList<>();
		if (requested != null && requested.price > 0) {
			products.add(requested);
		}
		for (Product p : Product.values()) {
			if (p.price > 0 && p != requested) {
				products.add(p);
			}
		}
		for (Product p : products) {
			final View row = createRow(p);
			rows.add(row);
			list.addView(row);
		}

		final List<String> unlocked = new ArrayList<>();
		for (Product p : Product.values()) {
			if (purchaseManager.isEnabled(p.key)) {
				unlocked.add(getProductName(p));
			}
		}
		((TextView) findViewById(R.id.shop_status)).setText(unlocked.isEmpty() ? getString(R.string.shop_status_free)
				: getString(R.string.shop_status_paid, TextUtils.join(", ", unlocked)));
		if (requested != null && (purchaseManager.isEnabled(requested.key) || purchaseManager.hasPaidAccess())) {
			setResult(RESULT_OK);
		}
	}

	private View createRow(final Product product) {
		final LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		final int pad = (int) (8 * getResources().getDisplayMetrics().density);
		row.setPadding(0, pad, 0, pad);

		final LinearLayout texts = new LinearLayout(this);
		texts.setOrientation(LinearLayout.VERTICAL);
		final TextView name = new TextView(this);
		name.setText(getProductName(product) + "  " + purchaseManager.getPrice(product));
		name.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(name);
		final TextView description = new TextView(this);
		description.setText(getProductDescription(product));
		texts.addView(description);
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		if (purchaseManager.isEnabled(product.key)) {
			final TextView owned = new TextView(this);
			owned.setText(R.string.shop_owned);
			row.addView(owned);
		} else {
			final Button buy = new Button(this);
			buy.setText(R.string.shop_buy);
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					billing.purchaseProduct(product.key);
				}
			});
			row.addView(buy);
		}
		return row;
	}

	private String getProductName(Product product) {
		switch (product) {
			case NOADS:
				return getString(R.string.shop_product_noads);
			case BASIC:
				return getString(R.string.shop_product_basic);
			case FULL:
				return getString(R.string.shop_product_full);
			default:
				return product.key;
		}
	}

	private String getProductDescription(Product product) {
		switch (product) {
			case NOADS:
				return getString(R.string.shop_product_noads_desc);
			case BASIC:
				return getString(R.string.shop_product_basic_desc);
			case FULL:
				return getString(R.string.shop_product_full_desc);
			default:
				return "";
		}
	}

	/** The purchases the store holds were applied. */
	@Override
	public void showLoading() {
		showProductList();
	}

	/** Products unlocked by a purchase just made. */
	@Override
	public void showProducts(List list) {
		showProductList();
		if (list != null && !list.isEmpty()) {
			final List<String> names = new ArrayList<>();
			for (Object key : list) {
				final Product p = Product.fromKey((String) key);
				names.add(p == null ? String.valueOf(key) : getProductName(p));
			}
			Toast.makeText(this, getString(R.string.shop_unlocked, TextUtils.join(", ", names)), Toast.LENGTH_LONG).show();
		}
	}

	/** The store's prices arrived. */
	@Override
	public void showPurchased() {
		showProductList();
		if (pendingPurchase != null) {
			final String sku = pendingPurchase;
			pendingPurchase = null;
			billing.purchaseProduct(sku);
		}
	}

	/** A purchase already known to the server: unlock it and offer the receipt. */
	@Override
	public void showRestored(List<String> list, String payload) {
		ReceiptDialog.showUnlockedDialog(this, list, payload);
		showProductList();
	}
}
