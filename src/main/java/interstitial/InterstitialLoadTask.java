/*
 * Runnable that performs one interstitial load with the context, ad unit id, request and callback
 * captured at construction.
 */
package interstitial;

import ads.AdLoadRequest;

import android.content.Context;

import com.google.android.gms.internal.ads.Dl;
import com.google.android.gms.internal.ads.mp;

final class InterstitialLoadTask implements Runnable {
  InterstitialLoadTask(
    Context context,
    String adUnitId,
    AdLoadRequest requestBuilder,
    InterstitialLoadCallback callback
  ) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.requestBuilder = requestBuilder;
    this.callback = callback;
  }
  private final Context context;
  private final String adUnitId;
  private final AdLoadRequest requestBuilder;
  private final InterstitialLoadCallback callback;

  @Override
  public final void run() {
    final InterstitialLoadCallback callback = this.callback;
    final AdLoadRequest requestBuilder = this.requestBuilder;
    final Context context = this.context;
    final String adUnitId = this.adUnitId;
    try {
      // A new Dl is built on every run, and f receives the internal request taken from the
      // AdLoadRequest along with the callback.
      new Dl(context, adUnitId).f(requestBuilder.getInternalRequest(), callback);
    } catch (IllegalStateException e) {
      mp.c(context).b(e, "InterstitialAd.load");
    }
  }
}
