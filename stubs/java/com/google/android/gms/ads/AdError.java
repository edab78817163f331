// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads).
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }
}
