/*
 * Collects log lines in memory only when the given product's purchase key is enabled, and sends
 * them through the application's log reporter on flush. Every batch starts with the header, which
 * has the product's coupon metadata appended once at construction.
 */
package app.helpers;

import android.content.Context;

import com.ml.planik.android.PlanikApplication;

import app.math.PurchaseManager;

/**
 * Logger that prints debugLog for given product purchase.
 */
public class DebugLog {
    private final String header;
    private final StringBuilder buffer;
    private final Context context;

    public DebugLog(final Context context, final PurchaseManager.Product product, final String header) {
        this.context = context;

        final PurchaseManager purchaseManager = PurchaseManager.getInstance(PrefsStore.getInstance(context));
        // A null buffer turns append and flush into no-ops for the object's whole lifetime.
        this.buffer = purchaseManager.isEnabled(product.key) ? new StringBuilder() : null;
        this.header = header + purchaseManager.getCouponMeta(product);

        append(this.header);
    }

    public void append(Object... o) {
        if (buffer == null) return;
        for (Object s : o) {
            buffer.append(s);
        }
        buffer.append("\n");
    }

    public void flush() {
        if (buffer == null) return;
        PlanikApplication.reportLog(buffer.toString(), context, 0);
        buffer.setLength(0);
        // Re-adding the header after clearing makes the next batch start with it too.
        append(header);
    }
}
