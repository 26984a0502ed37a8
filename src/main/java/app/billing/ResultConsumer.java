package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.function.Consumer;

/* Passes the accepted result on to the listener together with an empty list. */
public final class ResultConsumer implements Consumer {

    public final ProductDetailsListener listener;

    public ResultConsumer(ProductDetailsListener productDetailsListener) {
        this.listener = productDetailsListener;
    }

    @Override
    public final void accept(Object obj) {
        // Throws ClassCastException unless obj is a BillingResult; every call builds a new list,
        // so listeners may modify it.
        this.listener.onResult((BillingResult) obj, new ArrayList());
    }
}
