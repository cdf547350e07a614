/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service this project
 * does not rebuild. NOT the real SDK: a plain stand-in written from the project's callers, with only
 * the members they use. It serves no ads: every load reports "no fill" on the main thread, so the
 * code's no-ad paths run. An error of an ad: its code and message.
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
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
