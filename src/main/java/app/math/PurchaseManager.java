package app.math;

import app.helpers.BillingEditor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What this install has unlocked: products bought in the store and features redeemed with a coupon
 * or a partner licence. The state lives in a {@link BillingStore} (the app's preferences); nothing
 * is unlocked until a purchase or coupon says so.
 */
public class PurchaseManager {

	/** A coupon confirmed by the server is sent to it again for a check after this time. */
	private static final long COUPON_CHECK_PERIOD = 30L * 24 * 60 * 60 * 1000;

	/** Preference prefixes, followed by the product key. */
	private static final String PRODUCT = "product_";
	private static final String COUPON = "productCoupon_";
	private static final String VERIFIED = "productVerified_";
	private static final String PRICE = "productPrice_";
	private static final String PRICE_MICROS = "productPriceMicros_";

	/**
	 * Everything that can be unlocked. Products with a price are sold in the store (the price is the
	 * default shown until the store's own arrives); the others come with coupons or licences.
	 */
	public enum Product {
		NOADS("noads", 1.99f, 1),
		BASIC("basic", 2.99f, 2),
		FULL("full", 9.99f, 3),
		POLYGON("polygon", 0, 0),
		OHS("ohs", 0, 0),
		RTK("rtk", 0, 0),
		GUYMIN("guymin", 0, 0),
		SCREENSHOT("screenshot", 0, 0),
		HELITECH("helitech", 0, 0),
		SELECTION("selection", 0, 0),
		FOCUS("focus", 0, 0),
		EESS("eess", 0, 0),
		BLUETOOTH_DEBUG("btdebug", 0, 0);

		public final String key;
		public final float price;
		/** Plan level this product gives (see {@link PurchaseManager#getPlanLevel()}). */
		final int level;

		Product(String key, float price, int level) {
			this.key = key;
			this.price = price;
			this.level = level;
		}

		/** The product with this key, or null when there is none. */
		public static Product fromKey(String key) {
			for (Product p : values()) {
				if (p.key.equals(key)) {
					return p;
				}
			}
			return null;
		}
	}

	/** A price as the store reports it. */
	public static class ProductPrice {
		public final String id;
		public final String formatted;
		public final long micros;

		public ProductPrice(String id, String formatted, long micros) {
			this.id = id;
			this.formatted = formatted;
			this.micros = micros;
		}
	}

	/** Key-value storage of the billing state (implemented over SharedPreferences). */
	public interface BillingStore {
		boolean getBoolean(String key, boolean defaultValue);

		String getString(String name, String defaultValue);

		long getLong(String name, long defaultValue);

		BillingEditor edit();

		boolean contains(String key);
	}

	private static PurchaseManager instance;

	private final BillingStore store;

	private PurchaseManager(BillingStore store) {
		this.store = store;
	}

	public static synchronized PurchaseManager getInstance(BillingStore store) {
		if (instance == null || instance.store != store) {
			instance = new PurchaseManager(store);
		}
		return instance;
	}

	/** Whether the product with this key is unlocked. */
	public boolean isEnabled(String key) {
		return key != null && store.contains(PRODUCT + key);
	}

	/** Whether the user has the product only as a free user does, i.e. not unlocked. */
	public boolean isFree(Product product) {
		return !isEnabled(product.key);
	}

	/** The full version: every export format, 3D model export, unlimited user library. */
	public boolean hasPaidAccess() {
		return isEnabled(Product.FULL.key);
	}

	/** Whether anything sold in the store is unlocked. */
	public boolean hasPurchases() {
		for (Product p : Product.values()) {
			if (p.price > 0 && isEnabled(p.key)) {
				return true;
			}
		}
		return false;
	}

	/** 0 for a free user, else the highest level of the unlocked products (NOADS 1, BASIC 2, FULL 3). */
	public int getPlanLevel() {
		int level = 0;
		for (Product p : Product.values()) {
			if (p.level > level && isEnabled(p.key)) {
				level = p.level;
			}
		}
		return level;
	}

	/** A free user, who is shown ads. */
	public boolean isFreeTier() {
		return getPlanLevel() == 0;
	}

	public boolean isPolygonEnabled() {
		return isEnabled(Product.POLYGON.key);
	}

	public boolean isOhsEnabled() {
		return isEnabled(Product.OHS.key);
	}

	public boolean isRtkEnabled() {
		return isEnabled(Product.RTK.key);
	}

	public boolean isSelectionEnabled() {
		return isEnabled(Product.SELECTION.key);
	}

	public boolean isFocusEnabled() {
		return isEnabled(Product.FOCUS.key);
	}

	public boolean isEessEnabled() {
		return isEnabled(Product.EESS.key);
	}

	/** Whether this purchase (product and token) was already confirmed and its receipt shown. */
	public boolean verifyCoupon(Product product, String payload) {
		return product != null && store.getBoolean(product.key + payload, false);
	}

	/**
	 * Unlocks the products named in keys (separated by commas or blanks; unknown names are skipped)
	 * with the payload that proves them (coupon code, licence, purchase token). coupon: unlocked by a
	 * coupon or licence rather than a store purchase; verified: confirmed by the server, so a coupon
	 * is checked with it again later. Returns the keys of the products unlocked, empty when none.
	 */
	public List<String> redeemCoupons(String keys, String payload, boolean coupon, boolean verified) {
		final List<String> redeemed = new ArrayList<>();
		if (keys == null) {
			return redeemed;
		}
		final BillingEditor editor = store.edit();
		for (String key : keys.trim().split("[,;\\s]+")) {
			final Product product = Product.fromKey(key);
			if (product == null) {
				continue;
			}
			editor.putString(PRODUCT + key, payload == null ? "" : payload);
			if (coupon) {
				editor.putBoolean(COUPON + key, true);
			} else {
				editor.remove(COUPON + key);
			}
			if (verified) {
				editor.putLong(VERIFIED + key, System.currentTimeMillis());
			} else {
				editor.remove(VERIFIED + key);
			}
			redeemed.add(key);
		}
		editor.apply();
		return redeemed;
	}

	/** Locks the products named in keys (separated by commas or blanks) again. */
	public void clearProducts(String keys) {
		if (keys == null) {
			return;
		}
		final BillingEditor editor = store.edit();
		for (String key : keys.trim().split("[,;\\s]+")) {
			editor.remove(PRODUCT + key);
			editor.remove(COUPON + key);
			editor.remove(VERIFIED + key);
		}
		editor.apply();
	}

	/**
	 * Server-confirmed coupons whose last check is older than the check period (or lies in the
	 * future): product key to coupon code, to be sent to the server again.
	 */
	public Map<String, String> getExpiredCoupons() {
		final Map<String, String> expired = new HashMap<>();
		final long now = System.currentTimeMillis();
		for (Product p : Product.values()) {
			if (!isEnabled(p.key) || !store.getBoolean(COUPON + p.key, false) || !store.contains(VERIFIED + p.key)) {
				continue;
			}
			final long checked = store.getLong(VERIFIED + p.key, 0);
			if (now - checked > COUPON_CHECK_PERIOD || checked > now) {
				expired.put(p.key, store.getString(PRODUCT + p.key, ""));
			}
		}
		return expired;
	}

	/** Text naming what unlocked the product, for the header of its debug log. */
	public String getCouponMeta(Product product) {
		if (!isEnabled(product.key)) {
			return "";
		}
		return "[" + store.getString(PRODUCT + product.key, "") + "] ";
	}

	/**
	 * Applies the store's list of owned products (key to purchase token): each is unlocked as a
	 * purchase. A product that was unlocked by a store purchase and is neither owned nor pending any
	 * more (refunded) is locked again. pending may be null.
	 */
	public void updateProducts(Map<String, String> purchases, Collection<String> pending) {
		final BillingEditor editor = store.edit();
		for (Product p : Product.values()) {
			final String token = purchases.get(p.key);
			if (token != null) {
				if (!token.equals(store.getString(PRODUCT + p.key, null)) || store.getBoolean(COUPON + p.key, false)) {
					editor.putString(PRODUCT + p.key, token);
					editor.remove(COUPON + p.key);
					editor.remove(VERIFIED + p.key);
				}
			} else if (p.price > 0 && isEnabled(p.key) && !store.getBoolean(COUPON + p.key, false)
					&& (pending == null || !pending.contains(p.key))) {
				editor.remove(PRODUCT + p.key);
				editor.remove(VERIFIED + p.key);
			}
		}
		editor.apply();
	}

	/** Keeps the store's prices, shown in the shop. */
	public void savePrices(List<ProductPrice> prices) {
		final BillingEditor editor = store.edit();
		for (ProductPrice price : prices) {
			editor.putString(PRICE + price.id, price.formatted);
			editor.putLong(PRICE_MICROS + price.id, price.micros);
		}
		editor.apply();
	}

	/** The store's last price of the product, else its default price. */
	public String getPrice(Product product) {
		final String price = store.getString(PRICE + product.key, null);
		return price != null ? price : String.format(Locale.US, "US$%.2f", product.price);
	}

	/** The unlocked products with their payloads and the plan level, sent with a sync. */
	public JSONObject toJsonObject() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("level", getPlanLevel());
		final JSONObject products = new JSONObject();
		for (Product p : Product.values()) {
			if (isEnabled(p.key)) {
				products.put(p.key, store.getString(PRODUCT + p.key, ""));
			}
		}
		json.put("products", products);
		return json;
	}
}
