/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here in the
 * version the app is written against. No ad service is reached: every load answers "no fill".
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
