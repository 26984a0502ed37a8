/*
 * Stand-in for com.google.android.gms.ads.LoadAdError (play-services-ads is not served here): the
 * code and message of a failed ad load.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
