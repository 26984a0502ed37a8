/*
 * Casts the input to v4 and returns its d() result; any other type throws ClassCastException.
 */
package app.billing;

import app.names.ResultMapper;
import com.google.android.gms.internal.play_billing.v4;

public final class BillingResultMapper implements ResultMapper {
    @Override
    public final Object apply(Object value) {
        return ((v4) value).d();
    }
}
