/*
 * Callback that takes a billing result and an untyped list; ResultConsumer calls it with an empty
 * list.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ProductDetailsListener {
    void onResult(BillingResult billingResult, List list);
}
