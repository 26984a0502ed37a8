/*
 * Callback through onHistoryResult, taking a billing result and an untyped list.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseHistoryListener {
    void onHistoryResult(BillingResult billingResult, List list);
}
