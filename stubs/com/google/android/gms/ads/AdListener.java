/*
 * Stand-in for com.google.android.gms.ads.AdListener (play-services-ads is not served here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
