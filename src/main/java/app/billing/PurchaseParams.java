/*
 * Carries one purchase token that is set only through Builder: build() checks the builder's token,
 * creates an empty instance and copies the token in through assignPurchaseToken, or throws
 * IllegalArgumentException when no token was set.
 */
package app.billing;

public final class PurchaseParams {

    private String purchaseToken;

    PurchaseParams(RenderFrame renderFrame) {
    }

    /**
     * Static setter that lets the builder fill the private field after construction, because the
     * constructor itself stores nothing.
     */
    static void assignPurchaseToken(PurchaseParams purchaseParams, String str) {
        purchaseParams.purchaseToken = str;
    }

    public static Builder newBuilder() {
        return new Builder(null);
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static final class Builder {

        private String purchaseToken;

        Builder(RenderFrame renderFrame) {
        }

        public PurchaseParams build() {
            String str = this.purchaseToken;
            // Only null is rejected, so an empty token string still builds.
            if (str != null) {
                PurchaseParams purchaseParams = new PurchaseParams(null);
                PurchaseParams.assignPurchaseToken(purchaseParams, str);
                return purchaseParams;
            }
            throw new IllegalArgumentException("Purchase token must be set");
        }

        public Builder setPurchaseToken(String str) {
            this.purchaseToken = str;
            return this;
        }
    }
}
