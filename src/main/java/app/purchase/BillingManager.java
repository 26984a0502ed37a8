/*
 * Connects to Google Play Billing, loads one-time product prices and owned purchases, starts
 * purchase flows, and passes the results to a PurchaseManager store and a PurchaseView. Each entry
 * point (loadPurchases, onResume, purchaseProduct) checks the connected and connecting flags. It
 * either acts at once or calls startConnection, whose setup callback then runs the requested price
 * query, purchase query or purchase. Fresh purchases arrive in onPurchasesUpdated and are checked
 * by a PurchaseValidator before the view is told, while owned purchases from queryPurchases go
 * straight to the store. View calls and error toasts are posted to a main-thread Handler.
 */
package app.purchase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import app.math.PurchaseManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ml.planik.android.PlanikApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener, PurchaseListener {
    private final BillingClient billingClient;
    private final Handler handler;
    private final PurchaseManager store;
    /**
     * The screen being served. loadPurchases sets it, and it is cast to Context for toasts and to
     * Activity for the purchase flow. It stays null until loadPurchases is first called.
     */
    private PurchaseListener.PurchaseView view;
    /**
     * A copy of the silent flag from loadPurchases. While it is true, postResponseError shows no
     * toasts.
     */
    private boolean restorePending;
    /**
     * Maps product id to ProductDetails from the latest successful price query. purchaseProduct
     * can only start a flow for ids found here.
     */
    private final Map<String, ProductDetails> skuDetails;
    /**
     * connecting is true from startConnection until setup finishes or the service disconnects.
     * connected becomes true only after a setup that returned OK. Together the two flags keep
     * callers from starting a second connection.
     */
    private boolean connecting;
    private boolean connected;

    public BillingManager(Application app, PurchaseManager store) {
        // A main-looper handler that moves view calls and toasts onto the UI thread from billing
        // callbacks.
        this.handler = new Handler(Looper.getMainLooper());
        this.skuDetails = new HashMap();
        this.connecting = false;
        this.connected = false;
        this.store = store;
        // setListener(this) routes purchase-flow results to onPurchasesUpdated.
        // enablePendingPurchases lets purchases in the pending state be delivered.
        this.billingClient = BillingClient.newBuilder(app).enablePendingPurchases().setListener(this).build();
    }

    /**
     * Maps a BillingResponseCode to a toast on the main thread. BILLING_UNAVAILABLE (3) shows one
     * message for a long time. SERVICE_UNAVAILABLE (2), ERROR (6), DEVELOPER_ERROR (5),
     * FEATURE_NOT_SUPPORTED (-2) and ITEM_UNAVAILABLE (4) briefly show another. Any other code,
     * including OK (0) and USER_CANCELED (1), shows nothing. Nothing is shown at all while
     * restorePending is set.
     */
    private void postResponseError(final int response) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (response == 3) {
                    if (!BillingManager.this.restorePending) {
                        BillingManager.this.showToast(2131886794, 1);
                    }
                } else if ((response == 2 || response == 6 || response == 5 || response == -2 || response == 4) && !BillingManager.this.restorePending) {
                    BillingManager.this.showToast(2131886793, 0);
                }
            }
        });
    }

    /**
     * Does nothing when no view has been set yet; otherwise the view serves as the Context for the
     * toast.
     */
    private void showToast(int resId, int length) {
        Context context = (Context) this.view;
        if (context != null) {
            Toast.makeText(context, resId, length).show();
        }
    }

    /**
     * Asks for owned in-app purchases. On OK, it treats each purchase in the PURCHASED state (1)
     * as restored: the purchase is acknowledged with source 1, and each of its product ids is
     * mapped to its token. Pending purchases are left out.
     */
    private void queryPurchases() {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult res, List<Purchase> purchases) {
                Log.d("Plan", "Query purchases: " + res.getResponseCode());
                if (res.getResponseCode() == 0) {
                    Map<String, String> restored = new HashMap<>();
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        if (purchase.getPurchaseState() == 1) {
                            Log.d("Plan", "Previously purchased: " + TextUtils.join("", purchase.getProducts()) + " ack: " + purchase.isAcknowledged());
                            BillingManager.this.acknowledgePurchase(purchase, 1);
                            // A purchase that holds several products maps each id to the same
                            // token. If an id appears in two purchases, the later token wins.
                            for (String sku : (List<String>) purchase.getProducts()) {
                                restored.put(sku, purchase.getPurchaseToken());
                            }
                        }
                    }
                    // The store is updated even when the map is empty, for example when nothing is
                    // owned.
                    BillingManager.this.store.updateProducts(restored, null);
                    BillingManager.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BillingManager.this.view.showLoading();
                        }
                    });
                    return;
                }
                BillingManager.this.postResponseError(res.getResponseCode());
            }
        });
    }

    /**
     * Sets connecting first so that no second connection starts while setup runs. The flags say
     * what to do after a successful setup: load prices, load owned purchases, and buy purchaseSku
     * (null means no purchase). silent suppresses the billing-unavailable toast.
     */
    private void startConnection(final boolean queryPrices, final boolean queryPurchases, final String purchaseSku, final boolean silent) {
        this.connecting = true;
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("Plan", "Billing setup finished: " + result.getResponseCode());
                BillingManager.this.connecting = false;
                // Billing-unavailable leaves connected false, so the next entry point tries to
                // connect again. Other failure codes do the same without showing any message.
                if (result.getResponseCode() == 3) {
                    if (!silent) {
                        BillingManager.this.showToast(2131886794, 1);
                        return;
                    }
                    return;
                }
                if (result.getResponseCode() == 0) {
                    BillingManager.this.connected = true;
                    if (queryPrices) {
                        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        // Only products priced above zero are requested, so free products never
                        // get ProductDetails.
                        for (PurchaseManager.Product p : PurchaseManager.Product.values()) {
                            if (p.price > 0.0f) {
                                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(p.key).setProductType("inapp").build());
                            }
                        }
                        QueryProductDetailsParams request = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                        BillingManager.this.billingClient.queryProductDetailsAsync(request, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult result2, List<ProductDetails> price) {
                                if (result2.getResponseCode() == 0) {
                                    List<PurchaseManager.ProductPrice> list = new ArrayList<>();
                                    // The map is rebuilt from this response alone, so ids missing
                                    // from it can no longer be bought.
                                    BillingManager.this.skuDetails.clear();
                                    for (ProductDetails details : (List<ProductDetails>) price) {
                                        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                                        // Details without a one-time offer are skipped, so they
                                        // get neither a saved price nor an entry in skuDetails.
                                        if (offer == null) {
                                            continue;
                                        }
                                        list.add(new PurchaseManager.ProductPrice(details.getProductId(), offer.getFormattedPrice(), offer.getPriceAmountMicros()));
                                        BillingManager.this.skuDetails.put(details.getProductId(), details);
                                        Log.d("Plan", "Price received: " + details.getProductId() + " => " + offer.getFormattedPrice());
                                    }
                                    BillingManager.this.store.savePrices(list);
                                    BillingManager.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BillingManager.this.view.showPurchased();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // These steps start in order, but the price query finishes asynchronously, so
                    // the purchase below looks up skuDetails as an earlier price query left it.
                    if (queryPurchases) {
                        BillingManager.this.queryPurchases();
                    }
                    if (purchaseSku != null) {
                        BillingManager.this.purchaseProduct(purchaseSku);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("Plan", "Billing disconnected");
                // Clearing both flags makes the next call to an entry point reconnect.
                BillingManager.this.connecting = false;
                BillingManager.this.connected = false;
            }
        });
    }

    @Override
    public void loadPurchases(PurchaseListener.PurchaseView view, boolean silent) {
        this.view = view;
        this.restorePending = silent;
        if (!this.connected && !this.connecting) {
            startConnection(true, true, null, silent);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result == null) {
            return;
        }
        Log.d("Plan", "Purchase updated: " + result.getResponseCode());
        if (result.getResponseCode() == 0 && purchases != null) {
            final Context activity = (Context) this.view;
            // Without a view the whole batch is dropped, because the validator and the toasts need
            // a Context.
            if (activity == null) {
                return;
            }
            for (final Purchase purchase : (List<Purchase>) purchases) {
                if (purchase.getPurchaseState() == 1) {
                    Log.d("Plan", "Purchased: " + TextUtils.join(", ", purchase.getProducts()) + " ack: " + purchase.isAcknowledged());
                    // Validation runs as a background task. On success the view shows the restored
                    // products. On error the purchase is acknowledged with source 0, and the view
                    // receives the newly redeemed ids.
                    PurchaseValidator validator = new PurchaseValidator(purchase.getProducts(), purchase.getPurchaseToken(), this.store, new PurchaseValidator.ValidationCallback() {
                        @Override
                        public void onSuccess(List<String> skus, String payload) {
                            BillingManager.this.view.showRestored(skus, payload);
                        }

                        @Override
                        public void onError(List<String> skus) {
                            BillingManager.this.acknowledgePurchase(purchase, 0);
                            BillingManager.this.view.showProducts(skus);
                        }
                    }, activity);
                    validator.execute(new Void[0]);
                } else if (purchase.getPurchaseState() == 2) {
                    Toast.makeText(activity, "Pending purchase will be activated once it is paid.", 1).show();
                }
            }
            return;
        }
        if (result.getResponseCode() == 7) {
            onResume();
        } else {
            postResponseError(result.getResponseCode());
        }
    }

    @Override
    public void purchaseProduct(String sku) {
        if (this.connected) {
            ProductDetails details = this.skuDetails.get(sku);
            if (details == null) {
                showToast(2131886793, 0);
                return;
            }
            BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(product)).build();
            final Context activity = (Context) this.view;
            if (activity == null) {
                return;
            }
            // The view must be an Activity here. Only the launch result is checked; the outcome of
            // the purchase itself arrives in onPurchasesUpdated.
            BillingResult result = this.billingClient.launchBillingFlow((Activity) activity, params);
            Log.d("Plan", "Starting purchase process: " + result.getResponseCode());
            postResponseError(result.getResponseCode());
            return;
        }
        if (this.connecting) {
            showToast(2131886793, 0);
        } else {
            startConnection(false, false, sku, false);
        }
    }

    /**
     * Acknowledges a purchase unless it is already acknowledged. source tags the caller in failure
     * reports: 1 from queryPurchases and 0 from a failed validation.
     */
    void acknowledgePurchase(final Purchase purchase, final int source) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult res) {
                int result = res.getResponseCode();
                if (result != 0) {
                    // The failure is reported unless every product is known and free
                    boolean allFree = true;
                    Iterator<String> it = purchase.getProducts().iterator();
                    while (true) {
                        if (it.hasNext()) {
                            String sku = it.next();
                            PurchaseManager.Product p = PurchaseManager.Product.fromKey(sku);
                            // Worked case: for products [x, y] where x is free and y is not, y
                            // sets allFree to false and the loop stops, so the failure is
                            // reported. An empty product list leaves allFree true, and nothing is
                            // reported.
                            if (p == null || !BillingManager.this.store.isFree(p)) {
                                allFree = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!allFree) {
                        final Context context = (Context) BillingManager.this.view;
                        if (context != null) {
                            // The report carries the code, debug message, source, products and
                            // token. It is sent only when a view is available to serve as the
                            // Context.
                            String err = "Purchase ack failed: " + result + "|" + res.getDebugMessage() + "|" + source + "|" + TextUtils.join(", ", purchase.getProducts()) + "|" + purchase.getPurchaseToken() + "|" + allFree;
                            PlanikApplication.reportLog(err, context, -1);
                            return;
                        }
                        return;
                    }
                    return;
                }
                Log.d("Plan", "Purchase acknowledged: " + TextUtils.join(", ", purchase.getProducts()) + RkZFcjZwAyY.rEVokw + purchase.isAcknowledged());
            }
        });
    }

    /** Ends the connection to the store when the screen that hosts this manager goes away. */
    public void release() {
        // Clearing both flags makes the next entry point open a fresh connection.
        this.billingClient.endConnection();
        this.connected = false;
        this.connecting = false;
    }

    @Override
    public void onResume() {
        if (this.connected) {
            queryPurchases();
        } else if (!this.connecting) {
            startConnection(false, true, null, true);
        }
    }
}
