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

import app.billing.AcknowledgeListener;
import app.billing.Product;
import app.billing.ProductDetailsListener;
import app.billing.PurchaseHistoryListener;
import app.billing.PurchaseParams;
import app.billing.PurchasesListener;
import app.billing.SetupListener;
import app.math.PurchaseManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ml.planik.android.PlanikApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchaseHistoryListener, PurchaseListener {
    private final BillingClient billingClient;
    private final Handler handler;
    private final PurchaseManager store;
    private PurchaseListener.PurchaseView view;
    private boolean restorePending;
    private final Map<String, ProductDetails> skuDetails;
    private boolean connecting;
    private boolean connected;

    public BillingManager(Application app, PurchaseManager store) {
        this.handler = new Handler(Looper.getMainLooper());
        this.skuDetails = new HashMap();
        this.connecting = false;
        this.connected = false;
        this.store = store;
        this.billingClient = BillingClient.c(app).b().d(this).a();
    }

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

    private void showToast(int resId, int length) {
        Context context = (Context) this.view;
        if (context != null) {
            Toast.makeText(context, resId, length).show();
        }
    }

    private void queryPurchases() {
        this.billingClient.e(Product.newBuilder().setProductType("inapp").build(), new PurchasesListener() {
            @Override
            public void onResult(BillingResult res, List purchases) {
                Log.d("Plan", "Query purchases: " + res.b());
                if (res.b() == 0) {
                    Map<String, String> restored = new HashMap<>();
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        if (purchase.c() == 1) {
                            Log.d("Plan", "Previously purchased: " + TextUtils.join("", purchase.b()) + " ack: " + purchase.f());
                            BillingManager.this.acknowledgePurchase(purchase, 1);
                            for (String sku : (List<String>) purchase.b()) {
                                restored.put(sku, purchase.d());
                            }
                        }
                    }
                    BillingManager.this.store.updateProducts(restored, null);
                    BillingManager.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BillingManager.this.view.showLoading();
                        }
                    });
                    return;
                }
                BillingManager.this.postResponseError(res.b());
            }
        });
    }

    private void startConnection(final boolean queryPrices, final boolean queryPurchases, final String purchaseSku, final boolean silent) {
        this.connecting = true;
        this.billingClient.f(new SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("Plan", "Billing setup finished: " + result.b());
                BillingManager.this.connecting = false;
                if (result.b() == 3) {
                    if (!silent) {
                        BillingManager.this.showToast(2131886794, 1);
                        return;
                    }
                    return;
                }
                if (result.b() == 0) {
                    BillingManager.this.connected = true;
                    if (queryPrices) {
                        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        for (PurchaseManager.Product p : PurchaseManager.Product.values()) {
                            if (p.price > 0.0f) {
                                products.add(QueryProductDetailsParams.Product.a().b(p.key).c("inapp").a());
                            }
                        }
                        QueryProductDetailsParams request = QueryProductDetailsParams.a().b(products).a();
                        BillingManager.this.billingClient.d(request, new ProductDetailsListener() {
                            @Override
                            public void onResult(BillingResult result2, List price) {
                                if (result2.b() == 0) {
                                    List<PurchaseManager.ProductPrice> list = new ArrayList<>();
                                    BillingManager.this.skuDetails.clear();
                                    for (ProductDetails details : (List<ProductDetails>) price) {
                                        ProductDetails.OneTimePurchaseOfferDetails offer = details.a();
                                        if (offer == null) {
                                            continue;
                                        }
                                        list.add(new PurchaseManager.ProductPrice(details.b(), offer.a(), offer.b()));
                                        BillingManager.this.skuDetails.put(details.b(), details);
                                        Log.d("Plan", "Price received: " + details.b() + " => " + offer.a());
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
                    if (queryPurchases) {
                        BillingManager.this.queryPurchases();
                    }
                    if (purchaseSku != null) {
                        BillingManager.this.purchaseProduct(purchaseSku);
                    }
                }
            }

            @Override
            public void onDisconnected() {
                Log.d("Plan", "Billing disconnected");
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
    public void onHistoryResult(BillingResult result, List purchases) {
        if (result == null) {
            return;
        }
        Log.d("Plan", "Purchase updated: " + result.b());
        if (result.b() == 0 && purchases != null) {
            final Context activity = (Context) this.view;
            if (activity == null) {
                return;
            }
            for (final Purchase purchase : (List<Purchase>) purchases) {
                if (purchase.c() == 1) {
                    Log.d("Plan", "Purchased: " + TextUtils.join(", ", purchase.b()) + " ack: " + purchase.f());
                    PurchaseValidator validator = new PurchaseValidator(purchase.b(), purchase.d(), this.store, new PurchaseValidator.ValidationCallback() {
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
                } else if (purchase.c() == 2) {
                    Toast.makeText(activity, "Pending purchase will be activated once it is paid.", 1).show();
                }
            }
            return;
        }
        if (result.b() == 7) {
            onResume();
        } else {
            postResponseError(result.b());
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
            BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.a().b(details).a();
            BillingFlowParams params = BillingFlowParams.a().b(Collections.singletonList(product)).a();
            final Context activity = (Context) this.view;
            if (activity == null) {
                return;
            }
            BillingResult result = this.billingClient.b((Activity) activity, params);
            Log.d("Plan", "Starting purchase process: " + result.b());
            postResponseError(result.b());
            return;
        }
        if (this.connecting) {
            showToast(2131886793, 0);
        } else {
            startConnection(false, false, sku, false);
        }
    }

    void acknowledgePurchase(final Purchase purchase, final int source) {
        if (purchase.f()) {
            return;
        }
        PurchaseParams params = PurchaseParams.newBuilder().setPurchaseToken(purchase.d()).build();
        this.billingClient.a(params, new AcknowledgeListener() {
            @Override
            public void onResponse(BillingResult res) {
                int result = res.b();
                if (result != 0) {
                    // The failure is reported unless every product is known and free
                    boolean allFree = true;
                    Iterator<String> it = purchase.b().iterator();
                    while (true) {
                        if (it.hasNext()) {
                            String sku = it.next();
                            PurchaseManager.Product p = PurchaseManager.Product.fromKey(sku);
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
                            String err = "Purchase ack failed: " + result + "|" + res.a() + "|" + source + "|" + TextUtils.join(", ", purchase.b()) + "|" + purchase.d() + "|" + allFree;
                            PlanikApplication.reportError(err, context, -1);
                            return;
                        }
                        return;
                    }
                    return;
                }
                Log.d("Plan", "Purchase acknowledged: " + TextUtils.join(", ", purchase.b()) + RkZFcjZwAyY.rEVokw + purchase.f());
            }
        });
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
