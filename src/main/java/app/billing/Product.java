/*
 * Holds one product type set through Builder, whose build() refuses to create a Product until a
 * type has been given.
 */
package app.billing;

public final class Product {

    private final String productType;

    /**
     * The options argument is not read; both the builder and build() pass null.
     */
    Product(Builder builder, ProductOptions options) {
        this.productType = builder.productType;
    }

    public static Builder newBuilder() {
        return new Builder(null);
    }

    public final String getProductType() {
        return this.productType;
    }

    public static class Builder {

        private String productType;

        Builder(ProductOptions options) {
        }

        public Product build() {
            // Only null is rejected, whether it was never set or was set explicitly; an empty
            // string still builds.
            if (this.productType != null) {
                return new Product(this, null);
            }
            throw new IllegalArgumentException("Product type must be set");
        }

        public Builder setProductType(String str) {
            this.productType = str;
            return this;
        }
    }
}
