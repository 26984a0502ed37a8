/*
 * Binder2 is the contract for a page controller that reads and writes page values by key and
 * reacts to finish, action and refresh events. The nested PageKind enum turns an integer code into
 * a factory that builds the matching controller from an item list and a title.
 */
package app.form;

import app.math.PurchaseManager;
import java.util.ArrayList;

public interface Binder2 {
    public void setValue(String key, Object o);

    public Object getValue(String key);

    public void onFinish(Page page);

    public void onAction(String key, Page page);

    public void refresh(Page page);

    static enum PageKind {
        GENERIC(0) {
            @Override
            public Binder2 create(ArrayList items, int title) {
                return new PageItem(items, title);
            }

        },
        MEASUREMENT_POINT(1) {
            @Override
            public Binder2 create(ArrayList items, int title) {
                return new MeasurementPoint(items);
            }

            @Override
            protected boolean matches(int value, PurchaseManager purchaseManager) {
                return code == value
                        && purchaseManager.isPolygonEnabled();
            }

        };

        public final int code;

        PageKind(int code) {
            this.code = code;
        }

        /**
         * Checks constants in declaration order and returns the first that matches; any unmatched
         * code falls back to GENERIC.
         */
        public static PageKind forCode(int value, PurchaseManager purchaseManager) {
            for (PageKind kind : values()) {
                if (kind.matches(value, purchaseManager)) {
                    return kind;
                }
            }
            return GENERIC;
        }

        public abstract Binder2 create(ArrayList items, int title);

        protected boolean matches(int value, PurchaseManager purchaseManager) {
            return code == value;
        }

    }

}
