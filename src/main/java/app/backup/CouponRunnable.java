/*
 * Carries a coupon map, a context and a PurchaseManager to a worker thread and hands them to
 * CouponUtils.processCoupons when run.
 */
package app.backup;

import android.content.Context;

import app.math.PurchaseManager;

import java.util.Map;

public final class CouponRunnable implements Runnable
{
  public final PurchaseManager callback;

  public final Context context;

  public final Map values;

  public CouponRunnable(Map values, Context context, PurchaseManager callback)
  {
    this.values = values;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    CouponUtils.processCoupons(values, context, callback);
  }
}
