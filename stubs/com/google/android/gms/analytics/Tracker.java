/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics is not served
 * here): a hit is written to the log under the tag "GAv4" instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Hit parameters as made by {@link HitBuilders}. */
    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "Hit " + trackingId + ": " + new TreeMap<>(params));
    }
}
