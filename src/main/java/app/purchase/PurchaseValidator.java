/*
 * A background task that checks the products of one purchase token against the store and a server,
 * then reports the outcome through a ValidationCallback. The constructor maps each product id to a
 * PurchaseManager.Product. doInBackground runs validate off the main thread. onProgressUpdate
 * shows a waiting toast, and onPostExecute passes the result code to handleResult on the main
 * thread. The Context is held weakly, so the task does not keep a closed screen alive.
 */
package app.purchase;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.backup.ServerConnection;
import app.math.PurchaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PurchaseValidator extends AsyncTask<Void, Void, Integer> {
    private final List<String> skus;
    private final String payload;
    private final PurchaseManager store;
    private final ValidationCallback callback;
    private final WeakReference<Context> contextRef;
    /**
     * ownedSkus lines up with skus. newSkus collects the ids returned by redeemCoupons and is what
     * onError receives.
     */
    private final List<PurchaseManager.Product> ownedSkus = new ArrayList();
    private final List<String> newSkus = new ArrayList();

    PurchaseValidator(List<String> skus, String payload, PurchaseManager store, ValidationCallback callback, Context context) {
        this.skus = skus;
        this.payload = payload;
        this.store = store;
        this.callback = callback;
        for (String sku : skus) {
            this.ownedSkus.add(PurchaseManager.Product.fromKey(sku));
        }
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Products that pass verifyCoupon are skipped, and the rest are checked with the server. The
     * result is -1 if the context is gone or any server check returned -1. Otherwise it is 1 if
     * any product was redeemed, 0 if every checked product got 0, and 2 if nothing needed
     * checking. Example: with two products where the first passes the coupon and the second gets 0
     * from the server, the result is 0.
     */
    protected Integer validate(Void... params) {
        Context context = this.contextRef.get();
        if (context == null) {
            return -1;
        }
        boolean failed = false;
        boolean newPurchase = false;
        boolean alreadyPurchased = false;
        boolean showProgress = false;
        for (PurchaseManager.Product product : this.ownedSkus) {
            if (!this.store.verifyCoupon(product, this.payload)) {
                // Progress is published only once, before the first server check.
                if (!showProgress) {
                    publishProgress(new Void[0]);
                }
                int rc = ServerConnection.verifyPurchase(product.key, this.payload, context);
                if (rc == 0) {
                    alreadyPurchased = true;
                } else {
                    if (rc == -1) {
                        failed = true;
                    }
                    // Any rc other than 0 redeems the product, and the last argument is true only
                    // when rc is 1.
                    this.newSkus.addAll(this.store.redeemCoupons(product.key, this.payload, false, rc == 1));
                    newPurchase = true;
                }
                showProgress = true;
            }
        }
        Log.d("Plan", "PurchaseValidator: " + failed + "  " + newPurchase + "  " + alreadyPurchased);
        return Integer.valueOf(failed ? -1 : newPurchase ? 1 : alreadyPurchased ? 0 : 2);
    }

    protected void handleResult(Integer result) {
        // 0 reports success with the original ids and payload. 1 and -1 report an error with
        // newSkus. 2 triggers no callback.
        if (result.intValue() == 0) {
            this.callback.onSuccess(this.skus, this.payload);
        } else if (result.intValue() == 1 || result.intValue() == -1) {
            this.callback.onError(this.newSkus);
        }
    }

    protected void showProgress(Void... values) {
        Context context = this.contextRef.get();
        if (context != null) {
            Toast.makeText(context, 2131887191, 1).show();
        }
    }

    interface ValidationCallback {
        void onError(List<String> list);

        void onSuccess(List<String> list, String str);
    }

    @Override
    protected Integer doInBackground(Void[] params) {
        return validate(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void[] values) {
        showProgress(values);
    }
}
