/*
 * A contract between a purchase flow and its screen: the listener loads, refreshes and buys
 * products, and PurchaseView receives the results.
 */
package app.purchase;

import java.util.List;

public interface PurchaseListener {
    void loadPurchases(PurchaseView purchaseView, boolean z);

    void onResume();

    void purchaseProduct(String str);

    public interface PurchaseView {
        void showLoading();

        void showProducts(List list);

        void showPurchased();

        void showRestored(List<String> list, String str);
    }
}
