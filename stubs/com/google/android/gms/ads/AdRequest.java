/*
 * Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads is not served here): an
 * empty request.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
