/* Stand-in for the Google Mobile Ads SDK, which no registry serves here: no ad is ever loaded or shown. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The only answer of this stand-in: no ad is available. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No ad: this build carries no ad service.");
    }

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
