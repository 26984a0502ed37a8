package com.ml.planik.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.math.PurchaseManager;

/**
 * The ad banner of a screen, put into a container view of its layout. Screens make one only for
 * free-tier users; {@link #resume(PurchaseManager)} removes it once the user has bought anything.
 */
public class BannerAdManager {

	/** Used when a screen names no ad unit of its own. */
	private static final String DEFAULT_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

	/** Hooks of a screen into its banner. */
	public abstract static class AdListener {
		/** The banner shows an ad. */
		public void onAdLoaded() {
		}

		/** Banner height in dp; 0 for the standard banner. */
		public int getHeight() {
			return 0;
		}

		/** Milliseconds before a failed load is tried again; negative: no retry. */
		public int getRetryDelay() {
			return -1;
		}
	}

	private final ViewGroup container;
	private final AdListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdView adView;

	private final Runnable load = new Runnable() {
		@Override
		public void run() {
			if (adView != null) {
				adView.loadAd(new AdRequest.Builder().build());
			}
		}
	};

	public BannerAdManager(Activity activity, int containerId, String adUnitId, int delayMillis) {
		this(activity, containerId, adUnitId, delayMillis, null);
	}

	/**
	 * @param delayMillis the banner is loaded this long after the screen starts (negative: at once)
	 */
	public BannerAdManager(Activity activity, int containerId, String adUnitId, int delayMillis, AdListener listener) {
		this.container = activity.findViewById(containerId);
		this.listener = listener;
		if (container == null) {
			return;
		}
		adView = new AdView(activity);
		adView.setAdUnitId(adUnitId == null || adUnitId.isEmpty() ? DEFAULT_AD_UNIT : adUnitId);
		final int height = listener == null ? 0 : listener.getHeight();
		adView.setAdSize(height > 0 ? new AdSize(AdSize.BANNER.getWidth(), height) : AdSize.BANNER);
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				if (BannerAdManager.this.listener != null) {
					BannerAdManager.this.listener.onAdLoaded();
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				final int retry = BannerAdManager.this.listener == null ? -1 : BannerAdManager.this.listener.getRetryDelay();
				if (retry >= 0) {
					handler.postDelayed(load, retry);
				}
			}
		});
		container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setVisibility(View.VISIBLE);
		handler.postDelayed(load, Math.max(0, delayMillis));
	}

	public void show() {
		if (adView != null) {
			container.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	/** Resumes the banner, or removes it when the user is no longer on the free tier. */
	public void resume(PurchaseManager purchaseManager) {
		if (!purchaseManager.isFreeTier()) {
			hide();
			destroy();
		} else if (adView != null) {
			adView.resume();
		}
	}

	public void destroy() {
		handler.removeCallbacks(load);
		if (adView != null) {
			adView.destroy();
			container.removeView(adView);
			adView = null;
		}
	}
}
