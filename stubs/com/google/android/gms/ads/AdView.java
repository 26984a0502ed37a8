/*
 * Stand-in for com.google.android.gms.ads.AdView (play-services-ads is not served here). It never
 * shows a real ad: a load without an ad unit id fails as the SDK's does (invalid request), any
 * other load fills the banner with a plain grey placeholder of the ad size and reports it loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored in this stub, while the SDK uses it to fetch a real ad.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST,
                                adSize == null ? "The ad size must be set before loadAd is called."
                                        : "The ad unit ID must be set before loadAd is called."));
                    }
                    return;
                }
                removeAllViews();
                final TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setTextColor(Color.DKGRAY);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                addView(placeholder, new LayoutParams(adSize.getWidthInPixels(getContext()),
                        adSize.getHeightInPixels(getContext()), Gravity.CENTER));
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Empty here, like resume below, while the SDK pauses and resumes the ad view's extra
     * processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
