/*
 * Sends stored coupon data to a server and applies the replies. startCouponCheck takes the map
 * returned by callback.getExpiredCoupons and, if it is not empty, processes it on a new
 * single-thread executor through CouponRunnable. redeemCoupons posts each non-blank value to the
 * coupon endpoint. A "ko" reply clears that key's products, and any other 200 reply is passed on
 * for redemption.
 */
package app.backup;

import android.content.Context;

import app.math.MathUtil;
import app.math.PurchaseManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public abstract class CouponUtils
{
  public static void processCoupons(final Map values, Context context, PurchaseManager callback)
  {
    redeemCoupons(values, context, callback);
  }

  public static void startCouponCheck(Context context, PurchaseManager callback)
  {
    final Map m = callback.getExpiredCoupons();
    if (!m.isEmpty())
    {
      Executors.newSingleThreadExecutor().execute(new CouponRunnable(m, context, callback));
    }
  }

  private static void redeemCoupons(Map values, Context context, PurchaseManager callback)
  {
    // Any exception ends the loop and skips the remaining coupons without notice; replies with a
    // status other than 200 are simply skipped.
    try
    {
      for (String key : (Set<String>) values.keySet())
      {
        String couponData = (String) values.get(key);
        if (!MathUtil.isBlank(couponData))
        {
          ServerConnection connection = new ServerConnection("coupon", context);
          connection.writeString(couponData);
          if (connection.getStatusCode() == 200)
          {
            String response = connection.readResponse();
            if ("ko".equalsIgnoreCase(response))
            {
              callback.clearProducts(key);
              continue;
            }

            callback.redeemCoupons(response, couponData, true, true);
          }
        }
      }
    }
    catch (Exception ignored)
    {
    }
  }
}
